/*
 * Builds on-screen measurement markers for picked points. Each call to addPickedNode drops a
 * magenta sphere, and a completed set of two, three or four points also gets a dashed line or a
 * pair of translucent triangles, plus a label showing the passed value. Each completed set lives
 * in one TransformGroup under pickedGroup, and its points sit at the same index in pointVector.
 * That shared index lets the checkPickedNode methods find a repeated set and lets removePickedNode
 * drop the matching child and entry together. pickedGroup is detached from rotateTG while it is
 * edited and is attached again before addPickedNode and clearPickedNode return.
 */
package QuavoRia.Viewer;

import QuavoRia.Structure.CoordInfo;

import com.sun.j3d.utils.geometry.Sphere;

import java.awt.Font;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Font3D;
import javax.media.j3d.FontExtrusion;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.OrientedShape3D;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Text3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class MonitorNode {

    /**
     * Holds one TransformGroup per completed measurement, in the same order as pointVector,
     * followed by at most one trailing group for a set still being picked.
     */
    private BranchGroup pickedGroup;
    private  TransformGroup  rotateTG ;

	private Point3f point1;
	private Point3f point2;
	private Point3f point3;
	/**
	 * Counts the points picked so far in the current set; it selects which of point1, point2 and
	 * point3 the next pick fills, and it is reset to 0 when a set completes.
	 */
	private int pointCount = 0;
	private TransformGroup pickedTfg = null;
	/**
	 * Holds one Vector of Point3f per completed measurement, with 2, 3 or 4 points; index i here
	 * must match child i of pickedGroup.
	 */
	private Vector pointVector = new Vector();
	private static Appearance sphereAppearance;
	private static Appearance lineAppearance;
	private static Appearance triAppearance;
	private static Color3f pickedColor;
	private static Font3D pickedFont = new Font3D(new Font("Century Gothic",
			Font.PLAIN, 1), new FontExtrusion());

	static {
		// Magenta is shared by the spheres, the line and triangle vertex colours and the label
		// text; the material shininess is 100.
		pickedColor = new Color3f(1.0f, 0f, 1.0f);
		sphereAppearance = new Appearance();
		sphereAppearance.setMaterial(new Material(pickedColor, pickedColor,
				pickedColor, pickedColor, 100.0f));

		// Lines are two pixels wide, dashed and antialiased.
		LineAttributes lin = new LineAttributes(2, LineAttributes.PATTERN_DASH,
				true);
		lineAppearance = new Appearance();
		lineAppearance.setLineAttributes(lin);

		triAppearance = new Appearance();
		// Screen-door transparency of 0.7 with no face culling, so both sides of the triangles
		// show as a see-through stipple.
		TransparencyAttributes ta = new TransparencyAttributes();
		ta.setTransparency(0.7f);
		ta.setTransparencyMode(TransparencyAttributes.SCREEN_DOOR);
		triAppearance.setTransparencyAttributes(ta);
		PolygonAttributes pa = new PolygonAttributes();
		pa.setCullFace(PolygonAttributes.CULL_NONE);
		triAppearance.setPolygonAttributes(pa);
	}

    MonitorNode(BranchGroup pickedGroup , TransformGroup rotateTG){
        this.pickedGroup = pickedGroup;
        this.rotateTG= rotateTG;
    }


	public void addPickedNode(int pickType, CoordInfo coordInfo, float x,
			float y, float z, float distance, int pickElementCount) {
		// marker sphere radius depends on the picked kind
		float F = 0;
		if (pickType == 3 || pickType == 5) {
			F = 0.37f;
		} else if (pickType == 4) {
			F = 0.25f;
		} else if (pickType == 1) {
			F = 0.1f;
		} else {
			F = 0.2f;
		}

		// Positions are shifted by the structure centre so the markers line up with the centred
		// model.
		float xp = x - coordInfo.xcenter;
		float yp = y - coordInfo.ycenter;
		float zp = z - coordInfo.zcenter;
		Sphere sphere = new Sphere(F, Sphere.GENERATE_NORMALS, 8,
				sphereAppearance);
		sphere.setPickable(false);
		Transform3D transform = new Transform3D();
		transform.setTranslation(new Vector3f(xp, yp, zp));
		// The group is detached before it is edited, then added back to rotateTG at the end of
		// this method or inside removePickedNode.
		pickedGroup.detach();

		// A pickElementCount of 0 starts a new set. If pickedGroup has more children than
		// completed measurements, the extra last child is an unfinished set, and it is dropped.
		if (pickElementCount == 0) {
			if (pickedGroup.numChildren() > pointVector.size()) {
				pickedGroup.removeChild(pickedGroup.numChildren() - 1);
			}
			pointCount = 0;
		}
		if (pointCount == 0) {
			pickedTfg = new TransformGroup();
		}
		TransformGroup tmpTfg = new TransformGroup(transform);
		tmpTfg.addChild(sphere);
		pickedTfg.addChild(tmpTfg);

		// Only the first point attaches the new group, so the later points of the same set go into
		// the same pickedTfg.
		if (pointCount == 0) {
			point1 = new Point3f(xp, yp, zp);
			pickedGroup.addChild(pickedTfg);
		} else if (pointCount == 1) {
			point2 = new Point3f(xp, yp, zp);
		} else if (pointCount == 2) {
			point3 = new Point3f(xp, yp, zp);
		}
		pointCount++;

		// The set is complete: the current point is its last point and is compared with the stored
		// first, second and third points.
		if (pickElementCount == 2 || pickElementCount == 3 || pickElementCount == 4) {
			Point3f point4 = new Point3f(xp, yp, zp);
			Vector vector = new Vector();
			vector.add(point1);
			// A set that matches an existing one, in forward or reversed order, toggles that set
			// off. removePickedNode drops it and reattaches pickedGroup, so returning here is
			// enough.
			if (pickElementCount == 2) {
				if (checkPickedNode(point1, point4))
					return;
			} else if (pickElementCount == 3) {
				if (checkPickedNode(point1, point2, point4))
					return;
				vector.add(point2);
			} else if (pickElementCount == 4) {
				if (checkPickedNode(point1, point2, point3, point4))
					return;
				vector.add(point2);
				vector.add(point3);
			}
			// A copy is stored because point4 is moved below to place the label.
			vector.add(new Point3f(point4));
			pointVector.add(vector);

			// Two-point and three-point sets get one dashed line from the first to the last point.
			// Four-point sets get the triangles (p1,p2,p3) and (p2,p3,p4), which share the p2-p3
			// edge.
			if (pickElementCount == 2 || pickElementCount == 3) {
				LineArray lineArray = new LineArray(2, LineArray.COORDINATES | LineArray.COLOR_3);
				lineArray.setCoordinate(0, point1);
				lineArray.setCoordinate(1, point4);
				lineArray.setColor(0, pickedColor);
				lineArray.setColor(1, pickedColor);
				Shape3D line = new Shape3D(lineArray);
				line.setAppearance(lineAppearance);
				line.setPickable(false);
				pickedTfg.addChild(line);
			} else {
				TriangleArray triArray = new TriangleArray( 6, TriangleArray.COORDINATES
                                                | TriangleArray.COLOR_3 );
				triArray.setCoordinate(0, point1);
				triArray.setCoordinate(1, point2);
				triArray.setCoordinate(2, point3);
				triArray.setCoordinate(3, point2);
				triArray.setCoordinate(4, point3);
				triArray.setCoordinate(5, point4);
				triArray.setColor(0, pickedColor);
				triArray.setColor(1, pickedColor);
				triArray.setColor(2, pickedColor);
				triArray.setColor(3, pickedColor);
				triArray.setColor(4, pickedColor);
				triArray.setColor(5, pickedColor);

				Shape3D triangle = new Shape3D(triArray, triAppearance);
				triangle.setPickable(false);
				pickedTfg.addChild(triangle);
			}
			DecimalFormat df = new DecimalFormat("0.000");
			Transform3D transform3D2 = new Transform3D();
			// The text is drawn at half scale, so its anchor is the midpoint times 1/w. For
			// example, point1 (0,0,0) and a last point (2,0,0) give the midpoint (1,0,0), stored
			// as (2,0,0), which the 0.5 scale brings back to (1,0,0).
			float w = 0.5f;
			transform3D2.setScale(w);
			point4.interpolate(point1, w);
			point4.scale(1 / w);
			TransformGroup textTFG = new TransformGroup(transform3D2);
			Text3D text3D = new Text3D(pickedFont, df.format(distance), point4,
					Text3D.ALIGN_CENTER, Text3D.PATH_RIGHT);
			// ROTATE_ABOUT_POINT keeps the label turned toward the viewer around its anchor.
			OrientedShape3D orientedShape3D = new OrientedShape3D(text3D,
					sphereAppearance, OrientedShape3D.ROTATE_ABOUT_POINT, point4);
			orientedShape3D.setPickable(false);
			textTFG.addChild(orientedShape3D);
			pickedTfg.addChild(textTFG);
			pointCount = 0;
		}
		rotateTG.addChild(pickedGroup);
	}

	/**
	 * Point3f.equals compares coordinates exactly, so a repeat is found only when the picked
	 * positions are identical floats; a pair matches in either order.
	 */
	private boolean checkPickedNode(Point3f point14, Point3f point24) {
		for (int i = 0; i < pointVector.size(); i++) {
			Vector v = (Vector) pointVector.get(i);
			if (v.size() == 2) {
				Point3f point11 = (Point3f) v.get(0);
				Point3f point22 = (Point3f) v.get(1);
				if (((point11.equals(point14)) && (point22.equals(point24)))
						|| ((point22.equals(point14)) && (point11
								.equals(point24)))) {
					removePickedNode(i);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A three-point set matches when the middle point is the same and the two ends are equal in
	 * either order.
	 */
	private boolean checkPickedNode(Point3f point15, Point3f point25,
			Point3f point34) {
		for (int i = 0; i < pointVector.size(); i++) {
			Vector vector = (Vector) pointVector.get(i);
			if (vector.size() == 3) {
				Point3f point12 = (Point3f) vector.get(0);
				Point3f point22 = (Point3f) vector.get(1);
				Point3f point31 = (Point3f) vector.get(2);
				if (((point12.equals(point15)) && (point22.equals(point25)) && (point31
						.equals(point34)))
						|| ((point12.equals(point34))
								&& (point22.equals(point25)) && (point31
								.equals(point15)))) {
					removePickedNode(i);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A four-point set matches in the same order or fully reversed.
	 */
	private boolean checkPickedNode(Point3f point16, Point3f point26,
			Point3f point35, Point3f point4) {
		for (int i = 0; i < pointVector.size(); i++) {
			Vector vector = (Vector) pointVector.get(i);
			if (vector.size() == 4) {
				Point3f point13 = (Point3f) vector.get(0);
				Point3f point23 = (Point3f) vector.get(1);
				Point3f point32 = (Point3f) vector.get(2);
				Point3f point41 = (Point3f) vector.get(3);
				if (((point13.equals(point16)) && (point23.equals(point26))
						&& (point32.equals(point35)) && (point41.equals(point4)))
						|| ((point13.equals(point4))
								&& (point23.equals(point35))
								&& (point32.equals(point26)) && (point41.equals(point16)))) {
					removePickedNode(i);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Removes the measurement's group at index, then whatever is last after that removal, which is
	 * the trailing group of the set being completed, and then the stored points at the same index.
	 */
	private void removePickedNode(int index) {
		pickedGroup.removeChild(index);
		pickedGroup.removeChild(pickedGroup.numChildren() - 1);
		pointVector.remove(index);
		rotateTG.addChild(pickedGroup);
	}

    /**
     * Empties pickedGroup and pointVector, so no stored sets remain to match against.
     */
    public void clearPickedNode() {

		pickedGroup.detach();
		int num = pickedGroup.numChildren();
		for (int i = 0; i < num; i++) {
			pickedGroup.removeChild(0);
		}
		rotateTG.addChild(pickedGroup);
		pointVector.removeAllElements();
	}
}
