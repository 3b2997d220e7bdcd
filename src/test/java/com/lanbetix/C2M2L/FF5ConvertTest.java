/*
 * Runs the batch conversion on the test library and checks the output files, the log and the
 * listing. Most tests convert into a fresh temporary directory with Programs.convert. They then
 * read the printed files back and look for exact lines, so the spacing and quoting in the expected
 * strings matter. moFiles compares whole trees by relative path, and classText cuts one class out
 * of a file that holds several, so a check on one class can't be met by text from another.
 */
package com.lanbetix.C2M2L;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeSet;

import org.junit.Test;

/**
 * FF5's batch conversion of the test library src/test/resources/Lib.
 */
public class FF5ConvertTest {

	/**
	 * Collects the .mo files below root as paths relative to it, with "/" between the parts, so
	 * Sub/Motor.mo under root comes out as "Sub/Motor.mo". The sorted set makes two trees compare
	 * equal whatever order listFiles gives.
	 */
	static TreeSet<String> moFiles(File root, String prefix) {
		TreeSet<String> names = new TreeSet<String>();
		for (File f : root.listFiles()) {
			if (f.isDirectory()) {
				names.addAll(moFiles(f, prefix + f.getName() + "/"));
			} else if (f.getName().endsWith(".mo")) {
				names.add(prefix + f.getName());
			}
		}
		return names;
	}

	/** The class named name in a printed file, from its header line to its end line. */
	static String classText(String text, String keyword, String name) {
		// Finds the first "keyword name" and cuts up to the first "end name;" after it, so the end
		// line itself is left out. If the header is absent, indexOf gives -1 and substring throws,
		// which fails the test.
		int start = text.indexOf(keyword + " " + name);
		return text.substring(start, text.indexOf("end " + name + ";", start));
	}

	@Test
	public void copiesWholeLibraryThatReadsBackToSameText() throws Exception {
		// The output must hold the same .mo file names as the input, and each file must begin with
		// the processed-by header and a blank line.
		File out = new File(Programs.tempDir(), "Lib");
		Programs.convert(out, new File(Programs.LIB).toString());
		assertEquals(moFiles(new File(Programs.LIB), ""), moFiles(out, ""));
		for (String name : moFiles(out, "")) {
			assertTrue(name, Programs.read(new File(out, name)).startsWith("// processed by FAME Modelica Library Fault-Augmentor [version 1.0]\n\n"));
		}
		// Classes without faults come out as they went in (the test files are written as printed).
		String header = "// processed by FAME Modelica Library Fault-Augmentor [version 1.0]\n\n";
		// These two files get no faults, so each output is expected to be its input with only the
		// header in front.
		for (String name : new String[] { "package.mo", "Interfaces.mo" }) {
			assertEquals(header + Programs.read(new File(Programs.LIB, name)), Programs.read(new File(out, name)));
		}
		String util = Programs.read(new File(Programs.LIB, "Util.mo"));
		// Util.mo is compared only up to the Pipe model, because Pipe gets dampers while the
		// classes before it stay as written.
		util = util.substring(0, util.indexOf("  model Pipe"));
		assertTrue(Programs.read(new File(out, "Util.mo")).startsWith(header + util));
		// Copying the output again parses each printed file and prints the same text.
		File again = new File(Programs.tempDir(), "Lib");
		// A second pass copies the output into a new directory with the copier directly, logging
		// only errors. Each file must come back with the same text, which checks that the printed
		// text parses and prints unchanged.
		new FF5.Copier("1.0", out, again, new Msg("test", "error", null), null, null, null).walk();
		for (String name : moFiles(out, "")) {
			assertEquals(name, Programs.read(new File(out, name)), Programs.read(new File(again, name)));
		}
	}

	@Test
	public void fileWithSyntaxErrorIsLoggedAndOthersAreWritten() throws Exception {
		File in = new File(Programs.tempDir(), "Lib");
		for (String name : moFiles(new File(Programs.LIB), "")) {
			new File(in, name).getParentFile().mkdirs();
			Files.copy(new File(Programs.LIB, name).toPath(), new File(in, name).toPath());
		}
		Files.write(new File(in, "Bad.mo").toPath(), "within Lib;\nmodel Bad\n  Real x\n  Real y;\nend Bad;\n".getBytes());
		File out = new File(Programs.tempDir(), "Lib");
		String log = Programs.convert(out, in.toString());
		assertTrue(log, log.contains("File " + new File(in, "Bad.mo") + " not copied"));
		assertTrue(log, log.contains("Bad.mo:4:3:"));
		assertFalse(new File(out, "Bad.mo").exists());
		assertTrue(new File(out, "Sub/Motor.mo").exists());
	}

