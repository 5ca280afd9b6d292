/*
 * Builds an in-memory molecule as a list of ChainData objects. Each chain holds amino-acid atoms
 * in atomTable, other atoms in hemTable, residue tables grouped from those atoms, and disulfide
 * pairs in ssTable. The PDB path parses fixed-column ATOM/HETATM records and closes a chain at
 * each TER and at end of file. The other constructors copy atoms from checkpoint, MDL, MOL2, XYZ
 * or cube data, or from raw arrays. Every path then runs createResidueTable, which needs a
 * residue's atoms to be contiguous. Last comes insideCheck, which uses the residue start and end
 * indices it sets to flag surface residues.
 */
package QuavoRia.Common;

import QuavoRia.QuavoRiaFile.CheckPointFile;
import QuavoRia.QuavoRiaFile.CpfAtomData;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

public class PdbFile {

    /**
     * Reset to null by initTable; the PDB path sets it only after the whole file has parsed, so it
     * stays null after a failed read.
     */
    public String filename = null;

    // Chain data of the file;
    public Vector chains;

    /**
     * True only when the molecule was built from an XyzFile that carries per-atom vectors.
     */
    public boolean hasVector = false;

    //***** constructor *****
    public PdbFile( String filename ) {
	readFile( filename );
    }

    /**
     * Order matters: residue tables are built only from finished atom tables, and insideCheck
     * reads their start and end indices. Calling this again resets chains, so earlier data is
     * dropped.
     */
    public void readFile( String filename ) {
	initTable();
	createAtomTable( filename );
	for ( int i = 0; i < chains.size(); i++ ) {
	    ChainData chainData = (ChainData)chains.get( i );
	    createResidueTable( chainData.atomTable, chainData.residueTable );
	    createResidueTable( chainData.hemTable, chainData.hemResidueTable );
	}
	insideCheck();
    }

    //***** initialize table *******
    private void initTable() {
	filename = null;
	chains = new Vector();
    }

    //
    // PdbFile.createAtomTable creates the atom tables of each chain.
    //
    //		<Input>
    //			filename: PDB file name
    //
    //		<Output>
    //			chains with atom, hem and S-S bond tables are all set.

