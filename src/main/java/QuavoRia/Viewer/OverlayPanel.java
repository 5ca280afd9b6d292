/*
 * Builds a Swing form for superimposing one loaded structure onto another and then carries out the
 * fit. The user picks a fit type (whole file, residue ranges or atom-number ranges), an atom
 * filter, and two files with optional range text. conform gathers the matching atoms from each
 * file and pairs them by list position. setNewCoordinate then repeatedly rotates and shifts every
 * atom of the first file until its fit atoms line up with the second file's, and reports the RMSD.
 * setOverlayInfo adds a start number to the range field of whichever row shows a given file;
 * positions are read through each file item's scene transform and written back to the atoms' x, y
 * and z fields.
 */
package QuavoRia.Viewer;

import QuavoRia.Common.AtomData;
import QuavoRia.Common.ChainData;
import QuavoRia.Common.PdbFile;
import QuavoRia.Common.ResidueData;
import QuavoRia.Structure.CoordInfo;
import QuavoRia.Tool.MyComboBox;
import QuavoRia.Tool.MyLabel;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyResourceBundle;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.AbstractAction;
import javax.swing.JTextField;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * Holds the overlay form's widgets and the two range lists between calls to conform and
 * setOverlayInfo.
 */
public class OverlayPanel extends RangeFieldPanelKit{
    /**
     * The typeComboBox index selects mode 0 file, 1 residue or 2 atom; the methodComboBox index is
     * the filter code passed as method to the collectors; the file combo indices pick viewer tabs.
     */
    private MyComboBox typeComboBox,  methodComboBox,  fileComboBox1,  fileComboBox2;
    private JTextField rangeText1,  rangeText2;
    /**
     * Filled by parseText from the matching range field and read as StartEnd pairs whose start and
     * end are both inclusive.
     */
    public Vector residueAssign1 = new Vector();
    public Vector residueAssign2 = new Vector();
    /**
     * Row last matched by setOverlayInfo: 0 for the first file row, 1 for the second.
     */
    private int forcus = 0;
    private QuavoRiaViewer viewer;
    /**
     * Order matches method codes 0, 1 and 2 in the collectors: Cα also accepts C3' atoms, and
     * Heavy Atoms drops atoms whose atomName is H.
     */
    private String methodStrings[] = {"C\u03B1","Heavy Atoms","All Atoms"};
    /**
     * Order matches the type indices handled by typeListener and conform, and both arrays also
     * label the log line.
     */
    private String typeStrings[] = {"File","Residue","Atom"};

    public OverlayPanel(QuavoRiaViewer viewer,String names[]) {
        this.viewer = viewer;
        typeComboBox = new MyComboBox(typeStrings);
        MyPanel panel1 = new MyPanel(new FlowLayout(FlowLayout.LEFT));
        panel1.add(typeComboBox);
        typeComboBox.addActionListener(new typeListener(this));

        methodComboBox = new MyComboBox(methodStrings);
        MyPanel panel2 = new MyPanel(new FlowLayout(FlowLayout.LEFT));
        panel2.add(methodComboBox);

        fileComboBox1 = new MyComboBox(names);
        fileComboBox2 = new MyComboBox(names);
        // With two or more names the second combo starts on the second name, so the default pair
        // is two different files.
        if(names.length > 1){
            fileComboBox2.setSelectedIndex(1);
        }

        rangeText1 = new JTextField();
        rangeText1.setPreferredSize(new Dimension(200,28));
        rangeText2 = new JTextField();
        rangeText2.setPreferredSize(new Dimension(200,28));

        // Type and method go on rows 0 and 1 and the range header on row 2; rows 3 and 4 each pair
        // one file combo with its range field.
        layoutObject(new MyLabel(MyResourceBundle.getResourceString("OverlayPanel.type")), 0, 0, 5, 1, 1.0, 0.0);
        layoutObject(panel1,5,0,5,1,1.0,0.0);
        layoutObject(new MyLabel(MyResourceBundle.getResourceString("OverlayPanel.method")), 0, 1, 5, 1, 1.0, 0.0);
        layoutObject(panel2,5,1,5,1,1.0,0.0);
        layoutObject(new MyLabel(MyResourceBundle.getResourceString("OverlayPanel.fitResidueNumber")), 0, 2, 5, 1, 1.0, 0.0);
        layoutObject(fileComboBox1,0,3,5,1,1.0,0.0);
        layoutObject(rangeText1,5,3,5,1,1.0,0.0);
        layoutObject(fileComboBox2,0,4,5,1,1.0,0.0);
        layoutObject(rangeText2,5,4,5,1,1.0,0.0);

        // The range fields start disabled because the type combo starts on File, which ignores
        // ranges; typeListener enables them for the other types.
        rangeText1.setEnabled(false);
        rangeText2.setEnabled(false);
    }


