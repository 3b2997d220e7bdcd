/*
 * Runs the programs in child JVMs with bad arguments or log options and checks the exit status,
 * stderr and the log file.
 */
package com.lanbetix.C2M2L;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * Starting the programs: argument errors, and where the log goes.
 */
public class ProgramsTest {

	@Test
	public void batchConversionNeedsOneExistingInput() throws Exception {
		// With no input directory, and then with one that doesn't exist, an error is expected on
		// stderr.
		Programs.Run r = Programs.run("FF5", "-nogui", "-outputdirectory=/tmp/x");
		assertTrue(r.err, r.err.contains("exactly one input directory must be specified."));
		r = Programs.run("FF5", "-nogui", "-outputdirectory=/tmp/x", "/nowhere/Lib");
		assertTrue(r.err, r.err.contains("Specified input library '/nowhere/Lib' doesn't exist!"));
	}

	@Test
	public void listingNeedsExistingModelicaLibraries() throws Exception {
		Programs.Run r = Programs.run("FaultsForModel", "M", "nowhere.mo");
		assertEquals(1, r.status);
		assertTrue(r.err, r.err.contains("Missing library: nowhere.mo"));
		// An empty temporary directory exists but holds no library, so the listing programs are
		// expected to exit with status 1.
		File notalib = Programs.tempDir();
		r = Programs.run("FaultsForModel", "M", notalib.toString());
		assertEquals(1, r.status);
		assertTrue(r.err, r.err.contains("Specified library " + notalib + " not a Modelica library!"));
		r = Programs.run("FaultsForTree", "-loglevel=error", "P", notalib.toString());
		assertEquals(1, r.status);
		assertTrue(r.err, r.err.contains("not a Modelica library!"));
	}

	@Test
	public void logGoesToLogfileUpToLevel() throws Exception {
		File log = new File(Programs.tempDir(), "log.txt");
		// At info level the library message is expected in the log file only, not on stderr.
		Programs.Run r = Programs.run("FaultsForModel", "-logfile=" + log, "-loglevel=info", "M", Programs.FAME);
		String text = Programs.read(log);
		assertTrue(text, text.contains("looking at potential library " + Programs.FAME));
		assertFalse(r.err, r.err.contains("looking at potential library"));
		// The second run reuses the same log path, so this check holds only if that run replaces
		// the file's earlier contents; at warning level the info message must not be written.
		r = Programs.run("FaultsForModel", "-logfile=" + log, "-loglevel=warning", "M", Programs.FAME);
		assertFalse(Programs.read(log).contains("looking at potential library"));
	}
}