	@Test
	public void standardLibraryWhoseVersionHasZeroTakesItsSiblings() throws Exception {
		// The standard library is copied into a directory whose name carries a version number, and
		// the log is expected to report that directory as added.
		File in = new File(Programs.tempDir(), "Modelica 4.0.0");
		in.mkdir();
		for (File f : new File(Programs.MSL).listFiles()) {
			Files.copy(f.toPath(), new File(in, f.getName()).toPath());
		}
		String log = Programs.convert(new File(Programs.tempDir(), "Modelica 4.0.0"), in.toString());
		assertTrue(log, log.contains("added " + in));
	}

	@Test
	public void powerConnectorsGetDampersAndBridges() throws Exception {
		File out = new File(Programs.tempDir(), "Lib");
		File listing = new File(out.getParentFile(), "listing.txt");
		Programs.convert(out, "-listing-file=" + listing, Programs.LIB);

		// The superclass folded in, accesses to the pins redirected through the dampers
		String resistor = Programs.read(new File(out, "Resistor.mo"));
		// No extends clause may be left in Resistor.mo, and each expected line, with its exact
		// indentation, must appear somewhere in the file.
		assertFalse(resistor, resistor.contains("extends"));
		for (String line : new String[] {
				"  model _famefaults_p = FAME.Dampers.ElectricalWithoutConnectEquations;\n",
				"  model _famefaults_n__p = FAME.Bridges.Electrical;\n",
				"  Modelica.Electrical.Analog.Interfaces.PositivePin p \"Positive pin\";\n",
				"  FAME.Dampers.ElectricalWithoutConnectEquations _famefault_p(amount = 0.0);\n",
				"  FAME.Dampers.ElectricalWithoutConnectEquations _famefault_n(amount = 0.0);\n",
				"  parameter Modelica.SIunits.Resistance R = 1 \"Resistance\";\n",
				"  FAME.Bridges.Electrical _famefault_n__p(amount = 0.0);\n",
				"  v = _famefault_p.port_b.v - _famefault_n.port_b.v;\n",
				"  connect(p, _famefault_p.port_a);\n",
				"  connect(n, _famefault_n.port_a);\n" }) {
			assertTrue(line + resistor, resistor.contains(line));
		}
		assertTrue(resistor, resistor.contains("  connect(p, _famefault_n__p.port_a);\n  connect(n, _famefault_n__p.port_b);\n")
			|| resistor.contains("  connect(n, _famefault_n__p.port_a);\n  connect(p, _famefault_n__p.port_b);\n"));

		// Pins in connect equations, a conditional connector, a FluidHeat medium, a rotational flange
		String sub = Programs.read(new File(out, "Sub/package.mo"));
		// In Series the pin already appears in connect clauses, so the damper kind with connect
		// equations is expected, with the clause routed through its port_b.
		assertTrue(sub, classText(sub, "model", "Series").contains("  FAME.Dampers.ElectricalWithConnectEquations _famefault_p(amount = 0.0);\n"));
		assertTrue(sub, classText(sub, "model", "Series").contains("connect(_famefault_p.port_b, r1.p);"));
		String battery = Programs.read(new File(out, "Battery.mo"));
		assertTrue(battery, battery.contains("  FAME.Dampers.ThermalWithoutConnectEquations _famefault_heat(amount = 0.0) if useHeat;\n"));
		String pipe = classText(Programs.read(new File(out, "Util.mo")), "model", "Pipe");
		// The Pipe dampers must carry their connector's medium, and a's damper also the modifier
		// rho = 2 on both of its ports.
		assertTrue(pipe, pipe.contains("_famefault_a(amount = 0.0, port_b(medium(rho = 2)), port_a(medium(rho = 2)), medium = a.medium);"));
		assertTrue(pipe, pipe.contains("_famefault_b(amount = 0.0, medium = b.medium);"));
		String motor = Programs.read(new File(out, "Sub/Motor.mo"));
		assertTrue(motor, motor.contains("  FAME.Dampers.RotationalWithoutConnectEquations _famefault_flange(amount = 0.0);\n"));
		// Splitting on the pattern gives one piece more than there are matches, so length minus
		// one counts the damper declarations; four are expected in Motor.mo.
		assertEquals(4, motor.split("_famefault_\\w+\\(amount").length - 1);

		// One pin, a partial model, only connect equations: unchanged
		assertFalse(classText(sub, "model", "Ground").contains("_famefault"));
		assertFalse(classText(sub, "model", "Circuit").contains("_famefault"));
		assertFalse(Programs.read(new File(out, "Interfaces.mo")).contains("_famefault"));

		String list = Programs.read(listing);
		// The listing must start with Battery. The Resistor line is cut out up to its newline, so
		// that each fault and its modes are checked within that line alone.
		assertTrue(list, list.startsWith("Lib.Battery: "));
		String resistorLine = list.substring(list.indexOf("Lib.Resistor: "), list.indexOf("\n", list.indexOf("Lib.Resistor: ")));
		for (String fault : new String[] { "p(OpenConnection, BadConnection, ShortToGround)", "n(OpenConnection, BadConnection, ShortToGround)", "n__p(Shorted)" }) {
			assertTrue(resistorLine, resistorLine.contains(fault));
		}
		assertTrue(list, list.contains("Lib.Sub.Motor: "));
		assertTrue(list, list.contains("flange(Stick, Broken)"));
		assertFalse(list, list.contains("Lib.Sub.Ground"));
	}

