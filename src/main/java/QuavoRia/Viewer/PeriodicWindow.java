/*
 * Lets the user tile the current structure and isosurfaces into a periodic lattice. For X, Y and Z
 * the window shows a copy count and an interval vector, which setDefaultData fills from the first
 * file in the list. redrawCanvas reads these fields and places the structure, isosurface and
 * section nodes in one SharedGroup. It then puts a Link to that group at each lattice position
 * under a new TransformGroup and hands it to the scene viewer. For file types 8, 9 and 10 all
 * three components of each vector are editable; for other types only the diagonal one is shown and
 * the rest stay 0.
 */
package QuavoRia.Viewer;

import QuavoRia.Common.BaseWindow;
import QuavoRia.Common.GaussianCubeFile;
import QuavoRia.Structure.CoordInfo;
import QuavoRia.Tool.GridBagLayoutPanel;
import QuavoRia.Tool.MyButton;
import QuavoRia.Tool.MyLabel;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.media.j3d.Link;
import javax.media.j3d.SharedGroup;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.vecmath.Vector3f;

public class PeriodicWindow extends BaseWindow{

    private QuavoRiaViewer viewer;
    private Vector fileList;
    private FileItem fileItem;
    /**
     * Each interval array holds the three components of one lattice vector, one array per row.
     */
    private JTextField xNumText = new JTextField("1",3) , 
          xIntervalText [] , 
          yNumText = new JTextField("1",3),
          yIntervalText [] ,
          zNumText = new JTextField("1",3),
          zIntervalText [] ;

    public PeriodicWindow(QuavoRiaViewer viewer , Vector fileList){
	super(MyResourceBundle.getResourceString("PeriodicWindow.Title"));
        this.viewer = viewer;
        this.fileList = fileList;
        // The first file decides the layout and the defaults; an empty list makes get(0) throw.
        fileItem = (FileItem)fileList.get(0);
	getContentPane().remove(messagePanel);
	getJMenuBar().add(addMenuItem("PeriodicWindow.fileMenuTitle" , "PeriodicWindow.fileMenu" , new fileListener(this)));

        GridBagLayoutPanel panel1 = new GridBagLayoutPanel();
        panel1.setBorder(new TitledBorder(""));
        xIntervalText = new JTextField [3];
        yIntervalText = new JTextField [3];
        zIntervalText = new JTextField [3];

        for (int i = 0 ; i < 3 ; i++){
            xIntervalText[i] = new JTextField("0",5);
        }

        for (int i = 0 ; i < 3 ; i++){
            yIntervalText[i] = new JTextField("0",5);
        }

        for (int i = 0 ; i < 3 ; i++){
            zIntervalText[i] = new JTextField("0",5);
        }

        panel1.layoutObject(new MyLabel("X") ,0,0,5,1,1.0,0.0);
        panel1.layoutObject(new MyLabel(MyResourceBundle.getResourceString("PeriodicWindow.n")) , 5,0,2,1,1.0,0.0);
        panel1.layoutObject(xNumText ,7,0,5,1,1.0,0.0);
        panel1.layoutObject(new MyLabel(MyResourceBundle.getResourceString("PeriodicWindow.interval")) , 12,0,5,1,1.0,0.0);
        panel1.layoutObject(xIntervalText[0],17, 0,5,1,1.0,0.0);
        if (fileItem.type == 8 || 
            fileItem.type == 9 ||
            fileItem.type == 10){
            panel1.layoutObject(xIntervalText[1],22, 0,5,1,1.0,0.0);
            panel1.layoutObject(xIntervalText[2],27, 0,5,1,1.0,0.0);
        }

        panel1.layoutObject(new MyLabel("Y") ,0,1,5,1,1.0,0.0);
        panel1.layoutObject(new MyLabel(MyResourceBundle.getResourceString("PeriodicWindow.n")) , 5,1,2,1,1.0,0.0);
        panel1.layoutObject(yNumText ,7,1,5,1,1.0,0.0);
        panel1.layoutObject(new MyLabel(MyResourceBundle.getResourceString("PeriodicWindow.interval")) , 12,1,5,1,1.0,0.0);
        // Outside types 8 to 10, the Y row shows only component 1 and the Z row only component 2,
        // so with X showing component 0 the lattice stays an axis-aligned box.
        if (fileItem.type != 8 && 
            fileItem.type != 9 &&
            fileItem.type != 10){
            panel1.layoutObject(yIntervalText[1],17, 1,5,1,1.0,0.0);
        }else{
            panel1.layoutObject(yIntervalText[0],17, 1,5,1,1.0,0.0);
            panel1.layoutObject(yIntervalText[1],22, 1,5,1,1.0,0.0);
            panel1.layoutObject(yIntervalText[2],27, 1,5,1,1.0,0.0);
        }

        panel1.layoutObject(new MyLabel("Z") ,0,2,5,1,1.0,0.0);
        panel1.layoutObject(new MyLabel(MyResourceBundle.getResourceString("PeriodicWindow.n")) , 5,2,2,1,1.0,0.0);
        panel1.layoutObject(zNumText ,7,2,5,1,1.0,0.0);
        panel1.layoutObject(new MyLabel(MyResourceBundle.getResourceString("PeriodicWindow.interval")) , 12,2,5,1,1.0,0.0);
        if (fileItem.type != 8 && 
            fileItem.type != 9 &&
            fileItem.type != 10){
            panel1.layoutObject(zIntervalText[2],17, 2,5,1,1.0,0.0);
        }else{
            panel1.layoutObject(zIntervalText[0],17, 2,5,1,1.0,0.0);
            panel1.layoutObject(zIntervalText[1],22, 2,5,1,1.0,0.0);
            panel1.layoutObject(zIntervalText[2],27, 2,5,1,1.0,0.0);
        }
 
        MyPanel buttonPanel = new MyPanel(new FlowLayout(FlowLayout.CENTER));
        MyButton drawButton = new MyButton( MyResourceBundle.getResourceString("draw"));
        buttonPanel.add(drawButton);
        drawButton.addActionListener(new drawListener());

        setDefaultData();

	mainPanel.setLayout(new BorderLayout());
	mainPanel.add(panel1 , BorderLayout.CENTER);
	mainPanel.add(buttonPanel , BorderLayout.SOUTH);

	pack();
        Dimension size = getSize();
	Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
	// Places the window at the top right. On screens wider than 2000 pixels the width is halved
	// first, so a width of 3840 puts its right edge at x = 1920.
	if (dim.width > 2000){
	    dim.width = dim.width / 2;
	}
	setLocation(dim.width - size.width , 0);

    }

