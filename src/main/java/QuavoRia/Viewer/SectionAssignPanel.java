/*
 * Edits a list of section planes for one grid or cube file and turns each one into a colored cut
 * through the file's values. Each SectionAssignValue in the shared vector holds a plane's center,
 * its orientation and its display settings, plus a Java 3D Switch. Child 0 of that Switch is the
 * movable plane marker and child 1 is the drawn section. The form shows one entry at a time,
 * indexed by currentNo, and changing the selection first writes the form into the old entry, then
 * loads the new one. Slider and text edits move the marker at once, while Draw stores the form and
 * rebuilds every section from the grid.
 */
package QuavoRia.Viewer;

import QuavoRia.QuavoRiaFile.GridFile;
import QuavoRia.Common.GaussianCubeFile;
import QuavoRia.Display.CellTool;
import QuavoRia.Display.FringeNode;
import QuavoRia.Display.IsoLineNode;
import QuavoRia.Display.IsosurfaceValue;
import QuavoRia.Display.SectionAssignNode;
import QuavoRia.Display.SectionAssignValue;
import QuavoRia.Structure.CoordInfo;
import QuavoRia.Tool.GridBagLayoutPanel;
import QuavoRia.Tool.MyButton;
import QuavoRia.Tool.MyComboBox;
import QuavoRia.Tool.MyLabel;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyRadioButton;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Matrix3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * This class displays the panel indicating section parameter.
 * The parameter is 
 * Points for rotation center,Vector indicating direction,
 * Theta and Phai indicating rotation,Some other parameter. 
 * User can switch from the vector mode to the rotation mode.
 */
public class SectionAssignPanel extends GridBagLayoutPanel
{
    /**
     * Supplies the coordinate center that absolute plane centers are measured from when the marker
     * is translated, and receives the section Switches and the file's section root node.
     */
    private QuavoRiaViewer viewer;

    /**
     * The file being sectioned. Its type code selects the grid arrays, the value arrays and the
     * default ranges throughout, and its coordInfo center is what reset and the plane presets
     * restore.
     */
    private FileItem fileItem;

    private JTabbedPane assignTabPanel;

    private JButton addButton, deleteButton ;

    /**
     * Center in file coordinates: the text fields hold the value and the sliders hold it in
     * tenths.
     */
    private JTextField xCenterText,yCenterText,zCenterText;
    private JSlider xCenterSlider, yCenterSlider, zCenterSlider;

    private MyRadioButton rotationRadioButton,vectorRadioButton;

    /**
     * The labels show the current theta, phai and c in degrees. They, not the sliders, are the
     * values saved, and rotation steps are measured against them.
     */
    private MyLabel thetaLabel,phaiLabel,cLabel,transparencyLabel;
    private JTextField xVectorText,yVectorText,zVectorText;
    private JSlider thetaSlider,phaiSlider,cSlider, transparencySlider;
    
    private JTextField minValueText,maxValueText,lineNumText;

    private MyRadioButton onRadioButton,offRadioButton;
    private MyComboBox valueComboBox;

    private MyComboBox sectionNumComboBox,planeComboBox;

    private MyRadioButton fringeRadioButton,lineRadioButton;

    /**
     * Same Vector object as isovalue.sectionAssignValueVector, so entries added or removed here
     * are seen through isovalue too. Index i matches combo item i+1.
     */
    private Vector assignValues;

    /**
     * Index of the entry the form currently shows. It starts at 0 and drops to -1 after the only
     * entry is deleted, which the selection and add handlers test before saving the form.
     */
    private int currentNo;

