/*
 * Places a Cpf2denInputFilePanel in a BaseWindow whose file menu opens, saves or closes cpf2den
 * input files. Open parses the chosen file into a Cpf2denInputFile and copies it into the panel.
 * Save builds an empty Cpf2denInputFile, fills it from the panel and writes it out. Either way, a
 * failure is shown in an error dialog. Showing the window resets the panel to its defaults, so
 * setCpfFileDomain must be called after setVisible(true) or the domain it sets is cleared.
 */
package QuavoRia.Viewer;

import QuavoRia.QuavoRiaFile.CheckPointFile;
import QuavoRia.QuavoRiaFile.Cpf2denInputFile;
import QuavoRia.Common.BaseWindow;
import QuavoRia.Tool.ExampleFileFilter;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class Cpf2denInputFileWindow extends BaseWindow {

	private JFileChooser openFileChooser;
	private JFileChooser saveFileChooser;

	private Cpf2denInputFilePanel cpf2denInputFilePanel;

	public Cpf2denInputFileWindow() {
		super(MyResourceBundle.getResourceString("Cpf2denInputFileWindow.Title"));

		// A single inp filter serves both choosers; each one keeps its default filter selected.
		ExampleFileFilter inpFileFilter = new ExampleFileFilter("inp", "Cpf2den input file");
		openFileChooser = new JFileChooser(".");
		FileFilter openFileFilter = openFileChooser.getFileFilter();
		openFileChooser.addChoosableFileFilter(inpFileFilter);
		openFileChooser.setFileFilter(openFileFilter);
		openFileChooser.setPreferredSize(new Dimension(500, 500));

		saveFileChooser = new JFileChooser(".");
		FileFilter saveFileFilter = saveFileChooser.getFileFilter();
		saveFileChooser.addChoosableFileFilter(inpFileFilter);
		saveFileChooser.setFileFilter(saveFileFilter);
		saveFileChooser.setPreferredSize(new Dimension(500, 500));

		// The inherited messagePanel is taken out of the content pane, so only the form is shown.
		getContentPane().remove(messagePanel);

		getJMenuBar().add(
				addMenuItem("Cpf2denInputFileWindow.fileMenuTitle", "Cpf2denInputFileWindow.fileMenu",
						new fileListener(this)));
		cpf2denInputFilePanel = new Cpf2denInputFilePanel();
		mainPanel.add(cpf2denInputFilePanel);

		pack();
	}

	/**
	 * Chooses the menu action by matching the first character of the item's action command against
	 * getNemonic for entries 0, 1 and 2 of the file menu resource. These act as open, save and
	 * close.
	 */
	static class fileListener extends AbstractAction {
		private final Cpf2denInputFileWindow window;

		fileListener(Cpf2denInputFileWindow window) {
			this.window = window;
		}

		public void actionPerformed(ActionEvent ev) {
			String str = ((JMenuItem) ev.getSource()).getActionCommand();
			String[] s = MyResourceBundle.getResourceStringsWithoutSeparator("Cpf2denInputFileWindow.fileMenu");
			// An empty action command would throw here.
			char c = str.charAt(0);
			if (window.getNemonic(s[0]) == c) {
				if (window.openFileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
					String filename = window.openFileChooser.getSelectedFile().getPath();
					window.openFile(filename);
				}
			} else if (window.getNemonic(s[1]) == c) {
				if (window.saveFileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
					String filename = window.saveFileChooser.getSelectedFile().getPath();
					// ".inp" is added only when the file name holds no dot; a dot in a directory
					// name does not count.
					if (window.saveFileChooser.getSelectedFile().getName().lastIndexOf(".") == -1)
						filename = filename + ".inp";
					window.saveFile(filename);
				}
			} else if (window.getNemonic(s[2]) == c) {
				// Close only hides the window; the next show resets the form.
				window.setVisible(false);
			}
		}
	}

	/**
	 * Any exception from parsing or from filling the panel is shown with the file name. If the
	 * constructor throws, the form is left unchanged.
	 */
	private void openFile(String filename) {
		try {
			Cpf2denInputFile cpf2denInputFile = new Cpf2denInputFile(filename);
			cpf2denInputFilePanel.setParameter(cpf2denInputFile);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Cpf2den Input File load error (" + filename + ")."
					+ "\n" + e.getMessage(), "Error message", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void saveFile(String filename) {
		// The panel is read before the try block, so only exceptions from saveFile are caught and
		// reported.
		Cpf2denInputFile cpf2denInputFile = new Cpf2denInputFile();
		cpf2denInputFilePanel.setParameterToFile(cpf2denInputFile);
		try {
			cpf2denInputFile.saveFile(filename);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Cpf2den Input File save error (" + filename + ")."
					+ "\n" + e.getMessage(), "Error message", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void setCpfFileDomain(CheckPointFile cpf) {
		cpf2denInputFilePanel.setCpfFileDomain(cpf);
	}

	/**
	 * Each time the window is shown, initialize runs after super.setVisible and wipes any values
	 * from before.
	 */
	public void setVisible(boolean b) {
		super.setVisible(b);
		if (b == true)
			cpf2denInputFilePanel.initialize();
	}

	/**
	 * Opens the window on its own with the default form.
	 */
	public static void main(String[] args) {
		Cpf2denInputFileWindow cpf2denInputFileWindow = new Cpf2denInputFileWindow();
		cpf2denInputFileWindow.setVisible(true);
	}
}
