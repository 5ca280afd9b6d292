/*
 * Panel whose layout is a GridBagLayout; layoutObject adds one component and gives it a grid cell,
 * span and weights, always filling both directions with a one-pixel inset.
 */
package QuavoRia.Tool;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/** 使用 GridBagLayout 的 Panel 類別
*/

public class GridBagLayoutPanel extends MyPanel {

    public GridBagLayoutPanel() {
        //把 GridBagLayout 設為此 panel 的佈局管理員
        super();
        setLayout(new GridBagLayout());
    }

    //使用 gridbag 佈局管理員時,每一個 object 都需要有這個 method call
    public void layoutObject(Object obj,int x,int y,int width,int height,double weightx,double weighty) {
        // This cast fails with ClassCastException if the layout manager has been replaced.
        GridBagLayout gridbag=(GridBagLayout) getLayout();
        GridBagConstraints  constraints=new GridBagConstraints();
        constraints.fill=GridBagConstraints.BOTH;
        constraints.insets=new Insets(1,1,1,1);
        constraints.gridx=x;   //column
        constraints.gridy=y;   //row
        constraints.gridwidth=width;
        constraints.gridheight=height;
        constraints.weightx=weightx;
        constraints.weighty=weighty;
        // obj must be a Component, or the cast throws before anything is added.
        Component c=(Component) obj;
        add(c);
        // Constraints are set after add; GridBagLayout stores them per component for the next
        // layout pass.
        gridbag.setConstraints(c,constraints);
    }
}
