/*
 * Builds a form of font, style, size, color and x/y position controls for trajectory text and
 * hands the values to the viewer. The constructor lays out label/control pairs and registers an
 * initial text record with the viewer. Later, applyListener reads every control, builds a fresh
 * Text3DData and passes it to the viewer's createTrajectoryText. colorListener keeps the panel's
 * color field and the color button's background in step, and applyListener reads that field at
 * apply time.
 */
package QuavoRia.Viewer;

import QuavoRia.Tool.GridBagLayoutPanel;
import QuavoRia.Tool.MyButton;
import QuavoRia.Tool.MyComboBox;
import QuavoRia.Tool.MyLabel;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JColorChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class TrajectoryTextAssignPanel extends GridBagLayoutPanel
{
  private QuavoRiaViewer viewer;

  private JTextField    sizeText,xText,yText;
  private MyComboBox    fontComboBox,styleComboBox;
  private MyButton      colorButton;

  /**
   * Starts as red, matching the background given to the color button in the constructor.
   */
  private Color color = Color.red;
  private final String [] styleList = new String[] {"Plain","Bold","Italic","Bold Italic"};
  /**
   * Indexed by the style combo box's selected index, so its order must stay aligned with
   * styleList; the values coincide with java.awt.Font's PLAIN, BOLD, ITALIC and BOLD|ITALIC
   * constants.
   */
  private final int [] styleId = new int [] {0,1,2,3};

  private String [] fontList;

  public TrajectoryTextAssignPanel (QuavoRiaViewer viewer)
  {
    this.viewer   =  viewer;
    // The font combo box is filled with the font family names of the local graphics environment,
    // so the choices depend on the machine running the viewer.
    fontList      =  GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

    FlowLayout flowLayout0 = new FlowLayout (FlowLayout.LEFT);
    sizeText   =  new JTextField ("100");
    sizeText.setPreferredSize (new Dimension (70,28));
    xText      =  new JTextField ("70.00");
    xText.setPreferredSize (new Dimension (50,28));
    yText      =  new JTextField ("95.00");
    yText.setPreferredSize (new Dimension (50,28));
    fontComboBox = new MyComboBox (fontList);
    styleComboBox  =  new MyComboBox (styleList);
    colorButton    =  new MyButton ();
    colorButton.setPreferredSize (new Dimension (50,28));
    colorButton.setBackground (color);

    MyButton updateButton = new MyButton (MyResourceBundle.getResourceString ("apply"));

    colorButton.addActionListener (new colorListener (this));
    updateButton.addActionListener (new applyListener (this));

    // colCount is passed as the second position argument of each label/control pair and is
    // increased after each pair, so every pair gets its own slot; the apply button panel uses the
    // final value, 5.
    int colCount = 0;
    layoutObject (new MyLabel (MyResourceBundle.getResourceString("TrajectoryTextAssignPanel.font")),0,colCount,5,1,1.0,0.0);
    layoutObject (fontComboBox,5,colCount,10,1,1.0,0.0);
    colCount ++;

    layoutObject (new MyLabel(MyResourceBundle.getResourceString("TrajectoryTextAssignPanel.style")),0,colCount,5,1,1.0,0.0);
    layoutObject (styleComboBox,5,colCount,10,1,1.0,0.0);
    colCount ++;

    MyPanel sizePanel = new MyPanel (flowLayout0);
    sizePanel.add (sizeText);
    layoutObject (new MyLabel(MyResourceBundle.getResourceString("TrajectoryTextAssignPanel.size")),0,colCount,5,1,1.0,0.0);
    layoutObject (sizePanel,5,colCount,10,1,1.0,0.0);
    colCount ++;

    MyPanel colorPanel = new MyPanel (flowLayout0);
    colorPanel.add (colorButton);
    layoutObject (new MyLabel(MyResourceBundle.getResourceString("TrajectoryTextAssignPanel.color")),0,colCount,5,1,1.0,0.0);
    layoutObject (colorPanel, 5,colCount,10,1,1.0,0.0);
    colCount ++;

    MyPanel positionPanel = new MyPanel (flowLayout0);
    positionPanel.add (new MyLabel  (MyResourceBundle.getResourceString("TrajectoryTextAssignPanel.x")));
    positionPanel.add (xText);
    positionPanel.add (new MyLabel  (MyResourceBundle.getResourceString("TrajectoryTextAssignPanel.y")));
    positionPanel.add (yText);

    layoutObject (new MyLabel(MyResourceBundle.getResourceString("TrajectoryTextAssignPanel.position")),0,colCount,5,1,1.0,0.0);
    layoutObject (positionPanel,5,colCount,10,1,1.0,0.0);
    colCount ++;

    MyPanel updatePanel = new MyPanel ();
    updatePanel.add (updateButton);
    layoutObject (updatePanel,0,colCount,0,1,1.0,0.0);

    // Registers an initial text record with the viewer while the panel is built; only x is set
    // here, and the other fields keep what Text3DData's constructor gives them.
    Text3DData text3DData = new Text3DData ();
    text3DData.x = 80.f;
    viewer.setTrajectoryTex3DtData (text3DData);
  }


  static class applyListener extends AbstractAction
  {
    private final TrajectoryTextAssignPanel panel;
    applyListener (TrajectoryTextAssignPanel p)
    {
      panel = p;
    }
    public void actionPerformed (ActionEvent e)
    {
      Text3DData text3DData = new Text3DData ();
      text3DData.font  = (String) panel.fontComboBox.getSelectedItem();
      // The selected index maps through styleId, so choosing "Bold" at index 1 stores style 1.
      text3DData.style = panel.styleId [panel.styleComboBox.getSelectedIndex()];
      // Empty or non-numeric text in size, x or y shows a message and returns here, before the
      // cursor changes or the viewer is called.
      try
      {
        text3DData.size  = Integer.parseInt (panel.sizeText.getText());
        // new Color(int) keeps only the RGB bits with full alpha, so the record gets its own
        // opaque Color instead of the panel's field.
        text3DData.color = new Color (panel.color.getRGB());
        text3DData.x     = Float.parseFloat (panel.xText.getText());
        text3DData.y     = Float.parseFloat (panel.yText.getText());
      }
      catch (NumberFormatException ex)
      {
        JOptionPane.showMessageDialog (panel, "Size, x and y must be numbers.");
        return;
      }
      // The wait cursor spans the viewer call, which runs on the event thread that dispatched the
      // button click.
      panel.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
      panel.viewer.createTrajectoryText (text3DData);
      panel.setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
    }
  }

  static class colorListener extends AbstractAction
  {
    private final TrajectoryTextAssignPanel panel;
    colorListener (TrajectoryTextAssignPanel p)
    {
      panel = p;
    }
    public void actionPerformed (ActionEvent e)
    {
      // The source is the color button, the only component this listener is registered on.
      MyButton button = (MyButton) e.getSource();
      // keep the previous color when the chooser is cancelled
      Color chosen = JColorChooser.showDialog (button,"Color",panel.color);
      if (chosen != null)
      {
        // Updating the button background keeps the visible swatch equal to the color the next
        // apply will use.
        panel.color = chosen;
        button.setBackground (panel.color);
      }
    }
  }
}
