// Part of the stand-in for the JModelica compiler front end: beaver.Parser.Exception (from
// net.sf.beaver:beaver-rt) has a package-private constructor, so the stand-in parser raises it
// through this class.
package beaver;

public class SyntaxError {
    /** The exception for a syntax error at line and column of file. */
    public static Parser.Exception at(String file, int line, int column, String message) {
        return new Parser.Exception(file + ":" + line + ":" + column + ": " + message);
    }
}
