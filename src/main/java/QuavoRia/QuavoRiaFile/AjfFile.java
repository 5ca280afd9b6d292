/*
 * Loads, holds and writes the option set of an ajf input file: an &OPTION block of Name=value
 * pairs ending at a lone "/", optionally followed by FMO fragment tables. The no-argument
 * constructor calls setDefaults, while the path constructor calls readFile, which resets to the
 * defaults and then overwrites each key it finds. Choice-type options are stored as indexes into
 * the static string arrays, so debugPrint, and saveFile through it, can print the same spellings
 * that readFile matches. Any parse failure shows an error dialog and puts every field back to its
 * default.
 */
package QuavoRia.QuavoRiaFile;

import QuavoRia.Tool.FillSpace;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.StreamTokenizer;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

public class AjfFile {
	public static final int HARTREE_FOCK = 0;

	public static final int MP2 = 1;

	// basisSet
	public static final int HFO_5G = 1;

	public static final int STO_3G = 0;

	public static final int B3_21G = 2;

	public static final int B4_31G = 3;

	public static final int B5_31G = 4;

	public static final int B6_31G = 5;

	public static final int B6_31GS = 6;

	public static final int B6_31GSS = 7;

	// electronicState
	public static final int S1 = 0;

	public static final int S2 = 1;

	public static final int S3 = 2;

	public static final int SU = 3;

	public static final int D1 = 4;

	public static final int D2 = 5;

	public static final int D3 = 6;

	public static final int DU = 7;

	public static final int T1 = 8;

	public static final int TU = 9;

	// nprint
	public static final int CHECK_INPUT = 0;

	public static final int DETAIL = 1;

	public static final int DUMMY_NPRINT = 3;

	public static final int STANDARD = 3;

	public static final int INITIAL_MO = 4;

	// optimizeMethod
	public static final int BFGS = 0;

	public static final int CG = 1;

	// approximationLevel
	public static final int ALL_ATOMS = 0;

	public static final int H_ATOMS = 1;

	// fragSizeNucleotide
	public static final int BASE_SUGER_PHOSPHATE = 0;

	public static final int BASE_or_SUGER_PHOSPHATE = 1;

	// Attibutes
	// laoc, lptc, ldimer
	public static final int NONE_NONE_NONE = 0;

	/**
	 * The three-part names give the setting for laoc, lptc and ldimer in that order; the value 3
	 * is what setDefaults puts in approximationLevel.
	 */
	public static final int ESPAOC_ESPAOC_NONE = 1;

	public static final int ESPAOC_ESPPTC_NONE = 2;

	public static final int ESPAOC_ESPPTC_USE = 3;

	public static final int NONE_NONE_USE = 4;

	public static final int NONE_ESPPTC_USE = 5;

	public static final int NONE_ESPPTC_NONE = 6;

	public static final int ESPAOC_ESPAOC_USE = 7;

	public static final int IN_CORE = 0;

	public static final int SEMI_DIRECT = 1;

	public static final int FULL_DIRECT = 2;

	public static final String[] basisSetString = { "STO-3G", "HFO-5G",
			"3-21G", "4-31G", "6-31G", "6-31G(d)", "6-31G(d,p)" };

	public static final String[] electronicStateString = { "S1", "S2", "S3",
			"SU", "D1", "D2", "D3", "DU", "T1", "TU" };

	public static final String[] methodString = { "HF" };

	public static final String[] optimizeMethodString = { "BFGS", "CG" };

	public static final String[] onOffString = { "ON", "OFF" };

	public static final String[] nucleotideString = { "+base", "/base" };

	public static final String directScfString[] = { "core", "semi", "full" };

	/**
	 * One count per fragment, allocated by readFile with length numberOfFragment; debugPrint
	 * indexes it up to numberOfFragment.
	 */
	public int[] numberOfAtomsComposingFragment;

	public int[] formalCharge;

	public int[] numberOfInterfragmentBonds;

	/**
	 * Holds one int[] per fragment, whose length equals that fragment's entry in
	 * numberOfAtomsComposingFragment.
	 */
	public Vector atomicNumberComposingFragment=new Vector();

	/**
	 * Two entries per adjacent fragment pair, so its length is (numberOfFragment - 1) * 2, for
	 * example 4 for three fragments.
	 */
	public int[] atomicNumberOfFragmentBonds;

	// &OPTION

	public String title;

