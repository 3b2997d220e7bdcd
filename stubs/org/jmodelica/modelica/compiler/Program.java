// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

/**
 * The parsed files (child 0, the unstructured entities), the built-in classes Real, Integer,
 * Boolean and String (child 1) and the top classes of the libraries loaded so far (child 2).
 */
public class Program extends ASTNode<ASTNode> {
    private LibraryList libraries;
    private EnumClassDecl enumBase;
    /** Classes found by accesses in this program's tree (ClassDecl.lookup), checked again on use. */
    final java.util.Map<Access, ClassDecl> lookups = new java.util.IdentityHashMap<Access, ClassDecl>();

    public Program() {
        super(new List<StoredDefinition>(),
              new List<ClassDecl>(new RealClassDecl(), new IntegerClassDecl(), new BooleanClassDecl(), new StringClassDecl()),
              new List<ClassDecl>());
    }
    public List<StoredDefinition> getUnstructuredEntitys() { return (List<StoredDefinition>) getChild(0); }
    public StoredDefinition getUnstructuredEntity(int i) { return getUnstructuredEntitys().getChild(i); }
    public void addUnstructuredEntity(StoredDefinition sd) { getUnstructuredEntitys().add(sd); }

    public LibraryList getLibraryList() {
        if (libraries == null) libraries = new LibraryList(this);
        return libraries;
    }

    /** The empty enumeration that the fault classes copy. */
    public EnumClassDecl getEnumBaseDecl() {
        if (enumBase == null) enumBase = new EnumClassDecl();
        return enumBase;
    }

    /** A dotted class name looked up from the top: top-level classes, libraries, built-ins. */
    public ClassDecl simpleLookupClassDotted(String name) {
        java.util.List<String> parts = ClassDecl.parts(name);
        return ClassDecl.members(parts.isEmpty() ? null : lookupTop(parts.get(0)), parts, name);
    }

    /** A top-level class of the parsed files, else a library (loaded now if need be), else a built-in, else null. */
    ClassDecl lookupTop(String name) {
        for (StoredDefinition sd : getUnstructuredEntitys()) {
            for (Element e : sd.getElements()) {
                if (e instanceof ClassDecl && ((ClassDecl) e).name().equals(name)) return (ClassDecl) e;
            }
        }
        ClassDecl c = getLibraryList().load(name);
        return c != null ? c : find((List<ClassDecl>) getChild(1), name);
    }

    static ClassDecl find(List<ClassDecl> classes, String name) {
        for (ClassDecl c : classes) {
            if (c.name().equals(name)) return c;
        }
        return null;
    }

    /** Hangs a loaded library's class under this program. */
    void addLibraryClass(ClassDecl c) { ((List<ClassDecl>) getChild(2)).add(c); }
    ClassDecl libraryClass(String name) { return find((List<ClassDecl>) getChild(2), name); }

    /** Where accesses outside any program find the built-ins. */
    static final Program DEFAULT = new SourceRoot(new Program()).getProgram();
}
