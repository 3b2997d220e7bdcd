// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

import java.util.ArrayList;

public abstract class ClassDecl extends Element {
    protected ClassDecl(ASTNode... kids) { super(kids); }

    public abstract String name();

    /** The enclosing class names and this one's, joined by "." (the synthetic "<top>" left out). */
    public String qualifiedName() {
        throw new UnsupportedOperationException("lookup");
    }

    public ArrayList<ClassDecl> classes() { return new ArrayList<ClassDecl>(); }
    public ArrayList<ComponentDecl> components() { return new ArrayList<ComponentDecl>(); }
    public ArrayList<ImportClause> imports() { return new ArrayList<ImportClause>(); }
    public ArrayList<ExtendsClause> superClasses() { return new ArrayList<ExtendsClause>(); }
    public boolean isPrimitive() { return false; }
    public boolean isUnknown() { return false; }
    public boolean isPackage() { return false; }
    public boolean isInput() { return false; }
    public boolean hasPartial() { return false; }
    public AnnotationNode annotation(String name) { return new AnnotationNode(); }

    /** A class named name as seen from inside this class. */
    public ClassDecl simpleLookupClass(String name) {
        throw new UnsupportedOperationException("lookup");
    }

    /** A member class of this class named name, inherited ones included. */
    public ClassDecl simpleLookupClassMemberScope(String name) {
        throw new UnsupportedOperationException("lookup");
    }
}
