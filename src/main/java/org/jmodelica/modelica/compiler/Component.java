package org.jmodelica.modelica.compiler;

import java.util.Map;

/**
 * A component of a class as the fault tools see it: its declaration, the class it is declared
 * with, and that class followed through short classes.
 */
public class Component {
	public ComponentDecl comp;
	public ClassDecl otyp;
	public ClassDecl typ;

	public static Map<String,Component> componentsForClass(ClassDecl c, String prefix, boolean inherited, boolean toplevel, Object unused) {
		throw new UnsupportedOperationException("lookup");
	}

	public static Map<String,Component> componentsForClass(ClassDecl c, String prefix, boolean inherited, boolean toplevel, Object a, Object b, ClassDecl top, Object d) {
		throw new UnsupportedOperationException("lookup");
	}

	public String elementType() {
		throw new UnsupportedOperationException("lookup");
	}
}
