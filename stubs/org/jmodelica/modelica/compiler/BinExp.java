// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class BinExp extends Exp {
    // The operator as written: + - * / ^ .+ .- .* ./ .^ == <> < <= > >= and or
    public String op;
    public BinExp(String op, Exp left, Exp right) { super(left, right); this.op = op; }
    public Exp getLeft() { return (Exp) getChild(0); }
    public Exp getRight() { return (Exp) getChild(1); }
}
