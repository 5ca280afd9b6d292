/*
 * Edits a colour palette that dispflag chooses: file, chain, DNA or fragment colours. Each entry
 * gets a button painted in its colour. Clicking a button opens a colour chooser, and the new
 * colour is kept only on the button, which is recorded as pending. Apply writes the pending
 * colours into colorData and redraws through the viewer. The close item in the file menu puts the
 * stored colours back on the pending buttons and hides the window.
 */
package QuavoRia.Viewer;

import QuavoRia.Common.BaseWindow;
import QuavoRia.Common.ColorData;
import QuavoRia.Common.Constants;
import QuavoRia.Common.ResidueInfoTable;
import QuavoRia.Tool.MyButton;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JColorChooser;
import javax.swing.JMenuItem;

public class FilePreferenceWindow extends BaseWindow {

    private MyButton[] buttons;
    /**
     * Buttons recoloured since the last apply or close; clicking one button twice adds it twice.
     */
    private Vector modifyButtons = new Vector();
    private ColorData[] colorData;
    private QuavoRiaViewer viewer;
    /**
     * Fixed when the window is built, so later calls that repaint the buttons loop over this many
     * entries.
     */
    private int size;

    static class fileListener extends AbstractAction {

        private final FilePreferenceWindow owner;

        fileListener(FilePreferenceWindow frame) {
            this.owner = frame;
        }

	public void actionPerformed(ActionEvent e) {
	    JMenuItem item = (JMenuItem)e.getSource();
	    String action = item.getActionCommand();
	    String[] mnemonic = MyResourceBundle.getResourceStringsWithoutSeparator("FilePreferenceWindow.fileMenu");
	    char key = action.charAt(0);
	    // Only a command whose first character matches the mnemonic of the first menu entry closes
	    // the window.
	    if (owner.getNemonic(mnemonic[0]) == key) {
		owner.closeProcess();
		owner.setVisible(false);
	    }
        }

    }

    public void closeProcess(){
	for (int i = 0; i < modifyButtons.size(); i++) {
	    MyButton b = (MyButton)modifyButtons.get(i);
	    // A button's position in buttons is also its index in colorData, so the colour it had
	    // before editing can be found and put back.
	    int num = Arrays.asList(buttons).indexOf(b);
	    b.setBackground(colorData[num].color.get());
	    b.setForeground(getLabelColor(colorData[num].color.get()));
	}
	// Emptied so that a later apply cannot commit colours that were just reverted.
	modifyButtons.removeAllElements();
    }

    static class buttonListener extends AbstractAction {

        private final FilePreferenceWindow owner;

        buttonListener(FilePreferenceWindow frame) {
            this.owner = frame;
        }

	public void actionPerformed(ActionEvent e) {
	    MyButton button = (MyButton)e.getSource();
	    button.getText();
	    Color c;
	    // The chooser returns null on cancel, and in that case the button is neither changed nor
	    // recorded.
	    if ((c = JColorChooser.showDialog(button,
					      "Color",
					      button.getBackground())) != null) {
		button.setBackground(c);
		button.setForeground(owner.getLabelColor(c));
		owner.modifyButtons.add(button);
	    }
        }

    }

    static class applyListener extends AbstractAction {

        private final FilePreferenceWindow owner;

        applyListener(FilePreferenceWindow frame) {
            this.owner = frame;
        }

	public void actionPerformed(ActionEvent e) {

	    for (int i = 0; i < owner.modifyButtons.size(); i++) {
		MyButton b = (MyButton)owner.modifyButtons.get(i);
		String text = b.getText();

		Color c = b.getBackground();
		// The DNA labels map to fixed slots: A goes to 0, G to 1, C to 2 and T to 3.
		if (text.equals("A")) {
		    owner.colorData[0].setColor(c);
		} else if (text.equals("G")) {
		    owner.colorData[1].setColor(c);
		} else if (text.equals("C")) {
		    owner.colorData[2].setColor(c);
		} else if (text.equals("T")) {
		    owner.colorData[3].setColor(c);
		} else {
		    // Any other label is a 1-based number, so button "3" writes colorData[2].
		    int num = Integer.parseInt(text) - 1;
		    owner.colorData[num].setColor(c);
		}
	    }

	    // The wait cursor covers the redraw that shows the new colours.
	    owner.setWaitCursor();
	    owner.viewer.displayMoNode();
	    owner.setDefaultCursor();

	    // Clearing the list here stops a later close from undoing colours that are already
	    // applied.
	    owner.modifyButtons.removeAllElements();
        }

    }

