// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

import java.util.ArrayList;

/** A class defined as another one: type R = Real(unit="Ohm"); child 12 is the right side. */
public class ShortClassDecl extends BaseClassDecl {
    public ShortClassDecl(VisibilityType v, Opt<Encapsulated> enc, Opt<Partial> partial, Restriction r, IdDecl name,
                          Opt<Redeclare> redeclare, Opt<Final> fin, Opt<Inner> inner, Opt<Outer> outer,
                          Opt<Replaceable> replaceable, Opt<ConstrainingClause> cc, Opt<Comment> ccComment,
                          ExtendsClauseShortClass ecsc) {
        super(v, enc, partial, r, name, redeclare, fin, inner, outer, replaceable, cc, ccComment, ecsc);
    }
    public ExtendsClauseShortClass getExtendsClauseShortClass() { return (ExtendsClauseShortClass) getChild(12); }
    public ArrayList<ExtendsClause> superClasses() {
        ArrayList<ExtendsClause> l = new ArrayList<ExtendsClause>();
        l.add(getExtendsClauseShortClass());
        return l;
    }
    public boolean isInput() {
        return getExtendsClauseShortClass().getTypePrefixInputOutput() instanceof Input
            || getExtendsClauseShortClass().findClassDecl().isInput();
    }
}
