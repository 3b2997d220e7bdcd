// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class StringComment extends ASTNode<ASTNode> {
    // The text between the quotes, escapes kept as written.
    public String comment;
    public StringComment(String comment) { this.comment = comment; }
    public String getComment() { return comment; }
}
