// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class Block extends Restriction {
    public String keyword() { return "block"; }
    public boolean isBlock() { return true; }
}
