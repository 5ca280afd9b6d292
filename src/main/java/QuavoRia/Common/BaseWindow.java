/*
 * Builds the common application frame: a menu bar, a main panel in the centre and a read-only
 * message log at the bottom. Subclasses put content in mainPanel and build menus from
 * resource-bundle string arrays through the addMenuItem family. Each entry's mnemonic comes from
 * the character after its '(', and that character also becomes its action command, so one Action
 * can serve a whole menu. Closing the window runs the closeProcess() hook, then either exits the
 * JVM, if setMain() was called, or just hides the frame.
 */
package QuavoRia.Common;

import QuavoRia.Tool.ExecCommand;
import QuavoRia.Tool.MyCheckBoxMenuItem;
import QuavoRia.Tool.MyColor;
import QuavoRia.Tool.MyFrame;
import QuavoRia.Tool.MyMenu;
import QuavoRia.Tool.MyMenuBar;
import QuavoRia.Tool.MyMenuItem;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyRadioButtonMenuItem;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;

public class BaseWindow extends MyFrame
{
    protected MyMenuBar     menuBar;
    protected MyPanel       mainPanel;
    protected MyPanel       messagePanel;
    protected JTextArea     messageArea;
    protected MyMenu        helpMenu;

    private String helpUrl="index.html";
    /**
     * 1 makes closing the window end the whole program; the default 0 only hides it.
     */
    protected int mainFlag=0;

    public void setMain(){
	mainFlag=1;
    }
    public BaseWindow(String title)
    {
        super(title);
        setSize(500,500);
        setBackground(MyColor.getColor(
	    MyResourceBundle.getResourceString("Frame.background")));
        ImageIcon img=new ImageIcon(
	    this.getClass().getResource("/QuavoRia/images/title-small.gif"));

        setIconImage(img.getImage());
        menuBar=new MyMenuBar();
        setJMenuBar(menuBar);

        Container cp=getContentPane();
        // Main Panel
        mainPanel=new MyPanel();
        cp.add(mainPanel,BorderLayout.CENTER);

        messagePanel=new MyPanel();
        messagePanel.setLayout(new BorderLayout());
        messageArea=new JTextArea();
        messageArea.setRows(4);
        messageArea.setLineWrap(true);
        messageArea.setEditable(false);
        JScrollPane messageScrollPane=new JScrollPane(messageArea,
				            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
				);
	messagePanel.add(messageScrollPane,BorderLayout.CENTER);
	CompoundBorder compoundBorder=BorderFactory.createCompoundBorder(
	    BorderFactory.createRaisedBevelBorder(),
            BorderFactory.createLoweredBevelBorder()
	)
;
	messagePanel.setBorder(compoundBorder);
	cp.add(messagePanel,BorderLayout.SOUTH);

        this.addWindowListener(new WindowAdapter()
	{
	    // closeProcess() runs before either exit path, so subclass cleanup happens even when the
	    // JVM is about to stop.
	    public void windowClosing(WindowEvent e)
	    {
		closeProcess();
		if(mainFlag==1){
		    System.exit(0);
		}else{
		    setVisible(false);
		}
	    }
	});
    }
    protected JMenu addHelpMenu()
    {
        helpMenu=new MyMenu(MyResourceBundle.getResourceString("Main.HelpButton"));
	helpMenu.setMnemonic('H');
	// Horizontal glue pushes the help menu to the far right of the menu bar.
	menuBar.add(Box.createHorizontalGlue());
        menuBar.add(helpMenu);
	MyMenuItem item=new MyMenuItem("View Help");
	item.addActionListener(new helpCommand());
	helpMenu.add(item);
	return helpMenu;
    }
    protected void setHelpUrl(String str)
    {
	helpUrl=str;
    }
    public class helpCommand implements ActionListener
    {
        public helpCommand(){}
        public void actionPerformed(ActionEvent e) 
	{
	    String command;
	    // Opens helpUrl in a browser process, choosing the command from the os.name system
	    // property.
	    if(System.getProperty("os.name").indexOf("Windows")!=-1){
		command="IEXPLORE ";
	    }else{
		command="netscape ";
	    }
	    ExecCommand.exec(command+helpUrl,false);
	}
    }
    /**
     * Takes the character after the first '('; for example, "File(F)" gives 'F'. Without a '(' it
     * returns 'X' and logs the label.
     */
    public char getNemonic(String str)
    {
	int pos=str.indexOf('(');
	char nemonic;
	if(pos==-1){
	    nemonic='X';
	    System.out.println("can't find nemonic in ("+str+")");
	}else{
	    nemonic=str.charAt(pos+1);
	}
	return nemonic;
    }

