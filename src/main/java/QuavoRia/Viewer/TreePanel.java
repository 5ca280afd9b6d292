/*
 * Builds a Swing tree of chains, residues and atoms from the PdbFile of a FileItem, and ties it to
 * the viewer's selection in both directions. Every node holds a TreeInfo whose kind is -1 for the
 * root, 1 for a chain, 2 for a residue and 3 for an atom, and the renderer and mouse handler both
 * branch on that kind. createTree appends to the shared root, so reCreateTree clears it first and
 * then reloads treeModel. PickNode turns selected paths into SelectionData sent to QuavoRiaViewer,
 * while selectNodeFromStructureViewer selects the tree rows leading to a given atom.
 */
package QuavoRia.Viewer;

import QuavoRia.Common.AtomData;
import QuavoRia.Common.ChainData;
import QuavoRia.Common.PdbFile;
import QuavoRia.Common.ResidueData;
import QuavoRia.Structure.SelectionData;
import QuavoRia.Tool.MyPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

//==============================================
// Tree panel
//==============================================
public class TreePanel	 extends MyPanel {
	public JTree tree;
	private DefaultMutableTreeNode root;
	public DefaultTreeModel treeModel;
	private TreePath currentPath = null;
	private QuavoRiaViewer quavoRiaViewer;
	public FileItem fileItem;

	public TreePanel(FileItem fileItem0, QuavoRiaViewer vf) {

		quavoRiaViewer = vf;
		// The root label is the file name up to its first dot, so "model.pdb" gives "model"; the
		// name must contain a dot, because indexOf returns -1 otherwise and substring then throws.
		root = new DefaultMutableTreeNode(new TreeInfo(fileItem0.filename.substring(0, fileItem0.filename.indexOf(".")), -1, null));	// root (kind == -1)
		tree = new JTree(root);
		// treeModel is kept in a field so that reCreateTree and selectNodeFromStructureViewer can
		// reload it.
		tree.setModel(treeModel = new DefaultTreeModel(root));
		createTree(fileItem0);

		// Row 0 is the root, so expanding it shows the chain nodes.
		tree.expandPath(tree.getPathForRow(0));

		tree.setEditable(true);
		JScrollPane scroller = new JScrollPane(tree);
		setLayout(new BorderLayout());
		add(scroller, BorderLayout.CENTER);
		tree.putClientProperty("JTree.lineStyle", "Angled");
		tree.setCellRenderer(new MyRenderer(this));
		tree.addMouseListener(new PickNode(this));
	}

