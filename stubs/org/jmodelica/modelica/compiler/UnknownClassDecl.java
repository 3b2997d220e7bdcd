// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

/** What a lookup gives when it finds nothing; it keeps the name looked for. */
public class UnknownClassDecl extends FullClassDecl {
    public UnknownClassDecl(String name) { setName(new IdDecl(name)); }
    public boolean isUnknown() { return true; }
    public String qualifiedName() { return name(); }
}
