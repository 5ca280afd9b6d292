/*
 * Unit tests that read structure and grid files through the reader classes and check the fields
 * and getters those readers fill. Most tests write a small temporary file and pass its path to a
 * reader constructor. The others read fixtures from src/test/resources by a relative path, so they
 * need the project root as the working directory. Temporary files are deleted when the JVM exits,
 * and tests that could hang on a file layout or a dialog carry a 20-second timeout.
 */
package QuavoRia.QuavoRiaFile;

import static org.junit.Assert.*;

import QuavoRia.Common.AtomData;
import QuavoRia.Common.ChainData;
import QuavoRia.Common.GaussianCubeFile;
import QuavoRia.Common.GaussianInputFile;
import QuavoRia.Common.MDLFile;
import QuavoRia.Common.MOL2File;
import QuavoRia.Common.PdbFile;
import QuavoRia.Common.ResidueData;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import org.junit.Test;

/** Reading the structure files the viewer opens: .cpf and .pdb, and the cpf2den .inp round trip. */
public class StructureFilesTest {

	/**
	 * The path is relative and resolves against the working directory, so these tests must run
	 * from the project root.
	 */
	static String data(String name) {
		return new File("src/test/resources", name).getPath();
	}

	@Test
	public void checkPointFileGivesStructureChargesFragmentsAndEnergies() {
		// CheckPointFile does not throw on a bad file: it shows a dialog and leaves filename null,
		// so the null check below is what proves the fixture was read.
		CheckPointFile cpf = new CheckPointFile(data("water3.cpf"));
		assertNotNull(cpf.filename);
		assertEquals(9, cpf.numberOfAtom);
		assertEquals(3, cpf.numberOfFragment);
		assertArrayEquals(new int[] { 10, 10, 10 }, cpf.numberOfElectronInFragment);
		assertEquals("S1", cpf.elecState);
		// The Mulliken min and max start from the first atom's charge, so -0.82 and 0.41 must be
		// the extreme charges over all nine atoms; floats are compared with a small tolerance.
		assertEquals(-0.82f, cpf.mullikenMinValue, 1e-6);
		assertEquals(0.41f, cpf.mullikenMaxValue, 1e-6);
		// pairs (2,1) (3,1) (3,2), kept symmetric
		assertEquals(-4.5, cpf.interactionEnergy[1][0], 1e-9);
		assertEquals(-4.5, cpf.interactionEnergy[0][1], 1e-9);
		// [2][1] is the pair (3,2), the third value read in the order (2,1) (3,1) (3,2), with
		// indices one less than the fragment numbers.
		assertEquals(0.3, cpf.interactionEnergy[2][1], 1e-9);
		// The energy min and max start at 1e11 and -1e11 and narrow only while energies are read,
		// so these values also prove the energy block was parsed.
		assertEquals(-4.5f, cpf.interactionEnergyMinValue, 1e-6);
		assertEquals(0.3f, cpf.interactionEnergyMaxValue, 1e-6);
		// infoFragmentConnection keeps atom numbers, not fragment numbers, so the first
		// connection's boundary atom must be atom 4.
		assertEquals(4, cpf.infoFragmentConnection[0][0]);
		// isConnectFragment compares the fragments of both connection atoms in either order, so
		// (1,2) and (2,1) both match while fragments 1 and 3 share no connection.
		assertTrue(cpf.isConnectFragment(1, 2));
		assertTrue(cpf.isConnectFragment(2, 1));
		assertFalse(cpf.isConnectFragment(1, 3));
		// chains A and B built through new PdbFile(CheckPointFile)
		assertEquals(2, cpf.pdbFile.chains.size());
		ChainData b = (ChainData) cpf.pdbFile.chains.get(1);
		assertEquals("B", b.id);
		// The sum over atomTable and hemTable must be three, so the check holds whichever of the
		// two tables PdbFile puts chain B's atoms in.
		assertEquals(3, b.atomTable.size() + b.hemTable.size());
	}

	@Test
	public void pdbFileGivesChainsResiduesAndAtoms() {
		// Here PdbFile is built from a path; in the test above it is built from a CheckPointFile.
		PdbFile pdb = new PdbFile(data("ala-gly.pdb"));
		assertNotNull(pdb.filename);
		assertEquals(1, pdb.chains.size());
		ChainData a = (ChainData) pdb.chains.get(0);
		assertEquals(10, a.atomTable.size());
		assertEquals(2, a.residueTable.size());
		// Index 1 of residueTable must be the glycine, the second of the two residues.
		assertEquals("GLY", ((ResidueData) a.residueTable.get(1)).name);
	}

