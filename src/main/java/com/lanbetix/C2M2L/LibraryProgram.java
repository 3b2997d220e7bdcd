/*
 * Shared base for the command-line tools: it parses arguments, resolves the Modelica library path,
 * builds a logger and offers guarded log helpers. Transmogrifier supplies a depth-first walk over
 * nested class declarations that subclasses specialize with an eligibility test and an action.
 * buildtree assembles a package tree from a directory of Modelica sources by parsing each file and
 * attaching its classes under the matching package.
 */
package com.lanbetix.C2M2L;

import beaver.Parser;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.jmodelica.modelica.compiler.ClassDecl;
import org.jmodelica.modelica.compiler.Element;
import org.jmodelica.modelica.compiler.FullClassDecl;
import org.jmodelica.modelica.compiler.LibNode;
import org.jmodelica.modelica.compiler.List;
import org.jmodelica.modelica.compiler.ParserHandler;
import org.jmodelica.modelica.compiler.SourceRoot;
import org.jmodelica.modelica.compiler.StoredDefinition;

/**
 * Base class for command-line tools that work on Modelica libraries.
 *
 */
public abstract class LibraryProgram {

	protected ArgsParser args;

	/**
	 * Splits the command line into -key=value options and plain arguments,
	 * and loads fame.properties.
	 */
	public static class ArgsParser {
		/**
		 * Maps option names to values; an option given without '=' maps to the empty string, so
		 * callers test for presence with != null.
		 */
		private HashMap<String,String> opts = new HashMap<String,String>();
		private String[] args = null;
		private Properties props = new Properties();
		
		/**
		 * Each trimmed argument beginning with '-' is an option, split at the first '=' only:
		 * -outputfile=a=b.txt yields key outputfile with value a=b.txt, and -dedup yields dedup
		 * with "". All other arguments keep their order as plain arguments.
		 */
		public ArgsParser(String[] command_line_args) {
			ArrayList<String> plain = new ArrayList<String>();
			for (String arg : command_line_args) {
				if (arg.trim().startsWith("-")) {
					String[] parts = arg.trim().substring(1).split("=",2);
					opts.put(parts[0], (parts.length > 1) ? parts[1] : "");
				} else
					plain.add(arg.trim());
			}
			args = plain.toArray(new String[plain.size()]);
			// fame.properties is read from the system class path; an IOException is printed and
			// construction carries on.
			try (InputStream in = ClassLoader.getSystemResourceAsStream("fame.properties")) {
				props.load(in);
			} catch (IOException x) {
				x.printStackTrace(System.err);
			}
		}
		
		public String opt(String key) { return opts.get(key); }
		public String property(String key) { return props.getProperty(key); }
		public String property(String key, String defalt) { return props.getProperty(key,defalt); }
		public int nargs() { return args.length; }
		/**
		 * An index out of range gives null rather than throwing.
		 */
		public String arg(int index) { return ((index >= 0 && index < args.length) ? args[index] : null); }
	}

	/**
	 * Walks a package tree and applies transmogrify to every eligible class.
	 */
	public static abstract class Transmogrifier {
		/**
		 * A class is descended into when it declares any nested classes.
		 */
		public boolean recurseOverPackageP(FullClassDecl cl) {
			return cl.classes().size() > 0;
		}

		/**
		 * Nested classes are handled before the class that contains them is tested, and a class
		 * can be both descended into and transmogrified. Classes that aren't FullClassDecl are
		 * skipped together with their contents.
		 */
		public void recurseOverPackage(FullClassDecl cd) {
			for (ClassDecl c : cd.classes()) {
				if (c instanceof FullClassDecl) {
					if (recurseOverPackageP((FullClassDecl) c)) {
						recurseOverPackage((FullClassDecl) c);
					}
					if (eligibleP((FullClassDecl) c))
						transmogrify((FullClassDecl) c);
				}
			}
		}
	
		public abstract boolean eligibleP(FullClassDecl cl);

		public abstract void transmogrify(FullClassDecl cl);

		/**
		 * Unlike recurseOverPackage, this considers the given class itself: one with nested
		 * classes is only descended into and never transmogrified, and one without is
		 * transmogrified when eligible.
		 */
		public void process(FullClassDecl cl) {
			if (recurseOverPackageP(cl)) {
				recurseOverPackage(cl);
			} else if (eligibleP(cl))
				transmogrify(cl);
		}
	}


	protected String modelica_path = null;
	protected Msg logger = null;
    /**
     * The path is resolved first, and the logger is made last because it reads the loglevel and
     * logfile options from args.
     */
    public LibraryProgram(ArgsParser ap) {
		args = ap; 
		modelica_path = getModelicapath();
		makeLogger();
    }

