/*
 * Reads a trajectory of molecular structures, one per step, together with per-step numeric values.
 * The constructor picks a reader by file extension: readXYZFile fills files with PdbFile steps and
 * one energy column, while readXYZ2File fills it with XyzFile steps and columns named by each
 * step's key=value header line, split by TrjStringTokenizer. Both readers pull lines through
 * readLine, which skips blank and comment lines, and both fill stepNum, data and dataLabel.
 * getPdbFile unwraps a step according to type. The viewer objects are only stored here through
 * their setters.
 */
package QuavoRia.QuavoRiaFile;

import QuavoRia.Common.PdbFile;
import QuavoRia.Common.XyzFile;
import QuavoRia.Viewer.FileItem;
import QuavoRia.Viewer.MySwitchValueInterpolator;
import QuavoRia.Viewer.TrajectoryControlWindow;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.media.j3d.Alpha;
import javax.media.j3d.Switch;
import javax.swing.JOptionPane;

public class TrajectoryFile
{

  /**
   * Type codes held in type; the NO_ENERGY variants are chosen only after reading, when no numeric
   * step data was found, and getPdbFile treats each like its base format.
   */
  static public final int XYZ_FILE = 0;
  static public final int XYZ2_FILE = 1;
  static public final int XYZ_NO_ENERGY_FILE = 2;
  static public final int XYZ2_NO_ENERGY_FILE = 3;
  static public final int PEACH_FILE = 4;

  public String filename = null;
  public int type;


  
  /**
   * One entry per step in file order: PdbFile for trj files, XyzFile for the second format, and
   * empty for PEACH_FILE.
   */
  public Vector files;

 
  /**
   * Assigned only in the PEACH_FILE branch; getPdbFile then returns its structure for every step
   * index.
   */
  public FileItem structureFile;


 
  /**
   * Incremented once per step, so row i of data and stepLabel matches files.get(i); it starts at
   * zero and the readers never reset it.
   */
  public int stepNum;

  
  /**
   * These four viewer objects are stored and returned through the accessors below; nothing else in
   * this class reads them.
   */
  private Switch trajectoryRoot;

  private Alpha alpha;

  private MySwitchValueInterpolator sinterp;

  private TrajectoryControlWindow trajectoryControlWindow;


  /**
   * Set once the first atom line of a step in the second format has vx vy vz columns.
   */
  public boolean hasVector = false;



  /**
   * Indexed [step][column]. Column labelIndex holds text, which goes to stepLabel instead, so its
   * slot in data stays 0. dataNum counts that label column too.
   */
  public float data[][];
  public String dataLabel[] = null;
  public String stepLabel[] = null;
  public int dataNum = 0;
  public int labelIndex = -1;


  /***
      Constructor 
  ***/
  public TrajectoryFile(String filename, FileItem structureFile)
  {
    /* determine the file format */
    String extension = filename.substring(filename.lastIndexOf(".") + 1);
    // Created before either reader runs, because both append steps to it.
    files = new Vector();
    // The extension is the text after the last dot and is compared case-sensitively; a name with
    // no dot gives lastIndexOf -1, so the whole name is compared, and "run.TRJ" falls through to
    // PEACH_FILE.
    if (extension.equals("trj")) {
      type = XYZ_FILE;
      readXYZFile(filename);
    } else if (extension.equals("tj2") ||
               extension.equals("tr2") ||
               extension.equals("trj2")  ) {
      type = XYZ2_FILE;
      readXYZ2File(filename);
    } else {
      // No file is read here; the single structure comes from structureFile.
      this.structureFile = structureFile;
      type = PEACH_FILE;
    }
  }