    private void createAtomTable( String filename ) {
	// Kept outside the try so the finally block can close it on the error path.
	FileInputStream fin = null;
	try {

	    // open reader
	    fin = new FileInputStream( filename );
	    BufferedReader in = new BufferedReader(new InputStreamReader(fin));

	    String buffer = null;
	    // variables for chain data
	    AtomData ad;
	    AtomData oldad = null;
	    String chainId = "@@@";
	    ChainData chainData = new ChainData();
	    // These alias the current chainData's vectors, so adding to them fills that chain; they
	    // must be re-pointed whenever chainData is replaced.
	    Vector atomTable = chainData.atomTable;
	    Vector hemTable = chainData.hemTable;
	    Vector ssTable = chainData.ssTable;
	    // variables for atom
	    int atomNo;
	    String atomName;
	    String atomName2;
	    String altLoc;
	    String residueName;
	    String chain;
	    int residueNo;
	    String iCode;
	    float x, y, z;
	    float oc = 0.0f;
	    float tf = 0.0f;
	    String segment = "    ";
	    String element = "  ";
	    String charge = "  ";
	    // for distance fragment
	    Vector fragment = new Vector();

	    while ((buffer = in.readLine()) != null) {
		// Optional fields are reset for each line so a short record does not inherit values from
		// the previous one.
		altLoc = " ";
		iCode = " ";
		segment = "    ";
		element = "  ";
		charge = "  ";
		oc = 0.0f;
		tf = 0.0f;
		// Skip short lines other than TER and END
		if ( buffer.length() < 6 &&
		     ( buffer.length() < 3 ||
		       ( !buffer.substring( 0, 3 ).equalsIgnoreCase( "TER" ) &&
			 !buffer.substring( 0, 3 ).equalsIgnoreCase( "END" ) ) ) ) {
		    // Blank lines and a bare END pass silently; any other short line is reported and
		    // skipped.
		    if ( !buffer.equals( "" ) && !buffer.trim().equalsIgnoreCase( "END" ) ) {
			System.out.println( "Illegal format pdb file.(" + buffer + ")" );
		    }
		}
		else {
		    String recordType;
		    // TER and END are matched on three characters so records shorter than six characters
		    // still classify; other record names come from columns 1-6, trimmed, so 'ATOM  '
		    // becomes ATOM.
		    if ( buffer.substring( 0, 3 ).equalsIgnoreCase( "TER" ) ||
			 buffer.substring( 0, 3 ).equalsIgnoreCase( "END" ) ) {
			recordType = buffer.substring( 0, 3 );
		    }
		    else {
			recordType = buffer.substring( 0, 6 );
			recordType = recordType.trim();
		    }
		    if ( recordType.equalsIgnoreCase( "ATOM" ) ||
			 recordType.equalsIgnoreCase( "HETATM" ) ) {

			// Read fields of the line from file

			// fields except chain
			atomNo = Integer.parseInt( buffer.substring( 6, 11 ).trim() );
			atomName = buffer.substring( 12, 16 ).trim();
			if ( atomName.equalsIgnoreCase( "LP" ) ) {
			    continue;
			}
			altLoc = buffer.substring( 16, 17 );
			residueName = buffer.substring( 17, 20 ).trim();
			chain = buffer.substring( 21, 22 );
			// A residue number that fails to parse, such as blank columns 23-26, defaults to 1.
			try {
			    residueNo = Integer.parseInt( buffer.substring( 22, 26 ).trim() );
			} catch( Exception e ) {
			    residueNo = 1;
			}
			iCode = buffer.substring( 26, 27 );
			// Coordinates come from fixed columns 31-54, eight characters each; a non-numeric
			// field throws and ends the whole read in the catch below.
			x = Float.parseFloat( buffer.substring( 30, 38 ) );
			y = Float.parseFloat( buffer.substring( 38, 46 ) );
			z = Float.parseFloat( buffer.substring( 46, 54 ) );

			// optional fields
			int commentStart = buffer.indexOf( "//" );
			if ( commentStart != -1 ) {  // strip trailing comment
			    buffer = buffer.substring( 0, commentStart );
			}

			// Each optional field is read only if the line, after comment stripping, is long
			// enough. A 66-character line sets occupancy and temperature factor, while segment,
			// element and charge keep their defaults; blank occupancy or temperature-factor
			// columns leave 0.0.
			int bufferSize = buffer.length();
			if ( bufferSize >= 60 ) {  // OCC
			    if ( buffer.substring( 54, 60 ).trim().length() != 0 ) {
				oc = Float.parseFloat( buffer.substring( 54, 60 ) );
			    }
			    if ( bufferSize >= 66 ) {  // TF
				if ( buffer.substring(60, 66).trim().length() != 0 ) {
				    tf = Float.parseFloat( buffer.substring(60, 66) );
				}
				if ( bufferSize >= 76 ) {  // Segment
				    segment = buffer.substring( 72, 76 );
				    if ( bufferSize >= 78 ) {  // Element
					element = buffer.substring( 76, 78 );
					if ( bufferSize >= 80 ) { // Charge
					    if ( buffer.substring(78, 80).trim().length() != 0 ) {
						charge = buffer.substring( 78, 80 );
					    }
					}
				    }
				}
			    }
			}

			// Get alternative location and get first one
			if ( altLoc.charAt(0) ==  ' ' ||
			     altLoc.charAt(0) == 'A' ) {
			    // get atom name ( C, O, N, H )
			    atomName2 = getAtomName( atomName );
			    // create AtomTable
			    ad = new AtomData( atomNo, atomName2, atomName, altLoc,
					       residueName, chain, residueNo,
					       iCode, x, y, z,
					       oc, tf, segment, element, charge );
			    // oldad tracks the last kept atom; its chain ID names the chain when it is stored.
			    oldad = ad;

			    // add data to table
			    if ( ResidueInfoTable.isAminoAcid( residueName.toUpperCase() ) ) {
				atomTable.add( ad );
				// if in S-S bond, add S-S bond pair data to list
				if ( residueName.equalsIgnoreCase( "CYS" ) ) {
				    if ( atomName.equalsIgnoreCase( "SG" ) ) {
					// The SG atom's index in atomTable is stored rather than the atom, so SsData
					// refers to table positions.
					fragment.add( new Integer( atomTable.size()-1 ) );
				    }
				}
			    }
			    // add hem data to table
			    else {
				// Any residue name not recognised by ResidueInfoTable goes here.
				hemTable.add( ad );
			    }
			}
			else {
			    // Alternate locations other than blank or A are dropped, keeping one conformer per
			    // atom.
			    continue;
			}
		    }
		    else if ( recordType.equalsIgnoreCase( "TER" ) ) {
			// Determine S-S bonds
			for ( int i = 0; i < fragment.size(); i++ ) {
			    // Every pair of SG atoms in the chain is tested once (j starts past i), comparing
			    // squared distance so no square root is needed.
			    for ( int j = i + 1; j < fragment.size(); j++ ) {
				int f1 = ( (Integer)fragment.get(i) ).intValue();
				int f2 = ( (Integer)fragment.get(j) ).intValue();
				AtomData sulfer1 = (AtomData)atomTable.get( f1 );
				AtomData sulfer2 = (AtomData)atomTable.get( f2 );
				float distance2 = ( sulfer1.x - sulfer2.x ) * ( sulfer1.x - sulfer2.x ) +
					          ( sulfer1.y - sulfer2.y ) * ( sulfer1.y - sulfer2.y ) +
					          ( sulfer1.z - sulfer2.z ) * ( sulfer1.z - sulfer2.z );
				// A squared distance under 9 means the atoms are less than 3 apart; for example SG
				// atoms 2.0 apart give 4.0 and are paired, while 3.5 apart give 12.25 and are not.
				if ( 9.0f > distance2 ) {
				    ssTable.add( new SsData( f1, f2, distance2 ) );
				}
			    }
			}
			// Save chain and create new Vectors for atomTable and hemTable
			chainData.id = oldad.chain;
			chains.add( chainData );
			chainId = oldad.chain;
			chainData = new ChainData();
			atomTable = chainData.atomTable;
			hemTable = chainData.hemTable;
			ssTable = chainData.ssTable;
			// fragment is reset with the chain, so S-S bonds are only formed within one chain.
			fragment = new Vector();
		    }
		}
	    }

	    // Save the last chain only if it has atoms
	    // (e.g. not when the file ends with 'TER' and 'END').
	    if ( 0 != atomTable.size() || 0 != hemTable.size() ) {
	        // Determine S-S bonds
	        for ( int i = 0; i < fragment.size(); i++ ) {
		    // Same pairing as at TER, for a final chain not closed by TER.
		    for ( int j = i + 1; j < fragment.size(); j++ ) {
	                int f1 = ( (Integer)fragment.get(i) ).intValue();
	                int f2 = ( (Integer)fragment.get(j) ).intValue();
	                AtomData sulfer1 = (AtomData)atomTable.get( f1 );
	                AtomData sulfer2 = (AtomData)atomTable.get( f2 );
	                float distance2 = ( sulfer1.x - sulfer2.x ) * ( sulfer1.x - sulfer2.x ) +
	                                  ( sulfer1.y - sulfer2.y ) * ( sulfer1.y - sulfer2.y ) +
	                                  ( sulfer1.z - sulfer2.z ) * ( sulfer1.z - sulfer2.z );
	    	        if ( 9.0f > distance2 ) {
			    ssTable.add( new SsData( f1, f2, distance2 ) );
			}
		    }
	        }
	        // Save chain
	        chainData.id = oldad.chain;
	        chains.add( chainData );
	    }
	    
	    this.filename = filename; 

	    // close reader and file
	    in.close();
	    fin.close();
	} catch ( Exception e ) {
	    // Any parse or I/O error shows a dialog; chains stored before the error remain in chains,
	    // while the unfinished chain is discarded.
	    JOptionPane.showMessageDialog( new Frame(), "Pdb file read error (" + filename + ").\n" + e.getMessage(), "Error message", JOptionPane.ERROR_MESSAGE );
	} finally {
	    // On success the stream was already closed above; closing a FileInputStream again has no
	    // effect.
	    try {
		if ( fin != null ) {
		    fin.close();
		}
	    } catch ( Exception e2 ) {
	    }
	}
    }
    //
    //	Create residue table
    //
    //		<Input>
    //			atom table
    //
    //
    //		<Output>
    //			residue table is created.

