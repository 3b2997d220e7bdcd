/*
 * Finds the fault-injection components of one Modelica model and prints their fault modes.
 * getFaults picks out each component whose last name segment starts with _famefault_ and numbers
 * the members of its Modes enumeration. When asked, it also uses ConnectEquationCollector's map of
 * connector names to connect clauses to mark components whose single connection an earlier
 * component already claimed. listFaults loads the libraries named on the command line, resolves
 * the model, calls getFaults and writes one line per component to standard output, with totals on
 * standard error.
 */
package com.lanbetix.C2M2L;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jmodelica.modelica.compiler.AbstractEquation;
import org.jmodelica.modelica.compiler.Access;
import org.jmodelica.modelica.compiler.ClassDecl;
import org.jmodelica.modelica.compiler.Component;
import org.jmodelica.modelica.compiler.ComponentDecl;
import org.jmodelica.modelica.compiler.ConnectClause;
import org.jmodelica.modelica.compiler.EnumClassDecl;
import org.jmodelica.modelica.compiler.ExtendsClause;
import org.jmodelica.modelica.compiler.FullClassDecl;
import org.jmodelica.modelica.compiler.LibraryList;
import org.jmodelica.modelica.compiler.Program;
import org.jmodelica.modelica.compiler.SourceRoot;

public class FaultsForModel extends LibraryProgram {
	/**
	 * Holds ";" when the os.name property starts with Windows and ":" otherwise, the separator for
	 * path lists on each platform.
	 */
	static String separator_character = (System.getProperty("os.name").startsWith("Windows")) ? ";" : ":";

    /**
     * Enumeration member names that getFaults passes over, so they never receive a fault number.
     */
    static Set<String> standard_components = new HashSet<String>() {{
    	add("min");
    	add("max");
    	add("start");
    	add("fixed");
    	add("value");
    	add("quantity");
    }};

    public FaultsForModel(ArgsParser args) {
    	super(args);
    }

    /**
     * One fault-injection component: its full dotted name, its Component, the connect clause it
     * shares with an earlier fault component (null when there is none or deduplication is off),
     * and its fault modes as "Name=number" strings.
     */
    static class FaultComponent {
    	String name;
    	Component comp;
    	ConnectClause eliminated;
    	Set<String> faultmodes;
    }

    /**
     * Builds, during construction, a map from each connector named in a connect equation of the
     * class or its full superclasses to the connect clauses that name it.
     */
    static class ConnectEquationCollector extends EquationWalker {

		/**
		 * Keyed by the toString form of each connector; a clause is stored under both of its
		 * connectors, so a connector used in two connect equations maps to a set of two.
		 */
		HashMap<String,Set<ConnectClause>> connections = new HashMap<String,Set<ConnectClause>>();

    	public ConnectEquationCollector(ClassDecl c) {
    		walk(c);
    	}

    	/**
    	 * Visits superclasses depth-first before the class's own equations, so inherited connect
    	 * clauses are recorded too. An unresolved superclass throws; a superclass that resolves to
    	 * the class itself ends this call without visiting the class's own equations.
    	 */
    	public void walk(ClassDecl original) {
    		// first do all superclasses
    		for (ExtendsClause e : original.superClasses()) {
    			String supername = e.getSuper().toString();
    			ClassDecl superclass = e.findClassDecl();
 
  				if (superclass.isUnknown()) {
    				throw new RuntimeException("foldInSuperclasses:  can't find superclass " + supername);
  				}
  				if (superclass == original) return;

    			// skip superclasses that are not full class declarations
    			if (! (superclass instanceof FullClassDecl)) continue;

  				walk(superclass);
			}

			// The cast needs a FullClassDecl: superclasses get here only after the instanceof
			// check, and getFaults passes a FullClassDecl to the constructor.
			for (AbstractEquation eq : ((FullClassDecl)original).equations()) walk(eq);
    	}

		/**
		 * Returns each access unchanged.
		 */
		@Override
		protected Access affectAccess(Access a) {
                    return a;
		}

