// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class MatrixExp extends Exp {
    // [a, b; c, d]: a list of rows, each a list of expressions
    public MatrixExp(List<List<Exp>> rows) { super(rows); }
    public List<List<Exp>> getRows() { return (List<List<Exp>>) getChild(0); }
}
