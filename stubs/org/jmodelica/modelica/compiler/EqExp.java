// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class EqExp extends BinExp {
    public EqExp(Exp left, Exp right) { super("==", left, right); }
}
