package QuavoRia.Viewer;

import QuavoRia.QuavoRiaFile.CheckPointFile;
import QuavoRia.QuavoRiaFile.TrajectoryFile;
import QuavoRia.Common.AtomData;
import QuavoRia.Common.BaseDialog;
import QuavoRia.Common.BaseWindow;
import QuavoRia.Common.ChainData;
import QuavoRia.Common.PdbFile;
import QuavoRia.Common.ResidueData;
import QuavoRia.Structure.NodeData;
import QuavoRia.Structure.SceneViewer;
import QuavoRia.Structure.SelectionData;
import QuavoRia.Tool.FillSpace;
import QuavoRia.Tool.MyResourceBundle;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Node;
import javax.media.j3d.TransformGroup;
import javax.swing.JTabbedPane;
import javax.vecmath.Matrix4f;

public class QuavoRiaViewer extends BaseWindow {

    private JTabbedPane treeTabPanel;
    private SceneViewer sceneViewer;

    private Vector fileList = new Vector();
    private QuavoRiaViewer me;
    private int moModel = 1;
    private int moColor = 1;
    private Hashtable nodeTable = new Hashtable();
    private Vector selectionList = new Vector();
    private InDistanceData inDistanceData = null;
    private Vector interactionEnergyManyToOneData;

    private AddHydrogenPanel addHydrogenPanel;
    private AddSideChainPanel addSideChainPanel;
    private AjfFileWindow ajfFileWindow;
    private MoGraphWindow moGraphWindow;
    private CalculateChargeWindow calculateChargeWindow;
    private TextAssignWindow textAssignWindow;

    private Text3DData trajectoryText3DData;

    /**
     * Lists Mulliken charges per residue for every chain, from the atom table and then the hem
     * table. Residues A, G, C and T are split into a "(B)" part and the remainder. Returns null
     * when no checkpoint file is open.
     */
    private String getDNAChargeList() {
        PdbFile pdbFile;
        CheckPointFile f;
        DecimalFormat decimalFormat = new DecimalFormat("0.000000");
        String result = null;

        f = getCurrentTabCpfFile();
        if (f == null)
            return null;
        pdbFile = f.pdbFile;
        result = " residue fragment  [au]\n";
        int i;
        Vector ca = pdbFile.chains;
        for (i = 0; i < ca.size(); i++) {
            ChainData chainData = (ChainData) ca.get(i);
            Vector th = null;
            Vector trh = null;
            // Pass 0 uses the ordinary tables and pass 1 the hem tables. A residue's
            // startNo..endNo indexes the atom table of the same pass.
            for (int ii = 0; ii < 2; ii++) {
                if (ii == 0) {
                    th = chainData.atomTable;
                    trh = chainData.residueTable;
                } else {
                    th = chainData.hemTable;
                    trh = chainData.hemResidueTable;
                }
                int j;
                for (j = 0; j < trh.size(); j++) {
                    ResidueData residueData = (ResidueData) trh.get(j);
                    float residueCharge = 0f;
                    int k;
                    for (k = residueData.startNo; k <= residueData.endNo; k++) {
                        AtomData atomData = (AtomData) th.get(k);
                        residueCharge += atomData.mulliken;
                    }
                    if (residueData.name.equals("A")
                            || residueData.name.equals("G")
                            || residueData.name.equals("C")
                            || residueData.name.equals("T")) {
                        // Starting at 0 makes the first atom always open a run, unless its
                        // fragment number is itself 0.
                        int fragmentNo1 = 0;
                        int backAtomNo = 0;
                        int numBackFragment = 0;
                        // Each residue may have at most four fragment changes. A fifth change
                        // writes past these arrays and throws ArrayIndexOutOfBoundsException.
                        int[] backFragment = new int[4];
                        int[] backFragmentNo = new int[4];
                        for (k = residueData.startNo; k <= residueData.endNo; k++) {
                            AtomData atomData = (AtomData) th.get(k);
                            if (atomData.fragmentNo != fragmentNo1) {
                                backFragment[numBackFragment] = k;
                                fragmentNo1 = atomData.fragmentNo;
                                backFragmentNo[numBackFragment] = fragmentNo1;
                                numBackFragment++;
                            }
                            // If several atoms are named C3', the last one wins. If none is, the
                            // label falls back to fragment 0.
                            if (atomData.allAtomName.equals("C3'")) {
                                backAtomNo = atomData.fragmentNo;
                            }
                        }

                        float backCharge = 0f;
                        // The "(B)" charge sums the atoms from the start of the second-to-last
                        // fragment run up to the start of the last run. For fragment numbers
                        // 5,5,6,6,6 the runs start at startNo and startNo+2, so only the first two
                        // atoms are summed and the line is labelled fragment 5. A residue with
                        // only one run makes the index -1 and throws.
                        for (k = backFragment[numBackFragment - 2];
                                k < backFragment[numBackFragment - 1]; k++) {
                            AtomData atomData = (AtomData) th.get(k);
                            backCharge += atomData.mulliken;
                        }

                        result += " "
                                + FillSpace.back(residueData.name + residueData.no + "(B)", 8)
                                + FillSpace.front(
                                "(" + backFragmentNo[numBackFragment - 2] + ") ", 6)
                                + FillSpace.front(decimalFormat.format(backCharge), 11)
                                + "\n";
                        // The remainder is the whole residue charge minus the "(B)" part, so the
                        // two lines add up to residueCharge.
                        result += " "
                                + FillSpace.back(residueData.name + residueData.no, 8)
                                + FillSpace.front("(" + backAtomNo + ") ", 6)
                                + FillSpace.front(decimalFormat.format(residueCharge - backCharge), 11)
                                + "\n";

                    } else {
                        result += " "
                                + FillSpace.back(residueData.name + residueData.no, 8)
                                + FillSpace.front(
                                "(" + residueData.atomData.fragmentNo + ") ", 6)
                                + FillSpace.front(decimalFormat.format(residueCharge), 11)
                                + "\n";
                    }
                }
            }
        }

        return result;
    }

