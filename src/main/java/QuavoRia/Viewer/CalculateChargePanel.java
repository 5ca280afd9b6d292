/*
 * Sums Mulliken charges over fragments, residues or atoms chosen either as a number range or as a
 * list of numbers, and shows the total. setNumber, reached through CalculateChargeWindow, fills
 * the from and to fields in turn or appends to the list. The apply listener reads those fields,
 * walks every chain of the current tab's PDB data and writes the formatted sum into resultText. In
 * list mode it first calls createInList to fill listNo, which isInList then reads.
 */
package QuavoRia.Viewer;

import QuavoRia.QuavoRiaFile.CheckPointFile;
import QuavoRia.Common.AtomData;
import QuavoRia.Common.ChainData;
import QuavoRia.Common.PdbFile;
import QuavoRia.Common.ResidueData;
import QuavoRia.Tool.GridBagLayoutPanel;
import QuavoRia.Tool.MyButton;
import QuavoRia.Tool.MyLabel;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyRadioButton;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

public class CalculateChargePanel extends GridBagLayoutPanel {

  private QuavoRiaViewer viewer;
  private JTextField fromText;
  private JTextField toText;
  private JTextField listText;
  private JTextField resultText;
  private MyRadioButton fragmentRadioButton;
  private MyRadioButton residueRadioButton;
  private MyRadioButton atomRadioButton;
  private MyRadioButton rangeRadioButton;
  private MyRadioButton listRadioButton;
  private CalculateChargeWindow calculateChargeWindow;
  /**
   * Numbers parsed from listText on each apply in list mode; isInList reads it.
   */
  private int [] listNo;
  /**
   * True when the next setNumber in range mode writes fromText, false for toText; it flips on each
   * call.
   */
  private boolean fromOrTo = true;

