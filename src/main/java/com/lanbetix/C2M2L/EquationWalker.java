package com.lanbetix.C2M2L;

import org.jmodelica.modelica.compiler.ASTNode;
import org.jmodelica.modelica.compiler.AbstractEquation;
import org.jmodelica.modelica.compiler.Access;
import org.jmodelica.modelica.compiler.Comment;
import org.jmodelica.modelica.compiler.ConnectClause;

/**
 * Walks the expressions of an equation, and the connectors of a connect clause, handing their
 * accesses to affectAccess. Nested equations (if and else branches, for and when bodies) are
 * handed to walk again, so that a subclass that overrides walk sees each of them.
 */
public abstract class EquationWalker extends ExpressionWalker {

	public void walk(AbstractEquation e) {
		if (e instanceof ConnectClause) {
			ConnectClause c = (ConnectClause)e;
			Access a = affect(c.getConnector1());
			if (a != c.getConnector1()) {
				c.setChild(a, 2);
			}
			a = affect(c.getConnector2());
			if (a != c.getConnector2()) {
				c.setChild(a, 3);
			}
		}
		for (int i = 0; i < e.getNumChild(); i++) {
			ASTNode<?> child = e.getChild(i);
			if (! (child instanceof Comment) && ! (child instanceof Access)) {
				walkChildren(child);
			}
		}
	}

	/**
	 * A nested equation is handed to walk instead of being walked here.
	 */
	@Override
	protected void walkChildren(ASTNode<?> node) {
		if (node instanceof AbstractEquation) {
			walk((AbstractEquation)node);
			return;
		}
		super.walkChildren(node);
	}
}
