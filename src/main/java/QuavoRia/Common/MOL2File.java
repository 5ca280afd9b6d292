/*
 * Reads a Tripos MOL2 file into parallel per-atom arrays and, when the header marks it as a grid
 * file, also collects its bond table into connect. It scans to the MOLECULE section and takes the
 * atom count from there. It then looks for a "Grid File" marker and parses the ATOM section, and
 * the mode chosen decides how residue fields are filled and whether bonds are read. A PdbFile is
 * built only when readFile sets filename, and read errors appear in a Swing dialog rather than as
 * exceptions.
 */
package QuavoRia.Common;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class MOL2File
{
  /**
   * Left null if reading fails; the constructor tests it before building pdbFile.
   */
  public String filename = null;
  public int numberOfAtom;
  public float[] x, y, z;
  public int[] atomNo;
  public String[] atomName;
  public int[] residueNo;
  public String[] residueName;
  /**
   * Set to 1 when the header carries a "Grid File" marker and 0 otherwise; grid atoms get no
   * residue data, and only grid files have their bonds read.
   */
  public int gridFile = 0;
  /**
   * One row per bond holding its two atom ids; stays null unless gridFile is 1.
   */
  public int[][] connect;
  public PdbFile pdbFile;

  public MOL2File( String filename )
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

      String tmp = br.readLine().trim();
      while( ! tmp.equals( "@<TRIPOS>MOLECULE" ) )
        tmp = br.readLine().trim();
      // Skips the molecule name; the following line begins with the atom count.
      tmp = br.readLine();
      tmp = br.readLine();
      StringTokenizer st = new StringTokenizer( tmp );
      numberOfAtom = Integer.parseInt( st.nextToken() );

      // Skips the next two header lines before checking for the grid marker.
      tmp = br.readLine();
      tmp = br.readLine();
      // a "Grid File" marker on either of the next two lines selects grid mode
      tmp = br.readLine().trim();
      // The marker may sit on either of the two checked lines; when it is on the first, one more
      // line is read so the search below starts past it.
      if( tmp.equalsIgnoreCase( "Grid File" ) ) {
        gridFile = 1;
        tmp = br.readLine();
      }
      else if( ! tmp.equals( "@<TRIPOS>ATOM" ) ) {
        tmp = br.readLine().trim();
        if( tmp.equalsIgnoreCase( "Grid File" ) )
          gridFile = 1;
      }
      while( ! tmp.equals( "@<TRIPOS>ATOM" ) )
        tmp = br.readLine().trim();
      x = new float[ numberOfAtom ];
      y = new float[ numberOfAtom ];
      z = new float[ numberOfAtom ];
      atomNo = new int[ numberOfAtom ];
      atomName = new String[ numberOfAtom ];
      residueNo = new int[ numberOfAtom ];
      residueName = new String[ numberOfAtom ];
      for(int i = 0; i < numberOfAtom; ++ i) {
        tmp = br.readLine();
        st = new StringTokenizer( tmp );
        atomNo[ i ] = Integer.parseInt( st.nextToken() );
        atomName[ i ] = new String( st.nextToken() );
        x[ i ] = Float.parseFloat( st.nextToken() );
        y[ i ] = Float.parseFloat( st.nextToken() );
        z[ i ] = Float.parseFloat( st.nextToken() );
        if( gridFile == 0 ) {
          // Standard atom lines carry an atom type, which is skipped, then a substructure id and
          // name; without them the atom falls back to residue 1, "UKN".
          if( st.hasMoreTokens() ) {
            st.nextToken();
            residueNo[ i ] = Integer.parseInt( st.nextToken() );
            residueName[ i ] = new String( st.nextToken() );
          }
          else {
            residueNo[ i ] = 1;
            residueName[ i ] = "UKN";
          }
        }
        else {
          residueNo[ i ] = 1;
          residueName[ i ] = "UKN";
        }
      }
      if( gridFile == 1 ) {
        Vector connectList1 = new Vector();
        Vector connectList2 = new Vector();
        tmp = br.readLine().trim();
        while( ! tmp.equals( "@<TRIPOS>BOND" ) )
          tmp = br.readLine().trim();
        tmp = br.readLine();
        // Bond lines run until the next section header or the end of the file; blank lines are
        // skipped, and the first token on each line, the bond id, is dropped.
        while( tmp != null && ! tmp.trim().startsWith( "@<TRIPOS>" ) ) {
          st = new StringTokenizer( tmp );
          if( st.hasMoreTokens() ) {
            tmp = st.nextToken();
            connectList1.add( st.nextToken() );
            connectList2.add( st.nextToken() );
          }
          tmp = br.readLine();
        }
        // The bond count is known only after the scan, hence the two temporary lists.
        connect = new int[ connectList1.size() ][ 2 ];
        for(int i = 0; i < connectList1.size(); ++ i)  {
          connect[ i ][ 0 ] = Integer.parseInt( (String)connectList1.get( i ) );
          connect[ i ][ 1 ] = Integer.parseInt( (String)connectList2.get( i ) );
        }
      }

      this.filename = filename;
      br.close();
      fis.close();
    }
    catch( Exception e )
    {
      JOptionPane.showMessageDialog( new JFrame(), "MOL2 File read error ("
                                    + filename + ")." + "\n" + e.getMessage(),
                                    "Error message", JOptionPane.ERROR_MESSAGE );
    }
    finally
    {
      try { if( fis != null ) fis.close(); } catch( java.io.IOException e ) {}
    }
  }

  public void debugPrint( PrintStream out )
  {
    out.println( "MOL2 File (" + filename + ")" );
    out.println( "Number of atom " + numberOfAtom );
    for( int i = 0; i < numberOfAtom; ++ i )
      out.println( x[ i ] + " " + y[ i ] + " " + z[ i ] + " " + atomName[ i ] +
                   " " + residueName[ i ] + " " + residueNo[ i ] );
    if( gridFile == 1 ) {
      out.println( "grid data" );
      // Prints only the first eight bond rows.
      for(int i = 0; i < 8; ++ i)
        out.println( connect[ i ][ 0 ] + " " + connect[ i ][ 1 ] );
    }
  }

  public static void main( String[] args )
  {
    MOL2File mol2file = new MOL2File( args[ 0 ] );
    mol2file.debugPrint( System.out );
  }
}
