/*
 * Main frame of a molecular viewer: it loads structure, grid, electric-field, orbital and
 * trajectory files into fileList as FileItem entries, turns them into two Java 3D Switch branches
 * (structures and isosurfaces) shown by a SceneViewer, and writes the loaded structures back out
 * as PDB, XYZ or gjf text. Menu listeners are each tied to a resource-bundle list and tell items
 * apart by the first character of the action command; they change shared state (moModel, moColor,
 * labels, selectionList, nodeTable, inDistanceData, the undo stack) and then rebuild the structure
 * branch with createStructureNode. Both builders walk fileList in order, so Switch child
 * positions, mask bits and palette colors follow load order. calcCoordInfo recomputes the shared
 * centre and clears every file's transform group, so the next build places each file afresh;
 * openFile and the combine action call it before building. Scene clicks arrive in pickNode, which
 * drives measurements and the selection list.
 */
package QuavoRia.Viewer;
import QuavoRia.Common.AtomData;
import QuavoRia.Common.BaseDialog;
import QuavoRia.Common.BaseWindow;
import QuavoRia.Common.Constants;
import QuavoRia.Structure.CoordInfo;
import QuavoRia.Structure.SceneViewer;
import QuavoRia.Tool.ExampleFileFilter;
import QuavoRia.Tool.MyMenu;
import QuavoRia.Tool.MyMenuItem;
import QuavoRia.Tool.MyRadioButtonMenuItem;
import QuavoRia.Tool.MyResourceBundle;
import com.sun.j3d.utils.universe.SimpleUniverse;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;
import javax.media.j3d.GraphicsConfigTemplate3D;
import javax.media.j3d.Switch;
import javax.swing.AbstractAction;
import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Point3f;
import QuavoRia.QuavoRiaFile.CheckPointFile;
import QuavoRia.QuavoRiaFile.GridFile;
import QuavoRia.Common.PdbFile;
import QuavoRia.Common.ResidueData;
import QuavoRia.Display.IsosurfaceValue;
import QuavoRia.Display.SectionAssignValue;
import QuavoRia.Structure.NodeData;
import QuavoRia.Structure.SelectionData;
import java.util.BitSet;
import java.util.Enumeration;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import QuavoRia.QuavoRiaFile.CpfAtomData;
import QuavoRia.QuavoRiaFile.ElectricFieldFile;
import QuavoRia.QuavoRiaFile.MoFile;
import QuavoRia.QuavoRiaFile.TrajectoryFile;
import QuavoRia.Common.AtomInfoTable;
import QuavoRia.Common.ChainData;
import QuavoRia.Common.GaussianCubeFile;
import QuavoRia.Common.MDLFile;
import QuavoRia.Common.MOL2File;
import QuavoRia.Common.XyzFile;
import QuavoRia.Display.ElectricFieldAssignValue;
import QuavoRia.Tool.FillSpace;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Date;
import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3f;
import QuavoRia.Display.ElectricFieldNode;
import QuavoRia.Display.Isosurface;
import QuavoRia.Structure.MolecularStructure;
import javax.media.j3d.Alpha;
import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import QuavoRia.Display.ColorMap;
import java.awt.Color;
import QuavoRia.Common.ViewText;
import javax.media.j3d.Node;
import javax.vecmath.Vector3d;
import com.sun.j3d.utils.geometry.Cone;
import java.awt.Cursor;
import java.awt.Font;
import javax.media.j3d.Font3D;
import javax.media.j3d.FontExtrusion;
import javax.media.j3d.Material;
import javax.media.j3d.OrientedShape3D;
import javax.media.j3d.Text3D;
import javax.vecmath.Matrix4f;

/**
 * The menu helpers, message area (addMessageln), cursor helpers, getNemonic and setMain used
 * throughout are not defined here and so come from BaseWindow or its ancestors.
 */
public class QuavoRiaViewer extends BaseWindow {

    /**
     * Self reference set in the constructor; the static nested listeners reach the frame through
     * viewer.me to use it as the owner of dialogs and windows.
     */
    private QuavoRiaViewer me;

    /**
     * Holds one tab per file that was given a TreePanel, titled with the FileItem's filename.
     * Grid, orbital and field files get no tab, so tab indices and fileList indices generally
     * differ; lookups go through each tab's TreePanel.fileItem or match the title.
     */
    private JTabbedPane treeTabPanel;
    
    private SceneViewer sceneViewer;

    /**
     * Roots of the structure and isosurface branches, replaced on every rebuild. Both are
     * CHILD_MASK Switches with one child per qualifying file, which is what fileListOk relies on
     * when it only rewrites their masks.
     */
    private Switch moRootNode;
    private Switch isoRootNode;

    /**
     * Kept so the radio state can be reset when the last file is deleted (wireframe model, atom
     * coloring) and when the selection mode is changed from code rather than from the menu.
     */
    private MyRadioButtonMenuItem wireframeModelMenu;
    private MyRadioButtonMenuItem atomColorMenu;
    /**
     * Item 0 is atom selection and item 1 residue selection; setSelection, addSelection and
     * setSelectionMode tick the matching one so the menu agrees with selectionMode.
     */
    private MyRadioButtonMenuItem atomSelectionMenu;
    private MyRadioButtonMenuItem residueSelectionMenu;

    // 選択
    static class selectionListener extends AbstractAction {
        private final QuavoRiaViewer viewer;

        selectionListener(QuavoRiaViewer viewer) {
            this.viewer = viewer;
        }

        /**
         * Maps resource entry 0 to selectionMode 3 (atom) and entry 1 to 2 (residue), the same
         * codes SelectionData.type uses. Only the first character of the action command is
         * compared, so if two entries shared a mnemonic, entry 0 would always win; other
         * characters change nothing.
         */
        public void actionPerformed(ActionEvent e) {
            JMenuItem mi = (JMenuItem) e.getSource();

            String menuItem = mi.getActionCommand();

            String[] menuList = MyResourceBundle.getResourceStringsWithoutSeparator("QuavoRiaViewer.selectionMenu");

            char nemChar = menuItem.charAt(0);
            if (viewer.getNemonic(menuList[0]) == nemChar) {
                // 原子単位選択
                viewer.selectionMode = 3;

            } else if (viewer.getNemonic(menuList[1]) == nemChar) {
                // 残基単位選択
                viewer.selectionMode = 2;
            }
        }
    }

    // Preference
    static class preferenceListener extends AbstractAction {
        private final QuavoRiaViewer viewer;

        preferenceListener(QuavoRiaViewer viewer) {
            this.viewer = viewer;
        }

        /**
         * Only entry 0 of the preference list is handled here; the Axis and Direction submenus
         * added to the same menu have their own listeners. The PreferenceWindow is built on first
         * use and reused afterwards, so its state survives between openings.
         */
        public void actionPerformed(ActionEvent e) {
            JMenuItem mi = (JMenuItem) e.getSource();

            String menuItem = mi.getActionCommand();

            String[] menuList = MyResourceBundle.getResourceStringsWithoutSeparator("QuavoRiaViewer.preferenceMenu");

            char nemChar = menuItem.charAt(0);
            if (viewer.getNemonic(menuList[0]) == nemChar) {
                // Built lazily with the frame as owner; later choices simply show the same
                // instance again.
                if (viewer.preferenceWindow == null) {
                    viewer.preferenceWindow = new PreferenceWindow(viewer.me);
                }
                viewer.preferenceWindow.setVisible(true);
            }
        }
    }

    private MyMenu toolMenu;
    /**
     * The two hydrogen-bond toggles; toolListener paints the active one green and keeps at most
     * one of the two modes on.
     */
    private MyMenuItem hBondsAllMenu;
    private MyMenuItem hBondsIntermoleculeMenu;

    private MyMenu monitorMenu;
    /**
     * The four pick-mode items; monitorListener paints the active one green and turns the other
     * three off.
     */
    private MyMenuItem distanceMenu;
    private MyMenuItem angleMenu;
    private MyMenuItem dihedralMenu;
    private MyMenuItem interactionMenu;

    /**
     * Enabled and disabled by editListener as undoNo moves through undoList; both start disabled.
     */
    private MyMenuItem undoMenu;
    private MyMenuItem redoMenu;

    /*
     * FrameMenu初期化
     */
    public QuavoRiaViewer() {
        // The frame title is the localized title from the resource bundle followed by a fixed
        // version text.
        super( MyResourceBundle.getResourceString("QuavoRiaViewer.Title")+" Version "+"5.01");

        // BioViewer'The rcファイルから画面設定を読み込み
        String fileName;
        boolean flag;
        // Display preferences are read from .bioViewer in the user's home directory, or from
        // .bioViewer in the working directory if the first is not readable; when neither can be
        // read, DisplayPreference keeps its defaults.
        String home = System.getProperty("user.home");
        fileName = home + "/.bioViewer";
        File file = new File(fileName);
        flag = file.canRead();

        if (flag == false) {
            fileName = ".bioViewer";
            file = new File(fileName);
            flag = file.canRead();
        }

        if (flag == true) {
            DisplayPreference.openFile(fileName);
        }

        me = this;
        
		// Swing menus default to lightweight popups, which a heavyweight Java 3D canvas would
		// paint over; forcing heavyweight popups lets the menus show above the 3D view.
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		
        // File
        getJMenuBar().add(
                addMenuItem("QuavoRiaViewer.fileMenuTitle", "QuavoRiaViewer.fileMenu", new fileListener(this)));

        // Viewpoint
        getJMenuBar().add(
                addMenuItem("QuavoRiaViewer.viewpointMenuTitle", "QuavoRiaViewer.viewpointMenu",
                        new viewpointListener(this)));

        // Model
        MyMenu modelMenu = addRadioButtonMenuItem("QuavoRiaViewer.modelMenuTitle", "QuavoRiaViewer.modelMenu",
                new modelListener(this), 0);
        // Item 0 of the model menu is kept so deleting every file can reselect it when moModel
        // returns to 1.
        wireframeModelMenu = (MyRadioButtonMenuItem) modelMenu.getItem(0);
        getJMenuBar().add(modelMenu);

        // Color
        MyMenu colorMenu = addRadioButtonMenuItem("QuavoRiaViewer.colorMenuTitle", "QuavoRiaViewer.colorMenu",
                new colorListener(this), 0);
        // Item 0 of the color menu is kept for the same reset, matching moColor 1.
        atomColorMenu = (MyRadioButtonMenuItem) colorMenu.getItem(0);
        // Resource entry 1 of the color menu is removed and a Residue submenu is inserted at that
        // position; its own list drives residueColorListener, which sets moColor 2 and 8..11.
        colorMenu.remove(1);
        MyMenu residueMenu = new MyMenu("Residue(R)");
        residueMenu.setMnemonic('R');
        colorMenu.add(residueMenu, 1);
        // The residue coloring entries form a radio group of their own inside the submenu.
        addRadioButtonMenuItem(residueMenu, "QuavoRiaViewer.residueColorMenu", new residueColorListener(this), 0);
        getJMenuBar().add(colorMenu);

        // Selection
        MyMenu selectionMenu = addRadioButtonMenuItem("QuavoRiaViewer.selectionMenuTitle", "QuavoRiaViewer.selectionMenu",
                new selectionListener(this), 0);
        getJMenuBar().add(selectionMenu);
        // Selection items 0 and 1 correspond to atom and residue mode, the same order
        // selectionListener assumes.
        atomSelectionMenu = (MyRadioButtonMenuItem) selectionMenu.getItem(0);
        residueSelectionMenu = (MyRadioButtonMenuItem) selectionMenu.getItem(1);

        // Tool
        toolMenu = addMenuItem("QuavoRiaViewer.toolMenuTitle", "QuavoRiaViewer.toolMenu", new toolListener(this));
        getJMenuBar().add(toolMenu);
        
        // Items 3 and 4 must be the all and intermolecule hydrogen-bond entries, matching
        // menuItemNames[3] and [4] in toolListener; reordering the tool resource list breaks both.
        hBondsAllMenu = (MyMenuItem) toolMenu.getItem(3);
        hBondsIntermoleculeMenu = (MyMenuItem) toolMenu.getItem(4);

        // Monitor
        monitorMenu = addMenuItem("QuavoRiaViewer.monitorMenuTitle", "QuavoRiaViewer.monitorMenu", new monitorListener(this));
        getJMenuBar().add(monitorMenu);
        // Items 0..3 must be distance, angle, dihedral and interaction, the order monitorListener
        // dispatches on.
        distanceMenu = (MyMenuItem) monitorMenu.getItem(0);
        angleMenu = (MyMenuItem) monitorMenu.getItem(1);
        dihedralMenu = (MyMenuItem) monitorMenu.getItem(2);
        interactionMenu = (MyMenuItem) monitorMenu.getItem(3);
        
        // The charge list and interfragment submenus are appended after the resource items, so
        // indices 0..3 above keep pointing at the monitor entries.
        MyMenu chargeListMenu= new MyMenu(MyResourceBundle.getResourceString("QuavoRiaViewer.chargeListTitle"));
        chargeListMenu.setMnemonic('C');
        monitorMenu.add(chargeListMenu);
        addMenuItem(chargeListMenu,"QuavoRiaViewer.chargeListMenu", new chargeListListener(this));
        
        MyMenu imMenu= new MyMenu(MyResourceBundle.getResourceString("QuavoRiaViewer.interfragmentInteractionTitle"));
        imMenu.setMnemonic('I');
        monitorMenu.add(imMenu);
        // Menu1 is a radio group handled by interfragmentInteractionListener; that listener reads
        // both resource lists, so a Menu2 item whose mnemonic equals one in Menu1 would be handled
        // as the Menu1 item.
        addRadioButtonMenuItem(imMenu, "QuavoRiaViewer.interfragmentInteractionMenu1", new interfragmentInteractionListener(this), 0);
        addMenuItem(imMenu, "QuavoRiaViewer.interfragmentInteractionMenu2", new interfragmentInteractionListener(this));

        // Edit
        MyMenu editMenu = addMenuItem("QuavoRiaViewer.editMenuTitle", "QuavoRiaViewer.editMenu", new editListener(this));
        getJMenuBar().add(editMenu);
        // Undo and redo are items 2 and 3 of the edit menu; they start disabled because undoList
        // is empty and undoNo is 0.
        undoMenu = (MyMenuItem) editMenu.getItem(2);
        redoMenu = (MyMenuItem) editMenu.getItem(3);
        undoMenu.setEnabled(false);
        redoMenu.setEnabled(false);
        
		// Preference
		MyMenu preferenceMenu = addMenuItem("QuavoRiaViewer.preferenceMenuTitle",
				"QuavoRiaViewer.preferenceMenu",
				new preferenceListener(this));
		// The axis and direction radio menus are nested inside the preference menu;
		// directionListener maps its item 0 to showing the selected file's axes and item 1 to
		// hiding them.
		getJMenuBar().add(preferenceMenu);
		
		// Axis
		preferenceMenu.add(addRadioButtonMenuItem("QuavoRiaViewer.axisMenuTitle","QuavoRiaViewer.axisMenu",new axisListener(this),0));
		 
		// Direction
		preferenceMenu.add(addRadioButtonMenuItem("QuavoRiaViewer.directionMenuTitle","QuavoRiaViewer.directionMenu", new directionListener(this), 1));

        // Help
        addHelpMenu();

		setHelpUrl("file:c:/Program files/BioStationViewer/doc/manual.html");

        // //////////////////////////////////////////////////////////////////////////////////////
        // Large Screenの場合、画面サイズが大きすぎるのでこのような処理を行う。
        Dimension dimensions = Toolkit.getDefaultToolkit().getScreenSize();
        // Screens wider than 2000 pixels are treated as half as wide; the frame then takes 80% of
        // each dimension. A 3840x1080 screen gives 1920 wide, so the frame is 1536x864.
        if (dimensions.width > 2000)
            dimensions.width = dimensions.width / 2;
        // //////////////////////////////////////////////////////////////////////////////////////
        setBounds(0, 0, (int) (dimensions.width * 0.8), (int) (dimensions.height * 0.8));

        // Field initializers declared further down (fileList, the filters, the residue flag
        // arrays) have already run at this point, since Java runs them before the constructor
        // body.
        JSplitPane splitPane1 = new JSplitPane();
        splitPane1.setOneTouchExpandable(true);

        treeTabPanel = new JTabbedPane();
        // Changing tabs decides which file responds to the keyboard and shows its direction axes.
        treeTabPanel.addChangeListener(new MyChangeListener());
        
        // ステレオ表示の場合はステレオ対応の設定を選ぶ
        GraphicsConfiguration config;
        // For stereo, a template with stereo set to 2 (GraphicsConfigTemplate.PREFERRED) is
        // offered to the default screen, so a non-stereo configuration can still be chosen when
        // none supports stereo.
        if (DisplayPreference.stereo == true) {
            GraphicsConfigTemplate3D tmp = new GraphicsConfigTemplate3D();
            tmp.setStereo(2);
            GraphicsEnvironment graphicsEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice device = graphicsEnv.getDefaultScreenDevice();
            config = device.getBestConfiguration(tmp);
        } else {
            config = SimpleUniverse.getPreferredConfiguration();
        }

        // Left side holds the file tree tabs, right side the 3D view, with the divider starting
        // 200 pixels from the left.
        splitPane1.setLeftComponent(treeTabPanel);

        // Panel1にShape表示パネル
        sceneViewer = new SceneViewer(this, config);
        splitPane1.setRightComponent(sceneViewer);
        splitPane1.setDividerLocation(200);
        
        // MonitorNode draws picked points and measurement marks; it needs the scene's picked group
        // and rotation group, so it can only be built after sceneViewer exists.
        monitorNode = new MonitorNode(sceneViewer.getPickedGroup(),sceneViewer.getRotateTG());

        // MainPanelに登録
        getContentPane().add(splitPane1, BorderLayout.CENTER);

        // Residueの表示状態
        for (int cnt = 0; cnt < displayResidue.length; cnt++)
            displayResidue[cnt] = true;

        // Residue Colorの表示状態
        for (int cnt = 0; cnt < displayResidueColor.length; cnt++)
            displayResidueColor[cnt] = false;

        setMain();
        
    }
    
    /**
     * Non-static so it can call setDirectionDisplay on the enclosing frame when the selected tab
     * changes.
     */
    class MyChangeListener implements ChangeListener {
        public void stateChanged(ChangeEvent event) {
            setDirectionDisplay();
        }
    }

