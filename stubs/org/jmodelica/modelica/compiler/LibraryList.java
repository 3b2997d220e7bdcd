// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * The libraries that a program may load when a lookup first needs them: .mo files and
 * directories holding package.mo, named after the file or directory ("Modelica 3.2" gives
 * Modelica). The first library of a name wins.
 */
public class LibraryList {
    public static class LibraryDef {
        public String name;
        public String path;
        public String toString() { return name; }
    }

    private final Program program;
    private final LinkedHashMap<String, LibraryDef> defs = new LinkedHashMap<String, LibraryDef>();
    private final Set<String> tried = new HashSet<String>();

    LibraryList(Program p) { program = p; }

    /** The library name of a .mo file or a directory: its name without ".mo" and without a version after a space. */
    static String libraryName(File f) {
        String n = f.getName();
        if (n.endsWith(".mo")) n = n.substring(0, n.length() - 3);
        return n.contains(" ") ? n.substring(0, n.indexOf(' ')) : n;
    }

    public void addLibrary(String path) {
        File f = new File(path);
        if (!(f.isFile() && f.getName().endsWith(".mo")) && !LibNode.isStructuredLib(f)) return;
        LibraryDef d = new LibraryDef();
        d.name = libraryName(f);
        d.path = path;
        if (!defs.containsKey(d.name)) defs.put(d.name, d);
    }

    /** Adds each .mo file and each directory holding package.mo in dir. */
    public void addLibraryDirectory(String dir) {
        File[] entries = new File(dir).listFiles();
        if (entries == null) return;
        Arrays.sort(entries);
        for (File f : entries) {
            if (!f.getName().startsWith(".")) addLibrary(f.getPath());
        }
    }

    public ArrayList<LibraryDef> availableLibraries() { return new ArrayList<LibraryDef>(defs.values()); }

    /** The top class of the library named name, parsed on the first call; null when there is none. */
    ClassDecl load(String name) {
        ClassDecl c = program.libraryClass(name);
        if (c != null || !defs.containsKey(name) || !tried.add(name)) return c;
        // No shells replace library classes: the parser's hand-over is off while a library is read.
        java.util.Map<String, FullClassDecl> rewrites = FullClassDecl.c2m2l_2_rewrites;
        String depth = FullClassDecl.current_parse_depth;
        FullClassDecl.c2m2l_2_rewrites = null;
        FullClassDecl.current_parse_depth = "";
        try {
            FullClassDecl holder = new FullClassDecl();
            read(new File(defs.get(name).path), holder);
            for (ClassDecl k : holder.classes()) program.addLibraryClass(k);
        } finally {
            FullClassDecl.c2m2l_2_rewrites = rewrites;
            FullClassDecl.current_parse_depth = depth;
        }
        return program.libraryClass(name);
    }

    /** Reads a .mo file, or a directory as LibraryProgram.buildtree does, into pkg. */
    private static void read(File f, FullClassDecl pkg) {
        if (f.isDirectory()) {
            if (!LibNode.isStructuredLib(f)) return;
            read(new File(f, "package.mo"), pkg);
            ClassDecl sub = Program.find(pkg.getClassDeclList(), libraryName(f));
            if (!(sub instanceof FullClassDecl)) return;
            File[] entries = f.listFiles();
            Arrays.sort(entries);
            for (File e : entries) {
                if (e.isDirectory() ? !e.getName().startsWith(".")
                                    : e.getName().endsWith(".mo") && !e.getName().equals("package.mo")) {
                    read(e, (FullClassDecl) sub);
                }
            }
        } else {
            try {
                SourceRoot sr = new ParserHandler().parseFile(f.getCanonicalPath());
                for (StoredDefinition sd : sr.getProgram().getUnstructuredEntitys()) {
                    for (Element e : sd.getElements()) {
                        if (e instanceof ClassDecl) pkg.addClassDecl((ClassDecl) e);
                    }
                }
            } catch (Exception x) {
                System.err.println("Library file " + f + " not read: " + x.getMessage());
            }
        }
    }
}
