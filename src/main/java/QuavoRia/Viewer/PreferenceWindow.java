/*
 * A settings window for the viewer that reads and writes the display options held in static fields
 * of DisplayPreference. The constructor builds one tab per topic from text fields, combo boxes and
 * "set" buttons, then calls setPreference to copy the current DisplayPreference values into those
 * widgets. The apply button parses the widgets back into DisplayPreference and asks the viewer to
 * redraw. The file menu loads, saves or resets the preferences and refreshes both the widgets and
 * the viewer. The colour buttons open sub-windows that are created on first use and then reused;
 * the viewer reference is shared with all of them.
 */
package QuavoRia.Viewer;

import QuavoRia.Common.AtomInfoTable;
import QuavoRia.Common.BaseWindow;
import QuavoRia.Common.ResidueInfoTable;
import QuavoRia.Tool.GridBagLayoutPanel;
import QuavoRia.Tool.MyButton;
import QuavoRia.Tool.MyComboBox;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/*---------------------------------------
    PreferenceWindow.java
---------------------------------------*/
public class PreferenceWindow extends BaseWindow {
    private JTextField scaleText;
    private MyComboBox radiusComboBox;
    private JTextField lineResolutionText;
    private JTextField caLineResolutionText;
    private JTextField ballResolutionText;
    private JTextField stickResolutionText;
    private JTextField CPKResolutionText;
    private JTextField tubeResolutionText;
    private JTextField ballRadiusText;
    private JTextField bondRadiusText;
    private JTextField stickRadiusText;
    private JTextField tubeRadiusText;
    private MyComboBox speedComboBox;
    private MyComboBox projectionComboBox;
    /**
     * Rotation speeds listed in the same order as the entries of speedComboBox. The apply listener
     * reads speed[selectedIndex], and setPreference searches this array for the current value, so
     * the order and count here must match the speed options in the resource bundle.
     */
    private int[] speed = {5000,10000,20000,30000,50000};
    /**
     * Separate open and save choosers, both starting in the working directory ".", so each one
     * keeps its own last-used folder between uses.
     */
    private JFileChooser openFileChooser;
    private JFileChooser saveFileChooser;
    private javax.swing.JColorChooser colorChooser;
    /**
     * The sub-windows below start as null and are built only when their "set" button is first
     * pressed. setPreference refreshes only the ones that already exist.
     */
    private AtomPreferenceWindow atomPreferenceWindow;
    private ResiduePreferenceWindow residuePreferenceWindow;
    private FilePreferenceWindow fragmentPreferenceWindow;
    private FilePreferenceWindow chainPreferenceWindow;
    private FilePreferenceWindow filePreferenceWindow;
    private FilePreferenceWindow dnaPreferenceWindow;
    private IsoPreferenceWindow isoPreferenceWindow;
    /**
     * Unlike the sub-windows, this panel is built in the constructor. Both applyListener and
     * setPreference call it without a null check.
     */
    private ArrowPreferencePanel arrowPreferencePanel;
    private QuavoRiaViewer viewer;

    /**
     * Builds the menu and the tabs of the window, places the window near the top-right of the
     * screen, and fills every widget from DisplayPreference.
     */
    public PreferenceWindow(QuavoRiaViewer viewer) {
        super(MyResourceBundle.getResourceString("PreferenceWindow.Title"));
        this.viewer=viewer;

        // The message panel inherited from BaseWindow is taken out of the content pane, so only
        // the tabs and the apply button remain.
        getContentPane().remove(messagePanel);
        // The file menu's items are told apart in fileListener by the mnemonic character of each
        // item taken from the same resource key, so the order of entries under that key matters.
        getJMenuBar().add(
                addMenuItem(
                        "PreferenceWindow.fileMenuTitle",
                        "PreferenceWindow.fileMenu",
                        new fileListener(this)
                )
        );

        openFileChooser=new JFileChooser(".");
        openFileChooser.setPreferredSize(new Dimension(500,500));
        saveFileChooser=new JFileChooser(".");
        saveFileChooser.setPreferredSize(new Dimension(500,500));
        GridBagLayoutPanel rotationPanel=new GridBagLayoutPanel();
        GridBagLayoutPanel projectionPanel=new GridBagLayoutPanel();
        GridBagLayoutPanel connectAtomPanel=new GridBagLayoutPanel();
        GridBagLayoutPanel resolutionPanel=new GridBagLayoutPanel();
        GridBagLayoutPanel scalePanel=new GridBagLayoutPanel();
        GridBagLayoutPanel colorPanel=new GridBagLayoutPanel();
        GridBagLayoutPanel arrowPanel=new GridBagLayoutPanel();
        JTabbedPane tabbedPane=new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);

