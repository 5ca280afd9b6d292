/*
 * Builds a triangle mesh of the isosurface of a scalar field sampled on a dim0×dim1×dim2 grid,
 * where every per-point array uses the linear index x + y*dim0 + z*dim01. create_isosurf walks the
 * grid one layer of cubes at a time through read1plane. read1plane classifies each cube with
 * getpcode against a 256-entry table of packed pattern codes, places crossing points and gradient
 * normals on the cut edges with find_offset and the interpolation helpers, and emits triangles
 * through addPolygon. Crossings are kept in per-plane edge arrays (f, m, b) so that later cubes
 * and the next layer can copy them, and create_isosurf swaps these arrays between layers. All
 * working state lives in instance fields that each call rebuilds.
 */
package QuavoRia.Display;

import QuavoRia.Common.GaussianCubeFile;

import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * The class create polygons for isosurface
 */
public class MarchingCube{

  /**
   * Passed to create_isosurf as logOrLinear; LOG selects CrossPoint for every interpolation and
   * any other value selects CrossPointLinear.
   */
  public static final int LOG = 0;
  public static final int LINEAR = 1;

  // edge triples of the polygons for each of the 14 basic patterns
  private static final byte[][] PLYEDGES1 = {{1,3,6}};
  /**
   * In all these triples the numbers are base-pattern edge positions 0..11, not real cube edges;
   * addPolygon maps each one through the per-cube index array that read1plane fills for the
   * orientation of the current cube.
   */
  private static final byte[][] PLYEDGES2 = {{1,2,6},{2,6,7}};
  private static final byte[][] PLYEDGES3 = {{1,3,6},{0,2,5}};
  private static final byte[][] PLYEDGES4 = {{1,3,6},{5,8,10}};
  private static final byte[][] PLYEDGES5 = {{2,6,9},{2,3,6},{2,9,10}};
  private static final byte[][] PLYEDGES6 = {{5,8,10},{1,2,6},{2,6,7}};
  private static final byte[][] PLYEDGES7 = {{0,1,4},{5,8,10},{2,3,7}};
  private static final byte[][] PLYEDGES8 = {{1,9,10},{1,2,10}};
  private static final byte[][] PLYEDGES9 = {{1,4,8},{1,3,8},{3,8,10},{3,7,10}};
  private static final byte[][] PLYEDGES10 = {{0,4,6},{0,3,6},{5,8,11},{5,7,11}}; 	
  private static final byte[][] PLYEDGES11 = {{1,3,9},{5,8,9},{3,5,9},{3,5,7}};
  private static final byte[][] PLYEDGES12 = {{0,1,4},{2,6,9},{2,9,10},{2,3,6}};
  private static final byte[][] PLYEDGES13 = {{4,8,9},{1,3,6},{0,2,5},{7,10,11}};
  private static final byte[][] PLYEDGES14 = {{3,4,6},{3,4,10},{4,8,10},{2,3,10}};
	
  /**
   * One table slot per 8-bit corner mask, one bit per cube corner.
   */
  private static final int PATNO = 256;

  // sizes of the polygon lists
  private static final int PlyNo1  = PLYEDGES1.length;
  /**
   * Triangle counts per pattern; read1plane casts them to byte, which holds since no list has more
   * than four triples.
   */
  private static final int PlyNo2  = PLYEDGES2.length;
  private static final int PlyNo3  = PLYEDGES3.length;
  private static final int PlyNo4  = PLYEDGES4.length;
  private static final int PlyNo5  = PLYEDGES5.length;
  private static final int PlyNo6  = PLYEDGES6.length;
  private static final int PlyNo7  = PLYEDGES7.length;
  private static final int PlyNo8  = PLYEDGES8.length;
  private static final int PlyNo9  = PLYEDGES9.length;
  private static final int PlyNo10 = PLYEDGES10.length;
  private static final int PlyNo11 = PLYEDGES11.length;
  private static final int PlyNo12 = PLYEDGES12.length;
  private static final int PlyNo13 = PLYEDGES13.length;
  private static final int PlyNo14 = PLYEDGES14.length;

  // defines table of crossed edges of the 14 basic configurations
  // a bit set to on indicates a crossing
  private static final int[] CROSSEDGE = {0,74,198,111,1386,1612,1510,1471,1542,1434,2553,938,1631,4095,1372};

  // edge index for a pair of cube vertices, -1 if the vertices share no edge
  private static final int[][] EDGETABLE = 
  {{-1, 0, 1,-1, 4,-1,-1,-1},
   { 0,-1,-1, 2,-1, 5,-1,-1},
   { 1,-1,-1, 3,-1,-1, 6,-1},    
   {-1, 2, 3,-1,-1,-1,-1, 7},
   { 4,-1,-1,-1,-1, 8, 9,-1},
   {-1, 5,-1,-1, 8,-1,-1,10},
   {-1,-1, 6,-1, 9,-1,-1,11},
   {-1,-1,-1, 7,-1,10,11,-1}};

  // vertex pairs of the twelve cube edges
  private static final int[][] UEDGETABLE = {{0,1},{0,2},{1,3},{2,3},{0,4},{1,5},{2,6},{3,7},{4,5},{4,6},{5,7},{6,7}};

