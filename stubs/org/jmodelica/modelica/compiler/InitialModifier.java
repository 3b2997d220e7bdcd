// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class InitialModifier extends AbstractEquationModifier {
    // Marks an equation of an initial equation section.
}
