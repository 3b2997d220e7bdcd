// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class EndDecl extends ASTNode<ASTNode> {
    public String ID;
    public EndDecl(String id) { ID = id; }
    public String getID() { return ID; }
}