  // pattern entries: {corner bit mask, packed pattern code}
  private static int[][] PAT0 = {{0,16434824}};
  /**
   * In every pair the first value is the corner mask used as the pattab index. In the second
   * value, bits 24 to 29 hold the base pattern number, and the low 24 bits hold eight 3-bit
   * fields, read by EXTRACT, that map each base-pattern corner to a real corner of the cube.
   */
  private static int[][] PAT1 = {{4,33212040},{1,30659609},{2,32451168},{8,29254338},{16,22671629},{32,23400308},{128,21765605},{64,24958340}};
  private static int[][] PAT2 = {{12,49989256},{68,41735556},{192,38542821},{136,46796521},{5,47436825},{10,46031554},{160,43527115},{80,49650960},
  {3,40624684},{34,49228384},{48,35760958},{17,39448845}};
  private static int[][] PAT3 = {{6,66766472},{9,64214041},{40,63573737},{130,54740605},{65,58512772},{20,53407910},{96,56954740},{144,55320037},
  {18,56226061},{33,57401900},{132,58891451},{72,61902746}};
  private static int[][] PAT4 = {{36,83543688},{24,80350953},{129,72097253},{66,75289988}};
  private static int[][] PAT5 = {{200,100320904},{140,92067204},{76,88874469},{196,97128169},{11,86962342},{14,90956332},{13,88295037}, {7,84301047},
  {138,90509172},{42,87312342},{162,96363202},{168,99560032},{21,84457903},{81,92445883},{84,97768473},{69,89780493},
  {19,85025631},{49,93810771},{50,94877746},{35,86092606},{208,98384193},{112,93858763},{176,95457178},{224,99982608}}; 
  private static int[][] PAT6 = {{44,117098120},{70,108844420},{193,105651685},{152,113905385},{161,110635979},{38,101802847},{74,105072253},{133,114545689},
  {67,110587987},{88,116759824},{56,102869822},{145,111654962},{28,101078263},{100,109223099},{194,112234394},{137,104089558},
  {164,107286388},{37,103739558},{131,107733548},{82,101235119},{52,115161409},{25,106557709},{98,116337248},{26,113140418}};
  private static int[][] PAT7 = {{41,133875336},{146,130682601},{134,129011610},{104,126000315},{148,117855479},{73,120866774}, {97,133114464},{22,125621636}};
  private static int[][] PAT8 = {{204,150652552},{15,141287980},{51,136424254},{240,145788826},{170,140840820},{85,140112141}};
  private static int[][] PAT9 = {{212,167429768},{232,159176068},{142,155983333},{77,164237033},{113,162566042},{178,154421206},{43,151409911},{23,159554747}};
  private static int[][] PAT10 = {{165,184206984},{90,175953284},{102,179343258},{195,171198422},{153,168187127},{60,176331963}};
  private static int[][] PAT11 = {{228,200984200},{202,192730500},{141,189537765},{92,197791465},{114,196120474},{163,187975638}, {27,184964343},{53,193109179},
  {46,191172468},{71,185121199},{209,194522059},{184,197026498}};
  private static int[][] PAT12 = {{201,217761416},{156,209507716},{108,206314981},{198,214568681},{86,215208985},{101,207221005},{149,201898415}, {89,209886395},
  {30,208396844},{45,205735549},{135,201741559},{75,204402854},{169,217000544},{154,207949684},{106,204752854},{166,213803714},
  {210,215824705},{120,211299275},{180,212897690},{225,217423120},{57,211251283},{54,212318258},{99,203533118},{147,202466143}};
  private static int[][] PAT13 = {{150,234538632},{105,226284932}};
  private static int[][] PAT14 = {{216,251315848},{172,243062148},{78,239869413},{197,248123113},{58,238307286},{39,235295991},{83,243440827}, {177,246452122},
  {139,237957286},{226,250977552},{29,235452847},{116,244853707}}; 

  // edge bits that are already computed by the neighbouring cubes
  private static final int XTRACED = 594;
  /**
   * These masks are ORed into the traced mask in read1plane; a set bit n makes edge n be copied
   * from the plane arrays instead of being interpolated again. XTRACED is added for every cube
   * after the first in a row, YTRACED for every row after the first.
   */
  private static final int YTRACED = 305;
  private static final int ZTRACED = 15;

	// storage for intermediate variables

	// pattern code for each corner bit mask
	private int[] pattab = new int[PATNO];

	// number of gridpoints
	private int dim0,dim1,dim2;

	/**
	 * dim01 is the number of grid points in one z plane and dim012 the total, so point (x,y,z)
	 * sits at x + y*dim0 + z*dim01.
	 */
	private int dim01,dim012,dim_01;


	/**
	 * Grid point coordinates, indexed by the same linear index as the field values; find_offset
	 * reads them at a corner's index.
	 */
	private float xp[],yp[],zp[];
	/**
	 * Edge slots of one z plane, stored row by row: each row y holds dim0-1 x-direction edges and
	 * then dim0 y-direction edges, so row y starts at y*(2*dim0-1). Example with dim0 = 4: the
	 * x-edge at x = 2, y = 1 is slot 9, and the y-edge at x = 0, y = 1 is slot 10.
	 */
	private Point3f[] b0;	/* crossings at bottom plane */
	private Point3f[] f0;	/* crossings at front plane */
	/**
	 * One slot per grid point of a plane, holding the crossing on the vertical edge that rises
	 * from that point.
	 */
	private Point3f[] m0;       /* crossings at middle plane */

	/**
	 * Working references: f holds crossings of the lower plane of the current layer (cube edges 0
	 * to 3), b those of the upper plane (edges 8 to 11), and m those of the vertical edges (4 to
	 * 7). Only f and b, with their normals, are swapped between layers.
	 */
	private Point3f[] b;
	private Point3f[] f;
	private Point3f[] m;
	private Point3f[] tbf;

	private Vector3f[] b0n;	/* normal vectors at bottom plane */
	private Vector3f[] f0n;	/* normal vectors at front plane */
	private Vector3f[] m0n;   /* normal vectors at middle plane */

	private Vector3f[] bn;
	private Vector3f[] fn;
	private Vector3f[] mn;
	private Vector3f[] tbfn;

	/**
	 * Number of cubes per base pattern number seen during the last create_isosurf call.
	 */
	private int[] pno = new int[15];

	private int xtraced, ytraced, ztraced;
	private int traced;

  private int logOrLinear;

  /**
   * Set by every getpcode call: true when the corner mask had more than four corners at or above
   * the cutoff and was complemented.
   */
  private boolean hanten;

