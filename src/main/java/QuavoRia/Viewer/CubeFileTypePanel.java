/*
 * Builds a titled panel for choosing a cube file's content and two on/off flags, one for grid and
 * one for atom. The three content check boxes share one ButtonGroup, so at most one is selected.
 * getFileType turns that choice into a numeric code: 8 for density, 9 for esp and 10 otherwise.
 * getGrid and getAtom report whether the "on" button of each pair is selected. Both pairs start
 * with "on" selected.
 */
package QuavoRia.Viewer;

import QuavoRia.Tool.GridBagLayoutPanel;
import QuavoRia.Tool.MyCheckBox;
import QuavoRia.Tool.MyLabel;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyRadioButton;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.border.TitledBorder;

public class CubeFileTypePanel extends GridBagLayoutPanel {

	private MyCheckBox densityCheckBox;
	private MyCheckBox espCheckBox;
	private MyCheckBox moCheckBox;

	private MyRadioButton atomOnRadioButton;
	private MyRadioButton atomOffRadioButton;
	private MyRadioButton gridOnRadioButton;
	private MyRadioButton gridOffRadioButton;

	public CubeFileTypePanel() {
		setBorder(new TitledBorder(MyResourceBundle.getResourceString("CubeFileTypePanel.title")));

		densityCheckBox = new MyCheckBox(MyResourceBundle
				.getResourceString("CubeFileTypePanel.density"));
		espCheckBox = new MyCheckBox(MyResourceBundle.getResourceString("CubeFileTypePanel.esp"));
		moCheckBox = new MyCheckBox(MyResourceBundle.getResourceString("CubeFileTypePanel.mo"));

		// Putting the check boxes in a ButtonGroup makes them act like radio buttons: selecting
		// one clears the others.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(densityCheckBox);
		buttonGroup.add(espCheckBox);
		buttonGroup.add(moCheckBox);

		layoutObject(new MyLabel(MyResourceBundle.getResourceString("CubeFileTypePanel.type")), 0,
				0, 10, 1, 1, 0);
		layoutObject(densityCheckBox, 10, 0, 10, 1, 1, 0);
		layoutObject(espCheckBox, 10, 1, 10, 1, 1, 0);
		layoutObject(moCheckBox, 10, 2, 10, 1, 1, 0);
		// Density is the starting choice, so getFileType gives 8 until the user changes it.
		densityCheckBox.setSelected(true);

		// This single left-aligned FlowLayout is shared by the grid and atom button panels.
		FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
		gridOnRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("on"));
		gridOffRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("off"));
		ButtonGroup gridButtonGroup = new ButtonGroup();
		gridButtonGroup.add(gridOnRadioButton);
		gridButtonGroup.add(gridOffRadioButton);
		MyPanel gridRadioButtonPanel = new MyPanel(layout);
		gridRadioButtonPanel.add(gridOnRadioButton);
		gridRadioButtonPanel.add(gridOffRadioButton);
		gridOnRadioButton.setSelected(true);
		layoutObject(new MyLabel(MyResourceBundle.getResourceString("CubeFileTypePanel.grid")), 0,
				3, 10, 1, 1, 0);
		layoutObject(gridRadioButtonPanel, 10, 3, 10, 1, 1, 0);

		atomOnRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("on"));
		atomOffRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("off"));
		ButtonGroup atomButtonGroup = new ButtonGroup();
		atomButtonGroup.add(atomOnRadioButton);
		atomButtonGroup.add(atomOffRadioButton);
		MyPanel atomRadioButtonPanel = new MyPanel(layout);
		atomRadioButtonPanel.add(atomOnRadioButton);
		atomRadioButtonPanel.add(atomOffRadioButton);
		atomOnRadioButton.setSelected(true);
		layoutObject(new MyLabel(MyResourceBundle.getResourceString("CubeFileTypePanel.atom")), 0,
				4, 10, 1, 1, 0);
		layoutObject(atomRadioButtonPanel, 10, 4, 10, 1, 1, 0);

	}

	/**
	 * Density is checked first, then esp; anything else falls back to 10. Selecting mo gives 10,
	 * and so does having no box selected at all.
	 */
	public int getFileType() {
		int fileType = 10;
		if (densityCheckBox.isSelected())
			fileType = 8;
		else if (espCheckBox.isSelected())
			fileType = 9;
		return fileType;
	}

	/**
	 * True when the atom pair's "on" button is selected; this is the starting state.
	 */
	public boolean getAtom() {
		return atomOnRadioButton.isSelected();
	}

	/**
	 * True when the grid pair's "on" button is selected; this is the starting state.
	 */
	public boolean getGrid() {
		return gridOnRadioButton.isSelected();
	}
}
