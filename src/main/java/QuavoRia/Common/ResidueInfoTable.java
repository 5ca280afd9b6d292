/*
 * Maps residue keys to ColorData colour entries in three public static tables: a general one, a
 * hydro one and a function one. The static initializer fills all three through setDefaults, so
 * they are populated before first use. The lookup methods map the keys "HSD" and "HSC" to "HIS"
 * before lookup; getHydro and getFunction return a fallback entry for unknown keys, while get
 * returns null. isAminoAcid answers from Constants.RESIDUE_NAME alone and never reads the tables.
 */
package QuavoRia.Common;

import java.util.Hashtable;

public class ResidueInfoTable {
	/**
	 * Holds the per-residue entries plus extra keys such as "ARG+", "E++", "SS", "SELECT" and the
	 * Constants.DNA_NAME entries; other code can put or replace entries because the field is
	 * public and mutable.
	 */
	public static Hashtable data = new Hashtable();
	/**
	 * Per-residue entries share the same ColorData instances as the four Constants.HYDRO_NAME
	 * entries, so changing the fields of one of those instances changes every residue mapped to
	 * it.
	 */
	public static Hashtable hydroData = new Hashtable();
	/**
	 * Each residue maps to one of seven shared ColorData instances created in setDefaults, so
	 * mutating one recolours every residue in that group.
	 */
	public static Hashtable functionData = new Hashtable();

	static {
		// Runs once, when the class is first initialized.
		setDefaults();
	}

