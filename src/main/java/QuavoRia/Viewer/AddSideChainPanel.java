/*
 * Same form and script flow as the hydrogen panel, gathering reduce options and input and output
 * paths, but it writes goAddS.bat or goAddS and starts an ExecAddSideChain built from the viewer.
 * conform() chooses the script format from os.name, writes the file in the working directory,
 * marks the shell version executable, then launches the worker thread. setFilename prefills the
 * paths, and the getters read the fields at the moment the script is built.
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

public class AddSideChainPanel extends GridBagLayoutPanel {

    /**
     * Read only when conform() assembles the command; an empty path field yields an empty quoted
     * argument such as '' in the shell script.
     */
    private JTextField optionsText, inputFileText, outputFileText;
    private QuavoRiaViewer viewer;

    public AddSideChainPanel(QuavoRiaViewer parent){
        this.viewer = parent;
     
        setBorder(new TitledBorder(MyResourceBundle.getResourceString("AddSideChainPanel.title")));

        // Make LabelPanel
        MyLabel optionsLabel = new MyLabel(MyResourceBundle.getResourceString("AddSideChainPanel.options"));
        layoutObject(optionsLabel, 0, 0, 5, 1, 1.0, 0.0);

        MyLabel inputFileLabel = new MyLabel(MyResourceBundle.getResourceString("AddSideChainPanel.inputFile"));
        layoutObject(inputFileLabel, 0, 1, 5, 1, 1.0, 0.0);

        MyLabel outputFileLabel = new MyLabel(MyResourceBundle.getResourceString("AddSideChainPanel.outputFile"));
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

        MyButton inputFileButton  = new MyButton(MyResourceBundle.getResourceString("AddSideChainPanel.file"));
        MyButton outputFileButton = new MyButton(MyResourceBundle.getResourceString("AddSideChainPanel.file"));
        layoutObject(inputFileButton, 15, 1, 10, 1, 1.0, 0.0);
        layoutObject(outputFileButton, 15, 2, 10, 1, 1.0, 0.0);

        // Shared by both file buttons and rooted at the working directory, so the second dialog
        // reopens in the folder last visited.
        final JFileChooser fc = new JFileChooser(".");

        String[] pdb = {"pdb", "ent"};
        ExampleFileFilter filter = new ExampleFileFilter(pdb, "PDB file");
        // Adding a choosable filter also makes it the current one, hence the save and restore that
        // keeps the default filter selected with PDB (.pdb, .ent) offered as an option.
        FileFilter fff = fc.getFileFilter();
        fc.addChoosableFileFilter(filter);
        fc.setFileFilter(fff);
        fc.setPreferredSize(new Dimension(500, 500));  
        
        // ActionListener
        inputFileButton.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent evt){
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
     * Returns true once the script exists and the thread has started, so the outcome of reduce is
     * not reflected; any exception, such as an unwritable working directory, is reported through
     * the viewer and yields false.
     */
    public boolean conform(){
        try { 
            ExecAddSideChain eas = new ExecAddSideChain( viewer );

            String os = System.getProperty( "os.name" );
            // Both script variants run the same reduce program named here.
            String cmd = "reduce";
            // Windows gets a .bat with quoted paths; other systems get a sh-style script with
            // single-quoted paths.
            if( os.indexOf( "Windows" ) != -1 ){
                // Relative path: written to, and overwritten in, the working directory.
                FileOutputStream fos = new FileOutputStream( "goAddS.bat" );
                PrintStream go = new PrintStream( fos );
                // Example: options -q, input a b.pdb and output c.pdb give the line reduce -q "a
                // b.pdb" > "c.pdb"; options stay unquoted so several flags pass through.
                String str =
                    cmd+" "+this.getOptions()+
                    " \""+this.getInputFile()+"\" > \""+this.getOutputFile()+"\"\n";
                go.print( str );
                go.print( "@echo end reduce\n" );
                go.print( "@echo Please input exit\n" );
                go.close();
                fos.close();
            }
            else{
                FileOutputStream fos = new FileOutputStream( "goAddS" );
                PrintStream go = new PrintStream( fos );
                String str =
                    cmd+" "+this.getOptions()+
                    " '"+this.getInputFile().replace("'", "'\\''")+"'"+
                    " > '"+this.getOutputFile().replace("'", "'\\''")+"'\n";
                go.print( str );
                go.print( "echo end reduce\n" );
                go.print( "echo Please hit return key\n" );
                // Blocks on a line of input so the script pauses after reduce ends.
                go.print("read a\n");
                go.close();
                fos.close();
                // Makes goAddS executable, and this runs before the worker thread starts.
                String[] command = {"chmod", "755", "goAddS"};
                ExecCommand.exec( command, true );
            }
            new Thread( eas ).start();
        }
        catch(Exception e){
            viewer.addMessageln("Exec addsidechain failed !! \n" + e.getMessage() );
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
