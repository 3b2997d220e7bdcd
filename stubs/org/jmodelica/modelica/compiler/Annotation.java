// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public abstract class Annotation extends ASTNode<ASTNode> {
    protected Annotation(ASTNode... kids) { super(kids); }
}
