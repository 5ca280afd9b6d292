/*
 * Reads and writes a list of Text3DData entries kept in a public Vector. readFile parses a
 * plain-text file of seven-line records into new Text3DData objects, and saveFile writes each
 * entry through the entry's own debugPrint. Errors either way are shown in a dialog rather than
 * thrown.
 */
package QuavoRia.QuavoRiaFile;

import QuavoRia.Viewer.Text3DData;

import java.awt.Color;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import javax.swing.JOptionPane;

//-----------------------------------------------------------------------
// 3次元文字ファイル読み込みクラス
//-----------------------------------------------------------------------
public class Text3DFile {

  public Vector text3DDataVector;

  //=================================
  //---- デフォルトコンストラクタ
  //=================================
  public Text3DFile()
  {
	text3DDataVector = new Vector();
  }

  //=================================
  //---- 変数付きコンストラクタ
  //=================================
  public Text3DFile(Vector text3DDataVector){
	// Keeps the caller's Vector itself, so later changes through either reference are shared.
	this.text3DDataVector = text3DDataVector;
  }

  //=================================
  //---- 変数付きコンストラクタ
  //=================================
  public Text3DFile(String path)
  {
	   readFile(path);
  }

  //=================================
  //---- テキストファイルの読み出し
  //=================================
  public void readFile(String path)
  {
	BufferedReader brd = null;
	try {
	  // BufferedReaderを生成
	  brd = new BufferedReader(new FileReader(path));
	
	  text3DDataVector = new Vector();
	  String text;
	  // Each record is seven lines: text, font name, style, size, color as a packed RGB integer, x
	  // and y; a record cut short reaches parseInt or parseFloat with null and aborts the whole
	  // read.
	  while( (text = brd.readLine()) != null){

		Text3DData text3DData = new Text3DData();
		text3DData.text = text;

		text = brd.readLine();
		text3DData.font = text;

		text = brd.readLine();
		text3DData.style = Integer.parseInt(text);

		text = brd.readLine();
		text3DData.size = Integer.parseInt(text);

		text = brd.readLine();
		// Color(int) takes red, green and blue from the low 24 bits; for example 16711680 gives
		// pure red.
		text3DData.color = new Color(Integer.parseInt(text));

		text = brd.readLine();
		text3DData.x = Float.parseFloat(text);

		text = brd.readLine();
		text3DData.y = Float.parseFloat(text);

		text3DDataVector.add(text3DData);
	  }
	  brd.close();
	} catch(Exception e) {
	  if(brd != null) try { brd.close(); } catch(Exception ex) {}
	  JOptionPane.showMessageDialog(new Frame(), "text File read error (" + path + ").\n" + e.getMessage(),
					"Error message", JOptionPane.ERROR_MESSAGE); 
	  // After a failed read the Vector is null, so a later saveFile fails and shows an error.
	  text3DDataVector = null;
	}
  }

  //=========================
  // 3次元文字ファイルの保存
  //=========================
  public void saveFile(String path)
  {
	FileOutputStream fos = null;
	PrintStream fout;
	try {
	  fos = new FileOutputStream(path);
	  fout = new PrintStream(fos);

	  for(int i=0;i<text3DDataVector.size();i++){
		  Text3DData text3DData = (Text3DData)text3DDataVector.get(i);
		  text3DData.debugPrint(fout);
	  }

	  fout.close(); fos.close();
	  // PrintStream does not throw on write failures; checkError reports them after close, and the
	  // thrown exception routes them into the same error dialog.
	  if (fout.checkError()) throw new IOException("write error");
	} catch(Exception e){
	    if(fos != null) try { fos.close(); } catch(Exception ex) {}
	    JOptionPane.showMessageDialog(new Frame(), "text File save error (" + path + ").\n" + e.getMessage(),
					"Error message", JOptionPane.ERROR_MESSAGE);
	}
  }

  //=================================
  //---- テスト生成用
  //=================================
  public static void main(String args[])
  {
    // 3Dファイルの読み込み
    new Text3DFile(args[0]);
  }

}
