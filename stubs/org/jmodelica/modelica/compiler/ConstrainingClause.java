// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class ConstrainingClause extends ASTNode<ASTNode> {
    public ConstrainingClause(Access a, Opt<ClassModification> m) { super(a, m); }
    public Access getAccess() { return (Access) getChild(0); }
    public ClassModification getClassModification() { return opt(1); }
}
