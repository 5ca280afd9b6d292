/*
 * A Swing panel for editing a list of 3D text entries. The input fields (text, font, style, size,
 * color, x/y position) build Text3DData objects, which go into text3DDataVector and the JList
 * model together and are passed to the viewer through add3DText, modify3DText and delete3DText.
 * Selecting a list row reloads the fields through setGUI. setNewTextPosition updates the entry
 * found by its TransformGroup, and setText swaps in a whole new set. List indices are used
 * directly on the vector, so the vector and the list model must hold the same objects in the same
 * order.
 */
package QuavoRia.Viewer;

import QuavoRia.Tool.GridBagLayoutPanel;
import QuavoRia.Tool.MyButton;
import QuavoRia.Tool.MyComboBox;
import QuavoRia.Tool.MyLabel;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.media.j3d.TransformGroup;
import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JColorChooser;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 3D Text を設定するGUI
 */
public class TextAssignPanel extends GridBagLayoutPanel {

	private QuavoRiaViewer viewer;
	private JTextField textText;
	private JTextField sizeText;
	private JTextField xText;
	private JTextField yText;
	private MyComboBox fontComboBox;
	private MyComboBox styleComboBox;
	private JList textList;
	private DefaultListModel listModel;
	private MyButton colorButton;
	/**
	 * Color used by the next add or modify. The color chooser changes it, and setGUI overwrites it
	 * with the selected entry's color.
	 */
	private Color color = Color.red;

	/**
	 * Parallel to styleId: combo index i selects styleId[i], so "Bold Italic" at index 3 maps to
	 * Font.BOLD+Font.ITALIC, which is 1+2 = 3.
	 */
	private final String[] styleList = {"Plain", "Bold", "Italic", "Bold Italic"};
	private final int[] styleId = {Font.PLAIN, Font.BOLD, Font.ITALIC, Font.BOLD+Font.ITALIC};

	/**
	 * Font family names of the local graphics environment. The font combo is built from this
	 * array, so setGUI can use an index into it as the combo index.
	 */
	private String[] fontList;
	/**
	 * Holds the entries in the same order as listModel. setText replaces this reference with the
	 * caller's vector rather than copying into it.
	 */
	public Vector text3DDataVector = new Vector();

	public TextAssignPanel(QuavoRiaViewer viewer) {
		super();
		this.viewer = viewer;
		GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
		fontList = gEnv.getAvailableFontFamilyNames();
		FlowLayout flowLeft = new FlowLayout(FlowLayout.LEFT);

		textText = new JTextField();
		textText.setPreferredSize(new Dimension(200, 28));
		// Default size and position shown before any entry is selected. The x and y defaults use
		// the same "0.00" form that setGUI writes.
		sizeText = new JTextField("100");
		sizeText.setPreferredSize(new Dimension(70, 28));
		xText = new JTextField("40.00");
		xText.setPreferredSize(new Dimension(50, 28));
		yText = new JTextField("95.00");
		yText.setPreferredSize(new Dimension(50, 28));
		fontComboBox = new MyComboBox(fontList);
		styleComboBox = new MyComboBox(styleList);
		colorButton = new MyButton();
		colorButton.setPreferredSize(new Dimension(50, 28));
		colorButton.setBackground(color);

		MyButton addButton = new MyButton(MyResourceBundle.getResourceString("TextAssignPanel.add"));
		MyButton modifyButton = new MyButton(MyResourceBundle.getResourceString("TextAssignPanel.modify"));
		MyButton deleteButton = new MyButton(MyResourceBundle.getResourceString("TextAssignPanel.delete"));
		colorButton.addActionListener(new colorListener(this));
		addButton.addActionListener(new addListener(this));
		modifyButton.addActionListener(new modifyListener(this));
		deleteButton.addActionListener(new deleteListener(this));

		listModel = new DefaultListModel(); 
		textList = new JList(listModel);
		textList.setVisibleRowCount(5);
		JScrollPane listScroller = new JScrollPane(textList);
		// listListener is an inner, non-static class because it reads textList and the vector
		// directly. The button listeners are static and reach the panel through the reference
		// passed to them.
		textList.addListSelectionListener(new listListener());

		// yp counts grid rows. The input widgets are placed at literal rows 0 to 5, which match yp
		// at each step, so adding a row means updating both values.
		int yp = 0;
		layoutObject(new MyLabel(MyResourceBundle.getResourceString("TextAssignPanel.text")), 0, yp, 5, 1, 1, 0); 
		layoutObject(textText, 5, 0, 10, 1, 1, 0); 
		yp++;
		layoutObject(new MyLabel(MyResourceBundle.getResourceString("TextAssignPanel.font")), 0, yp, 5, 1, 1, 0); 
		layoutObject(fontComboBox, 5, 1, 10, 1, 1, 0); 
		yp++;
		layoutObject(new MyLabel(MyResourceBundle.getResourceString("TextAssignPanel.style")), 0, yp, 5, 1, 1, 0); 
		layoutObject(styleComboBox, 5, 2, 10, 1, 1, 0); 
		yp++;
		MyPanel sizePanel = new MyPanel(flowLeft);
		sizePanel.add(sizeText);
		layoutObject(new MyLabel(MyResourceBundle.getResourceString("TextAssignPanel.size")), 0, yp, 5, 1, 1, 0); 
		layoutObject(sizePanel, 5, 3, 10, 1, 1, 0); 
		yp++;
		MyPanel colorPanel = new MyPanel(flowLeft);
		colorPanel.add(colorButton);
		layoutObject(new MyLabel(MyResourceBundle.getResourceString("TextAssignPanel.color")), 0, yp, 5, 1, 1, 0); 
		layoutObject(colorPanel, 5, 4, 10, 1, 1, 0); 
		yp++;

		MyPanel positionPanel = new MyPanel(flowLeft);
		positionPanel.add(new MyLabel(MyResourceBundle.getResourceString("TextAssignPanel.x")));
		positionPanel.add(xText);
		positionPanel.add(new MyLabel(MyResourceBundle.getResourceString("TextAssignPanel.y")));
		positionPanel.add(yText);

		layoutObject(new MyLabel(MyResourceBundle.getResourceString("TextAssignPanel.position")), 0, yp, 5, 1, 1, 0); 
		layoutObject(positionPanel, 5, 5, 10, 1, 1, 0); 
		yp++;

		MyPanel myPanel = new MyPanel();
		myPanel.add(addButton);
		myPanel.add(modifyButton);
		layoutObject(myPanel, 0, yp, 0, 1, 1, 0); 
		yp++;
		// The list spans five grid rows, so yp advances by 5 before the delete button row is
		// placed.
		layoutObject(listScroller, 0, yp, 0, 5, 1, 0); 
		yp += 5;

		MyPanel myPanel2 = new MyPanel();
		myPanel2.add(deleteButton);
		layoutObject(myPanel2, 0, yp, 0, 1, 1, 0); 
	}