    //  createResidueTable
    private void createResidueTable( Vector atomTable, Vector residueTable ) {
	// An empty table leaves residueTable untouched, and returning here also keeps the final
	// residue access below from running with no residue.
	if ( 0 == atomTable.size() ) {
	    return;
	}

	// preno starts at -999 so the first atom, whose number differs, opens the first residue.
	int preno = -999;
	AtomData preatom = null;
	ResidueData residue = null;
	String prean = null;
	String iCodePre = null;
	for ( int i = 0; i < atomTable.size(); i++ ) {
	    AtomData ad = (AtomData)atomTable.get( i );
	    // new residue data
	    if( ad.residueNo != preno ||
		( iCodePre != null && !iCodePre.equals( ad.iCode ) ) ||
		!prean.equals( ad.residueName ) ) {
		// A new residue begins when the residue number, insertion code or name changes, so atoms
		// of one residue must be contiguous. The previous residue is closed at i - 1; the one
		// starting at index 0 gets the N-terminal charge rule, the others the plain rule.
		if ( residue != null ) {
		    residue.setEndNo( i - 1 );
		    if ( 0 == residue.startNo ) {
			residue.calcNTermCharge( atomTable );
		    }
		    else {
			residue.calcCharge( atomTable );
		    }
		    residueTable.add( residue );
		}
		// charge and endNo start at 0 until the residue is closed; the residue keeps its first
		// atom and the shared atomTable.
		residue = new ResidueData( ad.residueNo, ad.residueName,
					   0.0f, i, 0, ad, atomTable );
		preno = ad.residueNo;
		prean = ad.residueName;
		iCodePre = ad.iCode;
	    }
	    // Each atom points back to the residue it was grouped into.
	    ad.residueData = residue;
	}
	// The last residue always gets the C-terminal rule; when the table holds a single residue, it
	// gets only this rule, since the loop never closed it.
	residue.setEndNo( atomTable.size() - 1 );
	residue.calcCTermCharge( atomTable );
	residueTable.add( residue );
    }


