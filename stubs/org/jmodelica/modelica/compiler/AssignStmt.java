// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class AssignStmt extends Statement {
    public AssignStmt(Comment c, Exp left, Exp right) { super(c, left, right); }
    public Exp getLeft() { return (Exp) getChild(1); }
    public Exp getRight() { return (Exp) getChild(2); }
}
