package QuavoRia.Viewer;

import QuavoRia.QuavoRiaFile.CheckPointFile;
import QuavoRia.Common.AtomData;
import QuavoRia.Common.BaseDialog;
import QuavoRia.Common.BaseWindow;
import QuavoRia.Common.Constants;
import QuavoRia.Common.ResidueData;
import QuavoRia.Common.ViewText;
import QuavoRia.Structure.CoordInfo;
import QuavoRia.Structure.MolecularStructure;
import QuavoRia.Structure.SceneViewer;
import QuavoRia.Structure.SelectionData;
import QuavoRia.Tool.FillSpace;
import QuavoRia.Tool.MyMenu;
import QuavoRia.Tool.MyMenuItem;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Vector;
import javax.media.j3d.Switch;
import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

public class QuavoRiaViewer extends BaseWindow {

	private JTabbedPane treeTabPanel;
	private SceneViewer sceneViewer;
	private MyMenu	monitorMenu;
	private MyMenuItem	distanceMenu;
	private MyMenuItem	angleMenu;
	private MyMenuItem	dihedralMenu;
	private MyMenuItem	interactionMenu;
	private MyMenuItem	hBondsAllMenu;
	private MyMenuItem	hBondsIntermoleculeMenu;
	
	private Vector		fileList = new Vector();
	
	private QuavoRiaViewer	me;

	public CoordInfo    coordInfo;

	private Switch	moRootNode;
	private boolean displayResidue[] = new boolean[Constants.RESIDUE_NAME.length];
	private int distanceFlag = 0;
	private int interactionFlag = 0;
	private int	angleFlag = 0;
	private int	dihedralFlag = 0;
	private int	residueLabel = 0;
	private int	atomLabel = 0;
	private Vector	selectionList = new Vector();
	private InDistanceData	inDistanceData = null;

	private Vector	chainTable = new Vector();

	private BaseDialog	overlayDialog = null;
	private OverlayPanel  overlayPanel = null;

	private MonitorNode	monitorNode;
	private boolean		hBondsAllEnable = false;
	private boolean		hBondsIntermoleculeEnable = false;

	private AddHydrogenPanel  addHydrogenPanel;
	private BaseDialog	addHydrogenDialog = null;
	private CalculateChargeWindow calculateChargeWindow;
	private TextAssignWindow textAssignWindow;


  /**
   * Handles the tool menu. Each item is told apart by the first character of its action command,
   * matched against the mnemonic of the entry at the same index in the "QuavoRiaViewer.toolMenu"
   * resource list, so reordering that list changes which branch runs.
   */
  static class toolListener extends AbstractAction {
		private final QuavoRiaViewer	viewer;

		toolListener(QuavoRiaViewer viewer) {
			this.viewer = viewer;
		}
		

