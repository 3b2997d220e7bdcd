// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class ComponentRedeclare extends Argument {
    public ComponentRedeclare(Opt<Each> each, Opt<Final> fin, Access name, ComponentDecl decl) { super(each, fin, name, decl); }
    public ComponentDecl getComponentDecl() { return (ComponentDecl) getChild(3); }
}