  /**********************************************
     Format of XYZFile :
     num
     energy
     atom1 x y z
     atom2 x y z
     ....
  **********************************************/
  public void readXYZFile(String filename)
  {
    int atomCount = 0;
    String line = null;
    /* energy data */
    Vector energyV = new Vector();
    FileInputStream fin0 = null;

    try {
      fin0 = new FileInputStream(filename);
      BufferedReader buf = new BufferedReader(new InputStreamReader(fin0));

      /* number of atom */
      line = readLine(buf);
      StringTokenizer st = new StringTokenizer(line);
      // The first data line gives one atom count used for every step.
      atomCount = Integer.parseInt(st.nextToken());

      /* step */
      while(true){
        // Each further data line starts a step, and its first token is that step's energy, kept as
        // text until all steps are read.
        line = readLine(buf);
        if(line == null) break;
        int ndx = 0;
        stepNum ++;
        String r_name[] = new String[atomCount];
        float r_x[] = new float[atomCount];
        float r_y[] = new float[atomCount];
        float r_z[] = new float[atomCount];

        st = new StringTokenizer(line);
        energyV.add(st.nextToken());

        // Reads exactly atomCount atom lines, each a name followed by x y z; any tokens after z
        // are ignored.
        while(ndx < atomCount){
          // If the file ends partway through a step, readLine returns null, StringTokenizer
          // throws, and control goes to the catch block.
          line = readLine(buf);
          st = new StringTokenizer(line);
          if (st.hasMoreTokens()) {
            /* comment line */
            String tmp = st.nextToken();
            if (tmp.equals("//") || tmp.equals("#")) continue;
            /* atom line*/
            r_name[ndx] = tmp;
            r_x[ndx] = Float.parseFloat(st.nextToken());
            r_y[ndx] = Float.parseFloat(st.nextToken());
            r_z[ndx] = Float.parseFloat(st.nextToken());
            ndx++;
          }
        }

        /* make PdbFile */
        files.add(new PdbFile(filename, r_name, r_x, r_y, r_z));
      }
      this.filename = filename;
      buf.close();
      fin0.close();

      /* saves energy data to 'data' */
      dataNum = 1;
      dataLabel = new String[dataNum];
      dataLabel[0] = "Energy";
      data = new float[stepNum][1];
      for (int i = 0; i < stepNum; i++) {
        data[i][0] = Float.parseFloat((String)energyV.get(i));
      }

      // Energies 0.0, 0.0, … mark the file as XYZ_NO_ENERGY_FILE, as does a single step whose
      // energy is 0.0; a first 0.0 followed by -1.5 stays XYZ_FILE.
      if (data[0][0] == 0.0f && (stepNum < 2 || data[1][0] == 0.0f)) {
        /* if the energy values are 0.0, then this file has no energy data */
        type = XYZ_NO_ENERGY_FILE;
      }


    }
    catch(Exception e) {
      // Any failure (missing file, bad number, truncated step) shows the message and the last line
      // read. Steps already added stay in files, and filename stays null because it is set only
      // after the loop.
      e.printStackTrace(System.out);
      JOptionPane.showMessageDialog(
        new Frame(),
        "Trajectory file read error ("+filename+").\n"+e.getMessage()+"\n"+line,
        "Error message",
        JOptionPane.ERROR_MESSAGE);
    }
    finally {
      // Covers the error path; on the normal path fin0 is already closed, and closing a
      // FileInputStream again has no effect.
      try { if (fin0 != null) fin0.close(); } catch (IOException ce) {}
    }
  }

