/*
 * Receives picking results from SimplePicking: picks, highlight clears, full clears and popup
 * requests for a node.
 */
package QuavoRia.Structure;

import javax.media.j3d.Node;

public interface SimplePickingCallback {
	public void picked (int type, Node pickNode,
	 boolean controlDown, boolean shiftDown);
	public void clearHightSelection ();
	public void clear ();
	public void popupAttributeWindow (Node pickNode,
	 boolean controlDown, boolean shiftDown);
}
