/*
 * Computes a float base-10 logarithm as ln(v)/ln(10); main prints it for the number in the first
 * argument.
 */
package QuavoRia.Tool;

/** 數學函式
*/

public class MathFunc {

    public static float log10(float v) {
        return (float) (Math.log(v)/Math.log(10));
    }

     public static void main(String args[]) {
        float r;
        r=Float.parseFloat(args[0]);
        System.out.println("log10("+r+") -> "+ log10(r));
    }
}
