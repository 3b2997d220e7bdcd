// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public abstract class Restriction extends ASTNode<ASTNode> {
    public abstract String keyword();
    public boolean isPackage() { return false; }
    public boolean isModel() { return false; }
    public boolean isBlock() { return false; }
}
