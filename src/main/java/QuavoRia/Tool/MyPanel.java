package QuavoRia.Tool;

import java.awt.LayoutManager;

/** JPanel 類別
*/

public class MyPanel extends javax.swing.JPanel {
    
    public MyPanel() {
        super();
   	setBackground(MyColor.getColor(MyResourceBundle.getResourceString("Panel.background")));
    }
    
    public MyPanel(LayoutManager layout) {
        super(layout);
        setBackground(MyColor.getColor(MyResourceBundle.getResourceString("Panel.background")));
    }

    //do any conform check
    public boolean conform() {
       // The base check always passes; a subclass overrides it to report a failed check with
       // false.
       return true;
    }
    
    //do something when panel close
    public void close(){

    }
}
