// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class ExtendsClause extends Element {
    public ExtendsClause(VisibilityType v, Access superName, Opt<ClassModification> mod, Opt<Annotation> annotation) {
        super(v, superName, mod, annotation);
    }
    protected ExtendsClause(ASTNode... kids) { super(kids); }

    public VisibilityType getVisibilityType() { return (VisibilityType) getChild(0); }
    public Access getSuper() { return (Access) getChild(1); }
    public boolean hasClassModification() { return has(2); }
    public ClassModification getClassModification() { return opt(2); }
    public Annotation getAnnotation() { return opt(3); }

    /** The class extended, looked up from the class that holds this clause. */
    public ClassDecl findClassDecl() { return getSuper().findClassDecl(); }
}
