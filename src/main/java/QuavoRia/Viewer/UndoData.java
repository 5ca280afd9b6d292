/*
 * Holds an integer type code together with a Vector of data, set once by the constructor.
 */
package QuavoRia.Viewer;

import java.util.Vector;

public class UndoData {
	public int type;
	public Vector data;

	UndoData(int type, Vector data) {
		this.type = type;
		this.data = data;
	}
}