	static class addListener extends AbstractAction {
		private final TextAssignPanel outer;
		addListener(TextAssignPanel pnl) { 
			outer = pnl; 
		}
		public void actionPerformed(ActionEvent e) {
			// A non-numeric size or position makes parseInt or parseFloat throw
			// NumberFormatException before anything is stored, so nothing is added.
			Text3DData data = new Text3DData(outer.textText.getText(),
				(String)outer.fontComboBox.getSelectedItem(),
				outer.styleId[outer.styleComboBox.getSelectedIndex()],
				Integer.parseInt(outer.sizeText.getText()),
				outer.color,
				Float.parseFloat(outer.xText.getText()),
				Float.parseFloat(outer.yText.getText()));
			// The vector and the list model get the same object at the same position, which keeps
			// the shared index valid. The viewer is told only after both are updated.
			outer.text3DDataVector.add(data);
			outer.listModel.addElement(data);
			outer.viewer.add3DText(data);
			// Selecting the new last row fires listListener, which reloads the fields from the
			// entry just added.
			outer.textList.setSelectedIndex(outer.text3DDataVector.size() - 1);
		}
	}

	static class modifyListener extends AbstractAction {
		private final TextAssignPanel outer;
		modifyListener(TextAssignPanel pnl) { 
			outer = pnl; 
		}
		public void actionPerformed(ActionEvent e) {
			// With several rows selected, getSelectedIndex gives the lowest one, so only that
			// entry is modified.
			int index = outer.textList.getSelectedIndex();
			if (index != -1) {
				Text3DData data = (Text3DData)outer.text3DDataVector.get(index);
				// All numbers are parsed before any field of data is assigned, so a parse failure
				// leaves the entry unchanged.
				int size = Integer.parseInt(outer.sizeText.getText());
				float x = Float.parseFloat(outer.xText.getText());
				float y = Float.parseFloat(outer.yText.getText());
				data.text = outer.textText.getText();
				data.font  = (String)outer.fontComboBox.getSelectedItem();
				data.style = outer.styleId[outer.styleComboBox.getSelectedIndex()];
				data.size = size;
				// new Color(int) ignores the alpha bits of getRGB, so the stored color is opaque
				// with the same red, green and blue.
				data.color = new Color(outer.color.getRGB());
				data.x = x;
				data.y = y;
				outer.viewer.modify3DText(data);
				// Clearing and then reselecting the same index produces a selection change, so
				// listListener refreshes the fields from the modified entry.
				outer.textList.clearSelection();
				outer.textList.setSelectedIndex(index);
			}
		}
	}

