// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public abstract class AbstractEquation extends ASTNode<ASTNode> {
    protected AbstractEquation(ASTNode... kids) { super(kids); }
    public boolean isInitial() { return opt(0) instanceof InitialModifier; }
    public Comment getComment() { return (Comment) getChild(1); }
}
