package QuavoRia.Viewer;

import QuavoRia.QuavoRiaFile.CheckPointFile;
import QuavoRia.QuavoRiaFile.CpfAtomData;
import QuavoRia.QuavoRiaFile.ElectricFieldFile;
import QuavoRia.QuavoRiaFile.GridFile;
import QuavoRia.QuavoRiaFile.MoFile;
import QuavoRia.QuavoRiaFile.TrajectoryFile;
import QuavoRia.Common.AtomData;
import QuavoRia.Common.AtomInfoTable;
import QuavoRia.Common.BaseDialog;
import QuavoRia.Common.BaseWindow;
import QuavoRia.Common.ChainData;
import QuavoRia.Common.GaussianCubeFile;
import QuavoRia.Common.MDLFile;
import QuavoRia.Common.MOL2File;
import QuavoRia.Common.PdbFile;
import QuavoRia.Common.XyzFile;
import QuavoRia.Display.ElectricFieldAssignValue;
import QuavoRia.Display.IsosurfaceValue;
import QuavoRia.Structure.CoordInfo;
import QuavoRia.Structure.SceneViewer;
import QuavoRia.Tool.FillSpace;
import QuavoRia.Tool.MyResourceBundle;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Vector;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.swing.JTabbedPane;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3f;


/**
 * Main viewer window. It keeps every opened file in fileList, builds the 3D scene and tree tabs
 * from them, and writes the shown structures back out as PDB or Gaussian input.
 */
public class QuavoRiaViewer extends BaseWindow {

	private JTabbedPane treeTabPanel;
	private SceneViewer sceneViewer;
	private Vector fileList = new Vector();
	private QuavoRiaViewer me;
	public CoordInfo coordInfo;
	private Switch moRootNode;
	private Switch isoRootNode;

	private MoGraphWindow moGraphWindow;

	private TrajectoryControlWindow trajectoryControlWindow;
	
