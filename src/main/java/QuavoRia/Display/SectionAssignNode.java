/*
 * Builds a translucent square plane with two thin colored strips crossing at its middle, as a Java
 * 3D transform group. The plane is sized from one file's bounding box. All geometry is made in
 * local coordinates with the file center at the origin, and the group's transform then places it
 * relative to the viewer's overall center. The movement methods work in two ways. rotation
 * composes onto the current transform and translation swaps only its offset. translationRotation,
 * translationVector and reset build a new transform from scratch.
 */
package QuavoRia.Display;

import QuavoRia.Structure.CoordInfo;
import QuavoRia.Viewer.QuavoRiaViewer;
import QuavoRia.Viewer.FileItem;

import javax.media.j3d.Appearance;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.AxisAngle4f;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/*
    スイッチノードにぶら下がる断面用のグループ
    四角の断面と、X方向、Z方向の線で構成される。
    回転、移動をサポート
*/

public class SectionAssignNode extends TransformGroup {

    private QuavoRiaViewer viewer;
    private FileItem fileItem;

    public SectionAssignNode(QuavoRiaViewer viewer, FileItem fileItem) {
        this.viewer = viewer;
        this.fileItem = fileItem;

        // These capability bits let the transform be read and rewritten, and children be added,
        // after the node is live in a scene graph; the movement methods below depend on the
        // transform ones.
        this.setCapability(ALLOW_TRANSFORM_READ);
        this.setCapability(ALLOW_TRANSFORM_WRITE);
        this.setCapability(ALLOW_CHILDREN_WRITE);
        this.setCapability(ALLOW_CHILDREN_EXTEND);

        float xlen = fileItem.coordInfo.xmax - fileItem.coordInfo.xmin;
        float ylen = fileItem.coordInfo.ymax - fileItem.coordInfo.ymin;
        float zlen = fileItem.coordInfo.zmax - fileItem.coordInfo.zmin;
        float radius;
        // Half-diagonals of the box's XZ, XY and YZ faces are compared and the largest becomes the
        // square's half-width. Example: a 6 x 8 x 0 box gives hlen 3, vlen1 5 and vlen2 4, so
        // radius is 5 and the square is 10 wide.
        float hlen = (float)Math.sqrt(xlen*xlen + zlen*zlen) / 2.f;
        float vlen1 = (float)Math.sqrt(xlen*xlen + ylen*ylen) / 2.f;
        float vlen2 = (float)Math.sqrt(ylen*ylen + zlen*zlen) / 2.f;
        radius = hlen;
        if (radius < vlen1) radius = vlen1;
        if (radius < vlen2) radius = vlen2;
        // The viewer-wide center is used only at the end, to offset the whole group.
        CoordInfo ci = viewer.getCoordInfo();

        Point3f points[] = new Point3f[4];

        // The square lies flat in X and Z at the file's center height, extending radius on each
        // side of the center.
        float xmin = fileItem.coordInfo.xcenter - radius;
        float xmax = fileItem.coordInfo.xcenter + radius;
        float zmin = fileItem.coordInfo.zcenter - radius;
        float zmax = fileItem.coordInfo.zcenter + radius;
        float y = fileItem.coordInfo.ycenter;

        points[0] = new Point3f(xmin, y, zmin);
        points[1] = new Point3f(xmax, y, zmin);
        points[2] = new Point3f(xmax, y, zmax);
        points[3] = new Point3f(xmin, y, zmax);

        //ファイルの中心が原点になるよう座標をずらす
        Point3f viewerCenter = new Point3f(fileItem.coordInfo.xcenter, fileItem.coordInfo.ycenter, fileItem.coordInfo.zcenter);
        // With the vertices centered on the origin, any rotation of this group turns the plane
        // about the file center rather than the world origin.
        for (int i=0 ; i<4 ; i++) {
            points[i].sub(viewerCenter);
        }

        // The same appearance is shared by the plane and both strips, so the strips are also 70%
        // transparent.
        TransparencyAttributes ta = new TransparencyAttributes();
        ta.setTransparencyMode(TransparencyAttributes.NICEST);
        ta.setTransparency(0.7f);

        // With culling off and back-face normals flipped, the plane stays visible and filled from
        // both sides once it is rotated.
        PolygonAttributes pa = new PolygonAttributes();
        pa.setCullFace(PolygonAttributes.CULL_NONE);
        pa.setPolygonMode(PolygonAttributes.POLYGON_FILL);
        pa.setBackFaceNormalFlip(true);

        Appearance appearance = new Appearance();
        appearance.setTransparencyAttributes(ta);
        appearance.setPolygonAttributes(pa);

        QuadArray qa = new QuadArray(points.length, QuadArray.COORDINATES);
        qa.setCoordinates(0, points);
        Shape3D shape = new Shape3D(qa, appearance);
        // All three shapes are excluded from picking, so clicks pass through the section.
        shape.setPickable(false);
        this.addChild(shape);

        // Strip half-width is 1% of the plane's half-width; a radius of 5 gives strips 0.1 wide.
        float lineRadius = radius * 0.01f;
        Color3f color = new Color3f(0.75f, 0.f, 0.75f);

        // This strip runs along X across the full square, centered on the square's Z midline,
        // which lands on local z = 0 after the shift.
        float zCenter = (zmin + zmax) / 2.f;
        points[0] = new Point3f(xmin, y, zCenter - lineRadius);
        points[1] = new Point3f(xmax, y, zCenter - lineRadius);
        points[2] = new Point3f(xmax, y, zCenter + lineRadius);
        points[3] = new Point3f(xmin, y, zCenter + lineRadius);

        for (int i=0 ; i<4 ; i++) {
            points[i].sub(viewerCenter);
        }

        // Per-vertex colors are added here, so this strip is drawn purple while the plane has
        // none.
        qa = new QuadArray(points.length, QuadArray.COORDINATES | QuadArray.COLOR_3);
        qa.setCoordinates(0, points);
        for (int i=0 ; i<4 ; i++) {
            qa.setColor(i, color);
        }
        shape = new Shape3D(qa, appearance);
        shape.setPickable(false);
        this.addChild(shape);


        // This second strip runs along Z through the square's X midline, in orange, so the two
        // strips mark the plane's local X and Z directions.
        color = new Color3f(1.f, 0.25f, 0.f);
        float xCenter = (xmin + xmax) / 2.f;
        points[0] = new Point3f(xCenter - lineRadius, y, zmin);
        points[1] = new Point3f(xCenter - lineRadius, y, zmax);
        points[2] = new Point3f(xCenter + lineRadius, y, zmax);
        points[3] = new Point3f(xCenter + lineRadius, y, zmin);

        for (int i=0 ; i<4 ; i++) {
            points[i].sub(viewerCenter);
        }

        qa = new QuadArray(points.length, QuadArray.COORDINATES | QuadArray.COLOR_3);
        qa.setCoordinates(0, points);
        for (int i=0 ; i<4 ; i++) {
            qa.setColor(i, color);
        }
        shape = new Shape3D(qa, appearance);
        shape.setPickable(false);
        this.addChild(shape);

        Transform3D transform = new Transform3D();
        this.getTransform(transform);
        // The start position is a pure translation by the file center minus the viewer center,
        // with no rotation.
        transform.set(new Vector3f(fileItem.coordInfo.xcenter - ci.xcenter, fileItem.coordInfo.ycenter - ci.ycenter, fileItem.coordInfo.zcenter - ci.zcenter));

        this.setTransform(transform);
    }

