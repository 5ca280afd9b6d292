package QuavoRia.Viewer;

import QuavoRia.QuavoRiaFile.CheckPointFile;
import QuavoRia.QuavoRiaFile.GridFile;
import QuavoRia.Common.BaseDialog;
import QuavoRia.Common.BaseWindow;
import QuavoRia.Common.PdbFile;
import QuavoRia.Common.ResidueData;
import QuavoRia.Display.IsosurfaceValue;
import QuavoRia.Display.SectionAssignValue;
import QuavoRia.Structure.CoordInfo;
import QuavoRia.Structure.NodeData;
import QuavoRia.Structure.SceneViewer;
import QuavoRia.Structure.SelectionData;
import QuavoRia.Tool.ExampleFileFilter;
import QuavoRia.Tool.MyRadioButtonMenuItem;
import QuavoRia.Tool.MyResourceBundle;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.media.j3d.Switch;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileFilter;

/**
 * Main viewer window, holding the loaded files, their scene graph nodes and the current selection.
 */
public class QuavoRiaViewer extends BaseWindow {
	// Commonly used menus (are stored in variable)
	private JTabbedPane treeTabPanel;
	private SceneViewer sceneViewer;
	private MyRadioButtonMenuItem wireframeModelMenu;
	private MyRadioButtonMenuItem atomColorMenu;
	// List of structure files 
	private Vector fileList = new Vector();
	// this
	private QuavoRiaViewer me;
	// Current location, size of molecule
	public CoordInfo coordInfo;
	// Root node of Molecular drawing model (node there is one molecular drawing)
	private Switch moRootNode;
	/**
	 * Switch whose children are the isosurface drawings; moRootNode holds the structure drawings.
	 * Their child masks are set per file in fileListOk.
	 */
	private Switch isoRootNode;
	// Current display mode of structure
	private int moModel = 1;
	private int moColor = 1;
	// Hash table that gives the relationship between atom drawing node and draw object
	private Hashtable nodeTable = new Hashtable();
	// Currently selected Data of amino acid or the atom list
	private Vector selectionList = new Vector();
	// Amino acids within a few angstroms (Distance data from specific amino acid)
	private InDistanceData inDistanceData = null;
	private AjfFileWindow ajfFileWindow;
	private MoGraphWindow moGraphWindow;
	private GaussianInputFileWindow gaussianInputFileWindow;
	private Cpf2denInputFileWindow cpf2denInputFileWindow;
	// The list of files that can be imported
	ExampleFileFilter cpfFileFilter = new ExampleFileFilter("cpf", "Check Point file");
	ExampleFileFilter pdbFileFilter = new ExampleFileFilter(new String[] { "pdb", "ent" }, "PDB file");
	ExampleFileFilter gridFileFilter = new ExampleFileFilter(new String[] { "den", "esp", "map", "mo", "efv" }, "Grid file");
	ExampleFileFilter mol2FileFilter = new ExampleFileFilter("mol2", "MOL2 file");
	ExampleFileFilter mdlFileFilter = new ExampleFileFilter(new String[] { "mdl", "mol" }, "MDL file");
	ExampleFileFilter gjfFileFilter = new ExampleFileFilter("gjf", "Gaussian input file");
	ExampleFileFilter jpgFileFilter = new ExampleFileFilter(new String[] { "jpg", "png" }, "Image file");
	ExampleFileFilter cubeFileFilter = new ExampleFileFilter(new String[] { "cube", "cub" }, "Gaussian Cube file");
	ExampleFileFilter xyzFileFilter = new ExampleFileFilter("xyz", "XYZ file");
	ExampleFileFilter trjFileFilter = new ExampleFileFilter(new String[] { "tr2", "tj2", "trj2", "trj" }, "Trajectory file");

	// Processing when you select the file menu
	static class fileListener extends AbstractAction {
		private final QuavoRiaViewer viewer;

		fileListener(QuavoRiaViewer viewer) {
			this.viewer = viewer;
		}

