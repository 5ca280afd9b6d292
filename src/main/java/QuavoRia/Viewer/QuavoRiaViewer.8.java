package QuavoRia.Viewer;

import QuavoRia.QuavoRiaFile.CheckPointFile;
import QuavoRia.Common.AtomData;
import QuavoRia.Common.BaseWindow;
import QuavoRia.Common.ChainData;
import QuavoRia.Common.PdbFile;
import QuavoRia.Common.ResidueData;
import QuavoRia.Structure.CoordInfo;
import QuavoRia.Structure.MolecularStructure;
import QuavoRia.Structure.NodeData;
import QuavoRia.Structure.SceneViewer;
import QuavoRia.Structure.SelectionData;
import QuavoRia.Tool.MyMenuItem;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Vector;
import javax.media.j3d.Node;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.JTabbedPane;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

public class QuavoRiaViewer extends BaseWindow {

	private JTabbedPane	treeTabPanel;

	private SceneViewer	sceneViewer;

	private MyMenuItem	hBondsAllMenu, hBondsIntermoleculeMenu;

	private Vector	fileList = new Vector();

	public CoordInfo coordInfo;

	private Switch	moRootNode, isoRootNode;

	private int		moModel = 1;

	/**
	 * 12 rebuilds the whole structure node to highlight, 13 blocks pick selection, and 7 colours
	 * the file tabs.
	 */
	private int		moColor = 1;

	/**
	 * Mode 2 selects residues; any other mode selects atoms.
	 */
	private int		selectionMode = 3;
	/**
	 * angleFlag steps through 1..3 and dihedralFlag through 1..4, one atom per click. The last
	 * click computes the value and sets the flag back to 1.
	 */
	private int		distanceFlag = 0,	//0..not select 1..select first 2..select second
					interactionFlag = 0,//0..not select 1..select first 2..select second 3..select done 
					angleFlag = 0, 		//0..not select 1...select to next
					dihedralFlag = 0; 	//0..not select 1...select to next
	private AtomData   firstAtomData;	// first selection node for distance/interaction
	private FileItem	firstFileItem;
	private int		residueLabel = 0;
	private int		atomLabel = 0;

	private Hashtable nodeTable = new Hashtable();

	private Vector	selectionList = new Vector();	// Here, selectionList[0] is start of selected range
	private InDistanceData inDistanceData = null;

	private Vector	chainTable = new Vector();				// Table of MolecularStructure

	// Used for angle and dihedral
	Point3f point1,point2,point3,point4;

	private MonitorNode	monitorNode;

	private boolean	hBondsAllEnable = false,
					hBondsIntermoleculeEnable = false;

	private AjfFileWindow				ajfFileWindow;
	private CalculateChargeWindow		calculateChargeWindow;
	private PeriodicWindow				periodicWindow = null;

