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

/**
 * This is the main viewer window: a menu bar, with file tabs on the left and the 3D scene on the
 * right of a split pane.
 */
public class QuavoRiaViewer extends BaseWindow {

    private QuavoRiaViewer me;

    private JTabbedPane treeTabPanel;
    
    private SceneViewer sceneViewer;

    private Switch moRootNode;
    private Switch isoRootNode;

    private MyRadioButtonMenuItem wireframeModelMenu;
    private MyRadioButtonMenuItem atomColorMenu;
    private MyRadioButtonMenuItem atomSelectionMenu;
    private MyRadioButtonMenuItem residueSelectionMenu;

    // 選択
    static class selectionListener extends AbstractAction {
        private final QuavoRiaViewer viewer;

        selectionListener(QuavoRiaViewer viewer) {
            this.viewer = viewer;
        }

        public void actionPerformed(ActionEvent e) {
            JMenuItem mi = (JMenuItem) e.getSource();

            String menuItem = mi.getActionCommand();

            String[] menuList = MyResourceBundle.getResourceStringsWithoutSeparator("QuavoRiaViewer.selectionMenu");

            char nemChar = menuItem.charAt(0);
            // Items are told apart by comparing the first character of the action command with
            // each resource entry's mnemonic. The resource order therefore fixes the mode: the
            // first entry gives 3 (atom) and the second gives 2 (residue). Any other character
            // leaves the mode unchanged, and an empty command throws from charAt(0).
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

        public void actionPerformed(ActionEvent e) {
            JMenuItem mi = (JMenuItem) e.getSource();

            String menuItem = mi.getActionCommand();

            String[] menuList = MyResourceBundle.getResourceStringsWithoutSeparator("QuavoRiaViewer.preferenceMenu");

            char nemChar = menuItem.charAt(0);
            if (viewer.getNemonic(menuList[0]) == nemChar) {
                // The window is created on first use and reused afterwards, so its state persists
                // between openings.
                if (viewer.preferenceWindow == null) {
                    viewer.preferenceWindow = new PreferenceWindow(viewer.me);
                }
                viewer.preferenceWindow.setVisible(true);
            }
        }
    }

    private MyMenu toolMenu;
    private MyMenuItem hBondsAllMenu;
    private MyMenuItem hBondsIntermoleculeMenu;

    private MyMenu monitorMenu;
    private MyMenuItem distanceMenu;
    private MyMenuItem angleMenu;
    private MyMenuItem dihedralMenu;
    private MyMenuItem interactionMenu;

    private MyMenuItem undoMenu;
    private MyMenuItem redoMenu;

