package QuavoRia.Viewer;

import static QuavoRia.Viewer.QuavoRiaViewerTest.*;
import static org.junit.Assert.*;

import java.awt.Window;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** The section window of an MO file, asked for again from a reopened MO window; needs a display. */
public class SectionWindowTest {

	static MoGraphWindow pressSet(QuavoRiaViewer viewer) throws Exception {
		MoGraphWindow window = (MoGraphWindow) field(viewer, "moGraphWindow");
		SwingUtilities.invokeAndWait(findButton(window, "Set...")::doClick);
		return window;
	}

	@Test
	public void sectionButtonOfAReopenedMoWindowShowsTheKeptSectionWindow() throws Exception {
		QuavoRiaViewer viewer = new QuavoRiaViewer();
		viewer.openFile(data("tiny.mo"));
		MoGraphWindow first = pressSet(viewer);
		SectionAssignWindow section = ((FileItem) viewer.getFileList().get(0)).isosurfaceValue.sectionAssignWindow;
		assertTrue(section.isShowing());
		SwingUtilities.invokeAndWait(() -> {
			first.setVisible(false);
			section.setVisible(false);
		});
		// File > Manage files > Value builds a new MO window for the file
		clickMenu(viewer, "Manage files");
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof FileListWindow) {
				SwingUtilities.invokeAndWait(findButton((FileListWindow) w, "Value")::doClick);
			}
		}
		assertNotSame(first, pressSet(viewer));
		assertTrue(section.isShowing());
		viewer.dispose();
	}
}
