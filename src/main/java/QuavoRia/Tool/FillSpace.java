/*
 * Pads a trimmed string with spaces on the left (front) or right (back) to a fixed width; main
 * prints sample DecimalFormat results through both.
 */
package QuavoRia.Tool;

import java.text.DecimalFormat;

/**把字串字元串的 front/back 填滿空白至指定長度的類別
*<P>
*由於前後空白會被 trim,所以有必要針對長度做空白的填滿
*/

public class FillSpace {

    /**前方填空白*/
    public static String front(String s,int size) {
      String res=s.trim(),ss="";
      int i,sub_size;

       // sub_size is the number of spaces to add, e.g. back("a123",7) adds 3.
       sub_size=size-res.length();
       // Overlong text is cut from the untrimmed s, e.g. front(" abcdef",3) gives " ab".
       if (sub_size<0) return s.substring(0,size);
       for (i=0;i<sub_size;i=i+1) ss=ss.concat(" ");
       return ss.concat(res);
    }
    //example front("abc",5) -> "  abc"

    /**後方填空白*/
    public static String back(String s,int size) {
      String res=s.trim(),ss="";
      int i,sub_size;

       sub_size=size-res.length();
       if (sub_size<0) return s.substring(0,size);
       for (i=0;i<sub_size;i=i+1) ss=ss.concat(" ");
       return res.concat(ss);
    }
    //example back("abc",5) -> "abc  "

    public static void main(String args[]) {
       double v=0.00123;
       float vv=1.2345678901234567890123f;
       int vvv=3;
       String s="a123";
       DecimalFormat fm1=new DecimalFormat("0.0000E00");
       DecimalFormat fm2=new DecimalFormat("0.0000");
       DecimalFormat fm3=new DecimalFormat("###");

        System.out.println("("+fm1.format(v)+")");
        System.out.println("("+fm2.format(vv)+")");
        // fm2 gives "1.2346", which is longer than 4, so "1.23" is printed.
        System.out.println("("+front(fm2.format(vv),4)+")");
        System.out.println("("+front(fm3.format(vvv),3)+")");
          System.out.println("("+back(fm3.format(vvv),3)+")");
          System.out.println("("+back(s,7)+")");
    }
}
