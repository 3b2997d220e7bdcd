package com.lanbetix.C2M2L;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTextArea;

/**
 * The programs' log. Levels, from least to most detailed: error, warning, info, debug. Messages
 * up to the chosen level go to stderr, or to the log file when one is given, and to every added
 * text area.
 */
public class Msg {

	static final java.util.List<String> LEVELS = Arrays.asList("error", "warning", "info", "debug");

	private String name;
	private int level = LEVELS.indexOf("info");
	private PrintStream out = System.err;
	private ArrayList<JTextArea> areas = new ArrayList<JTextArea>();

	/**
	 * loglevel null keeps info. logfile null keeps stderr; a log file that can't be opened is
	 * reported there, and stderr is kept.
	 */
	public Msg(String name, String loglevel, String logfile) {
		this.name = name;
		if (loglevel != null) {
			int l = LEVELS.indexOf(loglevel.toLowerCase());
			if (l < 0) {
				warning(null, "Unknown -loglevel %s; use one of %s.", loglevel, LEVELS);
			} else {
				level = l;
			}
		}
		if (logfile != null) {
			try {
				out = new PrintStream(logfile);
			} catch (FileNotFoundException x) {
				error(x, "Can't open -logfile %s; logging to stderr.", logfile);
			}
		}
	}

	public void addTextArea(JTextArea area) { areas.add(area); }

	public void error(Throwable thrown, String format, Object... parms) { log(0, thrown, format, parms); }
	public void warning(Throwable thrown, String format, Object... parms) { log(1, thrown, format, parms); }
	public void info(String format, Object... parms) { log(2, null, format, parms); }
	public void debug(String format, Object... parms) { log(3, null, format, parms); }

	/**
	 * A message without parameters is taken as it is, so a "%" in it needs no escape. A
	 * Throwable's stack trace follows the message.
	 */
	private void log(int l, Throwable thrown, String format, Object... parms) {
		if (l > level) {
			return;
		}
		String text = (parms.length == 0) ? format : String.format(format, parms);
		text = LEVELS.get(l).toUpperCase() + " [" + name + "] " + text.trim();
		if (thrown != null) {
			StringWriter trace = new StringWriter();
			thrown.printStackTrace(new PrintWriter(trace, true));
			text += "\n" + trace.toString().trim();
		}
		out.println(text);
		out.flush();
		for (JTextArea area : areas) {
			area.append(text + "\n");
		}
	}
}
