// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

import java.util.ArrayList;

/** The libraries that a program may load when a lookup first needs them. */
public class LibraryList {
    public static class LibraryDef {
        public String name;
        public String path;
        public String toString() { return name; }
    }

    public void addLibrary(String path) { throw new UnsupportedOperationException("lookup"); }
    public void addLibraryDirectory(String dir) { throw new UnsupportedOperationException("lookup"); }
    public ArrayList<LibraryDef> availableLibraries() { throw new UnsupportedOperationException("lookup"); }
}
