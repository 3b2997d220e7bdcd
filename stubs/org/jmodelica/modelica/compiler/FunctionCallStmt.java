// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class FunctionCallStmt extends Statement {
    // f(x); or (a, b) := f(x);
    public FunctionCallStmt(Comment c, List<Exp> left, FunctionCall call) { super(c, left, call); }
    public List<Exp> getLefts() { return (List<Exp>) getChild(1); }
    public FunctionCall getCall() { return (FunctionCall) getChild(2); }
}