	public int basisSet; // ATOMS SET

	public int electronicState;

	public int method;

	public int maxCycle;// MaxCyc

	public float maxGrad;

	public boolean optimize;// MaxCyc

	public int optimizeMethod;

	/**
	 * Only 0 or 1: readFile sets it to 1 on "ON", and debugPrint prints OFF for 0 and ON for
	 * anything else.
	 */
	public int hopt;// ON or OFF

	public int nprint;

	// FMO
	public boolean fmo;

	public boolean autoFrag;// ON

	public boolean fragSizeResidueFrag;// fragSizeResidue is modified:ON

	public int fragSizeResidue;

	public boolean fragSizeNucleotideFrag;// fragSizeNucleotide is modified:ON

	public int fragSizeNucleotide;

	// number of AtomClusters
	public int numberOfFragment;

	public float charge;

	public int maxSccCycle;

	public float maxSccEnergy;

	public int approximationLevel;

	public float laoc;

	public float lptc;

	public float ldimer;

	public int np;

	public int directScf;

	public int mo1; // Alter MO ( mo1 =0, mo2=0, unused)

	public int mo2;

	public float vshift;

	public float kshift;

	public float lshift;

	public int nAtom;

	/**
	 * for QM/MM
	 */
	public String ligandCharge;

	/**
	 * file specified this case. if file =="", then not use
	 */
	public String readGeom;

	public String writeGeom;

	public float maxScfEnergy;

	public float maxScfDensity;

	public int maxScfCycle;

	/**
	 * not effective in real job.
	 */
	public String ghost;

	/**
	 * Parses the file named by the first argument; a missing argument throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void main(String args[]) {
		new AjfFile(args[0]);
	}

	public AjfFile(String filePath) {

		readFile(filePath);

	}

	public AjfFile() {
		setDefaults();
	}

	/**
	 * Called before every parse and again after any read error, so a key missing from the file
	 * keeps these values. method is not set here and stays at its field default of 0, "HF".
	 */
	public void setDefaults() {
		title = "";
		basisSet = STO_3G;
		electronicState = S1;
		nprint = STANDARD;
		ghost = "";
		ligandCharge = "";
		directScf = IN_CORE;
		maxScfEnergy = 1.0E-8f;
		maxScfDensity = 1.0E-6f;
		maxScfCycle = 150;
		vshift = 0.0f;
		kshift = 0.0f;
		lshift = 0.0f;
		mo1 = 0;
		mo2 = 0;

		optimize = false;
		optimizeMethod = BFGS;
		hopt = 0;
		maxCycle = 50;
		maxGrad = 0.0005f;

		fmo = false;
		autoFrag = false;
		fragSizeResidueFrag = false;
		fragSizeNucleotideFrag = false;
		fragSizeResidue = 2;
		fragSizeNucleotide = BASE_SUGER_PHOSPHATE;
		numberOfFragment = 0;
		charge = 0.0f;
		maxSccCycle = 250;
		maxSccEnergy = 5.0E-7f;
		approximationLevel = ESPAOC_ESPPTC_USE;
		laoc = 0.0f;
		lptc = 2.0f;
		ldimer = 2.0f;
		np = 1;
		nAtom = -1;
		readGeom = "";
		writeGeom = "";
	}

