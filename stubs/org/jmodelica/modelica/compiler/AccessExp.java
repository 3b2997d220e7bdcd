// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class AccessExp extends Exp {
    public AccessExp(Access a) { super(a); }
    public Access getAccess() { return (Access) getChild(0); }
    public void setAccess(Access a) { setChild(a, 0); }
}
