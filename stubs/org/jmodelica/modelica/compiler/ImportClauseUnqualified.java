// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

/** import A.B.*; */
public class ImportClauseUnqualified extends ImportClause {
    public ImportClauseUnqualified(Access name, Comment c) { super(name, c); }
}
