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
  public String filename = null;
  public int numberOfAtom;
  public int numberOfConnect;
  public float[] x, y, z;
  public String[] atomName;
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
    try
    {
      FileInputStream fis = new FileInputStream( filename );
      BufferedReader br = new BufferedReader( new InputStreamReader( fis ) );

      // skip the three header lines; the fourth holds the atom and bond counts
      String tmp = br.readLine();
      tmp = br.readLine();
      tmp = br.readLine();
      tmp = br.readLine();
      StringTokenizer st = new StringTokenizer( tmp );
      numberOfAtom = Integer.parseInt( st.nextToken() );
      numberOfConnect = Integer.parseInt( st.nextToken() );
      x = new float[ numberOfAtom ];
      y = new float[ numberOfAtom ];
      z = new float[ numberOfAtom ];
      atomName = new String[ numberOfAtom ];
      connect = new int[ 2 ][ numberOfConnect ];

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
        st = new StringTokenizer( tmp );
        connect[ 0 ][ i ] = Integer.parseInt( st.nextToken() );
        connect[ 1 ][ i ] = Integer.parseInt( st.nextToken() );
      }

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
  }

  public void debugPrint( PrintStream out )
  {
    out.println( "Mdl File (" + filename + ")" );
    out.println( "Number of atom " + numberOfAtom );
    for( int i = 0; i < numberOfAtom; ++ i )
      out.println( x[ i ] + " " + y[ i ] + " " + z[ i ] + " " + atomName[ i ] );
    pdbFile.debugPrint( out );
  }

  public static void main( String[] args )
  {
    MDLFile mdlfile = new MDLFile( args[ 0 ] );
    mdlfile.debugPrint( System.out );
  }
}
