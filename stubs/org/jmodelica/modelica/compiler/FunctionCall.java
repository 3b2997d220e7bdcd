// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class FunctionCall extends Exp {
    public FunctionCall(Access name, Opt<FunctionArguments> args) { super(name, args); }
    public Access getName() { return (Access) getChild(0); }
    public void setName(Access a) { setChild(a, 0); }
    public FunctionArguments getFunctionArguments() { return opt(1); }
}
