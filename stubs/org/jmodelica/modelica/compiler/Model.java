// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class Model extends Restriction {
    public String keyword() { return "model"; }
    public boolean isModel() { return true; }
}
