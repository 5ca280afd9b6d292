package QuavoRia.Viewer;

import static org.junit.Assert.*;

import QuavoRia.Common.BaseDialog;
import QuavoRia.Common.ChainData;
import QuavoRia.Common.PdbFile;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** The main window as BioStationViewer starts it; needs a display (Xvfb in CI). */
public class QuavoRiaViewerTest {

	static String data(String name) {
		return new File("src/test/resources", name).getPath();
	}

	/** Clicks the menu entry whose label starts with label, as a user would. */
	static void clickMenu(QuavoRiaViewer viewer, String label) throws Exception {
		for (int m = 0; m < viewer.getJMenuBar().getMenuCount(); m++) {
			JMenu menu = viewer.getJMenuBar().getMenu(m);
			for (int i = 0; menu != null && i < menu.getItemCount(); i++) {
				final JMenuItem item = menu.getItem(i);
				if (item != null && item.getText().startsWith(label)) {
					SwingUtilities.invokeAndWait(item::doClick);
					return;
				}
			}
		}
		fail("no menu entry " + label);
	}

	/** Waits for the modal dialog that holds a panel of the given class and presses its button. */
	static void pressInDialog(Class panelClass, String button) throws Exception {
		for (int t = 0; t < 200; t++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof BaseDialog && panelClass.isInstance(((BaseDialog) w).panel)) {
					AbstractButton b = findButton((Container) w, button);
					SwingUtilities.invokeAndWait(b::doClick);
					return;
				}
			}
			Thread.sleep(50);
		}
		fail("no dialog with " + panelClass.getSimpleName());
	}

	static AbstractButton findButton(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				return (AbstractButton) child;
			}
			if (child instanceof Container) {
				AbstractButton b = findButton((Container) child, text);
				if (b != null) return b;
			}
		}
		return null;
	}

	@Test
	public void openedStructureFilesGetATabEach() {
		QuavoRiaViewer viewer = new QuavoRiaViewer();
		assertTrue(viewer.openFile(data("ala-gly.pdb")));
		assertTrue(viewer.openFile(data("water3.cpf")));
		assertEquals(2, viewer.getFileList().size());
		FileItem pdb = (FileItem) viewer.getFileList().get(0);
		FileItem cpf = (FileItem) viewer.getFileList().get(1);
		assertEquals(4, pdb.type);
		assertEquals(5, cpf.type);
		assertNotNull(pdb.treePanel);
		assertNotNull(cpf.treePanel);
		viewer.dispose();
	}

	@Test
	public void addHydrogensReplacesTheFileWithTheWrittenOne() throws Exception {
		Path dir = Files.createTempDirectory("addH");
		Path in = dir.resolve("ala-gly.pdb");
		Files.copy(new File(data("ala-gly.pdb")).toPath(), in);
		final QuavoRiaViewer viewer = new QuavoRiaViewer();
		viewer.openFile(in.toString());
		// Tool > Add hydrogens fills the dialog with <name>_addH.pdb; the program's output is
		// stood in for by a file with one hydrogen more.
		clickMenu(viewer, "Add hydrogens");
		Files.write(dir.resolve("ala-gly_addH.pdb"), (new String(Files.readAllBytes(in)).replace("TER",
				"ATOM     11  H   GLY A   2       1.818   1.881  -0.469  1.00  0.00           H\nTER")).getBytes());
		Thread replace = new Thread(viewer::replaceAddHydrogenFile);
		replace.start();
		pressInDialog(ReplaceAddHydrogenPanel.class, "OK");
		replace.join(10000);
		assertEquals(1, viewer.getFileList().size());
		FileItem item = (FileItem) viewer.getFileList().get(0);
		assertEquals("ala-gly_addH.pdb", item.filename);
		assertEquals(11, ((ChainData) ((PdbFile) item.file).chains.get(0)).atomTable.size());
		viewer.dispose();
	}
}
