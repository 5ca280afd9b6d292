/*
 * Keeps the viewer's display settings as static state shared across the program. These cover sizes
 * and resolutions, background, palette and isosurface colors, projection and arrow options, and
 * the colors held in the atom and residue tables. A static initializer fills in defaults through
 * setDefaults, openFile overwrites them from a preferences text file, and saveFile writes them out
 * through debugPrint. The file is read purely by position: each entry is a key, an equals sign and
 * a value, and the key text is never checked. Because of that, debugPrint's write order and
 * openFile's read order must stay in step.
 */
package QuavoRia.Viewer;

import QuavoRia.Common.AtomInfoTable;
import QuavoRia.Common.AtomTableElement;
import QuavoRia.Common.ColorData;
import QuavoRia.Common.Constants;
import QuavoRia.Common.ResidueInfoTable;

import java.awt.Color;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StreamTokenizer;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.vecmath.Color3f;

//
// 表示関係の設定変数。ファイルの読み込み、書き込みなどを行う
//

public class DisplayPreference
{
    public static boolean          stereo  = false;
    
    public static boolean          isNormalLine   = false;
    public static boolean          isPoligonLine   = false;

    //   Color
    public static Color            backgroundColor;
    /**
     * Each of the fragment, chain and file palettes holds eight colors after setDefaults, and
     * openFile reads exactly as many color lines as each array has.
     */
    public static ColorData[]      fragmentColor;
    public static ColorData[]      chainColor;
    public static ColorData[]      fileColor;
    /**
     * The isosurface colors are Color3f objects that openFile updates in place with set instead of
     * replacing.
     */
    public static Color3f          densityColor;
    public static Color3f          moMinusColor;
    public static Color3f          moPlusColor;
    //   Display Size
    public static int              LINE_RESOLUTION;
    public static int              CA_LINE_RESOLUTION;
    public static float            BALL_RADIUS;
    public static float            BALL_AND_STICK_RADIUS;
    public static int              BALL_RESOLUTION;
    public static float            STICK_RADIUS;
    public static int              STICK_RESOLUTION;
    public static int              CPK_RESOLUTION;
    public static float            CA_TUBE_RADIUS;
    public static int              CA_TUBE_RESOLUTION;
    public static int              ROTATION_SPEED;
    public static float            CONNECT_ATOM_SCALE;
    public static int              CONNECT_ATOM_RADIUS;
    public static int              PROJECTION;
    public static boolean          glassless  = false;

    /**
     * Declared before the static block below, because static initializers run in textual order and
     * setDefaults calls arrow.setDefaults(), which needs this object to exist already.
     */
    public static  ArrowPreference arrow = new ArrowPreference();

    static {setDefaults();}

