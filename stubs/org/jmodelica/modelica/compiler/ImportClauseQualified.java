// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

/** import A.B.C; */
public class ImportClauseQualified extends ImportClause {
    public ImportClauseQualified(Access name, Comment c) { super(name, c); }
}