    private class drawListener implements ActionListener{
	public void actionPerformed(ActionEvent evt){
	    redrawCanvas();
        }
    }

    /**
     * Rebuilds the periodic scene from the field values; non-numeric text makes the parse calls
     * throw NumberFormatException.
     */
    public void redrawCanvas(){

        int nx , ny , nz;
        float [] ix = new float[3];
        float [] iy = new float[3];
        float [] iz = new float[3];

        nx = Integer.parseInt(xNumText.getText());
        ny = Integer.parseInt(yNumText.getText());
        nz = Integer.parseInt(zNumText.getText());
        for (int i = 0 ; i < 3 ;i++){
            ix[i] = Float.parseFloat(xIntervalText[i].getText());
            iy[i] = Float.parseFloat(yIntervalText[i].getText());
            iz[i] = Float.parseFloat(zIntervalText[i].getText());
        }


        // cube data is replicated in the file itself, so draw it only once
        if (fileItem.type == 8){
            ((GaussianCubeFile)fileItem.file).createPeriodicData(nx, ny, nz);
            // After createPeriodicData the counts are forced to 1 so only one copy is placed, and
            // calcCoordInfo refreshes the coordinate info for the changed data.
            nx = 1;
            ny = 1;
            nz = 1;
            viewer.calcCoordInfo();
        }


        // The SharedGroup lets every copy reference the same subgraph through a Link instead of
        // building the subgraph once per cell.
        SharedGroup sharedGroup = new SharedGroup();
	TransformGroup periodicGroup = new TransformGroup();
	periodicGroup.setUserData(new String("Peridic"));

        sharedGroup.addChild( viewer.createStructureNode());
        sharedGroup.addChild(viewer.createIsosurfaceNode());
        for (int i = 0 ; i < fileList.size() ; i++){
            FileItem f = (FileItem)fileList.get(i);
            // Section nodes are added only for files whose isosurface window has a section assign
            // window.
            if (f.isosurfaceValueWindow != null){
                if ( f.isosurfaceValueWindow.getIsosurfaceValuePanel().getSectionAssignWindow() != null ){
                    Switch s = new Switch(Switch.CHILD_MASK);
                    f.isosurfaceValueWindow.getIsosurfaceValuePanel().getSectionAssignWindow().
                        getSectionAssignPanel().createSectionNode(s);
                    sharedGroup.addChild(s);
                }
            }
        }


        // Half intervals are used because the offsets x1, y1 and z1 step by 2.
        float [] dx = new float[3] , dy = new float[3] , dz = new float[3];
        for (int i = 0 ; i < 3 ; i++){
            dx[i] = ix[i] /2.0f;
            dy[i] = iy[i] /2.0f;
            dz[i] = iz[i] /2.0f;
        }

        float xe , ye , ze;

        // sx is 1 for an even count and 0 for an odd one, which centres the copies. nx=3 gives x1
        // = -2, 0, 2, which is -1, 0 and +1 interval; nx=2 gives x1 = -1, 1, which is half an
        // interval on either side. A count of 0 places nothing.
        int sx = (nx +1) % 2;
        int sy = (ny +1) % 2;
        int sz = (nz +1) % 2;
        int x1 , y1 , z1;

        // copies are centred around the origin
        for (int k = 0 ; k < nz ; k++){
            for (int j = 0 ; j < ny ;j++){
                for (int i = 0; i < nx ; i++){

                    x1 = 2 * (i -(nx/2)) + sx;
                    y1 = 2 * (j -(ny/2)) + sy;
                    z1 = 2 * (k -(nz/2)) + sz;
                    
                    // Each translation sums the three lattice vectors weighted by x1, y1 and z1
                    // half-steps, with component 0 taken from the first entry of each vector.
                    xe = x1 * dx[0] + y1 * dy[0] + z1* dz[0]; 
                    ye = x1 * dx[1] + y1 * dy[1] + z1* dz[1]; 
                    ze = x1 * dx[2] + y1 * dy[2] + z1* dz[2]; 

                    Transform3D trans  = new  Transform3D();
                    trans.setTranslation(new Vector3f(xe,ye,ze));
                    TransformGroup tmpTg = new TransformGroup(trans);
                    tmpTg.addChild(new Link( sharedGroup));
                    periodicGroup.addChild(tmpTg);
                }
            }
        }

	// Replaces the displayed scene with the tiled group.
	viewer.getSceneViewer().setSceneGraph(periodicGroup);


    }
                 
