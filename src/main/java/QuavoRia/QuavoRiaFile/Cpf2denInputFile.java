package QuavoRia.QuavoRiaFile;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;

//-----------------------------------------------------------------------
// cpf2den input file (.inp): one "name=value" line per parameter.
// Blank lines and lines starting with # are skipped; a value is kept as
// written (everything after the first '='), so saving then reading gives
// back the same values.
//-----------------------------------------------------------------------
public class Cpf2denInputFile
{
	//---- keys of the string parameters, in the order they are written and set
	private static final String KEYS[] = {
		"cpfFile", "gridFile",
		"numberOfGridX", "numberOfGridY", "numberOfGridZ",
		"domainXmin", "domainXmax", "domainYmin", "domainYmax", "domainZmin", "domainZmax",
		"value", "fragmentNo", "homoNo", "lumoNo"
	};
	private static final String KEY_PROPERTY = "property";

	//---- values of KEYS, same order
	private String	values[] = new String[KEYS.length];
	//---- property (index of the property combo box)
	private int		property = 0;

	public Cpf2denInputFile()
	{
		Arrays.fill(values, "");
	}

	//---- read a file; keys missing from it keep "" (property 0)
	public Cpf2denInputFile(String filename) throws Exception
	{
		this();
		readFile(filename);
	}

	private void readFile(String filename) throws Exception
	{
		BufferedReader brd = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
		try {
			String line;
			int lineNo = 0;
			while ((line = brd.readLine()) != null) {
				lineNo++;
				if (line.trim().length() == 0 || line.trim().startsWith("#")) continue;

				int idx = line.indexOf('=');
				if (idx < 0) {
					throw new Exception("Line " + lineNo + ": no '=' in \"" + line + "\".");
				}
				String key = line.substring(0, idx).trim();
				String val = line.substring(idx + 1);

				int k = Arrays.asList(KEYS).indexOf(key);
				if (k >= 0) {
					values[k] = val;
				} else if (key.equals(KEY_PROPERTY)) {
					try {
						property = Integer.parseInt(val.trim());
					} catch (NumberFormatException e) {
						throw new Exception("Line " + lineNo + ": bad property \"" + val + "\".");
					}
				} else {
					throw new Exception("Line " + lineNo + ": unknown key \"" + key + "\".");
				}
			}
		} finally {
			brd.close();
		}
	}

	//---- write all parameters as name=value lines
	public void saveFile(String filename) throws Exception
	{
		PrintStream out = new PrintStream(new FileOutputStream(filename));
		try {
			for (int k = 0; k < KEYS.length; k++) {
				out.println(KEYS[k] + "=" + values[k]);
			}
			out.println(KEY_PROPERTY + "=" + property);
			// PrintStream keeps write errors to itself
			if (out.checkError()) {
				throw new Exception("Write error.");
			}
		} finally {
			out.close();
		}
	}

	//---- set all parameters (the order of the panel's fields and of KEYS); null is stored as ""
	public void set(String cpfFile, String gridFile,
			String numberOfGridX, String numberOfGridY, String numberOfGridZ,
			String domainXmin, String domainXmax,
			String domainYmin, String domainYmax,
			String domainZmin, String domainZmax,
			String value, String fragmentNo, String homoNo, String lumoNo,
			int property)
	{
		values = new String[] { cpfFile, gridFile, numberOfGridX, numberOfGridY, numberOfGridZ,
				domainXmin, domainXmax, domainYmin, domainYmax, domainZmin, domainZmax,
				value, fragmentNo, homoNo, lumoNo };
		for (int k = 0; k < values.length; k++) {
			if (values[k] == null) values[k] = "";
		}
		this.property = property;
	}

	public String getCpfFile() { return values[0]; }
	public String getGridFile() { return values[1]; }
	public String getNumberOfGridX() { return values[2]; }
	public String getNumberOfGridY() { return values[3]; }
	public String getNumberOfGridZ() { return values[4]; }
	public String getDomainXmin() { return values[5]; }
	public String getDomainXmax() { return values[6]; }
	public String getDomainYmin() { return values[7]; }
	public String getDomainYmax() { return values[8]; }
	public String getDomainZmin() { return values[9]; }
	public String getDomainZmax() { return values[10]; }
	public String getValue() { return values[11]; }
	public String getFragmentNo() { return values[12]; }
	public String getHomoNo() { return values[13]; }
	public String getLumoNo() { return values[14]; }
	public int getProperty() { return property; }
}
