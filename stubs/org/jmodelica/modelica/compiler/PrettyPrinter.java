// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

import java.io.PrintStream;

/** Writes a tree as Modelica source. */
public class PrettyPrinter {
    public void print(ASTNode node, PrintStream out, String indent) {
        throw new UnsupportedOperationException("printer");
    }
}
