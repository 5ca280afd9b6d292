/*
 * Builds a Java 3D group that holds isosurface meshes of one grid plus an optional wireframe
 * bounding box. The constructor creates the transparency, polygon and coloring attribute objects
 * once from resource strings and display preferences. Every mesh built later by this instance
 * shares those objects, so setTransparency changes all of them at once. createNode chooses from
 * the grid type which signed levels to extract and calls createIsosurfaecNode for each level; that
 * method runs MarchingCube, shifts the vertices by the CoordInfo center and picks a material or
 * per-vertex colors. setShading and setGaussianCubeFile only affect meshes built by later
 * createNode calls.
 */
package QuavoRia.Display;

import QuavoRia.QuavoRiaFile.GridFile;
import QuavoRia.Common.GaussianCubeFile;
import QuavoRia.Structure.CoordInfo;
import QuavoRia.Tool.MyResourceBundle;
import QuavoRia.Viewer.DisplayPreference;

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
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 *Viewerからの等値面の要求を処理するためのクラスです。
 */
public class Isosurface extends TransformGroup 
{
    //等値面を描画するためのTransparencyAttributesを保持します。
    private TransparencyAttributes transparencyAttributes;
    /**
     * Shared by every mesh. The cull face and the fill or line mode are fixed here in the
     * constructor.
     */
    private PolygonAttributes polygonAttributes;
    private ColoringAttributes coloringAttributes;
    /**
     * 0 keeps the normals produced by MarchingCube; any other value recomputes them with
     * NormalGenerator.
     */
    private int shading=0;
    /**
     * Handed to each new MarchingCube, but only when it is non-null.
     */
    private GaussianCubeFile gaussianCubeFile;


    /**
     *予め、等値面を描画するためのTransparencyAttributesなどを生成しておきます。
     */
    public Isosurface(int type)
    {
	//等値面を描画するためのTransparencyAttributesを生成しておきます。
	transparencyAttributes=new TransparencyAttributes();
	// ALLOW_VALUE_WRITE lets the transparency value be changed after the shapes are live, which
	// setTransparency and createNode rely on.
	transparencyAttributes.setCapability(TransparencyAttributes.ALLOW_VALUE_WRITE);
	// Only the exact string "Nice" selects NICEST; any other value falls back to SCREEN_DOOR.
	if(MyResourceBundle.getResourceString("Transparency").equals("Nice"))
	    transparencyAttributes.setTransparencyMode(TransparencyAttributes.NICEST);
	else
	    transparencyAttributes.setTransparencyMode(TransparencyAttributes.SCREEN_DOOR);

	//PolygonAttributessを有効にします。
	polygonAttributes = new PolygonAttributes();

	//カリングの設定をします。
	String cull=MyResourceBundle.getResourceString("Cull");
	// Any value other than "None" or "Front" culls back faces.
	if(cull.equals("None"))
	    polygonAttributes.setCullFace(PolygonAttributes.CULL_NONE);
	else if(cull.equals("Front"))
	    polygonAttributes.setCullFace(PolygonAttributes.CULL_FRONT);
	else
	    polygonAttributes.setCullFace(PolygonAttributes.CULL_BACK);
	//ポリゴンの描画モードを設定します。
	if(DisplayPreference.isPoligonLine)
	    polygonAttributes.setPolygonMode(PolygonAttributes.POLYGON_LINE);
	else
	    polygonAttributes.setPolygonMode(PolygonAttributes.POLYGON_FILL);
	//ポリゴンの表面と裏面で面を変えます。
	polygonAttributes.setBackFaceNormalFlip(true);

	//陰影表示にします。
	coloringAttributes = new ColoringAttributes();
	// Gouraud shading interpolates the lit colors across each triangle from its vertex normals.
	coloringAttributes.setShadeModel(ColoringAttributes.SHADE_GOURAUD);
    }