	/**
	 * Each put replaces any existing entry with the same key, so calling this again restores every
	 * default key, while keys added elsewhere stay in the tables.
	 */
	public static void setDefaults() {
		data.put(Constants.RESIDUE_NAME[0], new ColorData(49, 208, 101));
		data.put(Constants.RESIDUE_NAME[1], new ColorData(155, 175, 115));
		data.put(Constants.RESIDUE_NAME[2], new ColorData(50, 130, 50));
		data.put(Constants.RESIDUE_NAME[3], new ColorData(170, 230, 170));
		data.put(Constants.RESIDUE_NAME[4], new ColorData(200, 180, 50));
		data.put(Constants.RESIDUE_NAME[5], new ColorData(180, 90, 180));
		data.put(Constants.RESIDUE_NAME[6], new ColorData(220, 150, 130));
		data.put(Constants.RESIDUE_NAME[7], new ColorData(190, 75, 190));
		data.put(Constants.RESIDUE_NAME[8], new ColorData(100, 202, 80));
		data.put(Constants.RESIDUE_NAME[9], new ColorData(250, 150, 0));
		data.put(Constants.RESIDUE_NAME[10], new ColorData(250, 100, 0));
		data.put(Constants.RESIDUE_NAME[11], new ColorData(255, 200, 50));
		data.put(Constants.RESIDUE_NAME[12], new ColorData(0, 180, 180));
		data.put(Constants.RESIDUE_NAME[13], new ColorData(0, 255, 255));
		data.put(Constants.RESIDUE_NAME[14], new ColorData(110, 10, 110));
		data.put(Constants.RESIDUE_NAME[15], new ColorData(20, 60, 195));
		data.put(Constants.RESIDUE_NAME[16], new ColorData(20, 220, 255));
		data.put(Constants.RESIDUE_NAME[17], new ColorData(170, 170, 255));
		data.put(Constants.RESIDUE_NAME[18], new ColorData(155, 10, 0));
		data.put(Constants.RESIDUE_NAME[19], new ColorData(200, 40, 0));
		data.put(Constants.RESIDUE_NAME[20], new ColorData(250, 60, 60));
		data.put(Constants.RESIDUE_NAME[21], new ColorData(250, 100, 100));

		// Charged-form keys live in the same table as plain residue names and are told apart only
		// by their trailing sign.
		data.put("ARG+", new ColorData(0, 20, 255));
		data.put("LYS+", new ColorData(103, 57, 198));
		data.put("HIS+", new ColorData(70, 187, 170));
		data.put("ASP-", new ColorData(250, 0, 0));
		data.put("GLU-", new ColorData(233, 91, 28));
		data.put("OTHER", new ColorData(100, 130, 136));

		data.put("E++", new ColorData(220, 0, 0));
		data.put("E+-", new ColorData(204, 204, 204));
		data.put("E--", new ColorData(0, 0, 220));
		data.put("SS", new ColorData(255, 255, 128));
		data.put("SELECT", new ColorData(252, 252, 29));

		data.put(Constants.DNA_NAME[0], new ColorData(49, 208, 101));
		data.put(Constants.DNA_NAME[1], new ColorData(180, 90, 180));
		data.put(Constants.DNA_NAME[2], new ColorData(20, 60, 195));
		data.put(Constants.DNA_NAME[3], new ColorData(250, 100, 0));

		// The Constants.HYDRO_NAME entries must be put before the residue entries below, because
		// those copy them with hydroData.get, and Hashtable.put throws NullPointerException on a
		// null value.
		hydroData.put("SURFACE", new ColorData(255, 255, 255));
		hydroData.put(Constants.HYDRO_NAME[0], new ColorData(0, 255, 255));
		hydroData.put(Constants.HYDRO_NAME[1], new ColorData(0, 255, 255));
		hydroData.put(Constants.HYDRO_NAME[2], new ColorData(0, 255, 255));
		hydroData.put(Constants.HYDRO_NAME[3], new ColorData(255, 0, 0));

		// The stored value is the same object as the HYDRO_NAME entry, not a copy; for example
		// RESIDUE_NAME[0] and RESIDUE_NAME[11] both hold the HYDRO_NAME[3] instance.
		hydroData.put(Constants.RESIDUE_NAME[0], hydroData.get(Constants.HYDRO_NAME[3]));
		hydroData.put(Constants.RESIDUE_NAME[1], hydroData.get(Constants.HYDRO_NAME[2]));
		hydroData.put(Constants.RESIDUE_NAME[2], hydroData.get(Constants.HYDRO_NAME[1]));
		hydroData.put(Constants.RESIDUE_NAME[3], hydroData.get(Constants.HYDRO_NAME[0]));
		hydroData.put(Constants.RESIDUE_NAME[4], hydroData.get(Constants.HYDRO_NAME[0]));
		hydroData.put(Constants.RESIDUE_NAME[5], hydroData.get(Constants.HYDRO_NAME[2]));
		hydroData.put(Constants.RESIDUE_NAME[6], hydroData.get(Constants.HYDRO_NAME[1]));
		hydroData.put(Constants.RESIDUE_NAME[7], hydroData.get(Constants.HYDRO_NAME[0]));
		hydroData.put(Constants.RESIDUE_NAME[8], hydroData.get(Constants.HYDRO_NAME[0]));
		hydroData.put(Constants.RESIDUE_NAME[9], hydroData.get(Constants.HYDRO_NAME[1]));
		hydroData.put(Constants.RESIDUE_NAME[10], hydroData.get(Constants.HYDRO_NAME[2]));
		hydroData.put(Constants.RESIDUE_NAME[11], hydroData.get(Constants.HYDRO_NAME[3]));
		hydroData.put(Constants.RESIDUE_NAME[12], hydroData.get(Constants.HYDRO_NAME[3]));
		hydroData.put(Constants.RESIDUE_NAME[13], hydroData.get(Constants.HYDRO_NAME[2]));
		hydroData.put(Constants.RESIDUE_NAME[14], hydroData.get(Constants.HYDRO_NAME[3]));
		hydroData.put(Constants.RESIDUE_NAME[15], hydroData.get(Constants.HYDRO_NAME[3]));
		hydroData.put(Constants.RESIDUE_NAME[16], hydroData.get(Constants.HYDRO_NAME[3]));
		hydroData.put(Constants.RESIDUE_NAME[17], hydroData.get(Constants.HYDRO_NAME[1]));
		hydroData.put(Constants.RESIDUE_NAME[18], hydroData.get(Constants.HYDRO_NAME[1]));
		hydroData.put(Constants.RESIDUE_NAME[19], hydroData.get(Constants.HYDRO_NAME[3]));
		hydroData.put(Constants.RESIDUE_NAME[20], hydroData.get(Constants.HYDRO_NAME[1]));
		hydroData.put(Constants.RESIDUE_NAME[21], hydroData.get(Constants.HYDRO_NAME[3]));
		// getHydro returns this entry for any key with no mapping.
		hydroData.put("OTHER", new ColorData(255, 255, 255));

		// Seven shared instances, reused across the residue mappings below.
		ColorData NEG = new ColorData(255, 0, 0);
		ColorData POS = new ColorData(0, 0, 255);
		ColorData PAP = new ColorData(204, 0, 204);
		ColorData POL = new ColorData(0, 255, 0);
		ColorData THR = new ColorData(0, 204, 204);
		ColorData GLY = new ColorData(255, 255, 0);
		ColorData OTH = new ColorData(255, 100, 0);

		functionData.put(Constants.RESIDUE_NAME[0], POL);
		functionData.put(Constants.RESIDUE_NAME[1], POS);
		functionData.put(Constants.RESIDUE_NAME[2], PAP);
		functionData.put(Constants.RESIDUE_NAME[3], NEG);
		functionData.put(Constants.RESIDUE_NAME[4], NEG);
		functionData.put(Constants.RESIDUE_NAME[5], GLY);
		functionData.put(Constants.RESIDUE_NAME[6], PAP);
		functionData.put(Constants.RESIDUE_NAME[7], POS);
		functionData.put(Constants.RESIDUE_NAME[8], POS);
		functionData.put(Constants.RESIDUE_NAME[9], POL);
		functionData.put(Constants.RESIDUE_NAME[10], POS);
		functionData.put(Constants.RESIDUE_NAME[11], POL);
		functionData.put(Constants.RESIDUE_NAME[12], POL);
		functionData.put(Constants.RESIDUE_NAME[13], POS);
		functionData.put(Constants.RESIDUE_NAME[14], POL);
		functionData.put(Constants.RESIDUE_NAME[15], THR);
		functionData.put(Constants.RESIDUE_NAME[16], OTH);
		functionData.put(Constants.RESIDUE_NAME[17], PAP);
		functionData.put(Constants.RESIDUE_NAME[18], PAP);
		functionData.put(Constants.RESIDUE_NAME[19], THR);
		functionData.put(Constants.RESIDUE_NAME[20], THR);
		functionData.put(Constants.RESIDUE_NAME[21], POL);

		// This entry is never read by getFunction.
		functionData.put("OTHER", new ColorData(255, 255, 255));
	}