  /*****************************************
      Format of XYZ2 file
      num
      label=1 omega(ha)=0.01 omega2(cm-1)=170.0  param1=1,.... [other command field]
      atom1   x y z [vx vy vz]  <= vector is optional
      atom2   x y z [vx vy vz]
      ....
   *****************************************/
  public void readXYZ2File(String filename)
  {
    int atomCount = 0;
    float vx[] = null;
    float vy[] = null;
    float vz[] = null;
    float vector[] = null;
    String line = null;
    Vector dataV[] = null;
    FileInputStream fin0 = null;

    try {
      fin0 = new FileInputStream(filename);
      BufferedReader buf = new BufferedReader(new InputStreamReader(fin0));

      /* step */
      while(true){
        // Each step begins with its own atom-count line, so the atom count may differ from step to
        // step.
        line = readLine(buf);
        if(line == null) break;
        /* number of atom */
        StringTokenizer st = new StringTokenizer(line);
        atomCount = Integer.parseInt(st.nextToken());

        /* comment line 1 */
        line = readLine(buf);
        // A count line at the very end, with no header after it, stops reading without adding a
        // step.
        if(line == null) break;

        int ndx = 0;
        stepNum ++;
        String r_name[] = new String[atomCount];
        float r_x[] = new float[atomCount];
        float r_y[] = new float[atomCount];
        float r_z[] = new float[atomCount];
        /* TrjStringTokenizer */
        TrjStringTokenizer tst = new TrjStringTokenizer(line);

        /* get data label and initialize the data vectors */
        if (dataLabel == null) {
          // Only the first step's header defines the columns. For example, "label=1 omega(ha)=0.01
          // omega2(cm-1)=170.0" gives 6 tokens, so dataNum is 3 and labelIndex is 0; with an odd
          // count, the integer division drops the last token.
          dataNum = tst.howManyTokens()/2;
          if (dataNum != 0) {
            dataLabel = new String[dataNum];
            dataV = new Vector[dataNum];
            for (int i = 0; i < dataNum; i++) {
              dataV[i] = new Vector();
              dataLabel[i] = tst.nextToken();
              if (dataLabel[i].equalsIgnoreCase("label")) labelIndex = i;
              tst.nextToken(); //skip
            }
            // Rewinds so the value loop below rereads this first header from its start; later
            // steps get a fresh tokenizer that already starts at 0.
            tst.rewind();
          }
        }

        /* get data */
        for (int i = 0; i < dataNum; i++) {
          // Later headers are read by position: each key is skipped without checking it against
          // dataLabel, and a shorter header makes nextToken return null.
          tst.nextToken(); //skip
          dataV[i].add(tst.nextToken());
        }


        while(ndx < atomCount){
          line = readLine(buf);
          st = new StringTokenizer(line);
          if (st.hasMoreTokens()) {
            /* atom line*/
            String tmp = st.nextToken();
            if (tmp.equals("//") || tmp.equals("#")) continue;
            r_name[ndx] = tmp;
            /* x y z */
            r_x[ndx] = Float.parseFloat(st.nextToken());
            r_y[ndx] = Float.parseFloat(st.nextToken());
            r_z[ndx] = Float.parseFloat(st.nextToken());

            /* vx vy vz (optional)*/
            if (st.hasMoreTokens()) {
              // The vector arrays are created only when a step's first atom line has extra
              // columns. vector holds the magnitude, so (3, 4, 0) gives 5.
              if (ndx == 0) {
                /* creates arrays */
                vx = new float[atomCount];
                vy = new float[atomCount];
                vz = new float[atomCount];
                vector = new float[atomCount];
                hasVector = true;
              }
              vx[ndx] = Float.parseFloat(st.nextToken());
              vy[ndx] = Float.parseFloat(st.nextToken());
              vz[ndx] = Float.parseFloat(st.nextToken());
              vector[ndx] = (float)Math.sqrt (vx[ndx]*vx[ndx]+vy[ndx]*vy[ndx]+vz[ndx]*vz[ndx]);
            }
            ndx++;
          }
        }

        /* make XyzFile */
        files.add(new XyzFile(filename, atomCount, r_name, r_x, r_y, r_z, vx, vy, vz, vector, hasVector));
      }
      this.filename = filename;
      buf.close();
      fin0.close();

      /* saves data to 'data' */
      if (dataNum != 0) {
        // The label column is copied as text into stepLabel; every other column is parsed as a
        // float.
        data = new float[stepNum][dataNum];
        stepLabel = new String[stepNum];
        for (int i = 0; i < stepNum; i++) {
          for (int j = 0; j < dataNum; j++) {
            if (j != labelIndex) {
              data[i][j] = Float.parseFloat((String)dataV[j].get(i));
            } else {
              stepLabel[i] = (String)dataV[j].get(i);
            }
          }
        }

        // A header of only "label=1" gives dataNum 1 and labelIndex 0, so there are no numeric
        // values; a header with no pairs reaches the else branch.
        if (dataNum == 1 && labelIndex != -1) {
          // If data set was only label, this file has no data values
          type = XYZ2_NO_ENERGY_FILE;
        }
      } else {
        type = XYZ2_NO_ENERGY_FILE;
      }

    }
    catch(Exception e) {
      e.printStackTrace(System.out);
      JOptionPane.showMessageDialog(
        new Frame(),
        "Trajectory file(2) read error ("+filename+").\n"+e.getMessage()+"\n"+line,
        "Error message",
        JOptionPane.ERROR_MESSAGE);
    }
    finally {
      try { if (fin0 != null) fin0.close(); } catch (IOException ce) {}
    }
  }

