package QuavoRia.Viewer;

import QuavoRia.QuavoRiaFile.CheckPointFile;
import QuavoRia.Common.BaseDialog;
import QuavoRia.Common.BaseWindow;
import QuavoRia.Common.Constants;
import QuavoRia.Display.ColorMap;
import QuavoRia.Structure.SceneViewer;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Vector;
import javax.media.j3d.Switch;
import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

public class QuavoRiaViewer extends BaseWindow {

	private JTabbedPane treeTabPanel;
	private SceneViewer sceneViewer;

	// 読み込まれた MO ファイルのリスト
	private Vector fileList = new Vector();
	// for display
	private QuavoRiaViewer me;
	private Switch moRootNode;
	private int moModel = 1;
	private int moColor = 1;
	private int selectionMode = 3;
	private boolean[] displayResidueColor = new boolean[Constants.RESIDUE_NAME.length];

	private TranslateWindow translateWindow;
	private PeriodicWindow periodicWindow = null;

	static class viewpointListener extends AbstractAction {
		private final QuavoRiaViewer outer;
		viewpointListener(QuavoRiaViewer outer) {
			this.outer = outer;
		}
		public void actionPerformed(ActionEvent e) {
			String nemonicS = ((JMenuItem)e.getSource()).getActionCommand();
			String[] str = MyResourceBundle.getResourceStringsWithoutSeparator("QuavoRiaViewer.viewpointMenu");
			// The first character of the action command is the menu mnemonic. It is matched
			// against the resource entries in order, so the order of those entries fixes which
			// action runs. An empty command throws.
			char nemonic = nemonicS.charAt(0);
			if (outer.getNemonic(str[0]) == nemonic) {
				outer.sceneViewer.setViewPoint("front");
			} else if (outer.getNemonic(str[1]) == nemonic) {
				outer.sceneViewer.setViewPoint("back");
			} else if (outer.getNemonic(str[2]) == nemonic) {
				outer.sceneViewer.setViewPoint("left");
			} else if (outer.getNemonic(str[3]) == nemonic) {
				outer.sceneViewer.setViewPoint("right");
			} else if (outer.getNemonic(str[4]) == nemonic) {
				outer.sceneViewer.setViewPoint("top");
			} else if (outer.getNemonic(str[5]) == nemonic) {
				outer.sceneViewer.setViewPoint("bottom");
			} else if (outer.getNemonic(str[6]) == nemonic) {
				outer.sceneViewer.setViewPoint("rotate_x");
			} else if (outer.getNemonic(str[7]) == nemonic) {
				outer.sceneViewer.setViewPoint("rotate_y");
			} else if (outer.getNemonic(str[8]) == nemonic) {
				outer.sceneViewer.setViewPoint("rotate_z");
			} else if (outer.getNemonic(str[9]) == nemonic) {
				// The translate window is created once and reused. The periodic window below is
				// built anew each time, and only when a file is loaded.
				if (outer.translateWindow == null) {
					// 画面を平行移動させるためのウィンドウ
					outer.translateWindow = new TranslateWindow(outer.me);
				}
				outer.translateWindow.setVisible(true);
			} else if (outer.getNemonic(str[10]) == nemonic) {
				// 周期境界条件
				if (outer.fileList.size() > 0) {
					outer.periodicWindow = new PeriodicWindow(outer.me, outer.fileList);
					outer.periodicWindow.setVisible(true);
				}
			}
		}
	}

