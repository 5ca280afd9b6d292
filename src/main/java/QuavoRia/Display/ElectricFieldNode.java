/*
 * Builds a Java 3D subtree for a gridded electric-field dataset. It holds an isosurface extracted
 * by marching cubes from the density grid and coloured by the potential interpolated at each
 * vertex, an optional grid bounding box, and field lines traced forward and backward from
 * isosurface vertices whose potential falls inside a threshold band. The constructor prepares
 * transparency, polygon and colouring attributes that every isosurface built later shares.
 * createNode then adds all shapes as children of this group, tracing field lines through getVector
 * and getPotentialValue, which both use getInterpolateValue for trilinear interpolation inside one
 * grid cell. All geometry is shifted by the negated CoordInfo centre so it sits around the origin.
 */
package QuavoRia.Display;

import QuavoRia.QuavoRiaFile.ElectricFieldFile;
import QuavoRia.Structure.CoordInfo;
import QuavoRia.Tool.MyResourceBundle;
import QuavoRia.Viewer.DisplayPreference;

import com.sun.j3d.utils.geometry.Cone;
import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.NormalGenerator;

import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/*
電場の等値面表示プログラム。
*/

public class ElectricFieldNode extends TransformGroup {

  /**
   * Shared by every isosurface Appearance built in createNode, so one setTransparency call changes
   * all of them at once.
   */
  private TransparencyAttributes transparencyAttributes;
  private PolygonAttributes polygonAttributes;
  private ColoringAttributes coloringAttributes;
  private ElectricFieldFile electricFieldFile;

  /**
   * Read only by createNode: 0 keeps the normals from MarchingCube, and any other value has
   * NormalGenerator compute them.
   */
  private int shading = 0; // 0:flat, 1: smooth

  /**
   * Field-line seed points in centred coordinates, with no duplicates; replaced by a new Vector on
   * every createNode call.
   */
  Vector streamPointVector;

/*
等値面の描画属性を初期化する
*/
  public ElectricFieldNode() {
    super();

    transparencyAttributes = new TransparencyAttributes();
    transparencyAttributes.setCapability(3);
    // Any Transparency value other than Nice selects BLENDED.
    if (MyResourceBundle.getResourceString("Transparency").equals("Nice")) {
      transparencyAttributes.setTransparencyMode(TransparencyAttributes.NICEST);
    }
    else {
      transparencyAttributes.setTransparencyMode(TransparencyAttributes.BLENDED);
    }

    polygonAttributes = new PolygonAttributes();
    String cull = MyResourceBundle.getResourceString("Cull");
    // Cull values other than None and Front fall through to back-face culling.
    if (cull.equals("None"))
      polygonAttributes.setCullFace(PolygonAttributes.CULL_NONE);
    else if (cull.equals("Front"))
      polygonAttributes.setCullFace(PolygonAttributes.CULL_FRONT);
    else
      polygonAttributes.setCullFace(PolygonAttributes.CULL_BACK);
    if (DisplayPreference.isPoligonLine) {
      polygonAttributes.setPolygonMode(PolygonAttributes.POLYGON_LINE);
    }
    else {
      polygonAttributes.setPolygonMode(PolygonAttributes.POLYGON_FILL);
    }
    // Flipping back-face normals lets lighting shade the inner side of the isosurface too when
    // those faces are drawn.
    polygonAttributes.setBackFaceNormalFlip(true);

    coloringAttributes = new ColoringAttributes();
    coloringAttributes.setShadeModel(ColoringAttributes.SHADE_GOURAUD);

  }


