/*
 * Swing panel with a caption and two text fields filled with a minimum and a maximum value;
 * getValue reads them back as floats.
 */
package QuavoRia.Viewer;

import QuavoRia.Tool.GridBagLayoutPanel;
import QuavoRia.Tool.MyLabel;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.Dimension;

import javax.swing.JTextField;

public class MullikenValuePanel extends GridBagLayoutPanel{

    private JTextField minText , maxText;

    public MullikenValuePanel(float min , float max){
        layoutObject(new MyLabel(MyResourceBundle.getResourceString("MullikenValuePanel.minmax")),
                     0 ,0 ,5, 1 , 1.0 ,0.0);
        MyPanel mp = new MyPanel();
        minText = new JTextField();
        minText.setPreferredSize(new Dimension(100,28));
        minText.setText(Float.toString(min));
        maxText = new JTextField();
        maxText.setPreferredSize(new Dimension(100,28));
        maxText.setText(Float.toString(max));
        mp.add(minText);
        mp.add(maxText);
        layoutObject(mp,5,0,10,1,1.0,0.0);
    }

    /**
     * Returns a three-element array with the minimum at 0 and the maximum at 1; element 2 stays 0.
     * Non-numeric text makes Float.parseFloat throw NumberFormatException.
     */
    public float[] getValue(){
        float []f = new float[3];
        f[0] = Float.parseFloat(minText.getText());
        f[1] = Float.parseFloat(maxText.getText());
        return f;
    }
}
