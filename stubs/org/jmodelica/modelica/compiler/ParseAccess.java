// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class ParseAccess extends Access {
    public String ID;
    public ParseAccess(String id) { this(id, new Opt<ArraySubscripts>()); }
    public ParseAccess(String id, Opt<ArraySubscripts> subscripts) { super(subscripts); ID = id; }
    public String getID() { return ID; }
    public String getId() { return ID; }
    public String name() { return ID; }
    public Access getFirstAccess() { return this; }
    public ArraySubscripts arraySubscripts() { return opt(0); }
    public boolean hasArraySubscripts() { return has(0); }
}