  /**
   * Returns null, adding nothing, when the isosurface at the requested value has no vertices;
   * otherwise returns this group. Children are only added, never removed, so a second call on the
   * same node stacks a second set of shapes.
   */
  public TransformGroup createNode(ElectricFieldFile electricFieldFile,
                                   ElectricFieldAssignValue electricFieldAssignValue,
                                   CoordInfo coordInfo) {

    // transparency arrives in percent, so 50 becomes 0.5; setTransparency takes the 0 to 1 value
    // directly instead.
    transparencyAttributes.setTransparency(electricFieldAssignValue.
                                           transparency / 100.0f);
    float value = electricFieldAssignValue.value;
    Color3f colorMinus = electricFieldAssignValue.colorMinus;

    /**   色は後で割り当てる  **/

    float[] x = electricFieldFile.x;
    float[] y = electricFieldFile.y;
    float[] z = electricFieldFile.z;
    int nx = electricFieldFile.nx;
    int ny = electricFieldFile.ny;
    int nz = electricFieldFile.nz;
    float[] densityValue = electricFieldFile.densityValue;

    // Subtracting this centre places the scene around the origin; getStreamLine adds it back to
    // work in grid coordinates.
    Point3f offset = new Point3f((float)coordInfo.xcenter,
                                 (float)coordInfo.ycenter,
                                 (float)coordInfo.zcenter);


    Vector points = new Vector();
    Vector normals = new Vector();
    MarchingCube marchingCube = new MarchingCube();
    // Fills points and normals in parallel; the TriangleArray below takes each three consecutive
    // points as one triangle.
    marchingCube.create_isosurf(x,y,z,nx,ny,nz,densityValue,value,points,normals,0);
    if(points.size()==0) return null;
    Point3f[] isoSurfacePoint = new Point3f[points.size()];
    Vector3f[] isoSurfacePointNormal = new Vector3f[normals.size()];
    for(int i=0 ; i<points.size() ; i++){
      isoSurfacePoint[i] = (Point3f)points.get(i);
      // sub changes the Point3f in place, so the objects later stored as stream seeds are already
      // in centred coordinates.
      isoSurfacePoint[i].sub(offset);
      isoSurfacePointNormal[i] = (Vector3f)normals.get(i);
    }

    Appearance app = new Appearance();
    app.setCapability(11);
    app.setTransparencyAttributes(transparencyAttributes);
    app.setPolygonAttributes(polygonAttributes);
    app.setColoringAttributes(coloringAttributes);

    Material mat = new Material();
    mat.setShininess(128.0f);
    mat.setAmbientColor(new Color3f(((float) 0.2), ((float) 0.2), ((float) 0.2)));
    mat.setSpecularColor(new Color3f(((float) 0.0), ((float) 0.0),
                                     ((float) 0.0)));
    app.setMaterial(mat);


    TriangleArray ta;
    ta = new TriangleArray(isoSurfacePoint.length,
                           GeometryArray.COORDINATES|GeometryArray.COLOR_3|GeometryArray.NORMALS
                           );
    // One ColorMap from minValue to maxValue colours both the isosurface and the field lines.
    ColorMap cm = new ColorMap(electricFieldAssignValue.minValue,
                               electricFieldAssignValue.maxValue,
                               electricFieldAssignValue.potentialColor);
    float[] rgb;
    streamPointVector = new Vector();

    // A vertex becomes a seed when its interpolated potential lies strictly inside (thresholdMin,
    // thresholdMax) or the mirrored negative band.
    float thresholdMin = electricFieldAssignValue.getThresholdMinValue();
    float thresholdMax = electricFieldAssignValue.getThresholdMaxValue();

    for(int i=0 ; i<isoSurfacePoint.length ; i++){

      // For a vertex lying on a grid edge, two coordinates match grid planes and one falls between
      // two; each scan finds the first grid coordinate at or beyond the vertex on its axis, and tn
      // ends as the last axis whose match is not exact, which is the edge direction.
      int tx=0;
      int ty=0;
      int tz=0;
      int tn=0;
      for(int j=0 ; j<electricFieldFile.nx ; j++){
        if((isoSurfacePoint[i].x-(electricFieldFile.xx[j]-coordInfo.xcenter))<=0){
          tx = j;
          if(Math.abs(isoSurfacePoint[i].x-(electricFieldFile.xx[j]-coordInfo.xcenter))>0.0000001f){
            tn = 0;
          }
          break;
        }
      }
      for(int j=0 ; j<electricFieldFile.ny ; j++){
        if((isoSurfacePoint[i].y-(electricFieldFile.yy[j]-coordInfo.ycenter))<=0){
          ty = j;
          if(Math.abs(isoSurfacePoint[i].y-(electricFieldFile.yy[j]-coordInfo.ycenter))>0.0000001f){
            tn = 1;
          }
          break;
        }
      }
      for(int j=0 ; j<electricFieldFile.nz ; j++){
        if((isoSurfacePoint[i].z-(electricFieldFile.zz[j]-coordInfo.zcenter))<=0){
          tz = j;
          if(Math.abs(isoSurfacePoint[i].z-(electricFieldFile.zz[j]-coordInfo.zcenter))>0.0000001f){
            tn = 2;
          }
          break;
        }
      }
      float density;

      // Linear interpolation along that edge between nodes tx-1 and tx: potentials 2 and 6,
      // spacing 1 and the vertex 0.25 past xx[tx-1] give (6-2)*0.25/1+2 = 3.
      if(tn == 0){
        density = (electricFieldFile.potentialValue[tx+ty*nx+tz*nx*ny] -
                electricFieldFile.potentialValue[tx-1+ty*nx+tz*nx*ny])*
                             (isoSurfacePoint[i].x-(electricFieldFile.xx[tx-1]-coordInfo.xcenter))/(electricFieldFile.xx[tx]-electricFieldFile.xx[tx-1])+
                             electricFieldFile.potentialValue[tx-1+ty*nx+tz*nx*ny];
      }
      else if(tn == 1){
        density = (electricFieldFile.potentialValue[tx+ty*nx+tz*nx*ny] -
                electricFieldFile.potentialValue[tx+(ty-1)*nx+tz*nx*ny])*
                             (isoSurfacePoint[i].y-(electricFieldFile.yy[ty-1]-coordInfo.ycenter))/(electricFieldFile.yy[ty]-electricFieldFile.yy[ty-1])+
                             electricFieldFile.potentialValue[tx+(ty-1)*nx+tz*nx*ny];
      }
      else{
        density = (electricFieldFile.potentialValue[tx+ty*nx+tz*nx*ny] -
                electricFieldFile.potentialValue[tx+ty*nx+(tz-1)*nx*ny])*
                             (isoSurfacePoint[i].z-(electricFieldFile.zz[tz-1]-coordInfo.zcenter))/(electricFieldFile.zz[tz]-electricFieldFile.zz[tz-1])+
                             electricFieldFile.potentialValue[tx+ty*nx+(tz-1)*nx*ny];
      }

      //求まったDensityから色を求める
      rgb = cm.getRgb(density);
      ta.setColors(i,rgb);

      // contains compares coordinates through Point3f.equals, so a vertex repeated by neighbouring
      // triangles is seeded once.
      if(((thresholdMin < density) && (density < thresholdMax)) ||
         ((-thresholdMax < density) && (density < -thresholdMin)) )
        if(!streamPointVector.contains(isoSurfacePoint[i]))
          streamPointVector.add(isoSurfacePoint[i]);

    } // for

    Shape3D shape3D;
    // Flat uses the marching-cubes normals; smooth rebuilds the geometry from coordinates alone
    // and lets NormalGenerator derive normals.
    if(shading == 0){ // flat
      ta.setCoordinates(0,isoSurfacePoint);
      ta.setNormals(0,isoSurfacePointNormal);
      shape3D = new Shape3D(ta,app);
    }
    else{ // smooth
      GeometryInfo geometryInfo = new GeometryInfo(GeometryInfo.TRIANGLE_ARRAY);
      geometryInfo.setCoordinates(isoSurfacePoint);
      NormalGenerator normalGenerator = new NormalGenerator();
      normalGenerator.generateNormals(geometryInfo);
      shape3D = new Shape3D(geometryInfo.getGeometryArray(),app);
    }
    shape3D.setPickable(false);
    addChild(shape3D);


    if(electricFieldAssignValue.boundingBox){
      Color3f bboxColor = electricFieldAssignValue.bboxColor;
      // Corners 0 to 3 form the low-z face and 4 to 7 the high-z face, both going round in the
      // same order, built from the first and last grid coordinates on each axis.
      Point3f bbox[] = new Point3f[8];
      int kx = electricFieldFile.nx-1;
      int ky = electricFieldFile.ny-1;
      int kz = electricFieldFile.nz-1;
      bbox[0] = new Point3f(electricFieldFile.xx[0], electricFieldFile.yy[0], electricFieldFile.zz[0]);
      bbox[1] = new Point3f(electricFieldFile.xx[kx],electricFieldFile.yy[0], electricFieldFile.zz[0]);
      bbox[2] = new Point3f(electricFieldFile.xx[kx],electricFieldFile.yy[ky], electricFieldFile.zz[0]);
      bbox[3] = new Point3f(electricFieldFile.xx[0], electricFieldFile.yy[ky], electricFieldFile.zz[0]);
      bbox[4] = new Point3f(electricFieldFile.xx[0], electricFieldFile.yy[0], electricFieldFile.zz[kz]);
      bbox[5] = new Point3f(electricFieldFile.xx[kx],electricFieldFile.yy[0], electricFieldFile.zz[kz]);
      bbox[6] = new Point3f(electricFieldFile.xx[kx],electricFieldFile.yy[ky], electricFieldFile.zz[kz]);
      bbox[7] = new Point3f(electricFieldFile.xx[0], electricFieldFile.yy[ky], electricFieldFile.zz[kz]);
      for (int i = 0; i < 8; i++)
        bbox[i].sub(offset);

      // 24 vertices make 12 separate segments: entries 0 to 7 trace the low face, 8 to 15 the high
      // face, and 16 to 23 the four edges joining them.
      LineArray lineArray = new LineArray(24, GeometryArray.COORDINATES |
                                          GeometryArray.COLOR_3);
      lineArray.setCoordinate(0, bbox[0]);
      lineArray.setCoordinate(1, bbox[1]);
      lineArray.setCoordinate(2, bbox[1]);
      lineArray.setCoordinate(3, bbox[2]);
      lineArray.setCoordinate(4, bbox[2]);
      lineArray.setCoordinate(5, bbox[3]);
      lineArray.setCoordinate(6, bbox[3]);
      lineArray.setCoordinate(7, bbox[0]);
      lineArray.setCoordinate(8, bbox[4]);
      lineArray.setCoordinate(9, bbox[5]);
      lineArray.setCoordinate(10, bbox[5]);
      lineArray.setCoordinate(11, bbox[6]);
      lineArray.setCoordinate(12, bbox[6]);
      lineArray.setCoordinate(13, bbox[7]);
      lineArray.setCoordinate(14, bbox[7]);
      lineArray.setCoordinate(15, bbox[4]);
      lineArray.setCoordinate(16, bbox[2]);
      lineArray.setCoordinate(17, bbox[6]);
      lineArray.setCoordinate(18, bbox[1]);
      lineArray.setCoordinate(19, bbox[5]);
      lineArray.setCoordinate(20, bbox[3]);
      lineArray.setCoordinate(21, bbox[7]);
      lineArray.setCoordinate(22, bbox[0]);
      lineArray.setCoordinate(23, bbox[4]);
      for(int i=0; i<24; i++)
        lineArray.setColor(i,bboxColor);

      Appearance anAppearance = new Appearance();
      LineAttributes lineAttr = new LineAttributes(2.0f, LineAttributes.PATTERN_SOLID,
                         true);
      anAppearance.setLineAttributes(lineAttr);
      Shape3D shape = new Shape3D(lineArray, anAppearance);
      shape.setPickable(false);
      addChild(shape);
    }



  // 流線をグラフィック用データの作成
  for(int counter=0 ; counter<2 ; counter++){
    // Pass 0 follows the field direction and pass 1 the opposite one; each pass builds its own
    // geometry, and only pass 1 adds arrow cones in stick mode.
    boolean isReverse=false;
    if(counter==1) isReverse=true;
    Vector linePoints = new Vector();
    Vector colors = new Vector();
    // For each traced line that produced points, numData holds how many points it appended, so the
    // stick branch can cut linePoints back into separate lines.
    Vector numData = new Vector();
    int elemNum=0,elemNum2=0;
    float counter2=0;
    // Seeds are read at index (int)counter2, which grows by 1/getThinned(): a step of 2 visits
    // seeds 0, 2, 4 and so on, while a step below 1 traces some seeds more than once.
    float step = 1.0f/electricFieldAssignValue.getThinned();
    for(;(int)counter2 < streamPointVector.size() ;
        counter2+=step){
      int counter3 = (int)counter2;
      getStreamLine(electricFieldFile,
                    (Point3f)streamPointVector.get(counter3),
                    electricFieldAssignValue,cm,coordInfo,linePoints,
                    colors,isReverse);
      // elemNum2 is the list size before this seed, so the difference counts this line's points; a
      // line with none adds no entry.
      elemNum = linePoints.size()-elemNum2;
      if(elemNum != 0){
        numData.add(new Integer(elemNum));
        elemNum2=linePoints.size();
      }
    }
    if(linePoints.size()==0)
      System.out.println("linePoints is zero");
    else{
      // Points come back in grid coordinates, two per segment; each stored Point3f is a distinct
      // object, so shifting in place moves each exactly once.
      for(int i=0 ; i<linePoints.size() ; i+=2){
        ((Point3f)linePoints.get(i)).sub(offset);
        ((Point3f)linePoints.get(i+1)).sub(offset);
      }

      if(electricFieldAssignValue.getModel()==0){ // ラインで表示
        // linePoints and colors run in step, so array vertex k takes point k and colour k.
        LineArray lineArray = new LineArray(linePoints.size(), GeometryArray.COORDINATES|
                                            GeometryArray.COLOR_3);
        Point3f tempPoint1,tempPoint2;
        int elemNum3=0;
        for(int i=0 ; i<linePoints.size() ; i+=2){
          tempPoint1 = (Point3f)linePoints.get(i);
          tempPoint2 = (Point3f)linePoints.get(i+1);
          lineArray.setCoordinate(elemNum3, tempPoint1);
          lineArray.setColor(elemNum3, (float[])colors.get(i));
          elemNum3++;
          lineArray.setCoordinate(elemNum3, tempPoint2);
          lineArray.setColor(elemNum3, (float[])colors.get(i+1));
          elemNum3++;
        }

        Shape3D shape = new Shape3D(lineArray);
        shape.setPickable(false);
        addChild(shape);
      }
      else{ // スティックで表示
               // counter4 is the index in linePoints where the current line begins; it advances by
               // num*2 even for lines that are skipped.
               int counter4=0;
        for(int i=0 ; i<numData.size() ; i++){
          // num is the line's segment count; the stick takes each segment's start plus the last
          // segment's end, so a 3-segment line stored at entries 0 to 5 uses entries 0, 2, 4 and
          // 5. Single-segment lines are skipped.
          int num = ((Integer)numData.get(i)).intValue()/2;
          if(num>1){
            Point3f[] stickPoints = new Point3f[num+1];
            Vector stickColors = new Vector();
            for(int j=0 ; j<num ; j++){
              stickPoints[j] = (Point3f)linePoints.get(j*2+counter4);
              stickColors.add((float[])colors.get(j*2+counter4));
            }
            stickPoints[num] = (Point3f)linePoints.get((num-1)*2+counter4+1);
            stickColors.add((float[])colors.get((num-1)*2+counter4+1));
            StickNode stickNode = new StickNode(stickPoints,stickColors,
              electricFieldAssignValue.getStickWidth());

            addChild(stickNode);
            // On the reverse pass a cone sits at the line's last point, aimed along its final
            // segment and coloured with the end colour.
            if(counter==1){
              addChild(createCone(stickPoints[num],stickPoints[num-1],(float[])colors
                .get((num-1)*2+counter4+1),electricFieldAssignValue.getStickWidth()));
            }

          }
          counter4 += num*2;
        }
      }
    }

  }

    // Turning picking off on this group also covers the children it holds.
    setPickable(false);
    return this;
  }


/*
流線を生成
*/
  private void getStreamLine(ElectricFieldFile electricFieldFile,Point3f startPoint,
                             ElectricFieldAssignValue electricFieldAssignValue,
                             ColorMap cm,CoordInfo coordInfo,
                             Vector points,Vector colors,boolean isReverse){

    // Seeds are in centred coordinates, so the centre is added back for grid lookups; every point
    // appended here is in grid coordinates.
    Point3f tempPoint = new Point3f(startPoint);
    tempPoint.x += (float)coordInfo.xcenter;
    tempPoint.y += (float)coordInfo.ycenter;
    tempPoint.z += (float)coordInfo.zcenter;
    Vector3f tempVector;
    float[] oldColor;
    oldColor = cm.getRgb(getPotentialValue(electricFieldFile,tempPoint));

    // Each step moves getLength() along the unit field direction, appending the segment start and
    // end with their colours; it stops after getStepNum() steps, on a NaN point, or on leaving the
    // grid.
    for(int i=0 ; i<electricFieldAssignValue.getStepNum() ; i++){
      tempVector = getVector(electricFieldFile,tempPoint);
      if(tempVector != null){
        //泳動の向きを整える
        if(isReverse)tempVector.negate();
        Point3f point = new Point3f();
        point.scale(electricFieldAssignValue.getLength(),tempVector);
        point.add(tempPoint);

        // A zero interpolated field normalises to NaN components, which appear in the point's text
        // form; returning here keeps the segments already added.
        if(point.toString().indexOf("NaN")!=-1){
        //点が発散した場合はここで流線を打ち切る
          return;
        }

        float[] color = cm.getRgb(getPotentialValue(electricFieldFile,point));

        // A copy, because tempPoint is also the stored end of the previous segment; sharing that
        // object would have createNode shift it by the offset twice.
        Point3f newPoint = new Point3f(tempPoint);
        float[] oldColor2 = new float[3];
        for(int ii=0 ; ii<3 ; ii++) oldColor2[ii]=oldColor[ii];
        points.add(newPoint);
        points.add(point);
        // The end colour array is stored again as the next segment's start colour, as the same
        // array.
        colors.add(oldColor);
        colors.add(color);
        tempPoint = point;
        oldColor = color;
      }else{
        // Leaving the grid ends the line and drops the segment pair this line stored most
        // recently, if any, and its two colours.
        if(i>0){
          points.remove(points.size()-1);
          points.remove(points.size()-1);
          colors.remove(colors.size()-1);
          colors.remove(colors.size()-1);
        }
        break;
      }
    }
  }

/*
 * 対象の点における流線の全体座標系の傾きを取得する
 */

