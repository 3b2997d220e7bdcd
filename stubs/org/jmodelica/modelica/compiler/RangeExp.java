// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class RangeExp extends Exp {
    // start:stop or start:step:stop
    public RangeExp() { super(new List<Exp>()); }
    public List<Exp> getExps() { return (List<Exp>) getChild(0); }
    public void addExp(Exp e) { getExps().add(e); }
}
