/*
 * Shows one color button each for the density, moMinus and moPlus settings, each edited through a
 * color chooser. Edited buttons are queued in modifyButtons. Apply copies each queued button's
 * color into the Color3f objects taken from DisplayPreference and redraws. The first file menu
 * entry instead restores the queued buttons' colors before hiding the window. setPreference
 * re-reads the DisplayPreference colors and repaints the buttons.
 */
package QuavoRia.Viewer;

import QuavoRia.Common.BaseWindow;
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
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.vecmath.Color3f;

public class IsoPreferenceWindow extends BaseWindow {

	private MyButton[] buttons;
	/**
	 * Buttons whose color was picked but not yet applied. A button picked twice appears twice, and
	 * both entries carry the same background.
	 */
	private Vector modifyButtons=new Vector();
	/**
	 * Holds the same Color3f objects as DisplayPreference, not copies, so set() in applyListener
	 * changes the shared preference colors directly.
	 */
	private Color3f[] colorData;
	private int size=3;
	private QuavoRiaViewer viewer;

	public IsoPreferenceWindow(QuavoRiaViewer viewer) {
		super(MyResourceBundle.getResourceString("IsoPreferenceWindow.Title"));
		this.viewer=viewer;
		// The message panel from BaseWindow is removed, so only the color grid and apply button
		// show.
		getContentPane().remove(messagePanel);
		buttons=new MyButton[size];
		colorData=new Color3f[size];
		String[] buttonText=new String[size];
		colorData[0] = DisplayPreference.densityColor;
		buttonText[0]=MyResourceBundle.getResourceString("IsoPreferenceWindow.density");
		colorData[1] = DisplayPreference.moMinusColor;
		buttonText[1]=MyResourceBundle.getResourceString("IsoPreferenceWindow.moMinus");
		colorData[2] = DisplayPreference.moPlusColor;
		buttonText[2]=MyResourceBundle.getResourceString("IsoPreferenceWindow.moPlus");

		getJMenuBar().add(addMenuItem("IsoPreferenceWindow.fileMenuTitle","IsoPreferenceWindow.fileMenu",new fileListener(this)));

		MyPanel buttonsPanel=new MyPanel(new GridLayout(0,2));
		for(int i=0;i<size;i++){
			buttonsPanel.add(new JLabel(buttonText[i]));
			MyButton b=new MyButton();
			buttonListener listener = new buttonListener(this);
			// The action command stores the button's index into colorData. closeProcess and
			// applyListener parse it back to find the matching color.
			b.setActionCommand(Integer.toString(i));
			buttons[i]=b;
			b.addActionListener(listener);
			b.setBackground(colorData[i].get());
			buttonsPanel.add(b);
		}

		MyPanel okApply =new MyPanel(new FlowLayout(FlowLayout.CENTER));
		MyButton apply=new MyButton(MyResourceBundle.getResourceString("apply"));
		okApply.add(apply);
		apply.addActionListener(new applyListener(this));

		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(buttonsPanel,BorderLayout.CENTER);
		mainPanel.add(okApply,BorderLayout.SOUTH);
		pack();
		//Setup Position
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Screens wider than 2000 pixels are treated as half width. At 2560 the window lands at x
		// 1280-240=1040; at 1920 it lands at x 1680.
		if (screenSize.width > 2000) {
			screenSize.width /= 2;
		}
		setBounds(screenSize.width - 240, 350, 210, 180);

	}

	static class fileListener extends AbstractAction{
		private final IsoPreferenceWindow window;
		fileListener(IsoPreferenceWindow window) {this.window = window;}

		public void actionPerformed(ActionEvent e){
			JMenuItem b = (JMenuItem)e.getSource();
			String command = b.getActionCommand();
			String[] fileCommand = MyResourceBundle.getResourceStringsWithoutSeparator(
					"IsoPreferenceWindow.fileMenu");
			char nemonic = command.charAt(0);
			if(window.getNemonic(fileCommand[0]) == nemonic ){
				window.closeProcess();
				window.setVisible(false);
			}

		}
	}
	/**
	 * Reverts every unapplied button to its stored color and empties the queue, so a later apply
	 * sees no stale edits.
	 */
	public void closeProcess(){
		//setBackground Default Color;
		MyButton current;
		for(int i=0;i<modifyButtons.size();i++){
			current=(MyButton)modifyButtons.get(i);
			int index=Integer.parseInt(current.getActionCommand());
			current.setBackground(colorData[index].get());
		}
		modifyButtons.removeAllElements();
	}
	static class buttonListener extends AbstractAction{
		private final IsoPreferenceWindow window;
		buttonListener(IsoPreferenceWindow window) {this.window = window;}

		public void actionPerformed(ActionEvent e){
			MyButton b=(MyButton)e.getSource();

			Color xbg;
			//Get New Color
			if((xbg=JColorChooser.showDialog(b,"Color",b.getBackground()))!=null){
				b.setBackground(xbg);
				window.modifyButtons.add(b);
			}
		}
	}

	static class applyListener extends AbstractAction{
		private final IsoPreferenceWindow window;
		applyListener(IsoPreferenceWindow window) {this.window = window;}

		public void actionPerformed(ActionEvent e){
			MyButton current;
			for(int i=0;i<window.modifyButtons.size();i++){
				current=(MyButton)window.modifyButtons.get(i);
				String text=current.getActionCommand();
				Color co=current.getBackground();
				int index=Integer.parseInt(text);
				window.colorData[index].set(co);
				// The redraw runs once per queued button, after that button's color is stored.
				window.setWaitCursor();
				window.viewer.displayMoNode();
				window.setDefaultCursor();
			}
			window.modifyButtons.removeAllElements();
		}
	}

	/**
	 * Replaces the stored references with whatever DisplayPreference now holds. Queued edits stay
	 * in modifyButtons.
	 */
	public void setPreference(){
		colorData[0] = DisplayPreference.densityColor;
		colorData[1] = DisplayPreference.moMinusColor;
		colorData[2] = DisplayPreference.moPlusColor;
		for(int i=0;i<size;i++){
			buttons[i].setBackground(colorData[i].get());
		}
	}



}
