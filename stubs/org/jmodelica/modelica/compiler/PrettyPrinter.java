// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

import java.io.PrintStream;

/**
 * Writes a tree as Modelica source that the stand-in parser reads back to the same tree. An
 * element, equation or statement prints without its closing ";": the enclosing class or section
 * writes indent + text + ";\n". Lines after the first one of a node start with indent.
 */
public class PrettyPrinter {
    static final String STEP = "  ";

    public void print(ASTNode node, PrintStream out, String indent) {
        out.print(str(node, indent));
    }

    String str(ASTNode n, String ind) {
        StringBuilder b = new StringBuilder();
        p(n, ind, b);
        return b.toString();
    }

    /** The keyword of a prefix node: Partial gives "partial", Input "input" and so on. */
    static String word(ASTNode x) {
        if (x instanceof Restriction r) return r.keyword();
        if (x instanceof PublicVisibilityType) return "public";
        if (x instanceof ProtectedVisibilityType) return "protected";
        if (x instanceof InitialModifier) return "initial";
        return x.getClass().getSimpleName().toLowerCase();
    }

    /** The keywords, each followed by a space, of the Opt children of n at the given positions. */
    static String prefixes(ASTNode n, int... at) {
        StringBuilder b = new StringBuilder();
        for (int i : at) {
            if (n.has(i)) b.append(word((ASTNode) n.opt(i))).append(' ');
        }
        return b.toString();
    }

    void p(ASTNode n, String ind, StringBuilder b) {
        if (n == null) {
            return;
        } else if (n instanceof Exp x) {
            b.append(exp(x, 0));
        } else if (n instanceof Access a) {
            b.append(access(a));
        } else if (n instanceof Program prog) {
            for (ASTNode sd : prog.getUnstructuredEntitys()) p(sd, ind, b);
        } else if (n instanceof SourceRoot sr) {
            p(sr.getProgram(), ind, b);
        } else if (n instanceof StoredDefinition sd) {
            if (sd.hasWithin()) b.append(ind).append(str(sd.getWithin(), ind)).append(";\n");
            for (ASTNode e : sd.getElements()) b.append(ind).append(str(e, ind)).append(";\n");
        } else if (n instanceof Within w) {
            b.append("within");
            if (w.getPackageName() != null) b.append(' ').append(access(w.getPackageName()));
        } else if (n instanceof BaseClassDecl c) {
            classDecl(c, ind, b, false);
        } else if (n instanceof ForIndexDecl d) {
            b.append(d.name());
        } else if (n instanceof ComponentDecl d) {
            component(d, ind, b, false);
        } else if (n instanceof ExtendsClauseShortClass e) {
            shortRight(e, ind, b);
        } else if (n instanceof ExtendsClause e) {
            b.append("extends ").append(access(e.getSuper()));
            if (e.hasClassModification()) b.append(mod(e.getClassModification(), ind));
            if (e.getAnnotation() != null) b.append(' ').append(str(e.getAnnotation(), ind));
        } else if (n instanceof ImportClause i) {
            b.append("import ");
            if (i instanceof ImportClauseRename r) b.append(r.getIdDecl().getID()).append(" = ");
            b.append(access(i.getPackageName()));
            if (i instanceof ImportClauseUnqualified) b.append(".*");
            b.append(comment(i.getComment(), ind));
        } else if (n instanceof AbstractEquation e) {
            equation(e, ind, b);
        } else if (n instanceof Statement s) {
            statement(s, ind, b);
        } else if (n instanceof Algorithm a) {
            b.append(a.initial ? "initial algorithm\n" : "algorithm\n");
            lines(a.getStatements(), ind + STEP, b);
        } else if (n instanceof StmtClause c) {
            b.append(exp(c.getTest(), 0)).append(" then\n");
            lines(c.getStatements(), ind + STEP, b);
        } else if (n instanceof Modification m) {
            b.append(mod(m, ind).trim());
        } else if (n instanceof Argument a) {
            argument(a, ind, b);
        } else if (n instanceof ParseAnnotation a) {
            b.append("annotation").append(mod(a.getClassModification(), ind));
        } else if (n instanceof Comment c) {
            String s = comment(c, ind);
            b.append(s.isEmpty() ? s : s.substring(1));
        } else if (n instanceof StringComment c) {
            b.append('"').append(c.getComment()).append('"');
        } else if (n instanceof ConstrainingClause c) {
            b.append("constrainedby ").append(access(c.getAccess()));
            if (c.getClassModification() != null) b.append(mod(c.getClassModification(), ind));
        } else if (n instanceof ConditionalAttribute c) {
            b.append("if ").append(exp(c.getExp(), 0));
        } else if (n instanceof ExternalClause x) {
            b.append("external");
            if (x.getLanguage() != null) b.append(' ').append(exp(x.getLanguage(), 0));
            if (x.getLhs() != null) b.append(' ').append(exp(x.getLhs(), 0)).append(" =");
            if (x.getCall() != null) b.append(' ').append(exp(x.getCall(), 0));
            if (x.getAnnotation() != null) b.append(' ').append(str(x.getAnnotation(), ind));
        } else if (n instanceof ForIndex f) {
            b.append(forIndex(f));
        } else if (n instanceof FunctionArguments a) {
            b.append(args(a));
        } else if (n instanceof NamedArgument a) {
            b.append(access(a.getName())).append(" = ").append(exp(a.getExp(), 0));
        } else if (n instanceof ArraySubscripts s) {
            b.append(subscripts(s));
        } else if (n instanceof ExpSubscript s) {
            b.append(exp(s.getExp(), 0));
        } else if (n instanceof ColonSubscript) {
            b.append(':');
        } else if (n instanceof IdDecl d) {
            b.append(d.getID());
        } else if (n instanceof EndDecl d) {
            b.append("end ").append(d.getID());
        } else if (n instanceof Opt) {
            if (n.getNumChild() > 0) p(n.getChild(0), ind, b);
        } else if (n instanceof List) {
            for (int i = 0; i < n.getNumChild(); i++) {
                if (i > 0) b.append(", ");
                p(n.getChild(i), ind, b);
            }
        } else if (n.getNumChild() == 0) {
            b.append(word(n));        // prefixes, restrictions, visibility, initial
        } else {
            for (int i = 0; i < n.getNumChild(); i++) p(n.getChild(i), ind, b);
        }
    }

