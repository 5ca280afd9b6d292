/*
 * Wraps an ElectricFieldAssignPanel for one FileItem in a window titled with that file's name,
 * with a menu entry that hides it and a draw button. Drawing copies the panel's values into the
 * FileItem and asks the viewer to build its node again. Hiding the window also hides any section
 * window the panel opened.
 */
package QuavoRia.Viewer;

import QuavoRia.Common.BaseWindow;
import QuavoRia.Tool.MyButton;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * This is a window to set the electric field map
 */
public class ElectricFieldAssignWindow extends BaseWindow{
  private QuavoRiaViewer     viewer;
  private FileItem           fileItem;
  private ElectricFieldAssignPanel  mapPanel;

  /**
   * コンストラクタ．
   * @param viewer     QuavoRiaViewerオブジェクト
   * @param fileItem    FileItemオブジェクト
   */
  public ElectricFieldAssignWindow(QuavoRiaViewer viewer, FileItem fileItem) {
    // fileItem must not be null, since its filename is read for the title before anything else
    // runs.
    super(MyResourceBundle.getResourceString
	  ("ElectricFieldAssignWindow.Title") + "(" + 
	  fileItem.filename + ")");

    this.viewer = viewer;
    this.fileItem = fileItem;

    //メッセージパネルを消す．
    getContentPane().remove(messagePanel);

    getJMenuBar().add
      (addMenuItem("ElectricFieldAssignWindow.fileMenuTitle",
		   "ElectricFieldAssignWindow.fileMenu",
		   new ElectricFieldAssignWindow.fileListener(this)));

    mapPanel = new ElectricFieldAssignPanel(viewer, fileItem);

    mainPanel.setLayout(new BorderLayout());
    mainPanel.add(mapPanel, BorderLayout.CENTER);
    JPanel drawButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    MyButton drawButton 
      = new MyButton(MyResourceBundle.getResourceString
		     ("draw"));
		     
    drawButton.addActionListener(new drawListener());
    drawButtonPanel.add(drawButton);
    mainPanel.add(drawButtonPanel, BorderLayout.SOUTH);

    // pack must run before getSize so the measured size reflects the laid-out content used for
    // placement.
    pack();

    // ウインドウを画面の右上に配置する．
    Dimension windowSize = getSize();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Screens wider than 2000 pixels are treated as half as wide; with 3840 the width becomes
    // 1920, and a 400-pixel-wide window is placed at x 1520, y 0.
    if(screenSize.width > 2000){
      screenSize.width/=2;
    }
    setLocation(screenSize.width - windowSize.width , 0);

    addComponentListener(new ComponentListener(){
      public void componentShown(ComponentEvent evt){
      }
      public void componentHidden(ComponentEvent evt){
        // Any hide, whether from the close menu entry or elsewhere, also removes the section node
        // and hides the section window.
        mapPanel.closeSectionAssignWindow();
      }
      public void componentMoved(ComponentEvent evt){
      }
      public void componentResized(ComponentEvent evt){
      }
    });
  }

  /**
   * Compares the first character of the chosen item's action command with the mnemonic of the
   * first entry of the file menu strings; only that entry, which closes the window, is handled,
   * and any other is ignored.
   */
  static class fileListener extends AbstractAction {
    private final ElectricFieldAssignWindow window;

    fileListener(ElectricFieldAssignWindow window) {
      this.window = window;
    }

    public void actionPerformed(ActionEvent e) {
      JMenuItem jmi = (JMenuItem)e.getSource();
      String command = jmi.getActionCommand();

      String[] cmd = 
	MyResourceBundle.getResourceStringsWithoutSeparator
	("ElectricFieldAssignWindow.fileMenu");
      char nChar = command.charAt(0);
      if(window.getNemonic(cmd[0]) == nChar){ //Close
	window.setVisible(false);
      }
    }
  }
  private class drawListener implements ActionListener {
    public void actionPerformed(ActionEvent e){
      // getValue returns the value object the panel already edits, which came from this same
      // FileItem, so createNode sees the freshly read settings.
      fileItem.electricFieldAssignValue = mapPanel.getValue();
      viewer.createNode(fileItem, null);
    }
  }
}
