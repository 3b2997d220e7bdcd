// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class AndExp extends BinExp {
    public AndExp(Exp left, Exp right) { super("and", left, right); }
}
