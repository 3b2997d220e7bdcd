// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class IfStmt extends Statement {
    // if / elseif branches, then the else statements (empty when there is no else).
    public IfStmt(Comment c, List<StmtClause> clauses, List<Statement> otherwise) { super(c, clauses, otherwise); }
    public List<StmtClause> getClauses() { return (List<StmtClause>) getChild(1); }
    public List<Statement> getElseStatements() { return (List<Statement>) getChild(2); }
}