    /**
     *等値面を生成してAppearanceにセットします。
     */
    public TransformGroup createNode(GridFile aGridFile, IsosurfaceValue aIsosurfaceValue, CoordInfo aCoordInfo)
    {
	// Maps the percentage onto Java 3D's 0..1 range, e.g. 30 becomes 0.3. The attribute object is
	// shared, so surfaces already added by this instance change too.
	transparencyAttributes.setTransparency(aIsosurfaceValue.transparency/100f);

	//タイプ0,2,8の場合は、等値面の値の正の部分のみ表示します。
	if(aGridFile.type==0 || aGridFile.type==2
	   || aGridFile.type==8){
	    // Types 0, 2 and 8 extract only the level +value, colored with colorMinus. A null result
	    // means no triangles were found, and nothing is added.
	    Shape3D shape3D = createIsosurfaecNode(aGridFile, aIsosurfaceValue, aCoordInfo, aIsosurfaceValue.value, aIsosurfaceValue.colorMinus, 0);
	    if(shape3D != null) addChild(shape3D);
	}
	
	//タイプ3,10,14の場合は、等値面の値の正の部分と負の部分を表示します。
	else if(aGridFile.type==3 || aGridFile.type==10 || aGridFile.type==14){
	    //正の部分を描画します。
	    Shape3D shape3D = createIsosurfaecNode(aGridFile, aIsosurfaceValue, aCoordInfo, aIsosurfaceValue.value, aIsosurfaceValue.colorPlus, 0);
	    if(shape3D != null) addChild(shape3D);
	    //負の部分を描画します。
	    Shape3D shape3D1 = createIsosurfaecNode(aGridFile, aIsosurfaceValue, aCoordInfo, -aIsosurfaceValue.value, aIsosurfaceValue.colorMinus, 0);
	    if(shape3D1 != null) addChild(shape3D1);
	}

	//タイプ1,9の場合は、等値面の値の正と負の両方を同じ色で描画します。
	else if(aGridFile.type==1 || aGridFile.type==9){
	    //正の部分を描画します。
	    Shape3D shape3D = createIsosurfaecNode(aGridFile, aIsosurfaceValue, aCoordInfo, aIsosurfaceValue.value, aIsosurfaceValue.colorMinus, 1);
	    // For types 1 and 9 the color passed here is replaced inside createIsosurfaecNode by a
	    // color-map lookup of the level, so +value and -value can differ in color. nTriangle is 1
	    // for both calls.
	    if(shape3D != null) addChild(shape3D);
	    //負の部分を描画します。
	    Shape3D shape3D2 = createIsosurfaecNode(aGridFile, aIsosurfaceValue, aCoordInfo, -aIsosurfaceValue.value, aIsosurfaceValue.colorMinus, 1);
	    if(shape3D2 != null) addChild(shape3D2);
	}

	//境界の表示
	if(aIsosurfaceValue.boundingBox){
	    Color3f boundingBoxColor=aIsosurfaceValue.bboxColor;

	    // 24 vertices: 12 box edges, each needing two endpoints.
	    LineArray lArray = new LineArray(24, LineArray.COORDINATES|LineArray.COLOR_3);		
	    Point3f[] edge=new Point3f[8];
	    Point3f center=new Point3f(aCoordInfo.xcenter, aCoordInfo.ycenter, aCoordInfo.zcenter);
	    
	    // minX, minY and minZ are the last indices (n-1). maxX and maxY serve as strides into the
	    // flattened arrays, where index = k*nx*ny + j*nx + i. For example, with nx=ny=10 the
	    // corner (9,9,0) is 0+90+9=99.
	    int minX=aGridFile.nx-1;
	    int minY=aGridFile.ny-1;
	    int minZ=aGridFile.nz-1;
	    int maxX=aGridFile.nx;
	    int maxY=aGridFile.ny;
	    int maxZ=aGridFile.nz;
	    // Types other than 0, 1, 2 and 3 read corners from the per-point x/y/z arrays. Those four
	    // types use the per-axis arrays xx, yy and zz.
	    if(aGridFile.type!=0 && aGridFile.type!=2
	       && aGridFile.type!=1 && aGridFile.type!=3){
		edge[0]= new Point3f(aGridFile.x[0*maxX*maxY+0*maxX+0],aGridFile.y[0*maxX*maxY+0*maxX+0],aGridFile.z[0*maxX*maxY+0*maxX+0]);
		edge[1]= new Point3f(aGridFile.x[0*maxX*maxY+0*maxX+minX],aGridFile.y[0*maxX*maxY+0*maxX+minX],aGridFile.z[0*maxX*maxY+0*maxX+minX]);
		edge[2]= new Point3f(aGridFile.x[0*maxX*maxY+minY*maxX+minX],aGridFile.y[0*maxX*maxY+minY*maxX+minX],aGridFile.z[0*maxX*maxY+minY*maxX+minX]);
		edge[3]= new Point3f(aGridFile.x[0*maxX*maxY+minY*maxX+0],aGridFile.y[0*maxX*maxY+minY*maxX+0],aGridFile.z[0*maxX*maxY+minY*maxX+0]);
		edge[4]= new Point3f(aGridFile.x[minZ*maxX*maxY+0*maxX+0],aGridFile.y[minZ*maxX*maxY+0*maxX+0],aGridFile.z[minZ*maxX*maxY+0*maxX+0]);
		edge[5]= new Point3f(aGridFile.x[minZ*maxX*maxY+0*maxX+minX],aGridFile.y[minZ*maxX*maxY+0*maxX+minX],aGridFile.z[minZ*maxX*maxY+0*maxX+minX]);
		edge[6]= new Point3f(aGridFile.x[minZ*maxX*maxY+minY*maxX+minX],aGridFile.y[minZ*maxX*maxY+minY*maxX+minX],aGridFile.z[minZ*maxX*maxY+minY*maxX+minX]);
		edge[7]= new Point3f(aGridFile.x[minZ*maxX*maxY+minY*maxX+0],aGridFile.y[minZ*maxX*maxY+minY*maxX+0],aGridFile.z[minZ*maxX*maxY+minY*maxX+0]);
	    } else{
		edge[0]= new Point3f(aGridFile.xx[0],aGridFile.yy[0],aGridFile.zz[0]);
		edge[1]= new Point3f(aGridFile.xx[minX],aGridFile.yy[0],aGridFile.zz[0]);
		edge[2]= new Point3f(aGridFile.xx[minX],aGridFile.yy[minY],aGridFile.zz[0]);
		edge[3]= new Point3f(aGridFile.xx[0],aGridFile.yy[minY],aGridFile.zz[0]);
		edge[4]= new Point3f(aGridFile.xx[0],aGridFile.yy[0],aGridFile.zz[minZ]);
		edge[5]= new Point3f(aGridFile.xx[minX],aGridFile.yy[0],aGridFile.zz[minZ]);
		edge[6]= new Point3f(aGridFile.xx[minX],aGridFile.yy[minY],aGridFile.zz[minZ]);
		edge[7]= new Point3f(aGridFile.xx[0],aGridFile.yy[minY],aGridFile.zz[minZ]);
	    }

	    // The surface vertices are shifted by the same center, so the box stays aligned with them.
	    for(int i=0;i<8;i++){
		edge[i].sub(center);
	    }	    

	    // Coordinates 0–7 trace the k=0 face as a closed loop of corners 0-1-2-3.
	    lArray.setCoordinate(0, edge[0]);
	    lArray.setCoordinate(1, edge[1]);
	    lArray.setCoordinate(2, edge[1]);
	    lArray.setCoordinate(3, edge[2]);
	    lArray.setCoordinate(4, edge[2]);
	    lArray.setCoordinate(5, edge[3]);
	    lArray.setCoordinate(6, edge[3]);
	    lArray.setCoordinate(7, edge[0]);
	    
	    // Coordinates 8–15 trace the k=last face (corners 4-5-6-7) the same way.
	    lArray.setCoordinate(8, edge[4]);
	    lArray.setCoordinate(9, edge[5]);
	    lArray.setCoordinate(10, edge[5]);
	    lArray.setCoordinate(11, edge[6]);
	    lArray.setCoordinate(12, edge[6]);
	    lArray.setCoordinate(13, edge[7]);
	    lArray.setCoordinate(14, edge[7]);
	    lArray.setCoordinate(15, edge[4]);

	    // The last four pairs are the vertical edges joining matching corners of the two faces.
	    lArray.setCoordinate(16, edge[2]);
	    lArray.setCoordinate(17, edge[6]);
	    
	    lArray.setCoordinate(18, edge[1]);
	    lArray.setCoordinate(19, edge[5]);

	    lArray.setCoordinate(20, edge[3]);
	    lArray.setCoordinate(21, edge[7]);
	    
	    lArray.setCoordinate(22, edge[0]);
	    lArray.setCoordinate(23, edge[4]);	    

	    // COLOR_3 was requested, so every vertex needs a color.
	    for(int i=0;i<24;i++){
		lArray.setColor(i, boundingBoxColor);
	    }

	    Appearance appearance=new Appearance();
	    // Width 2, solid pattern, antialiasing on.
	    appearance.setLineAttributes(new LineAttributes(2.0f, LineAttributes.PATTERN_SOLID, true));
	    Shape3D shape = new Shape3D(lArray, appearance);
	    shape.setPickable(false);
	    addChild(shape);
	}


	// Returns this group itself, so every call adds more children to the same node.
	return this;
    }
    
    