    /** Each node of the list on a line of its own, as indent + node + ";\n". */
    void lines(ASTNode list, String ind, StringBuilder b) {
        for (int i = 0; i < list.getNumChild(); i++) {
            b.append(ind).append(str(list.getChild(i), ind)).append(";\n");
        }
    }

    // ---- comments and modifications

    /** " \"doc\" annotation(...)", with a space before each part, or "" for no comment. */
    String comment(Comment c, String ind) {
        if (c == null) return "";
        String s = c.hasStringComment() ? " " + str(c.getStringComment(), ind) : "";
        return c.hasAnnotation() ? s + " " + str(c.getAnnotation(), ind) : s;
    }

    /** A modification as it follows a name: " = e", "(a = 1)" or "(a = 1) = e"; "" for null. */
    String mod(Modification m, String ind) {
        if (m == null) return "";
        if (m instanceof ValueModification v) return " = " + exp(v.getExp(), 0);
        if (m instanceof CompleteModification c) {
            return mod(c.getClassModification(), ind) + mod(c.getValueModification(), ind);
        }
        StringBuilder b = new StringBuilder("(");
        ClassModification cm = (ClassModification) m;
        for (int i = 0; i < cm.getNumArgument(); i++) {
            if (i > 0) b.append(", ");
            argument(cm.getArgument(i), ind, b);
        }
        return b.append(')').toString();
    }

