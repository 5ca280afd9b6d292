/*
 * Reads an XYZ-style text file: a line with the atom count, a second line that is skipped, then
 * one line per atom with a name, three coordinates and, optionally, three vector components. For
 * vectors it computes each length, the smallest and largest length, and records them in the shared
 * DisplayPreference.arrow range. Both constructors then build a PdbFile from this object. The
 * second constructor takes ready-made arrays instead of reading a file.
 */
package QuavoRia.Common;

import QuavoRia.Viewer.DisplayPreference;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class XyzFile {
	public String filename = null;
	public String[] atomName;
	public float[] x;
	public float[] y;
	public float[] z;
	public float[] vx;
	public float[] vy;
	public float[] vz;
	public float[] vLength;
	public boolean hasVector = false;
	public int no;
	public float vMin;
	public float vMax;
	public PdbFile pdbFile;

	public XyzFile(String filename) {
		// readFile sets this.filename only after a successful read, so a failed read shows a
		// dialog, leaves filename null, and no PdbFile is created.
		readFile(filename);
		if (this.filename != null) {
			pdbFile = new PdbFile(this);
		}
	}

	/**
	 * The arrays are stored by reference, not copied. When hasVector is true, vLength must have at
	 * least one element, and no must not exceed its length.
	 */
	public XyzFile(String filename, int no, String[] atomName, float x[],
			float y[], float z[], float vx[], float vy[], float vz[],
			float vLength[], boolean hasVector) {
		this.filename = filename;
		this.no = no;
		this.atomName = atomName;
		this.x = x;
		this.y = y;
		this.z = z;
		this.vx = vx;
		this.vy = vy;
		this.vz = vz;
		this.vLength = vLength;
		this.hasVector = hasVector;

		if (hasVector) {
			vMin = vLength[0];
			vMax = vLength[0];
			for (int i = 1; i < no; i++) {
				if (vMin > vLength[i]) {
					vMin = vLength[i];
				}
				if (vMax < vLength[i]) {
					vMax = vLength[i];
				}
			}

			// A defaultMin of 0 is taken to mean no range is set yet, so both ends are replaced.
			// Otherwise the range is only widened: with min 0.5 and max 2 and a file range of 0.3
			// to 1.5, min becomes 0.3 and max stays 2. readFile only does the replacement step.
			if (DisplayPreference.arrow.defaultMin == 0.0f) {
				DisplayPreference.arrow.min = vMin;
				DisplayPreference.arrow.defaultMin = vMin;
				DisplayPreference.arrow.max = vMax;
				DisplayPreference.arrow.defaultMax = vMax;
			} else {
				if (DisplayPreference.arrow.min > vMin) {
					DisplayPreference.arrow.min = vMin;
					DisplayPreference.arrow.defaultMin = vMin;
				}
				if (DisplayPreference.arrow.max < vMax) {
					DisplayPreference.arrow.max = vMax;
					DisplayPreference.arrow.defaultMax = vMax;
				}
			}
		}

		pdbFile = new PdbFile(this);
	}

	public void readFile(String filename) {
		FileInputStream ins = null;
		try {
			ins = new FileInputStream(filename);
			BufferedReader bufr = new BufferedReader(new InputStreamReader(ins));
			String line;
			// The count comes from the first line that is not a comment line; a blank line here
			// makes parseInt fail, and the error is reported through the dialog.
			no = Integer.parseInt(readLine(bufr).trim());
			atomName = new String[no];
			x = new float[no];
			y = new float[no];
			z = new float[no];

			bufr.readLine(); // 2行目は読み飛ばす
			int ic = 0;

			while ((line = readLine(bufr)) != null) {
				StringTokenizer st = new StringTokenizer(line);
				if (st.hasMoreTokens()) {
					String token = st.nextToken();
					// Lines whose first token starts with a digit are ignored, so atom names must
					// not start with a digit. More atom lines than the count overflow the arrays
					// and end in the error dialog; fewer leave trailing entries null or 0.
					if ((!token.equals("//"))
							&& (!token.equals("#"))
							&& !Character.isDigit(token.charAt(0))) {
						atomName[ic] = new String(token);
						x[ic] = Float.parseFloat(st.nextToken());
						y[ic] = Float.parseFloat(st.nextToken());
						z[ic] = Float.parseFloat(st.nextToken());

						if (st.hasMoreTokens()) {
							// The vector arrays are allocated on the first atom line that has
							// extra tokens. Atoms without vectors keep 0 components and length 0,
							// and those zeros count in vMin. Fewer than three extra tokens throws
							// NoSuchElementException.
							if (!hasVector) {
								vx = new float[no];
								vy = new float[no];
								vz = new float[no];
								vLength = new float[no];
								hasVector = true;
							}
							vx[ic] = Float.parseFloat(st.nextToken());
							vy[ic] = Float.parseFloat(st.nextToken());
							vz[ic] = Float.parseFloat(st.nextToken());
							// This is the Euclidean length; for example (3, 4, 0) gives 5.
							vLength[ic] = (float) Math
									.sqrt(vx[ic] * vx[ic] + vy[ic] * vy[ic]
											+ vz[ic] * vz[ic]);
						}

						ic++;
					}
				}
			}
			this.filename = filename;

			bufr.close();
			ins.close();

			if (hasVector) {
				vMin = vLength[0];
				vMax = vLength[0];
				for (int i = 1; i < no; i++) {
					if (vMin > vLength[i]) {
						vMin = vLength[i];
					}
					if (vMax < vLength[i]) {
						vMax = vLength[i];
					}
				}

				if (DisplayPreference.arrow.defaultMin == 0.0f) {
					DisplayPreference.arrow.min = vMin;
					DisplayPreference.arrow.defaultMin = vMin;
					DisplayPreference.arrow.max = vMax;
					DisplayPreference.arrow.defaultMax = vMax;
				}
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(new Frame(),
					"Xyz file read error (" + filename + ").\n"
							+ e.getMessage(), "Error message",
					JOptionPane.ERROR_MESSAGE);
			return;
		} finally {
			// Closing the stream a second time after a successful read does nothing harmful; this
			// close matters on the error path.
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Skips lines whose first token is exactly "//" or "#"; a marker joined to text, such as
	 * "#note", is not skipped. Returns null at end of file.
	 */
	private String readLine(BufferedReader bufr) throws IOException {
		String line;

		while ((line = bufr.readLine()) != null) {
			StringTokenizer st = new StringTokenizer(line);
			// blank lines are returned as they are
			if (!st.hasMoreTokens()) {
				break;
			}
			String token = st.nextToken();

			if ((!token.equals("//")) && (!token.equals("#"))) {
				break;
			}
		}
		return line;
	}

	/**
	 * Prints no rows, so after a partial read the trailing entries print as null and 0.
	 */
	public void debugPrint(PrintStream out) {
		out.println("XYZ file (" + filename + ")");

		if (hasVector) {
			for (int i = 0; i < no; i++) {
				out.println(atomName[i] + " " + x[i] + " " + y[i] + " "
						+ z[i] + " " + vx[i] + " " + vy[i] + " " + vz[i]);
			}
		} else {
			for (int i = 0; i < no; i++) {
				out.println(atomName[i] + " " + x[i] + " " + y[i] + " "
						+ z[i]);
			}
		}
	}

	public static void main(String[] args) {
		new XyzFile(args[0]).debugPrint(System.out);
	}
}
