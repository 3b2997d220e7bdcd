package com.lanbetix.C2M2L;

import au.com.bytecode.opencsv.CSVReader;

import beaver.Parser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

import org.jmodelica.modelica.compiler.ASTNode;
import org.jmodelica.modelica.compiler.AbstractEquation;
import org.jmodelica.modelica.compiler.AbstractEquationModifier;
import org.jmodelica.modelica.compiler.Access;
import org.jmodelica.modelica.compiler.AccessExp;
import org.jmodelica.modelica.compiler.Algorithm;
import org.jmodelica.modelica.compiler.AndExp;
import org.jmodelica.modelica.compiler.Annotation;
import org.jmodelica.modelica.compiler.AnnotationNode;
import org.jmodelica.modelica.compiler.Argument;
import org.jmodelica.modelica.compiler.ArrayConstructor;
import org.jmodelica.modelica.compiler.ArraySubscripts;
import org.jmodelica.modelica.compiler.BaseClassDecl;
import org.jmodelica.modelica.compiler.BooleanClassDecl;
import org.jmodelica.modelica.compiler.ClassAccess;
import org.jmodelica.modelica.compiler.ClassDecl;
import org.jmodelica.modelica.compiler.ClassModification;
import org.jmodelica.modelica.compiler.ClassRedeclare;
import org.jmodelica.modelica.compiler.ColonSubscript;
import org.jmodelica.modelica.compiler.Comment;
import org.jmodelica.modelica.compiler.CompleteModification;
import org.jmodelica.modelica.compiler.Component;
import org.jmodelica.modelica.compiler.ComponentAccess;
import org.jmodelica.modelica.compiler.ComponentDecl;
import org.jmodelica.modelica.compiler.ComponentModAnnotationNode;
import org.jmodelica.modelica.compiler.ComponentModification;
import org.jmodelica.modelica.compiler.ComponentRedeclare;
import org.jmodelica.modelica.compiler.ConditionalAttribute;
import org.jmodelica.modelica.compiler.ConnectClause;
import org.jmodelica.modelica.compiler.Connector;
import org.jmodelica.modelica.compiler.Constant;
import org.jmodelica.modelica.compiler.ConstrainingClause;
import org.jmodelica.modelica.compiler.Dot;
import org.jmodelica.modelica.compiler.Each;
import org.jmodelica.modelica.compiler.Element;
import org.jmodelica.modelica.compiler.ElseEquation;
import org.jmodelica.modelica.compiler.Encapsulated;
import org.jmodelica.modelica.compiler.EndDecl;
import org.jmodelica.modelica.compiler.EnumClassDecl;
import org.jmodelica.modelica.compiler.EqExp;
import org.jmodelica.modelica.compiler.Equation;
import org.jmodelica.modelica.compiler.Exp;
import org.jmodelica.modelica.compiler.ExpSubscript;
import org.jmodelica.modelica.compiler.ExtendsClause;
import org.jmodelica.modelica.compiler.ExtendsClauseShortClass;
import org.jmodelica.modelica.compiler.ExternalClause;
import org.jmodelica.modelica.compiler.Final;
import org.jmodelica.modelica.compiler.ForClauseE;
import org.jmodelica.modelica.compiler.ForIndex;
import org.jmodelica.modelica.compiler.ForIndexDecl;
import org.jmodelica.modelica.compiler.FormattedPrettyPrinter;
import org.jmodelica.modelica.compiler.FullClassDecl;
import org.jmodelica.modelica.compiler.FunctionArguments;
import org.jmodelica.modelica.compiler.FunctionCall;
import org.jmodelica.modelica.compiler.IdDecl;
import org.jmodelica.modelica.compiler.IfEquation;
import org.jmodelica.modelica.compiler.IfWhenElseEquation;
import org.jmodelica.modelica.compiler.ImportClause;
import org.jmodelica.modelica.compiler.ImportClauseQualified;
import org.jmodelica.modelica.compiler.ImportClauseRename;
import org.jmodelica.modelica.compiler.ImportClauseUnqualified;
import org.jmodelica.modelica.compiler.Inner;
import org.jmodelica.modelica.compiler.Input;
import org.jmodelica.modelica.compiler.IntegerClassDecl;
import org.jmodelica.modelica.compiler.IntegerLitExp;
import org.jmodelica.modelica.compiler.LibraryList;
import org.jmodelica.modelica.compiler.List;
import org.jmodelica.modelica.compiler.MPackage;
import org.jmodelica.modelica.compiler.MType;
import org.jmodelica.modelica.compiler.Model;
import org.jmodelica.modelica.compiler.ModelicaCompiler;
import org.jmodelica.modelica.compiler.Modification;
import org.jmodelica.modelica.compiler.NamedArgument;
import org.jmodelica.modelica.compiler.Opt;
import org.jmodelica.modelica.compiler.Outer;
import org.jmodelica.modelica.compiler.PN_ComponentRedeclare;
import org.jmodelica.modelica.compiler.Parameter;
import org.jmodelica.modelica.compiler.ParseAccess;
import org.jmodelica.modelica.compiler.ParseAnnotation;
import org.jmodelica.modelica.compiler.ParserHandler;
import org.jmodelica.modelica.compiler.Partial;
import org.jmodelica.modelica.compiler.PrettyPrinter;
import org.jmodelica.modelica.compiler.Program;
import org.jmodelica.modelica.compiler.PublicVisibilityType;
import org.jmodelica.modelica.compiler.RangeExp;
import org.jmodelica.modelica.compiler.RealClassDecl;
import org.jmodelica.modelica.compiler.RealLitExp;
import org.jmodelica.modelica.compiler.Redeclare;
import org.jmodelica.modelica.compiler.Replaceable;
import org.jmodelica.modelica.compiler.ShortClassDecl;
import org.jmodelica.modelica.compiler.SourceRoot;
import org.jmodelica.modelica.compiler.StoredDefinition;
import org.jmodelica.modelica.compiler.StringComment;
import org.jmodelica.modelica.compiler.StringLitExp;
import org.jmodelica.modelica.compiler.Subscript;
import org.jmodelica.modelica.compiler.TypePrefixFlow;
import org.jmodelica.modelica.compiler.TypePrefixInputOutput;
import org.jmodelica.modelica.compiler.TypePrefixVariability;
import org.jmodelica.modelica.compiler.ValueModification;
import org.jmodelica.modelica.compiler.Within;
import org.jmodelica.util.CompilerException;
import org.jmodelica.util.OptionRegistry;

/**
 * Rewrite a Modelica library, wrapping classes with power connectors and parametric faults
 * in shells that add FAME fault components.
 */

public class FF5 extends LibraryProgram {

    /**
     * Separates the entries of a fault-file list: ";" on Windows and ":" elsewhere, matching the
     * platform path separator. The GUI joins its list with it and readFaults splits on it, so a
     * path that contains this character is read as two entries.
     */
    static String separator_character = System.getProperty("os.name").startsWith("Windows") ? ";" : ":";

    /**
     * Text placed before a renamed top-level package name; with rename_suffix it turns, for
     * example, Lib into XLib_F when the prefix is X and the suffix is _F.
     */
    String  rename_prefix = "";
    /**
     * Text placed after a renamed package name; a null value from the options is treated as empty
     * by translateProgram and Copier.
     */
    String  rename_suffix = "";
    /**
     * Dot-separated list of top-level package names to rename, e.g. "Lib.Other" names the two
     * packages Lib and Other; null turns renaming off both in the listing and in the copied files.
     */
    String  renames = null;
    /**
     * Non-null only when -listing-file was given and could be opened; translateProgram writes one
     * line per faulted class to it and closes it when done.
     */
    PrintWriter listing_file = null;
    /**
     * The initial value is always overwritten in the constructor by whether
     * -fault-amount-is-parameter was given; it selects the AmountAsParameter variants of the FAME
     * damper, bridge and parametric base classes.
     */
    boolean fault_amount_is_parameter = true;

    //
    // Command-line parsing and program entry
    //

    public FF5(ArgsParser args) {
        super(args);
        // Each rename setting is read from a system property, with the matching command-line
        // option handed in as the default value, so a set property takes the place of the option.
        renames = args.property("com.lanbetix.C2M2L.renames", args.opt("renames"));
        rename_suffix = args.property("com.lanbetix.C2M2L.rename_suffix", args.opt("rename_suffix"));
        rename_prefix = args.property("com.lanbetix.C2M2L.rename_prefix", args.opt("rename_prefix"));
        String listing_file_name = args.opt("listing-file");
        // The listing file is opened at start-up; if opening fails the error is logged,
        // listing_file stays null and the run goes on without a listing.
        if (listing_file_name != null) {
            try {
                listing_file = new PrintWriter(listing_file_name);
                info("Generating faults listing to %s", listing_file_name);
            } catch (IOException x) {
                error(x, "Can't open specified -listing-file %s for write.\n", listing_file_name);
            }
        }
        // Only the presence of the option matters here; any value given with it is ignored.
        fault_amount_is_parameter = (args.opt("fault-amount-is-parameter") != null);
    }

    public static void main(String[] clargs) {
        // Any failure, including a wrong count of positional arguments, is printed to standard
        // error, after which main returns normally.
        ArgsParser args = new ArgsParser(clargs);
        try {
            FF5 app = new FF5(args);
            // The running instance is stored in DamperType's static app field before any
            // translation starts.
            DamperType.app = app;
            // Without -nogui the window takes over and translation starts only from its Convert
            // button; otherwise the single positional argument names the input library.
            if (args.opt("nogui") == null) {
                app.showGUI(args);
            } else {
                // A null output directory makes translateLibrary write into the current working
                // directory.
                String outputdirectory = args.opt("outputdirectory");
                if (args.nargs() != 1) {
                    throw new FileNotFoundException("exactly one input directory must be specified.");
                }
                // Without -faults this stays null, so no parametric fault file is read at all.
                String faultslist = args.opt("faults");
                // The version text ends up in the header line of every copied file and, in the
                // GUI, in the window title.
                String version = args.property("com.lanbetix.C2M2L.SVNVERSION", "unknown");
                app.translateLibrary(version, args.arg(0), outputdirectory, faultslist);
            }
        } catch (Exception x) {
            x.printStackTrace(System.err);
        }
    }

    /**
     * Mutable holder for the two chosen paths, needed because the anonymous listeners below can
     * only capture final locals yet must record new choices; both fields are null until chosen.
     */
    private static class InputOutput {
        public File input_directory;
        public File output_directory;
    }