		/**
		 * Records a connect clause under both connector names and creates the set the first time a
		 * name is seen, so connect(a.p, b.n) adds a.p -> {clause} and b.n -> {clause}. Every
		 * equation, connect or not, then goes on to the base walker.
		 */
		@Override
		public void walk(AbstractEquation e) {
			if (e instanceof ConnectClause) {
				String left = ((ConnectClause)e).getConnector1().toString();
				if (connections.containsKey(left))
					connections.get(left).add((ConnectClause)e);
				else {
					HashSet<ConnectClause> s = new HashSet<ConnectClause>();
					s.add((ConnectClause)e);
					connections.put(left, s);
				}
				String right = ((ConnectClause)e).getConnector2().toString();
				if (connections.containsKey(right))
					connections.get(right).add((ConnectClause)e);
				else {
					HashSet<ConnectClause> s = new HashSet<ConnectClause>();
					s.add((ConnectClause)e);
					connections.put(right, s);
				}
			}
			super.walk(e);
		}

    }

	/**
	 * Expects the model's qualified name as the first plain argument and library paths after it;
	 * any Exception is printed to standard error rather than rethrown.
	 */
	public static void main(String[] clargs) {

		ArgsParser args = new ArgsParser(clargs);

		try {
 			FaultsForModel app = new FaultsForModel(args);

			assert(args.nargs() > 0);

			app.listFaults(args);

	    } catch (Exception x) {
            x.printStackTrace(System.err);
		}
    }

	/**
	 * Returns the fault components ordered by name. For each one, every member of the type's Modes
	 * enumeration other than Nominal and the standard attribute names becomes "Name=n", counting
	 * from 2 in declaration order: members Nominal, Stuck, Open give Stuck=2 and Open=3.
	 */
	static Set<FaultComponent> getFaults(FullClassDecl c, boolean eliminate_connect_equation_duplicates, Msg logger) {
		logger.debug("model: " + c.name());
		// Orders by name alone, so entries with equal names would collapse into one; the names
		// come from the keys of the component map.
		TreeSet<FaultComponent> allfaults = new TreeSet<FaultComponent>(new Comparator<FaultComponent>() {
			public int compare(FaultComponent a, FaultComponent b) {
				return a.name.compareTo(b.name);
			}
			public boolean equals(FaultComponent a, FaultComponent b) {
				return a.name == b.name;
			}
		});
        // The loop below treats each key as a dot-separated instance path.
        Map<String,Component> components = Component.componentsForClass(c, "", true, false, null, null, c, null);

		Map<String,Set<ConnectClause>> connections_in_model = null;
		HashSet<ConnectClause> connections_used = new HashSet<ConnectClause>();
	
		// Connect clauses are gathered only when deduplication is requested; otherwise the map
		// stays null and the branch that reads it is never taken.
		if (eliminate_connect_equation_duplicates) {
			connections_in_model = new ConnectEquationCollector(c).connections;
		}

		for (String name : components.keySet()) {
			logger.debug("   component: " + name);
			Component comp = components.get(name);
			String[] parts = name.split("\\.");

			// Only the last segment decides, so a.b._famefault_x counts while _famefault_a.x does
			// not.
			if (parts[parts.length - 1].startsWith("_famefault_")) {
				// Fault modes come from the member Modes of the component's type, which must be an
				// enumeration for the cast below.
				ClassDecl mode_type = comp.otyp.simpleLookupClassMemberScope("Modes");

				assert(mode_type instanceof EnumClassDecl);
				// Kept in a HashSet, so the printed order of the modes follows the set, not their
				// numbers.
				Set<String> faults = new HashSet<String>();
				// fault modes are numbered from 2, skipping Nominal and the standard attributes
				int faultval = 2;
				for (int i=0; i<((EnumClassDecl)mode_type).getNumComponentDecl(); i++) {
					ComponentDecl cd = ((EnumClassDecl)mode_type).getComponentDecl(i);
					if (! (standard_components.contains(cd.name()) || (cd.name().equals("Nominal")))) {
						faults.add(cd.name() + "=" + faultval);
						faultval++;
					}
				}
				ConnectClause already_simulated = null;
				if (eliminate_connect_equation_duplicates) {
					// Rebuilds the dotted name without the _famefault_ prefix on the last segment:
					// a.b._famefault_x becomes a.b.x, and a lone _famefault_x becomes x.
					String component_name = parts[0];
					for (int i = 1; i < parts.length-1; i++) {
						component_name += "." + parts[i];
					}
					component_name = (parts.length > 1 ? component_name + "." : "") + parts[parts.length-1].substring("_famefault_".length());

					// Only a connector named in exactly one connect clause takes part. The first
					// fault component to reach that clause claims it, and any later component
					// whose connector maps to the same clause is marked as eliminated by it. Which
					// component comes first depends on the iteration order of the component map.
					if (connections_in_model.containsKey(component_name)) {
						Set<ConnectClause> clauses = connections_in_model.get(component_name);
						if (clauses.size() == 1) {
							ConnectClause clause = clauses.iterator().next();
							if (connections_used.contains(clause)) {
								already_simulated = clause;
							} else
								connections_used.add(clause);
						}
					}
				}
				FaultComponent f = new FaultComponent();
				f.name = name;
				f.comp = comp;
				f.eliminated = already_simulated;
				f.faultmodes = faults;
				allfaults.add(f);
			}
		}
		return allfaults;
	}