        // The index selected in this combo box is used directly as an index into the speed array.
        speedComboBox=new MyComboBox(MyResourceBundle.getResourceStrings("PreferenceWindow.speed.options"));
        rotationPanel.layoutObject(new JLabel(MyResourceBundle.getResourceString("PreferenceWindow.speed")),0,0,5,1,1.0,0.0);
        rotationPanel.layoutObject(speedComboBox,5,0,5,1,1.0,0.0);
        MyPanel rc=new MyPanel(new BorderLayout()); rc.add(rotationPanel,BorderLayout.NORTH);
        tabbedPane.add(MyResourceBundle.getResourceString("PreferenceWindow.rotation"), rc);

        // The selected index is stored as DisplayPreference.PROJECTION and passed straight to
        // viewer.setProjection.
        projectionComboBox=new MyComboBox(MyResourceBundle.getResourceStrings("PreferenceWindow.policy.options"));
        projectionPanel.layoutObject(new JLabel(MyResourceBundle.getResourceString("PreferenceWindow.policy")),0,0,5,1,1.0,0.0);
        projectionPanel.layoutObject(projectionComboBox,5,0,5,1,1.0,0.0);
        MyPanel pc=new MyPanel(new BorderLayout()); pc.add(projectionPanel,BorderLayout.NORTH);
        tabbedPane.add(MyResourceBundle.getResourceString("PreferenceWindow.projection"), pc);

        // The scale text field and the radius combo box share one grid cell through a centred flow
        // panel. The apply listener clears the viewer's connect table when either of their values
        // changes.
        scaleText=new JTextField(5);
        connectAtomPanel.layoutObject(new JLabel(MyResourceBundle.getResourceString("PreferenceWindow.connectAtom.scale")),0,0,5,1,1.0,0.0);
        radiusComboBox=new MyComboBox(MyResourceBundle.getResourceStrings("PreferenceWindow.radius.options"));
        MyPanel np=new MyPanel(new FlowLayout(FlowLayout.CENTER));
        np.add(scaleText);
        np.add(radiusComboBox);
        connectAtomPanel.layoutObject(np,5,0,5,1,1.0,0.0);
        MyPanel cc=new MyPanel(new BorderLayout());
        cc.add(connectAtomPanel,BorderLayout.NORTH);
        tabbedPane.add(MyResourceBundle.getResourceString("PreferenceWindow.connectAtom"), cc);

