// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public abstract class Modification extends ASTNode<ASTNode> {
    protected Modification(ASTNode... kids) { super(kids); }
}
