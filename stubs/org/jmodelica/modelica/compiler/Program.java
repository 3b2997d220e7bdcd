// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

/** The parsed files (unstructured entities) and the libraries that lookups may load. */
public class Program extends ASTNode<ASTNode> {
    public Program() { super(new List<StoredDefinition>()); }
    public List<StoredDefinition> getUnstructuredEntitys() { return (List<StoredDefinition>) getChild(0); }
    public StoredDefinition getUnstructuredEntity(int i) { return getUnstructuredEntitys().getChild(i); }
    public int getNumUnstructuredEntity() { return getUnstructuredEntitys().getNumChild(); }
    public void addUnstructuredEntity(StoredDefinition sd) { getUnstructuredEntitys().add(sd); }

    public LibraryList getLibraryList() { throw new UnsupportedOperationException("lookup"); }
    public ClassDecl simpleLookupClassDotted(String name) { throw new UnsupportedOperationException("lookup"); }
    public EnumClassDecl getEnumBaseDecl() { throw new UnsupportedOperationException("lookup"); }
}
