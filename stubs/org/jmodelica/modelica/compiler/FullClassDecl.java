// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

import java.util.ArrayList;
import java.util.Map;

/**
 * A class with a body. Children 12 to 21: string comment, equations, algorithms, extends
 * clauses, imports, classes, components, annotations, external clause and end name.
 */
public class FullClassDecl extends BaseClassDecl {
    /**
     * Shells that replace classes while files are parsed, keyed by qualified class name; the
     * parser reads it while it is set.
     */
    public static Map<String, FullClassDecl> c2m2l_2_rewrites = null;
    /** The dotted package that the file being parsed lies in, "" at the top. */
    public static String current_parse_depth = "";

    public FullClassDecl(VisibilityType v, Opt<Encapsulated> enc, Opt<Partial> partial, Restriction r, IdDecl name,
                         Opt<Redeclare> redeclare, Opt<Final> fin, Opt<Inner> inner, Opt<Outer> outer,
                         Opt<Replaceable> replaceable, Opt<ConstrainingClause> cc, Opt<Comment> ccComment,
                         Opt<StringComment> comment, List<AbstractEquation> equations, List<Algorithm> algorithms,
                         List<ExtendsClause> supers, List<ImportClause> imports, List<ClassDecl> classes,
                         List<ComponentDecl> components, List<Annotation> annotations, Opt<ExternalClause> external,
                         EndDecl end) {
        super(v, enc, partial, r, name, redeclare, fin, inner, outer, replaceable, cc, ccComment, comment, equations,
              algorithms, supers, imports, classes, components, annotations, external, end);
    }

    public FullClassDecl() {
        this(new PublicVisibilityType(), new Opt<Encapsulated>(), new Opt<Partial>(), new MClass(), new IdDecl(""),
             new Opt<Redeclare>(), new Opt<Final>(), new Opt<Inner>(), new Opt<Outer>(), new Opt<Replaceable>(),
             new Opt<ConstrainingClause>(), new Opt<Comment>(), new Opt<StringComment>(), new List<AbstractEquation>(),
             new List<Algorithm>(), new List<ExtendsClause>(), new List<ImportClause>(), new List<ClassDecl>(),
             new List<ComponentDecl>(), new List<Annotation>(), new Opt<ExternalClause>(), new EndDecl(""));
    }

    public void setName(IdDecl n) {
        super.setName(n);
        setEndDecl(new EndDecl(n.getID()));
    }

    public StringComment getStringComment() { return opt(12); }
    public void setStringCommentOpt(Opt<StringComment> o) { setChild(o, 12); }

    public List<AbstractEquation> getEquationList() { return (List<AbstractEquation>) getChild(13); }
    public void addEquation(AbstractEquation e) { getEquationList().add(e); }
    /**
     * Each NoTransform variant in this stub, here and in the lists below, only forwards to the
     * plain accessor or adder. JModelica's JastAdd-generated versions differ: they reach the child
     * list without triggering the tree's rewrites, which the plain versions may run.
     */
    public void addEquationNoTransform(AbstractEquation e) { addEquation(e); }

    public List<Algorithm> getAlgorithmList() { return (List<Algorithm>) getChild(14); }
    public int getNumAlgorithm() { return getAlgorithmList().getNumChild(); }
    public void addAlgorithm(Algorithm a) { getAlgorithmList().add(a); }

    public List<ExtendsClause> getSuperList() { return (List<ExtendsClause>) getChild(15); }
    public void setSuperList(List<ExtendsClause> l) { setChild(l, 15); }
    public void addSuper(ExtendsClause e) { getSuperList().add(e); }
    public void addSuperNoTransform(ExtendsClause e) { addSuper(e); }

    public List<ImportClause> getImportList() { return (List<ImportClause>) getChild(16); }
    public List<ImportClause> getImportListNoTransform() { return getImportList(); }
    public List<ImportClause> getImports() { return getImportList(); }
    public int getNumImport() { return getImportList().getNumChild(); }
    public void addImport(ImportClause i) { getImportList().add(i); }

    public List<ClassDecl> getClassDeclList() { return (List<ClassDecl>) getChild(17); }
    public List<ClassDecl> getClassDecls() { return getClassDeclList(); }
    public int getNumClassDecl() { return getClassDeclList().getNumChild(); }
    public ClassDecl getClassDecl(int i) { return getClassDeclList().getChild(i); }
    public void addClassDecl(ClassDecl c) { getClassDeclList().add(c); }
    public void addClassDeclNoTransform(ClassDecl c) { addClassDecl(c); }

    public List<ComponentDecl> getComponentDeclList() { return (List<ComponentDecl>) getChild(18); }
    public void setComponentDeclList(List<ComponentDecl> l) { setChild(l, 18); }
    public int getNumComponentDecl() { return getComponentDeclList().getNumChild(); }
    public ComponentDecl getComponentDecl(int i) { return getComponentDeclList().getChild(i); }
    public void addComponentDecl(ComponentDecl c) { getComponentDeclList().add(c); }
    public void addComponentDeclNoTransform(ComponentDecl c) { addComponentDecl(c); }

    public List<Annotation> getAnnotationList() { return (List<Annotation>) getChild(19); }
    public void addAnnotation(Annotation a) { getAnnotationList().add(a); }

    public ExternalClause getExternalClause() { return opt(20); }
    public boolean hasExternalClause() { return has(20); }

    public void setEndDecl(EndDecl e) { setChild(e, 21); }

    public ArrayList<AbstractEquation> equations() { return new ArrayList<AbstractEquation>(getEquationList().children()); }
    public ArrayList<Algorithm> algorithms() { return new ArrayList<Algorithm>(getAlgorithmList().children()); }
    public ArrayList<ClassDecl> classes() { return new ArrayList<ClassDecl>(getClassDeclList().children()); }
    public ArrayList<ComponentDecl> components() { return new ArrayList<ComponentDecl>(getComponentDeclList().children()); }
    public ArrayList<ImportClause> imports() { return new ArrayList<ImportClause>(getImportList().children()); }
    public ArrayList<ExtendsClause> superClasses() { return new ArrayList<ExtendsClause>(getSuperList().children()); }

    /** The entry named name of this class's annotation. */
    public AnnotationNode annotation(String name) {
        for (Annotation a : getAnnotationList()) {
            if (a instanceof ParseAnnotation) {
                for (Argument arg : ((ParseAnnotation) a).getClassModification().getArguments()) {
                    if (arg instanceof ComponentModification && arg.getName().name().equals(name)) {
                        return new ComponentModAnnotationNode((ComponentModification) arg);
                    }
                }
            }
        }
        return new AnnotationNode();
    }
}
