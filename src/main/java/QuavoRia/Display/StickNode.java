/*
 * Builds a Java 3D shape that draws a tube of radius thickness along a polyline. createPoints puts
 * a ring of RESOLUTION points around each path point: first the interior points, then the two ends
 * by copying the neighbouring ring's direction, and finally it rotates each ring so its first
 * point lines up with the previous ring's first point. The constructor then joins consecutive
 * rings with triangles. It gives each vertex a normal from its two ring neighbours and each ring
 * one colour, and sets a two-sided, Gouraud-shaded appearance.
 */
package QuavoRia.Display;

import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.IndexedTriangleArray;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Shape3D セグメントにより多角形の断面を持つ
 * '太い棒' を描くためのノード。
 */
public class StickNode extends Shape3D
{
    /**
     * Points per ring. The literal offsets 2, 4 and 6 in createPoints equal RESOLUTION/4,
     * RESOLUTION/2 and 3*RESOLUTION/4 only while this is 8.
     */
    private final static int RESOLUTION = 8;

    /**
     * path needs at least three points, since createPoints gives null otherwise. colors needs one
     * float[3] RGB entry per path point, and thickness is the distance from a path point to each
     * point of its ring.
     */
    public StickNode(Point3f[] path, Vector colors, float thickness)
    {
	// 棒の表面上の点を取得
	Point3f[] points = createPoints(path, thickness);

	// NaN が無いかチェック
	for(int i = 0; i < path.length; i++){
	    for(int j = 0; j < RESOLUTION; j++){
		// A NaN appears when a zero vector is normalized, for example when two consecutive path
		// points coincide. The ring index is only printed and building goes on.
		if(Float.isNaN(points[i*RESOLUTION+j].x) ||
		   Float.isNaN(points[i*RESOLUTION+j].y) ||
		   Float.isNaN(points[i*RESOLUTION+j].z)) {
		    System.out.println("Nan index : " + i);
		}
	    }
	}

	// 点リストに対するポリゴン面のインデックスを立てる。
	int indices[] = new int[RESOLUTION * 3 * 2 * (path.length - 1)];
	// Each of the path.length-1 segments gets RESOLUTION quads of two triangles, which is
	// 6*RESOLUTION indices. With 4 path points that is 3*48 = 144 indices over 32 vertices.
	IndexedTriangleArray geom = new IndexedTriangleArray(
	    points.length,
	    IndexedTriangleArray.COORDINATES | IndexedTriangleArray.NORMALS | IndexedTriangleArray.COLOR_3,
	    indices.length);


	for(int i = 0; i < path.length - 1; i++){

	    for(int j = 0; j < RESOLUTION - 1; j++){

		// Quad j joins vertices j and j+1 of ring i with the same pair on ring i+1. For i = 0 and
		// j = 2 the triangles are (2,3,11) and (2,11,10).
		indices[i * 3 * 2 * RESOLUTION + j * 6 + 0] = i * RESOLUTION + j;
		indices[i * 3 * 2 * RESOLUTION + j * 6 + 1] = i * RESOLUTION + j + 1;
		indices[i * 3 * 2 * RESOLUTION + j * 6 + 2] = (i + 1) * RESOLUTION + j + 1;

		indices[i * 3 * 2 * RESOLUTION + j * 6 + 3] = i * RESOLUTION + j;
		indices[i * 3 * 2 * RESOLUTION + j * 6 + 4] = (i + 1) * RESOLUTION + j + 1;
		indices[i * 3 * 2 * RESOLUTION + j * 6 + 5] = (i + 1) * RESOLUTION + j;
	    }

	    // The last quad slot of segment i closes the ring by joining vertex RESOLUTION-1 back to
	    // vertex 0. For i = 0 it fills slots 42 to 47 with (7,0,8) and (7,8,15).
	    indices[(i + 1) * 6 * RESOLUTION - 6 + 0] = i*RESOLUTION + RESOLUTION - 1;
	    indices[(i + 1) * 6 * RESOLUTION - 6 + 1] = i*RESOLUTION + 0;
	    indices[(i + 1) * 6 * RESOLUTION - 6 + 2] = (i + 1)*RESOLUTION;

	    indices[(i + 1) * 6 * RESOLUTION - 6 + 3] = i*RESOLUTION + RESOLUTION - 1;
	    indices[(i + 1) * 6 * RESOLUTION - 6 + 4] = (i + 1)*RESOLUTION;
	    indices[(i + 1) * 6 * RESOLUTION - 6 + 5] = (i + 1)*RESOLUTION + RESOLUTION - 1;
	}

	// ノードに座標系を登録
	geom.setCoordinates(0, points);
	geom.setCoordinateIndices(0, indices);

	// 法線
	for(int i = 0; i < path.length; i++){
	    int n = i * RESOLUTION;
	    Vector3f a, b;

	    // A vertex normal is the negated, normalized sum of the vectors to its two ring
	    // neighbours. Around a convex ring that sum points toward the centre, so the result points
	    // outward.
	    for(int j = 1; j < RESOLUTION - 1; j++){
		a = new Vector3f(points[n+j-1].x-points[n+j].x,
				 points[n+j-1].y-points[n+j].y,
				 points[n+j-1].z-points[n+j].z);
		a.add(new Vector3f(points[n+j+1].x-points[n+j].x,
				   points[n+j+1].y-points[n+j].y,
				   points[n+j+1].z-points[n+j].z));
		a.negate(); a.normalize();
		geom.setNormal(n+j, a);
	    }

	    // Vertex 0 wraps around and uses vertex RESOLUTION-1 as its other neighbour.
	    a = new Vector3f(points[n+RESOLUTION-1].x-points[n].x,
			     points[n+RESOLUTION-1].y-points[n].y,
			     points[n+RESOLUTION-1].z-points[n].z);
	    a.add(new Vector3f(points[n+1].x-points[n].x,
			       points[n+1].y-points[n].y,
			       points[n+1].z-points[n].z));
	    a.negate(); a.normalize();
	    geom.setNormal(n, a);

	    // The last vertex wraps around to the ring's first vertex, n-RESOLUTION+1.
	    n = i * RESOLUTION + RESOLUTION - 1;
	    b = new Vector3f(points[n-1].x-points[n].x,
			     points[n-1].y-points[n].y,
			     points[n-1].z-points[n].z);
	    b.add(new Vector3f(points[n-RESOLUTION+1].x-points[n].x,
			       points[n-RESOLUTION+1].y-points[n].y,
			       points[n-RESOLUTION+1].z-points[n].z));
	    b.negate(); b.normalize();
	    geom.setNormal(n, b);


	}
	// Normals are stored per vertex, so the coordinate index list also serves as the normal index
	// list.
	geom.setNormalIndices(0, indices);

	// 色
	for(int i = 0; i < path.length; i++){
	    for(int j = 0; j < RESOLUTION; j++){
		// Every vertex of ring i takes colour i, so colour changes only along the path and blends
		// across each segment.
		geom.setColor(i*RESOLUTION+j, (float[])colors.get(i));
	    }
	}
	geom.setColorIndices(0, indices);

	// ノードの座標をセット
	this.setGeometry(geom);

	PolygonAttributes pa = new PolygonAttributes();
	// Faces are drawn from both sides, and back faces get flipped normals so the inside of the
	// tube is lit too.
	pa.setCullFace(PolygonAttributes.CULL_NONE);
	pa.setBackFaceNormalFlip(true);
	pa.setPolygonMode(PolygonAttributes.POLYGON_FILL);
	ColoringAttributes ca = new ColoringAttributes();
	ca.setShadeModel(ColoringAttributes.SHADE_GOURAUD);

	Material m = new Material();
	m.setAmbientColor(0.2f, 0.2f, 0.2f);
	m.setSpecularColor(0.0f, 0.0f, 0.0f);
	m.setShininess(128.0f);

	Appearance a = new Appearance();
	a.setPolygonAttributes(pa);
	a.setColoringAttributes(ca);

	a.setMaterial(m);
	this.setAppearance(a);
	this.setPickable(false);
    }