	//----------------------------------
	// Build the tree
	//----------------------------------
	public void createTree(FileItem fileItem0) {

		fileItem = fileItem0;
		PdbFile pDbData = fileItem.getPdbFile();
		// fileItem is stored before this check, so a later reCreateTree uses the same item even
		// when this one leaves only the root.
		if (pDbData == null)
			return;
		Vector chainTable = pDbData.chains;
		for (int i = 0; i < chainTable.size(); i++) {
			ChainData chainData = (ChainData) chainTable.get(i);
			String str = new String(chainData.id);
			// Chains whose id is "CPF" or a single space are labelled "Chain".
			if (str == null || str.equals("CPF") || str.equals(" "))
				str = "Chain";
			DefaultMutableTreeNode chain = new DefaultMutableTreeNode(new TreeInfo(str, 1, chainData));
			root.add(chain);
			Vector atomTable = chainData.atomTable;
			Vector hemTable = chainData.hemTable;
			Vector rTable = chainData.residueTable;
			Vector rTable2 = chainData.hemResidueTable;
			for (int j = 0; j < rTable.size(); j++) {
				ResidueData rData = (ResidueData) rTable.get(j);
				// aData is read before the cut check, so startNo must index atomTable even for cut
				// residues.
				AtomData aData = (AtomData) atomTable.get(rData.startNo);
				if (rData.cutFlag == true)
					continue;
				int fragNo = 0;
				// Type 4 labels carry no fragment number; other types append it, so residue ALA 12
				// in fragment 3 becomes "ALA12 (3)".
				if (fileItem.type == 4) {
					if (aData.iCode == null || aData.iCode.trim().length() == 0)
						str = rData.name + rData.no;
					else
						str = rData.name + rData.no + aData.iCode;
				} else {
					// For A, G, C and T the loop stops at the C3' atom; without one, ad0 is left
					// at endNo, and the range must hold at least one atom or ad0 stays null.
					if (rData.name.equals("A") || rData.name.equals("G") || rData.name.equals("C") || rData.name.equals("T")) {
						// fragment of the C3' atom, or of the last atom if there is none
						AtomData ad0 = null;
						for (int l = rData.startNo; l <= rData.endNo; l++) {
							ad0 = (AtomData) atomTable.get(l);
							if (ad0.allAtomName.equals("C3'")) {
								break;
							}
						}
						fragNo = ad0.fragmentNo;
					} else
						fragNo = ((AtomData) atomTable.get(rData.startNo)).fragmentNo;

					if (aData.iCode == null || aData.iCode.trim().length() == 0)
						str = rData.name + rData.no + " (" + Integer.toString(fragNo) + ")";
					else
						str = rData.name + rData.no + aData.iCode + " (" + Integer.toString(fragNo) + ")";
				}

				// The fragment number stored here is what PickNode reads back for A, G, C and T
				// residues.
				TreeInfo ti = new TreeInfo(str, 2, rData, fragNo);
				ti.residueNo = rData.no;
				DefaultMutableTreeNode residue = new DefaultMutableTreeNode(ti);
				chain.add(residue);

				// Atom indices run from startNo to endNo inclusive, and only atoms that are not
				// cut become kind 3 children.
				for (int k = rData.startNo; k <= rData.endNo; k++) {
					AtomData atomData = (AtomData) atomTable.get(k);
					if (!atomData.cutFlag) {
						residue.add(new DefaultMutableTreeNode(new TreeInfo(atomData.allAtomName, 3, atomData)));
					}
				}
			}
			// Same pass over hemResidueTable, with indices into hemTable; these residues are
			// appended under the same chain after the regular ones.
			for (int j = 0; j < rTable2.size(); j++) {
				ResidueData hData = (ResidueData) rTable2.get(j);
				AtomData aData = (AtomData) hemTable.get(hData.startNo);
				if (hData.cutFlag == true)
					continue;
				int fragNo2 = 0;
				if (fileItem.type == 4) {
					if (aData.iCode == null || aData.iCode.trim().length() == 0)
						str = hData.name + hData.no;
					else
						str = hData.name + hData.no + aData.iCode;
				} else {
					if (hData.name.equals("A") || hData.name.equals("G") || hData.name.equals("C") || hData.name.equals("T")) {
						// fragment of the C3' atom, or of the last atom if there is none
						AtomData ad0 = null;
						for (int l = hData.startNo; l <= hData.endNo; l++) {
							ad0 = (AtomData) hemTable.get(l);
							if (ad0.allAtomName.equals("C3'")) {
								break;
							}
						}
						fragNo2 = ad0.fragmentNo;
					} else
						fragNo2 = ((AtomData) hemTable.get(hData.startNo)).fragmentNo;

					if (aData.iCode == null || aData.iCode.trim().length() == 0)
						str = hData.name + hData.no + " (" + Integer.toString(fragNo2) + ")";
					else
						str = hData.name + hData.no + aData.iCode + " (" + Integer.toString(fragNo2) + ")";
				}

				TreeInfo ti = new TreeInfo(str, 2, hData, fragNo2);
				ti.residueNo = hData.no;
				DefaultMutableTreeNode residue = new DefaultMutableTreeNode(ti);
				chain.add(residue);

				for (int k = hData.startNo; k <= hData.endNo; k++) {
					AtomData atomData = (AtomData) hemTable.get(k);
					if (!atomData.cutFlag) {
						str = atomData.allAtomName;
						// Only for type 5 do atom labels in A, G, C and T residues carry the
						// fragment, as in "C3'(2)".
						if (fileItem.type == 5 && (hData.name.equals("A") || hData.name.equals("G") || hData.name.equals("C") || hData.name.equals("T")))
							str = str + "(" + atomData.fragmentNo + ")";
						residue.add(new DefaultMutableTreeNode(new TreeInfo(str, 3, atomData)));
					}
				}
			}
		}
	}

