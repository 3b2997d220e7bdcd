package com.lanbetix.C2M2L;

import org.jmodelica.modelica.compiler.ASTNode;
import org.jmodelica.modelica.compiler.Access;
import org.jmodelica.modelica.compiler.AccessExp;
import org.jmodelica.modelica.compiler.Comment;
import org.jmodelica.modelica.compiler.Dot;
import org.jmodelica.modelica.compiler.FunctionCall;

/**
 * Walks expressions and hands every access it meets, in an AccessExp or as a function-call name,
 * to affectAccess. An access that comes back different takes the original's place.
 */
public abstract class ExpressionWalker {

	/**
	 * The first name of an access, without subscripts: "p[2].v" gives "p", and
	 * "FAME.Dampers.X" gives "FAME".
	 */
	public static String getFirstElementName(Access a) {
		return a.getFirstAccess().name().split("[.\\[]", 2)[0];
	}

	protected abstract Access affectAccess(Access a);

	/**
	 * Visits the accesses below node. Comments (annotations) are left out, and so are names that
	 * are not used as accesses, such as named arguments.
	 */
	protected void walkChildren(ASTNode<?> node) {
		if (node instanceof AccessExp) {
			Access a = ((AccessExp)node).getAccess();
			Access b = affect(a);
			if (b != a) {
				((AccessExp)node).setAccess(b);
			}
		} else if (node instanceof FunctionCall) {
			Access a = ((FunctionCall)node).getName();
			Access b = affect(a);
			if (b != a) {
				((FunctionCall)node).setName(b);
			}
		}
		for (int i = 0; i < node.getNumChild(); i++) {
			ASTNode<?> child = node.getChild(i);
			if (child != null && ! (child instanceof Comment) && ! (child instanceof Access)) {
				walkChildren(child);
			}
		}
	}

	/**
	 * The subscripts of an access are walked first, then the whole access is handed on; the
	 * parts of a dotted name are not handed on one by one.
	 */
	protected Access affect(Access a) {
		walkSubscripts(a);
		return affectAccess(a);
	}

	private void walkSubscripts(Access a) {
		if (a instanceof Dot) {
			for (Access part : ((Dot)a).getAccesss()) {
				walkSubscripts(part);
			}
		} else if (a.arraySubscripts() != null) {
			walkChildren(a.arraySubscripts());
		}
	}
}
