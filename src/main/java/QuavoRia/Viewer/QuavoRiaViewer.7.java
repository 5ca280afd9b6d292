package QuavoRia.Viewer;

import QuavoRia.QuavoRiaFile.CheckPointFile;
import QuavoRia.Common.AtomData;
import QuavoRia.Common.BaseDialog;
import QuavoRia.Common.BaseWindow;
import QuavoRia.Common.ChainData;
import QuavoRia.Common.PdbFile;
import QuavoRia.Common.ResidueData;
import QuavoRia.Common.ViewText;
import QuavoRia.Display.ColorMap;
import QuavoRia.Structure.MolecularStructure;
import QuavoRia.Structure.NodeData;
import QuavoRia.Structure.SceneViewer;
import QuavoRia.Structure.SelectionData;
import QuavoRia.Tool.MyMenuItem;
import QuavoRia.Tool.MyResourceBundle;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Vector;
import javax.media.j3d.Node;
import javax.media.j3d.Switch;
import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

public class QuavoRiaViewer extends BaseWindow
{

    private JTabbedPane treeTabPanel;

    private SceneViewer sceneViewer;
    private MyMenuItem undoMenu;
    private MyMenuItem redoMenu;

    // Global data

    private Vector<FileItem> fileList = new Vector<FileItem>();
    private QuavoRiaViewer me;
    private Switch moRootNode;
    /**
     * Set to 12, 13 or 14 by the interaction menu. popupAttributeWindow and setDisplayAttribute
     * both branch on it.
     */
    private int moColor = 1;

    private int selectionMode = 3;
    /**
     * Keys are AtomData or ResidueData objects, mapped to the display attributes set for them.
     */
    private Hashtable<Object, NodeData> nodeTable = new Hashtable<Object, NodeData>();
    private Vector selectionList = new Vector();
    private Vector chainTable = new Vector();
    private boolean directionDisplay = false;

    private Vector undoList = new Vector();
    /**
     * Cursor into undoList. Entries below it have been applied and entries from it upward can be
     * redone, so it stays between 0 and undoList.size().
     */
    private int undoNo = 0;

    private BaseDialog interactionEnergyManyToOneDialog = null;
    private InteractionEnergyManyToOnePanel interactionEnergyManyToOnePanel = null;
    private BaseDialog interactionEnergyManyToManyDialog = null;
    private InteractionEnergyManyToManyPanel interactionEnergyManyToManyPanel = null;
    private PreferenceWindow preferenceWindow;

    /**
     * Handles both interaction menus. It works on the file in the selected tree tab, which must be
     * of type 5 to hold a CheckPointFile.
     */
    class interfragmentInteractionListener extends AbstractAction
    {
        private final QuavoRiaViewer viewer;

        interfragmentInteractionListener(QuavoRiaViewer viewer)
        {
            this.viewer = viewer;
        }