    /**
     * In mode 14 the base is the set of ranges in interactionEnergyManyToOneData. Otherwise it is
     * the fragment of the first selected atom. Returns null, with a message, when there is no
     * current checkpoint file or no base.
     */
    private String getInteractionEnergyList() {
        PdbFile pdbFile;
        CheckPointFile f;
        SelectionData selectionData = null;
        DecimalFormat decimalFormat = new DecimalFormat("0.000000");
        String result = null;

        f = getCurrentTabCpfFile();
        if (f == null)
            return null;
        pdbFile = f.pdbFile;
        if (moColor == 14) {
            if (interactionEnergyManyToOneData == null
                    || interactionEnergyManyToOneData.size() == 0) {
                addMessageln("Please select base fragment.");
                return null;
            } else {
                result = " Base fragment ";
                int k;
                for (k = 0; k < interactionEnergyManyToOneData.size(); k++) {
                    int start = ((StartEnd)interactionEnergyManyToOneData.get(k)).start;
                    int end = ((StartEnd)interactionEnergyManyToOneData.get(k)).end;
                    result += " " + start + "-" + end;
                }
                result += "\n"
                        + "residue fragment  [kcal/mol]\n";
            }
        } else {
            if (selectionList == null || selectionList.size() == 0) {
                addMessageln("Please select base fragment.");
                return null;
            }
            selectionData = (SelectionData) selectionList.get(0);
            int maxManyFragment = selectionData.atomData.fragmentNo;

            result = " Base fragment "
                    + selectionData.residueData.name + selectionData.residueData.no
                    + " " + "(" + maxManyFragment + ")" + "\n"
                    + "residue fragment  [kcal/mol]\n";
        }

        int i;
        Vector ca = pdbFile.chains;
        for (i = 0; i < ca.size(); i++) {
            ChainData chainData = (ChainData) ca.get(i);
            Vector trh = null;
            Vector th = null;
            // Reset per chain only. It carries across the atom and hem tables and holds the last
            // fragment printed. Residues skipped as base fragments do not update it.
            int backFragmentNo = -1;
            for (int ii = 0; ii < 2; ii++) {
                if (ii == 0) {
                    th = chainData.atomTable;
                    trh = chainData.residueTable;
                } else {
                    th = chainData.hemTable;
                    trh = chainData.hemResidueTable;
                }
                if (trh.size() == 0)
                    continue;
                int j;
                for (j = 0; j < trh.size(); j++) {
                    ResidueData residueData = (ResidueData) trh.get(j);
                    int fragmentNo = residueData.atomData.fragmentNo;
                    double energy = 0.0;
                    if (moColor == 14) {
                        // A residue is skipped when its first atom's fragment lies in a base
                        // range, even if its C3' fragment does not.
                        if (isInBaseFragments(residueData.atomData))
                            continue;
                    }

                    if (residueData.name.equals("A")
                            || residueData.name.equals("G")
                            || residueData.name.equals("C")
                            || residueData.name.equals("T")) {
                        // If no atom is named C3', the loop leaves the residue's last atom here,
                        // and its fragment is used instead.
                        AtomData atomDataC3 = null;
                        int k;
                        for (k = residueData.startNo; k <= residueData.endNo; k++) {
                            atomDataC3 = (AtomData) th.get(k);
                            if (atomDataC3.allAtomName.equals("C3'")) {
                                break;
                            }
                        }
                        fragmentNo = atomDataC3.fragmentNo;
                        // This check runs only while nothing has been printed yet in the chain. If
                        // the residue has an atom whose fragment is lower than the C3' fragment,
                        // backFragmentNo is set two below it so the gap test prints fragmentNo -
                        // 1. For example, C3' in fragment 7 with a minimum of 6 gives
                        // backFragmentNo 5, and 7 - 5 == 2 prints fragment 6.
                        if (backFragmentNo == -1) {
                            // 100000 acts as "no minimum yet", so fragment numbers must stay below
                            // it.
                            int minFragmentNo = 100000;
                            for (k = residueData.startNo; k <= residueData.endNo; k++) {
                                AtomData atomData = (AtomData) th.get(k);
                                if (atomData.fragmentNo < minFragmentNo) {
                                    minFragmentNo = atomData.fragmentNo;
                                }
                            }
                            if (minFragmentNo < fragmentNo) {
                                backFragmentNo = fragmentNo - 2;
                            }

                        }
                    }

                    // When exactly one fragment number was skipped since the last printed line,
                    // the skipped fragment (fragmentNo - 1) is printed under this residue's name.
                    // Gaps of any other size print nothing for the missing fragments.
                    if (backFragmentNo != -1 && fragmentNo - backFragmentNo == 2) {
                        if (moColor == 14) {
                            energy = calcInteractionEnergyManyToOneEnergy(f, fragmentNo - 1);
                        } else {
                            // Fragment numbers are 1-based. The row is the base fragment and
                            // column fragmentNo - 2 is fragment fragmentNo - 1.
                            energy = f.interactionEnergy[
                                    selectionData.atomData.fragmentNo - 1][fragmentNo - 2];
                        }

                        result += " "
                                + FillSpace.back(residueData.name + residueData.no, 8)
                                + FillSpace.front(" (" + (fragmentNo - 1) + ") ", 6)
                                + FillSpace.front(decimalFormat.format(energy), 12)
                                + "\n";
                    }

                    if (moColor == 14) {
                        energy = calcInteractionEnergyManyToOneEnergy(f, fragmentNo);
                    } else {
                        energy = f.interactionEnergy[
                                selectionData.atomData.fragmentNo - 1][fragmentNo - 1];
                    }
                    result += " "
                            + FillSpace.back(residueData.name + residueData.no, 8)
                            + FillSpace.front(" (" + fragmentNo + ") ", 6)
                            + FillSpace.front(decimalFormat.format(energy), 12)
                            + "\n";

                    // Later residues compare against this to detect the one-fragment gap.
                    backFragmentNo = fragmentNo;
                }
            }
        }

        return result;
    }

