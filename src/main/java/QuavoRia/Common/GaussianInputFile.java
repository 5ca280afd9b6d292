/*
 * Parses a Gaussian input file into five text sections using its blank-line layout: '%' lines as
 * options, the '#' route up to a blank line, the title up to the next blank line, one line kept as
 * charge, and every remaining line as molecule. debugPrint writes the sections back in that
 * layout, and saveFile sends that output to a file.
 */
package QuavoRia.Common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class GaussianInputFile {
	public String filename = null;
	public String options = new String();
	public String route = new String();
	public String title = new String();
	public String charge = new String();
	public String molecule = new String();

	public GaussianInputFile () {}
	public GaussianInputFile (String gaussianInputFileName) throws Exception {
		readFile(gaussianInputFileName);
	}
	/**
	 * Any I/O or format problem propagates and filename is set only after a full parse; an empty
	 * line where a section start is read throws at charAt, and reaching end of file before a blank
	 * line throws on the null line.
	 */
	public void readFile(String gaussianInputFileName) throws Exception {
	    	File xoutFile = new File(gaussianInputFileName);
	    	long length = xoutFile.length();

	    	FileInputStream outFileStream = new FileInputStream(gaussianInputFileName);
	    	try {
	 	BufferedReader outReader = new BufferedReader(new InputStreamReader(outFileStream), (int) length);

		String line;
		char c;
		// Options are stored without their '%', one per line.
		for (line = outReader.readLine(), c = line.charAt(0);
		     c == '%'; line = outReader.readLine(),
		     c = line.charAt(0)) {
			options = options.concat(line.substring(1) + "\n");
		}

		// If the first non-'%' line does not start with '#', it is dropped and route stays empty.
		if (c == '#') {
			route = line.substring(1) + "\n";
			for (line = outReader.readLine();
		     	     line.length() != 0; line = outReader.readLine()) {
				route = route.concat(line + "\n");
			}
		}

		// The title starts on the line after the route's blank line.
		line = outReader.readLine();
		title = line + "\n";
		for (line = outReader.readLine();
		     line.length() != 0; line = outReader.readLine()) {
			title = title.concat(line + "\n");
		}

		line = outReader.readLine();
		// Only this one line is kept, without its line break.
		charge = line;

		for (line = outReader.readLine();
		     line != null; line = outReader.readLine()) {
			molecule = molecule.concat(line + "\n");
		}

		outReader.close();
	    	} finally {
		outFileStream.close();
	    	}

	    	filename = gaussianInputFileName;
	}

	public void saveFile(String gaussianInputFileName) throws Exception {
		FileOutputStream stream = new FileOutputStream(gaussianInputFileName);
		PrintStream print = new PrintStream(stream);
		debugPrint(print);
		print.close();
		stream.close();
	}

	public void set(String o, String r, String t, String c, String m) {
		options = o;
		route = r;
		title = t;
		charge = c;
		molecule = m;
	}

	public String getOptions() {
		return options;
	}
	public String getRoute() {
		return route;
	}
	public String getTitle() {
		return title;
	}
	public String getCharge() {
		return charge;
	}
	public String getMolecule() {
		return molecule;
	}
	/**
	 * Options get '%' back on every line, and each section is trimmed and followed by the blank
	 * line the parser expects, so this output parses back into the same sections up to surrounding
	 * whitespace.
	 */
	public void debugPrint(PrintStream p) {
		if (options.length() != 0) {
			p.print("%" + options.trim().replaceAll("\n", "\n%") + "\n");
		}
		p.print("#" + new String(route).trim() + "\n\n");
		p.print(new String(title).trim() + "\n\n");
		p.print(charge.trim() + "\n");
		p.print(new String(molecule).trim() + "\n");
	}
	/**
	 * Copies the input to test.gjf in the working directory, then echoes it.
	 */
	public static void main(String argv[]) {
		try {
			GaussianInputFile f = new GaussianInputFile(argv[0]);
			f.saveFile("test.gjf");
			f.debugPrint(System.out);
		} catch (Exception e) {
			e.printStackTrace(System.out);
			System.out.println("error " + e.getMessage());
		}
	}
}