	/**
	 * Stays null unless setGaussianCubeFile is called; when set, interpolateNormal maps normals
	 * through its step vectors.
	 */
	private GaussianCubeFile gaussianCubeFile;

  public MarchingCube(){}       

  // Builds the triangles of the isosurface of bin_in at the value cutoff,
  // appending the vertices to points and the vertex normals to normals.
	public void create_isosurf(float[] xp, float[] yp, float[] zp, int dim0, int dim1, int dim2, float[] bin_in,
							   float cutoff, Vector points,Vector normals, int logOrLinear){

    this.logOrLinear = logOrLinear;

		// The pattern table is rebuilt on each call, before any cube is classified.
		init_pattab();

		this.dim0 = dim0; this.dim1 = dim1; this.dim2 = dim2;

		// Example: a 10×20×30 grid gives dim01 = 200 and dim012 = 6000.
		dim01 = this.dim0 * this.dim1; 
		dim012 = dim01 * this.dim2;
  
		// Each plane has (dim0-1)*dim1 x-edges and dim0*(dim1-1) y-edges, which sum to
		// 2*dim01-dim0-dim1; dim0 = dim1 = 3 gives 12 slots. Every slot gets its own object
		// because later code copies into the slots field by field.
		try{
			// Creates  a grid of b,f,m 
			// 
			b0 = new Point3f[2*dim01 - this.dim0 - this.dim1];
			for(int i = 0; i < b0.length; i++){
				b0[i] = new Point3f();
			}
			f0 = new Point3f[2*dim01 - this.dim0 - this.dim1];
			for(int i = 0; i < f0.length; i++){
				f0[i] = new Point3f();
			}
			m0 = new Point3f[dim01];
			for(int i = 0; i < m0.length; i++){
				m0[i] = new Point3f();
			}
			b0n = new Vector3f[2*dim01 - this.dim0 - this.dim1];
			for(int i = 0; i < b0n.length; i++){
				b0n[i] = new Vector3f();
			}
			f0n = new Vector3f[2*dim01 - this.dim0 - this.dim1];
			for(int i = 0; i < f0n.length; i++){
				f0n[i] = new Vector3f();
			}
			m0n = new Vector3f[dim01];
			for(int i = 0; i < m0n.length; i++){
				m0n[i] = new Vector3f();
			}
		}catch(Exception e){

      // If building the arrays throws an exception, the method reports it and returns without
      // adding anything to points or normals.
      System.err.println("MarchingCube/create_isosurf: "+e);
      return;
    }

    this.xp = xp;
    this.yp = yp;
    this.zp = zp;

    // Per-pattern counters start at zero for every call.
    for(int i = 0; i < 15; i++){
			pno[i] = 0;
    } 
 
    int plane = 0;
    b = b0; m = m0; f = f0;
    bn = b0n; mn = m0n; fn = f0n;
    int tmp;
    // One pass per layer of cubes, dim2-1 passes in all, so a grid with dim2 below 2 yields no
    // triangles. The value passed as om is i*dim01, the linear index where the layer's lower plane
    // starts.
    for(int i = 0; i < this.dim2-1; i++){
      tmp = plane; plane = plane + dim01;
      read1plane(bin_in,cutoff,tmp,i,points,normals);

      //shift planes
      tbf = f; f = b; b = tbf; 
      // The upper-plane crossings just stored in b lie on the grid plane that is the lower plane
      // of the next layer, so b becomes f, and the old f buffer becomes b and is overwritten. m is
      // not swapped, since vertical edges belong to one layer only.
      tbfn = fn; fn = bn; bn = tbfn; 
    }
  }