	@Test
	public void mdlFileKeepsTwoLetterElements() throws Exception {
		// Loose layout: three header lines, a counts line of two atoms and one bond, atom lines as
		// x y z element, then one bond line.
		File f = File.createTempFile("halides", ".mol");
		f.deleteOnExit();
		Files.write(f.toPath(), "halides\n\n\n2 1\n0.0 0.0 0.0 Cl\n2.0 0.0 0.0 Br\n1 2\n".getBytes());
		MDLFile mdl = new MDLFile(f.getPath());
		ChainData chain = (ChainData) mdl.pdbFile.chains.get(0);
		// Both names must keep the lower-case second letter as written, not be upper-cased.
		assertEquals("Cl", ((AtomData) chain.atomTable.get(0)).allAtomName);
		assertEquals("Cl", ((AtomData) chain.atomTable.get(0)).atomName);
		assertEquals("Br", ((AtomData) chain.atomTable.get(1)).atomName);
	}

	@Test
	public void gaussianInputFileKeepsItsTitle() throws Exception {
		File f = File.createTempFile("water", ".gjf");
		f.deleteOnExit();
		// A route line, a blank line, the title, a blank line, then charge and multiplicity and
		// one atom; the file is read, saved over itself and read again, so the asserts check the
		// round trip.
		Files.write(f.toPath(), "%chk=w.chk\n# hf/sto-3g\n\nWater test\n\n0 1\nO 0.0 0.0 0.0\n".getBytes());
		GaussianInputFile gjf = new GaussianInputFile(f.getPath());
		gjf.saveFile(f.getPath());
		gjf = new GaussianInputFile(f.getPath());
		// Values are trimmed before comparing, so only the text, not surrounding white space, must
		// survive.
		assertEquals("Water test", gjf.getTitle().trim());
		assertEquals("hf/sto-3g", gjf.getRoute().trim());
		assertEquals("0 1", gjf.getCharge().trim());
	}

	@Test
	public void cpf2denInputFileIsReadBackAsSaved() throws Exception {
		// set takes the fifteen strings in KEYS order and then the property index; saveFile writes
		// name=value lines and the reading constructor takes back everything after the first '='.
		Cpf2denInputFile out = new Cpf2denInputFile();
		out.set("a.cpf", "a.den", "10", "11", "12", "-1", "1", "-2", "2", "-3", "3", "0.5", "2", "7", "8", 0);
		File f = File.createTempFile("cpf2den", ".inp");
		f.deleteOnExit();
		out.saveFile(f.getPath());
		Cpf2denInputFile in = new Cpf2denInputFile(f.getPath());
		assertEquals("a.cpf", in.getCpfFile());
		assertEquals("a.den", in.getGridFile());
		assertEquals("12", in.getNumberOfGridZ());
		assertEquals("-2", in.getDomainYmin());
		assertEquals("3", in.getDomainZmax());
		assertEquals("0.5", in.getValue());
		assertEquals("8", in.getLumoNo());
		// Property 0 is also what a file without a property line gives, so this assert cannot tell
		// that the line was read.
		assertEquals(0, in.getProperty());
	}

	@Test(timeout = 20000)
	public void mol2FileWithoutTheOptionalHeaderLinesIsRead() throws Exception {
		File f = File.createTempFile("water", ".mol2");
		f.deleteOnExit();
		// The MOLECULE block ends after the molecule type and charge type lines; the timeout turns
		// a reader that loops on this layout into a failure rather than a hang.
		Files.write(f.toPath(), ("@<TRIPOS>MOLECULE\nwater\n3 2\nSMALL\nNO_CHARGES\n@<TRIPOS>ATOM\n"
				+ "1 O 0.0 0.0 0.0 O.3 1 HOH\n2 H1 0.957 0.0 0.0 H 1 HOH\n3 H2 -0.24 0.927 0.0 H 1 HOH\n"
				+ "@<TRIPOS>BOND\n1 1 2 1\n2 1 3 1\n").getBytes());
		MOL2File mol2 = new MOL2File(f.getPath());
		assertNotNull(mol2.filename);
		assertEquals(3, mol2.numberOfAtom);
	}

