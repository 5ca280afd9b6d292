/*
 * Maps a scalar value to an RGB triple by blending between five colour stops. A constructor picks
 * one of three stop tables and stores the value range and scale type. setThreshold then places the
 * five stop positions across that range: evenly in the value itself for LINEAR, or for LOG in
 * log10 of the magnitude, with separate handling for ranges that are all negative or that straddle
 * zero. getRgb uses those positions and the chosen table to find the segment holding a value and
 * blends its two neighbouring colours. The plain setters leave the positions stale until
 * setThreshold runs again.
 */
package QuavoRia.Display;

import QuavoRia.Tool.MathFunc;

public class ColorMap {
    /**
     * One colour stop. r, g, b is the colour reached at the stop, and the *_inc fields hold this
     * stop's colour minus the previous stop's colour, so getRgb can blend toward stop i from stop
     * i-1 by adding inc times a 0..1 fraction.
     */
    class ColorTable {
        float r, g, b;
        float r_inc, g_inc, b_inc;

        ColorTable() {
        }

        /**
         * Reads the first six entries of a row in order as r, g, b, r_inc, g_inc, b_inc, so each
         * row needs at least six values.
         */
        ColorTable(float[] f) {
            r = f[0];
            g = f[1];
            b = f[2];
            r_inc = f[3];
            g_inc = f[4];
            b_inc = f[5];
        }
    }

    private static final int MAX_COLOR_TABLE = 5;

    /**
     * Five stops filled by setInitialData. threshold[i] is the position (a value, or a log10
     * magnitude) at which colorTable[i] is reached exactly.
     */
    private ColorTable colorTable[] = new ColorTable[MAX_COLOR_TABLE];
    private float threshold[] = new float[MAX_COLOR_TABLE];

    /**
     * Set by setThreshold and read by getRgb. It is SEQUENTIAL for a linear scale or a LOG range
     * with no negative part, REVERSE for a LOG range entirely below zero, and MIX for a LOG range
     * straddling zero.
     */
    private int valueRangeType;
    private static final int SEQUENTIAL = 0;
    private static final int MIX = 1;
    private static final int REVERSE = 2;

    private float minValue;
    private float maxValue;

    /**
     * In the MIX case, v3 and v4 are the distances in decades from log10 = -8 up to log10|max| and
     * log10|min|.
     */
    private static final int DEFAULT_RANGE = 8;

    private int scaleType;
    public static final int LINEAR = 0;
    public static final int LOG = 1;

    public static final int POTENTIAL = 0;
    public static final int POTENTIAL_REVERSE = 1;
    public static final int DENSITY = 2;

    /**
     * Leaves min and max at zero and skips setThreshold, so every threshold stays zero until a
     * range setter runs. Until then, values below zero get the first stop and zero or above get
     * the last or first by the range checks.
     */
    public ColorMap() {
        setInitialData(POTENTIAL);
    }

    /**
     * Always uses the POTENTIAL stop table; scale_type is LINEAR or LOG.
     */
    public ColorMap(float min_value, float max_value, int scale_type) {
        setInitialData(POTENTIAL);
        minValue = min_value;
        maxValue = max_value;
        scaleType = scale_type;
        setThreshold();
    }

    /**
     * type picks the stop table: POTENTIAL, POTENTIAL_REVERSE or DENSITY.
     */
    public ColorMap(float min_value, float max_value, int scale_type,
            int type) {
        setInitialData(type);
        minValue = min_value;
        maxValue = max_value;
        scaleType = scale_type;
        setThreshold();
    }

    /**
     * Uses a linear scale. true selects the POTENTIAL table and false the POTENTIAL_REVERSE table,
     * which runs the same colours in the opposite order.
     */
    public ColorMap(float min_value, float max_value, boolean postivePotential) {
        if (postivePotential)
            setInitialData(POTENTIAL);
        else
            setInitialData(POTENTIAL_REVERSE);

        minValue = min_value;
        maxValue = max_value;
        scaleType = LINEAR;
        setThreshold();
    }

