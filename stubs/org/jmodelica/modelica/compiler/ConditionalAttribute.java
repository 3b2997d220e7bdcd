// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class ConditionalAttribute extends ASTNode<ASTNode> {
    public ConditionalAttribute(Exp e) { super(e); }
    public Exp getExp() { return (Exp) getChild(0); }
}
