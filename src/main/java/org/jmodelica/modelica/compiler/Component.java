package org.jmodelica.modelica.compiler;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A component of a class as the fault tools see it: its declaration, the class it is declared
 * with, and that class followed through short classes.
 */
public class Component {
	public ComponentDecl comp;
	/** The class that the declaration's class name denotes. */
	public ClassDecl otyp;
	/** otyp followed through short classes (type Resistance = Real(...)) down to a full or built-in class. */
	public ClassDecl typ;
	private String elementType;
	private boolean elementTypeKnown;

	public Component(ComponentDecl comp) {
		this.comp = comp;
		otyp = comp.getClassName().findClassDecl();
		typ = otyp;
		for (Set<ClassDecl> seen = new HashSet<ClassDecl>(); typ instanceof ShortClassDecl && seen.add(typ); )
			typ = ((ShortClassDecl) typ).getExtendsClauseShortClass().findClassDecl();
	}

	/** The components of c keyed by prefix + name; see the 8-argument form. */
	public static Map<String,Component> componentsForClass(ClassDecl c, String prefix, boolean inherited, boolean toplevel, Map<String,Component> into) {
		return componentsForClass(c, prefix, inherited, toplevel, into, null, c, null);
	}

	/**
	 * The components of c keyed by prefix + name, in declaration order, those of the superclasses
	 * first (in extends order, recursively) when inherited is set. Unless toplevel is set, each
	 * component is followed by the components of its class (with theirs), under "name.". into is
	 * the map filled (a new one when null) and path the classes being walked (against cycles);
	 * top and unused play no part.
	 */
	public static Map<String,Component> componentsForClass(ClassDecl c, String prefix, boolean inherited, boolean toplevel,
			Map<String,Component> into, Set<ClassDecl> path, ClassDecl top, Object unused) {
		Map<String,Component> map = (into != null) ? into : new LinkedHashMap<String,Component>();
		Set<ClassDecl> onPath = (path != null) ? path : new HashSet<ClassDecl>();
		if (c == null || c.isUnknown() || !onPath.add(c))
			return map;
		if (inherited)
			for (ExtendsClause e : c.superClasses())
				componentsForClass(e.findClassDecl(), prefix, true, toplevel, map, onPath, top, unused);
		for (ComponentDecl d : c.components()) {
			Component k = new Component(d);
			map.put(prefix + d.name(), k);
			if (!toplevel && !k.typ.isPrimitive() && !(k.typ instanceof EnumClassDecl))
				componentsForClass(k.typ, prefix + d.name() + ".", true, false, map, onPath, top, unused);
		}
		onPath.remove(c);
		return map;
	}

	/**
	 * For a component of a connector class, its physical domain (Electrical, Rotational,
	 * Translational, Fluid, FluidHeat, Thermal, Hydraulic) from the qualified name of its class,
	 * of the classes that class is defined as, or of their superclasses; else null.
	 */
	public String elementType() {
		if (!elementTypeKnown) {
			elementType = (isConnector(otyp) || isConnector(typ)) ? domain(otyp, new HashSet<ClassDecl>()) : null;
			elementTypeKnown = true;
		}
		return elementType;
	}

	private static boolean isConnector(ClassDecl c) {
		return (c instanceof BaseClassDecl) && (((BaseClassDecl) c).getRestriction() instanceof Connector);
	}

	private static final String[][] DOMAINS = {
		{ "Modelica.Electrical.", "Electrical" }, { "Modelica.Mechanics.Rotational.", "Rotational" },
		{ "Modelica.Mechanics.Translational.", "Translational" }, { "Modelica.Fluid.", "Fluid" },
		{ "Modelica.Thermal.FluidHeatFlow.", "FluidHeat" }, { "Modelica.Thermal.HeatTransfer.", "Thermal" } };

	private static String domain(ClassDecl c, Set<ClassDecl> seen) {
		if (c.isUnknown() || c.isPrimitive() || !seen.add(c))
			return null;
		String q = c.qualifiedName();
		for (String[] d : DOMAINS)
			if (q.startsWith(d[0]))
				return d[1];
		String[] parts = q.split("\\.");
		for (int i = 0; i < parts.length - 1; i++)
			if (parts[i].equals("Hydraulic") || parts[i].equals("Hydraulics"))
				return "Hydraulic";
		for (ExtendsClause e : c.superClasses()) {
			String d = domain(e.findClassDecl(), seen);
			if (d != null)
				return d;
		}
		return null;
	}
}