  private Vector3f getVector(ElectricFieldFile electricFieldFile,Point3f point3f){

    // Each scan sets the cell's lower index one below the first grid coordinate greater than the
    // point; below the first coordinate this gives -1, and at or past the last the loop ends
    // without a match and leaves -1. For grid x 0, 1, 2, a point at 1.5 gives 1 and one at 2.0
    // gives -1.
    int index[] = {-1,-1,-1};
    //Nx*Ny*Nz点中の何番目であるかを調べる
    for(int i=0 ; i<electricFieldFile.xx.length ; i++){
      if(point3f.x < electricFieldFile.xx[i]){ index[0] = i-1; break; }
    }
    for(int i=0 ; i<electricFieldFile.yy.length ; i++){
      if(point3f.y < electricFieldFile.yy[i]){ index[1] = i-1; break; }
    }
    for(int i=0 ; i<electricFieldFile.zz.length ; i++){
      if(point3f.z < electricFieldFile.zz[i]){ index[2] = i-1; break; }
    }

    // Outside the grid there is no direction; getStreamLine treats null as the end of the line.
    if( index[0]<0 || index[1]<0 || index[2]<0) return null;

    float ix,iy,iz;
    ix = getInterpolateValue(index[0],index[1],index[2],
                             point3f,electricFieldFile.electricFieldX,electricFieldFile);
    iy = getInterpolateValue(index[0],index[1],index[2],
                             point3f,electricFieldFile.electricFieldY,electricFieldFile);
    iz = getInterpolateValue(index[0],index[1],index[2],
                             point3f,electricFieldFile.electricFieldZ,electricFieldFile);

    // Only the direction is kept; the step length comes from getLength() in getStreamLine.
    Vector3f vector3f = new Vector3f(ix,iy,iz);
    vector3f.normalize();
    return vector3f;
  }