	@Test(timeout = 20000)
	public void mdlCountsAndBondsThatTouchPast99AreRead() throws Exception {
		// The counts line packs atoms and bonds into two 3-character fields, so "100100" means 100
		// atoms and 100 bonds with no space between them.
		StringBuilder mol = new StringBuilder("chain\n\n\n100100  0  0  0  0  0  0  0  0999 V2000\n");
		// Each atom line has three 10-character coordinate fields, the atoms 1.5 apart along x.
		for (int i = 0; i < 100; i++)
			mol.append(String.format("%10.4f%10.4f%10.4f C   0  0%n", 1.5 * i, 0.0, 0.0));
		// Bond i joins atom i to i % 100 + 1, so bond 100 closes the ring from atom 100 back to
		// atom 1, and the number 100 fills its 3-character field with no leading space.
		for (int i = 1; i <= 100; i++)
			mol.append(String.format("%3d%3d  1  0%n", i, i % 100 + 1));
		File f = File.createTempFile("chain", ".mol");
		f.deleteOnExit();
		Files.write(f.toPath(), mol.toString().getBytes());
		MDLFile mdl = new MDLFile(f.getPath());
		assertEquals(100, mdl.numberOfConnect);
		// connect[0] and connect[1] hold the two atoms of each bond by 0-based bond index: index
		// 98 is bond 99, joining 99 and 100, and index 99 is bond 100, ending at atom 1.
		assertEquals(99, mdl.connect[0][98]);
		assertEquals(100, mdl.connect[1][98]);
		assertEquals(1, mdl.connect[1][99]);
	}

	@Test(timeout = 20000)
	public void trajectoryWithBlankLinesBetweenStepsIsRead() throws Exception {
		File f = File.createTempFile("water", ".trj");
		f.deleteOnExit();
		// The atom count appears once at the top; each step is an energy line and three atom
		// lines, and a blank line follows every step, the last included.
		Files.write(f.toPath(), ("3\n-76.0\nO 0.0 0.0 0.0\nH 0.0 0.76 0.59\nH 0.0 -0.76 0.59\n\n"
				+ "-76.1\nO 0.0 0.0 0.1\nH 0.0 0.77 0.60\nH 0.0 -0.77 0.60\n\n").getBytes());
		TrajectoryFile trj = new TrajectoryFile(f.getPath(), null);
		assertNotNull(trj.filename);
		assertEquals(2, trj.stepNum);
		// data[1][0] must hold the second step's energy line, -76.1.
		assertEquals(-76.1f, trj.data[1][0], 1e-4);
	}

	@Test(timeout = 20000)
	public void cubeFileInAngstromWithEveryCountNegativeIsRead() throws Exception {
		// Negative point counts on all three axis lines: each axis has 3 points 1.0 apart from
		// -1.0, so the grid must end at -1.0 + 2 * 1.0 = 1.0.
		StringBuilder cube = new StringBuilder("cube\nangstrom\n 1 -1.0 -1.0 -1.0\n-3 1.0 0.0 0.0\n"
				+ "-3 0.0 1.0 0.0\n-3 0.0 0.0 1.0\n 8 8.0 0.0 0.0 0.0\n");
		// 27 = 3 * 3 * 3 values, and only the middle one, index 13, differs, so its place in
		// densityValue can be checked.
		for (int n = 0; n < 27; n++) cube.append(n == 13 ? "0.5\n" : "0.1\n");
		File f = File.createTempFile("grid", ".cube");
		f.deleteOnExit();
		Files.write(f.toPath(), cube.toString().getBytes());
		GaussianCubeFile gcf = new GaussianCubeFile(f.getPath(), 8, false, false);
		assertNotNull(gcf.filename);
		assertEquals(1.0f, gcf.cubeZmax, 1e-6);
		assertEquals(0.5f, gcf.densityValue[13], 1e-6);
	}

	@Test(timeout = 20000)
	public void text3DSaveThatCannotWriteShowsAnError() throws Exception {
		// The directory "no" does not exist, so the output file cannot be opened.
		File missing = new File(Files.createTempDirectory("t3d").toFile(), "no/such.t3d");
		// The save runs on its own thread so the test thread stays free to find and close the
		// dialog; save.join comes only after dispose.
		Thread save = new Thread(() -> new Text3DFile(new Vector()).saveFile(missing.getPath()));
		save.start();
		Dialog shown = null;
		// Polls every 50 ms for up to 100 tries, about five seconds, for a showing Dialog titled
		// "Error message".
		for (int t = 0; t < 100 && shown == null; t++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof Dialog && "Error message".equals(((Dialog) w).getTitle())) shown = (Dialog) w;
		}
		assertNotNull("no error dialog", shown);
		shown.dispose();
		save.join();
	}
}
