/*
 * Holds one residue as an inclusive index range startNo..endNo into a shared atom Vector, with
 * display flags and a charge. The three charge methods count atoms in that range and overwrite
 * charge; the caller picks the method by the residue's terminal position. isResidue gates all
 * three on the name being listed in Constants.RESIDUE_NAME.
 */
package QuavoRia.Common;

import java.io.PrintStream;
import java.util.Vector;

public class ResidueData {

    public int no;
    public String name;
    public float charge;
    public int startNo;
    public int endNo;
    /**
     * PdbFile passes the residue's first atom here.
     */
    public AtomData atomData;
    public Vector atomTable;
    public boolean cutFlag = false;
    public boolean inDisplayFlag = true;
    /**
     * Set by PdbFile.insideCheck; nothing here clears it.
     */
    public boolean isMolecularSurface = false;

    /** Constructor.
     *
     */
    public ResidueData( int no, String name, float charge, int startNo, int endNo, AtomData ad, Vector atomTable ) {
	this.no = no;
	this.name = name;
	this.charge = charge;
	this.startNo = startNo;
	this.endNo = endNo;
	this.atomData = ad;
	this.atomTable = atomTable;
    }

    /** Set data.
     *
     */
    public void set( int no, String name, float charge, int startNo, int endNo, AtomData ad, Vector atomTable ) {
	this.no = no;
	this.name = name;
	this.charge = charge;
	this.startNo = startNo;
	this.endNo = endNo;
	this.atomData = ad;
	this.atomTable = atomTable;
    }

    public void setEndNo( int endNo ) {
	this.endNo = endNo;
    }

    /**
     * Applies cutFlag to every atom in startNo..endNo of the given table; the residue's own flag
     * changes only when that range is non-empty.
     */
    public void setCutFlag( Vector atomTable, boolean cutFlag ) {
	AtomData atomData;

	for ( int i = startNo; i <= endNo; i++ ) {
	    atomData = (AtomData)atomTable.get( i );
	    atomData.cutFlag = cutFlag;
	    this.cutFlag = cutFlag;
	}
    }

    /**
     * Only Asp, Glu, Lys, Arg and His get a count. Their charge is the number of atoms named H in
     * the range minus 5, 7 or 12; for example Asp with 5 such atoms gives 0 and with 4 gives -1.
     * Other listed residues get 0.
     */
    public float calcCharge( Vector atomTable ) {
	if ( !isResidue() ) {
	    return 0.0f;
	}

	charge = 0.0f;
	int nh1 = 0;

	if ( name.equalsIgnoreCase( "Asp" ) ||
	     name.equalsIgnoreCase( "Glu" ) ||
	     name.equalsIgnoreCase( "Lys" ) ||
	     name.equalsIgnoreCase( "Arg" ) ||
	     name.equalsIgnoreCase( "His" ) ) {
	    for ( int i = startNo; i <= endNo; i++ ) {
		AtomData ad = (AtomData)atomTable.get( i );
		if ( ad.atomName.equalsIgnoreCase( "H" ) ) {
		    nh1++;
		}
	    }
	    if ( name.equalsIgnoreCase( "Asp" ) ) {
		charge = -5f + nh1;
	    }
	    if ( name.equalsIgnoreCase( "Glu" ) ||
		 name.equalsIgnoreCase( "His" ) ) {
		charge = -7f + nh1;
	    }
	    if ( name.equalsIgnoreCase( "Lys" ) ||
		 name.equalsIgnoreCase( "Arg" ) ) {
		charge = -12f + nh1;
	    }
	}

	return charge;
    }

