// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class FunctionArguments extends ASTNode<ASTNode> {
    // Positional arguments, named arguments, and the iterators of a reduction such as sum(x[i] for i in 1:n).
    public FunctionArguments() { super(new List<Exp>(), new List<NamedArgument>(), new List<ForIndex>()); }
    public List<Exp> getExps() { return (List<Exp>) getChild(0); }
    public List<NamedArgument> getNamedArguments() { return (List<NamedArgument>) getChild(1); }
    public List<ForIndex> getForIndexs() { return (List<ForIndex>) getChild(2); }
    public void addExp(Exp e) { getExps().add(e); }
    public void addNamedArgument(NamedArgument a) { getNamedArguments().add(a); }
    public void addForIndex(ForIndex f) { getForIndexs().add(f); }
}