	public void pickNode(Node node, boolean ctrl, boolean shift, int clickCount)
	{
		if (node != null) {
			Object userData = node.getUserData();
			if (userData instanceof AtomData) {
				highlightBounbaryNode((AtomData)userData);
				return;
			}
			else if (userData instanceof TransformGroup) {
				return;
			}
			// User data that is neither AtomData nor TransformGroup must be NodeData or null.
			NodeData nodeData = (NodeData)userData;
			String message;
			if (nodeData != null) {
				if (nodeData.type==1) {			// chain
					String chainId = nodeData.chainData.id;
				} else if (nodeData.type==2) {	// residue
					String residueId = nodeData.residueData.name;
				} else if (nodeData.type==3) {	// atom
					AtomData atomData = nodeData.atomData;
					ResidueData residueData = nodeData.residueData;
					ChainData chainData = nodeData.chainData;
					// Fragment 0 is printed without fragment number or Mulliken charge.
					if (atomData.fragmentNo == 0) {
						message = new StringBuffer().append(atomData.allAtomName).append("(")
							.append(atomData.no).append(") ").append(residueData.name)
							.append(residueData.no).append(" ").toString();
					} else {
						message = new String(new StringBuffer().append("Fragment ")
							.append(atomData.fragmentNo).append(" ").append(atomData.allAtomName)
							.append("(").append(atomData.no).append(") ").append(residueData.name)
							.append(residueData.no).append(" charge ").append(atomData.mulliken)
							.append(" ").toString());
					}
					if (chainData.id != null) {
						// Chain id "CPF" is not appended to the message.
						if (!chainData.id.equals("CPF")) {
							message =new StringBuffer().append(message).append(chainData.id).toString();
						}
					}
					selectNodeFromStructureViewer(atomData);		
					addMessageln(message);
					
					int selected = 0;
					selected  =  treeTabPanel.getSelectedIndex();
					// The message is already shown; with no tab selected, measurements and
					// selection are skipped.
					if ( selected== -1) return;
			
					FileItem fileItem 
							= ((TreePanel)treeTabPanel.getComponentAt(selected)).fileItem;

					if (ajfFileWindow != null)
					{
						ajfFileWindow.setAtom(atomData);
					}

					// Coordinates use the file item of the selected tab.
					float coord[] = new float[3];
					getCoordinate(atomData, fileItem,coord);

					if (calculateChargeWindow != null)
					{
						calculateChargeWindow.setNumber(residueData.no, atomData.fragmentNo, atomData.no);
					}

					if (distanceFlag==1) {	//0..not select 1..select first 2..select second
						addMessageln("Click second item");
						distanceFlag = 2;
						firstAtomData  = atomData;
						firstFileItem = fileItem;
						float coord1[] = new float[3];
						getCoordinate(atomData,firstFileItem,coord1);
						monitorNode.addPickedNode(moModel, coordInfo, coord1[0], coord1[1], coord1[2],0,0);
					} else if (distanceFlag==2) {
						// The names cross over, but each atom is still paired with its own file:
						// a1 (first pick) with f2 (firstFileItem), and a2 (this pick) with f1
						// (this fileItem). Both points are in scene coordinates, so distances
						// between different files hold.
						FileItem 		f1 = fileItem,f2 		= firstFileItem;
						AtomData 		a1 = firstAtomData,a2 	= atomData;
						float coord1[] = new float[3],  coord2[] = new float[3];
						getCoordinate(a1,f2,coord1);
						getCoordinate(a2,f1,coord2);
						float distance = 	(float)Math.sqrt( (coord1[0] - coord2[0]) * (coord1[0] - coord2[0]) +
										(coord1[1] - coord2[1]) * (coord1[1] - coord2[1]) +
										(coord1[2] - coord2[2]) * (coord1[2] - coord2[2]) ) ;
						addMessageln(new StringBuffer().append("Distance of ").append(a1.allAtomName)
							.append(" to ").append(a2.allAtomName).append(" : ")
							.append(distance).toString());
						// Back to 1 rather than 0, so the next two clicks measure a new pair.
						distanceFlag = 1;
						monitorNode.addPickedNode(moModel, coordInfo, coord2[0], coord2[1], coord2[2],distance,2);
					}

					if (interactionFlag==1) {	//0..not select 1..select first 2..select second
						firstFileItem = fileItem;
						// Only type 5 file items are read as CheckPointFile further down.
						if (firstFileItem.type != 5) {
							addMessageln("No interaction energy data.");
							interactionFlag = 0;
							setDefaultCursor();
						}  else  {
							addMessageln("Click second flagment");
							interactionFlag  = 2;
							firstAtomData  = atomData;
							monitorNode.addPickedNode(moModel, coordInfo,coord[0], coord[1], coord[2],0,0);
						}
					} else if (interactionFlag==2) {
						double e = 0;

						// Both picks must lie in the same file item to look up an energy.
						if (firstFileItem != fileItem) {
							addMessageln("No interaction between different file. ");
						} else {
							CheckPointFile cpf = (CheckPointFile)firstFileItem.file;
							DecimalFormat df = new DecimalFormat("0.000000");
							// The matrix is indexed by fragment number minus one, so both picks
							// must have fragmentNo of at least 1 and within the fragment count.
							e =  cpf.interactionEnergy[ firstAtomData.fragmentNo-1][ atomData.fragmentNo-1];
							message = new StringBuffer().append("Energy  ").append(df.format(e))
								.append(" [kcal/mol] between ").append( firstAtomData.fragmentNo)
								.append(" and ").append( atomData.fragmentNo).toString();
							addMessageln(message);
						}
						// State 3 skips the selection block below; line 445 then returns the flag
						// to 1 so the next click starts a new pair.
						interactionFlag  = 3;
						monitorNode.addPickedNode(moModel,coordInfo, coord[0], coord[1], coord[2],(float)e, 2);
					}

					// Angle
					if (angleFlag == 1 || angleFlag == 2) {
						addMessageln("Click next Atom");
						if (angleFlag == 1) {
							point1 = new Point3f(coord);
							monitorNode.addPickedNode(moModel, coordInfo, coord[0], coord[1], coord[2],	0,0);
						}
						else {
							point2 = new Point3f(coord);
							monitorNode.addPickedNode(moModel, coordInfo, coord[0], coord[1], coord[2],	0, 1);
						}
						angleFlag = angleFlag + 1;
					} else if (angleFlag == 3) {
						// This is the angle at point2 between point1 and point3. Vector3d.angle
						// returns radians in 0..PI. For example, (1,0,0), (0,0,0) and (0,1,0)
						// print 90.000.
						double angle;
						point3 = new Point3f(coord);

						Point3f pointa = new Point3f();
						pointa.sub(point1,point2);
						Vector3d vectora = new Vector3d(pointa);
						pointa.sub(point3, point2);
						Vector3d vectorb = new Vector3d(pointa);
						angle = vectora.angle(vectorb);
						angle = angle / Math.PI * 180.0;
						DecimalFormat df = new DecimalFormat("0.000");
						addMessageln(new StringBuffer().append("angle  = ")
								.append(df.format(angle)).append("[deg]").toString());
						monitorNode.addPickedNode(moModel, coordInfo, coord[0], coord[1], coord[2],	(float)angle,3);
						angleFlag = 1;
					}

					// Dihedral
					if ((dihedralFlag >= 1) && (dihedralFlag <= 3)) {
						addMessageln("Click next Atom");
						if (dihedralFlag == 1) {
							point1 = new Point3f(coord);
							monitorNode.addPickedNode(moModel, coordInfo,
							coord[0], coord[1], coord[2],	0,0);
						}
						else if (dihedralFlag == 2){
							point2 = new Point3f(coord);
							monitorNode.addPickedNode(moModel, coordInfo,
							coord[0], coord[1], coord[2],	0, 1);
						}
						else {
							point3 = new Point3f(coord);
							monitorNode.addPickedNode(moModel, coordInfo,
							coord[0], coord[1], coord[2],	0, 1);
						}
						dihedralFlag = dihedralFlag + 1;
					} else if (dihedralFlag == 4) {
						double angle;
						point4 = new Point3f(coord);

						Point3f pointa = new Point3f(coord);
						pointa.sub(point1,point2);
						Vector3d vectora = new Vector3d(pointa);
						pointa.sub(point3, point2);
						Vector3d vectorb = new Vector3d(pointa);
						pointa.sub(point2, point3);
						Vector3d vectorc = new Vector3d(pointa);
						pointa.sub(point4, point3);
						Vector3d vectord = new Vector3d(pointa);

						// These are the normals of the planes (point1,point2,point3) and
						// (point2,point3,point4). Example: p1=(1,0,0), p2=(0,0,0), p3=(0,0,1),
						// p4=(0,1,1) gives normals (0,-1,0) and (1,0,0), so 90.000. The acos
						// result has no sign and lies in 0..180.
						Vector3d vectorx = new  Vector3d();
						Vector3d vectory = new  Vector3d();

						vectorx.cross(vectora,vectorb);		//Normal to point2
						vectory.cross(vectorc,vectord);		//Normal to point3

						// Three collinear points give a zero-length normal, which makes this a
						// division by zero.
						double cos = vectorx.dot(vectory) / (vectorx.length() * vectory.length());
						angle = Math.acos(cos);

						angle = angle / Math.PI * 180.0;	
						DecimalFormat df = new DecimalFormat("0.000");
						addMessageln(new StringBuffer().append("dihedral = ")
										.append(df.format(angle)).append("[deg]").toString());
						monitorNode.addPickedNode(moModel, coordInfo, coord[0], coord[1], coord[2],
										(float)angle, 4);
						dihedralFlag = 1;
					}


					// While an interaction measurement is running, or with moColor 13, clicks do
					// not change the selection.
					if (interactionFlag==0 && moColor != 13) {
						setWaitCursor();
						// Ctrl and shift keep the current list so the click can add to it. A plain
						// click empties the list first.
						if (ctrl || shift) {	// 0:clear or 1:add-on
							clearHighlightSelection(false);
						} else {
							clearHighlightSelection(true);	// for clear selection-list
						}
						boolean found;
						int selected1 = getSelectedTabIndex();
						int no;
						if (selectionMode == 2) {	// residue selection
							no = residueData.no;
						} else {
							no = atomData.no;
						}
						// When not extending, a click toggles. A single click on an item already
						// in the list removes it, and removing the last item clears the highlight.
						// Any other click count leaves the item selected.
						if (!shift) {
							found = false;
							for (int i=0; i<selectionList.size(); i++ ) {
								SelectionData sd = (SelectionData)selectionList.get(i);
								if (sd.type==selectionMode) {
									if ( sd.type == 2) {
										if ( sd.residueData == residueData) found = true;
									} else {
										if (sd.atomData == atomData) found = true;
									}
								}
								if (found && clickCount == 1) {
									if (selectionList.size() > 1) {
										selectionList.remove(i);
									} else {
										clearHighlightSelection(true);
									}
									break;
								}
							}
							if (!found) {
								selectionList.add(new SelectionData(selectionMode,
								 				residueData, atomData, nodeData));
								setOverlayInfo(selected1,no);
								setFragmentInfo(atomData.fragmentNo);
							}
						} else {
							found = false;
							try {
								if (selectionList.size() > 0) {
									SelectionData sd0 = 
											(SelectionData)selectionList.get(0);
									// A range is only built when the anchor is in the same chain
									// and the same selection mode. Otherwise the list restarts
									// with this item alone.
									if (sd0.nodeData != null &&
											(sd0.nodeData.chainData == nodeData.chainData) &&
											(sd0.type==selectionMode)) {
										if (sd0.type==2) {
											int noStart, noEnd;
											if (sd0.residueData.no > residueData.no) {
												noEnd = sd0.residueData.no;
												noStart = residueData.no;
											} else {
												noStart = sd0.residueData.no;
												noEnd = residueData.no;
											}
											int diff = noEnd-noStart;
											// The range replaces the whole list, including the
											// anchor, which is added again as the first element.
											selectionList.removeAllElements();
											Vector residueTbl = nodeData.chainData.residueTable;
											AtomData atomData1;
											Vector atomTbl = nodeData.chainData.atomTable;
											int i=0;
											for (i=0; i<residueTbl.size(); i++ ) {
												ResidueData rd = (ResidueData)residueTbl.get(i);
												if (rd.no == noStart) break;
											}
											if (i>=residueTbl.size() ) {	// If this residue is Heme
												residueTbl = nodeData.chainData.hemResidueTable;
												atomTbl = nodeData.chainData.hemTable;
												for (i=0; i<residueTbl.size(); i++ ) {
													ResidueData rd =
														(ResidueData)residueTbl.get(i);
													if (rd.no == noStart) break;
												}
											}

											if (i<residueTbl.size()) {
												// Both branches add the shift-click anchor first,
												// keeping selectionList[0] as the range start. If
												// the clicked item comes after the anchor, the range
												// is walked upward; if it comes before, the walk
												// runs downward from the anchor.
												if (noStart ==  sd0.residueData.no  ) {
													for (int j=0; j<=diff; j++ ) {
														ResidueData rd1 =
															(ResidueData)residueTbl.get(i+j);
														// The residue's startNo is an index into the atom
														// table; that atom stands for the whole residue.
														atomData1 = (AtomData)atomTbl.get(rd1.startNo);
														selectionList.add(new SelectionData(
															selectionMode, rd1,
															atomData1, nodeData));
														setOverlayInfo(selected1,rd1.no);
														setFragmentInfo(atomData1.fragmentNo);
													}
												} else {
													for (int j=0; j<=diff; j++ ) {
														ResidueData rd1 =
															(ResidueData)residueTbl.get(i+diff-j);
														atomData1 = (AtomData)atomTbl.get(rd1.startNo);
														selectionList.add(new SelectionData(
															selectionMode, rd1,
															atomData1, nodeData));
														setOverlayInfo(selected1,rd1.no);
														setFragmentInfo(atomData1.fragmentNo);
													}
												}
												found = true;
											}
										} else {
											int noStart, noEnd;
											if (sd0.atomData.no > atomData.no) {
												noEnd = sd0.atomData.no;
												noStart = atomData.no;
											} else {
												noStart = sd0.atomData.no;
												noEnd = atomData.no;
											}
											int diff = noEnd-noStart;
											selectionList.removeAllElements();
											Vector residueTbl = nodeData.chainData.residueTable;
											Vector atomTbl = nodeData.chainData.atomTable;
											int i=0;
											for (i=0; i<atomTbl.size(); i++ ) {
												AtomData ad1 = (AtomData)atomTbl.get(i);
												if (ad1.no == noStart) break;
											}
											if (i>=atomTbl.size() ) {	// If this residue is Heme
												residueTbl = nodeData.chainData.hemResidueTable;
												atomTbl = nodeData.chainData.hemTable;
												for (i=0; i<atomTbl.size(); i++ ) {
													AtomData ad1 = (AtomData)atomTbl.get(i);
													if (ad1.no == noStart) break;
												}
											}
											if (i<atomTbl.size()) {
												if (noStart ==  sd0.atomData.no  ) {
													int k = 0;
													for (int j=0; j<=diff; j++ ) {
														AtomData ad1 = (AtomData)atomTbl.get(i+j);
														selectionList.add(new SelectionData(selectionMode,
														 							ad1.residueData,
														 							ad1, nodeData));
														setOverlayInfo(selected1,ad1.no);
														setFragmentInfo(ad1.fragmentNo);
													}
												} else {
													int k = residueTbl.size() - 1;
													for (int j=0; j<=diff; j++ ) {
														AtomData ad1 = (AtomData)atomTbl.get(i+diff-j);
														selectionList.add(new SelectionData(selectionMode,
														 									ad1.residueData,
														 									ad1, nodeData) );
														setOverlayInfo(selected1,ad1.no);
														setFragmentInfo(ad1.fragmentNo);
													}
												}
												found = true;
											}
										}
									}
								}
							} catch (ArrayIndexOutOfBoundsException e) {
								System.out.println("error");
							}
							if (!found) {
								// This also throws away any part of a range added before the
								// exception.
								selectionList.removeAllElements();
								selectionList.add(new SelectionData(selectionMode,
												residueData, atomData, nodeData));
							}
						}
						highlightSelection();
						setDefaultCursor();
					}
					if (interactionFlag==3) {interactionFlag = 1;}
				} else {
					String nodeStr = "???";
				}
			}
		}
	}