    //
    //	Get element name from atom name
    //
    //		<Input>
    //			string of atom name
    //
    //		<Output>
    //			string of atom name modified

    private String getAtomName( String name ) {
	String name2 = new String( name );

	// remove '1' from name like 1HO ...
	if ( Character.isDigit( name2.charAt( 0 ) ) ) {
	    // A leading digit is dropped, so 1HG1 becomes HG1.
	    name2 = name2.substring( 1 );
	}
	// remove number letter
	for ( int i = 0; i < name2.length(); i++ ) {
	    // Truncates at the first remaining digit, dropping everything after it, so HG12 becomes HG
	    // and the loop then ends.
	    if ( Character.isDigit( name2.charAt( i ) ) ) {
		name2 = name2.substring( 0, i );
		i--;
	    }
	}

	// A name unknown to AtomInfoTable is reduced to one letter for H, O, C, N, SG, SD or a single
	// character, and to two letters otherwise. For example, OXT becomes O when OXT is not a key.
	// PDB names are upper case; a name in mixed case, such as MDL's Cl or Na, is an element symbol.
	// The name must keep a non-digit character, or charAt throws.
	if ( null == ( name2.equals( name2.toUpperCase() ) ? AtomInfoTable.get( name2 )
		       : AtomInfoTable.getInfo( name2.toUpperCase() ) ) ) {
	    char c = name2.charAt( 0 );
	    if( 'H' == c ||
		'O' == c ||
		'C' == c || 
		'N' == c ||
		name2.equalsIgnoreCase( "SG" ) ||
		name2.equalsIgnoreCase( "SD" ) ||
		name2.length() == 1 ) {
		name2 = name2.substring( 0, 1 );
	    }
	    else {
		name2 = name2.substring( 0, 2 );
	    }
	}

	return name2;
    }

