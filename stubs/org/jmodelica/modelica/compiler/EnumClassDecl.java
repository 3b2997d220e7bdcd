// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

/** type Name = enumeration(A, B, ...): its literals are the components, of class EnumType. */
public class EnumClassDecl extends FullClassDecl {
    public EnumClassDecl() { setRestriction(new MType()); }
}