    /**
     * Returns true only when every value was read. On any exception it closes the reader, shows an
     * error dialog and returns false; values assigned before the failure stay in effect, since
     * nothing is rolled back.
     */
    public static boolean openFile(String fileName)
    {
        BufferedReader r = null;
        try{
            r = new BufferedReader(new FileReader(fileName));
            StreamTokenizer st = new StreamTokenizer(r);
            st.wordChars(95, 95);
            // Lines starting with // are skipped, which covers the header and section comment
            // lines that debugPrint writes.
            st.slashSlashComments(true);

            //--- numerical
            st.nextToken();
            // Each numeric entry takes three tokens: the key word, the ordinary '=' character, and
            // the number, whose value lands in nval. For "ROTATION_SPEED    = 20000" the third
            // call leaves nval at 20000.0, which is cast to 20000; float entries such as 0.36 are
            // narrowed from double.
            st.nextToken();
            st.nextToken();
            ROTATION_SPEED = (int)st.nval;
            st.nextToken();
            st.nextToken();
            st.nextToken();
            CONNECT_ATOM_SCALE = (float)st.nval;
            st.nextToken();
            st.nextToken();
            st.nextToken();
            LINE_RESOLUTION = (int)st.nval;
            st.nextToken();
            st.nextToken();
            st.nextToken();
            CA_LINE_RESOLUTION = (int)st.nval;
            st.nextToken();
            st.nextToken();
            st.nextToken();
            BALL_RESOLUTION = (int)st.nval;
            st.nextToken();
            st.nextToken();
            st.nextToken();
            STICK_RESOLUTION = (int)st.nval;
            st.nextToken();
            st.nextToken();
            st.nextToken();
            CPK_RESOLUTION = (int)st.nval;
            st.nextToken();
            st.nextToken();
            st.nextToken();
            CA_TUBE_RESOLUTION = (int)st.nval;
            st.nextToken();
            st.nextToken();
            st.nextToken();
            BALL_RADIUS = (float)st.nval;
            st.nextToken();
            st.nextToken();
            st.nextToken();
            BALL_AND_STICK_RADIUS = (float)st.nval;
            st.nextToken();
            st.nextToken();
            st.nextToken();
            STICK_RADIUS = (float)st.nval;
            st.nextToken();
            st.nextToken();
            st.nextToken();
            CA_TUBE_RADIUS = (float)st.nval;

            //--- color
            backgroundColor = getColor(st);
            // Atom colors start at index 1, so ATOM_NAME[0] has no line in the file, matching the
            // loop in debugPrint.
            for(int i=1; i<Constants.ATOM_NAME.length; i++)
                AtomInfoTable.getInfo(Constants.ATOM_NAME[i]).setColor(getColor(st));
            // Reads RESIDUE_NAME.length-1 color lines, the same count debugPrint writes (length-2
            // named residues plus one line for OTHER). With 22 names, for example, 21 lines are
            // read. A name with no table entry falls back to the OTHER entry, so that line's color
            // is applied there.
            for(int i=0; i<Constants.RESIDUE_NAME.length-1; i++)  {
                ColorData cd = (ColorData)ResidueInfoTable.get(Constants.RESIDUE_NAME[i]);
                if(cd==null){
                    cd = (ColorData)ResidueInfoTable.get("OTHER");
                }
                cd.setColor(getColor(st));
            }
            for(int i=0; i<fragmentColor.length; i++) fragmentColor[i].setColor(getColor(st));
            for(int i=0; i<chainColor.length; i++) chainColor[i].setColor(getColor(st));
            for(int i=0; i<fileColor.length; i++) fileColor[i].setColor(getColor(st));
            // DNA entries are cast straight from the table with no OTHER fallback, so each
            // DNA_NAME has to be present in ResidueInfoTable or the NullPointerException ends the
            // load as a read error.
            for(int i=0; i<Constants.DNA_NAME.length; i++)
                ((ColorData)ResidueInfoTable.get(Constants.DNA_NAME[i])).setColor(getColor(st));
            // Copies the AWT color returned by getColor into the existing Color3f objects, so
            // holders of these references see the new values.
            densityColor.set(getColor(st));
            moMinusColor.set(getColor(st));
            moPlusColor.set(getColor(st));

            //--- projection
            st.nextToken();
            // PROJECTION and CONNECT_ATOM_RADIUS come after all the colors, matching where
            // debugPrint writes them rather than their place among the size fields.
            st.nextToken();
            st.nextToken();
            PROJECTION = (int)st.nval;

            //--- connect atom
            st.nextToken();
            st.nextToken();
            st.nextToken();
            CONNECT_ATOM_RADIUS = (int)st.nval;

            //--- arrow (display, size, mode, color)
            st.nextToken();
            // The display flag is written as the word true or false, which the tokenizer returns
            // in sval rather than nval; any word other than "true" turns display off.
            st.nextToken();
            st.nextToken();
            if (st.sval.equals("true"))
            {
                arrow.display = true;
            }
            else
            {
                arrow.display = false;
            }
            st.nextToken();
            st.nextToken();
            st.nextToken();
            arrow.length = (float)st.nval;
            st.nextToken();
            st.nextToken();
            st.nextToken();
            arrow.headRadius = (float)st.nval;
            st.nextToken();
            st.nextToken();
            st.nextToken();
            arrow.bodyRadius = (float)st.nval;
            st.nextToken();
            st.nextToken();
            st.nextToken();
            arrow.ratio = (float)st.nval;
            st.nextToken();
            st.nextToken();
            st.nextToken();
            arrow.scale = (float)st.nval;
            st.nextToken();
            st.nextToken();
            st.nextToken();
            arrow.min = (float)st.nval;
            st.nextToken();
            st.nextToken();
            st.nextToken();
            arrow.max = (float)st.nval;
            // The arrow color sits between ArrowMax and ArrowMode in the file, so it has to be
            // read at exactly this point.
            arrow.color = getColor(st);
            st.nextToken();
            st.nextToken();
            st.nextToken();
            arrow.mode = (int)st.nval;
            st.nextToken();
            st.nextToken();
            st.nextToken();
            arrow.colorMode = (int)st.nval;

            r.close();
        }
        catch(Exception e){
            // The reader is closed here as well because the normal close is skipped on failure.
            // Errors from closing are ignored so that the dialog still appears.
            try { if(r != null) r.close(); } catch(Exception ignored) {}
            JOptionPane.showMessageDialog(
                new Frame(),
                "Preference File read error (" + fileName + ").\n" + e.getMessage(),
                "Error message",
                JOptionPane.ERROR_MESSAGE
            );
            return false;
        }
        return true;
    }

