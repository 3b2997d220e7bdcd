// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class SourceRoot extends ASTNode<ASTNode> {
    public SourceRoot(Program p) { super(p); }
    public Program getProgram() { return (Program) getChild(0); }
    public void setFileName(String name) { fileName = name; }
}
