package QuavoRia.QuavoRiaFile;

//-----------------------------------------------------------------------
// One atom line of a check point file (.cpf)
//-----------------------------------------------------------------------
public class CpfAtomData
{
	//---- atom serial number, residue number, fragment number (1-based)
	public int		atomNo;
	public int		residueNo;
	public int		fragmentNo;

	//---- element symbol (upper case, an AtomInfoTable key)
	public String	atomName;
	//---- PDB-style atom name (CA, N, C3')
	public String	atomType;
	public String	residueName;
	public String	chain;
	//---- insertion code; a .cpf has none, so it stays null
	public String	iCode = null;

	//---- coordinates [angstrom]
	public float	x;
	public float	y;
	public float	z;
	//---- Mulliken charge [au]
	public float	mulliken;
}
