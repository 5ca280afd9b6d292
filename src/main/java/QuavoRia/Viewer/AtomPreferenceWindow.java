/*
 * Shows one color button per entry of Constants.ATOM_NAME, laid out as a periodic table, so the
 * user can pick atom display colors. Clicking a button opens a color chooser and records the
 * button in modifyButtons. The apply button writes each recorded color into AtomInfoTable and
 * redraws through the viewer. Closing from the file menu instead puts the recorded buttons back to
 * their table colors. Both paths empty modifyButtons, and setPreference repaints every button from
 * AtomInfoTable.
 */
package QuavoRia.Viewer;

import QuavoRia.Common.AtomInfoTable;
import QuavoRia.Common.BaseWindow;
import QuavoRia.Common.Constants;
import QuavoRia.Tool.MyButton;
import QuavoRia.Tool.MyLabel;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JColorChooser;
import javax.swing.JMenuItem;

public class AtomPreferenceWindow extends BaseWindow {

  /**
   * Indexed by atomNo as makeButton assigns it, so slot 0 stays empty and buttons[1] upward follow
   * ATOM_NAME order.
   */
  private MyButton [] buttons = new MyButton[Constants.ATOM_NAME.length];
  /**
   * Buttons whose color was picked but not yet applied; a button picked twice appears twice.
   */
  private Vector modifyButtons = new Vector();
  private QuavoRiaViewer viewer;
  /**
   * Next ATOM_NAME index for makeButton; starting at 1 skips entry 0.
   */
  private int atomNo;

