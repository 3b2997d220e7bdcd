/*
 * Converts the test library once, before all tests, with one fault list, then runs the two listing
 * programs on it in separate JVMs. Each output line names a fault instance, then ": " and its
 * modes separated by ", ". line picks out the line for one component, and assertModes compares the
 * modes as sets, so their order doesn't matter.
 */
package com.lanbetix.C2M2L;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * FaultsForModel and FaultsForTree on the test library converted with a parametric fault list.
 */
public class FaultsListingTest {
	/**
	 * Path of the converted library, shared by all tests because the conversion runs only once.
	 */
	static String converted;

	@BeforeClass
	public static void convert() throws Exception {
		File out = new File(Programs.tempDir(), "Lib");
		Programs.convert(out, "-faults=" + new File(Programs.RESOURCES, "faults.csv"), Programs.LIB);
		converted = out.toString();
	}

	static String line(String text, String component) {
		for (String l : text.split("\n")) {
			// The space before the name and the ": " after it keep the name from matching inside a
			// longer one; the first matching line is returned.
			if (l.contains(" " + component + ": ")) {
				return l;
			}
		}
		throw new AssertionError("no line for " + component + " in\n" + text);
	}

	static void assertModes(String line, String... modes) {
		String[] found = line.substring(line.indexOf(": ") + 2).split(", ");
		assertEquals(line, new java.util.TreeSet<String>(java.util.Arrays.asList(modes)), new java.util.TreeSet<String>(java.util.Arrays.asList(found)));
	}

	@Test
	public void faultsForModelListsFaultComponentsAndModes() throws Exception {
		Programs.Run r = Programs.run("FaultsForModel", "-loglevel=warning", "Lib.Sub.Circuit", converted, Programs.FAME, Programs.MSL);
		// Circuit is expected to list 16 lines, and stderr to report 34 faults with none
		// eliminated when -dedup is not given.
		assertEquals(16, r.out.split("\n").length);
		String p = line(r.out, "r1._famefault_p");
		assertTrue(p, p.startsWith("FAME.Dampers.ElectricalWithoutConnectEquations r1._famefault_p: "));
		assertModes(p, "OpenConnection=2", "BadConnection=3", "ShortToGround=4");
		assertModes(line(r.out, "m._famefault_flange"), "Stick=2", "Broken=3");
		assertModes(line(r.out, "bat._famefault_n__p"), "Shorted=2");
		assertEquals("Lib.Resistor._famefaults_R r2._famefault_R: Drift=2", line(r.out, "r2._famefault_R"));
		assertTrue(r.err, r.err.contains("# faults count: 34 (0 eliminated)"));
	}

	@Test
	public void dedupMarksComponentsWhoseOnlyConnectClauseIsClaimed() throws Exception {
		// With -dedup, 9 of the 34 faults are expected to be eliminated, each marked by a leading
		// "#" and the connect clause it duplicates.
		Programs.Run r = Programs.run("FaultsForModel", "-loglevel=warning", "-dedup", "Lib.Sub.Circuit", converted, Programs.FAME, Programs.MSL);
		// bat.p claims connect(bat.p, r1.p) first
		assertFalse(line(r.out, "bat._famefault_p").startsWith("#"));
		assertTrue(line(r.out, "r1._famefault_p").startsWith("# duplicate [connect(bat.p, r1.p)] FAME.Dampers.ElectricalWithoutConnectEquations r1._famefault_p: "));
		assertTrue(line(r.out, "r2._famefault_p").startsWith("# duplicate [connect(r1.n, r2.p)] "));
		// bat.n is in two connect clauses, so it claims none, and m.n's one clause stays unclaimed
		assertFalse(line(r.out, "m._famefault_n").startsWith("#"));
		assertFalse(line(r.out, "bat._famefault_n").startsWith("#"));
		assertTrue(r.err, r.err.contains("# faults count: 34 (9 eliminated)"));
	}

	@Test
	public void faultsForTreeListsEveryModelWithFaults() throws Exception {
		File f = new File(Programs.tempDir(), "tree.txt");
		// With -outputfile the listing goes to the file and stdout stays empty; -notypes is
		// expected to leave out the fault class names.
		Programs.Run r = Programs.run("FaultsForTree", "-loglevel=warning", "-notypes", "-outputfile=" + f, "Lib.Sub", converted, Programs.FAME, Programs.MSL);
		assertEquals("", r.out);
		String text = Programs.read(f);
		assertTrue(text, text.startsWith("Lib.Sub.Series:\n"));
		assertTrue(text, text.contains("Lib.Sub.Circuit:\n     bat._famefault_heat: "));
		assertTrue(text, text.contains("\nLib.Sub.Motor:\n"));
		assertFalse(text, text.contains("Lib.Sub.Ground"));
		assertFalse(text, text.contains("FAME."));
		// Without those options the listing goes to stdout and carries each instance's class.
		r = Programs.run("FaultsForTree", "-loglevel=warning", "Lib.Sub", converted, Programs.FAME, Programs.MSL);
		assertTrue(r.out, r.out.contains("\n    FAME.Dampers.RotationalWithoutConnectEquations _famefault_flange: "));
	}
}