    /**
     * Reads one color entry: the key, '=', then three whitespace-separated integers for red, green
     * and blue, in the form printColor writes. For example, "Density = 0 255 0" gives new
     * Color(0,255,0). Components outside 0–255 make the Color constructor throw
     * IllegalArgumentException, which openFile reports as a read error.
     */
    private static Color getColor(StreamTokenizer st) throws Exception
    {
        st.nextToken();
        st.nextToken();
        st.nextToken();
        int red = (int)st.nval;

        st.nextToken();
        int green = (int)st.nval;

        st.nextToken();
        int blue = (int)st.nval;

        return new Color(red,green,blue);
    }

    /**
     * PrintStream does not throw IOException while writing; it only sets an error flag. checkError
     * is therefore read before closing and turned into an exception, so open and write failures
     * both show the same dialog. Unlike openFile, no success result is returned.
     */
    public static void saveFile(String fileName)
    {
        try{
            FileOutputStream fs = new FileOutputStream(fileName);
            PrintStream ps = new PrintStream(fs);
            debugPrint(ps);
            boolean failed = ps.checkError();
            ps.close();
            fs.close();
            if(failed) throw new IOException("write error");
        }
        catch(Exception e){
            JOptionPane.showMessageDialog(
                new Frame(),
                "Preference File save error (" + fileName + ").\n" + e.getMessage(),
                "Error message",
                JOptionPane.ERROR_MESSAGE
            );
        }
    }

