/*
 * Builds an editor window for an ABINIT-MP input file (.ajf) and moves its values between the
 * on-screen widgets and an AjfFile object. The constructor lays out a file panel and a settings
 * panel. It first fills every widget from a default AjfFile, then creates the fragment assignment
 * window last. setParameter pushes an AjfFile into the widgets, and saveFile reads the widgets
 * back into a fresh AjfFile before writing it. Small static listener classes handle the menu
 * items, the geometry file buttons and the on/off radio pairs, which show or hide sub-panels and
 * repack the window.
 */
package QuavoRia.Viewer;

import QuavoRia.QuavoRiaFile.AjfFile;
import QuavoRia.Common.AtomData;
import QuavoRia.Common.BaseWindow;
import QuavoRia.Tool.ExampleFileFilter;
import QuavoRia.Tool.GridBagLayoutPanel;
import QuavoRia.Tool.MyButton;
import QuavoRia.Tool.MyCheckBox;
import QuavoRia.Tool.MyComboBox;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyRadioButton;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

public class AjfFileWindow extends BaseWindow {
	/**
	 * Each text field holds one AjfFile value as text. setParameter writes these with
	 * Float.toString or Integer.toString and saveFile parses them back, so both methods must be
	 * changed together when a field is added.
	 */
	private JTextField readGeomText, writeGeomText;
	private JTextField titleText;
	private JTextField maxIterationText, maxGradientText;
	private JTextField peptideText;
	private JTextField maxSccCycleText, maxSccEnergyText;
	private JTextField espaocText, espptcText, dimerText, nprocText;
	private JTextField ghostText, chargeText, ligandChargeText;
	private JTextField maxScfCycleText, maxScfDensityText, maxScfEnergyText;
	private JTextField vShiftText, kShiftText, lShiftText, mo1Text, mo2Text;
	/**
	 * Each on/off pair is placed in its own ButtonGroup in the constructor, so exactly one of the
	 * two stays selected. saveFile reads only the On button of each pair.
	 */
	private MyRadioButton optimizeOnRadioButton, optimizeOffRadioButton;
	private MyRadioButton fmoOnRadioButton, fmoOffRadioButton;
	private MyRadioButton autoOnRadioButton, autoOffRadioButton;
	private MyCheckBox peptideCheckBox, nucleotideCheckBox;
	private MyComboBox methodComboBox, basisSetComboBox,
			electronicStateComboBox, outputLevelComboBox;
	private MyComboBox optMethodComboBox, optLevelComboBox;
	private MyComboBox nucleotideComboBox, appLevelComboBox;
	private MyComboBox directScfComboBox;
	/**
	 * These panels are created at field initialisation because the constructor, the radio
	 * listeners and setParameter all toggle their visibility.
	 */
	private GridBagLayoutPanel optimizePanel = new GridBagLayoutPanel();
	private GridBagLayoutPanel fmoPanel = new GridBagLayoutPanel();
	private GridBagLayoutPanel autoPanel = new GridBagLayoutPanel();
	/**
	 * Blank labels that sit beside optimizePanel and fmoPanel; they are hidden and shown together
	 * with their panel so the label column collapses as well.
	 */
	private JLabel optimizePanelLabel, fmoPanelLabel;
	/**
	 * The .ajf choosers serve the File menu, and the PDB choosers fill the read and write geometry
	 * fields. Each keeps its own current directory between uses.
	 */
	private JFileChooser openFileChooser, saveFileChooser;
	private JFileChooser pdbOpenFileChooser, pdbSaveFileChooser;
	/**
	 * Created as the last step of the constructor; setAtom checks for null because it may be
	 * called before that point.
	 */
	private FragmentAssignWindow fragmentAssignWindow = null;
	private QuavoRiaViewer viewer ;

	/**
	 * Handles the File menu. It tells the items apart by comparing the first character of the
	 * action command with the mnemonic that getNemonic returns for each resource string.
	 */
	static class fileListener extends AbstractAction {
		private final AjfFileWindow window;

		fileListener(AjfFileWindow _window) {
			window = _window;
		}

