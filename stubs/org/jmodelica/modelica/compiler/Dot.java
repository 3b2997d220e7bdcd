// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

/** A dotted name such as a.b[2].c, one part per child of its list. */
public class Dot extends Access {
    public Dot(List<Access> parts) { super(parts); }

    /** a.b joined, dotted operands flattened into one list. */
    public static Dot makeDot(Access a, Access b) {
        List<Access> parts = new List<Access>();
        for (Access x : new Access[] { a, b }) {
            if (x instanceof Dot) {
                for (Access p : ((Dot) x).getAccesss()) parts.add(p);
            } else {
                parts.add(x);
            }
        }
        return new Dot(parts);
    }

    public List<Access> getAccesss() { return (List<Access>) getChild(0); }
    public int getNumAccess() { return getAccesss().getNumChild(); }
    public Access getAccess(int i) { return getAccesss().getChild(i); }
    public Access getLastAccess() { return getAccess(getNumAccess() - 1); }

    public String name() {
        StringBuilder b = new StringBuilder();
        for (Access p : getAccesss()) {
            if (b.length() > 0) b.append('.');
            b.append(p.name());
        }
        return b.toString();
    }
    public String getId() { return getLastAccess().getId(); }
    public Access getFirstAccess() { return getAccess(0); }
    public ArraySubscripts arraySubscripts() { return getLastAccess().arraySubscripts(); }
}
