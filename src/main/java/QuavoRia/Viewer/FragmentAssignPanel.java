/*
 * Lets the user cut a molecule into fragments by picking bonded atom pairs as fragment boundaries,
 * then works out each fragment's atoms, formal charge and interfragment bond count. setAtom fills
 * the two atom slots in turn, the add and delete listeners change the parallel boundary vectors
 * and the list, and every change reruns calcFragmentData, which walks the chain's bond graph
 * through addFragmentElement. setParameter and getParameter move the resulting arrays to and from
 * an AjfFile, rebuilding the boundaries from atom numbers. setFileItem must have set chains before
 * any boundary can be checked or walked.
 */
package QuavoRia.Viewer;

import QuavoRia.QuavoRiaFile.AjfFile;
import QuavoRia.Common.AtomData;
import QuavoRia.Common.ChainData;
import QuavoRia.Common.PdbFile;
import QuavoRia.Tool.FillSpace;
import QuavoRia.Tool.GridBagLayoutPanel;
import QuavoRia.Tool.MyButton;
import QuavoRia.Tool.MyComboBox;
import QuavoRia.Tool.MyLabel;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FragmentAssignPanel extends GridBagLayoutPanel{
  private QuavoRiaViewer viewer;
  private FileItem fileItem;
  /**
   * Chains of the selected PDB file; only replaced by setFileItem when that file has PDB data.
   */
  private Vector chains;
  private JTextField atom1Text, atom2Text;
  private MyComboBox chainComboBox;
  private JList list;
  private DefaultListModel listModel;
  /**
   * These four vectors hold the ten pre-built data rows, index-aligned, so row i's label, charge
   * field, bond field and panel share one index.
   */
  private Vector noLableVector = new Vector();
  private Vector formalChargeTextVector = new Vector();
  private Vector interfragmentTextVector = new Vector();
  private Vector dataPanelVector = new Vector();
  /**
   * Count of boundaries in the list; it is also the index of the last visible data row, since n
   * cuts give n+1 fragment rows.
   */
  private int boundaryNumber = 0;
  private AtomData atom1, atom2;
  /**
   * True when the next picked atom goes into the atom1 slot; flipped on every setAtom call.
   */
  private boolean setAtomFlag = true;
  /**
   * Parallel to atom2Vector and to the list rows: entry i of each describes boundary i.
   */
  private Vector atom1Vector = new Vector();
  private Vector atom2Vector = new Vector();

  /**
   * Results of calcFragmentData, or values loaded by setParameter, indexed by fragment.
   */
  public int [] numberOfAtomsComposingFragment;
  public int [] formalCharge;
  public int [] numberOfInterfragmentBonds;
  public Vector atomicNumberComposingFragment = new Vector();
  /**
   * Flat list of boundary atom numbers in pairs, first atom at even index and second at the
   * following odd index.
   */
  public int [] atomicNumberOfFragmentBonds;

  public FragmentAssignPanel(QuavoRiaViewer viewer){
    this.viewer = viewer;
    GridBagLayoutPanel gbPanel1 = new GridBagLayoutPanel();
    GridBagLayoutPanel gbPanel2 = new GridBagLayoutPanel();
    gbPanel1.setBorder(new TitledBorder(MyResourceBundle.getResourceString("FragmentAssignPanel.atoms")));
    gbPanel2.setBorder(new TitledBorder(MyResourceBundle.getResourceString("FragmentAssignPanel.data")));
    //atom panel
    //atom1
    atom1Text = new JTextField();
    atom1Text.setPreferredSize(new Dimension(70, 28));
    atom1Text.setEditable(false);
    //atom2
    atom2Text = new JTextField();
    atom2Text.setPreferredSize(new Dimension(70, 28));
    atom2Text.setEditable(false);
    //labels and add button
    MyLabel atom1Label, atom2Label;
    atom1Label = new MyLabel(MyResourceBundle.getResourceString("FragmentAssignPanel.atom1"));
    gbPanel1.layoutObject(atom1Label, 0, 0, 5, 1, 1.0, 0.0);
    gbPanel1.layoutObject(atom1Text, 5, 0, 10, 1, 1.0, 0.0);
    atom2Label = new MyLabel(MyResourceBundle.getResourceString("FragmentAssignPanel.atom2"));
    gbPanel1.layoutObject(atom2Label, 0, 1, 5, 1, 1.0, 0.0);
    gbPanel1.layoutObject(atom2Text, 5, 1, 10, 1, 1.0, 0.0);
    MyButton addButton = new MyButton(MyResourceBundle.getResourceString("FragmentAssignPanel.add"));
    gbPanel1.layoutObject(addButton, 0, 2, 0, 1, 1.0, 0.0);
    addButton.addActionListener(new addListener(this));
    //list
    listModel = new DefaultListModel();
    list = new JList(listModel);
    list.addListSelectionListener(new listListener());
    list.setVisibleRowCount(5);
    gbPanel1.layoutObject(new JScrollPane(list), 0, 3, 0, 5, 1.0, 0.0);
    MyButton deleteButton = new MyButton(MyResourceBundle.getResourceString("FragmentAssignPanel.delete"));
    gbPanel1.layoutObject(deleteButton, 0, 8, 0, 1, 1.0, 0.0);
    deleteButton.addActionListener(new deleteListener(this));
    MyPanel labelPanel = new MyPanel(new FlowLayout(FlowLayout.LEFT));
    MyLabel noLabel = new MyLabel(MyResourceBundle.getResourceString("FragmentAssignPanel.no"));
    noLabel.setPreferredSize(new Dimension(20, 20));
    labelPanel.add(noLabel);
    MyLabel formalChargeLabel = new MyLabel(MyResourceBundle.getResourceString("FragmentAssignPanel.formalCharge"));
    formalChargeLabel.setPreferredSize(new Dimension(100, 20));
    labelPanel.add(formalChargeLabel);
    MyLabel interfragmentLabel = new MyLabel(MyResourceBundle.getResourceString("FragmentAssignPanel.interfragment"));
    interfragmentLabel.setPreferredSize(new Dimension(100, 20));
    labelPanel.add(interfragmentLabel);
    gbPanel2.layoutObject(labelPanel, 0, 0, 0, 1, 1.0, 0.0);
    //all panel
    MyPanel boundaryPanel = new MyPanel(new GridLayout(0, 1));
    //each panel
		JTextField junkField;
		JLabel   junkLabel;
		MyPanel junkPanel;
    // Ten rows are created hidden up front; adding boundaries only toggles visibility, so at most
    // ten fragment rows can ever be shown.
    for(int i=0; i<10; i++){
      junkField = new JTextField();
      junkField.setPreferredSize(new Dimension(100, 28));
      JTextField junkField2 = new JTextField();
      junkField2.setPreferredSize(new Dimension(100, 28));
      junkPanel = new MyPanel();
      junkLabel = new MyLabel(i+1+"");
      junkPanel.add(junkLabel);
      junkPanel.add(junkField);
      junkPanel.add(junkField2);
      boundaryPanel.add(junkPanel);
      junkLabel.setVisible(false);
      junkField.setVisible(false);
      junkField2.setVisible(false);
      noLableVector.add(junkLabel);
      formalChargeTextVector.add(junkField);
      interfragmentTextVector.add(junkField2);
      dataPanelVector.add(junkPanel);
    }
    JScrollPane boundaryScrollPane = new JScrollPane(boundaryPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    gbPanel2.layoutObject(boundaryScrollPane, 0, 1, 0, 5, 1.0, 0.0);
    boundaryScrollPane.setPreferredSize(new Dimension(200, 220));
    //layout
    layoutObject(gbPanel1, 0, 0, 0, 1, 1.0, 0.0);
    layoutObject(gbPanel2, 0, 1, 0, 1, 1.0, 0.0);
  }
  //listener
  //add
  static class addListener extends AbstractAction{
    private final FragmentAssignPanel panel;
    addListener(FragmentAssignPanel panel){
      this.panel = panel;
    }
    public void actionPerformed(ActionEvent evt){
      // Nothing happens until both slots are filled, and the cap of nine boundaries keeps the next
      // row index within the ten prebuilt rows.
      if(!(panel.boundaryNumber<9) || panel.atom1 == null || panel.atom2 == null) return;
			ChainData chain1Data = null;
			chain1Data = panel.getChainData(panel.atom1);
      // Only a pair joined by a bond in the chain's connection table can be a boundary.
      if(!panel.checkNext(chain1Data, panel.atom1, panel.atom2)){
        JOptionPane.showMessageDialog(panel.list,
        "Please select next atom.",
        "Error message",
        JOptionPane.ERROR_MESSAGE);
        return;
      }
      // The pair is stored before calculating because calcFragmentData reads the vectors; if it
      // finds a ring it takes this pair back out itself and returns false.
      panel.atom1Vector.add(panel.atom1);
      panel.atom2Vector.add(panel.atom2);
      if(!panel.calcFragmentData()) return;
      // The first boundary makes two fragments, so row 0 is shown here and row 1 just below.
      if(panel.boundaryNumber == 0){
        JLabel junkLabel = (JLabel)panel.noLableVector.get(panel.boundaryNumber);
        JTextField junkField = (JTextField)panel.formalChargeTextVector.get(panel.boundaryNumber);
        JTextField junkField2 = (JTextField)panel.interfragmentTextVector.get(panel.boundaryNumber);
        junkLabel.setVisible(true);
        junkField.setVisible(true);
        junkField2.setVisible(true);
      }
      panel.boundaryNumber++;
      JLabel junkLabel2 = (JLabel)panel.noLableVector.get(panel.boundaryNumber);
      JTextField junkField3 = (JTextField)panel.formalChargeTextVector.get(panel.boundaryNumber);
      JTextField junkField4 = (JTextField)panel.interfragmentTextVector.get(panel.boundaryNumber);
      junkLabel2.setVisible(true);
      junkField3.setVisible(true);
      junkField4.setVisible(true);
      String atom1Name = panel.atom1.allAtomName+"("+panel.atom1.no+") "+panel.atom1.residueData.name+panel.atom1.residueData.no;
      String atom2Name = panel.atom2.allAtomName+"("+panel.atom2.no+") "+panel.atom2.residueData.name+panel.atom2.residueData.no;
      panel.listModel.addElement(atom1Name+"-"+atom2Name);
      // The scene marker and the refreshed display follow the list entry, so the list row, vector
      // entry and marker for a boundary stay in step.
      panel.viewer.createFragmentBoundaryNode(panel.atom1, panel.atom2);
      panel.viewer.displayMoNode();
      panel.printData();
    }
  }
  //delete
  static class deleteListener extends AbstractAction{
    private final FragmentAssignPanel panel;
    deleteListener(FragmentAssignPanel panel){
      this.panel = panel;
    }
    public void actionPerformed(ActionEvent evt){
      // Guards against deleting with no boundaries recorded.
      if(!(panel.boundaryNumber>0)) return;
      int [] selection = panel.list.getSelectedIndices();
      if(selection.length == 0) return;
      // Selected indices are handled from the highest down, so removing one row never shifts the
      // index of a row still to be removed; for a selection of 1 and 3, row 3 goes first, then row
      // 1.
      for(int i=0; i<selection.length; i++){
				// The row hidden is the last visible one, not the selected one; the data rows are
				// refilled by position in calcFragmentData afterwards.
				JLabel  junkLabel    = (JLabel) panel.noLableVector.get(panel.boundaryNumber);
				JTextField junkField = (JTextField) panel.formalChargeTextVector.get(panel.boundaryNumber);
				JTextField junkField2= (JTextField) panel.interfragmentTextVector.get(panel.boundaryNumber);
        junkLabel.setVisible(false);
        junkField.setVisible(false);
        junkField2.setVisible(false);
        panel.boundaryNumber--;
        panel.listModel.removeElementAt(selection[selection.length-1-i]);
        // Both atoms are read before the vectors shrink; the scene marker is removed by its first
        // atom only.
        AtomData atom1 = (AtomData) panel.atom1Vector.get(selection[selection.length-1-i]);
        AtomData atom2 = (AtomData) panel.atom2Vector.get(selection[selection.length-1-i]);
        panel.viewer.removeFragmentBoundaryNode(atom1);
        panel.atom1Vector.removeElementAt(selection[selection.length-1-i]);
        panel.atom2Vector.removeElementAt(selection[selection.length-1-i]);
        // At zero boundaries row 0 is hidden too, since one uncut chain has no fragment rows.
        if(panel.boundaryNumber==0){
          JLabel junkLabel2 = (JLabel) panel.noLableVector.get(panel.boundaryNumber);
					JTextField junkField3 = (JTextField) panel.formalChargeTextVector.get(panel.boundaryNumber);
					JTextField junkField4 = (JTextField) panel.interfragmentTextVector.get(panel.boundaryNumber);
          junkLabel2.setVisible(false);
          junkField3.setVisible(false);
          junkField4.setVisible(false);
          //no boundary left: clear fragment numbers of the chain
          ChainData chain = panel.getChainData(atom1);
          for(int j=0; j<chain.hemTable.size(); j++){
            AtomData atom = (AtomData)chain.hemTable.get(j);
            atom.fragmentNo = 0;
          }
        }
      }
      // Values are recomputed every time, so with no boundary left the arrays are empty.
      panel.calcFragmentData();
      if(panel.boundaryNumber>0){
        panel.printData();
      }
      panel.viewer.displayMoNode();
    }
  }
  //check
  private boolean checkNext(ChainData chainData, AtomData atom1, AtomData atom2){
    // The pair counts as adjacent only if atom2 is the very object listed among atom1's
    // connections, not merely an atom with the same number.
    if(chainData == null || chainData.hemTable.indexOf(atom1) == -1) return false;
    Vector connect = chainData.hemConnect[chainData.hemTable.indexOf(atom1)];
    for(int i=0; i<connect.size(); i++){
      AtomData nextAtom = (AtomData)connect.get(i);
      if(nextAtom == atom2) return true;
    }
    return false;
  }
  //chain
  private ChainData getChainData(AtomData atom){
    ChainData chainData = null;
    // Returns the first chain whose atom table holds this exact atom object.
    for(int i=0; i<chains.size(); i++){
      chainData = (ChainData)chains.get(i);
      if(chainData.hemTable != null && chainData.hemTable.contains(atom)) break;
    }
    return chainData;
  }
  //fragment data
  private boolean calcFragmentData(){
    // Size before the walk, compared at the end to tell whether a ring boundary was removed.
    int boundaryCount = atom1Vector.size();
    Vector atomVector = new Vector();
    // Interleaves the pairs: first atoms land at even positions and second atoms at odd ones, the
    // layout later loops rely on.
    for(int i=0; i<atom1Vector.size(); i++){
      atomVector.add(atom1Vector.get(i));
      atomVector.add(atom2Vector.get(i));
    }
    atomicNumberComposingFragment = new Vector();
    // Each boundary endpoint starts a walk from its own side of the cut, with the other endpoint
    // of its pair as partner.
    for(int i=0; i<atomVector.size(); i++){
      Vector fragmentVector = new Vector();
      AtomData atom1 = (AtomData)atomVector.get(i);
      AtomData atom2 = null;
      if(i%2==0) atom2 = (AtomData)atomVector.get(i+1);
      else atom2 = (AtomData)atomVector.get(i-1);
			ChainData chainData = getChainData(atom1);
      // False here means the fragment was already collected or the boundary sits in a ring.
      if(addFragmentElement(i, atomVector, atom1, atom2, fragmentVector, chainData)){
        //it becomes a part of fragment (0<n)
        int [] fragment = new int [fragmentVector.size()];
        for(int j=0; j<fragmentVector.size(); j++){
          AtomData fragmentAtom = (AtomData)fragmentVector.get(j);
          fragment[j] = fragmentAtom.no;
          // Fragment numbers are 1-based: the first fragment stored gets 1.
          fragmentAtom.fragmentNo = atomicNumberComposingFragment.size()+1;
        }
        // Atom numbers are sorted so each fragment is reported in ascending order regardless of
        // walk order.
        Arrays.sort(fragment);
        atomicNumberComposingFragment.add(fragment);
      }
    }
    int fragmentNum = atomicNumberComposingFragment.size();
    numberOfAtomsComposingFragment = new int[fragmentNum];
    for(int i=0; i<fragmentNum; i++){
      int [] fragment = (int [])atomicNumberComposingFragment.get(i);
      numberOfAtomsComposingFragment[i] = fragment.length;
    }
    formalCharge = new int [fragmentNum];
    numberOfInterfragmentBonds = new int [fragmentNum];
    for(int i=0; i<fragmentNum; i++){
      int [] fragment = (int [])atomicNumberComposingFragment.get(i);
      // Each fragment atom that is a second endpoint lowers the charge and counts one
      // interfragment bond; each that is a first endpoint raises the charge. For a single cut a-b,
      // a's fragment gets charge +1 with 0 bonds and b's gets -1 with 1 bond.
      int charge=0, bonds=0;
      for(int j=0; j<fragment.length; j++){
        //minus
        for(int k=1; k<atomVector.size(); k+=2){
          AtomData atomData = (AtomData)atomVector.get(k);
          if(atomData.no==fragment[j]){
            charge--;
            bonds++;
          }
        }
        //plus
        for(int k=0; k<atomVector.size(); k+=2){
          AtomData atomData = (AtomData)atomVector.get(k);
          if(atomData.no==fragment[j]) charge++;
        }
      }
      numberOfInterfragmentBonds[i] = bonds;
      formalCharge[i] = charge;
    }
    // Rebuilt from the pair order, so even slots hold first-atom numbers and odd slots the
    // matching second-atom numbers.
    atomicNumberOfFragmentBonds = new int [atomVector.size()];
    for(int i=0; i<atomVector.size(); i+=2){
      AtomData atom1 = (AtomData)atomVector.get(i);
      AtomData atom2 = (AtomData)atomVector.get(i+1);
      atomicNumberOfFragmentBonds[i] = atom1.no;
      atomicNumberOfFragmentBonds[i+1] = atom2.no;
    }
    // Only the first fragmentNum rows get text; rows beyond keep whatever they showed before.
    for(int i=0; i<fragmentNum; i++){
      JTextField formalChargeText = (JTextField)formalChargeTextVector.get(i);
      JTextField interfragmentText = (JTextField)interfragmentTextVector.get(i);
      formalChargeText.setText(formalCharge[i]+
      "");
      interfragmentText.setText(numberOfInterfragmentBonds[i]+
      "");
    }
    // False when a ring boundary was taken back out of the vectors.
    return atom1Vector.size() == boundaryCount;
  }
  /**
   * Depth-first walk from atom1 that adds every atom reachable without crossing a recorded
   * boundary bond; number is the start endpoint's index in atomVector and atom2 its partner.
   */
  private boolean addFragmentElement(int number, Vector atomVector, AtomData atom1, AtomData atom2, Vector fragmentVector, ChainData chainData){
    boolean createFlag = true;
    //atoms are the same
    if(atom1 == atom2) return true;
    //it has already been assigned
    for(int i=0; i<number; i++){
      AtomData atom = (AtomData)atomVector.get(i);
      if(atom1 == atom) return false;
    }
    //already in table
    for(int i=0; i<fragmentVector.size(); i++){
      AtomData atom = (AtomData)fragmentVector.get(i);
      if(atom1 == atom) return true;
    }
    fragmentVector.add(atom1);
    //add
    Vector atomConnect = chainData.hemConnect[chainData.hemTable.indexOf(atom1)];
    for(int i=0; i<atomConnect.size(); i++){
      if(atomVector.size()==0) break;
      AtomData connectAtom = (AtomData)atomConnect.get(i);
      //loop
      if(connectAtom == atom2 && atom1 != (AtomData)atomVector.get(number)){
        atom1Vector.remove(atom1Vector.size()-1);
        atom2Vector.remove(atom2Vector.size()-1);
        atomVector.remove(atomVector.size()-1);
        atomVector.remove(atomVector.size()-1);
        System.out.println("loop");
        JOptionPane.showMessageDialog(list,
        "Can not assign loop atoms.",
        "Error message",
        JOptionPane.ERROR_MESSAGE);
        return false;
      }
      boolean addFlag = true;
      //that has already substituted previously
      for(int j=0; j<atomVector.size(); j+=2){
        AtomData atom3 = (AtomData)atomVector.get(j);
        AtomData atom4 = (AtomData)atomVector.get(j+1);
        if(atom1 == atom3 && connectAtom == atom4) addFlag = false;
        if(atom1 == atom4 && connectAtom == atom3) addFlag = false;
      }
      if(addFlag){
        // A failure anywhere deeper makes the whole walk report false, while the remaining
        // neighbours are still visited.
        if(!addFragmentElement(number, atomVector, connectAtom, atom2, fragmentVector, chainData)) createFlag = false;
      }
    }
    return createFlag;
  }
  //print
  private void printData(){
    // Writes the fragment sizes, then each fragment's atom numbers, to the viewer's message area,
    // sixteen numbers per line, each formatted to width 5 by FillSpace.front.
    int fragmentNum = atomicNumberComposingFragment.size();
    viewer.addMessageln("Number of atoms composing:");
    for(int i=0; i<fragmentNum; i++){
      int [] fragment = (int [])atomicNumberComposingFragment.get(i);
      viewer.addMessage(FillSpace.front(fragment.length+"", 5));
      if((i+1)%16 == 0) viewer.addMessageln("");
    }
    // Ends a partly filled last line; a full one was already ended inside the loop.
    if(fragmentNum%16 != 0) viewer.addMessageln("");
    viewer.addMessageln("Atomic number composing fragment:");
    for(int i=0; i<atomicNumberComposingFragment.size(); i++){
      int [] fragment = (int [])atomicNumberComposingFragment.get(i);
      for(int j=0; j<fragment.length; j++){
        viewer.addMessage(FillSpace.front(fragment[j]+"", 5));
        if((j+1)%16 == 0) viewer.addMessageln("");
      }
      if(fragment.length%16 != 0) viewer.addMessageln("");
    }
  }
  //set atom
  public void setAtom(AtomData atom){
    // Picks alternate between the two slots: picking A, B, then C sets atom1 to A, atom2 to B,
    // then atom1 to C.
    String atomName = atom.allAtomName+"("+atom.no+") "+atom.residueData.name+atom.residueData.no;
    if(setAtomFlag){
      this.atom1 = atom;
      atom1Text.setText(atomName);
    }
    else{
      atom2 = atom;
      atom2Text.setText(atomName);
    }
    setAtomFlag = !setAtomFlag;
  }
  //highlight bounbary
  public void highlightBounbary(AtomData atom){
    int j=0;
    // Searches only first atoms, matching how boundary markers are keyed.
    for(j=0; j<atom1Vector.size(); j++){
      if((AtomData)atom1Vector.get(j) == atom) break;
    }
    list.setSelectedIndex(j);
  }
  //listListener
  class listListener implements ListSelectionListener{
    /**
     * The list index is used directly in atom1Vector, relying on list rows and vectors staying in
     * the same order.
     */
    public void valueChanged(ListSelectionEvent e){
      int index = list.getSelectedIndex();
      if(index != -1){
        AtomData connectAtom = (AtomData)atom1Vector.get(index);
        viewer.getSceneViewer().highlightBounbaryNode(connectAtom);
      }
    }
  }
  //fragment
  public boolean setParameter(AjfFile ajfFile){
    // The loaded arrays are adopted by reference rather than recomputed.
    numberOfAtomsComposingFragment = ajfFile.numberOfAtomsComposingFragment;
    formalCharge = ajfFile.formalCharge;
    numberOfInterfragmentBonds = ajfFile.numberOfInterfragmentBonds;
    atomicNumberComposingFragment = ajfFile.atomicNumberComposingFragment;
    atomicNumberOfFragmentBonds = ajfFile.atomicNumberOfFragmentBonds;
    int fragmentNum = 0;
    if(atomicNumberComposingFragment != null) fragmentNum = atomicNumberComposingFragment.size();
    // Hides rows from the loaded fragment count up to the current list size, the rows the old
    // boundaries had shown; for 2 old boundaries and 1 loaded fragment, rows 1 to 2 are hidden.
    for(int i=fragmentNum; i<=listModel.getSize(); i++){
      JLabel junkLabel = (JLabel)noLableVector.get(i);
      JTextField junkField = (JTextField)formalChargeTextVector.get(i);
      JTextField junkField2 = (JTextField)interfragmentTextVector.get(i);
      junkLabel.setVisible(false);
      junkField.setVisible(false);
      junkField2.setVisible(false);
    }
    // Shows rows from the current list size up to one below the loaded fragment count, the rows
    // not yet visible.
    for(int i=listModel.getSize(); i<fragmentNum; i++){
      JLabel junkLabel = (JLabel)noLableVector.get(i);
      JTextField junkField = (JTextField)formalChargeTextVector.get(i);
      JTextField junkField2 = (JTextField)interfragmentTextVector.get(i);
      junkLabel.setVisible(true);
      junkField.setVisible(true);
      junkField2.setVisible(true);
    }
    atom1Vector.removeAllElements();
    atom2Vector.removeAllElements();
    listModel.removeAllElements();
    boundaryNumber = 0;
    if(fragmentNum == 0) return true;
    // n fragments imply n-1 boundaries, mirroring the rows shown during interactive adds.
    boundaryNumber = fragmentNum-1;
    //open the geometry file unless it is already loaded
    File f = new File(ajfFile.readGeom);
    String geomFileName = f.getName();
    boolean existFlag = getFileItem(geomFileName) != null;
    boolean openFlag = true;
    if(!existFlag) openFlag = viewer.openFile(ajfFile.readGeom);
    if(openFlag){
      // The boundaries are looked up in the geometry file itself, not in whichever tab is current.
      setFileItem(getFileItem(geomFileName));
			// Boundary atoms are found by atom number across every chain; the scan of a pair stops
			// once two matches are recorded.
			for(int i=0; i<atomicNumberOfFragmentBonds.length; i+=2){
        int atomNo1 = atomicNumberOfFragmentBonds[i];
        int atomNo2 = atomicNumberOfFragmentBonds[i+1];
        int atomNum = 0;
        for(int j=0; j<chains.size(); j++){
          ChainData chainData = (ChainData)chains.get(j);
          for(int k=0; k<chainData.hemTable.size(); k++){
            AtomData atom = (AtomData)chainData.hemTable.get(k);
            if(atom.no == atomNo1){
              atom1Vector.add(atom); atomNum++;
            }
            if(atom.no == atomNo2){
              atom2Vector.add(atom); atomNum++;
            }
            if(atomNum == 2) break;
          }
          if(atomNum == 2) break;
        }
      }
      //list
      for(int i=0; i<atom1Vector.size(); i++){
        AtomData atom1 = (AtomData)atom1Vector.get(i);
        AtomData atom2 = (AtomData)atom2Vector.get(i);
        String atomName1 = atom1.allAtomName+"("+atom1.no+") "+atom1.residueData.name+atom1.residueData.no;
        String atomName2 = atom2.allAtomName+"("+atom2.no+") "+atom2.residueData.name+atom2.residueData.no;
        listModel.addElement(atomName1+"-"+atomName2);
      }
      // Recomputing resets fragment numbers on the atoms and refills the data rows from the loaded
      // boundaries.
      calcFragmentData();
      return true;
    }
    return false;
  }
  public void getParameter(AjfFile ajfFile){
    ajfFile.numberOfAtomsComposingFragment = numberOfAtomsComposingFragment;
    ajfFile.formalCharge = formalCharge;
    ajfFile.numberOfInterfragmentBonds = numberOfInterfragmentBonds;
    ajfFile.atomicNumberComposingFragment = atomicNumberComposingFragment;
    ajfFile.atomicNumberOfFragmentBonds = atomicNumberOfFragmentBonds;
    // Arrays are handed over by reference, and a null atomicNumberComposingFragment counts as
    // no fragments.
    ajfFile.numberOfFragment = atomicNumberComposingFragment == null ? 0 : atomicNumberComposingFragment.size();
  }
  //PDB File
  public void setFileItem(){
    // Binds the panel to whichever file is current in the viewer.
    setFileItem(viewer.getCurrentFileItem());
  }
  /** The last open file whose name (without path) is filename, or null. */
  private FileItem getFileItem(String filename){
    FileItem found = null;
    Vector fileItem_vector = viewer.getFileList();
    for(int i=0; i<fileItem_vector.size(); i++){
      FileItem fileItem = (FileItem)fileItem_vector.get(i);
      if(fileItem.filename.equals(filename)) found = fileItem;
    }
    return found;
  }
  /**
   * A null item or one without PDB data leaves chains as they were.
   */
  private void setFileItem(FileItem fileItem){
    this.fileItem = fileItem;
    if(fileItem != null){
      PdbFile pdbFile = fileItem.getPdbFile();
      if(pdbFile != null){
        chains = pdbFile.chains;
      }
    }
  }
  /**
   * Re-creates a scene marker for every stored boundary, as the add button does for one pair.
   */
  public void createBoundaryNode(){
    for(int i=0; i<atom1Vector.size(); i++){
      AtomData atom = (AtomData)atom1Vector.get(i);
      AtomData atom2 = (AtomData)atom2Vector.get(i);
      viewer.createFragmentBoundaryNode(atom, atom2);
    }
  }
  /**
   * Removes each boundary's scene marker by its first atom, leaving the boundary list and vectors
   * unchanged.
   */
  public void deleteBoundaryNode(){
    for(int i=0; i<atom1Vector.size(); i++){
      AtomData atom = (AtomData)atom1Vector.get(i);
      viewer.removeFragmentBoundaryNode(atom);
    }
  }
}
