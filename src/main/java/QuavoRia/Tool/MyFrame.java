/*
 * JFrame whose constructors, with or without a title, set the background from the Frame.background
 * resource string.
 */
package QuavoRia.Tool;

import javax.swing.JFrame;

/**MyFrame class
*/

public class MyFrame extends JFrame{

    public MyFrame() {
        super();
        setBackground(MyColor.getColor(MyResourceBundle.getResourceString("Frame.background")));
    }

    public MyFrame(String title) {
	super(title);
	setBackground(MyColor.getColor(MyResourceBundle.getResourceString("Frame.background")));
    }
}