        public void actionPerformed(ActionEvent event)
        {
            String cmd = ((JMenuItem) event.getSource()).getActionCommand();
            String[] names1 = MyResourceBundle.getResourceStringsWithoutSeparator(
                    "QuavoRiaViewer.interfragmentInteractionMenu1");
            String[] names2 = MyResourceBundle.getResourceStringsWithoutSeparator(
                    "QuavoRiaViewer.interfragmentInteractionMenu2");
            // Menu items are told apart only by the first character of the action command,
            // compared with the mnemonic of each resource-bundle name. Two items in one menu that
            // share a mnemonic would take the same branch.
            char nemonic = cmd.charAt(0);
            if (viewer.getNemonic(names1[0]) == nemonic ||
                    viewer.getNemonic(names1[1]) == nemonic ||
                    viewer.getNemonic(names1[2]) == nemonic)
            {
                // Only the third item in the first menu opens the many-to-one dialog. The first
                // two share the range dialog below.
                if (viewer.getNemonic(names1[0]) != nemonic &&
                        viewer.getNemonic(names1[1]) != nemonic)
                {
                    viewer.moColor = 14;
                    int n = viewer.treeTabPanel.getSelectedIndex();
                    if(n == -1) return;
                    FileItem item = ((TreePanel)viewer.treeTabPanel.getComponentAt(n)).fileItem;
                    if(item.type != 5){
                        viewer.addMessageln("This file have no interaction data.");
                        return;
                    }
                    CheckPointFile cpFile = (CheckPointFile)item.file;
                    // min and max still at their unset sentinel values
                    if(cpFile.interactionEnergyMinValue == 9.9999997952E10 && cpFile.interactionEnergyMaxValue == -9.9999997952E10){
                        viewer.addMessageln("This file have no interaction data.");
                        return;
                    }
                    double display_interaction_energy_min_value = cpFile.displayInteractionEnergyManyMinValue;
                    double display_interaction_energy_max_value = cpFile.displayInteractionEnergyManyMaxValue;
                    double display_interaction_energy_threshold = cpFile.displayInteractionEnergyManyThreshold;
                    // The panel and dialog are built once and then reused, so the initial range
                    // comes from whichever file was selected when they were first opened.
                    if (viewer.interactionEnergyManyToOnePanel == null)
                    {
                        viewer.interactionEnergyManyToOnePanel = new InteractionEnergyManyToOnePanel(viewer.me,
                        display_interaction_energy_min_value, display_interaction_energy_max_value,
                        display_interaction_energy_threshold);
                        viewer.interactionEnergyManyToOneDialog = new BaseDialog(viewer.me,
                        viewer.interactionEnergyManyToOnePanel,
                        MyResourceBundle.getResourceString("InteractionEnergyManyToOneDialog.Title"));
                        viewer.interactionEnergyManyToOneDialog.setModal(false);
                        viewer.interactionEnergyManyToOneDialog.setLocation(700, 5);
                    }
                    viewer.interactionEnergyManyToOneDialog.setVisible(true);

                    viewer.setSelectionMode(3);
                    return;
                }
                if (viewer.getNemonic(names1[0]) == nemonic)
                {
                    viewer.moColor = 12;
                }
                else {
                    viewer.moColor = 13;
                }
                int n = viewer.treeTabPanel.getSelectedIndex();
                if(n == -1) return;
                FileItem item = ((TreePanel)viewer.treeTabPanel.getComponentAt(n)).fileItem;
                if(item.type != 5){
                    viewer.addMessageln("This file have no interaction data.");
                    return;
                }
                CheckPointFile cpFile = (CheckPointFile)item.file;
                // Same unset-sentinel check as in the many-to-one branch.
                if(cpFile.interactionEnergyMinValue == 9.9999997952E10
                && cpFile.interactionEnergyMaxValue == -9.9999997952E10)
                {
                    viewer.addMessageln("This file have no interaction data.");
                    return;
                }
                double display_interaction_energy_min_value;
                double display_interaction_energy_max_value;
                double display_interaction_energy_threshold;
                // A display range of 0 and 0 counts as unset, so the full range stored in the file
                // is offered instead, with a threshold of 0.
                if (cpFile.displayInteractionEnergyMinValue == 0
                        && cpFile.displayInteractionEnergyMaxValue == 0)
                {
                    display_interaction_energy_min_value = cpFile.interactionEnergyMinValue;
                    display_interaction_energy_max_value = cpFile.interactionEnergyMaxValue;
                    display_interaction_energy_threshold = 0;
                }
                else {
                    display_interaction_energy_min_value = cpFile.displayInteractionEnergyMinValue;
                    display_interaction_energy_max_value = cpFile.displayInteractionEnergyMaxValue;
                    display_interaction_energy_threshold = cpFile.displayInteractionEnergyThreshold;
                }
                BaseDialog dialog = new BaseDialog(viewer.me, new InteractionEnergyPanel
                        (display_interaction_energy_min_value, display_interaction_energy_max_value,
                        display_interaction_energy_threshold),
                        MyResourceBundle.getResourceString("InteractionEnergyDialog.Title"));
                dialog.setVisible(true);
                InteractionEnergyPanel panel = (InteractionEnergyPanel)dialog.getPanel();
                if (panel == null) return;
                // Holds min, max and threshold, in that order.
                float[] r = panel.getValue();
                display_interaction_energy_min_value = r[0];
                display_interaction_energy_max_value = r[1];
                display_interaction_energy_threshold = r[2];

                // Entering 0 and 0 resets the range to the file's full data range. The entered
                // threshold is kept.
                if (display_interaction_energy_min_value == 0
                && display_interaction_energy_max_value == 0)
                {
                      display_interaction_energy_min_value = cpFile.interactionEnergyMinValue;
                      display_interaction_energy_max_value = cpFile.interactionEnergyMaxValue;
                }
                viewer.addMessageln("Range of Interaction value (" + display_interaction_energy_min_value
                + " , " + display_interaction_energy_max_value + ") [kcal/mol]" + " Threshold "
                + display_interaction_energy_threshold + " [kcal/mol]");
                // The range and color map are stored in the file before the selection check. A new
                // range therefore persists even when nothing is redrawn.
                cpFile.displayInteractionEnergyMinValue = display_interaction_energy_min_value;
                cpFile.displayInteractionEnergyMaxValue = display_interaction_energy_max_value;
                cpFile.displayInteractionEnergyThreshold = display_interaction_energy_threshold;
                cpFile.interactionEnergyColorMap = new ColorMap((float)display_interaction_energy_min_value,
                (float)display_interaction_energy_max_value,0);

                // Without a selection there is nothing to draw, so the scene is left unchanged.
                if (viewer.selectionList.size() == 0)
                {
                    viewer.addMessageln("Please select atom.");
                    return;
                }
                viewer.setWaitCursor();
                viewer.moRootNode = viewer.createStructureNode();
                viewer.sceneViewer.replaceMoNode(viewer.moRootNode);
                viewer.setDefaultCursor();
            }
            else if (viewer.getNemonic(names2[0]) == nemonic)
            {
                int n = viewer.treeTabPanel.getSelectedIndex();
                if(n == -1) return;
                FileItem item = ((TreePanel)viewer.treeTabPanel.getComponentAt(n)).fileItem;
                if(item.type != 5){
                    viewer.addMessageln("This file have no interaction data.");
                    return;
                }
                CheckPointFile cpFile = (CheckPointFile)item.file;
                // Same unset-sentinel check as above.
                if(cpFile.interactionEnergyMinValue == 9.9999997952E10 && cpFile.interactionEnergyMaxValue == -9.9999997952E10){
                    viewer.addMessageln("This file have no interaction data.");
                    return;
                }
                if (viewer.interactionEnergyManyToManyPanel == null){
                    viewer.interactionEnergyManyToManyPanel = new InteractionEnergyManyToManyPanel(viewer.me);
                    viewer.interactionEnergyManyToManyDialog = new BaseDialog(viewer.me,
                    viewer.interactionEnergyManyToManyPanel,
                    MyResourceBundle.getResourceString("InteractionEnergyManyToManyDialog.Title"));
                    viewer.interactionEnergyManyToManyDialog.setModal(false);
                    viewer.interactionEnergyManyToManyDialog.setOkButtonLabel(MyResourceBundle.getResourceString
                            ("apply"));
                    viewer.interactionEnergyManyToManyDialog.setCancelButtonLabel(MyResourceBundle.getResourceString
                            ("close"));
                    // Places the dialog 220 pixels above the bottom of the main window. For
                    // example, a window 800 high gives y = 580.
                    Dimension d = viewer.me.getSize();
                    viewer.interactionEnergyManyToManyDialog.setLocation(0, d.height - 220);
                }
                viewer.interactionEnergyManyToManyDialog.setVisible(true);
                viewer.setSelectionMode(2);
            }
            else if (viewer.getNemonic(names2[1]) == nemonic)
            {
                // A null list shows no window.
                String list = viewer.getInteractionEnergyList();
                if (list != null) new ViewText("Interaction Energy", list);
            }
        }
    }

