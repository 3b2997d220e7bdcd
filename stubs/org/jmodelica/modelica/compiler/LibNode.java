// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

import java.io.File;

public class LibNode {
    /** A directory holding package.mo. */
    public static boolean isStructuredLib(File dir) {
        return dir.isDirectory() && new File(dir, "package.mo").isFile();
    }
}
