// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

/** An annotation entry such as Icon(...) or version = "1". */
public class ComponentModAnnotationNode extends AnnotationNode {
    private ComponentModification mod;
    public ComponentModAnnotationNode(ComponentModification mod) { this.mod = mod; }
    public ComponentModification getComponentModification() { return mod; }
    public String name() { return mod.getName().name(); }
    public boolean exists() { return true; }
    public boolean isValue() { return mod.getModification() instanceof ValueModification; }
    public Exp exp() {
        Modification m = mod.getModification();
        if (m instanceof ValueModification) return ((ValueModification) m).getExp();
        if (m instanceof CompleteModification && ((CompleteModification) m).hasValueModification())
            return ((CompleteModification) m).getValueModification().getExp();
        return null;
    }
}
