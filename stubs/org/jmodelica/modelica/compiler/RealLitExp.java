// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class RealLitExp extends Exp {
    public String value;
    public RealLitExp(String value) { this.value = value; }
}
