/*
 * Builds an editing panel for one file's isosurface settings and writes the edited fields back
 * into that file's IsosurfaceValue object. The constructor reads the current IsosurfaceValue to
 * fill in text fields, color buttons, a transparency slider and bounding box radio buttons. It
 * picks one of three middle sections by the file's type. Color buttons keep their chosen color as
 * their background, which getValue later turns into Color3f. getValue reads only the widgets this
 * panel's constructor created, leaving the other branches' widgets null. A section button opens a
 * SectionAssignWindow that is shared through the file's IsosurfaceValue.
 */
package QuavoRia.Viewer;

import QuavoRia.Display.IsosurfaceValue;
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
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Color3f;

public class IsosurfaceValuePanel extends GridBagLayoutPanel
{
  /**
   * QuavoRiaViewer
   */
  private QuavoRiaViewer    viewer;
  /**
   * IsosurfaceValue
   */
  public IsosurfaceValue    value;
  /**
   * オブジェクトの属するfile
   */
  public FileItem           fileItem;
  /**
   * value
   */
  private JTextField        valueText;
  /**
   * min
   */
  private JTextField        minText;
  /**
   * max
   */
  private JTextField        maxText;
  /**
   * 色
   */
  private MyButton          colorButton; 
  /**
   * 透明度のスライダー
   */
  private MySlider          transSlider;
  /**
   * 自分
   */
  private IsosurfaceValuePanel me;
  /**
   * ポテンシャルの表示方法
   */
  private MyComboBox        minMaxComboBox;
  /**
   * どの色を使うかのユーザー指定のラジオボタン
   */  
  private MyRadioButton     userColorRadioButton, 
                            valueColorRadioButton;
  /**
   * ポテンシャルの表示の選択
   */
  private String[] minMaxLabel = {"Min Max(bule,red)","Min Max(red,blue)"};                                   
  /**
   * bounding   
   */
  private MyRadioButton bboxOnRadioButton,bboxOffRadioButton;
  /**
   * bounding color
   */
  private MyButton bboxColorButton;
  /**
   * min
   */
  private JTextField minValueText;
  /**
   * max
   */
  private JTextField maxValueText;
  /**
   * colorPlus
   */
  private MyButton colorPlusButton; 
  /**
   * colorMinus
   */
  private MyButton colorMinusButton; 
  /**
   * sectionAssignWindow
   */
  private SectionAssignWindow sectionAssignWindow;
  
  /**
   * color選択ボタンのアクションイベントリスナー
   *
   */
  private class colorListener implements ActionListener
  {
    /**
     * アクションイベントが発生したときの処理
     * @param  e アクションイベント
     */
    public void actionPerformed(ActionEvent e)
    {
      // One listener serves every color button, so the target comes from the event source; the
      // button's background is both the shown color and the stored one that getValue reads.
      MyButton button=(MyButton)e.getSource();
      Color c;
      Color defaultColor=button.getBackground();
      // The dialog opens at the current background; Cancel returns null, which leaves the color
      // unchanged.
      if ((c=JColorChooser.showDialog(me,"Color",defaultColor))!=null)
      {
        button.setBackground(c);
      }
    }
  } 
  
  /**
   * section
   */
  private class sectionListener implements ActionListener
  {
    /**
     * アクションイベントが発生したときの処理
     * @param  e アクションイベント
     */
    public void actionPerformed(ActionEvent e)
    {
      // The window is stored on the file's IsosurfaceValue, so panels for the same file reuse one
      // window; a new one is built only when that field is still null.
      if(fileItem.isosurfaceValue.sectionAssignWindow==null){ 
                                
        sectionAssignWindow=
          new SectionAssignWindow(viewer,fileItem,value);
        fileItem.isosurfaceValue.sectionAssignWindow= sectionAssignWindow;
      }
      // Re-reading the shared field covers a window created elsewhere, and it also sets this
      // panel's field, which closeSectionAssignWindow and getSectionAssignWindow rely on.
      sectionAssignWindow=fileItem.isosurfaceValue.sectionAssignWindow;
      sectionAssignWindow.setVisible(true);  
    }
  } 
  
