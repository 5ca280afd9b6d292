/*
 * Geometry helpers for one hexahedral cell of a 3-D grid, used to slice the cell with a plane and
 * sample a scalar field (the `orbital` array) where the plane cuts it. `getCellApexCoordinate`
 * builds the cell's eight corners in a fixed order. `isCross` is a quick test of whether a plane
 * can touch the cell. `crossPoint` then walks the cell's faces with the three static tables,
 * appending each edge crossing, in polygon order, to the caller's `points` Vector and the
 * interpolated field value to the caller's `values` Vector. The corner array passed to `isCross`
 * and `crossPoint` must use the ordering produced by `getCellApexCoordinate`, since every table
 * index assumes it.
 */
package QuavoRia.Display;

import QuavoRia.Tool.MathFunc;

import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class CellTool{

    /**
     * The twelve cell edges as pairs of corner indices: entries 0-3 are the bottom (iz) square,
     * 4-7 the top (iz+1) square and 8-11 the vertical edges.
     */
    private static final int sideApexTable[][] ={
         { 0, 1 },
         { 1, 2 },
         { 2, 3 },
         { 3, 0 },
         { 4, 5 },
         { 5, 6 },
         { 6, 7 },
         { 7, 4 },
         { 0, 4 },
         { 1, 5 },
         { 2, 6 },
         { 3, 7 } };
    /**
     * The six faces as their four edge indices: 0 bottom, 1 top, 2 the iy side, 3 the ix+1 side, 4
     * the iy+1 side, 5 the ix side.
     */
    private static final int planeSideTable[][] ={
         { 0, 1, 2, 3 },
         { 4, 5, 6, 7 },
         { 0, 8, 4, 9 },
         { 1, 10, 5, 9 },
         { 2, 11, 6, 10 },
         { 3, 11, 7, 8 } };
    /**
     * For each edge, the two faces in `planeSideTable` that contain it; `crossPoint` uses this to
     * step from a cut edge onto the neighbouring face.
     */
    private static final int sidePlaneTable[][] ={
         { 0, 2 },
         { 0, 3 },
         { 0, 4 },
         { 0, 5 },
         { 1, 2 },
         { 1, 3 },
         { 1, 4 },
         { 1, 5 },
         { 2, 5 },
         { 2, 3 },
         { 3, 4 },
         { 4, 5 } };

    /**
     * cell の頂点情報(x,y,z 座標)を抜き出す
     * 返り値は、8 個の頂点座標の配列（範囲外の場合は null）
     */
    public static Point3f[] getCellApexCoordinate(int ix, int iy, int iz,
                                                  float[] fx, float[] fy, float[] fz){
        if(ix + 1 >= fx.length || iy + 1 >= fy.length || iz + 1 >= fz.length || ix < 0 || iy < 0 || iz < 0){
            System.out.println("out of range. getCellApexCoordinate");
            return null;
        }
        Point3f cellApexCoordinate[] = new Point3f[8];

            // Corners 0-3 run counter-clockwise around the iz layer starting at (ix,iy), and
            // corners 4-7 repeat that pattern one layer up, so corner k+4 sits directly above
            // corner k.
            cellApexCoordinate[0] = new Point3f(fx[ix],   fy[iy],   fz[iz]);
            cellApexCoordinate[1] = new Point3f(fx[ix+1], fy[iy],   fz[iz]);
            cellApexCoordinate[2] = new Point3f(fx[ix+1], fy[iy+1], fz[iz]);
            cellApexCoordinate[3] = new Point3f(fx[ix],   fy[iy+1], fz[iz]);
            cellApexCoordinate[4] = new Point3f(fx[ix],   fy[iy],   fz[iz+1]);
            cellApexCoordinate[5] = new Point3f(fx[ix+1], fy[iy],   fz[iz+1]);
            cellApexCoordinate[6] = new Point3f(fx[ix+1], fy[iy+1], fz[iz+1]);
            cellApexCoordinate[7] = new Point3f(fx[ix],   fy[iy+1], fz[iz+1]);
        return cellApexCoordinate;
    }

    /**
     * Same corner ordering for a curvilinear grid whose coordinates are stored per node in flat
     * arrays of nx*ny*nz entries, with x varying fastest.
     */
    public static Point3f[] getCellApexCoordinate(int ix, int iy, int iz,
                                                  float[] fx, float[] fy, float[] fz, int nx, int ny, int nz){
        if(ix + 1 >= nx || iy + 1 >= ny || iz + 1 >= nz || ix < 0 || iy < 0 || iz < 0){
            System.out.println("out of range. getCellApexCoordinate");
            return null;
        }
        // A node's flat index is ix + nx*iy + nx*ny*iz; for nx=4, ny=3, node (1,2,1) is 1 + 8 + 12
        // = 21.
        int nzCount = nx * ny;
        Point3f cellApexCoordinate[] = new Point3f[8];

            cellApexCoordinate[0] = new Point3f(fx[ix + nx * iy + nzCount * iz], fy[ix + nx * iy + nzCount * iz], fz[ix + nx * iy + nzCount * iz]);
            cellApexCoordinate[1] = new Point3f(fx[ix + 1 + nx * iy + nzCount * iz], fy[ix + 1 + nx * iy + nzCount * iz], fz[ix + 1 + nx * iy + nzCount * iz]);
            cellApexCoordinate[2] = new Point3f(fx[ix + 1 + nx * (iy+1) + nzCount * iz], fy[ix + 1 + nx * (iy+1) + nzCount * iz], fz[ix + 1 + nx * (iy+1) + nzCount * iz]);
            cellApexCoordinate[3] = new Point3f(fx[ix + nx * (iy+1) + nzCount * iz], fy[ix + nx * (iy+1) + nzCount * iz], fz[ix + nx * (iy+1) + nzCount * iz]);
            cellApexCoordinate[4] = new Point3f(fx[ix + nx * iy + nzCount * (iz+1)], fy[ix + nx * iy + nzCount * (iz+1)], fz[ix + nx * iy + nzCount * (iz+1)]);
            cellApexCoordinate[5] = new Point3f(fx[ix + 1 + nx * iy + nzCount * (iz+1)], fy[ix + 1 + nx * iy + nzCount * (iz+1)], fz[ix + 1 + nx * iy + nzCount * (iz+1)]);
            cellApexCoordinate[6] = new Point3f(fx[ix + 1 + nx * (iy+1) + nzCount * (iz+1)], fy[ix + 1 + nx * (iy+1) + nzCount * (iz+1)], fz[ix + 1 + nx * (iy+1) + nzCount * (iz+1)]);
            cellApexCoordinate[7] = new Point3f(fx[ix + nx * (iy+1) + nzCount * (iz+1)],   fy[ix + nx * (iy+1) + nzCount * (iz+1)],   fz[ix + nx * (iy+1) + nzCount * (iz+1)]);
        return cellApexCoordinate;
    }
    
    /**
     * Uses a bounding sphere around the cell: true when the plane through `point` with normal `n`
     * passes closer to the cell centre than half the longest space diagonal. Because the sphere
     * encloses the cell, a plane that cuts the cell always returns true, but some planes that only
     * graze the sphere also return true. The distance is exact only if `n` has unit length.
     */
    public static boolean isCross(Point3f cellApexCoordinate[], Vector3f n, Point3f point){
        // The four space diagonals join corners 0-6, 2-4, 3-5 and 1-7; on a skewed cell they
        // differ in length, so the longest is kept.
        float maxDistance = cellApexCoordinate[0].distance(cellApexCoordinate[6]);
        float distance1 = cellApexCoordinate[2].distance(cellApexCoordinate[4]);
        if(maxDistance < distance1)
            maxDistance = distance1;
        distance1 = cellApexCoordinate[3].distance(cellApexCoordinate[5]);
        if(maxDistance < distance1)
            maxDistance = distance1;
        distance1 = cellApexCoordinate[1].distance(cellApexCoordinate[7]);
        if(maxDistance < distance1)
            maxDistance = distance1;
        maxDistance = maxDistance / 2f;
        
        // The cell centre is the plain average of the eight corners.
        float x = 0f;
        for(int i=0; i<8; i++)
            x += cellApexCoordinate[i].x;
        x = x / 8f;
        float y = 0f;
        for(int i=0; i<8; i++)
            y += cellApexCoordinate[i].y;
        y = y / 8f;
        float z = 0f;
        for(int i=0; i<8; i++)
            z += cellApexCoordinate[i].z;
        z = z / 8f;
        Point3f temp = new Point3f();
        temp.x = x;
        temp.y = y;
        temp.z = z;
        Vector3f cellAxVec = new Vector3f(temp.x-point.x, temp.y-point.y, temp.z-point.z);
        
        float distance = Math.abs(cellAxVec.dot(n));
        if(distance < maxDistance)
            return true;
        else
            return false;
    }

    /**
     * Signed projection of (cellApex - point) onto `n`; its sign tells which side of the plane the
     * apex lies on. The value equals the true distance only for a unit `n`.
     */
    public static float distanceFromPointToPlane(Point3f cellApex, Vector3f n, Point3f point){
        Vector3f cellAxVec = new Vector3f(cellApex.x-point.x, cellApex.y-point.y, cellApex.z-point.z);
        return cellAxVec.dot(n);
    }

    /**
     * Distance from point `vecC` to the line through `vecA` with direction `vecAB`. The parameter
     * t = (C - A)·AB / |AB|² locates the foot of the perpendicular at A + t·AB. A zero-length
     * `vecAB` makes the divisor zero.
     */
    public static float distanceFromPointToLine(Vector3f vecAB,
                                                Vector3f vecA, Vector3f vecC){
        float t = (-vecA.dot(vecAB)+ vecC.dot(vecAB))/(vecAB.length()*vecAB.length());

        Vector3f temp = new Vector3f(vecAB);
        temp.scale(t);
        Point3f dummy = new Point3f(temp);

        dummy.add(vecA);
        Point3f vecCPoint = new Point3f(vecC);
        return dummy.distance(vecCPoint);
    }

    /**
     * Returns the number of crossing points added. Starting from the first face with a cut edge,
     * each cut leads to the other face sharing that edge, and `lastSide` prevents re-entering
     * through the same edge. The walk stops when it comes back to the first face `pp`, or after
     * six faces if nothing is cut. For example, with the plane z=c lying strictly between the
     * layers, the walk cuts edge 8 on face 2, then 11 on face 5, 10 on face 4 and 9 on face 3, and
     * stops when it reaches face 2 again, giving count 4.
     */
    public static int crossPoint(Point3f cellApexCoordinate[], Vector3f n, Point3f point, int x, int y, int z, Vector points, Vector values, float fx[], float fy[], float fz[], float fx0[], float fy0[], float fz0[], int nx, int ny, int nz, float orbital[], int start, int orbitalNo){
        int count = 0;
        // Works on a copy, so the nudges below move only this call's plane and leave the caller's
        // point unchanged; the nudged plane stays in use for later edges.
        point = new Point3f(point);
        // pp: 最初に交点が見つかった面, lastSide: 直前に交点が見つかった辺
        for(int j=0, pp=-1, lastSide=-1; pp!=j && j<6; j++){
            for(int i=0; i<4; i++){
                int tempSide = planeSideTable[j][i];
                if(tempSide == lastSide)
                    continue;
                Point3f tempPoint1 = cellApexCoordinate[sideApexTable[tempSide][0]];
                Point3f tempPoint2 = cellApexCoordinate[sideApexTable[tempSide][1]];
                float distance1 = distanceFromPointToPlane(tempPoint1, n, point);
                float distance2 = distanceFromPointToPlane(tempPoint2, n, point);
                // Only an edge lying wholly in the plane is treated this way; an edge with just
                // one endpoint exactly on the plane fails the strict sign test below and yields no
                // point.
                if(distance1 == 0 && distance2 == 0){
                    // 辺が平面内に存在する場合,計算点を微小変化させて評価しなおし
                    float step = Float.MIN_VALUE;
                    while(distance1 == 0 && distance2 == 0){
                        // Each axis is nudged by a different relative amount, and the point also
                        // moves along n by a growing step, so that the edge leaves the plane.
                        point.x = point.x + point.x/100000;
                        point.y = point.y + point.y/1000000;
                        point.z = point.z + point.z/10000000;
                        point.scaleAdd(step, n, point);
                        step = step * 2f;
                        distance1 = distanceFromPointToPlane(tempPoint1, n, point);
                        distance2 = distanceFromPointToPlane(tempPoint2, n, point);
                        if(distance1 == 0 && distance2 == 0)
                            System.out.println(distance1 + " " + distance2);
                    }
                }
                if((distance1 < 0 && distance2 > 0) || (distance1 > 0 && distance2 < 0)){
                    float absDistance1 = Math.abs(distance1);
                    float absDistance2 = Math.abs(distance2);
                    Point3f crossPoint = new Point3f();
                    Point3f vector = new Point3f(tempPoint2);
                    vector.sub(tempPoint1);
                    // The crossing lies at fraction |d1|/(|d1|+|d2|) from the first endpoint; with
                    // distances -1 and 3 that is 0.25 of the way along the edge.
                    crossPoint.scaleAdd(absDistance1/(absDistance1+absDistance2), vector, tempPoint1);
                    points.add(crossPoint);
                    count++;
                    // The field value uses the same two distances, so it is interpolated at the
                    // same fraction of the edge as the crossing point.
                    float value = getValue(x, y, z, sideApexTable[tempSide][0], sideApexTable[tempSide][1], absDistance1, absDistance2, orbital, start, nx, ny, nz);
                    values.add(new Float(value));
                    if(pp == -1)
                        pp = j;
                    lastSide = tempSide;
                    // 交点の辺を共有するもう一方の面へ移る
                    if(sidePlaneTable[tempSide][0] == j)
                        j = sidePlaneTable[tempSide][1]-1;
                    else
                        j = sidePlaneTable[tempSide][0]-1;
                    break;
                }
            }
        }
        return count;
    }

    /**
     * `a` and `b` are corner indices 0-7; each is turned back into grid node offsets matching the
     * corner layout of `getCellApexCoordinate`, and the node values are read from `orbital` with x
     * varying fastest.
     */
    private static float getValue(int x, int y, int z, int a, int b, float da, float db, float orbital[], int start, int nx, int ny, int nz){
        int xa = x;
        int ya = y;
        int za = z;
        int xb = x;
        int yb = y;
        int zb = z;
        // Corners 1, 2, 5 and 6 lie at ix+1, corners 2, 3, 6 and 7 at iy+1, and corners 4-7 at
        // iz+1.
        if(a==1 || a==2 || a==5 || a==6) xa = xa + 1;
        if(a==2 || a==3 || a==6 || a==7) ya = ya + 1;
        if(a>=4                    ) za = za + 1;
        if(b==1 || b==2 || b==5 || b==6) xb = xb + 1;
        if(b==2 || b==3 || b==6 || b==7) yb = yb + 1;
        if(b>=4                    ) zb = zb + 1;
        float vala = orbital[xa + ya * nx + za * nx * ny];
        float valb = orbital[xb + yb * nx + zb * nx * ny];
        float value;
        if(start == 0){ // 値が0の場合は log がとれないので 0 とする。符号が異なる場合は線形補間。
            if(vala == 0 || valb == 0)
                value = 0f;
            else if((vala < 0 && 0 < valb) || ((valb < 0 && 0 < vala)))
                value = (vala + (valb-vala)*da/(da+db));
            else if(vala < 0){
                // For two negative values, the magnitudes are interpolated through MathFunc.log10
                // and a power of 10, and the result is given back its negative sign.
                float etemp = MathFunc.log10(-vala);
                value = -(float)Math.pow(10d,etemp
                        + (MathFunc.log10(-valb) - etemp)*da/(da+db));
            }else{
                float etemp = MathFunc.log10(vala);
                value = (float)Math.pow(10d,etemp
                        + (MathFunc.log10(valb) - etemp)*da/(da+db));
            }
        }else{
            // Plain linear interpolation: with vala=-2, valb=6, da=1 and db=3 the result is -2 +
            // 8*0.25 = 0.
            value = (vala + (valb-vala)*da/(da+db));
        }
        return value;
    }
    
    /**
     * Trilinear interpolation of `orbital` at `point` inside the rectilinear cell (x,y,z). Each
     * corner value is weighted by the volume of the sub-box between the point and the opposite
     * corner, and the result is normalised by the sum of the weights.
     */
    private static float getInterpolateValue(int x, int y, int z, Point3f point, float orbital[], float fx[], float fy[], float fz[], int nx, int ny, int orbitalNo, int start){
        float value[] = new float[8];
        float weight[] = new float[8];
        float tempX1 = fx[x];
        float tempX2 = fx[x+1];
        float tempY1 = fy[y];
        float tempY2 = fy[y+1];
        float tempZ1 = fz[z];
        float tempZ2 = fz[z+1];

        // `weight[7 - i]` is the sub-box opposite `value[i]`; the corner order of `value` here is
        // not the apex order used by `getCellApexCoordinate`.
        weight[0] = (point.x-tempX1) * (point.y-tempY1) * (point.z-tempZ1);
        weight[1] = (tempX2-point.x) * (point.y-tempY1) * (point.z-tempZ1);
        weight[2] = (tempX2-point.x) * (tempY2-point.y) * (point.z-tempZ1);
        weight[3] = (point.x-tempX1) * (tempY2-point.y) * (point.z-tempZ1);
        weight[4] = (tempX2-point.x) * (point.y-tempY1) * (tempZ2-point.z);
        weight[5] = (point.x-tempX1) * (point.y-tempY1) * (tempZ2-point.z);
        weight[6] = (point.x-tempX1) * (tempY2-point.y) * (tempZ2-point.z);
        weight[7] = (tempX2-point.x) * (tempY2-point.y) * (tempZ2-point.z);
        int nzCount = nx * ny;
        // Both arrays must be filled in this pairing, because index 7 - i links each value with
        // its opposite box.
        value[0] = orbital[ x  +  y      * nx + z * nzCount];
        value[1] = orbital[(x+1) + y     * nx + z * nzCount];
        value[2] = orbital[(x+1) +(y+1)  * nx + z * nzCount];
        value[3] = orbital[ x    +(y+1)  * nx + z * nzCount];
        value[4] = orbital[(x+1) + y     * nx + (z+1) * nzCount];
        value[5] = orbital[ x    + y     * nx + (z+1) * nzCount];
        value[6] = orbital[x     +(y+1)  * nx + (z+1) * nzCount];
        value[7] = orbital[(x+1) +(y+1)  * nx + (z+1) * nzCount];
        float dividend = 0f;
        float divisor = 0f;
        // In this mode the logarithms of the magnitudes are averaged with the weights, and the
        // average is then raised back with a power of 10.
        if(start == 0){
            // 対数で補間する
            int nullCount = 0;
            int sign = 1;
            for(int i=0; i<8; i++){
                if(value[i] < 0){
                    sign = -1;
                    value[i] = -value[i];
                }else
                    sign = 1;
                if(value[i] != 0)
                    dividend = dividend + MathFunc.log10(value[i]) * weight[7 - i];
                else
                    nullCount++;
                divisor  = divisor  + weight[i];
            }
            // Any zero corner makes the log undefined, so the result is forced to 0 instead.
            if(nullCount >= 1)
                value[0] = 0f;
            else
                value[0] = (float)Math.pow(10, dividend / divisor) * sign;
        }else{
            // At the cell centre all eight weights are equal, so the result is the plain mean of
            // the eight corner values.
            for(int i=0; i<8; i++){
                dividend = dividend + value[i] * weight[7 - i];
                divisor  = divisor  + weight[i];
            }
            value[0] = dividend / divisor;
        }
        return value[0];
    }
    
}
