/*
 * JButton whose constructors each set the background by passing the Button.background resource
 * string to MyColor.getColor. The two-argument form also adds a raised bevel border when border is
 * true.
 */
package QuavoRia.Tool;

import javax.swing.BorderFactory;

/** Button 類別
*/

public class MyButton extends javax.swing.JButton {

    public MyButton(){
        super();
        setBackground(MyColor.getColor(MyResourceBundle.getResourceString("Button.background")));
    }

    public MyButton(String label){
        super(label);
        setBackground(MyColor.getColor(MyResourceBundle.getResourceString("Button.background")));
    }

    public MyButton(String label,boolean border){
        super(label);
        setBackground(MyColor.getColor(MyResourceBundle.getResourceString("Button.background")));
        if (border) setBorder(BorderFactory.createRaisedBevelBorder());
    }
}