    /**
     * Post-multiplies a rotation onto the current transform, so it turns about the local axes and
     * the file center and adds to earlier rotations. d 0 selects X, 1 selects Z and 2 selects Y;
     * any other value leaves the axis all zero. Degrees are converted, so 90 becomes pi/2.
     */
    public void rotation(int d, float degree) {
        Transform3D transform = new Transform3D();
        this.getTransform(transform);

        float x, y, z;
        x = y = z = 0.f;
        switch(d) {
        case 0: x = 1.f; y = 0.f; z = 0.f; break;
        case 1: x = 0.f; y = 0.f; z = 1.f; break;
        case 2: x = 0.f; y = 1.f; z = 0.f; break;
        }
        Transform3D rotate = new Transform3D();
        rotate.setRotation(new AxisAngle4f(x, y, z, (float)(degree / 180.f * Math.PI)));
        transform.mul(rotate);
        this.setTransform(transform);
    }

    /**
     * Discards the current transform and builds translation times Rx times Ry times Rz. A local
     * point is therefore turned about Z first, then Y, then X, then moved. The parameters arrive
     * as x, z, y, but are applied in X, Y, Z order.
     */
    public void translationRotation(float x, float y, float z, float xAngle, float zAngle, float yAngle) {
        Transform3D transform = new Transform3D();
        Transform3D rotate = new Transform3D();

        transform.set(new Vector3f(x, y, z));
        rotate.setRotation(new AxisAngle4f(1.f, 0.f, 0.f, (float)(xAngle / 180.f * Math.PI)));
        transform.mul(rotate);
        rotate.setRotation(new AxisAngle4f(0.f, 1.f, 0.f, (float)(yAngle / 180.f * Math.PI)));
        transform.mul(rotate);
        rotate.setRotation(new AxisAngle4f(0.f, 0.f, 1.f, (float)(zAngle / 180.f * Math.PI)));
        transform.mul(rotate);

        this.setTransform(transform);
    }

