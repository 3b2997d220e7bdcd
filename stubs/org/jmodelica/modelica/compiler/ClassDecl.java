// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class ClassDecl extends Element {
    protected ClassDecl(ASTNode... kids) { super(kids); }

    public abstract String name();

    /** The enclosing class names and this one's, joined by "." (the synthetic "<top>" left out). */
    public String qualifiedName() {
        String q = name();
        for (ClassDecl c = enclosing(this); c != null; c = enclosing(c)) {
            if (!c.name().equals("<top>")) q = c.name() + "." + q;
        }
        return q;
    }

    public ArrayList<ClassDecl> classes() { return new ArrayList<ClassDecl>(); }
    public ArrayList<ComponentDecl> components() { return new ArrayList<ComponentDecl>(); }
    public ArrayList<ImportClause> imports() { return new ArrayList<ImportClause>(); }
    public ArrayList<ExtendsClause> superClasses() { return new ArrayList<ExtendsClause>(); }
    public boolean isPrimitive() { return false; }
    public boolean isUnknown() { return false; }
    public boolean isPackage() { return false; }
    public boolean isInput() { return false; }
    public boolean hasPartial() { return false; }
    public AnnotationNode annotation(String name) { return new AnnotationNode(); }

    /** A class named name (dotted or not) as seen from inside this class. */
    public ClassDecl simpleLookupClass(String name) {
        java.util.List<String> parts = parts(name);
        return members(parts.isEmpty() ? null : lookupFirst(this, this, false, parts.get(0)), parts, name);
    }

    /** A member class of this class named name, inherited ones included. */
    public ClassDecl simpleLookupClassMemberScope(String name) {
        ClassDecl c = member(name, true, new HashSet<ClassDecl>());
        return c != null ? c : new UnknownClassDecl(name);
    }

    // The lookup engine behind Access.findClassDecl and the members above.

    /** The nearest class above n, or null. */
    static ClassDecl enclosing(ASTNode n) {
        for (n = n == null ? null : n.getParent(); n != null; n = n.getParent()) {
            if (n instanceof ClassDecl) return (ClassDecl) n;
        }
        return null;
    }

    /** The program that n is in, or null. */
    static Program program(ASTNode n) {
        for (; n != null; n = n.getParent()) {
            if (n instanceof Program) return (Program) n;
        }
        return null;
    }

    /** A dotted name split into its identifiers, subscripts left out (dots and brackets inside quotes kept). */
    static java.util.List<String> parts(String name) {
        java.util.List<String> l = new ArrayList<String>();
        StringBuilder b = new StringBuilder();
        boolean quoted = false;
        int depth = 0;
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (ch == '\\' && quoted && i + 1 < name.length()) {
                b.append(ch).append(name.charAt(++i));
                continue;
            }
            if (ch == '\'' && depth == 0) quoted = !quoted;
            if (!quoted && ch == '[') depth++;
            if (depth == 0 && !quoted && ch == '.') {
                l.add(b.toString().trim());
                b.setLength(0);
            } else if (depth == 0) {
                b.append(ch);
            }
            if (!quoted && ch == ']') depth--;
        }
        l.add(b.toString().trim());
        return l;
    }

    static String last(String dotted) {
        java.util.List<String> l = parts(dotted);
        return l.get(l.size() - 1);
    }

    /** A member class named name: this class's own, then (if inherited) those of its superclasses in extends order. */
    ClassDecl member(String name, boolean inherited, Set<ClassDecl> seen) {
        if (!seen.add(this)) return null;
        for (ClassDecl c : classes()) {
            if (c.name().equals(name)) return c;
        }
        if (inherited) {
            for (ExtendsClause e : superClasses()) {
                ClassDecl s = e.findClassDecl(), c = s.isUnknown() ? null : s.member(name, true, seen);
                if (c != null) return c;
            }
        }
        return null;
    }

    /** A class that this class's imports bring in under name, or null. */
    ClassDecl imported(String name) {
        for (ImportClause ic : imports()) {
            ClassDecl c = null;
            if (ic instanceof ImportClauseUnqualified) {
                ClassDecl p = ic.findClassDecl();
                c = p.isUnknown() ? null : p.member(name, true, new HashSet<ClassDecl>());
            } else if (name.equals(ic instanceof ImportClauseRename ? ((ImportClauseRename) ic).getIdDecl().getID()
                                                                    : last(ic.getPackageName().name()))) {
                c = ic.findClassDecl();
            }
            if (c != null && !c.isUnknown()) return c;
        }
        return null;
    }

    /**
     * The class that a first name denotes from scope: each class from scope out (its classes,
     * inherited ones unless noInheritedInScope for scope itself, its imports), then the top
     * level of the program (files, libraries, built-ins). Outside a program only built-ins; null when not found.
     */
    static ClassDecl lookupFirst(ClassDecl scope, ASTNode at, boolean noInheritedInScope, String name) {
        for (ClassDecl c = scope; c != null; c = enclosing(c)) {
            ClassDecl r = c.member(name, !(noInheritedInScope && c == scope), new HashSet<ClassDecl>());
            if (r == null) r = c.imported(name);
            if (r != null) return r;
        }
        return top(at, name);
    }

    /** name looked up at the top of the program that n is in; outside a program only built-ins. */
    static ClassDecl top(ASTNode n, String name) {
        Program p = n == null ? null : program(n);
        if (p != null) return p.lookupTop(name);
        ClassDecl c = Program.DEFAULT.lookupTop(name);
        return c != null && c.isPrimitive() ? c : null;
    }

    /** The rest of a dotted name as member classes of first; unknown (named whole) when any part is missing. */
    static ClassDecl members(ClassDecl first, java.util.List<String> parts, String whole) {
        ClassDecl c = first;
        for (int i = 1; c != null && i < parts.size(); i++) {
            c = c.member(parts.get(i), true, new HashSet<ClassDecl>());
        }
        return c != null ? c : new UnknownClassDecl(whole);
    }

    /** Extends clauses being resolved, against cyclic inheritance. */
    private static final ThreadLocal<Set<ExtendsClause>> resolving = ThreadLocal.withInitial(HashSet::new);

    /**
     * Whether n hangs, through parents that hold it as a child, under root (a class that
     * LibraryProgram.buildtree adds has its package as parent and sits in the package's class list).
     */
    private static boolean attached(ASTNode n, ASTNode root) {
        for (; n.getParent() != null; n = n.getParent()) {
            boolean held = n.getParent().children.contains(n);
            for (Object k : n.getParent().children) held |= k instanceof List && ((List<?>) k).children.contains(n);
            if (!held) return false;
        }
        return n == root;
    }

    /** The class that access a denotes, looked up from where it stands. */
    static ClassDecl lookup(Access a) {
        Program prog = program(a);
        ClassDecl hit = prog == null ? null : prog.lookups.get(a);
        if (hit != null && attached(hit, a.root())) return hit;
        Access top = a;
        while (top.getParent() instanceof Dot || top.getParent() instanceof List && top.getParent().getParent() instanceof Dot) {
            top = (Access) (top.getParent() instanceof Dot ? top.getParent() : top.getParent().getParent());
        }
        ASTNode owner = top.getParent();
        String name = a.name();
        if (top != a) {
            // a part of a dotted name: the name up to and including a
            StringBuilder b = new StringBuilder();
            for (Access p : ((Dot) top).getAccesss()) {
                b.append(b.length() > 0 ? "." : "").append(p.name());
                if (p == a) break;
            }
            name = b.toString();
        }
        java.util.List<String> parts = parts(name);
        String whole = String.join(".", parts);
        ClassDecl first;
        if (owner instanceof ImportClause) {
            first = top(a, parts.get(0));
        } else if (owner instanceof ExtendsClauseShortClass && ((ExtendsClause) owner).getSuper() == top) {
            first = lookupFirst(enclosing(owner.getParent()), owner, false, parts.get(0));
        } else if (owner instanceof ExtendsClause && ((ExtendsClause) owner).getSuper() == top) {
            if (!resolving.get().add((ExtendsClause) owner)) return new UnknownClassDecl(whole);
            try {
                first = lookupFirst(enclosing(owner), owner, true, parts.get(0));
            } finally {
                resolving.get().remove(owner);
            }
        } else {
            first = lookupFirst(enclosing(top), top, false, parts.get(0));
        }
        ClassDecl r = members(first, parts, whole);
        if (!r.isUnknown() && prog != null) prog.lookups.put(a, r);
        return r;
    }
}