    /**
     *等値面を生成するメソッドです。
     */    
    private Shape3D createIsosurfaecNode(GridFile aGridFile, IsosurfaceValue aIsosurfaceValue, CoordInfo aCoordInfo, float value, Color3f color, int nTriangle){
	float[] x=aGridFile.x;
	float[] y=aGridFile.y;
	float[] z=aGridFile.z;
	int nx=aGridFile.nx;
	int ny=aGridFile.ny;
	int nz=aGridFile.nz;
	float[] grid;
	// A non-empty density array is used; otherwise the surface is extracted from the potential
	// values.
	if(aGridFile.densityValue.length!=0)
	    grid=aGridFile.densityValue;
	else
	    grid=aGridFile.potentialValue;

	//原点シフトの準備をします。
	Point3f shiftPoint=new Point3f(aCoordInfo.xcenter, aCoordInfo.ycenter, aCoordInfo.zcenter);

	//等値面を求めるための補助データです。
	Vector point,normal;
	// MarchingCube fills these with one Point3f and one Vector3f per vertex. TriangleArray later
	// reads each consecutive three vertices as one triangle.
	point=new Vector();
	normal=new Vector();

	//等値面を求めます。
	MarchingCube mcube = new MarchingCube();
	if(gaussianCubeFile != null){
	    mcube.setGaussianCubeFile(gaussianCubeFile);
	}

	mcube.create_isosurf(x, y, z, nx, ny, nz, grid, value, point, normal, nTriangle);
	// No vertices at this level: the callers skip a null result.
	if(point.size()==0){
	    return null;
	}
		    
	//補助データから必要なデータを抜き出します。
	Point3f[] vertex=new Point3f[point.size()];
	// normalVec is indexed by point index below, so both vectors must have the same length.
	Vector3f[] normalVec=new Vector3f[normal.size()];
	for(int i=0;i<point.size();i++){
	    vertex[i]=(Point3f)point.get(i);
	    //原点シフトします。
	    vertex[i].sub(shiftPoint);
	    normalVec[i]=(Vector3f)normal.get(i);
	}
	
	Appearance ap = new Appearance();
        ap.setCapability(11);
	// The attribute objects are shared with every other surface from this instance.
	ap.setTransparencyAttributes(transparencyAttributes);
	ap.setPolygonAttributes(polygonAttributes);
	ap.setColoringAttributes(coloringAttributes);
	TriangleArray tri;

	//タイプ2は、ポテンシャルの値によって表面の色が変わります。
	if(aGridFile.type==2){
        // For type 2 the color comes per vertex from the potential; the material adds a grey
        // ambient term and no specular highlight.
        Material m = new Material();
        m.setShininess(128.0f);
        m.setAmbientColor(new Color3f(0.2f, 0.2f, 0.2f));
        m.setSpecularColor(new Color3f(0.0f, 0.0f, 0.0f));		
	    ap.setMaterial(m);
	    tri = new TriangleArray(vertex.length, TriangleArray.COORDINATES
				    | TriangleArray.COLOR_3 
				    | TriangleArray.NORMALS);
	    ColorMap cmap = new ColorMap(aIsosurfaceValue.minValue, aIsosurfaceValue.maxValue, aIsosurfaceValue.potentialColor);
	    // Each vertex finds, per axis, the first grid node whose center-shifted coordinate is not
	    // below it. If none is found the index stays 0.
	    for(int i=0;i<vertex.length;i++){
		int ninside[]=new int[3];
		int direction=0;
		for(int j=0;j<aGridFile.nx;j++){
		    if(vertex[i].x<=aGridFile.xx[j]-aCoordInfo.xcenter){
			ninside[0]=j;
			// direction records an axis on which the vertex lies more than 1e-7 away from a node.
			// It stays 0 unless y or z is off-node, and a later axis overrides an earlier one.
			if(Math.abs(vertex[i].x-(aGridFile.xx[j]-aCoordInfo.xcenter))>1e-7f)
			    direction=0;
			break;
		    }
		}
		for(int j=0;j<aGridFile.ny;j++){
		    if(vertex[i].y<=aGridFile.yy[j]-aCoordInfo.ycenter){
			ninside[1]=j;
			if(Math.abs(vertex[i].y-(aGridFile.yy[j]-aCoordInfo.ycenter))>1e-7f)
			    direction=1;
			break;
		    }
		}
		for(int j=0;j<aGridFile.nz;j++){
		    if(vertex[i].z<=aGridFile.zz[j]-aCoordInfo.zcenter){
			ninside[2]=j;
			if(Math.abs(vertex[i].z-(aGridFile.zz[j]-aCoordInfo.zcenter))>1e-7f)
			    direction=2;
			break;
		    }
		}
		//等値面の頂点はグリッド上に存在するので、線形補間を行って等値面の値に対するポテンシャルの値を求めます。
		float potential=0.0f;
		if(direction==0){
		    // Linear interpolation along that axis: p = p0 + (p1 - p0) * (v - x0) / (x1 - x0). For
		    // example, x0=0, x1=1, p0=2, p1=4, v=0.25 gives 2.5. potentialValue is read here even
		    // when the surface came from the density values.
		    potential=(aGridFile.potentialValue[ninside[0]+ninside[1]*nx+ninside[2]*nx*ny]-aGridFile.potentialValue[(ninside[0]-1)+ninside[1]*nx+ninside[2]*nx*ny])*(vertex[i].x-(aGridFile.xx[ninside[0]-1]-aCoordInfo.xcenter))/(aGridFile.xx[ninside[0]]-aGridFile.xx[ninside[0]-1])+aGridFile.potentialValue[(ninside[0]-1)+ninside[1]*nx+ninside[2]*nx*ny];
		}else if(direction==1)
		    potential=(aGridFile.potentialValue[ninside[0]+ninside[1]*nx+ninside[2]*nx*ny]-aGridFile.potentialValue[ninside[0]+(ninside[1]-1)*nx+ninside[2]*nx*ny])*(vertex[i].y-(aGridFile.yy[ninside[1]-1]-aCoordInfo.ycenter))/(aGridFile.yy[ninside[1]]-aGridFile.yy[ninside[1]-1])+aGridFile.potentialValue[ninside[0]+(ninside[1]-1)*nx+ninside[2]*nx*ny];
		else
		    potential=(aGridFile.potentialValue[ninside[0]+ninside[1]*nx+ninside[2]*nx*ny]-aGridFile.potentialValue[ninside[0]+ninside[1]*nx+(ninside[2]-1)*nx*ny])*(vertex[i].z-(aGridFile.zz[ninside[2]-1]-aCoordInfo.zcenter))/(aGridFile.zz[ninside[2]]-aGridFile.zz[ninside[2]-1])+aGridFile.potentialValue[ninside[0]+ninside[1]*nx+(ninside[2]-1)*nx*ny];
	
		// The color map spans minValue..maxValue of the isosurface parameters.
		tri.setColors(i, cmap.getRgb(potential));	
	    }
	}else{
	    // Types 1 and 9 get one uniform color, looked up in the color map at the level itself.
	    if(aGridFile.type==1 || aGridFile.type==9){
		ColorMap cmap = new ColorMap(aIsosurfaceValue.minValue, aIsosurfaceValue.maxValue, aIsosurfaceValue.potentialColor);	
		color=new Color3f(cmap.getRgb(value));
	    }else{
		//一色問題の対処
		if(aGridFile.type==0 || aGridFile.type==8){
		    // For types 0 and 8, a false userOrValueColor replaces the caller's color with a
		    // lookup at the level. Otherwise the given color stays.
		    if(!aIsosurfaceValue.userOrValueColor){
		    	ColorMap cmap = new ColorMap(aIsosurfaceValue.minValue, aIsosurfaceValue.maxValue, 1, 2);	
		    	color=new Color3f(cmap.getRgb(value));
		    }
		}
	    }
	    Material m = new Material();
	    m.setShininess(128.0f);
	    // Diffuse and specular both use the surface color.
	    m.setSpecularColor(color);
	   
	    m.setDiffuseColor(color);
	    m.setAmbientColor(new Color3f(0.2f, 0.2f, 0.2f));		
	    ap.setMaterial(m);	    

            //頂点のみを登録します。
	    tri = new TriangleArray(vertex.length, TriangleArray.COORDINATES
				    | TriangleArray.NORMALS);
	}

	Shape3D shape;

	// shading 0 uses the MarchingCube normals as they are.
	if(shading==0){
	    //データを登録します。			
	    tri.setCoordinates(0, vertex);
	    tri.setNormals(0, normalVec);
	    shape = new Shape3D(tri, ap);
	}else{
	    // tri still receives coordinates and normals here, because the normal-line display below
	    // reads them from tri.
	    tri.setCoordinates(0, vertex);
	    tri.setNormals(0, normalVec);
	    GeometryInfo gi = new GeometryInfo(GeometryInfo.TRIANGLE_ARRAY);
	    gi.setCoordinates(vertex);
	    if(aGridFile.type==2){
		Color3f[] colors=new Color3f[vertex.length];
		for(int i=0;i<colors.length;i++){
		    colors[i]=new Color3f();
		}
		// getColors copies into existing objects, which is why the array is filled with new
		// Color3f first. The copied per-vertex colors let the generated geometry keep the type-2
		// coloring.
		tri.getColors(0, colors);
		gi.setColors(colors);
	    }
	    NormalGenerator ng = new NormalGenerator();
	    // Recomputes the normals from the triangle coordinates. The shape then uses the generated
	    // geometry instead of tri.
	    ng.generateNormals(gi);
	    GeometryArray ga = gi.getGeometryArray();
	    shape = new Shape3D(ga, ap);
	}
	
	//ピックされないようにします。
	shape.setPickable(false);
	//法線の描画
	if(DisplayPreference.isNormalLine){
	    // The lines show the MarchingCube normals at half length. They are added straight to this
	    // group, not to the returned shape.
	    NormalRender nrender=new NormalRender(tri, 0.5f);
	    Shape3D normal_line=new Shape3D(nrender.getLineArray());
	    addChild(normal_line);
	    normal_line.setPickable(false);
	}

	return shape;
    }

    /**
     *等値面の透過率を新しく設定します。
     */
    public void setTransparency(float transparency)
    {
	// Takes a 0..1 value directly, unlike createNode, which divides a percentage by 100. This
	// affects every surface sharing the attributes.
	transparencyAttributes.setTransparency(transparency);
    }


    /**
     *等値面のシェーディングを変更します。
     */
    public void setShading(int shading){
	// Read only by createIsosurfaecNode, so it applies to meshes built after this call.
	this.shading=shading;
    }

    /**
     *ガウシアンキューブファイルを保持します。
     */
    public void setGaussianCubeFile(GaussianCubeFile gaussianCubeFile)
    {
	this.gaussianCubeFile=gaussianCubeFile;
    }

}
