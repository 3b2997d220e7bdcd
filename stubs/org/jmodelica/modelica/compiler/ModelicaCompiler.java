// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

import java.io.IOException;

import org.jmodelica.util.CompilerException;
import org.jmodelica.util.OptionRegistry;

public class ModelicaCompiler {
    public ModelicaCompiler(OptionRegistry options) {}

    /** Parses the files into one program, one unstructured entity each. */
    public SourceRoot parseModel(String[] files) throws IOException, beaver.Parser.Exception, CompilerException {
        throw new UnsupportedOperationException("parser");
    }
    public boolean hasModelicaFileExt(String path) { return path.endsWith(".mo"); }
}
