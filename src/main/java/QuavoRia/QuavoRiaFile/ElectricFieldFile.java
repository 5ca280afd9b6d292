/*
 * Reads an electric-field grid file into the fields inherited from GridFile plus three per-point
 * field-component arrays, and prints them for inspection. readFile reads in a fixed order: type
 * line, isosurface value, axis counts, each axis's coordinates, then one data line per point until
 * END or end of file. Every per-point array uses the index i + j*nx + k*nx*ny. Read errors go to a
 * dialog rather than being thrown, so callers always get an object.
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
// ElectricField ファイルクラス
//-----------------------------------------------------------------------
public class ElectricFieldFile extends GridFile
{

  /**
   * Field components per grid point, allocated with nxyz entries and indexed like densityValue;
   * points with no data line keep 0.
   */
  public float	electricFieldX[]; 
  public float	electricFieldY[]; 
  public float	electricFieldZ[];

  //
  public ElectricFieldFile()
  {
  }

  //---- 引数付きコンストラクタ
  public ElectricFieldFile(String filename)
  {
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

	  ///---- 型はGRIDFILE_TYPE_ELECTRIC_FIELD
	  
	  // 電子密度，静電ポテンシャル，電場のデータがあるgrid
	  line = brd.readLine();
	  // The number is parsed only so that a non-integer first line aborts the read; the type is
	  // fixed to the electric-field code whatever the line says.
	  Integer.parseInt(line.trim());
	  type = GridFile.GRIDFILE_TYPE_ELECTRIC_FIELD;         // Electric Field
	  
  	//---- 二行目 等値面の密度値読み込み
    line = brd.readLine().trim();
  	// Fortran-style exponents such as 1.0D-02 become 1.0E-02 before parsing, here and for every
  	// numeric token below.
  	isosurfaceValue
  		= Float.parseFloat( line.replace('D', 'E') );    // 等値面の密度値

  	//---- 3行目 各グリッドの数読み込み
  	line = brd.readLine();
  	StringTokenizer st = new StringTokenizer(line);
		// The header gives the last index on each axis, so one is added to get the point count;
		// for example 40 becomes 41 points.
		nx = Integer.parseInt(st.nextToken()) + 1;
		ny = Integer.parseInt(st.nextToken()) + 1;
		nz = Integer.parseInt(st.nextToken()) + 1;

		//====================
    //---- 各軸の座標値読み込み
    //====================

		//---- x軸の各グリッド座標を保存する配列生成
		xx = new float[nx];
		//---- x軸の座標データ生成
    for(i = 0; i < nx; i++){
    	line = brd.readLine();
    	xx[i] = Float.parseFloat( line.trim().replace('D','E') );
    }

		//---- y軸の各グリッド座標を保存する配列生成
		yy = new float[ny];
		//---- y軸の座標データ生成
    for(i = 0; i < ny; i++){
    	line = brd.readLine();
    	yy[i] = Float.parseFloat( line.trim().replace('D','E') );
    }

		//---- z軸の各グリッド座標を保存する配列生成
		zz = new float[nz];
		//---- z軸の座標データ生成
    for(i = 0; i < nz; i++){
    	line = brd.readLine();
    	zz[i] = Float.parseFloat( line.trim().replace('D','E') );
    }

		//---- グリッドの数を算出
		nxyz = nx*ny*nz;

		//---- 各グリッドの座標値の領域生成
    x  = new float[nxyz];
    y  = new float[nxyz];
    z  = new float[nxyz];

		//---- 各グリッドに座標値代入
    for(k = 0; k < nz; k++){            // z軸
			for(j = 0; j < ny; j++){          // y軸
				for(i = 0; i < nx; i++){        // x軸
					// With nx=4 and ny=5, point (1,2,3) lands at 1 + 2*4 + 3*20 = 69; the data
					// loop and debugPrint use the same formula.
					x[i+j*nx+k*nx*ny] = xx[i];  // x軸
					y[i+j*nx+k*nx*ny] = yy[j];  // y軸
					z[i+j*nx+k*nx*ny] = zz[k];  // z軸
				}
    	}
		}

		//---- 各グリッドの値領域確保
		densityValue	        = new float[nxyz]; // 電子密度値 
		potentialValue 	        = new float[nxyz]; // 静電ポテンシャル値 
		electricFieldX     	= new float[nxyz]; // 電場 (X成分) 
		electricFieldY     	= new float[nxyz]; // 電場 (Y成分) 
		electricFieldZ     	= new float[nxyz]; // 電場 (Z成分) 

		//---- 密度値読み込み
	  /* 電子密度と静電ポテンシャル値の取得 */
	  while( (line = brd.readLine()) != null){
		// Points never listed keep the zero from allocation, and a point listed twice is
		// overwritten by its later line.
		if(line.trim().equals("END")) break;

		StringTokenizer st2 = new StringTokenizer(line);

	    // followed by i,j,k coordinates and density value 

		int ii = Integer.parseInt(st2.nextToken());  
		int jj = Integer.parseInt(st2.nextToken());
		int kk = Integer.parseInt(st2.nextToken());
		
	    // Each data line carries eight tokens in order: i, j, k, density, potential, then the X, Y
	    // and Z field components.
	    float tmpDensityValue = Float.parseFloat( st2.nextToken().replace('D', 'E')); //　電子密度値
	    
	    int	n = ii+jj*nx+kk*nx*ny; // 各点の配列インデックス	
	    densityValue[n] = tmpDensityValue;

		//---- 最小、最大の密度値チェック
		if(tmpDensityValue > densityValueMax)
	 	    densityValueMax = tmpDensityValue;
		if(tmpDensityValue < densityValueMin)
			densityValueMin = tmpDensityValue;

    	// 静電ポテンシャル値取得
    	float tmpPotentialValue = Float.parseFloat(st2.nextToken().replace('D', 'E')); // 静電ポテンシャル値
    	potentialValue[n] = tmpPotentialValue;

		//---- 最小、最大の静電ポテンシャル値チェック
		if(tmpPotentialValue > potentialValueMax)
	 	    potentialValueMax = tmpPotentialValue;
		if(tmpPotentialValue < potentialValueMin)
			potentialValueMin = tmpPotentialValue;

        electricFieldX[n] = Float.parseFloat( st2.nextToken().replace('D', 'E') ); 
        electricFieldY[n] = Float.parseFloat( st2.nextToken().replace('D', 'E') ); 
        electricFieldZ[n] = Float.parseFloat( st2.nextToken().replace('D', 'E') ); 

	  }
	  
	  // 最後にファイル名をセットしておく
	  this.filename = filename;

	  brd.close(); fis.close();

	} catch(Exception e) {
	  // A missing line or token makes a call throw and ends the read here; filename is assigned
	  // only after the data loop, so it keeps its previous value when reading fails.
	  e.printStackTrace(System.out);
	  JOptionPane.showMessageDialog(new Frame(), "ElectricField File read error (" + filename + ").\n" + e.getMessage(),
					"Error message", JOptionPane.ERROR_MESSAGE);
	} finally {
	  try { if (fis != null) fis.close(); } catch (Exception e2) { }
	}
  }

  //---- テスト表示
  public void debugPrint(PrintStream out) {

    out.println("ElectricField File (" + filename + ")");

    // タイプ名
    out.println("type : " +	type);

    // 等値面の密度値
    out.println("isosurface value : " +	isosurfaceValue);

    // 各グリッドの数
    out.println("nx : " + nx + " ny : " + ny + " nz : " + nz);

    // 密度値の最大最少値
    out.println("dmin : " + densityValueMin + " dmax : " + densityValueMax);

    // 静電ポテンシャルの最大最少値
    out.println("pmin : " + potentialValueMin + " pmax : " + potentialValueMax);

	// k runs outermost and i innermost, so rows come out in flat-index order; it needs a completed
	// readFile, since the arrays are otherwise null.
	for(int	k = 0; k < nz; k++){
	 	for(int j = 0; j < ny; j++){
	 		for(int	i = 0; i < nx; i++){
				out.print( i + " " + j + " " + k + " ");
	    		out.print(densityValue[i+j*nx+k*nx*ny] + " "); // 電子密度値
	    		out.print(potentialValue[i+j*nx+k*nx*ny] + " "); // 静電ポテンシャル値
	    		out.print(electricFieldX[i+j*nx+k*nx*ny] + " "); // 電場 (X成分)
	    		out.print(electricFieldY[i+j*nx+k*nx*ny] + " "); // 電場 (Y成分)
	    		out.print(electricFieldZ[i+j*nx+k*nx*ny] + " "); // 電場 (Z成分)

	    		out.println("");
	   		}
		}
	}

  }

  // main 関数
  // 引数 args からグリッドファイル名を取得し
  // ファイルオブジェクトを作成した後，ElectricFieldFileの中身を表示
  public static void main(String args[]) {
    // ElectricFieldFile オブジェクトの生成
    ElectricFieldFile obj = new ElectricFieldFile(args[0]);
    // 中身のデバッグ表示
    obj.debugPrint(System.out);
  }
}
