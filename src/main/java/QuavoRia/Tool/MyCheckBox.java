/*
 * JCheckBox whose constructors each set the background from MyColor.getColor of the
 * CheckBox.background resource string; the two-argument form also sets the initial checked state.
 */
package QuavoRia.Tool;

/** CheckBox 類別
*/

public class MyCheckBox extends javax.swing.JCheckBox {

    public MyCheckBox(){
        super();
        setBackground(MyColor.getColor(MyResourceBundle.getResourceString("CheckBox.background")));
    }

    public MyCheckBox(String label){
        super(label);
        setBackground(MyColor.getColor(MyResourceBundle.getResourceString("CheckBox.background")));
    }

    public MyCheckBox(String label,boolean value){
        super(label,value);
        setBackground(MyColor.getColor(MyResourceBundle.getResourceString("CheckBox.background")));
    }
}
