/*
 * Mutable inclusive range of residue numbers, where start equal to end marks a single residue;
 * sortAndMarge changes end in place when merging.
 */
package QuavoRia.Viewer;

import java.io.PrintStream;

public class StartEnd {
	public int start = 0;
	
	public int end = 0;

	StartEnd(int i, int j) {
		start = i;
		end = j;
	}
	
	public void debugPrint(PrintStream ps){
		ps.println(" start " + start+ " end "+ end);
	}
}