    /**
     * Supplies the entry list and the potential color table that is passed to every fringe or
     * contour shape.
     */
    private IsosurfaceValue isovalue;
    /**
     * This is the constructor for the section parameter panel.
     * @param viewer parent frame.
     * @param fileItem selected FileItem.
     * @param isovalue holder of the section assign values.
     */
    public SectionAssignPanel(QuavoRiaViewer viewer,FileItem fileItem,IsosurfaceValue isovalue)
    {
	this.viewer = viewer;
        this.fileItem = fileItem;
        this.isovalue = isovalue;
        assignValues = isovalue.sectionAssignValueVector;
        // An empty list still gets one default entry, so that currentNo 0 is valid for
        // setAssignToGui at the end of the constructor.
        if(assignValues.size() == 0){
            SectionAssignValue assignValue = createNewSectionAssignValue();
            assignValues.add(assignValue);
	}

	MyPanel sectionNumPanel = new MyPanel(new FlowLayout(FlowLayout.LEFT));
	sectionNumPanel.add(new JLabel("No."));
	// Combo labels are 1-based: entry 0 shows as "1".
	String[] items = new String[assignValues.size()];
        for(int i=0;i<assignValues.size();i++){
            items[i] = Integer.toString(i+1);
	}
 	sectionNumComboBox = new MyComboBox(items);
	sectionNumPanel.add(sectionNumComboBox);
	sectionNumComboBox.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent ev){
		JComboBox       cb     = (JComboBox)ev.getSource();
		// Only the SELECTED half of the change is handled. The form still holds the previously
		// selected entry at this point, so it is written back to the old index before currentNo
		// moves and the new entry is loaded.
		if(ev.getStateChange() == ItemEvent.SELECTED){
		    // The -1 guard skips the save when no entry is left to write into.
		    if(currentNo >= 0){
			setAssignToVector(currentNo);
			currentNo = cb.getSelectedIndex();
			setAssignToGui(currentNo);
		    }
		}
	    }
	});
	addButton = new JButton(MyResourceBundle.getResourceString("SectionAssignPanel.add"));
	deleteButton = new JButton(MyResourceBundle.getResourceString("SectionAssignPanel.delete"));
	sectionNumPanel.add(addButton);
	sectionNumPanel.add(deleteButton);
	addButton.addActionListener(new addListener(this));
	deleteButton.addActionListener(new deleteListener(this));

        assignTabPanel = new JTabbedPane();
        //tab-1 center movement panel
	GridBagLayoutPanel centerPanel = new GridBagLayoutPanel();
	centerPanel.setBorder(new TitledBorder(MyResourceBundle.getResourceString("SectionAssignPanel.assignPlaneTitle")));
	
	GridBagLayoutPanel centerPanel2 = new GridBagLayoutPanel();
        xCenterText = new JTextField();
	xCenterText.setPreferredSize(new Dimension(50,25));
	yCenterText = new JTextField();
	yCenterText.setPreferredSize(new Dimension(50,25));
	zCenterText = new JTextField();
	zCenterText.setPreferredSize(new Dimension(50,25));

	// Limits in file coordinates, ordered xmin, ymin, zmin, xmax, ymax, zmax, so each axis pairs
	// index a with index a+3.
	float[] minMax = getMinMax();
	
	MyPanel xPos = new MyPanel();
	xPos.add(xCenterText);
	xCenterSlider = createPositionSlider(xCenterText,
					     minMax[0], minMax[3]);
	xPos.add(xCenterSlider);
	
	MyPanel yPos = new MyPanel();
	yPos.add(yCenterText);
	yCenterSlider = createPositionSlider(yCenterText,
					     minMax[1], minMax[4]);
	yPos.add(yCenterSlider);
	
	MyPanel zPos = new MyPanel();
	zPos.add(zCenterText);
	zCenterSlider = createPositionSlider(zCenterText,
					     minMax[2], minMax[5]);
	zPos.add(zCenterSlider);
	
	// Pressing Enter in any center field moves the marker to all three typed coordinates, not only
	// the edited one.
	xCenterText.addActionListener(new returnCenterListener(this));
	yCenterText.addActionListener(new returnCenterListener(this));
	zCenterText.addActionListener(new returnCenterListener(this));
	centerPanel2.layoutObject(new MyLabel("X"),0,0,3,1,1.0,0.0);
	centerPanel2.layoutObject(xPos,3,0,20,1,1.0,0.0);
	centerPanel2.layoutObject(new MyLabel("Y"),0,1,3,1,1.0,0.0);
	centerPanel2.layoutObject(yPos,3,1,20,1,1.0,0.0);
	centerPanel2.layoutObject(new MyLabel("Z"),0,2,3,1,1.0,0.0);
	centerPanel2.layoutObject(zPos,3,2,20,1,1.0,0.0);

	
	//tab-2 angle panel
	GridBagLayoutPanel anglePanel = new GridBagLayoutPanel();

	rotationRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("SectionAssignPanel.rotation"));
	vectorRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("SectionAssignPanel.vector"));
	// Rotation mode is the default; setAssignToGui later switches it to match the loaded entry.
	rotationRadioButton.setSelected(true);

	ButtonGroup rotationVectorGroup = new ButtonGroup();
	rotationVectorGroup.add(rotationRadioButton);
	rotationVectorGroup.add(vectorRadioButton);

	MyPanel rotationVectorPanel = new MyPanel(new FlowLayout(FlowLayout.LEFT));
	rotationVectorPanel.add(rotationRadioButton);
	rotationVectorPanel.add(vectorRadioButton);
	// The boolean tells the shared listener class which mode was picked: true enables the angle
	// sliders and false enables the vector fields.
	rotationRadioButton.addActionListener(new rotationVectorListener(this,true));
	vectorRadioButton.addActionListener(new rotationVectorListener(this,false));

	anglePanel.layoutObject(new MyLabel("Type"),0,0,3,1,1.0,0.0);
	anglePanel.layoutObject(rotationVectorPanel,3,0,0,1,1.0,0.0);

	anglePanel.layoutObject(new JSeparator(),0,1,0,1,1.0,0.0);
	
	thetaLabel = new MyLabel();
	thetaLabel.setPreferredSize(new Dimension(50,25));
	thetaLabel.setHorizontalAlignment(MyLabel.RIGHT);
	MyPanel textPanel = new MyPanel();
	textPanel.add(thetaLabel);
	MyLabel label = new MyLabel(MyResourceBundle.getResourceString("SectionAssignPanel.theta"));
	label.setForeground(new Color(0.75f,0.0f,0.75f));
	anglePanel.layoutObject(label,0,2,2,1,1.0,0.0);
	anglePanel.layoutObject(textPanel, 2,2,3,1,1.0,0.0 );
	// The last argument is the index passed with each angle change to SectionAssignNode.rotation:
	// 0 for theta, 1 for phai, 2 for c.
	thetaSlider = createSlider(thetaLabel, 0);
	anglePanel.layoutObject(thetaSlider, 4,2,10,1,1.0,0.0 );

	
	phaiLabel = new MyLabel();
	phaiLabel.setPreferredSize(new Dimension(50, 25  ));
	phaiLabel.setHorizontalAlignment(MyLabel.RIGHT);
	textPanel = new MyPanel();
	textPanel.add(phaiLabel);
	label = new MyLabel(MyResourceBundle.getResourceString("SectionAssignPanel.phai"));
	label.setForeground(new Color(1.0f,0.25f,0.00f));
	anglePanel.layoutObject(label,0,3,2,1,1.0,0.0);
	anglePanel.layoutObject(textPanel, 2,3,2,1,1.0,0.0 );
	phaiSlider = createSlider(phaiLabel, 1);
	anglePanel.layoutObject(phaiSlider, 4,3,10,1,1.0,0.0 );

	
	cLabel = new MyLabel();
	cLabel.setPreferredSize(new Dimension(50, 25  ));
	cLabel.setHorizontalAlignment(MyLabel.RIGHT);
	textPanel = new MyPanel();
	textPanel.add(cLabel);
	anglePanel.layoutObject(new MyLabel(MyResourceBundle.getResourceString("SectionAssignPanel.c")),0,4,2,1,1.0,0.0);
	anglePanel.layoutObject(textPanel, 2,4,2,1,1.0,0.0 );
	cSlider = createSlider(cLabel, 2);
	anglePanel.layoutObject(cSlider, 4,4,10,1,1.0,0.0 );

	anglePanel.layoutObject(new JSeparator(),0,5,0,1,1.0,0.0);

	anglePanel.layoutObject(new MyLabel("Vector"),0,5,1,1,1.0,0.0);

	MyPanel vectorPanel = new MyPanel();
	// The default vector 0,1,0 is the same as in reset(). createSectionNode takes the plane normal
	// from the y column of the marker's rotation (m01, m11, m21), which an unrotated marker gives
	// as 0,1,0.
	xVectorText = new JTextField("0");
	xVectorText.setPreferredSize(new Dimension(40,25));
	yVectorText = new JTextField("1");
	yVectorText.setPreferredSize(new Dimension(40,25));
	zVectorText = new JTextField("0");
	zVectorText.setPreferredSize(new Dimension(40,25));
	xVectorText.addActionListener(new returnVectorListener(this));
	yVectorText.addActionListener(new returnVectorListener(this));
	zVectorText.addActionListener(new returnVectorListener(this));
	vectorPanel.add(new MyLabel("x"));
	vectorPanel.add(xVectorText);
	vectorPanel.add(new MyLabel("y"));
	vectorPanel.add(yVectorText);
	vectorPanel.add(new MyLabel("z"));
	vectorPanel.add(zVectorText);

	anglePanel.layoutObject(vectorPanel,3,5,0,1,1.0,0.0);

	assignTabPanel.addTab("Center", centerPanel2);
        assignTabPanel.addTab("Angle", anglePanel);

	centerPanel.layoutObject(assignTabPanel,0,0,1,5,1.0,0.0);

	JPanel planePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	MyButton resetButton = new MyButton(MyResourceBundle.getResourceString("reset"));
	resetButton.addActionListener(new resetListener(this));

	// Presets: index 0 (xy), 1 (yz) and 2 (xz) choose the vector texts and the index passed to
	// SectionAssignNode.reset.
	planeComboBox = new MyComboBox(new String[]{"xy", "yz", "xz"});
	planeComboBox.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent ev){
		JComboBox       cb     = (JComboBox)ev.getSource();
		if(ev.getStateChange() == ItemEvent.SELECTED){
		    int n = cb.getSelectedIndex();
		    String xv,yv,zv;
		    if(n == 0){
			xv = "0";yv = "0";zv = "1";
		    }else if(n == 1){
			xv = "1";yv = "0";zv = "0";
		    }else{
			xv = "0";yv = "1";zv = "1";
		    }
		    DecimalFormat format = new DecimalFormat("###0.0000");
		    // The angle sliders go back to 0. In rotation mode each setValue fires SliderListener,
		    // which turns the marker by the difference from its label before the labels are
		    // cleared.
		    thetaSlider.setValue((int)(0));
		    phaiSlider.setValue((int)(0));
		    cSlider.setValue((int)(0));
		    thetaLabel.setText("0");
		    phaiLabel.setText("0");
		    cLabel.setText("0");
		    // Setting the center sliders fires CenterSliderListener, which in rotation mode writes
		    // slider value / 10 into the text fields. The texts are then overwritten with the
		    // exact center to four decimals, so the sliders must be set before the texts.
		    xCenterSlider.setValue(((int)
					    (fileItem.coordInfo.xcenter) * 10));
		    yCenterSlider.setValue(((int)
					    (fileItem.coordInfo.ycenter) * 10));
		    zCenterSlider.setValue(((int)
					    (fileItem.coordInfo.zcenter) * 10));
		    xCenterText.setText(format.format(fileItem.coordInfo.xcenter));
		    yCenterText.setText(format.format(fileItem.coordInfo.ycenter));
		    zCenterText.setText(format.format(fileItem.coordInfo.zcenter));
		    xVectorText.setText(xv);
		    yVectorText.setText(yv);
		    zVectorText.setText(zv);
		    
		    // The marker is reset last, so its final pose comes from the preset rather than from
		    // the slider listeners fired above.
		    getCurrentSectionAssignNode().reset(n);
		}
            }
        });
	MyLabel planeLabel = new MyLabel(MyResourceBundle.getResourceString("SectionAssignPanel.setPlane"));
	planeLabel.setPreferredSize(new Dimension(100,25));
	planePanel.add(planeLabel);
	planePanel.add(planeComboBox);
	centerPanel.layoutObject(planePanel,0,8,0,1,1.0,0.0);


	//section display part
	GridBagLayoutPanel sectionPanel = new GridBagLayoutPanel();
	sectionPanel.setBorder(new TitledBorder(MyResourceBundle.getResourceString("SectionAssignPanel.sectionTitle")));
	
	onRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("on"));
	offRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("off"));
	onRadioButton.setSelected(true);

	ButtonGroup onOffGroup = new ButtonGroup();
	onOffGroup.add(onRadioButton);
	onOffGroup.add(offRadioButton);

	MyPanel onOffPanel = new MyPanel(new FlowLayout(FlowLayout.LEFT));
	onOffPanel.add(onRadioButton);
	onOffPanel.add(offRadioButton);

	sectionPanel.layoutObject(new MyLabel(MyResourceBundle.getResourceString("SectionAssignPanel.display")),0,0,3,1,1.0,0.0);
	sectionPanel.layoutObject(onOffPanel,3,0,3,1,1.0,0.0);

	// Value Panel
	// valueComboBox = "Density", "MO" or "Electrostatic Potential" depending on the file type
	String[] valueItems = null;
	// The choices depend on the file type code. Only types 2 and 12 get two entries, and for them
	// index 0 is what createSectionNode reads as potential.
	if(fileItem.type == 0 || 
	   fileItem.type == 8 || 
	   fileItem.type == 14){
	    valueItems = new String[]{"Density"};
	}else if(fileItem.type == 3 ||
		 fileItem.type == 10){
	    valueItems = new String[]{"MO"};
	}else if(fileItem.type == 2 ||
		 fileItem.type == 12){
	    valueItems = new String[]{"Electrostatic Potential", 
				      "Density"};
	}else if(fileItem.type == 1 ||
		 fileItem.type == 9){
	    valueItems = new String[]{"Electrostatic Potential"};
	}

	valueComboBox = new MyComboBox(valueItems);
	valueComboBox.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent ev){
		JComboBox       cb     = (JComboBox)ev.getSource();
		if(ev.getStateChange() == ItemEvent.SELECTED){
		    // Loads suggested values for the chosen index: 0 gives -0.02..0.02 with 9 lines, and
		    // any other index gives 1e-8..0.1 with 8 lines. The fields used here are created
		    // further down but exist before any selection event can arrive.
		    int n = cb.getSelectedIndex();
		    if(n == 0){
			minValueText.setText("-0.02");
			maxValueText.setText("0.02");
			lineNumText.setText("9");
		    }else {
			minValueText.setText("1e-8");
			maxValueText.setText("0.1");
			lineNumText.setText("8");
		    }
		}
            }
        });
	sectionPanel.layoutObject(new MyLabel(MyResourceBundle.getResourceString("SectionAssignPanel.value")),0,1,3,1,1.0,0.0);
	sectionPanel.layoutObject(valueComboBox,3,1,3,1,1.0,0.0);

	sectionPanel.layoutObject(new MyLabel(MyResourceBundle.getResourceString("SectionAssignPanel.range")),0,2,3,1,1.0,0.0);
	MyPanel rangePanel = new MyPanel(new FlowLayout(FlowLayout.LEFT));
	rangePanel.add(new MyLabel("Min"));
	minValueText = new JTextField();
	minValueText.setPreferredSize(new Dimension(50,25));
	rangePanel.add(minValueText);
	rangePanel.add(new MyLabel("Max"));
	maxValueText = new JTextField();
	maxValueText.setPreferredSize(new Dimension(50,25));
	rangePanel.add(maxValueText);

	sectionPanel.layoutObject(rangePanel,3,2,5,1,1.0,0.0);

	// Fringe/Line Panel
	fringeRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("SectionAssignPanel.fringe"));
	lineRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("SectionAssignPanel.line"));
	fringeRadioButton.setSelected(true);

	ButtonGroup fringeLineGroup = new ButtonGroup();
	fringeLineGroup.add(fringeRadioButton);
	fringeLineGroup.add(lineRadioButton);

	MyPanel fringeLinePanel = new MyPanel(new FlowLayout(FlowLayout.LEFT));
	fringeLinePanel.add(fringeRadioButton);
	fringeLinePanel.add(lineRadioButton);
	// false is for fringe and true is for line. Line mode enables the line count and disables
	// transparency; fringe mode does the reverse.
	fringeRadioButton.addActionListener(new fringeLineListener(this,false));
	lineRadioButton.addActionListener(new fringeLineListener(this,true));
	sectionPanel.layoutObject(new MyLabel("Type"),0,3,3,1,1.0,0.0);
	sectionPanel.layoutObject(fringeLinePanel,3,3,5,1,1.0,0.0);

	sectionPanel.layoutObject(new MyLabel(MyResourceBundle.getResourceString("SectionAssignPanel.transparency")),0,4,2,1,1.0,0.0);

	transparencyLabel = new MyLabel();
	transparencyLabel.setPreferredSize(new Dimension(30,25));
	transparencyLabel.setHorizontalAlignment(MyLabel.RIGHT);
	MyPanel transPanel = new MyPanel();
	transPanel.add(transparencyLabel);
	sectionPanel.layoutObject(transPanel,2,4,3,1,1.0,0.0);

	// Transparency runs from 0 to 100 and starts at 0. The label beside the slider, not the slider
	// itself, is what setAssignToVector stores.
	transparencySlider = new JSlider(0, 100, 0);
	transparencySlider.setPreferredSize(new Dimension(150,40));
	transparencySlider.setPaintTicks(true);
	transparencySlider.setMajorTickSpacing(50);
	transparencySlider.setPaintTrack(true);
	transparencySlider.setPaintLabels(true);

	transparencySlider.addChangeListener(new transparencySliderListener(transparencyLabel));
	sectionPanel.layoutObject(transparencySlider,5,4,10,1,1.0,0.0);

	lineNumText = new JTextField();
	lineNumText.setPreferredSize(new Dimension(50,25));
	MyPanel lineNumPanel = new MyPanel(new FlowLayout(FlowLayout.LEFT));
	lineNumPanel.add(lineNumText);
	sectionPanel.layoutObject(new MyLabel(MyResourceBundle.getResourceString("SectionAssignPanel.lineNum")),0,5,3,1,1.0,0.0);
	sectionPanel.layoutObject(lineNumPanel,3,5,5,1,1.0,0.0);
	// Starts disabled to match the default fringe selection.
	lineNumText.setEnabled(false);

	JPanel drawPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
	MyButton drawButton = new MyButton(MyResourceBundle.getResourceString("draw"));
	drawButton.addActionListener(new drawListener());
	drawPanel.add(drawButton);
	sectionPanel.layoutObject(drawPanel,0,6,0,1,1.0,0.0);

	layoutObject(sectionNumPanel,0,0,1,1,1.0,0.0);
	layoutObject(centerPanel,0,1,1,1,1.0,0.0);
	layoutObject(sectionPanel,0,2,1,1,1.0,0.0);

	// Fills the form from entry 0, overriding the defaults set above (radio choices, vector texts,
	// value ranges).
	setAssignToGui(currentNo);
    }
    /**
     * This class is the listener for drawButton.
     * If drawButton is pushed, SectionAssignPanel.createSectionNode() is called.
     */
    private class drawListener implements ActionListener 
    {
	public void actionPerformed( ActionEvent ev ){
	    // Stores the form into the selected entry before drawing, so the draw uses what is on
	    // screen. An index of -1 means nothing is selected, and nothing is saved.
	    int no = sectionNumComboBox.getSelectedIndex();
	    if(no != -1){
		setAssignToVector(no);
	    }
	    // null makes every entry draw into its own section Switch.
	    createSectionNode(null);
	}
    }
    /**
     * This method creates ShapeNode according to parameters.
     */
    public void createSectionNode(Switch sectionRootNode)
    {
	// The viewer's coordinate center is the origin the marker translation is measured from, so
	// adding it back gives the plane's absolute position.
	CoordInfo coordInfo = viewer.getCoordInfo();
	Point3f fileCenter = new Point3f(coordInfo.xcenter,coordInfo.ycenter,coordInfo.zcenter);
	// The file's section root is detached while children are swapped, then handed back to the
	// viewer at the end.
	fileItem.sectionFileRootNode.detach();
	// Every entry is processed, not only the one on screen. An entry whose display flag is off
	// still loses its old section below, which hides it.
	for(int k=0;k<assignValues.size();k++){
	    SectionAssignValue value = (SectionAssignValue)assignValues.get(k);
	    Vector points0 = null;
	    Vector points1 = null;
	    Vector values = null;
	    SectionAssignNode sectionNode = value.getSectionAssignNode();
	    Switch sRootNode;
	    // A non-null argument routes every entry's result into that one Switch instead of each
	    // entry's own.
	    if(sectionRootNode == null){
		sRootNode = value.getSectionRootNode();
	    }else{
		sRootNode = sectionRootNode;
	    }
	    boolean flag = value.getDisplay();
	    if(flag){
		points0=  new Vector();
		points1 = new Vector();
		values =  new Vector();
		Transform3D trans = new Transform3D();
		sectionNode.getTransform(trans);
		Vector3f diff = new Vector3f();
		Matrix3f rot = new Matrix3f();
		// Splits the marker transform into its rotation and its translation from the coordinate
		// center.
		trans.get(rot,diff);
		float xc = diff.x + coordInfo.xcenter;
		float yc = diff.y + coordInfo.ycenter;
		float zc = diff.z + coordInfo.zcenter;
		// The normal is the marker's rotated y axis, the second column of the rotation. With no
		// rotation it is 0,1,0, which gives a plane parallel to xz.
		Vector3f normal = new Vector3f(rot.m01,rot.m11,rot.m21);
		// small offset in y so that the plane does not coincide with grid points
		Point3f planePoint = new Point3f(xc,yc + 0.00001f,zc);

		float[] value1 = null;
		// valueType is 1 when the values are potentials (types 1 and 9 keep theirs in
		// densityValue) and 0 for density and MO values.
		int valueType = 0;
		GridFile file = (GridFile)fileItem.file;
		if(fileItem.type == 0 || 
		   fileItem.type == 14 || 
		   fileItem.type == 8){
		    value1 = file.densityValue;
		}else if(fileItem.type == 10 || fileItem.type == 3){
		    value1 = file.densityValue;
		}else if(fileItem.type == 2 || fileItem.type == 12){
		    // For files offering both kinds of value, combo index 0 (potential) reads
		    // potentialValue and any other index reads densityValue.
		    int type = value.getValueType();
		    if(type == 0){
			value1 = file.potentialValue;
			valueType = 1;
		    }else{
			value1 = file.densityValue;
		    }
		}else if(fileItem.type == 1 || 
			 fileItem.type == 9){
		    value1 = file.densityValue;
		    valueType = 1;
		}
		float[][][] pick = new float[file.nx][file.ny][file.nz];

		// Walks every grid cell by its lower corner, so each index stops one short of the point
		// count: a file with nx points has nx-1 cells along x.
		for(int k1=0;k1<file.nz-1;k1++){
		    for(int j=0;j<file.ny-1;j++){
			for(int i=0;i<file.nx-1;i++){
			    Point3f[] points;
			    // These type codes take corner coordinates from the per-axis arrays xx, yy, zz.
			    // The others pass x, y, z together with the point counts.
			    if(fileItem.type == 0 ||
			       fileItem.type == 2 ||
			       fileItem.type == 12 ||
			       fileItem.type == 3 ||
			       fileItem.type == 1 ||
			       fileItem.type == 14){
				points = CellTool.
				    getCellApexCoordinate(i,j,k1,file.xx,file.yy,file.zz);
			    }else{
				points = CellTool.getCellApexCoordinate(i,j,k1,
									file.x,file.y,file.z,
									file.nx,file.ny,file.nz);
			    }
			    // Cells without corner coordinates are skipped.
			    if(points != null){
				// Only cells the plane passes through are cut. crossPoint is handed points0 and
				// points1 along with the cell and value data, and each nonzero count it returns is
				// appended to values in cell order.
				boolean cross =
				    CellTool.isCross(points,normal,planePoint);
				if(cross){
				    int number = 
					CellTool.crossPoint(points, normal,planePoint,i,j,k1,
							    points0,points1,file.x,file.y,file.z,
							    file.xx, file.yy, file.zz,
							    file.nx,file.ny,file.nz,
							    value1,valueType,fileItem.type);
				    if(number != 0){
					    values.add(new Integer(number));
				    }
				}
			    }
			}
		    }
		}
	    }
	    Shape3D sectionNode0 = null;
	    // No shape is built when the entry is hidden (points0 stays null) or when the plane misses
	    // the grid.
	    if(points0 != null && points0.size() > 0){
		// true selects a filled fringe and false selects contour lines. Both get the same lists,
		// colors and center.
		if(value.getFringeOrLine()){
		    sectionNode0 = new FringeNode(points0,points1,values,fileItem,value,isovalue.potentialColor,fileCenter);
		}else{
		    sectionNode0 = new IsoLineNode(points0,points1,values,fileItem,value,isovalue.potentialColor,fileCenter);		
		}
	    }
	    // Mask bit 1 shows only the section, hiding the marker in child 0.
	    BitSet mask = new BitSet();
	    mask.set(1);
	    // A second child is a section from an earlier draw. Removing it first keeps at most two
	    // children, so redraws replace the old section rather than pile up.
	    if(sRootNode.numChildren() == 2){
		sRootNode.removeChild(1);
	    }
	    sRootNode.setChildMask(mask);
	    if(sectionNode0 != null){
		sRootNode.addChild(sectionNode0);
	    }
	}	    
	viewer.addSectionFileRootNode(fileItem.sectionFileRootNode);
    }
    /**
     * This class is the linstener for the center text fields.
     * If a action is happened, the section plane is shown and moved to the entered center.
     */
    static class returnCenterListener extends AbstractAction
    {
	private final SectionAssignPanel panel;

	/**
	 * This is the constructor of returnCenterListener.
	 */
	returnCenterListener(SectionAssignPanel panel)
	{
	    this.panel = panel;
	}
	/**
	 * This method moves section plane by parameters.
	 */
	public void actionPerformed( ActionEvent ev ){
	    // The marker is made visible before it is moved.
	    panel.displaySectionPlane();
	    panel.setCenterCoordinate();
	}
    }
    /**
     * Moves every entry's marker to its stored center, as an offset from the viewer's coordinate
     * center, without touching orientation. Example: center 2,0,0 with coordinate center 1,0,0
     * translates by 1,0,0.
     */
    public void moveSectionAssignNode()
    {
	CoordInfo coordInfo = viewer.getCoordInfo();
        float tx, ty, tz, rx, ry, rz, vx, vy, vz;
        tx = ty = tz = rx = ry = rz = vx = vy = vz = 0.0f;
	for(int i=0;i<assignValues.size();i++){
	    SectionAssignValue value = (SectionAssignValue)assignValues.get(i);
	    Point3f center = value.getCenter();
	    tx = center.x - coordInfo.xcenter;
	    ty = center.y - coordInfo.ycenter;
	    tz = center.z - coordInfo.zcenter;
	    value.getSectionAssignNode().translation(tx,ty,tz);
	}

    }
    /**
     * This class is the linstener for the vector text fields.
     * If a event is happened, the section plane is shown and oriented by the entered vector.
     */
    static class returnVectorListener extends AbstractAction
    {
	private final SectionAssignPanel panel;

	returnVectorListener(SectionAssignPanel panel)
	{
	    this.panel = panel;

	}
	public void actionPerformed( ActionEvent ev ){
	    // Keeps the typed center and points the marker along the typed vector in one call. Fields
	    // that do not parse count as 0.
	    panel.displaySectionPlane();

	    float tx, ty, tz, rx, ry, rz, vx, vy, vz;
	    tx = ty = tz = rx = ry = rz = vx = vy = vz = 0.0f;
	    CoordInfo coordInfo = panel.viewer.getCoordInfo();
	    tx = panel.getFloatValue(panel.xCenterText) - coordInfo.xcenter;
	    ty = panel.getFloatValue(panel.yCenterText) - coordInfo.ycenter;
	    tz = panel.getFloatValue(panel.zCenterText) - coordInfo.zcenter;
	    rx = 0.0f;
	    ry = 0.0f;
	    rz = 0.0f;
	    vx = panel.getFloatValue(panel.xVectorText);
	    vy = panel.getFloatValue(panel.yVectorText);
	    vz = panel.getFloatValue(panel.zVectorText);
	    panel.getCurrentSectionAssignNode().translationVector(tx,ty,tz,vx,vy,vz);
	}
    }
    
    /**
     * set up slider for center of model coordinate value
     */
    private JSlider createPositionSlider(JTextField tf,
					 float min, float max){
	// Works in tenths. A range of -5.5..8.5 becomes -55..85, and the knob starts at (85 - -55)/2 +
	// -55 = 15, that is 1.5. The end labels read -5 and 8 because of integer division.
	min *= 10;
	max *= 10;
	int center =
	    (((int)max - (int)min)/ 2) + (int)min;
	JSlider slider = new JSlider((int)min, (int)max, center);
	// One major tick spans the whole range, so ticks mark only the ends. Minor ticks fall every 10
	// slider units, one per coordinate unit.
	slider.setMajorTickSpacing((int)max - (int)min);
	slider.setMinorTickSpacing(10);
 	slider.setPreferredSize(new Dimension(150,40));
	Hashtable labelTable = new Hashtable();
	labelTable.put(new Integer((int)min),
		       new JLabel(Integer.toString((int)min/10)));
	labelTable.put(new Integer((int)max),
		       new JLabel(Integer.toString((int)max/10)));
	slider.setLabelTable( labelTable );
	slider.setPaintTicks(true);
	slider.setPaintTrack(true);
	slider.setPaintLabels(true);

	slider.addChangeListener(new CenterSliderListener(tf));
	return slider;
    }
    /**
     * set up slider for theta, phi and c of model coordinate value
     */
    private JSlider createSlider(MyLabel tf, int i){
 	// Angles in whole degrees, from -180 to 180 starting at 0, with ticks and labels at -180, 0
 	// and 180.
 	JSlider slider = new JSlider(-180, 180, 0);
 	slider.setPreferredSize(new Dimension(150,40));
	slider.setPaintTicks(true);
	slider.setMajorTickSpacing(180);
	slider.setPaintTrack(true);
	slider.setPaintLabels(true);

	slider.addChangeListener(new SliderListener(tf, i));
	return slider;
    }
    
    private class SliderListener implements ChangeListener{
	MyLabel tf;
	int i;
	public SliderListener(MyLabel tf, int i){
	    this.tf = tf;
	    this.i = i;
	}
	public void stateChanged(ChangeEvent e){
	    // Acts only in rotation mode, so setValue calls made while vector mode is selected change
	    // nothing.
	    if(rotationRadioButton.isSelected()){
		JSlider src = (JSlider) e.getSource();
		displaySectionPlane();
		// The label holds the angle already applied to the marker, so only the change is sent.
		// Example: with the label at 30 and the knob moved to 45, rotation(i, 15) is called and
		// the label becomes 45.
		float prev = getFloatValue(tf);
		tf.setText(Integer.toString(src.getValue()));
		float val = src.getValue() - prev;
		getCurrentSectionAssignNode().rotation(i, val);
	    }
	}
    }
    
    private class CenterSliderListener implements ChangeListener{
	JTextField tf;
	public CenterSliderListener(JTextField tf){
	    this.tf = tf;
	}
	public void stateChanged(ChangeEvent e){
	    // Same rotation-mode guard as the angle sliders.
	    if(rotationRadioButton.isSelected()){
		JSlider src = (JSlider) e.getSource();
		displaySectionPlane();
		// Slider units are tenths: 37 becomes 3.7 in the text field, which setCenterCoordinate
		// then reads along with the other two fields.
		float res = ((float)src.getValue()) / 10;
		tf.setText(Float.toString(res));
		setCenterCoordinate();
	    }
	}
    }

    /**
     * Translates the current marker to the three center texts, measured from the viewer's
     * coordinate center. Blank or invalid text counts as 0.
     */
    private void setCenterCoordinate(){
	CoordInfo coordInfo = viewer.getCoordInfo(); 
	float tx, ty, tz, rx, ry, rz, vx, vy, vz;
	tx = ty = tz = rx = ry = rz = vx = vy = vz = 0.0f;
	tx = getFloatValue(xCenterText) - coordInfo.xcenter;
	ty = getFloatValue(yCenterText) - coordInfo.ycenter;
	tz = getFloatValue(zCenterText) - coordInfo.zcenter;
	getCurrentSectionAssignNode().translation(tx,ty,tz);

    }

    private class transparencySliderListener implements ChangeListener{
	MyLabel tf;
	public transparencySliderListener(MyLabel tf){
	    this.tf = tf;
	}
	public void stateChanged(ChangeEvent e){
	    JSlider src = (JSlider) e.getSource();
	    // Mirrors the slider into the label, which is the value later stored.
	    tf.setText(Integer.toString(src.getValue()));
	}
    }

    /**
     * This class is the listener for the fringe or line radio button.
     * It enables the line number field or the transparency controls.
     */
    static class fringeLineListener extends AbstractAction
    {
	boolean tf;
	private final SectionAssignPanel panel;
	
	public fringeLineListener(SectionAssignPanel panel,boolean tf)
	{
	    this.panel = panel;
	    this.tf = tf;
	}
	public void actionPerformed( ActionEvent ev ){
	    // Only enabled state changes here; the stored mode is read from the radio button itself
	    // when the form is saved.
	    panel.lineNumText.setEnabled(tf);
	    panel.transparencyLabel.setEnabled(!tf);
	    panel.transparencySlider.setEnabled(!tf);
	}
    }
    /**
     * This class is the listener for rotation or vector radio button.
     * It enables either the rotation controls or the vector fields.
     */
    static class rotationVectorListener  extends AbstractAction
    {
	boolean tf;
	private final SectionAssignPanel panel;

	public rotationVectorListener(SectionAssignPanel panel, boolean tf)
	{
	    this.panel = panel;
	    this.tf = tf;
	}
	public void actionPerformed( ActionEvent ev ){
	    // Swaps which controls are editable. The saved mode comes from rotationRadioButton when
	    // setAssignToVector runs.
	    panel.thetaSlider.setEnabled(tf);
	    panel.phaiSlider.setEnabled(tf);
	    panel.cSlider.setEnabled(tf);
	    panel.thetaLabel.setEnabled(tf);
	    panel.phaiLabel.setEnabled(tf);
	    panel.cLabel.setEnabled(tf);
	    panel.xVectorText.setEnabled(!tf);
	    panel.yVectorText.setEnabled(!tf);
	    panel.zVectorText.setEnabled(!tf);
	}
    }
    /**
     * This class is the action listener for addButton of SectionAssignPanel.
     * If a event is happend, it create a new SectionAssignValue and Button is "on"
     */
    static class addListener extends AbstractAction
    {
	private final SectionAssignPanel panel;

	addListener(SectionAssignPanel panel)
	{
	    this.panel = panel;
	}
	public void actionPerformed( ActionEvent ev ){
	    // Saves the form into the selected entry unless no entry remains.
	    int no = panel.sectionNumComboBox.getSelectedIndex();
	    if(panel.currentNo >= 0){
		panel.setAssignToVector(no);
	    }
	    // The item count before adding is the new entry's index: with 2 entries the new one is
	    // index 2, labelled "3".
	    int currentNo = panel.sectionNumComboBox.getItemCount();
	    SectionAssignValue assignValue = panel.createNewSectionAssignValue();
	    panel.assignValues.add(assignValue);
	    panel.sectionNumComboBox.addItem(Integer.toString(currentNo + 1));
	    // Selecting the new item fires the selection listener, which saves the form into the old
	    // index and loads the new entry. currentNo is then set again, and reset() puts the new
	    // entry's form and marker at the file center.
	    panel.sectionNumComboBox.setSelectedIndex(currentNo);
	    panel.currentNo = currentNo;
	    panel.reset();
	}
    }
    static class resetListener extends AbstractAction
    {
	private final SectionAssignPanel panel;

	resetListener(SectionAssignPanel panel)
	{
	    this.panel = panel;
	}
	public void actionPerformed( ActionEvent ev ){
	    panel.reset();
	}
    }
    /**
     * Puts the form and the current marker back to defaults: center at the file center, angles 0,
     * vector 0,1,0, and the marker reset with preset 0. The center sliders are set before the
     * texts because their listener rewrites the texts.
     */
    private void reset(){
	DecimalFormat format = new DecimalFormat("###0.0000");
	xCenterSlider.setValue(((int)(fileItem.coordInfo.xcenter) * 10));
	yCenterSlider.setValue(((int)(fileItem.coordInfo.ycenter) * 10));
	zCenterSlider.setValue(((int)(fileItem.coordInfo.zcenter) * 10));
	xCenterText.setText(format.format(fileItem.coordInfo.xcenter));
	yCenterText.setText(format.format(fileItem.coordInfo.ycenter));
	zCenterText.setText(format.format(fileItem.coordInfo.zcenter));
	
	thetaSlider.setValue((int)(0));
	phaiSlider.setValue((int)(0));
	cSlider.setValue((int)(0));
	thetaLabel.setText("0");
	phaiLabel.setText("0");
	cLabel.setText("0");
	xVectorText.setText("0");
	yVectorText.setText("1");
	zVectorText.setText("0");
        getCurrentSectionAssignNode().reset(0);
    }
    /**
     * This class is the action listener for updatedButton of SectionAssignPanel.
     * If a event is happend, the section plane is shown and moved by the current parameters.
     */
    static class updateListener extends AbstractAction
    {
	private final SectionAssignPanel panel;

	updateListener(SectionAssignPanel panel)
	{
	    this.panel = panel;
	}
	public void actionPerformed( ActionEvent ev ){
	    // The marker is made visible before it is moved.
	    panel.displaySectionPlane();
	    float tx, ty, tz, rx, ry, rz, vx, vy, vz;
	    tx = ty = tz = rx = ry = rz = vx = vy = vz = 0.0f;
	    tx = panel.getFloatValue(panel.xCenterText) - panel.fileItem.coordInfo.xcenter;
	    ty = panel.getFloatValue(panel.yCenterText) - panel.fileItem.coordInfo.ycenter;
	    tz = panel.getFloatValue(panel.zCenterText) - panel.fileItem.coordInfo.zcenter;
	    // Rotation mode sends absolute theta, phai and c together with the translation; vector
	    // mode sends the vector instead. The offsets here use the file's own coordInfo center.
	    if(panel.rotationRadioButton.isSelected()){
		rx = 0.0f;
		ry = 0.0f;
		rz = 0.0f;
		float theta = panel.getFloatValue(panel.thetaLabel);
		float phai = panel.getFloatValue(panel.phaiLabel);
		float c = panel.getFloatValue(panel.cLabel);
		panel.getCurrentSectionAssignNode().translationRotation(tx,ty,tz,theta,phai,c);
	    }else{
		rx = 0.0f;
		ry = 0.0f;
		rz = 0.0f;
		vx = panel.getFloatValue(panel.xVectorText);
		vy = panel.getFloatValue(panel.yVectorText);
		vz = panel.getFloatValue(panel.zVectorText);
		panel.getCurrentSectionAssignNode().translationVector(tx,ty,tz,vx,vy,vz);
	    }
	}
    }
    /**
     * This class is the action listener for deleteButton of SectionAssignPanel.
     * If a event is happend, removed from the node and store, it delete the SectionAssignValue
     */
    static class deleteListener extends AbstractAction
    {
	private final SectionAssignPanel panel;

	deleteListener(SectionAssignPanel panel)
	{
	    this.panel = panel;
	}
	public void actionPerformed( ActionEvent ev ){
	    // Number of entries before the deletion.
	    int currentNo = panel.sectionNumComboBox.getItemCount();
	    if(currentNo > 0){
		int no = panel.sectionNumComboBox.getSelectedIndex();
		// The viewer is given the current index while that entry is still in the list.
		panel.viewer.deleteSectionNode(panel.fileItem,panel.currentNo);
		panel.assignValues.removeElementAt(no);
		// Deleting the last entry moves currentNo back one; otherwise the next entry slides into
		// the same index. Example: with 3 entries and the third shown, currentNo goes from 2 to 1.
		// With the first shown it stays 0 and now shows the former second entry.
		if(currentNo - 1 == panel.currentNo){
		    panel.currentNo--;
		}
		// When a single entry is deleted, currentNo is -1 and there is nothing to load.
		if(currentNo > 1){
		    panel.setAssignToGui(panel.currentNo);
		}
		// The last label is removed rather than the selected one, because the labels are just 1..n
		// and the list has shifted down.
		panel.sectionNumComboBox.removeItemAt(currentNo - 1);
	    }
	}
    }
    /**
     * Copies the form into entry no. In rotation mode, angle holds theta, phai and c from the
     * labels. In vector mode it holds the vector components, and the mode flag saved alongside
     * tells which.
     */
    private void setAssignToVector(int no){
	float x = 0.0f;
	float y = 0.0f;
	float z = 0.0f;
	x = getFloatValue(xCenterText);
	y = getFloatValue(yCenterText);
	z = getFloatValue(zCenterText);
	Point3f center = new Point3f(x,y,z);
	float mx = 0.0f;
	float my = 0.0f;
	float mz = 0.0f;
	boolean flag = rotationRadioButton.isSelected();
	if(flag){
	    mx = getFloatValue(thetaLabel);
	    my = getFloatValue(phaiLabel);
	    mz = getFloatValue(cLabel);
	}else{
	    mx = getFloatValue(xVectorText);
	    my = getFloatValue(yVectorText);
	    mz = getFloatValue(zVectorText);
	}
	Point3f angle = new Point3f(mx,my,mz);
	int valueType = valueComboBox.getSelectedIndex();
	float min = getFloatValue(minValueText);
	float max = getFloatValue(maxValueText);
	// A line count that does not parse falls back to 10, while other numbers that do not parse
	// read as 0.
	int lineNum = 10;
        try{
	    lineNum = Integer.parseInt(lineNumText.getText());
	}catch(Exception ex){
	}
	boolean display = onRadioButton.isSelected();
	boolean fringeOrLine = fringeRadioButton.isSelected();
	int transparency;
	// Transparency is taken from the label text, truncated to int.
	transparency = (int)(getFloatValue(transparencyLabel));

	((SectionAssignValue)assignValues.get(no)).set(center,angle,flag,display,valueType,min,max,fringeOrLine,transparency,lineNum);
    }

    /**
     * Loads entry no into the form, the inverse of setAssignToVector, including the enabled states
     * that the radio listeners would otherwise set.
     */
    private void setAssignToGui(int no){
	SectionAssignValue value = (SectionAssignValue)assignValues.get(no);
	DecimalFormat format = new DecimalFormat("###0.0000");
	xCenterText.setText(format.format(value.getCenter().x));
	yCenterText.setText(format.format(value.getCenter().y));
	zCenterText.setText(format.format(value.getCenter().z));

	if(value.getRotationOrVector()){
	    rotationRadioButton.setSelected(true);
	    vectorRadioButton.setSelected(false);
	    thetaSlider.setEnabled(true);
	    phaiSlider.setEnabled(true);
	    cSlider.setEnabled(true);
	    thetaLabel.setEnabled(true);
	    phaiLabel.setEnabled(true);
	    cLabel.setEnabled(true);
	    xVectorText.setEnabled(false);
	    yVectorText.setEnabled(false);
	    zVectorText.setEnabled(false);
	    // The sliders are moved before the labels are written, so the rotation listener measures
	    // each move against the previous label. The labels then hold the stored angles exactly.
	    thetaSlider.setValue((int)(value.getAngle().x));
	    phaiSlider.setValue((int)(value.getAngle().y));

	    thetaLabel.setText(Float.toString(value.getAngle().x));
	    phaiLabel.setText(Float.toString(value.getAngle().y));
	    cLabel.setText(Float.toString(value.getAngle().z));
	}else{
	    rotationRadioButton.setSelected(false);
	    vectorRadioButton.setSelected(true);

	    thetaSlider.setEnabled(false);
	    phaiSlider.setEnabled(false);
	    cSlider.setEnabled(false);
	    thetaLabel.setEnabled(false);
	    phaiLabel.setEnabled(false);
	    cLabel.setEnabled(false);
	    xVectorText.setEnabled(true);
	    yVectorText.setEnabled(true);
	    zVectorText.setEnabled(true);

	    xVectorText.setText(Float.toString(value.getAngle().x));
	    yVectorText.setText(Float.toString(value.getAngle().y));
	    zVectorText.setText(Float.toString(value.getAngle().z));

	    // In vector mode the angle controls are zeroed. The slider listeners do nothing here
	    // because vector mode is already selected.
	    thetaLabel.setText("0");
	    phaiLabel.setText("0");
	    cLabel.setText("0");
	    thetaSlider.setValue((int)(0));
	    phaiSlider.setValue((int)(0));
	    cSlider.setValue((int)(0));

	}
	
	if(value.getDisplay()){
	    onRadioButton.setSelected(true);
	    offRadioButton.setSelected(false);
	}else{
	    onRadioButton.setSelected(false);
	    offRadioButton.setSelected(true);
	}

	if(value.getFringeOrLine()){
	    fringeRadioButton.setSelected(true);
	    lineRadioButton.setSelected(false);
	    lineNumText.setEnabled(false);
	    transparencyLabel.setEnabled(true);
	    transparencySlider.setEnabled(true);
	}else{
	    fringeRadioButton.setSelected(false);
	    lineRadioButton.setSelected(true);
	    lineNumText.setEnabled(true);
	    transparencyLabel.setEnabled(false);
	    transparencySlider.setEnabled(false);
	}

	// The value type is set before the range and line fields, because selecting it fires the value
	// listener, which would otherwise overwrite the stored numbers with suggested ones.
	valueComboBox.setSelectedIndex(value.getValueType());
	minValueText.setText(Float.toString(value.getMin()));
	maxValueText.setText(Float.toString(value.getMax()));
	lineNumText.setText(Integer.toString(value.getLineNum()));
	transparencyLabel.setText(Integer.toString(value.getTransparency()));
	transparencySlider.setValue(value.getTransparency());
    }

    /**
     * Builds the section Switch for one entry. Child 0 is a new SectionAssignNode reset to preset
     * 0 and shown alone by mask bit 0; child 1 is added later by createSectionNode. The
     * capabilities let children and the mask change after creation. The Switch is registered with
     * the viewer and also stored as the file's section root: type 12 keeps it in its electric
     * field settings and other types in their isosurface settings, so the newest Switch is the one
     * held there.
     */
    private Switch createSectionAssignNode(){
	Switch sectionSwitch = new Switch(Switch.CHILD_MASK);
	sectionSwitch.setCapability(Switch.ALLOW_CHILDREN_EXTEND);
	sectionSwitch.setCapability(Switch.ALLOW_CHILDREN_READ);
	sectionSwitch.setCapability(Switch.ALLOW_CHILDREN_WRITE);
	sectionSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
	sectionSwitch.setCapability(Switch.ALLOW_SWITCH_READ);
	sectionSwitch.setUserData(new String("Section"));

	BitSet mask = new BitSet();
	mask.set(0);
	sectionSwitch.setChildMask(mask);
        if (fileItem.type == 12) {
           fileItem.electricFieldAssignValue.sectionRoot = sectionSwitch;
        } else {
           fileItem.isosurfaceValue.sectionRoot = sectionSwitch;
        }
	SectionAssignNode sectionAssignNode = new SectionAssignNode(viewer,fileItem);
	sectionAssignNode.reset(0);
	sectionSwitch.addChild(sectionAssignNode);
	viewer.addSectionRootNode(fileItem,sectionSwitch);
	return sectionSwitch;
    }

    private void displaySectionPlane(){
	// Shows both the marker and any drawn section of the current entry.
	Switch sectionRootNode = ((SectionAssignValue)assignValues.get(currentNo)).getSectionRootNode();
	BitSet mask = new BitSet();
	mask.set(0);
	mask.set(1);
	sectionRootNode.setChildMask(mask);
    }
    public void undisplaySectionPlane(){
	Switch sectionRootNode = ((SectionAssignValue)assignValues.get(currentNo)).getSectionRootNode();
	// An empty mask hides both children of the current entry.
	BitSet mask = new BitSet();
	sectionRootNode.setChildMask(mask);
    }

    private SectionAssignNode getCurrentSectionAssignNode(){
	// Needs currentNo to be a valid index; at -1 the Vector lookup throws.
	return ((SectionAssignValue)assignValues.get(currentNo)).getSectionAssignNode();
    }

    private float getFloatValue(JTextField text){
	float val = 0.0f;
        // Empty or non-numeric text reads as 0.0 rather than failing, so a blank field counts as
        // zero.
        try{
	    val = Float.parseFloat(text.getText());
	}catch(Exception ex){
	}
	return val;
    }
    private float getFloatValue(JLabel text){
	float val = 0.0f;
        // Same parse as for text fields, used for the angle and transparency labels.
        try{
	    val = Float.parseFloat(text.getText());
	}catch(Exception ex){
	}
	return val;
    }
    /**
     * Default range and line count by file type: types 0 and 8 get 1e-8..0.1 with 8 lines, types 3
     * and 10 get -0.1..0.1 with 15, types 1, 2, 9 and 12 get -0.02..0.02 with 9, and type 14 gets
     * -0.001..0.001 with 15. Any other type gets 0..0 with 8.
     */
    private SectionAssignValue createNewSectionAssignValue(){
	float min = 0.0f;
	float max = 0.0f;
	int lineNum = 8;
	if (fileItem.type == 0 ||
	    fileItem.type == 8){
	    min = 1.0e-8f;
	    max = 0.1f;
	    lineNum = 8;
	}else if(fileItem.type == 3 ||
		 fileItem.type == 10){
	    min = -0.1f;
	    max = 0.1f;
	    lineNum = 15;
	}else if(fileItem.type == 2 || fileItem.type == 12){
	    min = -0.02f;
	    max =  0.02f;
	    lineNum = 9;
	}else if(fileItem.type == 1 || fileItem.type == 9){
	    min = -0.02f;
	    max =  0.02f;
	    lineNum = 9;
	} else if (fileItem.type == 14) {
            min = -0.001f;
            max = 0.001f;
            lineNum = 15;
        }
	// Arguments follow the order of SectionAssignValue.set in setAssignToVector: file center, zero
	// angle, rotation mode, shown, value index 0, the range, fringe, transparency 0 and the line
	// count, plus a new Switch.
	return new SectionAssignValue(
				      new Point3f(fileItem.coordInfo.xcenter,fileItem.coordInfo.ycenter,fileItem.coordInfo.zcenter),
				      new Point3f(),true,true,0,min,max,true, 0, lineNum,
				      createSectionAssignNode()
				      );
    }
    /**
     * Reads grid limits. Grid types use the first and last entries of xx, yy and zz, and cube
     * types use the cube bounds. Any other type leaves all six values at 0, which gives the
     * position sliders a 0..0 range.
     */
    private float[] getMinMax(){
	float[] result = new float[6];
	if(fileItem.type == 0 ||
	   fileItem.type == 1 ||
	   fileItem.type == 2 ||
	   fileItem.type == 3 ||
	   fileItem.type == 12 ||
	   fileItem.type == 14){
	    GridFile file = (GridFile)fileItem.file;
	    result[0] = file.xx[0];
	    result[1] = file.yy[0];
	    result[2] = file.zz[0];
	    result[3] = file.xx[file.xx.length-1];
	    result[4] = file.yy[file.yy.length-1];
	    result[5] = file.zz[file.zz.length-1];
	}else if(fileItem.type == 8 ||
		 fileItem.type == 9 ||
		 fileItem.type == 10){
	    GaussianCubeFile file = (GaussianCubeFile)fileItem.file;
	    result[0] = file.cubeXmin;
	    result[1] = file.cubeYmin;
	    result[2] = file.cubeZmin;
	    result[3] = file.cubeXmax;
	    result[4] = file.cubeYmax;
	    result[5] = file.cubeZmax;
	}
	return result;
    }
}
