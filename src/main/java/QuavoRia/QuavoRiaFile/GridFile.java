/*
 * Loads a grid data file into public fields that callers and subclasses read directly, and prints
 * them for inspection. readFile reads the header in a fixed order (type code, isosurface value,
 * axis counts, per-axis coordinates), builds flat coordinate arrays, then allocates and fills
 * value arrays according to the type code. Every per-point array shares the index i + j*nx +
 * k*nx*ny, with i varying fastest. Subclasses reuse these fields with their own readers, and
 * errors are shown in a dialog instead of being thrown.
 */
package QuavoRia.QuavoRiaFile;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

//-----------------------------------------------------------------------
// グリッドデータファイルクラス
//-----------------------------------------------------------------------
public class GridFile
{
    //---- グリッドファイル名
    public String	filename = null;
    //---- グリッドファイルのタイプ
    public int		type;

    //---- 等値面の密度値
    public float	isosurfaceValue;	// isolevel

    //---- グリッドの数
    public	int	nx;
    public	int	ny;
    public	int	nz;

    //---- グリッド数のトータル
    public	int	nxyz;

    //---- グリッドの座標値（ddddd.dddddddE+FFE）
    //  - 各要素に個数分の座標値が入れいている
    public float	x[];
    /**
     * x, y and z repeat each axis coordinate for every grid point, so x[n], y[n], z[n] give the
     * position of flat index n without recomputing i, j and k.
     */
    public float	y[];
    public float	z[];

    //---- グリッドの座標値（ddddd.ddddddE+FFE）
    //  - 各軸の座標値が１要素に１座標値の配列サイズで入っている
    public float	xx[];
    /**
     * xx, yy and zz hold nx, ny and nz values, one per file line, and are the source copied into
     * x, y and z.
     */
    public float	yy[];
    public float	zz[];

    //---- 点数値
    public float	densityValue[];       // 密度値
    //---- 点数値のmax, minデータ
    public float	densityValueMin = 1.E10f;
    /**
     * The minimum starts high and the maximum low so any value read replaces them; they keep these
     * starting values when no data line is read, as for type 3.
     */
    public float	densityValueMax = -1.E10f;

    //---- 点数値
    public float	potentialValue[];       // 静電ポテンシャル値
    //---- 点数値のmax, minデータ
    public float	potentialValueMin = 1.E10f;
    /**
     * In readFile only the type-2 loop updates these; other types leave the starting values.
     */
    public float	potentialValueMax = -1.E10f;

    //---- 定数
    static final int GRIDFILE_TYPE_ELECTRON_DENSITY 	= 0; // 電子密度
    /**
     * readFile assigns only codes 0 to 3; 9, 10 and 12 are set elsewhere, 12 by ElectricFieldFile,
     * and debugPrint also tests them.
     */
    static final int GRIDFILE_TYPE_ELECTROSTATIC_POTENTIAL 	= 1; // 静電ポテンシャル
    static final int GRIDFILE_TYPE_DENSITY_AND_ELECTROSTATIC_POTENTIAL 	= 2; // 電子密度と静電ポテンシャル
    static final int GRIDFILE_TYPE_COEFFICIENTS_OF_MO 	         = 3; // 基底関数の係数
    static final int GRIDFILE_TYPE_FRAGMENT_SELF_DENSITY = 9;          // Fragment MO Viewer
    static final int GRIDFILE_TYPE_FRAGMENT_INTERACTION_DENSITY = 10;  // Fragment MO Viewer
    static final int GRIDFILE_TYPE_ELECTRIC_FIELD = 12;  // Electric field

	//
	public GridFile()
	{
	}

    //---- 引数付きコンストラクタ
    public GridFile(String filename)
    {
		// Reads immediately; failures are reported by dialog, so construction does not throw on a
		// bad file and fields may be partly filled.
		readFile(filename);
    }

