/*
 * Wraps a caller-supplied panel in a modal dialog with OK and Cancel buttons, centred on the
 * screen. The panel must be both a JPanel, for layout, and a MyPanel, because the shared button
 * listener calls its conform() and close(). OK asks conform() first: on false the dialog stays
 * open, otherwise returnValue becomes the panel and the dialog hides. Cancel sets returnValue to
 * null, calls close() and hides. Because the dialog is modal, setVisible(true) blocks until it
 * hides, after which getPanel() reports the outcome.
 */
package QuavoRia.Common;

import QuavoRia.Tool.MyButton;
import QuavoRia.Tool.MyColor;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class BaseDialog extends JDialog 
{
    /**
     * Holds the panel after an accepted OK and null after Cancel; closing the window only hides it
     * and leaves this value unchanged.
     */
    public Object returnValue=null;
    public Object panel;
    /**
     * Returns returnValue rather than the panel field, so null means the user cancelled or never
     * confirmed.
     */
    public Object getPanel()
    {
	return returnValue;
    }

    private MyButton okButton;
    private MyButton cancelButton;

    public BaseDialog(JFrame parent,Object panel,String title) 
    {
	// The true argument makes the dialog modal.
	super(parent,true);
	this.panel=panel;
	MyPanel contentPane=new MyPanel();
	contentPane.setLayout(new BorderLayout());
	MyPanel buttonPanel=new MyPanel();
	setTitle(title);
	buttonListener l1=new buttonListener(this);
	okButton=new MyButton(
	    MyResourceBundle.getResourceString("Dialog.okButton"));
	cancelButton=new MyButton(
	    MyResourceBundle.getResourceString("Dialog.cancelButton"));
	okButton.addActionListener(l1);
	okButton.setActionCommand("ok");
	cancelButton.addActionListener(l1);
	cancelButton.setActionCommand("cancel");
	buttonPanel.add(okButton);
	buttonPanel.add(cancelButton);
	addWindowListener(new WindowAdapter()
	{
	    public void windowClosing(WindowEvent e1)
	    {
		setVisible(false);
	    }
	});
	contentPane.add((JPanel)this.panel,BorderLayout.CENTER);
	contentPane.add(buttonPanel,BorderLayout.SOUTH);
	setContentPane(contentPane);
	pack();
	// Centres the packed size on the screen; for example, a 400x300 dialog on a 1920x1080 screen
	// is placed at 760,390.
	int width=getWidth();
	int height=getHeight();
	Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
	setBounds(screenSize.width / 2 - width / 2,
		  screenSize.height / 2 - height / 2,
		  width,
		  height);

	setBackground(MyColor.getColor(
	    MyResourceBundle.getResourceString("Dialog.background")));
    }

    /**
     * Both buttons share one listener and tell each other apart by action command ("ok" or
     * "cancel").
     */
    static class buttonListener extends AbstractAction
    {
	private final BaseDialog dialog;
	
	buttonListener(BaseDialog dialog){
	    this.dialog=dialog;
	}
	public void actionPerformed(ActionEvent e) 
	{
	    if(((JButton)e.getSource()).getActionCommand().equals("cancel")){
		dialog.returnValue=null;
		((MyPanel)dialog.panel).close();
		dialog.setVisible(false);
		return;
	    }
	    if(((MyPanel)dialog.panel).conform()==false)return;
	    dialog.returnValue=dialog.panel;

	    // Hides only when modal, so a non-modal dialog stays open after a confirmed OK.
	    if(dialog.isModal())dialog.setVisible(false);
	}
    }
    public void setCancelVisible(boolean visible)
    {
	cancelButton.setVisible(visible);
    }

    public void setOkButtonLabel(String label)
    {
	okButton.setText(label);
    }
    public void setCancelButtonLabel(String label)
    {
	cancelButton.setText(label);
    }

}