    /**
     * Makes only the file shown in the selected tab respond to keys and, when directionDisplay is
     * on, show its direction axes. Files are matched to the tab by filename equals title; every
     * other file with axes gets them hidden and its key behavior disabled. If several files share
     * the title, none of them is disabled and the last one in fileList is the one enabled.
     */
    private void setDirectionDisplay() {
        
        int no = treeTabPanel.getSelectedIndex();
        // -1 means there are no tabs, for example when only grid files are loaded; nothing is
        // changed then.
        if ( no == -1 )
        	return;
        
        String name = treeTabPanel.getTitleAt(no);

        // directionDisplayを設定
        FileItem item = null;
        for (int i = 0; i < fileList.size(); i++) {
            FileItem fitem = (FileItem) fileList.get(i);
            if (fitem.filename.equals(name))
                item = fitem;
            else {
                // 他のfileItemはdirectionDisplayをoff
                Switch direction = fitem.directionAxisRoot;
                // Only files that went through the axis setup in createStructureNode have a
                // directionAxisRoot; others are skipped.
                if (direction != null) {
                    direction.setWhichChild(Switch.CHILD_NONE);
                    fitem.keyBehavior.setEnable(false);
                }
            }
        }
        if (item != null) {
        	// keyBehavior is null for tab files whose branch in createStructureNode sets up no
        	// axes, such as trajectory files, so the selected file may have nothing to enable.
        	if ( item.keyBehavior != null) {
	            item.keyBehavior.setEnable(true);
	            if (directionDisplay)
	                item.directionAxisRoot.setWhichChild(Switch.CHILD_ALL);
	            else
	                item.directionAxisRoot.setWhichChild(Switch.CHILD_NONE);
        	}
        }

    }

    // fileType1: 対象ファイル1
    ExampleFileFilter cpfFileFilter = new ExampleFileFilter("cpf", "Check Point file");
    // fileType2: 対象ファイル2
    ExampleFileFilter pdbFileFilter = new ExampleFileFilter(new String[] { "pdb", "ent" }, "PDB file" );
    // fileType3: 対象ファイル3
    ExampleFileFilter gridFileFilter = new ExampleFileFilter(new String[] { "den", "esp", "map", "mo", "efv" }, "Grid file" );
    // fileType4: 対象ファイル4
    ExampleFileFilter mol2FileFilter = new ExampleFileFilter("mol2", "MOL2 file" );
    // fileType5: 対象ファイル5
    ExampleFileFilter mdlFileFilter = new ExampleFileFilter(new String[] { "mdl", "mol" }, "MDL file" );
    // fileType6: 対象ファイル6
    ExampleFileFilter gjfFileFilter = new ExampleFileFilter("gjf", "Gaussian input file" );
    // fileType7: 対象ファイル7
    ExampleFileFilter jpgFileFilter = new ExampleFileFilter(new String[] { "jpg", "png" }, "Image file" );
    // fileType8: 対象ファイル8
    ExampleFileFilter cubeFileFilter = new ExampleFileFilter(new String[] { "cube", "cub" }, "Gaussian Cube file" );
    // fileType9: 対象ファイル9
    ExampleFileFilter xyzFileFilter = new ExampleFileFilter("xyz", "XYZ file" );
    // fileType10: 対象ファイル10
    ExampleFileFilter trjFileFilter = new ExampleFileFilter(new String[] { "tr2", "tj2", "trj2", "trj" }, "Trajectory file" );
    
    /**
     * Every loaded file in load order. This order fixes the child index in both root Switches, the
     * palette index in createStructureNode, the index the Delete File dialog's selection array
     * refers to, and which file counts as 'first' for the utilities that use fileList.get(0).
     */
    private Vector fileList = new Vector();

    // Color Chooserクラス
    private JColorChooser colorChooser = new JColorChooser();

    /**
     * Combined extent and centre of all files, replaced by calcCoordInfo; each file's atoms are
     * placed relative to this centre in the builders, the writers and getCoordinate.
     */
    public CoordInfo coordInfo;

    /**
     * moModel is 1..10, the model menu index plus one. moColor is the coloring code: 1..7 from the
     * color menu, 2 and 8..11 from the residue submenu and 12..14 from the interfragment menu; 7
     * also tints tab titles with each file's palette color.
     */
    private int moModel = 1;
    private int moColor = 1;

    /**
     * 3 selects atoms, 2 selects residues; pickNode uses it for the kind of SelectionData it
     * records and popupAttributeWindow for the nodeTable key it looks up.
     */
    private int selectionMode = 3;

    // Residue表示フラグ
    private boolean[] displayResidue = new boolean[Constants.RESIDUE_NAME.length];
    // Residue Color表示フラグ
    private boolean[] displayResidueColor = new boolean[Constants.RESIDUE_NAME.length];

    // Popup Menu
    private int distanceFlag = 0;
    /**
     * Pick-mode state machines, 0 meaning off, advanced by pickNode on each atom click: distance 1
     * to 2 and back to 1, interaction 1 to 2 to 3 (reset to 1 at the end of the click), angle 1 to
     * 2 to 3 then 1, dihedral 1 through 4 then 1. Any non-zero value makes setDefaultCursor show a
     * crosshair.
     */
    private int interactionFlag = 0;
    private int angleFlag = 0;
    private int dihedralFlag = 0;
    
    // Monitor
    private AtomData firstAtomData;
    /**
     * First picked atom and its file, kept between clicks for the distance and interaction
     * measurements.
     */
    private FileItem firstFileItem;
    
    /**
     * Label modes passed into every MolecularStructure; set by the label dialog and reset to 0 by
     * clearNodeTable.
     */
    private int residueLabel = 0;
    private int atomLabel = 0;

    /**
     * Display overrides keyed by the AtomData or ResidueData they apply to; filled by
     * setDisplayAttribute and purged of a file's entries when that file is deleted or replaced.
     */
    private Hashtable<Object, NodeData> nodeTable = new Hashtable<Object, NodeData>();
    
    // 選択されている原子・残基を保持(1:Fragment,2:Residue,3:Atom)
    private Vector selectionList = new Vector();
    
    /**
     * Active distance filter from the tool menu, or null; passed to every MolecularStructure and
     * dropped when the file holding its residue goes away.
     */
    private InDistanceData inDistanceData = null;

    // Chain配下のNode
    private Vector chainTable = new Vector();
    
    /**
     * Whether the selected file's direction axes are shown; toggled by directionListener and
     * applied by setDirectionDisplay.
     */
    private boolean directionDisplay = false;
    
    // Undo記録用
    private Vector undoList = new Vector();
    /**
     * undoList holds recorded edits in order and undoNo counts how many are currently applied;
     * entries at index undoNo and above are redo candidates and are discarded when a new edit is
     * recorded.
     */
    private int undoNo = 0;
    
    /**
     * Non-modal overlay dialog and its panel; while the dialog exists, clicks forward the tab
     * index and picked number to the panel through setOverlayInfo.
     */
    private BaseDialog overlayDialog = null;
    private OverlayPanel overlayPanel = null;
    
    private BaseDialog interactionEnergyManyToOneDialog = null;
    private InteractionEnergyManyToOnePanel interactionEnergyManyToOnePanel = null;
    /**
     * StartEnd fragment ranges chosen as the many-to-one base, set through
     * setInteractionEnergyManyToOneData; passed to MolecularStructure and used by the interaction
     * energy list in moColor 14.
     */
    private Vector interactionEnergyManyToOneData;
    
    private BaseDialog interactionEnergyManyToManyDialog = null;
    private InteractionEnergyManyToManyPanel interactionEnergyManyToManyPanel = null;
    
    /**
     * Coordinates picked in earlier clicks of an angle (three points) or dihedral (four points)
     * measurement.
     */
    Point3f point1,point2,point3,point4;
    
    private MonitorNode monitorNode;
    
    /**
     * At most one of these is true, since each toggle in toolListener switches the other off; both
     * are pushed to every MolecularStructure when it is built.
     */
    private boolean hBondsAllEnable = false;
    private boolean hBondsIntermoleculeEnable = false;
    
    // Add Hydrogen Dialog
    private AddHydrogenPanel addHydrogenPanel;
    private BaseDialog addHydrogenDialog;
    
    // Add Side Chain Dialog
    private AddSideChainPanel addSideChainPanel;
    private BaseDialog addSideChainDialog;
    
    /**
     * Most tool windows are created on first use and then reused; calculateChargeWindow and
     * periodicWindow are replaced by a new instance each time their menu item is chosen, and
     * moGraphWindow by each orbital load.
     */
    private AjfFileWindow ajfFileWindow;
    private PreferenceWindow preferenceWindow;
    
    private MoGraphWindow moGraphWindow;
    private TranslateWindow translateWindow;
    private GaussianInputFileWindow gaussianInputFileWindow;
    private CalculateChargeWindow calculateChargeWindow;
    
    /**
     * While this window is visible, model and color changes redraw it instead of rebuilding the
     * structure branch.
     */
    private PeriodicWindow periodicWindow=null;
    
    private TextAssignWindow textAssignWindow;
    
    private TrajectoryControlWindow trajectoryControlWindow;
    
    /**
     * Text data for the trajectory frame label, stored by createTrajectoryText and
     * setTrajectoryTex3DtData.
     */
    private Text3DData trajectoryText3DData;
    
    private Cpf2denInputFileWindow cpf2denInputFileWindow;
	
	static class axisListener extends AbstractAction{
		private final QuavoRiaViewer viewer;
		axisListener(QuavoRiaViewer viewer){
			this.viewer = viewer;
		}
		
        /**
         * Entry 0 turns the scene axis on and entry 1 off; any other character leaves it as it is.
         */
        public void actionPerformed(ActionEvent e) {
            JMenuItem mi = (JMenuItem) e.getSource();
            String menuItem = mi.getActionCommand();

            String[] menuList = MyResourceBundle.getResourceStringsWithoutSeparator("QuavoRiaViewer.axisMenu");
            char nemChar = menuItem.charAt(0);
            if (viewer.getNemonic(menuList[0]) == nemChar) {
            	
                viewer.sceneViewer.setAxisEnable(true);
            } else if (viewer.getNemonic(menuList[1]) == nemChar) {

                viewer.sceneViewer.setAxisEnable(false);
            }
        }
    }
	
	static class directionListener extends AbstractAction {
		private final QuavoRiaViewer viewer;
		directionListener(QuavoRiaViewer viewer){
			this.viewer = viewer;
		}
		
