// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class IfEquation extends IfWhenClause {
    // An elseif branch is an IfEquation in Else, a final else an ElseEquation.
    public IfEquation(Opt<AbstractEquationModifier> m, Comment c, List<AbstractEquation> eqs, Exp test, Opt<IfWhenElseEquation> otherwise) {
        super(m, c, eqs, test, otherwise);
    }
}
