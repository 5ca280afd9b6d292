package QuavoRia.Viewer;

import static org.junit.Assert.*;

import QuavoRia.Common.BaseDialog;
import QuavoRia.Common.ChainData;
import QuavoRia.Common.AtomData;
import QuavoRia.Common.PdbFile;
import QuavoRia.Common.ResidueData;
import QuavoRia.Structure.SelectionData;
import QuavoRia.Tool.MyCheckBox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.BitSet;
import java.util.Vector;
import javax.media.j3d.Switch;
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

	/** A private field of the viewer, for what the window shows but has no getter for. */
	static Object field(QuavoRiaViewer viewer, String name) throws Exception {
		java.lang.reflect.Field f = QuavoRiaViewer.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(viewer);
	}

	static ChainData firstChain(QuavoRiaViewer viewer, int file) {
		return (ChainData) ((FileItem) viewer.getFileList().get(file)).getPdbFile().chains.get(0);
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
		ResidueData ala = (ResidueData) firstChain(viewer, 0).residueTable.get(0);
		viewer.addSelection(new SelectionData(2, ala, ala.atomData));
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
		// the replaced file's selections go with it
		assertEquals(0, ((Vector) field(viewer, "selectionList")).size());
		viewer.dispose();
	}

	@Test
	public void manageFilesHidesTheChosenStructureAfterAnXyzFile() throws Exception {
		QuavoRiaViewer viewer = new QuavoRiaViewer();
		viewer.openFile(data("ala-gly.pdb"));
		viewer.openFile(data("water.xyz"));
		viewer.openFile(data("water3.cpf"));
		viewer.openFile(data("tiny.den"));
		FileListPanel panel = new FileListPanel(viewer, viewer.getFileList());
		Vector boxes = new Vector();
		collect(panel, MyCheckBox.class, boxes);
		((MyCheckBox) boxes.get(2)).setSelected(false);
		viewer.fileListOk(panel);
		BitSet structures = new BitSet();
		structures.set(0, 2);
		assertEquals(structures, ((Switch) field(viewer, "moRootNode")).getChildMask());
		assertEquals(0, ((Switch) field(viewer, "isoRootNode")).getChildMask().nextClearBit(0) - 1);
		viewer.dispose();
	}

	static void collect(Container c, Class type, Vector found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(child);
			if (child instanceof Container) collect((Container) child, type, found);
		}
	}

	@Test
	public void gridFileBeforeAStructureKeepsTabsAndCoordinatesRight() throws Exception {
		QuavoRiaViewer viewer = new QuavoRiaViewer();
		viewer.openFile(data("tiny.den"));
		viewer.openFile(data("ala-gly.pdb"));
		// the only tab is the PDB file's
		assertEquals(4, viewer.getSelectedFileItem().type);
		// Tool > Update coordinates passes over the grid file
		clickMenu(viewer, "Update coordinates");
		assertEquals(-0.677f, ((AtomData) firstChain(viewer, 1).atomTable.get(0)).x, 1e-3);
		viewer.dispose();
	}

	@Test
	public void cutAtomsAreLeftOutOfTheXyzAtomCount() throws Exception {
		QuavoRiaViewer viewer = new QuavoRiaViewer();
		viewer.openFile(data("ala-gly.pdb"));
		((AtomData) firstChain(viewer, 0).atomTable.get(4)).cutFlag = true;
		File out = File.createTempFile("saved", ".xyz");
		out.deleteOnExit();
		viewer.saveXyzFile(out.getPath());
		java.util.List<String> lines = Files.readAllLines(out.toPath());
		assertEquals("9", lines.get(0).trim());
		assertEquals(2 + 9, lines.size());
		viewer.dispose();
	}
}
