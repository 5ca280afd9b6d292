/*
 * Exposes the program's version number and build date as public string constants.
 */
package QuavoRia.Viewer;

public class Version {
	public static final String No = "5.01";			// ＜＜＜ここを変える！
	public static final String Date = "2004/10/27 13:00";	// ＜＜＜ここも
}