    /**
     * Fills colorTable from one of three literal tables. The case labels 0, 1 and 2 match
     * POTENTIAL, POTENTIAL_REVERSE and DENSITY; any other value leaves the array as it was.
     */
    private void setInitialData(int selected_color) {
        // Runs blue through white to red. In each row the fourth to sixth values equal that row's
        // colour minus the previous row's colour.
        float[][] color_valuePositive = {
                {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f},
                {0.5f, 0.5f, 1.0f, 0.5f, 0.5f, 0.0f},
                {1.0f, 1.0f, 1.0f, 0.5f, 0.5f, 0.0f},
                {1.0f, 0.5f, 0.5f, 0.0f, -0.5f, -0.5f},
                {1.0f, 0.0f, 0.0f, 0.0f, -0.5f, -0.5f}
        };
        float[][] color_valueNegative = {
                {1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f},
                {1.0f, 0.5f, 0.5f, 0.0f, 0.5f, 0.5f},
                {1.0f, 1.0f, 1.0f, 0.0f, 0.5f, 0.5f, 0.0f},
                {0.5f, 0.5f, 1.0f, -0.5f, -0.5f, 0.0f},
                {0.0f, 0.0f, 1.0f, -0.5f, -0.5f, 0.0f}
        };
        // Runs blue, cyan, green, yellow, red; used for DENSITY.
        float[][] reverse_value = {
                {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f},
                {0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 0.0f},
                {0.0f, 1.0f, 0.0f, 0.0f, 0.0f, -1.0f},
                {1.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f},
                {1.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f}
        };
        switch (selected_color) {
        case 0: // positive potential color
            for (int i = 0; i < MAX_COLOR_TABLE; i++) {
                colorTable[i] = new ColorTable(color_valuePositive[i]);
            }
            break;
        case 1: // negative potential color 
            for (int i = 0; i < MAX_COLOR_TABLE; i++) {
                colorTable[i] = new ColorTable(color_valueNegative[i]);
            }
            break;
        case 2: // density color
            for (int i = 0; i < MAX_COLOR_TABLE; i++) {
                colorTable[i] = new ColorTable(reverse_value[i]);
            }
            break;
        }
    }

