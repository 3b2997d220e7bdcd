// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class IdDecl extends ASTNode<ASTNode> {
    public String ID;
    public IdDecl(String id) { ID = id; }
    public String getID() { return ID; }
    public String name() { return ID; }
}