    /**
     * Handles the edit menu: two kinds of cut edit, plus undo and redo, all recorded in undoList.
     */
    class editListener extends AbstractAction
    {
        private final QuavoRiaViewer viewer;

        editListener(QuavoRiaViewer viewer)
        {
            this.viewer = viewer;
        }

        public void actionPerformed(ActionEvent event)
        {
            String cmd = ((JMenuItem) event.getSource()).getActionCommand();
            String[] names = MyResourceBundle.getResourceStringsWithoutSeparator(
                    "QuavoRiaViewer.editMenu");

            char nemonic = cmd.charAt(0);
            if (viewer.getNemonic(names[0]) == nemonic)
            {
                Vector ar = new Vector();
                if(viewer.selectionList == null) return;
                for (int i = 0; i < viewer.selectionList.size(); i++)
                {
                    SelectionData selection = (SelectionData)viewer.selectionList.get(i);
                    if (selection.type == 2)
                    {
                        // Residue flags are applied through the atom table that holds the residue.
                        // The residue itself is what gets recorded for undo and redo.
                        selection.residueData.setCutFlag(viewer.getAtomTable(selection.residueData),true);
                        ar.add(selection.residueData);
                    }
                    else {
                        selection.atomData.cutFlag = true;
                        ar.add(selection.atomData);
                    }
                }
                // Entries at or above undoNo are redo entries. A new edit drops them so that the
                // list always holds only the edits leading up to the current state.
                for (int i = viewer.undoList.size() - 1; i >= viewer.undoNo; i--)
                {
                    viewer.undoList.remove(i);
                }
                UndoData ud = new UndoData(1, ar);
                viewer.undoList.add(ud);
                viewer.undoNo++;
                viewer.undoMenu.setEnabled(true);
            } else if (viewer.getNemonic(names[1]) == nemonic)
            {
                Vector ar = new Vector();
                if(viewer.selectionList == null) return;

                // Cut everything first, then clear the flag on the selection, so that only the
                // selected items stay uncut.
                viewer.setAllCutFlag(true);
                for (int i = 0; i < viewer.selectionList.size(); i++)
                {
                    SelectionData selection = (SelectionData)viewer.selectionList.get(i);
                    if (selection.type == 2)
                    {
                        selection.residueData.setCutFlag(viewer.getAtomTable(selection.residueData),false);
                        ar.add(selection.residueData);
                    }
                    else {
                        // The containing residue is cleared as well as the atom.
                        selection.residueData.cutFlag = false;
                        selection.atomData.cutFlag = false;
                        ar.add(selection.atomData);
                    }
                }
                for (int i = viewer.undoList.size() - 1; i >= viewer.undoNo; i--)
                {
                    viewer.undoList.remove(i);
                }
                UndoData ud = new UndoData(2, ar);
                viewer.undoList.add(ud);
                viewer.undoNo++;
                viewer.undoMenu.setEnabled(true);
            } else if (viewer.getNemonic(names[2]) == nemonic)
            {
                // The undo item is disabled whenever undoNo reaches 0, so undoNo - 1 is a valid
                // index here.
                UndoData ud = (UndoData)viewer.undoList.get(viewer.undoNo - 1);
                Vector ar = ud.data;
                // A type 1 edit only sets flags on the items it recorded, so undoing it clears
                // those same items. A type 2 edit first cut everything, which cannot be reversed
                // item by item, so it is rebuilt by the replay below.
                if (ud.type == 1)
                {
                    for (int i = 0; i < ar.size(); i++)
                    {
                        Object data = ar.get(i);
                        if (data instanceof ResidueData)
                        {
                            ((ResidueData)data).setCutFlag(viewer.getAtomTable((ResidueData)data),false);
                        }
                        else {
                            ((AtomData)data).cutFlag = false;
                        }
                    }
                } else if (ud.type == 2)
                {
                    // rebuild the state by replaying the edits before the undone one
                    viewer.setAllCutFlag(false);
                    // Only entries below undoNo - 1 are replayed, so the undone entry and any
                    // later redo entries do not touch the rebuilt flags.
                    for (int i = 0; i < viewer.undoNo - 1; i++)
                    {
                        UndoData ud1 = (UndoData)viewer.undoList.get(i);
                        viewer.execEdit(ud1);
                    }
                }
                viewer.undoNo--;

                viewer.redoMenu.setEnabled(true);
                if (viewer.undoNo == 0) viewer.undoMenu.setEnabled(false);
            } else if (viewer.getNemonic(names[3]) == nemonic)
            {
                // The redo item is disabled once undoNo equals the list size, so undoNo is a valid
                // index here.
                UndoData ud = (UndoData)viewer.undoList.get(viewer.undoNo);
                viewer.execEdit(ud);
                viewer.undoNo++;
                viewer.undoMenu.setEnabled(true);
                if (viewer.undoList.size() == viewer.undoNo) viewer.redoMenu.setEnabled(false);
            }
            // Runs after every edit branch, and even when no branch matched: the scene is rebuilt
            // and every file's tree is recreated from the new cut flags.
            viewer.setWaitCursor();
            viewer.moRootNode = viewer.createStructureNode();
            viewer.sceneViewer.replaceMoNode(viewer.moRootNode);
            for (int i = 0; i < viewer.fileList.size(); i++)
            {
                FileItem fileItem = (FileItem)viewer.fileList.get(i);
                if (fileItem.treePanel != null) fileItem.treePanel.reCreateTree();
            }
            viewer.setDefaultCursor();
        }
    }

