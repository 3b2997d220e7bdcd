// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class UnaryExp extends Exp {
    // - + or not
    public String op;
    public UnaryExp(String op, Exp e) { super(e); this.op = op; }
    public Exp getExp() { return (Exp) getChild(0); }
}
