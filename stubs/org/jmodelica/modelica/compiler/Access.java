// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public abstract class Access extends ASTNode<ASTNode> {
    protected Access(ASTNode... kids) { super(kids); }

    /** The dotted name without subscripts, e.g. "p.v" for p[2].v. */
    public abstract String name();
    public String qualifiedName() { return name(); }
    /** The name of the last part. */
    public abstract String getId();
    public abstract Access getFirstAccess();
    /** The subscripts of this access (of its last part for a dotted one), or null. */
    public abstract ArraySubscripts arraySubscripts();

    /** The class that this name denotes, looked up from where the access stands. */
    public ClassDecl findClassDecl() { return ClassDecl.lookup(this); }
}
