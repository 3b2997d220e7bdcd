// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public abstract class Argument extends ASTNode<ASTNode> {
    protected Argument(ASTNode... kids) { super(kids); }
    public Access getName() { return (Access) getChild(2); }
}
