// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

/** type Name = der(f, x, y) "comment": child 12 the function, 13 the variables, 14 the comment. */
public class DerClassDecl extends BaseClassDecl {
    public DerClassDecl(VisibilityType v, Opt<Encapsulated> enc, Opt<Partial> partial, Restriction r, IdDecl name,
                        Opt<Redeclare> redeclare, Opt<Final> fin, Opt<Inner> inner, Opt<Outer> outer,
                        Opt<Replaceable> replaceable, Opt<ConstrainingClause> cc, Opt<Comment> ccComment,
                        Access function, List<IdDecl> variables, Comment comment) {
        super(v, enc, partial, r, name, redeclare, fin, inner, outer, replaceable, cc, ccComment, function, variables, comment);
    }
    public Access getFunction() { return (Access) getChild(12); }
    public List<IdDecl> getVariables() { return (List<IdDecl>) getChild(13); }
    public Comment getComment() { return (Comment) getChild(14); }
}