	static class deleteListener extends AbstractAction {
		private final TextAssignPanel outer;
		deleteListener(TextAssignPanel pnl) { 
			outer = pnl; 
		}
		public void actionPerformed(ActionEvent e) {
			// Rows are removed from the highest index down so that earlier removals don't shift
			// indices still to be handled. For example, with {1, 3} selected, row 3 is removed
			// first, then row 1.
			int[] selected = outer.textList.getSelectedIndices();
			if (selected.length != 0) {
				for(int i = selected.length - 1; i >= 0; i--) {
					// The model row is removed first. The vector is still aligned at selected[i],
					// so get and removeElementAt there reach the same entry, which is then handed
					// to the viewer.
					outer.listModel.removeElementAt(selected[i]);
					Text3DData data = (Text3DData)outer.text3DDataVector.get(selected[i]);
					outer.text3DDataVector.removeElementAt(selected[i]);
					outer.viewer.delete3DText(data);
				}
			}
		}
	}

	static class colorListener extends AbstractAction {
		private final TextAssignPanel outer;
		colorListener(TextAssignPanel pnl) { 
			outer = pnl; 
		}
		public void actionPerformed(ActionEvent e) {
			// The pressed button is both the dialog parent and the swatch that shows the chosen
			// color.
			MyButton btn = (MyButton)e.getSource();
			// キャンセル時は現在の色を保持する
			Color newColor = JColorChooser.showDialog(btn, "Color", outer.color);
			if(newColor != null) {
				outer.color = newColor;
				btn.setBackground(outer.color);
			}
		}
	}

	class listListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			// The index is -1 when the selection becomes empty, for example after a delete, and in
			// that case the fields keep their current values.
			int index = textList.getSelectedIndex();
			if (index != -1) {
				Text3DData data = (Text3DData)text3DDataVector.get(index);
				setGUI(data);
			}
		}
	}
 
	// 指定したTransformGroupに対応するTextの位置を更新する
	public void setNewTextPosition(float x, float y, TransformGroup tg) {
		// Entries are matched by reference identity of their TransformGroup; only the first match
		// is updated.
		for(int i = 0; i < text3DDataVector.size(); i++) {
			Text3DData data = (Text3DData)text3DDataVector.get(i);
			if (data.transformGroup == tg) {
				// Incoming coordinates are scaled by 100 before storing, for example x = 0.4
				// becomes 40.0, which displays as "40.00".
				data.x = x * 100;
				data.y = y * 100;
				// If row i is already selected, setSelectedIndex may not produce a selection
				// event, so setGUI is also called directly to be sure the fields show the new
				// position.
				textList.setSelectedIndex(i);
				setGUI(data);
				break;
			}
		}
	}

	/**
	 * Always keeps two decimals and at least one integer digit: 40 becomes "40.00", 0.5 becomes
	 * "0.50" and 1234.5 becomes "1234.50".
	 */
	private DecimalFormat fmt = new DecimalFormat("##0.00");
	public void setGUI(Text3DData data) {
		textText.setText(data.text);
		sizeText.setText(Integer.toString(data.size));
		xText.setText(fmt.format(data.x));
		yText.setText(fmt.format(data.y));
		// If the entry's font is not in fontList, or its style is not in styleId, the combo keeps
		// its previous selection.
		for(int i = 0; i < fontList.length; i++) {
			if(fontList[i].equals(data.font)) {
				fontComboBox.setSelectedIndex(i);
				break;
			}
		}
		for(int i = 0; i < styleId.length; i++) { 
			if(styleId[i] == data.style) {
				styleComboBox.setSelectedIndex(i);
				break;
			}
		}
		// The panel's current color becomes the entry's own Color object, so the next add starts
		// from it.
		color = data.color;
		colorButton.setBackground(color); 
	}

	// 現在表示しているTextを消して、パラメータで入力されたTextを全て描画する
	public void setText(Vector text) {
		// Every current entry is removed from the viewer, from the last one down, before the
		// vector and list model are emptied.
		for (int i = text3DDataVector.size(); i > 0; i--) {
			Text3DData data = (Text3DData)text3DDataVector.get(i - 1);
			viewer.delete3DText(data);
		}

		text3DDataVector.removeAllElements();
		listModel.removeAllElements();

		// The caller's vector becomes the panel's store, so later add, modify and delete actions
		// change that same vector.
		text3DDataVector = text;
		for (int i = 0; i < text3DDataVector.size(); i++) {
			Text3DData data = (Text3DData)text3DDataVector.get(i);
			listModel.addElement(data);
			viewer.add3DText(data);
		}

		// The first entry is selected and also pushed into the fields directly.
		textList.setSelectedIndex(0);
		setGUI((Text3DData)text3DDataVector.get(0));
	}
}