    /**
     * Discards the current transform. The rotation turns local +Y, which is the plane's normal
     * since the plane lies in local y = 0, onto the vector (vx, vy, vz). It turns about their
     * cross product by the angle between them, then translates to (x, y, z). If the vector is
     * parallel or antiparallel to +Y, the cross product is zero.
     */
    public void translationVector(float x, float y, float z, float vx, float vy, float vz) {
        Vector3f normal = new Vector3f(vx, vy, vz);
        Vector3f vec = new Vector3f(0.f, 1.f, 0.f);
        Vector3f axis = new Vector3f();
        axis.cross(vec, normal);
        float angle = vec.angle(normal);

        Transform3D rotate = new Transform3D();
        rotate.setRotation(new AxisAngle4f(axis, angle));
        Transform3D transform = new Transform3D();
        transform.set(new Vector3f(x, y, z));
        transform.mul(rotate);
        this.setTransform(transform);
    }

    /**
     * Only the translation part is replaced, so any rotation already set is kept.
     */
    public void translation(float x, float y, float z) {
        Transform3D transform = new Transform3D();
        this.getTransform(transform);
        transform.setTranslation(new Vector3d(x, y, z));
        this.setTransform(transform);
    }

    /**
     * Restores the starting offset and discards all earlier rotation. axis 0 and 1 add fixed
     * quarter turns; any other value leaves only the offset.
     */
    public void reset(int axis) {
        Transform3D transform = new Transform3D();
        Transform3D rotate = new Transform3D();
        CoordInfo ci = viewer.getCoordInfo();
        transform.set(new Vector3f(fileItem.coordInfo.xcenter - ci.xcenter, fileItem.coordInfo.ycenter - ci.ycenter, fileItem.coordInfo.zcenter - ci.zcenter));

        float x, y, z;
        x = y = z = 0.f;
        switch(axis) {
        case 0:
            // axis 0 turns a quarter about Z and then Y before also taking the axis 1 turns below,
            // giving four quarter turns in total.
            rotate.setRotation(new AxisAngle4f(0.f, 0.f, 1.f, (float)(Math.PI / 2)));
            transform.mul(rotate);
            rotate.setRotation(new AxisAngle4f(0.f, 1.f, 0.f, (float)(Math.PI / 2)));
            transform.mul(rotate);
            //case0の場合、続けてcase1の回転も行う
        case 1:
            // axis 1 alone applies a quarter turn about X followed by one about Z.
            rotate.setRotation(new AxisAngle4f(1.f, 0.f, 0.f, (float)(Math.PI / 2)));
            transform.mul(rotate);
            rotate.setRotation(new AxisAngle4f(0.f, 0.f, 1.f, (float)(Math.PI / 2)));
            transform.mul(rotate);
            break;
        }
        this.setTransform(transform);
    }
}
