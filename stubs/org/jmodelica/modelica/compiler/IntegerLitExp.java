// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class IntegerLitExp extends Exp {
    public String value;
    public IntegerLitExp(String value) { this.value = value; }
    public IntegerLitExp(int value) { this.value = Integer.toString(value); }
}
