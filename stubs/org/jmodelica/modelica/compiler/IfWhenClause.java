// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public abstract class IfWhenClause extends IfWhenElseEquation {
    protected IfWhenClause(Opt<AbstractEquationModifier> m, Comment c, List<AbstractEquation> eqs, Exp test, Opt<IfWhenElseEquation> otherwise) {
        super(m, c, eqs, test, otherwise);
    }
    public Exp getTest() { return (Exp) getChild(3); }
    public IfWhenElseEquation getElse() { return opt(4); }
}
