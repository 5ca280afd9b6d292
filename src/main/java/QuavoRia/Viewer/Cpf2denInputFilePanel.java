/*
 * Builds a form that holds the settings of a Cpf2denInputFile: the checkpoint and grid file paths,
 * grid counts, X, Y and Z domain bounds, a value, a fragment number, homo and lumo numbers, and a
 * property index. The form is filled in one of three ways. initialize puts in defaults,
 * setParameter copies every value out of a loaded Cpf2denInputFile, and setCpfFileDomain works out
 * the domain bounds from the atoms of a CheckPointFile. setParameterToFile reads the same fields
 * back as raw text and passes them to Cpf2denInputFile.set. Choosing a property index other than 0
 * only hides the fragment and homo/lumo rows; their text is kept and still written out.
 */
package QuavoRia.Viewer;

import QuavoRia.QuavoRiaFile.CheckPointFile;
import QuavoRia.QuavoRiaFile.Cpf2denInputFile;
import QuavoRia.Common.AtomData;
import QuavoRia.Common.ChainData;
import QuavoRia.Common.PdbFile;
import QuavoRia.Tool.ExampleFileFilter;
import QuavoRia.Tool.GridBagLayoutPanel;
import QuavoRia.Tool.MyButton;
import QuavoRia.Tool.MyComboBox;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class Cpf2denInputFilePanel extends GridBagLayoutPanel {

	/**
	 * Path of the checkpoint file. It is set by the file button, by setCpfFileDomain or by
	 * setParameter.
	 */
	private JTextField cpfFileText;
	private JTextField gridFileText;

	/**
	 * Grid point counts per axis, kept as text; initialize sets each one to 64.
	 */
	private JTextField numberOfGridXText;
	private JTextField numberOfGridYText;
	private JTextField numberOfGridZText;
	/**
	 * Domain bounds. initialize blanks them, so they stay empty until setCpfFileDomain fills them,
	 * a file is loaded or the user types them.
	 */
	private JTextField domainXminText;
	private JTextField domainXmaxText;
	private JTextField domainYminText;
	private JTextField domainYmaxText;
	private JTextField domainZminText;
	private JTextField domainZmaxText;
	private JTextField valueText;
	private JTextField fragmentNoText;
	private JTextField homoNoText;
	private JTextField lumoNoText;

	/**
	 * Index 0 shows fragmentNoPanel and homoLumoNoPanel; any other index hides both.
	 */
	private MyComboBox propertyComboBox;
	private MyPanel fragmentNoPanel;
	private MyPanel homoLumoNoPanel;

	/**
	 * Both choosers open in the working directory ".".
	 */
	private JFileChooser cpfFileChooser;
	private JFileChooser gridFileChooser;

	public Cpf2denInputFilePanel() {
		// Row counter for the grid layout; each form row is placed at mainIndex, which then moves
		// on by one.
		int mainIndex = 0;

		// This single FlowLayout instance is shared by every sub-panel built below.
		FlowLayout flowLeftLayout = new FlowLayout(FlowLayout.LEFT);

		cpfFileText = new JTextField(30);
		gridFileText = new JTextField(30);

		numberOfGridXText = new JTextField(5);
		numberOfGridYText = new JTextField(5);
		numberOfGridZText = new JTextField(5);
		domainXminText = new JTextField(5);
		domainXmaxText = new JTextField(5);
		domainYminText = new JTextField(5);
		domainYmaxText = new JTextField(5);
		domainZminText = new JTextField(5);
		domainZmaxText = new JTextField(5);
		valueText = new JTextField(7);
		fragmentNoText = new JTextField(5);
		homoNoText = new JTextField(5);
		lumoNoText = new JTextField(5);

		MyButton cpfFileButton;
		MyButton gridFileButton;

		// The cpf filter is added as a choice, but the chooser's earlier default filter is
		// selected again, so all files are listed at first.
		ExampleFileFilter cpFileFilter = new ExampleFileFilter("cpf", "Check Point file");
		cpfFileChooser = new JFileChooser(".");
		FileFilter saveFileFilter = cpfFileChooser.getFileFilter();
		cpfFileChooser.addChoosableFileFilter(cpFileFilter);
		cpfFileChooser.setFileFilter(saveFileFilter);
		cpfFileChooser.setPreferredSize(new Dimension(500, 500));

		// One filter that accepts any of the five grid-file extensions; as with the cpf chooser,
		// the default filter stays selected.
		ExampleFileFilter gridFileFilter = new ExampleFileFilter(new String[] { "mo", "den", "esp", "map", "efv" }, "Grid file");
		gridFileChooser = new JFileChooser(".");
		FileFilter openFileFilter = gridFileChooser.getFileFilter();
		gridFileChooser.addChoosableFileFilter(gridFileFilter);
		gridFileChooser.setFileFilter(openFileFilter);
		gridFileChooser.setPreferredSize(new Dimension(500, 500));

		cpfFileButton = new MyButton(MyResourceBundle.getResourceString("file"));
		gridFileButton = new MyButton(MyResourceBundle.getResourceString("file"));

		// Each listener keeps this panel so it can reach the private choosers and text fields.
		cpfFileButton.addActionListener(new cpfFileListener(this));
		gridFileButton.addActionListener(new gridFileListener(this));

		layoutObject(new JLabel(MyResourceBundle
				.getResourceString("Cpf2denInputFileWindow.cpfFile")), 0, mainIndex, 5, 1, 1, 0);
		layoutObject(cpfFileText, 5, mainIndex, 5, 1, 1, 0);
		layoutObject(cpfFileButton, 10, mainIndex, 5, 1, 1, 0);
		mainIndex++;

		layoutObject(new JLabel(MyResourceBundle
				.getResourceString("Cpf2denInputFileWindow.gridFile")), 0, mainIndex, 5, 1, 1, 0);
		layoutObject(gridFileText, 5, mainIndex, 5, 1, 1, 0);
		layoutObject(gridFileButton, 10, mainIndex, 5, 1, 1, 0);
		mainIndex++;

		// The option labels come from a resource list, and their order decides the index that is
		// stored as the property.
		propertyComboBox = new MyComboBox(MyResourceBundle
				.getResourceStrings("Cpf2denInputFileWindow.property.options"));
		layoutObject(new JLabel(MyResourceBundle
				.getResourceString("Cpf2denInputFileWindow.property")), 0, mainIndex, 5, 1, 1, 0);
		layoutObject(propertyComboBox, 5, mainIndex, 0, 1, 1, 0);
		propertyComboBox.addActionListener(new propertyListener(this));
		mainIndex++;

		// A blank label fills the label column so the fragment row lines up with the labelled
		// rows.
		layoutObject(new JLabel(" "), 0, mainIndex, 5, 1, 1, 0);
		fragmentNoPanel = new MyPanel(flowLeftLayout);
		fragmentNoPanel.add(new JLabel(MyResourceBundle
				.getResourceString("Cpf2denInputFileWindow.fragmentNo")));
		fragmentNoPanel.add(fragmentNoText);
		layoutObject(fragmentNoPanel, 5, mainIndex, 5, 1, 1, 0);
		mainIndex++;

		layoutObject(new JLabel(" "), 0, mainIndex, 5, 1, 1, 0);
		homoLumoNoPanel = new MyPanel(flowLeftLayout);
		homoLumoNoPanel.add(new JLabel(MyResourceBundle
				.getResourceString("Cpf2denInputFileWindow.moRange")));
		homoLumoNoPanel.add(homoNoText);
		homoLumoNoPanel.add(new JLabel(MyResourceBundle
				.getResourceString("Cpf2denInputFileWindow.lumo")));
		homoLumoNoPanel.add(lumoNoText);
		layoutObject(homoLumoNoPanel, 5, mainIndex, 5, 1, 1, 0);
		mainIndex++;

		layoutObject(new JLabel(MyResourceBundle
				.getResourceString("Cpf2denInputFileWindow.gridSize")), 0, mainIndex, 5, 1, 1, 0);
		MyPanel xyzPanel = new MyPanel(flowLeftLayout);
		xyzPanel.add(new JLabel("X"));
		xyzPanel.add(numberOfGridXText);
		xyzPanel.add(new JLabel("Y"));
		xyzPanel.add(numberOfGridYText);
		xyzPanel.add(new JLabel("Z"));
		xyzPanel.add(numberOfGridZText);
		layoutObject(xyzPanel, 5, mainIndex, 5, 1, 1, 0);
		mainIndex++;

		layoutObject(new JLabel(MyResourceBundle
				.getResourceString("Cpf2denInputFileWindow.domainX")), 0, mainIndex, 5, 1, 1, 0);
		MyPanel xPanel = new MyPanel(flowLeftLayout);
		xPanel.add(new JLabel(MyResourceBundle.getResourceString("min")));
		xPanel.add(domainXminText);
		xPanel.add(new JLabel(MyResourceBundle.getResourceString("max")));
		xPanel.add(domainXmaxText);
		layoutObject(xPanel, 5, mainIndex, 5, 1, 1, 0);
		mainIndex++;

		layoutObject(new JLabel(MyResourceBundle
				.getResourceString("Cpf2denInputFileWindow.domainY")), 0, mainIndex, 5, 1, 1, 0);
		MyPanel yPanel = new MyPanel(flowLeftLayout);
		yPanel.add(new JLabel(MyResourceBundle.getResourceString("min")));
		yPanel.add(domainYminText);
		yPanel.add(new JLabel(MyResourceBundle.getResourceString("max")));
		yPanel.add(domainYmaxText);
		layoutObject(yPanel, 5, mainIndex, 5, 1, 1, 0);
		mainIndex++;

		layoutObject(new JLabel(MyResourceBundle
				.getResourceString("Cpf2denInputFileWindow.domainZ")), 0, mainIndex, 5, 1, 1, 0);
		MyPanel zPanel = new MyPanel(flowLeftLayout);
		zPanel.add(new JLabel(MyResourceBundle.getResourceString("min")));
		zPanel.add(domainZminText);
		zPanel.add(new JLabel(MyResourceBundle.getResourceString("max")));
		zPanel.add(domainZmaxText);
		layoutObject(zPanel, 5, mainIndex, 5, 1, 1, 0);
		mainIndex++;

		layoutObject(new JLabel(MyResourceBundle
				.getResourceString("Cpf2denInputFileWindow.value")), 0, mainIndex, 5, 1, 1, 0);
		MyPanel vPanel = new MyPanel(flowLeftLayout);
		vPanel.add(valueText);
		// This is the last row, so mainIndex is not increased again.
		layoutObject(vPanel, 5, mainIndex, 5, 1, 1, 0);

		// Must run after every field and the combo box exist, because it writes to all of them.
		initialize();
	}

	/**
	 * Shows or hides the fragment and homo/lumo rows by combo index; hidden fields keep their
	 * values.
	 */
	static class propertyListener extends AbstractAction {
		private final Cpf2denInputFilePanel panel;

		propertyListener(Cpf2denInputFilePanel panel) {
			this.panel = panel;
		}

		public void actionPerformed(ActionEvent e) {
			MyComboBox comboBox = (MyComboBox) e.getSource();
			if (comboBox.getSelectedIndex() == 0) {
				panel.fragmentNoPanel.setVisible(true);
				panel.homoLumoNoPanel.setVisible(true);

			} else {
				panel.fragmentNoPanel.setVisible(false);
				panel.homoLumoNoPanel.setVisible(false);
			}
		}
	}

	/**
	 * Loads the chosen checkpoint file and fills the domain from its atoms.
	 */
	static class cpfFileListener extends AbstractAction {
		private final Cpf2denInputFilePanel panel;

		cpfFileListener(Cpf2denInputFilePanel panel) {
			this.panel = panel;
		}

		public void actionPerformed(ActionEvent ev) {
			if (panel.cpfFileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
				String filename = panel.cpfFileChooser.getSelectedFile().getPath();
				// The CheckPointFile is built straight from the path; a null filename afterwards
				// is read as a failed load.
				CheckPointFile cpf = new CheckPointFile(filename);
				if (cpf.filename == null)
					return;
				panel.cpfFileText.setText(filename);
				panel.setCpfFileDomain(cpf);
			}
		}
	}

	/**
	 * Only records the chosen path; the grid file is not opened or checked.
	 */
	static class gridFileListener extends AbstractAction {
		private final Cpf2denInputFilePanel panel;

		gridFileListener(Cpf2denInputFilePanel panel) {
			this.panel = panel;
		}

		public void actionPerformed(ActionEvent ev) {
			if (panel.gridFileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
				String filename = panel.gridFileChooser.getSelectedFile().getPath();
				panel.gridFileText.setText(filename);
			}
		}
	}

	/**
	 * Sets the domain to the bounding box of every atom in each chain's atomTable and hemTable,
	 * widened by 2 on each side. For example, atom x values of -3.5 and 12.25 give an X min of
	 * -5.500 and an X max of 14.250. It also copies cpf.filename into the path field, so a call
	 * from outside keeps the path and the domain in step.
	 */
	public void setCpfFileDomain(CheckPointFile cpf) {
		// Start values beyond any coordinate, so the first atom replaces them. If there are no
		// atoms they stay as they are, and each min field ends up above its max field.
		float xmin = 1E10F;
		float xmax = -1E10F;
		float ymin = 1E10F;
		float ymax = -1E10F;
		float zmin = 1E10F;
		float zmax = -1E10F;

		PdbFile pdb = cpf.pdbFile;
		cpfFileText.setText(cpf.filename);

		Vector chains = pdb.chains;
		for (int i = 0; i < chains.size(); i++) {
			ChainData chain = (ChainData) chains.get(i);
			Vector amino = chain.atomTable;
			Vector hem = chain.hemTable;
			for (int j = 0; j < amino.size(); j++) {
				AtomData atom = (AtomData) amino.get(j);
				xmin = Math.min(atom.x, xmin);
				ymin = Math.min(atom.y, ymin);
				zmin = Math.min(atom.z, zmin);
				xmax = Math.max(atom.x, xmax);
				ymax = Math.max(atom.y, ymax);
				zmax = Math.max(atom.z, zmax);
			}
			// Atoms in hemTable count toward the box just as atoms in atomTable do.
			for (int j = 0; j < hem.size(); j++) {
				AtomData atom = (AtomData) hem.get(j);
				xmin = Math.min(atom.x, xmin);
				ymin = Math.min(atom.y, ymin);
				zmin = Math.min(atom.z, zmin);
				xmax = Math.max(atom.x, xmax);
				ymax = Math.max(atom.y, ymax);
				zmax = Math.max(atom.z, zmax);
			}
		}

		// Always gives three decimals and at least one integer digit, for example 0.500 or
		// -12.000.
		DecimalFormat df = new DecimalFormat("###0.000");
		domainXminText.setText(df.format(xmin - 2));
		domainXmaxText.setText(df.format(xmax + 2));
		domainYminText.setText(df.format(ymin - 2));
		domainYmaxText.setText(df.format(ymax + 2));
		domainZminText.setText(df.format(zmin - 2));
		domainZmaxText.setText(df.format(zmax + 2));
	}

	/**
	 * Puts in the defaults: blank paths and domain, 64 grid points per axis, value 0.001, fragment
	 * 1, homo and lumo 0, and property index 0. The window calls this every time it is shown.
	 */
	public void initialize() {
		cpfFileText.setText("");
		gridFileText.setText("");

		numberOfGridXText.setText("64");
		numberOfGridYText.setText("64");
		numberOfGridZText.setText("64");

		domainXminText.setText("");
		domainXmaxText.setText("");
		domainYminText.setText("");
		domainYmaxText.setText("");
		domainZminText.setText("");
		domainZmaxText.setText("");
		valueText.setText("0.001");

		fragmentNoText.setText("1");
		homoNoText.setText("0");
		lumoNoText.setText("0");

		propertyComboBox.setSelectedIndex(0);
	}

	/**
	 * Copies a loaded file into the form; every getter gives text except getProperty, which gives
	 * the combo index.
	 */
	public void setParameter(Cpf2denInputFile cpf2denInputFile) {
		cpfFileText.setText(cpf2denInputFile.getCpfFile());
		gridFileText.setText(cpf2denInputFile.getGridFile());

		numberOfGridXText.setText(cpf2denInputFile.getNumberOfGridX());
		numberOfGridYText.setText(cpf2denInputFile.getNumberOfGridY());
		numberOfGridZText.setText(cpf2denInputFile.getNumberOfGridZ());

		domainXminText.setText(cpf2denInputFile.getDomainXmin());
		domainXmaxText.setText(cpf2denInputFile.getDomainXmax());
		domainYminText.setText(cpf2denInputFile.getDomainYmin());
		domainYmaxText.setText(cpf2denInputFile.getDomainYmax());
		domainZminText.setText(cpf2denInputFile.getDomainZmin());
		domainZmaxText.setText(cpf2denInputFile.getDomainZmax());
		valueText.setText(cpf2denInputFile.getValue());

		fragmentNoText.setText(cpf2denInputFile.getFragmentNo());
		homoNoText.setText(cpf2denInputFile.getHomoNo());
		lumoNoText.setText(cpf2denInputFile.getLumoNo());

		// Setting the index can change which rows are visible through propertyListener.
		propertyComboBox.setSelectedIndex(cpf2denInputFile.getProperty());
	}

	/**
	 * Sends the field text as it stands, with no parsing or range checks. The argument order must
	 * match the parameter order of Cpf2denInputFile.set, since every argument but the last is a
	 * String.
	 */
	public void setParameterToFile(Cpf2denInputFile cpf2denInputFile) {
		cpf2denInputFile.set(cpfFileText.getText(), gridFileText.getText(), numberOfGridXText
				.getText(), numberOfGridYText.getText(), numberOfGridZText.getText(),
				domainXminText.getText(), domainXmaxText.getText(), domainYminText.getText(),
				domainYmaxText.getText(), domainZminText.getText(), domainZmaxText.getText(),
				valueText.getText(), fragmentNoText.getText(), homoNoText.getText(), lumoNoText
						.getText(), propertyComboBox.getSelectedIndex());
	}
}