	static class modelListener extends AbstractAction {
		private final QuavoRiaViewer outer;
		modelListener(QuavoRiaViewer outer) {
			this.outer = outer;
		}
		public void actionPerformed(ActionEvent e) {
			String nemonicS = ((JMenuItem)e.getSource()).getActionCommand();
			String[] str = MyResourceBundle.getResourceStringsWithoutSeparator("QuavoRiaViewer.modelMenu");
			char nemonic = nemonicS.charAt(0);
			if (outer.getNemonic(str[0]) == nemonic) {
				outer.moModel = 1;
			} else if (outer.getNemonic(str[1]) == nemonic) {
				outer.moModel = 2;
			} else if (outer.getNemonic(str[2]) == nemonic) {
				outer.moModel = 3;
			} else if (outer.getNemonic(str[3]) == nemonic) {
				outer.moModel = 4;
			} else if (outer.getNemonic(str[4]) == nemonic) {
				outer.moModel = 5;
			} else if (outer.getNemonic(str[5]) == nemonic) {
				outer.moModel = 6;
			} else if (outer.getNemonic(str[6]) == nemonic) {
				outer.moModel = 7;
			} else if (outer.getNemonic(str[7]) == nemonic) {
				outer.moModel = 8;
			} else if (outer.getNemonic(str[8]) == nemonic) {
				outer.moModel = 9;
			} else if (outer.getNemonic(str[9]) == nemonic) {
				outer.moModel = 10;
			}


			// While the periodic window is showing, only its canvas is redrawn. The main scene
			// node is rebuilt only otherwise.
			if ((outer.periodicWindow != null) && outer.periodicWindow.isVisible()) {
				outer.periodicWindow.redrawCanvas();
			} else {
				outer.setWaitCursor();
				outer.moRootNode = outer.createStructureNode();
				outer.sceneViewer.replaceMoNode(outer.moRootNode);
				outer.setDefaultCursor();
			}
		}
	}