    public void actionPerformed(ActionEvent e) {
      String command = ((JMenuItem)(e.getSource())).getActionCommand();
			String menuItemNames[] = MyResourceBundle.getResourceStringsWithoutSeparator("QuavoRiaViewer.toolMenu");
			char ch = command.charAt(0);

			// Items 0 and 1 share one dialog flow and differ only in atomMode (item 0 is atoms,
			// item 1 is residues).
			if (viewer.getNemonic(menuItemNames[0]) == ch || viewer.getNemonic(menuItemNames[1]) == ch) {
				String				title2 = null, residueName = null;
				boolean				atomMode;
				Vector 				atomTable = null;
				ResidueData	residueData = null;
				AtomData			atomData = null;
				// Only the first entry of selectionList is used as the distance origin.
				if (viewer.selectionList.size() != 0) {
					SelectionData	selectionData = (SelectionData)(viewer.selectionList.get(0));
					residueData = selectionData.residueData;
					atomData = selectionData.atomData;
					// Atoms with fragmentNo 0 are labelled without a "Fragment n" prefix.
					if (atomData.fragmentNo == 0) {
						residueName = new StringBuffer().append(atomData.allAtomName).append("(").append(atomData.no).append(") ")
																					.append(residueData.name).append(residueData.no).append(" ").toString();
					} else {
						residueName = new StringBuffer().append("Fragment ").append(atomData.fragmentNo).append(" ")
																					.append(atomData.allAtomName).append("(").append(atomData.no).append(") ")
																					.append(residueData.name).append(residueData.no).append(" ").toString();
					}
				}
				// residueName stays null only when nothing is selected.
				if (residueName == null) {
					viewer.addMessageln("Please select residue or atom.");
					return;
				}

				// menu item 0 shows atoms, menu item 1 shows residues
				if (viewer.getNemonic(menuItemNames[0]) == ch) {
					title2 = MyResourceBundle.getResourceString("InDistanceDialog.TitleAtom");
					atomMode = true;
				} else {
					title2 = MyResourceBundle.getResourceString("InDistanceDialog.TitleResidue");
					atomMode = false;
				}

				BaseDialog	dialog = new BaseDialog(viewer.me, new InDistancePanel(residueName), title2);
				dialog.setVisible(true);

				// A null panel means no result, and the scene is left untouched.
				InDistancePanel	panel = (InDistancePanel)dialog.getPanel();
				if (panel != null) {
					float	distance = panel.getDistance();
					boolean	list = panel.getList();
					boolean	fromAtom = panel.getFromAtom();
					String  s = null;

					// A distance of 0 clears the stored distance filter, but the structure node is
					// still rebuilt below.
					if (distance != 0.0) {
						// Takes the atom table from the first chain that returns one for
						// residueData; if no chain does, atomTable is passed on as null.
						for (int i = 0; i < viewer.chainTable.size(); i++) {
							atomTable = ((MolecularStructure)(viewer.chainTable.get(i))).getAtomTable(residueData);
							if (atomTable != null) {
								break;
							}
						}
						viewer.inDistanceData = new InDistanceData(atomData, residueData, atomTable, atomMode, list, fromAtom, distance);
						if (fromAtom) {
							s = "atom: ";
						} else {
							s = "residue: ";
						}
						if (viewer.getNemonic(menuItemNames[0]) == ch) {
							viewer.addMessageln("Display Atom from " + s + residueName + " distance:" + distance);
						} else {
							viewer.addMessageln("Display residue from " + s + residueName + " distance:" + distance);
						}
					} else {
						viewer.inDistanceData = null;
					}

					viewer.setWaitCursor();

					// The node is rebuilt and swapped in only after inDistanceData has been set or
					// cleared.
					viewer.moRootNode = viewer.createStructureNode();
					viewer.sceneViewer.replaceMoNode(viewer.moRootNode);
					
					// Each chain's displayAtomList is read only after the rebuild above.
					if (viewer.inDistanceData != null && viewer.inDistanceData.list) {
						String atomListText = new String();
						String s2;
						for (int i = 0; i < viewer.chainTable.size(); i++) {
							MolecularStructure	chain = (MolecularStructure)viewer.chainTable.get(i);
							for (int i2 = 0; i2 < chain.displayAtomList.size(); i2++) {
								AtomData	itemData = (AtomData)chain.displayAtomList.get(i2);
								if (itemData.fragmentNo == 0) {
									s2 = new StringBuffer().append(" ").append(FillSpace.back(new StringBuffer().append(itemData.allAtomName).append("(").append(itemData.no).append(")").toString(), 10)).append(itemData.residueName).append(itemData.residueNo).append("\n").toString();
								} else {
									// Fragment rows get an extra fragment column of width 4 in
									// front of the width-10 atom column, so atom names line up
									// within each row kind.
									s2 = new StringBuffer().append(" Fragment ").append(FillSpace.back(new StringBuffer().append(itemData.fragmentNo).append(" ").toString(), 4)).append(FillSpace.back(new StringBuffer().append(itemData.allAtomName).append("(").append(itemData.no).append(")").toString(), 10)).append(itemData.residueName).append(itemData.residueNo).append("\n").toString();
								}
								atomListText = atomListText.concat(s2);
							}
						}
						new ViewText("Atom List", atomListText);
					}

					viewer.setDefaultCursor();
				}
			} else if (viewer.getNemonic(menuItemNames[2]) == ch) {
				// The dialog starts from the current label settings; value[0] becomes residueLabel
				// and value[1] becomes atomLabel.
				BaseDialog	dialog = new BaseDialog(viewer.me, new LabelAttributePanel(viewer.residueLabel, viewer.atomLabel),
				MyResourceBundle.getResourceString("LabelDialog.Title"));
				dialog.setLocation(200, 5);
				dialog.setVisible(true);
	
				LabelAttributePanel	panel = (LabelAttributePanel)dialog.getPanel();
				if (panel != null) {
					int value[] = panel.getValue();
					viewer.residueLabel = value[0];
					viewer.atomLabel = value[1];

					viewer.setWaitCursor();
					
					viewer.moRootNode = viewer.createStructureNode();
					viewer.sceneViewer.replaceMoNode(viewer.moRootNode);

					viewer.setDefaultCursor();
				}
			} else if (viewer.getNemonic(menuItemNames[3]) == ch) {
				// The "all" and "intermolecule" hydrogen-bond modes exclude each other. Toggling
				// one always clears the other, and green marks the mode that is on.
				viewer.hBondsAllEnable = !viewer.hBondsAllEnable;
				viewer.hBondsIntermoleculeEnable = false;
				viewer.hBondsIntermoleculeMenu.setForeground(Color.black);
				if (viewer.hBondsAllEnable) {
					viewer.hBondsAllMenu.setForeground(Color.green);
				} else {
					viewer.hBondsAllMenu.setForeground(Color.black);
				}

				// Every chain gets both flags, so at most one of them is true.
				for (int i = 0; i < viewer.chainTable.size(); i++) {
					((MolecularStructure)(viewer.chainTable.get(i))).setHBondsEnable(viewer.hBondsAllEnable, viewer.hBondsIntermoleculeEnable);
				}
			} else if (viewer.getNemonic(menuItemNames[4]) == ch) {
				viewer.hBondsIntermoleculeEnable = !viewer.hBondsIntermoleculeEnable;
				viewer.hBondsAllEnable = false;
				viewer.hBondsAllMenu.setForeground(Color.black);
				if (viewer.hBondsIntermoleculeEnable) {
					viewer.hBondsIntermoleculeMenu.setForeground(Color.green);
				} else {
					viewer.hBondsIntermoleculeMenu.setForeground(Color.black);
				}

				for (int i = 0; i < viewer.chainTable.size(); i++) {
					((MolecularStructure)(viewer.chainTable.get(i))).setHBondsEnable(viewer.hBondsAllEnable, viewer.hBondsIntermoleculeEnable);
				}
			} else if (viewer.getNemonic(menuItemNames[5]) == ch) {
				viewer.clearNodeTable();
			} else if (viewer.getNemonic(menuItemNames[6]) == ch) {
				BaseDialog	dialog = new BaseDialog(viewer.me, new DisplayResiduePanel(viewer.displayResidue),
				MyResourceBundle.getResourceString("DisplayResidueDialog.Title"));
				dialog.setVisible(true);
	
				DisplayResiduePanel	panel = (DisplayResiduePanel)dialog.getPanel();
				if (panel != null) {
					boolean value[] = panel.getValue();
					// The copy runs over value.length, so the panel's array must not be longer
					// than displayResidue (one flag per Constants.RESIDUE_NAME entry).
					for (int i = 0; i < value.length; i++) {
						viewer.displayResidue[i] = value[i];
					}

					viewer.setWaitCursor();
					
					viewer.moRootNode = viewer.createStructureNode();
					viewer.sceneViewer.replaceMoNode(viewer.moRootNode);

					viewer.setDefaultCursor();
				}
			} else if (viewer.getNemonic(menuItemNames[7]) == ch) {
				// The dialog is built once and reused, and it is non-modal.
				if (viewer.addHydrogenDialog == null) {
					viewer.addHydrogenPanel = new AddHydrogenPanel(viewer.me);
					viewer.addHydrogenDialog = new BaseDialog(viewer.me, viewer.addHydrogenPanel, MyResourceBundle.getResourceString("AddHydrogenDialog.Title"));
					viewer.addHydrogenDialog.setModal(false);
				}
				// Only the first loaded file is offered for hydrogen addition.
				FileItem	fileItem = (FileItem)viewer.fileList.get(0);
				if (fileItem != null) {
					String filename = fileItem.fullname;
					int dotIndex = filename.lastIndexOf(".");
					String ext = viewer.getExtension(filename);
					// A non-PDB extension only produces a warning; the dialog still opens.
					if (!ext.equalsIgnoreCase("pdb") && !ext.equalsIgnoreCase("ent")) {
						viewer.addMessageln("Warnning!! Please assign PDB file.");
					}
					// The output name inserts "_addH" before the last extension, e.g. "x/prot.pdb"
					// becomes "x/prot_addH.pdb".
					viewer.addHydrogenPanel.setFilename(filename, filename.substring(0, dotIndex) + "_addH." + ext);

					viewer.addHydrogenDialog.setVisible(true);
				}
			} else if (viewer.getNemonic(menuItemNames[8]) == ch) {
				int					count;
				if ((count = viewer.treeTabPanel.getTabCount()) < 1) {
					viewer.addMessageln("Need two files.");
					return;
				}
				String[]			title = new String[count];
				for (int i = 0; i < count; i++) {
					title[i] = viewer.treeTabPanel.getTitleAt(i);
				}
				// The panel is recreated on every call so it lists the current tab titles.
				viewer.overlayPanel = new OverlayPanel(viewer.me, title);
				viewer.overlayDialog = new BaseDialog(viewer.me, viewer.overlayPanel, MyResourceBundle.getResourceString("OverlayDialog.Title"));
				viewer.overlayDialog.setModal(false);
				viewer.overlayDialog.setOkButtonLabel(MyResourceBundle.getResourceString("apply"));
				viewer.overlayDialog.setCancelButtonLabel(MyResourceBundle.getResourceString("close"));
				viewer.overlayDialog.setLocation(200, 5);
				viewer.overlayDialog.setVisible(true);
				viewer.addMessageln("Click residue or atom.");
			} else if (viewer.getNemonic(menuItemNames[9]) == ch) {
				// Centers the view on the first selected atom, using coordinates from the file of
				// the selected tab.
				int					index;
				AtomData			atomData = null;
				TreePanel			selectedTreePanel;
				FileItem			fileItem;
				float				center[] = new float[3];

				if (viewer.selectionList.size() != 0) {
					atomData = ((SelectionData)(viewer.selectionList.get(0))).atomData;
				}
				if (atomData == null) {
					viewer.addMessageln("Please select atom and select this menu.");
					return;
				}

				// With no tab selected, this returns without a message.
				if ((index = viewer.treeTabPanel.getSelectedIndex()) == -1) {
					return;
				}
				selectedTreePanel = (TreePanel)viewer.treeTabPanel.getComponentAt(index);
				fileItem = selectedTreePanel.fileItem;

				viewer.getCoordinate(atomData, fileItem, center);
				viewer.sceneViewer.setCenter(center[0], center[1], center[2]);
			} else if (viewer.getNemonic(menuItemNames[10]) == ch) {
				viewer.sceneViewer.resetCenter();
			} else if (viewer.getNemonic(menuItemNames[11]) == ch) {
				FileItem	fileItem;

				// All files are recalculated before coordInfo, and the selection centroid is taken
				// only after both steps.
				for (int i = 0; i < viewer.fileList.size(); i++) {
					fileItem = (FileItem)(viewer.fileList.get(i));
					fileItem.calcNewCoord(viewer.me);
				}
				
				viewer.calcCoordInfo();

				if (viewer.selectionList != null && viewer.selectionList.size() > 0) {
					int					index, tabCount;
					float				x, y, z;

					x = y = z = 0.0f;

					// index is at least 1 because of the guard above, so the divisions cannot be
					// by zero.
					index = viewer.selectionList.size();
					for (int i = 0; i < index; i++) {
						AtomData	atomData = ((SelectionData)(viewer.selectionList.get(i))).atomData;
						x += atomData.x;
						y += atomData.y;
						z += atomData.z;
					}
					// The centroid is the plain mean of the selected atoms, e.g. x values 1, 2 and
					// 6 give x = 3.
					x = x / index;
					y = y / index;
					z = z / index;

					// the selection centroid is applied to the first tab only
					tabCount = viewer.treeTabPanel.getTabCount();
					if (tabCount > 0) {
						((TreePanel)viewer.treeTabPanel.getComponentAt(0)).fileItem.coordInfo.setCenter(x, y, z);
					}
				}
				
				// Redraw runs last, after the new center has been stored.
				viewer.displayMoNode();
			} else if (viewer.getNemonic(menuItemNames[12]) == ch) {
				// The window is created once and reused.
				if (viewer.textAssignWindow == null) {
					viewer.textAssignWindow = new TextAssignWindow(viewer.me);
				}
				viewer.textAssignWindow.setVisible(true);
			}
		}
  }
	