    /**
     * Ranges are inclusive at both ends. A null or empty range list matches nothing.
     */
    private boolean isInBaseFragments(AtomData atomData) {
        if (interactionEnergyManyToOneData == null
                || interactionEnergyManyToOneData.size() == 0) {
            return false;
        }
        for (int i = 0; i < interactionEnergyManyToOneData.size(); i++) {
            int start = ((StartEnd)interactionEnergyManyToOneData.get(i)).start;
            int end = ((StartEnd)interactionEnergyManyToOneData.get(i)).end;
            if (start <= atomData.fragmentNo && atomData.fragmentNo <= end) {
                return true;
            }
        }
        return false;
    }

    private boolean isInBaseFragments(int fragmentNo) {
        if (interactionEnergyManyToOneData == null
                || interactionEnergyManyToOneData.size() == 0) {
            return false;
        }
        for (int i = 0; i < interactionEnergyManyToOneData.size(); i++) {
            int start = ((StartEnd)interactionEnergyManyToOneData.get(i)).start;
            int end = ((StartEnd)interactionEnergyManyToOneData.get(i)).end;
            if (start <= fragmentNo && fragmentNo <= end) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums the column of fragment backFragmentNo over every fragment in every inclusive range, so
     * overlapping ranges count twice. Ranges 3-4 and 10-10 with fragment 7 give E[2][6] + E[3][6]
     * + E[9][6]. Returns 0 when there are no ranges.
     */
    private double calcInteractionEnergyManyToOneEnergy(CheckPointFile cpfFile, int backFragmentNo) {
        double energy = 0.0;
        if (interactionEnergyManyToOneData == null
                || interactionEnergyManyToOneData.size() == 0) {
            return energy;
        }
        for (int i = 0; i < interactionEnergyManyToOneData.size(); i++) {
            int start = ((StartEnd)interactionEnergyManyToOneData.get(i)).start;
            int end = ((StartEnd)interactionEnergyManyToOneData.get(i)).end;
                for (int j = start; j <= end; j++) {
                    energy += cpfFile.interactionEnergy[j-1][backFragmentNo - 1];
                }
        }
        return energy;
    }


    public int getMoModel() {
        return moModel;
    }

    // 該当する残基データがあったら、その残基データを返却
    private ResidueData isElement(FileItem fileItem, ResidueData residueData) {
        PdbFile pdbFile;

        // Null when the item has no PDB data or no chain matches. Chains are searched in order and
        // the first hit wins.
        pdbFile = fileItem.getPdbFile();
        if (pdbFile == null) {
            return null;
        }
        Vector ca = pdbFile.chains;
        int i;
        for (i = 0; i < ca.size(); i++) {
            ChainData chainData = (ChainData) ca.get(i);
            ResidueData residueData2;
            residueData2 = chainData.isElement(residueData);
            if (residueData2 != null)
                return residueData2;
        }
        return null;
    }

    private String getExtension(String fileName) {
        String fileType;
        // Takes the text after the last dot, so "a.b.pdb" gives "pdb". Returns null when the name
        // has no dot.
        int index = fileName.lastIndexOf(".");

        if (index != -1) {
            fileType = fileName.substring(index + 1);
        } else {
            return null;
        }
        return fileType;
    }

    public void replaceAddHydrogenFile() {
        ReplaceAddHydrogenPanel panel = null;
        FileItem fileItem;
        ReplaceAddHydrogenPanel p;
        NodeData nodeData;
        ResidueData residueData2;

        panel = new ReplaceAddHydrogenPanel();
        BaseDialog dialog = new BaseDialog(me, panel,
                MyResourceBundle.getResourceString("ReplaceAddHydrogenDialog.Title"));
        dialog.setVisible(true);
        p = (ReplaceAddHydrogenPanel)dialog.getPanel();
        // A non-null panel means the dialog was confirmed. Item 0 is taken as the file being
        // replaced. Its tab, file item, node entries and distance data are dropped before the
        // output file is opened.
        if (p != null) {
            fileItem = (FileItem)fileList.get(0);
            treeTabPanel.remove(0);
            fileList.remove(0);

            for (int i = selectionList.size() - 1; i >= 0; i--) {
                residueData2 = ((SelectionData)selectionList.get(i)).residueData;
                if (isElement(fileItem, residueData2) != null) {
                    selectionList.remove(residueData2);
                }
            }
            Enumeration e = nodeTable.keys();
            while (e.hasMoreElements()) {
                Object key = e.nextElement();
                nodeData = (NodeData)nodeTable.get(key);
                if (nodeData.fileItem == fileItem) {
                    nodeTable.remove(key);
                }
            }
            // The distance data is cleared only when its residue belongs to the file being
            // removed.
            if (inDistanceData != null) {
                if (isElement(fileItem, inDistanceData.residueData) != null)
                    inDistanceData = null;
            }
            openFile(addHydrogenPanel.getOutputFile());
        }
    }

    public void replaceAddSideChainFile() {
        ReplaceAddSideChainPanel panel = null;
        FileItem fileItem;
        ReplaceAddSideChainPanel p;
        NodeData nodeData;
        ResidueData residueData2;

        panel = new ReplaceAddSideChainPanel();
        BaseDialog dialog = new BaseDialog(me, panel,
                MyResourceBundle.getResourceString("ReplaceAddSideChainDialog.Title"));
        dialog.setVisible(true);
        p = (ReplaceAddSideChainPanel)dialog.getPanel();
        // Same sequence as replaceAddHydrogenFile, using the side-chain panel's output file.
        if (p != null) {
            fileItem = (FileItem)fileList.get(0);
            treeTabPanel.remove(0);
            fileList.remove(0);

            for (int i = selectionList.size() - 1; i >= 0; i--) {
                residueData2 = ((SelectionData)selectionList.get(i)).residueData;
                if (isElement(fileItem, residueData2) != null) {
                    selectionList.remove(residueData2);
                }
            }
            Enumeration e = nodeTable.keys();
            while (e.hasMoreElements()) {
                Object key = e.nextElement();
                nodeData = (NodeData)nodeTable.get(key);
                if (nodeData.fileItem == fileItem) {
                    nodeTable.remove(key);
                }
            }
            if (inDistanceData != null) {
                if (isElement(fileItem, inDistanceData.residueData) != null)
                    inDistanceData = null;
            }
            openFile(addSideChainPanel.getOutputFile());
        }
    }

    public void setMoGraphWindow(MoGraphWindow window) {
        // Hides the previous window before replacing it, so only one graph window stays visible.
        if (moGraphWindow != null) {
            moGraphWindow.setVisible(false);
        }
        moGraphWindow = window;
    }

    public FileItem getSelectedFileItem() {
        // Tab indexes and fileList indexes must stay aligned. Tabs and file items are therefore
        // always removed together.
        return (FileItem)fileList.get(getSelectedTabIndex());
    }

    public void setRotationTranslation(float m00, float m01, float m02, float tx,
                                      float m10, float m11, float m12, float ty) {
        sceneViewer.setRotationTranslation(m00, m01, m02, tx,
                                      m10, m11, m12, ty);
    }

    public void setViewPosition(Matrix4f m) {
        sceneViewer.setViewPosition(m);
    }

    public Matrix4f getViewPosition() {
        return sceneViewer.getViewPosition();
    }

    public void addNode(Node node) {
        sceneViewer.addNode(node);
    }

    public void detach() {
        sceneViewer.detach();
    }

    public void addBranchGraph() {
        sceneViewer.addBranchGraph();
    }

    public void addSectionRootNode(FileItem fileItem, Node node) {
        sceneViewer.addSectionRootNode(fileItem, node);
    }

    public void detachSectionControl() {
        sceneViewer.detachSectionControl();
    }

    public void addSectionFileRootNode(BranchGroup node) {
        sceneViewer.addSectionFileRootNode(node);
    }

    public void deleteSectionNode(FileItem fileItem, int type) {
        sceneViewer.deleteSectionNode(fileItem, type);
    }

    public void deleteSectionFileRootNode(BranchGroup node) {
        sceneViewer.deleteSectionFileRootNode(node);
    }

    public void setProjection(int projection) {
        sceneViewer.setProjection(projection);
    }

    public SceneViewer getSceneViewer() {
        return sceneViewer;
    }

    public void setNumberCalculateChargeWindow(int n, int target, int n1) {
        // Ignored while the charge window is not open.
        if (calculateChargeWindow != null) {
            calculateChargeWindow.setNumber(n, target, n1);
        }
    }

    public void createFragmentBoundaryNode(AtomData atomData1, AtomData atomData2) {
        sceneViewer.createFragmentBoundaryNode(atomData1, atomData2);
    }
    public void removeFragmentBoundaryNode(AtomData atomData) {
        sceneViewer.removeFragmentBoundaryNode(atomData);
    }
    public void highlightBounbaryNode(AtomData atomData) {
        sceneViewer.highlightBounbaryNode(atomData);
        // ajfFileWindow must be set before this is called.
        ajfFileWindow.highlightBounbary(atomData);
    }
    public Vector getFileList() {
        return fileList;
    }

    public void add3DText(Text3DData text3DData) {
        sceneViewer.add3DText(text3DData);
    }

    public void delete3DText(Text3DData text3DData) {
        sceneViewer.delete3DText(text3DData);
    }

    public void modify3DText(Text3DData text3DData) {
        sceneViewer.modify3DText(text3DData);
    }

    public void setNewTextPosition(float x, float y, TransformGroup tg) {
        textAssignWindow.setNewTextPosition(x, y, tg);
    }

    public void setTrajectoryTex3DtData(Text3DData text3DData) {
        this.trajectoryText3DData = text3DData;
    }

    public Text3DData getTrajectoryTex3DtData() {
        return trajectoryText3DData;
    }

    public void createTrajectoryText(Text3DData text3DData) {
        // The text data is stored even when no trajectory file is open. Only the first item of
        // type 13 gets the text.
        trajectoryText3DData = text3DData;
        for (int i = 0; i < fileList.size(); i++) {
            FileItem fileItem = (FileItem)fileList.get(i);
            // type 13: trajectory file
            if (fileItem.type == 13) {
                setWaitCursor();
                sceneViewer.createTrajectoryText((TrajectoryFile)fileItem.file);
                setDefaultCursor();
                break;
            }
        }
    }

    public static void main(String args[]) {

        QuavoRiaViewer frame = new QuavoRiaViewer();
        frame.setMain();
        frame.setVisible(true);
    }
}
