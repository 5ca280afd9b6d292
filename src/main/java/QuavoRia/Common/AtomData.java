/*
 * Holds one atom's record: serial number, names, alternate location, residue, chain, insertion
 * code, coordinates, occupancy, temperature factor, segment, element and charge, plus per-atom
 * extras such as a fragment number, a Mulliken value, a vector and a link to its ResidueData. The
 * two full constructors and both set methods derive extention from allAtomName by the same rule,
 * so each of them needs allAtomName and atomName filled. Distances use only x, y and z, and
 * isDnaAtom needs residueData assigned first.
 */
package QuavoRia.Common;

import java.io.PrintStream;

public class AtomData {
    public int no;
    public String atomName;
    public String allAtomName;
    public String altLoc;
    public String residueName;
    public String chain;
    public int residueNo;
    public String iCode;
    public float x, y, z;
    public float occupancy;
    public float tempFactor;
    public String segID;
    public String element;
    public String charge;
    /**
     * No constructor or set method here assigns these; they start at 0 and only debugPrint reads
     * them.
     */
    public float coordX, coordY, coordZ;
    /**
     * What allAtomName holds after an optional leading digit and the atomName characters, or "_"
     * when nothing is left; stays null after the no-argument constructor.
     */
    public String extention;

    public ResidueData residueData;
    public boolean cutFlag = false;

    public int fragmentNo;
    public float mulliken;

    public float vx, vy, vz;
    public float vLength;

    public int atomNo = 0;

    /**
     * Leaves extention, coordX..coordZ, the vector and residueData unset, so isDnaAtom throws on
     * an atom built this way until residueData is assigned.
     */
    public AtomData() {
	no = 0;
	atomName = null;
	allAtomName = null;
	altLoc = null;
	residueName = null;
	chain = null;
	residueNo = 0;
	iCode = null;
	x = 0f;
	y = 0f;
	z = 0f;
	occupancy = 0f;
	tempFactor = 0f;
	segID = null;
	element = null;
	charge = null;
	fragmentNo = 0;
	mulliken = 0f;
    }

    public AtomData(int no, String atomName, String allAtomName,
		    String altLoc,
		    String residueName, String chain, int residueNo,
		    String iCode, float x, float y, float z,
		    float occupancy,
		    float tempFactor,
		    String segID, String element, String charge) {
	this.no = no;
	this.atomName = atomName;
	this.allAtomName = allAtomName;
	this.altLoc = altLoc;
	this.residueName = residueName;
	this.chain = chain;
	this.residueNo = residueNo;
	this.iCode = iCode;
	this.x = x;
	this.y = y;
	this.z = z;
	this.occupancy = occupancy;
	this.tempFactor = tempFactor;
	this.segID = segID;
	this.element = element;
	this.charge = charge;
	this.fragmentNo = 0;
	this.mulliken = 0f;
	// Skip one leading digit, then atomName's length: allAtomName "1HB2" with atomName "HB" gives
	// substring(3, 4) = "2", and "CA" with "CA" gives "" and so "_". allAtomName must be non-empty
	// and at least that long, or charAt or substring throws.
	int idx = 0;
	if(Character.isDigit(allAtomName.charAt(0))) {
	    idx += 1;
	}
	this.extention = allAtomName.substring(idx + atomName.length(), 
					       allAtomName.length());
	if(this.extention.length() == 0) {
	    this.extention = "_";
	}
    }

    /**
     * Same as the sixteen-argument form, but stores the given fragmentNo and mulliken instead of
     * zeroing them.
     */
    public AtomData(int no, String atomName, String allAtomName,
		    String altLoc,
		    String residueName, String chain, int residueNo,
		    String iCode, float x, float y, float z,
		    float occupancy,
		    float tempFactor,
		    String segID, String element, String charge,
		    int fragmentNo, float mulliken) {
	this.no = no;
	this.atomName = atomName;
	this.allAtomName = allAtomName;
	this.altLoc = altLoc;
	this.residueName = residueName;
	this.chain = chain;
	this.residueNo = residueNo;
	this.iCode = iCode;
	this.x = x;
	this.y = y;
	this.z = z;
	this.occupancy = occupancy;
	this.tempFactor = tempFactor;
	this.segID = segID;
	this.element = element;
	this.charge = charge;
	this.fragmentNo = fragmentNo;
	this.mulliken = mulliken;

	int idx = 0;
	if(Character.isDigit(allAtomName.charAt(0))) {
	    idx += 1;
	}
	this.extention = allAtomName.substring(idx + atomName.length(), 
						allAtomName.length());
	if(this.extention.length() == 0) {
	    this.extention = "_";
	}
    }