        lineResolutionText=new JTextField(5);
        caLineResolutionText=new JTextField(5);
        ballResolutionText=new JTextField(5);
        stickResolutionText=new JTextField(5);
        CPKResolutionText=new JTextField(5);
        tubeResolutionText=new JTextField(5);
        // y counts grid rows. Each row has a label at column 0, the input at column 5 and a range
        // hint at column 10, and each of these spans 5 columns.
        int y=0;
        resolutionPanel.layoutObject(new JLabel(MyResourceBundle.getResourceString("PreferenceWindow.lineResolution")),0,y,5,1,1.0,0.0);
        resolutionPanel.layoutObject(lineResolutionText,5,y,5,1,1.0,0.0);
        // The bracketed ranges are display text only. The apply listener parses the fields without
        // checking them against these bounds.
        resolutionPanel.layoutObject(new JLabel("(1-5)"),10,y,5,1,1.0,0.0); y++;
        resolutionPanel.layoutObject(new JLabel(MyResourceBundle.getResourceString("PreferenceWindow.caLineResolution")),0,y,5,1,1.0,0.0);
        resolutionPanel.layoutObject(caLineResolutionText,5,y,5,1,1.0,0.0);
        resolutionPanel.layoutObject(new JLabel("(1-5)"),10,y,5,1,1.0,0.0); y++;
        resolutionPanel.layoutObject(new JLabel(MyResourceBundle.getResourceString("PreferenceWindow.ballResolution")),0,y,5,1,1.0,0.0);
        resolutionPanel.layoutObject(ballResolutionText,5,y,5,1,1.0,0.0);
        resolutionPanel.layoutObject(new JLabel("(4-64)"),10,y,5,1,1.0,0.0); y++;
        resolutionPanel.layoutObject(new JLabel(MyResourceBundle.getResourceString("PreferenceWindow.stickResolution")),0,y,5,1,1.0,0.0);
        resolutionPanel.layoutObject(stickResolutionText,5,y,5,1,1.0,0.0);
        resolutionPanel.layoutObject(new JLabel("(4-64)"),10,y,5,1,1.0,0.0); y++;
        resolutionPanel.layoutObject(new JLabel(MyResourceBundle.getResourceString("PreferenceWindow.cpkResolution")),0,y,5,1,1.0,0.0);
        resolutionPanel.layoutObject(CPKResolutionText,5,y,5,1,1.0,0.0);
        resolutionPanel.layoutObject(new JLabel("(4-64)"),10,y,5,1,1.0,0.0); y++;
        resolutionPanel.layoutObject(new JLabel(MyResourceBundle.getResourceString("PreferenceWindow.tubeResolution")),0,y,5,1,1.0,0.0);
        resolutionPanel.layoutObject(tubeResolutionText,5,y,5,1,1.0,0.0);
        resolutionPanel.layoutObject(new JLabel("(4-64)"),10,y,5,1,1.0,0.0); y++;

        MyPanel lc=new MyPanel(new BorderLayout());
        lc.add(resolutionPanel,BorderLayout.NORTH);
        tabbedPane.add(MyResourceBundle.getResourceString("PreferenceWindow.resolution"), lc);

        ballRadiusText=new JTextField(5);
        bondRadiusText=new JTextField(5);
        stickRadiusText=new JTextField(5);
        tubeRadiusText=new JTextField(5);
        // y is reset to 0 because this is a new grid panel. The radius rows use the same
        // three-column layout as the resolution rows.
        y=0;
        scalePanel.layoutObject(new JLabel(MyResourceBundle.getResourceString("PreferenceWindow.ballRadius")),0,y,5,1,1.0,0.0);
        scalePanel.layoutObject(ballRadiusText,5,y,5,1,1.0,0.0);
        scalePanel.layoutObject(new JLabel("(0.1-0.5)"),10,y,5,1,1.0,0.0); y++;
        scalePanel.layoutObject(new JLabel(MyResourceBundle.getResourceString("PreferenceWindow.bondRadius")),0,y,5,1,1.0,0.0);
        scalePanel.layoutObject(bondRadiusText,5,y,5,1,1.0,0.0);
        scalePanel.layoutObject(new JLabel("(0.1-0.5)"),10,y,5,1,1.0,0.0); y++;
        scalePanel.layoutObject(new JLabel(MyResourceBundle.getResourceString("PreferenceWindow.stickRadius")),0,y,5,1,1.0,0.0);
        scalePanel.layoutObject(stickRadiusText,5,y,5,1,1.0,0.0);
        scalePanel.layoutObject(new JLabel("(0.1-0.5)"),10,y,5,1,1.0,0.0); y++;
        scalePanel.layoutObject(new JLabel(MyResourceBundle.getResourceString("PreferenceWindow.tubeRadius")),0,y,5,1,1.0,0.0);
        scalePanel.layoutObject(tubeRadiusText,5,y,5,1,1.0,0.0);
        scalePanel.layoutObject(new JLabel("(0.1-2)"),10,y,5,1,1.0,0.0); y++;

