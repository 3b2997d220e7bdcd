// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

/** One parsed file: its within clause and its classes. */
public class StoredDefinition extends ASTNode<ASTNode> {
    public StoredDefinition(Opt<Within> within, List<Element> elements) { super(within, elements); }
    public Within getWithin() { return opt(0); }
    public boolean hasWithin() { return has(0); }
    public List<Element> getElements() { return (List<Element>) getChild(1); }
}
