// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class ForClauseE extends AbstractEquation {
    public ForClauseE(Opt<AbstractEquationModifier> m, Comment c, List<ForIndex> indices, List<AbstractEquation> eqs) { super(m, c, indices, eqs); }
    public List<ForIndex> getForIndexs() { return (List<ForIndex>) getChild(2); }
    public List<AbstractEquation> getEquations() { return (List<AbstractEquation>) getChild(3); }
}
