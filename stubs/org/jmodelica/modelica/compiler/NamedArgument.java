// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class NamedArgument extends ASTNode<ASTNode> {
    public NamedArgument(Access name, Exp e) { super(name, e); }
    public Access getName() { return (Access) getChild(0); }
    public Exp getExp() { return (Exp) getChild(1); }
}
