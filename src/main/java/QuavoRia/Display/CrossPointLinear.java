/*
 * Follows the same contract as CrossPoint.get but interpolates on the plain value. It returns 0
 * when v lies outside the two values in either order, and 1 with a blended colour in d when v is
 * strictly inside. It returns 2 or 3 with c1 or c2 when v equals the caller's v1 or v2, and 4 with
 * the midpoint colour when all three are equal.
 */
package QuavoRia.Display;

public class CrossPointLinear {
    public static int get(float v1, float v2, float v, float[] c1, float[] c2, float[] d) {
        int result = 0;
        float r = 0;
        int i = 0;
        float[] cc1 = new float[3];
        float[] cc2 = new float[3];
        float s = 0f;
        int flag = 0;

        for (i = 0; i < 3; i++) {
            cc1[i] = c1[i];
            cc2[i] = c2[i];
        }

        // Swaps the ends and the colour copies so that v1 <= v2. flag keeps codes 2 and 3 tied to
        // the caller's order.
        if (v1 > v2) {
            s = v1;
            v1 = v2;
            v2 = s;
            float[] k = cc2;
            cc2 = cc1;
            cc1 = k;
            flag = 1;
        }
        if (v > v2) result = 0;
        else if (v1 > v) result = 0;
        else if ((v1 < v) && (v < v2)) {
            result = 1;
            // r is the fraction of the way from v1 to v2. For v1 0, v2 4 and v 1 it is 0.25, so d
            // lies a quarter of the way from cc1 to cc2.
            r = (v - v1) / (v2 - v1);
            for (i = 0; i < 3; i++) d[i] = (cc2[i] - cc1[i]) * r + cc1[i];
        } else if ((v1 == v) && (v != v2)) {
            if (flag == 1) {
                result = 3;
                d[0] = c2[0];
                d[1] = c2[1];
                d[2] = c2[2];
            } else {
                result = 2;
                d[0] = c1[0];
                d[1] = c1[1];
                d[2] = c1[2];
            }
        } else if ((v1 != v) && (v == v2)) {
            if (flag == 1) {
                result = 2;
                d[0] = c1[0];
                d[1] = c1[1];
                d[2] = c1[2];
            } else {
                result = 3;
                d[0] = c2[0];
                d[1] = c2[1];
                d[2] = c2[2];
            }
        } else if ((v1 == v) && (v == v2)) {
            // Also prints a message to standard output.
            result = 4;
            d[0] = (cc2[0] - cc1[0]) / 2.0f + cc1[0];
            d[1] = (cc2[1] - cc1[1]) / 2.0f + cc1[1];
            d[2] = (cc2[2] - cc1[2]) / 2.0f + cc1[2];
            System.out.println("value2 == value1 ");
        }
        return result;
    }

    /**
     * Demo with the defaults 1e-10, 1 and 0.01, giving r of about 0.01 and d of about (0.01, 0,
     * 0).
     */
    public static void main(String[] argv) {
        float[] c1 = { 0.0f, 0.0f, 0.0f };
        float[] c2 = { 1.0f, 0.0f, 0.0f };
        float[] d = new float[3];
        float v1;
        float v2;
        float v;

        if (argv.length == 3) {
            v1 = Float.parseFloat(argv[0]);
            v2 = Float.parseFloat(argv[1]);
            v = Float.parseFloat(argv[2]);
        } else {
            v1 = 0.0000000001f;
            v2 = 1.0f;
            v = 0.01f;
        }

        int rt = get(v1, v2, v, c1, c2, d);
        System.out.println("rt " + rt + " " + "v1  v2  v " + v1 + " " + v2 + " " + v);
        System.out.println("cross ( " + d[0] + " " + d[1] + " " + d[2] + ")");

    }
}