		// File selection dialog (open)
		JFileChooser openFileChooser;
		// File selection dialog (save)
		JFileChooser saveFileChooser;
		// File selection dialog (JPEG file)
		JFileChooser jpegFileChooser;

		/**
		 * Dispatches on the first character of the action command, matched against the mnemonic of
		 * each entry of the resource list "QuavoRiaViewer.fileMenu". The order of that list (Open,
		 * combine, Save, ajf, Gaussian, cpf2den, Manage, Delete, Exit) must match keys[0] to
		 * keys[8].
		 */
		public void actionPerformed(final ActionEvent e) {
			String command = ((JMenuItem) e.getSource()).getActionCommand();
			String[] keys = MyResourceBundle.getResourceStringsWithoutSeparator("QuavoRiaViewer.fileMenu");
			char c = command.charAt(0);
			// Choosers are built once and kept, so they reopen in the last used directory.
			if (openFileChooser == null) {
				openFileChooser = new JFileChooser(".");
				// Adding a filter also selects it, so the default all-files filter is captured
				// here and restored afterwards.
				FileFilter defaultFileFilter = openFileChooser.getFileFilter();
				openFileChooser.addChoosableFileFilter(viewer.pdbFileFilter);
				openFileChooser.addChoosableFileFilter(viewer.cpfFileFilter);
				openFileChooser.addChoosableFileFilter(viewer.gridFileFilter);
				openFileChooser.addChoosableFileFilter(viewer.mol2FileFilter);
				openFileChooser.addChoosableFileFilter(viewer.mdlFileFilter);
				openFileChooser.addChoosableFileFilter(viewer.cubeFileFilter);
				openFileChooser.addChoosableFileFilter(viewer.xyzFileFilter);
				openFileChooser.addChoosableFileFilter(viewer.trjFileFilter);
				openFileChooser.setFileFilter(defaultFileFilter);
				openFileChooser.setMultiSelectionEnabled(true);
				openFileChooser.setPreferredSize(new Dimension(500, 500));
			}
			if (saveFileChooser == null) {
				saveFileChooser = new JFileChooser(".");
				FileFilter defaultFileFilter = saveFileChooser.getFileFilter();
				saveFileChooser.addChoosableFileFilter(viewer.pdbFileFilter);
				saveFileChooser.addChoosableFileFilter(viewer.gjfFileFilter);
				saveFileChooser.addChoosableFileFilter(viewer.jpgFileFilter);
				saveFileChooser.addChoosableFileFilter(viewer.xyzFileFilter);
				saveFileChooser.setFileFilter(defaultFileFilter);
				saveFileChooser.setPreferredSize(new Dimension(500, 500));
			}
			if (viewer.getNemonic(keys[0]) == c) {
				// [Open] (Import file)
				if (openFileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
					File selectedFiles[] = openFileChooser.getSelectedFiles();

					for (int i = 0; i < selectedFiles.length; i++) {
						String filename = selectedFiles[i].getPath();
						FileFilter selectedFileFilter = openFileChooser.getFileFilter();
						String extension = viewer.getExtension(filename);
						// Opening is chosen by the file extension alone, whatever filter is
						// selected.
						if ("pdb".equalsIgnoreCase(extension) || "ent".equalsIgnoreCase(extension) || "cpf".equalsIgnoreCase(extension)
								|| "map".equalsIgnoreCase(extension) || "den".equalsIgnoreCase(extension) || "esp".equalsIgnoreCase(extension)
								|| "mo".equalsIgnoreCase(extension) || "efv".equalsIgnoreCase(extension) || "mol2".equalsIgnoreCase(extension)
								|| "mdl".equalsIgnoreCase(extension) || "mol".equalsIgnoreCase(extension)
								|| "cube".equalsIgnoreCase(extension) || "cub".equalsIgnoreCase(extension) || "xyz".equalsIgnoreCase(extension)
								|| "trj".equalsIgnoreCase(extension) || "tr2".equalsIgnoreCase(extension) || "trj2".equalsIgnoreCase(extension)
								|| "tj2".equalsIgnoreCase(extension)) {
							viewer.openFile(filename);
						} else {
							viewer.addMessageln("This file type dont't implement.");
						}
						// Color mode 7 colors each file's tab, cycling through fileColor. With 3
						// colors, tab index 4 gets color 1. This relies on the just-opened file's
						// tab being the last one.
						if (viewer.moColor == 7) {
							int tabIndex = viewer.treeTabPanel.getTabCount() - 1;
							int index = tabIndex % DisplayPreference.fileColor.length;
							viewer.treeTabPanel.setForegroundAt(tabIndex, DisplayPreference.fileColor[index].color.get());
						}
					}
				}
			} else if (viewer.getNemonic(keys[1]) == c) {
				// Combine density files with coefficients
				BaseDialog fileChooserDialog = new BaseDialog(viewer.me, new DifferenceFilePanel(), "Files");
				fileChooserDialog.setVisible(true);
				DifferenceFilePanel filePanel = (DifferenceFilePanel) fileChooserDialog.getPanel();
				if (filePanel != null) {
					String[] filenames = filePanel.getFilenames();
					float[] coefficients = filePanel.getCoefficients();
					// Number of files obtained
					int filecount;
					// Counts names up to the first empty one, so any name after a blank field is
					// ignored.
					for (filecount = 0; filecount < filenames.length && filenames[filecount].length() != 0; filecount++)
						;
					// At least two files are needed; with zero or one nothing happens.
					if (filecount > 1) {
						GridFile[] gridFile = new GridFile[filecount];
						for (int i = 0; i < filecount; i++) {
							gridFile[i] = new GridFile(filenames[i]);
							// Stops without a message when a file could not be read.
							if (gridFile[i].filename == null) {
								return;
							}
						}
						// Checking of density file
						for (int i = 0; i < filecount; i++) {
							if (gridFile[i].type != 0) {
								JOptionPane.showMessageDialog(viewer.me, "It is not density file.", "Error message",
										JOptionPane.ERROR_MESSAGE);
								return;
							}
						}
						// Size matching of mesh
						for (int i = 1; i < filecount; i++) {
							if (gridFile[0].nx != gridFile[i].nx || gridFile[0].ny != gridFile[i].ny
									|| gridFile[0].nz != gridFile[i].nz) {
								JOptionPane.showMessageDialog(viewer.me, "Different mesh size files.", "Error message",
										JOptionPane.ERROR_MESSAGE);
								return;
							}
						}
						// Difference of density
						viewer.addMessageln("coefficient  File name   ");
						String filename = new String();
						for (int i = 0; i < filecount; i++) {
							// Keeps only the base name after either separator. For example,
							// "C:\x\a.den" and "b.den" join into the title "a.den-b.den".
							String name = new String(filenames[i]).replace('\\', '/');
							if (name.lastIndexOf("/") != -1) {
								name = name.substring(name.lastIndexOf("/") + 1);
							}
							if (i != 0) {
								filename = filename.concat("-");
							}
							filename = filename.concat(name);
							viewer.addMessageln(coefficients[i] + " " + filenames[i]);
						}
						gridFile[0].type = 14;
						gridFile[0].filename = filename;
						FileItem fileItem = new FileItem(gridFile[0], gridFile[0].filename, 14, true);
						viewer.fileList.add(fileItem);
						// Processing for difference file
						for (int i = 0; i < gridFile[0].nxyz; i++) {
							gridFile[0].densityValue[i] *= coefficients[0];
						}
						for (int i = 1; i < filecount; i++) {
							for (int j = 0; j < gridFile[0].nxyz; j++) {
								gridFile[0].densityValue[j] = gridFile[0].densityValue[j] + gridFile[i].densityValue[j] * coefficients[i];
							}
						}
						fileItem.isosurfaceValue = new IsosurfaceValue(gridFile[0].isosurfaceValue,
								DisplayPreference.moMinusColor, DisplayPreference.moPlusColor, 0);
						IsosurfaceValueWindow isosurfaceValueWindow = new IsosurfaceValueWindow(viewer.me, fileItem);
						isosurfaceValueWindow.setVisible(true);
						fileItem.isosurfaceValueWindow = isosurfaceValueWindow;
						viewer.calcCoordInfo();
						viewer.sceneViewer.setScale(viewer.coordInfo.scale);
						viewer.sceneViewer.setViewPoint("front");
						viewer.createNode(fileItem, null);
						viewer.setDefaultCursor();
					}
				}
			} else if (viewer.getNemonic(keys[2]) == c) {
				// [Save...]
				if (saveFileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
					String filename = saveFileChooser.getSelectedFile().getPath();
					try {
						FileFilter selectedFileFilter = saveFileChooser.getFileFilter();
						String extension = viewer.getExtension(filename);
						// The chosen filter wins; otherwise the extension decides. If neither
						// matches, nothing is written and no message is shown.
						if (selectedFileFilter == viewer.pdbFileFilter || "pdb".equalsIgnoreCase(extension)
								|| "ent".equalsIgnoreCase(extension)) {
							viewer.savePdbFile(filename);
						} else if (selectedFileFilter == viewer.gjfFileFilter || "gjf".equalsIgnoreCase(extension)) {
							viewer.saveGaussianFile(filename);
						} else if (selectedFileFilter == viewer.jpgFileFilter || "jpg".equalsIgnoreCase(extension)
								|| "jpeg".equalsIgnoreCase(extension) || "png".equalsIgnoreCase(extension)) {
							// Without a dot the image is saved as JPEG with ".jpg" appended.
							if (filename.lastIndexOf(".") == -1) {
								filename = filename.concat(".jpg");
								extension = "jpg";
							}
							viewer.sceneViewer.saveImage(filename, extension);
							viewer.addMessageln("Save " + extension + " file(" + filename + ")");
						} else if (selectedFileFilter == viewer.xyzFileFilter || "xyz".equalsIgnoreCase(extension)) {
							viewer.saveXyzFile(filename);
						}
					} catch (Exception ex) {
						ex.printStackTrace(System.out);
						System.out.println(ex.getMessage());
					}
				}
			} else if (viewer.getNemonic(keys[3]) == c) {
				// [ajf Uutility...]
				if (viewer.ajfFileWindow == null) {
					viewer.ajfFileWindow = new AjfFileWindow(viewer.me);
				}
				// The utilities are prefilled only from the first file in the list: type 4 is read
				// as a PdbFile, type 5 as a CheckPointFile.
				if (viewer.fileList.size() > 0) {
					FileItem fileItem = (FileItem) viewer.fileList.get(0);
					if (fileItem.type == 4) {
						viewer.ajfFileWindow.setReadGeomFilename(fileItem.filename);
					}
				}
				viewer.ajfFileWindow.setVisible(true);
			} else if (viewer.getNemonic(keys[4]) == c) {
				// [Gaussian Input File Generation Utility...]
				if (viewer.gaussianInputFileWindow == null) {
					viewer.gaussianInputFileWindow = new GaussianInputFileWindow();
				}
				if (viewer.fileList.size() > 0) {
					FileItem fileItem = (FileItem) viewer.fileList.get(0);
					if (fileItem.type == 4) {
						viewer.gaussianInputFileWindow.setMolecule((PdbFile) fileItem.file);
					} else if (fileItem.type == 5) {
						viewer.gaussianInputFileWindow.setMolecule(((CheckPointFile) fileItem.file).pdbFile);
					}
				}
				viewer.gaussianInputFileWindow.setVisible(true);
			} else if (viewer.getNemonic(keys[5]) == c) {
				// [cpf2den Input File Generation Utility...]
				if (viewer.cpf2denInputFileWindow == null) {
					viewer.cpf2denInputFileWindow = new Cpf2denInputFileWindow();
				}
				// The window is shown before the domains of the first checkpoint file are set.
				viewer.cpf2denInputFileWindow.setVisible(true);
				if (viewer.fileList.size() > 0) {
					FileItem fileItem = (FileItem) viewer.fileList.get(0);
					if (fileItem.type == 5) {
						viewer.cpf2denInputFileWindow.setCpfFileDomain((CheckPointFile) fileItem.file);
					}
				}
			} else if (viewer.getNemonic(keys[6]) == c) {
				// [Manage File...]
				if (viewer.fileList.size() > 0) {
					new FileListWindow(viewer.me, viewer.fileList).setVisible(true);
				}
			} else if (viewer.getNemonic(keys[7]) == c) {
				// [Delete File...]
				if (viewer.fileList.size() > 0) {
					BaseDialog differenceWindow = new BaseDialog(viewer.me, new DeleteFileItemPanel(viewer.fileList),
							MyResourceBundle.getResourceString("QuavoRiaViewer.DeleteFileItemDialog.Title"));
					differenceWindow.setVisible(true);
					DeleteFileItemPanel differenceFilePanel = (DeleteFileItemPanel) differenceWindow.getPanel();
					if (differenceFilePanel != null) {
						boolean selected[] = differenceFilePanel.getValue();
						// Walks backwards so that removing entry i from fileList does not shift
						// the lower entries still to be visited. selected[i] must line up with
						// fileList index i.
						for (int i = selected.length - 1; i >= 0; i--) {
							if (selected[i]) {
								FileItem fileItem = (FileItem) viewer.fileList.get(i);
								if (fileItem.type == 3 || fileItem.type == 10) {
									if (viewer.moGraphWindow != null) {
										viewer.moGraphWindow.setVisible(false);
										viewer.moGraphWindow = null;
									}
								}
								if (fileItem.isosurfaceValueWindow != null) {
									fileItem.isosurfaceValueWindow.setVisible(false);
								}
								if (fileItem.electricFieldAssignWindow != null) {
									fileItem.electricFieldAssignWindow.setVisible(false);
								}
								if (fileItem.sectionFileRootNode != null) {
									viewer.deleteSectionFileRootNode(fileItem.sectionFileRootNode);
								}
								// Tabs are found by title, so the tab whose title equals the file
								// name is the one removed.
								for (int j = viewer.treeTabPanel.getTabCount() - 1; j >= 0; j--) {
									if (viewer.treeTabPanel.getTitleAt(j).equals(fileItem.filename)) {
										viewer.treeTabPanel.remove(j);
										break;
									}
								}
								viewer.fileList.remove(i);
								// Remove from the list of selected amino acids
								for (int j = viewer.selectionList.size() - 1; j >= 0; j--) {
									SelectionData selectionData = (SelectionData) viewer.selectionList.get(j);
									ResidueData residueData = selectionData.residueData;
									ResidueData rd = viewer.isElement(fileItem, residueData);
									if (rd != null) {
										viewer.selectionList.remove(residueData);
									}
								}
								// Drops every drawing node that belongs to the deleted file, so
								// later picks cannot resolve to it.
								Enumeration keysEnumeration = viewer.nodeTable.keys();
								while (keysEnumeration.hasMoreElements()) {
									Object key = keysEnumeration.nextElement();
									NodeData nodeData = (NodeData) viewer.nodeTable.get(key);
									if (nodeData.fileItem == fileItem) {
										viewer.nodeTable.remove(key);
									}
								}
								if (viewer.inDistanceData != null) {
									if (viewer.isElement(fileItem, viewer.inDistanceData.residueData) != null) {
										viewer.inDistanceData = null;
									}
								}
								if (fileItem.type == 13) {
									viewer.sceneViewer.removeTrajectoryText();
								}
							}
						}
						// The scene is rebuilt once, after all selected files are gone, rather
						// than per file.
						viewer.setWaitCursor();
						viewer.calcCoordInfo();
						viewer.moRootNode = viewer.createStructureNode();
						viewer.sceneViewer.setSceneGraph(viewer.moRootNode);
						viewer.isoRootNode = viewer.createIsosurfaceNode();
						viewer.sceneViewer.addNode(viewer.isoRootNode);
						viewer.sceneViewer.setScale(viewer.coordInfo.scale);
						viewer.sceneViewer.setViewPoint("front");
						viewer.setDefaultCursor();
						// Default value when all files are gone
						if (viewer.fileList.size() == 0) {
							viewer.moModel = 1;
							viewer.moColor = 1;
							viewer.wireframeModelMenu.setSelected(true);
							viewer.atomColorMenu.setSelected(true);
							viewer.selectionList.removeAllElements();
						}
					}
				}
			} else if (viewer.getNemonic(keys[8]) == c) {
				// [Exit] (End)
				System.exit(0);
			}
		}
	}

