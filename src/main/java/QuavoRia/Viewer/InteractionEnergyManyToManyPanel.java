/*
 * Lets the user enter two residue range texts and sums the interaction energies between them. The
 * radio button beside each field marks the active one, and setFragmentInfo routes picks into that
 * field and its vector through the inherited parseText and setResidueNo helpers. conform reparses
 * both fields, sums the selected checkpoint file's energy matrix over every residue pair across
 * the two sets, and prints the total to the viewer's message log.
 */
package QuavoRia.Viewer;

import QuavoRia.QuavoRiaFile.CheckPointFile;
import QuavoRia.Tool.MyLabel;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyRadioButton;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JTextField;

public class InteractionEnergyManyToManyPanel extends RangeFieldPanelKit {
	private JTextField range1Text;
	private JTextField range2Text;
	private MyRadioButton range1RadioButton;
	private MyRadioButton range2RadioButton;
	public Vector residueAssign1 = new Vector();
	public Vector residueAssign2 = new Vector();

	public InteractionEnergyManyToManyPanel(QuavoRiaViewer viewer) {
		this.viewer = viewer;

		int n = 0;
		range1Text = new JTextField();
		range1RadioButton = new MyRadioButton();
		MyPanel range1Panel = new MyPanel(new FlowLayout(FlowLayout.LEFT));
		range1Panel.add(range1RadioButton);
		range1Panel.add(range1Text);
		range1Text.setPreferredSize(new Dimension(200,28));
		MyLabel range1Label = new MyLabel(MyResourceBundle.getResourceString("InteractionEnergyManyToManyPanel.select1"));
		layoutObject(range1Label,0,n,5,1,1.0,0.0);
		layoutObject(range1Panel,5,n++,10,1,1.0,0.0);


		range2Text = new JTextField();
		range2RadioButton = new MyRadioButton();
		MyPanel range2Panel = new MyPanel(new FlowLayout(FlowLayout.LEFT));
		range2Panel.add(range2RadioButton);
		range2Panel.add(range2Text);
		range2Text.setPreferredSize(new Dimension(200,28));
		MyLabel range2Label = new MyLabel(MyResourceBundle.getResourceString("InteractionEnergyManyToManyPanel.select2"));
		layoutObject(range2Label,0,n,10,1,1.0,0.0);
		layoutObject(range2Panel,5,n++,10,1,1.0,0.0);

		// Grouping makes the two buttons mutually exclusive. Range 1 starts active, so fragment
		// picks go to the first field until the user switches.
		ButtonGroup group = new ButtonGroup();
		group.add(range1RadioButton);
		group.add(range2RadioButton);
		range1RadioButton.setSelected(true);


	}
	public void setFragmentInfo(int fileNo){
		JTextField text;
		Vector assign;
		if(range1RadioButton.isSelected()){
			text = range1Text;
			assign = residueAssign1;
		}
		else {
			text = range2Text;
			assign = residueAssign2;
		}
		parseText(assign,text);
		setResidueNo(assign,text,fileNo);
	}
	public boolean conform(){
		parseText(residueAssign1,range1Text);
		parseText(residueAssign2,range2Text);
		FileItem fileItem = viewer.getSelectedFileItem();
		CheckPointFile file = (CheckPointFile)fileItem.file;
		fileItem.getPdbFile();
		double min = 0;
		// Every residue j in set 1 is paired with every residue m in set 2. Residue numbers are
		// 1-based, hence the minus one. For ranges 1-2 and 5-5 the total is
		// interactionEnergy[0][4] plus [1][4]. Repeated ranges add the same pair again, and an
		// empty set leaves the total at 0.
		for(int i = 0;i<residueAssign1.size();i++){
			int s1 = ((StartEnd)residueAssign1.get(i)).start;
			int e1 = ((StartEnd)residueAssign1.get(i)).end;
			for(int j = s1;j<=e1;j++){
				for(int k=0;k<residueAssign2.size();k++){
					int s2 = ((StartEnd)residueAssign2.get(k)).start;
					int e2 = ((StartEnd)residueAssign2.get(k)).end;
					for(int m = s2;m<=e2;m++){
						min += file.interactionEnergy[j-1][m-1];
					}
				}
			}

		}
		// Six decimal places, so a sum of -1.5 prints as -1.500000.
		DecimalFormat decimalFormat = new DecimalFormat("0.000000");
		viewer.addMessageln("Energy  "+decimalFormat.format(min)+" [kcal/mol] between "+
				range1Text.getText()+" and "+range2Text.getText());
		return true;
	}

	public void close() {
	}

}
