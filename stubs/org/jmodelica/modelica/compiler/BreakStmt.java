// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class BreakStmt extends Statement {
    public BreakStmt(Comment c) { super(c); }
}
