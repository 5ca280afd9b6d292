package QuavoRia.Tool;

/** Slider 類別
*/

public class MySlider extends javax.swing.JSlider {

    public MySlider() {
        super();
        setBackground(MyColor.getColor(MyResourceBundle.getResourceString("Slider.background")));
    }

    public MySlider(int start,int final_pos,int default_pos) {
        // Arguments map to JSlider minimum, maximum and initial value, in that order.
        super(start,final_pos,default_pos);
        setBackground(MyColor.getColor(MyResourceBundle.getResourceString("Slider.background")));
    }
}
