/*
 * JMenu whose constructors, with or without a label, set the background from the Menu.background
 * resource string.
 */
package QuavoRia.Tool;

/** Menu 類別
*/

public class MyMenu extends javax.swing.JMenu {

    public MyMenu() {
       super();
        setBackground(MyColor.getColor(MyResourceBundle.getResourceString("Menu.background")));
    }

    public MyMenu(String label) {
        super(label);
        setBackground(MyColor.getColor(MyResourceBundle.getResourceString("Menu.background")));
    }
}
