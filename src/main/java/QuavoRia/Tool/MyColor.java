package QuavoRia.Tool;

import java.awt.Color;

/** Colour values of the resource file
*/

public class MyColor {

	/**
	 * Parses "R,G,B" with decimal 0-255 components, spaces allowed, e.g. "212,208,200". Null or a
	 * malformed value gives null, which setBackground takes as "use the default".
	 */
	public static Color getColor(String s) {
		if (s == null) {
			return null;
		}
		String[] rgb = s.split(",");
		if (rgb.length != 3) {
			return null;
		}
		try {
			return new Color(Integer.parseInt(rgb[0].trim()),
					Integer.parseInt(rgb[1].trim()),
					Integer.parseInt(rgb[2].trim()));
		} catch (IllegalArgumentException e) {
			// NumberFormatException, or a component outside 0-255.
			return null;
		}
	}
}
