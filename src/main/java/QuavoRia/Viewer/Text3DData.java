package QuavoRia.Viewer;

import java.awt.Color;
import java.awt.Font;
import java.io.PrintStream;

import javax.media.j3d.TransformGroup;

/**
 * 文字列テーブルのデータ
 * 
 */
public class Text3DData {
	/**
	 * 文字列
	 */
	public String text;

	/**
	 * フォント
	 */
	public String font = "arial";

	/**
	 * スタイル
	 */
	public int style = Font.PLAIN;

	/**
	 * フォントの大きさ
	 */
	public int size = 100;

	/**
	 * 色
	 */
	public Color color = Color.red;

	/**
	 * x座標
	 */
	public float x = 70f;

	/**
	 * y座標
	 */
	public float y = 95f;

	/**
	 * トランスフォームグループ
	 */
	public TransformGroup transformGroup;

	/**
	 * コンストラクタ
	 * 
	 */
	public Text3DData() {
	}

	/**
	 * コンストラクタ
	 * 
	 * @param text
	 *            文字列
	 * @param font
	 *            フォント
	 * @param style
	 *            文字スタイル
	 * @param size
	 *            文字サイズ
	 * @param color
	 *            色
	 * @param x
	 *            x座標
	 * @param y
	 *            y座標
	 */
	public Text3DData(String text, String font, int style, int size, Color color, float x, float y) {
		// Every field except transformGroup is overwritten. The field defaults apply only to the
		// no-argument constructor.
		this.text = text;
		this.font = font;
		this.style = style;
		this.size = size;
		this.color = color;
		this.x = x;
		this.y = y;
	}

	/**
	 * Text を返す
	 * 
	 * @return text
	 */
	public String toString() {
		// Returns text unchanged, so it is null until text is set.
		return text;
	}

	/**
	 * デバッグプリント
	 * 
	 * @param p
	 */
	public void debugPrint(PrintStream p) {
		p.println(text);
		p.println(font);
		p.println(style);
		p.println(size);
		// The colour is printed as its packed ARGB int.
		p.println(color.getRGB());
		p.println(x);
		p.println(y);
	}
}
