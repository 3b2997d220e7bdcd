// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

/**
 * A declared class. Children 0 to 11: visibility, encapsulated, partial, restriction, name,
 * redeclare, final, inner, outer, replaceable, constraining clause and its comment.
 */
public abstract class BaseClassDecl extends ClassDecl {
    protected BaseClassDecl(ASTNode... kids) { super(kids); }

    public String name() { return getName().getID(); }
    public VisibilityType getVisibilityType() { return (VisibilityType) getChild(0); }
    public void setVisibilityType(VisibilityType v) { setChild(v, 0); }
    public void setEncapsulatedOpt(Opt<Encapsulated> o) { setChild(o, 1); }
    public boolean hasPartial() { return has(2); }
    public void setPartialOpt(Opt<Partial> o) { setChild(o, 2); }
    public Restriction getRestriction() { return (Restriction) getChild(3); }
    public void setRestriction(Restriction r) { setChild(r, 3); }
    public IdDecl getName() { return (IdDecl) getChild(4); }
    public void setName(IdDecl n) { setChild(n, 4); }
    public boolean hasRedeclare() { return has(5); }
    public void setRedeclareOpt(Opt<Redeclare> o) { setChild(o, 5); }
    public boolean hasFinal() { return has(6); }
    public void setFinalOpt(Opt<Final> o) { setChild(o, 6); }
    public boolean hasInner() { return has(7); }
    public void setInnerOpt(Opt<Inner> o) { setChild(o, 7); }
    public boolean hasOuter() { return has(8); }
    public void setOuterOpt(Opt<Outer> o) { setChild(o, 8); }
    public boolean hasReplaceable() { return has(9); }
    public void setReplaceableOpt(Opt<Replaceable> o) { setChild(o, 9); }
    public ConstrainingClause getConstrainingClause() { return opt(10); }
    public Comment getConstrainingClauseComment() { return opt(11); }
    public boolean isPackage() { return getRestriction().isPackage(); }
}