    public FilePreferenceWindow(QuavoRiaViewer frame,
				int dispflag) {

	super(MyResourceBundle.getResourceString("FilePreferenceWindow.Title"));

	viewer = frame;

	getContentPane().remove(messagePanel);

	// 0 selects file colours, 1 chain colours and 5 DNA colours; any other value falls back to
	// fragment colours.
	if (dispflag == 0) {
	    setTitle(MyResourceBundle.getResourceString("FilePreferenceWindow.Title"));
	    // The array that DisplayPreference holds is used as it is, so apply updates the very
	    // entries it holds.
	    colorData = DisplayPreference.fileColor;
	} else if (dispflag == 1) {
	    setTitle(MyResourceBundle.getResourceString("ChainPreferenceWindow.Title"));
	    colorData = DisplayPreference.chainColor;
	} else if (dispflag == 5) {
	    setTitle(MyResourceBundle.getResourceString("DNAPreferenceWindow.Title"));
	    colorData = new ColorData[Constants.DNA_NAME.length];
	    for (int i = 0; i < Constants.DNA_NAME.length; i++) {
		// DNA colours are looked up by name in ResidueInfoTable, one entry for each DNA_NAME.
		colorData[i] = (ColorData)ResidueInfoTable.get(Constants.DNA_NAME[i]);
	    }
	} else {
	    setTitle(MyResourceBundle.getResourceString("FragmentPreferenceWindow.Title"));
	    colorData = DisplayPreference.fragmentColor;
	}

	size = colorData.length;
	buttons = new MyButton[size];

	getJMenuBar().add(addMenuItem("FilePreferenceWindow.fileMenuTitle",
				      "FilePreferenceWindow.fileMenu",
				      new fileListener(this)));

	MyPanel fileMainPanel = new MyPanel(new GridLayout(0, 1));
	buttonListener filebl = new buttonListener(this);
	for (int i = 0; i < size; i++) {
	    String text;
	    if (dispflag == 5) {
		text = Constants.DNA_NAME[i];
	    } else {
		// Numbered labels start at 1, which applyListener undoes by subtracting 1.
		text = Integer.toString(i+1);
	    }
	    MyButton b = new MyButton(text);
	    buttons[i] = b;
	    b.addActionListener(filebl);
	    b.setBackground(colorData[i].color.get());
	    b.setForeground(getLabelColor(colorData[i].color.get()));
	    fileMainPanel.add(b);
	}

	MyPanel fileButtonPanel = new MyPanel(new FlowLayout(FlowLayout.CENTER));
	MyButton b = new MyButton(MyResourceBundle.getResourceString("apply"));
	fileButtonPanel.add(b);
	b.addActionListener(new applyListener(this));

	mainPanel.setLayout(new BorderLayout());
	mainPanel.add(fileMainPanel, BorderLayout.CENTER);
	mainPanel.add(fileButtonPanel, BorderLayout.SOUTH);

	Dimension d2 = Toolkit.getDefaultToolkit().getScreenSize();
	if (d2.width > 2000) {
	    d2.width = d2.width / 2;
        }
	if (dispflag == 5) {// DNA
	    // The window sits 240 left of the screen's right edge (halved above 2000), so x is 1680 on
	    // a 1920-wide screen; the DNA list is shorter, so its window is shorter too.
	    setBounds(d2.width - 240, 350, 210, 205);
	} else {
	    setBounds(d2.width - 240, 350, 210, 320);
	}
    }

    /**
     * Replaces the palette and repaints every button from it; cd must hold at least size entries,
     * and pending buttons stay recorded.
     */
    public void setPreference(ColorData[] cd) {
	colorData = cd;
	for (int i = 0; i < size; i++) {
	    buttons[i].setBackground(colorData[i].color.get());
	    buttons[i].setForeground(getLabelColor(colorData[i].color.get()));
	}
    }

    /**
     * Reloads the DNA colours from ResidueInfoTable into the current array and repaints the
     * buttons to match.
     */
    public void setPreferenceDNA() {
	for (int i = 0; i < Constants.DNA_NAME.length; i++) {
	    colorData[i] = (ColorData)ResidueInfoTable.get(Constants.DNA_NAME[i]);
	    buttons[i].setBackground(colorData[i].color.get());
	    buttons[i].setForeground(getLabelColor(colorData[i].color.get()));
	}
    }

}