    /**
     * Recomputes threshold and valueRangeType from minValue, maxValue and scaleType, so it must
     * run after any of those change. For LOG it also rewrites a zero minValue to 1e-8, and a zero
     * maxValue to -1e-8 or 1, so log10 is never taken of zero.
     */
    public void setThreshold() {
        float v1 = 1.0f;
        float v2 = 1.0f;
        float v3 = 1.0f;
        float v4 = 1.0f;
        float v5 = 1.0f;

        if (scaleType == LOG) {
            if (minValue == 0) minValue = 0.00000001f;
            if (maxValue == 0) {
                if (minValue < 0.0f) maxValue = -0.00000001f;
                else maxValue = 1.0f;
            }

            // v5 and v2 are log10 of the magnitudes of min and max.
            if (minValue < 0.0f) v5 = MathFunc.log10(-minValue);
            else v5 = MathFunc.log10(minValue);

            if (maxValue < 0.0f) v2 = MathFunc.log10(-maxValue);
            else v2 = MathFunc.log10(maxValue);

            // Example MIX: min -1 and max 1 give v5 = v2 = 0 and v3 = v4 = 8.
            if (minValue < 0.0f && maxValue > 0.0f) {
                valueRangeType = MIX;
                v3 = Math.abs(v2 + DEFAULT_RANGE);
                v4 = Math.abs(v5 + DEFAULT_RANGE);
            } else if (minValue < 0.0f && maxValue < 0.0f) {
                valueRangeType = REVERSE;
                // In the one-sided cases v1 is the span in decades: min 1e-8 and max 1 give v1 =
                // 8.
                v1 = Math.abs(v2 - v5);
            } else {
                valueRangeType = SEQUENTIAL;
                v1 = Math.abs(v2 - v5);
            }
        } else {
            // v1 is the full value span, cut into four equal segments below.
            v1 = maxValue - minValue;
            valueRangeType = SEQUENTIAL;
        }

        for (int i = 0; i < MAX_COLOR_TABLE; i++) {
            if (scaleType == LOG) {

                // For a non-negative LOG range, stops are spaced evenly in log10 from log10(min):
                // min 1e-8 and max 1 give -8, -6, -4, -2, 0.
                if (!(minValue < 0.0f) && !(maxValue < 0.0f)) // linear threshold
                {
                    threshold[i] = v1 / 4.0f * i + MathFunc.log10(minValue);
                } else if (minValue < 0.0f && maxValue < 0.0f) {
                    // For an all-negative range, stops descend from log10|min|: min -100 and max
                    // -1 give 2, 1.5, 1, 0.5, 0, so threshold[0] belongs to the most negative
                    // value.
                    threshold[i] = -v1 / 4.0f * i + MathFunc.log10(-minValue);
                } else if ((valueRangeType != MIX && v4 / 4.0f * i < Math.abs(v5) + 1.0f)
                        || (maxValue < 0.0f)
                        || ((valueRangeType == MIX) && (i < 2))) {
                    // In the MIX case this branch takes i = 0 and 1, falling from log10|min|
                    // toward -8 for the negative side. With min -1 it gives 0 and -4.
                    threshold[i] = v5 - 2.0f * v4 / 4.0f * i;
                } else {
                    // Entries 2 to 4 rise from about -8 toward log10|max| for the positive side.
                    // With max 1 they are -8, -4, 0, so the whole table is 0, -4, -8, -4, 0. On an
                    // exact tie in this test, the entry is extended from the two before it
                    // instead.
                    if (v4 / 4.0f * i == Math.abs(v5) + 1.0f) {
                        threshold[i] = threshold[i - 1]
                                + (threshold[i - 1] - threshold[i - 2]);
                    } else {
                        threshold[i] = v2 - 2.0f * (v3 - v3 / 4.0f * i);
                    }
                }
            } else {
                // Linear example: min 0 and max 4 give stops 0, 1, 2, 3, 4.
                threshold[i] = v1 / 4.0f * i + minValue;
            }
        }
    }

    /**
     * Narrows the value to float and uses the float lookup.
     */
    public float[] getRgb(double value) {
        return getRgb((float)value);
    }