    private Point3f[] createPoints(Point3f[] path,
				   float thickness)
    {
	int i, j;
	int size = path.length;
	// With fewer than three points there is no interior point to derive a ring from.
	if(size < 3){
	    return null;
	}

	Point3f points[] = new Point3f[size * RESOLUTION];
	for(i = 0; i < size * RESOLUTION; i++){
	    points[i] = new Point3f();
	}

	// 点 i の断面上の点を、前後の点（i-1, i+1）との位置関係から求める。
	// 線分が一直線に並ぶ場合は法線が定義されないので、点 i-1 の断面を
	// 引き継いで点 i の断面を構成する。
	for(i = 1; i < size-1; i++){
	    Point3f p0 = path[i-1];
	    Point3f p1 = path[i];
	    Point3f p2 = path[i+1];
	    // v0 points from p1 back to the previous path point, and v1 points ahead to the next one.
	    Vector3f v0 = new Vector3f(p0.x - p1.x, p0.y - p1.y, p0.z - p1.z);
	    Vector3f v1 = new Vector3f(p2.x - p1.x, p2.y - p1.y, p2.z - p1.z);
	    int r = i * RESOLUTION;

	    // 点が折れ曲がらずに一直線に成っている場合。
	    if(v0.angle(v1) > Math.PI - 0.001 || v0.angle(v1) < 0.001){
		// In this nearly straight case v0×v1 is near zero, so ring i takes its orientation from
		// ring i-1. For i = 1 ring 0 does not exist yet, so it first gets a provisional pair of
		// directions.
		if(i == 1){
		    // 始端の断面はまだ無いので、仮の断面の向きを与える。
		    Vector3f vp = new Vector3f();
		    vp.cross(v1, new Vector3f(1, 0, 0));
		    // |v1 × x| = |v1| sin θ, so a value under half of |v1| means v1 lies within 30 degrees
		    // of the x axis, and the y axis is used instead. points[0] and points[2] serve only as
		    // directions and are overwritten when the start ring is built.
		    if(vp.length() < 0.5f * v1.length()){
			vp.cross(v1, new Vector3f(0, 1, 0));
		    }
		    points[0].add(path[0], vp);
		    Vector3f vq = new Vector3f();
		    vq.cross(v1, vp);
		    points[RESOLUTION/4].add(path[0], vq);
		}
		Vector3f vn;
		int ppr = (i-1) * RESOLUTION;
		vn = new Vector3f(points[ppr].x - path[i-1].x,
				  points[ppr].y - path[i-1].y,
				  points[ppr].z - path[i-1].z);
		vn.normalize();
		Vector3f _vn = new Vector3f(vn);
		_vn.negate();
		points[r+0].scaleAdd(thickness, vn, path[i]);
		points[r+4].scaleAdd(thickness, _vn, path[i]);

		vn = new Vector3f(points[ppr+RESOLUTION/4].x - path[i-1].x,
				  points[ppr+RESOLUTION/4].y - path[i-1].y,
				  points[ppr+RESOLUTION/4].z - path[i-1].z);
		Vector3f vn2 = new Vector3f(path[i-1].x - path[i].x,
					    path[i-1].y - path[i].y,
					    path[i-1].z - path[i].z);
		float pl = vn.angle(vn2);
		// sin(pl - pi/2) equals -cos(pl), so vn2 becomes minus the projection of vn on the
		// segment, and adding it leaves the part of vn perpendicular to the segment. For example,
		// |vn| = 1 at 60 degrees gives a correction 0.5 long.
		vn2.scale(vn.length() * (float)Math.sin(pl - Math.PI/2.0) / vn2.length());
		vn.add(vn2);
		vn.normalize();

		points[r+2].scaleAdd(thickness, vn, path[i]);
		vn.negate();
		points[r+6].scaleAdd(thickness, vn, path[i]);
	    }else{
		// 法線を定義できる場合。
		Vector3f vn = new Vector3f();
		// vn is normal to the plane of the bend, and vs points into the bend within that plane, so
		// points 0, 2, 4 and 6 form two perpendicular diameters.
		vn.cross(v0, v1);
		vn.normalize();

		Vector3f vs = new Vector3f();
		vs.add(v0 , v1);
		vs.normalize();

		points[r + 0].scaleAdd(thickness, vn, p1);
		points[r + RESOLUTION/4].scaleAdd(thickness, vs, p1);

		vn.negate();
		vs.negate();
		points[r + RESOLUTION/2].scaleAdd(thickness, vn, p1);
		points[r + RESOLUTION/4*3].scaleAdd(thickness, vs, p1);
	    }

	    // The outer loop runs once, with res = 4. touped takes the values 1 and 3, and each gets
	    // the normalized sum of the directions to its neighbours (0 and 2, then 2 and 4), with the
	    // opposite point at touped+4.
	    for(int res = RESOLUTION/2; res <= RESOLUTION/2; res *= 2){
		for(int touped = 1 * RESOLUTION/res/2;
		    touped < RESOLUTION/2;
		    touped += 2 * RESOLUTION/res/2){

		    if(touped%(RESOLUTION/res) != 0){

			Vector3f fvn = new Vector3f(points[i*RESOLUTION+touped-RESOLUTION/res/2].x - p1.x,
						    points[i*RESOLUTION+touped-RESOLUTION/res/2].y - p1.y,
						    points[i*RESOLUTION+touped-RESOLUTION/res/2].z - p1.z);
			fvn.add(new Vector3f(points[i*RESOLUTION+touped+RESOLUTION/res/2].x - p1.x,
					     points[i*RESOLUTION+touped+RESOLUTION/res/2].y - p1.y,
					     points[i*RESOLUTION+touped+RESOLUTION/res/2].z - p1.z)
				);
			fvn.normalize();
			points[i*RESOLUTION+touped].scaleAdd(thickness, fvn, p1);
			fvn.negate();
			points[i*RESOLUTION+touped+RESOLUTION/2].scaleAdd(thickness, fvn, p1);
		    }
		}
	    }
	}

	// 始端

	Vector3f vn;
	// Ring 0 copies ring 1's orientation, replacing any provisional points from the straight case.
	int ppr = RESOLUTION;
	vn = new Vector3f(points[ppr].x - path[1].x,
			  points[ppr].y - path[1].y,
			  points[ppr].z - path[1].z);
	vn.normalize();
	Vector3f _vn = new Vector3f(vn);
	_vn.negate();
	points[0].scaleAdd(thickness, vn, path[0]);
	points[4].scaleAdd(thickness, _vn, path[0]);

	vn = new Vector3f(points[ppr+RESOLUTION/4].x - path[1].x,
			  points[ppr+RESOLUTION/4].y - path[1].y,
			  points[ppr+RESOLUTION/4].z - path[1].z);
	Vector3f vn2 = new Vector3f(path[1].x - path[0].x,
				    path[1].y - path[0].y,
				    path[1].z - path[0].z);
	float pl = vn.angle(vn2);
	// This is the same perpendicular projection, now against the first segment.
	vn2.scale(vn.length() * (float)Math.sin(pl - Math.PI/2.0) / vn2.length());
	vn.add(vn2);
	vn.normalize();

	points[2].scaleAdd(thickness, vn, path[0]);
	vn.negate();
	points[6].scaleAdd(thickness, vn, path[0]);

	for(int res = RESOLUTION/2; res <= RESOLUTION/2; res *= 2){
	    for(int touped = 1 * RESOLUTION/res/2;
		touped < RESOLUTION/2;
		touped += 2 * RESOLUTION/res/2){
		if(touped%(RESOLUTION/res) != 0){

		    Vector3f fvn = new Vector3f(points[touped-RESOLUTION/res/2].x - path[0].x,
						points[touped-RESOLUTION/res/2].y - path[0].y,
						points[touped-RESOLUTION/res/2].z - path[0].z);
		    fvn.add(new Vector3f(points[touped+RESOLUTION/res/2].x - path[0].x,
					 points[touped+RESOLUTION/res/2].y - path[0].y,
					 points[touped+RESOLUTION/res/2].z - path[0].z)
			);
		    fvn.normalize();
		    points[touped].scaleAdd(thickness, fvn, path[0]);
		    fvn.negate();
		    points[touped+RESOLUTION/2].scaleAdd(thickness, fvn,  path[0]);
		}
	    }
	}

	// 終端
	ppr = RESOLUTION * (size - 2);
	// The end ring copies ring size-2 in the same way, with its quarter point made perpendicular
	// to the last segment.
	vn.set(points[ppr].x - path[size-2].x,
	       points[ppr].y - path[size-2].y,
	       points[ppr].z - path[size-2].z);
	vn.normalize();
	_vn.set(vn);
	_vn.negate();
	points[RESOLUTION * (size-1) + 0].scaleAdd(thickness, vn, path[size-1]);
	points[RESOLUTION * (size-1) + 0 + RESOLUTION/2].scaleAdd(thickness, _vn, path[size-1]);

	vn = new Vector3f(points[ppr+RESOLUTION/4].x - path[size-2].x,
			  points[ppr+RESOLUTION/4].y - path[size-2].y,
			  points[ppr+RESOLUTION/4].z - path[size-2].z);
	vn2 = new Vector3f(path[size-2].x - path[size-1].x,
			   path[size-2].y - path[size-1].y,
			   path[size-2].z - path[size-1].z);
	pl = vn.angle(vn2);
	vn2.scale(vn.length() * (float)Math.sin(pl - Math.PI/2.0) / vn2.length());
	vn.add(vn2);
	vn.normalize();

	points[RESOLUTION * (size-1) + RESOLUTION/4].scaleAdd(thickness, vn, path[size-1]);
	vn.negate();
	points[RESOLUTION * (size-1) + RESOLUTION/4 * 3].scaleAdd(thickness, vn, path[size-1]);

	// 終端の断面の中間点を補う
	int r = RESOLUTION * (size - 1);
	Point3f p2 = path[size - 1];
	for(int res = RESOLUTION/2; res <= RESOLUTION/2; res *= 2){
	    for(int touped = 1 * RESOLUTION/res/2;
		touped < RESOLUTION/2;
		touped += 2 * RESOLUTION/res/2){

		if(touped%(RESOLUTION/res) != 0){

		    Vector3f fvn = new Vector3f(points[r+touped-RESOLUTION/res/2].x - p2.x,
						points[r+touped-RESOLUTION/res/2].y - p2.y,
						points[r+touped-RESOLUTION/res/2].z - p2.z);
		    fvn.add(new Vector3f(points[r+touped+RESOLUTION/res/2].x - p2.x,
					 points[r+touped+RESOLUTION/res/2].y - p2.y,
					 points[r+touped+RESOLUTION/res/2].z - p2.z)
			);
		    fvn.normalize();
		    points[r+touped].scaleAdd(thickness, fvn, p2);
		    fvn.negate();
		    points[r+touped+RESOLUTION/2].scaleAdd(thickness, fvn, p2);

		}
	    }
	}

	// 前の断面の先頭点に対する角度が最小になる点が先頭に来るように並び替え
	float angle;
	// Ring 1 is skipped because ring 0 was built from ring 1's point 0. min starts at 4, above pi,
	// so the first candidate always sets it. Since the loop runs upward, ring i-1 has already been
	// rotated when ring i is compared to it.
	for(i = 2; i < size; i++){
	    float min = 4.0f;
	    int ps = 0;
	    Vector3f v = new Vector3f(path[i-1].x - path[i].x,
				      path[i-1].y - path[i].y,
				      path[i-1].z - path[i].z);
	    for(j = 0; j < RESOLUTION; j++){
		Vector3f v1 = new Vector3f(points[(i-1)*RESOLUTION].x - points[i*RESOLUTION+j].x,
					   points[(i-1)*RESOLUTION].y - points[i*RESOLUTION+j].y,
					   points[(i-1)*RESOLUTION].z - points[i*RESOLUTION+j].z);
		angle = v.angle(v1);
		if(min > angle){
		    min = angle;
		    ps = j;
		}
	    }

	    if(ps == 0){
		continue;
	    }

	    // A cyclic shift keeps ring neighbours adjacent. The copy goes through _tmp because
	    // shifting in place would overwrite entries not yet read.
	    Point3f[] _tmp = new Point3f[RESOLUTION];
	    for(j = 0; j < RESOLUTION; j++){
		_tmp[j] = points[i*RESOLUTION+ps];
		ps++;
		if(ps>=RESOLUTION){
		    ps = 0;
		}
	    }

	    for(j = 0; j < RESOLUTION; j++){
		points[i*RESOLUTION+j] = _tmp[j];
	    }
	}

	return points;
    }

    public static void main(String args[])
    {
	// A four-point zigzag in the z = 0 plane with white colours. The node is only built, never
	// displayed, which runs the geometry code and its NaN report.
	Point3f[] pp = new Point3f[]{
	    new Point3f(0, 0, 0),
	    new Point3f(1, 1, 0),
	    new Point3f(2, 0, 0),
	    new Point3f(3, 1, 0),
	};

	Vector colors = new Vector();
	for(int i = 0; i < pp.length; i++){
	    colors.add(new float[]{1.0f, 1.0f, 1.0f});
	}
	new StickNode(pp, colors, 2);
    }
}
