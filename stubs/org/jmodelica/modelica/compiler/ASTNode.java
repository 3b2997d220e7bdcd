// Stand-in for the JModelica compiler front end (not served by any registry): the base of every
// tree node, with parent and children, deep copies, source locations and printing.
package org.jmodelica.modelica.compiler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;

public class ASTNode<T extends ASTNode> implements Cloneable, Iterable<T> {
    protected ASTNode parent;
    protected ArrayList<ASTNode> children = new ArrayList<ASTNode>();
    protected String fileName;
    protected int line, column;

    public ASTNode() {}

    protected ASTNode(ASTNode... kids) {
        for (ASTNode k : kids) {
            addChild((T) k);
        }
    }

    public T getChild(int i) { return (T) children.get(i); }
    public int getNumChild() { return children.size(); }
    public void setChild(T node, int i) {
        children.set(i, node);
        if (node != null) node.parent = this;
    }
    public void addChild(T node) {
        children.add(node);
        if (node != null) node.parent = this;
    }
    public void removeChild(int i) { children.remove(i); }
    public ASTNode getParent() { return parent; }
    public void setParent(ASTNode p) { parent = p; }

    public ASTNode root() {
        ASTNode n = this;
        while (n.parent != null) n = n.parent;
        return n;
    }

    /** The children, as a Java list of their own. */
    public java.util.List<T> children() { return (java.util.List<T>) new ArrayList<ASTNode>(children); }

    public Iterator<T> iterator() { return (Iterator<T>) new ArrayList<ASTNode>(children).iterator(); }

    /** A deep copy of this subtree, with no parent. */
    public <N extends ASTNode> N fullCopy() {
        try {
            ASTNode copy = (ASTNode) clone();
            copy.parent = null;
            copy.children = new ArrayList<ASTNode>();
            for (ASTNode c : children) {
                copy.addChild(c == null ? null : c.fullCopy());
            }
            return (N) copy;
        } catch (CloneNotSupportedException x) {
            throw new RuntimeException(x);
        }
    }

    /** Takes over the file and position of n. */
    public void setLocation(ASTNode n) {
        fileName = n.fileName; line = n.line; column = n.column;
    }
    public void setLocation(String file, int line, int column) {
        fileName = file; this.line = line; this.column = column;
    }

    /** The child at i of an Opt child, or null when that Opt is empty. */
    protected <X> X opt(int i) {
        ASTNode o = children.get(i);
        return o.getNumChild() > 0 ? (X) o.getChild(0) : null;
    }
    protected boolean has(int i) { return children.get(i).getNumChild() > 0; }
    protected void setOpt(ASTNode value, int i) { setChild((T) (value == null ? new Opt() : new Opt(value)), i); }

    public void prettyPrint(PrettyPrinter p, PrintStream out, String indent) {
        p.print(this, out, indent);
    }

    public String toString() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bytes);
        prettyPrint(new PrettyPrinter(), out, "");
        out.flush();
        return bytes.toString();
    }
}