  /**
   * Uses the same cell lookup as getVector but returns 0 outside the grid, so such points take
   * whatever colour the ColorMap gives 0.
   */
  private float getPotentialValue(ElectricFieldFile electricFieldFile,Point3f point3f){

    int index[] = {-1,-1,-1};

    for(int i=0 ; i<electricFieldFile.xx.length ; i++){
      if(point3f.x < electricFieldFile.xx[i]){ index[0] = i-1; break; }
    }
    for(int i=0 ; i<electricFieldFile.yy.length ; i++){
      if(point3f.y < electricFieldFile.yy[i]){ index[1] = i-1; break; }
    }
    for(int i=0 ; i<electricFieldFile.zz.length ; i++){
      if(point3f.z < electricFieldFile.zz[i]){ index[2] = i-1; break; }
    }

    if( index[0]<0 || index[1]<0 || index[2]<0) return 0;


    float value;
    value = getInterpolateValue(index[0],index[1],index[2],
                             point3f,electricFieldFile.potentialValue,electricFieldFile);
    return value;
  }

/*
全体座標系の点を用いた線形補間を行う
*/
  private float getInterpolateValue(int i,int j,int k,Point3f point,
                                    float[] value,ElectricFieldFile electricFieldFile){

    // Trilinear interpolation in cell (i,j,k): each corner value is weighted by the volume of the
    // box between the point and the opposite corner, so t[n] pairs with x[7-n]. The callers'
    // lookups keep i+1, j+1 and k+1 inside the grid.
    float[] t = new float[8];
    float[] x = new float[8];

    float x0,x1,y0,y1,z0,z1;
    x0 = electricFieldFile.xx[i]; x1 = electricFieldFile.xx[i+1];
    y0 = electricFieldFile.yy[j]; y1 = electricFieldFile.yy[j+1];
    z0 = electricFieldFile.zz[k]; z1 = electricFieldFile.zz[k+1];

    t[0] = (point.x-x0) * (point.y-y0) * (point.z-z0);
    t[1] = (x1-point.x) * (point.y-y0) * (point.z-z0);
    t[2] = (point.x-x0) * (point.y-y0) * (z1-point.z);
    t[3] = (x1-point.x) * (point.y-y0) * (z1-point.z);
    t[4] = (point.x-x0) * (y1-point.y) * (point.z-z0);
    t[5] = (x1-point.x) * (y1-point.y) * (point.z-z0);
    t[6] = (point.x-x0) * (y1-point.y) * (z1-point.z);
    t[7] = (x1-point.x) * (y1-point.y) * (z1-point.z);

    int nx,ny,nz;
    nx = electricFieldFile.nx;
    ny = electricFieldFile.ny;
    nz = electricFieldFile.nz;
    // Values are flattened with x varying fastest: node (i,j,k) sits at i + j*nx + k*nx*ny.
    x[0] = value[i+j*nx+k*nx*ny];
    x[1] = value[i+1+j*nx+k*nx*ny];
    x[2] = value[i+j*nx+(k+1)*nx*ny];
    x[3] = value[i+1+j*nx+(k+1)*nx*ny];
    x[4] = value[i+(j+1)*nx+k*nx*ny];
    x[5] = value[i+1+(j+1)*nx+k*nx*ny];
    x[6] = value[i+(j+1)*nx+(k+1)*nx*ny];
    x[7] = value[i+1+(j+1)*nx+(k+1)*nx*ny];

    float volume,interpolatedValue;
    volume = (x1-x0) * (y1-y0) * (z1-z0);
    interpolatedValue = 0;
    // At the cell centre every weight is one eighth of the volume, giving the mean of the eight
    // corners; at the low corner only t[7] is non-zero and the result is x[0].
    for(int n=0 ; n<8 ; n++){
      interpolatedValue += x[7-n]*t[n];
    }

    return interpolatedValue/volume;
  }



/*
電場等値面の透明度を変える
*/
  public void setTransparency(float transparency) {
    // Changes every isosurface this node built, since they share one attributes object.
    transparencyAttributes.setTransparency(transparency);
  }

