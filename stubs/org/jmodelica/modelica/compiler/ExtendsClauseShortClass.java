// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

/** The right side of a short class definition: "= [prefixes] Name[subscripts](modification) comment". */
public class ExtendsClauseShortClass extends ExtendsClause {
    public ExtendsClauseShortClass(VisibilityType v, Access superName, Opt<ClassModification> mod, Opt<Annotation> annotation,
                                   Opt<TypePrefixFlow> flow, Opt<TypePrefixVariability> variability,
                                   Opt<TypePrefixInputOutput> inout, Opt<ArraySubscripts> subscripts, Comment comment) {
        super(v, superName, mod, annotation, flow, variability, inout, subscripts, comment);
    }
    public TypePrefixFlow getTypePrefixFlow() { return opt(4); }
    public TypePrefixVariability getTypePrefixVariability() { return opt(5); }
    public TypePrefixInputOutput getTypePrefixInputOutput() { return opt(6); }
    public ArraySubscripts getArraySubscripts() { return opt(7); }
    public Comment getComment() { return (Comment) getChild(8); }
}
