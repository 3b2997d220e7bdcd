// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class ClassRedeclare extends Argument {
    public ClassRedeclare(Opt<Each> each, Opt<Final> fin, Access name, BaseClassDecl decl) { super(each, fin, name, decl); }
    public BaseClassDecl getBaseClassDecl() { return (BaseClassDecl) getChild(3); }
}
