// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class Parameter extends TypePrefixVariability {
    public boolean parameterVariability() { return true; }
}
