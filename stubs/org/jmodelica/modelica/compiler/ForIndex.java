// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class ForIndex extends ASTNode<ASTNode> {
    public ForIndex(ForIndexDecl decl, Opt<Exp> range) { super(decl, range); }
    public ForIndexDecl getForIndexDecl() { return (ForIndexDecl) getChild(0); }
    public Exp getExp() { return opt(1); }
    public boolean hasExp() { return has(1); }
}
