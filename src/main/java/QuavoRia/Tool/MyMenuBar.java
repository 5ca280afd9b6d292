/*
 * JMenuBar with its background set from the MenuBar.background resource string.
 */
package QuavoRia.Tool;

/** MenuBar 類別
*/

public class MyMenuBar extends javax.swing.JMenuBar {

    public MyMenuBar(){
        super();
        setBackground(MyColor.getColor(MyResourceBundle.getResourceString("MenuBar.background")));
    }
}
