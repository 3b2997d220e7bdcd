// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class ElseEquation extends IfWhenElseEquation {
    public ElseEquation(Opt<AbstractEquationModifier> m, Comment c, List<AbstractEquation> eqs) { super(m, c, eqs); }
}
