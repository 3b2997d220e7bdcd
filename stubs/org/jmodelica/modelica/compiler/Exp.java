// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public abstract class Exp extends ASTNode<ASTNode> {
    protected Exp(ASTNode... kids) { super(kids); }
}