    private void showGUI(ArgsParser args) {
        String version = args.property("com.lanbetix.C2M2L.SVNVERSION", "unknown");

        final InputOutput io = new InputOutput();
        io.input_directory = null;
        io.output_directory = null;
        // Holds the paths of the parametric fault CSV files; its entries are joined with
        // separator_character when conversion starts.
        final DefaultListModel listmodel = new DefaultListModel();
        final JList faultfilelist = new JList(listmodel);
        final JFrame frame = new JFrame("FAME Modelica Library Fault-Augmentor [version " + version + "]");
        // Closing the window ends the whole JVM, including a translation still running.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JPanel toplevel = new JPanel();
        frame.getContentPane().add(toplevel, BorderLayout.CENTER);
        toplevel.setLayout(new BoxLayout(toplevel, BoxLayout.Y_AXIS));

        final JFileChooser inputchooser = new JFileChooser();
        inputchooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        inputchooser.setFileFilter(new FileFilter() {
            // Shows directories that contain a package.mo and ordinary files ending in .mo, the
            // two forms a Modelica library can take.
            public boolean accept(File f) { return (f.isDirectory() && (new File(f, "package.mo")).exists()) || (! f.isDirectory() && f.getName().endsWith(".mo")); }
            public String getDescription() { return "Modelica libraries"; }
        });
        final JFileChooser outputchooser = new JFileChooser();
        outputchooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        Box buttons = Box.createHorizontalBox();
        final JButton inputButton = new JButton("Select input library");
        final JButton outputButton = new JButton("Select output directory");
        final JButton convertButton = new JButton("Convert library");
        // Conversion stays disabled until both an input library and an output directory have been
        // chosen.
        convertButton.setEnabled(false);
        inputButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                int returnVal = inputchooser.showDialog(frame, "Input Library");
                // The earlier input is dropped before the dialog result is checked, so cancelling,
                // or typing a path that does not exist, leaves no input selected while the button
                // label still shows the old path.
                io.input_directory = null;
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File lib = inputchooser.getSelectedFile();
                    if (lib.exists()) {
                        // Choosing a package.mo file selects the directory holding it, so both
                        // ways of picking a directory library end in the same path.
                        if (lib.getName().equals("package.mo")) {
                            lib = lib.getParentFile();
                        }
                        io.input_directory = lib;
                        inputButton.setText(lib.getAbsolutePath());
                    }
                }
                // Recomputed after every dialog so the Convert button tracks whether both paths
                // are set.
                convertButton.setEnabled((io.input_directory != null) && (io.output_directory != null));
            }
        });
        outputButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                int returnVal = outputchooser.showDialog(frame, "Output Directory");
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    io.output_directory = outputchooser.getSelectedFile();
                    outputButton.setText(io.output_directory.getAbsolutePath());
                } else {
                    // Cancelling the output dialog clears the output choice as well.
                    io.output_directory = null;
                }
                convertButton.setEnabled((io.input_directory != null) && (io.output_directory != null));
            }
        });
        convertButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // Both paths must be set; otherwise a click does nothing.
                if (io.input_directory != null && io.output_directory != null) {
                    try {
                        // The list is joined into one string, e.g. entries a.csv and b.csv give
                        // "a.csv:b.csv" on Linux; an empty list gives "" rather than null, so
                        // readFaults is still called.
                        String faultslist = "";
                        for (int i = 0; i < listmodel.getSize(); i++) {
                            if (i > 0) {
                                faultslist += separator_character;
                            }
                            faultslist += (String)listmodel.getElementAt(i);
                        }
                        // Runs on the Swing event thread, so the window neither repaints nor
                        // responds until the whole library has been translated and copied.
                        translateLibrary(version, io.input_directory.getAbsolutePath(), io.output_directory.getAbsolutePath(), faultslist);
                        JOptionPane.showMessageDialog(frame,  "Conversion completed.");
                        // After success both paths are cleared and Convert is disabled, so a
                        // further conversion needs fresh choices; the fault list is kept.
                        io.input_directory = null;
                        io.output_directory = null;
                        convertButton.setEnabled(false);
                    } catch (IOException x) {
                        x.printStackTrace(System.err);
                    }
                }
            }
        });
        buttons.add(inputButton);
        buttons.add(outputButton);
        buttons.add(Box.createHorizontalGlue());
        buttons.add(convertButton);
        toplevel.add(buttons);

        Box faults = Box.createVerticalBox();
        Border bdr = LineBorder.createBlackLineBorder();
        faults.setBorder(bdr);

        // Entries of the -faults option are preloaded into the list, split on the platform
        // separator.
        String fargs = args.opt("faults");
        if (fargs != null) {
            for (String f : fargs.split(separator_character)) {
                listmodel.addElement(f);
            }
        }
        faultfilelist.setLayoutOrientation(JList.VERTICAL);
        faultfilelist.setVisibleRowCount(3);
        // A very large preferred width with a fixed height of 80 lets the list stretch across its
        // box.
        faultfilelist.setPreferredSize(new Dimension(Integer.MAX_VALUE, 80));
        Box faultlistcontrols = Box.createHorizontalBox();
        faultlistcontrols.setMaximumSize(new Dimension(Integer.MAX_VALUE, 50));
        faultlistcontrols.add(new JLabel("Parametric Fault Lists"));
        faultlistcontrols.add(Box.createHorizontalGlue());
        JButton addbutton = new JButton("Add file");
        final JFileChooser faultschooser = new JFileChooser();
        faultschooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        faultschooser.setFileFilter(new FileFilter() {
            public boolean accept(File f) { return f.getName().endsWith(".csv"); }
            public String getDescription() { return "Parametric fault list"; }
        });
        addbutton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                int returnVal = faultschooser.showDialog(frame, "Faults File");
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File f = faultschooser.getSelectedFile();
                    // Only existing files ending in .csv are added, by canonical path; nothing
                    // stops the same file being added twice, and readFaults would then read it
                    // twice.
                    if (f.exists() && f.getName().endsWith(".csv")) {
                        try {
                            listmodel.addElement(f.getCanonicalPath());
                        } catch (IOException x) {
                            error(x, "Unexpected IOException attempting to access " + f);
                        }
                    }
                }
            }
        });
        faultlistcontrols.add(addbutton);
        final JButton removebutton = new JButton("Remove file");
        removebutton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // Each selected entry is removed by value; the button is then disabled until the
                // selection listener sees a new selection.
                for (Object o : faultfilelist.getSelectedValues()) {
                    listmodel.removeElement(o);
                }
                removebutton.setEnabled(false);
            }
        });
        faultfilelist.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                // Remove is enabled exactly when at least one row is selected.
                int [] selected = faultfilelist.getSelectedIndices();
                removebutton.setEnabled(selected.length > 0);
            }

        });
        faultlistcontrols.add(removebutton);
        faults.add(faultlistcontrols);
        faults.add(faultfilelist);
        toplevel.add(faults);

        JTextArea logdisplay = new JTextArea();
        // The logger is handed the text area, which is shown in a scroll pane below the fault
        // list.
        logger.addTextArea(logdisplay);
        JScrollPane scroller = new JScrollPane(logdisplay,
                                               JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                               JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
                                               );
        toplevel.add(scroller);

        // The frame takes this 700 by 400 preferred size when packed.
        toplevel.setPreferredSize(new Dimension(700, 400));
        frame.pack();
        frame.setVisible(true);
    }

    private void translateLibrary(String version, String inputlibrarypath, String outputdirectorypath, String faultslist) throws IOException {
        // Checks the paths, reads the fault lists, computes the shell classes and then copies the
        // library; each step uses the result of the one before.
        File inputlibrary = new File(inputlibrarypath);
        // A missing input library ends the call with FileNotFoundException before anything is
        // created.
        if (! inputlibrary.exists()) {
            throw new FileNotFoundException("Specified input library '" + inputlibrary + "' doesn't exist!");
        }
        File outputdirectory;
        // A missing output directory is created together with its parents; an ordinary file of
        // that name is rejected; with no path the current directory is used.
        if (outputdirectorypath != null) {
            outputdirectory = new File(outputdirectorypath);
            if ( ! outputdirectory.exists()) {
                outputdirectory.mkdirs();
            } else if ( ! outputdirectory.isDirectory()) {
                throw new FileNotFoundException("Specified output directory '" + outputdirectory + "' already exists as an ordinary file.");
            }
        } else {
            outputdirectory = new File(".");
        }
        // Stays null without fault lists, which RewriteClasses treats as no parametric faults at
        // all.
        Map<String, FaultInfo> specific_faults = null;
        if (faultslist != null) {
            specific_faults = readFaults(faultslist);
        }
        // Null when reading or scanning the library failed; the copy below still runs with that
        // null map.
        Map<String, FullClassDecl> rewrites = translateLibrary(inputlibrary, specific_faults, renames, rename_prefix, rename_suffix);
        // The rewritten shells are handed to the parser through FullClassDecl while the library is copied.
        Copier c = new Copier(version, inputlibrary, outputdirectory, logger, renames, rename_prefix, rename_suffix);
        try {
            // The map stays visible to every parse only while it is set, so it is cleared right
            // after the walk; a failure inside walk exits the process with status 1, also when
            // started from the GUI.
            FullClassDecl.c2m2l_2_rewrites = rewrites;
            c.walk();
            FullClassDecl.c2m2l_2_rewrites = null;
        }
        catch (Exception x) {
            logger.error(x, "can't walk tree at %s to output %s", inputlibrary, outputdirectory);
            System.exit(1);
        }
    }

    /**
     * One row of a fault CSV: the fault's name, the qualified model name, the parameter name, its
     * type text and the parsed change expression, which becomes the value of y for that fault in
     * the generated parametric class.
     */
    private static class FaultInfo {
        public String fault_name = null;
        public String model_name = null;
        public String param_name = null;
        public String param_type = null;
        public Exp    equation = null;
    }

    private Map<String, FaultInfo> readFaults(String faultsfile) {
        // Keyed by "model/parameter", e.g. "Lib.Motor/R"; a later row with the same key, from any
        // file, replaces an earlier one.
        HashMap<String, FaultInfo> m = new HashMap<String, FaultInfo>();
        ParserHandler ph = new ParserHandler();
        // Numbers rows for the messages below and keeps counting from one file into the next.
        int counter = 0;
        String[] filenames = faultsfile.split(separator_character);
        for (String filename : filenames) {
            // Reset for each file, so every file must begin with its own header row.
            boolean seen_header = false;
            // The try-with-resources closes the reader whether or not the rows are read without
            // error.
            try (CSVReader r = new CSVReader(new FileReader(filename))) {
                for (String[] fault : r.readAll()) {
                    counter++;
                    // After the header, a row with fewer than five fields is skipped; fields
                    // beyond the fifth are ignored.
                    if (seen_header && fault.length < 5) {
                        // A blank or short row is logged and left out like one that fails to parse.
                        logger.error(null, "Too few fields on line " + counter + " of " + filename + ".  Ignoring it.");
                    } else if (seen_header) {
                        FaultInfo f = new FaultInfo();
                        f.fault_name = fault[0];
                        f.model_name = fault[1];
                        f.param_name = fault[2];
                        f.param_type = fault[3];
                        try {
                            // The fifth field is parsed as a Modelica expression such as u*1.5; a
                            // parse failure drops only that row.
                            f.equation = ph.parseModelicaExpString(fault[4]);
                            m.put(f.model_name + "/" + f.param_name, f);
                            logger.debug(filename + ":  parametric fault '" + f.fault_name + "' for " + f.model_name + "/" + f.param_name);
                        } catch (Exception x) {
                            logger.error(x, "Error parsing equation on line " + counter + " of " + filename + ".  Ignoring it.");
                        }
                    } else {
                        // Check that the header is well-formed
                        assert((fault[0].equals("fault")) &&
                               (fault[1].equals("component")) &&
                               (fault[2].equals("parameter")) &&
                               (fault[3].equals("type")) &&
                               (fault[4].equals("change")));
                        // With assertions disabled the first row is taken as the header without
                        // any check, so a file lacking a header loses its first fault.
                        seen_header = true;
                    }
                }
            } catch (IOException x) {
                // A file that cannot be opened or read is logged and skipped; the remaining files
                // are still read.
                error(x, "Specified faults file " + filename + " does not exist!");
            }
        }
        // Never null; the map is empty when no usable rows were found.
        return m;
    }

    // Returns the rewritten shell classes, keyed by qualified class name

    private Map<String, FullClassDecl> translateLibrary(File input, Map<String, FaultInfo> specific_faults, String renames, String rename_prefix, String rename_suffix) {
        // A synthetic package named <top> collects the classes that buildtree reads from the
        // input, so the whole library can be handed to one Program.
        FullClassDecl toppkg = new FullClassDecl();
        toppkg.setRestriction(new MPackage());
        toppkg.setName(new IdDecl("<top>"));
        try {
            debug("input for augmentation is %s", input);
            buildtree(input, toppkg);

            // The program gets a source root and a library list; the input's classes are added
            // further down as one unstructured stored definition.
            Program p = new Program();
            SourceRoot sr = new SourceRoot(p);
            LibraryList libraries = p.getLibraryList();
            sr.setFileName("<top>");
            // The Modelica standard libraries take their sibling libraries; everything else uses the Modelica path
            if (input.getName().matches("^Modelica( [0-9\\.]+)*$") || input.getName().matches("^ModelicaServices( [0-9\\.]+)*$")) {
                // The patterns accept names such as "Modelica 3.2.1" or "ModelicaServices" but not
                // "ModelicaExtra"; every sibling .mo file or directory holding a package.mo, the
                // input itself included, is registered.
                for (File m : input.getParentFile().listFiles()) {
                    info("looking at potential library %s...", m);
                    if (m.getName().endsWith(".mo") || (m.isDirectory() && (new File(m, "package.mo")).exists())) {
                        libraries.addLibrary(m.getCanonicalPath());

                        info("added %s", m);
                    }
                }
            } else {
                debug("Modelica path is " + getModelicapath());
                // The Modelica path is split on ":" whatever the platform; for each existing
                // directory both the directory itself and each .mo file directly inside it are
                // registered, while a missing one is passed over.
                String [] parts = getModelicapath().split(":");
                for (int i = 0; i < parts.length; i++) {
                    // Library directories that don't exist are skipped
                    File f = new File(parts[i]);
                    if (f.exists() && f.isDirectory()) {
                        p.getLibraryList().addLibraryDirectory(parts[i]);
                        for (File m : f.listFiles()) {
                            info("looking at potential library %s...", m);
                            if (m.getName().endsWith(".mo")) {
                                libraries.addLibrary(m.getCanonicalPath());
                                info("added library %s", m);
                            }
                        }
                    }
                }
            }
            // Logs each library the list can now resolve, with its path.
            for (LibraryList.LibraryDef d : libraries.availableLibraries()) {
                info("Library %s : %s", d, d.path);
            }
            // The top package's classes become the elements of one stored definition with no
            // within clause.
            List<Element> packages = new List<Element>();
            for (ClassDecl c : toppkg.classes()) {
                packages.add(c);
            }
            p.addUnstructuredEntity(new StoredDefinition(new Opt<Within>(), packages));

            // Now call translateProgram to generate rewrites
            return translateProgram(sr, specific_faults, renames, rename_prefix, rename_suffix);
        }
        catch (Exception x) {
            // Any failure while reading, resolving or scanning is logged and turns into a null
            // result.
            error(x, "in translateLibrary(%s)", input);
            return null;
        }

    }

    private Map<String, FullClassDecl> translateProgram(SourceRoot sr, Map<String, FaultInfo> specific_faults, String renames, String rename_prefix, String rename_suffix) throws FileNotFoundException, IOException, beaver.Parser.Exception, CompilerException {
        // The same RewriteClasses instance runs both passes, so what the scan pass records is
        // exactly what the rewrite pass acts on.
        RewriteClasses transmogrifier = new RewriteClasses(specific_faults);
        // Renamed package names are split on dots, e.g. renames "Lib.Other" gives {Lib, Other};
        // only the first segment of a class name is compared against them.
        HashSet<String> renamed_packages = new HashSet<String>();
        if (renames != null) {
            String[] parts = renames.split("\\.");
            for (int i = 0; i < parts.length; i++) {
                renamed_packages.add(parts[i]);
            }
        }

        // Scan phase
        transmogrifier.scan_phase();
        // Only FullClassDecl elements are processed; any other top-level element takes part in
        // neither pass.
        for (StoredDefinition sd : sr.getProgram().getUnstructuredEntitys()) {
            for (Element e : sd.getElements()) {
                if (e instanceof FullClassDecl) {
                    transmogrifier.process((FullClassDecl)e);
                }
            }
        }
        for (String classname : transmogrifier.classes_needing_rewrites.keySet()) {
            debug("%s", classname);
        }

        {
            // For one class the message reads "1 class needing re-writes", for three "3 classes
            // needing re-writes:", and for none "0 classes needing re-writes".
            int count = transmogrifier.classes_needing_rewrites.entrySet().size();
            debug("Scan phase:  %d class%s needing re-writes%s", count, (count == 1) ? "" : "es", (count > 1) ? ":" : "");
        }
        // Rewrite phase
        transmogrifier.rewrite_phase();
        // This second walk depends on the scan, since transmogrify builds shells only for names
        // already in classes_needing_rewrites.
        for (StoredDefinition sd : sr.getProgram().getUnstructuredEntitys()) {
            for (Element e : sd.getElements()) {
                if (e instanceof FullClassDecl) {
                    transmogrifier.process((FullClassDecl)e);
                }
            }
        }
        // classes_needing_rewrites is a TreeMap, so the listing runs in sorted name order; ports
        // removed during the rewrite pass are already gone, so it shows what was actually wrapped.
        for (Map.Entry<String, AggregateIssues> k : transmogrifier.classes_needing_rewrites.entrySet()) {
            String classname = k.getKey();
            AggregateIssues issues = k.getValue();
            String faults = "";
            String[] classname_parts = null;
            String renamed_classname = k.getKey();
            // Fault texts are joined with ", " in HashSet order, e.g. "p(OpenConnection,
            // BadConnection, ShortToGround), n__p(Shorted)".
            for (String s : issues.figureFaults()) {
                if (faults.length() > 0) {
                    faults += ", ";
                }
                faults += s;
            }
            // With renames Lib, prefix X and suffix _F, "Lib.Motor" is listed as "XLib_F.Motor"; a
            // name whose first segment is not renamed is listed unchanged.
            if (renames != null) {
                String renp = (rename_prefix == null) ? "" : rename_prefix;
                String rens = (rename_suffix == null) ? "" : rename_suffix;
                classname_parts = classname.split("\\.");
                // Only a name made of nothing but dots splits into no parts.
                if (classname_parts.length < 1) {
                    System.err.println("Very odd classname '" + classname + "', with faults " + faults);
                } else if (renamed_packages.contains(classname_parts[0])) {
                    renamed_classname = renp + classname_parts[0] + rens;
                    for (int i = 1; i < classname_parts.length; i++) {
                        renamed_classname += "." + classname_parts[i];
                    }
                }
            }
            debug("  %s: %s", renamed_classname, faults.trim());
            // Classes with no faults are left out of the listing; each line is flushed as soon as
            // it is written.
            if (listing_file != null && (faults.length() > 0)) {
                listing_file.printf("%s: %s\n", renamed_classname, faults.trim());
                listing_file.flush();
            }
        }
        // The listing file is closed here, at the end of the first translation of the run.
        if(listing_file != null) {
            listing_file.close();
        }

        // This count can be lower than the number scanned, since rewriteClassAsShell returns null
        // for a class left with no faults.
        logger.info("" + transmogrifier.rewritten_classes.size() + " shell classes actually constructed");
        return transmogrifier.rewritten_classes;
    }

    static class DamperType {
        /**
         * input and output hold the names of the generated component's two ports, port_a and
         * port_b as getDamperType sets them; cdecl is the declaration added to the shell.
         */
        public String                    input;
        /**
         * Static link to the running application, set by main.
         */
        static public LibraryProgram     app = null;
        public String                    output;
        public ComponentDecl             cdecl;
        public boolean                   through = false;
        public String                    element_type;  // Electrical, FluidHeat, Rotational, etc.

        public DamperType(ComponentDecl c, String i, String o, String element_type, boolean through_p, ConditionalAttribute ca) {
            // A given conditional attribute is put on the declaration, so the damper or bridge
            // exists under the same condition as the connectors it serves.
            cdecl = c; input = i; output = o; through = through_p; this.element_type = element_type;
            if (ca != null) {
                cdecl.setConditionalAttribute(ca);
            }
        }


        private static class DamperTypeException extends Exception {
            /**
             * Holds a short code: "fluid-no-connector" for a Fluid port without connect equations,
             * or "no-element-type" for a component with no power element type.
             */
            public String msg = "";
            public DamperTypeException(String msg_p) { msg = msg_p; }
        }

        // Build an index list "[_fame_0,_fame_1,...]" with one index per subscript
        private static String transformIndices(ArraySubscripts indices) {
            // With zero subscripts the result is the empty string, so scalar names get no
            // brackets.
            String retval = "";
            int count = indices.getNumSubscript();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    if (retval.length() > 0) {
                        retval += ",";
                    }
                    retval += "_fame_" + i;
                }
                retval = "[" + retval + "]";
            }
            return retval;
        }

        // Form a set of array subscripts, combining the array subscripts of the first component with the subscripts
        // of the other one
        public static ArraySubscripts transformArraySubscripts(Component c, Component other) {
            // Type subscripts come first, then variable subscripts, numbered together from 1; a
            // colon becomes size(name, k), so `Real[2] x[:]` gives [2, size(x,2)]. The result is
            // never null; with no subscripts at all an empty list comes back.
            ArraySubscripts tass = c.comp.getTypeArraySubscripts();
            ArraySubscripts vass = c.comp.getVarArraySubscripts();
            ArraySubscripts combined = new ArraySubscripts();
            if (tass == null && vass == null) {
                return combined;
            }
            int count = 1;
            if (tass != null) {
                for (Subscript s : tass.getSubscripts()) {
                    if (s instanceof ColonSubscript) {
                        FunctionArguments fa = new FunctionArguments();
                        fa.addExp(new AccessExp(new ParseAccess(c.comp.name())));
                        fa.addExp(new IntegerLitExp(Integer.toString(count)));
                        combined.addSubscript(new ExpSubscript(new FunctionCall(new ParseAccess("size"), new Opt(fa))));
                    } else {
                        // Explicit subscripts are added as copies, so the original declaration is
                        // left untouched.
                        combined.addSubscript(s.fullCopy());
                    }
                    count++;
                }
            }
            if (vass != null) {
                for (Subscript s : vass.getSubscripts()) {
                    if (s instanceof ColonSubscript) {
                        FunctionArguments fa = new FunctionArguments();
                        fa.addExp(new AccessExp(new ParseAccess(c.comp.name())));
                        fa.addExp(new IntegerLitExp(Integer.toString(count)));
                        combined.addSubscript(new ExpSubscript(new FunctionCall(new ParseAccess("size"), new Opt(fa))));
                    } else {
                        combined.addSubscript(s.fullCopy());
                    }
                    count++;
                }
            }
            // The other component's subscripts, built the same way with its own name in any size()
            // call, are appended; a bridge between p[3] and q[:] gets [3, size(q,1)].
            if (other != null) {
                ArraySubscripts others = transformArraySubscripts(other, null);
                if (others != null) {
                    for (int i = 0; i < others.getNumSubscript(); i++) {
                        combined.addSubscript(others.getSubscript(i));
                    }
                }
            }
            return combined;
        }

        /**
         * Builds a dotted path to the output port, e.g. "_famefault_p[_fame_0].port_b" for one
         * subscript; null subscripts fall back to the declaration's own variable subscripts.
         */
        public String getOutputName(ArraySubscripts subscripts) {
            String indices = transformIndices(subscripts == null ? cdecl.getVarArraySubscripts() : subscripts);
            return cdecl.name() + indices + "." + output;
        }

        /**
         * Builds the matching path to the input port, e.g. "_famefault_p.port_a" for a scalar
         * declaration.
         */
        public String getInputName(ArraySubscripts subscripts) {
            String indices = transformIndices(subscripts == null ? cdecl.getVarArraySubscripts() : subscripts);
            return cdecl.name() + indices + "." + input;
        }

        private static ConditionalAttribute figureConditionalAttribute(Component c1, Component c2) {
            // Passing the same component twice copies its own condition, or yields null when it
            // has none.
            if (c1 == c2) {
                return c1.comp.hasConditionalAttribute() ? c1.comp.getConditionalAttribute().fullCopy() : null;
            }
            // When only one side has a condition, a copy of that condition is used.
            if (! c1.comp.hasConditionalAttribute()) {
                return c2.comp.hasConditionalAttribute() ? c2.comp.getConditionalAttribute().fullCopy() : null;
            }
            if (! c2.comp.hasConditionalAttribute()) {
                return c1.comp.hasConditionalAttribute() ? c1.comp.getConditionalAttribute().fullCopy() : null;
            }
            // When both sides are conditional, the result holds only when both conditions do, e.g.
            // if a and if b combine into if a and b.
            return new ConditionalAttribute(new AndExp(c1.comp.getConditionalAttribute().getExp().fullCopy(),
                                                       c2.comp.getConditionalAttribute().getExp().fullCopy()));
        }


        // Keep only the modifications that port_a can take: parameters, constants, redeclares and packages
        private static ClassModification FilterPortAMods(ClassModification original, ComponentDecl port) {
            // port_class is the class of the connector component; a component modification
            // survives only when it names a parameter, constant, redeclared or package-typed
            // component of that class, so, for example, a start value on an ordinary connector
            // variable is dropped.
            ClassModification rval = new ClassModification();
            ClassDecl port_class = port.getClassName().findClassDecl();
            for (Argument arg : original.getArgumentsNoTransform()) {
                if (arg instanceof ComponentModification) {
                    Access compname = ((ComponentModification)arg).getName();
                    for (ComponentDecl c : port_class.components()) {
                        if (c.getName().getID().equals(compname.name()) &&
                            (c.isParameter() || c.isConstant() || c.hasRedeclare() || c.getClassName().findClassDecl().isPackage())) {
                                rval.addArgument(arg.fullCopy());
                        }
                    }
                } else {
                    // Arguments that are not component modifications, such as redeclares, are
                    // always kept.
                    rval.addArgument(arg.fullCopy());
                }
            }
            rval.setLocation(original);
            // Null when nothing survives, so the caller then adds no port_a modification.
            return rval.getNumArgument() > 0 ? rval : null;
        }

        public static DamperType getDamperType(String name, Component c, Component other, boolean through, String prefix,
                                               boolean hasConnectEquations, boolean fault_amount_is_parameter) throws DamperTypeException {
            // A component without an element type is no power connector; it ends in the
            // no-element-type exception at the bottom.
            String element_type = c.elementType();
            // Without a second component the condition comes from c alone.
            ConditionalAttribute ca = figureConditionalAttribute(c, (other == null) ? c : other);

            ArraySubscripts arraySubscripts = transformArraySubscripts(c, other);
            // Array dampers need the each prefix on every modification so one value applies to all
            // their elements.
            boolean non_scalar = (arraySubscripts != null && arraySubscripts.getNumSubscript() > 0);
            if (element_type != null) {
                // through selects a bridge placed between two connectors; otherwise a damper
                // placed in series with one connector.
                String element_class = through ? "Bridges" : "Dampers";

                // Modifications for the fault amount and the damper ports
                ClassModification clparms = new ClassModification();
                // amount is set to 0.0 on every generated damper and bridge.
                clparms.addArgument(new ComponentModification(non_scalar ? new Opt(new Each()) : new Opt(), new Opt<Final>(), new ParseAccess("amount"),
                                                              new Opt(new ValueModification(new IntegerLitExp("0.0"))), new Opt()));
                if ( ! through ) {
                    // Pass the component's own modifications on to the damper ports
                    Modification m = c.comp.getModification();
                    if (m != null && m instanceof CompleteModification) {
                        ClassModification cm = ((CompleteModification)m).getClassModification();
                        if (cm != null) {
                            // port_b receives an unfiltered copy of the whole modification, e.g.
                            // p(v(start=0)) yields port_b(v(start=0)), while port_a gets only what
                            // FilterPortAMods keeps.
                            clparms.addArgument(new ComponentModification(non_scalar ? new Opt(new Each()) : new Opt(), new Opt<Final>(), new ParseAccess("port_b", new Opt<ArraySubscripts>()),
                                                                          new Opt(new CompleteModification(cm.fullCopy(), new Opt<ValueModification>())), new Opt<StringComment>()));
                            ClassModification port_a_mods = FilterPortAMods(cm, c.comp);
                            if (port_a_mods != null) {
                                clparms.addArgument(new ComponentModification(non_scalar ? new Opt(new Each()) : new Opt(), new Opt<Final>(), new ParseAccess("port_a", new Opt<ArraySubscripts>()),
                                                                          new Opt(new CompleteModification(port_a_mods, new Opt<ValueModification>())), new Opt()));
                            }
                        }
                    }
                    // For a component named port this reads medium = port.medium.
                    if (element_type.equals("FluidHeat")) {
                        // The damper's medium is taken from the wrapped component's medium
                        clparms.addArgument(new ComponentModification(non_scalar ? new Opt(new Each()) : new Opt(), new Opt<Final>(), new ParseAccess("medium", new Opt<ArraySubscripts>()),
                                                                      new Opt(new ValueModification(new AccessExp(Dot.makeDot(new ParseAccess(c.comp.name(),
                                                                                                                                              new Opt<ArraySubscripts>()),
                                                                                                                              new ParseAccess("medium", new Opt<ArraySubscripts>())))
                                                                                                    )), new Opt()));
                    }
                }
                // Only Fluid is in fluid_element_types, so a FluidHeat port without connect
                // equations still gets a damper; the modifications built above are discarded when
                // this throws.
                if ( ! hasConnectEquations && (FF5.fluid_element_types.contains(element_type))) {
                    throw new DamperTypeException("fluid-no-connector");
                }

                // An Electrical damper without connect equations and with the amount flag gives
                // ElectricalWithoutConnectEquationsAasP; a Rotational bridge gives
                // RotationalAmountAsParameter with the flag and just Rotational without it. The
                // class is then referenced as FAME.Dampers.<name> or FAME.Bridges.<name>.
                String typename = element_type + (element_class.equals("Dampers") ?
                                                  ("With" + (hasConnectEquations ? "" : "out") + "ConnectEquations") +
                                                      (fault_amount_is_parameter ? "AasP" : "") : (fault_amount_is_parameter ? "AmountAsParameter" : ""));
                // The declaration is named prefix plus name, e.g. _famefault_p, carries the
                // combined subscripts as its variable subscripts and the modifications above;
                // clparms is never null here, so the modification is always present, and the
                // constructor attaches the condition.
                return new DamperType(new ComponentDecl(new Opt<Redeclare>(), new Opt<Final>(), new Opt<Inner>(), new Opt<Outer>(),
                                                        new Opt<Replaceable>(), new Opt<TypePrefixFlow>(), new Opt<TypePrefixVariability>(),
                                                        new Opt<TypePrefixInputOutput>(), new ClassAccess("FAME." + element_class + "." + typename),
                                                        new Opt<ArraySubscripts>(), new PublicVisibilityType(), new IdDecl(prefix + name),
                                                        new Opt<ArraySubscripts>(arraySubscripts.fullCopy()),
                                                        (clparms == null) ? new Opt() : new Opt(new CompleteModification(clparms, new Opt<ValueModification>())), new Opt<ConditionalAttribute>(),
                                                        new Comment(new Opt<StringComment>(),new Opt<Annotation>()),
                                                        new Opt<ConstrainingClause>(),

                                                        new Comment(new Opt<StringComment>(), new Opt<Annotation>())),
                                          "port_a", "port_b", element_type, true, ca);
            }
            // Reached only when elementType() returned null.
            throw new DamperTypeException("no-element-type");
        }
        public static DamperType getDamperType(String name, Component c, Component other, boolean through, String prefix) throws DamperTypeException {
            // Shorthand that assumes no connect equations and an amount that is not a parameter.
            return getDamperType(name, c, other, through, prefix, false, false);
        }
    }


    /**
     * A bridge connecting a pair of power connectors of the same element type.
     */

    private static class ConnectorType {
        public String input;
        public String output;
        public DamperType dt;
        public Component c1, c2;
        public String name;
        /**
         * input and output are the two connector names, dt the bridge built for the pair, and c1
         * and c2 the connectors themselves.
         */
        public ConnectorType(DamperType d, Component p1, Component p2) {
            dt = d;
            c1 = p1; c2 = p2;
            input = p1.comp.name();
            output = p2.comp.name();
            // Case-insensitive sorted pair name, e.g. connectors p and n give "n__p" in either
            // order.
            name = (input.compareToIgnoreCase(output) <= 0) ? (input + "__" + output) : (output + "__" + input);
        }

        // Names are formed from the pair in sorted order, so each unordered pair is bridged only once
        public static java.util.List<ConnectorType> getPowerPairs(Set<Component> comps, boolean fault_amount_is_parameter) {
            // connections holds each bridged pair as an unordered set, so (p, n) and (n, p) count
            // once; every ordered pair is still visited, which is quadratic in the number of
            // connectors.
            HashSet<HashSet<Component>> connections = new HashSet<HashSet<Component>>();
            ArrayList<ConnectorType> thepairs = new ArrayList<ConnectorType>();
            for (Component c1 : comps) {
                String et1 = c1.elementType();
                for (Component c2 : comps) {
                    if (c1 == c2) {
                        continue;
                    }
                    String et2 = c2.elementType();
                    HashSet<Component> pair = new HashSet<Component>();
                    pair.add(c1); pair.add(c2);
                    String ctname = (c1.comp.name().compareToIgnoreCase(c2.comp.name()) <= 0) ? (c1.comp.name() + "__" + c2.comp.name()) : (c2.comp.name() + "__" + c1.comp.name());
                    try {
                        DamperType dt;
                        // A bridge needs both sides to share a non-null element type and a
                        // successful getDamperType; only Electrical pairs are finally kept,
                        // although getDamperType is attempted before the type check for every
                        // shared type.
                        if (et1 != null && et1.equals(et2) && (! connections.contains(pair)) &&
                            ((dt = DamperType.getDamperType(ctname, c1, c2, true, "_famefault_", true, fault_amount_is_parameter)) != null) &&
                            et1.equals("Electrical")) {
                            // Which connector becomes c1, and so the port_a side, follows HashSet
                            // iteration order.
                            thepairs.add(new ConnectorType(dt, c1, c2));
                            connections.add(pair);
                        }
                    } catch (DamperType.DamperTypeException x) {
                        // A pair whose bridge cannot be built is skipped without a message.
                        ;
                    }

                }
            }
            return thepairs;
        }
    }

    private static class AggregateIssues {
        /**
         * ports is never null after construction; parameters maps a parameter name to its fault
         * and is null when none apply. The rewrite pass removes ports whose damper fails, and the
         * listing reads what is left.
         */
        public Set<Component> ports = null;
        public Map<String, FaultInfo> parameters = null;

        public AggregateIssues(Set<Component> power, Map<String, FaultInfo> param_faults) {
            // A null power set is replaced by an empty set, so removePort and figureFaults can
            // always iterate.
            ports = (power == null) ? new HashSet<Component>() : power; parameters = param_faults;
        }

        public void removePort(String name) {
            // Finds the port by declared name; if several share it the last one found is removed,
            // and an unknown name changes nothing.
            Component found = null;
            for (Component c : ports) {
                if (c.comp.name().equals(name)) {
                    found = c;
                }
            }
            if (found != null) {
                ports.remove(found);
            }
        }

        private String figureFault(String element_type) {
            // These mode lists are text for the listing only; an element type not named here gives
            // null, and that port is then left out of figureFaults.
            if (element_type.equals("Electrical")) {
                return "(OpenConnection, BadConnection, ShortToGround)";
            } else if (element_type.equals("Rotational")) {
                return "(Stick, Broken)";
            } else if (element_type.equals("Translational")) {
                return "(Stick, Broken)";
            } else if (element_type.equals("Fluid")) {
                return "(Leak, Rupture)";
            } else if (element_type.equals("FluidHeat")) {
                return "(Leak, Obstruction)";
            } else if (element_type.equals("Thermal")) {
                return "(Leak, Rupture)";
            } else if (element_type.equals("Hydraulic")) {
                return "(Leak, Rupture)";
            } else {
                return null;
            }
        }

        public Set<String> figureFaults() {
            // For Electrical pins p and n and a parametric fault Wear on R, the result holds
            // p(OpenConnection, BadConnection, ShortToGround), n with the same modes,
            // n__p(Shorted) and R(Wear); it is rebuilt from the current ports and parameters on
            // every call.
            HashSet<String> faults = new HashSet<String>();
            for (Component p : ports) {
                String modes = figureFault(p.elementType());
                if (modes != null) {
                    faults.add(p.comp.name() + modes);
                }
            }
            // Pairs are computed with the amount flag false; only their names are used here.
            for (ConnectorType ct : ConnectorType.getPowerPairs(ports, false)) {
                faults.add(ct.name + "(Shorted)");
            }
            if (parameters != null) {
                for (String c : parameters.keySet()) {
                    FaultInfo f = parameters.get(c);
                    faults.add(c + "(" + f.fault_name + ")");
                }
            }
            return faults;
        }
    }

    /**
     * Element types whose ports need connect equations before a damper may be added; only Fluid is
     * present.
     */
    public static HashSet<String> fluid_element_types = new HashSet<String>();
    static {
        fluid_element_types.add("Fluid");
    }

    /**
     * How a kind of generated component takes part in a fault, as recorded in Settings.
     */
    public enum Participation { ON, OFF, PROPORTIONAL, INVERSE };

    /**
     * Two-phase transmogrifier: the scan phase records classes needing shells, the rewrite phase builds them.
     */
    private class RewriteClasses extends Transmogrifier {
        /**
         * Null when no fault lists were given.
         */
        public Map<String, FaultInfo> specific_faults = null;
        /**
         * Filled during the scan pass and read during the rewrite pass; the TreeMap keeps class
         * names sorted.
         */
        public Map<String, AggregateIssues> classes_needing_rewrites = new TreeMap<String, AggregateIssues>();
        /**
         * Shells built in the rewrite pass, keyed by the qualified name of the class each one
         * replaces; returned to translateLibrary.
         */
        public Map<String, FullClassDecl> rewritten_classes = new HashMap<String, FullClassDecl>();
        /**
         * Two distinct sentinel objects; phase is compared with them by identity.
         */
        private Object SCAN_PHASE = new Object();
        private Object REWRITE_PHASE = new Object();

        /**
         * Starts in the scan phase; translateProgram still sets the phase explicitly before each
         * walk.
         */
        private Object phase = SCAN_PHASE;
        public void scan_phase() { phase = SCAN_PHASE; }
        public void rewrite_phase() { phase = REWRITE_PHASE; }

        class Settings {
            public Participation dampers;        // participation of dampers in this fault
            public Participation bridges;        // participation of bridges in this fault
            public Participation attenuators;    // participation of attenuators for Real ports
            Set<String> domains;
            /**
             * Records the participation of dampers, bridges and attenuators and the element types,
             * or domains, the fault applies to; Nominal is given no domains.
             */
            Settings(Participation d, Participation b, Participation a, String... where) {
                dampers = d; bridges = b; attenuators = a; domains = new HashSet<String>(Arrays.asList(where));
            }
        }

        // Looks fault names up by the part before the first underscore
        class FaultNameAwareHashmap<K, V> extends HashMap<K,V> {
            /**
             * Only get strips a suffix, e.g. get("Leak_2") finds the Leak entry; put and
             * containsKey use the key as given, and a non-String key fails the assertion with
             * assertions on or the cast otherwise.
             */
            @Override
            public V get(Object faultname) {
                assert(faultname instanceof String);
                if (((String)faultname).contains("_")) {
                    int index = ((String)faultname).indexOf("_");
                    String k  = ((String)faultname).substring(0, index);
                    return super.get(k);
                } else {
                    return super.get(faultname);
                }
            }
        }

        FaultNameAwareHashmap<String, Settings> faults_to_settings = new FaultNameAwareHashmap<String, Settings>();

        public RewriteClasses(Map<String, FaultInfo> specific_faults) {
            // Fills the fault-name table, e.g. Leak covers Fluid, FluidHeat, Hydraulic and Thermal
            // with proportional damper participation and everything else off.
            this.specific_faults = specific_faults;
            faults_to_settings.put("Nominal",    new Settings(Participation.OFF, Participation.OFF, Participation.OFF));
            faults_to_settings.put("Stick",      new Settings(Participation.PROPORTIONAL, Participation.OFF, Participation.OFF, "Rotational", "Translational"));
            faults_to_settings.put("Broken",     new Settings(Participation.ON, Participation.OFF, Participation.OFF, "Fluid", "Hydraulic"));
            faults_to_settings.put("Leak",       new Settings(Participation.PROPORTIONAL, Participation.OFF, Participation.OFF, "Fluid", "FluidHeat", "Hydraulic", "Thermal"));
            faults_to_settings.put("Rupture",    new Settings(Participation.ON, Participation.OFF, Participation.OFF, "Fluid", "Hydraulic", "Thermal"));
            faults_to_settings.put("Obstruction",new Settings(Participation.ON, Participation.OFF, Participation.OFF, "FluidHeat"));
            faults_to_settings.put("BadConnection",  new Settings(Participation.PROPORTIONAL, Participation.OFF, Participation.OFF, "Electrical"));
            faults_to_settings.put("ShortToGround",  new Settings(Participation.PROPORTIONAL, Participation.OFF, Participation.OFF, "Electrical"));
            faults_to_settings.put("OpenConnection", new Settings(Participation.ON, Participation.OFF, Participation.OFF, "Electrical"));
        }

        /**
         * Replace accesses to the target component with accesses to the replacement component,
         * followed by the replacement tail and the rest of the original access.
         */
        public class AccessReplacer extends EquationWalker {
            /**
             * targetcomp and target are the component whose accesses are redirected and its name;
             * replacementcomp and replacementname are what takes its place, and replacementtail is
             * the member inserted after it, such as port_b or y.
             */
            private ComponentDecl targetcomp;
            private String target;
            private ComponentDecl replacementcomp;
            private String         replacementname;
            private String         replacementtail;
            private Stack<AbstractEquation> equationStack = new Stack<AbstractEquation>();

            @Override
            public void walk(AbstractEquation e) {
                // Each equation stays on the stack while its contents are walked and is popped
                // afterwards, so the stack follows the nesting of equations.
                equationStack.push(e);
                super.walk(e);
                equationStack.pop();
            }

            public AccessReplacer(ComponentDecl target, ComponentDecl replacement, String rcomp) {
                targetcomp = target; this.target = target.name();
                replacementcomp = replacement; replacementname = replacement.name();
                replacementtail = rcomp;
            }

            private java.util.List<String> getTail(Access a) {
                // Returns the segments after the first, e.g. p.v gives [v] and a plain p an empty
                // list.
                ArrayList<String> l = new ArrayList<String>();
                String[] names = a.qualifiedName().split("\\.");
                for (int i = 1; i < names.length; i++) {
                    l.add(names[i]);
                }
                return l;
            }

            @Override
            protected Access affectAccess(Access original) {
                // Only an access whose first segment equals the target name is redirected: with
                // tail port_b, p.v becomes _famefault_p.port_b.v, and with tail y a plain R
                // becomes _famefault_R.y.
                String head = getFirstElementName(original);
                java.util.List<String> tail = getTail(original);
                if (target.equals(head)) {
                    List<Access> newlist = new List<Access>();
                    Opt<ArraySubscripts> optsubscripts = new Opt<ArraySubscripts>();
                    // Subscripts on the first segment move to the replacement, so p[2].i becomes
                    // _famefault_p[2].port_b.i; a copy is used so the original access is left as
                    // it was.
                    ArraySubscripts s = original.getFirstAccess().arraySubscripts();
                    if (s != null) {
                        ArraySubscripts news = s.fullCopy();
                        news.setLocation(s);
                        optsubscripts = new Opt<ArraySubscripts>(news);
                    }
                    ParseAccess newhead = new ParseAccess(this.replacementname, optsubscripts);
                    newlist.add(newhead);
                    // A null tail puts the original tail straight after the replacement name.
                    if (replacementtail != null) {
                        Access newtail = new ParseAccess(this.replacementtail);
                        newlist.add(newtail);
                    }
                    if (tail != null && tail.size() > 0) {
                        for (int i = 0; i < tail.size(); i++) {
                            newlist.add(new ParseAccess(tail.get(i)));
                        }
                    }
                    Dot newaccess = new Dot(newlist);
                    // The new Dot takes the original's source location, so later messages point at
                    // the original text.
                    newaccess.setLocation(original);
                    return newaccess;
                } else {
                    return original;
                }
            }
        }


        /**
         * Say if a component appears in any connect equation.
         */
        public class ConnectEquationScanner extends EquationWalker {
            /**
             * Set once any connect equation mentions the target and never reset; a fresh scanner
             * is created for each component.
             */
            public boolean hasConnectEquations = false;
            private Stack<AbstractEquation> equationStack = new Stack<AbstractEquation>();
            private String                  target;

            @Override
            public void walk(AbstractEquation e) {
                equationStack.push(e);
                super.walk(e);
                equationStack.pop();
            }

            public ConnectEquationScanner(ComponentDecl target) {
                this.target = target.name();
            }

            @Override
            protected Access affectAccess(Access original) {
                String head = getFirstElementName(original);
                if (target.equals(head)) {
                    // Only accesses met while a ConnectClause is the innermost equation on the
                    // stack count; a mention in an ordinary equation leaves the flag false.
                    if (equationStack.peek() instanceof ConnectClause) {
                        hasConnectEquations = true;
                    }
                }
                // The scanner changes nothing; every access is returned as it came.
                return original;
            }
        }


        /**
         *  Fully qualify names in equations copied from a superclass that are neither components
         *  nor classes known in that superclass.
         */
        public class NonLocalExpander extends EquationWalker {
            /**
             * componentNames and classNames are the names that resolve inside the superclass
             * target; any other first segment counts as non-local and is qualified.
             */
            private Stack<AbstractEquation> equationStack = new Stack<AbstractEquation>();
            private Set<String> componentNames;
            private Set<String> classNames;
            private FullClassDecl target;
            private FullClassDecl subclass;

            @Override
            public void walk(AbstractEquation e) {
                equationStack.push(e);
                super.walk(e);
                equationStack.pop();
            }

            public NonLocalExpander(FullClassDecl target, FullClassDecl subclass) {
                componentNames = Component.componentsForClass(target, "", false, true, null, null, target, null).keySet();
                this.target = target;
                this.classNames = getClassNames(target, 0);
                this.subclass = subclass;
            }

            private Set<String> getClassNames(ClassDecl t, int level) {
                // Starts with the classes nested in t and the names that t's own imports
                // introduce.
                HashSet<String> retval = new HashSet<String>();
                for (ClassDecl c : t.classes()) {
                    retval.add(c.name());
                }
                for (ImportClause c : t.imports()) {
                    // These may not be recorded with fully-qualified names, e.g., if they are Unqualified
                    if (c instanceof ImportClauseRename) {
                        // A rename import adds its alias, e.g. import U = A.B adds U; a qualified
                        // import A.B.C adds C.
                        retval.add(((ImportClauseRename)c).getIdDecl().getID());
                    } else if (c instanceof ImportClauseQualified) {
                        String[] names = ((ImportClauseQualified)c).getPackageName().toString().split("\\.");
                        retval.add(names[names.length-1]);
                    } else {
                        // Other imports resolve their target and add its simple name; one that
                        // cannot be resolved is only logged.
                        ClassDecl importc = c.findClassDecl();
                        if ( ! importc.isUnknown() ) {
                            retval.add(importc.name());
                        } else {
                            debug("%s %s not found while working on %s", c.getClass(), c.getPackageName(), target.qualifiedName());
                        }
                    }
                }

                // Add the imports of each enclosing class, then the class names of the superclasses
                ASTNode p = t.getParent();
                // Climbs to each enclosing FullClassDecl and adds the names its imports introduce,
                // but not its nested classes; once no enclosing class is left, t's superclasses
                // are searched recursively and the set is returned.
                while (true) {
                    while (p != null && ! (p instanceof FullClassDecl)) {
                        p = p.getParent();
                    }

                    if (p == null) {
                        for (ExtendsClause c : t.superClasses()) {
                            ClassDecl superc = c.getSuper().findClassDecl();
                            if (superc.isUnknown()) {
                                // A superclass that the normal lookup misses is tried once more by
                                // simple name from t.
                                superc = t.simpleLookupClass(superc.name());
                            }
                            if ( ! superc.isUnknown() ) {
                                Set<String> names = getClassNames(superc, level+1);
                                retval.addAll(names);
                            } else {
                                error(null, "Can't find class %s, referenced as a superclass for %s", superc.name(), t.qualifiedName());
                            }
                        }
                        return retval;
                    }

                    for (ImportClause c : ((ClassDecl)p).imports()) {
                        ClassDecl importc = c.getPackageName().findClassDecl();
                        // For enclosing imports, an unresolved qualified or rename import still
                        // contributes its last segment or its alias; a resolved one adds its alias
                        // or the resolved class's name.
                        if ( importc.isUnknown() && (c instanceof ImportClauseQualified) ){
                            String[] names = ((ImportClauseQualified)c).getPackageName().toString().split("\\.");
                            retval.add(names[names.length-1]);
                        } else if ( importc.isUnknown() && (c instanceof ImportClauseRename)) {
                            retval.add(((ImportClauseRename)c).getIdDecl().getID());
                        } else if ( ! importc.isUnknown() ) {
                            if (c instanceof ImportClauseRename) {
                                retval.add(((ImportClauseRename)c).getIdDecl().getID());
                            } else {
                                retval.add(importc.name());
                            }
                        } else {
                            debug("%s %s not found while working on %s", c.getClass(), c.getPackageName(), target.qualifiedName());
                        }
                    }
                    p = p.getParent();
                }
            }


            private String[] getTail(Access a) {
                // e.g. "a.b.c" gives [b, c]; a single name gives null rather than an empty array.
                String[] names = a.qualifiedName().split("\\.");
                if (names.length > 1) {
                    return Arrays.copyOfRange(names, 1, names.length);
                } else {
                    return null;
                }
            }

            @Override
            protected Access affectAccess(Access original) {
                String head = getFirstElementName(original);
                // A first segment known in the superclass, as a component or a class, is left
                // untouched.
                boolean contains = (componentNames.contains(head) || classNames.contains(head));
                if (! contains) {
                    String[] names = null;

                    // Find the nearest enclosing class that knows the name
                    ASTNode p = target.getParent();
                    while (p != null && ! (p instanceof BaseClassDecl)) {
                        p = p.getParent();
                    }
                    while (p != null) {
                        Set<String> enclosing_names = getClassNames((ClassDecl)p, 0);
                        if (enclosing_names.contains(head)) {
                            // If superclass Lib.Sub.Base uses Consts.k and Consts is declared in
                            // Lib, the search passes Lib.Sub, stops at Lib, and the access becomes
                            // Lib.Consts.k.
                            names = ((ClassDecl)p).qualifiedName().split("\\.");
                            break;
                        }
                        p = p.getParent();
                        while (p != null && ! (p instanceof BaseClassDecl)) {
                            p = p.getParent();
                        }
                    }
                    try {
                        if (names != null) {
                            List<Access> parts = new List<Access>();
                            String[] tail = getTail(original);
                            for (int i = 0; i < names.length; i++) {
                                parts.add(new ParseAccess(names[i]));
                            }
                            parts.add(new ParseAccess(head));
                            if (tail != null) {
                                for (int i = 0; i < tail.length; i++) {
                                    parts.add(new ParseAccess(tail[i]));
                                }
                            }
                            Dot newaccess = new Dot(parts);
                            return newaccess;
                        }
                        // A name found nowhere, such as a built-in function or time, is returned
                        // unchanged.
                        return original;
                    } catch (NullPointerException x) {
                        // A NullPointerException during the lookup is logged as a warning and the
                        // access is kept as it was.
                        warning(x, "NPE trying to find class '%s' from '%s' in '%s'", head, original.name(), target.qualifiedName());
                        return original;
                    }
                }
                return original;
            }


        }

        @Override
        public boolean eligibleP(FullClassDecl cd) {
            // Any class for which recurseOverPackageP holds is accepted; any other class must
            // resolve, must not be partial, and must be a block or a model.
            if (recurseOverPackageP(cd)) {
                return true;
            }
            return ( ! cd.isUnknown()) && ( ! cd.hasPartial()) &&
                (cd.getRestriction().isBlock() || cd.getRestriction().isModel());
        }

        // Returns the power connectors of the class, if it has more than one
        private Set<Component> hasPowerFlow(FullClassDecl cd) {
            // Collects every component that has a power element type; a class with only one such
            // connector, or none, yields null.
            Map<String, Component> components = Component.componentsForClass(cd, "", true, true, null);
            Set<Component> powerConnectors = new HashSet<Component>();
            for (String compname : components.keySet()) {
                Component c = components.get(compname);
                if (c.elementType() != null) {
                    powerConnectors.add(c);
                }
            }
            if (powerConnectors.size() > 1) {
                return powerConnectors;
            } else {
                return null;
            }
        }

        // Copy a component, fully qualifying its class name unless it is primitive or declared locally
        private ComponentDecl cloneComponent(Component c, String name, Map<String, ClassDecl> cdecls) {
            // The copy starts as a full copy of the declaration; only its class name and, when
            // name is given, its own name are replaced.
            ComponentDecl copy = c.comp.fullCopy();
            Access classname = c.comp.getClassName();
            ClassDecl cd     = classname.findClassDecl();
            String cname = classname.name();
            // The class name becomes fully qualified unless it is primitive, starts with a class
            // declared in the shell, or is already qualified; e.g. Units.Resistance resolving to
            // Lib.Units.Resistance becomes the latter, while Real stays as it is.
            if (! cd.isPrimitive() && ! cdecls.containsKey(ExpressionWalker.getFirstElementName(classname)) && ! cname.equals(cd.qualifiedName())) {
                cname = cd.qualifiedName();
            }
            copy.setClassName(new ClassAccess(cname));
            if (name != null) {
                copy.setName(new IdDecl(name));
            }
            return copy;
        }

        private EnumClassDecl getParametricEnumClassDecl(String enumname, ClassDecl cd, Set<String> fault_names) {
            // The enumeration starts as a copy of the program's base enumeration declaration;
            // every prefix and comment is then reset.
            EnumClassDecl ecd = ((SourceRoot)cd.root()).getProgram().getEnumBaseDecl().fullCopy();
            ecd.setVisibilityType(new PublicVisibilityType());
            ecd.setEncapsulatedOpt(new Opt<Encapsulated>());
            ecd.setPartialOpt(new Opt<Partial>());
            ecd.setRestriction(new MType());
            ecd.setName(new IdDecl(enumname));
            ecd.setRedeclareOpt(new Opt<Redeclare>());
            ecd.setFinalOpt(new Opt<Final>());
            ecd.setInnerOpt(new Opt<Inner>());
            ecd.setOuterOpt(new Opt<Outer>());
            ecd.setReplaceableOpt(new Opt<Replaceable>());
            ecd.setStringCommentOpt(new Opt<StringComment>());
            ecd.setEndDecl(new EndDecl(enumname));
            // Nominal is always the first literal, followed by one constant literal per distinct
            // fault name in HashSet order, e.g. Modes = (Nominal, Wear).
            ComponentDecl nominal = new ComponentDecl(false, "EnumType", "Nominal", "");
            nominal.setTypePrefixVariability(new Constant());
            ecd.addComponentDecl(nominal);
            for (String fault_name : fault_names) {
                ComponentDecl d = new ComponentDecl(false, "EnumType", fault_name, "");
                d.setTypePrefixVariability(new Constant());
                ecd.addComponentDecl(d);
            }
            return ecd;
        }


        /**
         * Build a parametric fault model for a Real parameter: it extends the FAME base parametric fault,
         * declares an enumeration of Modes (Nominal plus one per fault) and a mode parameter, and
         * chooses the equation for y by mode, with y = u in the Nominal case.
         */
        private FullClassDecl getParametricClass(Component c, FaultInfo f) {
            // Wraps the single fault into a set for the general builder below.
            HashSet<FaultInfo> faults = new HashSet<FaultInfo>();
            faults.add(f);
            return getParametricClass(c, faults);
        }


        @SuppressWarnings("deprecation")
        private FullClassDecl getParametricClass(Component c, Set<FaultInfo> faults) {
            // Only Real parameters are handled; any other type logs an error and yields null.
            String tp = c.typ.qualifiedName();
            if (! tp.equals("Real")) {
                error(null, "Component %s has type %s.  Only know how to attenuate Real parameters.", c.comp.name(), tp);
                return null;
            }
            // The class is a model named _famefaults_ plus the parameter name, e.g. _famefaults_R,
            // and starts with no contents.
            FullClassDecl cdecl = new FullClassDecl(new PublicVisibilityType(),
                                                    new Opt<Encapsulated>(), new Opt<Partial>(), new Model(),
                                                    new IdDecl("_famefaults_" + c.comp.name()),
                                                    new Opt<Redeclare>(), new Opt<Final>(), new Opt<Inner>(), new Opt<Outer>(),
                                                    new Opt<Replaceable>(), new Opt<ConstrainingClause>(),
                                                    new Opt<Comment>(new Comment(new Opt<StringComment>(), new Opt<Annotation>())), new Opt<StringComment>(),
                                                    new List<AbstractEquation>(), new List<Algorithm>(), new List<ExtendsClause>(), new List<ImportClause>(),
                                                    new List<ClassDecl>(), new List<ComponentDecl>(), new List<Annotation>(), new Opt<ExternalClause>(),
                                                    new EndDecl("_famefaults_" + c.comp.name()));
            ClassModification clasmod = new ClassModification();
            clasmod.addArgument(new ComponentModification(new ParseAccess("amount"),
                                                          new ValueModification(new IntegerLitExp("0.0"))));
            // The base class is chosen by fault_amount_is_parameter, and amount is set to 0.0 in
            // the extends modification.
            cdecl.addSuperNoTransform(new ExtendsClause(new PublicVisibilityType(),
                                                        FF5.this.fault_amount_is_parameter ? new ClassAccess("FAME.Parametric.BaseParametricFaultAmountAsParameter") : new ClassAccess("FAME.Parametric.BaseParametricFault"), new Opt(clasmod), new Opt<Annotation>()));
            // Generate the Modes enumeration
            Set<String> fault_names = new HashSet<String>();
            // Faults sharing a name collapse into one enumeration literal.
            for (FaultInfo f : faults) {
                fault_names.add(f.fault_name);
            }
            cdecl.addClassDeclNoTransform(getParametricEnumClassDecl("Modes", c.otyp, fault_names));

            // Generate the mode parameter, defaulting to Modes.Nominal
            cdecl.addComponentDeclNoTransform(
                    new ComponentDecl(new Opt<Redeclare>(), new Opt<Final>(), new Opt<Inner>(), new Opt<Outer>(),
                                      new Opt<Replaceable>(), new Opt<TypePrefixFlow>(), new Opt<TypePrefixVariability>(new Parameter()),
                                      new Opt<TypePrefixInputOutput>(), new ClassAccess("Modes"),
                                      new Opt<ArraySubscripts>(), new PublicVisibilityType(), new IdDecl("mode"),
                                      new Opt<ArraySubscripts>(), new Opt(new ValueModification(new AccessExp(Dot.makeDot(new ParseAccess("Modes", new Opt<ArraySubscripts>()), new ParseAccess("Nominal", new Opt<ArraySubscripts>()))))),
                                      new Opt<ConditionalAttribute>(),
                                      new Comment(new Opt<StringComment>(),new Opt<Annotation>()),
                                      new Opt<ConstrainingClause>(),

                                      new Comment(new Opt<StringComment>(), new Opt<Annotation>()))
            );

            // The chain is built inside out: it starts as the else branch y = u, and each fault
            // wraps it as if mode == Modes.<fault> then y = <change> else <previous>.
            IfWhenElseEquation modeseq = new ElseEquation(new Opt<AbstractEquationModifier>(),
                                                          new Comment(new Opt<StringComment>(), new Opt<Annotation>()),
                                                          new List<AbstractEquation>());
            // Add y = u as the default
            modeseq.addAbstractEquation(new Equation(new Opt<AbstractEquationModifier>(),
                                                     new Comment(new Opt<StringComment>(), new Opt<Annotation>()),
                                                     new AccessExp(new ComponentAccess("y", new Opt<ArraySubscripts>())),
                                                     new AccessExp(new ComponentAccess("u", new Opt<ArraySubscripts>())))
                                        );

            // For faults A then B in iteration order, the finished equation tests B first, then A,
            // and falls back to y = u.
            for (FaultInfo f : faults) {
                AbstractEquation eq = new Equation(new Opt<AbstractEquationModifier>(),
                                                   new Comment(new Opt<StringComment>(),  new Opt<Annotation>()),
                                                   new AccessExp(new ComponentAccess("y", new Opt<ArraySubscripts>())),
                                                   f.equation);
                IfEquation meq = new IfEquation(new Opt<AbstractEquationModifier>(),
                                                new Comment(new Opt<StringComment>(),  new Opt<Annotation>()),
                                                new List<AbstractEquation>(),

                                                new EqExp(new AccessExp(new ComponentAccess("mode", new Opt<ArraySubscripts>())),
                                                          new AccessExp(Dot.makeDot(new ParseAccess("Modes", new Opt<ArraySubscripts>()),
                                                                                    new ParseAccess(f.fault_name, new Opt<ArraySubscripts>())))),
                                                new Opt<IfWhenElseEquation>(modeseq));
                meq.addAbstractEquation(eq);
                modeseq = meq;
            }
            // Only the outermost equation is added; the others hang from it as else branches.
            cdecl.addEquationNoTransform(modeseq);
            cdecl.setLocation(c.comp);
            return cdecl;
        }


        private ComponentDecl getParametric(Component c, ClassDecl attenuator_type) {
            String tp = c.typ.qualifiedName();
            if (! tp.equals("Real")) {
                error(null, "Component %s has type %s.  Only know how to attenuate Real parameters.", c.comp.name(), tp);
                return null;
            }

            // Bind u to the original parameter
            ClassModification clasmod = new ClassModification();
            // The binding u = R feeds the original parameter value into the fault model.
            clasmod.addArgument(new ComponentModification(new ComponentAccess("u", new Opt<ArraySubscripts>()),
                                                          new ValueModification(new AccessExp(new ParseAccess(c.comp.name(), new Opt<ArraySubscripts>())))));

            // Array parameters get a redeclared ParamType with the parameter's dimensions
            ArraySubscripts arraySubscripts = DamperType.transformArraySubscripts(c, null);
            if (arraySubscripts.getNumSubscript() > 0) {
                ExtendsClauseShortClass ecsc = new ExtendsClauseShortClass(new PublicVisibilityType(),
                                                                           new ClassAccess(tp),
                                                                           new Opt(),
                                                                           new Opt(),
                                                                           new Opt<TypePrefixFlow>(), new Opt<TypePrefixVariability>(), new Opt<TypePrefixInputOutput>(),
                                                                           new Opt(arraySubscripts),
                                                                           new Comment(new Opt<StringComment>(), new Opt<Annotation>()));
                ShortClassDecl scd = new ShortClassDecl(new PublicVisibilityType(),
                                                        new Opt<Encapsulated>(), new Opt<Partial>(), new MType(),
                                                        new IdDecl("ParamType"),
                                                        new Opt(new Redeclare()), new Opt<Final>(), new Opt<Inner>(), new Opt<Outer>(),
                                                        new Opt<Replaceable>(), new Opt<ConstrainingClause>(), new Opt<Comment>(), ecsc);
                ClassRedeclare typeredeclare = new ClassRedeclare(new Opt<Each>(), new Opt<Final>(),
                                                                  new ClassAccess("ParamType"), scd);
                clasmod.addArgument(typeredeclare);
            }
            CompleteModification compmod = new CompleteModification(clasmod, new Opt<ValueModification>());
            ComponentDecl attenuator = new ComponentDecl(new Opt<Redeclare>(), new Opt<Final>(), new Opt<Inner>(), new Opt<Outer>(),
                                                 new Opt<Replaceable>(), new Opt<TypePrefixFlow>(), new Opt<TypePrefixVariability>(),
                                                 new Opt<TypePrefixInputOutput>(), new ClassAccess(attenuator_type.name()),
                                                 new Opt<ArraySubscripts>(), new PublicVisibilityType(), new IdDecl("_famefault_" + c.comp.name()),
                                                 new Opt<ArraySubscripts>(), new Opt(compmod),
                                                 new Opt<ConditionalAttribute>(),
                                                 new Comment(new Opt<StringComment>(),new Opt<Annotation>()),
                                                 new Opt<ConstrainingClause>(), new Comment(new Opt<StringComment>(), new Opt<Annotation>())
                                                 );
            // A conditional parameter gets an attenuator under the same condition.
            if (c.comp.hasConditionalAttribute()) {
                attenuator.setConditionalAttribute(c.comp.getConditionalAttribute().fullCopy());
            }
            attenuator.setLocation(c.comp);
            return attenuator;
        }


        private boolean isConnector(ClassDecl c) {
            // A full or short class declared as a connector counts directly; a short class with
            // any other restriction counts when the first class it extends does, checked
            // recursively.
            if (((c instanceof FullClassDecl) && (((FullClassDecl)c).getRestriction() instanceof Connector)) ||
                (c instanceof ShortClassDecl) &&
                (((ShortClassDecl)c).getRestriction() instanceof Connector)) {
                return true;
            } else if (c instanceof ShortClassDecl) {
                // A short class is a connector if the class it extends is
                return isConnector(((ExtendsClause)c.superClasses().get(0)).findClassDecl());
            } else {
                return false;
            }
        }

        private boolean isInput(ComponentDecl c) {
            Opt<TypePrefixInputOutput> tpio = c.getTypePrefixInputOutputOptNoTransform();
            // An input prefix on the declaration decides first; otherwise the declared class's
            // isInput answers.
            if (tpio.getNumChild() > 0 && tpio.getChild(0) instanceof Input) {
                return true;
            }
            return c.getClassName().findClassDecl().isInput();
        }

        private AbstractEquation buildConnectEquation(String lhs, String rhs) {
            // Both sides are built from plain text, so subscripts or dotted tails written into
            // them, e.g. "p[_fame_lhs_0].port_a", become part of the access.
            ConnectClause cc = new ConnectClause(new Opt<AbstractEquationModifier>(), new Comment(new Opt<StringComment>(), new Opt<Annotation>()),
                    new ComponentAccess(lhs, new Opt<ArraySubscripts>()),
                    new ComponentAccess(rhs, new Opt<ArraySubscripts>()));
            return cc;
        }

        private String indices_as_text(ArrayList<String> indices) {
            // e.g. [i, j] gives "[i,j]" and an empty list gives "".
            String t = "";
            for (int i = 0; i < indices.size(); i++) {
                if (t.length() == 0) {    t += "[";   } else {    t += ",";    }
                t += indices.get(i);
            }
            if (t.length() > 0) {
                t += "]";
            }
            return t;
        }

        // Array connections are wrapped in a for clause with one index per subscript
        private AbstractEquation buildConnectEquations(String lhs, ArraySubscripts lhs_subscripts, String lhs_tail, String rhs, ArraySubscripts rhs_subscripts_1, ArraySubscripts rhs_subscripts_2, String rhs_tail) {
            // A for clause is built when any of the three lists has subscripts; a fully scalar
            // connection becomes one plain connect.
            ArrayList<String> lhs_indices = new ArrayList<String>();
            if ((lhs_subscripts != null && lhs_subscripts.getNumSubscript() > 0) ||
                (rhs_subscripts_1 != null && rhs_subscripts_1.getNumSubscript() > 0) ||
                (rhs_subscripts_2 != null && rhs_subscripts_2.getNumSubscript() > 0)) {
                List<ForIndex> forindices = new List<ForIndex>();
                if (lhs_subscripts != null && lhs_subscripts.getNumSubscript() > 0) {
                    // Each left dimension gets an index _fame_lhs_k running from 1 to the explicit
                    // size or to size(lhs, k+1), e.g. p[:] gives _fame_lhs_0 in 1:size(p,1).
                    for (int index = 0; index < lhs_subscripts.getNumSubscript(); index++) {
                        Subscript s = lhs_subscripts.getSubscript(index);
                        ForIndexDecl decl = new ForIndexDecl(new Opt<Redeclare>(), new Opt<Final>(), new Opt<Inner>(), new Opt<Outer>(),
                                                             new Opt<Replaceable>(), new Opt<TypePrefixFlow>(),
                                                             new Opt<TypePrefixVariability>(), new Opt<TypePrefixInputOutput>(),
                                                             new ParseAccess("Integer"), new Opt<ArraySubscripts>(),
                                                             new PublicVisibilityType(), new IdDecl("_fame_lhs_" + index), new Opt<ArraySubscripts>(),
                                                             new Opt<Modification>(), new Opt<ConditionalAttribute>(),
                                                             new Comment(new Opt<StringComment>(), new Opt<Annotation>()),
                                                             new Opt<ConstrainingClause>(), new Comment(new Opt<StringComment>(), new Opt<Annotation>()));
                        RangeExp range = new RangeExp();
                        range.addExp(new IntegerLitExp(1));
                        if (s instanceof ExpSubscript) {
                            range.addExp(((ExpSubscript)s).getExp());
                        } else if (s instanceof ColonSubscript) {
                            FunctionArguments fa = new FunctionArguments();
                            fa.addExp(new AccessExp(new ParseAccess(lhs)));
                            fa.addExp(new IntegerLitExp(Integer.toString(index + 1)));
                            range.addExp(new FunctionCall(new ParseAccess("size"), new Opt(fa)));
                        } else {
                            // Other subscript kinds log a warning, and the range then holds only
                            // its lower bound.
                            warning(null, "Missing clause in for expression!  %s", lhs);
                        }
                        lhs_indices.add("_fame_lhs_" + index);
                        forindices.add(new ForIndex(decl, new Opt<Exp>(range)));
                    }
                }
                ArrayList<String> rhs_indices = new ArrayList<String>();
                // A right-hand list that is the same object as the left one gets no loop of its
                // own; its dimensions reuse the left indices.
                if (rhs_subscripts_1 != null && rhs_subscripts_1 != lhs_subscripts && rhs_subscripts_1.getNumSubscript() > 0) {
                    for (int index = 0; index < rhs_subscripts_1.getNumSubscript(); index++) {
                        Subscript s = rhs_subscripts_1.getSubscript(index);
                        ForIndexDecl decl = new ForIndexDecl(new Opt<Redeclare>(), new Opt<Final>(), new Opt<Inner>(), new Opt<Outer>(),
                                                             new Opt<Replaceable>(), new Opt<TypePrefixFlow>(),
                                                             new Opt<TypePrefixVariability>(), new Opt<TypePrefixInputOutput>(),
                                                             new ParseAccess("Integer"), new Opt<ArraySubscripts>(),
                                                             new PublicVisibilityType(), new IdDecl("_fame_rhs_" + index), new Opt<ArraySubscripts>(),
                                                             new Opt<Modification>(), new Opt<ConditionalAttribute>(),
                                                             new Comment(new Opt<StringComment>(), new Opt<Annotation>()),
                                                             new Opt<ConstrainingClause>(), new Comment(new Opt<StringComment>(), new Opt<Annotation>()));
                        RangeExp range = new RangeExp();
                        range.addExp(new IntegerLitExp(1));
                        if (s instanceof ExpSubscript) {
                            range.addExp(((ExpSubscript)s ).getExp());
                        } else if (s instanceof ColonSubscript) {
                            FunctionArguments fa = new FunctionArguments();
                            fa.addExp(new AccessExp(new ParseAccess(rhs)));
                            fa.addExp(new IntegerLitExp(Integer.toString(index + 1)));
                            range.addExp(new FunctionCall(new ParseAccess("size"), new Opt(fa)));
                        } else {
                            warning(null, "Missing clause in for expression!  %s", rhs);
                        }
                        rhs_indices.add("_fame_rhs_" + index);
                        forindices.add(new ForIndex(decl, new Opt<Exp>(range)));
                    }
                }
                // The second list follows the same rule, with its _fame_rhs_ indices also numbered
                // from 0.
                if (rhs_subscripts_2 != null && rhs_subscripts_2 != lhs_subscripts && rhs_subscripts_2.getNumSubscript() > 0) {
                    for (int index = 0; index < rhs_subscripts_2.getNumSubscript(); index++) {
                        Subscript s = rhs_subscripts_2.getSubscript(index);
                        ForIndexDecl decl = new ForIndexDecl(new Opt<Redeclare>(), new Opt<Final>(), new Opt<Inner>(), new Opt<Outer>(),
                                                             new Opt<Replaceable>(), new Opt<TypePrefixFlow>(),
                                                             new Opt<TypePrefixVariability>(), new Opt<TypePrefixInputOutput>(),
                                                             new ParseAccess("Integer"), new Opt<ArraySubscripts>(),
                                                             new PublicVisibilityType(), new IdDecl("_fame_rhs_" + index), new Opt<ArraySubscripts>(),
                                                             new Opt<Modification>(), new Opt<ConditionalAttribute>(),
                                                             new Comment(new Opt<StringComment>(), new Opt<Annotation>()),
                                                             new Opt<ConstrainingClause>(), new Comment(new Opt<StringComment>(), new Opt<Annotation>()));
                        RangeExp range = new RangeExp();
                        range.addExp(new IntegerLitExp(1));
                        if (s instanceof ExpSubscript) {
                            range.addExp(((ExpSubscript)s ).getExp());
                        } else if (s instanceof ColonSubscript) {
                            FunctionArguments fa = new FunctionArguments();
                            fa.addExp(new AccessExp(new ParseAccess(rhs)));
                            // The bridge's dimensions of the first list come before these
                            fa.addExp(new IntegerLitExp(Integer.toString(index + 1 + (rhs_subscripts_1 == null ? 0 : rhs_subscripts_1.getNumSubscript()))));
                            range.addExp(new FunctionCall(new ParseAccess("size"), new Opt(fa)));
                        } else {
                            warning(null, "Missing clause in for expression!  %s", rhs);
                        }
                        rhs_indices.add("_fame_rhs_" + index);
                        forindices.add(new ForIndex(decl, new Opt<Exp>(range)));
                    }
                }
                List<AbstractEquation> equations = new List<AbstractEquation>();
                // The left text is taken before the lists are merged, because the else branch
                // below appends to lhs_indices itself.
                String lhs_indices_text = indices_as_text(lhs_indices);
                // If the first right list is the left one, the left indices go after the right
                // ones; otherwise the right indices are appended to the left list, which
                // rhs_indices then refers to.
                if (rhs_subscripts_1 == lhs_subscripts) {
                    rhs_indices.addAll(lhs_indices);
                } else {
                    lhs_indices.addAll(rhs_indices);
                    rhs_indices = lhs_indices;
                }
                String rhs_indices_text = indices_as_text(rhs_indices);
                // A damper on p[3] with tail .port_a gives for _fame_lhs_0 in 1:3 loop
                // connect(p[_fame_lhs_0], _famefault_p[_fame_lhs_0].port_a).
                AbstractEquation equation = buildConnectEquation(lhs + lhs_indices_text + lhs_tail,
                                                                 rhs + rhs_indices_text + rhs_tail);
                equations.add(equation);
                return new ForClauseE(new Opt<AbstractEquationModifier>(), new Comment(new Opt<StringComment>(), new Opt<Annotation>()),
                                      forindices, equations);
            } else {
                // e.g. connect(p, _famefault_p.port_a) for a scalar connector.
                return buildConnectEquation(lhs + lhs_tail, rhs + rhs_tail);
            }
        }

        private boolean isRealInput(Component c) {
            // True for a component that is an input, by prefix or by class, and whose type is
            // Real.
            return isInput(c.comp) && (c.typ instanceof RealClassDecl);
        }
        private boolean isIntegerInput(Component c) {
            return isInput(c.comp) && (c.typ instanceof IntegerClassDecl);
        }
        private boolean isBooleanInput(Component c) {
            return isInput(c.comp) && (c.typ instanceof BooleanClassDecl);
        }

        // Find the named annotation on the class or, failing that, on one of its superclasses
        private AnnotationNode getGraphics(ClassDecl cd, String which) {
            // Searches depth-first and returns the first annotation that exists, or null when
            // neither the class nor any superclass has one.
            AnnotationNode rval = null;
            if (((rval=cd.annotation(which)) != null) && rval.exists()) {
                return rval;
            }
            for (ExtendsClause c : cd.superClasses()) {
                if (((rval=getGraphics(c.getSuper().findClassDecl(), which)) != null) && rval.exists()) {
                    return rval;
                }
            }
            return null;
        }

        private void addGraphics(FullClassDecl cd, AnnotationNode ann) {
            // A failed assertion is caught and logged, and the copy below goes ahead anyway.
            try {
                 assert (ann instanceof ComponentModAnnotationNode) &&
                        (ann.name() != null) && (! ann.isValue()) && (ann.exp() == null);
                 assert(ann.name().equals("Icon") || ann.name().equals("Diagram"));
            } catch (AssertionError x) {
                logger.error(x, "bad graphic %s in addGraphics", ann);
            }
            // The Icon or Diagram modification is copied into a new class annotation, giving for
            // example annotation(Icon(...)).
            ComponentModification cm = ((ComponentModAnnotationNode)ann).getComponentModification().fullCopy();

            List<Argument> al = new List<Argument>();
            al.add(cm);

            cd.addAnnotation(new ParseAnnotation(new ClassModification(al)));
        }


        /**
         * Built on first use and kept; each call returns a fresh copy, so no two trees share the
         * node.
         */
        private FunctionCall _bitmap = null;
        private FunctionCall getWarningBitmap() {
            if (_bitmap == null) {
                FunctionArguments fa = new FunctionArguments();
                FunctionArguments upperleft = new FunctionArguments();
                upperleft.addExp(new RealLitExp("-100"));
                upperleft.addExp(new RealLitExp("100"));
                ArrayConstructor inner1 = new ArrayConstructor(upperleft);
                FunctionArguments lowerright = new FunctionArguments();
                lowerright.addExp(new RealLitExp("-68"));
                lowerright.addExp(new RealLitExp("68"));
                ArrayConstructor inner2 = new ArrayConstructor(lowerright);
                FunctionArguments both = new FunctionArguments();
                both.addExp(inner1);
                both.addExp(inner2);
                ArrayConstructor outer = new ArrayConstructor(both);
                fa.addNamedArgument(new NamedArgument(new ParseAccess("extent"), outer));
                fa.addNamedArgument(new NamedArgument(new ParseAccess("fileName"), new StringLitExp("modelica://FAME/warningIcon.png")));
                _bitmap = new FunctionCall(new ParseAccess("Bitmap"), new Opt(fa));
            }
            return _bitmap.fullCopy();
        }

        private void modifyGraphics(FullClassDecl cd, AnnotationNode ann) {
            try {
                assert (ann instanceof ComponentModAnnotationNode) && (ann.name().equals("graphics")) && (! ann.isValue()) && (ann.exp() != null);
            } catch (AssertionError x) {
                logger.error(x, "bad graphic %s in modifyGraphics: isValue %s, exp %s", ann.name(), ann.isValue(), ann.exp());
            }
        }


        /**
         * Copy import into shell's import clauses unless an equivalent one is already present.
         * @param cd
         * @param imp
         */
        private void addImportIfNotPresent(FullClassDecl cd, ImportClause imp) {
            // An import counts as present when its clause kind and package name match, and for
            // rename imports also its alias, so import U = A.B and import V = A.B are both kept.
            for (ImportClause i : cd.getImports()) {
                if (i.getClass().equals(imp.getClass()) && i.getPackageName().name().equals(imp.getPackageName().name())) {
                    if (imp instanceof ImportClauseRename) {
                        if (((ImportClauseRename)i).getIdDecl().name().equals(((ImportClauseRename)imp).getIdDecl().name())) {
                            return;
                        }
                    } else {
                        return;
                    }
                }
            }
            cd.addImport(imp.fullCopy());
        }


        // Copy imports, class declarations, equations and algorithms of the superclasses into the shell
        private void foldInSuperclasses(FullClassDecl shell, FullClassDecl original) {
            // Superclasses are folded depth-first, so the deepest ancestor's contents reach the
            // shell first.
            for (ExtendsClause e : original.superClasses()) {
                String supername = e.getSuper().toString();
                ClassDecl superclass = e.findClassDecl();
                if (superclass.isUnknown()) {
                    // An unresolvable superclass aborts the fold; transmogrify catches the
                    // exception and exits the process.
                    throw new RuntimeException("foldInSuperclasses:  can't find superclass " + supername);
                } else if (superclass == original) {
                    // A class listed as its own superclass ends the whole fold at this level, not
                    // only that clause.
                    return;
                } else if (! (superclass instanceof FullClassDecl)) {
                    // Superclasses that are not full class declarations, such as short classes,
                    // are skipped.
                    continue;
                }
                foldInSuperclasses(shell, (FullClassDecl)superclass);
                // Add all imports
                if (((FullClassDecl)superclass).getNumImport() > 0) {
                    for (ImportClause i : ((FullClassDecl)superclass).getImportListNoTransform()) {
                        addImportIfNotPresent(shell, i);
                    }
                }
                if (e.hasClassModification()) {
                    List<Argument> mods = e.getClassModification().getArguments();
                    for (int i = 0; i < mods.getNumChild(); i++) {
                        Argument mod = mods.getChild(i);
                        if (mod instanceof ComponentModification) {
                            // Component modifications and component redeclares on the extends
                            // clause are skipped here.
                            continue;
                        } else if ((mod instanceof ComponentRedeclare) ||
                                   (mod instanceof PN_ComponentRedeclare)) {
                            continue;
                        } else if (mod instanceof ClassRedeclare) {
                            // Replace the redeclared class declaration in the superclass
                            boolean found = false;
                            String toredeclare = ((ClassRedeclare)mod).getName().toString();
                            // The redeclared class replaces the matching nested class in the
                            // superclass's own class list within the parsed program, before nested
                            // classes are copied into the shell below; the new copy drops its
                            // redeclare prefix.
                            List<ClassDecl> decls = ((FullClassDecl)superclass).getClassDeclList();
                            for (int j = 0; j < decls.getNumChild(); j++) {
                                ClassDecl old_decl = decls.getChild(j);
                                if (old_decl.name().toString().equals(toredeclare)) {
                                    decls.removeChild(j);
                                    BaseClassDecl d = ((ClassRedeclare)mod).getBaseClassDecl().fullCopy();
                                    d.setRedeclareOpt(new Opt());
                                    d.setLocation(old_decl);
                                    decls.addChild(d);
                                    found = true;
                                    debug("processed ClassRedeclare for superclass %s of class %s, name = %s, baseclassdecl = '%s'",
                                          supername, original.qualifiedName(), ((ClassRedeclare)mod).getName(), ((ClassRedeclare)mod).getBaseClassDecl());
                                }
                            }
                            if ( ! found ) {
                                warning(null, "could not process ClassRedeclare '%s' for superclass %s of class %s, name = %s, baseclassdecl = '%s'",
                                        mod, supername, original.qualifiedName(), ((ClassRedeclare)mod).getName(), ((ClassRedeclare)mod).getBaseClassDecl());
                            }

                        } else {
                            // Any other kind of modification is logged as an error and left out.
                            error(null, "Unhandled %s class modification '%s' for superclass %s of class %s", mod.getClass(), mod, supername, original.qualifiedName());
                        }
                    }
                }
                for (ClassDecl c : ((FullClassDecl)superclass).getClassDecls()) {
                    String cname = c.name();
                    boolean already = false;
                    // A nested class of the superclass is copied only when the shell has no class
                    // or import of that name; since the shell began as a copy of the subclass, the
                    // subclass's own definitions win.
                    for (ClassDecl existingdecl : shell.getClassDecls()) {
                        if (cname.equals(existingdecl.name())) {
                            already = true;
                        }
                    }
                    for (ImportClause clause: shell.getImportListNoTransform()) {
                        if (clause instanceof ImportClauseRename) {
                            if (cname.equals(((ImportClauseRename)clause).getIdDecl().getID())) {
                                already = true;
                            }
                        } else {
                            if (cname.equals(clause.getPackageName().getId())) {
                                already = true;
                            }
                        }
                    }
                    if ( ! already ) {
                        ClassDecl newcd = c.fullCopy();
                        newcd.setLocation(c);
                        shell.addClassDecl(newcd);
                    }
                }

                // Equations are copied with the subclass's location, and their non-local names are
                // qualified as seen from the superclass; algorithms are copied without that step.
                NonLocalExpander expander = new NonLocalExpander((FullClassDecl)superclass, original);
                for (AbstractEquation eq : ((FullClassDecl)superclass).equations()) {
                    AbstractEquation copy = eq.fullCopy();
                    shell.addEquation(copy);
                    copy.setLocation(original);
                    expander.walk(copy);
                }

                for (Algorithm alg : ((FullClassDecl)superclass).algorithms()) {
                    shell.addAlgorithm(alg.fullCopy());
                }
            }
        }

        /**
         * Return true if the class, an eligible superclass or an eligible component class defines any algorithms.
         * @param cd
         * @return
         */
        private boolean hasAlgorithms(FullClassDecl cd) {
            // Searches the class itself, then eligible full superclasses and eligible component
            // classes recursively; a self-referencing superclass is skipped.
            if (cd.getNumAlgorithm() > 0) {
                return true;
            }
            for (ExtendsClause c : cd.superClasses()) {
                ClassDecl superclass = c.getSuper().findClassDecl();
                if (superclass == cd) {
                    continue;
                }
                if ((superclass instanceof FullClassDecl) && eligibleP((FullClassDecl)superclass) && hasAlgorithms((FullClassDecl)superclass)) {
                    return true;
                }
            }
            for (ComponentDecl d : cd.getComponentDeclList()) {
                ClassDecl compclass = d.getClassName().findClassDecl();
                if ((compclass instanceof FullClassDecl) && eligibleP((FullClassDecl)compclass) && hasAlgorithms((FullClassDecl)compclass)) {
                    return true;
                }
            }
            return false;
        }


        public EnumClassDecl getFaultType(Component c, String faultname) {
            // Builds a final enumeration _famefault_<component>_OperatingModes with the literals
            // Nominal and faultname, e.g. (Nominal, Leak).
            EnumClassDecl ecd   = ((SourceRoot)c.otyp.root()).getProgram().getEnumBaseDecl().fullCopy();
            String typename     = "_famefault_" + c.comp.name() + "_OperatingModes";
            ecd.setVisibilityType(new PublicVisibilityType());
            ecd.setEncapsulatedOpt(new Opt());
            ecd.setPartialOpt(new Opt());
            ecd.setRestriction(new MType());
            ecd.setName(new IdDecl(typename));
            ecd.setRedeclareOpt(new Opt());
            ecd.setFinalOpt(new Opt(new Final()));
            ecd.setInnerOpt(new Opt());
            ecd.setOuterOpt(new Opt());
            ecd.setReplaceableOpt(new Opt());
            ecd.setStringCommentOpt(new Opt());
            ecd.setEndDecl(new EndDecl(typename));
            ComponentDecl nominal = new ComponentDecl(false, "EnumType", "Nominal", "");
            nominal.setTypePrefixVariability(new Constant());
            ecd.addComponentDecl(nominal);
            ComponentDecl d = new ComponentDecl(false, "EnumType", faultname, "");
            d.setTypePrefixVariability(new Constant());
            ecd.addComponentDecl(d);
            return ecd;
        }

        public ComponentDecl getOperatingModeComponent() {
            // A FAME_operating_mode component whose value defaults to FAME_OperatingModes.Nominal.
            ComponentDecl c = new ComponentDecl(true, "FAME_OperatingModes", "FAME_operating_mode", "");
            c.setModification(new ValueModification(new AccessExp(Dot.makeDot(new ClassAccess("FAME_OperatingModes"), new ClassAccess("Nominal")))));
            return c;
        }

        // Pretty-print the class and its superclasses to a discarded stream so that JastAdd rewrites are applied
        private void applyJastAddRewrites(FullClassDecl cd) {
            // A superclass that resolves to the class itself is not printed twice.
            PrintStream out = new PrintStream(new ByteArrayOutputStream());
            PrettyPrinter printer = new PrettyPrinter();
            cd.prettyPrint(printer, out, "");
            for (ExtendsClause c : cd.superClasses()) {
                ClassDecl superclass = c.getSuper().findClassDecl();
                if (superclass == cd) {
                    continue;
                }
                superclass.prettyPrint(printer, out, "");
            }
        }

        private void scanModifications(Component c, Set<Map.Entry<String, Component>> cd_comps, String target, String replacement) {
            for (Map.Entry<String, Component> ein : cd_comps) {
                Component cin = ein.getValue();
                Modification m = cin.comp.getModification();
                if (m != null && m instanceof CompleteModification) {
                    ClassModification m2 = ((CompleteModification)m).getClassModification();
                    if (m2 != null) {
                        for (Argument a : m2.getArguments()) {
                        }
                    }
                }
            }
        }

        // Keep only modifications of parameters (and non-component modifications) on the copied component
        private void clearComponentMods(Component c, ComponentDecl cdecl) {
            // Called on the shell's copy of a connector after its modification has been passed to
            // the damper's port_b; only modifications of parameters of the connector's class, plus
            // non-component arguments, remain, so p(v(start=0)) loses v(start=0).
            if (cdecl.hasModification()) {
                Modification m = cdecl.getModification();
                if (m instanceof CompleteModification) {
                    ClassModification clmod = ((CompleteModification)m).getClassModification();
                    if (clmod != null) {
                        List<Argument> newargs = new List<Argument>();
                        Map<String, Component> components = Component.componentsForClass(c.typ, "", false, true, null);
                        for (Argument a : clmod.getArguments()) {
                            if (a instanceof ComponentModification) {
                                String name = (((ComponentModification)a)).getName().toString();
                                if (components.containsKey(name) && components.get(name).comp.isParameter()) {
                                    newargs.add(a);
                                }
                            } else {
                                newargs.add(a);
                            }
                        }
                        // The filtered list replaces the arguments of the existing class
                        // modification in place.
                        newargs.setLocation(clmod.getArguments());
                        clmod.setArgumentList(newargs);
                    }
                }
            }
        }

        private ClassDecl makeModesShortClassDecl(String classname, ComponentDecl damper) {
            // Declares model _famefaults_<name> as a short alias of the damper's or bridge's
            // class, e.g. _famefaults_p = FAME.Dampers.ElectricalWithConnectEquationsAasP.
            ExtendsClauseShortClass ecsc = new ExtendsClauseShortClass(new PublicVisibilityType(),
                                                                       damper.getClassName().fullCopy(),
                                                                       new Opt(),  // ClassModification
                                                                       new Opt(),  // Annotation
                                                                       new Opt(),  // TypePrefixFlow
                                                                       new Opt(),  // TypePrefixVariability
                                                                       new Opt(),  // TypePrefixInputOutput
                                                                       new Opt(),  // ArraySubscripts
                                                                       new Comment(new Opt(), new Opt()));
            ShortClassDecl scd = new ShortClassDecl(new PublicVisibilityType(),
                                                    new Opt<Encapsulated>(),
                                                    new Opt<Partial>(),
                                                    new Model(),
                                                    new IdDecl("_famefaults_" + classname),
                                                    new Opt<Redeclare>(),
                                                    new Opt<Final>(),
                                                    new Opt<Inner>(),
                                                    new Opt<Outer>(),
                                                    new Opt<Replaceable>(),
                                                    new Opt<ConstrainingClause>(),
                                                    new Opt<Comment>(),
                                                    ecsc);
            return scd;
        }

        // Build a shell copy of the class with superclasses folded in, dampers on power connectors,
        // bridges between connector pairs and attenuators for parametric faults
        private FullClassDecl rewriteClassAsShell(FullClassDecl cd, AggregateIssues issues) {
            boolean FAME_added = true;
            // Rewrites are forced on cd and its superclasses before the copy, so the copy sees the
            // rewritten tree.
            applyJastAddRewrites(cd);

            // The shell starts as a copy of cd with cd's location, then receives the superclass
            // contents and loses its extends clauses, so it stands alone.
            FullClassDecl shell = cd.fullCopy();
            shell.setLocation(cd);

            foldInSuperclasses(shell, cd);

            shell.setSuperList(new List<ExtendsClause>());

            Set<Component> power_connectors = new HashSet<Component>();
            // The component list comes from cd, not the shell; every component is re-added below
            // as a copy with qualified class names.
            Map<String, Component> components_map = Component.componentsForClass(cd, "", true, true, null);

            Set<Map.Entry<String, Component>> cd_comps = components_map.entrySet();

            // Names of the nested classes now in the shell, own and folded, let cloneComponent
            // leave references to local classes unqualified.
            Map<String, ClassDecl> cdecls = new HashMap<String, ClassDecl>();
            for (int i = 0; i < shell.getNumClassDecl(); i++) {
                ClassDecl cdecl = shell.getClassDecl(i);
                cdecls.put(cdecl.name(), cdecl);
            }

            shell.setComponentDeclList(new List<ComponentDecl>());
            for (Map.Entry<String, Component> e : cd_comps) {
                Component c = e.getValue();

                ComponentDecl copy = cloneComponent(c, null, cdecls);
                shell.addComponentDecl(copy);

                if (isRealInput(c)) {
                    // Real inputs are left alone
                } else if (isConnector(c.comp.getClassName().findClassDecl())) {
                    DamperType dt;
                    shell.setLocation(cd);
                    // Connect equations are looked for in the shell, which now includes folded
                    // superclass equations, to choose the WithConnectEquations or
                    // WithoutConnectEquations variant.
                    ConnectEquationScanner ceq = new ConnectEquationScanner(c.comp);
                    for (AbstractEquation eq : shell.getEquationList()) {
                        ceq.walk(eq);
                    }
                    try {
                        dt = DamperType.getDamperType(e.getKey(), c, null, false, "_famefault_", ceq.hasConnectEquations, fault_amount_is_parameter);
                        shell.setLocation(cd);

                        scanModifications(c, cd_comps, e.getKey(), dt.getOutputName(dt.cdecl.getVarArraySubscripts()));
                        power_connectors.add(c);
                        shell.addComponentDecl(dt.cdecl);
                        shell.setLocation(cd);
                        clearComponentMods(c, copy);
                        // Redirect accesses to the connector through the damper's port_b
                        AccessReplacer ar = new AccessReplacer(c.comp, dt.cdecl, "port_b");
                        // The redirect runs before the new connect is added, so connect(p, r.p)
                        // becomes connect(_famefault_p.port_b, r.p), while the added connect(p,
                        // _famefault_p.port_a) keeps p.
                        for (AbstractEquation eq : shell.getEquationList()) {
                            ar.walk(eq);
                        }

                        shell.addClassDecl(makeModesShortClassDecl(c.comp.name(), dt.cdecl));

                        // Joins the original connector to the damper's input port, element by
                        // element for arrays.
                        shell.addEquation(buildConnectEquations(e.getKey(), c.comp.getVarArraySubscripts(), "",
                                   dt.cdecl.name(), c.comp.getVarArraySubscripts(), null, "." + dt.input));

                        if (! FAME_added) {
                            shell.addImport(new ImportClauseUnqualified(new ParseAccess("FAME"), new Comment()));
                            FAME_added = true;
                        }

                        shell.setLocation(cd);
                    } catch (DamperType.DamperTypeException x) {
                        // Any damper failure removes the port from issues, so it gets no damper,
                        // no bridge and no listing entry; power_connectors holds only ports that
                        // got a damper.
                        if (x.msg.equals("fluid-no-connector")) {
                            // no special handling for fluid ports without connect equations
                        }
                        debug("removing port %s from fault operations for %s: %s", c.comp.name(), cd.qualifiedName(), x.msg);
                        issues.removePort(c.comp.name());
                    }
                } else if ((issues.parameters != null) && issues.parameters.containsKey(c.comp.name())) {
                    // Parameter faults are keyed by parameter name, so the component's name finds
                    // its fault.
                    FaultInfo f = issues.parameters.get(c.comp.name());
                    logger.debug("specific fault " + f.fault_name + " in " + cd.qualifiedName() + "/" + c.comp.name());
                    ClassDecl faulttype = getParametricClass(c, f);
                    shell.addClassDecl(faulttype);
                    shell.setLocation(cd);
                    // The attenuator's binding u = R sits in a modification rather than in the
                    // equation list, so the redirect below leaves it referring to R.
                    ComponentDecl attenuator = getParametric(c, faulttype);
                    // Redirect accesses to the parameter through the attenuator's output y
                    AccessReplacer ar = new AccessReplacer(c.comp, attenuator, "y");
                    for (AbstractEquation eq : shell.getEquationList()) {
                        ar.walk(eq);
                    }
                    shell.addComponentDecl(attenuator);
                    if (! FAME_added) {
                        shell.addImport(new ImportClauseUnqualified(new ParseAccess("FAME"), new Comment()));
                        FAME_added = true;
                    }

                    shell.setLocation(cd);
                }
            }

            // Add bridges between pairs of power connectors
            for (ConnectorType ct : ConnectorType.getPowerPairs(power_connectors, fault_amount_is_parameter)) {
                shell.addComponentDecl(ct.dt.cdecl);
                shell.addClassDecl(makeModesShortClassDecl(ct.name, ct.dt.cdecl));
                // Each bridge is joined by two connects: c1 to its input port and c2 to its output
                // port.
                shell.addEquation(buildConnectEquations(ct.c1.comp.name(), ct.c1.comp.getVarArraySubscripts(), "",
                                  ct.dt.cdecl.name(), ct.c1.comp.getVarArraySubscripts(), ct.c2.comp.getVarArraySubscripts(), "." + ct.dt.input));
                shell.addEquation(buildConnectEquations(ct.c2.comp.name(), ct.c2.comp.getVarArraySubscripts(), "",
                                  ct.dt.cdecl.name(), ct.c1.comp.getVarArraySubscripts(), ct.c2.comp.getVarArraySubscripts(), "." + ct.dt.output));
                if (! FAME_added) {
                    shell.addImport(new ImportClauseUnqualified(new ParseAccess("FAME"), new Comment()));
                    FAME_added = true;
                }
                shell.setLocation(cd);
            }
            shell.setLocation(cd);
            // A shell whose issues have no faults left, e.g. every port removed and no parametric
            // fault, is dropped and not recorded in rewritten_classes.
            if (issues.figureFaults().size() == 0) {
                return null;
            } else {
                return shell;
            }
        }


        /**
         * Collect the non-connect equations of the class and its superclasses.
         **/
        private java.util.List<AbstractEquation> findNonConnectEquations(FullClassDecl cd) {
            // Recurses into full superclasses, skipping a self-reference; equations are collected
            // from every level of the hierarchy.
            ArrayList<AbstractEquation> eqns = new ArrayList<AbstractEquation>();
            for (AbstractEquation e : cd.equations()) {
                if ( ! (e instanceof ConnectClause) ) {
                    eqns.add(e);
                }
            }
            for (ExtendsClause e : cd.superClasses()) {
                ClassDecl c = e.findClassDecl();
                if ((c instanceof FullClassDecl) && (c != cd)){
                    for (AbstractEquation e2 : findNonConnectEquations((FullClassDecl)c)) {
                        eqns.add(e2);
                    }
                }
            }
            return eqns;
        }


        private boolean isLowestLevelModel(FullClassDecl cd) {
            // A class with only connect equations, such as a pure assembly of subcomponents, is
            // not a lowest-level model and is never wrapped.
            return findNonConnectEquations(cd).size() > 0;
        }


        private Component hasComponent(FullClassDecl cd, String model_name, String component_name, String component_type) {

            // A fault for model M applies when cd or one of its full superclasses has qualified
            // name M and declares the component, so a fault on Lib.Base/R also wraps Lib.Motor
            // extends Lib.Base.
            if (model_name.equals(cd.qualifiedName())) {
                Map<String, Component> components = Component.componentsForClass(cd, "", false, true, null, null, cd, null);
                if (components.containsKey(component_name)) {
                    return components.get(component_name);
                }
            }
            for (ExtendsClause e : cd.superClasses()) {
                String supername = e.getSuper().toString();
                ClassDecl superclass = e.findClassDecl();
                if (superclass.isUnknown()) {
                    // An unresolvable superclass is warned about and skipped.
                    warning(null, "hasComponent: can't find class " + supername + "; skipping it.");
                } else if ((superclass != cd) && (superclass instanceof FullClassDecl)) {
                    Component c = hasComponent((FullClassDecl)superclass, model_name, component_name, component_type);
                    if (c != null) {
                        return c;
                    }
                }
            }
            return null;
        }

        /**
         * Find the parametric faults from the faults file that apply to constant or parameter components of the class.
         * @param cd
         * @return
         */
        private Map<String, FaultInfo> hasParametricFaults(FullClassDecl cd) {
            // Null when nothing applies; otherwise keyed by parameter name, so two faults naming
            // the same parameter in different models of one hierarchy keep only the last one seen.
            HashMap<String, FaultInfo> faults = null;
            if (specific_faults != null) {
                for (FaultInfo f : specific_faults.values()) {
                    Component c = hasComponent(cd, f.model_name, f.param_name, f.param_type);
                    if (c != null) {
                        TypePrefixVariability v = c.comp.getTypePrefixVariability();
                        // Only constant or parameter components qualify; a variable, or a
                        // component with no variability prefix, is rejected with an error.
                        if (v != null && (v.constantVariability() || v.parameterVariability())) {
                            if (faults == null) {
                                faults = new HashMap<String, FaultInfo>();
                            }
                            faults.put(f.param_name, f);
                            logger.debug("adding parametric fault " + f.fault_name + " to " + cd.qualifiedName());
                        } else {
                            logger.error(null, "Component " + f.param_name + " of " + f.model_name + " is not constant or parameter!  Ignoring it.");
                            continue;
                        }
                    }
                }
            }
            return faults;
        }

        /**
         * In the scan phase, record classes that need wrapping; in the rewrite phase, build their shells.
         * @param cd
         */
        @Override
        public void transmogrify(FullClassDecl cd) {
            // Any exception in either phase is logged and exits the JVM, also when started from
            // the GUI.
            try {
                String name = cd.qualifiedName();
                if (phase == REWRITE_PHASE) {
                    // Only classes recorded in the scan pass are rebuilt, and a null shell is not
                    // stored.
                    if (classes_needing_rewrites.containsKey(name)) {
                        FullClassDecl shell = rewriteClassAsShell(cd, classes_needing_rewrites.get(name));
                        if (shell != null) {
                            rewritten_classes.put(name, shell);
                        }
                    }
                } else {
                    Set<Component> power = hasPowerFlow(cd);

                    Map<String, FaultInfo> param_faults = hasParametricFaults(cd);
                    // A class is wrapped when it has a non-connect equation and either at least
                    // two power connectors or a parametric fault.
                    if (isLowestLevelModel(cd) && (power != null || param_faults != null)) {
                        debug("%s needs wrapping:", cd.qualifiedName());
                        if (power != null) {
                            for (Component c : power) {
                                debug("   " + c.elementType() + " " + c.comp.name() + " (" + c.otyp.qualifiedName() + ")");
                            }
                        }
                        AggregateIssues issues = new AggregateIssues(power, param_faults);
                        classes_needing_rewrites.put(name, issues);
                        String faults = "";
                        for (String s : issues.figureFaults()) {
                            faults += s + " ";
                        }
                        logger.debug("%s (%s)", name, faults.trim());
                    } else {
                        logger.debug("## " + name + " not wrapped");
                    }
                }
            } catch (Exception x) {
                error(x, "Exception translating library!  Aborting augmentation.");
                System.exit(1);
            }
        }
    }

    /**
     * Copies the input library tree to the output tree, re-parsing and pretty-printing each Modelica file
     * and applying package renames.
     */
    static class Copier {
        /**
         * Roots of the input and output trees, one compiler reused for every parse, and the rename
         * settings with null prefix and suffix turned into empty strings.
         */
        private File input_root;
        private File output_root;
        private ModelicaCompiler compiler;
        private FormattedPrettyPrinter pretty_printer;
        private Msg logger;
        private String version;
        private Set<String> renames;
        private String rename_prefix;
        private String rename_suffix;

        private static String remove_last_dotted_element(String n, boolean always_chop) {
            // e.g. "A.B.C" gives "A.B"; a name without dots gives "" when always_chop is set and
            // the name itself otherwise.
            int i = n.lastIndexOf('.');
            if (i < 0) {
                return always_chop ? "" : n;
            }
            return n.substring(0, i);
        }

        // Directory names drop a trailing version, file names drop their extension
        private static String remove_extension(File f) {
            // e.g. directory "Lib 3.2" gives "Lib", a directory not matching the pattern keeps its
            // whole name, and file "Motor.mo" gives "Motor".
            String n = f.getName();
            Pattern p = Pattern.compile("^([A-Za-z0-9_$]+)( [0-9\\.]+)*$");
            Matcher m = p.matcher(n);
            if (f.isDirectory()) {
                if (m.matches()) {
                    return m.group(1);
                }
                return n;
            }
            return remove_last_dotted_element(n, false);
        }

        public Copier(String version, File input_tree, File output_tree, Msg logger, String renames,
                      String rename_prefix, String rename_suffix) {
            this.version = version;
            this.logger = logger;
            // Rename names are split on dots as in translateProgram; a null list keeps renaming
            // off.
            this.renames = (renames == null) ? null : new HashSet<String>(Arrays.asList(renames.split("\\.")));
            this.rename_prefix = (rename_prefix == null) ? "" : rename_prefix;
            this.rename_suffix = (rename_suffix == null) ? "" : rename_suffix;
            logger.debug("renames are %s, prefix is '%s', suffix is '%s'", this.renames, this.rename_prefix, this.rename_suffix);
            // Copying a directory onto an existing ordinary file exits the process.
            if (input_tree.isDirectory() && output_tree.exists() && ! output_tree.isDirectory()) {
                logger.error(null, "Can't copy directory " + input_tree + " to ordinary file " + output_tree);
                System.exit(1);
            }
            input_root = input_tree;
            output_root = output_tree;
            // One compiler with a fresh option registry parses every file of the walk.
            compiler = new ModelicaCompiler(new OptionRegistry());
            pretty_printer = new FormattedPrettyPrinter();
        }

        // Rename accesses and declarations whose first name element is one of the renamed packages
        private void rename(ASTNode node) {
            // Recurses through the tree; Access and IdDecl nodes are not descended into, while Dot
            // nodes fall through to recursion so each of their segments is checked alone.
            if (renames == null) {
                return;
            }
            for (int i = 0; i < node.getNumChild(); i++) {
                ASTNode child = node.getChild(i);
                try {
                    if (child instanceof Access && ! (child instanceof Dot)) {
                        String id = ((Access)child).name();
                        Access newchild = null;
                        ArraySubscripts subscripts = ((Access)child).arraySubscripts();
                        // A dotted name is renamed by its first segment, e.g. Lib.Motor becomes
                        // XLib_F.Motor with prefix X and suffix _F; with subscripts a
                        // ComponentAccess keeps a copy of them, otherwise a ClassAccess is built.
                        if (id.contains(".")) {
                            int k = id.indexOf(".");
                            String part = id.substring(0, k);
                            if (renames.contains(part)) {
                                if (subscripts == null) {
                                    newchild = new ClassAccess(rename_prefix + part + rename_suffix + id.substring(k));
                                } else {
                                    newchild = new ComponentAccess(rename_prefix + part + rename_suffix + id.substring(k),
                                                                   new Opt<ArraySubscripts>(subscripts.fullCopy()));
                                }
                            }
                        } else if (renames.contains(id)) {
                            if (subscripts == null) {
                                newchild = new ParseAccess(rename_prefix + id + rename_suffix, new Opt<ArraySubscripts>());
                            } else {
                                newchild = new ParseAccess(rename_prefix + id + rename_suffix,
                                                           new Opt<ArraySubscripts>(subscripts.fullCopy()));
                            }
                        }
                        if (newchild != null) {
                            // When the node holding the access sits directly under a
                            // ComponentDecl, a rename throws a RuntimeException, which is not
                            // caught here and propagates out of the copy.
                            if (node.getParent() instanceof ComponentDecl) {
                                throw new RuntimeException("Invalid component name matches rename pattern " + id);
                            }
                            newchild.setLocation(child);
                            node.setChild(newchild, i);
                        }
                    } else if (child instanceof IdDecl) {
                        // Declared names follow the same rule, e.g. package Lib becomes package
                        // XLib_F.
                        String id = ((IdDecl)child).getID();
                        IdDecl newchild = null;
                        if (id.contains(".")) {
                            int k = id.indexOf(".");
                            String part = id.substring(0, k);
                            if (renames.contains(part)) {
                                newchild = new IdDecl(rename_prefix + part + rename_suffix + id.substring(k));
                            }
                        } else if (renames.contains(id)) {
                            newchild = new IdDecl(rename_prefix + id + rename_suffix);
                        }
                        if (newchild != null) {
                            newchild.setLocation(child);
                            node.setChild(newchild, i);
                        }
                    } else {
                        rename(child);
                    }
                } catch (NullPointerException x) {
                    // A NullPointerException on one child is logged, and the remaining children
                    // are still handled.
                    logger.error(x, "NPE renaming %s", child);
                }
            }
        }

        public void walk() {
            // The top output directory is renamed too: "Lib" becomes "XLib_F" and "Lib 3.2"
            // becomes "XLib_F 3.2", keeping the version part.
            String output_name = output_root.getName();
            if (renames != null) {
                if (renames.contains(output_name)) {
                    output_root = new File(output_root.getParent(), rename_prefix + output_name + rename_suffix);
                } else {
                    Pattern p = Pattern.compile("^([A-Za-z0-9_$]+)( [0-9\\.]+)*$");
                    Matcher m = p.matcher(output_name);
                    if (m.matches() && renames.contains(m.group(1))) {
                        output_root = new File(output_root.getParent(), rename_prefix + m.group(1) + rename_suffix + m.group(2));
                    }
                }
            }
            // The walk starts with an empty parse depth.
            walk(input_root, output_root, "");
        }

        private void walk(File input, File output, String current_parse_depth) {
            // The depth is the dotted package path used while parsing: for Lib/Sub/Motor.mo it is
            // Lib.Sub, and for Lib/Sub/package.mo it drops to Lib.
            String new_depth = current_parse_depth;
            if (input.isDirectory()) {
                if (current_parse_depth.length() > 0) {
                    new_depth = current_parse_depth + "." + remove_extension(input);
                } else {
                    new_depth = remove_extension(input);
                }
            } else if (input.getName().equals("package.mo")) {
                new_depth = remove_last_dotted_element(current_parse_depth, true);
            }
            if (input.isDirectory()) {
                for (File f : input.listFiles(new java.io.FileFilter() {
                        public boolean accept(File f) {
                            // Only Modelica files, directories and package.order are taken; names
                            // starting with a dot are skipped.
                            return (compiler.hasModelicaFileExt(f.toString()) || f.isDirectory()
                                    || f.getName().equals("package.order")) && ! f.getName().startsWith(".");
                        }
                    })) {
                    // An output of "-" sends every file to standard output and creates no
                    // directories.
                    if (output.toString().equals("-")) {
                        walk(f, output, new_depth);
                    } else {
                        if (! output.exists()) {
                            // Each output directory is created on first use with mkdir; its parent
                            // already exists because the walk goes top down.
                            output.mkdir();
                        }
                        // Names below the top keep their input spelling; only the top directory is
                        // renamed.
                        walk(f, new File(output, f.getName()), new_depth);
                    }
                }
            } else {
                if (output.isDirectory()) {
                    // A file input with an existing directory as output is written inside it under
                    // its own name.
                    output = new File(output, input.getName());
                }
                String[] names = new String[1];
                names[0] = input.toString();
                try {
                    logger.info("Copying " + input + " to " + output + "...");
                    // The package order file is no Modelica source and is copied as it is.
                    if (input.getName().equals("package.order")) {
                        java.nio.file.Files.copy(input.toPath(), output.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                        return;
                    }
                    // The static parse depth is set just before each parse and is not reset
                    // afterwards.
                    FullClassDecl.current_parse_depth = new_depth;
                    SourceRoot sr = compiler.parseModel(names);
                    PrintStream out = output.toString().equals("-") ? System.out : new PrintStream(output);
                    PrettyPrinter printer = new PrettyPrinter();
                    out.print("// processed by FAME Modelica Library Fault-Augmentor [version " + version + "]\n\n");
                    // Renaming works on the parsed tree, after parsing and before printing.
                    rename(sr.getProgram());
                    // Only the first unstructured entity of the parse is printed.
                    sr.getProgram().getUnstructuredEntity(0).prettyPrint(printer, out, "");
                    // Standard output is left open; only file streams are closed.
                    if (out != System.out) {
                        out.close();
                    }
                } catch (FileNotFoundException x) {
                    // Each failure is logged, and the walk goes on with the next file.
                    logger.error(x, "File %s not copied", names[0]);
                } catch (IOException x) {
                    logger.error(x, "File %s not copied", names[0]);
                } catch (Parser.Exception x) {
                    logger.error(x, "File %s not copied", names[0]);
                } catch (CompilerException x) {
                    logger.error(x, "File %s not copied", names[0]);
                }
            }
        }
    }
}