  /**
   * 透明度設定のスライダーリスナー
   *
   */ 
  private class SliderListener implements ChangeListener 
  {
    MyLabel tf;
    public SliderListener(MyLabel textField) 
    {
      this.tf=textField;  
    }
    /**
     * 状態が変化したときの処理
     * @param  e ChangeEvent
     */
    public void stateChanged(ChangeEvent e) 
    {
      MySlider source=(MySlider)e.getSource();
      // Mirrors the slider's integer value, 0 to 100, in the label beside it on each change.
      tf.setText(Integer.toString(source.getValue()));
    }
   }
  
  /**
   * レイアウト
   * @param v QuavoRiaViewer
   * @param fi オブジェクトの属するfile
   */
  public IsosurfaceValuePanel(QuavoRiaViewer v,FileItem fi)
  {
    // index counts the rows used after row 0, and each later row goes at index+1; for type 14 the
    // color row is 1, transparency 2, bounding box 3 and section 4, while the last branch uses two
    // rows and pushes each of those down by one.
    int index=0;
    me=this;
    viewer=v;
    // value is the file's own IsosurfaceValue object, so getValue changes it in place.
    value=fi.isosurfaceValue;
    fileItem=fi;
    setBorder(new TitledBorder(""));
    
    valueText=new JTextField();
    valueText.setPreferredSize(new Dimension(50,28));
    valueText.setText(Float.toString(value.value));
    layoutObject(new MyLabel((MyResourceBundle.
      getResourceString("IsosurfaceValuePanel.value"))),0,0,5,1,1.0,0.0);
    layoutObject(valueText,5,0,10,1,1.0,0.0);
    FlowLayout buttonLayout=new FlowLayout(FlowLayout.LEFT);
    // The type picks the middle rows: 1, 2 and 9 get a combo and a min/max pair, 14 gets minus and
    // plus color buttons, and every other type gets one color with a user/value choice. getValue
    // picks the same branch, using a non-null minText for the first case.
    if(fi.type==1 ||
       fi.type==2 ||
       fi.type==9)  
    {  
      minMaxComboBox=new MyComboBox(minMaxLabel); //select potential    
      layoutObject(minMaxComboBox,0,1,5,1,1.0,0.0);  //select min max
     
      MyPanel minMaxPanel=new MyPanel();
      minText=new JTextField();
      minText.setPreferredSize(new Dimension(100,28));
      minText.setText(Float.toString(value.minValue));
      maxText=new JTextField();
      maxText.setPreferredSize(new Dimension(100,28));
      maxText.setText(Float.toString(value.maxValue));
      minMaxPanel.add(minText);
      minMaxPanel.add(maxText);
      layoutObject(minMaxPanel,5,1,10,1,1.0,0.0);  
      index++;
    }  
    else if(fi.type==14) 
    {
      
      colorListener clistener=new colorListener();
      MyPanel colorButtonPlusMinusPanel=new MyPanel(buttonLayout);
      colorMinusButton=new MyButton();
      colorMinusButton.setPreferredSize(new Dimension(50,25));
      // colorMinus fills in the minus button and colorPlus the plus button; getValue writes each
      // back from the same button.
      colorMinusButton.setBackground(value.colorMinus.get());
      colorMinusButton.addActionListener(clistener);
      colorPlusButton=new MyButton();
      colorPlusButton.setPreferredSize(new Dimension(50,25));
      colorPlusButton.setBackground(value.colorPlus.get());
      colorPlusButton.addActionListener(clistener);
      colorButtonPlusMinusPanel.add(new MyLabel("-"));
      colorButtonPlusMinusPanel.add(colorMinusButton);
      colorButtonPlusMinusPanel.add(new MyLabel("+"));
      colorButtonPlusMinusPanel.add(colorPlusButton);
      layoutObject(new MyLabel(MyResourceBundle.
            getResourceString("IsosurfaceValuePanel.color")),
                         0,index+1,5,1,1.0,0.0);                     
      layoutObject(colorButtonPlusMinusPanel,5,index+1,10,1,1.0,0.0); 
      index++;    
    }  
    else
    {
      layoutObject(new MyLabel((MyResourceBundle.
              getResourceString("IsosurfaceValuePanel.color"))),
                           0,index+1,5,1,1.0,0.0);
      MyPanel colorButtonPanel=new MyPanel(buttonLayout);
      userColorRadioButton=
       new MyRadioButton();
      valueColorRadioButton=
       new MyRadioButton();
      // The user-color radio starts selected whatever the stored userOrValueColor is, so drawing
      // without touching it stores true.
      userColorRadioButton.setSelected(true);
      ButtonGroup group=new ButtonGroup();   
      group.add(userColorRadioButton);
      group.add(valueColorRadioButton);
      colorButton=new MyButton();
      colorButton.setPreferredSize(new Dimension(50,28));
      // This single color button also reads and writes colorMinus, the same field the type 14
      // minus button uses.
      colorButton.setBackground(value.colorMinus.get());
      colorButton.addActionListener(new colorListener());
      colorButtonPanel.add(userColorRadioButton);
      colorButtonPanel.add(colorButton);
      layoutObject(colorButtonPanel,5,index+1,10,1,1.0,0.0);
      index++;
      MyPanel ESPMinMaxPanel=new MyPanel(buttonLayout);
      ESPMinMaxPanel.add(valueColorRadioButton);
      ESPMinMaxPanel.add(new MyLabel("Min"));
      // The Min and Max fields start from fixed texts, not from value.minValue and value.maxValue,
      // so each new panel shows 1e-8 and 0.1 again.
      minValueText=new JTextField("1e-8");
      minValueText.setPreferredSize(new Dimension(50,25));
      ESPMinMaxPanel.add(minValueText);
      ESPMinMaxPanel.add(new MyLabel("Max"));
      maxValueText=new JTextField("0.1");
      maxValueText.setPreferredSize(new Dimension(50,25));
      ESPMinMaxPanel.add(maxValueText);
      layoutObject(ESPMinMaxPanel,5,index+1,10,1,1.0,0.0);
      index++;
    } 
    layoutObject(new MyLabel((MyResourceBundle.
              getResourceString("IsosurfaceValuePanel.transparency"))),
                         0,index+1,5,1,1.0,0.0);
    MyPanel slider=new MyPanel();
    transSlider=new MySlider(0,100,0);
    transSlider.setPreferredSize(new Dimension(150,40));
    transSlider.setPaintTicks(true);
    transSlider.setMajorTickSpacing(50);
    transSlider.setPaintTrack(true); 
    transSlider.setPaintLabels(true);
    // The label table entry for 100 is set to a centred label, and the table is set again so the
    // slider uses the changed table.
    transSlider.getLabelTable().put(new Integer(100),
      new MyLabel("100",SwingConstants.CENTER));
    transSlider.setLabelTable(transSlider.getLabelTable());
    MyLabel tlabel=new MyLabel("0");
    tlabel.setPreferredSize(new Dimension(25,28));
    // The listener is added before setValue so the label shows the stored transparency; if that
    // value is 0 no change event fires, but the label already reads 0.
    transSlider.addChangeListener(new SliderListener(tlabel));
    transSlider.setValue(value.transparency);
    slider.add(transSlider);
    slider.add(tlabel);
    layoutObject(slider,5,index+1,10,1,1.0,0.0);
    index++;
  
    /*bounding ON OFF*/
    bboxOnRadioButton= //bounding radiobutton  
       new MyRadioButton(MyResourceBundle.getResourceString("on"));
   
    bboxOffRadioButton= //bounding radiobutton
       new MyRadioButton(MyResourceBundle.getResourceString("off"));
    ButtonGroup bboxgroup=new ButtonGroup();   
    bboxgroup.add(bboxOnRadioButton);
    bboxgroup.add(bboxOffRadioButton);
    MyPanel bboxPanel=new MyPanel(buttonLayout);
    // The button matching value.boundingBox is preselected, so saving without a change keeps it.
    if(value.boundingBox)
      bboxOnRadioButton.setSelected(true);
    else
      bboxOffRadioButton.setSelected(true);
    // This button is always built, and getValue reads its background even when the off radio is
    // selected.
    bboxColorButton=new MyButton();
    bboxColorButton.setPreferredSize(new Dimension(40,25));
    bboxColorButton.setBackground(value.bboxColor.get());
    bboxColorButton.addActionListener(new colorListener());
    bboxPanel.add(bboxOnRadioButton);
    bboxPanel.add(bboxColorButton);
    bboxPanel.add(bboxOffRadioButton);
    layoutObject(new MyLabel((MyResourceBundle. 
              getResourceString("IsosurfaceValuePanel.boundingBox"))),
                           0,index+1,5,1,1.0,0.0);                     
    layoutObject(bboxPanel,5,index+1,10,1,1.0,0.0);  
    index++;
    /*bounding ON OFF end*/

    /*section*/
    layoutObject(new MyLabel((MyResourceBundle.getResourceString("section"))),
                             0,index+1,5,1,1.0,0.0); 
    MyPanel sectionPanel=new MyPanel();
    MyButton sectionButton=new MyButton(MyResourceBundle.getResourceString("set"));                                                                               
    sectionPanel.add(sectionButton);
    layoutObject(sectionPanel,5,index+1,10,1,1.0,0.0); 
    sectionButton.addActionListener(new sectionListener());
    /*section*/
  }
  
