// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public abstract class ImportClause extends Element {
    /** Set for an import in a protected section. */
    public boolean protectedImport;

    protected ImportClause(ASTNode... kids) { super(kids); }
    public Access getPackageName() { return (Access) getChild(0); }
    public Comment getComment() { return (Comment) getChild(1); }

    /** The class or package that this clause imports, looked up from the top. */
    public ClassDecl findClassDecl() { return getPackageName().findClassDecl(); }
}
