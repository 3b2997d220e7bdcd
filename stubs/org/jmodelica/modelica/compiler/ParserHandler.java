// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

import java.io.IOException;

public class ParserHandler {
    /** Parses one Modelica file into a new program. */
    public SourceRoot parseFile(String path) throws IOException, beaver.Parser.Exception {
        throw new UnsupportedOperationException("parser");
    }
    /** Parses one Modelica expression. */
    public Exp parseModelicaExpString(String text) throws IOException, beaver.Parser.Exception {
        throw new UnsupportedOperationException("parser");
    }
}
