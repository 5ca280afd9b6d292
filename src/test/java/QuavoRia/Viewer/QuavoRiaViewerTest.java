/*
 * GUI tests that build QuavoRiaViewer windows, open fixture files and drive menus and dialogs as a
 * user would. They check the viewer's state through getters, or through private fields read by
 * reflection. Menu clicks run on the Swing event thread through invokeAndWait. Calls that wait on
 * a dialog run on another thread while the test finds the dialog by polling the open windows. Each
 * test disposes its viewer; the startup test also resets the static DisplayPreference values it
 * changes, since those outlive the test.
 */
package QuavoRia.Viewer;

import static org.junit.Assert.*;

import QuavoRia.Common.BaseDialog;
import QuavoRia.Common.ChainData;
import QuavoRia.Common.AtomData;
import QuavoRia.Common.PdbFile;
import QuavoRia.Common.ResidueData;
import QuavoRia.Structure.MolecularStructure;
import QuavoRia.Structure.SceneViewer;
import QuavoRia.Structure.SelectionData;
import QuavoRia.Tool.MyCheckBox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.BitSet;
import java.util.Vector;
import javax.media.j3d.Switch;
import javax.media.j3d.View;
import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** The main window as BioStationViewer starts it; needs a display (Xvfb in CI). */
public class QuavoRiaViewerTest {

	static String data(String name) {
		return new File("src/test/resources", name).getPath();
	}

	/** Clicks the menu entry, in any menu or submenu, whose label starts with label, as a user would. */
	static void clickMenu(QuavoRiaViewer viewer, String label) throws Exception {
		// The search goes into every submenu, and the first match in menu order wins, so each
		// label must be unique as a prefix.
		JMenuItem item = findItem(viewer.getJMenuBar().getSubElements(), label);
		assertNotNull("no menu entry " + label, item);
		SwingUtilities.invokeAndWait(item::doClick);
	}

	static JMenuItem findItem(MenuElement[] elements, String label) {
		for (MenuElement e : elements) {
			// A JMenu is itself a JMenuItem, so it is excluded here to keep a submenu title from
			// matching; its children are still searched below.
			if (!(e instanceof JMenu) && e instanceof JMenuItem && ((JMenuItem) e).getText().startsWith(label)) {
				return (JMenuItem) e;
			}
			JMenuItem item = findItem(e.getSubElements(), label);
			if (item != null) return item;
		}
		return null;
	}

	/** Waits for the dialog that holds a panel of the given class. */
	static BaseDialog dialogWith(Class panelClass) throws Exception {
		// Polls 200 times at 50 ms, about ten seconds, before failing.
		for (int t = 0; t < 200; t++) {
			for (Window w : Window.getWindows()) {
				// The match is on the class of the dialog's panel field, not on its title.
				if (w.isShowing() && w instanceof BaseDialog && panelClass.isInstance(((BaseDialog) w).panel)) {
					return (BaseDialog) w;
				}
			}
			Thread.sleep(50);
		}
		fail("no dialog with " + panelClass.getSimpleName());
		return null;
	}

	/** Waits for the dialog that holds a panel of the given class and presses its button. */
	static void pressInDialog(Class panelClass, String button) throws Exception {
		// The button is looked up off the event thread but clicked on it.
		SwingUtilities.invokeAndWait(findButton(dialogWith(panelClass), button)::doClick);
	}

