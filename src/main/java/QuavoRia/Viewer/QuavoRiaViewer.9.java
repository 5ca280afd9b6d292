package QuavoRia.Viewer;

import QuavoRia.QuavoRiaFile.CheckPointFile;
import QuavoRia.Common.AtomData;
import QuavoRia.Common.BaseDialog;
import QuavoRia.Common.BaseWindow;
import QuavoRia.Common.ChainData;
import QuavoRia.Common.PdbFile;
import QuavoRia.Common.ResidueData;
import QuavoRia.Display.ColorMap;
import QuavoRia.Structure.CoordInfo;
import QuavoRia.Structure.SelectionData;
import QuavoRia.Tool.FillSpace;
import QuavoRia.Tool.MyRadioButtonMenuItem;

import com.sun.j3d.utils.geometry.Cone;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.Vector;
import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Font3D;
import javax.media.j3d.FontExtrusion;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.OrientedShape3D;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Text3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.JTabbedPane;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class QuavoRiaViewer extends BaseWindow {
    private JTabbedPane treeTabPanel; // one TreePanel tab per opened file

    // Selection
    private MyRadioButtonMenuItem atomSelectionMenu;
    private MyRadioButtonMenuItem residueSelectionMenu;

    private Vector fileList = new Vector();

    public CoordInfo coordInfo;

    private int moColor = 1;
    private int selectionMode = 3; // 2: residue, 3: atom

    // non-zero while a distance/interaction/angle/dihedral pick is active
    private int distanceFlag = 0;
    private int interactionFlag = 0;
    private int angleFlag = 0;
    private int dihedralFlag = 0;

    private Vector selectionList = new Vector();

    private BaseDialog overlayDialog = null;
    private OverlayPanel overlayPanel = null;

    private BaseDialog interactionEnergyManyToOneDialog = null;
    private InteractionEnergyManyToOnePanel interactionEnergyManyToOnePanel = null;

    /**
     * Unlike addSelection, this calls clearHighlightSelection before adding, so it starts a new
     * selection rather than extending one. Type 2 means residue mode and any other type falls back
     * to atom mode.
     */
    public void setSelection(SelectionData sd) {
	if (sd.type == 2) {
	    residueSelectionMenu.setSelected(true);
	    selectionMode = 2;
	} else {
	    atomSelectionMenu.setSelected(true);
	    selectionMode = 3;
	}
	clearHighlightSelection(true);
	selectionList.add(sd);
    }
    public void addSelection(SelectionData sd) {
	if (sd.type == 2) {
	    residueSelectionMenu.setSelected(true);
	    selectionMode = 2;
	} else {
	    atomSelectionMenu.setSelected(true);
	    selectionMode = 3;
	}
	selectionList.add(sd);
    }

    /**
     * Any mode other than 2 is treated as atom mode 3, keeping the menu and selectionMode in step.
     */
    public void setSelectionMode(int mode) {
	if (mode == 2) {
	    residueSelectionMenu.setSelected(true);
	    selectionMode = 2;
	} else {
	    atomSelectionMenu.setSelected(true);
	    selectionMode = 3;
	}
    }

    // Builds the x, y, z axis indicator: colored lines, cone arrow heads and labels
    private BranchGroup createDirectionNode(CoordInfo coordInfo,
	                                    FileItem fi) {
	coordInfo = fi.coordInfo;                              
	BranchGroup bgDirection = new BranchGroup();
	// ALLOW_DETACH lets this group be removed from a live scene graph when the indicator is
	// rebuilt or dropped.
	bgDirection.setCapability(BranchGroup.ALLOW_DETACH);
	bgDirection.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
	bgDirection.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
	bgDirection.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);

	// CHILD_NONE means the indicator starts hidden. The switch read and write capabilities let the
	// caller show it with setWhichChild after the scene is live.
	Switch swDirection = new Switch(Switch.CHILD_NONE);
	swDirection.setCapability(Switch.ALLOW_CHILDREN_EXTEND);
	swDirection.setCapability(Switch.ALLOW_CHILDREN_WRITE);
	swDirection.setCapability(Switch.ALLOW_SWITCH_READ);
	swDirection.setCapability(Switch.ALLOW_SWITCH_WRITE);


	Transform3D t3d;
	t3d = new Transform3D();

	TransformGroup tgDirection = new TransformGroup();

	Color3f directionColor0 = new Color3f(Color.orange);
	Color3f directionColor1 = new Color3f(Color.magenta);
	Color3f directionColor2 = new Color3f(Color.cyan);
	float wdt = 1.0f;
	float len = 0.8f * wdt;
	LineArray la0 = new LineArray(6, LineArray.COORDINATES |
	                                  LineArray.COLOR_3);
	la0.setCoordinate(0, new Point3f(-wdt,  0.0f, 0.0f));		  
	la0.setCoordinate(1, new Point3f(wdt, 0.0f, 0.0f));
	la0.setCoordinate(2, new Point3f(0.0f, -wdt,  0.0f));
	la0.setCoordinate(3, new Point3f(0.0f,  wdt, 0.0f));
	la0.setCoordinate(4, new Point3f(0.0f, 0.0f, -wdt));
	la0.setCoordinate(5, new Point3f(0.0f, 0.0f,  wdt));

	la0.setColor(0, directionColor0);
	la0.setColor(1, directionColor0);
	la0.setColor(2, directionColor1);
	la0.setColor(3, directionColor1);
	la0.setColor(4, directionColor2);
	la0.setColor(5, directionColor2);

	LineAttributes ls;
	// Width 2 and antialiasing on for the axis lines.
	ls = new LineAttributes(2, LineAttributes.PATTERN_SOLID, true);
	Appearance a0 = new Appearance();
	a0.setLineAttributes(ls);

	Shape3D shape0 = new Shape3D(la0, a0);
	// Axis parts are made unpickable so clicks for distance, angle or selection picks never hit
	// the indicator.
	shape0.setPickable(false);
	tgDirection.addChild(shape0);

	Appearance a0_0;
	a0_0 = new Appearance();
	// All four material colours are the same, including emissive, so each cone keeps its axis
	// colour whatever the lighting.
	a0_0.setMaterial(new Material(directionColor0,
		                      directionColor0,
		                      directionColor0,
		                      directionColor0,
		                      100));

	Appearance a0_1;
	a0_1 = new Appearance();
	a0_1.setMaterial(new Material(directionColor1,
		                      directionColor1,
		                      directionColor1,
		                      directionColor1,
		                      100));

	Appearance a0_2;
	a0_2 = new Appearance();
	a0_2.setMaterial(new Material(directionColor2,
		                      directionColor2,
		                      directionColor2,
		                      directionColor2,
		                      100));

	float cBt = 0.1f;
	float cLen = 0.4f;

	// + X
	t3d = new Transform3D();
	t3d.rotZ(-Math.PI / 2.0);
	// Cone builds along +Y centred on its origin, so rotZ(-PI/2) turns it to +X. Centred at len =
	// 0.8 with height cLen = 0.4, it spans 0.6 to 1.0, putting the tip at the line end wdt = 1.0.
	t3d.setTranslation(new Vector3f(len, 0.0f, 0.0f));
	TransformGroup tg0 = new TransformGroup(t3d);
	Cone cone0 = new Cone(cBt, cLen);
	cone0.setAppearance(a0_0);
	cone0.setPickable(false);
	tg0.addChild(cone0);
	tgDirection.addChild(tg0);
		  
	// - X
	t3d = new Transform3D();
	t3d.rotZ(Math.PI / 2.0);
	t3d.setTranslation(new Vector3f(-len, 0.0f, 0.0f));
	tg0 = new TransformGroup(t3d);
	cone0 = new Cone(cBt, cLen);
	cone0.setAppearance(a0_0);
	cone0.setPickable(false);
	tg0.addChild(cone0);
	tgDirection.addChild(tg0);
		  
	// + Y
	t3d = new Transform3D();
	// The cone's own axis is already +Y, so only a translation is needed here.
	t3d.setTranslation(new Vector3f(0.0f, len, 0.0f));
	tg0 = new TransformGroup(t3d);
	cone0 = new Cone(cBt, cLen);
	cone0.setAppearance(a0_1);
	cone0.setPickable(false);
	tg0.addChild(cone0);
	tgDirection.addChild(tg0);
		  
	// - Y
	t3d = new Transform3D();
	// A half turn about X flips the +Y cone to point along -Y.
	t3d.rotX(Math.PI * 1.0);
	t3d.setTranslation(new Vector3f(0.0f, -len, 0.0f));
	tg0 = new TransformGroup(t3d);
	cone0 = new Cone(cBt, cLen);
	cone0.setAppearance(a0_1);
	cone0.setPickable(false);
	tg0.addChild(cone0);
	tgDirection.addChild(tg0);
		  
	// + Z
	t3d = new Transform3D();
	// A quarter turn about X carries the +Y cone axis onto +Z; the negative angle below carries it
	// onto -Z.
	t3d.rotX(Math.PI / 2.0);
	t3d.setTranslation(new Vector3f(0.0f, 0.0f, len));
	tg0 = new TransformGroup(t3d);
	cone0 = new Cone(cBt, cLen);
	cone0.setAppearance(a0_2);
	cone0.setPickable(false);
	tg0.addChild(cone0);
	tgDirection.addChild(tg0);
		  
	// - Z
	t3d = new Transform3D();
	t3d.rotX(-Math.PI / 2.0);
	t3d.setTranslation(new Vector3f(0.0f, 0.0f, -len));
	tg0 = new TransformGroup(t3d);
	cone0 = new Cone(cBt, cLen);
	cone0.setAppearance(a0_2);
	cone0.setPickable(false);
	tg0.addChild(cone0);
	tgDirection.addChild(tg0);
		  
	float fontScale = 0.4f;
	// The font is built at size 1 and sized only by fontScale. Changing the font size here also
	// moves the labels relative to the arrows.
	Font3D f3dDirection = new Font3D(new Font("Century Gothic", 0, 1),
                                         new FontExtrusion());

	// axis end labels
	Point3f labelPoint0X = new Point3f(3.0f, 0.0f-0.4f, 0.0f);
	t3d = new Transform3D();
	t3d.setScale(fontScale);
	TransformGroup labelTG0X = new TransformGroup(t3d);
	Text3D labelText0X = new Text3D(f3dDirection, "x", labelPoint0X);
	// ROTATE_ABOUT_POINT keeps each label turned toward the viewer about its own point, so the
	// text stays readable as the model rotates.
	OrientedShape3D orientedShape0X = new OrientedShape3D(labelText0X,
                                                 a0_0,
	                                         OrientedShape3D.ROTATE_ABOUT_POINT,
	                                         labelPoint0X);
	orientedShape0X.setPickable(false);
	labelTG0X.addChild(orientedShape0X);
	tgDirection.addChild(labelTG0X);

	Point3f labelPoint0Z = new Point3f(-3.0f, 0.0f-0.4f, 0.0f);
	t3d = new Transform3D();
	t3d.setScale(fontScale);
	TransformGroup labelTG0Z = new TransformGroup(t3d);
	Text3D labelText0Z = new Text3D(f3dDirection, "z", labelPoint0Z);
	OrientedShape3D orientedShape0Z = new OrientedShape3D(labelText0Z,
                                                 a0_0,
	                                         OrientedShape3D.ROTATE_ABOUT_POINT,
	                                         labelPoint0Z);
	orientedShape0Z.setPickable(false);
	labelTG0Z.addChild(orientedShape0Z);
	tgDirection.addChild(labelTG0Z);

	Point3f labelPoint1A = new Point3f(0.0f, 3.0f, 0.0f);
	t3d = new Transform3D();
	t3d.setScale(fontScale);
	TransformGroup labelTG1A = new TransformGroup(t3d);
	Text3D labelText1A = new Text3D(f3dDirection, "v", labelPoint1A);
	OrientedShape3D orientedShape1A = new OrientedShape3D(labelText1A,
                                                 a0_1,
	                                         OrientedShape3D.ROTATE_ABOUT_POINT,
	                                         labelPoint1A);
	orientedShape1A.setPickable(false);
	labelTG1A.addChild(orientedShape1A);
	tgDirection.addChild(labelTG1A);

	Point3f labelPoint1B = new Point3f(0.0f, -3.0f, 0.0f);
	t3d = new Transform3D();
	t3d.setScale(fontScale);
	TransformGroup labelTG1B = new TransformGroup(t3d);
	Text3D labelText1B = new Text3D(f3dDirection, "c", labelPoint1B);
	OrientedShape3D orientedShape1B = new OrientedShape3D(labelText1B,
                                                 a0_1,
	                                         OrientedShape3D.ROTATE_ABOUT_POINT,
	                                         labelPoint1B);
	orientedShape1B.setPickable(false);
	labelTG1B.addChild(orientedShape1B);
	tgDirection.addChild(labelTG1B);

	Point3f labelPoint2A = new Point3f(0.0f, 0.0f-0.4f, 3.0f);
	t3d = new Transform3D();
	t3d.setScale(fontScale);
	TransformGroup labelTG2A = new TransformGroup(t3d);
	Text3D labelText2A = new Text3D(f3dDirection, "n", labelPoint2A);
	OrientedShape3D orientedShape2A = new OrientedShape3D(labelText2A,
                                                 a0_2,
	                                         OrientedShape3D.ROTATE_ABOUT_POINT,
	                                         labelPoint2A);
	orientedShape2A.setPickable(false);
	labelTG2A.addChild(orientedShape2A);
	tgDirection.addChild(labelTG2A);

	Point3f labelPoint2B = new Point3f(0.0f, 0.0f-0.4f, -3.1f);
	t3d = new Transform3D();
	t3d.setScale(fontScale);
	TransformGroup labelTG2B = new TransformGroup(t3d);
	Text3D labelText2B = new Text3D(f3dDirection, "b", labelPoint2B);
	OrientedShape3D orientedShape2B = new OrientedShape3D(labelText2B,
                                                 a0_2,
	                                         OrientedShape3D.ROTATE_ABOUT_POINT,
	                                         labelPoint2B);
	orientedShape2B.setPickable(false);
	labelTG2B.addChild(orientedShape2B);
	tgDirection.addChild(labelTG2B);

	swDirection.addChild(tgDirection);
	bgDirection.addChild(swDirection);
	return bgDirection;
		
    }
    

    public void setOverlayDialog(BaseDialog dialog, OverlayPanel panel) {
	// The old dialog is hidden only when clearing with null. Replacing it with another dialog
	// leaves the previous one on screen.
	if (overlayDialog != null) {
	    if (dialog == null) {
		overlayDialog.setVisible(false);
	    }
	}
	overlayDialog = dialog;
	// Dialog and panel must be set together. setOverlayInfo checks only the dialog before calling
	// the panel.
	overlayPanel = panel;
    }

    public void setInteractionManyToManyDialog(BaseDialog dialog, InteractionEnergyManyToManyPanel panel) {
	if (interactionEnergyManyToManyDialog != null) {
	    if (dialog == null) {
		interactionEnergyManyToManyDialog.setVisible(false);
	    }
	}
	interactionEnergyManyToManyDialog = dialog;
	interactionEnergyManyToManyPanel = panel;
    }

    public void setInteractionManyToOneDialog(BaseDialog dialog, InteractionEnergyManyToOnePanel panel) {
	if (interactionEnergyManyToOneDialog != null) {
	    if (dialog == null) {
		interactionEnergyManyToOneDialog.setVisible(false);
	    }
	}
	interactionEnergyManyToOneDialog = dialog;
	interactionEnergyManyToOnePanel = panel;
    }


    private Vector interactionEnergyManyToOneData;

    private BaseDialog interactionEnergyManyToManyDialog = null;
    private InteractionEnergyManyToManyPanel interactionEnergyManyToManyPanel = null;

    // range holds the displayed minimum, maximum and threshold
    public void setInteractionEnergyManyToOneData(Vector data, float[] range) {
	// The data is kept even when no tab is selected. The range is applied only when there is a
	// current tab.
	interactionEnergyManyToOneData = data;
	int index = treeTabPanel.getSelectedIndex();
	if (index == -1) return;
	FileItem fi = ((TreePanel)treeTabPanel.getComponentAt(index)).fileItem;
	// Assumes the current tab holds a CheckPointFile; any other file type throws
	// ClassCastException. range must hold at least three values: min, max, threshold.
	CheckPointFile cf = (CheckPointFile)fi.file;
	cf.displayInteractionEnergyManyMinValue = range[0];
	cf.displayInteractionEnergyManyMaxValue = range[1];
	cf.displayInteractionEnergyManyThreshold = range[2];
	cf.interactionEnergyColorMap = 
	    new ColorMap(range[0], range[1], 0);
    }

    public int getSelectedTabIndex() {
	return treeTabPanel.getSelectedIndex(); 
    }
    
    public PdbFile getPdbFileFromTabIndex(int idx) {
	FileItem fi = null;
	fi = getFileItem(idx);
	// getComponentAt throws for an index outside the open tabs; there is no -1 guard as in
	// getCurrentFileItem.
	return fi.getPdbFile();
    }
	
    public void setOverlayInfo(int frg1, int frg2) {
	if (overlayDialog != null) {
           overlayPanel.setOverlayInfo(frg1, frg2);
	}
    }

    public void setFragmentInfo(int frg) {
	if (interactionEnergyManyToManyDialog != null) {
	    interactionEnergyManyToManyPanel.setFragmentInfo(frg);
	}
	if (interactionEnergyManyToOneDialog != null) {
	    interactionEnergyManyToOnePanel.setFragmentInfo(frg);
	}
    }
    
    public FileItem getFileItem(int index) {
	FileItem fi;

	TreePanel tp = (TreePanel)treeTabPanel.getComponentAt(index);
	fi = tp.fileItem;
	
	return fi;
    }

    public CoordInfo getCoordInfo() {
	return coordInfo;
    }

    public void calcCoordInfo() {
	coordInfo = new CoordInfo();
	// Bounds are recomputed over every open file, not only the current tab.
	coordInfo.setMinMax(fileList);

	// force every file's transform group to be rebuilt
	for(int i = 0; i < fileList.size(); i++) {
            ((FileItem)fileList.get(i)).transformGroup = null;
        }
    }

    public int getMoColor() {
	return moColor;
    }

    public void setDefaultCursor() {
        // A crosshair is shown while any distance, interaction, angle or dihedral pick is pending;
        // otherwise the default cursor is restored.
        if (distanceFlag == 0 && interactionFlag == 0 && angleFlag == 0 && dihedralFlag == 0) {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } else {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        }
    }

    public CheckPointFile getCurrentTabCpfFile() {
	CheckPointFile cpf = null;
	int idx;

	idx = treeTabPanel.getSelectedIndex();
	if (idx < 0) return null;

	// FileItem of the tab currently shown
	TreePanel tp = (TreePanel)treeTabPanel.getComponentAt(idx);
	FileItem fi = tp.fileItem;

	// type 5: check point file
	if (fi.type != 5) {
	    addMessageln("This file has no Interaction Energy data.");
	    return null;
	}

	cpf = (CheckPointFile)fi.file;
	// A checkpoint without interaction energy data also returns null. The Mulliken charge lists
	// therefore need interaction energy data too, even though they never read it.
	if (cpf.interactionEnergy == null) {
	    addMessageln("This file has no Interaction Energy data.");
	    return null;
	}

	return cpf;

    }

    public FileItem getCurrentFileItem() {
	int idx;
	idx = treeTabPanel.getSelectedIndex();
	if (idx < 0) return null;

	// FileItem of the tab currently shown
	TreePanel tp = (TreePanel)treeTabPanel.getComponentAt(idx);
	FileItem fi = tp.fileItem;
	return fi;
    }

    private String getAtomChargeList() {
	CheckPointFile cpf = null;
	ChainData cd;
	AtomData ad;
	String outStr = "";
	PdbFile pdb = null;
	// Six fixed decimals, so a charge of 0.5 prints as 0.500000 and -0.1234 as -0.123400.
	DecimalFormat formatter = new DecimalFormat("0.000000");

	cpf = getCurrentTabCpfFile();
	if (cpf == null) return null;

	pdb = cpf.pdbFile;
		
	outStr += "  atom   residue fragment [au]\n";
		
	Vector at;
	for (int i = 0; i < pdb.chains.size(); i++) {
	    cd = (ChainData)pdb.chains.get(i);
	    at = null;
	    // Pass 0 walks the ordinary atom table and pass 1 the hem table. Both tables must be
	    // non-null even when one of them is empty.
	    for (int tan = 0; tan < 2; tan++) {
		if (tan == 0)
		    at = cd.atomTable;
		else
		    at = cd.hemTable;
		for (int j = 0; j < at.size(); j++) {
		    ad = (AtomData)at.get(j);
		    outStr += ((FillSpace.front(ad.no + "", 4)) + " "
		               + (FillSpace.back(ad.allAtomName, 5))
		               + (FillSpace.back("" + ad.residueName + ad.residueNo, 6))
		               + (FillSpace.front("(" + ad.fragmentNo + ") ", 6))
		               + (FillSpace.front(formatter.format(ad.mulliken), 11))
		               + "\n");
		}
	    }
	}

	return outStr;

    }

    private String getFragmentChargeList() {
	CheckPointFile cpf = null;
	PdbFile pdb = null;
	
	cpf = getCurrentTabCpfFile();
	if (cpf == null) return null;
	pdb = cpf.pdbFile;

	float frgChg[];
	frgChg = new float[cpf.numberOfFragment];
	DecimalFormat formatter = new DecimalFormat("0.000000");
	ChainData cd;
	AtomData ad;
	Vector at;

	// sum the Mulliken charges per fragment
	for (int i = 0; i < pdb.chains.size(); i++) {
	    cd = (ChainData)pdb.chains.get(i);
	    at = null;
	    for (int tan = 0; tan < 2; tan++) {
		if (tan == 0)
		    at = cd.atomTable;
		else
		    at = cd.hemTable;
		for (int j = 0; j < at.size(); j++) {
		    ad = (AtomData)at.get(j);
		    // Fragment numbers are 1-based, so fragment 1 sums into slot 0. A fragmentNo of 0 or
		    // above numberOfFragment throws ArrayIndexOutOfBoundsException. For example, two atoms
		    // of fragment 1 with charges 0.2 and -0.1 give frgChg[0] = 0.1, printed on row "1" as
		    // 0.100000.
		    frgChg[ad.fragmentNo - 1] += ad.mulliken;
		}
	    }
	}

	String outStr = "";
	outStr = " fragment  [au]\n";
	for (int j = 0; j < cpf.numberOfFragment; j++) {
	    outStr += ((FillSpace.front((j+1) + "  ",8))
	               + (FillSpace.front(formatter.format(frgChg[j]),12))
	               + "\n");
	}

	return outStr;

    }

    private String getResidueChargeList() {

	CheckPointFile cpf = null;
	ChainData cd;
	AtomData ad;
	String outStr;

	cpf = getCurrentTabCpfFile();
	if (cpf == null) return null;

	PdbFile pdb = cpf.pdbFile;
		
	ResidueData res;
	outStr = " residue fragment  [au]\n";
		
	Vector at;
	Vector re;

	DecimalFormat formatter = new DecimalFormat("0.000000");
		
	for (int i = 0; i < pdb.chains.size(); i++) {
	    cd = (ChainData)pdb.chains.get(i);
	    at = null;
	    re = null;
	    for (int tan = 0; tan < 2; tan++) {
		if (tan == 0) {
		    at = cd.atomTable;
		    re = cd.residueTable;
		} else {
		    at = cd.hemTable;
		    re = cd.hemResidueTable;
		}
		for (int j = 0; j < re.size(); j++) {
		    float mulk = 0.0f;
		    res = (ResidueData)re.get(j);
		    // startNo and endNo are inclusive positions in the matching atom table, not atom
		    // serial numbers. Residues must index the same table they were taken from:
		    // residueTable with atomTable, hemResidueTable with hemTable.
		    for (int k = res.startNo; k <= res.endNo; k++) {
			ad = (AtomData)at.get(k);
			mulk += ad.mulliken;
		    }
		    outStr += (" "
		               + (FillSpace.back(res.name + res.no, 8))
		               + (FillSpace.front("(" + res.atomData.fragmentNo + ") ", 6))
		               + (FillSpace.front(formatter.format(mulk), 11))
		               + "\n");
		}
	    }
	}

	return outStr;

    }

}
