/*
 * Collects one residue range text plus display limits (min, max, threshold) and hands them to the
 * viewer for a redraw. The constructor seeds the three limit fields from the given doubles,
 * narrowed to float. setFragmentInfo feeds picked fragments into the range field through the
 * inherited helpers. conform parses everything, stores it in the viewer and triggers the redraw.
 */
package QuavoRia.Viewer;

import QuavoRia.Tool.MyLabel;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.JTextField;

//Selected Fragment 1:N Fragments
public class InteractionEnergyManyToOnePanel extends RangeFieldPanelKit {
	private JTextField minText;
	private JTextField maxText;
	private JTextField thresholdText;
	private JTextField rangeText;
	public Vector residueAssign = new Vector();

	public InteractionEnergyManyToOnePanel(QuavoRiaViewer viewer,double min,double max,double threshold) {
		this.viewer = viewer;

		int n = 0;
		rangeText = new JTextField();
		MyPanel rangePannel = new MyPanel(new FlowLayout(FlowLayout.LEFT));
		rangePannel.add(rangeText);
		rangeText.setPreferredSize(new Dimension(200,28));
		MyLabel rangeLabel = new MyLabel(MyResourceBundle.getResourceString("InteractionEnergyManyToOnePanel.select1"));
		layoutObject(rangeLabel,0,n,10,1,1.0,0.0);
		layoutObject(rangePannel,5,n++,10,1,1.0,0.0);

		MyPanel minmaxPannel = new MyPanel();
		minText = new JTextField(10);
		minText.setPreferredSize(new Dimension(100,28));
		minText.setText(Float.toString((float)min));
		maxText = new JTextField();
		maxText.setPreferredSize(new Dimension(100,28));
		maxText.setText(Float.toString((float)max));
		minmaxPannel.add(minText);
		minmaxPannel.add(maxText);
		MyLabel minmaxLabel = new MyLabel(MyResourceBundle.getResourceString("InteractionEnergyManyToOnePanel.minmax"));
		layoutObject(minmaxLabel,0,n,5,1,1.0,0.0);
		layoutObject(minmaxPannel,5,n++,10,1,1.0,0.0);

		MyPanel thresholdPanel = new MyPanel(new FlowLayout(FlowLayout.LEFT));
		thresholdText = new JTextField(10);
		thresholdText.setText(Float.toString((float)threshold));
		thresholdText.setPreferredSize(new Dimension(100,28));
		thresholdPanel.add(thresholdText);
		MyLabel thresholdLabel = new MyLabel(MyResourceBundle.getResourceString("InteractionEnergyManyToOnePanel.threshold"));
		layoutObject(thresholdLabel,0,n,10,1,1.0,0.0);
		// The threshold row reuses row n without incrementing it, since it is the last row.
		layoutObject(thresholdPanel,5,n,10,1,1.0,0.0);
	}
	public void setFragmentInfo(int fileNo){
		parseText(residueAssign,rangeText);
		setResidueNo(residueAssign,rangeText,fileNo);
	}
	public boolean conform(){
		parseText(residueAssign,rangeText);
		// The order is fixed as min, max, threshold, and setInteractionEnergyManyToOneData
		// receives them as one array. A blank or non-numeric field makes Float.parseFloat throw
		// NumberFormatException before the viewer is touched.
		float[] minmaxt = new float[3];
		minmaxt[0] = Float.parseFloat(minText.getText());
		minmaxt[1] = Float.parseFloat(maxText.getText());
		minmaxt[2] = Float.parseFloat(thresholdText.getText());
		viewer.setInteractionEnergyManyToOneData(residueAssign,minmaxt);
		// The redraw runs only after the new data is stored, so it uses the values just parsed.
		viewer.displayMoNode();
		return true;
	}

	public void close() {
	}
}