  /**
   * Processes one layer of cubes whose lower plane starts at linear index om and whose z index is
   * L, appending triangles to points and normals. Row i runs over y with sf = i*dim0 and sm =
   * (i+1)*dim0 as row offsets, and j runs over x.
   */
  private void read1plane(float[] bin_in, float cutoff, int om, int L, 
													Vector points, Vector normals){

		// intdexes[k] is the real cube edge that base-pattern edge k lands on for the current
		// cube; addPolygon and the ambiguous-face step read it.
		int[] intdexes = new int[12];

		Point3f tp1 = new Point3f();
		Point3f tp2 = new Point3f();
		Vector3f nm1 = new Vector3f();
		Vector3f nm2 = new Vector3f();

    int sf = 0;
    int sm = 0;

		// Crossing point and normal for each real edge of the current cube, indexed by real edge
		// number.
		Point3f[] vbf = new Point3f[12];
		Vector3f[] vbfn = new Vector3f[vbf.length];
		for(int i = 0; i < vbf.length; i++){
			vbf[i] = new Point3f();
			vbfn[i] = new Vector3f();
		}

		int ztraced,traced;

    // traced restarts from this mask at the beginning of every row, so the first cube of a row
    // copies only the edges this field marks.
    ztraced = this.ztraced;

		for(int i = 0; i < this.dim1-1; i++){
			sf = sm; sm += this.dim0;
			int vertex;

			traced = ztraced;
			for(int j = 0; j < this.dim0-1; j++){
				vertex = getpcode(bin_in,om,sf,j,cutoff);
				// Bits 24 to 29 of the code give the base pattern number.
				int pno_line = (vertex >> 24) & 0x3f; 
				pno[pno_line]++;

        int combit;
        // Numbers above 14 have no crossing or triangle tables.
        if(pno_line > 14){
          System.out.println("error ");
        }else if((combit = CROSSEDGE[pno_line]) != 0){        // one of the 14 base patterns 
					// Bit k of combit says base edge k is cut; combit is shifted right once per
					// edge, so bit 0 always refers to the current k.
					for(int k = 0; k < 12; k++){ 
						if((combit & 0x01) == 1){
              // The two base corners of edge k are mapped to real corners through the 3-bit fields
              // of the code, and EDGETABLE turns that real corner pair into a real edge number.
              int vertex1 = EXTRACT(vertex,(int) UEDGETABLE[k][0]);
              int vertex2 = EXTRACT(vertex,(int) UEDGETABLE[k][1]);
              int indx = EDGETABLE[vertex1][vertex2];
							intdexes[k] = indx;

							// reuse a crossing already computed by a neighbouring cube
							if(EXTRACT1(traced,indx) != 0){
								switch(indx){
								case 0: // 0,1    
									// Slot sf+sf-i+j equals i*(2*dim0-1)+j, the x-edge at (j, i)
									// in the layout described at b0; adding dim0-1 reaches the
									// y-edge at the same point.
									copyPoint3f(vbf[indx],f[sf+sf-i+j]);
									copyVector3f(vbfn[indx],fn[sf+sf-i+j]);

									break;
								case 1: // 0,2   
									copyPoint3f(vbf[indx],f[dim0-1+sf+sf-i+j]);
									copyVector3f(vbfn[indx],fn[dim0-1+sf+sf-i+j]);

									break;
								case 2: // 1,3  
									copyPoint3f(vbf[indx],f[dim0-1+sf+sf-i+j+1]);
									copyVector3f(vbfn[indx],fn[dim0-1+sf+sf-i+j+1]);

									break;    
								case 3: // 2,3   
									copyPoint3f(vbf[indx],f[sf+dim0+sf+dim0-i-1+j]);
									copyVector3f(vbfn[indx],fn[sf+dim0+sf+dim0-i-1+j]);

									break;      
								case 4: // 0,4  
									// Vertical edges are kept per grid point: sf+j is the cube
									// origin, and sm+j is the point one row up.
									copyPoint3f(vbf[indx],m[sf+j]);
									copyVector3f(vbfn[indx],m0n[sf+j]);

									break;      
								case 5: // 1,5 
									copyPoint3f(vbf[indx],m[sf+j+1]);  
									copyVector3f(vbfn[indx],m0n[sf+j+1]);

									break;          
								case 6: //2,6 
									copyPoint3f(vbf[indx],m[sm+j]);  
									copyVector3f(vbfn[indx],mn[sm+j]);

									break;                
								case 8: //4,5 
									copyPoint3f(vbf[indx],b[sf+sf-i+j]);  
									copyVector3f(vbfn[indx],bn[sf+sf-i+j]);


									break;      
								case 9: //4,6 
									copyPoint3f(vbf[indx],b[dim0-1+sf+sf-i+j]);  
									copyVector3f(vbfn[indx],bn[dim0-1+sf+sf-i+j]);

									break;     

								default:
								}
							}else{

                // Both ends are evaluated: each call returns the field value at its corner and
                // writes that corner's position and unit gradient, and the crossing and normal are
                // then interpolated between the two ends.
                float t1 = find_offset(bin_in,vertex1,om,sf,j,i,L,tp1,nm1);
                float t2 = find_offset(bin_in,vertex2,om,sf,j,i,L,tp2,nm2);
                interpolate(tp1,tp2,t1,t2,cutoff,vbf[indx]);
                interpolateNormal(nm1,nm2,t1,t2,cutoff,vbfn[indx]);
                
								// The new crossing is stored in its plane slot so the next cube in
								// the row, the next row or the next layer can copy it.
								switch(indx){
								case 0: // 0,1    
									copyPoint3f(f[sf+sf-i+j],vbf[indx]);
									copyVector3f(fn[sf+sf-i+j],vbfn[indx]);

									break;
								case 1: // 0,2   
									copyPoint3f(f[dim0-1+sf+sf-i+j],vbf[indx]);
									copyVector3f(fn[dim0-1+sf+sf-i+j],vbfn[indx]);

									break;
								case 2: // 1,3  
									copyPoint3f(f[dim0-1+sf+sf-i+j+1],vbf[indx]);
									copyVector3f(fn[dim0-1+sf+sf-i+j+1],vbfn[indx]);

									break;    
								case 3: // 2,3   
									copyPoint3f(f[sf+dim0+sf+dim0-i-1+j],vbf[indx]);
									copyVector3f(fn[sf+dim0+sf+dim0-i-1+j],vbfn[indx]);

									break;      
								case 4: // 0,4  
									copyPoint3f(m[sf+j],vbf[indx]);
									copyVector3f(mn[sf+j],vbfn[indx]);

									break;      
								case 5: // 1,5 
									copyPoint3f(m[sf+j+1],vbf[indx]);  
									copyVector3f(mn[sf+j+1],vbfn[indx]);

									break;          
								case 6: //2,6 
									copyPoint3f(m[sm+j],vbf[indx]);  
									copyVector3f(mn[sm+j],vbfn[indx]);

									break;                
								case 7: //3,7 
									copyPoint3f(m[sm+j+1],vbf[indx]);  
									copyVector3f(mn[sm+j+1],vbfn[indx]);

									break;    
								case 8: //4,5 
									copyPoint3f(b[sf+sf-i+j],vbf[indx]);  
									copyVector3f(bn[sf+sf-i+j],vbfn[indx]);

									break;      
								case 9: //4,6 
									copyPoint3f(b[dim0-1+sf+sf-i+j],vbf[indx]);  
									copyVector3f(bn[dim0-1+sf+sf-i+j],vbfn[indx]);

									break;     
								case 10: //5,7 
									copyPoint3f(b[dim0-1+sf+sf-i+j+1],vbf[indx]);  
									copyVector3f(bn[dim0-1+sf+sf-i+j+1],vbfn[indx]);

									break;     
								case 11: //6,7 
									copyPoint3f(b[sf+dim0+sf+dim0-i-1+j],vbf[indx]);  
									copyVector3f(bn[sf+dim0+sf+dim0-i-1+j],vbfn[indx]);

									break;   
								default:                    
								}
							}
						}
						combit >>= 1;
					}

					byte[][] mesh; 
					byte mesh_no = 0;

					// Picks the triangle list for the base pattern; the default case leaves
					// mesh_no at 0, so nothing is drawn.
					switch(pno_line){
					case 1: 
						mesh = PLYEDGES1;
						mesh_no = (byte)PlyNo1;
						break;
					case 2: 
						mesh = PLYEDGES2;
						mesh_no = (byte)PlyNo2;
						break;
					case 3: 
						mesh = PLYEDGES3;
						mesh_no = (byte)PlyNo3;
						break;
					case 4: 
						mesh = PLYEDGES4;
						mesh_no = (byte)PlyNo4;
						break;
					case 5: 
						mesh = PLYEDGES5;
						mesh_no = (byte)PlyNo5;
						break;
					case 6: 
						mesh = PLYEDGES6;
						mesh_no = (byte)PlyNo6;
						break;
					case 7: 
						mesh = PLYEDGES7;
						mesh_no = (byte)PlyNo7;
						break;
					case 8: 
						mesh = PLYEDGES8;
						mesh_no = (byte)PlyNo8;
						break;
					case 9: 
						mesh = PLYEDGES9;
						mesh_no = (byte)PlyNo9;
						break;
					case 10: 
						mesh = PLYEDGES10;
						mesh_no = (byte)PlyNo10;
						break;
					case 11: 
						mesh = PLYEDGES11;
						mesh_no = (byte)PlyNo11;
						break;
					case 12: 
						mesh = PLYEDGES12;
						mesh_no = (byte)PlyNo12;
						break;
					case 13: 
						mesh = PLYEDGES13;
						mesh_no = (byte)PlyNo13;
						break;
					case 14: 
						mesh = PLYEDGES14;
						mesh_no = (byte)PlyNo14;
						break;
					default:
						mesh = PLYEDGES1;
						mesh_no = 0;
					}

					// Each triple names base edges; addPolygon resolves them through intdexes.
					for(int l = 0; l < mesh_no; l++){
						addPolygon(mesh[l][0],mesh[l][1],mesh[l][2],cutoff,
											 intdexes,vbf,vbfn,points,normals);
					}

					// Ambiguous face: look at the neighbouring cube behind it
					// and add the polygons that close the surface there
					if((hanten && pno_line == 3) || pno_line == 6 || pno_line == 7){
						// pos is the linear index of the cube origin, j + i*dim0 + om.
						int x = j;
						int y = sf;
						int z = om;
						int pos = x + y + z;

						int e0, e1, e2;

						// Three crossings that the following tests check for lying in one face:
						// pattern 3 uses base edges 0 to 2, and patterns 6 and 7 use base edges 2,
						// 5 and 7.
						if(pno_line == 3){
							e0 = intdexes[0];
							e1 = intdexes[1];
							e2 = intdexes[2];
						}else{
							e0 = intdexes[2];
							e1 = intdexes[5];
							e2 = intdexes[7];
						} 

						// If all three crossings share an x coordinate, the face is perpendicular
						// to x, and comparing it with the origin's x chooses the neighbour at x-1
						// or at x+1. Otherwise the same test runs on y, and when neither matches
						// the face is taken to be a z face.
						if(sameValue(vbf[e0].x,vbf[e1].x) && 
							 sameValue(vbf[e1].x,vbf[e2].x) &&
							 sameValue(vbf[e0].x,vbf[e2].x)){
							if(sameValue(vbf[e1].x,xp[pos])){
								x = x-1;  
							}else{
								x = x+1;
							}
						}else{
							if(sameValue(vbf[e0].y,vbf[e1].y) && 
								 sameValue(vbf[e1].y,vbf[e2].y) &&
								 sameValue(vbf[e0].y,vbf[e2].y)){
								if(sameValue(vbf[e1].y,yp[pos])){
									// y and z are stepped by a whole row or a whole plane because
									// they are offsets into the linear index, not grid indices.
									y = sf-dim0;
								}else{
									y = sf+dim0;  
								}
							}else{
								if(sameValue(vbf[e1].z,zp[pos])){
									z = om-dim01;
								}else{
									z = om+dim01;
								}
							}
						}

						// This call overwrites hanten, so the test below reads the neighbour's
						// complement flag, not this cube's. A neighbour outside the grid gives
						// pattern 0, and no triangles are added.
						boolean inGrid = x >= 0 && x < dim0-1 && y >= 0 && y < dim01-dim0 &&
							z >= 0 && z < dim012-dim01;
						int n_pattern = inGrid ? (getpcode(bin_in,z,y,x,cutoff) >> 24) & 0x3f : 0;

						// The two closing triangles are added only when the neighbour was not
						// complemented and its base pattern is one of those listed.
						if(!hanten && (n_pattern == 3 || n_pattern == 6 || n_pattern == 7 ||
													 n_pattern == 10 || n_pattern == 12 || n_pattern == 13)){
							if(pno_line == 3){
								addPolygon(0,1,3,cutoff,intdexes,vbf,vbfn,points,normals);
								addPolygon(0,3,2,cutoff,intdexes,vbf,vbfn,points,normals);
							}else{
								addPolygon(2,5,7,cutoff,intdexes,vbf,vbfn,points,normals);
								addPolygon(7,5,10,cutoff,intdexes,vbf,vbfn,points,normals);
							}
						}
					}
				}
				// From the second cube of a row on, the edges shared with the previous cube are
				// marked as already computed.
				traced = ztraced | XTRACED;
			}
			// From the second row on, the edges shared with the previous row are marked as well.
			ztraced = this.ztraced | YTRACED;
		}
	}
	/**
	 * Appends one triangle given by three base edges, three points and their three normals,
	 * choosing the winding from how the face normal compares with the vertex normals.
	 */
	private void addPolygon(int e0,int e1,int e2,float cutoff,
													int[] indexes,Point3f[] vbf,Vector3f[] vbfn,
													Vector points,Vector normals){
		int m1 = indexes[e0]; 
		int m2 = indexes[e1]; 
		int m3 = indexes[e2];
						
		// These are copies, so negating them leaves the vbfn entries unchanged.
		Vector3f n1 = new Vector3f(vbfn[m1]);
		Vector3f n2 = new Vector3f(vbfn[m2]);
		Vector3f n3 = new Vector3f(vbfn[m3]);
		// For a positive cutoff the gradients are flipped so they point toward lower field values.
		if(cutoff > 0){
			n1.negate();
			n2.negate();
			n3.negate();
		}
			
		Vector3f v1 = new Vector3f(vbf[m1]);
		Vector3f v2 = new Vector3f(vbf[m2]);
		Vector3f v3 = new Vector3f(vbf[m3]);

		// After these two steps v3 = p3-p2 and v2 = p2-p1, so vn = (p3-p2)×(p2-p1) is the normal
		// that the counter-clockwise order p1, p3, p2 gives.
		v3.sub(v2); 
		v2.sub(v1); 

		Vector3f vn = new Vector3f();
		vn.cross(v3,v2);

		int count = 0;

		// Each vertex normal within 72 degrees of vn adds one, each beyond 108 degrees takes one
		// away, and those in between count nothing. Example: angles of 30, 50 and 120 degrees give
		// 1+1-1 = 1.
		if(vn.angle(n1) < (float)(Math.PI*0.4)){
			count++;
		}
		if(vn.angle(n2) < (float)(Math.PI*0.4)){
			count++;
		}
		if(vn.angle(n3) < (float)(Math.PI*0.4)){
			count++;
		}
		if(vn.angle(n1) > (float)(Math.PI*0.6)){
			count--;
		}
		if(vn.angle(n2) > (float)(Math.PI*0.6)){
			count--;
		}
		if(vn.angle(n3) > (float)(Math.PI*0.6)){
			count--;
		}
		// A positive count means vn agrees with the normals, so the order p1, p3, p2 is emitted;
		// otherwise p1, p2, p3 is emitted, whose counter-clockwise normal is -vn. Each triangle
		// adds three entries to points and three to normals, in matching order.
		if(count >= 1){
			points.addElement(new Point3f(vbf[m1]));
			points.addElement(new Point3f(vbf[m3]));
			points.addElement(new Point3f(vbf[m2]));
			normals.addElement(n1);
			normals.addElement(n3);
			normals.addElement(n2);
		}else{
			points.addElement(new Point3f(vbf[m1]));
			points.addElement(new Point3f(vbf[m2]));
			points.addElement(new Point3f(vbf[m3]));
			normals.addElement(n1);
			normals.addElement(n2);
			normals.addElement(n3);
		}
  }

