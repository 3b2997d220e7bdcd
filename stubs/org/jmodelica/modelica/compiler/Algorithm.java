// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class Algorithm extends ASTNode<ASTNode> {
    public boolean initial;
    public Algorithm(boolean initial, List<Statement> stmts) { super(stmts); this.initial = initial; }
    public List<Statement> getStatements() { return (List<Statement>) getChild(0); }
}
