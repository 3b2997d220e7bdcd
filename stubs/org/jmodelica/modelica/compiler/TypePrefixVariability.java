// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public abstract class TypePrefixVariability extends ASTNode<ASTNode> {
    public boolean constantVariability() { return false; }
    public boolean parameterVariability() { return false; }
}
