// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

/** One declared component: prefixes, class name, name, subscripts, modification, condition, comment. */
public class ComponentDecl extends Element {
    public ComponentDecl(Opt<Redeclare> redeclare, Opt<Final> fin, Opt<Inner> inner, Opt<Outer> outer,
                         Opt<Replaceable> replaceable, Opt<TypePrefixFlow> flow, Opt<TypePrefixVariability> variability,
                         Opt<TypePrefixInputOutput> inout, Access className, Opt<ArraySubscripts> typeSubscripts,
                         VisibilityType visibility, IdDecl name, Opt<ArraySubscripts> varSubscripts,
                         Opt<Modification> modification, Opt<ConditionalAttribute> condition, Comment comment,
                         Opt<ConstrainingClause> constraining, Comment constrainingComment) {
        super(redeclare, fin, inner, outer, replaceable, flow, variability, inout, className, typeSubscripts,
              visibility, name, varSubscripts, modification, condition, comment, constraining, constrainingComment);
    }

    /** A public component "type name", a parameter when parameter is set, with a string comment unless it is empty. */
    public ComponentDecl(boolean parameter, String type, String name, String comment) {
        this(new Opt<Redeclare>(), new Opt<Final>(), new Opt<Inner>(), new Opt<Outer>(), new Opt<Replaceable>(),
             new Opt<TypePrefixFlow>(),
             parameter ? new Opt<TypePrefixVariability>(new Parameter()) : new Opt<TypePrefixVariability>(),
             new Opt<TypePrefixInputOutput>(), new ClassAccess(type), new Opt<ArraySubscripts>(),
             new PublicVisibilityType(), new IdDecl(name), new Opt<ArraySubscripts>(), new Opt<Modification>(),
             new Opt<ConditionalAttribute>(),
             new Comment(comment.isEmpty() ? new Opt<StringComment>() : new Opt<StringComment>(new StringComment(comment)),
                         new Opt<Annotation>()),
             new Opt<ConstrainingClause>(), new Comment());
    }

    public String name() { return getName().getID(); }
    public IdDecl getName() { return (IdDecl) getChild(11); }
    public void setName(IdDecl n) { setChild(n, 11); }
    public Access getClassName() { return (Access) getChild(8); }
    public void setClassName(Access a) { setChild(a, 8); }
    public boolean hasRedeclare() { return has(0); }
    public boolean hasFinal() { return has(1); }
    public boolean hasInner() { return has(2); }
    public boolean hasOuter() { return has(3); }
    public boolean hasReplaceable() { return has(4); }
    public TypePrefixFlow getTypePrefixFlow() { return opt(5); }
    public TypePrefixVariability getTypePrefixVariability() { return opt(6); }
    public void setTypePrefixVariability(TypePrefixVariability v) { setOpt(v, 6); }
    public TypePrefixInputOutput getTypePrefixInputOutput() { return opt(7); }
    /**
     * This stub runs no rewrites, so this returns child 7 as it stands, which is what JastAdd's
     * NoTransform getters do when they skip rewrites.
     */
    public Opt<TypePrefixInputOutput> getTypePrefixInputOutputOptNoTransform() { return (Opt<TypePrefixInputOutput>) getChild(7); }
    public boolean isParameter() { return getTypePrefixVariability() instanceof Parameter; }
    public boolean isConstant() { return getTypePrefixVariability() instanceof Constant; }
    /** The subscripts after the class name, empty when there are none. */
    public ArraySubscripts getTypeArraySubscripts() { return has(9) ? (ArraySubscripts) opt(9) : new ArraySubscripts(); }
    public boolean hasTypeArraySubscripts() { return has(9); }
    public VisibilityType getVisibilityType() { return (VisibilityType) getChild(10); }
    /** The subscripts after the component name, empty when there are none. */
    public ArraySubscripts getVarArraySubscripts() { return has(12) ? (ArraySubscripts) opt(12) : new ArraySubscripts(); }
    public boolean hasVarArraySubscripts() { return has(12); }
    public Modification getModification() { return opt(13); }
    public boolean hasModification() { return has(13); }
    public void setModification(Modification m) { setOpt(m, 13); }
    public ConditionalAttribute getConditionalAttribute() { return opt(14); }
    public boolean hasConditionalAttribute() { return has(14); }
    public void setConditionalAttribute(ConditionalAttribute c) { setOpt(c, 14); }
    public Comment getComment() { return (Comment) getChild(15); }
    public ConstrainingClause getConstrainingClause() { return opt(16); }
    public Comment getConstrainingClauseComment() { return (Comment) getChild(17); }
}
