/*
 * Builds a scrollable list with one row per FileItem: a check box labelled with the file name and,
 * for some types, a "Value" button, or else a blank label of the same size. Each Value button
 * carries its row index as its action command, and one shared listener turns that index back into
 * the item and opens the window that fits its type. getValue copies the check box states back into
 * the same FileItem objects. setDialog must be called before a Value button for type 3 or 10 is
 * pressed, because those branches hide that window.
 */
package QuavoRia.Viewer;

import QuavoRia.QuavoRiaFile.TrajectoryFile;
import QuavoRia.Common.MOL2File;
import QuavoRia.Tool.MyButton;
import QuavoRia.Tool.MyCheckBox;
import QuavoRia.Tool.MyLabel;
import QuavoRia.Tool.MyPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.vecmath.Color3f;

public class FileListPanel extends MyPanel {

    public Object file;
    public String filename;
    public int type;

    /**
     * Holds the same FileItem objects as the incoming list, and row i here matches checkBoxes[i].
     */
    public FileItem[] fileItems;
    public MyCheckBox[] checkBoxes;
    public Color3f[] color;
    private QuavoRiaViewer viewer;
    /**
     * The window hidden before an MO graph window opens; it stays null until setDialog is called.
     */
    private Window dialog;

    public FileListPanel(QuavoRiaViewer frame, Vector list) {

	this.viewer = frame;

	setLayout(new BorderLayout());

	MyPanel panel = new MyPanel(new GridLayout(0, 1));

	JScrollPane sp = new JScrollPane(panel,
                                         ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                         ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	add(sp, BorderLayout.CENTER);

	MyPanel[] panels = new MyPanel[list.size()];
	fileItems = new FileItem[list.size()];
        checkBoxes = new MyCheckBox[list.size()];
	color = new Color3f[list.size()];

	for (int i = 0; i < list.size(); i++) {

	    FileItem fi = (FileItem)list.get(i);
            fileItems[i] = fi;

	    panels[i] = new MyPanel();

	    // This local copy shadows the field, so adding the suffix below changes only the label,
	    // not fi.filename.
	    String filename = fi.filename;
	    // type 6: MOL2 file
	    if (fi.type == 6) {
		MOL2File mol2props = (MOL2File)fi.file;
		// A MOL2 item with gridFile 1 gets a suffix, so "a.mol2" is shown as "a.mol2 (grid file)".
		if (mol2props.gridFile == 1) {
		    filename = filename.concat(" (grid file)");
		}
	    }

	    checkBoxes[i] = new MyCheckBox(filename);
	    checkBoxes[i].setPreferredSize(new Dimension(250, 28));
	    // Each box starts from the item's current visible flag, so reopening the list shows the
	    // present state.
	    checkBoxes[i].setSelected(fi.visible);
	    panels[i].add(checkBoxes[i]);

	    // only these file types get a "Value" button
	    if (fi.type != 0 &&
		fi.type != 1 &&
		fi.type != 3 &&
		fi.type != 2 &&
		fi.type != 12 && 
		fi.type != 8 &&
		fi.type != 9 &&
		fi.type != 10 &&
		fi.type != 13 &&
		fi.type != 14) {
		// The blank label is the same size as a button, so the check boxes line up in every row.
		MyLabel l = new MyLabel();
		l.setPreferredSize(new Dimension(70, 28));
		panels[i].add(l);
	    } else {
		MyButton b = new MyButton("Value");
		// The row index becomes the command, so the third row's button carries "2".
		b.setActionCommand(Integer.toString(i));
		b.setPreferredSize(new Dimension(70, 28));
		b.addActionListener(new valueListener());
		panels[i].add(b);
	    }

	    panel.add(panels[i]);
	}

    }

    private class valueListener implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    // The index is parsed back from the command, so one listener instance can serve every row.
	    int action_index = Integer.parseInt(((MyButton)e.getSource()).getActionCommand());
	    if (fileItems[action_index].type == 3) {
		// The window holding the list (FileListWindow) is hidden while the MO window is shown.
		dialog.setVisible(false);
		MoGraphWindow w = new MoGraphWindow(viewer, fileItems[action_index]);
		viewer.setMoGraphWindow(w);
		w.setVisible(true);
	    } else if (fileItems[action_index].type == 10) {
		dialog.setVisible(false);
		MoGraphWindow w = new MoGraphWindow(viewer, fileItems[action_index]);
		viewer.setMoGraphWindow(w);
		w.setVisible(true);
	    } else if (fileItems[action_index].type == 12) {
		// Unlike types 3 and 10, this branch leaves the list window open.
		fileItems[action_index].electricFieldAssignWindow.setVisible(true);
	    } else if (fileItems[action_index].type == 13) {
		TrajectoryFile traj = (TrajectoryFile)fileItems[action_index].file;
		traj.getTrajectoryControlWindow().setVisible(true);
	    } else {
		// Types 0, 1, 2, 8, 9 and 14 reach this branch and open the isosurface value window.
		fileItems[action_index].isosurfaceValueWindow.setVisible(true);
	    }
	}
    }
    
    /**
     * Writes each check box state into its item and returns the same array, so the caller sees the
     * list's own objects changed; an empty list gives an empty array.
     */
    public FileItem[] getValue() {
	for (int i = 0; i < checkBoxes.length; i++) {
	    fileItems[i].visible = checkBoxes[i].isSelected();
	}
	return fileItems;
    }

    public void setDialog(Window dialog) {
	this.dialog = dialog;
    }

}