	/**
	 * Gives the atom's position in the shared scene frame. The atom is placed relative to its
	 * file's centre plus the global centre, then the file's transform is applied and the file
	 * centre is added back. With an identity transform, an atom at x=10 ends up at
	 * x=10+coordInfo.xcenter; with a global xcenter of 2 that is 12.
	 */
	private void getCoordinate(AtomData atomData,FileItem fileItem, float coord[])
	{
		Transform3D trans, coordTranslation,totalTranslation;
		Matrix4d	mat = new  Matrix4d();
		trans = new Transform3D();
		coordTranslation = new Transform3D();
		totalTranslation = new Transform3D();

		fileItem.transformGroup.getTransform(trans);
		coordTranslation.setTranslation(new Vector3f(
				atomData.coordX - fileItem.coordInfo.xcenter + coordInfo.xcenter,
				atomData.coordY - fileItem.coordInfo.ycenter + coordInfo.ycenter,
				atomData.coordZ - fileItem.coordInfo.zcenter + coordInfo.zcenter));

		totalTranslation.mul(trans, coordTranslation);
		totalTranslation.get(mat);
		coord[0] = (float) mat.m03 + fileItem.coordInfo.xcenter;
		coord[1] = (float) mat.m13 + fileItem.coordInfo.ycenter;
		coord[2] = (float) mat.m23 + fileItem.coordInfo.zcenter;
	}

