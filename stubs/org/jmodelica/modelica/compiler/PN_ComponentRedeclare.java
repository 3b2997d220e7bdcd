// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class PN_ComponentRedeclare extends ComponentRedeclare {
    public PN_ComponentRedeclare(Opt<Each> each, Opt<Final> fin, Access name, ComponentDecl decl) { super(each, fin, name, decl); }
}
