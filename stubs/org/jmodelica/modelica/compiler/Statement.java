// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public abstract class Statement extends ASTNode<ASTNode> {
    protected Statement(ASTNode... kids) { super(kids); }
    public Comment getComment() { return (Comment) getChild(0); }
}