    /**
     * Clears both range fields on every type change and turns on only the inputs the new mode
     * reads; the method combo is off in Atom mode because setAtomsAtom takes no method.
     */
    static class typeListener extends AbstractAction {
        private final OverlayPanel panel;
        typeListener(OverlayPanel panel){
            this.panel = panel;
        }
        public void actionPerformed(ActionEvent evt) {
            panel.rangeText1.setText("");
            panel.rangeText2.setText("");
            if(panel.typeComboBox.getSelectedIndex() == 0){
                panel.rangeText1.setEnabled(false);
                panel.rangeText2.setEnabled(false);
                panel.methodComboBox.setEnabled(true);
            }else if(panel.typeComboBox.getSelectedIndex() == 1){
                panel.viewer.setSelectionMode(2);
                panel.rangeText1.setEnabled(true);
                panel.rangeText2.setEnabled(true);
                panel.methodComboBox.setEnabled(true);
            }else if(panel.typeComboBox.getSelectedIndex() == 2){
                panel.viewer.setSelectionMode(3);
                panel.rangeText1.setEnabled(true);
                panel.rangeText2.setEnabled(true);
                panel.methodComboBox.setEnabled(false);
            }
        }
    }

    /**
     * Overlays the selected atoms of the first file onto those of the second file
     * and reports the RMSD.
     */
    public boolean conform(){
        // Returns true on every path, including the one where no atoms match.
        int curType = typeComboBox.getSelectedIndex();
        int curMethod = methodComboBox.getSelectedIndex();
        int fileIndex1 = fileComboBox1.getSelectedIndex();
        int fileIndex2 = fileComboBox2.getSelectedIndex();

        // Both range lists are rebuilt from the current field text before atoms are collected;
        // File mode never reads them.
        parseText(residueAssign1, rangeText1);
        parseText(residueAssign2, rangeText2);

        FileItem item1 = null, item2 = null;
        PdbFile pdbFile1 = viewer.getPdbFileFromTabIndex(fileIndex1);
        PdbFile pdbFile2 = viewer.getPdbFileFromTabIndex(fileIndex2);

        Vector vAtoms1 = new Vector();
        Vector vAtoms2 = new Vector();

        String name = new String("Overlay ");
        // Type 0 takes every matching atom of each file, type 1 the atoms of each listed residue
        // number, and type 2 at most one atom per listed atom number, with no method filter.
        if(curType == 0){
            setAtomsFile(pdbFile1, vAtoms1, curMethod);
            setAtomsFile(pdbFile2, vAtoms2, curMethod);
        }else if(curType == 1){
            setAtomsResidue(pdbFile1, vAtoms1, curMethod, residueAssign1);
            setAtomsResidue(pdbFile2, vAtoms2, curMethod, residueAssign2);
        }else{
            setAtomsAtom(pdbFile1, vAtoms1, residueAssign1);
            setAtomsAtom(pdbFile2, vAtoms2, residueAssign2);
        }
        // Either side being empty stops the run with a message, which also ensures calcCenter
        // later receives at least one point.
        if(vAtoms1.size() == 0 || vAtoms2.size() == 0){
            viewer.addMessageln("No match atoms.");
            return true;
        }
 
        // Builds a log line such as Overlay type:Residue method:Heavy Atoms [a 1-10] [b 1-10] from
        // the combo labels and the raw range text.
        name = name.concat(new StringBuffer().append("type:").append(typeStrings[curType]).toString());
        name = name.concat(new StringBuffer().append(" method:").append(methodStrings[curMethod]).toString());
        name = name.concat(new StringBuffer().append(" [").append((String)fileComboBox1.getItemAt(fileComboBox1.getSelectedIndex())).toString());
        name = name.concat(new StringBuffer().append(" ").append(rangeText1.getText()).toString());
        name = name.concat(new StringBuffer().append("] [").append((String)fileComboBox2.getItemAt(fileComboBox2.getSelectedIndex())).toString());
        name = name.concat(new StringBuffer().append(" ").append(rangeText2.getText()).toString());
        name = name.concat(new StringBuffer().append("]").toString());

        viewer.addMessageln(name);

        // Atoms are paired by list position, so the longer list is cut from its end down to the
        // shorter length; for example, 12 and 10 atoms drop indices 11 and then 10 of the first
        // list.
        int size1 = vAtoms1.size();
        int size2 = vAtoms2.size();
        if(size1 > size2){
            for(int i= size1-1;i>size2-1;i--){
                vAtoms1.remove(i);
            }
            viewer.addMessageln("Warning!! Delete elements by reason of unmatch number of element.");
        }else if(size1 < size2){
            for(int i= size2-1;i>size1-1;i--){
                vAtoms2.remove(i);
            }
            viewer.addMessageln("Warning!! Delete elements by reason of unmatch number of element.");
        }
        // The file items are fetched by the same indices used for the PdbFiles, so item1 is the
        // structure that moves and item2 is the fixed target.
        item1 = viewer.getFileItem(fileIndex1);
        item2 = viewer.getFileItem(fileIndex2);
        setNewCoordinate(vAtoms1, vAtoms2, item1, item2);

        viewer.displayMoNode();
        return true;
    }

