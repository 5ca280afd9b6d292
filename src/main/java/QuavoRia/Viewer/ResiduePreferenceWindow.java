/*
 * Window with one button per residue, each colored with that residue's color from
 * ResidueInfoTable, where the user can pick and apply new colors. buttonListener opens a color
 * chooser and records changed buttons in modifyButtons. applyListener writes each recorded
 * button's color into the table's ColorData and asks the viewer to redraw. Closing through the
 * file menu instead restores the recorded buttons from the table, discarding picks not yet
 * applied. Every listener maps a button to its residue by parsing the index stored as its action
 * command.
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
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JColorChooser;
import javax.swing.JMenuItem;

/**
 * アミノ酸の色の設定ウィンドウ
 * 
 */
public class ResiduePreferenceWindow extends BaseWindow {
	/**
	 * Indexed in the same order as Constants.RESIDUE_FULL_NAME and RESIDUE_NAME.
	 */
	private MyButton buttons[];
	/**
	 * Buttons whose color was picked but not yet applied; a button picked twice is listed twice,
	 * and both apply and close empty the list.
	 */
	private Vector modifyButtons = new Vector(); // 色を変更したボタン
	private QuavoRiaViewer viewer;
	private int size;

	/**
	 * コンストラクタ
	 */
	public ResiduePreferenceWindow(QuavoRiaViewer viewer) {
		super(MyResourceBundle.getResourceString("ResiduePreferenceWindow.Title"));
		this.viewer = viewer;
		getContentPane().remove(messagePanel);

		size = Constants.RESIDUE_FULL_NAME.length;
		buttons = new MyButton[size];

		// MenuBar
		getJMenuBar().add(
				addMenuItem("ResiduePreferenceWindow.fileMenuTitle",
						"ResiduePreferenceWindow.fileMenu", new fileListener(
								this)));

		// Button
		MyPanel buttonPanel = new MyPanel(new GridLayout(0, 2));
		MyButton button;
		ColorData ai;
		Color color;
		buttonListener listener = new buttonListener(this);

		for (int i = 0; i < size; i++) {
			buttons[i] = button = new MyButton(Constants.RESIDUE_FULL_NAME[i]);
			button.addActionListener(listener);
			// The index stored as the action command is how listeners find the button's entry in
			// RESIDUE_NAME.
			button.setActionCommand(Integer.toString(i));
			ai = (ColorData) ResidueInfoTable.get(Constants.RESIDUE_NAME[i]);
			// A residue with no table entry is shown in the "OTHER" color.
			if (ai == null)
				ai = (ColorData) ResidueInfoTable.get("OTHER");

			color = ai.color.get();
			button.setBackground(color);
			button.setForeground(getLabelColor(color));

			buttonPanel.add(button);
		}

		// ApplyButton
		MyPanel applyPanel = new MyPanel(new FlowLayout(FlowLayout.CENTER));

		button = new MyButton(MyResourceBundle.getResourceString("apply"));
		applyPanel.add(button);
		button.addActionListener(new applyListener(this));

		// size と location
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(buttonPanel, BorderLayout.CENTER);
		mainPanel.add(applyPanel, BorderLayout.SOUTH);

		pack();

		// This local Dimension shadows the int field size. The window's left edge is placed 410
		// pixels in from the screen width, which is halved when wider than 2000 pixels; for
		// example a width of 2560 becomes 1280, giving x = 870.
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		if (size.width > 2000)
			size.width = size.width / 2;
		setBounds(size.width - 410, 350, 400, 400);
	}

	/*
	 * ファイルメニューのリスナー
	 */
	static class fileListener extends AbstractAction {
		private final ResiduePreferenceWindow window;

		fileListener(final ResiduePreferenceWindow window) {
			this.window = window;
		}

		public void actionPerformed(final ActionEvent e) {
			String resources[], com = ((JMenuItem) (e.getSource()))
					.getActionCommand();

			resources = MyResourceBundle
					.getResourceStringsWithoutSeparator("ResiduePreferenceWindow.fileMenu");

			// Compares the first character of the item's action command with the mnemonic of the
			// first file-menu entry; on a match, unapplied picks are reverted and the window is
			// hidden.
			char nemonic = com.charAt(0);
			if (window.getNemonic(resources[0]) == nemonic) {
				window.closeProcess();
				window.setVisible(false);
			}
		}
	}