	/**
	 * Reads the whole file into memory, tokenizes it on '=', space, CR and LF, and skips tokens up
	 * to "&OPTION". If "&OPTION" is never found, the skip loop runs out of tokens and throws,
	 * which leads to the error path.
	 */
	public void readFile(String filePath) {
		// A missing file gives length 0 here. The open below then throws before parsing, and the
		// catch restores the defaults.
		int bytes = (int) new File(filePath).length();
		byte[] charArray = new byte[bytes];
		BufferedInputStream bIs = null;

		try {
			bIs = new BufferedInputStream(
					new FileInputStream(filePath));
			bIs.read(charArray, 0, bytes);
			// Tabs are not delimiters, and a value containing spaces is split into several tokens.
			// Only the first of them is taken as the value; the rest are read as names and ignored
			// unless one happens to match a key.
			StringTokenizer tok = new StringTokenizer(new String(charArray),
					"= \n\r");

			// Reset after the read succeeds but before parsing, so values from an earlier readFile
			// on this object do not leak into this one.
			setDefaults();
			// BasisSet='4-31G'
			// ElecState='S1'
			while (!nextToken(tok).equalsIgnoreCase("&OPTION")) {
			}

			while (tok.hasMoreTokens()) {
				String name = nextToken(tok);

				// Only a token that is exactly "/" ends the block, so a value such as '/base' does
				// not stop the scan.
				if (name.equals("/")) {
					break;
				} else if (name.equalsIgnoreCase("Title")) {
					title = nextToken(tok);
				} else if (name.equalsIgnoreCase("ReadGeom")) {
					String fileName = nextToken(tok);
					readGeom = fileName;
					System.out.println(fileName);

				} else if (name.equalsIgnoreCase("WriteGeom")) {
					String fileName = nextToken(tok);
					writeGeom = fileName;
				} else if (name.equalsIgnoreCase("BasisSet")) {
					String value = nextToken(tok);
					int temp = 0;
					// When no name matches, temp ends at basisSetString.length, one past the last
					// index, and basisSet keeps its value.
					for (temp = 0; temp < basisSetString.length; temp++) {
						if (value.equalsIgnoreCase(basisSetString[temp])) {
							break;
						}
					}
					if (temp < basisSetString.length) {
						basisSet = temp;
					}
				} else if (name.equalsIgnoreCase("ElecState")) {
					String state = nextToken(tok);
					int temp = 0;
					// Names match case-insensitively, so 'd1' gives D1, index 4.
					for (temp = 0; temp < electronicStateString.length; temp++) {
						if (state.equalsIgnoreCase(electronicStateString[temp])) {
							break;
						}
					}
					// Unlike BasisSet, the index is stored even when no name matched.
					electronicState = temp;
				} else if (name.equalsIgnoreCase("Nprint")) {
					nprint = nextIntValue(tok);
				} else if (name.equalsIgnoreCase("Ghost")) {
					ghost = nextToken(tok);
				} else if (name.equalsIgnoreCase("LigandCharge")) {
					ligandCharge = nextToken(tok);
				} else if (name.equalsIgnoreCase("MaxScfEnergy")) {
					maxScfEnergy = nextFloatValue(tok);
				} else if (name.equalsIgnoreCase("MaxScfDensity")) {
					maxScfDensity = nextFloatValue(tok);
				} else if (name.equalsIgnoreCase("MaxScfCyc")) {
					maxScfCycle = Integer.parseInt(nextToken(tok));
				} else if (name.equalsIgnoreCase("DirectSCF")) {
					String scfString = nextToken(tok);
					int temp = 0;
					for (temp = 0; temp < directScfString.length; temp++) {
						if (scfString.equalsIgnoreCase(directScfString[temp])) {
							break;
						}
					}
					directScf = temp;
				} else if (name.equalsIgnoreCase("Vshift")) {
					vshift = nextFloatValue(tok);
				} else if (name.equalsIgnoreCase("Kshift")) {
					kshift = nextFloatValue(tok);
				} else if (name.equalsIgnoreCase("Lshift")) {
					lshift = nextFloatValue(tok);
				} else if (name.equalsIgnoreCase("AlterMO")) {
					String moString = nextToken(tok);
					// "3,4" gives mo1 = 3 and mo2 = 4. A value without a comma throws here, before
					// the inner try, so it reaches the outer catch and resets every option rather
					// than only the two MO fields.
					String mo1String = moString.substring(0,
							moString.indexOf(','));
					String mo2String = moString
							.substring(moString.indexOf(',') + 1);
					try {
						mo1 = Integer.parseInt(mo1String);
						mo2 = Integer.parseInt(mo2String);
					} catch (Exception e) {
						mo1 = 0;
						mo2 = 0;
					}
				} else if (name.equalsIgnoreCase("MaxCyc")) {
					// A positive count turns optimization on. Zero or negative leaves optimize
					// unchanged, false after the reset, which matches the MaxCyc=-1 that
					// debugPrint writes when not optimizing.
					maxCycle = Integer.parseInt(nextToken(tok));
					if (maxCycle > 0) {
						optimize = true;
					}
				} else if (name.equalsIgnoreCase("MaxGrad")) {
					maxGrad = nextFloatValue(tok);
				} else if (name.equalsIgnoreCase("Opt")) {
					String optimizeMethodValue = nextToken(tok);
					int temp = 0;
					for (temp = 0; temp < optimizeMethodString.length; temp++) {
						if (optimizeMethodValue
								.equalsIgnoreCase(optimizeMethodString[temp])) {
							break;
						}
					}
					optimizeMethod = temp;
				} else if (name.equalsIgnoreCase("Hopt")) {
					String value = nextToken(tok);
					// Only "ON" changes the value. Any other word leaves the reset value of OFF,
					// and the same holds for FMO and AutoFrag below.
					if (value.equalsIgnoreCase("ON")) {
						hopt = 1;
					}
				} else if (name.equalsIgnoreCase("FMO")) {
					String value = nextToken(tok);
					if (value.equalsIgnoreCase("ON")) {
						fmo = true;
					}
				} else if (name.equalsIgnoreCase("AutoFrag")) {
					String value = nextToken(tok);
					if (value.equalsIgnoreCase("ON")) {
						autoFrag = true;
					}
				} else if (name.equalsIgnoreCase("FragSizeResidue")) {
					fragSizeResidue = Integer.parseInt(nextToken(tok));
					fragSizeResidueFrag = true;
				} else if (name.equalsIgnoreCase("FragSizeNucleotide")) {
					String value = nextToken(tok);
					int temp = 0;
					// '+base' maps to 0 and '/base' to 1; the flag records that the key was given
					// so that debugPrint writes it back.
					for (temp = 0; temp < nucleotideString.length; temp++) {
						if (value.equalsIgnoreCase(nucleotideString[temp])) {
							break;
						}
					}
					fragSizeNucleotide = temp;
					fragSizeNucleotideFrag = true;
				} else if (name.equalsIgnoreCase("Nf")) {
					numberOfFragment = nextIntValue(tok);
				} else if (name.equalsIgnoreCase("MaxSccCyc")) {
					maxSccCycle = nextIntValue(tok);
				} else if (name.equalsIgnoreCase("MaxSccEnergy")) {
					// These keys use the raw token, so the value must be unquoted. A quoted number
					// fails Float.parseFloat and takes the error path.
					maxSccEnergy = Float.parseFloat(tok.nextToken());
				} else if (name.equalsIgnoreCase("ApproxLevel")) {
					approximationLevel = nextIntValue(tok);
				} else if (name.equalsIgnoreCase("Laoc")) {
					laoc = Float.parseFloat(tok.nextToken());
				} else if (name.equalsIgnoreCase("Lptc")) {
					lptc = Float.parseFloat(tok.nextToken());
				} else if (name.equalsIgnoreCase("Ldimer")) {
					ldimer = Float.parseFloat(tok.nextToken());
				} else if (name.equalsIgnoreCase("Np")) {
					np = nextIntValue(tok);
				} else if (name.equalsIgnoreCase("Natom")) {
					nAtom = nextIntValue(tok);
				} else if (name.equalsIgnoreCase("Charge")) {
					charge = nextFloatValue(tok);
				}
			}

			// sub fragment data
			if (numberOfFragment != 0 && readGeom != null) {
				numberOfAtomsComposingFragment = new int[numberOfFragment];
				formalCharge = new int[numberOfFragment];
				numberOfInterfragmentBonds = new int[numberOfFragment];
				atomicNumberComposingFragment = new Vector();
				// With numberOfFragment = 1 the length is 0 and the pair loop below reads nothing.
				atomicNumberOfFragmentBonds = new int[(numberOfFragment - 1) * 2];

				for (int nf = 0; nf < numberOfFragment; nf++) {
					numberOfAtomsComposingFragment[nf] = nextIntValue(tok);
				}

				for (int nf = 0; nf < numberOfFragment; nf++) {
					formalCharge[nf] = nextIntValue(tok);
				}

				for (int nf = 0; nf < numberOfFragment; nf++) {
					numberOfInterfragmentBonds[nf] = nextIntValue(tok);
				}

				for (int nf = 0; nf < numberOfFragment; nf++) {
					int[] atomList = new int[numberOfAtomsComposingFragment[nf]];
					for (int atoms = 0; atoms < numberOfAtomsComposingFragment[nf]; atoms++) {
						atomList[atoms] = nextIntValue(tok);
					}
					atomicNumberComposingFragment.add(atomList);
				}

				for (int nf = 0; nf < numberOfFragment - 1; nf++) {
					atomicNumberOfFragmentBonds[nf * 2] = nextIntValue(tok);
					atomicNumberOfFragmentBonds[nf * 2 + 1] = nextIntValue(tok);
				}

			}

			bIs.close();
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(new Frame(), "ajf File read error ("
					+ filePath + ").\n" + e.getMessage(), "Error message",
					JOptionPane.ERROR_MESSAGE);
			setDefaults();
		} finally {
			// After a successful read the stream has already been closed once; the second close is
			// wrapped so that any exception it throws is ignored.
			if (bIs != null) {
				try {
					bIs.close();
				} catch (Exception e) {
				}
			}
		}

	}