        MyPanel sc=new MyPanel(new BorderLayout()); sc.add(scalePanel,BorderLayout.NORTH);
        tabbedPane.add(MyResourceBundle.getResourceString("PreferenceWindow.radius"), sc);

        // Each "set" button gets its own one-letter action command. buttonListener switches on the
        // first character of that command, so a new button needs a new, unused letter.
        MyButton bcb=new MyButton(MyResourceBundle.getResourceString("set"));
        MyButton acb=new MyButton(MyResourceBundle.getResourceString("set"));
        MyButton rcb=new MyButton(MyResourceBundle.getResourceString("set"));
        MyButton fcb=new MyButton(MyResourceBundle.getResourceString("set"));
        MyButton ccb=new MyButton(MyResourceBundle.getResourceString("set"));
        MyButton lcb=new MyButton(MyResourceBundle.getResourceString("set"));
        MyButton dcb=new MyButton(MyResourceBundle.getResourceString("set"));
        MyButton ice=new MyButton(MyResourceBundle.getResourceString("set"));

        // One listener instance serves all eight buttons and tells them apart only by their action
        // command.
        buttonListener bListener=new buttonListener(this);
        bcb.addActionListener(bListener);
        acb.addActionListener(bListener);
        rcb.addActionListener(bListener);
        fcb.addActionListener(bListener);
        ccb.addActionListener(bListener);
        lcb.addActionListener(bListener);
        dcb.addActionListener(bListener);
        ice.addActionListener(bListener);

        bcb.setActionCommand("b");
        acb.setActionCommand("a");
        rcb.setActionCommand("r");
        fcb.setActionCommand("f");
        ccb.setActionCommand("c");
        lcb.setActionCommand("l");
        dcb.setActionCommand("d");
        ice.setActionCommand("i");

        y=0;
        colorPanel.layoutObject(new JLabel(MyResourceBundle.getResourceString("PreferenceWindow.background")),0,y,5,1,1.0,0.0);
        colorPanel.layoutObject(bcb,5,y,5,1,1.0,0.0); y++;
        colorPanel.layoutObject(new JLabel(MyResourceBundle.getResourceString("atom")),0,y,5,1,1.0,0.0);
        colorPanel.layoutObject(acb,5,y,5,1,1.0,0.0); y++;
        colorPanel.layoutObject(new JLabel(MyResourceBundle.getResourceString("residue")),0,y,5,1,1.0,0.0);
        colorPanel.layoutObject(rcb,5,y,5,1,1.0,0.0); y++;
        colorPanel.layoutObject(new JLabel(MyResourceBundle.getResourceString("fragment")),0,y,5,1,1.0,0.0);
        colorPanel.layoutObject(fcb,5,y,5,1,1.0,0.0); y++;
        colorPanel.layoutObject(new JLabel(MyResourceBundle.getResourceString("chain")),0,y,5,1,1.0,0.0);
        colorPanel.layoutObject(ccb,5,y,5,1,1.0,0.0); y++;
        colorPanel.layoutObject(new JLabel(MyResourceBundle.getResourceString("file")),0,y,5,1,1.0,0.0);
        colorPanel.layoutObject(lcb,5,y,5,1,1.0,0.0); y++;
        colorPanel.layoutObject(new JLabel(MyResourceBundle.getResourceString("dna")),0,y,5,1,1.0,0.0);
        colorPanel.layoutObject(dcb,5,y,5,1,1.0,0.0); y++;
        colorPanel.layoutObject(new JLabel(MyResourceBundle.getResourceString("isosurface")),0,y,5,1,1.0,0.0);
        colorPanel.layoutObject(ice,5,y,5,1,1.0,0.0); y++;

