/*
 * Hosts an IsosurfaceValuePanel for one file in a window with a File menu and a draw button.
 * Pressing draw copies the panel's settings into the FileItem and asks the viewer to build the
 * node again. The File menu's first item hides the window. A component listener closes the panel's
 * section window whenever this window is hidden, by any route.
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

public class IsosurfaceValueWindow extends BaseWindow  
{
  /**
   * QuavoRiaViewer
   */
  private QuavoRiaViewer viewer;

  /**
   * オブジェクトの属するfile
   */
  private FileItem fileItem;

  /**
   * IsosurfacePanel
   */
  private IsosurfaceValuePanel isosurfaceValuePanel;

//--------------------------------------------------------------------------
// fileメニューリスナー
//--------------------------------------------------------------------------
  /**
   * fileメニューリスナー
   *
   */
  static class fileListener extends AbstractAction
  {
    /**
     * IsosurfaceValueWindow
     */
    private final IsosurfaceValueWindow window;
    
    /**
     * コンストラクタ
     * @param wnd IsosurfaceValueWindow
     */
    fileListener(IsosurfaceValueWindow wnd)
    {
      window=wnd;
    }

    /**
     * リスナの処理
     * @param  e アクションイベント
     */
    public void actionPerformed(ActionEvent e)  
    {
      JMenuItem menuItem=(JMenuItem)e.getSource();
      String label=menuItem.getActionCommand();
      String labels[]=MyResourceBundle.getResourceStringsWithoutSeparator
                                       ("IsosurfaceValueWindow.fileMenu");
      char ch=label.charAt(0);
      
      // The item is matched by comparing the first character of its action command with the
      // mnemonic of the first File menu label; no other item is handled.
      if(window.getNemonic(labels[0])==ch)
      {
        window.setVisible(false); 
      }
    }
  }  
 
  /**
   * 描画ボタンのリスナ
   *
   */
  private class drawListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      // getValue updates and returns the object that is already fileItem.isosurfaceValue, so this
      // keeps the same object; if a text field is not a number, getValue throws and createNode is
      // not reached.
      fileItem.isosurfaceValue=isosurfaceValuePanel.getValue();
      viewer.createNode(fileItem,null);
    }
  }  
  
  /**
   * コンストラクタ
   * @param v QuavoRiaViewer
   * @param fi オブジェクトの属するfile
   */
  public IsosurfaceValueWindow(QuavoRiaViewer v,FileItem fi)
  {
    super(MyResourceBundle.getResourceString("IsosurfaceValueWindow.Title")+
                                             "("+fi.filename+")");  
    viewer=v;
    fileItem=fi;
    getContentPane().remove(messagePanel);  
    getJMenuBar().add(addMenuItem("IsosurfaceValueWindow.fileMenuTitle",
                      "IsosurfaceValueWindow.fileMenu",new fileListener(this)));
    isosurfaceValuePanel=new IsosurfaceValuePanel(v,fi);
    mainPanel.setLayout(new BorderLayout()); 
    mainPanel.add(isosurfaceValuePanel,BorderLayout.CENTER);
    FlowLayout drawPanelLayout=new FlowLayout(FlowLayout.CENTER);
    JPanel drawPanel=new JPanel(drawPanelLayout);
    MyButton drawButton=
      new MyButton(MyResourceBundle.getResourceString("draw")); 
    drawButton.addActionListener(new drawListener());    
    drawPanel.add(drawButton);
    mainPanel.add(drawPanel,BorderLayout.SOUTH);
    // pack runs before getSize so the placement uses the packed size.
    pack();
    Dimension textDimension=getSize();
    Dimension parentDimension=
    Toolkit.getDefaultToolkit().getScreenSize();
    // Screens wider than 2000 pixels count as half as wide; with a 3840 wide screen and a 300 wide
    // window, x is 1920-300=1620, at the top edge.
    if(parentDimension.width>2000)
      parentDimension.width/=2;
    setLocation(parentDimension.width-textDimension.width,0);
    
    this.addComponentListener(new ComponentListener(){
      public void componentHidden(ComponentEvent e){
         // Hiding this window from the menu or any other route also closes the panel's section
         // window.
         isosurfaceValuePanel.closeSectionAssignWindow();  
      }
      public void componentResized(ComponentEvent e){}
      public void componentMoved(ComponentEvent e){}
      public void componentShown(ComponentEvent e){}
    });
      
  }
  
  /**
   * IsosurfaceValuePanelオブジェクトの取得
   * @return IsosurfaceValuePanelオブジェクト
   */
  public IsosurfaceValuePanel getIsosurfaceValuePanel()
  {
    return(isosurfaceValuePanel);
  }
}