	/**
	 * Handles the monitor menu, dispatched by mnemonic like toolListener. The distance, angle,
	 * dihedral and interaction flags are 0 or 1. At most one is 1, and choosing the active mode
	 * again switches it off.
	 */
	static class monitorListener extends AbstractAction {
		private final QuavoRiaViewer	viewer;

		monitorListener(QuavoRiaViewer viewer) {
			this.viewer = viewer;
		}
		

    public void actionPerformed(ActionEvent e) {
      String command = ((JMenuItem)(e.getSource())).getActionCommand();
			String menuItemNames[] = MyResourceBundle.getResourceStringsWithoutSeparator("QuavoRiaViewer.monitorMenu");
			char ch = command.charAt(0);

			if (viewer.getNemonic(menuItemNames[0]) == ch) {
				viewer.angleFlag = 0;
				viewer.angleMenu.setForeground(Color.black);
				viewer.dihedralFlag = 0;
				viewer.dihedralMenu.setForeground(Color.black);
				viewer.interactionFlag = 0;
				viewer.interactionMenu.setForeground(Color.black);
				if (viewer.distanceFlag == 0) {
					viewer.addMessageln("Click first Atom.");
					viewer.distanceFlag = 1;
					viewer.distanceMenu.setForeground(Color.green);
					// monitorMenu turns green whenever any monitor mode is on.
					viewer.monitorMenu.setForeground(Color.green);
				} else {
					viewer.distanceFlag = 0;
					viewer.distanceMenu.setForeground(Color.black);
					viewer.monitorMenu.setForeground(Color.black);
				}
				viewer.setDefaultCursor();
			} else if (viewer.getNemonic(menuItemNames[1]) == ch) {
				viewer.distanceFlag = 0;
				viewer.distanceMenu.setForeground(Color.black);
				viewer.dihedralFlag = 0;
				viewer.dihedralMenu.setForeground(Color.black);
				viewer.interactionFlag = 0;
				viewer.interactionMenu.setForeground(Color.black);
				if (viewer.angleFlag == 0) {
					viewer.addMessageln("Click first Atom.");
					viewer.angleFlag = 1;
					viewer.angleMenu.setForeground(Color.green);
					viewer.monitorMenu.setForeground(Color.green);
				} else {
					viewer.angleFlag = 0;
					viewer.angleMenu.setForeground(Color.black);
					viewer.monitorMenu.setForeground(Color.black);
				}
				viewer.setDefaultCursor();
			} else if (viewer.getNemonic(menuItemNames[2]) == ch) {
				viewer.distanceFlag = 0;
				viewer.distanceMenu.setForeground(Color.black);
				viewer.angleFlag = 0;
				viewer.angleMenu.setForeground(Color.black);
				viewer.interactionFlag = 0;
				viewer.interactionMenu.setForeground(Color.black);
				if (viewer.dihedralFlag == 0) {
					viewer.addMessageln("Click first Atom.");
					viewer.dihedralFlag = 1;
					viewer.dihedralMenu.setForeground(Color.green);
					viewer.monitorMenu.setForeground(Color.green);
				} else {
					viewer.dihedralFlag = 0;
					viewer.dihedralMenu.setForeground(Color.black);
					viewer.monitorMenu.setForeground(Color.black);
				}
				viewer.setDefaultCursor();
			} else if (viewer.getNemonic(menuItemNames[3]) == ch) {
				// Interaction mode needs a type 5 file with interactionEnergy data. The
				// CheckPointFile cast relies on the type check coming first.
				FileItem	fileItem = ((TreePanel)viewer.treeTabPanel.getComponentAt(viewer.treeTabPanel.getSelectedIndex())).fileItem;
				if (fileItem.type != 5) {
					viewer.addMessageln("This file has no Interaction Energy data.");
					return;
				}
				if (((CheckPointFile)fileItem.file).interactionEnergy == null) {
					viewer.addMessageln("This file has no Interaction Energy data.");
					return;
				}
				// The other modes are cleared only after the checks pass, so a refused request
				// leaves the current mode as it was.
				viewer.distanceFlag = 0;
				viewer.distanceMenu.setForeground(Color.black);
				viewer.angleFlag = 0;
				viewer.angleMenu.setForeground(Color.black);
				viewer.dihedralFlag = 0;
				viewer.dihedralMenu.setForeground(Color.black);
				if (viewer.interactionFlag == 0) {
					viewer.addMessageln("Click first flagment.");
					viewer.interactionFlag = 1;
					viewer.interactionMenu.setForeground(Color.green);
					viewer.monitorMenu.setForeground(Color.green);
				} else {
					viewer.interactionFlag = 0;
					viewer.interactionMenu.setForeground(Color.black);
					viewer.monitorMenu.setForeground(Color.black);
				}
				viewer.setDefaultCursor();
			} else if (viewer.getNemonic(menuItemNames[4]) == ch) {
				// Clears picked nodes without changing the mode flags.
				viewer.monitorNode.clearPickedNode();
			}
		}
  }
	

