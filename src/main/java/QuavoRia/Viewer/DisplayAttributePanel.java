/*
 * Edits the display settings of one residue or atom: visibility, label mode, colour and, for
 * residues, the drawing model. The constructor copies the given NodeData and sets each widget from
 * it. A colour picker can override the colour combo with a custom colour. conform reads the
 * widgets back into the copy through getValue and hands it to the viewer, and close clears the
 * viewer's highlight selection.
 */
package QuavoRia.Viewer;

import QuavoRia.Structure.NodeData;
import QuavoRia.Tool.GridBagLayoutPanel;
import QuavoRia.Tool.MyButton;
import QuavoRia.Tool.MyComboBox;
import QuavoRia.Tool.MyLabel;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyRadioButton;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JColorChooser;
import javax.swing.border.TitledBorder;
import javax.vecmath.Color3f;

public class DisplayAttributePanel extends GridBagLayoutPanel {
    public NodeData value;
    private MyComboBox modelComboBox;
    private MyComboBox colorComboBox;
    private MyRadioButton displayOnRadioButton;
    private MyRadioButton displayOffRadioButton;
    private MyRadioButton onRadioButton;
    private MyRadioButton onWithNoRadioButton;
    private MyRadioButton offRadioButton;
    private MyRadioButton nameRadioButton;
    private MyRadioButton noRadioButton;
    private MyButton colorButton;
    /**
     * Holds this panel so the colour listener can use it as the dialog parent.
     */
    private DisplayAttributePanel me;
    private QuavoRiaViewer quavoRiaViewer;
    