	static class colorListener extends AbstractAction {
		private final QuavoRiaViewer outer;
		colorListener(QuavoRiaViewer outer) {
			this.outer = outer;
		}
		public void actionPerformed(ActionEvent e) {
			String nemonicS = ((JMenuItem)e.getSource()).getActionCommand();
			String[] str = MyResourceBundle.getResourceStringsWithoutSeparator("QuavoRiaViewer.colorMenu");
			char nemonic = nemonicS.charAt(0);
			// Per-file tab colors only apply while moColor is 7, so leaving that mode resets every
			// tab title to black first. Choosing 7 again repaints them below.
			if (outer.moColor == 7) {
				// ファイルごとの色を解除
				for (int i = 0; i < outer.treeTabPanel.getTabCount(); i++) {
					outer.treeTabPanel.setForegroundAt(i, Color.black);
				}
			}

			if (outer.getNemonic(str[0]) == nemonic) {
				outer.moColor = 1;
			} else if (outer.getNemonic(str[1]) == nemonic) {
				outer.moColor = 2;
			} else if (outer.getNemonic(str[2]) == nemonic) {
				outer.moColor = 3;
			} else if (outer.getNemonic(str[3]) == nemonic) {
				outer.moColor = 4;
				int i = outer.treeTabPanel.getSelectedIndex();
				// With no tab selected this returns before any redraw, but moColor has already
				// been set to 4.
				if (i == -1) {
					return;
				}
				TreePanel tp = (TreePanel)outer.treeTabPanel.getComponentAt(i);
				FileItem item = tp.fileItem;
				// Only type 5 items hold a CheckPointFile, and the cast below depends on this
				// check.
				if (item.type != 5) {
					outer.addMessageln("This file have no charge data.");
					return;
				}
				CheckPointFile chk = (CheckPointFile)item.file;
				float min = 0.0f;
				float max = 0.0f;
				// Both display bounds at 0 means no range has been chosen yet, so the dialog opens
				// with -0.5 to 0.5.
				if (chk.displayMullikenMinValue == 0.0f && chk.displayMullikenMaxValue == 0.0f) {
					min = -0.5f;
					max = 0.5f;
				} else {
					min = chk.displayMullikenMinValue;
					max = chk.displayMullikenMaxValue;
				}

				// 電荷値表示色の表示・設定ダイアログを表示する
				MullikenValuePanel mullikenColorPanel = new MullikenValuePanel(min, max);
				BaseDialog dlg = new BaseDialog(outer.me, mullikenColorPanel, MyResourceBundle.getResourceString("MullikenValueDialog.Title"));
				dlg.setVisible(true);
				MullikenValuePanel panel = (MullikenValuePanel)dlg.getPanel();
				// A null panel means the dialog was dismissed. This returns without redrawing and
				// leaves the stored range unchanged.
				if (panel == null) {
					return;
				}

				float[] value = panel.getValue();
				min = value[0];
				max = value[1];
				// If the dialog returns 0 and 0, the file's own Mulliken min and max are used
				// instead.
				if (min == 0.0f && max == 0.0f) {
					min = chk.mullikenMinValue;
					max = chk.mullikenMaxValue;
				}
				chk.displayMullikenMinValue = min;
				chk.displayMullikenMaxValue = max;
				chk.colorMap = new ColorMap(min, max, 0);
			} else if (outer.getNemonic(str[4]) == nemonic) {
				outer.moColor = 5;
			} else if (outer.getNemonic(str[5]) == nemonic) {
				outer.moColor = 6;
			} else if (outer.getNemonic(str[6]) == nemonic) {
				outer.moColor = 7;
				for (int i = 0; i < outer.treeTabPanel.getTabCount(); i++) {
					// Colors cycle by tab index. For example, with 3 preference colors, tab 4 gets
					// color 1.
					outer.treeTabPanel.setForegroundAt(i, DisplayPreference.fileColor[i % DisplayPreference.fileColor.length].color.get());
				}
			}


			if ((outer.periodicWindow != null) && outer.periodicWindow.isVisible()) {
				outer.periodicWindow.redrawCanvas();
			} else {
				outer.setWaitCursor();
				outer.moRootNode = outer.createStructureNode();
				outer.sceneViewer.replaceMoNode(outer.moRootNode);
				outer.setDefaultCursor();
			}
		}
	}
	static class residueColorListener extends AbstractAction {
		private final QuavoRiaViewer outer;
		residueColorListener(QuavoRiaViewer outer) {
			this.outer = outer;
		}
		public void actionPerformed(ActionEvent e) {
			String nemonicS = ((JMenuItem)e.getSource()).getActionCommand();
			String[] str = MyResourceBundle.getResourceStringsWithoutSeparator("QuavoRiaViewer.residueColorMenu");
			char nemonic = nemonicS.charAt(0);
			// The first entry selects moColor 2, the same mode as the second color menu entry.
			if (outer.getNemonic(str[0]) == nemonic) {
				outer.moColor = 2;
			} else if (outer.getNemonic(str[1]) == nemonic) {
				outer.moColor = 8;
			} else if (outer.getNemonic(str[2]) == nemonic) {
				outer.moColor = 9;
			} else if (outer.getNemonic(str[3]) == nemonic) {
				outer.moColor = 10;
			} else if (outer.getNemonic(str[4]) == nemonic) {
				// 残基色の表示・設定ダイアログを表示する
				BaseDialog dlg = new BaseDialog(outer.me, new DisplayResiduePanel(outer.displayResidueColor), MyResourceBundle.getResourceString("DisplayResidueColorDialog.Title"));
				dlg.setVisible(true);
				DisplayResiduePanel panel = (DisplayResiduePanel)dlg.getPanel();
				if (panel != null) {
					outer.moColor = 11;

					boolean[] value = panel.getValue();
					// The values are copied into the existing array rather than replacing it, so
					// the array given to later dialogs stays the same object. The returned array
					// must not be longer than it.
					for (int i = 0; i < value.length; i++) {
						outer.displayResidueColor[i] = value[i];
					}
				}
			}
			// The scene is always rebuilt here, even when nothing matched or the dialog was
			// dismissed.
			outer.setWaitCursor();
			outer.moRootNode = outer.createStructureNode();
			outer.sceneViewer.replaceMoNode(outer.moRootNode);
			outer.setDefaultCursor();
		}
	}

	static class selectionListener extends AbstractAction {
		private final QuavoRiaViewer outer;
		selectionListener(QuavoRiaViewer outer) {
			this.outer = outer;
		}
		/**
		 * This only changes the selection mode; nothing is redrawn.
		 */
		public void actionPerformed(ActionEvent e) {
			String nemonicS = ((JMenuItem)e.getSource()).getActionCommand();
			String[] str = MyResourceBundle.getResourceStringsWithoutSeparator("QuavoRiaViewer.selectionMenu");
			char nemonic = nemonicS.charAt(0);
			if (outer.getNemonic(str[0]) == nemonic) {
				outer.selectionMode = 3;
			} else if (outer.getNemonic(str[1]) == nemonic) {
				outer.selectionMode = 2;
			}
		}
	}


}
