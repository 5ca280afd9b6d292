/*
 * Keeps a static table shared by every caller, mapping upper-case element symbols to
 * AtomTableElement values (atomic number, radius, covalent value and an RGB color), filled when
 * the class loads. A second static table lists twelve two-letter symbols that getElement with flag
 * 0 and get treat as unknown. getElement always returns an entry by falling back to hydrogen,
 * while get and getInfo return null on a miss. Because both tables are static and public data is
 * mutable, any change to data is seen by all lookups.
 */
package QuavoRia.Common;

import java.util.Hashtable;

public class AtomInfoTable {
    /**
     * Raw Hashtable keyed by upper-case symbol; every value put here is an AtomTableElement, which
     * is what lets getInfo cast without checking.
     */
    public static Hashtable data = new Hashtable();
    private String[] exceptNames = {"HE", "NE", "NA", "CA", "NB", "CD", "HF", "HG", "CE", "ND", "HO", "CF"};
    /**
     * Keys and values are the same twelve symbols; only key presence is checked, and matching is
     * case-sensitive, so "ca" is not excepted.
     */
    private static Hashtable exceptNameTable = new Hashtable();

    static {
	// This block has to stay below both table declarations: static initializers run in textual
	// order, and placed above them setDefaults would put into tables that are still null.
	setDefaults();
    }