    /**
     * Reapplies one recorded edit in the forward direction. Redo uses it, and so does the replay
     * that rebuilds state after undoing a type 2 edit.
     */
    private void execEdit(UndoData ud)
    {
        Vector ar = ud.data;
        if (ud.type == 1)
        {
            for (int i = 0; i < ar.size(); i++)
            {
                Object data = ar.get(i);
                if (data instanceof ResidueData)
                {
                    ((ResidueData)data).setCutFlag(getAtomTable((ResidueData)data),true);
                }
                else {
                    ((AtomData)data).cutFlag = true;
                }
            }
        } else if (ud.type == 2)
        {
            // Same order as the original edit: cut all, then clear the recorded items.
            setAllCutFlag(true);
            for (int i = 0; i < ar.size(); i++)
            {
                Object data = ar.get(i);
                if (data instanceof ResidueData)
                {
                    ((ResidueData)data).setCutFlag(getAtomTable((ResidueData)data),false);
                }
                else {
                    ((AtomData)data).cutFlag = false;
                }
            }
        }
    }

    /**
     * Sets the flag on every residue, atom and hem atom of every loaded file. Files with no
     * PdbFile are skipped.
     */
    private void setAllCutFlag(boolean flag)
    {
        for (int n = 0; n < fileList.size(); n++)
        {
            PdbFile pdbFile = ((FileItem)fileList.get(n)).getPdbFile();
            if (pdbFile != null)
            {
                Vector<ChainData> chainTable = pdbFile.chains;

                for (int i = 0; i < chainTable.size(); i++)
                {
                    ChainData chainData = (ChainData)chainTable.get(i);
                    Vector residueTable = chainData.residueTable;
                    for (int j = 0; j < residueTable.size(); j++)
                    {
                        ResidueData residueData = (ResidueData)residueTable.get(j);
                        residueData.cutFlag = flag;
                    }
                    Vector atomTable = chainData.atomTable;
                    for (int j = 0; j < atomTable.size(); j++)
                    {
                        AtomData atomData = (AtomData)atomTable.get(j);
                        atomData.cutFlag = flag;
                    }
                    Vector hemTable = chainData.hemTable;
                    for (int j = 0; j < hemTable.size(); j++)
                    {
                        AtomData atomData = (AtomData)hemTable.get(j);
                        atomData.cutFlag = flag;
                    }
                }
            }
        }
    }

