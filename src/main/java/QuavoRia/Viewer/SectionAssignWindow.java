/*
 * Window holding a SectionAssignPanel for one file's section display, with the file name shown in
 * the title. The first file-menu entry calls undisplaySectionNode and then hides the window.
 * undisplaySectionNode detaches the file's section root node, turns off child 0 of every Switch
 * under it, and passes the node back to the viewer.
 */
package QuavoRia.Viewer;

import QuavoRia.Common.BaseWindow;
import QuavoRia.Display.IsosurfaceValue;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.BitSet;

import javax.media.j3d.Switch;
import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

/**
 * セクション選択ウィンドウクラス
 * 
 */
public class SectionAssignWindow extends BaseWindow {
	private QuavoRiaViewer viewer;
	private FileItem fileItem;
	private SectionAssignPanel sectionAssignPanel;

	/**
	 * コンストラクタ
	 * 
	 * @param viewer
	 * @param fileItem
	 * @param value
	 */
	public SectionAssignWindow(QuavoRiaViewer viewer, FileItem fileItem,
			IsosurfaceValue value) {
		// Builds a title of the form "Title(filename)" from the resource string and the file name.
		super(new StringBuffer().append(MyResourceBundle
				.getResourceString("SectionAssignWindow.Title")).append("(")
				.append(fileItem.filename).append(")").toString());
		this.viewer = viewer;
		this.fileItem = fileItem;
		getContentPane().remove(messagePanel);
		getJMenuBar().add(
				addMenuItem("SectionAssignWindow.fileMenuTitle",
						"SectionAssignWindow.fileMenu",
						new fileListener(this)));

		// The panel receives the same viewer and file item, plus the isosurface value given to
		// this window.
		sectionAssignPanel = new SectionAssignPanel(viewer, fileItem, value);
		mainPanel.add(sectionAssignPanel);

		pack();
		Dimension size = getSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		if (screenSize.width > 2000)
			screenSize.width = screenSize.width / 2;
		// Places the window's bottom-right corner at the screen's bottom-right corner, with the
		// screen width halved when wider than 2000 pixels.
		setLocation(screenSize.width - size.width, screenSize.height - size.height);
	}

	/*
	 * ファイルメニューのリスナー
	 */
	static class fileListener extends AbstractAction {
		private final SectionAssignWindow window;

		fileListener(final SectionAssignWindow window) {
			this.window = window;
		}

		public void actionPerformed(final ActionEvent e) {
			String resources[], com = ((JMenuItem) (e.getSource()))
					.getActionCommand();

			resources = MyResourceBundle
					.getResourceStringsWithoutSeparator("SectionAssignWindow.fileMenu");

			char nemonic = com.charAt(0);
			if (window.getNemonic(resources[0]) == nemonic) {
				window.undisplaySectionNode();
				window.setVisible(false);
			}
		}
	}

	/**
	 * セクションノードを非表示にして貼り替える。
	 * 
	 */
	public void undisplaySectionNode() {
		// セクションノードの取り外し
		fileItem.sectionFileRootNode.detach();
		// セクションノードの表示状態を設定
		for (int i = 0; i < fileItem.sectionFileRootNode.numChildren(); i++) {
			// Every child of the root is cast to Switch. Clearing bit 0 hides only the first child
			// of each switch and leaves the other bits as they were; the changes are made while
			// the root is detached from the scene graph.
			Switch sw = (Switch) fileItem.sectionFileRootNode.getChild(i);

			BitSet mask = sw.getChildMask();
			mask.set(0, 1, false);
			sw.setChildMask(mask);
		}
		// The same root node, now with its changed masks, is handed to the viewer to be attached
		// again.
		viewer.addSectionFileRootNode(fileItem.sectionFileRootNode);
	}

	/**
	 * セクションパネルの取得
	 * 
	 * @return セクションパネル
	 */
	public SectionAssignPanel getSectionAssignPanel() {
		return sectionAssignPanel;
	}

	public static void main(String args[]) {
		SectionAssignWindow app = new SectionAssignWindow(null, null, null);
		app.setVisible(true);
		app.setMain();
	}
}
