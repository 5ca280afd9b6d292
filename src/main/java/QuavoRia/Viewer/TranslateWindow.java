/*
 * Lets the user rotate, translate and scale the viewer's scene by typed values, and save or
 * restore the viewer's view matrix to a file. Pressing apply turns the combo box index into an
 * axis vector and passes it, with the parsed angle, offsets and scale, to the viewer in one call.
 * The file menu's first entry reads a serialized Matrix4f through openFile and hands it to the
 * viewer. The second takes the viewer's current matrix and writes it through saveFile, and the
 * third hides the window. Both file paths report failures in an error dialog instead of throwing.
 */
package QuavoRia.Viewer;

import QuavoRia.Common.BaseWindow;
import QuavoRia.Tool.ExampleFileFilter;
import QuavoRia.Tool.GridBagLayoutPanel;
import QuavoRia.Tool.MyButton;
import QuavoRia.Tool.MyComboBox;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.vecmath.Matrix4f;

public class TranslateWindow extends BaseWindow
{
  /**
   * Fields start at 0 for the angle and offsets and at 1 for scale, so an untouched apply sends
   * angle 0, offsets 0 and scale 1.
   */
  private JTextField    angleText = new JTextField ("0",5);
  private JTextField    xText     = new JTextField ("0",5);
  private JTextField    yText     = new JTextField ("0",5);
  private JTextField    zText     = new JTextField ("0",5);
  private JTextField    scaleText = new JTextField ("1",5);
  private MyComboBox    axisComboBox;
  private JFileChooser  openFileChooser; // ファイルを開くための JFileChooser
  private JFileChooser  saveFileChooser; // ファイルを保存するための JFileChooser

  private QuavoRiaViewer viewer;

  public TranslateWindow (QuavoRiaViewer v)
  {
    super (MyResourceBundle.getResourceString("TranslateWindow.Title"));
    viewer = v;

    //***  JFileChooser の設定  ***
    FileFilter filefilter;
    ExampleFileFilter filter = new ExampleFileFilter("pos","View Position file");
    openFileChooser = new JFileChooser (".");
    openFileChooser.setPreferredSize (new Dimension (500,500));   // サイズ変更
    // addChoosableFileFilter also makes the added filter current, so the default filter is saved
    // first and restored right after.
    filefilter = openFileChooser.getFileFilter();
    openFileChooser.addChoosableFileFilter (filter);              // ファイルフィルタ(拡張が.pos)を追加
    openFileChooser.setFileFilter (filefilter);                   // ファイルフィルタを(すべて)に戻す

    saveFileChooser = new JFileChooser (".");
    saveFileChooser.setPreferredSize (new Dimension (500,500));   // サイズ変更
    filefilter = saveFileChooser.getFileFilter();
    saveFileChooser.addChoosableFileFilter (filter);              // ファイルフィルタ(拡張が.pos)を追加
    saveFileChooser.setFileFilter (filefilter);                   // ファイルフィルタを(すべて)に戻す

    Container contentPane = getContentPane();
    contentPane.remove (messagePanel);

    /***
     * menu
     ***/

    getJMenuBar().add (addMenuItem("TranslateWindow.fileMenuTitle","TranslateWindow.fileMenu", new fileListener (this)));

    GridBagLayoutPanel p = new GridBagLayoutPanel ();
    MyPanel rotationPanel    = new MyPanel (new FlowLayout(FlowLayout.LEFT));
    MyPanel translationPanel = new MyPanel (new FlowLayout(FlowLayout.LEFT));
    MyPanel magnifyPanel     = new MyPanel (new FlowLayout(FlowLayout.LEFT));

    rotationPanel.setBorder (new TitledBorder(
      MyResourceBundle.getResourceString("TranslateWindow.rotation")));
    rotationPanel.add (new JLabel (MyResourceBundle.getResourceString("TranslateWindow.axis")));
    // The option order matters: applyListener maps indexes 0, 1, 2 and 3 to the x, y, z and
    // (1,1,1) axes.
    axisComboBox = new MyComboBox (MyResourceBundle.getResourceStrings ("TranslateWindow.axis.options"));
    rotationPanel.add (axisComboBox);
    rotationPanel.add (new JLabel (MyResourceBundle.getResourceString("TranslateWindow.angle")));
    rotationPanel.add (angleText);

    translationPanel.setBorder (new TitledBorder (MyResourceBundle.getResourceString("TranslateWindow.translation")));
    translationPanel.add (new JLabel ("X"));
    translationPanel.add (xText);
    translationPanel.add (new JLabel ("Y"));
    translationPanel.add (yText);
    translationPanel.add (new JLabel ("Z"));
    translationPanel.add (zText);

    magnifyPanel.setBorder (new TitledBorder(
      MyResourceBundle.getResourceString("TranslateWindow.magnify")));
    magnifyPanel.add (new JLabel(MyResourceBundle.getResourceString("TranslateWindow.scale")));
    magnifyPanel.add (scaleText);

    p.layoutObject (rotationPanel,   0,0,5,1, 1.0,0.0);
    p.layoutObject (translationPanel,0,1,5,1, 1.0,0.0);
    p.layoutObject (magnifyPanel,    0,2,5,1, 1.0,0.0);

    MyPanel buttonPanel = new MyPanel (new FlowLayout (FlowLayout.CENTER));
    MyButton applyButton = new MyButton (MyResourceBundle.getResourceString("apply"));
    buttonPanel.add (applyButton);
    applyButton.addActionListener (new applyListener (this));


    mainPanel.setLayout (new BorderLayout ());
    mainPanel.add (p,BorderLayout.CENTER);
    mainPanel.add (buttonPanel,BorderLayout.SOUTH);

    pack();
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    if (screen.width > 2000)  screen.width /= 2;
    // The window's left edge sits 240 pixels left of the (possibly halved) screen width, at the
    // top; e.g. a width of 1920 gives x = 1680.
    setLocation (screen.width - 240,0);
  }


