// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class WhenStmt extends Statement {
    // when / elsewhen branches.
    public WhenStmt(Comment c, List<StmtClause> clauses) { super(c, clauses); }
    public List<StmtClause> getClauses() { return (List<StmtClause>) getChild(1); }
}