  public CalculateChargePanel(QuavoRiaViewer viewer,CalculateChargeWindow chargeWindow) {
		super();
    
		this.viewer = viewer;
    this.calculateChargeWindow = chargeWindow;

		fragmentRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("fragment"));
		residueRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("residue"));
		atomRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("atom"));
		fragmentRadioButton.setSelected(true);
		ButtonGroup g0 = new ButtonGroup();
		g0.add(fragmentRadioButton);
		g0.add(residueRadioButton);
		g0.add(atomRadioButton);
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
		MyPanel typePanel0 = new MyPanel(flowLayout);
		typePanel0.add(fragmentRadioButton);
		typePanel0.add(residueRadioButton);
		typePanel0.add(atomRadioButton);

    layoutObject(
      new MyLabel(MyResourceBundle.getResourceString("CalculateChargePanel.type")),
            0, 0, 5, 1, 1.0, 0.0);
    layoutObject(typePanel0, 5, 0, 5, 1, 1.0, 0.0);

    rangeRadioButton = new MyRadioButton(
      MyResourceBundle.getResourceString("CalculateChargePanel.range"));
    listRadioButton = new MyRadioButton(
      MyResourceBundle.getResourceString("CalculateChargePanel.list"));
    rangeRadioButton.setSelected(true);
		ButtonGroup g1 = new ButtonGroup();
		g1.add(rangeRadioButton);
		g1.add(listRadioButton);

    fromText = new JTextField(5);
    toText = new JTextField(5);

    MyPanel typePanel1 = new MyPanel(flowLayout);
    typePanel1.add(new MyLabel(MyResourceBundle.getResourceString("from")));
    typePanel1.add(fromText);
    typePanel1.add(new MyLabel(MyResourceBundle.getResourceString("to")));
    typePanel1.add(toText);

    layoutObject(
      rangeRadioButton,
            0, 1, 5, 1, 1.0, 0.0);
    layoutObject(typePanel1, 5, 1, 5, 1, 1.0, 0.0);

    listText = new JTextField(10);
    layoutObject(
            listRadioButton,
            0, 2, 5, 1, 1.0, 0.0);
    layoutObject(listText,5, 2, 0, 1, 1.0, 0.0);

    MyButton applyButton = new MyButton(MyResourceBundle.getResourceString("apply"));
    MyButton closeButton = new MyButton(MyResourceBundle.getResourceString("close"));
    applyButton.addActionListener(new applyButtonListener(this));
    closeButton.addActionListener(new closeButtonListener(this));
    
    FlowLayout flowLayout2 = new FlowLayout(FlowLayout.CENTER);
    MyPanel buttonPanel = new MyPanel(flowLayout2);
    buttonPanel.add(applyButton);
    buttonPanel.add(closeButton);

    layoutObject(
      buttonPanel,
            0, 3, 0, 1, 1.0, 0.0);

    resultText = new JTextField(10);
    resultText.setEditable(false);
    MyPanel resultPanel = new MyPanel(flowLayout2);
    resultPanel.add(resultText);
    BevelBorder bbBorder = new BevelBorder(BevelBorder.LOWERED);
    resultPanel.setBorder(new TitledBorder(
      bbBorder,
      MyResourceBundle.getResourceString("CalculateChargePanel.sum"),
      TitledBorder.LEFT,TitledBorder.ABOVE_TOP));
    layoutObject(
      resultPanel,
            0, 4, 0, 1, 1.0, 0.0);

  }

  static class applyButtonListener extends AbstractAction {
    private final CalculateChargePanel panel;
    applyButtonListener(CalculateChargePanel panel) {
      this.panel = panel;
    }
    public void actionPerformed(ActionEvent evt) {

      // Declared outside the try, so the formatting after it can read the total.
      float mcSum = 0.0f;
			
	try {
    int fromNo = 0;
    int toNo = 0;
    CheckPointFile cpFile = panel.viewer.getCurrentTabCpfFile();
    // With no checkpoint file for the current tab the click does nothing and the previous result
    // stays.
    if (cpFile == null) return;    
    PdbFile pdbFile = cpFile.pdbFile;

    if (panel.rangeRadioButton.isSelected()) {
      // An empty or non-integer field throws NumberFormatException, caught below as an error
      // dialog.
      fromNo = Integer.parseInt(panel.fromText.getText());
    	toNo = Integer.parseInt(panel.toText.getText());
      
      // Reversed bounds are swapped, so entering 7 and 3 sums 3 through 7 inclusive.
      if (fromNo > toNo) {
        int dum = toNo;
        toNo = fromNo;
        fromNo = dum;
      }
			
    } else {
      // Fills listNo; a bad token also ends in the NumberFormatException dialog, and an empty list
      // matches nothing, giving 0.
      panel.createInList();
    }

    ChainData chainData;
    Vector atomTable;
    Vector residueTable;
    AtomData atomData;
    ResidueData residueData;
	
    // One total per fragment, indexed by fragment number minus 1.
    float [] fragMulliken = new float[cpFile.numberOfFragment];
    Vector v = pdbFile.chains;

    for (int i = 0; i < v.size(); i++) {
      chainData = (ChainData)v.get(i);

      atomTable = null;
      residueTable = null;
			
      // Pass 0 uses the chain's regular atom and residue tables, pass 1 its hem tables, so both
      // feed the same sum.
      for (int n = 0; n < 2; n++) {
        if (n == 0) {
          atomTable = chainData.atomTable;
          residueTable = chainData.residueTable;          
        } else {
          atomTable = chainData.hemTable;
          residueTable = chainData.hemResidueTable;
        }
			       			
        if (panel.fragmentRadioButton.isSelected()) {
	  
	        for (int j = 0; j < atomTable.size(); j++) {
	  
	          atomData = (AtomData)atomTable.get(j);
	          // Every atom is added to its fragment's total whatever the range or list; the
	          // selection happens after the chain loop. A fragmentNo of 0 or above
	          // numberOfFragment throws ArrayIndexOutOfBoundsException.
	          fragMulliken[atomData.fragmentNo - 1] += atomData.mulliken;
	        }

        } else if (panel.residueRadioButton.isSelected()) {
        
          if (panel.rangeRadioButton.isSelected()) {

            for (int j = 0; j < residueTable.size(); j++) {

              residueData = (ResidueData)residueTable.get(j);

              // Residues are chosen by their no field; startNo and endNo are indices into
              // atomTable, both ends included.
              if (fromNo <= residueData.no && residueData.no <= toNo) {
        
                for (int k = residueData.startNo; k <= residueData.endNo;k++) {
                  atomData = (AtomData)atomTable.get(k);

                  mcSum += atomData.mulliken;                  
                }
              }
            }
            
          } else {

            for (int j = 0; j < residueTable.size(); j++) {

              residueData = (ResidueData)residueTable.get(j);

              if (panel.isInList(residueData.no)) {

                for (int k = residueData.startNo; k <= residueData.endNo;k++) {
                  atomData = (AtomData)atomTable.get(k);

                  mcSum += atomData.mulliken;                  
                }
              }
            }            
          }

        } else {

          if (panel.rangeRadioButton.isSelected()) {
        
            for (int j = 0 ;j < atomTable.size();j++) {
            
              atomData = (AtomData)atomTable.get(j);
              // Atoms are matched by their no field, not by their position in the table.
              if (fromNo <= atomData.no && atomData.no <= toNo) mcSum += atomData.mulliken;
              
            }
            
          } else {

            for (int j = 0 ;j < atomTable.size();j++) {
            
              atomData = (AtomData)atomTable.get(j);
              if (panel.isInList(atomData.no)) mcSum += atomData.mulliken;
            }
          }
        }
      }			
    }			

	 if (panel.fragmentRadioButton.isSelected()) {
		 
	   if (panel.rangeRadioButton.isSelected()) {
	
	     // Fragments fromNo through toNo inclusive, e.g. 2 to 4 reads indices 1, 2 and 3; a bound
	     // below 1 or past numberOfFragment throws and shows the out-of-range dialog.
	     for (int j = fromNo - 1; j < toNo; j++) {
	     
	       mcSum += fragMulliken[j];
	     }

	   } else {
	     
	     for (int j = 0; j < fragMulliken.length; j++) {
	     
	       // List entries are fragment numbers, so index j is checked as j + 1.
	       if (panel.isInList(j + 1)) mcSum += fragMulliken[j];
	     }
	   }	     
	 }
	} catch (NumberFormatException e) {
		JOptionPane.showMessageDialog(
			(Component)evt.getSource(),
			"Wrong number or emply",
			"Error message",
			JOptionPane.ERROR_MESSAGE);
		return;
		
	} catch	(ArrayIndexOutOfBoundsException e){
		// This also catches an out-of-range Vector.get in the residue loops, which shows the same
		// fragment message.
		JOptionPane.showMessageDialog(
			(Component)evt.getSource(),
			"Fragment number is Out of range",
			"Error message",
			JOptionPane.ERROR_MESSAGE);
		return;
	}
	
      // A total within 0.00001 of its truncated integer becomes that integer; as the cast
      // truncates toward zero, 3.000002 becomes 3 and -0.000004 becomes 0, printing as 0.00000.
      int inc = (int) mcSum;
      if (Math.abs(mcSum - inc) < 0.00001) mcSum = inc;

      // Always five decimals, so an integer total prints as e.g. 3.00000.
      DecimalFormat df = new DecimalFormat("0.00000");

      panel.resultText.setText(df.format(mcSum));
    }
  }

  static class closeButtonListener extends AbstractAction {
    private final CalculateChargePanel panel;
    closeButtonListener(CalculateChargePanel panel) {
      this.panel = panel;
    }
    public void actionPerformed(ActionEvent evt) {
      panel.calculateChargeWindow.setVisible(false);
    }
  }  

  /**
   * Takes the number matching the selected type, e.g. the residue number when residue is chosen.
   * In range mode it fills from and to in turn, so two picks define a range; in list mode it
   * appends a space and the number.
   */
  public void setNumber(int residueNo,int fragmentNo,int atomNo) {

    String number;

    if (fragmentRadioButton.isSelected()) {
      number = Integer.toString(fragmentNo);
    } else if (residueRadioButton.isSelected()) {
      number = Integer.toString(residueNo);
    } else {
      number = Integer.toString(atomNo);
    } 

    if (rangeRadioButton.isSelected()) {

      if (fromOrTo) {
        fromText.setText(number);
      } else {
        toText.setText(number);
      }
      fromOrTo = !fromOrTo;
      
    } else {

      String text0 = listText.getText();
      String text1;

      if (text0 == null) {
        text1 = new String();
      } else {
        text1 = text0;
      }
      // The leading space on the first entry does no harm, as StringTokenizer skips delimiters.
      text1 = new StringBuffer().append(text1).append(" ").append(number).toString();
      listText.setText(text1);
    }
  }

  /**
   * Splits listText on whitespace and parses each token; Integer.parseInt throws
   * NumberFormatException on a bad token, which the apply listener catches.
   */
  private void createInList() {
    
    String list = listText.getText();
    StringTokenizer token = new StringTokenizer(listText.getText());
    Vector no = new Vector();
    
    while (token.hasMoreTokens())no.add(token.nextToken());
    
    listNo = new int[no.size()];
    for (int i = 0; i < no.size(); i++) {
      listNo[i] = Integer.parseInt((String)no.get(i));
    }
  }

  /**
   * Linear scan of listNo; a number listed twice still matches once per call, so it is not counted
   * twice.
   */
  private boolean isInList(int no) {

    for (int i = 0; i < listNo.length; i++) {
      if (listNo[i] == no) return true;
    }
    return false;
  }  
}
