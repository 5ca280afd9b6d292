/*
 * Lists each FileItem of a table as an unchecked check box in a scrolling single-column list.
 * getValue returns one flag per box, in table order. fileItems holds a FileItem built from each
 * table entry at the same index, so a flag's index picks out its item.
 */
package QuavoRia.Viewer;

import QuavoRia.Common.MOL2File;
import QuavoRia.Tool.MyCheckBox;
import QuavoRia.Tool.MyPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.vecmath.Color3f;

public class DeleteFileItemPanel extends MyPanel {

	public Object file;
	public String filename;
	public int type;
	public FileItem[] fileItems;
	public MyCheckBox[] checkBoxes;
	public Color3f[] color;

	public DeleteFileItemPanel(Vector fileTable) {
		setLayout(new BorderLayout());
		// With zero rows and one column, GridLayout adds a row for each check box, however many
		// there are.
		MyPanel checkBoxesPanel = new MyPanel(new GridLayout(0, 1));
		add(new JScrollPane(checkBoxesPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
		MyPanel[] labelPanel = new MyPanel[fileTable.size()];
		fileItems = new FileItem[fileTable.size()];
		checkBoxes = new MyCheckBox[fileTable.size()];
		color = new Color3f[fileTable.size()];
		for (int i = 0; i < fileTable.size(); i++) {
			FileItem fileItem = (FileItem) fileTable.get(i);
			// Index i in fileItems, checkBoxes and the table always refers to the same entry.
			fileItems[i] = new FileItem(fileItem);
			labelPanel[i] = new MyPanel();
			String filename = fileItem.filename;
			// An entry of type 6 is cast to MOL2File; a gridFile value of 1 adds " (grid file)" to
			// its label.
			if (fileItem.type == 6) {
				MOL2File mol2File = (MOL2File) fileItem.file;
				if (mol2File.gridFile == 1)
					filename = filename.concat(" (grid file)");
			}
			checkBoxes[i] = new MyCheckBox(filename);
			checkBoxes[i].setPreferredSize(new Dimension(250, 28));
			checkBoxes[i].setSelected(false);
			labelPanel[i].add(checkBoxes[i]);
			checkBoxesPanel.add(labelPanel[i]);
		}
	}

	/**
	 * The array length equals the table size given to the constructor; entry i is true when box i
	 * is checked.
	 */
	public boolean[] getValue() {
		boolean[] visibles = new boolean[checkBoxes.length];
		for (int i = 0; i < checkBoxes.length; i++)
			visibles[i] = checkBoxes[i].isSelected();
		return visibles;
	}
}
