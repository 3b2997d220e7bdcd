// Stand-in for the JModelica compiler front end: an optional child, empty or holding one node.
package org.jmodelica.modelica.compiler;

public class Opt<T extends ASTNode> extends ASTNode<T> {
    public Opt() {}
    public Opt(T node) { addChild(node); }
}
