/*
 * A control window for one trajectory file item. For trajectory types 0 and 1 it shows an
 * EnergyGraphPanel in a scroll pane. It always shows a VideoControlPanel, which is also registered
 * with the file's interpolator. The menus save an animation to a directory, save the graph as an
 * image or PostScript, hide the window, switch looping, open a TrajectoryTextAssignWindow and
 * switch the graph width mode. For other types graphPanel stays null, which is why each graph
 * action checks it first.
 */
package QuavoRia.Viewer;

import QuavoRia.QuavoRiaFile.TrajectoryFile;
import QuavoRia.Common.BaseWindow;
import QuavoRia.Tool.ExampleFileFilter;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;

/**
 * TrajectoryControlWindowウインドウ
 */
public class TrajectoryControlWindow extends BaseWindow {

	public QuavoRiaViewer viewer;
	private EnergyGraphPanel graphPanel;
	private VideoControlPanel videoControlPanel;
	private TrajectoryTextAssignWindow trajectoryTextAssignWindow;
	private FileItem fileItem;
	public TrajectoryFile trajectoryFile;
	private JFileChooser saveDirChooser;
	private JFileChooser saveImageChooser;

	public TrajectoryControlWindow(QuavoRiaViewer viewer, FileItem fileItem) {

		super(MyResourceBundle.getResourceString("TrajectoryControlWindow.Title"));
		this.viewer = viewer;
		this.fileItem = fileItem;
		// fileItem.file is cast to TrajectoryFile, so the item must hold one.
		trajectoryFile = (TrajectoryFile)fileItem.file;

		getContentPane().remove(messagePanel);

		getJMenuBar().add(addMenuItem("TrajectoryControlWindow.fileMenuTitle",
			"TrajectoryControlWindow.fileMenu", new fileListener(this)));
		// The mode and width menus are check-box items; their listeners read isSelected on the
		// clicked item.
		getJMenuBar().add(addCheckBoxMenuItem("TrajectoryControlWindow.modeMenuTitle",
			"TrajectoryControlWindow.modeMenu", new modeListener(this)));
		getJMenuBar().add(addMenuItem("TrajectoryControlWindow.textMenuTitle",
			"TrajectoryControlWindow.textMenu", new textListener(this)));
		getJMenuBar().add(addCheckBoxMenuItem("TrajectoryControlWindow.widthMenuTitle",
			"TrajectoryControlWindow.widthMenu", new widthListener(this)));

		mainPanel.setLayout(new BorderLayout());

		if (trajectoryFile.type == 0 || trajectoryFile.type == 1) {
			graphPanel = new EnergyGraphPanel(trajectoryFile);
			JScrollPane jscrollpane = new JScrollPane(graphPanel,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			// The graph gets the horizontal scroll bar of its own scroll pane.
			graphPanel.setScrollBar(jscrollpane.getHorizontalScrollBar());
			mainPanel.add(jscrollpane, BorderLayout.CENTER);
		}
		videoControlPanel = new VideoControlPanel(this);
		mainPanel.add(videoControlPanel, BorderLayout.SOUTH);
		// The interpolator is given the video panel here.
		trajectoryFile.getInterpolator().setVideoControlPanel(videoControlPanel);

		pack();

		// テキスト入力ウインドウを作成
		trajectoryTextAssignWindow = new TrajectoryTextAssignWindow(viewer);

		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

		if ( d.width > 2000 ) d.width /= 2;
		if (trajectoryFile.type == 0 || trajectoryFile.type == 1) {
			int clientHeight = 0;
			// Height is 230 plus 300 per plotted series, with one series fewer when labelIndex is
			// set. For example, dataNum 3 gives 50+180+900 = 1130, or 830 with a label. The result
			// is capped at the screen height.
			if (trajectoryFile.labelIndex == -1) {
				clientHeight = 50 + 180 + 300 * (trajectoryFile.dataNum);
			}
			else {
				clientHeight = 50 + 180 + 300 * (trajectoryFile.dataNum - 1);
			}
			if ( d.height < clientHeight ) clientHeight = d.height;
			// The window is 300 pixels wide, flush with the right edge of the possibly halved
			// screen width.
			setBounds( d.width - 300, 0, 300, clientHeight );
		}
		else {
			// Other types have no graph, so a fixed height of 195 is used.
			setBounds(d.width - 300, 0, 300, 195);
		}

	} // End of TrajectoryControlWindow(QuavoRiaViewer, FileItem)


	static class fileListener extends AbstractAction {
		private final TrajectoryControlWindow outer;
		fileListener (TrajectoryControlWindow pnl) {
			outer=pnl;
		}

		public void actionPerformed(ActionEvent a) {
			String command = ((JMenuItem)a.getSource()).getActionCommand();
			String[] fileMenuString = MyResourceBundle.getResourceStringsWithoutSeparator("TrajectoryControlWindow.fileMenu");
			char c = command.charAt(0);
			if (outer.getNemonic(fileMenuString[0]) == c) {
				// アニメーションファイルの保存
				if (outer.saveDirChooser == null) {
					// The chooser is created on first use and kept, so later saves reopen in the
					// last directory.
					outer.saveDirChooser = new JFileChooser(".");
					// preferredSizeを設定
					outer.saveDirChooser.setPreferredSize(new Dimension(500, 300));
					// Only directories can be chosen; VideoControlPanel writes the animation into
					// the chosen one.
					outer.saveDirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				}

				int returnVal = outer.saveDirChooser.showSaveDialog(outer.videoControlPanel);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File dir = outer.saveDirChooser.getSelectedFile();
					outer.videoControlPanel.createAnimationFile(dir);
				}
			}
			else if (outer.getNemonic(fileMenuString[1]) == c) {
				// グラフ画像の保存
				if (outer.saveImageChooser == null) {
					// Created on first use. The image and PostScript filters are added, but the
					// default filter is selected again afterwards.
					outer.saveImageChooser = new JFileChooser(".");
					// preferredSizeを設定
					outer.saveImageChooser.setPreferredSize(new Dimension(500, 500));
					String[] exts0 = new String[] { "jpg", "png" };
					ExampleFileFilter filter0 = new ExampleFileFilter( exts0, "Image file" );
					String[] exts1 = new String[] { "eps", "ps" };
					ExampleFileFilter filter1 = new ExampleFileFilter( exts1, "Postscript file" );
					FileFilter IdFilter = outer.saveImageChooser.getFileFilter();
					outer.saveImageChooser.addChoosableFileFilter(filter0);
					outer.saveImageChooser.addChoosableFileFilter(filter1);
					outer.saveImageChooser.setFileFilter(IdFilter);
				}

				int returnVal = outer.saveImageChooser.showSaveDialog(outer.graphPanel);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File file = outer.saveImageChooser.getSelectedFile();
					String fileName = file.getPath();
					int dotIndex = file.getName().lastIndexOf(".");
					// With no dot, lastIndexOf gives -1 and this yields the whole name; the block
					// below then replaces it with "jpg".
					String extension = file.getName().substring(dotIndex + 1);

					// 拡張子がついていない場合にはとりあえず jpg のファイルを作成する
					if (dotIndex == -1) {
						// A name without a dot gets ".jpg": "energy" becomes "energy.jpg", and
						// file is rebuilt so ImageIO writes to the new path.
						extension = "jpg";
						fileName = fileName.concat("." + extension);
						file = new File(fileName);
					}

					// With no graph, as for types other than 0 and 1, only an error message is
					// shown.
					if (outer.graphPanel == null) {
						JOptionPane.showMessageDialog(outer, "output imagefile failed!!");
					}
					else if (extension.equals("eps") || extension.equals("ps")) {
						outer.graphPanel.outputPsFile(fileName);
					}
					else if (extension.equals("jpg") || extension.equals("jpeg")
						|| extension.equals("png")) {
						try {
							// Failures, including ImageIO.write returning false, are reported to
							// the user.
							if (!ImageIO.write(outer.graphPanel.createImage(), extension, file)) {
								JOptionPane.showMessageDialog(outer, "output imagefile failed!!");
							}
						}
						catch (Exception e) {
							// The failure is both printed to standard output and shown in a
							// dialog.
							System.out.println("output imagefile failed!!");
							JOptionPane.showMessageDialog(outer, "output imagefile failed!!");
						}
					}
				}
			}
			else if (outer.getNemonic(fileMenuString[2]) == c) {
				outer.setVisible(false);
			}
		}
	}


	static class modeListener extends AbstractAction {
		private final TrajectoryControlWindow outer;
		modeListener (TrajectoryControlWindow pnl) {
			outer=pnl;
		}
		public void actionPerformed(ActionEvent a) {
			JMenuItem item = (JMenuItem)a.getSource();

			// 繰り返しモードの設定
			if (item.isSelected()) {
				// The video panel's loop count is -1 while the item is checked and 1 when it is
				// unchecked.
				outer.videoControlPanel.setLoopCount(-1);
			}
			else {
				outer.videoControlPanel.setLoopCount(1);
			}
		}
	}

	static class textListener extends AbstractAction {
		private final TrajectoryControlWindow outer;
		textListener (TrajectoryControlWindow pnl) {
			outer=pnl;
		}

		public void actionPerformed(ActionEvent a) {
			String command = ((JMenuItem)a.getSource()).getActionCommand();
			String[] fileMenuString = MyResourceBundle.getResourceStringsWithoutSeparator("TrajectoryControlWindow.textMenu");
			char c = command.charAt(0);
			// Only the first text menu item is handled; it shows the window built in the
			// constructor.
			if (outer.getNemonic(fileMenuString[0]) == c) {
				// テキスト書き込みウインドウの表示
				outer.trajectoryTextAssignWindow.setVisible(true);
			}
		}
	}

	static class widthListener extends AbstractAction {
		private final TrajectoryControlWindow outer;
		widthListener (TrajectoryControlWindow pnl) {
			outer=pnl;
		}

		public void actionPerformed(ActionEvent a) {
			JMenuItem item = (JMenuItem)a.getSource();

			// グラフの幅表示モードの設定
			if (outer.graphPanel == null) {
				// Without a graph the check box still toggles, but nothing changes.
				return;
			}
			if (item.isSelected()) {
				// Width mode 1 when checked, 0 otherwise; applies only when graphPanel exists,
				// so types 0 and 1 only.
				outer.graphPanel.setWidthMode( 1 );
			}
			else {
				outer.graphPanel.setWidthMode( 0 );
			}
		}
	}

	public VideoControlPanel getVideoControlPanel() {
		return videoControlPanel;
	}

	// 現在のステップをグラフに設定する
	public void drawCurrentStepGraph(int step) {
		// Nothing happens for trajectory types without a graph.
		if (graphPanel != null) {
			graphPanel.setCurrentStep(step);
		}
	}

	public TrajectoryTextAssignWindow getTrajectoryTextAssignWindow() {
		return trajectoryTextAssignWindow;
	}

	public static void main(String arg[]) {
		TrajectoryControlWindow tw = new TrajectoryControlWindow(null, null);
		tw.setVisible(true);
		tw.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}
}