    /**
     * Hashtable.put replaces existing keys, so calling this again resets these symbols to their
     * defaults while leaving any other added keys in place. Entries given six numbers set
     * covalent; those given five keep covalent at 1.5 and read the third number as red.
     */
    public static void setDefaults() {
	data.put("X", new AtomTableElement(0, 0.1f, 1.5f, 
					   0.1f, 0.1f, 0.1f)); //ErrVal
	data.put("H", new AtomTableElement(1, 1.2f, 0.35f,
					   0.7f, 0.7f, 0.7f));
	data.put("HE", new AtomTableElement(2, 1.4f, 1.58f,
					   0.7f, 0.7f, 0.7f));
	data.put("LI", new AtomTableElement(3, 1.82f, 0.68f, 
					    0.0911f,
					    0.9111f,
					    0.3911f));
	data.put("BE", new AtomTableElement(4, 1.5f, 1.06f, 
					    0.0833f,
					    0.8333f,
					    0.36f));
	data.put("B", new AtomTableElement(5, 2.08f, 0.88f,
					   0.0478f,
					   0.4778f,
					   0.21f));
	// Blue is 51/255, which is 0.2.
	data.put("C", new AtomTableElement(6, 1.7f, 0.77f, 
					   0f, 
					   0.75f,
					   (float)51.f/255f));
	data.put("N", new AtomTableElement(7, 1.55f, 0.7f,
					   0.2f, 0.2f, 1.0f));
	data.put("O", new AtomTableElement(8, 1.52f, 0.66f,
					   0.9f, 0.2f, 0.2f));
	data.put("F", new AtomTableElement(9, 1.47f, 0.64f,
					   0.0389f,
					   0.3889f,
					   0.17f));
	data.put("NE", new AtomTableElement(10, 1.54f, 1.58f, 0.03f, 0.3f, 0.13f));
	data.put("NA", new AtomTableElement(11, 2.27f, 0.98f, 0.7019f, 0.3019f, 0.6901f));
	data.put("MG", new AtomTableElement(12, 1.73f, 1.4f, 0.1098f, 0.9333f, 0.0666f));
	data.put("AL", new AtomTableElement(13, 2.05f, 1.26f, 0.95f, 0.6f, 0.0f));
	data.put("SI", new AtomTableElement(14, 2.1f, 1.17f, 1.f, 1.f, 0.3f));
	data.put("P", new AtomTableElement(15, 1.8f, 1.1f, 0.8f, 0.505f, 0.0f));
	data.put("S", new AtomTableElement(16, 1.8f, 1.04f, 255.f/255f, 255.f/255f, 0.f/255f));
	data.put("CL", new AtomTableElement(17, 1.75f, 0.99f, 0.3215f, 0.754f, 0.6627f));
	data.put("AR", new AtomTableElement(18, 1.88f, 1.88f, 0.5f, 0.32f, 0.0f));
	data.put("K", new AtomTableElement(19, 2.75f, 1.33f, 0.0f, 0.76f, 1.0f));
	data.put("CA", new AtomTableElement(20, 1.5f, 0.94f, 0.2941f, 0.7058f, 0.3882f));
	data.put("SC", new AtomTableElement(21, 1.5f, 0.68f, 0.0f, 0.7305f, 0.9579f));
	data.put("TI", new AtomTableElement(22, 1.5f, 0.6f, 0.0f, 0.7158f, 0.9368f));
	data.put("V", new AtomTableElement(23, 1.5f, 1.5f, 0.0f, 0.7011f, 0.9158f));
	data.put("CR", new AtomTableElement(24, 1.5f, 1.5f, 0.0f, 0.6816f, 0.8895f));
	data.put("MN", new AtomTableElement(25, 1.5f, 1.5f, 0.0f, 0.6479f, 0.8474f));
	data.put("FE", new AtomTableElement(26, 1.5f, 1.5f, 0.8f, 0.1f, 0.1f));
	data.put("CO", new AtomTableElement(27, 1.5f, 1.5f, 0.0f, 0.5805f, 0.7632f));
	data.put("NI", new AtomTableElement(28, 1.63f, 1.5f, 0.3411f, 0.4117f, 0.6588f));
	data.put("CU", new AtomTableElement(29, 1.4f, 1.35f, 0.7921f, 0.3725f, 0.2078f));
	data.put("ZN", new AtomTableElement(30, 1.39f, 1.31f, 0.4274f, 0.3921f, 0.6078f));
	data.put("GA", new AtomTableElement(31, 1.87f, 1.26f, 0.0f, 0.4511f, 0.5947f));
	data.put("GE", new AtomTableElement(32, 2.1f, 1.22f, 0.0f, 0.4195f, 0.5526f));
	data.put("AS", new AtomTableElement(33, 1.85f, 1.22f, 0.0f, 0.3879f, 0.5105f));
	data.put("SE", new AtomTableElement(34, 1.9f, 1.14f, 0.0f, 0.3563f, 0.4684f));
	data.put("BR", new AtomTableElement(35, 1.85f, 1.11f, 0.0f, 0.3247f, 0.4263f));
	data.put("KR", new AtomTableElement(36, 2.02f, 2.00f, 0.0f, 0.2932f, 0.3842f));
	data.put("RB", new AtomTableElement(37, 1.5f, 1.48f, 1.0f, 0.34f, 0.0f));
	data.put("SR", new AtomTableElement(38, 1.5f, 1.10f, 0.9789f, 0.3337f, 0.0f));
	data.put("Y", new AtomTableElement(39, 1.5f, 0.88f, 0.9579f, 0.3274f, 0.0f));
	data.put("ZR", new AtomTableElement(40, 1.5f, 0.77f, 0.9368f, 0.3211f, 0.0f));
	data.put("NB", new AtomTableElement(41, 1.5f, 0.67f, 0.9158f, 0.3147f, 0.0f));
	data.put("MO", new AtomTableElement(42, 1.5f, 1.5f, 0.3568f, 0.6f, 0.6431f));
	data.put("TC", new AtomTableElement(43, 1.5f, 1.50f, 0.8474f, 0.2916f, 0.0f));
	data.put("RU", new AtomTableElement(44, 1.5f, 1.50f, 0.8053f, 0.2768f, 0.0f));
	data.put("RH", new AtomTableElement(45, 1.5f, 1.50f, 0.7632f, 0.2621f, 0.0f));
	data.put("PD", new AtomTableElement(46, 1.63f, 1.50f, 0.7211f, 0.2474f, 0.0f));
	data.put("AG", new AtomTableElement(47, 1.72f, 1.52f, 0.6789f, 0.2326f, 0.0f));
	data.put("CD", new AtomTableElement(48, 1.58f, 1.48f, 0.6368f, 0.2179f, 0.0f));
	data.put("IN", new AtomTableElement(49, 1.93f, 1.44f, 0.5947f, 0.2032f, 0.0f));
	data.put("SN", new AtomTableElement(50, 2.17f, 1.4f, 0.5526f, 0.1884f, 0.0f));
	data.put("SB", new AtomTableElement(51, 2.2f, 1.36f, 0.5105f, 0.1737f, 0.0f));
	data.put("TE", new AtomTableElement(52, 2.06f, 1.32f, 0.4684f, 0.1589f, 0.0f));
	data.put("I", new AtomTableElement(53, 1.98f, 1.28f, 0.4263f, 0.1442f, 0.0f));
	data.put("XE", new AtomTableElement(54, 2.16f, 2.17f, 0.3842f, 0.1295f, 0.0f));
	// From here most entries use the five-argument form: for CS, 1.0, 0.0 and 1.0 are red, green
	// and blue, and covalent stays at 1.5.
	data.put("CS", new AtomTableElement(55, 1.5f, 1.0f, 0.0f, 1.0f));
	data.put("BA", new AtomTableElement(56, 1.5f, 0.975f, 0.0f, 0.975f));
	data.put("LA", new AtomTableElement(57, 1.5f, 0.96f, 0.0f, 0.96f));
	data.put("HF", new AtomTableElement(72, 1.5f, 0.95f, 0.0f, 0.95f));
	data.put("TA", new AtomTableElement(73, 1.5f, 0.925f, 0.0f, 0.925f));
	data.put("W", new AtomTableElement(74, 1.5f, 0.9f, 0.0f, 0.9f));
	data.put("RE", new AtomTableElement(75, 1.5f, 0.85f, 0.0f, 0.85f));
	data.put("OS", new AtomTableElement(76, 1.5f, 0.8f, 0.0f, 0.8f));
	data.put("IR", new AtomTableElement(77, 1.5f, 0.75f, 0.0f, 0.75f));
	data.put("PT", new AtomTableElement(78, 1.75f, 0.7f, 0.0f, 0.7f));
	data.put("AU", new AtomTableElement(79, 1.66f, 0.65f, 0.0f, 0.65f));
	data.put("HG", new AtomTableElement(80, 1.55f, 0.60f, 0.0f, 0.6f));
	data.put("TL", new AtomTableElement(81, 1.96f, 0.55f, 0.0f, 0.55f));
	data.put("PB", new AtomTableElement(82, 2.02f, 0.50f, 0.0f, 0.5f));
	// BI passes six numbers, so this 1.5 is its covalent value and its color is 0.45, 0.0, 0.5.
	data.put("BI", new AtomTableElement(83, 1.5f, 1.5f, 0.45f, 0.0f, 0.5f));
	data.put("PO", new AtomTableElement(84, 1.5f, 0.4f, 0.0f, 0.5f));
	data.put("AT", new AtomTableElement(85, 1.5f, 0.35f, 0.0f, 0.5f));
	data.put("RN", new AtomTableElement(86, 1.5f, 0.3f, 0.0f, 0.5f));
	data.put("FR", new AtomTableElement(87, 1.5f, 0.7882f, 0.4196f, 0.6156f));
	data.put("RA", new AtomTableElement(88, 1.5f, 0.8117f, 0.2745f, 0.5607f));
	data.put("AC", new AtomTableElement(89, 1.5f, 0.8666f, 0.0509f, 0.5019f));
	// Atomic numbers jump back to 58 here; the map is keyed by symbol, so insertion order does not
	// affect lookups.
	data.put("CE", new AtomTableElement(58, 1.5f, 0f, 0.2425f, 0.975f));
	data.put("PR", new AtomTableElement(59, 1.5f, 0f, 0.235f, 0.95f));
	data.put("ND", new AtomTableElement(60, 1.5f, 0f, 0.2275f, 0.925f));
	data.put("PM", new AtomTableElement(61, 1.5f, 0f, 0.22f, 0.9f));
	data.put("SM", new AtomTableElement(62, 1.5f, 0f, 0.2075f, 0.85f));
	data.put("EU", new AtomTableElement(63, 1.5f, 0f, 0.195f, 0.8f));
	data.put("GD", new AtomTableElement(64, 1.5f, 0f, 0.1825f, 0.75f));
	data.put("TB", new AtomTableElement(65, 1.5f, 0f, 0.17f, 0.7f));
	data.put("DY", new AtomTableElement(66, 1.5f, 0f, 0.1575f, 0.65f));
	data.put("HO", new AtomTableElement(67, 1.5f, 0f, 0.145f, 0.6f));
	data.put("ER", new AtomTableElement(68, 1.5f, 0f, 0.1325f, 0.55f));
	data.put("TM", new AtomTableElement(69, 1.5f, 0f, 0.12f, 0.5f));
	data.put("YB", new AtomTableElement(70, 1.5f, 0f, 0.11f, 0.45f));
	data.put("LU", new AtomTableElement(71, 1.5f, 0f, 0.1f, 0.4f));
	data.put("TH", new AtomTableElement(90, 1.5f, 0.5529f, 0.7843f, 0.6667f));
	data.put("PA", new AtomTableElement(91, 1.5f, 0.5216f, 0.7843f, 0.6667f));
	data.put("U", new AtomTableElement(92, 1.86f, 0.4902f, 0.7843f, 0.6667f));
	data.put("NP", new AtomTableElement(93, 1.5f, 0.4588f, 0.7843f, 0.6667f));
	data.put("PU", new AtomTableElement(94, 1.5f, 0.4275f, 0.7843f, 0.6667f));
	data.put("AM", new AtomTableElement(95, 1.5f, 0.3961f, 0.7843f, 0.6667f));
	data.put("CM", new AtomTableElement(96, 1.5f, 0.3647f, 0.7843f, 0.6667f));
	data.put("BK", new AtomTableElement(97, 1.5f, 0.3333f, 0.7843f, 0.6667f));
	data.put("CF", new AtomTableElement(98, 1.5f, 0.3020f, 0.7843f, 0.6667f));
	data.put("ES", new AtomTableElement(99, 1.5f, 0.2706f, 0.7843f, 0.6667f));
	data.put("FM", new AtomTableElement(100, 1.5f, 0.2392f, 0.7843f, 0.6667f));
	data.put("MD", new AtomTableElement(101, 1.5f, 0.2078f, 0.7843f, 0.6667f));
	data.put("NO", new AtomTableElement(102, 1.5f, 0.1765f, 0.7843f, 0.6667f));
	data.put("LR", new AtomTableElement(103, 1.5f, 0.1451f, 0.7843f, 0.6667f));

	//table to except 2 letters element
	exceptNameTable.put("HE", "HE");
	exceptNameTable.put("NE", "NE");
	exceptNameTable.put("NA", "NA");
	exceptNameTable.put("CA", "CA");
	exceptNameTable.put("NB", "NB");
	exceptNameTable.put("CD", "CD");
	exceptNameTable.put("HF", "HF");
	exceptNameTable.put("HG", "HG");
	exceptNameTable.put("CE", "CE");
	exceptNameTable.put("ND", "ND");
	exceptNameTable.put("HO", "HO");
	exceptNameTable.put("CF", "CF");
    }