    /**
     * Matches by identity, not equals. A standard residue maps to its chain's atomTable and a hem
     * residue to its chain's hemTable. Returns null when the residue belongs to no loaded file.
     */
    private Vector getAtomTable(ResidueData r)
    {
        for (int n = 0; n < fileList.size(); n++)
        {
            PdbFile pdbFile = ((FileItem)fileList.get(n)).getPdbFile();
            if (pdbFile != null)
            {
                Vector<ChainData> chainTable = pdbFile.chains;
                ChainData chainData = null;
                for (int i = 0; i < chainTable.size(); i++)
                {
                    chainData = (ChainData)chainTable.get(i);
                    Vector residueTable = chainData.residueTable;
                    for (int j = 0; j < residueTable.size(); j++)
                    {
                        ResidueData residueData = (ResidueData)residueTable.get(j);
                        if (residueData == r)
                        {
                            return chainData.atomTable;
                        }
                    }
                    residueTable = chainData.hemResidueTable;
                    for (int j = 0; j < residueTable.size(); j++)
                    {
                        ResidueData residueData = (ResidueData)residueTable.get(j);
                        if (residueData == r)
                        {
                            return chainData.hemTable;
                        }
                    }
                }
            }
        }
        return null;
    }

    class preferenceListener extends AbstractAction
    {
        private final QuavoRiaViewer viewer;

        preferenceListener(QuavoRiaViewer viewer)
        {
            this.viewer = viewer;
        }

        public void actionPerformed(ActionEvent event)
        {
            String cmd = ((JMenuItem)event.getSource()).getActionCommand();
            String[] names = MyResourceBundle.getResourceStringsWithoutSeparator("QuavoRiaViewer.preferenceMenu");

            char nemonic = cmd.charAt(0);
            if (viewer.getNemonic(names[0]) == nemonic)
            {
                if (viewer.preferenceWindow == null)
                {
                    viewer.preferenceWindow = new PreferenceWindow(viewer.me);
                }
                viewer.preferenceWindow.setVisible(true);
            }
        }
    }

    class axisListener extends AbstractAction
    {
        private final QuavoRiaViewer viewer;

        axisListener(QuavoRiaViewer viewer)
        {
            this.viewer = viewer;
        }