  public void setShading(int shading) {
    // Affects only isosurfaces built by later createNode calls.
    this.shading = shading;
  }

  /**
   * 流線の向きを示す円錐を生成
   *
   */
  private TransformGroup createCone(Point3f point0,Point3f point1,float[] elem, float radius){
    // l is the direction from point1 to point0. The matrix maps l to (0, |l|, 0), so its inverse
    // turns the cone's Y axis along l; the fallbacks at zero keep it defined when l lies along z.
    float l0,l1,l2;
    l0 = point0.x-point1.x;
    l1 = point0.y-point1.y;
    l2 = point0.z-point1.z;
    float length = (float)Math.sqrt(l0*l0+l1*l1+l2*l2);
    float x = (float)Math.sqrt(l1*l1+l0*l0);
    float y = (float)Math.sqrt( x*x+l2*l2 );

    float r11,r12,r21,r22;
    if(x != 0.0){ r11 = l1/x; r12 = -l0/x;
    }else{ r11 = 1; r12 = 0; }
    if(y != 0.0){ r21 = x/y; r22 = l2/y;
    }else{ r21 = 1; r22 = 0; }

    Matrix4d m4d = new Matrix4d(r11,     r12,    0.0, 0.0,
                                (double)-r12*r21, (double)r11*r21, r22, 0.0,
                                (double)r12*r22, (double)-r11*r22, r21, 0.0,
                                0.0,      0.0,     0.0, 1.0 );
    Transform3D transform3d = new Transform3D(m4d);
    transform3d.invert();
    Vector3f vec = new Vector3f((point0.x-point1.x),(point0.y-point1.y),(point0.z-point1.z));
    vec.normalize();
    vec.scale(radius*1.5f);
    // The cone is 3*radius tall and centred on its own origin, so moving it 1.5*radius along the
    // direction puts its base at point0 and its tip beyond.
    transform3d.setTranslation(new Vector3d(point0.x+vec.x,point0.y+vec.y,point0.z+vec.z));
    TransformGroup transformGroup = new TransformGroup(transform3d);

    Cone cone=null;

    PolygonAttributes mPolygonAttributes = new PolygonAttributes();
    mPolygonAttributes.setPolygonMode(PolygonAttributes.POLYGON_FILL);

    Material mat = new Material();
    mat.setDiffuseColor(elem[0], elem[1], elem[2]);

    Appearance mAppearance = new Appearance();
    mAppearance.setPolygonAttributes(mPolygonAttributes);
      mAppearance.setMaterial(mat);
    cone = new Cone(radius*1.5f,radius*3,mAppearance);

    cone.setPickable(false);
    transformGroup.addChild(cone);
    return transformGroup;
  }

}
