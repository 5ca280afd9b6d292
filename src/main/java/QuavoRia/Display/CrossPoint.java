/*
 * Finds where a value v falls between two endpoint values that carry colours c1 and c2,
 * interpolating the colour on a log10 scale of magnitude. get returns 0 when v lies outside the
 * pair. It returns 1 when v is strictly inside, and d gets the blended colour. It returns 2 or 3
 * when v equals the caller's v1 or v2, and d gets that endpoint's colour. It returns 4 when all
 * three are equal, and d gets the midpoint. d is written only for non-zero results.
 */
package QuavoRia.Display;

import QuavoRia.Tool.MathFunc;

public class CrossPoint {
    /**
     * ZERO_VALUE is 1e-8, whose log10 is ZERO_VALUE_LOG; that log stands in for an endpoint that
     * is exactly zero.
     */
    private static final float ZERO_VALUE_LIMIT = 8.0f;
    private static final float ZERO_VALUE_LOG = -8.0f;
    private static final float ZERO_VALUE = 0.00000001f;

    public static int get(float v1, float v2, float v, float[] c1, float[] c2, float[] d) {
        int result = 0;
        float r = 0;
        int i = 0;
        float t_ZERO_VALUE = ZERO_VALUE;
        int n = 0;
        int flag = 0;
        // n is (int)(log10|v| / -8), for example 0 for v = 0.01 and 2 for v = 1e-16, so the loop
        // below makes t_ZERO_VALUE equal 1e-8 to the power n+1. A zero v becomes 1e-8, and so does
        // any zero endpoint.
        if (v == 0.0) {
            n = (int) (MathFunc.log10(ZERO_VALUE) / MathFunc.log10(ZERO_VALUE));
            v = ZERO_VALUE;
            if (v1 == 0.0f) v1 = ZERO_VALUE;
            if (v2 == 0.0f) v2 = ZERO_VALUE;
        } else if (v > 0.0) {
            n = (int) (MathFunc.log10(v) / MathFunc.log10(ZERO_VALUE));
        } else {
            n = (int) (MathFunc.log10(-v) / MathFunc.log10(ZERO_VALUE));
        }
        for (i = 0; i < n; i++) {
            t_ZERO_VALUE *= ZERO_VALUE;
        }
        float d2 = 0f;
        float p1 = 0f;
        float p2 = 0f;
        int digit_v = 0;
        int digit_v1 = 0;
        int digit_v2 = 0;
        float s = 0f;
        float[] cc1 = new float[3];
        float[] cc2 = new float[3];
        // Works on copies, so the swap below only exchanges local references and leaves the
        // caller's arrays untouched.
        for (i = 0; i < 3; i++) {
            cc1[i] = c1[i];
            cc2[i] = c2[i];
        }

        // Orders the endpoints ascending together with their colours. flag lets codes 2 and 3
        // still refer to the caller's v1 and v2.
        if (v1 > v2) {
            s = v2;
            v2 = v1;
            v1 = s;
            float[] k = cc2;
            cc2 = cc1;
            cc1 = k;
            flag = 1;
        }
        
        // An endpoint on the other side of zero from v is replaced by a tiny magnitude of v's
        // sign, keeping the log interpolation on one side.
        if (v > 0.0) {
            if (v1 < 0.0f) v1 = t_ZERO_VALUE;
            if (v2 < 0.0f) v2 = t_ZERO_VALUE;
        } else {
            if (v1 > 0.0f) v1 = -t_ZERO_VALUE;
            if (v2 > 0.0f) v2 = -t_ZERO_VALUE;
        }

        if (v > v2) result = 0;
        else if (v1 > v) result = 0;
        else if (v1 < v && v < v2) {
            result = 1;
            if (v > 0.0f) {
                p1 = MathFunc.log10(v);
                digit_v = 1;
            } else if (v < 0.0f) {
                p1 = MathFunc.log10(-v);
                digit_v = -1;
            } else {
                p1 = ZERO_VALUE_LOG;
                digit_v = 0;
            }
            if (v1 > 0.0f) {
                p2 = MathFunc.log10(v1);
                digit_v1 = 1;
            } else if (v1 < 0f) {
                p2 = MathFunc.log10(-v1);
                digit_v1 = -1;
            } else {
                p2 = ZERO_VALUE_LOG;
                digit_v1 = 0;
            }
            if (v2 > 0f) {
                d2 = MathFunc.log10(v2);
                digit_v2 = 1;
            } else if (v2 < 0f) {
                d2 = MathFunc.log10(-v2);
                digit_v2 = -1;
            } else {
                d2 = ZERO_VALUE_LOG;
                digit_v2 = 0;
            }

            // In the same-sign case, r is the position of log10|v| between log10|v1| and
            // log10|v2|. For v1 1e-10, v2 1 and v 0.01 it is (-2 + 10) / (0 + 10) = 0.8.
            if (((digit_v1 != digit_v2) && (digit_v1 != 0) && (digit_v2 != 0))) {
                if (digit_v == 1) {
                    r = 1.0f - (d2 - p1) / (ZERO_VALUE_LIMIT + p2 + d2);
                } else {
                    r = (p2 - p1) / (ZERO_VALUE_LIMIT + p2 + d2);
                }
            } else {
                r = (p1 - p2) / (d2 - p2);
            }

            // A zero endpoint uses log -8, and r is then squeezed into the upper half for positive
            // v or the lower half for negative v. For v1 0, v2 1 and v 0.01, r = 6/8 = 0.75
            // becomes 0.875.
            if (v1 == 0f && v2 > 0f && v > 0f) r = 0.5f + r / 2f;
            if (v1 < 0f && v2 == 0f && v < 0f) r = r / 2f;

            // Blends linearly from cc1 toward cc2 by r.
            for (i = 0; i < 3; i++) d[i] = (cc2[i] - cc1[i]) * r + cc1[i];

        } else if (v1 == v && v != v2) {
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
        } else if (v1 != v && v == v2) {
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
        } else if (v1 == v && v == v2) {
            result = 4;
            d[0] = (cc2[0] - cc1[0]) / 2.0f + cc1[0];
            d[1] = (cc2[1] - cc1[1]) / 2.0f + cc1[1];
            d[2] = (cc2[2] - cc1[2]) / 2.0f + cc1[2];
        }
        return result;
    }
    /**
     * Demo with colours (0,0,0) and (1,0,0). The defaults give code 1 and d = (0.8, 0, 0).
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
