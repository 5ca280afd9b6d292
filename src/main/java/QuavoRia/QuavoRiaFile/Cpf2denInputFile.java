package QuavoRia.QuavoRiaFile;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

//-----------------------------------------------------------------------
// cpf2den input file (.inp): one "name=value" line per parameter.
// Blank lines and lines starting with # are skipped; a value is kept as
// written (everything after the first '='), so saving then reading gives
// back the same values.
//-----------------------------------------------------------------------
public class Cpf2denInputFile
{
	//---- keys, in the order they are written
	private static final String KEY_CPF_FILE = "cpfFile";
	private static final String KEY_GRID_FILE = "gridFile";
	private static final String KEY_NUMBER_OF_GRID_X = "numberOfGridX";
	private static final String KEY_NUMBER_OF_GRID_Y = "numberOfGridY";
	private static final String KEY_NUMBER_OF_GRID_Z = "numberOfGridZ";
	private static final String KEY_DOMAIN_XMIN = "domainXmin";
	private static final String KEY_DOMAIN_XMAX = "domainXmax";
	private static final String KEY_DOMAIN_YMIN = "domainYmin";
	private static final String KEY_DOMAIN_YMAX = "domainYmax";
	private static final String KEY_DOMAIN_ZMIN = "domainZmin";
	private static final String KEY_DOMAIN_ZMAX = "domainZmax";
	private static final String KEY_VALUE = "value";
	private static final String KEY_FRAGMENT_NO = "fragmentNo";
	private static final String KEY_HOMO_NO = "homoNo";
	private static final String KEY_LUMO_NO = "lumoNo";
	private static final String KEY_PROPERTY = "property";

	//---- check point file and output grid file
	private String	cpfFile = "";
	private String	gridFile = "";
	//---- number of grid points
	private String	numberOfGridX = "";
	private String	numberOfGridY = "";
	private String	numberOfGridZ = "";
	//---- domain
	private String	domainXmin = "";
	private String	domainXmax = "";
	private String	domainYmin = "";
	private String	domainYmax = "";
	private String	domainZmin = "";
	private String	domainZmax = "";
	private String	value = "";
	//---- fragment, HOMO and LUMO numbers
	private String	fragmentNo = "";
	private String	homoNo = "";
	private String	lumoNo = "";
	//---- property (index of the property combo box)
	private int		property = 0;

	public Cpf2denInputFile()
	{
	}

	//---- read a file; keys missing from it keep "" (property 0)
	public Cpf2denInputFile(String filename) throws Exception
	{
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

				if (key.equals(KEY_CPF_FILE)) cpfFile = val;
				else if (key.equals(KEY_GRID_FILE)) gridFile = val;
				else if (key.equals(KEY_NUMBER_OF_GRID_X)) numberOfGridX = val;
				else if (key.equals(KEY_NUMBER_OF_GRID_Y)) numberOfGridY = val;
				else if (key.equals(KEY_NUMBER_OF_GRID_Z)) numberOfGridZ = val;
				else if (key.equals(KEY_DOMAIN_XMIN)) domainXmin = val;
				else if (key.equals(KEY_DOMAIN_XMAX)) domainXmax = val;
				else if (key.equals(KEY_DOMAIN_YMIN)) domainYmin = val;
				else if (key.equals(KEY_DOMAIN_YMAX)) domainYmax = val;
				else if (key.equals(KEY_DOMAIN_ZMIN)) domainZmin = val;
				else if (key.equals(KEY_DOMAIN_ZMAX)) domainZmax = val;
				else if (key.equals(KEY_VALUE)) value = val;
				else if (key.equals(KEY_FRAGMENT_NO)) fragmentNo = val;
				else if (key.equals(KEY_HOMO_NO)) homoNo = val;
				else if (key.equals(KEY_LUMO_NO)) lumoNo = val;
				else if (key.equals(KEY_PROPERTY)) {
					try {
						property = Integer.parseInt(val.trim());
					} catch (NumberFormatException e) {
						throw new Exception("Line " + lineNo + ": bad property \"" + val + "\".");
					}
				}
				else {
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
			out.println(KEY_CPF_FILE + "=" + cpfFile);
			out.println(KEY_GRID_FILE + "=" + gridFile);
			out.println(KEY_NUMBER_OF_GRID_X + "=" + numberOfGridX);
			out.println(KEY_NUMBER_OF_GRID_Y + "=" + numberOfGridY);
			out.println(KEY_NUMBER_OF_GRID_Z + "=" + numberOfGridZ);
			out.println(KEY_DOMAIN_XMIN + "=" + domainXmin);
			out.println(KEY_DOMAIN_XMAX + "=" + domainXmax);
			out.println(KEY_DOMAIN_YMIN + "=" + domainYmin);
			out.println(KEY_DOMAIN_YMAX + "=" + domainYmax);
			out.println(KEY_DOMAIN_ZMIN + "=" + domainZmin);
			out.println(KEY_DOMAIN_ZMAX + "=" + domainZmax);
			out.println(KEY_VALUE + "=" + value);
			out.println(KEY_FRAGMENT_NO + "=" + fragmentNo);
			out.println(KEY_HOMO_NO + "=" + homoNo);
			out.println(KEY_LUMO_NO + "=" + lumoNo);
			out.println(KEY_PROPERTY + "=" + property);
			// PrintStream keeps write errors to itself
			if (out.checkError()) {
				throw new Exception("Write error.");
			}
		} finally {
			out.close();
		}
	}

	//---- set all parameters (the order of the panel's fields); null is stored as ""
	public void set(String cpfFile, String gridFile,
			String numberOfGridX, String numberOfGridY, String numberOfGridZ,
			String domainXmin, String domainXmax,
			String domainYmin, String domainYmax,
			String domainZmin, String domainZmax,
			String value, String fragmentNo, String homoNo, String lumoNo,
			int property)
	{
		this.cpfFile = nonNull(cpfFile);
		this.gridFile = nonNull(gridFile);
		this.numberOfGridX = nonNull(numberOfGridX);
		this.numberOfGridY = nonNull(numberOfGridY);
		this.numberOfGridZ = nonNull(numberOfGridZ);
		this.domainXmin = nonNull(domainXmin);
		this.domainXmax = nonNull(domainXmax);
		this.domainYmin = nonNull(domainYmin);
		this.domainYmax = nonNull(domainYmax);
		this.domainZmin = nonNull(domainZmin);
		this.domainZmax = nonNull(domainZmax);
		this.value = nonNull(value);
		this.fragmentNo = nonNull(fragmentNo);
		this.homoNo = nonNull(homoNo);
		this.lumoNo = nonNull(lumoNo);
		this.property = property;
	}

	private static String nonNull(String s)
	{
		return (s == null) ? "" : s;
	}

	public String getCpfFile() { return cpfFile; }
	public String getGridFile() { return gridFile; }
	public String getNumberOfGridX() { return numberOfGridX; }
	public String getNumberOfGridY() { return numberOfGridY; }
	public String getNumberOfGridZ() { return numberOfGridZ; }
	public String getDomainXmin() { return domainXmin; }
	public String getDomainXmax() { return domainXmax; }
	public String getDomainYmin() { return domainYmin; }
	public String getDomainYmax() { return domainYmax; }
	public String getDomainZmin() { return domainZmin; }
	public String getDomainZmax() { return domainZmax; }
	public String getValue() { return value; }
	public String getFragmentNo() { return fragmentNo; }
	public String getHomoNo() { return homoNo; }
	public String getLumoNo() { return lumoNo; }
	public int getProperty() { return property; }
}
