package QuavoRia.QuavoRiaFile;

import QuavoRia.Common.AtomInfoTable;
import QuavoRia.Common.PdbFile;
import QuavoRia.Display.ColorMap;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

//-----------------------------------------------------------------------
// Check point file (.cpf): structure, Mulliken charges, fragments and
// interfragment interaction energies.
//
// Layout (tokens separated by white space):
//   CPF <title>                                         line 1
//   <nAtom> <nFrag> <elecState>
//   nAtom x <atomNo> <element> <atomName> <residueName> <chain> <residueNo>
//           <fragmentNo> <x> <y> <z> <mulliken>
//   nFrag x <electrons in fragment>
//   <nBond>
//   nBond x <boundary atomNo> <partner atomNo>
//   nFrag*(nFrag-1)/2 x <energy [kcal/mol]>, pairs (2,1) (3,1) (3,2) (4,1) ...   optional
//   END                                                 optional
//-----------------------------------------------------------------------
public class CheckPointFile
{
	//---- file name (null = read failed)
	public String	filename = null;
	//---- structure built from the atoms
	public PdbFile	pdbFile;

	//---- atoms (CpfAtomData in file order)
	public int		numberOfAtom;
	public Vector	cpfAtomDatas = new Vector();

	//---- fragments
	public int		numberOfFragment;
	public int		numberOfElectronInFragment[];
	//---- electronic state (S1, D1, T1 ...)
	public String	elecState;

	//---- fragment connections [nBond][2]: boundary atom number, partner atom number
	public int		infoFragmentConnection[][] = new int[0][2];

	//---- interaction energy [kcal/mol], [frag-1][frag-1], null = no data
	public double	interactionEnergy[][] = null;
	//---- min, max of the interaction energies (unchanged when there is no data)
	public float	interactionEnergyMinValue = 1.0E11f;
	public float	interactionEnergyMaxValue = -1.0E11f;

	//---- display range and threshold chosen by the user (0 = unset)
	public double	displayInteractionEnergyMinValue = 0;
	public double	displayInteractionEnergyMaxValue = 0;
	public double	displayInteractionEnergyThreshold = 0;
	//---- the same for the many-to-one display
	public double	displayInteractionEnergyManyMinValue = 0;
	public double	displayInteractionEnergyManyMaxValue = 0;
	public double	displayInteractionEnergyManyThreshold = 0;

	//---- colour maps, made by the viewer when a range is chosen
	public ColorMap	colorMap = null;
	public ColorMap	interactionEnergyColorMap = null;

	//---- Mulliken display range (0 = unset) and min, max of the charges
	public float	displayMullikenMinValue = 0.0f;
	public float	displayMullikenMaxValue = 0.0f;
	public float	mullikenMinValue = 0.0f;
	public float	mullikenMaxValue = 0.0f;

	//---- fragments of the two atoms of each connection
	private int		connectionFragment[][] = new int[0][2];

	//---- token reader state (used only while reading)
	private BufferedReader	reader;
	private StringTokenizer	tokens;
	private String			pushedToken;

	public CheckPointFile(String filename)
	{
		readFile(filename);
	}

	//---- read the file; on error show a dialog and leave filename null
	private void readFile(String filename)
	{
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filename);
			reader = new BufferedReader(new InputStreamReader(fis));
			tokens = null;
			pushedToken = null;

			// line 1: "CPF <title>"
			String line = reader.readLine();
			if (line == null || !line.trim().toUpperCase().startsWith("CPF")) {
				throw new Exception("Not a check point file (the first line must start with CPF).");
			}

			// atoms, fragments, electronic state
			int nAtom = nextInt("number of atoms");
			numberOfFragment = nextInt("number of fragments");
			elecState = nextToken("electronic state");
			if (nAtom < 0 || numberOfFragment < 0) {
				throw new Exception("Negative number of atoms or fragments.");
			}

			// atom lines
			Hashtable fragmentOfAtom = new Hashtable();
			for (int i = 0; i < nAtom; i++) {
				CpfAtomData cad = new CpfAtomData();
				cad.atomNo = nextInt("atom number");
				cad.atomName = nextToken("element").toUpperCase();
				cad.atomType = nextToken("atom name");
				cad.residueName = nextToken("residue name");
				cad.chain = nextToken("chain");
				cad.residueNo = nextInt("residue number");
				cad.fragmentNo = nextInt("fragment number");
				cad.x = nextFloat("x");
				cad.y = nextFloat("y");
				cad.z = nextFloat("z");
				cad.mulliken = nextFloat("Mulliken charge");

				if (AtomInfoTable.getInfo(cad.atomName) == null) {
					throw new Exception("Unknown element " + cad.atomName + " (atom " + cad.atomNo + ").");
				}
				if (cad.fragmentNo < 1 || cad.fragmentNo > numberOfFragment) {
					throw new Exception("Fragment number " + cad.fragmentNo + " of atom " + cad.atomNo
							+ " is outside 1.." + numberOfFragment + ".");
				}
				fragmentOfAtom.put(Integer.valueOf(cad.atomNo), Integer.valueOf(cad.fragmentNo));

				// Mulliken min, max
				if (i == 0 || cad.mulliken < mullikenMinValue) mullikenMinValue = cad.mulliken;
				if (i == 0 || cad.mulliken > mullikenMaxValue) mullikenMaxValue = cad.mulliken;

				cpfAtomDatas.add(cad);
			}
			numberOfAtom = cpfAtomDatas.size();