    /**
     * Writes the preference text in exactly the order openFile consumes it, and saveFile uses it
     * as the file writer. The header and section lines start with // so that the tokenizer skips
     * them on reading.
     */
    public static void debugPrint(PrintStream ps)
    {
        Date date = new Date();
        ps.print("// Creation by BIO Station Viewer Version 5.01\n");
        ps.print("// Preference file\n");
        ps.print("// Date : " + date.toString() + "\n");

        //-- 回転 -------------------------
        ps.print("\n// rotaion speed\n");
        ps.print("ROTATION_SPEED    = " + ROTATION_SPEED + "\n");
        //- モデル表現 -------------------------------------
        ps.print("\n// connect atom\n");
        ps.print("CONNECT_ATOM_SCALE   = " + CONNECT_ATOM_SCALE + "\n");
        ps.print("\n// resolution\n");
        ps.print("LINE_RESOLUTION   = " + LINE_RESOLUTION + "\n");
        ps.print("CA_LINE_RESOLUTION= " + CA_LINE_RESOLUTION + "\n");
        ps.print("BALL_RESOLUTION   = " + BALL_RESOLUTION + "\n");
        ps.print("STICK_RESOLUTION  = " + STICK_RESOLUTION + "\n");
        ps.print("CPK_RESOLUTION    = " + CPK_RESOLUTION + "\n");
        ps.print("CA_TUBE_RESOLUTION   = " + CA_TUBE_RESOLUTION + "\n");
        ps.print("\n// radius\n");
        ps.print("BALL_RADIUS           = " + BALL_RADIUS + "\n");
        ps.print("BALL_AND_STICK_RADIUS = " + BALL_AND_STICK_RADIUS + "\n");
        ps.print("STICK_RADIUS          = " + STICK_RADIUS + "\n");
        ps.print("CA_TUBE_RADIUS        = " + CA_TUBE_RADIUS + "\n");

        //---------------------------------------------
        ps.print("\n// backgroung color\n");
        ps.print("backgroundColor  = ");
        printColor(ps,backgroundColor);

        ps.print("\n// atom color\n");
        // Starts at index 1 like the reading loop, so the two agree on the number of atom lines.
        for(int i=1; i<Constants.ATOM_NAME.length; i++) {
            AtomTableElement ai = AtomInfoTable.getInfo(Constants.ATOM_NAME[i]);
            ps.print(Constants.ATOM_NAME[i] + " = ");
            printColor(ps,ai.color.get());
        }
        ps.print("\n// residue color\n");
        for(int i=0; i<Constants.RESIDUE_NAME.length-2; i++) {
            ColorData cd = (ColorData)ResidueInfoTable.get(Constants.RESIDUE_NAME[i]);
            ps.print(Constants.RESIDUE_NAME[i] + " = ");
            printColor(ps,cd.color.get());
        }
        // The last residue line is labeled with RESIDUE_NAME[length-2] but takes its color from
        // OTHER, bringing the residue lines to length-1 in total, the count openFile expects.
        ColorData cd = (ColorData)ResidueInfoTable.get("OTHER");
        ps.print(Constants.RESIDUE_NAME[Constants.RESIDUE_NAME.length-2] + " = ");
        printColor(ps,cd.color.get());

        ps.print("\n// fragment color\n");
        for(int i=0; i<fragmentColor.length; i++) {
            // Palette lines are labeled No1, No2 and so on only for readers, since openFile
            // ignores keys and matches entries by position.
            ps.print("No" + (i+1) + " = ");
            printColor(ps,fragmentColor[i].color.get());
        }
        ps.print("\n// chain color\n");
        for(int i=0; i<chainColor.length; i++) {
            ps.print("No" + (i+1) + " = ");
            printColor(ps,chainColor[i].color.get());
        }
        ps.print("\n// file color\n");
        for(int i=0; i<fileColor.length; i++) {
            ps.print("No" + (i+1) + " = ");
            printColor(ps,fileColor[i].color.get());
        }
        ps.print("\n// DNA color\n");
        for(int i=0; i<Constants.DNA_NAME.length; i++){
            ColorData cd1 = (ColorData)ResidueInfoTable.get(Constants.DNA_NAME[i]);
            ps.print(Constants.DNA_NAME[i] + " = ");
            printColor(ps,cd1.color.get());
        }
        ps.print("\n// isosurface color\n");
        ps.print("Density = "); printColor(ps,densityColor.get());
        ps.print("MoMinus = "); printColor(ps,moMinusColor.get());
        ps.print("MoPlus = "); printColor(ps,moPlusColor.get());

        //- projection ---------------------------------------------
        ps.print("\n// projection\n");
        ps.print("PROJECTION   = " + PROJECTION + "\n");

        //- CONNECT ---------------------------------------------
        ps.print("\n// connect radius\n");
        ps.print("ConnectRadius   = " + CONNECT_ATOM_RADIUS + "\n");

        //- arrow ---------------------------------------------
        ps.print("\n// arrow\n");
        // The boolean is printed as the word true or false, which openFile compares against
        // "true".
        ps.print("ArrowDisplay   = " + arrow.display + "\n");
        ps.print("ArrowLength    = " + arrow.length + "\n");
        ps.print("ArrowHeadRadius    = " + arrow.headRadius + "\n");
        ps.print("ArrowBodyRadius    = " + arrow.bodyRadius + "\n");
        ps.print("ArrowRatio     = " + arrow.ratio + "\n");
        ps.print("ArrowScale     = " + arrow.scale + "\n");
        ps.print("ArrowMin       = " + arrow.min + "\n");
        ps.print("ArrowMax       = " + arrow.max + "\n");
        // printColor ends the line itself, so no newline is added after the key here.
        ps.print("ArrowColor     = "); printColor(ps,arrow.color);
        ps.print("ArrowMode      = " + arrow.mode + "\n");
        ps.print("ArrowColorMode = " + arrow.colorMode + "\n");
    }

