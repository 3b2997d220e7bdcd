/*
 * Starts the converter with its window and drives it from the test thread the way a user would.
 * Clicks and file choices go through the Swing event thread via SwingUtilities. Dialogs and state
 * changes are awaited by polling with waitFor, because clicks are queued without waiting for them
 * to finish.
 */
package com.lanbetix.C2M2L;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * Drives FF5's window as a user does: the file choosers, the buttons and the closing message.
 */
public class FF5WindowTest {

	@Test
	public void convertsFromTheWindow() throws Exception {
		// The test is skipped, not failed, when no display is available.
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		File out = new File(Programs.tempDir(), "Lib");
		String faults = new File(Programs.RESOURCES, "faults2.csv").getAbsolutePath();
		// No -nogui is given, so main opens the window. The fault option holds two files joined by
		// a colon, which the list is expected to show as two entries.
		FF5.main(new String[] { Programs.MODELICAPATH, "-faults=" + faults + ":/tmp/extra.csv" });
		JFrame frame = (JFrame) waitFor(() -> visible(JFrame.class));
		try {
			assertEquals("FAME Modelica Library Fault-Augmentor [version 1.0]", frame.getTitle());
			AbstractButton convert = button(frame, "Convert library");
			JList<?> list = find(frame, JList.class).get(0);
			assertEquals(2, list.getModel().getSize());

			// Remove file takes the selected fault file out of the list
			SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
			click(button(frame, "Remove file"));
			assertEquals(1, list.getModel().getSize());
			assertEquals(faults, list.getModel().getElementAt(0));

			click(button(frame, "Select input library"));
			choose(new File(Programs.LIB, "package.mo"));
			// Convert stays disabled until both the input library and the output directory have
			// been chosen.
			assertFalse(convert.isEnabled());
			click(button(frame, "Select output directory"));
			choose(out);
			assertTrue(convert.isEnabled());

			click(convert);
			JDialog done = (JDialog) waitFor(() -> visible(JDialog.class));
			assertEquals("Conversion completed.", find(done, JOptionPane.class).get(0).getMessage());
			SwingUtilities.invokeAndWait(() -> done.dispose());
			// Convert is expected to be enabled again once the conversion ends; until then the
			// probe returns null and waitFor keeps polling.
			waitFor(() -> convert.isEnabled() ? null : convert);

			String log = find(frame, JTextArea.class).get(0).getText();
			assertTrue(log, log.contains("shell classes actually constructed"));
			// the same output as the batch run with those inputs
			File batch = new File(Programs.tempDir(), "Lib");
			Programs.convert(batch, "-faults=" + faults, Programs.LIB);
			for (String name : new String[] { "package.mo", "Resistor.mo", "Util.mo", "Sub/Motor.mo" }) {
				// Only the file lengths are compared with a batch run on the same inputs.
				assertEquals(Programs.read(new File(batch, name)).length(), Programs.read(new File(out, name)).length());
			}
			assertTrue(Programs.read(new File(out, "Util.mo")).contains("_famefault_Rs"));
		} finally {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	interface Probe {
		Object get() throws Exception;
	}

	static Object waitFor(Probe probe) throws Exception {
		// Polls up to 600 times with 50 ms pauses, about 30 seconds in all, and returns the first
		// non-null result.
		for (int i = 0; i < 600; i++) {
			Object o = probe.get();
			if (o != null) {
				return o;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Returns the first showing window of the given type, or null so that waitFor keeps polling.
	 */
	static Window visible(Class<? extends Window> type) {
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isShowing()) {
				return w;
			}
		}
		return null;
	}

	/**
	 * Searches depth first through nested containers, so components inside panels are found too.
	 */
	static <T> java.util.List<T> find(Container c, Class<T> type) {
		ArrayList<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(find((Container) child, type));
			}
		}
		return found;
	}

	static AbstractButton button(Container c, String text) {
		for (AbstractButton b : find(c, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Clicks without waiting, since the click may open a modal dialog. */
	static void click(AbstractButton b) throws Exception {
		SwingUtilities.invokeLater(() -> b.doClick());
		// The 300 ms pause gives the queued click time to run before the test goes on.
		Thread.sleep(300);
	}

	/** Picks f in the file chooser that is open. */
	static void choose(File f) throws Exception {
		JDialog dialog = (JDialog) waitFor(() -> visible(JDialog.class));
		JFileChooser chooser = find(dialog, JFileChooser.class).get(0);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(f);
			chooser.approveSelection();
		});
		// Waits until the chooser's dialog has closed, then pauses briefly before the next step.
		waitFor(() -> dialog.isShowing() ? null : dialog);
		Thread.sleep(200);
	}
}
