/*
 * Builds a form for the electric field map and its field-line model, with text fields, a combo
 * box, a slider and radio buttons. Each control is filled from an ElectricFieldAssignValue, taken
 * from the FileItem or newly created. The controls only hold edits. getValue reads them back into
 * that same value object and returns it, so the value is not changed until getValue is called. A
 * button opens a SectionAssignWindow that is cached on the value, and closeSectionAssignWindow
 * hides it again. The upper titled group holds the map settings and the lower group holds the line
 * or stick model settings.
 */
package QuavoRia.Viewer;

import QuavoRia.Common.BaseDialog;
import QuavoRia.Display.ElectricFieldAssignValue;
import QuavoRia.Tool.GridBagLayoutPanel;
import QuavoRia.Tool.MyButton;
import QuavoRia.Tool.MyComboBox;
import QuavoRia.Tool.MyLabel;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyRadioButton;
import QuavoRia.Tool.MyResourceBundle;
import QuavoRia.Tool.MySlider;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Color3f;

/**
 * This is a panel to set the electric field map
 */
public class ElectricFieldAssignPanel extends GridBagLayoutPanel {
  private QuavoRiaViewer     viewer;
  private FileItem           fileItem;
  /**
   * When a FileItem is given, this is the same object the FileItem holds, so getValue writes into
   * the FileItem's settings in place.
   */
  public ElectricFieldAssignValue  value;
  private JTextField         valueText;
  private JTextField         minText;
  private JTextField         maxText;
  private MySlider           transSlider;
  /**
   * Self reference used as the parent of the colour chooser, because inside the inner listener
   * this would be the listener instead.
   */
  private ElectricFieldAssignPanel me;	
  private MyComboBox          minMaxComboBox;
  /**
   * Index 0 stands for potentialColor true and index 1 for false, both in the constructor and in
   * getValue.
   */
  private String[]            minMaxLabel = {"Min Max(bule,red)", "Min Max(red,blue)"};

  private JTextField         thresholdMinText;
  private JTextField         thresholdMaxText;
  private JTextField         stepNumText;
  private JTextField         lengthText;
  private JTextField         thinnedText;
  /**
   * Set only when this panel's section button is pressed, or synced from the value at that point;
   * closeSectionAssignWindow does nothing while it is null.
   */
  private SectionAssignWindow sectionAssignWindow;
  private JTextField          stickWidthText;
  private MyRadioButton       lineRadioButton;
  private MyRadioButton       stickRadioButton;
  private MyRadioButton      bboxOnRadioButton;
  private MyRadioButton      bboxOffRadioButton;
  private MyButton           bboxColorButton;

  /**
   * Mirrors the slider position into its label with a leading space; moving the slider to 40 shows
   * " 40".
   */
  private class SliderListener implements ChangeListener {
    MyLabel tf;

    public SliderListener(MyLabel tf) {
      this.tf = tf;
    }

    public void stateChanged(ChangeEvent evt) {
      MySlider s =(MySlider)evt.getSource();
      tf.setText(" " + s.getValue());
    }
  }
  /**
   * Opens a colour chooser seeded with the button's current background and stores the pick as the
   * new background; cancelling returns null and leaves the colour as it was, and getValue later
   * reads this background as the bounding box colour.
   */
  private class colorListener implements ActionListener {

