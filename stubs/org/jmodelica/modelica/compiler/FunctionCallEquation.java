// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class FunctionCallEquation extends AbstractEquation {
    // f(x); or (a, b) = f(x);
    public FunctionCallEquation(Opt<AbstractEquationModifier> m, Comment c, List<Exp> left, FunctionCall call) { super(m, c, left, call); }
    public List<Exp> getLefts() { return (List<Exp>) getChild(2); }
    public FunctionCall getCall() { return (FunctionCall) getChild(3); }
}
