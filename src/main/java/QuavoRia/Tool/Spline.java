/*
 * Builds cardinal spline curves through 3D points stored flat as x,y,z. makeSplineMatrix takes
 * four consecutive control points, collapses jumps longer than 8 units, and multiplies them by the
 * tension matrix Mc to get cubic coefficients per axis. makeSplineInterpolationCoord evaluates
 * that cubic at N evenly spaced steps. main reads points from standard input, repeats the first
 * and last as end points, and prints the joined curve.
 */
package QuavoRia.Tool;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

/**cardinal spline curves 的類別
*/

public class Spline {

    Spline() {}

    //tension parameter
    private final static float S=0.6f;

    /**
     * Rows hold the weights for u cubed, u squared, u and 1. At u=0 only the last row counts,
     * giving the second control point; the column sums at u=1 are (0,0,1,0), giving the third.
     * Each segment therefore runs from point i+1 to point i+2.
     */
    private final static float Mc[][]={
        {-S,(2-S),(S-2),S},
	{(2*S),(S-3),(3-2*S),-S},
	{-S,0,S,0},
	{0,1,0,0}
    };

    //mint: spline 係數矩陣, N: 每一段的內插點數
    //return: 內插後的座標(format x,y,z...)
    public static float[] makeSplineInterpolationCoord(float mint[][],int N) {
        float c[]=new float[N*3];
        int i,j,k;
        float u=0;
	for (i=0,k=0;i<N;i=i+1,k=k+3) {
	    for (j=0;j<3;j=j+1) {
                // Horner form ((a*u+b)*u+c)*u+d, with a to d taken from rows 0 to 3 for axis j.
                c[k+j]=u*(u*(u*mint[0][j]+mint[1][j])+mint[2][j])+mint[3][j];
	    }
	    // u takes 0, 1/N, ..., (N-1)/N; u=1 is never reached, so a segment's end comes from the
	    // next segment's start.
	    u+=1.0f/N;
	}
	return c;
    }


    /**
     * pt must hold at least (i+4)*3 floats; i counts points, not floats.
     */
    public static float[][] makeSplineMatrix(float[][] mc,float[] pt,int i) {
      int j,k;
      float mint[][]=new float[4][3];
      float seg_pt[]=new float[12];

      for (j=0;j<4;j=j+1)
          for (k=0;k<3;k=k+1)
            seg_pt[j*3+k]=pt[(i+j)*3+k];

      //若相鄰 point 距離太遠,就把該 point 設成與相鄰 point 相同
      for (j=0;j<3;j=j+1) {
           float  dis=(seg_pt[j*3]-seg_pt[(j+1)*3])*(seg_pt[j*3]-seg_pt[(j+1)*3])+
                      (seg_pt[j*3+1]-seg_pt[(j+1)*3+1])*(seg_pt[j*3+1]-seg_pt[(j+1)*3+1])+
                      (seg_pt[j*3+2]-seg_pt[(j+1)*3+2])*(seg_pt[j*3+2]-seg_pt[(j+1)*3+2]);
            // Squared distance over 64 means more than 8 apart. Because j rises, a copied point
            // feeds the next test: for x = 0, 1, 20, 21, j=1 sets the third point to x=1, and j=2
            // then sets the fourth to x=1.
            if (dis>64) {   //8's power 2
                if (j==0) {
                   seg_pt[j*3]=seg_pt[(j+1)*3];
                   seg_pt[j*3+1]=seg_pt[(j+1)*3+1];
                   seg_pt[j*3+2]=seg_pt[(j+1)*3+2];
                }
                else {
                   seg_pt[(j+1)*3]=seg_pt[j*3];
                   seg_pt[(j+1)*3+1]=seg_pt[j*3+1];
                   seg_pt[(j+1)*3+2]=seg_pt[j*3+2];
                }

            }
      }

	  // mint[j][l] is the sum over k of mc[j][k] times coordinate l of point k, a 4x4 by 4x3
	  // product.
	  for (j=0;j<4;j=j+1) {
	      mint[j][0]=mint[j][1]=mint[j][2]=0;
	      for (k=0;k<4;k=k+1) {
	          int l;
		      for (l=0;l<3;l=l+1) {
                      mint[j][l]+=mc[j][k]*seg_pt[k*3+l];
                  }
	      }
      }

      return mint;
    }

    //pt: input control point(format x,y,z..)
    //i: 此段第一個 control point 的 index

    public static float[][] makeSplineMatrix(float[] pt,int i) {
        return makeSplineMatrix(Mc,pt,i);
    }

    public static void main(String args[]) {
        float v[]=null;
        Vector v_tmp;
        String s;

        v_tmp=new Vector();
        try {
            BufferedReader in=new BufferedReader(new InputStreamReader(System.in));
            while ((s=in.readLine())!=null) {
                 StringTokenizer st=new StringTokenizer(s);
                 if (!st.hasMoreTokens()) continue;
                 // Each non-blank line must have at least three tokens; fewer throws and is
                 // reported as a read error, and extra tokens are ignored.
                 for (int i=0;i<3;i=i+1) v_tmp.add(st.nextToken());
            }
            // Six extra floats make room for a copy of the first point in front and the last point
            // at the end.
            v=new float[v_tmp.size()+6];
            for (int i=0;i<v_tmp.size();i=i+1) v[i+3]=Float.parseFloat((String) v_tmp.get(i));
            // With no input, get(0) throws and the read error message is printed.
            for (int i=0;i<3;i=i+1) v[i]=Float.parseFloat((String) v_tmp.get(i));
            int p=v_tmp.size();
            // v[p..p+2] holds the last input point because of the three-float offset.
            for (int i=0;i<3;i=i+1) v[p+3+i]=v[p+i];
        } catch (Exception e) {System.out.println("file read error "+e.getMessage()); return;}

        int num_sec=5,ii;
	// There are v.length/3-3 segments of num_sec points each, plus one final point; 4 input points
	// give 18 floats, 3 segments and 48 outline floats.
	float outline[]=new float[(v.length-9)*num_sec+3],coord[];
	float mv[][];
	for (ii=0;ii<v.length/3-3;ii=ii+1) {
		mv=makeSplineMatrix(v,ii);
		coord=makeSplineInterpolationCoord(mv,num_sec);
		for (int j=0;j<num_sec*3;j=j+1)
        		outline[num_sec*3*ii+j]=coord[j];	 	
	}	
	// Appends the last input point, which no segment reaches because u stops short of 1.
	for (int j=0;j<3;j=j+1) 
		outline[outline.length-3+j]=v[v.length-3+j];
	for (int i=0;i<outline.length/3;i=i+1)
		System.out.print(outline[i*3]+" "+outline[i*3+1]+" "+outline[i*3+2]+"\n");
    }
}