    public void actionPerformed(ActionEvent e){
      MyButton c = (MyButton)e.getSource();
      Color col = c.getBackground();
      Color newColor = null;
      if((newColor = JColorChooser.showDialog(me, "Color", col)) != null){
        c.setBackground(newColor);
      }
    }
  }
  /**
   * コンストラクタ．
   * @param viewer     QuavoRiaViewerオブジェクト
   * @param fileItem    FileItemオブジェクト
   */
  public ElectricFieldAssignPanel(QuavoRiaViewer viewer, FileItem fileItem) {
    this.viewer = viewer;
    this.fileItem = fileItem;
    me = this;

    // With no FileItem, as in main, the panel edits a fresh default value that no FileItem sees.
    value = (fileItem != null) ? fileItem.electricFieldAssignValue
                               : new ElectricFieldAssignValue();

    GridBagLayoutPanel mapAssignPanel = new GridBagLayoutPanel();
    GridBagLayoutPanel electricFieldPanel = new GridBagLayoutPanel();
    FlowLayout layout = new FlowLayout(FlowLayout.LEFT);

    mapAssignPanel.setBorder
      (new TitledBorder
       (MyResourceBundle.getResourceString
	("ElectricFieldAssignPanel.mapTitle")));
    electricFieldPanel.setBorder
      (new TitledBorder
       (MyResourceBundle.getResourceString
	("ElectricFieldAssignPanel.electricFieldTitle")));
    
    valueText = new JTextField();
    valueText.setPreferredSize(new Dimension(50, 28));
    valueText.setText(Float.toString(value.value));
    mapAssignPanel.layoutObject
      (new MyLabel(MyResourceBundle.getResourceString
		   ("ElectricFieldAssignPanel.value")),
       0, 0, 5, 1, 1.0, 0.0);
    mapAssignPanel.layoutObject(valueText, 5, 0, 10, 1, 1.0, 0.0);
    valueText.setText(Float.toString(value.value));

    minMaxComboBox = new MyComboBox(minMaxLabel);
    // Selects index 0 when potentialColor is true and index 1 otherwise, the reverse of the
    // mapping in getValue.
    minMaxComboBox.setSelectedIndex(value.potentialColor ? 0 : 1);
    mapAssignPanel.layoutObject(minMaxComboBox, 0, 1, 5, 1, 1.0, 0.0);

    MyPanel minMaxPanel = new MyPanel(layout);

    minText = new JTextField();
    minText.setPreferredSize(new Dimension(70, 28));
    minText.setText(Float.toString(value.minValue));

    maxText = new JTextField();
    maxText.setPreferredSize(new Dimension(70, 28));
    maxText.setText(Float.toString(value.maxValue));

    minMaxPanel.add(minText);
    minMaxPanel.add(maxText);
    mapAssignPanel.layoutObject
      (minMaxPanel,
       5, 1, 10, 1, 1.0, 0.0);

    //透過度
    mapAssignPanel.layoutObject
      (new MyLabel(MyResourceBundle.getResourceString
		   ("ElectricFieldAssignPanel.transparency")),
       0, 2, 5, 1, 1.0, 0.0);
    MyPanel slider = new MyPanel();
    // Range 0 to 100 starting at 0; the stored transparency is applied further down through
    // setValue.
    transSlider = new MySlider(0, 100, 0);
    transSlider.setPreferredSize(new Dimension(150,40));
    transSlider.setPaintTicks(true);
    transSlider.setMajorTickSpacing(50);
    transSlider.setPaintTrack(true);
    transSlider.setPaintLabels(true);
    // Replaces the entry at 100 in the label table built from the 50 spacing with a centred label,
    // then sets the table back so the slider takes up the change.
    transSlider.getLabelTable().put
      (new Integer(100), new MyLabel("100", SwingConstants.CENTER));
    transSlider.setLabelTable(transSlider.getLabelTable());
    MyLabel sliderText = new MyLabel(Integer.toString(value.transparency));
    sliderText.setPreferredSize(new Dimension(25, 28));

    // The listener is added before setValue, so a stored transparency other than 0 fires a change
    // event and refreshes the label; for 0 no event fires, but the label was already built from
    // the same number.
    transSlider.addChangeListener(new SliderListener(sliderText));
    transSlider.setValue(value.transparency);
    slider.add(transSlider);
    slider.add(sliderText);
    mapAssignPanel.layoutObject(slider, 5, 2, 10, 1, 1.0, 0.0);

    bboxOnRadioButton 
      = new MyRadioButton(MyResourceBundle.getResourceString("on"));
    bboxOffRadioButton 
      = new MyRadioButton(MyResourceBundle.getResourceString("off"));
    ButtonGroup group = new ButtonGroup();
    group.add(bboxOnRadioButton);
    group.add(bboxOffRadioButton);
      bboxOffRadioButton.setSelected(true);
    MyPanel bboxPanel = new MyPanel(layout);
    bboxColorButton = new MyButton();
    bboxColorButton.setPreferredSize(new Dimension(40,25));
    // The button's background serves as the colour store; Color3f.get() gives the AWT Color to
    // show.
    bboxColorButton.setBackground(value.bboxColor.get());
    bboxColorButton.addActionListener(new colorListener());
    bboxPanel.add(bboxOnRadioButton);
    bboxPanel.add(bboxColorButton);
    bboxPanel.add(bboxOffRadioButton);

    mapAssignPanel.layoutObject
      (new MyLabel(MyResourceBundle.getResourceString
		   ("ElectricFieldAssignPanel.boundingBox")),
       0, 3, 5, 1, 1.0, 0.0);
    mapAssignPanel.layoutObject(bboxPanel, 5, 3, 10, 1, 1.0, 0.0);

    //Section
    mapAssignPanel.layoutObject
      (new MyLabel(MyResourceBundle.getResourceString
       ("section")),
       0, 4, 5, 1, 1.0, 0.0);
    MyPanel sectionPanel = new MyPanel();
    MyButton sectionButton = 
      new MyButton(MyResourceBundle.getResourceString("set"));
    sectionPanel.add(sectionButton);
    mapAssignPanel.layoutObject(sectionPanel, 6, 4, 10, 1, 1.0, 0.0);
    // The section window is created lazily by this listener, not here, so building the panel never
    // opens it.
    sectionButton.addActionListener(new sectionListener());


    //electricField model
    lineRadioButton =
      new MyRadioButton
      (MyResourceBundle.getResourceString("ElectricFieldAssignPanel.line"));
    stickRadioButton =
      new MyRadioButton
      (MyResourceBundle.getResourceString("ElectricFieldAssignPanel.stick"));
    lineRadioButton.setSelected(true);
    ButtonGroup model = new ButtonGroup();
    model.add(lineRadioButton);
    model.add(stickRadioButton);
    MyPanel modelPanel = new MyPanel(layout);
    modelPanel.add(lineRadioButton);
    electricFieldPanel.layoutObject
      (new MyLabel
       (MyResourceBundle.getResourceString("ElectricFieldAssignPanel.model")),
       0, 0, 5, 1, 1.0, 0.0);
    electricFieldPanel.layoutObject(modelPanel, 5, 0, 10, 1, 1.0, 0.0);

    MyPanel widthPanel = new MyPanel(layout);
    stickWidthText = new JTextField();
    stickWidthText.setPreferredSize(new Dimension(50, 28));
    stickWidthText.setText(Float.toString(value.getStickWidth()));
    // The stick radio button sits on the width row, away from the line button, but both share the
    // model ButtonGroup, so exactly one of them is selected.
    widthPanel.add(stickRadioButton);
    widthPanel.add(stickWidthText);
    electricFieldPanel.layoutObject
      (new MyLabel(" "), 0, 1, 5, 1, 1.0, 0.0);
    electricFieldPanel.layoutObject(widthPanel, 5, 1, 10, 1, 1.0, 0.0);

    //threshold 
    MyPanel thresholdPanel = new MyPanel(layout);
    thresholdMinText = new JTextField();
    thresholdMinText.setPreferredSize(new Dimension(70, 28));
    thresholdMinText.setText(Float.toString(value.getThresholdMinValue()));
    thresholdMaxText = new JTextField();
    thresholdMaxText.setPreferredSize(new Dimension(70, 28));
    thresholdMaxText.setText(Float.toString(value.getThresholdMaxValue()));
    thresholdPanel.add(thresholdMinText);
    thresholdPanel.add(thresholdMaxText);
    electricFieldPanel.layoutObject
      (new MyLabel(MyResourceBundle.getResourceString
		   ("ElectricFieldAssignPanel.threshold")),
       0, 2, 5, 1, 1.0, 0.0); 
    electricFieldPanel.layoutObject(thresholdPanel, 5, 2, 10, 1, 1.0, 0.0);

    //step num
    stepNumText = new JTextField();
    stepNumText.setPreferredSize(new Dimension(50, 28));
    stepNumText.setText(Integer.toString(value.getStepNum()));
    electricFieldPanel.layoutObject
      (new MyLabel(MyResourceBundle.getResourceString
		   ("ElectricFieldAssignPanel.stepNum")),
       0, 3, 5, 1, 1.0, 0.0);
    electricFieldPanel.layoutObject(stepNumText, 5, 3, 10, 1, 1.0, 0.0);

    //length
    lengthText = new JTextField();
    lengthText.setPreferredSize(new Dimension(50, 28));
    lengthText.setText(Float.toString(value.getLength()));
    electricFieldPanel.layoutObject
      (new MyLabel(MyResourceBundle.getResourceString
		   ("ElectricFieldAssignPanel.length")),
       0, 4, 5, 1, 1.0, 0.0);
    electricFieldPanel.layoutObject(lengthText, 5, 4, 10, 1, 1.0, 0.0);

    //thinning 
    thinnedText = new JTextField();
    thinnedText.setPreferredSize(new Dimension(50, 28));
    thinnedText.setText(Float.toString(value.getThinned()));
    electricFieldPanel.layoutObject
      (new MyLabel(MyResourceBundle.getResourceString
		   ("ElectricFieldAssignPanel.thinned")),
       0, 5, 5, 1, 1.0, 0.0);
    electricFieldPanel.layoutObject(thinnedText, 5, 5, 10, 1, 1.0, 0.0);
    // The map group takes row 0 of this panel and the electric field group takes row 1.
    layoutObject(mapAssignPanel, 0, 0, 10, 1, 1.0, 0.0);
    layoutObject(electricFieldPanel, 0, 1, 10, 1, 1.0, 0.0);
  }
  /**
   * ElectricFieldAssignValueを戻す.
   * @return ElectricFieldAssignValue
   */ 
  public ElectricFieldAssignValue getValue() {
    // Float.parseFloat throws NumberFormatException on empty or non-numeric text; that stops
    // getValue part way, with the fields above already written into the shared value.
    value.value = Float.parseFloat(valueText.getText());
    value.transparency = transSlider.getValue();
    value.boundingBox = bboxOnRadioButton.isSelected();
    // Converts the AWT colour held by the button back into the Color3f form that the value stores.
    value.bboxColor = new Color3f(bboxColorButton.getBackground());
    if(minText.getText() != null){
      value.minValue = Float.parseFloat(minText.getText());
    }
    else{
      value.minValue = 0.0f;
    }
    if(maxText.getText() != null){
      value.maxValue = Float.parseFloat(maxText.getText());
    }
    else{
      value.maxValue = 0.0f;
    }  
    // Index 0 means potentialColor true, matching how the constructor set the selection.
    if(minMaxComboBox.getSelectedIndex() == 0){
      value.potentialColor = true;
    }
    else{
      value.potentialColor = false;
    }

    //line or stick
    if(lineRadioButton.isSelected()){
      // Model 0 is line and model 1 is stick; the stick width is parsed only for the stick model,
      // so while line is selected an edited width never reaches the value.
      value.setModel(0);
    }
    else{
      value.setModel(1);
      value.setStickWidth(Float.parseFloat(stickWidthText.getText()));
    }

    if(thresholdMinText.getText() != null){
      value.setThresholdMinValue(Float.parseFloat(thresholdMinText.getText()));
    }
    else{
      value.setThresholdMinValue(0.0f);
    }
    if(thresholdMaxText.getText() != null){
      value.setThresholdMaxValue(Float.parseFloat(thresholdMaxText.getText()));
    }
    else{
      value.setThresholdMaxValue(0.0f);
    }
    // The step count is parsed as an integer, so text such as "10.0" fails here even though the
    // float fields accept it.
    if(stepNumText.getText() != null){
      value.setStepNum(Integer.parseInt(stepNumText.getText()));
    }
    else{
      value.setStepNum(0);
    }    
    if(lengthText.getText() != null){
      value.setLength(Float.parseFloat(lengthText.getText()));
    }
    else{
      value.setLength(0.0f);
    }    
    if(thinnedText.getText() != null){
      // Values above 1 are clamped, so 1.5 becomes 1, while 0.3 and any negative value pass
      // through unchanged.
      float fl = Float.parseFloat(thinnedText.getText());
      if(fl > 1){
        fl = 1;
      }
      value.setThinned(fl);
    }
    else{
      value.setThinned(1.0f);
    }
    return value;
  }

