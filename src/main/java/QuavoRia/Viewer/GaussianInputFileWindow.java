/*
 * Wraps the Gaussian input panel in a window whose file menu opens a gjf file into the panel,
 * saves the panel's fields to a file, or hides the window. Loading builds a GaussianInputFile from
 * the chosen path and hands it to the panel. Saving builds an empty one, fills it from the panel
 * and writes it out. Failures in either direction are reported in an error dialog rather than
 * thrown to the caller.
 */
package QuavoRia.Viewer;

import QuavoRia.Common.BaseWindow;
import QuavoRia.Common.GaussianInputFile;
import QuavoRia.Common.PdbFile;
import QuavoRia.Tool.ExampleFileFilter;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class GaussianInputFileWindow extends BaseWindow{
    private JFileChooser openFileChooser;		// Gaussian Input File読み込み
    private JFileChooser saveFileChooser;		// Gaussian Input File保存

    // Gaussian Input Fileパネル
    private GaussianInputFilePanel gifFilePanel;

    /**
     * Picks the action by comparing the first character of the menu item's action command with the
     * mnemonics of the first three resource entries, in the order open, save, exit. A cancelled
     * dialog does nothing.
     */
    static class fileListener extends AbstractAction {
        private final GaussianInputFileWindow window;
        fileListener(GaussianInputFileWindow window){
            this.window = window;
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            String cmdString = ((JMenuItem)e.getSource()).getActionCommand();

            String[] s = MyResourceBundle.
			                  getResourceStringsWithoutSeparator(
						             "GaussianInputFileWindow.fileMenu");
            char cmd = cmdString.charAt(0);

            if(window.getNemonic(s[0]) == cmd){
            	// ファイルを開く
			    int ret = window.openFileChooser.showOpenDialog(null);
                if(ret == JFileChooser.APPROVE_OPTION){
                	String filename = 
                		    window.openFileChooser.getSelectedFile().getPath();
					window.openFile(filename);
				}
            }else if(window.getNemonic(s[1]) == cmd){
            	// ファイルを保存する
			    int ret = window.saveFileChooser.showSaveDialog(null);
                if(ret == JFileChooser.APPROVE_OPTION){
                	String filename = 
                		    window.saveFileChooser.getSelectedFile().getPath();
					// ".gjf" is added only when the file name contains no dot. For example,
					// "dir.v1/mol" is saved as "dir.v1/mol.gjf".
					if(window.saveFileChooser.getSelectedFile().getName().lastIndexOf(".") == -1) filename = filename+".gjf";
					window.saveFile(filename);
				}
            }else if(window.getNemonic(s[2]) == cmd){
            	// 終了
                window.setVisible(false);
            }
        }
    }

    /**
     * Gaussian Input Fileウィンドウを作成する.
     */
    public GaussianInputFileWindow(){
        super(MyResourceBundle.
                       getResourceString("GaussianInputFileWindow.Title"));

        // Gaussian Input Fileファイル入力のJFileChooserを作成
        ExampleFileFilter filter = new ExampleFileFilter("gjf",
			                                        "Gaussian input file");

        openFileChooser = new JFileChooser(".");
        // The all-files filter is selected again after the gjf filter is added, so each dialog
        // opens showing every file. Both choosers share the same gjf filter object.
        FileFilter ff = openFileChooser.getFileFilter();
        openFileChooser.addChoosableFileFilter(filter);
        openFileChooser.setFileFilter(ff);
        openFileChooser.setPreferredSize(new Dimension(500,500));

		saveFileChooser = new JFileChooser(".");
		FileFilter ff2 = saveFileChooser.getFileFilter();
		saveFileChooser.addChoosableFileFilter(filter);
		saveFileChooser.setFileFilter(ff2);
		saveFileChooser.setPreferredSize(new Dimension(500,500));

        // メッセージパネルをはずす
        getContentPane().remove(messagePanel);

        // メニュー
        getJMenuBar().add(
               addMenuItem("GaussianInputFileWindow.fileMenuTitle",
                           "GaussianInputFileWindow.fileMenu",
				           new fileListener(this)));

        // Gaussian Input Fileパネル
        gifFilePanel = new GaussianInputFilePanel();

        // パネル
        mainPanel.add(gifFilePanel);

        // pack
        pack();
    }

    /**
     * Gaussian Input Fileを入力する. 
     * @param fileName ファイル名
     */
    private void openFile(String fileName){
		// ファイルを読み込む
		try {
			// Any exception raised while reading or filling the panel is caught below and shown
			// with the file name and its message.
			GaussianInputFile gif = new GaussianInputFile(fileName);
			gifFilePanel.setParameter(gif);
		}catch(Exception e){
	        JOptionPane.showMessageDialog(
	            this,"Gaussian Input File load error ("
	                +fileName+").\n"+
	                e.getMessage(),"Error message",
	                JOptionPane.ERROR_MESSAGE);
		}
    }

    /**
     * Gaussian Input Fileを保存する.
     * @param gifFilename Gaussian Input File名
     */
    private void saveFile(String gifFilename){
		// The file object is filled from the panel before the try block, so only errors raised
		// while writing reach the dialog.
		GaussianInputFile gif = new GaussianInputFile();
		gifFilePanel.setParameterToFile(gif);

		try {
			gif.saveFile(gifFilename);
		}catch(Exception e){
	        JOptionPane.showMessageDialog(
	            this,"Gaussian Input File save error ("
	                +gifFilename+").\n"+
	                e.getMessage(),
                    "Error message",JOptionPane.ERROR_MESSAGE);
		}
    }

    /**
     * 分子情報を設定する. 
     * @param pdbFile PdbFile
     */
    public void setMolecule(PdbFile pdbFile){
    	// Passes a PDB file to the panel, which replaces the molecule text and shows the file's
    	// name.
    	gifFilePanel.setMolecule(pdbFile);
    }

    /**
     * テストする. 
     */
    static public void main(String args[]){
        // Test entry that opens the window on its own.
        new GaussianInputFileWindow().setVisible(true);
    }
}
