// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

/** A named entry of an annotation, or the absent one. */
public class AnnotationNode {
    public String name() { return null; }
    public boolean exists() { return false; }
    public boolean isValue() { return false; }
    public Exp exp() { return null; }
}
