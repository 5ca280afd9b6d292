/*
 * Shows a single label whose text comes from the resource string "ReplaceAddSideChainPanel.Title",
 * and it keeps no state.
 */
package QuavoRia.Viewer;

import QuavoRia.Tool.MyLabel;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyResourceBundle;

public class ReplaceAddSideChainPanel extends MyPanel {
	public ReplaceAddSideChainPanel() {
		MyLabel label;

		label = new MyLabel(MyResourceBundle.getResourceString("ReplaceAddSideChainPanel.Title"));
		add(label);
	}
}