    /**
     * Returns a new three-element array on each call. Values outside [minValue, maxValue] take the
     * end colours. Otherwise the value, or log10 of its magnitude under LOG, is located among the
     * thresholds and blended as colorTable[i-1] + inc[i] * fraction.
     */
    public float[] getRgb(float value) {
        float r = 0f;
        float g = 0f;
        float b = 0f;
        int i;
        float ln_value = 0f;
        float[] rgb = new float[3];

        if (value < minValue) {
            r = colorTable[0].r;
            g = colorTable[0].g;
            b = colorTable[0].b;
        } else if (value > maxValue) {
            r = colorTable[MAX_COLOR_TABLE - 1].r;
            g = colorTable[MAX_COLOR_TABLE - 1].g;
            b = colorTable[MAX_COLOR_TABLE - 1].b;
        } else {
            if (scaleType == LOG) {
                if (value == 0.0) {
                    ln_value = 1.0f;
                } else if (value < 0.0) {
                    ln_value = MathFunc.log10(-value);
                } else if (value > 0.0) {
                    ln_value = MathFunc.log10(value);
                } else {
                    ln_value = 0.0f;
                }
            } else {
                ln_value = value;
            }

            // Example, linear 0..4 with POTENTIAL and value 1.5: the loop stops at i = 2 with
            // fraction 0.5, giving (0.5,0.5,1) + 0.5*(0.5,0.5,0) = (0.75,0.75,1). A value landing
            // exactly on threshold[i-1] gets fraction 0, that is colour i-1.
            if (valueRangeType == SEQUENTIAL) {
                if (ln_value <= threshold[0]) {
                    r = colorTable[0].r;
                    g = colorTable[0].g;
                    b = colorTable[0].b;
                } else if (ln_value < threshold[MAX_COLOR_TABLE - 1]) {
                    for (i = 1; i < MAX_COLOR_TABLE; i++) {
                        if (ln_value < threshold[i]) {
                            r = colorTable[i - 1].r + colorTable[i].r_inc
                                    * (ln_value - threshold[i - 1])
                                    / (threshold[i] - threshold[i - 1]);
                            g = colorTable[i - 1].g + colorTable[i].g_inc
                                    * (ln_value - threshold[i - 1])
                                    / (threshold[i] - threshold[i - 1]);
                            b = colorTable[i - 1].b + colorTable[i].b_inc
                                    * (ln_value - threshold[i - 1])
                                    / (threshold[i] - threshold[i - 1]);
                            break;
                        }
                    }
                } else {
                    r = colorTable[MAX_COLOR_TABLE - 1].r;
                    g = colorTable[MAX_COLOR_TABLE - 1].g;
                    b = colorTable[MAX_COLOR_TABLE - 1].b;
                }
            } else if (valueRangeType == MIX) {
                // Zero takes the middle stop. Negative values use stops 0..2 and positive values
                // use stops 2..4, with the middle stop at the smallest magnitudes on both sides.
                if (value == 0.0) {
                    r = colorTable[MAX_COLOR_TABLE / 2].r;
                    g = colorTable[MAX_COLOR_TABLE / 2].g;
                    b = colorTable[MAX_COLOR_TABLE / 2].b;
                } else if (value < 0) {
                    // On the negative side the thresholds decrease with i, so the comparisons are
                    // reversed. With min -1, value -0.01 gives ln -2, halfway between 0 and -4,
                    // which blends stops 0 and 1 to (0.25,0.25,1) under POTENTIAL.
                    if (ln_value >= threshold[0]) {
                        r = colorTable[0].r;
                        g = colorTable[0].g;
                        b = colorTable[0].b;
                    } else if (ln_value > threshold[MAX_COLOR_TABLE / 2]) {
                        for (i = 1; i <= MAX_COLOR_TABLE / 2; i++) {
                            if (ln_value > threshold[i]) {
                                r = colorTable[i - 1].r + colorTable[i].r_inc
                                        * (ln_value - threshold[i - 1])
                                        / (threshold[i] - threshold[i - 1]);
                                g = colorTable[i - 1].g + colorTable[i].g_inc
                                        * (ln_value - threshold[i - 1])
                                        / (threshold[i] - threshold[i - 1]);
                                b = colorTable[i - 1].b + colorTable[i].b_inc
                                        * (ln_value - threshold[i - 1])
                                        / (threshold[i] - threshold[i - 1]);
                                break;
                            }
                        }
                    } else {
                        r = colorTable[MAX_COLOR_TABLE / 2].r;
                        g = colorTable[MAX_COLOR_TABLE / 2].g;
                        b = colorTable[MAX_COLOR_TABLE / 2].b;
                    }
                } else {
                    // On the positive side the thresholds ascend from index 2 to 4. A magnitude at
                    // or below threshold[2] takes the middle stop.
                    if (ln_value >= threshold[MAX_COLOR_TABLE - 1]) {
                        r = colorTable[MAX_COLOR_TABLE - 1].r;
                        g = colorTable[MAX_COLOR_TABLE - 1].g;
                        b = colorTable[MAX_COLOR_TABLE - 1].b;
                    } else if (ln_value > threshold[MAX_COLOR_TABLE / 2]) {
                        for (i = MAX_COLOR_TABLE / 2 + 1; i < MAX_COLOR_TABLE; i++) {
                            if (ln_value < threshold[i]) {
                                r = colorTable[i - 1].r + colorTable[i].r_inc
                                        * (ln_value - threshold[i - 1])
                                        / (threshold[i] - threshold[i - 1]);
                                g = colorTable[i - 1].g + colorTable[i].g_inc
                                        * (ln_value - threshold[i - 1])
                                        / (threshold[i] - threshold[i - 1]);
                                b = colorTable[i - 1].b + colorTable[i].b_inc
                                        * (ln_value - threshold[i - 1])
                                        / (threshold[i] - threshold[i - 1]);
                                break;
                            }
                        }
                    } else {
                        r = colorTable[MAX_COLOR_TABLE / 2].r;
                        g = colorTable[MAX_COLOR_TABLE / 2].g;
                        b = colorTable[MAX_COLOR_TABLE / 2].b;
                    }
                }
            } else // REVERSE
            {
                if (value > 0.0) {
                    r = colorTable[MAX_COLOR_TABLE - 1].r;
                    g = colorTable[MAX_COLOR_TABLE - 1].g;
                    b = colorTable[MAX_COLOR_TABLE - 1].b;
                } else {
                    // Larger magnitudes sit at lower indices here. An ln_value above threshold[0]
                    // gets the first stop, and the loop looks for the first threshold that
                    // ln_value exceeds.
                    if (ln_value > threshold[0]) {
                        r = colorTable[0].r;
                        g = colorTable[0].g;
                        b = colorTable[0].b;
                    } else if (ln_value > threshold[MAX_COLOR_TABLE - 1]) {
                        for (i = 1; i < MAX_COLOR_TABLE; i++) {
                            if (ln_value > threshold[i]) {
                                r = colorTable[i - 1].r + colorTable[i].r_inc
                                        * (ln_value - threshold[i - 1])
                                        / (threshold[i] - threshold[i - 1]);
                                g = colorTable[i - 1].g + colorTable[i].g_inc
                                        * (ln_value - threshold[i - 1])
                                        / (threshold[i] - threshold[i - 1]);
                                b = colorTable[i - 1].b + colorTable[i].b_inc
                                        * (ln_value - threshold[i - 1])
                                        / (threshold[i] - threshold[i - 1]);
                                break;
                            }
                        }
                    } else {
                        r = colorTable[MAX_COLOR_TABLE - 1].r;
                        g = colorTable[MAX_COLOR_TABLE - 1].g;
                        b = colorTable[MAX_COLOR_TABLE - 1].b;
                    }
                }
            }
        }

        rgb[0] = r;
        rgb[1] = g;
        rgb[2] = b;

        return rgb;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public int getScaletype() {
        return scaleType;
    }

    /**
     * Does not recompute thresholds; call setThreshold afterwards, as with setMaxValue and
     * setScaleType.
     */
    public void setMinValue(float value) {
        minValue = value;
    }

    public void setMaxValue(float value) {
        maxValue = value;
    }

    public void setScaleType(int scale_type) {
        scaleType = scale_type;
    }

    /**
     * Sets range and scale together and recomputes the thresholds.
     */
    public void setMinMaxScaleTypeValue(float min_value, float max_value,
            int scale_type) {
        minValue = min_value;
        maxValue = max_value;
        scaleType = scale_type;
        setThreshold();
    }
    /**
     * Forces a LINEAR scale before recomputing.
     */
    public void setMinMaxValue(float min_value, float max_value) {
        minValue = min_value;
        maxValue = max_value;
        scaleType = LINEAR;
        setThreshold();
    }

    /**
     * Takes min, max and a value from three arguments, otherwise 1e-8, 1 and 1e-4, and prints the
     * LOG-scale POTENTIAL colour. With the defaults the value sits exactly on the middle stop, so
     * it prints 1.0 1.0 1.0.
     */
    public static void main(String[] args) {
        float v, v1, v2;
        if (args.length == 3) {
            v1 = Float.parseFloat(args[0]);
            v2 = Float.parseFloat(args[1]);
            v = Float.parseFloat(args[2]);
        } else {
            v1 = 0.00000001f;
            v2 = 1.0f;
            v = 0.0001f;
        }

        float[] colors;
        ColorMap color_map = new ColorMap(v1, v2, LOG);
        colors = color_map.getRgb(v);
        System.out.println("rgb " + colors[0] + " " + colors[1] + " "
                + colors[2]);
    }
}
