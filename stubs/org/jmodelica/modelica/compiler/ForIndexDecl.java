// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

/** The index variable of a for clause or reduction. */
public class ForIndexDecl extends ComponentDecl {
    public ForIndexDecl(Opt<Redeclare> redeclare, Opt<Final> fin, Opt<Inner> inner, Opt<Outer> outer,
                        Opt<Replaceable> replaceable, Opt<TypePrefixFlow> flow, Opt<TypePrefixVariability> variability,
                        Opt<TypePrefixInputOutput> inout, Access className, Opt<ArraySubscripts> typeSubscripts,
                        VisibilityType visibility, IdDecl name, Opt<ArraySubscripts> varSubscripts,
                        Opt<Modification> modification, Opt<ConditionalAttribute> condition, Comment comment,
                        Opt<ConstrainingClause> constraining, Comment constrainingComment) {
        super(redeclare, fin, inner, outer, replaceable, flow, variability, inout, className, typeSubscripts,
              visibility, name, varSubscripts, modification, condition, comment, constraining, constrainingComment);
    }

    /** An Integer index named name. */
    public ForIndexDecl(String name) {
        this(new Opt<Redeclare>(), new Opt<Final>(), new Opt<Inner>(), new Opt<Outer>(), new Opt<Replaceable>(),
             new Opt<TypePrefixFlow>(), new Opt<TypePrefixVariability>(), new Opt<TypePrefixInputOutput>(),
             new ParseAccess("Integer"), new Opt<ArraySubscripts>(), new PublicVisibilityType(), new IdDecl(name),
             new Opt<ArraySubscripts>(), new Opt<Modification>(), new Opt<ConditionalAttribute>(), new Comment(),
             new Opt<ConstrainingClause>(), new Comment());
    }
}
