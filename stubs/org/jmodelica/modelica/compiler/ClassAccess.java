// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class ClassAccess extends ParseAccess {
    public ClassAccess(String id) { super(id); }
}
