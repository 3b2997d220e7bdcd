// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class Comment extends ASTNode<ASTNode> {
    public Comment() { this(new Opt<StringComment>(), new Opt<Annotation>()); }
    public Comment(Opt<StringComment> s, Opt<Annotation> a) { super(s, a); }
    public StringComment getStringComment() { return opt(0); }
    public boolean hasStringComment() { return has(0); }
    public Annotation getAnnotation() { return opt(1); }
    public boolean hasAnnotation() { return has(1); }
}