  /**
   * Absolute tolerance of 1e-5, used to test whether crossings share a coordinate.
   */
  private boolean sameValue(float a, float b){
    return Math.abs(a-b) < 0.00001f;
  }

	/**
	 * Returns true, and prints the point, when any coordinate matches the first or last entry of
	 * the matching coordinate array within the tolerance.
	 */
	private boolean isEdge(Point3f p){
		if(sameValue(p.x,xp[0]) || sameValue(p.x,xp[xp.length-1]) ||
			 sameValue(p.y,yp[0]) || sameValue(p.y,yp[yp.length-1]) ||
			 sameValue(p.z,zp[0]) || sameValue(p.z,zp[zp.length-1])){
			System.out.println(p);
			return true;
		}else{
			return false;
		}  
	}

  /**
   * Unit normal of the triangle verts[offset..offset+2], computed as (v2-v1)×(v0-v1), which is the
   * normal that the counter-clockwise order v0, v1, v2 gives.
   */
  private Vector3f calcFaceNormal(Point3f[] verts,int offset){
		// Normal of the triangle made of the three vertices starting at offset
		float ax,ay,az,bx,by, bz;
    Vector3f vn = new Vector3f();
    ax=verts[offset+2].x-verts[offset+1].x; 
    ay=verts[offset+2].y-verts[offset+1].y; 
    az=verts[offset+2].z-verts[offset+1].z; 
    bx=verts[offset+0].x-verts[offset+1].x; 
    by=verts[offset+0].y-verts[offset+1].y; 
    bz=verts[offset+0].z-verts[offset+1].z; 

    vn.x=(ay*bz-az*by);
    vn.y=(az*bx-ax*bz);
    vn.z=(ax*by-ay*bx);

		vn.normalize();
    return vn;
  }