    /**
     * Atoms are grouped into chains by their chain field in input order. A chain is stored only if
     * it is non-empty, so the initial CPF placeholder is dropped when the first atom belongs to
     * another chain; the last chain is stored even when empty.
     */
    public PdbFile( CheckPointFile cpf ) {

	initTable();
	filename = cpf.filename;

	ChainData chainData = new ChainData();
	chainData.id = "CPF";
	for ( int i = 0; i < cpf.numberOfAtom; i++ ) {
	    CpfAtomData cad = (CpfAtomData)cpf.cpfAtomDatas.get( i );
	    if ( !chainData.id.equals( cad.chain ) ) {
	        if ( chainData.atomTable.size() != 0 || chainData.hemTable.size() != 0 ) {
	            createResidueTable( chainData.atomTable, chainData.residueTable );
	            createResidueTable( chainData.hemTable, chainData.hemResidueTable );
		    chains.add( chainData );
		}
		chainData = new ChainData();
		chainData.id = cad.chain;
	    }
	    int index;
	    // index equals the array length when no residue name matches, which sends the atom to
	    // hemTable.
	    for ( index = 0; index < Constants.RESIDUE_NAME.length; index++ ) {
		if ( cad.residueName.equalsIgnoreCase( Constants.RESIDUE_NAME[ index ] ) ) {
		    break;
		}
	    }
	    AtomData ad = new AtomData( cad.atomNo, cad.atomName, cad.atomType, " ",
					cad.residueName, cad.chain, cad.residueNo, cad.iCode,
					cad.x, cad.y, cad.z, 0.0f, 0.0f, "    ", "  ", "  ",
					cad.fragmentNo, cad.mulliken );

	    if ( index != Constants.RESIDUE_NAME.length ) {
	        chainData.atomTable.add( ad );
	    }
	    else {    
	        chainData.hemTable.add( ad );
	    }
	}
	createResidueTable( chainData.atomTable, chainData.residueTable );
	createResidueTable( chainData.hemTable, chainData.hemResidueTable );
	chains.add( chainData );
	insideCheck();
    }

    public PdbFile( MDLFile mdla ) {
	initTable();
	filename = mdla.filename;

	ChainData chainData = new ChainData();
	// Added before it is filled; it is the same object, so later additions show in chains.
	chains.add( chainData );
	chainData.id = "CPF";
	for ( int i = 0; i < mdla.numberOfAtom; i++ ) {
	    // All atoms share residue name UNK and number 1, and serials run from 1, so
	    // createResidueTable yields one residue.
	    AtomData ad = new AtomData( i + 1, getAtomName( mdla.atomName[i] ),
					mdla.atomName[i], " ", "UNK",
					"CPF", 1, " ", mdla.x[i], mdla.y[i], mdla.z[i], 0.0f, 0.0f,
					"    ", "  ", "  " );

	    chainData.atomTable.add( ad );
	}
	createResidueTable( chainData.atomTable, chainData.residueTable );
	createResidueTable( chainData.hemTable, chainData.hemResidueTable );
	insideCheck();
    }