  public AtomPreferenceWindow(QuavoRiaViewer viewer) {
    super(MyResourceBundle.getResourceString("AtomPreferenceWindow.Title"));
    this.viewer = viewer;
    atomNo = 1;

    // The inherited messagePanel is taken out, so the content holds only the menu and mainPanel.
    getContentPane().remove(messagePanel);

    getJMenuBar().add(
      addMenuItem("AtomPreferenceWindow.fileMenuTitle",
      "AtomPreferenceWindow.fileMenu", 
      new fileListener(this)));

    // Eighteen columns; each run of makeButton calls and blank labels below fills whole rows of 18
    // cells, e.g. row one is a button, 16 blanks and a button. The 103 makeButton calls take
    // ATOM_NAME indices 1 through 103 in order, so the call order here fixes which name lands in
    // which cell.
    MyPanel periodicPanel = new MyPanel(new GridLayout(0,18));

    periodicPanel.add(makeButton());
    for ( int i = 0; i < 16; i++) {
      periodicPanel.add(new MyLabel(" "));
    }
    periodicPanel.add(makeButton());
    periodicPanel.add(makeButton());
    periodicPanel.add(makeButton());

    for ( int i = 0; i < 10; i++) {
      periodicPanel.add(new MyLabel(" "));
    }
    for ( int i = 0; i < 6; i++) {
      periodicPanel.add(makeButton());
    }
    periodicPanel.add(makeButton());
    periodicPanel.add(makeButton());
    for ( int i = 0; i < 10; i++) {
      periodicPanel.add(new MyLabel(" "));
    }
    for ( int i = 0; i < 6; i++) {
      periodicPanel.add(makeButton());
    }
    for ( int i = 0; i < 18; i++) {
      periodicPanel.add(makeButton());
    }
    for ( int i = 0; i < 18; i++) {
      periodicPanel.add(makeButton());
    }
    for ( int i = 0; i < 18; i++) {
      periodicPanel.add(makeButton());
    }
    // This row has 3 buttons and 15 blanks; the two rows after it start with 4 blanks and hold 14
    // buttons each.
    for ( int i = 0; i < 3; i++) {
      periodicPanel.add(makeButton());
    }
    for ( int i = 0; i < 15; i++) {
      periodicPanel.add(new MyLabel(" "));
    }
    for ( int i = 0; i < 4; i++) {
      periodicPanel.add(new MyLabel(" "));
    }
    for ( int i = 0; i < 14; i++) {
      periodicPanel.add(makeButton());
    }
    for ( int i = 0; i < 4; i++) {
      periodicPanel.add(new MyLabel(" "));
    }
    for ( int i = 0; i < 14; i++) {
      periodicPanel.add(makeButton());
    }

    MyPanel applyPanel = new MyPanel(new FlowLayout(FlowLayout.CENTER));
    MyButton applyButton = new MyButton(
            MyResourceBundle.getResourceString("apply"));
    applyPanel.add(applyButton);
    applyButton.addActionListener(new applyListener(this));

    mainPanel.setLayout(new BorderLayout());
    mainPanel.add(periodicPanel,BorderLayout.CENTER);
    mainPanel.add(applyPanel,BorderLayout.SOUTH);

    pack();

    // Above 2000 pixels the width is halved before positioning, e.g. 3840 gives x = 1920 - 530 =
    // 1390; the fixed 490 by 340 bounds at y 350 replace the packed size.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    if (screenSize.width > 2000) {
      screenSize.width = screenSize.width / 2;
    }
    setBounds(screenSize.width - 530, 350, 490, 340);

  }
  /**
   * These initializers run before the constructor body, so makeButton already sees them set.
   */
  private Font font = new Font("Monospaced",Font.PLAIN,14);
  private Insets insets = new Insets(1,3,1,3);
  private buttonListener atomButtonListener = new buttonListener(this);

  /**
   * Builds the button for ATOM_NAME[atomNo], colored from AtomInfoTable with the text color
   * getLabelColor gives for that background, stores it in buttons and advances atomNo.
   */
  private MyButton makeButton() {

    String name = Constants.ATOM_NAME[atomNo];
    Color color = AtomInfoTable.getInfo(name).color.get();
    MyButton button = new MyButton(name);
    button.setFont(font);
    button.setMargin(insets);
    button.setBackground(color);
    button.setForeground(getLabelColor(color));
    button.addActionListener(atomButtonListener);
    buttons[atomNo++] = button;
    return button;

  }

  static class fileListener extends AbstractAction {
    private final AtomPreferenceWindow window;

    fileListener(AtomPreferenceWindow window) {
      this.window = window;
    }
    /**
     * Acts only when the first character of the item's command equals the mnemonic of the first
     * file-menu entry; it then drops pending picks and hides the window.
     */
    public void actionPerformed(ActionEvent evt) {
      JMenuItem item = (JMenuItem) evt.getSource();
      String command = item.getActionCommand();

      String [] fileMenu = MyResourceBundle
              .getResourceStringsWithoutSeparator("AtomPreferenceWindow.fileMenu");
      char cc = command.charAt(0);

     if (window.getNemonic(fileMenu[0]) == cc) {
        window.closeProcess();
        window.setVisible(false);
      }
    }
  }

  /**
   * Reverts each pending button to the color still held in AtomInfoTable, so picks never applied
   * are lost, then empties the list.
   */
  public void closeProcess() {
    for (int i = 0; i < modifyButtons.size(); i++) {
      MyButton button = (MyButton)modifyButtons.get(i);
      Color color = AtomInfoTable.getInfo(button.getText()).color.get();
      button.setBackground(color);
      button.setForeground(getLabelColor(color));
    }
    modifyButtons.removeAllElements();
  }

  static class buttonListener extends AbstractAction {
    private final AtomPreferenceWindow window;

    buttonListener(AtomPreferenceWindow window) {
      this.window = window;
    }
    public void actionPerformed(ActionEvent evt) {
      Color color;
      MyButton b = (MyButton)evt.getSource();
      String atom = b.getText();
      // A cancelled chooser returns null, which leaves the button and the pending list unchanged.
      if ((color = JColorChooser.showDialog(b,"Color",
            b.getBackground())) != null) {

        b.setBackground(color);
        b.setForeground(window.getLabelColor(color));
        window.modifyButtons.add(b);
      }

    }
  }

  static class applyListener extends AbstractAction {
    private final AtomPreferenceWindow window;

    applyListener(AtomPreferenceWindow window) {
      this.window = window;
    }
    /**
     * Writes each pending button's background into AtomInfoTable under its label text, redrawing
     * through displayMoNode with a wait cursor once per entry.
     */
    public void actionPerformed(ActionEvent evt) {
      MyButton button;

      for (int i = 0; i < window.modifyButtons.size(); i++) {
        button = (MyButton)window.modifyButtons.get(i);
        String name = button.getText();
        Color color = button.getBackground();
        AtomInfoTable.getInfo(name).setColor(color);
        window.setWaitCursor();
        window.viewer.displayMoNode();
        window.setDefaultCursor();
      }

      // Clearing afterwards keeps a later close from reverting colors that are now applied.
      window.modifyButtons.removeAllElements();
    }
  }

  /**
   * Repaints buttons 1 up to ATOM_NAME.length - 1 from AtomInfoTable; entries in modifyButtons
   * stay listed.
   */
  public void setPreference() {
    for (int i = 1; i < Constants.ATOM_NAME.length; i++) {
      Color color = AtomInfoTable.getInfo(Constants.ATOM_NAME[i]).color.get();
      buttons[i].setBackground(color);
      buttons[i].setForeground(getLabelColor(color));
    }
  }

}
