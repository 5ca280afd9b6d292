/*
 * Holds one loaded file together with its display state: its name, numeric type code, parsed
 * object, Java 3D nodes and isosurface or electric-field settings. `getPdbFile` uses the type code
 * to reach the `PdbFile` inside the parsed object, and `calcNewCoord` uses that together with the
 * transform group stored by `setPdbFileInfo` to write moved atom positions back. The copy
 * constructor shares most references but makes new value objects for the isosurface and field
 * settings.
 */
package QuavoRia.Viewer;

import QuavoRia.QuavoRiaFile.CheckPointFile;
import QuavoRia.QuavoRiaFile.TrajectoryFile;
import QuavoRia.Common.AtomData;
import QuavoRia.Common.ChainData;
import QuavoRia.Common.GaussianCubeFile;
import QuavoRia.Common.MDLFile;
import QuavoRia.Common.MOL2File;
import QuavoRia.Common.PdbFile;
import QuavoRia.Common.XyzFile;
import QuavoRia.Display.ElectricFieldAssignValue;
import QuavoRia.Display.IsosurfaceValue;
import QuavoRia.Structure.CoordInfo;

import java.util.Vector;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

public class FileItem{
    public  String filename; // file name (not include path info)
    public  String fullname; // full path name
    public  int    type;     // file type
    public  boolean visible; // visible or not
    public  Object file;     // master data for display
    public  CoordInfo coordInfo;
    public  TransformGroup transformGroup;
    public  Switch directionAxisRoot;
    public  BranchGroup directionAxisBrRoot;
    public  BranchGroup sectionFileRootNode;
    public  SimpleKeyBehavior keyBehavior;
    public  IsosurfaceValue isosurfaceValue;
    public  IsosurfaceValueWindow isosurfaceValueWindow;
    public  ElectricFieldAssignValue electricFieldAssignValue;
    public  ElectricFieldAssignWindow electricFieldAssignWindow;
    public  TreePanel treePanel;

    public FileItem(Object file, String fullname, int type, boolean visible){
	// Backslashes are turned into slashes before the last separator is found, so "C:\data\a.pdb"
	// and "/data/a.pdb" both give "a.pdb"; `fullname` keeps the original separators.
	String tempname = new String(fullname);
	this.file=file;
	tempname=tempname.replace('\\','/');
	if (tempname.lastIndexOf("/")!=-1)
	    tempname=tempname.substring(tempname.lastIndexOf("/")+1);
	this.filename=tempname;
	this.fullname=new String(fullname);
	this.type=type;
	this.visible=visible;
    }
    /**
     * Must be called before `calcNewCoord`, which reads the transform from `transformGroup`.
     */
    public void setPdbFileInfo(TransformGroup transformGroup, Switch directionAxisRoot, BranchGroup directionAxisBrRoot, SimpleKeyBehavior keyBehavior){
	this.transformGroup=transformGroup;
	this.directionAxisRoot=directionAxisRoot;
	this.directionAxisBrRoot=directionAxisBrRoot;
	this.keyBehavior=keyBehavior;
    }
    /**
     * The windows and the tree panel are not copied and stay null in the new item.
     */
    public FileItem(FileItem fileItem){
	this.filename=fileItem.filename;
	this.fullname=fileItem.fullname;
	this.file=fileItem.file;
	this.type=fileItem.type;
	this.visible=fileItem.visible;
	this.coordInfo=fileItem.coordInfo;
	this.transformGroup=fileItem.transformGroup;
	this.directionAxisRoot=fileItem.directionAxisRoot;
	this.directionAxisBrRoot=fileItem.directionAxisBrRoot;
	this.keyBehavior=fileItem.keyBehavior;
	this.sectionFileRootNode=fileItem.sectionFileRootNode;
	if (fileItem.isosurfaceValue!=null){
	    this.isosurfaceValue=new IsosurfaceValue(fileItem.isosurfaceValue);
	}
	if (fileItem.electricFieldAssignValue!=null){
	    this.electricFieldAssignValue=new ElectricFieldAssignValue(fileItem.electricFieldAssignValue);
	}
    }
    /**
     * For each chain, atoms in `atomTable` and then `hemTable` are moved by the group's current
     * transform and written to x, y and z. The original coordX/Y/Z are left unchanged, so repeated
     * calls do not accumulate.
     */
    public void calcNewCoord(QuavoRiaViewer viewer){
	Transform3D t3d = new Transform3D();
	Transform3D t3dAtom = new Transform3D();
	Matrix4d m4d = new Matrix4d();
	Transform3D t3dXYZ = new Transform3D();
	Transform3D t3dA = new Transform3D();
	Vector3d translate = new Vector3d();
	PdbFile pdbFile=getPdbFile();
	CoordInfo coord=viewer.getCoordInfo();
	transformGroup.getTransform(t3d);
	Vector chains = pdbFile.chains;
	for (int chainNum=0; chainNum<chains.size(); chainNum++){
	    ChainData chain=(ChainData)chains.get(chainNum);
	    Vector atoms = null;
	    for (int loop=0; loop<2; loop++){
		if (loop==0){
		    atoms = chain.atomTable;
		} else {
		    atoms = chain.hemTable;
		}
		for(int i=0; i<atoms.size(); i++){
		    AtomData atom = (AtomData)atoms.get(i);
		    //calculate new coordinate
		    translate.set(atom.coordX, atom.coordY, atom.coordZ);
		    t3dXYZ.setTranslation(translate);
		    // The translation column of transform times atom translation is the transformed atom
		    // position, e.g. an identity transform with atom (1,2,3) and center (10,0,0) gives
		    // x=11, y=2, z=3.
		    t3dA.mul(t3d,t3dXYZ);
		    t3dA.get(m4d);
		    // The viewer's center is added back to the translation column.
		    atom.x=(float)m4d.m03+coord.xcenter;
		    atom.y=(float)m4d.m13+coord.ycenter;
		    atom.z=(float)m4d.m23+coord.zcenter;
		}
	    }
	}
    }
    public PdbFile getPdbFile(){
	// Type codes not listed below, such as 12, leave this null; `calcNewCoord` needs a type that
	// maps to a file.
	PdbFile pdbFile=null;
	if(type==4){//pdb file
	    pdbFile=(PdbFile)file;
	} else if(type==5){//dat file
	    pdbFile=((CheckPointFile)file).pdbFile;
	} else if(type==6){//mol2 file
	    pdbFile=((MOL2File)file).pdbFile;
	} else if(type==7){//mdl file
	    pdbFile=((MDLFile)file).pdbFile;
	} else if(type==8 || type==9 || type==10){//cube file
	    pdbFile=((GaussianCubeFile)file).pdbFile;
	} else if(type==11){//xyz file
	    pdbFile=((XyzFile)file).pdbFile;
	} else if(type==13){//trajectory file
	    // Trajectory files supply their structure through a method call, unlike the other types,
	    // which use a field.
	    pdbFile=((TrajectoryFile)file).getPdbFile();
	}
	return pdbFile;
    }
}