	/**
	 * Handles the charge list menu. A null list string means no window is opened.
	 */
	static class chargeListListener extends AbstractAction {
		private final QuavoRiaViewer	viewer;

		chargeListListener(QuavoRiaViewer viewer) {
			this.viewer = viewer;
		}
		

    public void actionPerformed(ActionEvent e) {
      String command = ((JMenuItem)(e.getSource())).getActionCommand();
			String menuItemNames[] = MyResourceBundle.getResourceStringsWithoutSeparator("QuavoRiaViewer.chargeListMenu");
			char ch = command.charAt(0);

			if (viewer.getNemonic(menuItemNames[0]) == ch) {
				String s = viewer.getAtomChargeList();
				if (s != null) {
					new ViewText("Charge List of Atom", s);
				}
			} else if (viewer.getNemonic(menuItemNames[1]) == ch) {
				String s = viewer.getFragmentChargeList();
				if (s != null) {
					new ViewText("Charge List of Fragment", s);
				}
			} else if (viewer.getNemonic(menuItemNames[2]) == ch) {
				String s = viewer.getResidueChargeList();
				if (s != null) {
					new ViewText("Charge List of Residue", s);
				}
			} else if (viewer.getNemonic(menuItemNames[3]) == ch) {
				String s = viewer.getDNAChargeList();
				if (s != null) {
					new ViewText("Charge List of Residue(DNA)", s);
				}
			} else if (viewer.getNemonic(menuItemNames[4]) == ch) {
				// A new charge calculation window is created on each call.
				viewer.calculateChargeWindow = new CalculateChargeWindow(viewer.me);
				viewer.calculateChargeWindow.setVisible(true);
			}
		}
  }
}
