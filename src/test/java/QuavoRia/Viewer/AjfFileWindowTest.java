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
		assertTrue(defaults.getText().startsWith("Default values"));
		defaults.doClick();
		assertEquals("STO-3G", shown(w, "basisSetComboBox"));
		assertEquals("In-core", shown(w, "directScfComboBox"));
		assertEquals("2", text(w, "peptideText"));
		File reset = File.createTempFile("reset", ".ajf");
		reset.deleteOnExit();
		call(w, "saveFile", reset);
		String saved = new String(Files.readAllBytes(reset.toPath()));
		assertTrue(saved, saved.contains("BasisSet='STO-3G'") && saved.contains("DirectSCF='core'"));

		call(w, "openFile", typed);
		assertEquals("3", text(w, "peptideText"));
		assertEquals("100", text(w, "maxSccCycleText"));
		assertEquals("1.0E-6", text(w, "maxSccEnergyText"));
		w.dispose();
		viewer.dispose();
	}
}