	//----------------------------------
	// Rebuild the tree
	//----------------------------------
	public void reCreateTree() {

		// Clearing first is needed because createTree only appends, and reload then tells the
		// JTree its whole structure changed.
		root.removeAllChildren();
		createTree(fileItem);
		treeModel.reload();
		tree.expandRow(1);
	}

	//==============================================
	// Selects atoms, residues or chains from the clicked tree nodes
	//==============================================
	private static class PickNode extends MouseAdapter {
		private final TreePanel treePanel;

		private PickNode(TreePanel treePanel) {
			this.treePanel = treePanel;
		}

		/**
		 * Reads the tree's current selection paths, builds SelectionData for each in order, pushes
		 * them to the viewer, then highlights once at the end.
		 */
		public void mousePressed(MouseEvent ev) {

			int modif = ev.getModifiers();

			// When getMoColor returns 13, presses in the tree are ignored.
			if (treePanel.quavoRiaViewer.getMoColor() == 13)
				return;

			if (ev.getClickCount() == 1) {
				// A click away from any row clears both the tree selection and the viewer
				// highlight.
				if (treePanel.tree.getPathForLocation(ev.getX(), ev.getY()) == null) {
					treePanel.tree.clearSelection();
					treePanel.quavoRiaViewer.clearHighlightSelection(true);
					return;
				}

				TreePath[] selTreePath = treePanel.tree.getSelectionPaths();
				if (selTreePath == null) {
					return;
				}
				// The viewer highlight is cleared once here, before it is rebuilt from all
				// selected paths.
				treePanel.quavoRiaViewer.clearHighlightSelection(true);
				int tabNo = treePanel.quavoRiaViewer.getSelectedTabIndex();
				SelectionData sData = null;
				for (int i = 0; i < selTreePath.length; i++) {
					DefaultMutableTreeNode node =
						(DefaultMutableTreeNode) selTreePath[i].getLastPathComponent();
					// Only presses that carry the button 1 or button 3 mask act on a path.
					if ((modif & InputEvent.BUTTON1_MASK) != 0 || (modif & InputEvent.BUTTON3_MASK) != 0) {
						TreeInfo ti = (TreeInfo) node.getUserObject();
						sData = null;
						int fragNo = 0;
						// The root has kind -1 and is skipped, which leaves sData null.
						if (ti.kind == 3 || ti.kind == 2 || ti.kind == 1) {
							sData = new SelectionData();
							sData.type = ti.kind;
							if (ti.kind == 3) {  // atom
								sData.atomData = (AtomData) ti.data;
								// An atom node's parent is always a residue node, so its data is
								// ResidueData.
								DefaultMutableTreeNode fnode = (DefaultMutableTreeNode) node.getParent();
								ti = (TreeInfo) fnode.getUserObject();
								sData.residueData = (ResidueData) ti.data;
								treePanel.quavoRiaViewer.setOverlayInfo(tabNo, sData.atomData.no);
								treePanel.quavoRiaViewer.setFragmentInfo(sData.atomData.fragmentNo);
								fragNo = sData.atomData.fragmentNo;
							} else if (ti.kind == 2) { // residue
								sData.residueData = (ResidueData) ti.data;
								treePanel.quavoRiaViewer.setOverlayInfo(tabNo, sData.residueData.no);
								ResidueData r = sData.residueData;
								// A, G, C and T use the fragment saved at build time from the C3'
								// atom; other residues use the fragment of their atomData.
								if (!r.name.equals("A") && !r.name.equals("G") && !r.name.equals("C") && !r.name.equals("T")) {
									fragNo = sData.residueData.atomData.fragmentNo;
								} else {
									fragNo = ti.fragmentNo;
								}
								treePanel.quavoRiaViewer.setFragmentInfo(fragNo);

								// A residue selection also needs an atom, so the first atom child
								// is taken, and it must exist.
								DefaultMutableTreeNode fnode = (DefaultMutableTreeNode) node.getFirstChild();
								ti = (TreeInfo) fnode.getUserObject();
								sData.atomData = (AtomData) ti.data;
							} else {  // chain: select every residue in it
								// A chain is expanded into one type 2 selection per residue that
								// is not cut, regular residues first, then those in the hem table.
								ChainData chainData = (ChainData) ti.data;
								Vector residueTable = chainData.residueTable;
								Vector aTable = chainData.atomTable;
								int n = 0;
								for (int j = 0; j < residueTable.size(); j++) {
									sData.type = 2;
									ResidueData r = (ResidueData) residueTable.get(j);
									if (r.cutFlag)
										continue;
									sData.residueData = r;
									sData.atomData = (AtomData) aTable.get(r.startNo);
									// Only the first uncut residue of the first selected path
									// replaces the viewer selection, and all later ones are added.
									if (n == 0 && i == 0) {
										treePanel.quavoRiaViewer.setSelection(sData);
									} else
										treePanel.quavoRiaViewer.addSelection(sData);

									// A new SelectionData is made for each residue, so every call
									// to setSelection or addSelection gets its own object.
									sData = new SelectionData();
									n++;
								}

								residueTable = chainData.hemResidueTable;
								aTable = chainData.hemTable;
								for (int j = 0; j < residueTable.size(); j++) {
									sData.type = 2;
									ResidueData r = (ResidueData) residueTable.get(j);
									if (r.cutFlag)
										continue;
									sData.residueData = r;
									sData.atomData = (AtomData) aTable.get(r.startNo);
									// n > 0 means an earlier residue already replaced the
									// selection, so later residues only add.
									if (i == 0 && n == 0) {
										treePanel.quavoRiaViewer.setSelection(sData);
									} else
										treePanel.quavoRiaViewer.addSelection(sData);

									sData = new SelectionData();
									n++;
								}

								// n is reset so that the same first-then-add rule now mirrors the
								// chain's children as selected rows in the tree.
								n = 0;
								treePanel.tree.expandPath(selTreePath[i]);
								for (int j = 0; j < node.getChildCount(); j++) {
									DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(j);
									// The scan starts at row 1 to skip the root, and it works only
									// after expandPath has made the children into visible rows.
									for (int k = 1; k < treePanel.tree.getRowCount(); k++) {
										TreePath path = treePanel.tree.getPathForRow(k);
										DefaultMutableTreeNode n2 = (DefaultMutableTreeNode) path.getLastPathComponent();
										if (childNode == n2) {
											if (n == 0)
												treePanel.tree.setSelectionPath(path);
											else
												treePanel.tree.addSelectionPath(path);
											n++;
										}
									}
								}
							}

							// Chains have already sent their residues, so only atoms and residues
							// are sent here: the first path replaces the selection and later paths
							// add to it.
							if (ti.kind != 1) {
								if (i == 0)
									treePanel.quavoRiaViewer.setSelection(sData);
								else
									treePanel.quavoRiaViewer.addSelection(sData);

								treePanel.quavoRiaViewer.setNumberCalculateChargeWindow(sData.residueData.no, fragNo, sData.atomData.no);
							}
						}

						if ((modif & InputEvent.BUTTON3_MASK) != 0) { // right button
							// The attribute popup opens only once, for the last selected path, and
							// never for a chain.
							if (i == selTreePath.length - 1 && ti.kind != 1)
								treePanel.quavoRiaViewer.popupAttributeWindow(sData);
						}

					}
				}

				// The highlight runs after every path has been sent, so it shows the whole
				// combined selection.
				treePanel.quavoRiaViewer.highlightSelection();
			}
		}
	}

