/*
 * Shows a min/max pair and a threshold, prefilled from the constructor arguments, and returns the
 * edited values on demand. The only state is the three text fields, so getValue reads the current
 * screen text.
 */
package QuavoRia.Viewer;

import QuavoRia.Tool.GridBagLayoutPanel;
import QuavoRia.Tool.MyLabel;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JTextField;

public class InteractionEnergyPanel extends GridBagLayoutPanel {
	private JTextField minText;
	private JTextField maxText;
	private JTextField thresholdText;

	public InteractionEnergyPanel(double min,double max,double threshold) {


		int n = 0;
		MyLabel minmaxLabel = new MyLabel(MyResourceBundle.getResourceString("InteractionEnergyPanel.minmax"));
		layoutObject(minmaxLabel,0,n,5,1,1.0,0.0);
		MyPanel minmaxPannel = new MyPanel();
		minText = new JTextField();
		minText.setPreferredSize(new Dimension(100,28));
		// The doubles are narrowed to float before display, matching the float parsing in
		// getValue.
		minText.setText(Float.toString((float)min));
		maxText = new JTextField();
		maxText.setText(Float.toString((float)max));
		maxText.setPreferredSize(new Dimension(100,28));
		minmaxPannel.add(minText);
		minmaxPannel.add(maxText);
		layoutObject(minmaxPannel,5,n++,10,1,1.0,0.0);
		MyPanel thresholdPanel = new MyPanel(new FlowLayout(FlowLayout.LEFT));
		thresholdText = new JTextField();
		thresholdText.setText(Float.toString((float)threshold));
		thresholdText.setPreferredSize(new Dimension(100,28));
		thresholdPanel.add(thresholdText);
		MyLabel thresholdLabel = new MyLabel(MyResourceBundle.getResourceString("InteractionEnergyPanel.threshold"));
		layoutObject(thresholdLabel,0,n,5,1,1.0,0.0);
		layoutObject(thresholdPanel,5,n++,10,1,1.0,0.0);
	}

	/**
	 * Returns {min, max, threshold} in that order. Blank or non-numeric text makes
	 * Float.parseFloat throw NumberFormatException.
	 */
	public float[] getValue() {
		float[] value = new float[3];
		value[0] = Float.parseFloat(minText.getText());
		value[1] = Float.parseFloat(maxText.getText());
		value[2] = Float.parseFloat(thresholdText.getText());
		return value;
	}

}
