/*
 * Frame holding the scrollable level diagram and the controls for choosing an orbital and
 * rendering its isosurface through the viewer. Clicking a level in MoGraphPanel fills the MO
 * number field via setMoNo, and hovering over a level shows its energy via displayEnergy. The zoom
 * buttons call the panel, which then calls back setViewportSize. Pressing Draw runs drawMo, which
 * copies the text fields, slider, radio buttons and color-button backgrounds into the file item's
 * shared IsosurfaceValue, loads that orbital's data and asks the viewer to build the node. The
 * button backgrounds hold the chosen colors until drawMo reads them.
 */
package QuavoRia.Viewer;

import QuavoRia.QuavoRiaFile.MoFile;
import QuavoRia.Common.BaseWindow;
import QuavoRia.Display.ColorMap;
import QuavoRia.Display.IsosurfaceValue;
import QuavoRia.Tool.GridBagLayoutPanel;
import QuavoRia.Tool.MyButton;
import QuavoRia.Tool.MyComboBox;
import QuavoRia.Tool.MyLabel;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyRadioButton;
import QuavoRia.Tool.MyResourceBundle;
import QuavoRia.Tool.MySlider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Dictionary;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Color3f;

public class MoGraphWindow extends BaseWindow {

  private QuavoRiaViewer viewer;
  private MoGraphPanel graphPanel;
  private ImageIcon plusIcon,plusOnIcon,minusIcon,minusOnIcon;
  private JButton plusButton,minusButton;
  private JLabel energyLabel;
  private MyComboBox lineWidthComboBox;
  private MyComboBox colorComboBox;
  /**
   * Assigned nowhere in the shown code.
   */
  private int scaleFlag=0;
  private JViewport viewport;
  private JScrollBar scrollbar;
  private JTextField valueText;
  private JTextField moNoText;
  private MyButton colorMinusButton,colorPlusButton;
  private MySlider transSlider;
  private IsosurfaceValue isosurfaceValue;
  /**
   * Self-reference, so inner listeners can parent the color dialog on this window.
   */
  private MoGraphWindow me;
  private MoFile moFile;
  private FileItem fileItem;
  private MyRadioButton bboxOnRadioButton,bboxOffRadioButton;
  private MyButton bboxColorButton;
  /**
   * Order matters: drawMo treats index 0 as the button colors as-is, 1 as swapped, and 2 as a
   * color map over the Min/Max fields.
   */
  private String[] colorLabel={"Color(-,+)","Color(+,-)","Min,Max"};
  private int colorLableFlag=0;
  /**
   * MO number of the last successful drawMo; the color-mode listener redraws only when the MO
   * field still matches it.
   */
  private int displayMoNo;
  private SectionAssignWindow sectionAssignWindow;
  private JTextField minText;
  private JTextField maxText;
  
  
  /**
   * Writes default isosurface value and transparency into the item's shared IsosurfaceValue before
   * any widget reads them, so the value field and slider start from 0.05 and 50.
   */
  public MoGraphWindow(QuavoRiaViewer quavoRiaViewer, FileItem item){
    super(MyResourceBundle.getResourceString("MoGraphWindow.Title"));
    viewer=quavoRiaViewer;
    fileItem=item;
    moFile=(MoFile)item.file;
    isosurfaceValue=item.isosurfaceValue;
    isosurfaceValue.value=0.05f;
    isosurfaceValue.transparency=50;
    me=this;

    // Drops the base window's message area; this window has only the diagram and its controls.
    getContentPane().remove(messagePanel);
    getJMenuBar().add(addMenuItem("MoGraphWindow.fileMenuTitle","MoGraphWindow.fileMenu",new fileListener(this)));

    // Panel
    graphPanel=new MoGraphPanel(this,item);
    JScrollPane scrollPane = new JScrollPane(graphPanel,
                                                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    viewport=scrollPane.getViewport();
    scrollbar=scrollPane.getVerticalScrollBar();

    // Region
    mainPanel.setLayout(new BorderLayout());
    mainPanel.add(scrollPane,BorderLayout.CENTER);

    // Tool panel
    MyPanel topPanel;
    JPanel centerPanel;
    FlowLayout  flowLayout=new FlowLayout(FlowLayout.LEFT);
    topPanel=new MyPanel(flowLayout);
    // Reads the first and last entries of moNumber, so the file must list at least one orbital.
    String rangeStr="MO "+moFile.moNumber[0]+"-"+ moFile.moNumber[moFile.moNumber.length-1]+"  ";
    topPanel.add(new JLabel(rangeStr));
    // A HOMO or LUMO of -1 means the file gives none, and then no label is added; the colors match
    // the panel's bars.
    if(moFile.homo != -1){
      rangeStr="HOMO : "+moFile.homo; 
      JLabel label=new JLabel(rangeStr);
      label.setForeground(Color.red);
      topPanel.add(label);
    }
    if(moFile.lumo != -1){
      rangeStr="LUMO : "+moFile.lumo; 
      JLabel label=new JLabel(rangeStr);
      label.setForeground(Color.blue);
      topPanel.add(label);
    }
    plusIcon = new ImageIcon(getClass().getResource("/QuavoRia/images/plus.gif"));
    minusIcon = new ImageIcon(getClass().getResource("/QuavoRia/images/minus.gif"));
    plusButton=new JButton(plusIcon);
    minusButton=new JButton(minusIcon);
    Insets insets=new Insets(0,0,0,0);
    plusButton.setMargin(insets);
    minusButton.setMargin(insets);
    topPanel.add(plusButton);
    topPanel.add(minusButton);
    plusButton.addActionListener(new plusListener(this));
    minusButton.addActionListener(new minusListener(this));

    // Center panel
    centerPanel=new JPanel(flowLayout);
    centerPanel.add(new JLabel("Line Width "));
    String[] boxLabel={"1","3","5"};
    MyComboBox lineWidthComboBox=new MyComboBox(boxLabel);
    // Index 1 means height 3, which matches the panel's initial bar height; each index maps to
    // index*2+1 pixels.
    lineWidthComboBox.setSelectedIndex(1);
    centerPanel.add(lineWidthComboBox);
    lineWidthComboBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent itemEvent) {
        JComboBox combo=(JComboBox)itemEvent.getSource();         
        graphPanel.setHeight(combo.getSelectedIndex()*2+1);
      }
    });
    energyLabel=new JLabel();
    centerPanel.add(energyLabel);

    // Bottom panel
    GridBagLayoutPanel layoutPanel=new GridBagLayoutPanel();
    layoutPanel.setBorder(new TitledBorder(MyResourceBundle.getResourceString("MoGraphWindow.parameterTitle")));
    JPanel moNopanel=new JPanel(flowLayout);
    moNoText=new JTextField();
    moNoText.setPreferredSize(new Dimension(50, 25));
    valueText=new JTextField();
    valueText.setPreferredSize(new Dimension(50, 25));
    valueText.setText(Float.toString(isosurfaceValue.value));
    moNopanel.add(new MyLabel(MyResourceBundle.getResourceString("MoGraphWindow.moNo")));
    moNopanel.add(moNoText);
    moNopanel.add(new MyLabel(MyResourceBundle.getResourceString("MoGraphWindow.value")));
    moNopanel.add(valueText);
    layoutPanel.layoutObject(moNopanel,0,0,20,1,1.0d,0.0d);

    colorComboBox=new MyComboBox(colorLabel);
    // Switching the color mode redraws only if the MO field parses and equals the orbital last
    // drawn; anything else, such as text that is not a number, is silently ignored.
    colorComboBox.addItemListener(new ItemListener(){
        public void itemStateChanged(ItemEvent event){
          try{
            int moNo=Integer.parseInt(moNoText.getText());
            if(moNo == displayMoNo && event.getStateChange() == ItemEvent.SELECTED){
              drawMo();
            }
          }catch(Exception e){
          }
        }
      });
    // One listener instance serves the minus, plus and bounding-box color buttons; it tells them
    // apart by event source.
    ActionListener colorListener = new colorListener();
    layoutPanel.layoutObject(colorComboBox,0,2,5,1,1.0d,0.0d);

    JPanel colorPanel=new JPanel(flowLayout);
    colorMinusButton=new MyButton();
    colorMinusButton.setPreferredSize(new Dimension(20, 25));
    colorMinusButton.setBackground(isosurfaceValue.colorMinus.get());
    colorMinusButton.addActionListener(colorListener);
    colorPlusButton=new MyButton();
    colorPlusButton.setPreferredSize(new Dimension(20, 25));
    colorPlusButton.setBackground(isosurfaceValue.colorPlus.get());
    colorPlusButton.addActionListener(colorListener);
    colorPanel.add(colorMinusButton);
    colorPanel.add(colorPlusButton);

    colorPanel.add(new JLabel("Min"));
    minText=new JTextField("-0.1");
    minText.setPreferredSize(new Dimension(40, 25));
    maxText=new JTextField("0.1");
    maxText.setPreferredSize(new Dimension(40, 25));
    colorPanel.add(minText);
    colorPanel.add(new JLabel("Max"));
    colorPanel.add(maxText);

    layoutPanel.layoutObject(colorPanel,6,2,0,1,1.0d,0.0d);

    layoutPanel.layoutObject(new MyLabel(MyResourceBundle.getResourceString("MoGraphWindow.transparency")),0,3,5,1,1.0d,0.0d);
    MyPanel transPanel=new MyPanel();
    transSlider=new MySlider(0,100,0);
    transSlider.setPreferredSize(new Dimension(120,40));
    transSlider.setPaintTicks(true);
    transSlider.setMajorTickSpacing(50);
    transSlider.setPaintTrack(true);
    transSlider.setPaintLabels(true);
    // Adds a "100" label to the slider's generated table so the top end is labelled too.
    Dictionary table=transSlider.getLabelTable();
    table.put(new Integer(100), new MyLabel("100",SwingConstants.CENTER));
    transSlider.setLabelTable(table);
    
    MyLabel transValueLabel=new MyLabel("0");
    transValueLabel.setPreferredSize(new Dimension(25,28));
    // The listener is attached before setValue, so the value label shows the initial transparency
    // at once.
    transSlider.addChangeListener(new SliderListener(transValueLabel));
    transSlider.setValue(isosurfaceValue.transparency);
    transPanel.add(transSlider);
    transPanel.add(transValueLabel);
    layoutPanel.layoutObject(transPanel,5,3,10,1,1.0d,0.0d);

    bboxOnRadioButton=new MyRadioButton(MyResourceBundle.getResourceString("on"));
    bboxOffRadioButton=new MyRadioButton(MyResourceBundle.getResourceString("off"));
    ButtonGroup buttonGroup=new ButtonGroup();
    buttonGroup.add(bboxOnRadioButton);
    buttonGroup.add(bboxOffRadioButton);
    MyPanel bboxPanel=new MyPanel(flowLayout);
    bboxOffRadioButton.setSelected(true);
    bboxColorButton=new MyButton();
    bboxColorButton.setPreferredSize(new Dimension(40,25));
    bboxColorButton.setBackground(item.isosurfaceValue.bboxColor.get());
    bboxColorButton.addActionListener(colorListener);
    bboxPanel.add(bboxOnRadioButton);
    bboxPanel.add(bboxColorButton);
    bboxPanel.add(bboxOffRadioButton);
    layoutPanel.layoutObject(new MyLabel(MyResourceBundle.getResourceString("MoGraphWindow.boundingBox")),0,4,5,1,1.0d,0.0d);
    layoutPanel.layoutObject(bboxPanel,5,4,10,1,1.0d,0.0d);

    layoutPanel.layoutObject(new MyLabel(MyResourceBundle.getResourceString("section")),0,5,5,1,1.0d,0.0d);
    MyPanel sectionPanel=new MyPanel();
    MyButton sectionButton=new MyButton(MyResourceBundle.getResourceString("set"));
    sectionPanel.add(sectionButton);
    layoutPanel.layoutObject(sectionPanel,5,5,10,1,1.0d,0.0d);
    sectionButton.addActionListener(new sectionListener());

    GridBagLayoutPanel drawClosePanel=new GridBagLayoutPanel();
    JPanel drawPanel=new JPanel(new FlowLayout(FlowLayout.CENTER));
    MyButton drawButton=new MyButton(MyResourceBundle.getResourceString("draw"));
    drawButton.addActionListener(new drawListener());
    drawPanel.add(drawButton);
    drawClosePanel.layoutObject(drawPanel,0,5,0,1,1.0d,0.0d);

    GridBagLayoutPanel mainGridBag=new GridBagLayoutPanel();
    mainGridBag.layoutObject(topPanel,0,0,1,1,1.0d,0.0d);
    mainGridBag.layoutObject(centerPanel,0,1,1,1,1.0d,0.0d);
    mainGridBag.layoutObject(layoutPanel,0,2,1,4,1.0d,0.0d);
    mainGridBag.layoutObject(drawClosePanel,0,6,1,4,1.0d,0.0d);
    mainPanel.add(mainGridBag,BorderLayout.SOUTH);

    // Frame
    pack();
    // On screens wider than 2000 pixels the halved width is used, so the 320-by-770 window sits at
    // the right edge of the left half rather than at the far right.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    if(screenSize.width > 2000){
      screenSize.width/=2;
    }
    setBounds(screenSize.width-320,0,320,770);
  }


  private class drawListener implements ActionListener{
    public void actionPerformed(ActionEvent event){
      drawMo();
    }
  }


  /**
   * Any parse failure returns before colors, transparency or rendering are touched; fields
   * assigned before the failing parse keep their new values. Min and Max are parsed only in
   * color-map mode, so bad text there is ignored in the other modes.
   */
  private void drawMo(){
    float min=0,max=0;
    try{
      if(colorComboBox.getSelectedIndex() == 2){
        min=Float.parseFloat(minText.getText());
        max=Float.parseFloat(maxText.getText());
      }
      isosurfaceValue.moNo=Integer.parseInt(moNoText.getText());
      isosurfaceValue.value=Float.parseFloat(valueText.getText());
    }catch(Exception e){
      return;
    }

    isosurfaceValue.transparency=transSlider.getValue();
    isosurfaceValue.boundingBox=bboxOnRadioButton.isSelected();
    isosurfaceValue.bboxColor=new Color3f(bboxColorButton.getBackground());
    displayMoNo=isosurfaceValue.moNo;
    // Mode 1 swaps the two button colors between the negative and positive lobes.
    if(colorComboBox.getSelectedIndex() == 0){
      isosurfaceValue.colorMinus=new Color3f(colorMinusButton.getBackground());
      isosurfaceValue.colorPlus=new Color3f(colorPlusButton.getBackground());
    }else if(colorComboBox.getSelectedIndex() == 1){
      isosurfaceValue.colorMinus=new Color3f(colorPlusButton.getBackground());
      isosurfaceValue.colorPlus=new Color3f(colorMinusButton.getBackground());
    }else{
      // In color-map mode, each lobe takes the map's color at minus and plus the isosurface value,
      // for example at -0.05 and 0.05 with the default value.
      ColorMap colorMap=new ColorMap(min,max,1,2);
      isosurfaceValue.colorMinus=new Color3f(colorMap.getRgb(-isosurfaceValue.value));
      isosurfaceValue.colorPlus=new Color3f(colorMap.getRgb(isosurfaceValue.value));
    }
   
    // Loads the selected orbital's data into the file before the viewer is asked to build the node
    // for this item.
    moFile.readMoData(isosurfaceValue.moNo);
    viewer.createNode(fileItem,null);
    viewer.addMessageln("Display Isosurface MO No."+isosurfaceValue.moNo+" value "+isosurfaceValue.value);
  }

  /**
   * Creates the section window once per file item and stores it on the shared IsosurfaceValue;
   * later clicks only show that same window again.
   */
  private class sectionListener implements ActionListener{
    public void actionPerformed(ActionEvent event){
      if(fileItem.isosurfaceValue.sectionAssignWindow == null){
        sectionAssignWindow=new SectionAssignWindow(viewer,fileItem,isosurfaceValue);
        fileItem.isosurfaceValue.sectionAssignWindow=sectionAssignWindow;
      }
      fileItem.isosurfaceValue.sectionAssignWindow.setVisible(true);
    }
  }
  

  /**
   * The clicked button's background serves as the stored color; cancelling the chooser returns
   * null and leaves it unchanged.
   */
  private class colorListener implements ActionListener{
    public void actionPerformed(ActionEvent event){
      MyButton button=(MyButton)event.getSource();
      Color color = button.getBackground();
      Color color1 = JColorChooser.showDialog(me,"Color" ,color);
      if(color1 != null){
        button.setBackground(color1);
      }
    }
  }

  
  private class SliderListener implements ChangeListener{
    MyLabel tf;

    public SliderListener(MyLabel tf){
      this.tf=tf;
    }

    /**
     * The label mirrors the slider's value as the slider moves; drawMo reads the slider itself,
     * not the label.
     */
    public void stateChanged(ChangeEvent event){
      MySlider slider =(MySlider)event.getSource();
      tf.setText(" "+slider.getValue());
    }
  }
  
  
  static class fileListener extends AbstractAction {
    private final MoGraphWindow window;

    fileListener(MoGraphWindow moGraphWindow) {
      window=moGraphWindow;
    }

    /**
     * Hides the window when the chosen item's first character equals the mnemonic of the first
     * File menu entry.
     */
    public void actionPerformed(ActionEvent event) {
      String menuLabel=((JMenuItem)event.getSource()) .getActionCommand();
      String[] msg = MyResourceBundle.getResourceStringsWithoutSeparator("MoGraphWindow.fileMenu");
      char nemo=menuLabel.charAt(0);
      if(window.getNemonic(msg[0]) == nemo){
       window.setVisible(false);
      }
    }
  }

  
  static class plusListener extends AbstractAction {
    private final MoGraphWindow window;

    plusListener(MoGraphWindow moGraphWindow) {
      window=moGraphWindow;
    }

    public void actionPerformed(ActionEvent event) {
      window.graphPanel.scaleUp();
    }
  }
  
  
  static class minusListener extends AbstractAction {
    private final MoGraphWindow window;

    minusListener(MoGraphWindow moGraphWindow) {
      window=moGraphWindow;
    }

    public void actionPerformed(ActionEvent event) {
      window.graphPanel.scaleDown();
    }
  }
  
  
  /**
   * Keeps the same part of the diagram centred vertically: it records the centre as a fraction of
   * the old maximum and restores it against the maximum read after the resize. Example: value 200,
   * visible 100, maximum 1000 gives 0.25; with a maximum of 2000 the new value is 2000*0.25-50 =
   * 450.
   */
  public void setViewportSize(Dimension dimension) {
    float value=(scrollbar.getValue()+scrollbar.getVisibleAmount()/2)/(float)scrollbar.getMaximum();
    viewport.setViewSize(dimension);
    scrollbar.setValue((int)(scrollbar.getMaximum()*value-scrollbar.getVisibleAmount()/2));
  }


  public void displayEnergy(String str){
    energyLabel.setText(str);
  }

  /**
   * Fills the MO field only; nothing is drawn until Draw is pressed or the color mode changes.
   */
  public void setMoNo(int no) {
    moNoText.setText(Integer.toString(no));
  }

}
