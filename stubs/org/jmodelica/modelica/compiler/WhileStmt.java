// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class WhileStmt extends Statement {
    public WhileStmt(Comment c, Exp test, List<Statement> stmts) { super(c, test, stmts); }
    public Exp getTest() { return (Exp) getChild(1); }
    public List<Statement> getStatements() { return (List<Statement>) getChild(2); }
}
