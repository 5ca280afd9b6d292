/*
 * Builds a titled form with three rows, each a label in grid column 0 and a control in column 5:
 * an atom/residue choice, an on/off choice and a distance text field. The getters query the
 * widgets directly, so they return whatever is on screen when called.
 */
package QuavoRia.Viewer;

import QuavoRia.Tool.GridBagLayoutPanel;
import QuavoRia.Tool.MyLabel;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyRadioButton;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class InDistancePanel extends GridBagLayoutPanel {
	private JTextField distanceText;
	private MyRadioButton atomRadioButton;
	private MyRadioButton residueRadioButton;
	private MyRadioButton onRadioButton;
	private MyRadioButton offRadioButton;

	public InDistancePanel(String title){
		setBorder(new TitledBorder("From " + title));
		MyLabel fromLabel = new MyLabel(MyResourceBundle.getResourceString("InDistancePanel.from"));
		layoutObject(fromLabel,0,0,5,1,1.0,0.0);
		MyLabel fileLabel = new MyLabel(MyResourceBundle.getResourceString("InDistancePanel.list"));
		layoutObject(fileLabel,0,1,5,1,1.0,0.0);
		MyLabel disLabel = new MyLabel(MyResourceBundle.getResourceString("InDistancePanel.distance"));
		layoutObject(disLabel,0,2,5,1,1.0,0.0);
		atomRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("InDistancePanel.atom"));
		residueRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("InDistancePanel.residue"));
		ButtonGroup group = new ButtonGroup();
		group.add(atomRadioButton);
		group.add(residueRadioButton);
		MyPanel ap = new MyPanel();
		ap.add(atomRadioButton);
		ap.add(residueRadioButton);
		layoutObject(ap,5,0,10,1,1.0,0.0);
		// Atom starts selected, so getFromAtom returns true until the user picks residue.
		atomRadioButton.setSelected(true);
		onRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("on"));
		offRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("off"));
		ButtonGroup grouponoff = new ButtonGroup();
		grouponoff.add(onRadioButton);
		grouponoff.add(offRadioButton);
		MyPanel onoff = new MyPanel(new FlowLayout(FlowLayout.LEFT));
		onoff.add(onRadioButton);
		onoff.add(offRadioButton);
		layoutObject(onoff,5,1,10,1,1.0,0.0);
		// Off starts selected, so getList returns false by default.
		offRadioButton.setSelected(true);
		distanceText = new JTextField();
		distanceText.setPreferredSize(new Dimension(100,28));
		layoutObject(distanceText,5,2,10,1,1.0,0.0);
	}

	/**
	 * Blank text yields 0 instead of an exception. Any other text must parse as a float: "3.5"
	 * gives 3.5f, but "3,5" makes Float.parseFloat throw NumberFormatException.
	 */
	public float getDistance() {
		float d = 0;
		String buf = distanceText.getText();
		if(buf != null&&buf.length()!=0)
			d = Float.parseFloat(buf);
		return d;
	}
	/**
	 * True only when the on button of the second row is selected.
	 */
	public boolean getList(){
		return onRadioButton.isSelected();
	}
	public boolean getFromAtom(){
		return atomRadioButton.isSelected();
	}
}
