// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class WhenEquation extends IfWhenClause {
    // An elsewhen branch is a WhenEquation in Else.
    public WhenEquation(Opt<AbstractEquationModifier> m, Comment c, List<AbstractEquation> eqs, Exp test, Opt<IfWhenElseEquation> otherwise) {
        super(m, c, eqs, test, otherwise);
    }
}
