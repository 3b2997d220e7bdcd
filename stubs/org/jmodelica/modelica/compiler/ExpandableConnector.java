// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class ExpandableConnector extends Connector {
    public String keyword() { return "expandable connector"; }
}