    /**
     * Unlike the constructors, this leaves fragmentNo and mulliken at their previous values.
     */
    public void set(int no, String atomName, String allAtomName,
		    String altLoc,
		    String residueName, String chain, int residueNo,
		    String iCode, float x, float y, float z,
		    float occupancy,
		    float tempFactor,
		    String segID, String element, String charge) {
	this.no = no;
	this.atomName = atomName;
	this.allAtomName = allAtomName;
	this.altLoc = altLoc;
	this.residueName = residueName;
	this.chain = chain;
	this.residueNo = residueNo;
	this.iCode = iCode;
	this.x = x;
	this.y = y;
	this.z = z;
	this.occupancy = occupancy;
	this.tempFactor = tempFactor;
	this.segID = segID;
	this.element = element;
	this.charge = charge;

	int idx = 0;
	if(Character.isDigit(allAtomName.charAt(0))) {
	    idx += 1;
	}
	this.extention = allAtomName.substring(idx + atomName.length(), 
						allAtomName.length());
	if(this.extention.length() == 0) {
	    this.extention = "_";
	}
    }

    /**
     * Copies the record fields, fragmentNo and mulliken, then recomputes extention from the copied
     * names; coordX..coordZ, the vector, residueData, cutFlag and atomNo are not copied.
     */
    public void set(AtomData ad) {
	no = ad.no;
	atomName = ad.atomName;
	allAtomName = ad.allAtomName;
	altLoc = ad.altLoc;
	residueName = ad.residueName;
	chain = ad.chain;
	residueNo = ad.residueNo;
	iCode = ad.iCode;
	x = ad.x;
	y = ad.y;
	z = ad.z;
	occupancy = ad.occupancy;
	tempFactor = ad.tempFactor;
	segID = ad.segID;
	element = ad.element;
	charge = ad.charge;
	fragmentNo = ad.fragmentNo;
	mulliken = ad.mulliken;

	int idx = 0;
	if(Character.isDigit(allAtomName.charAt(0))) {
	    idx += 1;
	}
	this.extention = allAtomName.substring(idx + atomName.length(), 
						allAtomName.length());
	if(this.extention.length() == 0) {
	    this.extention = "_";
	}
    }

    public float distance(AtomData ad) {
	return (float)Math.sqrt((ad.x - x)*(ad.x - x) +
				(ad.y - y)*(ad.y - y) +
				(ad.z - z)*(ad.z - z));
    }

    /**
     * Squared distance without the square root; compare it against a squared cutoff, so a cutoff
     * of 3 becomes 9.
     */
    public float distance2(AtomData ad) {
	return ((ad.x - x)*(ad.x - x) +
		(ad.y - y)*(ad.y - y) +
		(ad.z - z)*(ad.z - z));
    }

    public void setVector(float vx, float vy, float vz, float vLength) {
	this.vx = vx;
	this.vy = vy;
	this.vz = vz;
	this.vLength = vLength;
    }

    /**
     * True only when residueData.isResidue() is false and residueName is A, G, C or T in any case;
     * residueData must be non-null, and residueName too whenever isResidue() is false.
     */
    public boolean isDnaAtom() {
	if(!residueData.isResidue() &&
	   (residueName.equalsIgnoreCase("A") ||
	    residueName.equalsIgnoreCase("G") ||
	    residueName.equalsIgnoreCase("C") ||
	    residueName.equalsIgnoreCase("T"))) {
	    return true;
	}
	else {
	    return false;
	}
    }

    /**
     * Writes two lines: the main record fields, then coordX..coordZ and extention.
     */
    public void debugPrint(PrintStream pps) {
	pps.println(" no " + no + " name " + atomName + " " + allAtomName +
		    " residue name " + residueName +
		    " chain " + chain +
		    " residue no " + residueNo +
		    " x " + x + " y " + y + " z " + z +
		    " charge " + charge);
	pps.println(" cx " + coordX + " cy " + coordY + " cz " + coordZ +
		    " ext " + extention);
    }
}