			// electrons in each fragment
			numberOfElectronInFragment = new int[numberOfFragment];
			for (int i = 0; i < numberOfFragment; i++) {
				numberOfElectronInFragment[i] = nextInt("number of electrons in fragment " + (i + 1));
			}

			// fragment connections
			int nBond = nextInt("number of fragment connections");
			if (nBond < 0) {
				throw new Exception("Negative number of fragment connections.");
			}
			infoFragmentConnection = new int[nBond][2];
			connectionFragment = new int[nBond][2];
			for (int i = 0; i < nBond; i++) {
				for (int k = 0; k < 2; k++) {
					int no = nextInt("atom number of fragment connection " + (i + 1));
					Integer frag = (Integer)fragmentOfAtom.get(Integer.valueOf(no));
					if (frag == null) {
						throw new Exception("Fragment connection " + (i + 1) + " names unknown atom " + no + ".");
					}
					infoFragmentConnection[i][k] = no;
					connectionFragment[i][k] = frag.intValue();
				}
			}

			// interaction energies (optional), lower triangle (2,1) (3,1) (3,2) (4,1) ...
			String token = nextTokenOrNull();
			if (token != null && !token.equalsIgnoreCase("END")) {
				int nf = numberOfFragment;
				if (nf < 2) {
					throw new Exception("Unexpected data after the fragment connections: " + token);
				}
				pushedToken = token;
				interactionEnergy = new double[nf][nf];
				for (int i = 1; i < nf; i++) {
					for (int j = 0; j < i; j++) {
						double e = nextDouble("interaction energy (" + (i + 1) + "," + (j + 1) + ")");
						interactionEnergy[i][j] = e;
						interactionEnergy[j][i] = e;
						if (e < interactionEnergyMinValue) interactionEnergyMinValue = (float)e;
						if (e > interactionEnergyMaxValue) interactionEnergyMaxValue = (float)e;
					}
				}
				// nothing but END may follow the energies
				token = nextTokenOrNull();
				if (token != null && !token.equalsIgnoreCase("END")) {
					throw new Exception("Too many interaction energies (" + nf * (nf - 1) / 2 + " expected).");
				}
			}

			reader.close();

			// the structure; PdbFile copies filename, so set it first
			this.filename = filename;
			pdbFile = new PdbFile(this);
		} catch (Exception e) {
			this.filename = null;
			pdbFile = null;
			JOptionPane.showMessageDialog(new Frame(), "Check point file read error (" + filename + ").\n"
					+ e.getMessage(), "Error message", JOptionPane.ERROR_MESSAGE);
		} finally {
			try {
				if (fis != null) fis.close();
			} catch (IOException e) {
			}
			reader = null;
			tokens = null;
			pushedToken = null;
		}
	}

	//---- true when a fragment connection joins fragments f1 and f2 (1-based, either order)
	public boolean isConnectFragment(int f1, int f2)
	{
		for (int i = 0; i < connectionFragment.length; i++) {
			int a = connectionFragment[i][0];
			int b = connectionFragment[i][1];
			if ((a == f1 && b == f2) || (a == f2 && b == f1)) {
				return true;
			}
		}
		return false;
	}

	//---- next white-space separated token, null at end of file
	private String nextTokenOrNull() throws IOException
	{
		if (pushedToken != null) {
			String token = pushedToken;
			pushedToken = null;
			return token;
		}
		while (tokens == null || !tokens.hasMoreTokens()) {
			String line = reader.readLine();
			if (line == null) return null;
			tokens = new StringTokenizer(line);
		}
		return tokens.nextToken();
	}

	//---- next token; end of file is an error
	private String nextToken(String what) throws Exception
	{
		String token = nextTokenOrNull();
		if (token == null) {
			throw new Exception("Unexpected end of file while reading " + what + ".");
		}
		return token;
	}

	private int nextInt(String what) throws Exception
	{
		String token = nextToken(what);
		try {
			return Integer.parseInt(token);
		} catch (NumberFormatException e) {
			throw new Exception("Bad " + what + ": " + token);
		}
	}

	private float nextFloat(String what) throws Exception
	{
		return (float)nextDouble(what);
	}

	private double nextDouble(String what) throws Exception
	{
		String token = nextToken(what);
		try {
			return Double.parseDouble(fortran(token));
		} catch (NumberFormatException e) {
			throw new Exception("Bad " + what + ": " + token);
		}
	}

	//---- Fortran exponent, e.g. 1.0D-02 -> 1.0E-02
	private static String fortran(String s)
	{
		return s.replace('D', 'E').replace('d', 'e');
	}
}