	@Test
	public void parametricFaultsFromFaultLists() throws Exception {
		File out = new File(Programs.tempDir(), "Lib");
		String faults = new File(Programs.RESOURCES, "faults.csv") + ":" + new File(Programs.RESOURCES, "faults2.csv");
		String log = Programs.convert(out, "-faults=" + faults, Programs.LIB);
		// The row whose change doesn't parse is logged and skipped
		assertTrue(log, log.contains("Error parsing equation on line 3 of " + new File(Programs.RESOURCES, "faults.csv") + ".  Ignoring it."));

		String resistor = Programs.read(new File(out, "Resistor.mo"));
		// The parametric fault is expected as a nested model whose Modes enumeration selects the
		// changed equation; R is fed in through u and used through y.
		assertTrue(resistor, resistor.contains("  model _famefaults_R\n"
			+ "    extends FAME.Parametric.BaseParametricFault(amount = 0.0);\n"
			+ "    type Modes = enumeration(Nominal, Drift);\n"
			+ "    parameter Modes mode = Modes.Nominal;\n"
			+ "  equation\n"
			+ "    if mode == Modes.Drift then\n"
			+ "      y = u*(1 + amount);\n"
			+ "    else\n"
			+ "      y = u;\n"
			+ "    end if;\n"
			+ "  end _famefaults_R;\n"));
		assertTrue(resistor, resistor.contains("  _famefaults_R _famefault_R(u = R);\n"));
		assertTrue(resistor, resistor.contains("  v = _famefault_R.y*i;\n"));

		// No power connectors, fault from the second file
		String gain = classText(Programs.read(new File(out, "Util.mo")), "block", "Gain");
		assertTrue(gain, gain.contains("type Modes = enumeration(Nominal, Offset);"));
		assertTrue(gain, gain.contains("y = _famefault_k.y*u;"));
		// A fault listed for the base class, on an array parameter
		String heater = classText(Programs.read(new File(out, "Util.mo")), "model", "Heater");
		// Heater's fault is listed under its base class and Rs is an array, so the instance is
		// expected to redeclare ParamType as Real[3].
		assertTrue(heater, heater.contains("_famefaults_Rs _famefault_Rs(u = Rs, redeclare type ParamType = Real[3]);"));
	}

	@Test
	public void amountAsParameterAndRenames() throws Exception {
		File out = new File(Programs.tempDir(), "Lib");
		File listing = new File(out.getParentFile(), "listing.txt");
		// With these rename options, Lib is written as XLib_f in a sibling directory. The
		// amount-as-parameter flag switches each damper, bridge and parametric base to its
		// parameter variant.
		Programs.convert(out, "-listing-file=" + listing, "-fault-amount-is-parameter", "-renames=Lib", "-rename_prefix=X", "-rename_suffix=_f",
			"-faults=" + new File(Programs.RESOURCES, "faults2.csv"), Programs.LIB);
		File renamed = new File(out.getParentFile(), "XLib_f");
		String resistor = Programs.read(new File(renamed, "Resistor.mo"));
		assertTrue(resistor, resistor.startsWith("// processed by FAME Modelica Library Fault-Augmentor [version 1.0]\n\nwithin XLib_f;\n"));
		assertTrue(resistor, resistor.contains("  FAME.Dampers.ElectricalWithoutConnectEquationsAasP _famefault_p(amount = 0.0);\n"));
		assertTrue(resistor, resistor.contains("  FAME.Bridges.ElectricalAmountAsParameter _famefault_n__p(amount = 0.0);\n"));
		assertTrue(Programs.read(new File(renamed, "Util.mo")).contains("extends FAME.Parametric.BaseParametricFaultAmountAsParameter(amount = 0.0);"));
		String pkg = Programs.read(new File(renamed, "package.mo"));
		assertTrue(pkg, pkg.contains("package XLib_f \"Test library for the converter\"\n") && pkg.endsWith("end XLib_f;\n"));
		assertTrue(Programs.read(new File(renamed, "Sub/package.mo")).contains("    XLib_f.Resistor r1;\n"));
		assertTrue(Programs.read(listing).contains("XLib_f.Util.Heater: Rs(Aging)\n"));
	}
}
