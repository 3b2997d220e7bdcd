// Stand-in for the JModelica compiler's utilities (not served by any registry): the compiler
// options, of which the project sets none.
package org.jmodelica.util;

public class OptionRegistry {
}
