/*
 * Loads the resources.QuavoRia bundle once, when the class is first used, and looks up strings in
 * it. A missing key prints a message and returns null, so the widget constructors then hand null
 * to MyColor.getColor. The list forms split a value on "|" into an array, one of them also
 * dropping "-" entries.
 */
package QuavoRia.Tool;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/** 存取在 resource 設定檔中的字串
*/

public class MyResourceBundle  {
    /**
     * Bundle base name, resolved on the classpath like a package path.
     */
    private static final String filename="resources.QuavoRia";

    /**
     * Set once by the static initializer; if loading fails the program exits, so later lookups
     * never run without it.
     */
    private static ResourceBundle resources;
    
    static {
       try {
           // Base name resources.QuavoRia is looked up on the classpath for the default locale; if
           // it is missing, the program exits with status 1.
           resources=ResourceBundle.getBundle(filename,Locale.getDefault());
       }  catch (MissingResourceException ex) {
          System.err.println("resources/QuavoRia.properties not found");
          System.exit(1);
       }
    }
    
    public static String getResourceString(String s) {
        String key=null;
        try  {
           key=resources.getString(s);
        } catch (MissingResourceException ex) {
            System.out.println("resource "+s+" not found.");
        }
        return key;
    }
   
    //resource  ex: key|key|key
    //return array of string
    public static String[] getResourceStrings(String s) {
        // list stays null and is returned as null when the key is missing.
        String key,list[]=null;
        Vector v;

        key=MyResourceBundle.getResourceString(s);
        if (key==null) return null;
       
        v=new Vector();
        // StringTokenizer skips empty tokens, so "a||b" gives two elements and an empty value
        // gives an empty array.
        StringTokenizer  st=new StringTokenizer(key,"|");
        while (st.hasMoreTokens()) {
            String tmp=st.nextToken();
             if (tmp!=null) v.addElement(tmp);
        }
        list=new String[v.size()];
        for (int i=0;i<list.length;i=i+1) list[i]=(String) v.elementAt(i);
        return list;
    }

    //過濾掉 separator 字元
    //return array of string
    public static String[] getResourceStringsWithoutSeparator(String s) {
        String key,list[]=null;
        Vector v;

        key=MyResourceBundle.getResourceString(s);
        if (key==null) return null;
       
        v=new Vector();
        StringTokenizer  st=new StringTokenizer(key,"|");
        while (st.hasMoreTokens()) {
            String tmp=st.nextToken();
             // Only exact "-" tokens are dropped, e.g. "Open|-|Quit" gives {"Open","Quit"}.
             if (!tmp.equals("-")) v.addElement(tmp);
        }
        list=new String[v.size()];
        for (int i=0;i<list.length;i=i+1) list[i]=(String) v.elementAt(i);
        return list;
    }
}
