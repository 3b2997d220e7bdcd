// Stand-in for the JModelica compiler front end: a list node.
package org.jmodelica.modelica.compiler;

public class List<T extends ASTNode> extends ASTNode<T> {
    public List() {}
    public List(T... items) { super(items); }
    public List<T> add(T node) { addChild(node); return this; }
}
