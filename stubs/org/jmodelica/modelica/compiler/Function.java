// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class Function extends Restriction {
    // "", "pure ", "impure " or "operator "
    public String prefix = "";
    public Function() {}
    public Function(String prefix) { this.prefix = prefix; }
    public String keyword() { return prefix + "function"; }
}
