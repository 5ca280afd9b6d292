/*
 * Reads a molecular-orbital grid file in two stages: the constructor's readHeader loads the grid
 * and the orbital table, and readMoData later reopens the file by name to load one orbital's
 * values into densityValue. readMoData uses the header fields (filename, axis counts, moNum,
 * moNumber, moDataNum, allocated densityValue) to skip to the right lines, so it must follow a
 * successful header read. readMoNum remembers the loaded orbital so a repeated request skips the
 * file.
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
// MO ファイルクラス
//-----------------------------------------------------------------------
public class MoFile extends GridFile
{
  //==================
  //---- 新規データ入れ
  //==================

  // エネルギーデータ
  public double	energy[];
  /**
   * Energy range over all listed orbitals, starting from opposite sentinels so the first energy
   * replaces both.
   */
  public double	minEnergy = 1.E6;
  public double	maxEnergy = -1.E6;

  /**
   * homo and lumo are orbital numbers from the file, -1 until the header is read; their energies
   * stay 0 unless an orbital with that number is listed.
   */
  public int	homo = -1;
  public int	lumo = -1;
  public double	homoEnergy;
  public double	lumoEnergy;

  // 軌道数
  public int	moNum;
  // 軌道番号
  public int	moNumber[];
  // 軌道の点数
  public int	moDataNum[];

  /**
   * Orbital number whose values currently fill densityValue; 0 means none loaded, and readMoData
   * resets it to 0 after a failed read.
   */
  protected int	readMoNum;

  public MoFile()
  {
	super();
  }

  public MoFile(String filename)
  {
	super();
	readHeader(filename);
  }

  private void readHeader(String filename)
{
	try (FileInputStream fis = new FileInputStream(filename);
	     BufferedReader brd = new BufferedReader(new InputStreamReader(fis))) {
	  String line;

	  // 電子密度「０」, 静電ポテンシャル「１」, 電子密度と静電ポテンシャル「２」, 基底関数の係数「３」
	  // 一行目は読み飛ばす
	  line = brd.readLine();
	  // The first line's code is read past unused; the type is always 3.
	  type = 3;    // Coefficients of MO

	  // 二行目 等値面の密度値読み込み
      line = brd.readLine().trim();
	  isosurfaceValue = Float.parseFloat( line.replace('D', 'E') );

	  // 3行目 各グリッドの数読み込み
	  line = brd.readLine();
	  StringTokenizer st = new StringTokenizer(line);
	  nx = Integer.parseInt(st.nextToken()) +1;
	  ny = Integer.parseInt(st.nextToken()) +1;
	  nz = Integer.parseInt(st.nextToken()) +1;

	  // x軸の各グリッド座標を保存する配列生成
	  xx = new float[nx];
	  // x軸の座標データ生成
      for(int i = 0; i < nx; i++ ){
		line = brd.readLine();
		xx[i] = Float.parseFloat( line.trim().replace('D', 'E') );
	  }

	  // y軸の各グリッド座標を保存する配列生成
	  yy = new float[ny];
	  // y軸の座標データ生成
      for(int i = 0; i < ny; i++ ){
		line = brd.readLine();
		yy[i] = Float.parseFloat( line.trim().replace('D', 'E') );
	  }

	  // z軸の各グリッド座標を保存する配列生成
	  zz = new float[nz];
	  // z軸の座標データ生成
	  for(int i = 0; i < nz; i++ ){
		line = brd.readLine();
		zz[i] = Float.parseFloat( line.trim().replace('D', 'E') );
	  }

	  // 各グリッドの座標値の領域生成 
	  x = new float[nx*ny*nz];
	  y = new float[nx*ny*nz];
	  z = new float[nx*ny*nz];
	  // 各グリッドの密度値の領域生成 
	  densityValue = new float[nx*ny*nz];

	  // 各グリッドに座標値代入
	  for(int k = 0; k < nz; k++){            // z軸
	    for(int j = 0; j < ny; j++){          // y軸
		  for(int	i = 0; i < nx; i++){        // x軸
			x[i+j*nx+k*nx*ny] = xx[i];  // x軸
			y[i+j*nx+k*nx*ny] = yy[j];  // y軸
			z[i+j*nx+k*nx*ny] = zz[k];  // z軸
		  }
		}
   	  }
  	 
   	  // MOデータ読み込み
   	  line = brd.readLine();
   	  // This line holds start and stop orbital numbers, homo, lumo and two more integers that are
   	  // parsed and discarded; orbitals 5 to 9, for example, give moNum = 5.
   	  StringTokenizer st1 = new StringTokenizer(line);
   	  // 開始と終了のMO番号
   	  int startMO = Integer.parseInt(st1.nextToken());
   	  int stopMO  = Integer.parseInt(st1.nextToken());
   	  moNum = stopMO - startMO + 1;
	  moNumber = new int[moNum];
	  moDataNum = new int[moNum];
	  energy = new double[moNum];

	  // 閉殻系 homo, lumo 番号
	  homo = Integer.parseInt(st1.nextToken());
	  lumo = Integer.parseInt(st1.nextToken());
   	  // 未だ分からない
   	  Integer.parseInt(st1.nextToken());
   	  Integer.parseInt(st1.nextToken());

	  // Each line gives an orbital number, its energy and its count of data lines; the order of
	  // these lines fixes where each data block sits further down.
	  for(int i = 0; i < moNum; i++){
	    line = brd.readLine();
	    StringTokenizer st2 = new StringTokenizer(line);
	    moNumber[i] = Integer.parseInt(st2.nextToken());
	    // 小文字のｄが含まれる文字列の変換には注意が必要
	    String tmpEnergy = st2.nextToken();
	    energy[i] = Double.parseDouble(tmpEnergy.replace('D', 'E'));
	    moDataNum[i] = Integer.parseInt(st2.nextToken());

	    // 閉殻系の最高軌道，最低空軌道をセットアップ
	    if(maxEnergy < energy[i])
	    	maxEnergy = energy[i];
	    if(minEnergy > energy[i])
	    	minEnergy = energy[i];
	    if(moNumber[i]==homo)
	    	homoEnergy = energy[i];
	    if(moNumber[i]==lumo)
	    	lumoEnergy = energy[i];
	  }

	  // 最後にファイル名をセットしておく
	  this.filename = filename;
	  // 読み込みを閉じる
	  brd.close(); fis.close();

	} catch(Exception e) {
		e.printStackTrace(System.out);
		// A failed header read leaves filename unset, so a later readMoData cannot open the file
		// and shows its own dialog.
		JOptionPane.showMessageDialog(new Frame(), "Mo File read error (" + filename + ").\n" + e.getMessage(),
				"Error message", JOptionPane.ERROR_MESSAGE);
	}
  }

  // MOデータの読み込み
  public void readMoData(int readMoNum)
  {
	// 軌道データを読み込み済みなら，飛ばします.
	if(this.readMoNum == readMoNum) return;
	// The number is recorded before reading and is cleared again if the read fails.
	this.readMoNum = readMoNum;

	// The file is read from the top again; 3 + nx + ny + nz + moNum + 1 lines are skipped to reach
	// the first data block, relying on the header counts.
	try (FileInputStream fis = new FileInputStream(filename);
	     BufferedReader brd = new BufferedReader(new InputStreamReader(fis))) {
	  String line;
	  int j, k;

 	  // 電子密度「０」, 静電ポテンシャル「１」, 
 	  // 電子密度と静電ポテンシャル「２」, 基底関数の係数「３」
	  // 一行目 は読み飛ばし
	  line = brd.readLine();
	  // 二行目 等値面および３行目 各グリッドの数読み飛ばし
	  line = brd.readLine();
	  line = brd.readLine();

	  // x軸の各グリッド座標値読み飛ばし
      for(int i = 0; i < nx; i++ ){
		line = brd.readLine();
	  }

	  // y軸の各グリッド座標値読み飛ばし
      for(int i = 0; i < ny; i++ ){
		line = brd.readLine();
	  }

	  // z軸の各グリッド座標値読み飛ばし
	  for(int i = 0; i < nz; i++ ){
		line = brd.readLine();
	  }

	  // MO情報行と各軌道のエネルギー行を読み飛ばし
      for(int m = 0; m < moNum + 1; m++){
		line = brd.readLine();
	  }

	  // 目的の軌道番号の配列番号を探す
	  int i = 0;
	  // Blocks follow in table order, so the lines to skip are the sum of earlier counts: with
	  // moDataNum {100, 80, 120} and the third orbital requested, 180 lines are skipped and 120
	  // read. An unlisted number leaves j at moNum, and moDataNum[j] throws into the catch.
	  for(j = 0; j < moNum; j++){
		if(readMoNum == moNumber[j]) break;
		i += moDataNum[j];
	  }
	  // 軌道を探しに，余分に読み飛ばす
	  for(k = 0; k < i; k++){
		line = brd.readLine();
	  }

	  // 値の初期化
	  for(k = 0; k < nx*ny*nz; k++){
		// Cleared first because a block lists only some points; otherwise the previous orbital's
		// values would remain at unlisted points.
		densityValue[k] = 0;
	  }
	  // 軌道データ読み込み及び設定 
	  for(k = 0; k < moDataNum[j]; k++){
        line = brd.readLine();
		// StringTokenizerをグリッド座標値/密度値を読み込むのに用いる
		StringTokenizer st = new StringTokenizer(line);
		int ii = Integer.parseInt(st.nextToken());
		int jj = Integer.parseInt(st.nextToken());
		int kk = Integer.parseInt(st.nextToken());
		float num = Float.parseFloat( st.nextToken().replace('D', 'E') );

		densityValue[ii+jj*nx+kk*nx*ny] = num;
	  }

	  brd.close(); fis.close();

    } catch(Exception e) { 
	  this.readMoNum = 0;
	  JOptionPane.showMessageDialog(new Frame(), "Mo File read error (" + filename + ").\n" + e.getMessage(),
					"Error message", JOptionPane.ERROR_MESSAGE); 
    }
  }

  // テスト表示
  public void debugPrint(PrintStream out) {

    out.println("Mo File (" + filename + ")");

    // 等値面の密度値
    out.println("isosurface value : " +	isosurfaceValue);

    // 各グリッドの数
    out.println("nx : " + nx + " ny : " + ny + " nz : " + nz);

    // 閉殻系のホモ，ルモ番号
    out.println("homo : " + homo + " lumo " + lumo);
    
    // 軌道データ
	for( int i = 0;i < moNum; i++ ){
   	  out.println("energy " +moNumber[i]+" "+ energy[i]+" "+moDataNum[i]);
	}

    // Null only when the header read failed before allocation; otherwise every point prints, zeros
    // before any readMoData.
    if(densityValue != null){
	  for(int	k = 0; k < nz; k++){
	    for(int j = 0; j < ny; j++){
		  for(int i = 0; i < nx; i++){
	    	out.print( i + " " + j + " " + k + " ");
	    	out.print(densityValue[i+j*nx+k*nx*ny] + " ");
	    	out.println("");
	   	  }
		}
	  }
	}
  }

  // テストmain関数
  // 引数 args からMOファイル名を取得し
  // ファイルオブジェクトを作成した後，2番の軌道データを読み込んで中身を表示
  public static void main(String args[]) {
    // MoFile オブジェクトの生成
    MoFile obj = new MoFile(args[0]);
    // 2番の軌道データを読み込み
    obj.readMoData(2);
    // 中身のデバッグ表示
    obj.debugPrint(System.out);
  }

}