    /**
     * Offsets are one larger than in calcCharge (6, 8, 13). For other residues the charge is 1
     * when an atom's full name is H3 or 3H, and 0 otherwise.
     */
    public float calcNTermCharge( Vector atomTable ) {
	if ( !isResidue() ) {
	    return 0.0f;
	}

	charge = 0.0f;
	int nh1 = 0;

	if ( name.equalsIgnoreCase( "Asp" ) ||
	     name.equalsIgnoreCase( "Glu" ) ||
	     name.equalsIgnoreCase( "Lys" ) ||
	     name.equalsIgnoreCase( "Arg" ) ||
	     name.equalsIgnoreCase( "His" ) ) {
	    for ( int i = startNo; i <= endNo; i++ ) {
		AtomData ad = (AtomData)atomTable.get( i );
		if ( ad.atomName.equalsIgnoreCase( "H" ) ) {
		    nh1++;
		}
	    }
	    if ( name.equalsIgnoreCase( "Asp" ) ) {
		charge = -6f + nh1;
	    }
	    if ( name.equalsIgnoreCase( "Glu" ) ||
		 name.equalsIgnoreCase( "His" ) ) {
		charge = -8f + nh1;
	    }
	    if ( name.equalsIgnoreCase( "Lys" ) ||
		 name.equalsIgnoreCase( "Arg" ) ) {
		charge = -13f + nh1;
	    }
	}
	else {
	    for ( int i = startNo; i <= endNo; i++ ) {
		AtomData ad = (AtomData)atomTable.get( i );
		if ( ad.allAtomName.equalsIgnoreCase( "H3" ) ||
		     ad.allAtomName.equalsIgnoreCase( "3H" ) ) {
		    charge = 0f + 1.0f;
		}
	    }
	}

	return charge;
    }

    /**
     * Charged residues use the N-terminal offsets; H2O gives 0; any other residue starts at -1 and
     * becomes 0 when an atom with full name HXT is present.
     */
    public float calcCTermCharge( Vector atomTable ) {
	if ( !isResidue() ) {
	    return 0.0f;
	}

	charge = 0.0f;
	int nh1 = 0;

	if ( name.equalsIgnoreCase( "Asp" ) ||
	     name.equalsIgnoreCase( "Glu" ) ||
	     name.equalsIgnoreCase( "Lys" ) ||
	     name.equalsIgnoreCase( "Arg" ) ||
	     name.equalsIgnoreCase( "His" ) ) {
	    for ( int i = startNo; i <= endNo; i++ ) {
		AtomData ad = (AtomData)atomTable.get( i );
		if ( ad.atomName.equalsIgnoreCase( "H" ) ) {
		    nh1++;
		}
	    }
	    if ( name.equalsIgnoreCase( "Asp" ) ) {
		charge = -6f + nh1;
	    }
	    if ( name.equalsIgnoreCase( "Glu" ) ||
		 name.equalsIgnoreCase( "His" ) ) {
		charge = -8f + nh1;
	    }
	    if ( name.equalsIgnoreCase( "Lys" ) ||
		 name.equalsIgnoreCase( "Arg" ) ) {
		charge = -13f + nh1;
	    }
	}
	else if ( name.equalsIgnoreCase( "H2O" ) ) {
	    charge = 0f;
	}
	else {
	    charge = -1.0f;
	    for ( int i = startNo; i <= endNo; i++ ) {
		AtomData ad = (AtomData)atomTable.get( i );
		if ( ad.allAtomName.equalsIgnoreCase( "HXT" ) ) {
		    charge = 0f;
		}
	    }
	}

	return charge;
    }

    /**
     * Case-insensitive linear match against Constants.RESIDUE_NAME.
     */
    public boolean isResidue() {
	for ( int i = 0; i < Constants.RESIDUE_NAME.length; i++ ) {
	    if ( name.equalsIgnoreCase( Constants.RESIDUE_NAME[i] ) ) {
		return true;
	    }
	}
	return false;
    }

    public void debugPrint( PrintStream ps ) {
	ps.println(
		    " no " + no +
		    " name " + name +
		    " charge " + charge +
		    " start no " + startNo +
		    " end no " + endNo +
	            " atom " + atomData.allAtomName + atomData.no
		    );
    }

}
