/*
 * JComboBox whose constructors set the background from the ComboBox.background resource string;
 * the array form uses option as the items.
 */
package QuavoRia.Tool;

/** ComboBox 類別
*/

public class MyComboBox extends javax.swing.JComboBox {

    public MyComboBox() {
        super();
        setBackground(MyColor.getColor(MyResourceBundle.getResourceString("ComboBox.background")));
    }

    public MyComboBox(String option[]) {
        super(option);
        setBackground(MyColor.getColor(MyResourceBundle.getResourceString("ComboBox.background")));
    }
}
