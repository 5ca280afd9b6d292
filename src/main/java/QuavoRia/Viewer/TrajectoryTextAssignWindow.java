/*
 * Puts a trajectory text panel in a window with a file menu whose handled entry hides the window.
 * The constructor removes the inherited message panel, adds the menu and puts the panel in the
 * center of the main panel. It then sizes the window and places it at the top right.
 */
package QuavoRia.Viewer;

import QuavoRia.Common.BaseWindow;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

public class TrajectoryTextAssignWindow extends BaseWindow
{
  private QuavoRiaViewer viewer;
  private TrajectoryTextAssignPanel assignPanel;

  static class fileListener extends AbstractAction
  {
    private final TrajectoryTextAssignWindow window;
    fileListener (TrajectoryTextAssignWindow w)
    {
      window = w;
    }
    public void actionPerformed (ActionEvent e)
    {
      JMenuItem mi = (JMenuItem)e.getSource();
      String str = mi.getActionCommand();
      String [] fileMenu = MyResourceBundle.getResourceStringsWithoutSeparator ("TrajectoryTextAssignWindow.fileMenu");
      // Only the first character of the action command is compared, against the mnemonic of the
      // first file-menu entry; other entries do nothing here.
      char command = str.charAt(0);
      if (window.getNemonic (fileMenu[0]) == command)
      {
        window.setVisible (false);
      }
    }
  }


  public TrajectoryTextAssignWindow (QuavoRiaViewer viewer)
  {
    super (MyResourceBundle.getResourceString("TrajectoryTextAssignWindow.Title"));
    this.viewer  =  viewer;

    Container contentPane = getContentPane();
    contentPane.remove (messagePanel);

    /***
     * menu
     ***/

    getJMenuBar().add (addMenuItem("TrajectoryTextAssignWindow.fileMenuTitle","TrajectoryTextAssignWindow.fileMenu", new fileListener (this)));

    assignPanel = new TrajectoryTextAssignPanel (viewer);

    mainPanel.setLayout (new BorderLayout());
    mainPanel.add (assignPanel,BorderLayout.CENTER);

    pack();
    Dimension dd = getSize ();
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    // Widths over 2000 pixels are halved before placement; e.g. a 3840-pixel screen and a
    // 300-pixel-wide window give x = 1920 - 300 = 1620.
    if (screen.width > 2000)  screen.width /= 2;
    // The packed size is kept, with 10 extra pixels of height.
    setBounds (screen.width-dd.width,0,dd.width,dd.height + 10);


    addComponentListener (new ComponentListener ()
    {
      public void componentHidden (ComponentEvent e) { }
      public void componentResized (ComponentEvent e) { }
      public void componentMoved (ComponentEvent e) { }
      public void componentShown (ComponentEvent e) { }
    });
  }

  static public void main (String[] args)
  {
    TrajectoryTextAssignWindow window = new TrajectoryTextAssignWindow (null);
    window.setVisible (true);
    window.setMain ();
  }
}