    /**
     * Reads the model name from argument 0 and library paths from the rest; -dedup, with or
     * without a value, turns on deduplication.
     */
    private void listFaults(ArgsParser args) throws IOException {
		String modelName = args.arg(0);
		boolean eliminate_connect_equation_duplicates = (args.opt("dedup") != null);
        Program p = new Program();
        SourceRoot sr = new SourceRoot(p);
        sr.setFileName("<top>");
		LibraryList libraries = p.getLibraryList();
		for (int i=1; i<args.nargs(); i++) {
			File library = new File(args.arg(i));
			if (library.exists())
			{
				info("looking at potential library %s...", library);
				// A library must exist and be either a .mo file or a directory holding package.mo;
				// any other path ends the process with status 1 before the model is looked up.
				if ((!library.getName().endsWith(".mo")) && ((!library.isDirectory()) || !(new File(library, "package.mo")).exists()) ) {
					// publish error
					System.err.println("Specified library " + library + " not a Modelica library!");
					System.exit(1);
				} else {
					libraries.addLibrary(library.getCanonicalPath());
					info("added %s", library);
				}
			}
			else
			{
				System.err.println("Missing library: " + library);
				System.exit(1);
			}
		}

		for (LibraryList.LibraryDef d : libraries.availableLibraries()) {
			info("Library %s : %s", d, d.path);
		}

		ClassDecl c = p.simpleLookupClassDotted(modelName);
		assert(c instanceof FullClassDecl);
		// The process exits with status 1 when the lookup does not yield a known full class
		// declaration.
		if (! (c instanceof FullClassDecl) || c.isUnknown()) {
			System.err.println("Model " + modelName + " not found!");
			System.exit(1);
		}
		Set<FaultComponent> faultcomponents = getFaults((FullClassDecl)c, eliminate_connect_equation_duplicates, logger);
		int count = 0;
		int eliminated_count = 0;
		for (FaultComponent comp: faultcomponents) {
			boolean first = true;
			for (String fault : comp.faultmodes) {
				if (first) {
					// Prints the first mode after the header and the rest comma-separated, e.g. "T
					// a._famefault_x: Stuck=2, Open=3", with "# duplicate [clause] " in front for
					// eliminated components. A component with no modes gives an empty line.
					System.out.printf("%s%s %s: %s",
						(comp.eliminated == null ? "" : "# duplicate [" + comp.eliminated + "] "),
						comp.comp.otyp.qualifiedName(),
						comp.name, fault);
					first = false;
				} else
					System.out.printf(", %s",fault);
				// count totals fault modes rather than components, and eliminated_count totals the
				// modes of components marked as eliminated.
				count++;
				if (eliminate_connect_equation_duplicates)
					if (comp.eliminated != null)
						eliminated_count++;
			}
			System.out.println("");
		}
		// The totals go to standard error, so standard output holds only the listing.
		System.err.printf("# faults count: %s (%s eliminated)\n", count, eliminated_count);
    }

}
