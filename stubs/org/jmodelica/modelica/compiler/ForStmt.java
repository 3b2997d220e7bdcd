// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class ForStmt extends Statement {
    public ForStmt(Comment c, List<ForIndex> indices, List<Statement> stmts) { super(c, indices, stmts); }
    public List<ForIndex> getForIndexs() { return (List<ForIndex>) getChild(1); }
    public List<Statement> getStatements() { return (List<Statement>) getChild(2); }
}
