/*
 * Builds a seven-row form for choosing density grid files, each with a weighting coefficient.
 * Every row's button opens one shared file chooser and writes the selected path into that row's
 * text field. Callers read the result through getFilenames and getCoefficients, which return
 * arrays indexed by the same row numbers.
 */
package QuavoRia.Viewer;

import QuavoRia.Tool.ExampleFileFilter;
import QuavoRia.Tool.GridBagLayoutPanel;
import QuavoRia.Tool.MyButton;
import QuavoRia.Tool.MyLabel;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public class DifferenceFilePanel extends GridBagLayoutPanel {
    /**
     * Row count; the field initializers below size their arrays from it, so it must be declared
     * before them.
     */
    private int num = 7;
    private JTextField[] fileText = new JTextField[num];
    private JTextField[] coefficientText = new JTextField[num];
    private JFileChooser openFileChooser;
    
    /**
     * Each instance remembers which row it serves, so the one shared chooser can fill the right
     * text field; as a nested class it can reach the panel's private fields.
     */
    static class openListener extends AbstractAction {
	int no;
	private final DifferenceFilePanel panel;
        public openListener(DifferenceFilePanel panel, int no) {
	    this.panel = panel;
            this.no = no;
        }
        public void actionPerformed(ActionEvent e) {
	    int status = panel.openFileChooser.showOpenDialog(null);
	    
            // Cancelling or closing the dialog leaves the row's path unchanged.
            if (status == JFileChooser.APPROVE_OPTION) {
		String filename = panel.openFileChooser.getSelectedFile().getPath();
		panel.fileText[no].setText(filename);
            }
        }
    }
    public DifferenceFilePanel() {
	ExampleFileFilter eff = new ExampleFileFilter("den", "Grid file(Density)");
	openFileChooser = new JFileChooser(".");
	openFileChooser.getFileFilter();
	openFileChooser.addChoosableFileFilter(eff);
	openFileChooser.setPreferredSize(new Dimension(500, 500));
	
	MyButton[] fileButton = new MyButton[num];
	
	for(int i = 0; i < num; i++) {
	    fileButton[i] = new MyButton(MyResourceBundle.getResourceString("file"));
	    fileButton[i].addActionListener(new openListener(this, i));
	    fileText[i] = new JTextField(20);
	    // Coefficients start at "1", so an untouched row carries a weight of one.
	    coefficientText[i] = new JTextField("1", 5);
	    
	    layoutObject(new MyLabel(MyResourceBundle.getResourceString("file") + (1 + i)),
			 0, i, 5, 1, 1.0, 0.0);
	    layoutObject(coefficientText[i], 5, i, 5, 1, 1.0, 0.0);
	    layoutObject(fileText[i], 10, i, 5, 1, 1.0, 0.0);
	    layoutObject(fileButton[i], 15, i, 5, 1, 1.0, 0.0);
	}
    }
    
    public String[] getFilenames() {
	String[] filenames = new String[num];
	
	for(int i = 0; i < num; i++) {
	    // Empty rows yield an empty string, so the array always holds seven entries in row order.
	    filenames[i] = fileText[i].getText().trim();
	}
	
	return filenames;
    }
    public float[] getCoefficients() {
	float[] coefficients = new float[num];
	String text;
	
	for(int i = 0; i < num; i++) {
	    text = coefficientText[i].getText().trim();
	    
	    // an empty field defaults to a coefficient of 1
	    if(text.length() > 0) {
		// Text that is not a number makes Float.parseFloat throw NumberFormatException, which
		// reaches the caller.
		coefficients[i] = Float.parseFloat(text);
	    } else {
		coefficients[i] = 1.0f;
	    }
	}
	
	return coefficients;
    }
}
