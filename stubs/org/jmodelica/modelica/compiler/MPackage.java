// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class MPackage extends Restriction {
    public String keyword() { return "package"; }
    public boolean isPackage() { return true; }
}
