/*
 * Plain holder of arrow drawing settings with public fields; the constructor calls setDefaults,
 * which resets every field except defaultMin and defaultMax and copies those two into min and max.
 */
package QuavoRia.Viewer;

import java.awt.Color;

public class ArrowPreference {
    public boolean	display;
    public float	length;
    public float	headRadius;
    public float	bodyRadius;
    public float	ratio;
    public float	scale;
    public float	min;
    /**
     * Field initializers run before the constructor body, so setDefaults already sees 0.0 here.
     */
    public float	defaultMin = 0.0f;
    public float	max;
    public float	defaultMax = 0.0f;
    public Color 	color;
    public int		mode;           // 矢印の長さ固定か変化か
    public int		colorMode;      // 矢印の色固定か変化か
    	
    public ArrowPreference(){
	setDefaults();
    }
	
    // Default設定
    public void setDefaults(){
	display = true;
	length = 0.5f;
	headRadius = 0.2f;
	bodyRadius = 0.02f;
	ratio = 25.0f;
	scale = 1.0f;
	min = defaultMin;
	max = defaultMax;
	color = Color.gray;
	mode = 0;		// 矢印の長さ固定か変化か
	colorMode = 0;	// 矢印の色固定か変化か
    }
	
}
