/*
 * Shows the fragment assignment panel in its own window near the top right of the screen, and
 * passes atom, highlight and parameter calls straight to that panel. The file menu only hides the
 * window. A component listener ties the panel's boundary display to visibility: each time the
 * window is shown, the panel reloads its file item and builds boundary nodes, and each time it is
 * hidden, the panel deletes them.
 */
package QuavoRia.Viewer;

import QuavoRia.QuavoRiaFile.AjfFile;
import QuavoRia.Common.AtomData;
import QuavoRia.Common.BaseWindow;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

public class FragmentAssignWindow extends BaseWindow{
    private QuavoRiaViewer viewer;	        // viewer

    private FileItem fileItem;			    // FileItem

    private FragmentAssignPanel assignPanel;
    
    /**
     * Handles the file menu by comparing the first character of the item's action command with the
     * mnemonic of the first entry in the resource list. On a match the window is hidden, which in
     * turn fires componentHidden below. Any other command does nothing here.
     */
    static class fileListener extends AbstractAction {
        private final FragmentAssignWindow window;
        fileListener(FragmentAssignWindow window){
            this.window = window;
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            String cmdString = ((JMenuItem)e.getSource()).getActionCommand();

            String[] s = MyResourceBundle.
                              getResourceStringsWithoutSeparator(
                                 "FragmentAssignWindow.fileMenu");
            char cmd = cmdString.charAt(0);

            if(window.getNemonic(s[0]) == cmd){
                window.setVisible(false);
            }
        }
    }

    /**
     * ウィンドウを作成する.
     * @param viewer QuavoRiaViewer
     */
    public FragmentAssignWindow(QuavoRiaViewer viewer){
        super(MyResourceBundle.
                       getResourceString("FragmentAssignWindow.Title"));

        // viewer
        this.viewer = viewer;

        // メッセージパネルをはずす
        getContentPane().remove(messagePanel);

        // メニュー
        getJMenuBar().add(
               addMenuItem("FragmentAssignWindow.fileMenuTitle",
                           "FragmentAssignWindow.fileMenu",
				           new fileListener(this)));

        // 分子-レシピのパネル
        assignPanel = new FragmentAssignPanel(viewer);

        // パネル
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(assignPanel,BorderLayout.CENTER);

        // pack
        pack();

	    // 位置調整
        Dimension size = getSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Screens wider than 2000 pixels are treated as half width, so the window's right edge
        // meets the middle of the screen. For a 2560-wide screen and a 400-wide window, x = 1280 -
        // 400 = 880; on a 1920-wide screen, x = 1920 - 400 = 1520.
        if(screenSize.width > 2000) screenSize.width /= 2;
        screenSize.width -= size.width;
        // The window is placed at the top edge, with 10 pixels added to its packed height.
        setBounds(screenSize.width,0,size.width,size.height+10);

        // 状態によって色の処理をする.
        addComponentListener(new ComponentListener(){
			@Override
            public void componentHidden(ComponentEvent e){
                // 分子の色に戻す.
                assignPanel.deleteBoundaryNode();
            }
			@Override
            public void componentResized(ComponentEvent e){}
			@Override
            public void componentMoved(ComponentEvent e){}
			@Override
            public void componentShown(ComponentEvent e){
                // Boundaryの色の処理をする
                assignPanel.setFileItem();
                assignPanel.createBoundaryNode();
            }
        });
    }

    /**
     * アトムを設定する. 
     * @param ad AtomData
     */
    public void setAtom(AtomData ad){
        assignPanel.setAtom(ad);
    }

    /**
     * 分子-フラグメントテーブルの境界に識別色を設定する.
     * @param ad AtomData
     */
    public void highlightBounbary(AtomData ad){
        assignPanel.highlightBounbary(ad);
    }

    /**
     * パラメータを設定する. 
     * @param afs AjfFile
     * @return SUCCESS
     */
    public boolean setParameter(AjfFile afs){
        // Returns whatever the panel reports after reading its parameters from afs.
        return assignPanel.setParameter(afs);
    }

    /**
     * パラメータをファイルに書き込む. 
     * @param afs AjfFile
     */
    public void getParameter(AjfFile afs){
        assignPanel.getParameter(afs);
    }

    /**
     * テストする. 
     */
    public static void main(String args[]){
        // Test entry: the window is built with a null viewer, which is handed on to the panel as
        // is.
        FragmentAssignWindow win = 
              new FragmentAssignWindow((QuavoRiaViewer)null);
        win.setVisible(true);
        win.setMain();
    }
}
