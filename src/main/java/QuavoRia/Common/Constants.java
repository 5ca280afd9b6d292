package QuavoRia.Common;

/**
 * Name tables shared by the viewer. The indices are fixed: ResidueInfoTable gives colours by
 * position, and the preference file (DisplayPreference) is read by position, so changing an
 * order or a length changes the meaning of saved files.
 */
public class Constants {

	/**
	 * Amino acids recognised as residues (upper case). Indices 0..21 have fixed meanings in
	 * ResidueInfoTable: 3,4 negative; 5 glycine; 1,7,8,10,13 positive; 15,19,20 aromatic;
	 * 2,6,17,18 polar; 16 proline. Index 22 is the "OTHER" line of the preference file
	 * (DisplayPreference writes RESIDUE_NAME[length-2] with the OTHER colour) and index 23 is the
	 * entry ResiduePreferenceWindow edits as OTHER (length-1). Both resolve to the OTHER colour.
	 */
	public static final String[] RESIDUE_NAME = {
		"ALA", "ARG", "ASN", "ASP", "GLU", "GLY", "GLN", "HID",
		"HIE", "CYS", "HIS", "ILE", "LEU", "LYS", "MET", "PHE",
		"PRO", "SER", "THR", "TRP", "TYR", "VAL", "OTHER", "OTHER"
	};

	/** Display names, one per RESIDUE_NAME entry. */
	public static final String[] RESIDUE_FULL_NAME = {
		"Alanine", "Arginine", "Asparagine", "Aspartic acid",
		"Glutamic acid", "Glycine", "Glutamine", "Histidine (HID)",
		"Histidine (HIE)", "Cysteine", "Histidine", "Isoleucine",
		"Leucine", "Lysine", "Methionine", "Phenylalanine",
		"Proline", "Serine", "Threonine", "Tryptophan",
		"Tyrosine", "Valine", "Other", "Other"
	};

	/** Hydrophobicity keys: 0-2 hydrophilic (0 the strongest), 3 hydrophobic. */
	public static final String[] HYDRO_NAME = {
		"HYDROPHILIC0", "HYDROPHILIC1", "HYDROPHILIC2", "HYDROPHOBIC"
	};

	/** Nucleic-acid bases, in the order of the preference file. */
	public static final String[] DNA_NAME = { "A", "G", "C", "T" };

	/**
	 * Element symbols (AtomInfoTable keys) by atomic number; [0] is not an element and is never
	 * shown. 1..103 is also the order of the buttons in AtomPreferenceWindow.
	 */
	public static final String[] ATOM_NAME = {
		"X",
		"H", "HE", "LI", "BE", "B", "C", "N", "O", "F", "NE",
		"NA", "MG", "AL", "SI", "P", "S", "CL", "AR", "K", "CA",
		"SC", "TI", "V", "CR", "MN", "FE", "CO", "NI", "CU", "ZN",
		"GA", "GE", "AS", "SE", "BR", "KR", "RB", "SR", "Y", "ZR",
		"NB", "MO", "TC", "RU", "RH", "PD", "AG", "CD", "IN", "SN",
		"SB", "TE", "I", "XE", "CS", "BA",
		// The button grid puts La in period 6 and Ce..Lu in the row below it.
		"LA", "HF", "TA", "W", "RE", "OS", "IR", "PT", "AU", "HG",
		"TL", "PB", "BI", "PO", "AT", "RN", "FR", "RA", "AC",
		"CE", "PR", "ND", "PM", "SM", "EU", "GD", "TB", "DY", "HO",
		"ER", "TM", "YB", "LU",
		"TH", "PA", "U", "NP", "PU", "AM", "CM", "BK", "CF", "ES",
		"FM", "MD", "NO", "LR"
	};
}