    /**
     * Builds a new menu titled by the menuID resource and fills it from the itemID string array,
     * where each "-" becomes a separator. The menu is returned but not added to the menu bar, so
     * the caller must do that.
     */
    protected MyMenu addMenuItem(String menuID,String itemID,Action action)
    {
        String menuName=MyResourceBundle.getResourceString(menuID);
        String[] itemName=MyResourceBundle.getResourceStrings(itemID);
	MyMenu menu = new MyMenu(menuName);
	menu.setMnemonic(getNemonic(menuName));
	MyMenuItem item;
	for(int i=0;i<itemName.length;i++){
	    if(itemName[i].equals("-")){
		menu.addSeparator();
	    }else{
		item=new MyMenuItem(itemName[i]);
		char nemonic=getNemonic(itemName[i]);
		item.setMnemonic(nemonic);
                // The action command is the mnemonic character, so a shared Action can branch on
                // getActionCommand(); two items with the same mnemonic are indistinguishable to
                // it.
                item.setActionCommand(new Character(nemonic).toString());
		menu.add(item);
		item.addActionListener(action);
	    }
	}
	return menu;
    }
    /**
     * Same as the other overload, but appends to an existing menu and leaves that menu's title and
     * mnemonic untouched.
     */
    protected MyMenu addMenuItem(MyMenu menu,String itemID,Action action)
    {
        String[] itemName=MyResourceBundle.getResourceStrings(itemID);
	MyMenuItem item;
	for(int i=0;i<itemName.length;i++){
	    if(itemName[i].equals("-")){
		menu.addSeparator();
	    }else{
		item=new MyMenuItem(itemName[i]);
		char nemonic=getNemonic(itemName[i]);
		item.setMnemonic(nemonic);
                item.setActionCommand(new Character(nemonic).toString());
		menu.add(item);
		item.addActionListener(action);
	    }
	}
	return menu;
    }
    /**
     * Check-box items are independent toggles, none selected initially, and like the other
     * builders they share the single Action.
     */
    protected MyMenu addCheckBoxMenuItem(String menuID,String itemID,Action a)
    {
	ButtonGroup buttonGroup=new ButtonGroup();
        String menuName=MyResourceBundle.getResourceString(menuID);
        String[] itemName=MyResourceBundle.getResourceStrings(itemID);
	MyMenu menu = new MyMenu(menuName);
	menu.setMnemonic(getNemonic(menuName));
	MyCheckBoxMenuItem item;
	for(int i=0;i<itemName.length;i++){
	    if(itemName[i].equals("-")){
		menu.addSeparator();
	    }else{
		item=new MyCheckBoxMenuItem(itemName[i]);
		char nemonic=getNemonic(itemName[i]);
		item.setMnemonic(nemonic);
		item.setActionCommand(new Character(nemonic).toString());
		menu.add(item);
		item.addActionListener(a);
	    }
	}
	return menu;
    }
    /**
     * Puts all items in one ButtonGroup so only one can be selected. The index check counts
     * separators too: for {"A(A)","-","B(B)"}, check 2 selects B. An index that matches no item
     * leaves none selected.
     */
    protected MyMenu addRadioButtonMenuItem(String menuID,String itemID,
					     Action a,int check)
    {
	ButtonGroup buttonGroup=new ButtonGroup();
        String menuName=MyResourceBundle.getResourceString(menuID);
        String[] itemName=MyResourceBundle.getResourceStrings(itemID);
	MyMenu menu = new MyMenu(menuName);
	menu.setMnemonic(getNemonic(menuName));
	MyRadioButtonMenuItem item;
	for(int i=0;i<itemName.length;i++){
	    if(itemName[i].equals("-")){
		menu.addSeparator();
	    }else{
		item=new MyRadioButtonMenuItem(itemName[i]);
		char nemonic=getNemonic(itemName[i]);
		item.setMnemonic(nemonic);
		item.setActionCommand(new Character(nemonic).toString());
		menu.add(item);
		item.addActionListener(a);
		buttonGroup.add(item);
		if(i==check)item.setSelected(true);
	    }
	}
	return menu;
    }
    /**
     * Like the menu-creating version, but the radio group covers only the items added in this
     * call, not any earlier ones in the menu.
     */
    protected MyMenu addRadioButtonMenuItem(MyMenu menu,
					    String itemID,
					    Action a,int check)
    {
	ButtonGroup buttonGroup=new ButtonGroup();
        String[] itemName=MyResourceBundle.getResourceStrings(itemID);
	MyRadioButtonMenuItem item;
	for(int i=0;i<itemName.length;i++){
	    if(itemName[i].equals("-")){
		menu.addSeparator();
	    }else{
		item=new MyRadioButtonMenuItem(itemName[i]);
		char nemonic=getNemonic(itemName[i]);
		item.setMnemonic(nemonic);
		item.setActionCommand(new Character(nemonic).toString());
		menu.add(item);
		item.addActionListener(a);
		buttonGroup.add(item);
		if(i==check)item.setSelected(true);
	    }
	}
	return menu;
    }
    public void addMessage(String str)
    {
        messageArea.append(str);
        // Moving the caret to the end makes the scroll pane follow the newest text.
        messageArea.setCaretPosition(messageArea.getText().length());
    }
    public void addMessageln(String str)
    {
        messageArea.append(str);
	messageArea.append("\n");
        messageArea.setCaretPosition(messageArea.getText().length());
    }
    /**
     * Empty hook that subclasses override to release resources before the window closes or the
     * program exits.
     */
    public void closeProcess()
    {
    }

    public void setDefaultCursor()
    {
	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    public void setWaitCursor()
    {
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
    public void setCrossCursor()
    {
	setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    }
    /**
     * Picks readable text over a background by averaging the RGB channels. For example,
     * (50,100,30) averages 60, below 128, so white; (200,200,100) averages 166, so black.
     */
    protected Color getLabelColor(Color backgroundColor)
    {
        int sum=backgroundColor.getRed()+
                backgroundColor.getGreen()+
                backgroundColor.getBlue();
        sum/=3;
        if(sum<0x80)return Color.white;
        return Color.black;
    }
    public static void main(String args[])
    {
	BaseWindow window=new BaseWindow("base Window");
	// Marks this demo window as the main one, so closing it exits.
	window.setMain();
	MyMenu fileMenu=new MyMenu("File(F)");
	fileMenu.setMnemonic('F');
	MyMenuItem close1=new MyMenuItem("Close(C)");
	close1.setMnemonic('C');
	fileMenu.add(close1);
	window.getJMenuBar().add(fileMenu);
	window.addHelpMenu();
	window.setVisible(true);
    }
}
