// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class StringLitExp extends Exp {
    // The text between the quotes, escapes kept as written.
    public String value;
    public StringLitExp(String value) { this.value = value; }
}
