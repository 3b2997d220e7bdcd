// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class Equation extends AbstractEquation {
    public Equation(Opt<AbstractEquationModifier> m, Comment c, Exp left, Exp right) { super(m, c, left, right); }
    public Exp getLeft() { return (Exp) getChild(2); }
    public Exp getRight() { return (Exp) getChild(3); }
}