	protected void makeLogger(){
		logger = new Msg(getClass().getName(), args.opt("loglevel"), args.opt("logfile"));
    }

    /**
     * Precedence is a non-empty -modelicapath option, then the MODELICAPATH variable, then
     * ThirdParty/MSL under JMODELICA_HOME. With JMODELICA_HOME set to H and the others absent, the
     * result is H/ThirdParty/MSL with the platform separator. A non-null result is cached; a null
     * result is worked out again on the next call.
     */
    public String getModelicapath() {
		if (modelica_path == null) {
			String modelicapath = args.opt("modelicapath");
			if (modelicapath == null || modelicapath.isEmpty()) {
				if (System.getenv("MODELICAPATH") != null) {
					modelicapath = System.getenv("MODELICAPATH");
				} else if (System.getenv("JMODELICA_HOME") != null) {
					modelicapath = System.getenv("JMODELICA_HOME") + File.separator + "ThirdParty" + File.separator + "MSL";
				}
			}
			modelica_path = modelicapath;
		}
		return modelica_path;
	}
	
	public boolean hasModelicaFileExt(String path) { return path.endsWith(".mo"); }

	/**
	 * Returns the first package-restricted full class with this simple name, or null when there is
	 * none.
	 */
	protected FullClassDecl findPackageWithName(List<ClassDecl> classes, String name) {
        for (ClassDecl c : classes) {
            if ((c instanceof FullClassDecl) && ((FullClassDecl) c).getRestriction().isPackage() && c.name().equals(name)) return (FullClassDecl) c;
        }
        return null;
    }

    /**
     * Adds the classes defined by a file, or by a structured library directory, to pkg. A
     * directory is skipped unless LibNode accepts it as a structured library.
     */
    protected void buildtree(final File input, FullClassDecl pkg) throws Exception {
        ParserHandler ph = new ParserHandler();

        if (input.isDirectory()) {
            if (!LibNode.isStructuredLib(input)) {
                return;
			}

            // first get the "main" definition of the package in this directory
            buildtree(new File(input, "package.mo"), pkg);

            String pkgname = input.getName();
            // Directory names starting with "Modelica " or "ModelicaServices " are reduced to the
            // bare package name, so a directory named "Modelica X" still matches package Modelica.
            if (pkgname.startsWith("Modelica ")) {
                pkgname = "Modelica";
            } else if (pkgname.startsWith("ModelicaServices ")) {
                pkgname = "ModelicaServices";
            }

            FullClassDecl pkg_tmp = findPackageWithName(pkg.getClassDecls(), pkgname);

            // Without that package class the directory's contents have nowhere to go, so the
            // directory is abandoned after a message.
            if (pkg_tmp == null){
                System.err.println("Directory " + input + " does not define a package named " + input.getName());
                return;
            }

            // Children are subdirectories whose names don't start with '.', plus .mo files other
            // than the package.mo already parsed; each one is built into the package found above.
            File[] files = input.listFiles(new FileFilter() {
                public boolean accept(File f) {
                    return (f.isDirectory() && !f.getName().startsWith(".")) ||
                           (hasModelicaFileExt(f.toString()) && !f.getName().equals("package.mo"));
                }
            });

			for (File f : files)
				buildtree(f, pkg_tmp);
        } else {
			try {
				// A file's top-level class declarations are added to pkg and reparented to it.
				// Other elements are logged as errors, and a file that can't be read or parsed is
				// logged and skipped.
				SourceRoot sr_tmp = ph.parseFile(input.getCanonicalPath());
				for (StoredDefinition sd : sr_tmp.getProgram().getUnstructuredEntitys()) {
					for (Element e : sd.getElements()) {
						if (e instanceof ClassDecl) {
							pkg.addClassDecl((ClassDecl) e);
							e.setParent(pkg);
						} else
							logger.error(null, "Non-FullClassDecl found: " + e);
					}
				}
			} catch (FileNotFoundException x) {
				logger.error(x, "File %s not copied!", input);
			} catch (IOException x) {
				logger.error(x, "File %s not copied!", input);
			} catch (Parser.Exception x) {
				logger.error(x, "File %s not copied!", input);
			}
		}
    }

	/**
	 * Each helper forwards to the logger only when one exists.
	 */
	public void error(Throwable thrown, String format, Object... parms) { if (logger != null) logger.error(thrown, format, parms); }
	public void warning(Throwable thrown, String format, Object... parms) { if (logger != null) logger.warning(thrown, format, parms); }
	public void info(String format, Object... parms) { if (logger != null) logger.info(format, parms); }
	public void debug(String format, Object... parms) { if (logger != null) logger.debug(format, parms); }

}
