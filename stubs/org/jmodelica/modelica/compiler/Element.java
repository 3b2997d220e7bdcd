// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public abstract class Element extends ASTNode<ASTNode> {
    protected Element(ASTNode... kids) { super(kids); }
}