	//==========================================================
	// Cell renderer: icon per node kind, residue color by charge
	//==========================================================
	private static class MyRenderer extends DefaultTreeCellRenderer {
		/**
		 * Six slots, but only indices 1 to 3 are filled; they are indexed directly by TreeInfo
		 * kind.
		 */
		ImageIcon[] titleIcon = new ImageIcon[6];
		private final TreePanel treePanel;

		public MyRenderer(TreePanel treePanel) {
			this.treePanel = treePanel;
			titleIcon[1] = new ImageIcon(getClass().getResource("/QuavoRia/images/chain.gif"));
			titleIcon[2] = new ImageIcon(getClass().getResource("/QuavoRia/images/residue.gif"));
			titleIcon[3] = new ImageIcon(getClass().getResource("/QuavoRia/images/atom.gif"));
		}

		public Component getTreeCellRendererComponent(
			JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {

			// The superclass sets the default text, colours and selection look, which this method
			// then overrides in part.
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			// The root is skipped because its kind of -1 cannot index titleIcon.
			if (!node.isRoot()) {
				Object o = node.getUserObject();
				int kind = ((TreeInfo) node.getUserObject()).kind;
				TreeInfo ti = (TreeInfo) node.getUserObject();
				setIcon(titleIcon[kind]);
				switch (kind) {
					case 2:
						ResidueData rd = (ResidueData) ti.data;
						float charge = rd.charge;
						// A residue with zero charge keeps the default foreground; a negative
						// charge gets ColMinusBig and a positive one ColPlusBig.
						if (charge != 0.0f) {
							Color col;
							if (charge < 0.0f)
								col = TreeInfo.ColMinusBig;	// negative
							else
								col = TreeInfo.ColPlusBig;	// positive
							setForeground(col);
						}
						break;
					}
			}
			return this;
		}
	}

