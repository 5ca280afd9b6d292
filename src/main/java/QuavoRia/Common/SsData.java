/*
 * Holds two atom indices and a distance in public mutable fields; set lets one instance be reused,
 * and debugPrint writes all three on one line.
 */
package QuavoRia.Common;

import java.io.PrintStream;

public class SsData {
	public int atomIndex1;
	public int atomIndex2;
	public float distance;

	public SsData(int ai1, int ai2, float d) {
		atomIndex1 = ai1;
		atomIndex2 = ai2;
		distance = d;
	}

	public void set(int ai1, int ai2, float d) {
		atomIndex1 = ai1;
		atomIndex2 = ai2;
		distance = d;
	}

	public void debugPrint(PrintStream out) {
		out.println(" a1 " + atomIndex1 + " a2 " + atomIndex2 + " distance "
				+ distance);
	}
}
