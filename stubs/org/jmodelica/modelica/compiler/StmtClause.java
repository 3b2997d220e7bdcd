// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class StmtClause extends ASTNode<ASTNode> {
    // One guarded branch of an if or when statement.
    public StmtClause(Exp test, List<Statement> stmts) { super(test, stmts); }
    public Exp getTest() { return (Exp) getChild(0); }
    public List<Statement> getStatements() { return (List<Statement>) getChild(1); }
}