	/**
	 * Returns the field value at the given corner (0 to 7) of cube (j, i, L) and writes the
	 * corner's position and unit gradient into point and grad. The corner number sets the linear
	 * index and raises each grid index along whose axis the corner is offset.
	 */
	private float find_offset(float[] bin_in,int vertice, int om, int sf, int j, int i, int L, 
				 Point3f point, Vector3f grad){
		int rpos = 0;

		// so is the start of the upper plane, and sm is the start of the next row.
		int so = dim01 + om;
		int sm = sf + dim0;
		int di = j, dj = i, dl = L;

		switch(vertice){
		case 0: // origin of the cube
			rpos = om + sf + j;
			break;
		case 1: // +x
			rpos = om + sf + j + 1;
			di++;
			break;
		case 2: // +y
			rpos = om + sm + j;
			dj++;
			break;
		case 3: // +x +y
			rpos = om + sm + j + 1;
			di++; dj++;
			break;
		case 4: // +z
			rpos = so + sf + j;  
			dl++;
			break;
		case 5: // +z +x
			rpos = so + sf+j+1;  
			dl++; di++;
			break;
		case 6: // +z +y
			rpos = so + sm + j;  
			dl++; dj++;
			break;
		case 7: // +z +y +x
			rpos = so + sm + j + 1;  
			dl++; di++; dj++;
			break;
		default:
		}  
		// The position is read from the coordinate arrays at the corner's linear index.
		point.x = xp[rpos];  
		point.y = yp[rpos];  
		point.z = zp[rpos];  

		// Central differences are used inside the grid; at a boundary the one-sided difference is
		// doubled to match the two-step span of the central form. Example: values 1, 3, 7 along x
		// give 7-1 = 6 at the middle point and (3-1)*2 = 4 at the first.
		if(di == 0){
			grad.x = (bin_in[rpos+1] - bin_in[rpos])*2;
		}else if(di == dim0-1){
			grad.x = (bin_in[rpos] - bin_in[rpos-1])*2;
		}else{
			grad.x = bin_in[rpos+1] - bin_in[rpos-1];
		}

		if(dj == 0){
			grad.y = (bin_in[rpos+dim0] - bin_in[rpos])*2;
		}else if(dj == this.dim1-1){
			grad.y = (bin_in[rpos] - bin_in[rpos-dim0])*2;
		}else{
			grad.y = bin_in[rpos+dim0] - bin_in[rpos-dim0];
		}

		if(dl == 0){
			grad.z = (bin_in[rpos+dim01] - bin_in[rpos])*2;
		}else if(dl == this.dim2-1){
			grad.z = (bin_in[rpos] - bin_in[rpos-dim01])*2;
		}else{
			grad.z = bin_in[rpos+dim01] - bin_in[rpos-dim01];
		}
	
		float tx = grad.x;
		float ty = grad.y;
		float tz = grad.z;
		// The gradient is normalised only when nonzero; a flat neighbourhood leaves the zero
		// vector.
		float len = tx*tx+ty*ty+tz*tz;
		if(len > 0.0){
			len = (float)Math.sqrt(len);
			grad.x = tx/len;
			grad.y = ty/len;
			grad.z = tz/len;
		}
		return bin_in[rpos];
	}
  
