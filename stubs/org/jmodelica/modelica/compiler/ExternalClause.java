// Stand-in for the JModelica compiler front end (not served by any registry).
package org.jmodelica.modelica.compiler;

public class ExternalClause extends ASTNode<ASTNode> {
    // external ["lang"] [lhs =] [f(args)] [annotation(...)]
    public ExternalClause(Opt<StringLitExp> language, Opt<Exp> lhs, Opt<FunctionCall> call, Opt<Annotation> annotation) {
        super(language, lhs, call, annotation);
    }
    public StringLitExp getLanguage() { return opt(0); }
    public Exp getLhs() { return opt(1); }
    public FunctionCall getCall() { return opt(2); }
    public Annotation getAnnotation() { return opt(3); }
}
