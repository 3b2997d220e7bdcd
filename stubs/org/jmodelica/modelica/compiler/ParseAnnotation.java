// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class ParseAnnotation extends Annotation {
    public ParseAnnotation(ClassModification m) { super(m); }
    public ClassModification getClassModification() { return (ClassModification) getChild(0); }
}
