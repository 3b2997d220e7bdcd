// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class ArrayConstructor extends Exp {
    // {a, b} or {e for i in r}
    public ArrayConstructor(FunctionArguments args) { super(args); }
    public FunctionArguments getFunctionArguments() { return (FunctionArguments) getChild(0); }
}