	/**
	 * Returns null for an unknown key. The alias check ignores case, but the Hashtable lookup is
	 * case-sensitive, so "hsd" finds "HIS" while "his" finds nothing. A null key throws
	 * NullPointerException.
	 */
	public static Object get(String key) {
		if (key.equalsIgnoreCase("HSD") || key.equalsIgnoreCase("HSC")) {
			key = "HIS";
		}

		return data.get(key);
	}

	/**
	 * Never returns null for a non-null key, since a missing entry falls back to the "OTHER"
	 * entry.
	 */
	public static Object getHydro(String key) {
		if (key.equalsIgnoreCase("HSD") || key.equalsIgnoreCase("HSC")) {
			key = "HIS";
		}

		Object hdata = hydroData.get(key);
		if (hdata == null) {
			hdata = hydroData.get("OTHER");
		}
		return hdata;
	}

	/**
	 * Like getHydro, an unknown key gets a fallback entry instead of null.
	 */
	public static Object getFunction(String key) {
		if (key.equalsIgnoreCase("HSD") || key.equalsIgnoreCase("HSC")) {
			key = "HIS";
		}

		Object fdata = functionData.get(key);
		if (fdata == null) {
			fdata = hydroData.get("OTHER");
		}
		return fdata;
	}

	/**
	 * Unlike the lookups, the comparison here ignores case for every name, so "his" counts as an
	 * amino acid even when get("his") returns null.
	 */
	public static boolean isAminoAcid(String key) {
		if (key.equalsIgnoreCase("HSD") || key.equalsIgnoreCase("HSC")) {
			key = "HIS";
		}

		// A linear scan over Constants.RESIDUE_NAME.
		for (int i = 0; i < Constants.RESIDUE_NAME.length; i++) {
			if (Constants.RESIDUE_NAME[i].equalsIgnoreCase(key)) {
				return true;
			}
		}

		return false;
	}
}
