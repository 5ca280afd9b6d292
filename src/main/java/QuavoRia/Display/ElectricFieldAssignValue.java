/*
 * Holds the settings for drawing electric field lines, extending IsosurfaceValue with
 * line-specific values: reach, step count, threshold range, thinning ratio, display model and
 * stick width. Instances come from the no-argument constructor (field defaults), the full
 * constructor, the copy constructor or clone, and are then read and changed through plain getters
 * and setters.
 */
package QuavoRia.Display;

import java.io.PrintStream;

import javax.vecmath.Color3f;

/** 電気力線表示のパラメータをまとめたクラス
 */
public class ElectricFieldAssignValue extends IsosurfaceValue 
{
    /** 線で表示する */
    public static final int LINE = 0;
    /** 棒で表示する */
    public static final int STICK = 1;
    
    /** 始点から線を伸ばす距離 */
    private float length = 0.1f;
    /** 線の分割数 */
    private int stepNum = 50;
    /** 表示する最小ポテンシャル値 */
    private float thresholdMinValue = 0.05f;
    /** 表示する最大ポテンシャル値 */
    private float thresholdMaxValue = 1.0f;
    /** 線の始点を間引く割合 */
    private float thinned = 0.1f;
    /** 表示モデル (LINE または STICK) */
    private int model = LINE;
    /** 棒の幅 */
    private float stickWidth = 0.05f;
    
    public ElectricFieldAssignValue()
    {
    }
    
    /**
     * Sets every field except minValue, maxValue and potentialColor, which this constructor leaves
     * untouched; the colour objects passed in are stored by reference, not copied.
     */
    public ElectricFieldAssignValue( float value, Color3f colorMinus,
	Color3f colorPlus, int transparency,
	float length, int stepNum, float thresholdMinValue, 
	float thresholdMaxValue, float thinned, int model, int i )
    {
	this.value = value;
	this.colorMinus = colorMinus;
	this.colorPlus = colorPlus;
	this.transparency = transparency;
	this.length = length;
	this.stepNum = stepNum;
	this.thresholdMinValue = thresholdMinValue;
	this.thresholdMaxValue = thresholdMaxValue;
	this.thinned = thinned;
	this.model = model;
        // The int argument i is widened to float, so this constructor can only give whole-number
        // stick widths, for example 1 becomes 1.0f.
        stickWidth = i;
    }
    
    /**
     * Copies field by field, but colorMinus and colorPlus are assigned by reference, so changing a
     * colour through one object also changes it in the copy.
     */
    public ElectricFieldAssignValue( ElectricFieldAssignValue src )
    {
	this.value = src.value;
	this.minValue = src.minValue;
	this.maxValue = src.maxValue;
	this.colorMinus = src.colorMinus;
	this.colorPlus = src.colorPlus;
	this.transparency = src.transparency;
	this.potentialColor = src.potentialColor;
	this.length = src.length;
	this.stepNum = src.stepNum;
	this.thresholdMinValue = src.thresholdMinValue;
	this.thresholdMaxValue = src.thresholdMaxValue;
	this.thinned = src.thinned;
        this.model = src.model;
        this.stickWidth = src.stickWidth;
    }
    
    /**
     * Unlike the copy constructor, this gives the clone its own Color3f instances for both
     * colours, so the colours of the original and the clone can change independently.
     */
    public Object clone()
    {
        try {
            ElectricFieldAssignValue cloned = (ElectricFieldAssignValue)super.clone();
            cloned.value = this.value;
            cloned.minValue = this.minValue;
            cloned.maxValue = this.maxValue;
            cloned.colorMinus = new Color3f( this.colorMinus );
            cloned.colorPlus = new Color3f( this.colorPlus );
            cloned.transparency = this.transparency;
            cloned.potentialColor = this.potentialColor;
            cloned.length = this.length;
            cloned.stepNum = this.stepNum;
            cloned.thresholdMinValue = this.thresholdMinValue;
            cloned.thresholdMaxValue = this.thresholdMaxValue;
            cloned.thinned = this.thinned;
            cloned.model = this.model;
            cloned.stickWidth = this.stickWidth;
            return cloned;
            
	} catch ( Exception e ) {
	    // Any exception raised while cloning is printed to standard output and turned into an
	    // InternalError, so callers never see a checked exception.
	    System.out.println( "ElectricFieldAssignValue clone exception " +
		e.getMessage() );
	    throw new InternalError();
	}
    }
    
    public float getLength() {
	return length;
    }
    
    public int getStepNum() {
	return stepNum;
    }
    
    public float getThresholdMinValue() {
	return thresholdMinValue;
    }
    
    public float getThresholdMaxValue() {
	return thresholdMaxValue;
    }
    
    public float getThinned() {
	return thinned;
    }
    
    /**
     * The model is stored as an int but returned widened to float, so LINE and STICK come back as
     * 0.0f and 1.0f.
     */
    public float getModel() {
	return model;
    }
    
    public float getStickWidth() {
        return stickWidth;
    }
    
    /**
     * The setters store their argument as given, with no range checks, and nothing here checks
     * that thresholdMinValue stays at or below thresholdMaxValue.
     */
    public void setLength( float value ) {
	length = value;
    }
    
    public void setStepNum( int value ) {
	stepNum = value;
    }
    
    public void setThresholdMinValue( float value ) {
	thresholdMinValue = value;
    }
    
    public void setThresholdMaxValue( float value ) {
	thresholdMaxValue = value;
    }
    
    public void setThinned( float value ) {
	thinned = value;
    }
    
    public void setModel( int value ) {
	model = value;
    }
    
    public void setStickWidth( float value ) {
        stickWidth = value;
    }
    
    /** デバッグ用情報の表示
     */
    public void debugPrint( PrintStream out )
    {
	// Only prints the value, range, transparency, threshold, step count and length; thinned, model
	// and stickWidth are not printed.
	out.println( "value " + value + " min " + minValue + " " +
	    maxValue + " " + transparency );
	out.println( "threshold min" + thresholdMinValue + " max " + 
	    thresholdMaxValue );
	out.println( "step num " + stepNum +  " length " + length );
    }
}
