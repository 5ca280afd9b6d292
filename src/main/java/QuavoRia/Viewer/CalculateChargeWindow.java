/*
 * Frame holding a single CalculateChargePanel; setNumber just forwards picked residue, fragment
 * and atom numbers to that panel.
 */
package QuavoRia.Viewer;

import QuavoRia.Tool.MyFrame;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.Dimension;
import java.awt.Toolkit;

public class CalculateChargeWindow extends MyFrame {

  private QuavoRiaViewer viewer;
  private FileItem fileItem;
  private CalculateChargePanel calculateChargePanel;
	
  //constructor
  public CalculateChargeWindow(QuavoRiaViewer viewer) {
    super(MyResourceBundle.getResourceString("CalculateChargeWindow.Title"));

    this.viewer = viewer;
    
    calculateChargePanel = new CalculateChargePanel(viewer,this);
    getContentPane().add(calculateChargePanel);
    
    pack();

    Dimension size = getSize();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	if (screenSize.width > 2000) {
      screenSize.width = screenSize.width / 2;
    }
	// Top-right corner: the packed width is subtracted from the screen width, which is first
	// halved above 2000 pixels.
	setLocation(screenSize.width - size.width,0);
  }
	
  public void setNumber(int residueNo,int fragmentNo,int atomNo) {
    calculateChargePanel.setNumber(residueNo,fragmentNo,atomNo);
  }
	
}