	/**
	 * Repaints each modified button from the color currently stored in the table, then empties the
	 * list, so picks that were never applied are lost.
	 */
	public void closeProcess() {
		MyButton button;
		ColorData ai;
		Color color;

		for (int i = 0; i < modifyButtons.size(); i++) {
			button = (MyButton) modifyButtons.get(i);
			int index = Integer.parseInt(button.getActionCommand());
			// The last index always maps to "OTHER", and every lower index maps to its own residue
			// name; the constructor, by contrast, falls back to "OTHER" only when the lookup
			// returns null.
			if (index < Constants.RESIDUE_NAME.length - 1) {
				ai = (ColorData) ResidueInfoTable
						.get(Constants.RESIDUE_NAME[index]);
			} else {
				ai = (ColorData) ResidueInfoTable.get("OTHER");
			}
			color = ai.color.get();
			button.setBackground(color);
			button.setForeground(getLabelColor(color));
		}
		modifyButtons.removeAllElements();
	}

	/*
	 * ボタンのリスナー
	 */
	static class buttonListener extends AbstractAction {
		private final ResiduePreferenceWindow window;

		buttonListener(final ResiduePreferenceWindow window) {
			this.window = window;
		}

		public void actionPerformed(final ActionEvent e) {
			MyButton button = (MyButton) (e.getSource());
			ColorData ai;

			int index = Integer.parseInt(button.getActionCommand());
			if (index < Constants.RESIDUE_NAME.length - 1) {
				ai = (ColorData) ResidueInfoTable
						.get(Constants.RESIDUE_NAME[index]);
			} else {
				ai = (ColorData) ResidueInfoTable.get("OTHER");
			}
			Color color;
			// showDialog returns null when the user cancels, in which case the button keeps its
			// color and is not recorded.
			color = JColorChooser.showDialog(button, "Color", ai.color.get());
			if (color != null) {
				button.setBackground(color);
				button.setForeground(window.getLabelColor(color));

				window.modifyButtons.add(button);
			}
		}
	}

	/*
	 * 適用ボタンのリスナー
	 */
	static class applyListener extends AbstractAction {
		private final ResiduePreferenceWindow window;

		applyListener(final ResiduePreferenceWindow window) {
			this.window = window;
		}

		public void actionPerformed(final ActionEvent e) {
			MyButton button;
			ColorData ai;

			for (int i = 0; i < window.modifyButtons.size(); i++) {
				button = (MyButton) window.modifyButtons.get(i);
				int index = Integer.parseInt(button.getActionCommand());
				if (index < Constants.RESIDUE_NAME.length - 1) {
					ai = (ColorData) ResidueInfoTable
							.get(Constants.RESIDUE_NAME[index]);
				} else {
					ai = (ColorData) ResidueInfoTable.get("OTHER");
				}
				// Stores the picked color in the table, then redraws once per modified button,
				// showing the wait cursor during each redraw.
				ai.setColor(button.getBackground());
				window.setWaitCursor();
				window.viewer.displayMoNode(); // 再描画
				window.setDefaultCursor();
			}
			// Emptied so that a later apply or close does not process these buttons again.
			window.modifyButtons.removeAllElements();
		}
	}

	/**
	 * Repaints every button from the current table, using the same null-to-"OTHER" fallback as the
	 * constructor; modifyButtons is left unchanged.
	 */
	public void setPreference() {
		MyButton button;
		ColorData ai;

		for (int i = 0; i < Constants.RESIDUE_FULL_NAME.length; i++) {
			ai = (ColorData) ResidueInfoTable.get(Constants.RESIDUE_NAME[i]);
			if (ai == null)
				ai = (ColorData) ResidueInfoTable.get("OTHER");
			button = buttons[i];
			button.setBackground(ai.color.get());
			button.setForeground(getLabelColor(ai.color.get()));
		}
	}

}
