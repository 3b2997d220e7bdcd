// Stand-in for the JModelica compiler front end (not served by any registry): a hand-written
// Modelica 3 lexer and recursive-descent parser that builds the tree described in notes/SPEC.md.
package org.jmodelica.modelica.compiler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Lexes Modelica source on demand, with la() filling the token list as far as the parser looks
 * ahead, while the recursive-descent methods move pos and build the JastAdd-style tree. Syntax
 * errors travel up as the unchecked Fail and become a beaver.Parser.Exception again in
 * storedDefinition() or wholeExpression(). longClass() pushes each class name onto enclosing
 * around its body, so rewrite() can build a dotted key (depth prefix, enclosing names, own name)
 * and, when FullClassDecl.c2m2l_2_rewrites is set, return a full copy of the shell found under it.
 * Each instance keeps its token position, so parse one text once.
 */
public class ModelicaParser {
    private static final int ID = 0, KW = 1, INT = 2, REAL = 3, STR = 4, SYM = 5, EOF = 6;
    private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList((
        "algorithm and annotation block break class connect connector constant constrainedby der discrete each else "
        + "elseif elsewhen encapsulated end enumeration equation expandable extends external false final flow for "
        + "function if import impure in initial inner input loop model not operator or outer output package parameter "
        + "partial protected public pure record redeclare replaceable return stream then true type when while within")
        .split(" ")));
    private static final Set<String> CLASS_START = new HashSet<String>(Arrays.asList(
        "class model record block connector expandable type package function operator pure impure partial encapsulated"
        .split(" ")));

    private static final class Tok {
        final int kind, line, col;
        final String text;
        Tok(int kind, String text, int line, int col) { this.kind = kind; this.text = text; this.line = line; this.col = col; }
    }

    /** Carries a syntax error out of the recursion; unwrapped at the entry points. */
    private static final class Fail extends RuntimeException {
        final beaver.Parser.Exception error;
        Fail(beaver.Parser.Exception error) { super(null, null, false, false); this.error = error; }
    }

    private final String file;
    private final char[] src;
    private int p, line = 1, lineStart;           // lexer position
    private final ArrayList<Tok> toks = new ArrayList<Tok>();
    private int pos;                               // current token
    private int subscriptDepth;                    // > 0 inside [...] of a name, where `end` is an expression
    private final String depth = FullClassDecl.current_parse_depth;
    private final ArrayList<String> enclosing = new ArrayList<String>();

    public ModelicaParser(String file, String text) {
        this.file = file;
        if (text.startsWith("\uFEFF")) text = text.substring(1);
        src = text.replace("\r\n", "\n").toCharArray();
    }

    // ---- entry points

    /** Reads and parses one file into its StoredDefinition. */
    public static StoredDefinition parseFile(String path) throws IOException, beaver.Parser.Exception {
        File f = new File(path);
        if (!f.isFile()) throw new FileNotFoundException(path + " (No such file)");
        byte[] bytes = Files.readAllBytes(f.toPath());
        String text;
        try {
            text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException x) {      // older libraries written in Latin-1
            text = new String(bytes, StandardCharsets.ISO_8859_1);
        }
        return new ModelicaParser(path, text).storedDefinition();
    }

    public StoredDefinition storedDefinition() throws beaver.Parser.Exception {
        try {
            StoredDefinition sd = new StoredDefinition(new Opt<Within>(), new List<Element>());
            sd.setLocation(file, 1, 1);
            if (accept("within")) {
                sd.setChild(o(new Within(o(is(";") ? null : name()))), 0);
                expect(";");
            }
            while (la(0).kind != EOF) {
                Tok start = la(0);
                boolean fin = accept("final");
                BaseClassDecl c = classDefinition(start, new PublicVisibilityType(), new boolean[] { false, fin, false, false, false });
                sd.getElements().add(rewrite(c));
                expect(";");
            }
            return sd;
        } catch (Fail x) {
            throw x.error;
        }
    }

    /** The whole text as one expression. */
    public Exp wholeExpression() throws beaver.Parser.Exception {
        try {
            Exp e = expression();
            if (la(0).kind != EOF) throw fail(la(0), "expected end of expression");
            return e;
        } catch (Fail x) {
            throw x.error;
        }
    }

    // ---- lexer

    private Fail fail(Tok t, String msg) {
        return fail(t.line, t.col, msg + ", found " + describe(t));
    }
    private Fail fail(int l, int c, String msg) { return new Fail(beaver.SyntaxError.at(file, l, c, msg)); }

    private static String describe(Tok t) {
        if (t.kind == EOF) return "end of file";
        if (t.kind == STR) return "string \"" + (t.text.length() > 20 ? t.text.substring(0, 20) + "..." : t.text) + "\"";
        return "'" + t.text + "'";
    }

    private void newline() { line++; lineStart = p + 1; }

    private void skipSpace() {
        int n = src.length;
        while (p < n) {
            char c = src[p];
            if (c == '\n') {
                newline(); p++;
            } else if (c == ' ' || c == '\t' || c == '\r' || c == '\f') {
                p++;
            } else if (c == '/' && p + 1 < n && src[p + 1] == '/') {
                while (p < n && src[p] != '\n') p++;
            } else if (c == '/' && p + 1 < n && src[p + 1] == '*') {
                int l = line, col = p - lineStart + 1;
                p += 2;
                while (p < n && !(src[p] == '*' && p + 1 < n && src[p + 1] == '/')) {
                    if (src[p] == '\n') newline();
                    p++;
                }
                if (p >= n) throw fail(l, col, "unterminated comment");
                p += 2;
            } else {
                return;
            }
        }
    }

    private static boolean letter(char c) { return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_'; }
    private static boolean digit(char c) { return c >= '0' && c <= '9'; }

    private Tok lex() {
        skipSpace();
        int n = src.length, l = line, col = p - lineStart + 1, s = p;
        if (p >= n) return new Tok(EOF, "", l, col);
        char c = src[p];
        if (letter(c)) {
            while (p < n && (letter(src[p]) || digit(src[p]))) p++;
            String t = new String(src, s, p - s);
            return new Tok(KEYWORDS.contains(t) ? KW : ID, t, l, col);
        }
        if (c == '\'' || c == '"') {            // quoted identifier or string, escapes kept as written
            p++;
            while (p < n && src[p] != c) {
                if (src[p] == '\\' && p + 1 < n) p++;
                if (src[p] == '\n') newline();
                p++;
            }
            if (p >= n) throw fail(l, col, c == '"' ? "unterminated string" : "unterminated quoted identifier");
            p++;
            return c == '"' ? new Tok(STR, new String(src, s + 1, p - s - 2), l, col) : new Tok(ID, new String(src, s, p - s), l, col);
        }
        if (digit(c)) {
            boolean real = false;
            while (p < n && digit(src[p])) p++;
            if (p < n && src[p] == '.') {
                real = true; p++;
                while (p < n && digit(src[p])) p++;
            }
            if (p < n && (src[p] == 'e' || src[p] == 'E')) {
                real = true; p++;
                if (p < n && (src[p] == '+' || src[p] == '-')) p++;
                if (p >= n || !digit(src[p])) throw fail(line, p - lineStart + 1, "malformed number exponent");
                while (p < n && digit(src[p])) p++;
            }
            return new Tok(real ? REAL : INT, new String(src, s, p - s), l, col);
        }
        char d = p + 1 < n ? src[p + 1] : 0;
        String two = "" + c + d;
        if (two.equals("==") || two.equals("<>") || two.equals("<=") || two.equals(">=") || two.equals(":=")
            || (c == '.' && "+-*/^".indexOf(d) >= 0 && d != 0)) {
            p += 2;
            return new Tok(SYM, two, l, col);
        }
        if ("()[]{},;:.=+-*/^<>".indexOf(c) >= 0) {
            p++;
            return new Tok(SYM, String.valueOf(c), l, col);
        }
        throw fail(l, col, "unexpected character '" + c + "'");
    }

    // ---- token helpers

    private Tok la(int k) {
        while (toks.size() <= pos + k) {
            if (!toks.isEmpty() && toks.get(toks.size() - 1).kind == EOF) return toks.get(toks.size() - 1);
            toks.add(lex());
        }
        return toks.get(pos + k);
    }
    private Tok next() { Tok t = la(0); if (t.kind != EOF) pos++; return t; }
    private boolean isAt(int k, String s) { Tok t = la(k); return (t.kind == KW || t.kind == SYM) && t.text.equals(s); }
    private boolean is(String s) { return isAt(0, s); }
    private boolean accept(String s) {
        if (!is(s)) return false;
        pos++;
        return true;
    }
    private void expect(String s) { if (!accept(s)) throw fail(la(0), "expected '" + s + "'"); }
    private String ident() {
        Tok t = la(0);
        if (t.kind != ID) throw fail(t, "expected an identifier");
        pos++;
        return t.text;
    }

    private <N extends ASTNode> N at(N node, Tok t) { node.setLocation(file, t.line, t.col); return node; }
    private static <T extends ASTNode> Opt<T> o(T node) { return node == null ? new Opt<T>() : new Opt<T>(node); }
    private static <T extends ASTNode> T copy(T node) { return node == null ? null : (T) node.fullCopy(); }
    private static VisibilityType vis(boolean prot) { return prot ? new ProtectedVisibilityType() : new PublicVisibilityType(); }

    // ---- names

    private static Access access(java.util.List<Access> parts) {
        if (parts.size() == 1) return parts.get(0);
        List<Access> l = new List<Access>();
        for (Access a : parts) l.add(a);
        return new Dot(l);
    }

    /** A dotted name without subscripts: A.B.C. */
    private Access name() {
        ArrayList<Access> parts = new ArrayList<Access>();
        do parts.add(new ParseAccess(ident())); while (is(".") && la(1).kind == ID && accept("."));
        return access(parts);
    }

    /** A component reference: a[1].b.c[i, j]. */
    private Access componentReference() {
        ArrayList<Access> parts = new ArrayList<Access>();
        do {
            String id = ident();
            parts.add(new ParseAccess(id, o(is("[") ? subscripts() : null)));
        } while (accept("."));
        return access(parts);
    }

    private ArraySubscripts subscripts() {
        expect("[");
        subscriptDepth++;
        List<Subscript> l = new List<Subscript>();
        do {
            if (is(":") && (isAt(1, ",") || isAt(1, "]"))) {
                pos++;
                l.add(new ColonSubscript());
            } else {
                l.add(new ExpSubscript(expression()));
            }
        } while (accept(","));
        expect("]");
        subscriptDepth--;
        return new ArraySubscripts(l);
    }

    // ---- classes

    private static final class Head {
        VisibilityType v;
        boolean enc, partial;
        Restriction r;
        String name;
        boolean[] pre;      // redeclare, final, inner, outer, replaceable
    }

    private static void setHead(BaseClassDecl c, Head h) {
        c.setChild(h.v, 0);
        c.setChild(o(h.enc ? new Encapsulated() : null), 1);
        c.setChild(o(h.partial ? new Partial() : null), 2);
        c.setChild(h.r, 3);
        c.setChild(new IdDecl(h.name), 4);
        c.setChild(o(h.pre[0] ? new Redeclare() : null), 5);
        c.setChild(o(h.pre[1] ? new Final() : null), 6);
        c.setChild(o(h.pre[2] ? new Inner() : null), 7);
        c.setChild(o(h.pre[3] ? new Outer() : null), 8);
        c.setChild(o(h.pre[4] ? new Replaceable() : null), 9);
    }

    private boolean isClassStart() { Tok t = la(0); return t.kind == KW && CLASS_START.contains(t.text); }

    /** redeclare, final, inner, outer, replaceable, in any order. */
    private boolean[] prefixes() {
        boolean[] pre = new boolean[5];
        String[] words = { "redeclare", "final", "inner", "outer", "replaceable" };
        for (boolean more = true; more; ) {
            more = false;
            for (int i = 0; i < 5; i++) {
                if (accept(words[i])) pre[i] = more = true;
            }
        }
        return pre;
    }

    private Restriction restriction() {
        Tok t = la(0);
        if (accept("class")) return new MClass();
        if (accept("model")) return new Model();
        if (accept("record")) return new Record();
        if (accept("block")) return new Block();
        if (accept("connector")) return new Connector();
        if (accept("expandable")) {
            expect("connector");
            return new ExpandableConnector();
        }
        if (accept("type")) return new MType();
        if (accept("package")) return new MPackage();
        String fp = accept("pure") ? "pure " : accept("impure") ? "impure " : "";
        if (accept("operator")) {
            if (fp.isEmpty() && accept("record")) return new OperatorRecord();
            if (accept("function")) return new Function(fp + "operator ");
            if (fp.isEmpty()) return new Operator();
            throw fail(la(0), "expected 'function'");
        }
        if (accept("function")) return new Function(fp);
        throw fail(t, "expected a class definition");
    }

    /** A class definition after its element prefixes; start is its first token. */
    private BaseClassDecl classDefinition(Tok start, VisibilityType v, boolean[] pre) {
        Head h = new Head();
        h.v = v;
        h.pre = pre;
        h.enc = accept("encapsulated");
        h.partial = accept("partial");
        h.r = restriction();
        h.name = ident();
        BaseClassDecl cd;
        if (accept("=")) {
            if (accept("enumeration")) {
                cd = enumClass(h);
            } else if (accept("der")) {
                expect("(");
                Access f = name();
                List<IdDecl> vars = new List<IdDecl>();
                while (accept(",")) vars.add(new IdDecl(ident()));
                expect(")");
                cd = new DerClassDecl(null, null, null, null, null, null, null, null, null, null, new Opt<ConstrainingClause>(),
                                      new Opt<Comment>(), f, vars, comment());
            } else {
                cd = shortClass(h);
            }
        } else {
            cd = longClass(h);
        }
        setHead(cd, h);
        return at(cd, start);
    }

    private ShortClassDecl shortClass(Head h) {
        ASTNode[] tp = typePrefixes();
        Access sup = name();
        ArraySubscripts subs = is("[") ? subscripts() : null;
        ClassModification cm = is("(") ? classModification() : null;
        ExtendsClauseShortClass e = new ExtendsClauseShortClass(copy(h.v), sup, o(cm), new Opt<Annotation>(),
            o((TypePrefixFlow) tp[0]), o((TypePrefixVariability) tp[1]), o((TypePrefixInputOutput) tp[2]), o(subs), comment());
        return new ShortClassDecl(null, null, null, null, null, null, null, null, null, null, new Opt<ConstrainingClause>(),
                                  new Opt<Comment>(), e);
    }

    private EnumClassDecl enumClass(Head h) {
        EnumClassDecl e = new EnumClassDecl();
        expect("(");
        if (!is(")")) {
            do {
                Tok t = la(0);
                String n = ident();
                e.addComponentDecl(at(new ComponentDecl(new Opt<Redeclare>(), new Opt<Final>(), new Opt<Inner>(), new Opt<Outer>(),
                    new Opt<Replaceable>(), new Opt<TypePrefixFlow>(), o(new Constant()), new Opt<TypePrefixInputOutput>(),
                    new ClassAccess("EnumType"), new Opt<ArraySubscripts>(), new PublicVisibilityType(), new IdDecl(n),
                    new Opt<ArraySubscripts>(), new Opt<Modification>(), new Opt<ConditionalAttribute>(), comment(),
                    new Opt<ConstrainingClause>(), new Comment()), t));
            } while (accept(","));
        }
        expect(")");
        e.setStringCommentOpt(o(stringComment()));
        if (is("annotation")) e.addAnnotation(annotation());
        e.setEndDecl(new EndDecl(h.name));
        return e;
    }

    private FullClassDecl longClass(Head h) {
        FullClassDecl cd = new FullClassDecl();
        cd.setStringCommentOpt(o(stringComment()));
        enclosing.add(h.name);
        composition(cd);
        enclosing.remove(enclosing.size() - 1);
        expect("end");
        Tok t = la(0);
        String end = ident();
        if (!end.equals(h.name)) throw fail(t.line, t.col, "'end " + end + "' does not match class name '" + h.name + "'");
        cd.setEndDecl(new EndDecl(end));
        return cd;
    }

    /** The class that replaces c in the new tree: a copy of its shell, or c itself. */
    private BaseClassDecl rewrite(BaseClassDecl c) {
        Map<String, FullClassDecl> m = FullClassDecl.c2m2l_2_rewrites;
        if (m == null) return c;
        StringBuilder key = new StringBuilder(depth == null ? "" : depth);
        for (String s : enclosing) key.append(key.length() > 0 ? "." : "").append(s);
        key.append(key.length() > 0 ? "." : "").append(c.name());
        FullClassDecl shell = m.get(key.toString());
        return shell == null ? c : (BaseClassDecl) shell.fullCopy();
    }

    /** The body of a long class, up to its `end`. */
    private void composition(FullClassDecl cd) {
        boolean prot = false, initialEqs = false;
        int mode = 0;                                  // 0 elements, 1 equations, 2 statements
        Algorithm alg = null;
        while (!is("end")) {
            if (accept("public") || accept("protected")) {
                prot = toks.get(pos - 1).text.equals("protected");
                mode = 0;
                continue;
            }
            boolean initial = is("initial") && (isAt(1, "equation") || isAt(1, "algorithm")) && accept("initial");
            if (accept("equation")) {
                mode = 1;
                initialEqs = initial;
            } else if (accept("algorithm")) {
                mode = 2;
                alg = new Algorithm(initial, new List<Statement>());
                cd.addAlgorithm(alg);
            } else if (accept("external")) {
                externalClause(cd);
            } else if (is("annotation")) {
                cd.addAnnotation(annotation());
                expect(";");
            } else {
                if (mode == 0) element(cd, prot);
                else if (mode == 1) cd.addEquation(equation(initialEqs));
                else alg.getStatements().add(statement());
                expect(";");
            }
        }
    }

    private void externalClause(FullClassDecl cd) {
        Opt<StringLitExp> lang = la(0).kind == STR ? o(new StringLitExp(next().text)) : new Opt<StringLitExp>();
        Opt<Exp> lhs = new Opt<Exp>();
        Opt<FunctionCall> call = new Opt<FunctionCall>();
        if (la(0).kind == ID) {
            Tok t = la(0);
            Exp e = primary();
            if (!(e instanceof FunctionCall)) {
                expect("=");
                lhs = o(e);
                t = la(0);
                e = primary();
            }
            if (!(e instanceof FunctionCall)) throw fail(t, "expected an external function call");
            call = o((FunctionCall) e);
        }
        Opt<Annotation> ann = o(is("annotation") ? annotation() : null);
        expect(";");
        cd.setChild(o(new ExternalClause(lang, lhs, call, ann)), 20);
    }

    /** One element of a class body (without its ";"), added to the list of its kind. */
    private void element(FullClassDecl cd, boolean prot) {
        Tok start = la(0);
        if (accept("import")) {
            for (ImportClause ic : importClause()) {
                ic.protectedImport = prot;
                cd.addImport(at(ic, start));
            }
            return;
        }
        if (accept("extends")) {
            Access n = name();
            Opt<ClassModification> m = o(is("(") ? classModification() : null);
            cd.addSuper(at(new ExtendsClause(vis(prot), n, m, o(is("annotation") ? annotation() : null)), start));
            return;
        }
        boolean[] pre = prefixes();
        if (isClassStart()) {
            BaseClassDecl c = classDefinition(start, vis(prot), pre);
            if (pre[4] && accept("constrainedby")) {
                c.setChild(o(constrainingClause()), 10);
                c.setChild(o(comment()), 11);
            }
            cd.addClassDecl(rewrite(c));
        } else {
            for (ComponentDecl c : componentClause(prot, pre, false)) cd.addComponentDecl(c);
        }
    }

    private java.util.List<ImportClause> importClause() {
        ArrayList<ImportClause> out = new ArrayList<ImportClause>();
        if (la(0).kind == ID && isAt(1, "=")) {
            IdDecl alias = new IdDecl(ident());
            pos++;
            Access n = name();
            out.add(new ImportClauseRename(alias, n, comment()));
            return out;
        }
        ArrayList<Access> parts = new ArrayList<Access>();
        parts.add(new ParseAccess(ident()));
        boolean star = false;
        ArrayList<String> multi = null;
        while (true) {
            if (accept(".*")) {
                star = true;
                break;
            }
            if (is(".") && isAt(1, "{")) {
                pos += 2;
                multi = new ArrayList<String>();
                do multi.add(ident()); while (accept(","));
                expect("}");
                break;
            }
            if (!accept(".")) break;
            parts.add(new ParseAccess(ident()));
        }
        Comment c = comment();
        if (multi != null) {
            for (String m : multi) {
                ArrayList<Access> all = new ArrayList<Access>();
                for (Access a : parts) all.add(copy(a));
                all.add(new ParseAccess(m));
                out.add(new ImportClauseQualified(access(all), copy(c)));
            }
        } else {
            out.add(star ? new ImportClauseUnqualified(access(parts), c) : new ImportClauseQualified(access(parts), c));
        }
        return out;
    }

    /** flow/stream, discrete/parameter/constant, input/output. */
    private ASTNode[] typePrefixes() {
        ASTNode[] tp = new ASTNode[3];
        while (true) {
            if (accept("flow")) tp[0] = new Flow();
            else if (accept("stream")) tp[0] = new Stream();
            else if (accept("discrete")) tp[1] = new Discrete();
            else if (accept("parameter")) tp[1] = new Parameter();
            else if (accept("constant")) tp[1] = new Constant();
            else if (accept("input")) tp[2] = new Input();
            else if (accept("output")) tp[2] = new Output();
            else return tp;
        }
    }

    /** A component clause after its element prefixes: one ComponentDecl per declared name. */
    private java.util.List<ComponentDecl> componentClause(boolean prot, boolean[] pre, boolean single) {
        ASTNode[] tp = typePrefixes();
        Access type = name();
        ArraySubscripts ts = is("[") ? subscripts() : null;
        ArrayList<ComponentDecl> out = new ArrayList<ComponentDecl>();
        do {
            Tok t = la(0);
            String n = ident();
            ArraySubscripts vs = is("[") ? subscripts() : null;
            Modification m = modification();
            ConditionalAttribute cond = accept("if") ? new ConditionalAttribute(expression()) : null;
            out.add(at(new ComponentDecl(o(pre[0] ? new Redeclare() : null), o(pre[1] ? new Final() : null),
                o(pre[2] ? new Inner() : null), o(pre[3] ? new Outer() : null), o(pre[4] ? new Replaceable() : null),
                o((TypePrefixFlow) copy(tp[0])), o((TypePrefixVariability) copy(tp[1])), o((TypePrefixInputOutput) copy(tp[2])),
                (Access) copy(type), o(copy(ts)), vis(prot), new IdDecl(n), o(vs), o(m), o(cond), comment(),
                new Opt<ConstrainingClause>(), new Comment()), t));
        } while (!single && accept(","));
        if (pre[4] && accept("constrainedby")) {
            ConstrainingClause cc = constrainingClause();
            Comment c = comment();
            for (ComponentDecl d : out) {
                d.setChild(o(copy(cc)), 16);
                d.setChild(copy(c), 17);
            }
        }
        return out;
    }

    private ConstrainingClause constrainingClause() {
        Access n = name();
        return new ConstrainingClause(n, o(is("(") ? classModification() : null));
    }

    // ---- modifications and comments

    private Modification modification() {
        if (is("(")) {
            ClassModification cm = classModification();
            return new CompleteModification(cm, o(accept("=") || accept(":=") ? new ValueModification(expression()) : null));
        }
        if (accept("=") || accept(":=")) return new ValueModification(expression());
        return null;
    }

    private ClassModification classModification() {
        expect("(");
        List<Argument> args = new List<Argument>();
        if (!is(")")) {
            do args.add(argument()); while (accept(","));
        }
        expect(")");
        return new ClassModification(args);
    }

    private Argument argument() {
        Tok start = la(0);
        boolean redeclare = accept("redeclare");
        boolean each = false, fin = false;
        for (boolean more = true; more; ) {
            more = false;
            if (!each && accept("each")) each = more = true;
            if (!fin && accept("final")) fin = more = true;
        }
        boolean repl = accept("replaceable");
        Opt<Each> eo = o(each ? new Each() : null);
        Opt<Final> fo = o(fin ? new Final() : null);
        if (redeclare || repl) {
            boolean[] pre = { redeclare, false, false, false, repl };
            if (isClassStart()) {
                BaseClassDecl c = classDefinition(start, new PublicVisibilityType(), pre);
                if (repl && accept("constrainedby")) {
                    c.setChild(o(constrainingClause()), 10);
                    c.setChild(o(comment()), 11);
                }
                return new ClassRedeclare(eo, fo, new ParseAccess(c.name()), c);
            }
            ComponentDecl d = componentClause(false, pre, true).get(0);
            return new ComponentRedeclare(eo, fo, new ParseAccess(d.name()), d);
        }
        Access n = name();
        Modification m = modification();
        return new ComponentModification(eo, fo, n, o(m), o(stringComment()));
    }

    private ParseAnnotation annotation() {
        expect("annotation");
        return new ParseAnnotation(classModification());
    }

    /** "a" + "b" ... as one StringComment, or null. */
    private StringComment stringComment() {
        if (la(0).kind != STR) return null;
        StringBuilder b = new StringBuilder(next().text);
        while (is("+") && la(1).kind == STR) {
            pos++;
            b.append(next().text);
        }
        return new StringComment(b.toString());
    }

    private Comment comment() {
        StringComment s = stringComment();
        return new Comment(o(s), o(is("annotation") ? (Annotation) annotation() : null));
    }

    // ---- equations

    private boolean isEqEnd() { return is("end") || is("else") || is("elseif") || is("elsewhen"); }

    /** At "(": whether a comma stands at the top level before the matching ")", as in (a, b) = f(x). */
    private boolean isTuple() {
        int d = 0;
        for (int k = 0; ; k++) {
            Tok t = la(k);
            if (t.kind == EOF) return false;
            if (t.kind != SYM) continue;
            if (t.text.equals("(") || t.text.equals("[") || t.text.equals("{")) d++;
            else if (t.text.equals(")") || t.text.equals("]") || t.text.equals("}")) { if (--d == 0) return false; }
            else if (d == 1 && t.text.equals(",")) return true;
        }
    }

    /** (a, , b): the outputs of a call, an empty slot as null. */
    private List<Exp> outputList() {
        expect("(");
        List<Exp> outs = new List<Exp>();
        do outs.add(is(",") || is(")") ? null : expression()); while (accept(","));
        expect(")");
        return outs;
    }

    private FunctionCall call() {
        Tok t = la(0);
        Exp e = primary();
        if (!(e instanceof FunctionCall)) throw fail(t, "expected a function call");
        return (FunctionCall) e;
    }

    private List<AbstractEquation> equationList() {
        List<AbstractEquation> l = new List<AbstractEquation>();
        while (!isEqEnd()) {
            l.add(equation(false));
            expect(";");
        }
        return l;
    }

    /** One equation without its ";"; initial marks one of an initial equation section. */
    private AbstractEquation equation(boolean initial) {
        Tok start = la(0);
        Opt<AbstractEquationModifier> m = o(initial ? new InitialModifier() : null);
        AbstractEquation e;
        if (accept("if") || accept("when")) {
            boolean when = start.text.equals("when");
            e = ifWhen(when, m, start);
            expect("end");
            expect(when ? "when" : "if");
        } else if (accept("for")) {
            List<ForIndex> fi = forIndices();
            expect("loop");
            e = new ForClauseE(m, null, fi, equationList());
            expect("end");
            expect("for");
        } else if (accept("connect")) {
            expect("(");
            Access a = componentReference();
            expect(",");
            Access b = componentReference();
            expect(")");
            e = new ConnectClause(m, null, a, b);
        } else if (is("(") && isTuple()) {
            List<Exp> outs = outputList();
            expect("=");
            e = new FunctionCallEquation(m, null, outs, call());
        } else {
            Exp l = simpleExpression();
            if (accept("=")) e = new Equation(m, null, l, expression());
            else if (l instanceof FunctionCall) e = new FunctionCallEquation(m, null, new List<Exp>(), (FunctionCall) l);
            else throw fail(la(0), "expected '='");
        }
        e.setChild(comment(), 1);
        return at(e, start);
    }

    /** The branches of an if or when equation after its keyword, up to its "end". */
    private IfWhenClause ifWhen(boolean when, Opt<AbstractEquationModifier> m, Tok start) {
        Exp test = expression();
        expect("then");
        List<AbstractEquation> eqs = equationList();
        Opt<IfWhenElseEquation> other = new Opt<IfWhenElseEquation>();
        Tok t = la(0);
        if (accept(when ? "elsewhen" : "elseif")) {
            other = o((IfWhenElseEquation) ifWhen(when, new Opt<AbstractEquationModifier>(), t));
        } else if (!when && accept("else")) {
            other = o((IfWhenElseEquation) at(new ElseEquation(new Opt<AbstractEquationModifier>(), new Comment(), equationList()), t));
        }
        IfWhenClause c = when ? new WhenEquation(m, new Comment(), eqs, test, other) : new IfEquation(m, new Comment(), eqs, test, other);
        return at(c, start);
    }

    private List<ForIndex> forIndices() {
        List<ForIndex> l = new List<ForIndex>();
        do {
            String n = ident();
            l.add(new ForIndex(new ForIndexDecl(n), o(accept("in") ? expression() : null)));
        } while (accept(","));
        return l;
    }

    // ---- statements

    private List<Statement> statementList() {
        List<Statement> l = new List<Statement>();
        while (!isEqEnd()) {
            l.add(statement());
            expect(";");
        }
        return l;
    }

    private List<StmtClause> clauses(String more) {
        List<StmtClause> l = new List<StmtClause>();
        do {
            Exp test = expression();
            expect("then");
            l.add(new StmtClause(test, statementList()));
        } while (accept(more));
        return l;
    }

    /** One statement without its ";". */
    private Statement statement() {
        Tok start = la(0);
        Statement s;
        if (accept("if")) {
            List<StmtClause> cl = clauses("elseif");
            s = new IfStmt(null, cl, accept("else") ? statementList() : new List<Statement>());
            expect("end");
            expect("if");
        } else if (accept("when")) {
            s = new WhenStmt(null, clauses("elsewhen"));
            expect("end");
            expect("when");
        } else if (accept("for")) {
            List<ForIndex> fi = forIndices();
            expect("loop");
            s = new ForStmt(null, fi, statementList());
            expect("end");
            expect("for");
        } else if (accept("while")) {
            Exp test = expression();
            expect("loop");
            s = new WhileStmt(null, test, statementList());
            expect("end");
            expect("while");
        } else if (accept("break")) {
            s = new BreakStmt(null);
        } else if (accept("return")) {
            s = new ReturnStmt(null);
        } else if (is("(") && isTuple()) {
            List<Exp> outs = outputList();
            expect(":=");
            s = new FunctionCallStmt(null, outs, call());
        } else {
            Exp l = primary();
            if (accept(":=")) s = new AssignStmt(null, l, expression());
            else if (l instanceof FunctionCall) s = new FunctionCallStmt(null, new List<Exp>(), (FunctionCall) l);
            else throw fail(la(0), "expected ':='");
        }
        s.setChild(comment(), 0);
        return at(s, start);
    }

    // ---- expressions

    private Exp expression() {
        return accept("if") ? ifTail() : simpleExpression();
    }

    private Exp ifTail() {
        Exp test = expression();
        expect("then");
        Exp then = expression();
        if (accept("elseif")) return new IfExp(test, then, ifTail());
        expect("else");
        return new IfExp(test, then, expression());
    }

    private Exp simpleExpression() {
        Exp a = logical();
        if (!is(":")) return a;
        RangeExp r = new RangeExp();
        r.addExp(a);
        while (r.getExps().getNumChild() < 3 && accept(":")) r.addExp(logical());
        return r;
    }

    private Exp logical() {
        Exp e = logicalTerm();
        while (accept("or")) e = new BinExp("or", e, logicalTerm());
        return e;
    }

    private Exp logicalTerm() {
        Exp e = logicalFactor();
        while (accept("and")) e = new AndExp(e, logicalFactor());
        return e;
    }

    private Exp logicalFactor() {
        return accept("not") ? new UnaryExp("not", relation()) : relation();
    }

    private Exp relation() {
        Exp e = arithmetic();
        if (is("<") || is("<=") || is(">") || is(">=") || is("<>")) {
            String op = next().text;
            return new BinExp(op, e, arithmetic());
        }
        if (accept("==")) return new EqExp(e, arithmetic());
        return e;
    }

    private Exp arithmetic() {
        Exp e = is("-") || is("+") ? new UnaryExp(next().text, term()) : term();
        while (is("+") || is("-") || is(".+") || is(".-")) {
            String op = next().text;
            e = new BinExp(op, e, term());
        }
        return e;
    }

    private Exp term() {
        Exp e = factor();
        while (is("*") || is("/") || is(".*") || is("./")) {
            String op = next().text;
            e = new BinExp(op, e, factor());
        }
        return e;
    }

    private Exp factor() {
        Exp e = primary();
        if (is("^") || is(".^")) {
            String op = next().text;
            return new BinExp(op, e, primary());
        }
        return e;
    }

    private Exp primary() {
        Tok t = la(0);
        switch (t.kind) {
            case INT: pos++; return new IntegerLitExp(t.text);
            case REAL: pos++; return new RealLitExp(t.text);
            case STR: pos++; return new StringLitExp(t.text);
            case ID: {
                Access a = componentReference();
                if (!is("(")) return new AccessExp(a);
                for (Access x : a instanceof Dot ? ((Dot) a).getAccesss().children() : java.util.List.of(a)) {
                    if (x.arraySubscripts() != null) throw fail(la(0), "unexpected '(' after a subscripted name");
                }
                return new FunctionCall(a, o(callArgs(false)));
            }
            default:
        }
        if (accept("true")) return new BooleanLitExp(true);
        if (accept("false")) return new BooleanLitExp(false);
        if ((is("der") || is("initial") || is("pure")) && isAt(1, "(")) {
            pos++;
            return new FunctionCall(new ParseAccess(t.text), o(callArgs(false)));
        }
        if (accept("(")) {
            Exp e = expression();
            expect(")");
            return e;
        }
        if (accept("[")) {
            List<List<Exp>> rows = new List<List<Exp>>();
            do {
                List<Exp> row = new List<Exp>();
                do row.add(expression()); while (accept(","));
                rows.add(row);
            } while (accept(";"));
            expect("]");
            return new MatrixExp(rows);
        }
        if (is("{")) return new ArrayConstructor(callArgs(true));
        if (subscriptDepth > 0 && accept("end")) return new EndExp();
        throw fail(t, "expected an expression");
    }

    /** (args) of a call or {args} of an array constructor, with the brackets. */
    private FunctionArguments callArgs(boolean brace) {
        pos++;
        String close = brace ? "}" : ")";
        FunctionArguments fa = new FunctionArguments();
        if (accept(close)) return fa;
        do {
            if (!brace && la(0).kind == ID && isAt(1, "=")) {
                String n = ident();
                pos++;
                fa.addNamedArgument(new NamedArgument(new ParseAccess(n), expression()));
            } else {
                if (fa.getNamedArguments().getNumChild() > 0) throw fail(la(0), "expected a named argument");
                fa.addExp(expression());
                if (fa.getExps().getNumChild() == 1 && accept("for")) {
                    for (ForIndex f : forIndices()) fa.addForIndex(f);
                    break;
                }
            }
        } while (accept(","));
        expect(close);
        return fa;
    }
}