    public PdbFile( MOL2File mol2 ) {
	initTable();
	filename = mol2.filename;
	
	ChainData chainData = new ChainData();
	chains.add( chainData );
	chainData.id = "CPF";
	for ( int i = 0; i < mol2.numberOfAtom; i++ ) {
	    // Keeps the MOL2 serials, residue names and residue numbers; since the chain is CPF and
	    // the insertion code is blank, residues are split only by number and name.
	    AtomData ad = new AtomData( mol2.atomNo[ i ], 
					getAtomName( mol2.atomName[ i ] ),
					mol2.atomName[ i ],
					" ",
					mol2.residueName[ i ], 
					"CPF",
					mol2.residueNo[ i ],
					" ",
					mol2.x[ i ],
					mol2.y[ i ], 
					mol2.z[ i ],
					0.0f, 
					0.0f,
					"    ", 
					"  ", 
					"  " );
	    
	    chainData.atomTable.add( ad );

	}

	createResidueTable( chainData.atomTable, chainData.residueTable );
	createResidueTable( chainData.hemTable, chainData.hemResidueTable );
	insideCheck();

    }

    public PdbFile( XyzFile xyz ) {
	initTable();
	filename = xyz.filename;

	ChainData chainData = new ChainData();
	chains.add( chainData );
	chainData.id = "CPF";
	for ( int i = 0; i < xyz.no; i++ ) {
	    AtomData ad = new AtomData( i + 1, xyz.atomName[i], xyz.atomName[i], " ", "None",
					"CPF", 1, " ", xyz.x[i], xyz.y[i], xyz.z[i], 0.0f, 0.0f,
					"    ", "  ", "  " );
	    // atomNo is overwritten with the atomic number looked up by the upper-cased name in
	    // AtomInfoTable; a name missing from the table makes the cast result null and .no throws.
	    int atomNo = ( ( AtomTableElement ) AtomInfoTable.data.get( xyz.atomName[i].toUpperCase() ) ).no;
	    ad.atomNo = atomNo;
	    if ( xyz.hasVector ) {
		ad.setVector( xyz.vx[i], xyz.vy[i], xyz.vz[i], xyz.vLength[i] );
	    }

	    chainData.atomTable.add( ad );
	}
	createResidueTable( chainData.atomTable, chainData.residueTable );
	insideCheck();
	hasVector = xyz.hasVector;
    }

    public PdbFile( String filename, String[] atomName, float[] x, float[] y, float[] z ) {
	initTable();
	this.filename = filename;

	ChainData chainData = new ChainData();
	chains.add( chainData );
	chainData.id = "CPF";
	// Atoms are counted by x.length, so atomName, y and z need at least as many entries.
	for ( int i = 0; i < x.length; i++ ) {
	    AtomData ad = new AtomData( i + 1, atomName[i], atomName[i], " ", "None",
					"CPF", 1, " ", x[i], y[i], z[i], 0.0f, 0.0f,
					"    ", "  ", "  " );
	    int atomNo = ( ( AtomTableElement ) AtomInfoTable.data.get( atomName[i].toUpperCase() ) ).no;
	    ad.atomNo = atomNo;
	    chainData.atomTable.add( ad );
	}
	createResidueTable( chainData.atomTable, chainData.residueTable );
	insideCheck();
    }

    public PdbFile( GaussianCubeFile gcf ) {
	initTable();
	filename = gcf.filename;

	ChainData chainData = new ChainData();
	chains.add( chainData );

	int numberOfAtom = gcf.getNumberOfAtom();
	int[] atomicNo = gcf.getAtomNo();
	float[] x = gcf.getCoordX();
	float[] y = gcf.getCoordY();
	float[] z = gcf.getCoordZ();

	chainData.id = "CPF";

	int index;
	for ( int i = 0; i < numberOfAtom; i++ ) {
	    index = 0;
	    String element = null;
	    // find the element name for the atomic number
	    for ( Enumeration e = AtomInfoTable.data.keys(); e.hasMoreElements(); ) {
	        element = ( String ) e.nextElement();
		if ( ( ( AtomTableElement ) AtomInfoTable.data.get( element ) ).no == atomicNo[ i ] ) {
		    break;
		}
	    }
	    AtomData ad = new AtomData( i + 1, element, 
		element, " ", "UNK",
		"CPF", 1, " ", 
		x[ i ], 
		y[ i ], 
		z[ i ],
		0.0f, 0.0f,
		"    ", "  ", "  " );
	    // Here atomNo holds the cube file's atomic number rather than a serial.
	    ad.atomNo = atomicNo[ i ];
	    chainData.atomTable.add( ad );
	}
	createResidueTable( chainData.atomTable, chainData.residueTable );
	createResidueTable( chainData.hemTable, chainData.hemResidueTable );
	insideCheck();
    }

