/*
 * Loads a molecule file into parallel public arrays: the fourth line gives the atom and bond
 * counts, followed by one line per atom and then one line per bond. The constructor calls readFile
 * and wraps the result in a PdbFile only when the read got far enough to set filename. Read
 * failures appear in a Swing error dialog instead of being thrown, so callers see filename still
 * null.
 */
package QuavoRia.Common;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class MDLFile
{
  /**
   * Stays null until readFile reaches its end without error; the constructor uses it as the
   * success flag.
   */
  public String filename = null;
  public int numberOfAtom;
  public int numberOfConnect;
  public float[] x, y, z;
  public String[] atomName;
  /**
   * Bonds are stored as two rows: connect[0][i] and connect[1][i] are the two atom numbers of bond
   * i, as written in the file.
   */
  public int[][] connect;
  public PdbFile pdbFile;

  public MDLFile( String filename )
  {
    readFile( filename );
    if( this.filename != null )
      pdbFile = new PdbFile( this );
  }

  public void readFile( String filename )
  {
    FileInputStream fis = null;
    try
    {
      fis = new FileInputStream( filename );
      BufferedReader br = new BufferedReader( new InputStreamReader( fis ) );

      // skip the three header lines; the fourth holds the atom and bond counts
      String tmp = br.readLine();
      tmp = br.readLine();
      tmp = br.readLine();
      tmp = br.readLine();
      StringTokenizer st;
      // The atom count comes first and the bond count second; a counts line beginning "  5  4"
      // gives 5 atoms and 4 bonds.
      int[] counts = readPair( tmp );
      numberOfAtom = counts[ 0 ];
      numberOfConnect = counts[ 1 ];
      x = new float[ numberOfAtom ];
      y = new float[ numberOfAtom ];
      z = new float[ numberOfAtom ];
      atomName = new String[ numberOfAtom ];
      connect = new int[ 2 ][ numberOfConnect ];

      // Each atom line holds x, y, z and then a name token; any further columns are ignored.
      for(int i = 0; i < numberOfAtom; ++ i) {
        tmp = br.readLine();
        st = new StringTokenizer( tmp );
        x[ i ] = Float.parseFloat( st.nextToken() );
        y[ i ] = Float.parseFloat( st.nextToken() );
        z[ i ] = Float.parseFloat( st.nextToken() );
        atomName[ i ] = new String( st.nextToken() );
      }

      for(int i = 0; i < numberOfConnect; ++ i) {
        tmp = br.readLine();
        int[] pair = readPair( tmp );
        connect[ 0 ][ i ] = pair[ 0 ];
        connect[ 1 ][ i ] = pair[ 1 ];
      }

      // Set only after every atom and bond line has parsed, so a partial read leaves filename
      // null.
      this.filename = filename;
      br.close();
      fis.close();
    }
    catch( Exception e )
    {
      JOptionPane.showMessageDialog( new JFrame(), "MDL File read error ("
                                    + filename + ")." + "\n" + e.getMessage(),
                                    "Error message", JOptionPane.ERROR_MESSAGE );
    }
    finally
    {
      if( fis != null )
        try { fis.close(); } catch( Exception e ) { }
    }
  }

  // The counts and bond lines start with two 3-column numbers, which touch once they reach 100;
  // lines whose first number is separated by blanks are read by token.
  private static int[] readPair( String line )
  {
    StringTokenizer st = new StringTokenizer( line );
    String first = st.nextToken();
    // A first token longer than three characters means the two fields ran together; " 99100"
    // yields the token "99100", and the fixed columns give 99 and 100.
    if( first.length() > 3 )
      return new int[] { Integer.parseInt( line.substring( 0, 3 ).trim() ),
                         Integer.parseInt( line.substring( 3, 6 ).trim() ) };
    return new int[] { Integer.parseInt( first ), Integer.parseInt( st.nextToken() ) };
  }

  public void debugPrint( PrintStream out )
  {
    out.println( "Mdl File (" + filename + ")" );
    out.println( "Number of atom " + numberOfAtom );
    for( int i = 0; i < numberOfAtom; ++ i )
      out.println( x[ i ] + " " + y[ i ] + " " + z[ i ] + " " + atomName[ i ] );
    // Continues with the PdbFile view, so this needs a successful load.
    pdbFile.debugPrint( out );
  }

  public static void main( String[] args )
  {
    MDLFile mdlfile = new MDLFile( args[ 0 ] );
    mdlfile.debugPrint( System.out );
  }
}
