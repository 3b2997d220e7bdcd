/*
 * Test helpers that start the programs and read what they write. run starts a program in a child
 * JVM with the test's class path and collects its exit status and output. convert instead calls
 * the converter's main in the test's own JVM with batch options and returns its log. The paths are
 * relative to the project directory.
 */
package com.lanbetix.C2M2L;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Test helper: starts the programs as a user does, in a JVM of their own, and reads files.
 */
class Programs {
	static final File RESOURCES = new File("src/test/resources");
	static final String MODELICAPATH = "-modelicapath=" + new File(RESOURCES, "mp").getAbsolutePath();
	static final String LIB = new File(RESOURCES, "Lib").getAbsolutePath();
	static final String FAME = new File("stubs/FAME.mo").getAbsolutePath();
	static final String MSL = new File(RESOURCES, "mp/Modelica").getAbsolutePath();

	/** Exit status, stdout and stderr of one run. */
	static class Run {
		int status;
		String out;
		String err;
	}

	static Run run(String program, String... args) throws IOException, InterruptedException {
		ArrayList<String> command = new ArrayList<String>(Arrays.asList(
			System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
			"com.lanbetix.C2M2L." + program));
		command.addAll(Arrays.asList(args));
		Path out = Files.createTempFile("out", ".txt");
		Path err = Files.createTempFile("err", ".txt");
		// stdout and stderr go to temporary files rather than pipes, so a child that writes a lot
		// of output can't block on a full pipe; both are read only after waitFor returns.
		Process p = new ProcessBuilder(command).redirectOutput(out.toFile()).redirectError(err.toFile()).start();
		Run r = new Run();
		r.status = p.waitFor();
		r.out = read(out.toFile());
		r.err = read(err.toFile());
		return r;
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static File tempDir() throws IOException {
		// Each call makes a new directory, so two outputs named Lib in one test don't collide.
		return Files.createTempDirectory("c2m2l").toFile();
	}

	/** FF5 in batch, converting INPUT into out, the log in out/../log.txt; gives the log. */
	static String convert(File out, String... args) throws IOException {
		// The log file sits beside out, named after it plus ".log". The debug level puts every
		// message in it, and the caller's arguments come after these options.
		File log = new File(out.getParentFile(), out.getName() + ".log");
		ArrayList<String> all = new ArrayList<String>(Arrays.asList("-nogui", "-outputdirectory=" + out, MODELICAPATH,
			"-logfile=" + log, "-loglevel=debug"));
		all.addAll(Arrays.asList(args));
		FF5.main(all.toArray(new String[0]));
		return read(log);
	}
}