	//===============================
	// TreeInfo of the first selected node
	//===============================
	public TreeInfo getSelectedNodeInfo() {

		// Only the first selection path is used; null is returned when nothing is selected.
		TreePath[] selTreePath = tree.getSelectionPaths();
		if (selTreePath == null || selTreePath.length == 0)
			return null;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) selTreePath[0].getLastPathComponent();
		return (TreeInfo) node.getUserObject();
	}

	//===============================
	// Select the tree nodes leading to atomData
	//===============================
	public int selectNodeFromStructureViewer(AtomData atomData) {

		int nth = 0;
		// Reloading collapses the tree, so each match is then re-expanded and selected from the
		// top down.
		treeModel.reload();

		Enumeration en = root.breadthFirstEnumeration();
		// The first element of a breadth-first enumeration is the root itself.
		en.nextElement();	// skip the root
		while (en.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
			if (node.getUserObject() == null)
				continue;
			TreeInfo ti = (TreeInfo) node.getUserObject();
			if (ti.kind != 3)
				continue;
			AtomData ad = (AtomData) ti.data;
			// Atoms are matched by reference, not by value.
			if (ad != atomData)
				continue;

			TreeNode[] ns = node.getPath();
			// ns[0] is the root and is skipped; expanding each found row makes the next level
			// visible for the next j, so one match selects its chain, residue and atom rows and
			// adds 3 to nth.
			for (int j = 1; j < ns.length; j++) {
				for (int k = 1; k < tree.getRowCount(); k++) {
					TreePath path = tree.getPathForRow(k);
					DefaultMutableTreeNode n2 = (DefaultMutableTreeNode) path.getLastPathComponent();
					if (n2 == (DefaultMutableTreeNode) ns[j]) {
						tree.expandPath(path);
						if (nth == 0)
							tree.setSelectionPath(path);
						else
							tree.addSelectionPath(path);
						nth++;
					}
				}
			}
		}

		tree.scrollRowToVisible(tree.getLeadSelectionRow());
		// Returns how many rows were selected, or 0 when no atom node matched.
		return nth;
	}

}