  /**
   * Returns the next line whose first token is neither "//" nor "#", or null at end of input. "#"
   * must stand alone, so "#note" is returned as data. Blank and whitespace-only lines are skipped.
   */
  private String readLine(BufferedReader buf) throws IOException
  {
    String line;
    while((line = buf.readLine()) != null){
      StringTokenizer st = new StringTokenizer(line);
      if (!st.hasMoreTokens()) continue;
      String tmp = st.nextToken();
      if (!tmp.equals("//") && !tmp.equals("#")) break;
    }
    return line;
  }

  /**
   * Assumes a trj file: it casts each entry to PdbFile and prints data[i][0]. The title goes to
   * ps, but the step count and energies go to System.out.
   */
  public void debugPrint(PrintStream ps)
  {
    ps.println("trajectory file ("+filename+")");

    /* loop */
    System.out.println("step num "+stepNum);
    for(int i=0; i<stepNum; i++){
      PdbFile fi = (PdbFile)files.get(i);
      System.out.println("energy  "+data[i][0]);
      fi.debugPrint(ps);
    }
  }

  /**
   * Expects data from the second format; it prints each row after its stepLabel, with only the
   * title sent to ps.
   */
  public void debugPrintData(PrintStream ps)
  {
    ps.println("trajectory2 file data ("+filename+")");

    /* loop */
    System.out.println("step num "+stepNum);
    /* print data label */
    for (int i = 0; i < dataNum; i++) {
      System.out.print(dataLabel[i]+" ");
    }
    System.out.println(" ");

    /* print data */
    for (int i = 0; i < stepNum; i++) {
      System.out.print(stepLabel[i]+" ");
      for (int j = 0; j < dataNum; j++) {
        System.out.print(data[i][j]+" ");
      }
      System.out.println(" ");
    }

  }

  public Switch getTrajectoryRoot() {
    return trajectoryRoot;
  }

  public void setTrajectoryRoot(Switch trajectoryRoot) {
    this.trajectoryRoot = trajectoryRoot;
  }

  public TrajectoryControlWindow getTrajectoryControlWindow() {
    return trajectoryControlWindow;
  }

  public void setTrajectoryControlWindow(TrajectoryControlWindow trajectoryControlWindow_) {
    this.trajectoryControlWindow = trajectoryControlWindow_;
  }

  public Alpha getAlpha() {
    return alpha;
  }

  public void setAlpha(Alpha alpha) {
    this.alpha = alpha;
  }

  public MySwitchValueInterpolator getInterpolator() {
    return sinterp;
  }

  public void setInterpolator(MySwitchValueInterpolator sinterp) {
    this.sinterp = sinterp;
  }

  /**
   * Returns step 0's structure: from the FileItem for PEACH_FILE, from XyzFile.pdbFile for the
   * second format, and a direct cast for trj files.
   */
  public  PdbFile getPdbFile()
  {
    PdbFile fi;
    if (type == PEACH_FILE) {
      fi = structureFile.getPdbFile();
    } else if (type == XYZ2_FILE || type == XYZ2_NO_ENERGY_FILE) {
	XyzFile fj = (XyzFile)files.get(0);
	fi = fj.pdbFile;
    } else {
        fi = (PdbFile)files.get(0);
    }
    return fi;
  }
  /**
   * Same dispatch as getPdbFile() but for step i; for PEACH_FILE, i is ignored.
   */
  public  PdbFile getPdbFile(int i)
  {
    PdbFile fi;
    if (type == PEACH_FILE) {
      fi = structureFile.getPdbFile();
    }else if (type == XYZ2_FILE || type == XYZ2_NO_ENERGY_FILE) {
	XyzFile fj = (XyzFile)files.get(i);
	fi = fj.pdbFile;
    }else {
        fi = (PdbFile)files.get(i);
    }
    return fi;
  }

  /*****************/
  /*** test main ***/
  /*****************/
  public static void main(String args[])
  {
    // Passes null as the FileItem, so only the trj and second-format extensions yield steps;
    // debugPrint then expects PdbFile entries.
    TrajectoryFile tf = new TrajectoryFile(args[0], null);
    tf.debugPrint(System.out);

  }
}
