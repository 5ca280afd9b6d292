/*
 * Holds the parsed contents of one molecular chain: atoms, hem atoms, residues, hem residues and
 * secondary-structure entries. The constructor creates only the id and these five tables. The
 * connectivity arrays, atom lists and spline coordinate arrays start as null for other code to
 * fill. Residue lookups assume each residue table is sorted and numbered without gaps, so a
 * residue number maps directly to a list index.
 */
package QuavoRia.Common;

import java.io.PrintStream;
import java.util.Vector;

public class ChainData
{
    public String id=null;
    public Vector atomTable;
    public Vector hemTable;
    public Vector residueTable;
    public Vector hemResidueTable;
    public Vector ssTable;
    public Vector[] atomConnect;
    public Vector[] boneConnect;

    public Vector[] caConnect;
    public Vector caAtoms;

    public Vector[] dnaC3Connect;
    public Vector dnaC3Atoms;

    public Vector dnaNAtoms;
    public float[] caSplineCoord;
    public float[] dnaC3SplineCoord;
    public Vector[] hemConnect;

    public Vector hBondsPeptideConnect;
    public Vector hBondsHemConnect;

    public ChainData()
    {
	initTable();
    }
    private void initTable()
    {
	id=null;

	atomTable=new Vector();
	hemTable=new Vector();
	residueTable=new Vector();
	hemResidueTable=new Vector();
	ssTable=new Vector();
    }
    /**
     * Returns -1 only when the table is null; the table must contain at least one residue.
     */
    public int getStartResidueNo()
    {
	if(residueTable!=null){
	    return ((ResidueData)residueTable.get(0)).no;
	}
	return -1;
    }
    public int getStartHemResidueNo()
    {
	if(hemResidueTable!=null){
	    return((ResidueData)hemResidueTable.get(0)).no;
	}
	return -1;
    }
    public int getEndResidueNo()
    {
	if(residueTable!=null){
	    return ((ResidueData)
		residueTable.get(residueTable.size()-1)).no;
	}
	return -1;
    }
    public int getEndHemResidueNo()
    {
	if(hemResidueTable!=null){
	    return ((ResidueData)
		hemResidueTable.get(hemResidueTable.size()-1)).no;
	}
	return -1;
    }
    /**
     * Checks the residue table first, then the hem residue table, and returns the argument itself
     * on a match or null otherwise. For each table it finds the slot as res.no minus the first
     * number; for example, a table starting at 5 puts residue 8 at index 3. The stored entry must
     * also be equal to res, and empty tables are skipped.
     */
    public ResidueData isElement(ResidueData res)
    {
	int startNo=-1;
	int endNo=-1;
	if(residueTable.size()>0){
	    startNo=((ResidueData)residueTable.get(0)).no;
	    endNo=((ResidueData)residueTable.get(residueTable.size()-1)).no;
	    if(startNo<=res.no && res.no<=endNo){
		if((((ResidueData)residueTable.get(res.no-startNo)).equals(res))){
		    return res;
		}
	    }
	}
	if(hemResidueTable.size()>0){
	    startNo=((ResidueData)hemResidueTable.get(0)).no;
	    endNo=((ResidueData)hemResidueTable.get(hemResidueTable.size()-1)).no;
	    if(startNo<=res.no && res.no<=endNo){
		if((((ResidueData)hemResidueTable.get(res.no-startNo)).equals(res))){
		    return res;
		}
	    }
	}
	return null;
    }
    public String toString()
    {
	// Returns the id, which stays null until something assigns it.
	String str=id;
	return str;
    }
    /**
     * Dumps the five tables, each line prefixed with its index, using each element's own
     * debugPrint; the connectivity and spline data are not printed.
     */
    public void debugPrint(PrintStream out)
    {
	out.println("ID "+id);
	out.println("atomTable ");
	for(int i=0;i<atomTable.size();i++){
	    out.print(i+" ");
	    ((AtomData)atomTable.get(i)).debugPrint(out);
	}
	out.println("hemTable ");
	for(int i=0;i<hemTable.size();i++){
	    out.print(i+" ");
	    ((AtomData)hemTable.get(i)).debugPrint(out);
	}
	out.println("residueTable ");
	for(int i=0;i<residueTable.size();i++){
	    out.print(i+" ");
	    ((ResidueData)residueTable.get(i)).debugPrint(out);
	}
	out.println("hemResidueTable ");
	for(int i=0;i<hemResidueTable.size();i++){
	    out.print(i+" ");
	    ((ResidueData)hemResidueTable.get(i)).debugPrint(out);
	}
	out.println("ssTable ");
	for(int i=0;i<ssTable.size();i++){
	    out.print(i+" ");
	    ((SsData)ssTable.get(i)).debugPrint(out);
	}
    }
}