        MyPanel ec=new MyPanel(new BorderLayout()); ec.add(colorPanel,BorderLayout.NORTH);
        tabbedPane.add(MyResourceBundle.getResourceString("PreferenceWindow.color"), ec);

        // The arrow panel is built with the viewer and placed at the top of its tab, like the
        // other tab contents.
        MyPanel ap=new MyPanel(new BorderLayout()); arrowPreferencePanel=new ArrowPreferencePanel(viewer); ap.add(arrowPreferencePanel,BorderLayout.NORTH);
        tabbedPane.add(MyResourceBundle.getResourceString("PreferenceWindow.arrow"), ap);

        MyPanel bp=new MyPanel(new FlowLayout(FlowLayout.CENTER));
        MyButton apb=new MyButton(MyResourceBundle.getResourceString("apply"));
        bp.add(apb);

        // Nothing is written to DisplayPreference until this button is pressed. Editing a field on
        // its own changes nothing.
        apb.addActionListener(new applyListener(this));


        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(tabbedPane,BorderLayout.CENTER);
        mainPanel.add(bp,BorderLayout.SOUTH);

        // pack must run first so that getSize returns the laid-out size used to place the window.
        pack();
        Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
        // Screens wider than 2000 pixels are treated as half their width. For example, with a
        // 2560-pixel screen and a 400-pixel window, x becomes 1280 - 400 = 880.
        if(screenSize.width>2000) screenSize.width/=2;
        Dimension size=this.getSize();
        // The window's right edge is aligned with the (possibly halved) screen width, and its top
        // edge with the top of the screen.
        setLocation(screenSize.width-size.width,0);

