// Stand-in for the JModelica compiler's utilities (not served by any registry).
package org.jmodelica.util;

public class CompilerException extends Exception {
    public CompilerException(String message) { super(message); }
}
