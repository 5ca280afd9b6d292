/*
 * JCheckBoxMenuItem whose constructors set the background from MyColor.getColor of the
 * CheckBoxMenuItem.background resource string.
 */
package QuavoRia.Tool;

/** CheckBoxMenuItem 類別
*/

public class MyCheckBoxMenuItem extends javax.swing.JCheckBoxMenuItem {

    public MyCheckBoxMenuItem() {
        super();
        setBackground(MyColor.getColor(MyResourceBundle.getResourceString("CheckBoxMenuItem.background")));
    }

    public MyCheckBoxMenuItem(String label) {
        super(label);
        setBackground(MyColor.getColor(MyResourceBundle.getResourceString("CheckBoxMenuItem.background")));
    }
}