    public void close(){
        viewer.setOverlayDialog(null,null);
    }

    /**
     * Appends, chain by chain, atomTable atoms and then hemTable atoms that pass the method
     * filter, in table order, skipping any atom with a non-blank iCode; this order decides how
     * atoms pair across files.
     */
    private void setAtomsFile(PdbFile pdbFile, Vector vAtoms, int method){
        Vector vChains = pdbFile.chains;

        for(int i=0; i<vChains.size(); i++){
            ChainData chain = (ChainData)vChains.get(i);
            Vector vAtomTable = chain.atomTable;
            Vector vHemTable = chain.hemTable;
            for(int j=0;j<vAtomTable.size();j++){
                AtomData atom = (AtomData)vAtomTable.get(j);
                if(atom.iCode != null && atom.iCode.trim().length() != 0) continue;
                // Method 0 keeps CA or C3' by allAtomName, method 1 keeps atoms whose atomName is
                // not H, and method 2 keeps every atom.
                if((method == 0 && atom.allAtomName.equalsIgnoreCase("CA")) ||
                   (method == 0 && atom.allAtomName.equalsIgnoreCase("C3\'")) ||
                   (method == 1 && !atom.atomName.equalsIgnoreCase("H")) ||
                   (method == 2)){
                    vAtoms.add(atom);
                }
            }
            for(int j=0;j<vHemTable.size();j++){
                AtomData atom = (AtomData)vHemTable.get(j);
                if(atom.iCode != null && atom.iCode.trim().length() != 0) continue;
                if((method == 0 && atom.allAtomName.equalsIgnoreCase("CA")) ||
                   (method == 0 && atom.allAtomName.equalsIgnoreCase("C3\'")) ||
                   (method == 1 && !atom.atomName.equalsIgnoreCase("H")) ||
                   (method == 2)){
                    vAtoms.add(atom);
                }
            }
        }
    }