        public void actionPerformed(ActionEvent event)
        {
            String cmd = ((JMenuItem)event.getSource()).getActionCommand();
            String[] names = MyResourceBundle.getResourceStringsWithoutSeparator("QuavoRiaViewer.axisMenu");

            char nemonic = cmd.charAt(0);
            if (viewer.getNemonic(names[0]) == nemonic)
            {
                viewer.sceneViewer.setAxisEnable(true);
            } else if (viewer.getNemonic(names[1]) == nemonic)
            {
                viewer.sceneViewer.setAxisEnable(false);
            }
        }
    }

    class directionListener extends AbstractAction
    {
        private final QuavoRiaViewer viewer;

        directionListener(QuavoRiaViewer viewer)
        {
            this.viewer = viewer;
        }

        public void actionPerformed(ActionEvent event)
        {
            String cmd = ((JMenuItem)event.getSource()).getActionCommand();
            String[] names = MyResourceBundle.getResourceStringsWithoutSeparator("QuavoRiaViewer.directionMenu");

            char nemonic = cmd.charAt(0);
            if (viewer.getNemonic(names[0]) == nemonic)
            {
                viewer.directionDisplay = true;
                viewer.setDirectionDisplay();
            } else if (viewer.getNemonic(names[1]) == nemonic)
            {
                viewer.directionDisplay = false;
                viewer.setDirectionDisplay();
            }
        }
    }

    /**
     * Does nothing while moColor is 13, or when the node carries no NodeData. An attribute already
     * stored for the atom (mode 3) or residue (mode 2) is shown. Otherwise the panel starts from a
     * fresh NodeData.
     */
    public void popupAttributeWindow(javax.media.j3d.Node node)
    {
        if(moColor == 13) return;
        if (node.getUserData() instanceof NodeData == false) return;
        NodeData nodeData = ((NodeData)node.getUserData());
        NodeData data = null;
        
        if (selectionMode == 3)
        {
            if(nodeData.atomData != null)
                data = nodeTable.get(nodeData.atomData);
        }
        else if (selectionMode == 2)
        {
            if(nodeData.residueData != null)
                data = nodeTable.get(nodeData.residueData);
        }
        if (data == null) data = new NodeData();

        BaseDialog dialog = new BaseDialog(me,
                new DisplayAttributePanel(data, selectionMode, this),
                MyResourceBundle.getResourceString("DisplayAttributePanel.title"));
        dialog.setModal(false);
        dialog.setVisible(true);
    }

    /**
     * Asks each chain structure in turn, and the first one that returns a node wins.
     */
    public void popupAttributeWindow(SelectionData selectionData)
    {
        if (selectionData == null) return;
        Node node = null;
        for (int i = 0; i < chainTable.size(); i++)
        {
            node = ((MolecularStructure)chainTable.get(i)).getNodeData(selectionData);
            if (node != null) break;
        }
        if(node != null) popupAttributeWindow(node);
    }

    /**
     * Only selections whose type matches newData.type are updated. Every matched key ends up
     * pointing to the same NodeData instance, so a later change to it affects all of them.
     */
    public void setDisplayAttribute(NodeData newData)
    {
        for (int i = 0; i < selectionList.size(); i++)
        {
            SelectionData selectionData1 = (SelectionData)selectionList.get(i);
            if (selectionData1.type != newData.type) continue;
            if (selectionData1.type == 2)
            {
                nodeTable.remove(selectionData1.residueData);
                nodeTable.put(selectionData1.residueData, newData);
            } 
            else if (selectionData1.type == 3)
            {
                nodeTable.remove(selectionData1.atomData);
                nodeTable.put(selectionData1.atomData, newData);
            }
        }
        
        // The display is refreshed afterwards: highlighting is redone while moColor is 12 and
        // cleared otherwise.
        if(moColor != 12)
            clearHighlightSelection(false);
        else highlightSelection();        
        
    }

    /**
     * Selects the first tab whose tree reports a nonzero result and stops there. Later tabs are
     * not searched.
     */
    public void selectNodeFromStructureViewer(AtomData selectedAtomData)
    {
        for (int n = 0; n < treeTabPanel.getTabCount(); n++)
        {
            if (((TreePanel)treeTabPanel.getComponentAt(n)).selectNodeFromStructureViewer(selectedAtomData) != 0)
            {
                treeTabPanel.setSelectedIndex(n);
                break;
            }
        }
    }

}
