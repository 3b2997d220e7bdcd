// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class BooleanLitExp extends Exp {
    public boolean value;
    public BooleanLitExp(boolean value) { this.value = value; }
}