    /**
     * For each number j in each inclusive range, looks for an atom whose no equals j, searching
     * chains in order and atomTable before hemTable, and adds at most one atom; a number with no
     * atom adds nothing, and conform later trims any length mismatch.
     */
    private void setAtomsAtom(PdbFile pdbFile, Vector vAtoms, Vector residueAssign){

        for(int i=0;i<residueAssign.size();i++){
            int sNo = ((StartEnd)residueAssign.get(i)).start;
            int eNo = ((StartEnd)residueAssign.get(i)).end;
            for(int j=sNo;j<=eNo;j++){
                Vector vChains = pdbFile.chains;
                for(int l=0; l<vChains.size(); l++){
                    // atom keeps the last atom examined after each inner loop, so the checks below
                    // detect a stop on a match and end the chain search for this j.
                    AtomData atom = null;
                    ChainData chain = (ChainData)vChains.get(l);
                    Vector vAtomTable = chain.atomTable;
                    for(int k=0;k<vAtomTable.size();k++){
                        atom = (AtomData)vAtomTable.get(k);
                        if(atom.iCode != null && atom.iCode.trim().length() != 0) continue;
                        if(j == atom.no){
                            vAtoms.add(atom);
                            break;
                        }
                    }
                    if(atom != null && j == atom.no){
                        break;
                    }
                    Vector vHemTable = chain.hemTable;
                    for(int k=0;k<vHemTable.size();k++){
                        atom = (AtomData)vHemTable.get(k);
                        if(atom.iCode != null && atom.iCode.trim().length() != 0) continue;
                        if(j == atom.no){
                            vAtoms.add(atom);
                            break;
                        }
                    }
                    if(atom != null && j == atom.no){
                        break;
                    }
                }
            }
        }
    }

