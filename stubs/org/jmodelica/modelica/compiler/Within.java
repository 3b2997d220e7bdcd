// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class Within extends ASTNode<ASTNode> {
    public Within(Opt<Access> name) { super(name); }
    public Access getPackageName() { return opt(0); }
}
