/*
 * Wraps a FileListPanel in a window with OK and Cancel. OK hands the panel to viewer.fileListOk,
 * and Cancel only hides the window, so check box changes that were not confirmed are not applied.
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
import java.util.Vector;

import javax.swing.JPanel;

public class FileListWindow extends BaseWindow {

    public FileListWindow(final QuavoRiaViewer viewer, Vector list) {

	super(MyResourceBundle.getResourceString("FileListWindow.Title"));

	// The inherited message panel is removed, so only the list and the buttons are shown.
	getContentPane().remove(messagePanel);

	final FileListPanel fileListPanel = new FileListPanel(viewer, list);
	// Links the panel to this window, which the Value buttons for types 3 and 10 need in order to
	// hide it.
	fileListPanel.setDialog(this);

	mainPanel.setLayout(new BorderLayout());
	mainPanel.add(fileListPanel, BorderLayout.CENTER);

	JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
	MyButton b = new MyButton(MyResourceBundle.getResourceString("ok"));

	b.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    viewer.fileListOk(fileListPanel);
		}
	    });

	buttonPanel.add(b);
	b = new MyButton(MyResourceBundle.getResourceString("cancel"));

	b.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) { setVisible(false); }
	    });

	buttonPanel.add(b);
	mainPanel.add(buttonPanel, BorderLayout.SOUTH);

	// Packing first makes getSize report the size the contents need, and the placement below uses
	// it.
	pack();

	Dimension d1 = getSize();
	Dimension d2 = Toolkit.getDefaultToolkit().getScreenSize();
	// On a screen wider than 2000 the width is halved, so on a 2560-wide screen a 300-wide window
	// gets x = 1280 - 300 = 980, and y centres it vertically.
	if (d2.width > 2000) {
	    d2.width = d2.width / 2;
        }
	int x = d2.width - d1.width;
	int y = (d2.height - d1.height) / 2;
	setLocation(x, y);

    }

}