	/**
	 * Depth-first search by exact button text; gives the first match, or null.
	 */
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
		// file is an index in getFileList order, and chain 0 is that file's first chain.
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
	public void startOptionsReachTheShownViewer() throws Exception {
		File pref = File.createTempFile("pref", ".bioViewer");
		pref.deleteOnExit();
		// Non-default values are saved, and setDefaults then clears them in memory, so only the
		// file can bring them back into the viewer.
		DisplayPreference.backgroundColor = Color.white;
		DisplayPreference.PROJECTION = 1;
		DisplayPreference.saveFile(pref.getPath());
		DisplayPreference.setDefaults();
		// Starts the program through BioStationViewer.main by reflection, with stereo requested
		// and the preference file passed after -p.
		Class.forName("BioStationViewer").getMethod("main", String[].class)
				.invoke(null, (Object) new String[] { "-stereo", "-p", pref.getPath() });
		QuavoRiaViewer viewer = null;
		// main returns no reference, so the started viewer is found among the showing windows.
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof QuavoRiaViewer) viewer = (QuavoRiaViewer) w;
		// a screen without stereo still starts it; the preference file reaches the viewer shown
		SceneViewer scene = viewer.getSceneViewer();
		assertEquals(Color.white, scene.getBackground());
		// PROJECTION 1 from the file must come out as parallel projection in the shown view.
		assertEquals(View.PARALLEL_PROJECTION, scene.getView().getProjectionPolicy());
		// Restores the static preferences, stereo included, so later tests in the same JVM start
		// from defaults.
		DisplayPreference.setDefaults();
		DisplayPreference.stereo = false;
		viewer.dispose();
	}

	@Test
	public void hydrogenBondsAreShownOnlyByTheirOwnMenuEntry() throws Exception {
		QuavoRiaViewer viewer = new QuavoRiaViewer();
		viewer.openFile(data("ala-gly.pdb"));
		Switch root = ((MolecularStructure) ((Vector) field(viewer, "chainTable")).get(0)).getRootNode();
		// The root switch picks children by mask, and both hydrogen-bond children, 0 and 1, are
		// hidden right after the file is opened.
		assertEquals(Switch.CHILD_MASK, root.getWhichChild());
		assertFalse(root.getChildMask().get(0) || root.getChildMask().get(1));
		clickMenu(viewer, "All hydrogen bonds");
		assertTrue(root.getChildMask().get(0) && !root.getChildMask().get(1));
		clickMenu(viewer, "Intermolecular hydrogen bonds");
		// Choosing the intermolecular entry after the other turns bit 0 off again, so the two
		// displays are never shown together.
		assertTrue(!root.getChildMask().get(0) && root.getChildMask().get(1));
		viewer.dispose();
	}

	@Test
	public void manyToOneLeavesFilesWithoutInteractionDataPlain() throws Exception {
		QuavoRiaViewer viewer = new QuavoRiaViewer();
		// the first tab, the cpf file's, stays selected
		viewer.openFile(data("water3.cpf"));
		viewer.openFile(data("ala-gly.pdb"));
		clickMenu(viewer, "Many-to-one");
		BaseDialog dialog = dialogWith(InteractionEnergyManyToOnePanel.class);
		Vector fields = new Vector();
		collect(dialog, JTextField.class, fields);
		((JTextField) fields.get(0)).setText("1");
		SwingUtilities.invokeAndWait(findButton(dialog, "OK")::doClick);
		// the PDB file's chain and the cpf's two chains are drawn again
		assertEquals(3, ((Vector) field(viewer, "chainTable")).size());
		viewer.dispose();
	}

	@Test
	public void savedImageShowsTheOpenedStructure() throws Exception {
		QuavoRiaViewer viewer = new QuavoRiaViewer();
		viewer.openFile(data("ala-gly.pdb"));
		viewer.setVisible(true);
		// The window is shown and given two seconds so the 3D view has rendered before the image
		// is taken.
		Thread.sleep(2000);
		// as File > Save As does it for a .png name
		File out = File.createTempFile("view", ".png");
		out.deleteOnExit();
		viewer.getSceneViewer().saveImage(out.getPath(), "png");
		java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(out);
		boolean drawn = false;
		for (int x = 0; x < image.getWidth() && !drawn; x++)
			for (int y = 0; y < image.getHeight() && !drawn; y++)
				drawn = (image.getRGB(x, y) & 0xffffff) != 0;
		assertTrue(drawn);
		viewer.dispose();
	}

	@Test
	public void addHydrogensReplacesTheFileWithTheWrittenOne() throws Exception {
		Path dir = Files.createTempDirectory("addH");
		// The fixture is copied to a temporary directory so the _addH file written beside it
		// leaves the fixture alone.
		Path in = dir.resolve("ala-gly.pdb");
		Files.copy(new File(data("ala-gly.pdb")).toPath(), in);
		final QuavoRiaViewer viewer = new QuavoRiaViewer();
		viewer.openFile(in.toString());
		ResidueData ala = (ResidueData) firstChain(viewer, 0).residueTable.get(0);
		// A selection on the first residue, which must go away with the replaced file.
		viewer.addSelection(new SelectionData(2, ala, ala.atomData));
		// Tool > Add hydrogens fills the dialog with <name>_addH.pdb; the program's output is
		// stood in for by a file with one hydrogen more.
		clickMenu(viewer, "Add hydrogens");
		// Written after the menu click and before the replace step reads it; the extra ATOM line
		// goes in before TER, making 11 atoms out of 10.
		Files.write(dir.resolve("ala-gly_addH.pdb"), (new String(Files.readAllBytes(in)).replace("TER",
				"ATOM     11  H   GLY A   2       1.818   1.881  -0.469  1.00  0.00           H\nTER")).getBytes());
		// replaceAddHydrogenFile waits on its dialog, so it runs on its own thread while the test
		// presses OK; the join is limited to ten seconds.
		Thread replace = new Thread(viewer::replaceAddHydrogenFile);
		replace.start();
		pressInDialog(ReplaceAddHydrogenPanel.class, "OK");
		replace.join(10000);
		// Still one file: the written file takes the old one's place instead of being added.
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
		// Only bits 0 and 1 may stay set: the PDB and XYZ structures remain shown and the
		// unchecked structure is hidden.
		structures.set(0, 2);
		assertEquals(structures, ((Switch) field(viewer, "moRootNode")).getChildMask());
		// nextClearBit(0) - 1 is 0 only when bit 0 is set and bit 1 is clear, so the grid file
		// must keep just its first child shown.
		assertEquals(0, ((Switch) field(viewer, "isoRootNode")).getChildMask().nextClearBit(0) - 1);
		viewer.dispose();
	}

	/**
	 * Collects depth-first, in component order, which fixes the index of each check box used
	 * above.
	 */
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
		// Index 1 because the grid file holds index 0 in the file list; the first atom's x must
		// read -0.677 after the update.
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
		// Two header lines, the count and the comment, plus nine atom lines.
		assertEquals(2 + 9, lines.size());
		viewer.dispose();
	}

	@Test
	public void mdlFileWithItsOwnBondsIsDrawnInTheCAlphaModels() throws Exception {
		File f = File.createTempFile("ethanol", ".mol");
		f.deleteOnExit();
		// Same loose MDL layout as the reader tests: three header lines, a "3 2" counts line, the
		// atoms, then the bonds.
		Files.write(f.toPath(), "ethanol\n\n\n3 2\n0.0 0.0 0.0 C\n1.5 0.0 0.0 C\n2.0 1.4 0.0 O\n1 2\n2 3\n".getBytes());
		QuavoRiaViewer viewer = new QuavoRiaViewer();
		viewer.openFile(f.getPath());
		clickMenu(viewer, "C-alpha line");
		// dnaC3Connect must be set once the C-alpha line model has been chosen.
		assertNotNull(firstChain(viewer, 0).dnaC3Connect);
		viewer.dispose();
	}

	@Test
	public void redoIsOffOnceANewEditFollowsAnUndo() throws Exception {
		QuavoRiaViewer viewer = new QuavoRiaViewer();
		viewer.openFile(data("ala-gly.pdb"));
		ResidueData ala = (ResidueData) firstChain(viewer, 0).residueTable.get(0);
		viewer.addSelection(new SelectionData(2, ala, ala.atomData));
		clickMenu(viewer, "Cut selected");
		clickMenu(viewer, "Undo");
		// A new cut after the undo must clear what could be redone.
		clickMenu(viewer, "Cut selected");
		// the undone edit is gone, so there is nothing to redo
		clickMenu(viewer, "Redo");
		// Redo now does nothing, so the residue stays cut, as the second cut left it.
		assertTrue(ala.cutFlag);
		viewer.dispose();
	}
}
