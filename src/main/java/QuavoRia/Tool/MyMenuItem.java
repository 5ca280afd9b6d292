/*
 * JMenuItem whose constructors, with or without a label, set the background from the
 * MenuItem.background resource string.
 */
package QuavoRia.Tool;

/** MenuItem 類別
*/

public class MyMenuItem extends javax.swing.JMenuItem {

    public MyMenuItem(){
       super();
       setBackground(MyColor.getColor(MyResourceBundle.getResourceString("MenuItem.background")));
    }

    public MyMenuItem(String label){
        super(label);
        setBackground(MyColor.getColor(MyResourceBundle.getResourceString("MenuItem.background")));
    }
}
