/*
 * JRadioButtonMenuItem whose constructors, with or without a label, set the background from the
 * RadioButtonMenuItem.background resource string.
 */
package QuavoRia.Tool;

/** MyRadioButtonMenuItem 類別
*/

public class MyRadioButtonMenuItem extends javax.swing.JRadioButtonMenuItem {

    public MyRadioButtonMenuItem() {
        super();
        setBackground(MyColor.getColor(MyResourceBundle.getResourceString("RadioButtonMenuItem.background")));
    }

    public MyRadioButtonMenuItem(String label) {
        super(label);
        setBackground(MyColor.getColor(MyResourceBundle.getResourceString("RadioButtonMenuItem.background")));
    }
}
