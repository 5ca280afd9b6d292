package QuavoRia.Tool;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** File chooser filter by extension
*/

public class ExampleFileFilter extends FileFilter {
	private String[] extensions;
	private String description;

	/** ext is given without the dot, e.g. "pdb". */
	public ExampleFileFilter(String ext, String description) {
		this(new String[] { ext }, description);
	}

	public ExampleFileFilter(String[] exts, String description) {
		this.extensions = exts;
		this.description = description;
	}

	/**
	 * Directories always pass, so the user can move through them. A file passes when the text
	 * after its last dot equals one extension, ignoring case.
	 */
	public boolean accept(File f) {
		if (f == null) {
			return false;
		}
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName();
		int i = name.lastIndexOf('.');
		if (i < 0) {
			return false;
		}
		String ext = name.substring(i + 1);
		for (int j = 0; j < extensions.length; j++) {
			if (ext.equalsIgnoreCase(extensions[j])) {
				return true;
			}
		}
		return false;
	}

	public String getDescription() {
		return description;
	}
}