        // This must come after every widget, including arrowPreferencePanel, has been created,
        // because setPreference writes to all of them.
        setPreference();

    }

    /*---------------------------------------
         fileListener class
    ---------------------------------------*/
    static class fileListener extends AbstractAction
    {
        /**
         * The window whose fields, choosers and viewer this listener acts on.
         */
        private final PreferenceWindow owner;
        fileListener(PreferenceWindow w)
        {
            owner=w;
        }
        /**
         * Matches the first character of the menu item's action command against the mnemonic of
         * each entry from "PreferenceWindow.fileMenu", taken in order: open, save, reset to
         * defaults, and hide.
         */
        public void actionPerformed(ActionEvent e)
        {
            JMenuItem source=(JMenuItem)(e.getSource());
            String s=source.getActionCommand();
            // The entries are read without separators, so ms[0] to ms[3] line up with the four
            // branches below.
            String[] ms=MyResourceBundle.getResourceStringsWithoutSeparator("PreferenceWindow.fileMenu");
            char command=s.charAt(0);
            if (owner.getNemonic(ms[0])==command) {
                int n=owner.openFileChooser.showOpenDialog(null);
                if (n==JFileChooser.APPROVE_OPTION) {
                    // The widgets and the viewer are refreshed only when openFile returns true. If
                    // the dialog is cancelled or the load fails, everything stays as it was.
                    if(DisplayPreference.openFile(owner.openFileChooser.getSelectedFile().getPath())) {
                        owner.setWaitCursor();
                        // The widgets are refreshed first. The connect table is then cleared so
                        // connections are rebuilt with the loaded scale and radius, and the
                        // rotation speed and display are updated from the new values.
                        owner.setPreference();
                        owner.viewer.clearConnectTable();
                        owner.viewer.setRotationSpeed();
                        owner.viewer.displayMoNode();
                        owner.viewer.setBackgroundColor(DisplayPreference.backgroundColor);
                        owner.setDefaultCursor();
                    }
                }
            }
            else if (owner.getNemonic(ms[1])==command) {
                int n=owner.saveFileChooser.showSaveDialog(null);
                if (n==JFileChooser.APPROVE_OPTION) {
                    // Saves whatever is currently in DisplayPreference, so field edits that have
                    // not been applied are not included.
                    DisplayPreference.saveFile(owner.saveFileChooser.getSelectedFile().getPath());
                }
            }
            else if (owner.getNemonic(ms[2])==command) {
                // Resets the display, atom and residue tables together, so the atom and residue
                // sub-windows refreshed by setPreference show the default values.
                DisplayPreference.setDefaults();
                AtomInfoTable.setDefaults();
                ResidueInfoTable.setDefaults();
                // setPreference also pushes the background colour and projection to the viewer, so
                // this branch does not set the background separately.
                owner.setPreference();
                owner.setWaitCursor();
                owner.viewer.clearConnectTable();
                owner.viewer.setRotationSpeed();
                owner.viewer.displayMoNode();
                owner.setDefaultCursor();
            }
            else if (owner.getNemonic(ms[3])==command) {
                // The window is hidden rather than disposed, so its fields and any sub-windows it
                // has created are kept for the next time it is shown.
                owner.setVisible(false);
            }
        }
    }

    /*---------------------------------------
         buttonListener class
    ---------------------------------------*/
    static class buttonListener extends AbstractAction
    {
        private final PreferenceWindow owner;
        buttonListener(PreferenceWindow w)
        {
            owner=w;
        }
        /**
         * For 'a', 'r', 'f', 'c', 'l', 'd' and 'i', creates the matching sub-window on first use
         * and shows it. For 'b', changes the background directly. Any other letter is ignored.
         */
        public void actionPerformed(ActionEvent e)
        {
            MyButton source=(MyButton)(e.getSource());
            char command=source.getActionCommand().charAt(0);
            Color color;
            switch (command) {
                case 'a':
                    if (owner.atomPreferenceWindow==null) {
                        owner.atomPreferenceWindow=new AtomPreferenceWindow(owner.viewer);
                    }
                    owner.atomPreferenceWindow.setVisible(true);
                    break;
                case 'r':
                    if (owner.residuePreferenceWindow==null) {
                        owner.residuePreferenceWindow=new ResiduePreferenceWindow(owner.viewer);
                    }
                    owner.residuePreferenceWindow.setVisible(true);
                    break;
                case 'f':
                    if (owner.fragmentPreferenceWindow==null) {
                        // The four FilePreferenceWindow instances differ only in the integer
                        // passed at construction. setPreference later gives the fragment, chain
                        // and file windows their own DisplayPreference colour arrays, and the DNA
                        // window calls setPreferenceDNA.
                        owner.fragmentPreferenceWindow=new FilePreferenceWindow(owner.viewer,4);
                    }
                    owner.fragmentPreferenceWindow.setVisible(true);
                    break;
                case 'c':
                    if (owner.chainPreferenceWindow==null) {
                        owner.chainPreferenceWindow=new FilePreferenceWindow(owner.viewer,1);
                    }
                    owner.chainPreferenceWindow.setVisible(true);
                    break;
                case 'l':
                    if (owner.filePreferenceWindow==null) {
                        owner.filePreferenceWindow=new FilePreferenceWindow(owner.viewer,0);
                    }
                    owner.filePreferenceWindow.setVisible(true);
                    break;
                case 'd':
                    if (owner.dnaPreferenceWindow==null) {
                        owner.dnaPreferenceWindow=new FilePreferenceWindow(owner.viewer,5);
                    }
                    owner.dnaPreferenceWindow.setVisible(true);
                    break;
                case 'i':
                    if (owner.isoPreferenceWindow==null) {
                        owner.isoPreferenceWindow=new IsoPreferenceWindow(owner.viewer);
                    }
                    owner.isoPreferenceWindow.setVisible(true);
                    break;
                case 'b':
                    // The chooser opens on the current background colour. It returns null when the
                    // dialog is cancelled, and in that case nothing changes.
                    color=JColorChooser.showDialog(source,"Color",DisplayPreference.backgroundColor);
                    if (color!=null) {
                        DisplayPreference.backgroundColor=color;
                        // Background colour takes effect at once, without the apply button. The
                        // new colour is stored in DisplayPreference, so a later save includes it.
                        owner.viewer.setBackgroundColor(color);
                    }
                    break;
                default:
            }
        }
    }

    /*---------------------------------------
         applyListener class
    ---------------------------------------*/
    static class applyListener extends AbstractAction
    {
        private final PreferenceWindow owner;
        applyListener(PreferenceWindow w)
        {
            owner=w;
        }
        /**
         * Copies every field into DisplayPreference in order, then redraws the viewer with the new
         * settings.
         */
        public void actionPerformed(ActionEvent e)
        {
            // The old scale and radius are kept so that the connect table is cleared only when one
            // of them actually changes.
            float originalConnectAtomScale=DisplayPreference.CONNECT_ATOM_SCALE;
            int originalConnectAtomRadius=DisplayPreference.CONNECT_ATOM_RADIUS;
            // scaleText must hold text that Float.parseFloat accepts, and the same holds for each
            // numeric field below.
            DisplayPreference.CONNECT_ATOM_SCALE=Float.parseFloat(owner.scaleText.getText());
            DisplayPreference.CONNECT_ATOM_RADIUS=owner.radiusComboBox.getSelectedIndex();
            if (originalConnectAtomScale!=DisplayPreference.CONNECT_ATOM_SCALE ||
                    originalConnectAtomRadius!=DisplayPreference.CONNECT_ATOM_RADIUS ) {
                owner.viewer.clearConnectTable();
            }
            DisplayPreference.PROJECTION=owner.projectionComboBox.getSelectedIndex();

            // a negative line resolution switches on normal lines; -10 also switches on polygon lines
            int n=Integer.parseInt(owner.lineResolutionText.getText());
            // Examples: -10 turns on both the normal-line and polygon-line flags and stores 10. -3
            // turns on normal lines, stores 3, and leaves the polygon flag as it was.
            if (n<0) {
                DisplayPreference.isNormalLine=true;
                if(n==-10) DisplayPreference.isPoligonLine=true;
                n=-n;
                // The isosurface node is redisplayed whenever the normal-line flag is turned on or
                // off, so the change in line style shows up.
                owner.viewer.displayIsosurfaceNode();
            } else {
                // A non-negative value clears both flags only if normal lines were on. In that
                // case the isosurface is redisplayed once; otherwise nothing is redrawn here.
                if(DisplayPreference.isNormalLine) {
                    DisplayPreference.isNormalLine=false;
                    DisplayPreference.isPoligonLine=false;
                    owner.viewer.displayIsosurfaceNode();
                }
            }
            // Only the magnitude is stored. After a later setPreference, a value entered as -10
            // shows as 10 in the field.
            DisplayPreference.LINE_RESOLUTION=n;

            DisplayPreference.CA_LINE_RESOLUTION=Integer.parseInt(owner.caLineResolutionText.getText());
            DisplayPreference.BALL_RESOLUTION=Integer.parseInt(owner.ballResolutionText.getText());
            DisplayPreference.STICK_RESOLUTION=Integer.parseInt(owner.stickResolutionText.getText());
            DisplayPreference.CPK_RESOLUTION=Integer.parseInt(owner.CPKResolutionText.getText());
            DisplayPreference.CA_TUBE_RESOLUTION=Integer.parseInt(owner.tubeResolutionText.getText());
            DisplayPreference.BALL_RADIUS=Float.parseFloat(owner.ballRadiusText.getText());
            DisplayPreference.BALL_AND_STICK_RADIUS=Float.parseFloat(owner.bondRadiusText.getText());
            DisplayPreference.STICK_RADIUS=Float.parseFloat(owner.stickRadiusText.getText());
            DisplayPreference.CA_TUBE_RADIUS=Float.parseFloat(owner.tubeRadiusText.getText());
            int speedIndex=owner.speedComboBox.getSelectedIndex();
            // The combo box index is mapped to a speed, e.g. index 2 gives 20000.
            DisplayPreference.ROTATION_SPEED=owner.speed[speedIndex];

            // The arrow panel's values are collected before the redraw below.
            owner.arrowPreferencePanel.getValue();

            // The wait cursor covers the projection change, the rotation speed update and the MO
            // node redraw, and is reset once they finish.
            owner.setWaitCursor();
            owner.viewer.setProjection(DisplayPreference.PROJECTION);
            owner.viewer.setRotationSpeed();
            owner.viewer.displayMoNode();
            owner.setDefaultCursor();
        }
    }

    /**
     * Copies DisplayPreference into every widget and pushes the background colour and projection
     * to the viewer. It then refreshes any sub-windows already created and the arrow panel. It is
     * called from the constructor and after a file is loaded or defaults are reset.
     */
    public void setPreference() {
        // Float.toString and Integer.toString produce text in a form that the apply listener's
        // parse calls accept.
        scaleText.setText(Float.toString(DisplayPreference.CONNECT_ATOM_SCALE));
        radiusComboBox.setSelectedIndex(DisplayPreference.CONNECT_ATOM_RADIUS);
        lineResolutionText.setText(Integer.toString(DisplayPreference.LINE_RESOLUTION));
        caLineResolutionText.setText(Integer.toString(DisplayPreference.CA_LINE_RESOLUTION));
        ballResolutionText.setText(Integer.toString(DisplayPreference.BALL_RESOLUTION));
        stickResolutionText.setText(Integer.toString(DisplayPreference.STICK_RESOLUTION));
        CPKResolutionText.setText(Integer.toString(DisplayPreference.CPK_RESOLUTION));
        tubeResolutionText.setText(Integer.toString(DisplayPreference.CA_TUBE_RESOLUTION));
        ballRadiusText.setText(Float.toString(DisplayPreference.BALL_RADIUS));
        bondRadiusText.setText(Float.toString(DisplayPreference.BALL_AND_STICK_RADIUS));
        stickRadiusText.setText(Float.toString(DisplayPreference.STICK_RADIUS));
        tubeRadiusText.setText(Float.toString(DisplayPreference.CA_TUBE_RADIUS));

        // i is declared outside the loop because its final value is the index selected in the
        // combo box.
        int i;
        // Finds the first speed entry equal to ROTATION_SPEED among the first four. If none match,
        // i stops at 4. For example, 20000 gives index 2, while 50000 or any value not in the
        // array gives index 4.
        for(i=0;i<4 && DisplayPreference.ROTATION_SPEED!=speed[i];i++);
        speedComboBox.setSelectedIndex(i);
        // PROJECTION is used directly as the combo box index, so it must be within the number of
        // projection options.
        projectionComboBox.setSelectedIndex(DisplayPreference.PROJECTION);

        // This updates the viewer as well as the widgets, so loading a file or resetting defaults
        // changes the background and projection without pressing apply.
        viewer.setBackgroundColor(DisplayPreference.backgroundColor);
        viewer.setProjection(DisplayPreference.PROJECTION);
        if (atomPreferenceWindow!=null)
            atomPreferenceWindow.setPreference();
        if (residuePreferenceWindow!=null)
            residuePreferenceWindow.setPreference();
        // The fragment, chain and file windows are each refreshed with their own colour array from
        // DisplayPreference.
        if (fragmentPreferenceWindow!=null)
            fragmentPreferenceWindow.setPreference(DisplayPreference.fragmentColor);
        if (chainPreferenceWindow!=null)
            chainPreferenceWindow.setPreference(DisplayPreference.chainColor);
        if (filePreferenceWindow!=null)
            filePreferenceWindow.setPreference(DisplayPreference.fileColor);
        // The DNA window has its own refresh method and takes no colour array here.
        if (dnaPreferenceWindow!=null)
            dnaPreferenceWindow.setPreferenceDNA();
        if (isoPreferenceWindow!=null)
            isoPreferenceWindow.setPreference();
        // Called without a null check because the arrow panel is created in the constructor before
        // the first call to setPreference.
        arrowPreferencePanel.setPreference();
    }

}