    void argument(Argument a, String ind, StringBuilder b) {
        if (a instanceof ComponentModification m) {
            b.append(prefixes(a, 0, 1)).append(access(m.getName())).append(mod(m.getModification(), ind));
            if (m.getStringComment() != null) b.append(' ').append(str(m.getStringComment(), ind));
            return;
        }
        // redeclare each final replaceable, then the declaration without those prefixes
        ASTNode d = a.getChild(3);
        boolean cls = d instanceof BaseClassDecl;
        boolean redeclare = cls ? ((BaseClassDecl) d).hasRedeclare() : ((ComponentDecl) d).hasRedeclare();
        boolean fin = a.has(1) || (cls ? ((BaseClassDecl) d).hasFinal() : ((ComponentDecl) d).hasFinal());
        boolean replaceable = cls ? ((BaseClassDecl) d).hasReplaceable() : ((ComponentDecl) d).hasReplaceable();
        if (redeclare) b.append("redeclare ");
        if (a.has(0)) b.append("each ");
        if (fin) b.append("final ");
        if (replaceable) b.append("replaceable ");
        if (cls) classDecl((BaseClassDecl) d, ind, b, true);
        else component((ComponentDecl) d, ind, b, true);
    }

    /** " constrainedby C(mods) "doc" annotation(...)" when there is a constraining clause. */
    String constraining(ConstrainingClause cc, Comment c, String ind) {
        return cc == null ? "" : " " + str(cc, ind) + comment(c, ind);
    }

    // ---- declarations

    /** A component; inArgument leaves out the prefixes that its argument prints. */
    void component(ComponentDecl d, String ind, StringBuilder b, boolean inArgument) {
        b.append(inArgument ? prefixes(d, 2, 3) : prefixes(d, 0, 1, 2, 3, 4)).append(prefixes(d, 5, 6, 7));
        b.append(access(d.getClassName()));
        if (d.hasTypeArraySubscripts()) b.append(subscripts(d.getTypeArraySubscripts()));
        b.append(' ').append(d.getName().getID());
        if (d.hasVarArraySubscripts()) b.append(subscripts(d.getVarArraySubscripts()));
        b.append(mod(d.getModification(), ind));
        if (d.hasConditionalAttribute()) b.append(' ').append(str(d.getConditionalAttribute(), ind));
        b.append(comment(d.getComment(), ind));
        b.append(constraining(d.getConstrainingClause(), d.getConstrainingClauseComment(), ind));
    }

    /** A class; inArgument leaves out the prefixes that its argument prints. */
    void classDecl(BaseClassDecl c, String ind, StringBuilder b, boolean inArgument) {
        b.append(inArgument ? prefixes(c, 7, 8) : prefixes(c, 5, 6, 7, 8, 9)).append(prefixes(c, 1, 2));
        b.append(c.getRestriction().keyword()).append(' ').append(c.getName().getID());
        if (c instanceof EnumClassDecl e) {
            b.append(" = enumeration(");
            for (int i = 0; i < e.getNumComponentDecl(); i++) {
                ComponentDecl lit = e.getComponentDecl(i);
                b.append(i > 0 ? ", " : "").append(lit.name()).append(comment(lit.getComment(), ind));
            }
            b.append(')');
            if (e.getStringComment() != null) b.append(' ').append(str(e.getStringComment(), ind));
            for (ASTNode a : e.getAnnotationList()) b.append(' ').append(str(a, ind));
        } else if (c instanceof ShortClassDecl s) {
            b.append(" = ");
            shortRight(s.getExtendsClauseShortClass(), ind, b);
        } else if (c instanceof DerClassDecl d) {
            b.append(" = der(").append(access(d.getFunction()));
            for (IdDecl v : d.getVariables()) b.append(", ").append(v.getID());
            b.append(')').append(comment(d.getComment(), ind));
        } else if (c instanceof FullClassDecl f) {
            if (f.getStringComment() != null) b.append(' ').append(str(f.getStringComment(), ind));
            b.append('\n');
            body(f, ind, b);
            b.append(ind).append("end ").append(f.name());
        }
        b.append(constraining(c.getConstrainingClause(), c.getConstrainingClauseComment(), ind));
    }

