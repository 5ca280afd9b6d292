/*
 * Turns the per-vertex normals of a geometry array into a line array for display. For each vertex
 * it adds a segment from the vertex to the vertex plus the normal times a scale. All the work
 * happens in the constructor, and getLineArray returns the result.
 */
package QuavoRia.Display;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineArray;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/** 
 * 三角形の頂点の法線を表示するためのクラスです。
 */

public class NormalRender {

    private LineArray nline = null;

    /**
     *法線の表示の準備をします。倍率は１倍です。
     */
    public NormalRender(GeometryArray polygons) {
        // Scale 1 draws each normal at its own length.
        this(polygons, 1);
    }

    /**
     *法線を表示するためにLineArrayを作成します。
     *@param polygons  GeometryArrayです。
     *@param lineScaling  法線の表示の大きさです。
     */
    public NormalRender(GeometryArray polygons, float lineScaling) {

        // getCoordinates and getNormals copy into existing objects, so both arrays are filled
        // first.
        Point3f[] coords = new Point3f[polygons.getVertexCount()];
        Vector3f[] normals = new Vector3f[polygons.getVertexCount()];

        for (int i = 0; i < polygons.getVertexCount(); i++) {
            coords[i] = new Point3f();
            normals[i] = new Vector3f();
        }

        polygons.getCoordinates(0, coords);
        polygons.getNormals(0, normals);

        // Two endpoints per vertex, e.g. 3 vertices give 6 points and 3 lines.
        Point3f[] ncoords = new Point3f[coords.length * 2];

        for (int q = 0, c = 0; c < coords.length; c++) {
            ncoords[q++] = new Point3f(coords[c]);
            // For example, vertex (1,0,0), normal (0,1,0) and scale 0.5 give the end point
            // (1,0.5,0).
            ncoords[q++] = new Point3f(coords[c].x + lineScaling * normals[c].x,
                                       coords[c].y + lineScaling * normals[c].y,
                                       coords[c].z + lineScaling * normals[c].z);
        }
        nline = new LineArray(ncoords.length, LineArray.COORDINATES);
        nline.setCoordinates(0, ncoords);
    }

    /**
     *法線を表示するための頂点の配列を返します。
     *@return 　法線を表示するための頂点の配列を返します。
     */
    public LineArray getLineArray() {
        return nline;
    }
}