    /*
     * FrameMenu初期化
     */
    public QuavoRiaViewer() {
        super( MyResourceBundle.getResourceString("QuavoRiaViewer.Title")+" Version "+"5.01");

        // BioViewer'The rcファイルから画面設定を読み込み
        String fileName;
        boolean flag;
        // The rc file is looked up in the home directory first, then in the working directory. If
        // neither is readable, no preference file is read.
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

        // This reference lets the static listener classes hand the viewer to the windows they
        // create.
        me = this;
        
		// Popups are made heavyweight so that menus appear above the heavyweight Java 3D canvas
		// rather than behind it. This is set before any menu is built.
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
        // Items are taken by index, so these fields follow the order of the resource lists.
        wireframeModelMenu = (MyRadioButtonMenuItem) modelMenu.getItem(0);
        getJMenuBar().add(modelMenu);

        // Color
        MyMenu colorMenu = addRadioButtonMenuItem("QuavoRiaViewer.colorMenuTitle", "QuavoRiaViewer.colorMenu",
                new colorListener(this), 0);
        atomColorMenu = (MyRadioButtonMenuItem) colorMenu.getItem(0);
        // The second color entry is replaced by the Residue submenu at the same position, so index
        // 1 keeps its place in the menu.
        colorMenu.remove(1);
        MyMenu residueMenu = new MyMenu("Residue(R)");
        residueMenu.setMnemonic('R');
        colorMenu.add(residueMenu, 1);
        addRadioButtonMenuItem(residueMenu, "QuavoRiaViewer.residueColorMenu", new residueColorListener(this), 0);
        getJMenuBar().add(colorMenu);

        // Selection
        MyMenu selectionMenu = addRadioButtonMenuItem("QuavoRiaViewer.selectionMenuTitle", "QuavoRiaViewer.selectionMenu",
                new selectionListener(this), 0);
        getJMenuBar().add(selectionMenu);
        // Index 0 must be the atom entry and index 1 the residue entry, matching the order
        // selectionListener expects.
        atomSelectionMenu = (MyRadioButtonMenuItem) selectionMenu.getItem(0);
        residueSelectionMenu = (MyRadioButtonMenuItem) selectionMenu.getItem(1);

        // Tool
        toolMenu = addMenuItem("QuavoRiaViewer.toolMenuTitle", "QuavoRiaViewer.toolMenu", new toolListener(this));
        getJMenuBar().add(toolMenu);
        
        // Indices 3 and 4 depend on the order of the tool menu resource list. Reordering that list
        // breaks these casts or binds the wrong items.
        hBondsAllMenu = (MyMenuItem) toolMenu.getItem(3);
        hBondsIntermoleculeMenu = (MyMenuItem) toolMenu.getItem(4);

        // Monitor
        monitorMenu = addMenuItem("QuavoRiaViewer.monitorMenuTitle", "QuavoRiaViewer.monitorMenu", new monitorListener(this));
        getJMenuBar().add(monitorMenu);
        distanceMenu = (MyMenuItem) monitorMenu.getItem(0);
        angleMenu = (MyMenuItem) monitorMenu.getItem(1);
        dihedralMenu = (MyMenuItem) monitorMenu.getItem(2);
        interactionMenu = (MyMenuItem) monitorMenu.getItem(3);
        
        MyMenu chargeListMenu= new MyMenu(MyResourceBundle.getResourceString("QuavoRiaViewer.chargeListTitle"));
        chargeListMenu.setMnemonic('C');
        // The charge list submenu is appended after the four monitor items were taken by index, so
        // indices 0 to 3 still refer to them.
        monitorMenu.add(chargeListMenu);
        addMenuItem(chargeListMenu,"QuavoRiaViewer.chargeListMenu", new chargeListListener(this));
        
        MyMenu imMenu= new MyMenu(MyResourceBundle.getResourceString("QuavoRiaViewer.interfragmentInteractionTitle"));
        imMenu.setMnemonic('I');
        monitorMenu.add(imMenu);
        addRadioButtonMenuItem(imMenu, "QuavoRiaViewer.interfragmentInteractionMenu1", new interfragmentInteractionListener(this), 0);
        addMenuItem(imMenu, "QuavoRiaViewer.interfragmentInteractionMenu2", new interfragmentInteractionListener(this));

        // Edit
        MyMenu editMenu = addMenuItem("QuavoRiaViewer.editMenuTitle", "QuavoRiaViewer.editMenu", new editListener(this));
        getJMenuBar().add(editMenu);
        // Undo and redo start disabled because the undo list is empty and undoNo is 0.
        undoMenu = (MyMenuItem) editMenu.getItem(2);
        redoMenu = (MyMenuItem) editMenu.getItem(3);
        undoMenu.setEnabled(false);
        redoMenu.setEnabled(false);
        
		// Preference
		MyMenu preferenceMenu = addMenuItem("QuavoRiaViewer.preferenceMenuTitle",
				"QuavoRiaViewer.preferenceMenu",
				new preferenceListener(this));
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
        // Screens wider than 2000 pixels are halved before sizing. For example, 3840x1080 gives a
        // 1536x864 window. The height is never halved.
        if (dimensions.width > 2000)
            dimensions.width = dimensions.width / 2;
        // //////////////////////////////////////////////////////////////////////////////////////
        setBounds(0, 0, (int) (dimensions.width * 0.8), (int) (dimensions.height * 0.8));

        JSplitPane splitPane1 = new JSplitPane();
        splitPane1.setOneTouchExpandable(true);

        treeTabPanel = new JTabbedPane();
        treeTabPanel.addChangeListener(new MyChangeListener());
        
        // ステレオ表示の場合はステレオ対応の設定を選ぶ
        GraphicsConfiguration config;
        if (DisplayPreference.stereo == true) {
            GraphicsConfigTemplate3D tmp = new GraphicsConfigTemplate3D();
            // 2 is GraphicsConfigTemplate.PREFERRED. Stereo is requested but not required, so a
            // screen without stereo still yields a configuration.
            tmp.setStereo(2);
            GraphicsEnvironment graphicsEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice device = graphicsEnv.getDefaultScreenDevice();
            config = device.getBestConfiguration(tmp);
        } else {
            config = SimpleUniverse.getPreferredConfiguration();
        }

        splitPane1.setLeftComponent(treeTabPanel);

        // Panel1にShape表示パネル
        sceneViewer = new SceneViewer(this, config);
        splitPane1.setRightComponent(sceneViewer);
        // A divider at 200 pixels gives the tab panel its initial width.
        splitPane1.setDividerLocation(200);
        
        // This must follow the creation of sceneViewer, because the monitor node is built on its
        // picked group and rotation transform.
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
     * Switching tabs reapplies the direction display to the newly selected file.
     */
    class MyChangeListener implements ChangeListener {
        public void stateChanged(ChangeEvent event) {
            setDirectionDisplay();
        }
    }

    private void setDirectionDisplay() {
        
        // -1 means no tab is selected. Nothing is switched in that case.
        int no = treeTabPanel.getSelectedIndex();
        if ( no == -1 )
        	return;
        
        String name = treeTabPanel.getTitleAt(no);

        // directionDisplayを設定
        FileItem item = null;
        // The tab title is matched against FileItem.filename. Only the matched item keeps its key
        // behavior and may show the direction axis; all others with an axis are turned off. If
        // several items share the title, the last one is enabled and the earlier matches are left
        // as they were.
        for (int i = 0; i < fileList.size(); i++) {
            FileItem fitem = (FileItem) fileList.get(i);
            if (fitem.filename.equals(name))
                item = fitem;
            else {
                // 他のfileItemはdirectionDisplayをoff
                Switch direction = fitem.directionAxisRoot;
                if (direction != null) {
                    direction.setWhichChild(Switch.CHILD_NONE);
                    fitem.keyBehavior.setEnable(false);
                }
            }
        }
        if (item != null) {
        	// A selected item without a key behavior is left untouched.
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
     * This holds one FileItem per loaded file. setDirectionDisplay finds the active one by its tab
     * title.
     */
    private Vector fileList = new Vector();

    // Color Chooserクラス
    private JColorChooser colorChooser = new JColorChooser();

    public CoordInfo coordInfo;

    private int moModel = 1;
    private int moColor = 1;

    /**
     * 3 is atom-unit selection, matching the first selection menu entry. 2 is residue-unit
     * selection.
     */
    private int selectionMode = 3;

    // Residue表示フラグ
    private boolean[] displayResidue = new boolean[Constants.RESIDUE_NAME.length];
    // Residue Color表示フラグ
    private boolean[] displayResidueColor = new boolean[Constants.RESIDUE_NAME.length];

    // Popup Menu
    private int distanceFlag = 0;
    private int interactionFlag = 0;
    private int angleFlag = 0;
    private int dihedralFlag = 0;
    
    // Monitor
    private AtomData firstAtomData;
    private FileItem firstFileItem;
    
    private int residueLabel = 0;
    private int atomLabel = 0;

    private Hashtable nodeTable = new Hashtable();
    
    // 選択されている原子・残基を保持(1:Fragment,2:Residue,3:Atom)
    private Vector selectionList = new Vector();
    
    private InDistanceData inDistanceData = null;

    // Chain配下のNode
    private Vector chainTable = new Vector();
    
    private boolean directionDisplay = false;
    
    // Undo記録用
    private Vector undoList = new Vector();
    private int undoNo = 0;
    
    private BaseDialog overlayDialog = null;
    private OverlayPanel overlayPanel = null;
    
    private BaseDialog interactionEnergyManyToOneDialog = null;
    private InteractionEnergyManyToOnePanel interactionEnergyManyToOnePanel = null;
    private Vector interactionEnergyManyToOneData;
    
    private BaseDialog interactionEnergyManyToManyDialog = null;
    private InteractionEnergyManyToManyPanel interactionEnergyManyToManyPanel = null;
    
    Point3f point1,point2,point3,point4;
    
    private MonitorNode monitorNode;
    
    private boolean hBondsAllEnable = false;
    private boolean hBondsIntermoleculeEnable = false;
    
    // Add Hydrogen Dialog
    private AddHydrogenPanel addHydrogenPanel;
    private BaseDialog addHydrogenDialog;
    
    // Add Side Chain Dialog
    private AddSideChainPanel addSideChainPanel;
    private BaseDialog addSideChainDialog;
    
    private AjfFileWindow ajfFileWindow;
    private PreferenceWindow preferenceWindow;
    
    private MoGraphWindow moGraphWindow;
    private TranslateWindow translateWindow;
    private GaussianInputFileWindow gaussianInputFileWindow;
    private CalculateChargeWindow calculateChargeWindow;
    
    private PeriodicWindow periodicWindow=null;
    
    private TextAssignWindow textAssignWindow;
    
    private TrajectoryControlWindow trajectoryControlWindow;
    
    private Text3DData trajectoryText3DData;
    
    private Cpf2denInputFileWindow cpf2denInputFileWindow;
	
	static class axisListener extends AbstractAction{
		private final QuavoRiaViewer viewer;
		axisListener(QuavoRiaViewer viewer){
			this.viewer = viewer;
		}
		
        public void actionPerformed(ActionEvent e) {
            JMenuItem mi = (JMenuItem) e.getSource();
            String menuItem = mi.getActionCommand();

            String[] menuList = MyResourceBundle.getResourceStringsWithoutSeparator("QuavoRiaViewer.axisMenu");
            char nemChar = menuItem.charAt(0);
            // The first entry shows the axis and the second hides it. Any other character does
            // nothing.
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
		
        public void actionPerformed(ActionEvent e) {
            JMenuItem mi = (JMenuItem) e.getSource();
            String menuItem = mi.getActionCommand();

            String[] menuList = MyResourceBundle.getResourceStringsWithoutSeparator("QuavoRiaViewer.directionMenu");
            char nemChar = menuItem.charAt(0);
            // The flag is stored first because setDirectionDisplay reads it for the currently
            // selected tab.
            if (viewer.getNemonic(menuList[0]) == nemChar) {
                viewer.directionDisplay = true;
                viewer.setDirectionDisplay();
            }else if (viewer.getNemonic(menuList[1]) == nemChar) {
                viewer.directionDisplay = false;
                viewer.setDirectionDisplay();
            }
        }
    }

}
