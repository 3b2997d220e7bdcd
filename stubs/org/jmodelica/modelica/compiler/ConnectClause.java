// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class ConnectClause extends AbstractEquation {
    public ConnectClause(Opt<AbstractEquationModifier> m, Comment c, Access c1, Access c2) { super(m, c, c1, c2); }
    public Access getConnector1() { return (Access) getChild(2); }
    public Access getConnector2() { return (Access) getChild(3); }
}