  /**
   * IsosurfaceValueオブジェクトの取得
   * @return IsosurfaceValueオブジェクト
   */
  public IsosurfaceValue getValue()
  {
    // Float.parseFloat throws NumberFormatException on non-numeric text here or in the min/max
    // fields below; fields already written before the failing parse keep their new values.
    value.value=Float.parseFloat(valueText.getText());
    value.transparency=transSlider.getValue();
    value.boundingBox=bboxOnRadioButton.isSelected();
    value.bboxColor=new Color3f((bboxColorButton.getBackground()));  
    // minText is non-null only when the constructor took the type 1, 2 or 9 branch, so this test
    // picks the same branch as the layout.
    if(minText!=null) 
    {
      if(minText.getText()!=null)
        value.minValue=Float.parseFloat(minText.getText());
      else
        value.minValue=0;
      if(maxText.getText()!=null)
        value.maxValue=Float.parseFloat(maxText.getText());
      else
        value.maxValue=0; 
      // Combo index 0 sets potentialColor true and index 1 sets it false.
      if(minMaxComboBox.getSelectedIndex()==0) //potential change
      {
        value.potentialColor=true;
      }
      else
      {
        value.potentialColor=false;
      }      
    }
    else if(fileItem.type==14)
    {
      // For type 14 only the two colors are saved; minValue, maxValue and userOrValueColor keep
      // their previous values.
      value.colorPlus=new Color3f((colorPlusButton.getBackground()));
      value.colorMinus=new Color3f((colorMinusButton.getBackground()));
    }
    else
    {
      value.colorMinus=new Color3f((colorButton.getBackground()));
      if(minValueText.getText()!=null)
        value.minValue=Float.parseFloat(minValueText.getText());
      else
        value.minValue=0;
      if(maxValueText.getText()!=null)
        value.maxValue=Float.parseFloat(maxValueText.getText());
      else	  
        value.maxValue=0;
      // True when the single color button is chosen, false when the radio beside Min and Max is
      // chosen.
      value.userOrValueColor=userColorRadioButton.isSelected();
    }	
    // Returns the same object the FileItem held at construction, now updated.
    return(value);
  }
  
  /**
   * Sectionの取消
   */
  public void closeSectionAssignWindow()
  {
    // The field is set only by the section button on this panel; if that button was never pressed
    // here, nothing happens.
    if(sectionAssignWindow!=null){
      sectionAssignWindow.undisplaySectionNode(); 
      sectionAssignWindow.setVisible(false);
    }
  }
  
  public SectionAssignWindow getSectionAssignWindow()
  {
    // Null until the section button has been pressed on this panel.
    return sectionAssignWindow;
  }
}
