/*
 * GUI tests of AjfFileWindow that reach its private fields and its private saveFile and openFile
 * by reflection, so renaming any of those members breaks them. One test types values and saves
 * them. It then resets to defaults through the File menu and reopens the first save to see the
 * typed values come back. The other opens a hand-written ajf whose ReadGeom file differs from the
 * structure already open in the viewer, then checks the fragment table it loads and writes out
 * again.
 */
package QuavoRia.Viewer;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import org.junit.Test;

/** File > ajf input file utility: what is typed is saved and read back; defaults are the named ones. */
public class AjfFileWindowTest {

	static Object field(AjfFileWindow w, String name) throws Exception {
		// getDeclaredField finds only fields declared on AjfFileWindow itself, not inherited ones.
		java.lang.reflect.Field f = AjfFileWindow.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(w);
	}

	static String text(AjfFileWindow w, String name) throws Exception {
		return ((JTextField) field(w, name)).getText();
	}

	static String shown(AjfFileWindow w, String name) throws Exception {
		return (String) ((JComboBox) field(w, name)).getSelectedItem();
	}

	/** Runs the private saveFile or openFile, as the file choosers do. */
	static void call(AjfFileWindow w, String method, File file) throws Exception {
		Method m = AjfFileWindow.class.getDeclaredMethod(method, String.class);
		m.setAccessible(true);
		m.invoke(w, file.getPath());
	}

	@Test
	public void savedValuesComeBackAndDefaultsAreStoAndInCore() throws Exception {
		QuavoRiaViewer viewer = new QuavoRiaViewer();
		AjfFileWindow w = new AjfFileWindow(viewer);
		// In-core is already shown before anything is clicked, as well as after the reset below.
		assertEquals("In-core", shown(w, "directScfComboBox"));
		((JToggleButton) field(w, "fmoOnRadioButton")).doClick();
		((JToggleButton) field(w, "autoOnRadioButton")).doClick();
		((JTextField) field(w, "peptideText")).setText("3");
		((JTextField) field(w, "maxSccCycleText")).setText("100");
		((JTextField) field(w, "maxSccEnergyText")).setText("1.0E-6");
		File typed = File.createTempFile("typed", ".ajf");
		typed.deleteOnExit();
		call(w, "saveFile", typed);

		// File > Default values
		JMenuItem defaults = w.getJMenuBar().getMenu(0).getItem(3);
		// The entry is taken by position, menu 0 item 3, so its label is checked first to fail
		// clearly if the menu order changes.
		assertTrue(defaults.getText().startsWith("Default values"));
		defaults.doClick();
		assertEquals("STO-3G", shown(w, "basisSetComboBox"));
		assertEquals("In-core", shown(w, "directScfComboBox"));
		assertEquals("2", text(w, "peptideText"));
		File reset = File.createTempFile("reset", ".ajf");
		reset.deleteOnExit();
		call(w, "saveFile", reset);
		String saved = new String(Files.readAllBytes(reset.toPath()));
		// The saved text holds combo choices as key='value', with the In-core choice written as
		// 'core'.
		assertTrue(saved, saved.contains("BasisSet='STO-3G'") && saved.contains("DirectSCF='core'"));

		call(w, "openFile", typed);
		assertEquals("3", text(w, "peptideText"));
		assertEquals("100", text(w, "maxSccCycleText"));
		assertEquals("1.0E-6", text(w, "maxSccEnergyText"));
		w.dispose();
		viewer.dispose();
	}
	@Test
	public void fragmentTableComesFromTheGeometryFileNotTheCurrentTab() throws Exception {
		QuavoRiaViewer viewer = new QuavoRiaViewer();
		assertTrue(viewer.openFile(QuavoRiaViewerTest.data("ala-gly.pdb")));
		AjfFileWindow w = new AjfFileWindow(viewer);
		File ajf = File.createTempFile("lig", ".ajf");
		ajf.deleteOnExit();
		// After the closing '/', the line "1 0 -1" must become formalCharge and the last two
		// lines, "7 8" and "9 10", atomicNumberOfFragmentBonds; ReadGeom names lig.pdb, not the
		// open ala-gly.pdb.
		Files.write(ajf.toPath(), ("&OPTION\nReadGeom='" + QuavoRiaViewerTest.data("lig.pdb")
				+ "'\nFMO='ON'\nAutoFrag='OFF'\nNf=3\n/\n2 2 1\n1 0 -1\n0 1 1\n6 7\n8 9\n10\n7 8\n9 10\n").getBytes());
		call(w, "openFile", ajf);
		java.lang.reflect.Field f = FragmentAssignWindow.class.getDeclaredField("assignPanel");
		f.setAccessible(true);
		// The panel is a private field of FragmentAssignWindow, which is itself a private field of
		// the window.
		FragmentAssignPanel panel = (FragmentAssignPanel) f.get(field(w, "fragmentAssignWindow"));
		assertArrayEquals(new int[] {1, 0, -1}, panel.formalCharge);
		assertArrayEquals(new int[] {7, 8, 9, 10}, panel.atomicNumberOfFragmentBonds);
		File saved = File.createTempFile("saved", ".ajf");
		saved.deleteOnExit();
		call(w, "saveFile", saved);
		// White space is collapsed to single spaces, so the check ignores how the values are split
		// across lines.
		String text = new String(Files.readAllBytes(saved.toPath())).replaceAll("\\s+", " ");
		assertTrue(text, text.contains("Nf=3 ") && text.contains("/ 2 2 1 1 0 -1 0 1 1 6 7 8 9 10 7 8 9 10 "));
		w.dispose();
		viewer.dispose();
	}
}