	public void highlightSelection() {
		if (selectionList.size() > 0) {
			// In colour mode 12 the highlight exists only in a rebuilt structure node, so the
			// whole node is replaced. An empty selection does nothing.
			if ( moColor == 12) {
				setWaitCursor();
				moRootNode = createStructureNode();
				sceneViewer.replaceMoNode(moRootNode);
				setDefaultCursor();
			} else {
				for (int i=0; i<chainTable.size(); i++) {
					((MolecularStructure)chainTable.get(i)).highlightSelection(moModel, 
										moColor, residueLabel, atomLabel, selectionList, nodeTable,inDistanceData);
				}
			}
		}
	}

	/**
	 * true also empties the selection list; false keeps it so it can be extended. An empty list
	 * does nothing.
	 */
	public void clearHighlightSelection(boolean saveFlag) {
		if (selectionList.size() > 0) {
			for (int i=0; i<chainTable.size(); i++) {
				((MolecularStructure)chainTable.get(i)).clearHighlightSelection(moModel,
								moColor, residueLabel, atomLabel, selectionList, nodeTable,inDistanceData);
			}
			if (saveFlag) {
				selectionList.removeAllElements();
			}
		}
	}

	/**
	 * Every residue, including heme residues, is shown again. File items without a PdbFile are
	 * skipped. All state is reset before the node is rebuilt, so the new node uses the defaults.
	 */
	public void clearNodeTable() {
		setWaitCursor();
		for (int p=0; p<fileList.size(); p++) {
			PdbFile pdb = ((FileItem)fileList.get(p)).getPdbFile();
			if (pdb == null) continue;
			Vector chainTable = pdb.chains;
			for (int i=0; i<chainTable.size(); i++) {
				ChainData cd = (ChainData)chainTable.get(i);
				for (int j=0; j<cd.residueTable.size(); j++) {
					ResidueData rd = (ResidueData)cd.residueTable.get(j);
					rd.inDisplayFlag = true;
				}
				for (int j=0; j<cd.hemResidueTable.size(); j++) {
					ResidueData rd = (ResidueData)cd.hemResidueTable.get(j);
					rd.inDisplayFlag = true;
				}
			}
		}
		hBondsAllEnable = false;
		hBondsIntermoleculeEnable = false;
		hBondsAllMenu.setForeground(Color.black);
		hBondsIntermoleculeMenu.setForeground(Color.black);
		selectionList.removeAllElements();
		nodeTable.clear();
		inDistanceData = null;
		residueLabel = 0;
		atomLabel = 0;
		moColor = 1;
		moRootNode = createStructureNode();
		monitorNode.clearPickedNode();
		sceneViewer.replaceMoNode(moRootNode);
		setDefaultCursor();
	}

