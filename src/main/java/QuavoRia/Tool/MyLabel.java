/*
 * JLabel whose constructors each set the background from MyColor.getColor of the Label.background
 * resource string, taking text, text with alignment, or an icon.
 */
package QuavoRia.Tool;

import java.awt.Dimension;

import javax.swing.Icon;

/** Label 類別
*/

public class MyLabel extends javax.swing.JLabel {

    public MyLabel(){
        super();
   	setBackground(MyColor.getColor(MyResourceBundle.getResourceString("Label.background")));
    }

    public MyLabel(String label) {
      super(label);
      setBackground(MyColor.getColor(MyResourceBundle.getResourceString("Label.background")));
    }

    public MyLabel(String label,int align) {
        super(label,align);
        setBackground(MyColor.getColor(MyResourceBundle.getResourceString("Label.background")));
    }

    public MyLabel(String label,int align,int width) {
	super(label,align);
        setBackground(MyColor.getColor(MyResourceBundle.getResourceString("Label.background")));
        // Only the width is chosen by the caller; the preferred height is always 26 pixels.
        this.setPreferredSize(new Dimension(width,26));
    }

    public MyLabel(Icon icon) {
        super(icon);
        setBackground(MyColor.getColor(MyResourceBundle.getResourceString("Label.background")));
    }
}