    //---- グリッドファイル読み込み
    public void readFile(String filename)
    {
		FileInputStream fis = null;
		try {
	    	fis = new FileInputStream(filename);
			BufferedReader brd = new BufferedReader(new InputStreamReader(fis));
	    	String line;
	    	int     i,j,k;

	    	//---- 一行目 グリッドデータタイプの読み取り
	    	//  - 0: Electron density
	    	//  - 1: Electrostatic potential
	    	//  - 2: Electron density and electrostatic potential
	    	//  - それ以外: Coefficients of MO
	    	line = brd.readLine();
			// Codes 0, 1 and 2 map to the constants of the same value; anything else, for example
			// 5, becomes 3, and a non-integer line throws into the catch.
			int fileType = Integer.parseInt(line.trim());
			if (fileType == 0){
				 this.type = GridFile.GRIDFILE_TYPE_ELECTRON_DENSITY; // 電子密度
			}
			else if (fileType == 1){
				 this.type = GridFile.GRIDFILE_TYPE_ELECTROSTATIC_POTENTIAL;  // 静電ポテンシャル
			}
			else if (fileType == 2){
				this.type = GridFile.GRIDFILE_TYPE_DENSITY_AND_ELECTROSTATIC_POTENTIAL; // 電子密度と静電ポテンシャル
			}
			else {
				this.type = GridFile.GRIDFILE_TYPE_COEFFICIENTS_OF_MO; // 基底関数の係数
			}

	    	//---- 二行目 等値面の密度値
	    	line = brd.readLine().trim();
	    	isosurfaceValue = Float.parseFloat( line.replace('D', 'E') );

	    	//---- 3行目 nx,ny,nz
	    	line = brd.readLine();
	    	StringTokenizer st = new StringTokenizer(line);
	  		// 各グリッドの数を取得（＋1)
			nx = Integer.parseInt(st.nextToken()) + 1;
			ny = Integer.parseInt(st.nextToken()) + 1;
			nz = Integer.parseInt(st.nextToken()) + 1;

			//====================
      //---- 各軸の座標値読み込み
      //====================

			//---- x軸の座標情報配列領域生成
			xx = new float[nx];
			//---- x軸座標データ読み込み
	    for(i = 0; i < nx; i++){
	      line = brd.readLine();
        xx[i] = Float.parseFloat( line.trim().replace('D','E') );
	    }

			//---- y軸の座標情報配列領域生成
			yy = new float[ny];
			//---- y軸座標データ読み込み
	    for(i = 0; i < ny; i++){
	      line = brd.readLine();
        yy[i] = Float.parseFloat( line.trim().replace('D','E') );
	    }

			//---- z軸の座標情報配列領域生成
			zz = new float[nz];
			//---- z軸座標データ読み込み
	    for(i = 0; i < nz; i++){
	      line = brd.readLine();
        zz[i] = Float.parseFloat( line.trim().replace('D','E') );
	    }

			//---- グリッドの数を算出
			nxyz = nx*ny*nz;

			//---- グリッドの座標情報エリア生成
	    x = new float[nxyz];
	    y = new float[nxyz];
	    z = new float[nxyz];

			//---- 各グリッドに座標情報を入れる
    	for(k = 0; k < nz; k++){            // z軸
			    for(j = 0; j < ny; j++){          // y軸
  	    		for(i = 0; i < nx; i++){        // x軸
    					// i runs fastest, so x cycles through xx every nx entries, y changes every
    					// nx entries and z every nx*ny.
    					x[i+j*nx+k*nx*ny] = xx[i];  // x軸
    					y[i+j*nx+k*nx*ny] = yy[j];  // y軸
    					z[i+j*nx+k*nx*ny] = zz[k];  // z軸
    			}
    		}
    	}

			//----配列生成

			if(type == GridFile.GRIDFILE_TYPE_ELECTRON_DENSITY
					|| type == GridFile.GRIDFILE_TYPE_DENSITY_AND_ELECTROSTATIC_POTENTIAL
					|| type == GridFile.GRIDFILE_TYPE_ELECTROSTATIC_POTENTIAL
					|| type == 3){
				// Since readFile produces only types 0 to 3, densityValue is allocated for each of
				// them; potentialValue only for types 1 and 2, staying null for 0 and 3.
				densityValue = new float[nxyz];
			}
			if(type == GridFile.GRIDFILE_TYPE_ELECTROSTATIC_POTENTIAL
					|| type == GridFile.GRIDFILE_TYPE_DENSITY_AND_ELECTROSTATIC_POTENTIAL){
				potentialValue = new float[nxyz];
			}

			//---- 密度値や静電ポテンシャル値の読み込み
			if(type == GridFile.GRIDFILE_TYPE_ELECTROSTATIC_POTENTIAL
					|| type == GridFile.GRIDFILE_TYPE_ELECTRON_DENSITY){
		 	 		// Type 0 and type 1 lines carry four tokens, i, j, k and one value, which is
		 	 		// stored in densityValue and its range for both types.
		 	 		while( (line = brd.readLine()) != null){
			    	if(line.trim().equals("END")) break;

			    	StringTokenizer st2 = new StringTokenizer(line);
				    // followed by i,j,k coordinates and density value
			    	int ii = Integer.parseInt(st2.nextToken());
			    	int jj = Integer.parseInt(st2.nextToken());
			    	int kk = Integer.parseInt(st2.nextToken());
			    	float tmpDensityValue = Float.parseFloat( st2.nextToken().replace('D', 'E'));

			    	densityValue[ii+jj*nx+kk*nx*ny] = tmpDensityValue;

			    	//---- 最小、最大の密度値チェック
			    	if(tmpDensityValue > densityValueMax)	densityValueMax = tmpDensityValue;
			    	if(tmpDensityValue < densityValueMin)	densityValueMin = tmpDensityValue;
	  	 	  	}
	  		}
	  	else
	  	if(type == GridFile.GRIDFILE_TYPE_DENSITY_AND_ELECTROSTATIC_POTENTIAL){
		 	 		// Type 2 lines add a fifth token, the potential, stored at the same index.
		 	 		// Type 3 matches neither branch, so its data lines are not read and
		 	 		// densityValue stays zero.
		 	 		while( (line = brd.readLine()) != null){
			    	if(line.trim().equals("END")) break;

			    	StringTokenizer st2 = new StringTokenizer(line);
				    // followed by i,j,k coordinates and density value and potential value
			    	int ii = Integer.parseInt(st2.nextToken());
			    	int jj = Integer.parseInt(st2.nextToken());
			    	int kk = Integer.parseInt(st2.nextToken());
			    	float tmpDensityValue = Float.parseFloat( st2.nextToken().replace('D', 'E'));

			    	densityValue[ii+jj*nx+kk*nx*ny] = tmpDensityValue;

			    	//---- 最小、最大の密度値チェック
			    	if(tmpDensityValue > densityValueMax)	densityValueMax = tmpDensityValue;
			    	if(tmpDensityValue < densityValueMin)	densityValueMin = tmpDensityValue;

			    	//---- 静電ポテンシャル値取得
			    	float tmpPotentialValue = Float.parseFloat(st2.nextToken().replace('D', 'E'));
			    	potentialValue[ii+jj*nx+kk*nx*ny] = tmpPotentialValue;

			    	//---- 最小、最大の静電ポテンシャル値チェック
			    	if(tmpPotentialValue > potentialValueMax)	 	potentialValueMax = tmpPotentialValue;
			    	if(tmpPotentialValue < potentialValueMin)	potentialValueMin = tmpPotentialValue;
	  	 	  	}
	  		}

		  // 最後にファイル名をセットしておく
		  this.filename = filename;

		  // 読み込みを閉じる
		  brd.close(); fis.close();

		} catch(Exception e) {
		  // The partly filled fields stay as they are and filename is not updated, because it is
		  // assigned only after all data lines.
		  e.printStackTrace(System.out);
		  JOptionPane.showMessageDialog(new Frame(), "Grid File read error (" + filename + ").\n" + e.getMessage(),
						"Error message", JOptionPane.ERROR_MESSAGE); 
		}
		finally {
		  // Closes the stream when the try block threw before its own close; a second close after
		  // a successful read has no further effect.
		  if (fis != null) {
		    try { fis.close(); } catch (java.io.IOException ex) { }
		  }
		}
    }

