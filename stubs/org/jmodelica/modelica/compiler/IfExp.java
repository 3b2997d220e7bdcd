// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class IfExp extends Exp {
    public IfExp(Exp test, Exp then, Exp otherwise) { super(test, then, otherwise); }
    public Exp getIfExp() { return (Exp) getChild(0); }
    public Exp getThenExp() { return (Exp) getChild(1); }
    public Exp getElseExp() { return (Exp) getChild(2); }
}
