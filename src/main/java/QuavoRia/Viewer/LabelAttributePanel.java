/*
 * Shows radio choices for residue labels (on, off) and atom labels (name, no, off), starting from
 * two integer codes, and returns the current choice as the same codes. The constructor's arguments
 * and getValue's array use one scheme. For residues, 0 is off and anything else is on. For atoms,
 * 1 is name, 2 is no, and any other code is off.
 */
package QuavoRia.Viewer;

import QuavoRia.Structure.NodeData;
import QuavoRia.Tool.GridBagLayoutPanel;
import QuavoRia.Tool.MyLabel;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyRadioButton;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.border.TitledBorder;

public class LabelAttributePanel extends GridBagLayoutPanel
{
  /**
   * 値
   */
  public NodeData value;

  /**
   * 残基ラベルのラジオボタン
   */
  private MyRadioButton onRadioButton, offRadioButton;

  /**
   * 原子ラベルのラジオボタン
   */
  private MyRadioButton nameRadioButton, noRadioButton,atomOffRadioButton;

  /**
   * 自分
   */
  private LabelAttributePanel me=this;

  /**
   * コンストラクタ
   * @param rl 残基ラベル
   * @param al 原子ラベル
   */
  public LabelAttributePanel(int rl,int al)
  {
    setBorder(new TitledBorder(""));

//residue label
    layoutObject(new MyLabel((MyResourceBundle.
      getResourceString("LabelAttributePanel.residueLabel"))),
      0,0,5,1,1.0,0.0);
    onRadioButton=
      new MyRadioButton(MyResourceBundle.getResourceString("on"));
    offRadioButton=
      new MyRadioButton(MyResourceBundle.getResourceString("off"));
    ButtonGroup group=new ButtonGroup();
    group.add(onRadioButton);
    group.add(offRadioButton);
    FlowLayout buttonLayout=new FlowLayout(FlowLayout.LEFT);
    MyPanel buttonPanel=new MyPanel(buttonLayout);
    buttonPanel.add(onRadioButton);
    buttonPanel.add(offRadioButton);
    layoutObject(buttonPanel,5,0,10,1,1.0,0.0);
    // Any nonzero rl counts as on and comes back from getValue as 1; for example rl=3 returns 1.
    if(rl!=0 ) {
      onRadioButton.setSelected(true);
    }  
    else {
      offRadioButton.setSelected(true);
    }  

//atom label
    layoutObject(new MyLabel((MyResourceBundle.
      getResourceString("LabelAttributePanel.atomLabel"))),0,1,5,1,1.0,0.0);
    nameRadioButton=
      new MyRadioButton(MyResourceBundle.getResourceString("LabelAttributePanel.name"));
    noRadioButton=
      new MyRadioButton(MyResourceBundle.getResourceString("LabelAttributePanel.no"));
    atomOffRadioButton=
      new MyRadioButton(MyResourceBundle.getResourceString("off"));
    ButtonGroup atomGroup=new ButtonGroup();
    atomGroup.add(nameRadioButton);
    atomGroup.add(noRadioButton);
    atomGroup.add(atomOffRadioButton);
    MyPanel atomButtonPanel=new MyPanel();
    atomButtonPanel.add(nameRadioButton);
    atomButtonPanel.add(noRadioButton);
    atomButtonPanel.add(atomOffRadioButton); 
    layoutObject(atomButtonPanel,5,1,10,1,1.0,0.0);
    // Codes other than 1 and 2, such as 0 or 5, select off and come back as 0.
    if(al==1) {
      nameRadioButton.setSelected(true);
    }
    else if(al==2) {
      noRadioButton.setSelected(true);
    }
    else {
      atomOffRadioButton.setSelected(true);
    }
  }

  /**
   * 設定値の取得
   * @return 設定値
   */
  public int[] getValue()
  {
    // Returns {residue code, atom code}, where element 0 is 0 or 1 and element 1 is 0, 1 or 2; for
    // example on with atom numbers gives {1,2}.
    int maxIndex=2;
    int index=0;
    int[] ret=new int[maxIndex];

//residue label
    if(offRadioButton.isSelected()) {
      ret[index]=0;
    }  
    else {
      ret[index]=1;
    }  
    index++;

//atom label
    if(nameRadioButton.isSelected())
      ret[index]=1;
    else if(noRadioButton.isSelected())
      ret[index]=2;
    else
      ret[index]=0; 

      index++;
    return(ret);
  }
}