    public void debugPrint( PrintStream ps ) {
	ps.println( "PDB file (" + filename + ")" );
	for ( int i = 0; i < chains.size(); i++ ) {
	    ((ChainData)chains.get( i )).debugPrint( ps );
	}
    }

    // Marks residues having an atom with an empty octant around it as molecular surface.
    public void insideCheck() {
	// exists[k] records whether any neighbour lies in octant k around the current atom; it is
	// cleared for each atom.
	boolean[] exists = new boolean[8];
	for ( int i = 0; i < chains.size(); i++ ) {
	    ChainData cd1 = (ChainData)chains.get( i );
	    Vector a1 = cd1.atomTable;
	    Vector r1 = cd1.residueTable;
	    for ( int j = 0; j < r1.size(); j++ ) {
		ResidueData rd1 = (ResidueData)r1.get( j );
		// The break below ends this loop as soon as one atom qualifies, skipping the residue's
		// remaining atoms.
		for ( int k = rd1.startNo; k <= rd1.endNo; k++ ) {
		    AtomData ad1 = (AtomData)a1.get( k );
		    Arrays.fill( exists, false );
		    // Neighbours come from the residues of every chain except rd1 itself; hem atoms are
		    // not considered. All loops stop once rd1 is flagged.
		    for ( int l = 0; l < chains.size() && !rd1.isMolecularSurface; l++ ) {
			ChainData cd2 = (ChainData)chains.get( l );
			Vector a2 = cd2.atomTable;
			Vector r2 = cd2.residueTable;
			for ( int m = 0; m < r2.size() && !rd1.isMolecularSurface; m++ ) {
			    ResidueData rd2 = (ResidueData)r2.get( m );
			    if ( rd1 != rd2 ) {
				// Skip residues whose first atoms are far apart.
			        if ( ( (AtomData)a1.get( rd1.startNo ) ).distance2( (AtomData)a2.get( rd2.startNo ) ) < 10.0f * 10.0f ) {
				    for ( int n = rd2.startNo; n <= rd2.endNo; n++ ) {
				        AtomData ad2 = (AtomData)a2.get( n );
				        // Squared distances are compared, so 100 and 49 stand for separations of
				        // 10 and 7.
				        if ( ad1.distance2( ad2 ) < 7.0f * 7.0f ) {
					    exists[ direction( ad1, ad2 ) ] = true;
				        }
				    }
				}
			    }
			}
		    }
		    int sum = 0;
		    for ( boolean flag : exists ) {
			sum += flag ? 1 : 0;
		    }
		    // sum <= 7 means at least one of the eight octants is empty; an atom whose neighbours
		    // all lie on one side in x fills at most four.
		    if ( sum <= 7 ) {
			rd1.isMolecularSurface = true;
			break;
		    }
		}
	    }
	}
    }

    // Octant index (0-7) of a1 seen from a2.
    private int direction( AtomData a1, AtomData a2 ) {
	// Bit 4 is set when dx is not positive, bit 2 when dy is positive, and bit 1 when dz is
	// positive; for example dx=-1, dy=2, dz=-3 gives 4|2 = 6. A zero difference counts as
	// non-positive.
	float dx = a1.x - a2.x;
	float dy = a1.y - a2.y;
	float dz = a1.z - a2.z;
	int pack = 0;
	pack |= ( dx > 0.0f ) ? 0 : 4;
	pack |= ( dy > 0.0f ) ? 2 : 0;
	pack |= ( dz > 0.0f ) ? 1 : 0;
	return pack;
    }

    public static void main( String[] args ) {
	// The constructor has already run insideCheck, so this second call only revisits residues not
	// yet flagged.
	PdbFile pdb = new PdbFile( args[0] );
	pdb.insideCheck();
    }

}