    /**
     * For each residue number, every chain holding that number contributes atoms, so a number
     * present in several chains adds atoms from each; hemResidueTable is tried only when
     * residueTable lacks the number.
     */
    private void setAtomsResidue(PdbFile pdbFile, Vector vAtoms, int method, Vector residueAssign){
        for(int i=0;i<residueAssign.size();i++){
            int sNo = ((StartEnd)residueAssign.get(i)).start;
            int eNo = ((StartEnd)residueAssign.get(i)).end;

            for(int j=sNo;j<=eNo;j++){
                Vector vChains = pdbFile.chains;
                for(int l=0; l<vChains.size(); l++){
                    ChainData chain = (ChainData)vChains.get(l);
                    Vector vResidueTable = chain.residueTable;
                    Vector vAtomTable = chain.atomTable;
                    ResidueData residueData = getResidueData(vResidueTable,j);
                    if(residueData != null){
                        // The residue's startNo and endNo are inclusive indices into that chain's
                        // atomTable (hemTable in the branch below), filtered the same way as in
                        // setAtomsFile.
                        for(int k=residueData.startNo;k<=residueData.endNo;k++){
                            AtomData atom = (AtomData)vAtomTable.get(k);
                            if(atom.iCode != null && atom.iCode.trim().length() != 0) continue;
                            if((method == 0 && atom.allAtomName.equalsIgnoreCase("CA")) ||
                               (method == 0 && atom.allAtomName.equalsIgnoreCase("C3\'")) ||
                               (method == 1 && !atom.atomName.equalsIgnoreCase("H")) ||
                               (method == 2)){
                                vAtoms.add(atom);
                            }
                        }
                    }else{
                        Vector vHemResidueTable = chain.hemResidueTable;
                        Vector vHemTable = chain.hemTable;
                        residueData = getResidueData(vHemResidueTable, j);
                        if(residueData != null){
                            for(int k=residueData.startNo;k<=residueData.endNo;k++){
                                AtomData atom = (AtomData)vHemTable.get(k);
                                if(atom.iCode != null && atom.iCode.trim().length() != 0) continue;
                                 if((method == 0 && atom.allAtomName.equalsIgnoreCase("CA")) ||
                                   (method == 0 && atom.allAtomName.equalsIgnoreCase("C3\'")) ||
                                   (method == 1 && !atom.atomName.equalsIgnoreCase("H")) ||
                                   (method == 2)){
                                    vAtoms.add(atom);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing in File mode or when neither file combo shows fileIndex; otherwise it picks the
     * first row showing that file (the first row wins if both do), reparses that row's text and
     * passes startNo to setResidueNo.
     */
    public void setOverlayInfo(int fileIndex, int startNo){

        if(typeComboBox.getSelectedIndex() == 0){
            return;
        }
        if(fileComboBox1.getSelectedIndex() == fileIndex){
            forcus = 0;
        }else if(fileComboBox2.getSelectedIndex() == fileIndex){
            forcus = 1;
        }else{
            return;
        }

        MyComboBox fileCombo = null;
        JTextField tText = null;
        Vector residueAssign = null;

        if(forcus == 0){
            fileCombo = fileComboBox1;
            tText = rangeText1;
            residueAssign = residueAssign1;
        }else{
            fileCombo = fileComboBox2;
            tText = rangeText2;
            residueAssign = residueAssign2;
        }

        fileCombo.setSelectedIndex(fileIndex);
        parseText(residueAssign, tText);
        setResidueNo(residueAssign,tText,startNo);
    }

    /**
     * Only item1 moves. Each pass centers the first file's fit points on their box center, finds a
     * rotation onto the centered target points, applies rotate-then-shift to all of item1's atoms,
     * and recomputes the box center from the moved atoms.
     */
    private void setNewCoordinate(Vector vMolecules1, Vector vMolecules2, FileItem item1, FileItem item2){
        AtomData atom = null;
        double [] u = new double[3];
        double divide = 0.0;

        // Both sets are flat x, y, z arrays of scene positions, one triple per paired atom, so
        // triple i in one set matches triple i in the other.
        double[] moveFrom = calcCoordnate(vMolecules1, item1);
        double[] moveTo = calcCoordnate(vMolecules2, item2);

        int moveSize = moveFrom.length/3;
        // Centers are bounding-box midpoints from calcCenter, not averages.
        double[] result1 = calcCenter(moveFrom);
        double[] result2 = calcCenter(moveTo);

        // Translate to origin
        for(int i =0; i< moveSize;i++){
            // Done once, before the loop, because the target points never move; result2 remains
            // the target center throughout.
            for(int j=0;j<3;j++){
                moveTo[i*3+j] -= result2[j];
            }
        }

        int count = 0;
        // The tolerance and iteration cap are read from resource keys and parsed as double and
        // int; a value that cannot be parsed throws NumberFormatException.
        double epsilon3 = Double.parseDouble(MyResourceBundle.getResourceString("OverlayPanel.epsiron"));
        int limit = Integer.parseInt(MyResourceBundle.getResourceString("OverlayPanel.limit"));

        // Repeat the fit until the centers converge or the iteration limit is reached
        double mag = 1.0f;
        // mag starts at 1.0, so no pass runs, and item1 is left unmoved, if the tolerance is 1 or
        // more or the limit is 0.
        while(mag > epsilon3 && count < limit){

            // Translate to origin
            for(int i =0; i< moveSize; i++){
                for(int j=0; j<3; j++){
                    // On later passes moveFrom holds the moved atoms, so this re-centers them on
                    // their new box center.
                    moveFrom[i*3+j] -= result1[j];
                }
            }


            for(int i=0; i<3; i++){
                u[i] = result2[i] - result1[i];
            }

            double [][] transform = new double[3][3];
            double [][] aa= new double[3][3]; //3 x 3 Matrix
            // A rotation needs at least three points; with fewer, transform stays zero and the
            // identity is used below.
            if(moveSize>=3){
                for(int i=0; i<moveSize; i++){
                    for(int j=0; j<3; j++){
                        for(int k=0; k<3; k++){
                            // aa is the 3x3 correlation sum over all atoms of the target point
                            // times the source point transposed: aa[k][j] = Σ to_k·from_j.
                            aa[k][j] += moveTo[k+i*3]*moveFrom[j+i*3];
                        }
                    }
                }
                Matrix AA = new Matrix(aa);
                Matrix BB = AA.transpose();
                // CC = aaᵀ·aa is symmetric, so its eigenvectors in O are orthonormal and its
                // eigenvalues are non-negative.
                Matrix CC = BB.times(AA);

                EigenvalueDecomposition E = CC.eig();
    
                Matrix O = E.getV();
                double[] X = new double[3];
                for(int i=0; i<3; i++){
                    X[i] = (double)E.getD().get(i,i);
                }

                // A two-pass bubble sort puts the eigenvalues in descending order and swaps the
                // matching columns of O; for example, 1, 5, 3 becomes 5, 1, 3 and then 5, 3, 1.
                for(int i=0;i<2;i++)
                    for(int j=0;j<2-i;j++){
                        if(X[j] < X[j+1]){
                            double temp = X[j];
                            X[j] = X[j+1];
                            X[j+1] = temp;
                            for(int k=0;k<3;k++){
                                double tmp1 = O.get(k,j);
                                O.set(k,j,O.get(k,j+1));
                                O.set((k),j+1,tmp1);
                            }
                        }
                    }

                // Jama's getArray returns O's own storage, so writes to oArray change O.
                double oArray[][] = O.getArray();

                // third column: cross product of the first two
                oArray[0][2] = (oArray[1][0]*oArray[2][1]-oArray[2][0]*oArray[1][1]);
                // Rebuilding the third axis from the first two keeps O right-handed, so it has
                // determinant +1.
                oArray[1][2] = (oArray[2][0]*oArray[0][1]-oArray[0][0]*oArray[2][1]);
                oArray[2][2] = (oArray[0][0]*oArray[1][1]-oArray[1][0]*oArray[0][1]);


                // Each W[k] is aa times column k of O; below, the first two are scaled to unit
                // length and the third becomes their cross product, giving a right-handed
                // orthonormal frame.
                Matrix W[] = new Matrix[3];
                Matrix  G= new Matrix(3,1);

                for(int i=0; i<3; i++){
                    for(int j=0; j<3; j++) G.set(j,0,(double)O.get(j,i));
                    W[i] = AA.times(G);
                    if(i==2){
                        for(int j=0; j<3; j++) W[i].set(j,0,-W[i].get(j,0));
                    }
                }

                // ww, xx and yy are W's own arrays, so the normalization and the cross product
                // below edit W in place.
                double ww[][] = W[0].getArray();
                double xx[][] = W[1].getArray();
                double yy[][] = W[2].getArray();

                for(int i=0; i<2; i++){
                    double zz[][] = W[i].getArray();
                    // The length of aa·o_k is the square root of eigenvalue k, because |aa·o|² =
                    // oᵀ·aaᵀ·aa·o.
                    divide = (double)Math.sqrt(zz[0][0]*zz[0][0]+zz[1][0]*zz[1][0]+zz[2][0]*zz[2][0]);
                    for(int j=0; j<3; j++) zz[j][0] = zz[j][0]/divide;
                }

                yy[0][0] = (double)(ww[1][0]*xx[2][0]-ww[2][0]*xx[1][0]);
                yy[1][0] = (double)(ww[2][0]*xx[0][0]-ww[0][0]*xx[2][0]);
                yy[2][0] = (double)(ww[0][0]*xx[1][0]-ww[1][0]*xx[0][0]);

                // transform = Σ_k W[k]·O[:,k]ᵀ, the rotation that carries each axis of O onto the
                // matching axis of the W frame.
                for(int i=0; i<3; i++)
                    for(int j=0; j<3; j++)
                        for(int k=0; k<3; k++)
                            transform[i][j] = transform[i][j] + W[k].get(i,0)*O.get(j,k);
            }


            //-- calculate rotation matrix --
            double src[] = new double[16];

            // src is a row-major 4x4 matrix in the order Transform3D.set(double[]) reads: the
            // rotation fills the upper-left 3x3, the translation stays zero, and src[15] = 1.
            if(moveSize >= 3){
                for(int i=0; i<3; i++)
                    for(int j=0;j<3;j++)
                        src[i*4+j]=transform[i][j];
            }else{
                for(int i=0; i<3; i++){
                    src[i*4+i] = 1.0;
                }
                // This message is logged on every pass when fewer than three atoms are paired.
                viewer.addMessageln("Only translation. (Number of atoms < 3)");
            }

            src[15] = 1.0;

            // Only the first pass reads positions through item1's scene transform; later passes
            // start from the x, y, z values the previous pass wrote.
            if(count > 0){
                calcNewCoord(item1, src, result1, result2, false);
            }else{
                calcNewCoord(item1, src, result1, result2, true);
            }

            // Reads back the fit atoms' x, y and z, the fields calcNewCoord writes, to find where
            // their box center landed.
            for(int i = 0; i < moveSize; i++){
                atom = (AtomData)vMolecules1.get(i);
                moveFrom[i*3] = atom.x;
                moveFrom[i*3+1] = atom.y;
                moveFrom[i*3+2] = atom.z;
            }

            result1 = calcCenter(moveFrom);

            count++;
            // mag is the gap between the squared distances of the two centers from the origin; for
            // example, centers (1,0,0) and (2,0,0) give |1 − 4| = 3.
            mag = Math.abs((result1[0]*result1[0]+result1[1]*result1[1]+result1[2]*result1[2])-(result2[0]*result2[0]+result2[1]*result2[1]+result2[2]*result2[2]));
        }
        item2.calcNewCoord(viewer);

        viewer.calcCoordInfo();

        // Both items and the viewer are centered on the target's box center.
        item1.coordInfo.setCenter((float)result2[0],(float)result2[1],(float)result2[2]);
        item2.coordInfo.setCenter((float)result2[0],(float)result2[1],(float)result2[2]);
        viewer.getCoordInfo().setCenter((float)result2[0],(float)result2[1],(float)result2[2]);

        // RMSD is taken over the paired fit atoms' x, y and z; for example, pair distances 1 and 3
        // give sqrt((1+9)/2) ≈ 2.236.
        double sumM = 0.;
        AtomData atom1 = null, atom2 = null;
        for(int j=0;j<vMolecules1.size();j++){
            atom1 = (AtomData)vMolecules1.get(j);
            atom2 = (AtomData)vMolecules2.get(j);
            sumM += (double)(atom1.x-atom2.x)*(atom1.x-atom2.x)+(atom1.y-atom2.y)*(atom1.y-atom2.y)+(atom1.z-atom2.z)*(atom1.z-atom2.z);
        }


        viewer.addMessageln(new StringBuffer().append("RMSD ").append(Math.sqrt(sumM/(double)vMolecules1.size())).toString());
    }

    /**
     * For each atom, shifts coordX, coordY and coordZ from the item's center to the viewer's
     * center, applies the item's transformGroup transform, then adds the item's center back; it
     * returns x, y, z triples in list order.
     */
    private double[] calcCoordnate(Vector vMolecules, FileItem item){
        Transform3D t1old = new Transform3D();
        Matrix4d m1old = new Matrix4d();
        Transform3D t1new = new Transform3D();
        Transform3D temp1 = new Transform3D();
        double[] transform = new double[vMolecules.size()*3];

        item.transformGroup.getTransform(t1old);  

        CoordInfo coordInfo = viewer.getCoordInfo();
        AtomData atom = null;
        for(int i = 0; i < vMolecules.size(); i++){
            atom = (AtomData) vMolecules.get(i);

            t1new.setTranslation(new Vector3f(atom.coordX-item.coordInfo.xcenter+coordInfo.xcenter,
                                              atom.coordY-item.coordInfo.ycenter+coordInfo.ycenter,
                                              atom.coordZ-item.coordInfo.zcenter+coordInfo.zcenter));

            // Only the product's translation column (m03, m13, m23) is read; it equals the old
            // rotation applied to the shifted point plus the old translation.
            temp1.mul(t1old,t1new);
            temp1.get(m1old);
            
            double x = m1old.m03+item.coordInfo.xcenter;
            double y = m1old.m13+item.coordInfo.ycenter;
            double z = m1old.m23+item.coordInfo.zcenter;

            transform[i*3] = x;
            transform[i*3+1] = y;
            transform[i*3+2] = z;
        }
        return transform;

    }


    /**
     * Moves every atom in both tables of every chain of item1's file, not only the fit atoms: each
     * point p becomes transform·(p − result1) + result2, stored as floats in atom.x, y and z.
     */
    private void calcNewCoord(FileItem item1, double[] transform, double[]result1, double[] result2, boolean first){
        Transform3D t1old = new Transform3D();
        Matrix4d m1old = new Matrix4d();
        Transform3D t1new = new Transform3D();
        Transform3D t2new = new Transform3D();
        Transform3D temp1 = new Transform3D();
        Vector3d v = new Vector3d();
        
        PdbFile pdbFile = item1.getPdbFile();

        item1.transformGroup.getTransform(t1old);  
        CoordInfo coordInfo = viewer.getCoordInfo();

        Vector vChains1 = pdbFile.chains;
        for(int i=0; i<vChains1.size(); i++){
            ChainData chain = (ChainData)vChains1.get(i);
            Vector vAtomTable = null;
            for(int j=0; j<2; j++){
                if(j == 0){
                    vAtomTable = chain.atomTable;
                }else{
                    vAtomTable = chain.hemTable;
                }
                for(int k=0; k<vAtomTable.size(); k++){
                    AtomData atom = (AtomData)vAtomTable.get(k);
                    double x,y,z;                                
                    // On the first pass p is the scene position, computed as in calcCoordnate;
                    // later passes use the previous pass's output.
                    if(first){
                        v.set(atom.coordX-item1.coordInfo.xcenter+coordInfo.xcenter,atom.coordY-item1.coordInfo.ycenter+coordInfo.ycenter,atom.coordZ-item1.coordInfo.zcenter+coordInfo.zcenter);
                        t1new.setTranslation(v);
                        temp1.mul(t1old,t1new);
                        temp1.get(m1old);
                        
                        x = m1old.m03+item1.coordInfo.xcenter - result1[0];
                        y = m1old.m13+item1.coordInfo.ycenter - result1[1];
                        z = m1old.m23+item1.coordInfo.zcenter - result1[2];
                    }else{
                        x = atom.x - result1[0];
                        y = atom.y - result1[1];
                        z = atom.z - result1[2];
                    }
                    v.set(x,y,z);

                    t1new.setTranslation(v);
                    
                    t2new.set(transform);
                    
                    // Multiplying the rotation by a pure translation leaves the rotated vector in
                    // the product's translation column, which is the only part read.
                    temp1.mul(t2new,t1new);
                    temp1.get(m1old);
                    
                    atom.x = (float)(m1old.m03+result2[0]);
                    atom.y = (float)(m1old.m13+result2[1]);
                    atom.z = (float)(m1old.m23+result2[2]);
                }
            }
        }
    }

    /**
     * Returns the midpoint of the axis-aligned bounding box of the triples in m; for example, x
     * values 0, 2 and 10 give 5, not their mean 4. m must hold at least one triple.
     */
    private double[] calcCenter(double[] m){
        double[]result1 = new double[3];
        double[]result2 = new double[3];
        double[]result = new double[3];

        int moveFromSize = m.length/3;

        result1[0] = m[0];
        result1[1] = m[1];
        result1[2] = m[2];

        result2[0] = m[0];
        result2[1] = m[1];
        result2[2] = m[2];

        for(int i=0;i<moveFromSize;i++){
            for(int j=0;j<3;j++){
                result1[j] = Math.min(result1[j],m[i*3+j]);
                result2[j] = Math.max(result2[j],m[i*3+j]);
            }
        }


        for(int i=0;i<3;i++){
            result[i] = (result2[i]-result1[i]) / 2.0f + result1[i];
        }

        return result;
    }
}
