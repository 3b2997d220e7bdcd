// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

/** A built-in class: Real, Integer, Boolean or String. */
public class PrimitiveClassDecl extends FullClassDecl {
    public PrimitiveClassDecl(String name) {
        setRestriction(new MType());
        setName(new IdDecl(name));
    }
    public boolean isPrimitive() { return true; }
    public String qualifiedName() { return name(); }
}
