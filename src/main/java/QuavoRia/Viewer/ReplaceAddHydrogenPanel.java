/*
 * Shows a single label whose text comes from the resource string "ReplaceAddHydrogenPanel.Title",
 * and it keeps no state.
 */
package QuavoRia.Viewer;

import QuavoRia.Tool.MyLabel;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyResourceBundle;

public class ReplaceAddHydrogenPanel extends MyPanel {
	public ReplaceAddHydrogenPanel() {
		MyLabel label;

		label = new MyLabel(MyResourceBundle
				.getResourceString("ReplaceAddHydrogenPanel.Title"));
		add(label);
	}
}