	/**
	 * Picks a loader from the text after the last dot. Returns false for an unknown suffix or when
	 * a loader leaves filename null; otherwise the item is added to fileList and true is returned.
	 */
	public boolean openFile(String filename){

		setWaitCursor();
		// With no dot, lastIndexOf gives -1, so the whole name is compared as the suffix.
		String suffix = filename.substring(filename.lastIndexOf(".")+1);
		FileItem fileItem = new FileItem(null,filename,0,true);
		TreePanel treePanel = null;

		if(suffix.equalsIgnoreCase("cpf")){
			fileItem.file = new CheckPointFile(filename);
			// A null filename is how the loader reports a failed read; the item is dropped and
			// nothing is added.
			if(((CheckPointFile)fileItem.file).filename != null){
				fileItem.type = 5;
				treePanel = new TreePanel(fileItem,me);
			} else {
				fileItem = null;
			}
		} else if(suffix.equalsIgnoreCase("pdb") || suffix.equalsIgnoreCase("ent")){
			fileItem.file = new PdbFile(filename);
			if(((PdbFile)fileItem.file).filename != null){
				fileItem.type = 4;
				treePanel = new TreePanel(fileItem,me);
			} else {
				fileItem = null;
			}
		} else if(suffix.equalsIgnoreCase("mdl") || suffix.equalsIgnoreCase("mol")){
			fileItem.file = new MDLFile(filename);
			if(((MDLFile)fileItem.file).filename != null){
				fileItem.type = 7;
				treePanel = new TreePanel(fileItem,me);
			} else {
				fileItem = null;
			}
		} else if(suffix.equalsIgnoreCase("mol2")){
			MOL2File mol2File = new MOL2File(filename);
			fileItem.file = mol2File;
			if(((MOL2File)fileItem.file).filename != null){
				fileItem.type = 6;
				// A MOL2 that carries grid data gets no tree panel, but it is still added to
				// fileList below.
				if(mol2File.gridFile == 0) {
					treePanel = new TreePanel(fileItem,me);
				}
			} else {
				fileItem = null;
			}
		} else if(suffix.equalsIgnoreCase("den") || suffix.equalsIgnoreCase("map") || suffix.equalsIgnoreCase("esp")){
			GridFile gridFile = new GridFile(filename);
			fileItem.file = gridFile;
			if(((GridFile)fileItem.file).filename != null){
				if(suffix.equalsIgnoreCase("den")){
					fileItem.type = 0;
					fileItem.isosurfaceValue = new IsosurfaceValue(gridFile.isosurfaceValue,DisplayPreference.densityColor,null,0);
				 } else if(suffix.equalsIgnoreCase("esp")){
				 	fileItem.type = 1;
				 	fileItem.isosurfaceValue = new IsosurfaceValue(gridFile.isosurfaceValue,null,null,0);
				 	// ESP maps get a fixed symmetric range with the surface at the upper bound.
				 	// MAP files get the same range but keep the file's own value.
				 	fileItem.isosurfaceValue.minValue = -0.02f;
				 	fileItem.isosurfaceValue.maxValue = 0.02f;
				 	fileItem.isosurfaceValue.value = 0.02f;
				 } else if(suffix.equalsIgnoreCase("map")){
				 	fileItem.type = 2;
				 	fileItem.isosurfaceValue = new IsosurfaceValue(gridFile.isosurfaceValue,null,null,0);
				 	fileItem.isosurfaceValue.minValue = -0.02f;
					fileItem.isosurfaceValue.maxValue = 0.02f;
				} else {
					fileItem.type = 1;
				}
				
				IsosurfaceValueWindow isosurfaceValueWindow = new IsosurfaceValueWindow(me,fileItem);
				isosurfaceValueWindow.setVisible(true);
				fileItem.isosurfaceValueWindow = isosurfaceValueWindow;
				setDefaultCursor();
			} else {
				fileItem = null;
			}
		} else if(suffix.equalsIgnoreCase("efv")) {
			// No filename check here, so an EFV item is always added.
			fileItem.file = new ElectricFieldFile(filename);
			fileItem.type = 12;
			fileItem.electricFieldAssignValue = new ElectricFieldAssignValue();
			
			ElectricFieldAssignWindow electricFieldAssignWindow = new ElectricFieldAssignWindow(me,fileItem);
			electricFieldAssignWindow.setVisible(true);
			fileItem.electricFieldAssignWindow = electricFieldAssignWindow;
			setDefaultCursor();
		} else if(suffix.equalsIgnoreCase("mo")){
			MoFile moFile = new MoFile(filename);
			fileItem.type = 3;
			fileItem.file = moFile;
			fileItem.isosurfaceValue = new IsosurfaceValue(moFile.isosurfaceValue,DisplayPreference.moMinusColor,DisplayPreference.moPlusColor,0);
			// Only the previous MO graph window is hidden, so a single one is shown at a time.
			if(moGraphWindow != null) moGraphWindow.setVisible(false);
			moGraphWindow = new MoGraphWindow(me,fileItem);
			moGraphWindow.setVisible(true);
			setDefaultCursor();
		} else if(suffix.equalsIgnoreCase("cub") || suffix.equalsIgnoreCase("cube")) {
			// Cancel is hidden, so the user must pick a cube type before loading.
			BaseDialog dialog = new BaseDialog(me,new CubeFileTypePanel(),MyResourceBundle.getResourceString("CubeFileYypeDialog.Title"));
			dialog.setCancelVisible(false);
			dialog.setVisible(true);
			CubeFileTypePanel panel = (CubeFileTypePanel)dialog.getPanel();
			
			int fileType = panel.getFileType();
			GaussianCubeFile gaussianCubeFile = new GaussianCubeFile(filename,fileType,panel.getAtom(),panel.getGrid());
			fileItem.type = fileType;
			fileItem.file = gaussianCubeFile;
			treePanel = new TreePanel(fileItem,me);
			// Type 10 is shown like an MO, with plus and minus colours and a 0.05 default. Other
			// types are shown as density with 0.001.
			if(fileType == 10) {
				gaussianCubeFile.isosurfaceValue = 0.05f;
				fileItem.isosurfaceValue = new IsosurfaceValue(gaussianCubeFile.isosurfaceValue,DisplayPreference.moMinusColor,DisplayPreference.moPlusColor,0);
				if(moGraphWindow != null) moGraphWindow.setVisible(false);
				moGraphWindow = new MoGraphWindow(me,fileItem);
				moGraphWindow.setVisible(true);
				setDefaultCursor();
			} else {
				gaussianCubeFile.isosurfaceValue = 0.001f;
				fileItem.isosurfaceValue = new IsosurfaceValue(gaussianCubeFile.isosurfaceValue,DisplayPreference.densityColor,null,0);
				
				IsosurfaceValueWindow isosurfaceValueWindow = new IsosurfaceValueWindow(me,fileItem);
				isosurfaceValueWindow.setVisible(true);
				fileItem.isosurfaceValueWindow = isosurfaceValueWindow;
				setDefaultCursor();
			}
			
		} else if(suffix.equalsIgnoreCase("xyz")) {
			fileItem.file = new XyzFile(filename);
			if(((XyzFile)fileItem.file).filename != null){
				fileItem.type = 11;
				treePanel = new TreePanel(fileItem,me);
			} else {
				fileItem = null;
			}

		} else if(suffix.equalsIgnoreCase("trj") || suffix.equalsIgnoreCase("tj2") || suffix.equalsIgnoreCase("trj2") || suffix.equalsIgnoreCase("tr2")) {
			TrajectoryFile trajectoryFile = new TrajectoryFile(filename,fileItem);
			fileItem.file = trajectoryFile;
			if(trajectoryFile.filename != null){
				fileItem.type = 13;
				// Only trajectory types 0 to 3 get a tree panel. For other types treePanel stays
				// null and createNode adds no tab.
				if(trajectoryFile.type == 0 || trajectoryFile.type == 2 || trajectoryFile.type == 1 
					|| trajectoryFile.type == 3) {
					treePanel = new TreePanel(fileItem,me);
				}
			} else {
				fileItem = null;
			}
		} else {
			addMessageln("Unknown file type.("+filename+")");
			setDefaultCursor();
			return false;
		}
		
		if(fileItem != null){
			addMessageln("open file.("+fileItem.fullname+")");
			fileList.add(fileItem);
			
			// Runs after the add, so the new file counts toward the shared centre and scale.
			calcCoordInfo();
			sceneViewer.setScale(coordInfo.scale);
			sceneViewer.setViewPoint("front");
			// MO files are shown through the MO graph window only
			if(fileItem.type != 3){
				createNode(fileItem,treePanel);
				
				// Set up after createNode, which replaces the scene graph that the trajectory text
				// is added to.
				if(suffix.equalsIgnoreCase("trj") || suffix.equalsIgnoreCase("tj2") || suffix.equalsIgnoreCase("tr2") || suffix.equalsIgnoreCase("trj2")) {
					trajectoryControlWindow = new TrajectoryControlWindow(this,fileItem);
					trajectoryControlWindow.setVisible(true);
					((TrajectoryFile)fileItem.file).setTrajectoryControlWindow(trajectoryControlWindow);
					sceneViewer.createTrajectoryText((TrajectoryFile)fileItem.file);
				}
			}
			
		} else {
			setDefaultCursor();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Rebuilds the structure and isosurface roots on every call. A tab is added only when there is
	 * a panel and the file is not a MOL2 with gridFile equal to 1.
	 */
	public void createNode(FileItem fileItem,TreePanel treePanel){
		setWaitCursor();
		moRootNode = createStructureNode();
		sceneViewer.setSceneGraph(moRootNode);
		isoRootNode = createIsosurfaceNode();
		sceneViewer.addNode(isoRootNode);        
		
		if((fileItem.type != 6 || ((MOL2File)(fileItem.file)).gridFile != 1) && treePanel != null){
			treeTabPanel.addTab(fileItem.filename,treePanel);
			setDirectionDisplay();
			fileItem.treePanel = treePanel;
		}
		
		setDefaultCursor();
	}

	/**
	 * Writes ATOM then HETATM records for each chain of every file that has a PDB view, skipping
	 * cut atoms. Serial numbers run on across files. ".pdb" is appended only when the path has no
	 * dot at all. Errors go to the message area.
	 */
	public void savePdbFile(String filename){
		
		setWaitCursor();
		
		if(filename.lastIndexOf(".")==-1) filename = filename.concat(".pdb");
		try {
			FileOutputStream out = new FileOutputStream(filename);
			PrintStream p = new PrintStream(out);
			Date date = new Date();
			
			
			
			int serialNo = 0;
			int numberOfRemark = 0;

			int pt = -1;

			Transform3D fragmentTransform = new Transform3D();
			Matrix4d fragmentMatrix = new Matrix4d();
			Transform3D atomTransform = new Transform3D();
			Transform3D transform = new Transform3D();
			
			DecimalFormat formatter = new DecimalFormat("###0.000");
			DecimalFormat occ = new DecimalFormat("##0.00");
			DecimalFormat atomNumFormatter = new DecimalFormat("#####");

			for(int i=0; i<fileList.size(); i++){

				FileItem fileItem = (FileItem)fileList.get(i);
				PdbFile molecule = fileItem.getPdbFile();

				if(molecule != null){

					p.print("REMARK Original file : "+fileItem.fullname+"\n");
								
					fileItem.transformGroup.getTransform(fragmentTransform);

					Vector chainVector = molecule.chains;

					for(int chainId=0; chainId<chainVector.size(); chainId++){
					
						int residueSize = 0;
						
						ChainData chain = (ChainData)chainVector.get(chainId);
						
						for(int sortedArranged=0; sortedArranged<2; sortedArranged++){
							Vector groupVector = null;
							String str = null;
							if(sortedArranged == 0){
								groupVector = chain.atomTable;
								str = "ATOM  ";
							} else {
								groupVector = chain.hemTable;
								str = "HETATM";
							}

							for(int groupId=0; groupId<groupVector.size(); groupId++){
							
								AtomData atom = (AtomData)groupVector.get(groupId);
					         
								if(!atom.cutFlag){
									residueSize++;

									int residueNo = atom.residueNo;

									serialNo++;
										
									// apply the file's current transform to the atom position
									atomTransform.setTranslation(new Vector3f(atom.coordX-fileItem.coordInfo.xcenter+coordInfo.xcenter,atom.coordY-fileItem.coordInfo.ycenter+coordInfo.ycenter,atom.coordZ-fileItem.coordInfo.zcenter+coordInfo.zcenter));

									// Worked case: atom x 5, global xcenter 10, identity fragment
									// transform. The translation is 5-c+10, m03 equals that value,
									// and adding back c gives 15.
									transform.mul(fragmentTransform,atomTransform);
									transform.get(fragmentMatrix);

									float x = (float)fragmentMatrix.m03+fileItem.coordInfo.xcenter;
									float y = (float)fragmentMatrix.m13+fileItem.coordInfo.ycenter;
									float z = (float)fragmentMatrix.m23+fileItem.coordInfo.zcenter;

									p.print(str);
									p.print(FillSpace.front(atomNumFormatter.format(serialNo),5)+" ");

									// A name starting with a digit fills all four name columns;
									// any other name gets a leading space and three columns.
									if(Character.isDigit(atom.allAtomName.trim().charAt(0))) {
										p.print(FillSpace.back(atom.allAtomName,4));
									} else {
										p.print(" "+FillSpace.back(atom.allAtomName,3));
									}

									p.print(atom.altLoc);
									p.print(FillSpace.back(atom.residueName,3)+" ");
									// Atoms from CPF input are written with a blank chain column.
									if(atom.chain.equals("CPF")) p.print(" "); else p.print(atom.chain);
									p.print(FillSpace.front(atomNumFormatter.format(residueNo),4));
									if(atom.iCode != null){
										p.print(atom.iCode+"   ");
									} else {
										p.print("    ");
									}
									p.print(FillSpace.front(formatter.format(x),8));
									p.print(FillSpace.front(formatter.format(y),8));
									p.print(FillSpace.front(formatter.format(z),8));
									// A zero occupancy or B-factor is left blank rather than
									// printed as 0.00.
									if(atom.occupancy==0.0f){
										p.print("      ");
									} else {
										p.print(FillSpace.front(occ.format(atom.occupancy),6));
									}
									
									if(atom.tempFactor==0.0f){
										p.print("      ");
									} else {
										p.print(FillSpace.front(occ.format(atom.tempFactor),6));
									}
														
									p.print("      ");
									p.print(FillSpace.front(atom.segID,4));
																		
									p.print(atom.element);
									
									p.print(atom.charge);
									
									p.print("\n");
								}
							}
						}
						// TER is written only for chains that produced at least one record.
						if(residueSize != 0){
							p.print("TER   \n");
						}
					}
			
				}
			}
			
			p.close();
		} catch (Exception e) {
			addMessageln("Save failed !! \n"+e.getMessage());
			setDefaultCursor();
			return;
		}
		addMessageln("Save PDB file("+filename+")");
		
		setDefaultCursor();
	}

	/**
	 * Writes one Gaussian job section per file of type 4, 5, 6 or 7, with a fixed route line and
	 * checkpoint name. Each atom line names its coordinate variables, and their values follow
	 * under Variables.
	 */
	public void saveGaussianFile(String filename){
		
		setWaitCursor();
		
		if(filename.lastIndexOf(".")==-1) filename = filename.concat(".gjf");
		try {
			FileOutputStream out = new FileOutputStream(filename);
			PrintStream p = new PrintStream(out);
			Date date = new Date();

			p.print("%chk=test.chk\n");
			p.print("#HF/6-31G(d,p) POPT=(MaxCycle=100) SCF=TIGHT\n");

			DecimalFormat formatter = new DecimalFormat("###0.000000");
			DecimalFormat atomNumFormatter = new DecimalFormat("000");
			
			
			

			int serialNo = 0;
			int numberOfRemark = 0;

			int pt = -1;

			Transform3D fragMat = new Transform3D();
			Matrix4d di = new Matrix4d();
			Transform3D t = new Transform3D();
			Transform3D tagl = new Transform3D();

			String buff = new String();
			
			PdbFile pdbFile = null;
			
			for(int i=0; i<fileList.size(); i++){
				FileItem fileItem = (FileItem)fileList.get(i);
				// Files other than CPF are written as neutral singlets.
				int charge = 0;
				int multiplicity = 1;
				if(fileItem.type == 4){
					pdbFile = (PdbFile)fileItem.file;
				} else if(fileItem.type == 5){
					CheckPointFile cpfFile = (CheckPointFile)fileItem.file;
					pdbFile = cpfFile.pdbFile;

					// charge = total nuclear charge minus the electrons of all fragments
					int atomicNumberSum = 0;
					for(int j=0; j<cpfFile.cpfAtomDatas.size(); j++){
						atomicNumberSum += AtomInfoTable.getInfo(((CpfAtomData)cpfFile.cpfAtomDatas.get(j)).atomName).no;
					}
					int electronSum = 0;
					for(int j=0; j<cpfFile.numberOfElectronInFragment.length; j++){
						electronSum += cpfFile.numberOfElectronInFragment[j];
					}
					// Example: atomic numbers summing to 10 with 10 fragment electrons give charge
					// 0. An empty elecState throws at charAt(0) and ends the save through the
					// catch.
					charge = atomicNumberSum - electronSum;
					if(cpfFile.elecState.charAt(0) == 'T'){
						multiplicity = 3;
					} else if(cpfFile.elecState.charAt(0) == 'D'){
						multiplicity = 2;
					}
					
				} else if(fileItem.type == 6){
					pdbFile = ((MOL2File)fileItem.file).pdbFile;
				} else if(fileItem.type == 7){
					pdbFile = ((MDLFile)fileItem.file).pdbFile;
				} else {
					continue;
				}
				
				
				p.print("\n"+pdbFile.filename+"\n\n");

				p.print(" "+charge+" "+multiplicity+"\n");

				fileItem.transformGroup.getTransform(fragMat);

				Vector chainVector = pdbFile.chains;

				int atomData = 0;

				for(int chainId=0; chainId<chainVector.size(); chainId++){
				
					ChainData chain = (ChainData)chainVector.get(chainId);
					

					for(int sortedArranged=0; sortedArranged<2; sortedArranged++){
						Vector groupVector = null;
						if(sortedArranged == 0){
							groupVector = chain.atomTable;
						} else {
							groupVector = chain.hemTable;
						}
	
						for(int groupId=0; groupId<groupVector.size(); groupId++){
						
							AtomData atom = (AtomData)groupVector.get(groupId);
				         
							if(!atom.cutFlag){
								atomData++;
								
								int residue = atom.residueNo;
	
								serialNo++;
									
								t.setTranslation(new Vector3f(atom.coordX-fileItem.coordInfo.xcenter+coordInfo.xcenter,atom.coordY-fileItem.coordInfo.ycenter+coordInfo.ycenter,atom.coordZ-fileItem.coordInfo.zcenter+coordInfo.zcenter));
	
	
								tagl.mul(fragMat,t);
								tagl.get(di);
	
								float x = (float)di.m03+fileItem.coordInfo.xcenter;
								float y = (float)di.m13+fileItem.coordInfo.ycenter;
								float z = (float)di.m23+fileItem.coordInfo.zcenter;
	
								// Numbering restarts at 1 for each file and is zero padded, so 7
								// becomes 007. From 1000 the name grows to four digits.
								String number = atomNumFormatter.format(atomData);

								p.print("  "+FillSpace.back(atom.atomName,2)+" 0 ");
								p.print("x"+number+" y"+number+" z"+number+"\n");
								buff = buff.concat(" x"+number+"="+FillSpace.front(formatter.format(x),10)+"\n");
								buff = buff.concat(" y"+number+"="+FillSpace.front(formatter.format(y),10)+"\n");
								buff = buff.concat(" z"+number+"="+FillSpace.front(formatter.format(z),10)+"\n");
							}
						}
					}
				}

				p.print(" Variables:\n");
				p.print(buff);
				// Cleared so the next file's Variables block holds only its own atoms.
				buff = new String();

				p.print(" Constants:\n");
			}
			
			
			p.close();
		} catch (Exception e) {
			addMessageln("Save failed !! \n"+e.getMessage());
			setDefaultCursor();
			return;
		}
		addMessageln("Save Gaussian input file("+filename+")");
		
		setDefaultCursor();
	}

}
