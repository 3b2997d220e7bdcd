// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class ArraySubscripts extends ASTNode<ASTNode> {
    public ArraySubscripts() { this(new List<Subscript>()); }
    public ArraySubscripts(List<Subscript> l) { super(l); }
    public List<Subscript> getSubscripts() { return (List<Subscript>) getChild(0); }
    public int getNumSubscript() { return getSubscripts().getNumChild(); }
    public Subscript getSubscript(int i) { return getSubscripts().getChild(i); }
    public void addSubscript(Subscript s) { getSubscripts().add(s); }
}
