// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class ClassModification extends Modification {
    public ClassModification() { this(new List<Argument>()); }
    public ClassModification(List<Argument> args) { super(args); }
    public List<Argument> getArguments() { return (List<Argument>) getChild(0); }
    /**
     * Here this is the same as getArguments; JastAdd's NoTransform getters skip rewrites.
     */
    public List<Argument> getArgumentsNoTransform() { return getArguments(); }
    public void setArgumentList(List<Argument> l) { setChild(l, 0); }
    public int getNumArgument() { return getArguments().getNumChild(); }
    public Argument getArgument(int i) { return getArguments().getChild(i); }
    public void addArgument(Argument a) { getArguments().add(a); }
}