    /**
     * Writes "r g b" followed by a newline, the three-integer form that getColor reads back.
     */
    private static void printColor(PrintStream ps,Color color){
        ps.print(color.getRed() + " " + color.getGreen() + " " + color.getBlue() + "\n");
    }

    /**
     * Resets only the fields assigned here plus the arrow settings; stereo, isNormalLine,
     * isPoligonLine and the colors in the atom and residue tables are left alone. The palettes are
     * replaced with new arrays, so ColorData objects fetched earlier keep their old colors.
     */
    public static void setDefaults()
    {
        backgroundColor = new Color(0,0,0);

        fragmentColor = new ColorData[]{
            new ColorData(244,0,120),
            new ColorData(102,102,255),
            new ColorData(153,244,51),
            new ColorData(251,125,0),
            new ColorData(0,204,204),
            new ColorData(204,0,255),
            new ColorData(0,204,0),
            new ColorData(169,133,24)
            };
        chainColor = new ColorData[]{
            new ColorData(244,0,120),
            new ColorData(102,102,255),
            new ColorData(153,244,51),
            new ColorData(251,125,0),
            new ColorData(0,204,204),
            new ColorData(204,0,255),
            new ColorData(0,204,0),
            new ColorData(169,133,24)
            };

        fileColor = new ColorData[]{
            new ColorData(244,0,120),
            new ColorData(102,102,255),
            new ColorData(153,244,51),
            new ColorData(251,125,0),
            new ColorData(0,204,204),
            new ColorData(204,0,255),
            new ColorData(0,204,0),
            new ColorData(169,133,24)
            };

        // Color3f components are floats in 0–1, so 50f/255f, about 0.196, is the 0–255 value 50
        // scaled into that range.
        densityColor = new Color3f(0,1,0);
        moMinusColor = new Color3f(50f/255f,50f/255f,1f);
        moPlusColor = new Color3f(1.0f,50f/255f,50f/255f);

        CONNECT_ATOM_SCALE = 1.0f;
        CONNECT_ATOM_RADIUS = 0;
        LINE_RESOLUTION = 1;
        CA_LINE_RESOLUTION = 3;
        BALL_RADIUS = 0.36f;
        BALL_AND_STICK_RADIUS = 0.1f;
        BALL_RESOLUTION = 8;
        STICK_RADIUS = 0.15f;
        STICK_RESOLUTION = 8;
        CPK_RESOLUTION = 32;
        CA_TUBE_RADIUS = 0.3f;
        CA_TUBE_RESOLUTION = 16;
        ROTATION_SPEED = 20000;
        PROJECTION = 0;
        glassless = false;

        arrow.setDefaults();
    }
} // class DisplayPreference