  static class fileListener extends AbstractAction
  {
    private final TranslateWindow window;
    fileListener (TranslateWindow w)
    {
      window = w;
    }
    public void actionPerformed (ActionEvent e)
    {
      JMenuItem mi = (JMenuItem)e.getSource();
      String str = mi.getActionCommand();
      String [] fileMenu = MyResourceBundle.getResourceStringsWithoutSeparator ("TranslateWindow.fileMenu");
      // Dispatch uses only the first character of the menu command, matched against the mnemonics
      // of file-menu entries 0 (open), 1 (save) and 2 (hide).
      char command = str.charAt(0);
      if (window.getNemonic (fileMenu[0]) == command)               // open file
      {
        int returnVal = window.openFileChooser.showOpenDialog (null);   // Dialog を表示する
        if (returnVal == JFileChooser.APPROVE_OPTION)                  // ファイルが選択された場合
        {
          String filename  = window.openFileChooser.getSelectedFile().getPath();             // Dialog で選択されたファイルを取得
          Matrix4f matrix;

          //***  行列ファイルを読み込み  ***
          if ((matrix = window.openFile (filename)) != null)
          {
            window.viewer.setViewPosition (matrix);
          }
        }
      }
      else if (window.getNemonic (fileMenu[1]) == command)
      {
        int returnVal = window.saveFileChooser.showSaveDialog (null);   // Dialog を表示する
        if (returnVal == JFileChooser.APPROVE_OPTION)                  // ファイルが選択された場合
        {
          String filename  = window.saveFileChooser.getSelectedFile().getPath();             // Dialog で選択されたファイルを取得
          // The current view matrix is taken at save time, so the file holds whatever the viewer
          // shows when the dialog is confirmed.
          Matrix4f matrix = window.viewer.getViewPosition ();

          window.saveFile (matrix, filename);
        }
      }
      else if (window.getNemonic (fileMenu[2]) == command)
      {
        window.setVisible (false);
      }
    }
  }