        /**
         * Entry 0 shows and entry 1 hides the direction axes; setDirectionDisplay applies the flag
         * at once to the selected tab's file, and later tab changes reuse it.
         */
        public void actionPerformed(ActionEvent e) {
            JMenuItem mi = (JMenuItem) e.getSource();
            String menuItem = mi.getActionCommand();

            String[] menuList = MyResourceBundle.getResourceStringsWithoutSeparator("QuavoRiaViewer.directionMenu");
            char nemChar = menuItem.charAt(0);
            if (viewer.getNemonic(menuList[0]) == nemChar) {
                viewer.directionDisplay = true;
                viewer.setDirectionDisplay();
            }else if (viewer.getNemonic(menuList[1]) == nemChar) {
                viewer.directionDisplay = false;
                viewer.setDirectionDisplay();
            }
        }
    }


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
			// The character compared is the first of the action command, so each entry's mnemonic
			// must differ from the others in the file menu list.
			String command = ((JMenuItem) e.getSource()).getActionCommand();
			String[] keys = MyResourceBundle.getResourceStringsWithoutSeparator("QuavoRiaViewer.fileMenu");
			char c = command.charAt(0);
			// Both choosers are built once on the first file-menu action and reused, so the last
			// folder and filter are remembered. Adding filters makes the last one current, so the
			// accept-all filter read before is set back as the default.
			if (openFileChooser == null) {
				openFileChooser = new JFileChooser(".");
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
				// Several files can be chosen at once; each is opened in turn below.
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

					// Each selected file is accepted by its extension alone, compared
					// case-insensitively; openFile decides the concrete reader from the same
					// suffix.
					for (int i = 0; i < selectedFiles.length; i++) {
						String filename = selectedFiles[i].getPath();
						FileFilter selectedFileFilter = openFileChooser.getFileFilter();
						String extension = viewer.getExtension(filename);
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
						// In per-file color mode the newest tab is tinted with the palette entry
						// for its index, wrapping around the palette; with 4 palette colors the
						// sixth tab (index 5) gets color 1.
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
					// Counts the leading non-empty names; the first empty name ends the list, so
					// entries after a gap are ignored. At least two files are needed, otherwise
					// nothing happens.
					for (filecount = 0; filecount < filenames.length && filenames[filecount].length() != 0; filecount++)
						;
					if (filecount > 1) {
						GridFile[] gridFile = new GridFile[filecount];
						for (int i = 0; i < filecount; i++) {
							// The reader signals failure by leaving filename null; the whole
							// combine is abandoned then, without a message here.
							gridFile[i] = new GridFile(filenames[i]);
							if (gridFile[i].filename == null) {
								return;
							}
						}
						// Checking of density file
						for (int i = 0; i < filecount; i++) {
							// Only type 0 grids are accepted, and every grid must have the first
							// one's nx, ny and nz so values can be added point by point.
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
						// The result is named by joining the base names with '-', so a.den and
						// b.den give a.den-b.den; backslashes become '/' first so Windows paths
						// split as well. Each coefficient and path is echoed to the message area.
						String filename = new String();
						for (int i = 0; i < filecount; i++) {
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
						// The first grid object is reused in place as the result: it is retyped
						// 14, renamed and added to fileList before its values are recomputed, so
						// its original values are overwritten.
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
						// The two-color scheme (minus and plus colors) is used because a weighted
						// sum can take both signs.
						fileItem.isosurfaceValue = new IsosurfaceValue(gridFile[0].isosurfaceValue,
								DisplayPreference.moMinusColor, DisplayPreference.moPlusColor, 0);
						IsosurfaceValueWindow isosurfaceValueWindow = new IsosurfaceValueWindow(viewer.me, fileItem);
						isosurfaceValueWindow.setVisible(true);
						fileItem.isosurfaceValueWindow = isosurfaceValueWindow;
						// Recentres on all files, then builds both branches; treePanel null means
						// the combined grid gets no tab.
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
					// The selected filter decides first and the extension second; with the
					// accept-all filter and a name that has no extension, none of the branches
					// matches and nothing is written.
					String filename = saveFileChooser.getSelectedFile().getPath();
					try {
						FileFilter selectedFileFilter = saveFileChooser.getFileFilter();
						String extension = viewer.getExtension(filename);
						if (selectedFileFilter == viewer.pdbFileFilter || "pdb".equalsIgnoreCase(extension)
								|| "ent".equalsIgnoreCase(extension)) {
							viewer.savePdbFile(filename);
						} else if (selectedFileFilter == viewer.gjfFileFilter || "gjf".equalsIgnoreCase(extension)) {
							viewer.saveGaussianFile(filename);
						} else if (selectedFileFilter == viewer.jpgFileFilter || "jpg".equalsIgnoreCase(extension)
								|| "jpeg".equalsIgnoreCase(extension) || "png".equalsIgnoreCase(extension)) {
							// With no extension, .jpg is appended and JPEG is used; a name such as
							// shot.png keeps its png extension, which is passed on as the image
							// format.
							if (extension == null) {
								filename = filename.concat(".jpg");
								extension = "jpg";
							}
							viewer.sceneViewer.saveImage(filename, extension);
							viewer.addMessageln("Save " + extension + " file(" + filename + ")");
						} else if (selectedFileFilter == viewer.xyzFileFilter || "xyz".equalsIgnoreCase(extension)) {
							viewer.saveXyzFile(filename);
						}
					} catch (Exception ex) {
						// Any failure is printed to the console and reported in the message area;
						// the dialog closes either way.
						ex.printStackTrace(System.out);
						System.out.println(ex.getMessage());
						viewer.addMessageln("Save failed !! \n" + ex.getMessage());
					}
				}
			} else if (viewer.getNemonic(keys[3]) == c) {
				// [ajf Uutility...]
				if (viewer.ajfFileWindow == null) {
					viewer.ajfFileWindow = new AjfFileWindow(viewer.me);
				}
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
					// The input-file window is reused; it gets the structure of the first loaded
					// file if that is a PDB (type 4) or the PdbFile embedded in a checkpoint file
					// (type 5). Other first files leave its molecule unchanged.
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
					// The window is shown before its domain is set; the domain comes only from a
					// checkpoint file (type 5) that is first in fileList.
					viewer.cpf2denInputFileWindow = new Cpf2denInputFileWindow();
				}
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
					// The list window edits a view of fileList; its result comes back through
					// fileListOk.
					new FileListWindow(viewer.me, viewer.fileList).setVisible(true);
				}
			} else if (viewer.getNemonic(keys[7]) == c) {
				// [Delete File...]
				if (viewer.fileList.size() > 0) {
					// The dialog's boolean array lines up with fileList indices; walking it from
					// the end keeps the lower indices valid while entries are removed.
					BaseDialog differenceWindow = new BaseDialog(viewer.me, new DeleteFileItemPanel(viewer.fileList),
							MyResourceBundle.getResourceString("QuavoRiaViewer.DeleteFileItemDialog.Title"));
					differenceWindow.setVisible(true);
					DeleteFileItemPanel differenceFilePanel = (DeleteFileItemPanel) differenceWindow.getPanel();
					if (differenceFilePanel != null) {
						boolean selected[] = differenceFilePanel.getValue();
						for (int i = selected.length - 1; i >= 0; i--) {
							if (selected[i]) {
								FileItem fileItem = (FileItem) viewer.fileList.get(i);
								// Types 3 and 10 are orbital data shown in the MO graph window,
								// which is hidden and dropped so it doesn't keep referring to the
								// removed file.
								if (fileItem.type == 3 || fileItem.type == 10) {
									if (viewer.moGraphWindow != null) {
										viewer.moGraphWindow.setVisible(false);
										viewer.moGraphWindow = null;
									}
								}
								// Value windows and section nodes belonging to the file are hidden
								// or removed before the file itself goes.
								if (fileItem.isosurfaceValueWindow != null) {
									fileItem.isosurfaceValueWindow.setVisible(false);
								}
								if (fileItem.electricFieldAssignWindow != null) {
									fileItem.electricFieldAssignWindow.setVisible(false);
								}
								if (fileItem.sectionFileRootNode != null) {
									viewer.deleteSectionFileRootNode(fileItem.sectionFileRootNode);
								}
								// The tab is found by title equal to the filename, searching from
								// the last tab; only the first match from the end is removed.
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
									// Selections whose residue belongs to the removed file are
									// dropped, walking backward so removals don't shift unvisited
									// entries.
									ResidueData rd = viewer.isElement(fileItem, residueData);
									if (rd != null) {
										viewer.selectionList.remove(j);
									}
								}
								// Hashtable's key enumeration is not fail-fast, so entries of the
								// removed file can be deleted while walking it.
								Enumeration keysEnumeration = viewer.nodeTable.keys();
								while (keysEnumeration.hasMoreElements()) {
									Object key = keysEnumeration.nextElement();
									NodeData nodeData = (NodeData) viewer.nodeTable.get(key);
									if (nodeData.fileItem == fileItem) {
										viewer.nodeTable.remove(key);
									}
								}
								// The distance filter is cleared if its centre residue belonged to
								// the removed file.
								if (viewer.inDistanceData != null) {
									if (viewer.isElement(fileItem, viewer.inDistanceData.residueData) != null) {
										viewer.inDistanceData = null;
									}
								}
								// Type 13 is a trajectory; its frame text overlay is removed from
								// the scene.
								if (fileItem.type == 13) {
									viewer.sceneViewer.removeTrajectoryText();
								}
							}
						}
						// After all removals both branches are rebuilt once: setSceneGraph
						// installs the new structure root, then the isosurface root is added, and
						// the view is rescaled and reset to front.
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
							// With no files left, model and coloring go back to wireframe and atom
							// color, both in the fields and in the radio menus, and the selection
							// is cleared.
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
	 * Applies a reordered or visibility-edited list from the file list window without rebuilding
	 * the scene: fileList is replaced in the panel's order and only the two root Switch masks and
	 * the section planes change. Bit positions are separate counters per branch, so structure
	 * types 4, 5, 6, 7, 11, 13 take a structure slot, grid and field types 0, 1, 2, 3, 12, 14 an
	 * isosurface slot, and cube types 8, 9, 10 one of each. Files [pdb, den, cube] give structure
	 * bits 0 and 1 and isosurface bits 0 and 1.
	 */
	public void fileListOk(FileListPanel fileListPanel) {
		FileItem[] fileItem = fileListPanel.getValue();
		fileList.removeAllElements();
		int index = 0;
		int index2 = 0;
		// A bit is set only for visible files; unset bits hide the child at that position.
		BitSet selectedAtomNode = new BitSet();
		BitSet isosurfaceNode = new BitSet();
		for (int i = 0; i < fileItem.length; i++) {
			fileList.add(fileItem[i]);
			if (fileItem[i].type == 4 || fileItem[i].type == 5 || fileItem[i].type == 6
					|| fileItem[i].type == 7 || fileItem[i].type == 11 || fileItem[i].type == 13) {
				if (fileItem[i].visible) {
					selectedAtomNode.set(index);
				}
				index++;
			} else if (fileItem[i].type == 0 || fileItem[i].type == 1 || fileItem[i].type == 2
					|| fileItem[i].type == 12 || fileItem[i].type == 3 || fileItem[i].type == 14) {
				boolean isVisible = false;
				if (fileItem[i].visible) {
					isosurfaceNode.set(index2);
					isVisible = true;
				}
				// Electric field files keep their sections under electricFieldAssignValue, every
				// other grid under isosurfaceValue.
				if (fileItem[i].type == 12) {
					setSectionNodeDisplay(fileItem[i].electricFieldAssignValue.sectionAssignValueVector, isVisible);
				} else {
					setSectionNodeDisplay(fileItem[i].isosurfaceValue.sectionAssignValueVector, isVisible);
				}
				index2++;
				// Hiding an orbital file (type 3, or cube orbital type 10 below) also hides the MO
				// graph window.
				if (fileItem[i].visible == false && fileItem[i].type == 3 && moGraphWindow != null) {
					moGraphWindow.setVisible(false);
				}
			} else if (fileItem[i].type == 8 || fileItem[i].type == 9 || fileItem[i].type == 10) {
				// Files drawn in both the structure and the isosurface trees
				boolean isVisible = false;
				if (fileItem[i].visible) {
					isosurfaceNode.set(index2);
					selectedAtomNode.set(index);
					isVisible = true;
				}
				setSectionNodeDisplay(fileItem[i].isosurfaceValue.sectionAssignValueVector, isVisible);
				index2++;
				index++;
				if (fileItem[i].visible == false && fileItem[i].type == 10 && moGraphWindow != null) {
					moGraphWindow.setVisible(false);
				}
			}
		}
		setWaitCursor();
		// Either root may still be null when no build has run yet; the masks are applied only to
		// existing roots.
		if (moRootNode != null) {
			moRootNode.setChildMask(selectedAtomNode);
		}
		if (isoRootNode != null) {
			isoRootNode.setChildMask(isosurfaceNode);
		}
		setDefaultCursor();
	}

	/**
	 * Shows or hides every section plane of one file: each section root's mask gets only bit 1
	 * when visible and no bits when hidden, so child 1 follows isVisible and child 0 never shows
	 * through this call. A null vector means the file has no sections.
	 */
	private void setSectionNodeDisplay(Vector vector, boolean isVisible) {
		if (vector == null) {
			return;
		}
		BitSet bitSet = new BitSet();
		if (isVisible) {
			bitSet.set(1);
		}
		for (int i = 0; i < vector.size(); i++) {
			SectionAssignValue isoValue = (SectionAssignValue) vector.get(i);
			isoValue.getSectionRootNode().setChildMask(bitSet);
		}
	}

	
	/**
	 * Reads one file chosen by its suffix, appends it to fileList, recentres the view and builds
	 * the scene. Returns false for an unknown suffix or when the reader left filename null, and
	 * true otherwise, including orbital files, which get no scene node here. Any value windows the
	 * file type needs (isosurface, electric field, MO graph, trajectory control) are opened as
	 * part of loading.
	 */
	public boolean openFile(String filename){

		setWaitCursor();
		// The suffix is the text after the last '.', compared case-insensitively; a name with no
		// '.' uses the whole name and normally ends in the unknown branch.
		String suffix = filename.substring(filename.lastIndexOf(".")+1);
		// Type 0 is a placeholder; each branch below sets the real type code.
		FileItem fileItem = new FileItem(null,filename,0,true);
		TreePanel treePanel = null;

		if(suffix.equalsIgnoreCase("cpf")){
			fileItem.file = new CheckPointFile(filename);
			// Readers report failure by leaving filename null; the item is then discarded and
			// false is returned further down.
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
			// Type 6; a MOL2 file that holds a grid (gridFile not 0) gets no tree panel and is
			// drawn as colored lines by createStructureNode.
			MOL2File mol2File = new MOL2File(filename);
			fileItem.file = mol2File;
			if(((MOL2File)fileItem.file).filename != null){
				fileItem.type = 6;
				if(mol2File.gridFile == 0) {
					treePanel = new TreePanel(fileItem,me);
				}
			} else {
				fileItem = null;
			}
		} else if(suffix.equalsIgnoreCase("den") || suffix.equalsIgnoreCase("map") || suffix.equalsIgnoreCase("esp")){
			// den becomes type 0 with the density color, esp type 1 and map type 2, the last two
			// with a value range of -0.02 to 0.02; esp also starts at an isovalue of 0.02.
			GridFile gridFile = new GridFile(filename);
			fileItem.file = gridFile;
			if(((GridFile)fileItem.file).filename != null){
				if(suffix.equalsIgnoreCase("den")){
					fileItem.type = 0;
					fileItem.isosurfaceValue = new IsosurfaceValue(gridFile.isosurfaceValue,DisplayPreference.densityColor,null,0);
				 } else if(suffix.equalsIgnoreCase("esp")){
				 	fileItem.type = 1;
				 	fileItem.isosurfaceValue = new IsosurfaceValue(gridFile.isosurfaceValue,null,null,0);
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
				
				// Every grid file gets its own isosurface value window, stored on the item so
				// deletion can hide it.
				IsosurfaceValueWindow isosurfaceValueWindow = new IsosurfaceValueWindow(me,fileItem);
				isosurfaceValueWindow.setVisible(true);
				fileItem.isosurfaceValueWindow = isosurfaceValueWindow;
				setDefaultCursor();
			} else {
				fileItem = null;
			}
		} else if(suffix.equalsIgnoreCase("efv")) {
			// Electric field files skip the filename check and are always added, as type 12 with
			// an assign window.
			fileItem.file = new ElectricFieldFile(filename);
			fileItem.type = 12;
			fileItem.electricFieldAssignValue = new ElectricFieldAssignValue();
			
			ElectricFieldAssignWindow electricFieldAssignWindow = new ElectricFieldAssignWindow(me,fileItem);
			electricFieldAssignWindow.setVisible(true);
			fileItem.electricFieldAssignWindow = electricFieldAssignWindow;
			setDefaultCursor();
		} else if(suffix.equalsIgnoreCase("mo")){
			// Orbital files also skip the filename check; as type 3 they replace any open MO graph
			// window and get no 3D node below.
			MoFile moFile = new MoFile(filename);
			fileItem.type = 3;
			fileItem.file = moFile;
			fileItem.isosurfaceValue = new IsosurfaceValue(moFile.isosurfaceValue,DisplayPreference.moMinusColor,DisplayPreference.moPlusColor,0);
			if(moGraphWindow != null) moGraphWindow.setVisible(false);
			moGraphWindow = new MoGraphWindow(me,fileItem);
			moGraphWindow.setVisible(true);
			setDefaultCursor();
		} else if(suffix.equalsIgnoreCase("cub") || suffix.equalsIgnoreCase("cube")) {
			// A cube file asks for its kind first; the dialog has no Cancel button, so the panel
			// is used without a null check. The kind becomes the item type.
			BaseDialog dialog = new BaseDialog(me,new CubeFileTypePanel(),MyResourceBundle.getResourceString("CubeFileYypeDialog.Title"));
			dialog.setCancelVisible(false);
			dialog.setVisible(true);
			CubeFileTypePanel panel = (CubeFileTypePanel)dialog.getPanel();
			
			int fileType = panel.getFileType();
			GaussianCubeFile gaussianCubeFile = new GaussianCubeFile(filename,fileType,panel.getAtom(),panel.getGrid());
			fileItem.type = fileType;
			fileItem.file = gaussianCubeFile;
			treePanel = new TreePanel(fileItem,me);
			// Kind 10 is handled like an orbital (two colors, isovalue 0.05, MO graph window); any
			// other kind uses the density color, isovalue 0.001 and an isosurface value window.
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
			// XYZ files become type 11 with a tree panel, or are discarded when reading failed.
			fileItem.file = new XyzFile(filename);
			if(((XyzFile)fileItem.file).filename != null){
				fileItem.type = 11;
				treePanel = new TreePanel(fileItem,me);
			} else {
				fileItem = null;
			}

		} else if(suffix.equalsIgnoreCase("trj") || suffix.equalsIgnoreCase("tj2") || suffix.equalsIgnoreCase("trj2") || suffix.equalsIgnoreCase("tr2")) {
			// The item is handed to the trajectory reader; a tree panel is built only for
			// trajectory kinds 0 to 3, so other kinds get no tab.
			TrajectoryFile trajectoryFile = new TrajectoryFile(filename,fileItem);
			fileItem.file = trajectoryFile;
			if(trajectoryFile.filename != null){
				fileItem.type = 13;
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
		
		// The item is added before calcCoordInfo so the new file counts in the shared centre and
		// scale.
		if(fileItem != null){
			addMessageln("open file.("+fileItem.fullname+")");
			fileList.add(fileItem);
			
			calcCoordInfo();
			sceneViewer.setScale(coordInfo.scale);
			sceneViewer.setViewPoint("front");
			// MO files are shown through the MO graph window only
			if(fileItem.type != 3){
				// createNode builds the trajectory Switch and interpolator first; the control
				// window is created afterwards, given to the file, and the frame text is set up
				// for it.
				createNode(fileItem,treePanel);
				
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
	 * Rebuilds both branches from the whole fileList, not just the new item, then adds a tab when
	 * the item has a tree panel and is not a MOL2 grid. setDirectionDisplay runs after addTab so
	 * the key behavior and axes follow the selected tab.
	 */
	public void createNode(FileItem fileItem,TreePanel treePanel){
		setWaitCursor();
		moRootNode = createStructureNode();
		sceneViewer.setSceneGraph(moRootNode);
		isoRootNode = createIsosurfaceNode();
		sceneViewer.addNode(isoRootNode);        
		
		// Short-circuit evaluation means the MOL2File cast only runs for type 6.
		if((fileItem.type != 6 || ((MOL2File)(fileItem.file)).gridFile != 1) && treePanel != null){
			treeTabPanel.addTab(fileItem.filename,treePanel);
			setDirectionDisplay();
			fileItem.treePanel = treePanel;
		}
		
		setDefaultCursor();
	}

	/**
	 * Writes every structure-bearing file as fixed-column ATOM and HETATM records, using each
	 * atom's position under its file's current transform. Atom serial numbers run on across all
	 * files, cut atoms are skipped, and each chain that wrote at least one atom ends with TER.
	 * Failures are reported in the message area.
	 */
	public void savePdbFile(String filename){
		
		setWaitCursor();
		
		// A name whose last path element has no extension gets .pdb appended.
		if(getExtension(filename) == null) filename = filename.concat(".pdb");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filename);
			PrintStream p = new PrintStream(out);
			Date date = new Date();
			
			
			
			int serialNo = 0;
			int numberOfRemark = 0;

			int pt = -1;

			Transform3D fragmentTransform = new Transform3D();
			Matrix4d fragmentMatrix = new Matrix4d();
			Transform3D atomTransform = new Transform3D();
			Transform3D transform = new Transform3D();
			
			// Coordinates get three decimals, occupancy and temperature factor two; widths come
			// from FillSpace padding below.
			DecimalFormat formatter = new DecimalFormat("###0.000");
			DecimalFormat occ = new DecimalFormat("##0.00");
			DecimalFormat atomNumFormatter = new DecimalFormat("#####");

			for(int i=0; i<fileList.size(); i++){

				FileItem fileItem = (FileItem)fileList.get(i);
				// Files without a structure (grids, fields, orbitals) give null and write nothing.
				PdbFile molecule = fileItem.getPdbFile();

				if(molecule != null){

					p.print("REMARK Original file : "+fileItem.fullname+"\n");
								
					// The file's TransformGroup holds its current on-screen move and rotation; it
					// is read once per file and applied to every atom.
					fileItem.transformGroup.getTransform(fragmentTransform);

					Vector chainVector = molecule.chains;

					for(int chainId=0; chainId<chainVector.size(); chainId++){
					
						int residueSize = 0;
						
						ChainData chain = (ChainData)chainVector.get(chainId);
						
						// Pass 0 writes atomTable as ATOM records and pass 1 writes hemTable as
						// HETATM, so within a chain all standard atoms come before hetero atoms.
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

									// The atom is shifted by minus its file centre plus the shared
									// centre, composed with the file transform, and the file
									// centre is added back. With coordX 1, file centre 5, shared
									// centre 2 and the untouched transform built in
									// createStructureNode (translation 5-2=3): 1-5+2=-2, 3+(-2)=1,
									// so x=1+5=6.
									transform.mul(fragmentTransform,atomTransform);
									transform.get(fragmentMatrix);

									float x = (float)fragmentMatrix.m03+fileItem.coordInfo.xcenter;
									float y = (float)fragmentMatrix.m13+fileItem.coordInfo.ycenter;
									float z = (float)fragmentMatrix.m23+fileItem.coordInfo.zcenter;

									p.print(str);
									p.print(FillSpace.front(atomNumFormatter.format(serialNo),5)+" ");

									// Names starting with a digit fill all four name columns;
									// other names start one column later, the usual PDB alignment.
									if(Character.isDigit(atom.allAtomName.trim().charAt(0))) {
										p.print(FillSpace.back(atom.allAtomName,4));
									} else {
										p.print(" "+FillSpace.back(atom.allAtomName,3));
									}

									p.print(atom.altLoc);
									p.print(FillSpace.back(atom.residueName,3)+" ");
									// The chain label CPF is written as a blank chain column.
									if(atom.chain.equals("CPF")) p.print(" "); else p.print(atom.chain);
									p.print(FillSpace.front(atomNumFormatter.format(residueNo),4));
									// Without an insertion code four spaces keep the following
									// coordinate columns aligned.
									if(atom.iCode != null){
										p.print(atom.iCode+"   ");
									} else {
										p.print("    ");
									}
									p.print(FillSpace.front(formatter.format(x),8));
									p.print(FillSpace.front(formatter.format(y),8));
									p.print(FillSpace.front(formatter.format(z),8));
									// Zero occupancy and zero temperature factor are written as
									// blanks of the same width rather than 0.00.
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
														
									// Six spaces pad to the segment id, which is right-aligned in
									// four columns; element and charge follow as stored.
									p.print("      ");
									p.print(FillSpace.front(atom.segID,4));
																		
									p.print(atom.element);
									
									p.print(atom.charge);
									
									p.print("\n");
								}
							}
						}
						// residueSize counts written atoms of the chain, so a chain whose atoms
						// were all cut gets no TER line.
						if(residueSize != 0){
							p.print("TER   \n");
						}
					}
			
				}
			}
			
			// PrintStream never throws IOException; checkError after close is what turns a failed
			// write into the failure message.
			p.close();
			if (p.checkError()) throw new IOException("write error");
		} catch (Exception e) {
			if (out != null) try { out.close(); } catch (Exception ex) { }
			addMessageln("Save failed !! \n"+e.getMessage());
			setDefaultCursor();
			return;
		}
		addMessageln("Save PDB file("+filename+")");
		
		setDefaultCursor();
	}

	/**
	 * Writes a gjf input: a fixed header, then for each structure file a title, a charge and
	 * multiplicity line, an atom list whose coordinates are named variables, and a Variables block
	 * with their values. Coordinates go through the same transform chain as savePdbFile.
	 */
	public void saveGaussianFile(String filename){
		
		setWaitCursor();
		
		// A name without extension gets .gjf appended.
		if(getExtension(filename) == null) filename = filename.concat(".gjf");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filename);
			PrintStream p = new PrintStream(out);
			Date date = new Date();

			// The checkpoint name and route line are fixed text; only titles, charges and
			// coordinates vary per run.
			p.print("%chk=test.chk\n");
			p.print("#HF/6-31G(d,p) POPT=(MaxCycle=100) SCF=TIGHT\n");

			DecimalFormat formatter = new DecimalFormat("###0.000000");
			// Variable numbers are three-digit, zero-padded and restart at 1 for each file
			// (atomData counts per file); DecimalFormat widens past 999, so atom 1000 gives x1000.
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
				int charge = 0;
				// Charge 0 and multiplicity 1 are used for every type except checkpoint files,
				// which derive them below.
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
					// Charge equals the summed atomic numbers of all checkpoint atoms minus the
					// electrons of all fragments; atoms with atomic numbers 8, 1, 1 and 10
					// electrons give 0, with 9 electrons +1.
					charge = atomicNumberSum - electronSum;
					// Multiplicity comes from the first letter of the electronic state: T gives 3,
					// D gives 2, anything else keeps 1.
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
					// Files of other types produce no section at all.
					continue;
				}
				
				
				// Each structure section starts with a blank line, the structure's filename as
				// title and another blank line.
				p.print("\n"+pdbFile.filename+"\n\n");

				p.print(" "+charge+" "+multiplicity+"\n");

				// Same composition as in savePdbFile: the file's transform is read once and
				// applied to each atom below.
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
	
								String number = atomNumFormatter.format(atomData);

								// Each atom line names its coordinates as variables xNNN, yNNN,
								// zNNN; their numeric values are collected in buff and printed
								// after 'Variables:' once the file's atoms are done.
								p.print("  "+FillSpace.back(atom.atomName,2)+" 0 ");
								p.print("x"+number+" y"+number+" z"+number+"\n");
								// Values have six decimals, right-aligned in ten columns.
								buff = buff.concat(" x"+number+"="+FillSpace.front(formatter.format(x),10)+"\n");
								buff = buff.concat(" y"+number+"="+FillSpace.front(formatter.format(y),10)+"\n");
								buff = buff.concat(" z"+number+"="+FillSpace.front(formatter.format(z),10)+"\n");
							}
						}
					}
				}

				p.print(" Variables:\n");
				p.print(buff);
				// buff is cleared so the next file's Variables block starts empty.
				buff = new String();

				// The Constants section is written as a heading with nothing under it.
				p.print(" Constants:\n");
			}
			
			
			p.close();
			if (p.checkError()) throw new IOException("write error");
		} catch (Exception e) {
			if (out != null) try { out.close(); } catch (Exception ex) { }
			addMessageln("Save failed !! \n"+e.getMessage());
			setDefaultCursor();
			return;
		}
		addMessageln("Save Gaussian input file("+filename+")");
		
		setDefaultCursor();
	}

    /**
     * Writes the atoms of all loaded structures to one XYZ file.
     */
    public void saveXyzFile(String filename) {
        // Two passes over fileList: the first counts uncut atoms of types 4, 5, 6, 7 and 11 for
        // the header line, the second writes one line per such atom. Both passes must skip the
        // same types and cut atoms or the count won't match the lines.
        setWaitCursor();

        // Append extension, if needed.
        if (getExtension(filename) == null) {
            // A name without extension gets .xyz appended.
            filename += ".xyz";
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filename);
            PrintStream ps = new PrintStream(fos);

            // Calculate transform matrixes.
            Transform3D t1 = new Transform3D();
            Matrix4d m1 = new Matrix4d();
            Transform3D t2 = new Transform3D();
            Transform3D t3 = new Transform3D();
            // Six decimals for coordinates; df2 and the transform read in the first pass are not
            // needed for counting.
            DecimalFormat df1 = new DecimalFormat("###0.000000");
            DecimalFormat df2 = new DecimalFormat("000");
            int totalAtomNumber = 0;

            for (int i = 0; i < fileList.size(); i++) {
                FileItem fi = (FileItem) fileList.get(i);
                PdbFile pdbFile = null;

                // Types 4, 5, 6, 7 and 11 carry a structure (directly or embedded); every other
                // type is skipped in both passes.
                if (fi.type == 4) {
                    pdbFile = (PdbFile) fi.file;
                } else if (fi.type == 5) {
                    CheckPointFile cpf = (CheckPointFile) fi.file;

                    pdbFile = cpf.pdbFile;
                } else if (fi.type == 6) {
                    MOL2File mol2File = (MOL2File) fi.file;

                    pdbFile = mol2File.pdbFile;
                } else if (fi.type == 7) {
                    MDLFile mdlFile = (MDLFile) fi.file;

                    pdbFile = mdlFile.pdbFile;
                } else if (fi.type == 11) {
                    XyzFile xyzFile = (XyzFile) fi.file;

                    pdbFile = xyzFile.pdbFile;
                } else {
                    continue;
                }

                fi.transformGroup.getTransform(t1);

                Vector chains = pdbFile.chains;

                for (int k = 0; k < chains.size(); k++) {
                    ChainData chainData = (ChainData) chains.get(k);

                    // Cut atoms get no line below, so they are not counted.
                    for (int j = 0; j < 2; j++) {
                        Vector atomTable = (j == 0) ? chainData.atomTable : chainData.hemTable;

                        for (int l = 0; l < atomTable.size(); l++) {
                            if (!((AtomData) atomTable.get(l)).cutFlag) {
                                totalAtomNumber++;
                            }
                        }
                    }
                }
            }

            for (int i = 0; i < fileList.size(); i++) {
                FileItem fi = (FileItem) fileList.get(i);
                PdbFile pdbFile = null;

                if (fi.type == 4) {
                    pdbFile = (PdbFile) fi.file;
                } else if (fi.type == 5) {
                    CheckPointFile cpf = (CheckPointFile) fi.file;

                    pdbFile = cpf.pdbFile;
                } else if (fi.type == 6) {
                    MOL2File mol2File = (MOL2File) fi.file;

                    pdbFile = mol2File.pdbFile;
                } else if (fi.type == 7) {
                    MDLFile mdlFile = (MDLFile) fi.file;

                    pdbFile = mdlFile.pdbFile;
                } else if (fi.type == 11) {
                    XyzFile xyzFile = (XyzFile) fi.file;

                    pdbFile = xyzFile.pdbFile;
                } else {
                    continue;
                }

                fi.transformGroup.getTransform(t1);

                Vector chains = pdbFile.chains;

                for (int k = 0; k < chains.size(); k++) {
                    ChainData chainData = (ChainData) chains.get(k);
                    Vector atomTable = null;
                    AtomData ad;
                    float x;
                    float y;
                    float z;

                    // The atom count and a fixed comment line are written once, at the first chain
                    // reached in the second pass; zeroing totalAtomNumber keeps them from
                    // repeating. If no atoms were counted, no header is written.
                    if (totalAtomNumber != 0) {
                        ps.print(totalAtomNumber + "\n");
                        ps.print("comment " + "\n");
                        totalAtomNumber = 0;
                    }

                    for (int j = 0; j < 2; j++) {
                        if (j == 0) {
                            atomTable = chainData.atomTable;
                        } else {
                            atomTable = chainData.hemTable;
                        }

                        for (int l = 0; l < atomTable.size(); l++) {
                            ad = (AtomData) atomTable.get(l);

                            if (ad.cutFlag) {
                                continue;
                            }

                            // Same mapping as savePdbFile: shift to the shared centre, apply the
                            // file transform, add the file centre back.
                            t3.setTranslation(new Vector3f((float) (ad.coordX -
                                    fi.coordInfo.xcenter + coordInfo.xcenter),
                                    (float) (ad.coordY - fi.coordInfo.ycenter +
                                    coordInfo.ycenter),
                                    (float) (ad.coordZ - fi.coordInfo.zcenter +
                                    coordInfo.zcenter)));
                            t2.mul(t1, t3);
                            t2.get(m1);

                            x = (float) m1.m03 + fi.coordInfo.xcenter;
                            y = (float) m1.m13 + fi.coordInfo.ycenter;
                            z = (float) m1.m23 + fi.coordInfo.zcenter;

                            // Lines are the atom name padded to four columns and x, y, z
                            // right-aligned in twelve columns each.
                            ps.print(FillSpace.back(ad.atomName, 4) + " ");
                            ps.print(FillSpace.front(df1.format(x), 12) + " ");
                            ps.print(FillSpace.front(df1.format(y), 12) + " ");
                            ps.print(FillSpace.front(df1.format(z), 12) + "\n");
                        }
                    }
                }
            }

            ps.close();
            if (ps.checkError()) throw new IOException("write error");
        } catch (Exception e) {
            if (fos != null) try { fos.close(); } catch (Exception ex) { }
            addMessageln("Save failed !! \n" + e.getMessage());
            setDefaultCursor();

            return;
        }

        addMessageln("Save xyz file(" + filename + ")");
        setDefaultCursor();
    }

    /**
     * Writes an ABINIT-MP input file that refers to the first loaded PDB file.
     */
    public void saveAjfFile(String filename) {
        // Append extension, if needed.
        if (getExtension(filename) == null) {
            // A name without extension gets .ajf appended.
            filename += ".ajf";
        }

        String pdbFileName = null;

        // The input refers to the full path of the first PDB file (type 4) in fileList.
        for (int i = 0; i < fileList.size(); i++) {
            FileItem fi = (FileItem) fileList.get(i);

            if (fi.type == 4) {
                pdbFileName = fi.fullname;

                break;
            }
        }

        // Without a PDB file the name is derived from the output name by dropping its last four
        // characters, so job.ajf becomes job.pdb; the message area says which name was used.
        if (pdbFileName == null) {
            pdbFileName = filename.substring(0, filename.length() - 4) + ".pdb";
            addMessageln("No pdb file. so we use " + pdbFileName);
        }

        // The structure output name is the PDB name with its last four characters replaced, e.g.
        // /w/p.pdb gives /w/p.cpf.
        String cpfName = pdbFileName.substring(0, pdbFileName.length() - 4) +
            ".cpf";
        String jobName;

        // The title is the PDB base name without its extension, cut at the separator chosen from
        // the OS name: C:\w\p.pdb on Windows or /w/p.pdb elsewhere both give p.
        if (System.getProperty("os.name").indexOf("Windows") != -1) {
            jobName = pdbFileName.substring(pdbFileName.lastIndexOf("\\") + 1,
                    pdbFileName.lastIndexOf("."));
        } else {
            jobName = pdbFileName.substring(pdbFileName.lastIndexOf("/") + 1,
                    pdbFileName.lastIndexOf("."));
        }

        try {
            FileOutputStream fos = new FileOutputStream(filename);
            PrintStream ps = new PrintStream(fos);

            // A fixed namelist: only the title and the read and write file names vary.
            ps.print("&CMD\n");
            ps.print("title='" + jobName + "'\n");
            ps.print("basis_set='STO-3G' electronic_state='S1'\n");
            ps.print("maxcycle=-1 maxgrad=0.01\n");
            ps.print("optimize='BFGS' hopt='OFF' nprint=3\n");
            ps.print("fmo='ON' auto_frag='ON' fragment_size=2\n");
            ps.print("apporoximation_level=3 laco=0\n");
            ps.print("lptc=2 ldimer=2\n");
            ps.print("np=1\n");
            ps.print("direct_scf=1\n");
            ps.print("read_structure='" + pdbFileName + "'\n");
            ps.print("write_structure='" + cpfName + "'\n");
            ps.print("/\n");
            ps.close();
            fos.close();
            if (ps.checkError()) throw new IOException("write error");
        } catch (Exception e) {
            addMessageln("Save failed !! \n" + e.getMessage());

            return;
        }

        addMessageln("Save ABINIT-MP input file(" + filename + ")");
    }

    // プロットモデル用ノードを生成する
    public Switch createStructureNode() {
        // Builds the structure Switch: one compiled BranchGroup child per file with a structure,
        // in fileList order, each holding a TransformGroup with either MOL2 grid lines, a Switch
        // of trajectory steps, or per-chain MolecularStructure nodes plus direction axes. As a
        // side effect chainTable is refilled with the non-trajectory chains, which highlight, tool
        // and list code then walk. Mask bit cnt is set for each visible file.
        BitSet mask = new BitSet();
        int cnt = 0;
        MolecularStructure ms;

        // トランスフォームグループノード
        Transform3D t3d;

        // スイッチノード
        Switch sw = new Switch(Switch.CHILD_MASK);

        // Children can be added and the mask changed after the Switch is live, which fileListOk
        // relies on.
        sw.setCapability(Switch.ALLOW_CHILDREN_EXTEND);
        sw.setCapability(Switch.ALLOW_SWITCH_WRITE);
        sw.setCapability(Switch.ALLOW_SWITCH_READ);
        sw.setUserData(new String("MolecularStructure"));

        // chainTable is emptied here and refilled below, so after every build it holds exactly the
        // chains of this build.
        chainTable.removeAllElements();

        // Color index. It counts only files that hold structures.
        int diff = 0;

        // 構造データを張り付ける
        for (int i = 0; i < fileList.size(); i++) {
            FileItem fi = (FileItem) fileList.get(i);

            // Grid, orbital and field files yield null here and get no child, so they don't take
            // up a structure slot.
            PdbFile pdbFile = fi.getPdbFile();

            if (pdbFile != null) {
                // 表示/非表示スイッチのマスクにセットする
                if (fi.visible) {
                    mask.set(cnt);
                }

                // cnt counts every structure file, visible or not, so bit positions match child
                // positions.
                cnt++;

                // インタフェースから無い場合は分子の中心に合わせる
                t3d = new Transform3D();

                // A null transformGroup (after calcCoordInfo) means a fresh placement: a
                // translation by the file centre minus the shared centre, so a file centred at
                // (5,0,0) with shared centre (2,0,0) moves by (3,0,0). Otherwise the current
                // transform, user rotation included, is copied.
                if (fi.transformGroup == null) {
                    t3d.setTranslation(new Vector3f((float) (fi.coordInfo.xcenter -
                            this.coordInfo.xcenter), (float) (fi.coordInfo.ycenter -
                            this.coordInfo.ycenter), (float) (fi.coordInfo.zcenter -
                            this.coordInfo.zcenter)));
                } else {
                    fi.transformGroup.getTransform(t3d);
                }

                TransformGroup t = new TransformGroup(t3d);

                // These capabilities let the key behavior and later rebuilds rewrite the transform
                // and swap the axis children after the group is live.
                t.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
                t.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
                t.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
                t.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

                // A MOL2 grid is drawn as plain line segments, one per connect pair, relative to
                // the file centre; connect entries are 1-based, hence the -1.
                if ((fi.type == 6) &&
                        (((MOL2File) fi.file).gridFile == 1)) {
                    MOL2File subject = (MOL2File) fi.file;
                    int dotNumber = subject.connect.length;
                    // Two vertices per connection: connection j uses vertices 2j and 2j+1.
                    LineArray shapeLine = new LineArray(2 * dotNumber,
                            LineArray.COORDINATES | LineArray.COLOR_3);
                    // Every segment gets the file's palette color; the third structure file (diff
                    // 2) with four palette colors uses color 2.
                    Color3f lineColor = DisplayPreference.fileColor[diff % DisplayPreference.fileColor.length].color;

                    for (int j = 0; j < dotNumber; j++) {
                        float x = subject.x[subject.connect[j][0] - 1] -
                            fi.coordInfo.xcenter;
                        float y = subject.y[subject.connect[j][0] - 1] -
                            fi.coordInfo.ycenter;
                        float z = subject.z[subject.connect[j][0] - 1] -
                            fi.coordInfo.zcenter;

                        shapeLine.setCoordinate(j * 2, new Point3f(x, y, z));
                        shapeLine.setColor(j * 2, lineColor);

                        x = subject.x[subject.connect[j][1] - 1] -
                            fi.coordInfo.xcenter;
                        y = subject.y[subject.connect[j][1] - 1] -
                            fi.coordInfo.ycenter;
                        z = subject.z[subject.connect[j][1] - 1] -
                            fi.coordInfo.zcenter;
                        shapeLine.setCoordinate((j * 2) + 1,
                            new Point3f(x, y, z));
                        shapeLine.setColor((j * 2) + 1, lineColor);
                    }

                    Appearance apper = new Appearance();

                    // Line width 2, solid pattern, antialiasing on.
                    apper.setLineAttributes(new LineAttributes(2, LineAttributes.PATTERN_SOLID,
                            true));

                    Shape3D shapeNode = new Shape3D(shapeLine, apper);

                    // Not pickable, so clicks go through to atom nodes.
                    shapeNode.setPickable(false);
                    t.addChild(shapeNode);
                } else if (fi.type == 13) {
                    // Add trajectory nodes.
                    TrajectoryFile trgFile = (TrajectoryFile) fi.file;
                    TransformGroup brChild;
                    // A trajectory becomes a Switch with one TransformGroup per step, each holding
                    // that step's chains; Switch(0) shows step 0 until the interpolator changes
                    // it.
                    Switch swChild = new Switch(0);

                    swChild.setCapability(Switch.ALLOW_CHILDREN_EXTEND);
                    swChild.setCapability(Switch.ALLOW_SWITCH_WRITE);
                    swChild.setCapability(Switch.ALLOW_SWITCH_READ);
                    swChild.setCapability(Switch.ALLOW_CHILDREN_READ);

                    PdbFile childPdbFile;

                    for (int chi = 0; chi < trgFile.stepNum; chi++) {
                        brChild = new TransformGroup();

                        // Kinds 0 and 2 store PdbFile steps; other kinds store XyzFile steps whose
                        // pdbFile is used.
                        if ((trgFile.type == 0) ||
                                (trgFile.type == 2)) {
                            childPdbFile = (PdbFile) trgFile.files.get(chi);
                        } else {
                            childPdbFile = ((XyzFile) trgFile.files.get(chi)).pdbFile;
                        }

                        // One child group per trajectory step.
                        int innerCnt = 0;
                        Vector chains = childPdbFile.chains;
                        ChainData chainData;

                        for (int k = 0; k < chains.size(); k++) {
                            chainData = (ChainData) chains.get(k);
                            ms = new MolecularStructure(fi, chainData,
                                    this.coordInfo, fi.coordInfo, moModel, moColor,
                                    residueLabel, atomLabel, displayResidue,
                                    displayResidueColor, nodeTable, inDistanceData,
                                    selectionList, innerCnt, diff, interactionEnergyManyToOneData);

                            ms.setHBondsEnable(hBondsAllEnable,
                                hBondsIntermoleculeEnable);
                            brChild.addChild(ms.getRootNode());
                            innerCnt++;
                        }

                        swChild.addChild(brChild);
                    }

                    BitSet brs = new BitSet();

                    brs.set(0);

                    // Alpha(1, 1000) is one loop with a 1-second rise, then changed to a 10-second
                    // rise and a 10-second fall; the interpolator starts disabled, so playback
                    // waits for the control window.
                    Alpha al = new Alpha(1, 1000);

                    al.setStartTime(System.currentTimeMillis());
                    al.setIncreasingAlphaDuration(10000);
                    al.setDecreasingAlphaDuration(10000);
                    al.setLoopCount(1);

                    MySwitchValueInterpolator mySwVIp = new MySwitchValueInterpolator(al,
                            swChild, me);

                    // Java 3D schedules the interpolator only while its bounds (radius 100 around
                    // the origin) intersect the view's activation region.
                    mySwVIp.setSchedulingBounds(new BoundingSphere(
                            new Point3d(0.0, 0.0, 0.0), 100.0));
                    // Both indices start at step 0; the video control panel sets the real range
                    // when it is attached.
                    mySwVIp.setFirstChildIndex(0);
                    mySwVIp.setLastChildIndex(0);
                    mySwVIp.setEnable(false);

                    // Add it to ViewerWindow.
                    t.addChild(swChild);
                    // The interpolator is added to the scene root between sceneViewer.detach and
                    // addBranchGraph.
                    sceneViewer.detach();

                    BranchGroup brRoot = sceneViewer.getRoot();

                    brRoot.addChild(mySwVIp);
                    sceneViewer.addBranchGraph();

                    // The file keeps its step Switch, Alpha and interpolator so its control window
                    // can drive playback; if a control window already exists (on a rebuild), its
                    // panel is reset to the new objects.
                    trgFile.setTrajectoryRoot(swChild);
                    trgFile.setAlpha(al);
                    trgFile.setInterpolator(mySwVIp);

                    if (trgFile.getTrajectoryControlWindow() != null) {
                        VideoControlPanel vcp = trgFile.getTrajectoryControlWindow()
                                                       .getVideoControlPanel();
                        vcp.reset(trgFile);
                        mySwVIp.setVideoControlPanel(vcp);
                    }

                    // Trajectories store the new group directly; plain structures store it through
                    // setPdbFileInfo or the else branch below.
                    fi.transformGroup = t;
                } else {
                    // チェーンごとにChain Noderootをブランチグループに張り付ける
                    Vector chains = pdbFile.chains;
                    int innerCnt = 0;

                    for (int k = 0; k < chains.size(); k++) {
                        ChainData chainData = (ChainData) chains.get(k);
                        ms = new MolecularStructure(fi, chainData, this.coordInfo,
                                fi.coordInfo, moModel, moColor, residueLabel,
                                atomLabel, displayResidue, displayResidueColor,
                                nodeTable, inDistanceData, selectionList,
                                innerCnt, diff, interactionEnergyManyToOneData);

                        // Only chains of non-trajectory files enter chainTable.
                        chainTable.add(ms);

                        ms.setHBondsEnable(hBondsAllEnable,
                            hBondsIntermoleculeEnable);
                        t.addChild(ms.getRootNode());
                        innerCnt++;
                    }

                    // 座標軸の設定
                    if (fi.transformGroup == null) {
                        // First build after calcCoordInfo: new direction axes (child 0 of their
                        // Switch is the axis group) and a key behavior bound to this
                        // TransformGroup are created, stored on the item and added to the scene.
                        BranchGroup brTmp = createDirectionNode(this.coordInfo,
                                fi);
                        Switch swTmp = (Switch) brTmp.getChild(0);
                        BoundingSphere bouSphere = new BoundingSphere(new Point3d(),
                                100.0);
                        SimpleKeyBehavior keyBehavior = new SimpleKeyBehavior(t,
                                fi, this.coordInfo);

                        keyBehavior.setEnable(true);
                        keyBehavior.setSchedulingBounds(bouSphere);

                        fi.setPdbFileInfo(t, swTmp, brTmp, keyBehavior);

                        sceneViewer.addNode(keyBehavior);
                        t.addChild(brTmp);
                    } else {
                        // On later builds the existing key behavior is rebound to the new
                        // TransformGroup and the axis BranchGroup is detached from its old parent
                        // first, since a scene node can have only one parent.
                        fi.keyBehavior.setTransformGroup(t);
                        fi.directionAxisBrRoot.detach();
                        fi.transformGroup = t;
                        t.addChild(fi.directionAxisBrRoot);
                    }
                }

                // Each file's group is wrapped in a compiled BranchGroup; after compile Java 3D
                // only allows the changes its capabilities permit.
                BranchGroup br2 = new BranchGroup();

                br2.addChild(t);
                br2.compile();
                sw.addChild(br2);

                // Advance the color index only for files that hold structures.
                if ((fi.type == 4) ||
                        (fi.type == 5) ||
                        (fi.type == 6) ||
                        (fi.type == 7) ||
                        (fi.type == 8) ||
                        (fi.type == 9) ||
                        (fi.type == 10) ||
                        (fi.type == 11) ||
                        (fi.type == 13)) {
                    // The palette index advances only for these types, so it counts structure
                    // files rather than all files.
                    diff++;
                }
            }
        }

        // ダイレクション表示かどうか決める
        setDirectionDisplay();

        // Switch のマスクにセット
        sw.setChildMask(mask);

        // setDirectionDisplay has already run on the items' new axes and the mask is set, so the
        // caller only needs to install the returned root.
        return sw;
    }

    /**
     * connectTableをクリアする
     */
    public void clearConnectTable() {
        // Sets atomConnect to null on every chain of every structure file, and on every step of a
        // trajectory; files without a structure are skipped.
        ChainData chainData;

        for (int k = 0; k < fileList.size(); k++) {
            FileItem fileItem = (FileItem) fileList.get(k);

            // トラジェクトリの場合は全ステップを対象にする
            if (fileItem.type == 13) {
                // Trajectory steps are reached through getPdbFile(step), one step at a time.
                TrajectoryFile trgFile = (TrajectoryFile) fileItem.file;
                Vector chains;

                for (int chi = 0; chi < trgFile.stepNum; chi++) {
                    TransformGroup t = new TransformGroup();
                    PdbFile childPdbFile = trgFile.getPdbFile(chi);

                    chains = childPdbFile.chains;

                    for (int j = 0; j < chains.size(); j++) {
                        chainData = (ChainData) chains.get(j);
                        chainData.atomConnect = null;
                    }
                }
            } else {
                PdbFile pdbFile = fileItem.getPdbFile();

                // Files without a structure have no connect table.
                if (pdbFile == null) {
                    // Grid, orbital and field files have no chains and are skipped.
                    continue;
                }

                Vector chains = pdbFile.chains;

                for (int i = 0; i < chains.size(); i++) {
                    chainData = (ChainData) chains.get(i);
                    chainData.atomConnect = null;
                }
            }
        }

        return;
    }

    public Switch createIsosurfaceNode() {
        // Builds the isosurface Switch: one BranchGroup per file of types 0, 1, 2, 3, 8, 9, 10, 12
        // or 14, in fileList order, with mask bits for the visible ones. Orbital files (type 3)
        // get no node when openFile loads them but are included whenever this runs later. Existing
        // section assign windows get their section nodes rebuilt and moved to match.
        Switch sw = new Switch(Switch.CHILD_MASK);
        BitSet mask = new BitSet();
        FileItem fi = null;
        Isosurface isoShape;
        GridFile isoFile;
        BranchGroup brTemp;
        GaussianCubeFile gcFile;
        ElectricFieldFile efFile;
        ElectricFieldNode electricField;
        int cnt = 0;

        // Children can be added and the mask changed after the Switch is live, which fileListOk
        // relies on.
        sw.setCapability(Switch.ALLOW_CHILDREN_EXTEND);
        sw.setCapability(Switch.ALLOW_SWITCH_WRITE);
        sw.setCapability(Switch.ALLOW_SWITCH_READ);
        sw.setUserData(new String("Isosurface"));

        // Screen中のファイル数だけfor分を回す
        for (int i = 0; i < fileList.size(); i++) {
            fi = (FileItem) fileList.get(i);

            // Types not listed are skipped before cnt is counted, keeping bit positions equal to
            // child positions.
            if ((fi.type != 0) &&
                    (fi.type != 1) &&
                    (fi.type != 3) &&
                    (fi.type != 2) &&
                    (fi.type != 8) &&
                    (fi.type != 9) &&
                    (fi.type != 10) &&
                    (fi.type != 12) &&
                    (fi.type != 14)) {
                continue;
            }

            brTemp = new BranchGroup();

            if (fi.type == 12) {
                // Electric Field Line Node作成
                efFile = (ElectricFieldFile) fi.file;
                // Type 12 is an electric field drawn as field lines from its assign values.
                electricField = new ElectricFieldNode();

                brTemp.addChild(electricField.createNode(efFile,
                        fi.electricFieldAssignValue, this.coordInfo));
            } else {
                // Isosurface Node作成
                isoFile = (GridFile) fi.file;
                // Every other type becomes an isosurface, with the type passed on so the
                // Isosurface can tell the grid kinds apart.
                isoShape = new Isosurface(fi.type);

                if ((fi.type == 8) ||
                        (fi.type == 9) ||
                        (fi.type == 10)) {
                    // Cube types 8, 9 and 10 also give the Isosurface their cube file object.
                    gcFile = (GaussianCubeFile) fi.file;
                    isoShape.setGaussianCubeFile(gcFile);
                }

                brTemp.addChild(isoShape.createNode(isoFile, fi.isosurfaceValue,
                        this.coordInfo));
                // Only isosurface groups are compiled; field-line groups are added as built.
                brTemp.compile();
            }

            sw.addChild(brTemp);

            // 表示・非表示をマスクに保存する
            if (fi.visible) {
                // Bit cnt matches this child's position, so fileListOk can later hide or show it
                // by the same counter.
                mask.set(cnt);
            }

            // Isosurface Value Windowが存在しなければ作らない
            if (fi.isosurfaceValueWindow != null) {
                // Section Assign Panelを作ってノードに張り付ける
                if (fi.isosurfaceValueWindow.getIsosurfaceValuePanel()
                                                .getSectionAssignWindow() != null) {
                    // Section nodes are recreated and repositioned only when the file's value
                    // window and its section assign window both exist; a hidden file also hides
                    // its section plane.
                    fi.isosurfaceValueWindow.getIsosurfaceValuePanel()
                        .getSectionAssignWindow().getSectionAssignPanel()
                        .createSectionNode(null);

                    fi.isosurfaceValueWindow.getIsosurfaceValuePanel()
                        .getSectionAssignWindow().getSectionAssignPanel()
                        .moveSectionAssignNode();

                    // 非表示なら断面も隠す
                    if (!fi.visible) {
                        fi.isosurfaceValueWindow.getIsosurfaceValuePanel()
                            .getSectionAssignWindow().getSectionAssignPanel()
                            .undisplaySectionPlane();
                    }
                }
            }

            // cnt advances for every included file, visible or not.
            cnt++;
        }

        sw.setChildMask(mask);

        return sw;
    }

	static class viewpointListener extends AbstractAction {
		private final QuavoRiaViewer outer;
		viewpointListener(QuavoRiaViewer outer) {
			this.outer = outer;
		}
		/**
		 * Entries 0..8 select a named viewpoint or rotation in sceneViewer; entry 9 opens the
		 * translate window, created once and reused; entry 10 opens a new periodic boundary window
		 * each time, only when files are loaded.
		 */
		public void actionPerformed(ActionEvent e) {
			String nemonicS = ((JMenuItem)e.getSource()).getActionCommand();
			String[] str = MyResourceBundle.getResourceStringsWithoutSeparator("QuavoRiaViewer.viewpointMenu");
			char nemonic = nemonicS.charAt(0);
			if (outer.getNemonic(str[0]) == nemonic) {
				outer.sceneViewer.setViewPoint("front");
			} else if (outer.getNemonic(str[1]) == nemonic) {
				outer.sceneViewer.setViewPoint("back");
			} else if (outer.getNemonic(str[2]) == nemonic) {
				outer.sceneViewer.setViewPoint("left");
			} else if (outer.getNemonic(str[3]) == nemonic) {
				outer.sceneViewer.setViewPoint("right");
			} else if (outer.getNemonic(str[4]) == nemonic) {
				outer.sceneViewer.setViewPoint("top");
			} else if (outer.getNemonic(str[5]) == nemonic) {
				outer.sceneViewer.setViewPoint("bottom");
			} else if (outer.getNemonic(str[6]) == nemonic) {
				outer.sceneViewer.setViewPoint("rotate_x");
			} else if (outer.getNemonic(str[7]) == nemonic) {
				outer.sceneViewer.setViewPoint("rotate_y");
			} else if (outer.getNemonic(str[8]) == nemonic) {
				outer.sceneViewer.setViewPoint("rotate_z");
			} else if (outer.getNemonic(str[9]) == nemonic) {
				if (outer.translateWindow == null) {
					// 画面を平行移動させるためのウィンドウ
					outer.translateWindow = new TranslateWindow(outer.me);
				}
				outer.translateWindow.setVisible(true);
			} else if (outer.getNemonic(str[10]) == nemonic) {
				// 周期境界条件
				if (outer.fileList.size() > 0) {
					outer.periodicWindow = new PeriodicWindow(outer.me, outer.fileList);
					outer.periodicWindow.setVisible(true);
				}
			}
		}
	}

	static class modelListener extends AbstractAction {
		private final QuavoRiaViewer outer;
		modelListener(QuavoRiaViewer outer) {
			this.outer = outer;
		}
		/**
		 * Entries 0..9 set moModel 1..10. Only the structure branch is rebuilt; while the periodic
		 * window is visible it is redrawn instead and the main view keeps its old model.
		 */
		public void actionPerformed(ActionEvent e) {
			String nemonicS = ((JMenuItem)e.getSource()).getActionCommand();
			String[] str = MyResourceBundle.getResourceStringsWithoutSeparator("QuavoRiaViewer.modelMenu");
			char nemonic = nemonicS.charAt(0);
			if (outer.getNemonic(str[0]) == nemonic) {
				outer.moModel = 1;
			} else if (outer.getNemonic(str[1]) == nemonic) {
				outer.moModel = 2;
			} else if (outer.getNemonic(str[2]) == nemonic) {
				outer.moModel = 3;
			} else if (outer.getNemonic(str[3]) == nemonic) {
				outer.moModel = 4;
			} else if (outer.getNemonic(str[4]) == nemonic) {
				outer.moModel = 5;
			} else if (outer.getNemonic(str[5]) == nemonic) {
				outer.moModel = 6;
			} else if (outer.getNemonic(str[6]) == nemonic) {
				outer.moModel = 7;
			} else if (outer.getNemonic(str[7]) == nemonic) {
				outer.moModel = 8;
			} else if (outer.getNemonic(str[8]) == nemonic) {
				outer.moModel = 9;
			} else if (outer.getNemonic(str[9]) == nemonic) {
				outer.moModel = 10;
			}


			if ((outer.periodicWindow != null) && outer.periodicWindow.isVisible()) {
				outer.periodicWindow.redrawCanvas();
			} else {
				outer.setWaitCursor();
				outer.moRootNode = outer.createStructureNode();
				outer.sceneViewer.replaceMoNode(outer.moRootNode);
				outer.setDefaultCursor();
			}
		}
	}

	static class colorListener extends AbstractAction {
		private final QuavoRiaViewer outer;
		colorListener(QuavoRiaViewer outer) {
			this.outer = outer;
		}
		/**
		 * Leaving per-file mode (7) first resets every tab title to black; the chosen mode may
		 * tint them again below.
		 */
		public void actionPerformed(ActionEvent e) {
			String nemonicS = ((JMenuItem)e.getSource()).getActionCommand();
			String[] str = MyResourceBundle.getResourceStringsWithoutSeparator("QuavoRiaViewer.colorMenu");
			char nemonic = nemonicS.charAt(0);
			if (outer.moColor == 7) {
				// ファイルごとの色を解除
				for (int i = 0; i < outer.treeTabPanel.getTabCount(); i++) {
					outer.treeTabPanel.setForegroundAt(i, Color.black);
				}
			}

			if (outer.getNemonic(str[0]) == nemonic) {
				outer.moColor = 1;
			} else if (outer.getNemonic(str[1]) == nemonic) {
				outer.moColor = 2;
			} else if (outer.getNemonic(str[2]) == nemonic) {
				outer.moColor = 3;
			} else if (outer.getNemonic(str[3]) == nemonic) {
				outer.moColor = 4;
				// Charge coloring works on the file of the selected tab, which must be a
				// checkpoint file (type 5); with no tab or another type the method returns before
				// any rebuild.
				int i = outer.treeTabPanel.getSelectedIndex();
				if (i == -1) {
					return;
				}
				TreePanel tp = (TreePanel)outer.treeTabPanel.getComponentAt(i);
				FileItem item = tp.fileItem;
				if (item.type != 5) {
					outer.addMessageln("This file have no charge data.");
					return;
				}
				CheckPointFile chk = (CheckPointFile)item.file;
				float min = 0.0f;
				float max = 0.0f;
				// A 0/0 display range counts as unset: the dialog then starts at -0.5..0.5, and a
				// 0/0 answer falls back to the file's own Mulliken minimum and maximum. The chosen
				// range is stored on the file with a new ColorMap built from it.
				if (chk.displayMullikenMinValue == 0.0f && chk.displayMullikenMaxValue == 0.0f) {
					min = -0.5f;
					max = 0.5f;
				} else {
					min = chk.displayMullikenMinValue;
					max = chk.displayMullikenMaxValue;
				}

				// 電荷値表示色の表示・設定ダイアログを表示する
				MullikenValuePanel mullikenColorPanel = new MullikenValuePanel(min, max);
				BaseDialog dlg = new BaseDialog(outer.me, mullikenColorPanel, MyResourceBundle.getResourceString("MullikenValueDialog.Title"));
				dlg.setVisible(true);
				MullikenValuePanel panel = (MullikenValuePanel)dlg.getPanel();
				// A cancelled dialog leaves the stored range as it was and skips the rebuild.
				if (panel == null) {
					return;
				}

				float[] value = panel.getValue();
				min = value[0];
				max = value[1];
				if (min == 0.0f && max == 0.0f) {
					min = chk.mullikenMinValue;
					max = chk.mullikenMaxValue;
				}
				chk.displayMullikenMinValue = min;
				chk.displayMullikenMaxValue = max;
				chk.colorMap = new ColorMap(min, max, 0);
			} else if (outer.getNemonic(str[4]) == nemonic) {
				outer.moColor = 5;
			} else if (outer.getNemonic(str[5]) == nemonic) {
				outer.moColor = 6;
			} else if (outer.getNemonic(str[6]) == nemonic) {
				// Per-file mode tints tab i with palette entry i modulo the palette size, the same
				// colors the structures use.
				outer.moColor = 7;
				for (int i = 0; i < outer.treeTabPanel.getTabCount(); i++) {
					outer.treeTabPanel.setForegroundAt(i, DisplayPreference.fileColor[i % DisplayPreference.fileColor.length].color.get());
				}
			}


			// Same refresh as modelListener: the periodic window if visible, otherwise a rebuild
			// of the structure branch only.
			if ((outer.periodicWindow != null) && outer.periodicWindow.isVisible()) {
				outer.periodicWindow.redrawCanvas();
			} else {
				outer.setWaitCursor();
				outer.moRootNode = outer.createStructureNode();
				outer.sceneViewer.replaceMoNode(outer.moRootNode);
				outer.setDefaultCursor();
			}
		}
	}

	static class residueColorListener extends AbstractAction {
		private final QuavoRiaViewer outer;
		residueColorListener(QuavoRiaViewer outer) {
			this.outer = outer;
		}
		/**
		 * Entries 0..3 set moColor 2, 8, 9 and 10; entry 4 opens the residue type dialog and, on
		 * OK, sets moColor 11 and copies the chosen flags into displayResidueColor. The structure
		 * branch is rebuilt even when that dialog was cancelled.
		 */
		public void actionPerformed(ActionEvent e) {
			String nemonicS = ((JMenuItem)e.getSource()).getActionCommand();
			String[] str = MyResourceBundle.getResourceStringsWithoutSeparator("QuavoRiaViewer.residueColorMenu");
			char nemonic = nemonicS.charAt(0);
			if (outer.getNemonic(str[0]) == nemonic) {
				outer.moColor = 2;
			} else if (outer.getNemonic(str[1]) == nemonic) {
				outer.moColor = 8;
			} else if (outer.getNemonic(str[2]) == nemonic) {
				outer.moColor = 9;
			} else if (outer.getNemonic(str[3]) == nemonic) {
				outer.moColor = 10;
			} else if (outer.getNemonic(str[4]) == nemonic) {
				// 残基色の表示・設定ダイアログを表示する
				BaseDialog dlg = new BaseDialog(outer.me, new DisplayResiduePanel(outer.displayResidueColor), MyResourceBundle.getResourceString("DisplayResidueColorDialog.Title"));
				dlg.setVisible(true);
				DisplayResiduePanel panel = (DisplayResiduePanel)dlg.getPanel();
				if (panel != null) {
					outer.moColor = 11;

					boolean[] value = panel.getValue();
					for (int i = 0; i < value.length; i++) {
						outer.displayResidueColor[i] = value[i];
					}
				}
			}
			outer.setWaitCursor();
			outer.moRootNode = outer.createStructureNode();
			outer.sceneViewer.replaceMoNode(outer.moRootNode);
			outer.setDefaultCursor();
		}
	}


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

			// Items 0 and 1 set up a distance filter around the first selected item: item 0 shows
			// atoms, item 1 residues, within the distance entered.
			if (viewer.getNemonic(menuItemNames[0]) == ch || viewer.getNemonic(menuItemNames[1]) == ch) {
				String				title2 = null, residueName = null;
				boolean				atomMode;
				Vector 				atomTable = null;
				ResidueData	residueData = null;
				AtomData			atomData = null;
				// Only the first selection entry is used as centre; its label names the fragment
				// when fragmentNo is not 0.
				if (viewer.selectionList.size() != 0) {
					SelectionData	selectionData = (SelectionData)(viewer.selectionList.get(0));
					residueData = selectionData.residueData;
					atomData = selectionData.atomData;
					if (atomData.fragmentNo == 0) {
						residueName = new StringBuffer().append(atomData.allAtomName).append("(").append(atomData.no).append(") ")
																					.append(residueData.name).append(residueData.no).append(" ").toString();
					} else {
						residueName = new StringBuffer().append("Fragment ").append(atomData.fragmentNo).append(" ")
																					.append(atomData.allAtomName).append("(").append(atomData.no).append(") ")
																					.append(residueData.name).append(residueData.no).append(" ").toString();
					}
				}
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

				InDistancePanel	panel = (InDistancePanel)dialog.getPanel();
				if (panel != null) {
					float	distance = panel.getDistance();
					boolean	list = panel.getList();
					boolean	fromAtom = panel.getFromAtom();
					String  s = null;

					// A distance of 0 clears the filter. Otherwise the atom table holding the
					// centre residue is looked up in chainTable (the first MolecularStructure that
					// knows it) and stored in a new InDistanceData that every chain receives in
					// the rebuild.
					if (distance != 0.0) {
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

					viewer.moRootNode = viewer.createStructureNode();
					viewer.sceneViewer.replaceMoNode(viewer.moRootNode);
					
					// With the list option, the atoms each MolecularStructure put into
					// displayAtomList during the rebuild are listed; this has to come after
					// createStructureNode, which refills chainTable.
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
				// The label dialog returns residue and atom label modes; on OK both are stored and
				// the structure branch is rebuilt.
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
				// Toggles the all-bonds mode and switches the intermolecule mode off; the flags go
				// to the existing chain nodes without a rebuild and are kept for later builds.
				viewer.hBondsAllEnable = !viewer.hBondsAllEnable;
				viewer.hBondsIntermoleculeEnable = false;
				viewer.hBondsIntermoleculeMenu.setForeground(Color.black);
				if (viewer.hBondsAllEnable) {
					viewer.hBondsAllMenu.setForeground(Color.green);
				} else {
					viewer.hBondsAllMenu.setForeground(Color.black);
				}

				for (int i = 0; i < viewer.chainTable.size(); i++) {
					((MolecularStructure)(viewer.chainTable.get(i))).setHBondsEnable(viewer.hBondsAllEnable, viewer.hBondsIntermoleculeEnable);
				}
			} else if (viewer.getNemonic(menuItemNames[4]) == ch) {
				// Same as above with the roles swapped: the intermolecule mode toggles and the
				// all-bonds mode turns off.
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
				// Resets selections, overrides, labels, distance filter and hydrogen-bond modes;
				// see clearNodeTable.
				viewer.clearNodeTable();
			} else if (viewer.getNemonic(menuItemNames[6]) == ch) {
				// The residue type dialog edits displayResidue; on OK the flags are copied and the
				// structure branch is rebuilt.
				BaseDialog	dialog = new BaseDialog(viewer.me, new DisplayResiduePanel(viewer.displayResidue),
				MyResourceBundle.getResourceString("DisplayResidueDialog.Title"));
				dialog.setVisible(true);
	
				DisplayResiduePanel	panel = (DisplayResiduePanel)dialog.getPanel();
				if (panel != null) {
					boolean value[] = panel.getValue();
					for (int i = 0; i < value.length; i++) {
						viewer.displayResidue[i] = value[i];
					}

					viewer.setWaitCursor();
					
					viewer.moRootNode = viewer.createStructureNode();
					viewer.sceneViewer.replaceMoNode(viewer.moRootNode);

					viewer.setDefaultCursor();
				}
			} else if (viewer.getNemonic(menuItemNames[7]) == ch) {
				// The dialog is built once and non-modal. The output name inserts _addH before the
				// extension of the first file, so /d/prot.pdb gives /d/prot_addH.pdb; a first file
				// that isn't PDB only triggers a warning.
				if (viewer.addHydrogenDialog == null) {
					viewer.addHydrogenPanel = new AddHydrogenPanel(viewer.me);
					viewer.addHydrogenDialog = new BaseDialog(viewer.me, viewer.addHydrogenPanel, MyResourceBundle.getResourceString("AddHydrogenDialog.Title"));
					viewer.addHydrogenDialog.setModal(false);
				}
				FileItem	fileItem = viewer.fileList.size() > 0 ? (FileItem)viewer.fileList.get(0) : null;
				if (fileItem != null) {
					String filename = fileItem.fullname;
					int dotIndex = filename.lastIndexOf(".");
					String ext = viewer.getExtension(filename);
					if (!ext.equalsIgnoreCase("pdb") && !ext.equalsIgnoreCase("ent")) {
						viewer.addMessageln("Warnning!! Please assign PDB file.");
					}
					viewer.addHydrogenPanel.setFilename(filename, filename.substring(0, dotIndex) + "_addH." + ext);

					viewer.addHydrogenDialog.setVisible(true);
				}
			} else if (viewer.getNemonic(menuItemNames[8]) == ch) {
				int					count;
				// Overlay needs at least two tabs; the tab titles are passed to the panel, and the
				// OK and Cancel buttons are relabelled apply and close for the non-modal dialog.
				if ((count = viewer.treeTabPanel.getTabCount()) < 2) {
					viewer.addMessageln("Need two files.");
					return;
				}
				String[]			title = new String[count];
				for (int i = 0; i < count; i++) {
					title[i] = viewer.treeTabPanel.getTitleAt(i);
				}
				viewer.overlayPanel = new OverlayPanel(viewer.me, title);
				viewer.overlayDialog = new BaseDialog(viewer.me, viewer.overlayPanel, MyResourceBundle.getResourceString("OverlayDialog.Title"));
				viewer.overlayDialog.setModal(false);
				viewer.overlayDialog.setOkButtonLabel(MyResourceBundle.getResourceString("apply"));
				viewer.overlayDialog.setCancelButtonLabel(MyResourceBundle.getResourceString("close"));
				viewer.overlayDialog.setLocation(200, 5);
				viewer.overlayDialog.setVisible(true);
				viewer.addMessageln("Click residue or atom.");
			} else if (viewer.getNemonic(menuItemNames[9]) == ch) {
				int					index;
				AtomData			atomData = null;
				TreePanel			selectedTreePanel;
				FileItem			fileItem;
				float				center[] = new float[3];

				// Centres the view on the first selected atom, in the coordinates of the selected
				// tab's file as computed by getCoordinate.
				if (viewer.selectionList.size() != 0) {
					atomData = ((SelectionData)(viewer.selectionList.get(0))).atomData;
				}
				if (atomData == null) {
					viewer.addMessageln("Please select atom and select this menu.");
					return;
				}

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

				// Bakes each structure file's transform into its coordinates with calcNewCoord and
				// recomputes the shared extent.
				for (int i = 0; i < viewer.fileList.size(); i++) {
					fileItem = (FileItem)(viewer.fileList.get(i));
					// Grid, MO and field files hold no structure.
					if (fileItem.getPdbFile() != null) fileItem.calcNewCoord(viewer.me);
				}
				
				viewer.calcCoordInfo();

				// With a selection, the first tab's file centre is moved to the mean of the
				// selected atoms' x, y, z; atoms at (0,0,0) and (2,4,6) give (1,2,3).
				if (viewer.selectionList != null && viewer.selectionList.size() > 0) {
					int					index, tabCount;
					float				x, y, z;

					x = y = z = 0.0f;

					index = viewer.selectionList.size();
					for (int i = 0; i < index; i++) {
						AtomData	atomData = ((SelectionData)(viewer.selectionList.get(i))).atomData;
						x += atomData.x;
						y += atomData.y;
						z += atomData.z;
					}
					x = x / index;
					y = y / index;
					z = z / index;

					// the selection centroid is applied to the first tab only
					tabCount = viewer.treeTabPanel.getTabCount();
					if (tabCount > 0) {
						((TreePanel)viewer.treeTabPanel.getComponentAt(0)).fileItem.coordInfo.setCenter(x, y, z);
					}
				}
				
				// displayMoNode rebuilds the structure branch, so the new centre takes effect.
				viewer.displayMoNode();
			} else if (viewer.getNemonic(menuItemNames[12]) == ch) {
				// The text window is created once and reused.
				if (viewer.textAssignWindow == null) {
					viewer.textAssignWindow = new TextAssignWindow(viewer.me);
				}
				viewer.textAssignWindow.setVisible(true);
			} else if (viewer.getNemonic(menuItemNames[13]) == ch) {
				// Started like Add hydrogens; the output name gets "_addS".
				if (viewer.addSideChainDialog == null) {
					viewer.addSideChainPanel = new AddSideChainPanel(viewer.me);
					viewer.addSideChainDialog = new BaseDialog(viewer.me, viewer.addSideChainPanel, MyResourceBundle.getResourceString("AddSideChainDialog.Title"));
					viewer.addSideChainDialog.setModal(false);
				}
				if (viewer.fileList.size() == 0) return;
				String filename = ((FileItem)viewer.fileList.get(0)).fullname;
				// The output name inserts _addS before the extension of the first file, so
				// /d/prot.pdb gives /d/prot_addS.pdb.
				viewer.addSideChainPanel.setFilename(filename, filename.substring(0, filename.lastIndexOf(".")) + "_addS." + viewer.getExtension(filename));
				viewer.addSideChainDialog.setVisible(true);
			}
		}
  }

	

	static class monitorListener extends AbstractAction {
		private final QuavoRiaViewer	viewer;

		monitorListener(QuavoRiaViewer viewer) {
			this.viewer = viewer;
		}
		

    /**
     * Items 0..3 toggle one pick mode each and switch the other three off, so at most one of
     * distance, angle, dihedral and interaction is active; the Monitor menu title turns green
     * while one is on. Item 4 clears the drawn picks. setDefaultCursor then shows the crosshair or
     * the normal cursor.
     */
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
				// Interaction mode needs the selected tab to be a checkpoint file with
				// interactionEnergy data; otherwise the modes are left unchanged.
				if (viewer.treeTabPanel.getSelectedIndex() == -1) {
					viewer.addMessageln("This file has no Interaction Energy data.");
					return;
				}
				FileItem	fileItem = ((TreePanel)viewer.treeTabPanel.getComponentAt(viewer.treeTabPanel.getSelectedIndex())).fileItem;
				if (fileItem.type != 5) {
					viewer.addMessageln("This file has no Interaction Energy data.");
					return;
				}
				if (((CheckPointFile)fileItem.file).interactionEnergy == null) {
					viewer.addMessageln("This file has no Interaction Energy data.");
					return;
				}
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
				// Only the drawn markers are removed; the pick-mode flags stay as they are.
				viewer.monitorNode.clearPickedNode();
			}
		}
  }

	

	static class chargeListListener extends AbstractAction {
		private final QuavoRiaViewer	viewer;

		chargeListListener(QuavoRiaViewer viewer) {
			this.viewer = viewer;
		}
		

    /**
     * Entries 0..3 show atom, fragment, residue and nucleotide charge lists for the selected tab's
     * checkpoint file; each list method returns null, and nothing is shown, when that file has no
     * interaction data. Entry 4 opens a new charge window each time.
     */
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
				viewer.calculateChargeWindow = new CalculateChargeWindow(viewer.me);
				viewer.calculateChargeWindow.setVisible(true);
			}
		}
  }

    class interfragmentInteractionListener extends AbstractAction
    {
        private final QuavoRiaViewer viewer;

        interfragmentInteractionListener(QuavoRiaViewer viewer)
        {
            this.viewer = viewer;
        }

        /**
         * Menu1 entries 0 and 1 set moColor 12 or 13 and let the user edit the displayed energy
         * range; Menu1 entry 2 sets 14 and opens the many-to-one panel; Menu2 entry 0 opens the
         * many-to-many dialog and entry 1 lists energies. Every path that needs data checks that
         * the selected tab's file is a checkpoint file whose energy range was filled.
         */
        public void actionPerformed(ActionEvent event)
        {
            String cmd = ((JMenuItem) event.getSource()).getActionCommand();
            String[] names1 = MyResourceBundle.getResourceStringsWithoutSeparator(
                    "QuavoRiaViewer.interfragmentInteractionMenu1");
            String[] names2 = MyResourceBundle.getResourceStringsWithoutSeparator(
                    "QuavoRiaViewer.interfragmentInteractionMenu2");
            char nemonic = cmd.charAt(0);
            if (viewer.getNemonic(names1[0]) == nemonic ||
                    viewer.getNemonic(names1[1]) == nemonic ||
                    viewer.getNemonic(names1[2]) == nemonic)
            {
                // Only entry 2 of Menu1 reaches this block: many-to-one mode (moColor 14) with
                // atom selection.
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
                    // The panel and dialog are created once with the file's stored many-to-one
                    // range; later openings reuse them as they are, even for another file.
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

                    // Atom selection is forced so the following clicks pick atoms for the base.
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
                if(cpFile.interactionEnergyMinValue == 9.9999997952E10
                && cpFile.interactionEnergyMaxValue == -9.9999997952E10)
                {
                    viewer.addMessageln("This file have no interaction data.");
                    return;
                }
                double display_interaction_energy_min_value;
                double display_interaction_energy_max_value;
                double display_interaction_energy_threshold;
                // A 0/0 display range counts as unset: the dialog then starts from the file's full
                // minimum and maximum with threshold 0.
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
                float[] r = panel.getValue();
                display_interaction_energy_min_value = r[0];
                display_interaction_energy_max_value = r[1];
                display_interaction_energy_threshold = r[2];

                // A 0/0 answer also falls back to the full range; the threshold entered is kept as
                // given.
                if (display_interaction_energy_min_value == 0
                && display_interaction_energy_max_value == 0)
                {
                      display_interaction_energy_min_value = cpFile.interactionEnergyMinValue;
                      display_interaction_energy_max_value = cpFile.interactionEnergyMaxValue;
                }
                viewer.addMessageln("Range of Interaction value (" + display_interaction_energy_min_value
                + " , " + display_interaction_energy_max_value + ") [kcal/mol]" + " Threshold "
                + display_interaction_energy_threshold + " [kcal/mol]");
                // The range and a ColorMap built from it are stored on the file before the
                // selection check, so they are kept even when no rebuild follows.
                cpFile.displayInteractionEnergyMinValue = display_interaction_energy_min_value;
                cpFile.displayInteractionEnergyMaxValue = display_interaction_energy_max_value;
                cpFile.displayInteractionEnergyThreshold = display_interaction_energy_threshold;
                cpFile.interactionEnergyColorMap = new ColorMap((float)display_interaction_energy_min_value,
                (float)display_interaction_energy_max_value,0);

                // The rebuild needs a selected atom as the base; without one only the range is
                // saved.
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
                    // The non-modal dialog is placed at the left edge, 220 pixels above the bottom
                    // of the frame.
                    Dimension d = viewer.me.getSize();
                    viewer.interactionEnergyManyToManyDialog.setLocation(0, d.height - 220);
                }
                viewer.interactionEnergyManyToManyDialog.setVisible(true);
                // Many-to-many works on residues, so residue selection is forced.
                viewer.setSelectionMode(2);
            }
            else if (viewer.getNemonic(names2[1]) == nemonic)
            {
                String list = viewer.getInteractionEnergyList();
                if (list != null) new ViewText("Interaction Energy", list);
            }
        }
    }

    class editListener extends AbstractAction
    {
        private final QuavoRiaViewer viewer;

        editListener(QuavoRiaViewer viewer)
        {
            this.viewer = viewer;
        }

        /**
         * Entry 0 cuts the selection (a type 1 record), entry 1 keeps only the selection by
         * cutting everything and uncutting it (type 2), entries 2 and 3 undo and redo. Every path
         * ends by rebuilding the structure branch and every file's tree.
         */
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
                    // A residue selection cuts all its atoms through the owning atom table; an
                    // atom selection cuts that atom only.
                    if (selection.type == 2)
                    {
                        selection.residueData.setCutFlag(viewer.getAtomTable(selection.residueData),true);
                        ar.add(selection.residueData);
                    }
                    else {
                        selection.atomData.cutFlag = true;
                        ar.add(selection.atomData);
                    }
                }
                // Recording a new edit drops redo entries first: with 3 entries and undoNo 1,
                // entries 2 and 1 are removed and the new record becomes entry 1.
                for (int i = viewer.undoList.size() - 1; i >= viewer.undoNo; i--)
                {
                    viewer.undoList.remove(i);
                }
                UndoData ud = new UndoData(1, ar);
                viewer.undoList.add(ud);
                viewer.undoNo++;
                viewer.undoMenu.setEnabled(true);
                viewer.redoMenu.setEnabled(false);
            } else if (viewer.getNemonic(names[1]) == nemonic)
            {
                Vector ar = new Vector();
                if(viewer.selectionList == null) return;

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
                        // An atom selection also clears its residue's cutFlag along with the
                        // atom's own.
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
                viewer.redoMenu.setEnabled(false);
            } else if (viewer.getNemonic(names[2]) == nemonic)
            {
                // Undo of a cut simply clears the flags it set.
                UndoData ud = (UndoData)viewer.undoList.get(viewer.undoNo - 1);
                Vector ar = ud.data;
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
                    // A keep can't be reversed from its own data, so all flags are cleared and
                    // every earlier applied edit is replayed in order with execEdit; with undoNo
                    // 3, entries 0 and 1 are replayed.
                    for (int i = 0; i < viewer.undoNo - 1; i++)
                    {
                        UndoData ud1 = (UndoData)viewer.undoList.get(i);
                        viewer.execEdit(ud1);
                    }
                }
                viewer.undoNo--;

                viewer.redoMenu.setEnabled(true);
                // Undo stays available while applied edits remain; redo is enabled because at
                // least one entry is now above undoNo.
                if (viewer.undoNo == 0) viewer.undoMenu.setEnabled(false);
            } else if (viewer.getNemonic(names[3]) == nemonic)
            {
                // Redo reapplies the entry at undoNo and is disabled once every recorded edit is
                // applied again.
                UndoData ud = (UndoData)viewer.undoList.get(viewer.undoNo);
                viewer.execEdit(ud);
                viewer.undoNo++;
                viewer.undoMenu.setEnabled(true);
                if (viewer.undoList.size() == viewer.undoNo) viewer.redoMenu.setEnabled(false);
            }
            // Cut flags change what is drawn and listed, so the structure branch and every tree
            // are rebuilt after any edit.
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
     * Reapplies one recorded edit without touching the undo stack: type 1 cuts the stored objects,
     * type 2 cuts everything and then uncuts the stored objects (atoms together with their
     * residue). Undo relies on replaying these in order.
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
            setAllCutFlag(true);
            for (int i = 0; i < ar.size(); i++)
            {
                Object data = ar.get(i);
                if (data instanceof ResidueData)
                {
                    ((ResidueData)data).setCutFlag(getAtomTable((ResidueData)data),false);
                }
                else {
                    ((AtomData)data).residueData.cutFlag = false;
                    ((AtomData)data).cutFlag = false;
                }
            }
        }
    }

    /**
     * Sets the flag on every residue and atom, standard and hetero, of every structure file; files
     * without a structure are skipped.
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
                    Vector hemResidueTable = chainData.hemResidueTable;
                    for (int j = 0; j < hemResidueTable.size(); j++)
                    {
                        ResidueData residueData = (ResidueData)hemResidueTable.get(j);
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
     * Finds the atom table owning residue r by identity: atomTable when r is in residueTable,
     * hemTable when it is in hemResidueTable. Returns null when no loaded file contains r.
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

    /**
     * Opens a non-modal attribute dialog for a picked node, preloaded with its existing override
     * from nodeTable (looked up by atom or residue depending on selectionMode) or a fresh
     * NodeData. Coloring mode 13 and nodes whose user data isn't NodeData open nothing.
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
     * Finds the scene node for a selection through the chains of the last build and opens the same
     * dialog for it; nothing happens when no chain knows the selection.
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
     * Stores newData as the override of every selected item of the same type; all such entries
     * share the one object. The view is then refreshed: in moColor 12 by highlightSelection (a
     * rebuild), otherwise by clearHighlightSelection(false), which keeps selectionList.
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
        
        if(moColor != 12)
            clearHighlightSelection(false);
        else highlightSelection();        
        
    }

    /**
     * Selects the first tab whose tree reports a non-zero result for the atom, so the tree follows
     * the 3D pick.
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

	/**
	 * Handles a click on a scene node. AtomData user data goes to highlightBounbaryNode and
	 * TransformGroup user data is ignored. For an atom node the steps run in order: status
	 * message, tab selection, helper windows, the active measurement and finally the selection
	 * list and highlight.
	 */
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
			NodeData nodeData = (NodeData)userData;
			String message;
			if (nodeData != null) {
				if (nodeData.type==1) {			// chain
					String chainId = nodeData.chainData.id;
				} else if (nodeData.type==2) {	// residue
					String residueId = nodeData.residueData.name;
				} else if (nodeData.type==3) {	// atom
					// Only atom nodes (type 3) lead to any action.
					AtomData atomData = nodeData.atomData;
					ResidueData residueData = nodeData.residueData;
					ChainData chainData = nodeData.chainData;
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
					// The chain id is appended to the message unless it is CPF.
					if (chainData.id != null) {
						if (!chainData.id.equals("CPF")) {
							message =new StringBuffer().append(message).append(chainData.id).toString();
						}
					}
					selectNodeFromStructureViewer(atomData);		
					addMessageln(message);
					
					int selected = 0;
					selected  =  treeTabPanel.getSelectedIndex();
					// Positions come from the selected tab's file transform, so with no tab
					// nothing after the message happens.
					if ( selected== -1) return;
			
					FileItem fileItem 
							= ((TreePanel)treeTabPanel.getComponentAt(selected)).fileItem;

					if (ajfFileWindow != null)
					{
						ajfFileWindow.setAtom(atomData);
					}

					float coord[] = new float[3];
					getCoordinate(atomData, fileItem,coord);

					if (calculateChargeWindow != null)
					{
						calculateChargeWindow.setNumber(residueData.no, atomData.fragmentNo, atomData.no);
					}

					// First click stores the atom and its file and marks it; the second click
					// measures the straight-line distance between both atoms' current positions,
					// (0,0,0) to (3,4,0) giving 5, and returns to state 1 so the next click starts
					// a new pair.
					if (distanceFlag==1) {	//0..not select 1..select first 2..select second
						addMessageln("Click second item");
						distanceFlag = 2;
						firstAtomData  = atomData;
						firstFileItem = fileItem;
						float coord1[] = new float[3];
						getCoordinate(atomData,firstFileItem,coord1);
						monitorNode.addPickedNode(moModel, coordInfo, coord1[0], coord1[1], coord1[2],0,0);
					} else if (distanceFlag==2) {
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
						distanceFlag = 1;
						monitorNode.addPickedNode(moModel, coordInfo, coord2[0], coord2[1], coord2[2],distance,2);
					}

					// The first click must be on a checkpoint file; the second reads
					// interactionEnergy for the two fragments (numbered from 1, hence -1) only
					// when both clicks are in the same file. State 3 marks a finished pair; the
					// selection step below is skipped while non-zero, and state 3 turns back into
					// 1 at the end.
					if (interactionFlag==1) {	//0..not select 1..select first 2..select second
						firstFileItem = fileItem;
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

						if (firstFileItem != fileItem) {
							addMessageln("No interaction between different file. ");
						} else {
							CheckPointFile cpf = (CheckPointFile)firstFileItem.file;
							DecimalFormat df = new DecimalFormat("0.000000");
							e =  cpf.interactionEnergy[ firstAtomData.fragmentNo-1][ atomData.fragmentNo-1];
							message = new StringBuffer().append("Energy  ").append(df.format(e))
								.append(" [kcal/mol] between ").append( firstAtomData.fragmentNo)
								.append(" and ").append( atomData.fragmentNo).toString();
							addMessageln(message);
						}
						interactionFlag  = 3;
						monitorNode.addPickedNode(moModel,coordInfo, coord[0], coord[1], coord[2],(float)e, 2);
					}

					// Angle
					if (angleFlag == 1 || angleFlag == 2) {
						// Clicks 1 and 2 store point1 and point2; click 3 measures the angle at
						// point2 between point1 and point3 with Vector3d.angle, in degrees, and
						// returns to state 1. Points (1,0,0), (0,0,0), (0,1,0) give 90.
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
						// Clicks 1..3 store points; click 4 takes the angle between the normal of
						// plane (p1,p2,p3) and that of plane (p2,p3,p4) with acos, so the result
						// lies in 0..180 with no sign. Points (1,0,0), (0,0,0), (0,1,0), (0,1,1)
						// give normals (0,0,1) and (-1,0,0), hence 90.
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

						Vector3d vectorx = new  Vector3d();
						Vector3d vectory = new  Vector3d();

						vectorx.cross(vectora,vectorb);		//Normal to point2
						vectory.cross(vectorc,vectord);		//Normal to point3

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


					// Selection runs only outside a pending interaction pair and outside moColor
					// 13. Ctrl or Shift keep the current list; a plain click empties it first.
					if (interactionFlag==0 && moColor != 13) {
						setWaitCursor();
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
						// Without Shift, a single click on an item already in the list removes it,
						// or clears everything if it was the only entry; otherwise the item is
						// appended. A plain click has just emptied the list, so only Ctrl clicks
						// can find an existing entry; a double click on a selected item keeps it.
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
							// Shift selects a range from the first selected item to this one, in
							// the same chain and mode: the list is rebuilt with every residue (or
							// atom) between the two numbers, starting at the first item. First
							// residue 10 and click on 7 give 10, 9, 8, 7. Index arithmetic assumes
							// consecutive numbers in table order.
							found = false;
							try {
								if (selectionList.size() > 0) {
									SelectionData sd0 = 
											(SelectionData)selectionList.get(0);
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
											selectionList.removeAllElements();
											Vector residueTbl = nodeData.chainData.residueTable;
											AtomData atomData1;
											Vector atomTbl = nodeData.chainData.atomTable;
											int i=0;
											for (i=0; i<residueTbl.size(); i++ ) {
												ResidueData rd = (ResidueData)residueTbl.get(i);
												if (rd.no == noStart) break;
											}
											// A start number missing from the standard tables is
											// searched in the hetero tables instead.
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
												if (noStart ==  sd0.residueData.no  ) {
													for (int j=0; j<=diff; j++ ) {
														ResidueData rd1 =
															(ResidueData)residueTbl.get(i+j);
														// The residue's first atom (index startNo in its
														// table) is stored alongside it in each entry.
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
								// Vector.get throws ArrayIndexOutOfBoundsException when the range
								// runs past the table end; found stays false and the fallback
								// below selects just this item.
								System.out.println("error");
							}
							// Fallback when the first item is missing, in another chain or mode,
							// or the range failed: only this item is selected.
							if (!found) {
								selectionList.removeAllElements();
								selectionList.add(new SelectionData(selectionMode,
												residueData, atomData, nodeData));
							}
						}
						// Highlighting runs once after the list is complete.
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
	 * Writes into coord the atom's position under its file's current transform, by the same chain
	 * as savePdbFile: shift to the shared centre, apply the file TransformGroup, add the file
	 * centre back. The file must have been built, since its transformGroup is read.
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

	/**
	 * Nothing happens with an empty list. In moColor 12 the whole structure branch is rebuilt;
	 * other modes let each MolecularStructure of the last build update its highlight in place.
	 */
	public void highlightSelection() {
		if (selectionList.size() > 0) {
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
	 * Each chain receives the list before it is emptied; saveFlag true then empties selectionList,
	 * false keeps it. An empty list does nothing.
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
	 * Resets display state: every residue's inDisplayFlag back to true, hydrogen-bond modes off,
	 * selection, overrides and distance filter cleared, labels 0 and coloring 1; then the
	 * structure branch is rebuilt and monitor markers cleared. moModel is kept.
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

	/**
	 * Same refresh as the model and color listeners, plus retinting every tab in per-file mode
	 * (7), which also covers tabs added since.
	 */
	public void displayMoNode() {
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
				treeTabPanel.setForegroundAt(i,DisplayPreference.fileColor[
						i%DisplayPreference.fileColor.length].color.get());
			}
		}
	}

	/**
	 * Only the isosurface branch is rebuilt; the structure branch stays.
	 */
	public void displayIsosurfaceNode() {
		isoRootNode = createIsosurfaceNode();
		sceneViewer.replaceIsoNode(isoRootNode);
	}

	/**
	 * Full rebuild of both branches, after which sceneViewer reconnects its section controls.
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

	/**
	 * The color is also stored in DisplayPreference so the preference state matches the view.
	 */
	public void setBackgroundColor(Color bkColor) {
		sceneViewer.setBackgroundColor(bkColor);
		DisplayPreference.backgroundColor = bkColor;
	}

	public void setRotationSpeed() {
		sceneViewer.setRotationSpeed();
	}

    /**
     * Replaces the selection with sd and sets selection mode and radio menu from its type;
     * highlights are cleared first but not redrawn here.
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

    /**
     * Appends sd without clearing, after setting mode and menu from its type; no redraw happens
     * here.
     */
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
     * 2 means residue mode; every other value means atom mode (3).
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
	// The BranchGroup can be detached so later rebuilds move it to a new TransformGroup, as
	// createStructureNode does.
	BranchGroup bgDirection = new BranchGroup();
	bgDirection.setCapability(BranchGroup.ALLOW_DETACH);
	bgDirection.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
	bgDirection.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
	bgDirection.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);

	// CHILD_NONE keeps the axes hidden until setDirectionDisplay shows them.
	Switch swDirection = new Switch(Switch.CHILD_NONE);
	swDirection.setCapability(Switch.ALLOW_CHILDREN_EXTEND);
	swDirection.setCapability(Switch.ALLOW_CHILDREN_WRITE);
	swDirection.setCapability(Switch.ALLOW_SWITCH_READ);
	swDirection.setCapability(Switch.ALLOW_SWITCH_WRITE);


	Transform3D t3d;
	t3d = new Transform3D();

	TransformGroup tgDirection = new TransformGroup();

	// x axis orange, y axis magenta, z axis cyan, used for lines, cones and labels alike.
	Color3f directionColor0 = new Color3f(Color.orange);
	Color3f directionColor1 = new Color3f(Color.magenta);
	Color3f directionColor2 = new Color3f(Color.cyan);
	// Lines run from -1 to 1 on each axis; cone heads are centred at 0.8 and are 0.4 tall with a
	// 0.1 base radius.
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
	// Width 2, solid, antialiased, like the MOL2 grid lines.
	ls = new LineAttributes(2, LineAttributes.PATTERN_SOLID, true);
	Appearance a0 = new Appearance();
	a0.setLineAttributes(ls);

	Shape3D shape0 = new Shape3D(la0, a0);
	shape0.setPickable(false);
	tgDirection.addChild(shape0);

	Appearance a0_0;
	a0_0 = new Appearance();
	// All four material colors are the axis color with shininess 100, so lighting keeps the hue.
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
	// A Java 3D Cone points along +Y, so each head is rotated: -90 degrees about Z for +X, +90
	// about Z for -X, none for +Y, 180 about X for -Y, +90 about X for +Z and -90 about X for -Z.
	t3d.rotZ(-Math.PI / 2.0);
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
	t3d.setTranslation(new Vector3f(0.0f, len, 0.0f));
	tg0 = new TransformGroup(t3d);
	cone0 = new Cone(cBt, cLen);
	cone0.setAppearance(a0_1);
	cone0.setPickable(false);
	tg0.addChild(cone0);
	tgDirection.addChild(tg0);
		  
	// - Y
	t3d = new Transform3D();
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
		  
	// Labels sit at plus and minus 3 on each axis inside a group scaled by 0.4, so they appear at
	// about 1.2, just past the cone tips; the -0.4 offsets lower them by 0.16 after scaling.
	float fontScale = 0.4f;
	Font3D f3dDirection = new Font3D(new Font("Century Gothic", 0, 1),
                                         new FontExtrusion());

	// axis end labels
	Point3f labelPoint0X = new Point3f(3.0f, 0.0f-0.4f, 0.0f);
	t3d = new Transform3D();
	t3d.setScale(fontScale);
	TransformGroup labelTG0X = new TransformGroup(t3d);
	Text3D labelText0X = new Text3D(f3dDirection, "x", labelPoint0X);
	// ROTATE_ABOUT_POINT turns the label about its own position to face the viewer, so the text
	// stays readable from any angle.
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

    

    /**
     * A null dialog hides the current one before both references are replaced.
     */
    public void setOverlayDialog(BaseDialog dialog, OverlayPanel panel) {
	if (overlayDialog != null) {
	    if (dialog == null) {
		overlayDialog.setVisible(false);
	    }
	}
	overlayDialog = dialog;
	overlayPanel = panel;
    }

    /**
     * Same rule as setOverlayDialog: null hides the current dialog, then both references are
     * replaced.
     */
    public void setInteractionManyToManyDialog(BaseDialog dialog, InteractionEnergyManyToManyPanel panel) {
	if (interactionEnergyManyToManyDialog != null) {
	    if (dialog == null) {
		interactionEnergyManyToManyDialog.setVisible(false);
	    }
	}
	interactionEnergyManyToManyDialog = dialog;
	interactionEnergyManyToManyPanel = panel;
    }

    /**
     * Same rule as setOverlayDialog for the many-to-one dialog.
     */
    public void setInteractionManyToOneDialog(BaseDialog dialog, InteractionEnergyManyToOnePanel panel) {
	if (interactionEnergyManyToOneDialog != null) {
	    if (dialog == null) {
		interactionEnergyManyToOneDialog.setVisible(false);
	    }
	}
	interactionEnergyManyToOneDialog = dialog;
	interactionEnergyManyToOnePanel = panel;
    }

    // range holds the displayed minimum, maximum and threshold
    public void setInteractionEnergyManyToOneData(Vector data, float[] range) {
	// The ranges are stored on the selected tab's file, cast to CheckPointFile; the data list is
	// kept even when no tab is selected.
	interactionEnergyManyToOneData = data;
	int index = treeTabPanel.getSelectedIndex();
	if (index == -1) return;
	FileItem fi = ((TreePanel)treeTabPanel.getComponentAt(index)).fileItem;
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

    
    /**
     * idx is a tab index, resolved through the tab's TreePanel.
     */
    public PdbFile getPdbFileFromTabIndex(int idx) {
	FileItem fi = null;
	fi = getFileItem(idx);
	return fi.getPdbFile();
    }

	
    /**
     * Forwards the tab index and picked number only while an overlay dialog exists.
     */
    public void setOverlayInfo(int frg1, int frg2) {
	if (overlayDialog != null) {
           overlayPanel.setOverlayInfo(frg1, frg2);
	}
    }

    /**
     * Forwards a picked fragment to whichever interaction dialogs exist.
     */
    public void setFragmentInfo(int frg) {
	if (interactionEnergyManyToManyDialog != null) {
	    interactionEnergyManyToManyPanel.setFragmentInfo(frg);
	}
	if (interactionEnergyManyToOneDialog != null) {
	    interactionEnergyManyToOnePanel.setFragmentInfo(frg);
	}
    }

    
    /**
     * Takes a tab index, not a fileList index; the two differ when files without tabs are loaded.
     */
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
	// Recomputes the combined extent from every file. Clearing transformGroup makes the next
	// createStructureNode place every file from its centre alone, so moves not baked in with
	// calcNewCoord are dropped.
	coordInfo = new CoordInfo();
	coordInfo.setMinMax(fileList);

	// force every file's transform group to be rebuilt
	for(int i = 0; i < fileList.size(); i++) {
            ((FileItem)fileList.get(i)).transformGroup = null;
        }
    }

    public int getMoColor() {
	return moColor;
    }

    /**
     * Crosshair while any pick mode is waiting for clicks, the normal arrow otherwise; callers use
     * this instead of setCursor so the mode stays visible.
     */
    public void setDefaultCursor() {
        if (distanceFlag == 0 && interactionFlag == 0 && angleFlag == 0 && dihedralFlag == 0) {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } else {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        }
    }

    /**
     * Returns the selected tab's checkpoint file only when it has an interactionEnergy table;
     * otherwise it posts a message and returns null. The charge lists use it too, so they also
     * need that table.
     */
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

    /**
     * One line per atom of the selected checkpoint file, standard atoms before hetero atoms in
     * each chain: number, name, residue, fragment in parentheses and Mulliken charge with six
     * decimals.
     */
    private String getAtomChargeList() {
	CheckPointFile cpf = null;
	ChainData cd;
	AtomData ad;
	String outStr = "";
	PdbFile pdb = null;
	DecimalFormat formatter = new DecimalFormat("0.000000");

	cpf = getCurrentTabCpfFile();
	if (cpf == null) return null;

	pdb = cpf.pdbFile;
		
	outStr += "  atom   residue fragment [au]\n";
		
	Vector at;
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

    /**
     * A residue's charge sums atoms startNo..endNo inclusive, indices into the matching atom
     * table; the fragment shown is that of the residue's atomData.
     */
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

    /**
     * Like the residue list, except that residues named A, G, C or T are split into a '(B)' line
     * and a remainder line.
     */
    private String getDNAChargeList() {
        PdbFile pdbFile;
        CheckPointFile f;
        DecimalFormat decimalFormat = new DecimalFormat("0.000000");
        String result = null;

        f = getCurrentTabCpfFile();
        if (f == null)
            return null;
        pdbFile = f.pdbFile;
        result = " residue fragment  [au]\n";
        int i;
        Vector ca = pdbFile.chains;
        for (i = 0; i < ca.size(); i++) {
            ChainData chainData = (ChainData) ca.get(i);
            Vector th = null;
            Vector trh = null;
            for (int ii = 0; ii < 2; ii++) {
                if (ii == 0) {
                    th = chainData.atomTable;
                    trh = chainData.residueTable;
                } else {
                    th = chainData.hemTable;
                    trh = chainData.hemResidueTable;
                }
                int j;
                for (j = 0; j < trh.size(); j++) {
                    ResidueData residueData = (ResidueData) trh.get(j);
                    float residueCharge = 0f;
                    int k;
                    for (k = residueData.startNo; k <= residueData.endNo; k++) {
                        AtomData atomData = (AtomData) th.get(k);
                        residueCharge += atomData.mulliken;
                    }
                    // The remainder line shows residueCharge minus the '(B)' part, labelled with
                    // the fragment of the atom named C3' (0 when there is none).
                    if (residueData.name.equals("A")
                            || residueData.name.equals("G")
                            || residueData.name.equals("C")
                            || residueData.name.equals("T")) {
                        int fragmentNo1 = 0;
                        int backAtomNo = 0;
                        int numBackFragment = 0;
                        int[] backFragment = new int[4];
                        int[] backFragmentNo = new int[4];
                        // Records where each run of equal fragment numbers starts; fragmentNo1
                        // starts at 0, so the first atom opens a run whenever its fragment isn't
                        // 0. The arrays hold four runs.
                        for (k = residueData.startNo; k <= residueData.endNo; k++) {
                            AtomData atomData = (AtomData) th.get(k);
                            if (atomData.fragmentNo != fragmentNo1) {
                                backFragment[numBackFragment] = k;
                                fragmentNo1 = atomData.fragmentNo;
                                backFragmentNo[numBackFragment] = fragmentNo1;
                                numBackFragment++;
                            }
                            if (atomData.allAtomName.equals("C3'")) {
                                backAtomNo = atomData.fragmentNo;
                            }
                        }

                        float backCharge = 0f;
                        // The "(B)" charge sums the atoms from the start of the second-to-last
                        // fragment run up to the start of the last run. For fragment numbers
                        // 5,5,6,6,6 the runs start at startNo and startNo+2, so only the first two
                        // atoms are summed and the line is labelled fragment 5. A residue with
                        // only one run gets no "(B)" line.
                        if (numBackFragment >= 2) {
                        for (k = backFragment[numBackFragment - 2];
                                k < backFragment[numBackFragment - 1]; k++) {
                            AtomData atomData = (AtomData) th.get(k);
                            backCharge += atomData.mulliken;
                        }

                        result += " "
                                + FillSpace.back(residueData.name + residueData.no + "(B)", 8)
                                + FillSpace.front(
                                "(" + backFragmentNo[numBackFragment - 2] + ") ", 6)
                                + FillSpace.front(decimalFormat.format(backCharge), 11)
                                + "\n";
                        }
                        result += " "
                                + FillSpace.back(residueData.name + residueData.no, 8)
                                + FillSpace.front("(" + backAtomNo + ") ", 6)
                                + FillSpace.front(decimalFormat.format(residueCharge - backCharge), 11)
                                + "\n";

                    } else {
                        result += " "
                                + FillSpace.back(residueData.name + residueData.no, 8)
                                + FillSpace.front(
                                "(" + residueData.atomData.fragmentNo + ") ", 6)
                                + FillSpace.front(decimalFormat.format(residueCharge), 11)
                                + "\n";
                    }
                }
            }
        }

        return result;
    }

    /**
     * Lists each residue's interaction energy with a base. In moColor 14 the base is the StartEnd
     * ranges and energies are summed over them, skipping residues inside the ranges; otherwise the
     * base is the fragment of the first selected atom. Returns null, with a message, when no base
     * is chosen.
     */
    private String getInteractionEnergyList() {
        PdbFile pdbFile;
        CheckPointFile f;
        SelectionData selectionData = null;
        DecimalFormat decimalFormat = new DecimalFormat("0.000000");
        String result = null;

        f = getCurrentTabCpfFile();
        if (f == null)
            return null;
        pdbFile = f.pdbFile;
        if (moColor == 14) {
            if (interactionEnergyManyToOneData == null
                    || interactionEnergyManyToOneData.size() == 0) {
                addMessageln("Please select base fragment.");
                return null;
            } else {
                result = " Base fragment ";
                int k;
                for (k = 0; k < interactionEnergyManyToOneData.size(); k++) {
                    int start = ((StartEnd)interactionEnergyManyToOneData.get(k)).start;
                    int end = ((StartEnd)interactionEnergyManyToOneData.get(k)).end;
                    result += " " + start + "-" + end;
                }
                result += "\n"
                        + "residue fragment  [kcal/mol]\n";
            }
        } else {
            if (selectionList == null || selectionList.size() == 0) {
                addMessageln("Please select base fragment.");
                return null;
            }
            selectionData = (SelectionData) selectionList.get(0);
            int maxManyFragment = selectionData.atomData.fragmentNo;

            result = " Base fragment "
                    + selectionData.residueData.name + selectionData.residueData.no
                    + " " + "(" + maxManyFragment + ")" + "\n"
                    + "residue fragment  [kcal/mol]\n";
        }

        int i;
        Vector ca = pdbFile.chains;
        for (i = 0; i < ca.size(); i++) {
            ChainData chainData = (ChainData) ca.get(i);
            Vector trh = null;
            Vector th = null;
            // backFragmentNo is the fragment of the previous residue in this chain, -1 before the
            // first; it carries over from standard to hetero residues.
            int backFragmentNo = -1;
            for (int ii = 0; ii < 2; ii++) {
                if (ii == 0) {
                    th = chainData.atomTable;
                    trh = chainData.residueTable;
                } else {
                    th = chainData.hemTable;
                    trh = chainData.hemResidueTable;
                }
                if (trh.size() == 0)
                    continue;
                int j;
                for (j = 0; j < trh.size(); j++) {
                    ResidueData residueData = (ResidueData) trh.get(j);
                    int fragmentNo = residueData.atomData.fragmentNo;
                    double energy = 0.0;
                    if (moColor == 14) {
                        if (isInBaseFragments(residueData.atomData))
                            continue;
                    }

                    // For A, G, C, T residues the fragment is taken from the C3' atom, or from the
                    // residue's last atom when none has that name.
                    if (residueData.name.equals("A")
                            || residueData.name.equals("G")
                            || residueData.name.equals("C")
                            || residueData.name.equals("T")) {
                        AtomData atomDataC3 = null;
                        int k;
                        for (k = residueData.startNo; k <= residueData.endNo; k++) {
                            atomDataC3 = (AtomData) th.get(k);
                            if (atomDataC3.allAtomName.equals("C3'")) {
                                break;
                            }
                        }
                        fragmentNo = atomDataC3.fragmentNo;
                        // For the first nucleotide of a chain, an atom with a lower fragment than
                        // the C3' one sets backFragmentNo two below it, so the extra line below is
                        // written for the fragment in between.
                        if (backFragmentNo == -1) {
                            int minFragmentNo = 100000;
                            for (k = residueData.startNo; k <= residueData.endNo; k++) {
                                AtomData atomData = (AtomData) th.get(k);
                                if (atomData.fragmentNo < minFragmentNo) {
                                    minFragmentNo = atomData.fragmentNo;
                                }
                            }
                            if (minFragmentNo < fragmentNo) {
                                backFragmentNo = fragmentNo - 2;
                            }

                        }
                    }

                    // When this residue's fragment is exactly two above the previous one, the
                    // fragment in between is listed too under this residue: previous 5 and current
                    // 7 add a line for fragment 6. Index fragmentNo-2 is the 0-based index of that
                    // fragment.
                    if (backFragmentNo != -1 && fragmentNo - backFragmentNo == 2) {
                        if (moColor == 14) {
                            energy = calcInteractionEnergyManyToOneEnergy(f, fragmentNo - 1);
                        } else {
                            energy = f.interactionEnergy[
                                    selectionData.atomData.fragmentNo - 1][fragmentNo - 2];
                        }

                        result += " "
                                + FillSpace.back(residueData.name + residueData.no, 8)
                                + FillSpace.front(" (" + (fragmentNo - 1) + ") ", 6)
                                + FillSpace.front(decimalFormat.format(energy), 12)
                                + "\n";
                    }

                    // Energy of this residue's own fragment, at 0-based index fragmentNo-1.
                    if (moColor == 14) {
                        energy = calcInteractionEnergyManyToOneEnergy(f, fragmentNo);
                    } else {
                        energy = f.interactionEnergy[
                                selectionData.atomData.fragmentNo - 1][fragmentNo - 1];
                    }
                    result += " "
                            + FillSpace.back(residueData.name + residueData.no, 8)
                            + FillSpace.front(" (" + fragmentNo + ") ", 6)
                            + FillSpace.front(decimalFormat.format(energy), 12)
                            + "\n";

                    backFragmentNo = fragmentNo;
                }
            }
        }

        return result;
    }

    /**
     * Ranges are inclusive; an empty or null range list means no fragment is in the base.
     */
    private boolean isInBaseFragments(AtomData atomData) {
        if (interactionEnergyManyToOneData == null
                || interactionEnergyManyToOneData.size() == 0) {
            return false;
        }
        for (int i = 0; i < interactionEnergyManyToOneData.size(); i++) {
            int start = ((StartEnd)interactionEnergyManyToOneData.get(i)).start;
            int end = ((StartEnd)interactionEnergyManyToOneData.get(i)).end;
            if (start <= atomData.fragmentNo && atomData.fragmentNo <= end) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as the AtomData overload, for a bare fragment number.
     */
    private boolean isInBaseFragments(int fragmentNo) {
        if (interactionEnergyManyToOneData == null
                || interactionEnergyManyToOneData.size() == 0) {
            return false;
        }
        for (int i = 0; i < interactionEnergyManyToOneData.size(); i++) {
            int start = ((StartEnd)interactionEnergyManyToOneData.get(i)).start;
            int end = ((StartEnd)interactionEnergyManyToOneData.get(i)).end;
            if (start <= fragmentNo && fragmentNo <= end) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums interactionEnergy[j-1][target-1] for every fragment j of every range, inclusive: ranges
     * 1-2 and 5-5 with target 7 add rows 0, 1 and 4 of column 6. A fragment covered by two ranges
     * counts twice; with no ranges the result is 0.
     */
    private double calcInteractionEnergyManyToOneEnergy(CheckPointFile cpfFile, int backFragmentNo) {
        double energy = 0.0;
        if (interactionEnergyManyToOneData == null
                || interactionEnergyManyToOneData.size() == 0) {
            return energy;
        }
        for (int i = 0; i < interactionEnergyManyToOneData.size(); i++) {
            int start = ((StartEnd)interactionEnergyManyToOneData.get(i)).start;
            int end = ((StartEnd)interactionEnergyManyToOneData.get(i)).end;
                for (int j = start; j <= end; j++) {
                    energy += cpfFile.interactionEnergy[j-1][backFragmentNo - 1];
                }
        }
        return energy;
    }


    public int getMoModel() {
        return moModel;
    }

    // 該当する残基データがあったら、その残基データを返却
    private ResidueData isElement(FileItem fileItem, ResidueData residueData) {
        // Asks each chain of the file's structure for a match; files without a structure give
        // null.
        PdbFile pdbFile;

        pdbFile = fileItem.getPdbFile();
        if (pdbFile == null) {
            return null;
        }
        Vector ca = pdbFile.chains;
        int i;
        for (i = 0; i < ca.size(); i++) {
            ChainData chainData = (ChainData) ca.get(i);
            ResidueData residueData2;
            residueData2 = chainData.isElement(residueData);
            if (residueData2 != null)
                return residueData2;
        }
        return null;
    }

    /**
     * Returns the text after the last '.' of the last path element, so dots in folder names don't
     * count: a.b/c gives null and x.tar.gz gives gz. A trailing dot gives an empty string.
     */
    private String getExtension(String fileName) {
        String fileType;
        fileName = new File(fileName).getName();
        int index = fileName.lastIndexOf(".");

        if (index != -1) {
            fileType = fileName.substring(index + 1);
        } else {
            return null;
        }
        return fileType;
    }

    /**
     * After the add-hydrogen tool has run, asks for confirmation and swaps the first loaded file
     * for its output: the first tab and fileList entry are removed, selections, overrides and the
     * distance filter pointing into it are dropped, and the output is opened so it becomes the
     * last file. The first tab must belong to fileList entry 0.
     */
    public void replaceAddHydrogenFile() {
        ReplaceAddHydrogenPanel panel = null;
        FileItem fileItem;
        ReplaceAddHydrogenPanel p;
        NodeData nodeData;
        ResidueData residueData2;

        panel = new ReplaceAddHydrogenPanel();
        BaseDialog dialog = new BaseDialog(me, panel,
                MyResourceBundle.getResourceString("ReplaceAddHydrogenDialog.Title"));
        dialog.setVisible(true);
        p = (ReplaceAddHydrogenPanel)dialog.getPanel();
        if (p != null) {
            fileItem = (FileItem)fileList.get(0);
            treeTabPanel.remove(0);
            fileList.remove(0);

            for (int i = selectionList.size() - 1; i >= 0; i--) {
                residueData2 = ((SelectionData)selectionList.get(i)).residueData;
                if (isElement(fileItem, residueData2) != null) {
                    selectionList.remove(i);
                }
            }
            Enumeration e = nodeTable.keys();
            while (e.hasMoreElements()) {
                Object key = e.nextElement();
                nodeData = (NodeData)nodeTable.get(key);
                if (nodeData.fileItem == fileItem) {
                    nodeTable.remove(key);
                }
            }
            if (inDistanceData != null) {
                if (isElement(fileItem, inDistanceData.residueData) != null)
                    inDistanceData = null;
            }
            // openFile rebuilds the scene from the remaining files plus the new one.
            openFile(addHydrogenPanel.getOutputFile());
        }
    }

    /**
     * Same sequence as replaceAddHydrogenFile, for the side-chain tool's output.
     */
    public void replaceAddSideChainFile() {
        ReplaceAddSideChainPanel panel = null;
        FileItem fileItem;
        ReplaceAddSideChainPanel p;
        NodeData nodeData;
        ResidueData residueData2;

        panel = new ReplaceAddSideChainPanel();
        BaseDialog dialog = new BaseDialog(me, panel,
                MyResourceBundle.getResourceString("ReplaceAddSideChainDialog.Title"));
        dialog.setVisible(true);
        p = (ReplaceAddSideChainPanel)dialog.getPanel();
        if (p != null) {
            fileItem = (FileItem)fileList.get(0);
            treeTabPanel.remove(0);
            fileList.remove(0);

            for (int i = selectionList.size() - 1; i >= 0; i--) {
                residueData2 = ((SelectionData)selectionList.get(i)).residueData;
                if (isElement(fileItem, residueData2) != null) {
                    selectionList.remove(i);
                }
            }
            Enumeration e = nodeTable.keys();
            while (e.hasMoreElements()) {
                Object key = e.nextElement();
                nodeData = (NodeData)nodeTable.get(key);
                if (nodeData.fileItem == fileItem) {
                    nodeTable.remove(key);
                }
            }
            if (inDistanceData != null) {
                if (isElement(fileItem, inDistanceData.residueData) != null)
                    inDistanceData = null;
            }
            openFile(addSideChainPanel.getOutputFile());
        }
    }

    /**
     * The previous window is hidden before the reference is replaced.
     */
    public void setMoGraphWindow(MoGraphWindow window) {
        if (moGraphWindow != null) {
            moGraphWindow.setVisible(false);
        }
        moGraphWindow = window;
    }

    /**
     * Maps the selected tab to its file through getFileItem.
     */
    public FileItem getSelectedFileItem() {
        // Grid, MO and field files have no tab, so the item is found through the tab's TreePanel.
        return getFileItem(getSelectedTabIndex());
    }

    public void setRotationTranslation(float m00, float m01, float m02, float tx,
                                      float m10, float m11, float m12, float ty) {
        sceneViewer.setRotationTranslation(m00, m01, m02, tx,
                                      m10, m11, m12, ty);
    }

    public void setViewPosition(Matrix4f m) {
        sceneViewer.setViewPosition(m);
    }

    public Matrix4f getViewPosition() {
        return sceneViewer.getViewPosition();
    }

    /**
     * These methods forward to sceneViewer unchanged.
     */
    public void addNode(Node node) {
        sceneViewer.addNode(node);
    }

    public void detach() {
        sceneViewer.detach();
    }

    public void addBranchGraph() {
        sceneViewer.addBranchGraph();
    }

    public void addSectionRootNode(FileItem fileItem, Node node) {
        sceneViewer.addSectionRootNode(fileItem, node);
    }

    public void detachSectionControl() {
        sceneViewer.detachSectionControl();
    }

    public void addSectionFileRootNode(BranchGroup node) {
        sceneViewer.addSectionFileRootNode(node);
    }

    public void deleteSectionNode(FileItem fileItem, int type) {
        sceneViewer.deleteSectionNode(fileItem, type);
    }

    public void deleteSectionFileRootNode(BranchGroup node) {
        sceneViewer.deleteSectionFileRootNode(node);
    }

    public void setProjection(int projection) {
        sceneViewer.setProjection(projection);
    }

    public SceneViewer getSceneViewer() {
        return sceneViewer;
    }

    public void setNumberCalculateChargeWindow(int n, int target, int n1) {
        if (calculateChargeWindow != null) {
            calculateChargeWindow.setNumber(n, target, n1);
        }
    }

    public void createFragmentBoundaryNode(AtomData atomData1, AtomData atomData2) {
        sceneViewer.createFragmentBoundaryNode(atomData1, atomData2);
    }

    public void removeFragmentBoundaryNode(AtomData atomData) {
        sceneViewer.removeFragmentBoundaryNode(atomData);
    }

    /**
     * Highlights both in the scene and in the ajf window, so that window must already exist.
     */
    public void highlightBounbaryNode(AtomData atomData) {
        sceneViewer.highlightBounbaryNode(atomData);
        ajfFileWindow.highlightBounbary(atomData);
    }

    /**
     * Returns the live list, not a copy; changes made by callers affect every builder.
     */
    public Vector getFileList() {
        return fileList;
    }

    public void add3DText(Text3DData text3DData) {
        sceneViewer.add3DText(text3DData);
    }

    public void delete3DText(Text3DData text3DData) {
        sceneViewer.delete3DText(text3DData);
    }

    public void modify3DText(Text3DData text3DData) {
        sceneViewer.modify3DText(text3DData);
    }

    /**
     * Forwards to the text window, which must already exist.
     */
    public void setNewTextPosition(float x, float y, TransformGroup tg) {
        textAssignWindow.setNewTextPosition(x, y, tg);
    }

    public void setTrajectoryTex3DtData(Text3DData text3DData) {
        this.trajectoryText3DData = text3DData;
    }

    public Text3DData getTrajectoryTex3DtData() {
        return trajectoryText3DData;
    }

    /**
     * Stores the text data and rebuilds the frame text for the first trajectory file only.
     */
    public void createTrajectoryText(Text3DData text3DData) {
        trajectoryText3DData = text3DData;
        for (int i = 0; i < fileList.size(); i++) {
            FileItem fileItem = (FileItem)fileList.get(i);
            // type 13: trajectory file
            if (fileItem.type == 13) {
                setWaitCursor();
                sceneViewer.createTrajectoryText((TrajectoryFile)fileItem.file);
                setDefaultCursor();
                break;
            }
        }
    }

    /**
     * Builds the frame, calls setMain and shows it.
     */
    public static void main(String args[]) {

        QuavoRiaViewer frame = new QuavoRiaViewer();
        frame.setMain();
        frame.setVisible(true);
    }
}

