// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

import java.io.IOException;

import org.jmodelica.util.CompilerException;
import org.jmodelica.util.OptionRegistry;

public class ModelicaCompiler {
    public ModelicaCompiler(OptionRegistry options) {}

    /** Parses the files into one program, one unstructured entity each. */
    public SourceRoot parseModel(String[] files) throws IOException, beaver.Parser.Exception, CompilerException {
        Program p = new Program();
        for (String f : files) p.addUnstructuredEntity(ModelicaParser.parseFile(f));
        SourceRoot sr = new SourceRoot(p);
        if (files.length > 0) sr.setFileName(files[0]);
        return sr;
    }
    public boolean hasModelicaFileExt(String path) { return path.endsWith(".mo"); }
}