  static class applyListener extends AbstractAction
  {
    private final TranslateWindow window;
    applyListener (TranslateWindow w)
    {
      window = w;
    }
    public void actionPerformed (ActionEvent e)
    {
      int axis    = window.axisComboBox.getSelectedIndex();
      // All five texts must parse as floats; any that doesn't throws NumberFormatException out of
      // this handler before the viewer is called.
      float angle = Float.parseFloat (window.angleText.getText());
      float x     = Float.parseFloat (window.xText.getText());
      float y     = Float.parseFloat (window.yText.getText());
      float z     = Float.parseFloat (window.zText.getText());
      float scale = Float.parseFloat (window.scaleText.getText());
      float xa,ya,za;

      xa = ya = za = 0.f;
      // Index 1 gives (0,1,0) and index 3 gives the unnormalized (1,1,1); any index outside 0 to 3
      // leaves (0,0,0).
      switch (axis)
      {
        case 0: xa = 1.0f; ya = 0.0f; za = 0.0f; break;
        case 1: xa = 0.0f; ya = 1.0f; za = 0.0f; break;
        case 2: xa = 0.0f; ya = 0.0f; za = 1.0f; break;
        case 3: xa = 1.0f; ya = 1.0f; za = 1.0f; break;
      }

      window.viewer.setRotationTranslation (xa,ya,za,angle,x,y,z,scale);
    }
  }

  private Matrix4f openFile (String filename)
  {
    Matrix4f    matrix    = null;
    FileInputStream   fis = null;

    try
    {
      ObjectInputStream ois;

      fis = new FileInputStream (filename);             // ファイル名からファイルを読み出すストリームを取得
      ois = new ObjectInputStream (fis)                        // ストリームをオブジェクト入力ストリームに加工
      {
        // Every class descriptor in the stream is checked by name. Anything other than Matrix4f
        // makes readObject fail with InvalidClassException, which the catch below turns into the
        // error dialog and a null result.
        protected Class<?> resolveClass (ObjectStreamClass desc) throws IOException, ClassNotFoundException
        {
          if (!Matrix4f.class.getName().equals (desc.getName()))
            throw new InvalidClassException (desc.getName(), "unexpected class in viewpoint file");
          return super.resolveClass (desc);
        }
      };
      // A file of the wrong type or a truncated file throws here, and matrix stays null.
      matrix = (Matrix4f) ois.readObject();
      fis.close();
    }
    catch (Exception e)
    {
      JOptionPane.showMessageDialog(new Frame(),
        "Viewpoint File read error (" + filename + ").\n" +
        e.getMessage(),
        "Error message",
         JOptionPane.ERROR_MESSAGE);
    }
    finally
    {
      // On success the stream is already closed, and closing it again is harmless; on the error
      // path this is the only close, and a failure here is ignored.
      if (fis != null)
      {
        try { fis.close(); } catch (IOException e) { }
      }
    }
    return matrix;
  }

  private void saveFile (Matrix4f matrix, String filename)
  {
    try
    {
      // filename here is the full path, and ".pos" is appended only when it contains no '.'; e.g.
      // view becomes view.pos, while view.mat is written unchanged.
      if (filename.lastIndexOf (".") == -1)    // ファイル名に"."が含まれない場合
        filename = filename + ".pos";          // 拡張子は".pos"

      ObjectOutputStream oos;
      FileOutputStream   fos;

      fos = new FileOutputStream (filename);
      oos = new ObjectOutputStream (fos);
      oos.writeObject (matrix);
      // Flushing pushes the object stream's buffered bytes into the file stream before fos is
      // closed.
      oos.flush();
      fos.close();
    }
    catch (Exception e)
    {
      // Any failure, including an unwritable path, is reported in a dialog naming the filename,
      // possibly extended with ".pos"; nothing is thrown to the menu handler.
      JOptionPane.showMessageDialog(new Frame(),
        "Viewpoint File save error (" + filename + ").\n" +
        e.getMessage(),
        "Error message",
         JOptionPane.ERROR_MESSAGE);
    }
  }
}