  /**
   * Creates the section window once per value and keeps it on the value, so a later panel for the
   * same FileItem reuses it; the field is then synced from the value, so closeSectionAssignWindow
   * hides that same window.
   */
  private class sectionListener implements ActionListener {
    public void actionPerformed(ActionEvent e){
      if(value.sectionAssignWindow == null){
        sectionAssignWindow = new SectionAssignWindow(viewer, fileItem, value);
        value.sectionAssignWindow = sectionAssignWindow;
      }
      sectionAssignWindow = value.sectionAssignWindow;
      sectionAssignWindow.setVisible(true);
    }
  }

  /**
   * Removes the section node from the display before hiding the window. Does nothing if this panel
   * never opened a section window.
   */
  public void closeSectionAssignWindow(){
    if(sectionAssignWindow != null){
      sectionAssignWindow.undisplaySectionNode();
      sectionAssignWindow.setVisible(false);
    }
  }

  /**
   * Shows the panel in a dialog without a viewer or FileItem, then prints whatever getValue reads
   * from the controls.
   */
  public static void main(String[] args) {
    ElectricFieldAssignValue value = new ElectricFieldAssignValue();
    ElectricFieldAssignPanel p = 
      new ElectricFieldAssignPanel(null, null);
    BaseDialog d = 
      new BaseDialog(new JFrame(), p, MyResourceBundle.getResourceString
		     ("ElectricFieldAssignDialog.Title"));
    d.setVisible(true);
    p.getValue().debugPrint(System.out);
  }
}