	public Object getNodeData(Object key) {
		return nodeTable.get(key);
	}

	public void displayMoNode() {
		// A visible periodic window is redrawn instead of the main structure node.
		if ((periodicWindow != null) && periodicWindow.isVisible())
		{
			periodicWindow.redrawCanvas();
		}
		else
		{
			setWaitCursor();
			moRootNode = createStructureNode();
			sceneViewer.replaceMoNode(moRootNode);
			setDefaultCursor();
		}

		if(moColor == 7){
			for(int i=0;i<treeTabPanel.getTabCount();i++){
				// Tab colours cycle through fileColor; with 3 colours, tab 4 gets colour 1.
				treeTabPanel.setForegroundAt(i,DisplayPreference.fileColor[
						i%DisplayPreference.fileColor.length].color.get());
			}
		}
	}

	public void displayIsosurfaceNode() {
		isoRootNode = createIsosurfaceNode();
		sceneViewer.replaceIsoNode(isoRootNode);
	}

	/**
	 * The structure graph is set first, the isosurface added to it, and only then the section
	 * control connected.
	 */
	public void reCreateNode() {
		setWaitCursor();
		moRootNode = createStructureNode();
		sceneViewer.setSceneGraph(moRootNode);
		isoRootNode = createIsosurfaceNode();
		sceneViewer.addNode(isoRootNode);
		sceneViewer.connectSectionControl();
		setDefaultCursor();
   	}

	public void setBackgroundColor(Color bkColor) {
		sceneViewer.setBackgroundColor(bkColor);
		// The colour is also stored in DisplayPreference.
		DisplayPreference.backgroundColor = bkColor;
	}

	public void setRotationSpeed() {
		sceneViewer.setRotationSpeed();
	}

}
