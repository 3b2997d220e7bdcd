// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class CompleteModification extends Modification {
    public CompleteModification(ClassModification m, Opt<ValueModification> v) { super(m, v); }
    public ClassModification getClassModification() { return (ClassModification) getChild(0); }
    public ValueModification getValueModification() { return opt(1); }
    public boolean hasValueModification() { return has(1); }
}