    /** The right side of a short class: "[prefixes] Name[subs](mods) comment". */
    void shortRight(ExtendsClauseShortClass e, String ind, StringBuilder b) {
        b.append(prefixes(e, 4, 5, 6)).append(access(e.getSuper()));
        if (e.getArraySubscripts() != null) b.append(subscripts(e.getArraySubscripts()));
        if (e.hasClassModification()) b.append(mod(e.getClassModification(), ind));
        b.append(comment(e.getComment(), ind));
        if (e.getAnnotation() != null && !e.getComment().hasAnnotation()) b.append(' ').append(str(e.getAnnotation(), ind));
    }

    static boolean isProtected(ASTNode e) {
        if (e instanceof ImportClause i) return i.protectedImport;
        ASTNode v = e instanceof ComponentDecl || e instanceof BaseClassDecl || e instanceof ExtendsClause
            ? e.getChild(e instanceof ComponentDecl ? 10 : 0) : null;
        return v instanceof ProtectedVisibilityType;
    }

    /**
     * The imports, extends clauses, classes and components: first the public ones that come before
     * any protected one of their list, then the rest in order, "protected" and "public" put in
     * where the visibility changes, so that each list keeps its order.
     */
    void elements(FullClassDecl f, String ind, StringBuilder b) {
        String in = ind + STEP;
        ASTNode[] lists = { f.getImportList(), f.getSuperList(), f.getClassDeclList(), f.getComponentDeclList() };
        int[] rest = new int[lists.length];
        for (int k = 0; k < lists.length; k++) {
            int i = 0;
            for (; i < lists[k].getNumChild() && !isProtected(lists[k].getChild(i)); i++) {
                b.append(in).append(str(lists[k].getChild(i), in)).append(";\n");
            }
            rest[k] = i;
        }
        boolean prot = false;
        for (int k = 0; k < lists.length; k++) {
            for (int i = rest[k]; i < lists[k].getNumChild(); i++) {
                ASTNode e = lists[k].getChild(i);
                if (isProtected(e) != prot) {
                    prot = !prot;
                    b.append(ind).append(prot ? "protected\n" : "public\n");
                }
                b.append(in).append(str(e, in)).append(";\n");
            }
        }
    }

    void body(FullClassDecl f, String ind, StringBuilder b) {
        String in = ind + STEP;
        elements(f, ind, b);
        Boolean initial = null;
        for (AbstractEquation e : f.getEquationList()) {
            if (initial == null || initial != e.isInitial()) {
                initial = e.isInitial();
                b.append(ind).append(initial ? "initial equation\n" : "equation\n");
            }
            b.append(in).append(str(e, in)).append(";\n");
        }
        for (Algorithm a : f.getAlgorithmList()) b.append(ind).append(str(a, ind));
        if (f.hasExternalClause()) b.append(ind).append(str(f.getExternalClause(), ind)).append(";\n");
        lines(f.getAnnotationList(), in, b);
    }

    // ---- equations and statements

    void equation(AbstractEquation e, String ind, StringBuilder b) {
        if (e instanceof Equation q) {
            b.append(exp(q.getLeft(), 1)).append(" = ").append(exp(q.getRight(), 0));
        } else if (e instanceof ConnectClause c) {
            b.append("connect(").append(access(c.getConnector1())).append(", ").append(access(c.getConnector2())).append(')');
        } else if (e instanceof FunctionCallEquation c) {
            b.append(outputs(c.getLefts(), " = ")).append(exp(c.getCall(), 0));
        } else if (e instanceof ForClauseE f) {
            b.append("for ").append(forIndices(f.getForIndexs())).append(" loop\n");
            lines(f.getEquations(), ind + STEP, b);
            b.append(ind).append("end for");
        } else if (e instanceof IfWhenClause c) {
            String kw = c instanceof WhenEquation ? "when" : "if";
            IfWhenElseEquation branch = c;
            while (branch != null) {
                if (branch instanceof IfWhenClause w) {
                    b.append(branch == c ? kw : ind + "else" + kw).append(' ').append(exp(w.getTest(), 0)).append(" then\n");
                } else {
                    b.append(ind).append("else\n");
                }
                lines(branch.getAbstractEquations(), ind + STEP, b);
                branch = branch instanceof IfWhenClause w ? w.getElse() : null;
            }
            b.append(ind).append("end ").append(kw);
        } else if (e instanceof ElseEquation el) {
            b.append("else\n");
            lines(el.getAbstractEquations(), ind + STEP, b);
        }
        b.append(comment(e.getComment(), ind));
    }