  //---- テスト表示
  public void debugPrint(PrintStream out) {

    out.println("Grid File (" + filename + ")");

    // タイプ
    out.println("type : " +	type);

    // 等値面の密度値
    out.println("isosurface value : " +	isosurfaceValue);

    // 各グリッドの数
    out.println("nx : " + nx + " ny : " + ny + " nz : " + nz);

    // 密度値の最大最少値
    out.println("dmin : " + densityValueMin + " dmax : " + densityValueMax);

    // 静電位の最大最少値
    out.println("pmin : " + potentialValueMin + " pmax : " + potentialValueMax);

    // 各グリッドの座標値と密度値
  	int	j, k;

	for(k = 0; k < nz; k++){
		for(j = 0; j < ny; j++){
			for(int i = 0; i < nx; i++){
	    		// Rows print coordinates rather than indices, then the density for the listed
	    		// types and the potential for types 1 and 2.
	    		out.print( x[i+j*nx+k*nx*ny] + " " + y[i+j*nx+k*nx*ny] + " " + z[i+j*nx+k*nx*ny] + " ");
	    		if(type == GridFile.GRIDFILE_TYPE_ELECTRON_DENSITY       // 0 電子密度
	    			|| type == GridFile.GRIDFILE_TYPE_DENSITY_AND_ELECTROSTATIC_POTENTIAL // 2 電子密度と静電ポテンシャル
	    			|| type == 3 // 係数
	    			|| type == 8 // Fragment Electron density
	    			|| type == GridFile.GRIDFILE_TYPE_FRAGMENT_SELF_DENSITY         //  -"-
	    			|| type == GridFile.GRIDFILE_TYPE_FRAGMENT_INTERACTION_DENSITY){//  -"-
	    			out.print(densityValue[i+j*nx+k*nx*ny] + " ");
	    	}
	    	if(type == GridFile.GRIDFILE_TYPE_ELECTROSTATIC_POTENTIAL
	    			|| type == GridFile.GRIDFILE_TYPE_DENSITY_AND_ELECTROSTATIC_POTENTIAL){ // 2 電子密度と静電ポテンシャル
	    			out.print( potentialValue[i+j*nx+k*nx*ny] );
	    	}
	    	// densityValue is read for every type to flag negative values with *****, so it must
	    	// be allocated, which a completed readFile does for codes 0 to 3.
	    	if(densityValue[i+j*nx+k*nx*ny] < 0)
	    		out.print("*****");
	    	out.println("");
			}
    	}
    }
  }

  // main 関数
  // 引数 args からグリッドファイル名を取得し
  // ファイルオブジェクトを作成した後，GridFileの中身を表示
  public static void main(String args[]) {
    // GridFile オブジェクトの生成
    GridFile obj = new GridFile(args[0]);
    // 中身のデバッグ表示
    obj.debugPrint(System.out);
  }
}
