// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class ComponentModification extends Argument {
    public ComponentModification(Opt<Each> each, Opt<Final> fin, Access name, Opt<Modification> mod, Opt<StringComment> comment) {
        super(each, fin, name, mod, comment);
    }
    public ComponentModification(Access name, Modification mod) {
        this(new Opt<Each>(), new Opt<Final>(), name, new Opt<Modification>(mod), new Opt<StringComment>());
    }
    public Modification getModification() { return opt(3); }
    public boolean hasModification() { return has(3); }
    public StringComment getStringComment() { return opt(4); }
}
