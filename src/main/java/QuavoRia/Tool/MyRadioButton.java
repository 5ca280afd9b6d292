/*
 * JRadioButton whose constructors each set the background from MyColor.getColor of the
 * RadioButton.background resource string; the two-argument form also sets the initial selected
 * state.
 */
package QuavoRia.Tool;

/** RadioButton 類別
*/

public class MyRadioButton extends javax.swing.JRadioButton {

    public MyRadioButton() {
        super();
        setBackground(MyColor.getColor(MyResourceBundle.getResourceString("RadioButton.background")));
    }

    public MyRadioButton(String label) {
	super(label);
        setBackground(MyColor.getColor(MyResourceBundle.getResourceString("RadioButton.background")));
    }

    public MyRadioButton(String label,boolean value) {
        super(label,value);
        setBackground(MyColor.getColor(MyResourceBundle.getResourceString("RadioButton.background")));
    }
}