	/**
	 * Finds the crossing point between two grid points whose field values are start_value and
	 * next_value, and writes it into cross.
	 */
	private void interpolate(Point3f ind,
				 Point3f next_ind, float start_value, float next_value,
				 float cutoff, Point3f cross){

		// Crossing point of the isosurface between two grid points,
		// interpolated logarithmically or linearly

		float[] ac = new float[3]; 
		float[] next_ac = new float[3]; 
		float[] betr = new float[3]; 

		ac[0] = ind.x;
		ac[1] = ind.y;
		ac[2] = ind.z;

    next_ac[0] = next_ind.x;
    next_ac[1] = next_ind.y;
    next_ac[2] = next_ind.z;

    // Any logOrLinear other than LOG uses the linear routine.
    if(logOrLinear == LOG){
      CrossPoint.get(start_value,next_value,cutoff,ac,next_ac,betr);
    }else{
      CrossPointLinear.get(start_value,next_value,cutoff,ac,next_ac,betr);
    }

		cross.x = betr[0];
		cross.y = betr[1];
		cross.z = betr[2];
	}

	/**
	 * Same steps as the point version, applied to vectors.
	 */
	private void interpolate(Vector3f ind,
				 Vector3f next_ind, float start_value, float next_value,
				 float cutoff, Vector3f cross){

		// Interpolates a vector between two grid points,
		// logarithmically or linearly

		float[] ac = new float[3]; 
		float[] next_ac = new float[3]; 
		float[] betr = new float[3]; 

		ac[0] = ind.x;
		ac[1] = ind.y;
		ac[2] = ind.z;

    next_ac[0] = next_ind.x;
    next_ac[1] = next_ind.y;
    next_ac[2] = next_ind.z;

    if(logOrLinear == LOG){
      CrossPoint.get(start_value,next_value,cutoff,ac,next_ac,betr);
    }else{
      CrossPointLinear.get(start_value,next_value,cutoff,ac,next_ac,betr);
    }

		cross.x = betr[0];
		cross.y = betr[1];
		cross.z = betr[2];
	}

	/**
	 * Interpolates two unit gradients in the same way as positions.
	 */
	private void interpolateNormal(Vector3f ind,
                      Vector3f next_ind, 
                      float start_value, 
                      float next_value,
                      float cutoff, Vector3f cross){

		// Interpolates the normal between two grid points and, for a cube
		// file, transforms it with the grid step vectors

		float[] ac = new float[3]; 
		float[] next_ac = new float[3]; 
		float[] betr = new float[3]; 

		ac[0] = ind.x;
		ac[1] = ind.y;
		ac[2] = ind.z;

    next_ac[0] = next_ind.x;
    next_ac[1] = next_ind.y;
    next_ac[2] = next_ind.z;

    if(logOrLinear == LOG){
      CrossPoint.get(start_value,next_value,cutoff,ac,next_ac,betr);
    }else{
      CrossPointLinear.get(start_value,next_value,cutoff,ac,next_ac,betr);
    }
    // With a cube file set, each component is the dot product of the interpolated vector with one
    // step vector, and all three are then multiplied by 5; the result is not normalised again
    // here.
    if(gaussianCubeFile != null){
      float a = gaussianCubeFile.deltaX[0]*betr[0]+gaussianCubeFile.deltaX[1]*betr[1]+
        gaussianCubeFile.deltaX[2]*betr[2];
      float b = gaussianCubeFile.deltaY[0]*betr[0]+gaussianCubeFile.deltaY[1]*betr[1]+
        gaussianCubeFile.deltaY[2]*betr[2];
      float c = gaussianCubeFile.deltaZ[0]*betr[0]+gaussianCubeFile.deltaZ[1]*betr[1]+
        gaussianCubeFile.deltaZ[2]*betr[2];
      a *= 5;
      b *= 5;
      c *= 5;
      cross.x = a;
      cross.y = b;
      cross.z = c;
    }else{
      cross.x = betr[0];
      cross.y = betr[1];
      cross.z = betr[2];
    }
	}