    // Falls back to hydrogen when the name is unknown or, with flag 0, an excepted name
    public static Object getElement(String element, int flag) {
	// The exception check below uses the name as given while the lookup uses pp, so case changes
	// the result: ("CA", 0) skips the lookup and returns the H entry, while ("ca", 0) and ("CA",
	// 1) both return calcium, number 20.
	String pp = element.toUpperCase();
	Object wdata = null;
	// Any non-zero flag turns the exception table off.
	if(flag != 0 || exceptNameTable.get(element) == null) {
	    wdata = data.get(pp);
	}
	// Unknown and skipped symbols both land here, so the result is never null while "H" stays in
	// data; the X entry is never used as the fallback.
	if(wdata == null) {
	    wdata = data.get("H");
	}
	return wdata;
    }

    /**
     * Exact-key lookup with no upper-casing and no fallback: returns null for an excepted key such
     * as "HG" and for any key not in data.
     */
    public static Object get(String key) {
	if(exceptNameTable.get(key) == null) {
	    return data.get(key);
	}
	else {
	    return null;
	}
    }

    /**
     * Plain lookup that ignores the exception table, so getInfo("CA") returns calcium; returns
     * null for keys not in data, including lower-case forms of the defaults.
     */
    public static AtomTableElement getInfo(String key) {
	return (AtomTableElement)data.get(key);
    }
}