    /**
     * For types 8 to 10 the intervals come from the cube grid: each axis vector is the step times
     * (points - 1). For example, 51 points with step (0.2, 0, 0) give 10.0000, 0.0000, 0.0000.
     * Other types put the coordinate info lengths on the diagonal, and all counts reset to 1.
     */
    private void setDefaultData(){

        DecimalFormat df = new DecimalFormat("0.0000");

        CoordInfo coordInfo = viewer.getCoordInfo();

        if (fileItem.type == 8 ||
            fileItem.type == 9 ||
            fileItem.type == 10
            ){
            GaussianCubeFile gFile = (GaussianCubeFile)fileItem.file;
            for (int i = 0 ; i < 3 ; i++){
                xIntervalText[i].setText(df.format(gFile.deltaX[i] *(gFile.nx -1)));
                yIntervalText[i].setText(df.format(gFile.deltaY[i] *(gFile.ny -1)));
                zIntervalText[i].setText(df.format(gFile.deltaZ[i] *(gFile.nz -1)));
            }
        }else{
            xIntervalText[0].setText( df.format(coordInfo.xlength));
            yIntervalText[1].setText( df.format(coordInfo.ylength));
            zIntervalText[2].setText( df.format(coordInfo.zlength));
        }  


        xNumText.setText("1");
        yNumText.setText("1");
        zNumText.setText("1");

    }

    /**
     * Handles the file menu by matching the first character of the action command against the
     * mnemonics of the two menu strings. The first item rebuilds the viewer's nodes and reloads
     * the defaults; the second hides the window.
     */
    static class fileListener extends AbstractAction {

	private final PeriodicWindow owner;

	fileListener(PeriodicWindow owner){
	    this.owner = owner;
	}
	public void actionPerformed(ActionEvent evt){
	    String arg = ((JMenuItem)evt.getSource()).getActionCommand(); // 選択されたもの
	    String [] string = MyResourceBundle.getResourceStringsWithoutSeparator("PeriodicWindow.fileMenu");
	    char ch = arg.charAt(0);

	    if (owner.getNemonic(string[0]) == ch ){
                owner.viewer.reCreateNode();
                owner.setDefaultData();
            }else if( owner.getNemonic(string[1]) == ch ){
		owner.setVisible(false);
	    }
	}
    }
}