	/**
	 * Reads 3-bit field i of p. Example: p = 0b101011 and i = 1 give 0b101 = 5.
	 */
	private int EXTRACT(int p, int i){
		return ((p >> (i*3)) & 0x7);
	}

	/**
	 * Reads bit i of p; read1plane uses it to test the traced mask by real edge number.
	 */
	private int EXTRACT1(int p,int i){
		return ((p >> i) & 0x01);
	}

	/**
	 * Returns the packed pattern code of the cube whose origin is at om + sf + j, and sets hanten.
	 */
	private int getpcode(float[] bin_in, int om, int sf, int j, float cutoff){
		// Each of the eight cube corners contributes one bit:
		// 1 if its value is at or above the cutoff, 0 otherwise.
		// If more than four corners are set, the pattern is inverted.

		int idata,orgx,orgz,orgym;

    int vertex = 0;

    try{
      idata = 0;
      int bit;

      orgz = om + dim01;
      orgym = sf + dim0;
		  orgx = j;
      // The first sample is shifted seven times, so corner 7 (+x+y+z) ends in bit 7 and the last
      // sample, the origin, in bit 0; bit n is corner n as numbered in find_offset.
      bit = BOUND(bin_in[orgz+orgym+orgx+1],cutoff); vertex |= bit; idata += bit; vertex <<= 1;
      bit = BOUND(bin_in[orgz+orgym+orgx],cutoff);   vertex |= bit; idata += bit; vertex <<= 1;
      bit = BOUND(bin_in[orgz+sf+orgx+1],cutoff);    vertex |= bit; idata += bit; vertex <<= 1;
      bit = BOUND(bin_in[orgz+sf+orgx],cutoff);      vertex |= bit; idata += bit; vertex <<= 1;
      bit = BOUND(bin_in[om+orgym+orgx+1],cutoff);   vertex |= bit; idata += bit; vertex <<= 1;
      bit = BOUND(bin_in[om+orgym+orgx],cutoff);     vertex |= bit; idata += bit; vertex <<= 1;
      bit = BOUND(bin_in[om+sf+orgx+1],cutoff);      vertex |= bit; idata += bit; vertex <<= 1;
      bit = BOUND(bin_in[om+sf+orgx],cutoff);        vertex |= bit; idata += bit;
      hanten = false;
      if(idata > 4){
        // Complementing keeps at most four set corners. Example: mask 0b11111100 has six set
        // corners, becomes 3, and hanten is set.
        vertex = 255-vertex;
        hanten = true;
      }
      return pattab[vertex];
    }catch(Exception e){
      return 0;
    }
	} 

  /**                                  
   * Fills the pattern lookup table.
   */
	private void init_pattab(){

		// -- initialize pattern table with an invalid pattern value
		for(int i = 0; i <= 255; i++){  
			// Entries that no list names keep this fill value.
			pattab[i]=0x0f000000;
		}

		// Each list writes its codes at the masks it names; a mask named in more than one list
		// keeps the last write.
		for(int i = 0; i < PAT0.length; i++){
			pattab[PAT0[i][0]] = PAT0[i][1];
		}
		for(int i = 0; i < PAT1.length; i++){
			pattab[PAT1[i][0]] = PAT1[i][1];
		}
		for(int i = 0; i < PAT2.length; i++){
			pattab[PAT2[i][0]] = PAT2[i][1];
		}
		for(int i = 0; i < PAT3.length; i++){
			pattab[PAT3[i][0]] = PAT3[i][1];
		}
		for(int i = 0; i < PAT4.length; i++){
			pattab[PAT4[i][0]] = PAT4[i][1];
		}
		for(int i = 0; i < PAT5.length; i++){
			pattab[PAT5[i][0]] = PAT5[i][1];
		}
		for(int i = 0; i < PAT6.length; i++){
			pattab[PAT6[i][0]] = PAT6[i][1];
		}
		for(int i = 0; i < PAT7.length; i++){
			pattab[PAT7[i][0]] = PAT7[i][1];
		}
		for(int i = 0; i < PAT8.length; i++){
			pattab[PAT8[i][0]] = PAT8[i][1];
		}
		for(int i = 0; i < PAT9.length; i++){
			pattab[PAT9[i][0]] = PAT9[i][1];
		}
		for(int i = 0; i < PAT10.length; i++){
			pattab[PAT10[i][0]] = PAT10[i][1];
		}   
		for(int i = 0; i < PAT11.length; i++){
			pattab[PAT11[i][0]] = PAT11[i][1];
		}
		for(int i = 0; i < PAT12.length; i++){
			pattab[PAT12[i][0]] = PAT12[i][1];
		}
		for(int i = 0; i < PAT13.length; i++){
			pattab[PAT13[i][0]] = PAT13[i][1];
		}   
		for(int i = 0; i < PAT14.length; i++){
			pattab[PAT14[i][0]] = PAT14[i][1];
		}        
	}

  /**
   * Returns 1 when a is at or above c and 0 otherwise; a NaN value gives 0.
   */
  private int BOUND(float a, float c)
  {
    int b = 0;

    if (a >= c)
    {
      b = 1;
    }
    return b;
  }

	/**
	 * Copies b into a; the destination comes first.
	 */
	private void copyPoint3f(Point3f a, Point3f b){
		a.x = b.x; a.y = b.y; a.z = b.z;
	}

	private void copyVector3f(Vector3f a, Vector3f b){
		a.x = b.x; a.y = b.y; a.z = b.z;
	}	
  
  /**
   * interpolateNormal reads this on later create_isosurf calls; passing null returns to
   * untransformed normals.
   */
  public void setGaussianCubeFile(GaussianCubeFile gaussianCubeFile){
    this.gaussianCubeFile = gaussianCubeFile;
  }
}