    void statement(Statement s, String ind, StringBuilder b) {
        String in = ind + STEP;
        if (s instanceof AssignStmt a) {
            b.append(exp(a.getLeft(), 1)).append(" := ").append(exp(a.getRight(), 0));
        } else if (s instanceof FunctionCallStmt c) {
            b.append(outputs(c.getLefts(), " := ")).append(exp(c.getCall(), 0));
        } else if (s instanceof IfStmt || s instanceof WhenStmt) {
            String kw = s instanceof IfStmt ? "if" : "when";
            List<StmtClause> clauses = (List<StmtClause>) s.getChild(1);
            for (int i = 0; i < clauses.getNumChild(); i++) {
                b.append(i == 0 ? kw + " " : ind + "else" + kw + " ").append(str(clauses.getChild(i), ind));
            }
            if (s instanceof IfStmt f && f.getElseStatements().getNumChild() > 0) {
                b.append(ind).append("else\n");
                lines(f.getElseStatements(), in, b);
            }
            b.append(ind).append("end ").append(kw);
        } else if (s instanceof ForStmt f) {
            b.append("for ").append(forIndices(f.getForIndexs())).append(" loop\n");
            lines(f.getStatements(), in, b);
            b.append(ind).append("end for");
        } else if (s instanceof WhileStmt w) {
            b.append("while ").append(exp(w.getTest(), 0)).append(" loop\n");
            lines(w.getStatements(), in, b);
            b.append(ind).append("end while");
        } else if (s instanceof BreakStmt) {
            b.append("break");
        } else if (s instanceof ReturnStmt) {
            b.append("return");
        }
        b.append(comment(s.getComment(), ind));
    }

    /**
     * "(a, b) = " for the outputs of a call, "" when there are none; an empty slot prints nothing.
     * One output prints as "a = ", which the parser reads as an equation or assignment.
     */
    String outputs(List<Exp> lefts, String assign) {
        if (lefts.getNumChild() == 0) return "";
        if (lefts.getNumChild() == 1 && lefts.getChild(0) != null) return exp(lefts.getChild(0), 1) + assign;
        StringBuilder b = new StringBuilder("(");
        for (int i = 0; i < lefts.getNumChild(); i++) {
            if (i > 0) b.append(", ");
            if (lefts.getChild(i) != null) b.append(exp(lefts.getChild(i), 0));
        }
        return b.append(')').append(assign).toString();
    }

    String forIndex(ForIndex f) {
        return f.getForIndexDecl().name() + (f.hasExp() ? " in " + exp(f.getExp(), 0) : "");
    }

    String forIndices(List<ForIndex> l) {
        StringBuilder b = new StringBuilder();
        for (ForIndex f : l) b.append(b.length() > 0 ? ", " : "").append(forIndex(f));
        return b.toString();
    }

    // ---- names and expressions

    String access(Access a) {
        if (a instanceof Dot d) {
            StringBuilder b = new StringBuilder();
            for (Access part : d.getAccesss()) b.append(b.length() > 0 ? "." : "").append(access(part));
            return b.toString();
        }
        if (!(a instanceof ParseAccess p)) return a.name();
        return p.getID() + (p.hasArraySubscripts() ? subscripts(p.arraySubscripts()) : "");
    }

