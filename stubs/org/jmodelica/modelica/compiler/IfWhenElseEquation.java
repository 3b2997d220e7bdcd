// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public abstract class IfWhenElseEquation extends AbstractEquation {
    protected IfWhenElseEquation(ASTNode... kids) { super(kids); }
    public List<AbstractEquation> getAbstractEquations() { return (List<AbstractEquation>) getChild(2); }
    public void addAbstractEquation(AbstractEquation e) { getAbstractEquations().add(e); }
}