		public void actionPerformed(ActionEvent e) {
			JMenuItem mi = (JMenuItem) e.getSource();
			String item = mi.getActionCommand();
			String[] fileMenuStrings = MyResourceBundle
					.getResourceStringsWithoutSeparator("AjfFileWindow.fileMenu");
			// The branches below match positions 0 to 3 of the AjfFileWindow.fileMenu resource
			// list with separators removed: open, save, reset to defaults and hide. Reordering
			// that list changes which action each item runs.
			char k = item.charAt(0);
			if (window.getNemonic(fileMenuStrings[0]) == k) {
				int returnVal = window.openFileChooser
						.showOpenDialog(null);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File file = window.openFileChooser.getSelectedFile();
					String filename = file.getPath();
					// Only an approved dialog reaches here. Cancelling leaves every widget
					// untouched.
					window.openFile(filename);
				}
			} else if (window.getNemonic(fileMenuStrings[1]) == k) {
				int returnVal = window.saveFileChooser
						.showSaveDialog(null);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File file = window.saveFileChooser.getSelectedFile();
					String filename = file.getPath();
					// The check looks at the file name alone. A bare name such as "run1" becomes
					// "run1.ajf", while "out.txt" is kept as typed.
					if(file.getName().lastIndexOf(".") == -1) {
						filename += ".ajf";
					}
					window.saveFile(filename);
				}
			} else if (window.getNemonic(fileMenuStrings[2]) == k) {
				// Reset builds a default AjfFile and sends it through setParameter. The defaults
				// therefore also reach the fragment window, and the same error dialog appears if
				// that window rejects them.
				AjfFile dummy = new AjfFile();
				window.setParameter(dummy);
			} else if (window.getNemonic(fileMenuStrings[3]) == k) {
				// Hiding keeps the window and all entered values, so showing it again shows the
				// last state.
				window.setVisible(false);
			}
		}
	}

	/**
	 * Copies the chosen PDB path into the read geometry field. Nothing is read from the file here.
	 */
	static class pdbOpenListener extends AbstractAction {
		private final AjfFileWindow window;

		pdbOpenListener(AjfFileWindow _window) {
			window = _window;
		}

		public void actionPerformed(ActionEvent e) {
			int returnVal = window.pdbOpenFileChooser
					.showOpenDialog(null);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = window.pdbOpenFileChooser.getSelectedFile();
				String path = file.getPath();
				window.readGeomText.setText(path);
			}
		}
	}

	/**
	 * Fills the write geometry field with the chosen path. The file is neither created nor
	 * checked.
	 */
	static class pdbSaveListener extends AbstractAction {
		private final AjfFileWindow window;

		pdbSaveListener(AjfFileWindow _window) {
			window = _window;
		}

		public void actionPerformed(ActionEvent e) {
			int returnVal = window.pdbSaveFileChooser
					.showSaveDialog(null);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = window.pdbSaveFileChooser.getSelectedFile();
				String path = file.getPath();
				window.writeGeomText.setText(path);
			}
		}
	}

	/**
	 * One instance per radio button, fixed at construction to true for On and false for Off. The
	 * button's own selected state is not consulted.
	 */
	static class optimizeListener extends AbstractAction {
		private final AjfFileWindow window;
		boolean tf;

		public optimizeListener(AjfFileWindow _window, boolean _tf) {
			window = _window;
			tf = _tf;
		}

		public void actionPerformed(ActionEvent e) {
			if (tf) {
				window.optimizePanel.setVisible(true);
				window.optimizePanelLabel.setVisible(true);
			} else {
				window.optimizePanel.setVisible(false);
				window.optimizePanelLabel.setVisible(false);
			}
			// pack() is needed because showing or hiding a sub-panel changes the preferred size of
			// the window.
			window.pack();
		}
	}

	static class fmoListener extends AbstractAction {
		private final AjfFileWindow window;
		boolean tf;

		public fmoListener(AjfFileWindow _window, boolean _tf) {
			window = _window;
			tf = _tf;
		}

		public void actionPerformed(ActionEvent e) {
			if (tf) {
				window.fmoPanel.setVisible(true);
				window.fmoPanelLabel.setVisible(true);
			} else {
				window.fmoPanel.setVisible(false);
				window.fmoPanelLabel.setVisible(false);
			}
			window.pack();
		}
	}

	/**
	 * Unlike the other two toggles, this one has no matching label and only switches autoPanel.
	 */
	static class autoListener extends AbstractAction {
		private final AjfFileWindow window;
		boolean tf;

		public autoListener(AjfFileWindow _window, boolean _tf) {
			window = _window;
			tf = _tf;
		}

		public void actionPerformed(ActionEvent e) {
			if (tf) {
				window.autoPanel.setVisible(true);
			} else {
				window.autoPanel.setVisible(false);
			}
			window.pack();
		}
	}

	/**
	 * Builds the whole form in order: choosers, menu, file panel, general column, detail column
	 * with the optimize and FMO sections, then pack and the fragment window. Initial values come
	 * from a default AjfFile called dummy.
	 */
	public AjfFileWindow(QuavoRiaViewer _viewer) {
		super(MyResourceBundle.getResourceString("AjfFileWindow.Title"));
		viewer = _viewer;

		ExampleFileFilter filter = new ExampleFileFilter("ajf",
				"ABINIT-MP input file");
		openFileChooser = new JFileChooser(".");
		// Adding the .ajf filter and then restoring the chooser's original filter offers the .ajf
		// filter in the list but leaves the original one selected when the dialog first opens. The
		// same is done for each of the other three choosers.
		FileFilter originalFilter = openFileChooser.getFileFilter();
		openFileChooser.addChoosableFileFilter(filter);
		openFileChooser.setFileFilter(originalFilter);
		openFileChooser.setPreferredSize(new Dimension(500, 500));

		saveFileChooser = new JFileChooser(".");
		originalFilter = saveFileChooser.getFileFilter();
		saveFileChooser.addChoosableFileFilter(filter);
		saveFileChooser.setFileFilter(originalFilter);
		saveFileChooser.setPreferredSize(new Dimension(500, 500));

		// A single filter object accepting both pdb and ent extensions is shared by the PDB open
		// and save choosers.
		filter = new ExampleFileFilter(new String[] { "pdb", "ent" }, "PDB file");
		pdbOpenFileChooser = new JFileChooser(".");
		originalFilter = pdbOpenFileChooser.getFileFilter();
		pdbOpenFileChooser.addChoosableFileFilter(filter);
		pdbOpenFileChooser.setFileFilter(originalFilter);
		pdbOpenFileChooser.setPreferredSize(new Dimension(500, 500));

		pdbSaveFileChooser = new JFileChooser(".");
		originalFilter = pdbSaveFileChooser.getFileFilter();
		pdbSaveFileChooser.addChoosableFileFilter(filter);
		pdbSaveFileChooser.setFileFilter(originalFilter);
		pdbSaveFileChooser.setPreferredSize(new Dimension(500, 500));

		// messagePanel comes from BaseWindow and is removed from the content pane, so this window
		// does not show it.
		getContentPane().remove(messagePanel);

		JMenuBar menuBar = getJMenuBar();
		menuBar.add(addMenuItem("AjfFileWindow.fileMenuTitle",
				"AjfFileWindow.fileMenu", new fileListener(this)));

		JLabel label;
		// Only a few widgets take their starting value from dummy. Most combo boxes keep their
		// first entry until setParameter runs.
		AjfFile dummy = new AjfFile();

		/* File Panel */
		GridLayout fileLayout = new GridLayout(1, 2);
		fileLayout.setHgap(10);
		MyPanel filePanel = new MyPanel(fileLayout);
		filePanel.setBorder(new TitledBorder(MyResourceBundle
				.getResourceString("AjfFileWindow.file.title")));

		GridBagLayoutPanel rePanel = new GridBagLayoutPanel();
		GridBagLayoutPanel wrPanel = new GridBagLayoutPanel();
		MyButton pdbOpenButton = new MyButton(MyResourceBundle
				.getResourceString("file"));
		MyButton pdbSaveButton = new MyButton(MyResourceBundle
				.getResourceString("file"));
		pdbOpenButton.addActionListener(new pdbOpenListener(this));
		pdbSaveButton.addActionListener(new pdbSaveListener(this));
		readGeomText = new JTextField(33);
		writeGeomText = new JTextField(33);
		// row is the grid row counter for the current GridBagLayoutPanel. It is reset to 0 each
		// time a different panel is filled.
		int row = 0;
		rePanel.layoutObject(new JLabel(MyResourceBundle
				.getResourceString("AjfFileWindow.file.inputFile")), 0, row, 5,
				1, 1.0, 0.0);
		rePanel.layoutObject(readGeomText, 5, row, 5, 1, 1.0, 0.0);
		rePanel.layoutObject(pdbOpenButton, 10, row, 5, 1, 1.0, 0.0);

		wrPanel.layoutObject(new JLabel(MyResourceBundle
				.getResourceString("AjfFileWindow.file.outputFile")), 0, row,
				5, 1, 1.0, 0.0);
		wrPanel.layoutObject(writeGeomText, 5, row, 5, 1, 1.0, 0.0);
		wrPanel.layoutObject(pdbSaveButton, 10, row, 5, 1, 1.0, 0.0);

		filePanel.add(rePanel);
		filePanel.add(wrPanel);

		/* Direct SCF Combo Box */
		directScfComboBox = new MyComboBox(MyResourceBundle
				.getResourceStrings("AjfFileWindow.general.scf.directScf.options"));

		/* General Panel */
		GridBagLayoutPanel generalPanel = new GridBagLayoutPanel();

		/* Detail Panel */
		GridBagLayoutPanel detailPanel = new GridBagLayoutPanel();

		titleText = new JTextField(25);
		ghostText = new JTextField(dummy.ghost, 10);
		chargeText = new JTextField(Float.toString(dummy.charge), 10);
		ligandChargeText = new JTextField(dummy.ligandCharge, 10);
		methodComboBox = new MyComboBox(MyResourceBundle
				.getResourceStrings("AjfFileWindow.general.method.options"));
		basisSetComboBox = new MyComboBox(MyResourceBundle
				.getResourceStrings("AjfFileWindow.general.basisSet.options"));
		electronicStateComboBox = new MyComboBox(
				MyResourceBundle
						.getResourceStrings("AjfFileWindow.general.electronicState.options"));
		electronicStateComboBox.setMaximumRowCount(10);
		outputLevelComboBox = new MyComboBox(
				MyResourceBundle
						.getResourceStrings("AjfFileWindow.general.outputLevel.options"));

		row = 0;
		// One left-aligned FlowLayout instance with a vertical gap of 1 is handed to every small
		// wrapper panel below, so changing it changes all of them.
		FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
		layout.setVgap(1);
		generalPanel.layoutObject(new JLabel(MyResourceBundle
				.getResourceString("AjfFileWindow.general.Title")), 0, row, 5,
				1, 1.0, 0.0);
		generalPanel.layoutObject(titleText, 5, 0, 0, 1, 1.0, 0.0);
		row++;
		label = new JLabel(MyResourceBundle
				.getResourceString("AjfFileWindow.general.method"));
		generalPanel.layoutObject(label, 0, row, 5, 1, 1.0, 0.0);
		MyPanel panel = new MyPanel(layout);
		panel.add(methodComboBox);
		generalPanel.layoutObject(panel, 5, row, 5, 1, 1.0, 0.0);
		row++;
		label = new JLabel(MyResourceBundle
				.getResourceString("AjfFileWindow.general.basisSet"));
		generalPanel.layoutObject(label, 0, row, 5, 1, 1.0, 0.0);
		panel = new MyPanel(layout);
		panel.add(basisSetComboBox);
		generalPanel.layoutObject(panel, 5, row, 5, 1, 1.0, 0.0);
		row++;
		label = new JLabel(MyResourceBundle
				.getResourceString("AjfFileWindow.general.electronicState"));
		generalPanel.layoutObject(label, 0, row, 5, 1, 1.0, 0.0);
		panel = new MyPanel(layout);
		panel.add(electronicStateComboBox);
		generalPanel.layoutObject(panel, 5, row, 5, 1, 1.0, 0.0);
		row++;
		label = new JLabel(MyResourceBundle
				.getResourceString("AjfFileWindow.general.charge"));
		generalPanel.layoutObject(label, 0, row, 5, 1, 1.0, 0.0);
		panel = new MyPanel(layout);
		panel.add(chargeText);
		generalPanel.layoutObject(panel, 5, row, 5, 1, 1.0, 0.0);
		row++;
		label = new JLabel(MyResourceBundle
				.getResourceString("AjfFileWindow.general.outputLevel"));
		generalPanel.layoutObject(label, 0, row, 5, 1, 1.0, 0.0);
		panel = new MyPanel(layout);
		panel.add(outputLevelComboBox);
		generalPanel.layoutObject(panel, 5, row, 5, 1, 1.0, 0.0);
		// The output level is the only general-column combo box preset from the defaults in the
		// constructor.
		outputLevelComboBox.setSelectedIndex(dummy.nprint);

		row++;
		label = new JLabel(MyResourceBundle
				.getResourceString("AjfFileWindow.general.ghost"));
		generalPanel.layoutObject(label, 0, row, 5, 1, 1.0, 0.0);
		generalPanel.layoutObject(ghostText, 5, row, 5, 1, 1.0, 0.0);

		// SCF settings
		maxScfEnergyText = new JTextField(Float.toString(dummy.maxScfEnergy),
				10);
		maxScfDensityText = new JTextField(Float.toString(dummy.maxScfDensity),
				10);
		maxScfCycleText = new JTextField(Integer.toString(dummy.maxScfCycle), 10);
		vShiftText = new JTextField(Float.toString(dummy.vshift), 10);
		kShiftText = new JTextField(Float.toString(dummy.kshift), 10);
		lShiftText = new JTextField(Float.toString(dummy.lshift), 10);
		mo1Text = new JTextField(Integer.toString(dummy.mo1), 5);
		mo2Text = new JTextField(Integer.toString(dummy.mo2), 5);
		GridBagLayoutPanel scfPanel = new GridBagLayoutPanel();
		row++;
		label = new JLabel(MyResourceBundle
				.getResourceString("AjfFileWindow.general.scf"));
		generalPanel.layoutObject(label, 0, row, 5, 1, 1.0, 0.0);
		scfPanel.setBorder(new TitledBorder(""));
		generalPanel.layoutObject(scfPanel, 5, row, 5, 4, 1.0, 0.0);
		// temprow counts rows inside scfPanel separately from row, which keeps counting rows of
		// generalPanel.
		int temprow = 0;
		scfPanel.layoutObject(new JLabel(MyResourceBundle
				.getResourceString("AjfFileWindow.general.scf.directScf")), 0,
				temprow, 5, 1, 1.0, 0.0);
		panel = new MyPanel(layout);
		panel.add(directScfComboBox);
		scfPanel.layoutObject(panel, 5, temprow, 5, 1, 1.0, 0.0);
		temprow++;
		scfPanel.layoutObject(new JLabel(MyResourceBundle
				.getResourceString("AjfFileWindow.general.scf.energy")), 0,
				temprow, 5, 1, 1.0, 0.0);
		panel = new MyPanel(layout);
		panel.add(maxScfEnergyText);
		scfPanel.layoutObject(panel, 5, temprow, 5, 1, 1.0, 0.0);
		temprow++;
		scfPanel.layoutObject(new JLabel(MyResourceBundle
				.getResourceString("AjfFileWindow.general.scf.density")), 0,
				temprow, 5, 1, 1.0, 0.0);
		panel = new MyPanel(layout);
		panel.add(maxScfDensityText);
		scfPanel.layoutObject(panel, 5, temprow, 5, 1, 1.0, 0.0);
		temprow++;
		scfPanel.layoutObject(new JLabel(MyResourceBundle
				.getResourceString("AjfFileWindow.general.scf.cycle")), 0,
				temprow, 5, 1, 1.0, 0.0);
		panel = new MyPanel(layout);
		panel.add(maxScfCycleText);
		scfPanel.layoutObject(panel, 5, temprow, 5, 1, 1.0, 0.0);
		temprow++;
		scfPanel.layoutObject(new JLabel(MyResourceBundle
				.getResourceString("AjfFileWindow.general.scf.vshift")), 0,
				temprow, 5, 1, 1.0, 0.0);
		panel = new MyPanel(layout);
		panel.add(vShiftText);
		scfPanel.layoutObject(panel, 5, temprow, 5, 1, 1.0, 0.0);
		temprow++;
		scfPanel.layoutObject(new JLabel(MyResourceBundle
				.getResourceString("AjfFileWindow.general.scf.kshift")), 0,
				temprow, 5, 1, 1.0, 0.0);
		panel = new MyPanel(layout);
		panel.add(kShiftText);
		scfPanel.layoutObject(panel, 5, temprow, 5, 1, 1.0, 0.0);
		temprow++;
		scfPanel.layoutObject(new JLabel(MyResourceBundle
				.getResourceString("AjfFileWindow.general.scf.lshift")), 0,
				temprow, 5, 1, 1.0, 0.0);
		panel = new MyPanel(layout);
		panel.add(lShiftText);
		scfPanel.layoutObject(panel, 5, temprow, 5, 1, 1.0, 0.0);
		temprow++;
		scfPanel.layoutObject(new JLabel(MyResourceBundle
				.getResourceString("AjfFileWindow.general.scf.alterMo")), 0,
				temprow, 5, 1, 1.0, 0.0);
		panel = new MyPanel(layout);
		panel.add(mo1Text);
		panel.add(mo2Text);
		scfPanel.layoutObject(panel, 5, temprow, 5, 1, 1.0, 0.0);

		/*
		 * for optimize buttons
		 */
		optimizeOnRadioButton = new MyRadioButton(MyResourceBundle
				.getResourceString("on"));
		optimizeOffRadioButton = new MyRadioButton(MyResourceBundle
				.getResourceString("off"));
		ButtonGroup optimizeGroup = new ButtonGroup();
		optimizeGroup.add(optimizeOnRadioButton);
		optimizeGroup.add(optimizeOffRadioButton);
		MyPanel optimizePanel2 = new MyPanel(layout);
		optimizePanel2.add(optimizeOnRadioButton);
		optimizePanel2.add(optimizeOffRadioButton);
		optimizeOnRadioButton.addActionListener(new optimizeListener(this, true));
		optimizeOffRadioButton
				.addActionListener(new optimizeListener(this, false));
		// detailPanel is a separate grid, so its row count starts again at 0 for the optimize
		// on/off row.
		row = 0;
		detailPanel.layoutObject(new JLabel(MyResourceBundle
				.getResourceString("AjfFileWindow.general.optimize")), 0, row,
				5, 1, 1.0, 0.0);
		detailPanel.layoutObject(optimizePanel2, 5, row, 5, 1, 1.0, 0.0);
		row++;
		optimizePanel.setBorder(new TitledBorder(""));
		optimizePanelLabel = new JLabel(" ");
		detailPanel.layoutObject(optimizePanelLabel, 0, row, 5, 4, 1.0, 0.0);
		detailPanel.layoutObject(optimizePanel, 5, row, 5, 4, 1.0, 0.0);
		maxIterationText = new JTextField(Integer.toString(dummy.maxCycle), 10);
		maxGradientText = new JTextField(Float.toString(dummy.maxGrad), 10);
		optMethodComboBox = new MyComboBox(
				MyResourceBundle
						.getResourceStrings("AjfFileWindow.general.optimize.method.options"));
		optLevelComboBox = new MyComboBox(
				MyResourceBundle
						.getResourceStrings("AjfFileWindow.general.optimize.level.options"));
		// temprow2 counts rows inside optimizePanel and ends at 3 after the last row. It is then
		// reused to move the FMO rows below that panel in detailPanel.
		int temprow2 = 0;
		optimizePanel
				.layoutObject(
						new JLabel(
								MyResourceBundle
										.getResourceString("AjfFileWindow.general.optimize.iteration")),
						0, temprow2, 5, 1, 1.0, 0.0);
		optimizePanel.layoutObject(maxIterationText, 5, temprow2, 5, 1, 1.0, 0.0);
		temprow2++;
		optimizePanel
				.layoutObject(
						new JLabel(
								MyResourceBundle
										.getResourceString("AjfFileWindow.general.optimize.gradient")),
						0, temprow2, 5, 1, 1.0, 0.0);
		optimizePanel.layoutObject(maxGradientText, 5, temprow2, 5, 1, 1.0, 0.0);
		temprow2++;
		optimizePanel
				.layoutObject(
						new JLabel(
								MyResourceBundle
										.getResourceString("AjfFileWindow.general.optimize.method")),
						0, temprow2, 5, 1, 1.0, 0.0);
		panel = new MyPanel(layout);
		panel.add(optMethodComboBox);
		optimizePanel.layoutObject(panel, 5, temprow2, 5, 1, 1.0, 0.0);
		temprow2++;
		optimizePanel
				.layoutObject(
						new JLabel(
								MyResourceBundle
										.getResourceString("AjfFileWindow.general.optimize.level")),
						0, temprow2, 5, 1, 1.0, 0.0);
		panel = new MyPanel(layout);
		panel.add(optLevelComboBox);
		optimizePanel.layoutObject(panel, 5, temprow2, 5, 1, 1.0, 0.0);
		// The starting visibility of the optimize section follows dummy.optimize. The listener
		// only runs on clicks, so the state must be set here by hand.
		if (dummy.optimize) {
			optimizeOnRadioButton.setSelected(true);
		} else {
			optimizeOffRadioButton.setSelected(true);
			optimizePanel.setVisible(false);
			optimizePanelLabel.setVisible(false);
		}

		/*
		 * for FMO buttons
		 */
		row++;
		// Worked example: optimize on/off is on row 0 and optimizePanel on row 1, then row++ gives
		// 2, and adding temprow2 (3) gives 5 for the FMO label.
		row += temprow2;
		detailPanel.layoutObject(new JLabel(MyResourceBundle
				.getResourceString("AjfFileWindow.general.fmo")), 0, row, 5, 1,
				1.0, 0.0);
		fmoOnRadioButton = new MyRadioButton(MyResourceBundle
				.getResourceString("on"));
		fmoOffRadioButton = new MyRadioButton(MyResourceBundle
				.getResourceString("off"));
		ButtonGroup fmoGroup = new ButtonGroup();
		fmoGroup.add(fmoOnRadioButton);
		fmoGroup.add(fmoOffRadioButton);
		MyPanel fmoPanel2 = new MyPanel(layout);
		fmoPanel2.add(fmoOnRadioButton);
		fmoPanel2.add(fmoOffRadioButton);
		fmoOnRadioButton.addActionListener(new fmoListener(this, true));
		fmoOffRadioButton.addActionListener(new fmoListener(this, false));
		detailPanel.layoutObject(fmoPanel2, 5, row, 5, 1, 1.0, 0.0);
		row++;
		fmoPanel.setBorder(new TitledBorder(""));
		fmoPanelLabel = new JLabel(" ");
		detailPanel.layoutObject(fmoPanelLabel, 0, row, 5, 4, 1.0, 0.0);
		detailPanel.layoutObject(fmoPanel, 5, row, 5, 4, 1.0, 0.0);
		// This skips 8 rows past fmoPanel, which starts on row 6, so the fragment label and button
		// land on row 14, below the FMO sub-panel.
		int fragmentRow = 8;
		row += fragmentRow;
		detailPanel.layoutObject(new JLabel(MyResourceBundle
				.getResourceString("AjfFileWindow.general.fragment")), 0, row,
				5, 1, 1.0, 0.0);
		MyButton fragmentButton = new MyButton(MyResourceBundle
				.getResourceString("AjfFileWindow.general.fragment"));
		// The fragment button opens the fragment assignment window through fragmentListener. The
		// listener checks that the viewer has a current file first.
		fragmentButton.addActionListener(new fragmentListener(this));
		MyPanel fmoPanel3 = new MyPanel(layout);
		fmoPanel3.add(fragmentButton);
		detailPanel.layoutObject(fmoPanel3, 5, row, 5, 1, 1.0, 0.0);
		// As with optimize, FMO visibility is set here to match dummy.fmo because no listener
		// fires during construction.
		if (dummy.fmo) {
			fmoOnRadioButton.setSelected(true);
		} else {
			fmoOffRadioButton.setSelected(true);
			fmoPanel.setVisible(false);
			fmoPanelLabel.setVisible(false);
		}
		peptideText = new JTextField(Integer.toString(dummy.fragSizeResidue), 10);
		maxSccCycleText = new JTextField(Integer.toString(dummy.maxSccCycle), 10);
		maxSccEnergyText = new JTextField(Float.toString(dummy.maxSccEnergy), 10);
		espaocText = new JTextField(Float.toString(dummy.laoc), 10);
		espptcText = new JTextField(Float.toString(dummy.lptc), 10);
		dimerText = new JTextField(Float.toString(dummy.ldimer), 10);
		nprocText = new JTextField(Integer.toString(dummy.np), 10);

		nucleotideComboBox = new MyComboBox(MyResourceBundle
				.getResourceStrings("AjfFileWindow.general.fmo.fragmentSize.nucleotide.options"));
		appLevelComboBox = new MyComboBox(MyResourceBundle
				.getResourceStrings("AjfFileWindow.general.fmo.appLevel.options"));
		autoOnRadioButton = new MyRadioButton(MyResourceBundle
				.getResourceString("on"));
		autoOffRadioButton = new MyRadioButton(MyResourceBundle
				.getResourceString("off"));
		ButtonGroup autoGroup = new ButtonGroup();
		autoGroup.add(autoOnRadioButton);
		autoGroup.add(autoOffRadioButton);
		MyPanel panel2 = new MyPanel(layout);
		panel2.add(autoOnRadioButton);
		panel2.add(autoOffRadioButton);
		autoOnRadioButton.addActionListener(new autoListener(this, true));
		autoOffRadioButton.addActionListener(new autoListener(this, false));
		// Only the radio state follows dummy.autoFrag here. autoPanel is hidden below whatever the
		// value, and setParameter is where its visibility is matched to autoFrag.
		if (dummy.autoFrag) {
			autoOnRadioButton.setSelected(true);
		} else {
			autoOffRadioButton.setSelected(true);
		}
		// tempRow3 counts rows inside fmoPanel: auto-fragment toggle, autoPanel, then the SCC,
		// approximation, ESP, dimer and process-count rows.
		int tempRow3 = 0;
		fmoPanel.layoutObject(new JLabel(MyResourceBundle
				.getResourceString("AjfFileWindow.general.fmo.autoFrag")),
				0, tempRow3, 5, 1, 1.0, 0.0);
		fmoPanel.layoutObject(panel2, 5, tempRow3, 10, 1, 1.0, 0.0);

		autoPanel.setBorder(new TitledBorder(""));
		tempRow3++;
		fmoPanel.layoutObject(autoPanel, 0, tempRow3, 0, 1, 1.0, 0.0);

		autoPanel.layoutObject(new JLabel(MyResourceBundle
				.getResourceString("AjfFileWindow.general.fmo.fragmentSize")), 0,
				0, 5, 1, 1.0, 0.0);

		MyPanel panel3 = new MyPanel(layout);
		panel3.add(new JLabel(MyResourceBundle.getResourceString("AjfFileWindow.general.fmo.fragmentSize.peptide")));
		panel3.add(peptideText);
		autoPanel.layoutObject(panel3, 5, 0, 5, 1, 1.0, 0.0);
		if (dummy.fragSizeResidueFrag)
			peptideCheckBox.setSelected(true);
		panel3 = new MyPanel(layout);
		panel3.add(new JLabel(
				MyResourceBundle.getResourceString("AjfFileWindow.general.fmo.fragmentSize.nucleotide")));
		panel3.add(nucleotideComboBox);
		autoPanel.layoutObject(panel3, 5, 1, 5, 1, 1.0, 0.0);
		if (dummy.fragSizeNucleotideFrag)
			nucleotideCheckBox.setSelected(true);
		// autoPanel uses fixed rows: 0 and 1 for the fragment size entries and 6 for the ligand
		// charge.
		autoPanel.layoutObject(new JLabel(MyResourceBundle.getResourceString("AjfFileWindow.general.fmo.charge")), 0, 6, 5, 1, 1.0, 0.0 );
		autoPanel.layoutObject(ligandChargeText, 5, 6, 5, 1, 1.0, 0.0);
		autoPanel.setVisible(false);

		tempRow3++;
		fmoPanel.layoutObject(new JLabel(MyResourceBundle
				.getResourceString("AjfFileWindow.general.fmo.maxSccCycle")),
				0, tempRow3, 5, 1, 1.0, 0.0);
		MyPanel panel4 = new MyPanel(layout);
		panel4.add(maxSccCycleText);
		fmoPanel.layoutObject(panel4, 5, tempRow3, 5, 1, 1.0, 0.0);
		tempRow3++;
		fmoPanel.layoutObject(new JLabel(MyResourceBundle
				.getResourceString("AjfFileWindow.general.fmo.maxSccEnergy")),
				0, tempRow3, 5, 1, 1.0, 0.0);
		MyPanel panel5 = new MyPanel(layout);
		panel5.add(maxSccEnergyText);
		fmoPanel.layoutObject(panel5, 5, tempRow3, 5, 1, 1.0, 0.0);
		tempRow3++;
		fmoPanel.layoutObject(new JLabel(MyResourceBundle
				.getResourceString("AjfFileWindow.general.fmo.appLevel")), 0,
				tempRow3, 5, 1, 1.0, 0.0);
		MyPanel panel7 = new MyPanel(layout);
		panel7.add(appLevelComboBox);
		fmoPanel.layoutObject(panel7, 5, tempRow3, 5, 1, 1.0, 0.0);
		// The approximation level combo box is preset from dummy. Its three indented threshold
		// rows follow.
		appLevelComboBox.setSelectedIndex(dummy.approximationLevel);
		tempRow3++;
		// The leading spaces indent these three labels under the approximation level row.
		fmoPanel.layoutObject(new JLabel("     " + MyResourceBundle
				.getResourceString("AjfFileWindow.general.fmo.EspAoc")), 0,
				tempRow3, 5, 1, 1.0, 0.0);
		MyPanel panel8 = new MyPanel(layout);
		panel8.add(espaocText);
		fmoPanel.layoutObject(panel8, 5, tempRow3, 5, 1, 1.0, 0.0);
		tempRow3++;
		fmoPanel.layoutObject(new JLabel("     " + MyResourceBundle
				.getResourceString("AjfFileWindow.general.fmo.EspPtc")), 0,
				tempRow3, 5, 1, 1.0, 0.0);
		MyPanel panel9 = new MyPanel(layout);
		panel9.add(espptcText);
		fmoPanel.layoutObject(panel9, 5, tempRow3, 5, 1, 1.0, 0.0);
		tempRow3++;
		fmoPanel.layoutObject(new JLabel("     " + MyResourceBundle
				.getResourceString("AjfFileWindow.general.fmo.dimer-es")), 0,
				tempRow3, 5, 1, 1.0, 0.0);
		MyPanel panel10 = new MyPanel(layout);
		panel10.add(dimerText);
		fmoPanel.layoutObject(panel10, 5, tempRow3, 5, 1, 1.0, 0.0);
		tempRow3++;
		fmoPanel.layoutObject(new JLabel(MyResourceBundle
				.getResourceString("AjfFileWindow.general.fmo.monomerNproc")),
				0, tempRow3, 5, 1, 1.0, 0.0);
		MyPanel panel11 = new MyPanel(layout);
		panel11.add(nprocText);
		fmoPanel.layoutObject(panel11, 5, tempRow3, 5, 1, 1.0, 0.0);

		// This reuses the same GridLayout(1, 2) instance with a 10-pixel gap as filePanel, so the
		// general and detail columns sit side by side.
		MyPanel settingPanel = new MyPanel(fileLayout);
		settingPanel.setBorder(new TitledBorder(MyResourceBundle
				.getResourceString("AjfFileWindow.general.title")));
		MyPanel panel12 = new MyPanel(layout);
		panel12.add(generalPanel);
		settingPanel.add(panel12);
		panel12 = new MyPanel(layout);
		panel12.add(detailPanel);
		settingPanel.add(panel12);

		GridBagLayoutPanel gridBagPanel = new GridBagLayoutPanel();
		gridBagPanel.layoutObject(filePanel, 0, 0, 5, 1, 1.0, 0.0);
		gridBagPanel.layoutObject(settingPanel, 0, 1, 5, 1, 1.0, 0.0);
		mainPanel.add(gridBagPanel);

		// pack() runs before the fragment window exists. Every later call that reaches
		// fragmentAssignWindow depends on the assignment on the next line.
		pack();
		fragmentAssignWindow = new FragmentAssignWindow(_viewer);
	}

	/**
	 * Copies every value of source into its widget and syncs the three sub-panel visibilities with
	 * their flags, because setSelected on a radio button does not fire its action listener. It
	 * then repacks and passes source to the fragment window. A false result from that window shows
	 * an error dialog anchored on the read geometry field, but the widgets already hold the new
	 * values.
	 */
	private void setParameter(AjfFile source) {
		boolean check = false;
		readGeomText.setText(source.readGeom);
		writeGeomText.setText(source.writeGeom);
		titleText.setText(source.title);
		methodComboBox.setSelectedIndex(source.method);
		basisSetComboBox.setSelectedIndex(source.basisSet);
		electronicStateComboBox.setSelectedIndex(source.electronicState);
		outputLevelComboBox.setSelectedIndex(source.nprint);
		directScfComboBox.setSelectedIndex(source.directScf);
		maxScfEnergyText.setText(Float.toString(source.maxScfEnergy));
		maxScfDensityText.setText(Float.toString(source.maxScfDensity));
		maxScfCycleText.setText(Integer.toString(source.maxScfCycle));
		vShiftText.setText(Float.toString(source.vshift));
		kShiftText.setText(Float.toString(source.kshift));
		lShiftText.setText(Float.toString(source.lshift));
		mo1Text.setText(Integer.toString(source.mo1));
		mo2Text.setText(Integer.toString(source.mo2));
		ghostText.setText(source.ghost);
		chargeText.setText(Float.toString(source.charge));
		ligandChargeText.setText(source.ligandCharge);
		// Each on/off branch sets both the radio button and the panel. Doing only one would leave
		// the display out of step with the stored flag.
		if (source.optimize) {
			optimizeOnRadioButton.setSelected(true);
			optimizePanel.setVisible(true);
			optimizePanelLabel.setVisible(true);
		} else {
			optimizeOffRadioButton.setSelected(true);
			optimizePanel.setVisible(false);
			optimizePanelLabel.setVisible(false);
		}
		maxIterationText.setText(Integer.toString(source.maxCycle));
		maxGradientText.setText(Float.toString(source.maxGrad));
		optMethodComboBox.setSelectedIndex(source.optimizeMethod);
		optLevelComboBox.setSelectedIndex(source.hopt);
		if (source.fmo) {
			fmoOnRadioButton.setSelected(true);
			fmoPanel.setVisible(true);
			fmoPanelLabel.setVisible(true);
		} else {
			fmoOffRadioButton.setSelected(true);
			fmoPanel.setVisible(false);
			fmoPanelLabel.setVisible(false);
		}
		if (source.autoFrag) {
			autoOnRadioButton.setSelected(true);
			autoPanel.setVisible(true);
		} else {
			autoOffRadioButton.setSelected(true);
			autoPanel.setVisible(false);
		}
		peptideText.setText(Integer.toString(source.fragSizeResidue));
		nucleotideComboBox.setSelectedIndex(source.fragSizeNucleotide);
		maxSccCycleText.setText(Integer.toString(source.maxSccCycle));
		maxSccEnergyText.setText(Float.toString(source.maxSccEnergy));
		appLevelComboBox.setSelectedIndex(source.approximationLevel);
		espaocText.setText(Float.toString(source.laoc));
		espptcText.setText(Float.toString(source.lptc));
		dimerText.setText(Float.toString(source.ldimer));
		nprocText.setText(Integer.toString(source.np));

		// Packing comes before the fragment window call so the form is resized even when that call
		// fails.
		pack();
		check = fragmentAssignWindow.setParameter(source);
		if( ! check ) {
			JOptionPane.showMessageDialog(
					readGeomText,
					"Can not set fragment boundary data. Becauase read geomfile error.",
					"Error message", JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * Builds an AjfFile from the file at the given path and hands it to setParameter. How a bad
	 * file is handled is left to AjfFile.
	 */
	private void openFile(String filename) {
		AjfFile source = new AjfFile(filename);
		setParameter(source);
	}

	/**
	 * Starts from a default AjfFile and overwrites fields from the widgets. Fields in a
	 * switched-off section keep the defaults from new AjfFile(). Float.parseFloat trims spaces but
	 * Integer.parseInt does not, so " 12 " fails in a cycle field. Any blank or non-numeric field
	 * throws NumberFormatException before dest.saveFile is reached, so nothing is written.
	 */
	private void saveFile(String filename) {
		AjfFile dest = new AjfFile();

		dest.readGeom = readGeomText.getText();
		dest.writeGeom = writeGeomText.getText();
		dest.title = titleText.getText();
		dest.method = methodComboBox.getSelectedIndex(); 
		dest.basisSet = basisSetComboBox.getSelectedIndex();
		dest.electronicState = electronicStateComboBox.getSelectedIndex();
		dest.nprint = outputLevelComboBox.getSelectedIndex();
		dest.directScf = directScfComboBox.getSelectedIndex();
		dest.maxScfEnergy = Float.parseFloat(maxScfEnergyText.getText());
		dest.maxScfDensity = Float.parseFloat(maxScfDensityText.getText());
		dest.maxScfCycle = Integer.parseInt(maxScfCycleText.getText());
		dest.vshift = Float.parseFloat(vShiftText.getText());
		dest.kshift = Float.parseFloat(kShiftText.getText());
		dest.lshift = Float.parseFloat(lShiftText.getText());
		dest.mo1 = Integer.parseInt(mo1Text.getText());
		dest.mo2 = Integer.parseInt(mo2Text.getText());
		dest.ghost = ghostText.getText();
		dest.charge = Float.parseFloat(chargeText.getText());
		dest.ligandCharge = ligandChargeText.getText();
		// With optimize off, dest.optimize is never assigned and the iteration, gradient, method
		// and level fields are not read.
		if (optimizeOnRadioButton.isSelected()) {
			dest.optimize = true;
			dest.maxCycle = Integer.parseInt(maxIterationText.getText());
			dest.maxGrad = Float.parseFloat(maxGradientText.getText());
			dest.optimizeMethod = optMethodComboBox.getSelectedIndex();
			dest.hopt = optLevelComboBox.getSelectedIndex();
		}
		if (fmoOnRadioButton.isSelected()) {
			dest.fmo = true;
			dest.autoFrag = autoOnRadioButton.isSelected();
			// When auto fragmentation is on, both size flags are forced to true and the peptide
			// size must parse as an integer. When it is off, the flags and sizes keep their
			// defaults.
			if (dest.autoFrag) {
				dest.fragSizeResidueFrag = true;
				dest.fragSizeNucleotideFrag = true;
				dest.fragSizeResidue = Integer.parseInt(peptideText.getText());
				dest.fragSizeNucleotide = nucleotideComboBox.getSelectedIndex();
			}
			dest.maxSccCycle = Integer.parseInt(maxSccCycleText.getText());
			dest.maxSccEnergy = Float.parseFloat(maxSccEnergyText.getText());
			dest.approximationLevel = appLevelComboBox.getSelectedIndex();
			dest.laoc = Float.parseFloat(espaocText.getText());
			dest.lptc = Float.parseFloat(espptcText.getText());
			dest.ldimer = Float.parseFloat(dimerText.getText());
			dest.np = Integer.parseInt(nprocText.getText());
		}
		// This runs after every field from this window is set and before writing, so whatever the
		// fragment window puts into dest is included in the saved file.
		fragmentAssignWindow.getParameter(dest);
		dest.saveFile(filename);
	}

	/**
	 * Opens the fragment assignment window only when the viewer has a current file item; otherwise
	 * it shows an error asking for a PDB file. The cast assumes the event comes from the fragment
	 * button, which is the only component this listener is attached to.
	 */
	static class fragmentListener extends AbstractAction {
		private final AjfFileWindow window;

		fragmentListener(AjfFileWindow _window) {
			window = _window;
		}

		public void actionPerformed(ActionEvent e) {
			if (window.viewer.getCurrentFileItem() != null) {
				window.fragmentAssignWindow.setVisible(true);
			} else {
				JOptionPane.showMessageDialog((MyButton) e.getSource(),
						"Please display pdb file.", "Error message",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Forwards the atom to the fragment window. The null check covers calls made before the
	 * constructor has finished.
	 */
	public void setAtom(AtomData _atom) {
		if(fragmentAssignWindow != null) {
			fragmentAssignWindow.setAtom(_atom);
		}
	}
	/**
	 * Passes the atom straight to the fragment window for boundary highlighting, with no null
	 * check.
	 */
	public void highlightBounbary(AtomData data) {
		fragmentAssignWindow.highlightBounbary(data);
	}
	/**
	 * Only changes the text of the read geometry field. The fragment window is not told, unlike
	 * when a whole AjfFile is loaded through setParameter.
	 */
	public void setReadGeomFilename(String filename) {
		readGeomText.setText(filename);
	}
}
