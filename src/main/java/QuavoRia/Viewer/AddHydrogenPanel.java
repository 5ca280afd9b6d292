/*
 * Collects reduce options plus input and output paths in a Swing form, then turns them into a
 * one-shot script. conform() picks a Windows batch file or a POSIX shell script by the os.name
 * property, writes it into the working directory, and makes the shell version executable with
 * chmod. Only then does it start an ExecAddHydrogen, built from the viewer, on a new thread.
 * setFilename prefills both path fields, and the getters read the fields live when the script is
 * written, so edits made after a prefill are what get used.
 */
package QuavoRia.Viewer;

import QuavoRia.Tool.ExampleFileFilter;
import QuavoRia.Tool.ExecCommand;
import QuavoRia.Tool.GridBagLayoutPanel;
import QuavoRia.Tool.MyButton;
import QuavoRia.Tool.MyLabel;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

public class AddHydrogenPanel extends GridBagLayoutPanel{
    
    /**
     * Free-text fields read only when conform() builds the script; nothing checks that the paths
     * exist or that the options parse.
     */
    private JTextField optionsText, inputFileText, outputFileText;
    private QuavoRiaViewer viewer;
    
    public AddHydrogenPanel(QuavoRiaViewer parent){
        this.viewer = parent;
        
        setBorder(new TitledBorder(MyResourceBundle.getResourceString("AddHydrogenPanel.title")));

        // Make LabelPanel
        MyLabel optionsLabel = new MyLabel(MyResourceBundle.getResourceString("AddHydrogenPanel.options"));
        layoutObject(optionsLabel, 0, 0, 5, 1, 1.0, 0.0);

        MyLabel inputFileLabel = new MyLabel(MyResourceBundle.getResourceString("AddHydrogenPanel.inputFile"));
        layoutObject(inputFileLabel, 0, 1, 5, 1, 1.0, 0.0);

        MyLabel outputFileLabel = new MyLabel(MyResourceBundle.getResourceString("AddHydrogenPanel.outputFile"));
        layoutObject(outputFileLabel, 0, 2, 5, 1, 1.0, 0.0);

        // Make TextPanel
        optionsText = new JTextField();
        optionsText.setPreferredSize(new Dimension(300, 28));
        layoutObject(optionsText, 5, 0, 10, 1, 1.0, 0.0);

        inputFileText = new JTextField();
        inputFileText.setPreferredSize(new Dimension(300, 28));
        layoutObject(inputFileText, 5, 1, 10, 1, 1.0, 0.0);

        outputFileText = new JTextField();
        outputFileText.setPreferredSize(new Dimension(300, 28));
        layoutObject(outputFileText, 5, 2, 10, 1, 1.0, 0.0);

        MyButton inputFileButton  = new MyButton(MyResourceBundle.getResourceString("AddHydrogenPanel.file"));
        MyButton outputFileButton = new MyButton(MyResourceBundle.getResourceString("AddHydrogenPanel.file"));
        layoutObject(inputFileButton, 15, 1, 10, 1, 1.0, 0.0);
        layoutObject(outputFileButton, 15, 2, 10, 1, 1.0, 0.0);

        // One chooser serves both buttons, so the second dialog opens in whatever folder the first
        // one left it; it starts in the process working directory.
        final JFileChooser fc = new JFileChooser(".");

        String[] pdb = {"pdb", "ent"};
        ExampleFileFilter filter = new ExampleFileFilter(pdb, "PDB file");
        // addChoosableFileFilter also makes the new filter current, so the original accept-all
        // filter is saved here and restored below, leaving PDB (.pdb, .ent) as an optional choice.
        FileFilter fff = fc.getFileFilter();
        fc.addChoosableFileFilter(filter);
        fc.setFileFilter(fff);
        fc.setPreferredSize(new Dimension(500, 500));  
        
        // ActionListener
        inputFileButton.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent evt){
                    // Cancelling or closing the dialog leaves the field untouched.
                    int returnVal = fc.showOpenDialog(null);
                    if(returnVal == JFileChooser.APPROVE_OPTION)
                        inputFileText.setText(fc.getSelectedFile().getPath());
                }
            }
        );

        outputFileButton.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent evt){
                    int returnVal = fc.showOpenDialog(null);
                    if(returnVal == JFileChooser.APPROVE_OPTION)
                        outputFileText.setText(fc.getSelectedFile().getPath());

                }
            }
        );
    }
    
    /**
     * Returns true as soon as the script is written and the worker thread started, so true says
     * nothing about whether reduce itself succeeds; any exception on the way is logged to the
     * viewer and yields false.
     */
    public boolean conform(){
        try { 
            ExecAddHydrogen eah = new ExecAddHydrogen( viewer );
            if( System.getProperty("os.name").indexOf( "Windows" ) != -1 ){
                // Relative name, so the file lands in the working directory and is overwritten on
                // every call.
                FileOutputStream fos = new FileOutputStream( "goAddH.bat" );
                PrintStream go = new PrintStream( fos );
                // Options go in unquoted so several flags can be passed, while paths are
                // double-quoted to survive spaces, e.g. options -BUILD, input C:\my data\a.pdb and
                // output out.pdb give the line reduce -BUILD "C:\my data\a.pdb" > "out.pdb".
                String cmd =
                    "reduce "+
                    this.getOptions()+
                    " \""+this.getInputFile()+"\" > \""+
                    this.getOutputFile()+"\"\n";
                go.print( cmd );
                go.print( "@echo end reduce\n" );
                go.print( "@echo Please input exit\n" );
                go.close();
                fos.close();
            }
            else{
                FileOutputStream fos = new FileOutputStream( "goAddH" );
                PrintStream go = new PrintStream( fos );
                // Each embedded single quote is rewritten as '\'' (close quote, escaped quote,
                // reopen), so input O'Neil.pdb is written as 'O'\''Neil.pdb' and the shell still
                // sees one word.
                String cmd =
                    "reduce "+
                    this.getOptions()+
                    " '"+this.getInputFile().replace("'", "'\\''")+
                    "' > '"+
                    this.getOutputFile().replace("'", "'\\''")+"'\n";
                go.print( cmd );
                go.print( "echo end reduce\n" );
                go.print( "echo Please hit return key\n" );
                // read blocks until the user enters a line, so the script pauses after reduce
                // finishes.
                go.print("read a\n");
                go.close();
                fos.close();
                // Mode 755 sets the execute bits so the script can be run directly by its path.
                String[] command = {"chmod", "755", "goAddH"};
                ExecCommand.exec(command, true);
            }
            // Started only after the script file is fully written and closed.
            new Thread( eah ).start();
        }
        catch( Exception e ){
            viewer.addMessageln("Exec reduce failed !! \n" + e.getMessage());
            return false;
        }
        return true;
    }
    
    public void setFilename(String in, String out){
        inputFileText.setText(in);
        outputFileText.setText(out);
    }
    
    public String getOptions(){ return optionsText.getText(); }
    
    public String getInputFile(){ return inputFileText.getText(); }
    
    public String getOutputFile(){ return outputFileText.getText(); }
}
