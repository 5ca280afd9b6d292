/*
 * Holds one section's placement, display options and value range as plain fields, together with
 * the Switch it is drawn under. Settings come in through the full constructor or set. set leaves
 * the switch alone, so it is attached separately through setSectionRootNode. Copies made by clone
 * share the same Point3f and Switch objects.
 */
package QuavoRia.Display;

import java.io.PrintStream;

import javax.media.j3d.Switch;
import javax.vecmath.Point3f;

/*
    個別表示用断面パラメーター
    中心位置と傾きと値代入タイプ
*/
public class SectionAssignValue {

    private Point3f center;
    private Point3f angle;
    private boolean rotationOrVector = true;
    private boolean display;
    private int valueType;
    private float min;
    private float max;
    private boolean fringeOrLine = true;                //fringeはtrue、lineはfalse
    /**
     * These defaults only last until the full constructor or set is called, since both overwrite
     * them.
     */
    private int transparency = 0;
    private int lineNum = 10;
    private Switch sectionRootNode;

    /**
     * Leaves center, angle and the switch null, display false and min and max zero; clone starts
     * from this state.
     */
    public SectionAssignValue() {

    }

    public SectionAssignValue(Point3f center, Point3f angle, boolean rotationOrVector, boolean display, int valueType, float min, float max, boolean fringeOrLine, int transparency, int lineNum, Switch sectionRootNode) {

        this.center = center;
        this.angle = angle;
        this.rotationOrVector = rotationOrVector;
        this.display = display;
        this.valueType = valueType;
        this.min = min;
        this.max = max;
        this.fringeOrLine = fringeOrLine;
        this.transparency = transparency;
        this.lineNum = lineNum;
        this.sectionRootNode = sectionRootNode;
    }

    /**
     * Replaces every setting except the switch. The Point3f arguments are stored as given, so
     * later changes to the caller's points show up here.
     */
    public void set(Point3f center, Point3f angle, boolean rotationOrVector, boolean display, int valueType, float min, float max, boolean fringeOrLine, int transparency, int lineNum) {

        this.display = display;
        this.center = center;
        this.rotationOrVector = rotationOrVector;
        this.angle = angle;
        this.valueType = valueType;
        this.min = min;
        this.max = max;
        this.fringeOrLine = fringeOrLine;
        this.transparency = transparency;
        this.lineNum = lineNum;
    }

    public boolean getDisplay() { return display; }
    public Point3f getCenter() { return center; }
    public Point3f getAngle() { return angle; }
    public int getValueType() { return valueType; }
    public float getMin() { return min; }
    public float getMax() { return max; }
    public boolean getFringeOrLine() { return fringeOrLine; }
    public boolean getRotationOrVector() { return rotationOrVector; }
    public int getLineNum() { return lineNum; }
    public int getTransparency() { return transparency; }
    public Switch getSectionRootNode() { return sectionRootNode; }
    /**
     * Requires the switch to be set and its first child to be a SectionAssignNode; otherwise the
     * call throws instead of returning null.
     */
    public SectionAssignNode getSectionAssignNode() { return (SectionAssignNode)sectionRootNode.getChild(0); }

	public void setSectionRootNode(Switch sectionRootNode) {
        this.sectionRootNode = sectionRootNode;
	}

	/**
	 * Shallow copy: center, angle and the switch are the same objects in both copies, so changing
	 * one copy's points changes the other.
	 */
	public Object clone() {

        SectionAssignValue ret = null;
        try {
            ret = new SectionAssignValue();
            ret.center = this.center;
            ret.angle = this.angle;
            ret.rotationOrVector = this.rotationOrVector;
            ret.display = this.display;
            ret.valueType = this.valueType;
            ret.min = this.min;
            ret.max = this.max;
            ret.fringeOrLine = this.fringeOrLine;
            ret.transparency = this.transparency;
            ret.lineNum = this.lineNum;
            ret.sectionRootNode = this.sectionRootNode;
        } catch (Exception e) {
            System.out.println("SectionAssignValue clone exception " + e.getMessage());
            throw new InternalError();
        }
        return ret;
	}

	/**
	 * Writes all settings except the switch on a single line of the given stream.
	 */
	public void debugPrint(PrintStream out) {
        out.println("display " + display + " center " + center + " angle " + angle + " rotationOrVector " + rotationOrVector + " valueType " + valueType + " min " + min + " max " + max + " fringeOrLine " + fringeOrLine + " transparency " + transparency + " lineNum " + lineNum);
	}
}
