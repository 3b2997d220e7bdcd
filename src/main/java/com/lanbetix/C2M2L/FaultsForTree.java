/*
 * Runs FaultsForModel's fault search over every non-partial model nested inside a Modelica
 * package. main builds the tool from the command line, opens the output stream and calls
 * generate_faults_for_models, which loads the libraries, resolves the package and hands it to
 * TreeWalker. The walker's recursion reaches each nested class, and for each eligible model it
 * prints the model name followed by one indented line per fault component.
 */
package com.lanbetix.C2M2L;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jmodelica.modelica.compiler.ClassDecl;
import org.jmodelica.modelica.compiler.FullClassDecl;
import org.jmodelica.modelica.compiler.LibraryList;
import org.jmodelica.modelica.compiler.Program;
import org.jmodelica.modelica.compiler.SourceRoot;

public class FaultsForTree extends LibraryProgram {

	private String mpackage;
	private boolean eliminate_dups;
	private boolean notypes;
	private List<String> libraries;

    /**
     * Takes the package name from argument 0 and library paths from the rest; -dedup and -notypes
     * are on whenever present, whatever their value. The debug call relies on the logger that the
     * superclass constructor has already made.
     */
    public FaultsForTree(ArgsParser args) {
    	super(args);
 		mpackage = args.arg(0);
		libraries = new ArrayList<String>();
		for (int i=1; i<args.nargs(); i++) {
			libraries.add(args.arg(i));
		}
		eliminate_dups = (args.opt("dedup") != null);
		notypes = (args.opt("notypes") != null);
		debug("mpackage is %s, libraries are %s, dedup is %s", mpackage, libraries, eliminate_dups);
    }

	public static void main(String[] clargs) {

		ArgsParser args = new ArgsParser(clargs);

		try {
 			// -outputfile=path writes to that file and otherwise to standard output; a file stream
 			// is closed after generation, while standard output is left open.
 			PrintStream outputfile = (args.opt("outputfile") == null) ? System.out :
 				new PrintStream(args.opt("outputfile"));
			assert(args.nargs() > 0);
			FaultsForTree app = new FaultsForTree(args);
			generate_faults_for_models(app.mpackage, outputfile, app.libraries, app.eliminate_dups, app.notypes, app.logger);
			if (outputfile != System.out) {
				outputfile.close();
			}

	    } catch (Exception x) {
            x.printStackTrace(System.err);
		}
    }


	/**
	 * Loads the libraries, resolves mpackage and writes the faults of each eligible model below
	 * it. A missing or non-Modelica library, or a package that isn't found, makes the process exit
	 * with status 1.
	 */
	public static Map<String,Set<FaultsForModel.FaultComponent>> generate_faults_for_models(String mpackage, PrintStream outputfile, List<String> additional_files, boolean eliminate_dups, boolean notypes, Msg logger) throws IOException {
        HashMap<String,Set<FaultsForModel.FaultComponent>> faults_collector = new HashMap<String,Set<FaultsForModel.FaultComponent>>();

        Program p = new Program();
        SourceRoot sr = new SourceRoot(p);
        sr.setFileName("<top>");
		LibraryList libraries = p.getLibraryList();
		for (int i=0; i<additional_files.size(); i++) {
			File library = new File(additional_files.get(i));
			if (library.exists())
			{
				// The logger may be null, so every log call is guarded; the exits happen either
				// way.
				if (logger != null) 
					logger.info("looking at potential library %s...", library);
				if ((!library.getName().endsWith(".mo")) && ((!library.isDirectory()) || !(new File(library, "package.mo")).exists()) ) {
					// publish error
					if (logger != null) 
						logger.error(null,"Specified library " + library + " not a Modelica library!");
					System.exit(1);
				} else {
					libraries.addLibrary(library.getCanonicalPath());
					if (logger != null) 
						logger.info("added %s", library);
				}
			}
			else
			{
				if (logger != null) 
					logger.error(null,"Missing library: " + library);
				System.exit(1);
			}
		}

		for (LibraryList.LibraryDef d : libraries.availableLibraries()) {
			if (logger != null) 
				logger.info("Library %s : %s", d, d.path);
		}

		ClassDecl c = p.simpleLookupClassDotted(mpackage);
		// The lookup must yield the class with exactly this qualified name. The name is checked
		// only when assertions are enabled; a package that isn't found ends the process.
		assert(c instanceof FullClassDecl) : "identified class " + mpackage + " not a FullClassDecl, instead found a " + c.getClass().getName(); 
		assert(c.qualifiedName().equals(mpackage)) : "name of identified class is not " + mpackage + "; it's " + c.qualifiedName();
		if (! (c instanceof FullClassDecl) || c.isUnknown()) {
			if (logger != null)
				logger.error(null, "Package " + mpackage + " not found!");
			System.exit(1);
		}

		// recurseOverPackage visits only the classes nested in the package, so the package class
		// itself is never passed to transmogrify.
		TreeWalker transmogrifier = new TreeWalker(faults_collector, outputfile, notypes, eliminate_dups, logger); 
		transmogrifier.recurseOverPackage((FullClassDecl)c);
		return faults_collector;
	}

	/**
	 * Prints the fault listing of each eligible model to the shared output stream, leaving out
	 * type names when notypes is set.
	 */
	static class TreeWalker extends LibraryProgram.Transmogrifier {

		private Map<String,Set<FaultsForModel.FaultComponent>> faults_collector = null;
		private PrintStream outputfile; 
		private boolean eliminate_dups = false;
		private boolean notypes = false;
		private Msg logger;

		public TreeWalker(Map<String,Set<FaultsForModel.FaultComponent>> faults_collector, PrintStream outputfile, boolean notypes, boolean eliminate_dups, Msg logger)
		{ this.faults_collector = faults_collector;
		  this.eliminate_dups = eliminate_dups;
		  this.logger = logger;
		  this.outputfile = outputfile;
		  this.notypes = notypes;
		} 

		/**
		 * Eligible classes are models not declared partial; other classes are only searched for
		 * nested classes.
		 */
		@Override
		public boolean eligibleP(FullClassDecl cl) {
			return (cl.getRestriction().isModel() && !cl.hasPartial());
	    }
		@Override
		public void transmogrify(FullClassDecl cl) {
			if (logger != null) logger.info("looking at class %s" , cl.qualifiedName());
			Set<FaultsForModel.FaultComponent> fcs = FaultsForModel.getFaults(cl, eliminate_dups, logger);
			if (logger != null) logger.info("    %d faults in %s" , fcs.size(), cl.qualifiedName());

			if (fcs.size() > 0) {
				outputfile.printf("%s:\n", cl.qualifiedName());
				for (FaultsForModel.FaultComponent comp: fcs) {
					boolean first = true;
					for (String fault : comp.faultmodes) {
						if (first) {
							outputfile.printf("    %s%s %s: %s",
								(comp.eliminated == null ? "" : "# duplicate [" + comp.eliminated + "] "),
								notypes ? "" : comp.comp.otyp.qualifiedName(),
								comp.name, fault);
							first = false;
						} else
							outputfile.printf(", %s",fault);
					}
					// A fault component with no modes still produces an empty line here.
					outputfile.println("");
				}
			}
	    }
	}

}