	private String nextToken(StringTokenizer tok) {
		// Turns every single quote into a space and trims, so 'STO-3G' becomes STO-3G. A quote
		// inside a value becomes an inner space.
		return tok.nextToken().replace('\'', ' ').trim();
	}

	private int nextIntValue(StringTokenizer tok) {
		return Integer.parseInt(nextToken(tok));
	}

	private float nextFloatValue(StringTokenizer tok) {
		return Float.parseFloat(nextToken(tok));
	}

	/**
	 * Writes the same text as debugPrint to the named file. Errors are printed to standard output
	 * and not rethrown, so callers cannot tell that a save failed.
	 */
	public void saveFile(String fileName) {
		FileOutputStream fOs = null;
		try {
			fOs = new FileOutputStream(fileName);
			PrintStream pStream = new PrintStream(fOs);
			debugPrint(pStream);
			pStream.close();
			fOs.close();
		} catch (Exception e) {
			System.out.println("Save failed !! \n" + e.getMessage());
		} finally {
			if (fOs != null) {
				try {
					fOs.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Output uses the names, quoting and choice spellings that readFile accepts, so a saved file
	 * can be read back into the same values. Shift and FMO cutoff pairs share a line, but readFile
	 * splits on spaces, so each pair is still read separately.
	 */
	public void debugPrint(PrintStream pStream) {
		new Date();
		pStream.print("&OPTION\n");
		if (title.length() > 0) {
			pStream.print("Title='" + title + "'\n");
		}
		if (readGeom.length() > 0) {
			// Backslashes in paths are written as forward slashes.
			String readGeomString = readGeom.replace('\\', '/');
			pStream.print("ReadGeom='" + readGeomString + "'\n");
		}
		if (writeGeom.length() > 0) {
			String writeGeomString = writeGeom.replace('\\', '/');
			pStream.print("WriteGeom='" + writeGeomString + "'\n");
		}
		// Choice fields are printed by indexing the string arrays, so each must hold a valid index
		// into its array, or this line throws ArrayIndexOutOfBoundsException.
		pStream.print("BasisSet='" + basisSetString[basisSet] + "'\n");
		pStream.print("Method='" + methodString[method] + "'\n");
		pStream.print("ElecState='" + electronicStateString[electronicState]
				+ "'\n");
		pStream.print("Nprint=" + nprint + "\n");
		if (!ghost.equals("")) {
			pStream.print("Ghost='" + ghost + "'\n");
		}
		// LigandCharge is always written, as '' when empty, whereas Title, the geometry paths and
		// Ghost are skipped when empty.
		pStream.print("LigandCharge='" + ligandCharge + "'\n");
		pStream.print("DirectSCF='" + directScfString[directScf] + "'\n");
		pStream.print("MaxScfEnergy=" + maxScfEnergy + "\n");
		pStream.print("MaxScfDensity=" + maxScfDensity + "\n");
		pStream.print("MaxScfCyc=" + maxScfCycle + "\n");
		pStream.print("VShift=" + vshift + " KShift=" + kshift + " LShift="
				+ lshift + "\n");
		pStream.print("AlterMO='" + mo1 + "," + mo2 + "'\n");

		if (optimize) {
			pStream.print("MaxCyc=" + maxCycle + " MaxGrad=" + maxGrad + "\n");
			pStream.print("Opt='" + optimizeMethodString[optimizeMethod]
					+ "'\n");
			if (hopt == 0) {
				pStream.print("Hopt='OFF'\n");
			} else {
				pStream.print("Hopt='ON'\n");
			}
		} else {
			pStream.print("MaxCyc=-1\n");
		}
		if (fmo) {
			pStream.print("FMO='ON'\n");
			if (autoFrag) {
				pStream.print("AutoFrag='ON'\n");

				if (fragSizeResidueFrag) {
					pStream.print("FragSizeResidue=" + fragSizeResidue + "\n");
				}

				if (fragSizeNucleotideFrag) {
					pStream.print("FragSizeNucleotide='"
							+ nucleotideString[fragSizeNucleotide] + "'\n");
				}

				// Charge is written only under AutoFrag ON, although readFile accepts it in any
				// position in the block.
				pStream.print("Charge=" + charge + "\n");
			} else {
				pStream.print("AutoFrag='OFF'\n");
			}
			if (numberOfFragment != 0) {
				pStream.print("Nf=" + numberOfFragment + "\n");
			}

			pStream.print("MaxSccCyc=" + maxSccCycle + "\n");
			pStream.print("MaxSccEnergy=" + maxSccEnergy + "\n");
			pStream.print("ApproxLevel=" + approximationLevel + "\n");
			pStream.print("Laoc=" + laoc + " Lptc=" + lptc + " Ldimer="
					+ ldimer + "\n");
			pStream.print("Np=" + np + "\n");
			pStream.print("Natom=" + nAtom + "\n");
		}
		pStream.print("/\n");

		// The tables come after "/" and are written only when FMO is ON, in the order readFile
		// expects. Each value goes through FillSpace.front with width 5, with 16 values per line.
		if (numberOfFragment != 0 && fmo) {
			// number of atoms composing fragment
			for (int i = 0; i < numberOfFragment; i++) {
				pStream.print(FillSpace.front(numberOfAtomsComposingFragment[i]
						+ "", 5));
				if ((i + 1) % 16 == 0) {
					pStream.print("\n");
				}
			}
			// Ends a partly filled last row. For example, 20 fragments print a newline after the
			// 16th value and this one after the 20th, since 20 % 16 = 4, while 32 fragments need
			// no extra newline here.
			if (numberOfFragment % 16 != 0) {
				pStream.print("\n");
			}

			// Charge
			for (int i = 0; i < numberOfFragment; i++) {
				pStream.print(FillSpace.front(formalCharge[i] + "", 5));
				if ((i + 1) % 16 == 0) {
					pStream.print("\n");
				}
			}

			if (numberOfFragment % 16 != 0) {
				pStream.print("\n");
			}

			// Number of interfragment Bonds
			for (int i = 0; i < numberOfFragment; i++) {
				pStream.print(FillSpace.front(numberOfInterfragmentBonds[i] + "", 5));
				if ((i + 1) % 16 == 0) {
					pStream.print("\n");
				}
			}
			
			if (numberOfFragment % 16 != 0) {
				pStream.print("\n");
			}

			// atomic number composing fragment
			for (int i = 0; i < atomicNumberComposingFragment.size(); i++) {
				int[] atomList = (int[]) atomicNumberComposingFragment.get(i);
				for (int j = 0; j < atomList.length; j++) {
					pStream.print(FillSpace.front(atomList[j] + "", 5));
					if ((j + 1) % 16 == 0) {
						pStream.print("\n");
					}
				}
				if (atomList.length % 16 != 0) {
					pStream.print("\n");
				}
			}

			// One bond pair per line, reading two entries per pair from the flat array.
			for (int i = 0; i < numberOfFragment - 1; i++) {
				pStream.print(FillSpace.front(atomicNumberOfFragmentBonds[i
						* 2] + "", 5));
				pStream.print(FillSpace.front(atomicNumberOfFragmentBonds[i
						* 2 + 1] + "", 5));
				pStream.print("\n");
			}

		}

	}

	/**
	 * Takes the number the tokenizer has just parsed and peeks at the next token. StreamTokenizer
	 * stops a number at the exponent, so 1.0E-8 arrives as 1.0 followed by the word "E-8". Joining
	 * "1.0" and "E-8" and parsing the result gives 1.0E-8.
	 */
	private float getFloat(StreamTokenizer mainTok) throws Exception {
		try {
			float value = (float) mainTok.nval;
			mainTok.nextToken();
			if (mainTok.ttype == StreamTokenizer.TT_WORD) {
				// A word shorter than two characters makes substring throw, and the catch rethrows
				// that exception to the caller.
				if (mainTok.sval.substring(0, 2).equalsIgnoreCase("E-")) {
					value = Float.parseFloat(Float.toString(value)
							+ mainTok.sval);
				} else {
					// Any other token is pushed back so the caller's next nextToken sees it again.
					mainTok.pushBack();
				}
			} else {
				mainTok.pushBack();
			}
			return value;
		} catch (Exception e) {
			throw e;
		}

	}

}