    public DisplayAttributePanel(final NodeData value, int type, QuavoRiaViewer quavoRiaViewer) {
	this.quavoRiaViewer = quavoRiaViewer;
        me = this;
        // Edits go to a new NodeData built from the caller's, and only conform hands the result to
        // the viewer.
        this.value = new NodeData(value);
        this.value.type = type;
        
        // type 2: residue, type 3: atom
        if(type == 2) {
            setBorder(new TitledBorder("Residue"));
        } else {
            setBorder(new TitledBorder("Atom"));
        }
        layoutObject(new MyLabel(MyResourceBundle.getResourceString("DisplayAttributePanel.display")), 0, 0, 5, 1, 1.0, 0.0);
        displayOnRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("on"));
        displayOffRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("off"));
	ButtonGroup bg = new ButtonGroup();
	bg.add(displayOnRadioButton);
	bg.add(displayOffRadioButton);
        MyPanel panel = new MyPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(displayOnRadioButton);
        panel.add(displayOffRadioButton);
        layoutObject(panel, 5, 0, 10, 1, 1.0, 0.0);
        // Each button group allows one selection, so exactly one of on and off is set from the
        // stored flag.
        if(value.visible == true) {
            displayOnRadioButton.setSelected(true);
        } else {
            displayOffRadioButton.setSelected(true);
        }
        
        layoutObject(new MyLabel(MyResourceBundle.getResourceString("DisplayAttributePanel.label")), 0, 1, 5, 1, 1.0, 0.0);
        if (type == 2) {
	    onRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("on"));
	    onWithNoRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("DisplayAttributePanel.nameAndNo"));
	    offRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("off"));
	    
	    ButtonGroup bg1 = new ButtonGroup();
	    bg1.add(onRadioButton);
	    bg1.add(onWithNoRadioButton);
	    bg1.add(offRadioButton);
	    
	    MyPanel panel1 = new MyPanel(new FlowLayout(FlowLayout.LEFT));
	    panel1.add(onRadioButton);
	    panel1.add(onWithNoRadioButton);
	    panel1.add(offRadioButton);
	    
	    layoutObject(panel1, 5, 1, 0, 1, 1.0, 0.0);
	    // label 1: name, label 3: name and number
	    if(value.label == 1) {
		onRadioButton.setSelected(true);
	    } else if(value.label == 3) {
		onWithNoRadioButton.setSelected(true);
	    } else {
		offRadioButton.setSelected(true);
	    }
        } else if (type == 3) {
            nameRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("DisplayAttributePanel.name"));
            noRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("DisplayAttributePanel.no"));
            offRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("off"));
            
	    ButtonGroup bg1 = new ButtonGroup();
	    bg1.add(nameRadioButton);
	    bg1.add(noRadioButton);
	    bg1.add(offRadioButton);
            
            MyPanel panel1 = new MyPanel();
            panel1.add(nameRadioButton);
            panel1.add(noRadioButton);
            panel1.add(offRadioButton);
            
            layoutObject(panel1, 5, 1, 10, 1, 1.0, 0.0);
            // label 1: name, label 2: number
            if(value.label == 1) {
                nameRadioButton.setSelected(true);
            } else if(value.label == 2) {
                noRadioButton.setSelected(true);
            } else {
                offRadioButton.setSelected(true);
            }
        }
        
        layoutObject(new MyLabel(MyResourceBundle.getResourceString("DisplayAttributePanel.color")), 0, 2, 5, 1, 1.0, 0.0);
        colorComboBox = new MyComboBox(MyResourceBundle.getResourceStrings("DisplayAttributePanel.colorStrings"));
        // The stored colour code is used directly as a combo index, so it must lie within the
        // entries of colorStrings.
        colorComboBox.setSelectedIndex(value.color);
        layoutObject(colorComboBox, 5, 2, 10, 1, 1.0, 0.0);
        colorButton = new MyButton();
        colorButton.setPreferredSize(new Dimension(50, 28));
        // With no custom colour the button keeps its default background.
        if(value.colorValue != null) {
            colorButton.setBackground(value.colorValue.get());
        }
        colorButton.addActionListener(new colorListener());
        layoutObject(colorButton, 15, 2, 5, 1, 1.0, 0.0);
        
        if (type == 2) {
            layoutObject(new MyLabel(MyResourceBundle.getResourceString("DisplayAttributePanel.model")), 0, 3, 5, 1, 1.0, 0.0);
            modelComboBox = new MyComboBox(MyResourceBundle.getResourceStrings("DisplayAttributePanel.modelStrings"));
            modelComboBox.setSelectedIndex(value.model);
            layoutObject(modelComboBox, 5, 3, 10, 1, 1.0, 0.0);
        }
    }
    private class colorListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
	    Color initialColor = null;
            // The chooser opens on the current custom colour; with none it passes null as the
            // initial colour.
            if(DisplayAttributePanel.this.value.colorValue != null) {
                initialColor = DisplayAttributePanel.this.value.colorValue.get();
            }
            
            Color color = null;
            
            // showDialog returns null on cancel, so a cancelled dialog changes nothing.
            if((color = JColorChooser.showDialog(me, "Color", initialColor)) != null) {
		DisplayAttributePanel.this.value.colorValue = new Color3f(color);
                DisplayAttributePanel.this.colorButton.setBackground(color);
                // 15: user-chosen color entry
                DisplayAttributePanel.this.value.color = 15;
                // Keeps the combo in step with the custom pick; choosing another combo entry later
                // changes value.color but leaves colorValue in place.
                DisplayAttributePanel.this.colorComboBox.setSelectedIndex(DisplayAttributePanel.this.value.color);
            }
        }
    }
    /**
     * Syncing through getValue first makes the viewer receive the current widget state instead of
     * the original values; the method returns true in every case.
     */
    public boolean conform() {
        getValue();
	quavoRiaViewer.setDisplayAttribute(this.value);
        return true;
    }
    /**
     * Clearing the highlight selection with true undoes the viewer's selection display when the
     * panel is dismissed.
     */
    public void close() {
        quavoRiaViewer.clearHighlightSelection(true);
    }
    /**
     * Writes each widget back into the working copy and returns that same object, so repeated
     * calls reuse and overwrite it.
     */
    public NodeData getValue() {
        value.visible = displayOnRadioButton.isSelected();
        // The branch follows the type stored in the constructor: 3 reads the atom buttons, and any
        // other type reads the residue buttons and the model combo, which exist only when the type
        // was 2.
        if(value.type == 3) {
            if(nameRadioButton.isSelected()) {
                value.label = 1;
            } else if(noRadioButton.isSelected()){
                value.label = 2;
            } else {
                value.label = 0;
            }
        } else {
            if(onRadioButton.isSelected()) {
                value.label = 1;
            } else if(onWithNoRadioButton.isSelected()) {
                value.label = 3;
            } else {
                value.label = 0;
            }
            // The drawing model applies only to residues, so atoms keep the model copied from the
            // original data.
            value.model = modelComboBox.getSelectedIndex();
        }
        // The combo index is stored as the colour code, including 15 when a custom colour was
        // picked.
        value.color = colorComboBox.getSelectedIndex();

        return value;
    }
}
