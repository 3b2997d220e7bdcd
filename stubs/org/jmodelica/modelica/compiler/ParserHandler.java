// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

import java.io.IOException;

public class ParserHandler {
    /** Parses one Modelica file into a new program. */
    public SourceRoot parseFile(String path) throws IOException, beaver.Parser.Exception {
        Program p = new Program();
        p.addUnstructuredEntity(ModelicaParser.parseFile(path));
        SourceRoot sr = new SourceRoot(p);
        sr.setFileName(path);
        return sr;
    }
    /** Parses one Modelica expression. */
    public Exp parseModelicaExpString(String text) throws IOException, beaver.Parser.Exception {
        return new ModelicaParser("<expression>", text).wholeExpression();
    }
}
