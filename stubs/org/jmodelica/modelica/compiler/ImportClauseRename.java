// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

/** import X = A.B.C; */
public class ImportClauseRename extends ImportClause {
    public ImportClauseRename(IdDecl alias, Access name, Comment c) { super(name, c, alias); }
    public IdDecl getIdDecl() { return (IdDecl) getChild(2); }
}