    /** "[1, :]"; empty subscripts (FF5 gives a scalar damper some) print nothing. */
    String subscripts(ArraySubscripts s) {
        if (s.getNumSubscript() == 0) return "";
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < s.getNumSubscript(); i++) {
            b.append(i > 0 ? ", " : "").append(str(s.getSubscript(i), ""));
        }
        return b.append(']').toString();
    }

    /**
     * Binding strength: 0 if-expression, 1 range, 2 or, 3 and, 4 not, 5 relational, 6 additive
     * (and unary + -, which may stand only before a first term), 7 multiplicative, 8 ^, 9 primary.
     */
    static int prec(Exp x) {
        if (x instanceof IfExp) return 0;
        if (x instanceof RangeExp) return 1;
        if (x instanceof UnaryExp u) return u.op.equals("not") ? 4 : 6;
        if (x instanceof BinExp e) {
            switch (e.op) {
                case "or": return 2;
                case "and": return 3;
                case "+": case "-": case ".+": case ".-": return 6;
                case "*": case "/": case ".*": case "./": return 7;
                case "^": case ".^": return 8;
                default: return 5;
            }
        }
        String lit = x instanceof IntegerLitExp i ? i.value : x instanceof RealLitExp r ? r.value : "";
        return lit.startsWith("-") || lit.startsWith("+") ? 6 : 9;
    }

    /** x in parentheses when it binds less strongly than min. */
    String exp(Exp x, int min) {
        String s = exp0(x);
        return prec(x) < min ? "(" + s + ")" : s;
    }

    String exp0(Exp x) {
        if (x instanceof AccessExp a) return access(a.getAccess());
        if (x instanceof IntegerLitExp i) return i.value;
        if (x instanceof RealLitExp r) return r.value;
        if (x instanceof StringLitExp s) return '"' + s.value + '"';
        if (x instanceof BooleanLitExp l) return l.value ? "true" : "false";
        if (x instanceof EndExp) return "end";
        if (x instanceof BinExp e) {
            int p = prec(e);
            String op = p <= 6 || e.op.startsWith(".") ? " " + e.op + " " : e.op;   // a*b^c + d < e and f, 2 .* x
            return exp(e.getLeft(), p == 5 || p == 8 ? p + 1 : p) + op + exp(e.getRight(), p == 8 ? 9 : p + 1);
        }
        if (x instanceof UnaryExp u) {
            return u.op.equals("not") ? "not " + exp(u.getExp(), 5) : u.op + exp(u.getExp(), 7);
        }
        if (x instanceof RangeExp r) {
            StringBuilder b = new StringBuilder();
            for (Exp e : r.getExps()) b.append(b.length() > 0 ? ":" : "").append(exp(e, 2));
            return b.toString();
        }
        if (x instanceof IfExp e) {
            StringBuilder b = new StringBuilder("if " + exp(e.getIfExp(), 1) + " then " + exp(e.getThenExp(), 1));
            Exp other = e.getElseExp();
            for (; other instanceof IfExp f; other = f.getElseExp()) {
                b.append(" elseif ").append(exp(f.getIfExp(), 1)).append(" then ").append(exp(f.getThenExp(), 1));
            }
            return b.append(" else ").append(exp(other, 0)).toString();
        }
        if (x instanceof FunctionCall c) {
            FunctionArguments a = c.getFunctionArguments();
            return access(c.getName()) + "(" + (a == null ? "" : args(a)) + ")";
        }
        if (x instanceof ArrayConstructor a) return "{" + args(a.getFunctionArguments()) + "}";
        if (x instanceof MatrixExp m) {
            StringBuilder b = new StringBuilder("[");
            for (int i = 0; i < m.getRows().getNumChild(); i++) {
                List<Exp> row = m.getRows().getChild(i);
                b.append(i > 0 ? "; " : "");
                for (int j = 0; j < row.getNumChild(); j++) b.append(j > 0 ? ", " : "").append(exp(row.getChild(j), 0));
            }
            return b.append(']').toString();
        }
        StringBuilder b = new StringBuilder();
        for (ASTNode k : x) p(k, "", b);
        return b.toString();
    }

    /** Positional, then named arguments, then " for i in r" of a reduction. */
    String args(FunctionArguments a) {
        StringBuilder b = new StringBuilder();
        for (Exp e : a.getExps()) b.append(b.length() > 0 ? ", " : "").append(exp(e, 0));
        for (NamedArgument n : a.getNamedArguments()) b.append(b.length() > 0 ? ", " : "").append(str(n, ""));
        if (a.getForIndexs().getNumChild() > 0) b.append(" for ").append(forIndices(a.getForIndexs()));
        return b.toString();
    }
}
