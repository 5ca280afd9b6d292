package QuavoRia.Viewer;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;

/** The main window as BioStationViewer starts it; needs a display (Xvfb in CI). */
public class QuavoRiaViewerTest {

	static String data(String name) {
		return new File("src/test/resources", name).getPath();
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
}
