// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class ComponentAccess extends ParseAccess {
    public ComponentAccess(String id, Opt<ArraySubscripts> subscripts) { super(id, subscripts); }
}