	/**
	 * Rebuilds fileList in the order returned by the panel and recomputes which children of the
	 * two root switches are shown. index counts children of the structure switch and index2
	 * children of the isosurface switch. Both assume the children were created in the same order
	 * as fileList. For example, [type 4 visible, type 0 visible, type 4 hidden] gives structure
	 * mask {0} and isosurface mask {0}.
	 */
	public void fileListOk(FileListPanel fileListPanel) {
		FileItem[] fileItem = fileListPanel.getValue();
		fileList.removeAllElements();
		int index = 0;
		int index2 = 0;
		BitSet selectedAtomNode = new BitSet();
		BitSet isosurfaceNode = new BitSet();
		for (int i = 0; i < fileItem.length; i++) {
			fileList.add(fileItem[i]);
			if (fileItem[i].type == 4 || fileItem[i].type == 5 || fileItem[i].type == 6
					|| fileItem[i].type == 7 || fileItem[i].type == 13) {
				if (fileItem[i].visible) {
					selectedAtomNode.set(index);
				}
				index++;
			} else if (fileItem[i].type == 0 || fileItem[i].type == 2
					|| fileItem[i].type == 12 || fileItem[i].type == 3) {
				boolean isVisible = false;
				if (fileItem[i].visible) {
					isosurfaceNode.set(index2);
					isVisible = true;
				}
				// Type 12 keeps its section planes under electricFieldAssignValue, the other grid
				// types under isosurfaceValue.
				if (fileItem[i].type == 12) {
					setSectionNodeDisplay(fileItem[i].electricFieldAssignValue.sectionAssignValueVector, isVisible);
				} else {
					setSectionNodeDisplay(fileItem[i].isosurfaceValue.sectionAssignValueVector, isVisible);
				}
				index2++;
				if (fileItem[i].visible == false && fileItem[i].type == 3) {
					moGraphWindow.setVisible(false);
				}
			} else if (fileItem[i].type == 8 || fileItem[i].type == 9 || fileItem[i].type == 10) {
				// Files drawn in both the structure and the isosurface trees
				boolean isVisible = false;
				if (fileItem[i].visible) {
					isosurfaceNode.set(index2);
					selectedAtomNode.set(index2);
					isVisible = true;
				}
				setSectionNodeDisplay(fileItem[i].isosurfaceValue.sectionAssignValueVector, isVisible);
				index2++;
				index++;
				if (fileItem[i].visible == false && fileItem[i].type == 10) {
					moGraphWindow.setVisible(false);
				}
			}
		}
		setWaitCursor();
		if (moRootNode != null) {
			moRootNode.setChildMask(selectedAtomNode);
		}
		if (isoRootNode != null) {
			isoRootNode.setChildMask(isosurfaceNode);
		}
		setDefaultCursor();
	}

	/**
	 * Shows or hides every section plane in the vector. A null vector is ignored.
	 */
	private void setSectionNodeDisplay(Vector vector, boolean isVisible) {
		if (vector == null) {
			return;
		}
		BitSet bitSet = new BitSet();
		if (isVisible) {
			// Only child 1 of each section root is ever switched on here. An empty mask hides all
			// children.
			bitSet.set(1);
		}
		for (int i = 0; i < vector.size(); i++) {
			SectionAssignValue isoValue = (SectionAssignValue) vector.get(i);
			isoValue.getSectionRootNode().setChildMask(bitSet);
		}
	}
}
