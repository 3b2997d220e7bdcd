// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class ExpSubscript extends Subscript {
    public ExpSubscript(Exp e) { super(e); }
    public Exp getExp() { return (Exp) getChild(0); }
}
