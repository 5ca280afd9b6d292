/*
 * Edits the shared DisplayPreference.arrow settings through a form of text fields, three
 * radio-button pairs and a color swatch button. setPreference copies the current static settings
 * into the widgets and runs once at the end of the constructor. getValue parses the widgets back
 * and writes every field of DisplayPreference.arrow, so changes reach the settings only when a
 * caller invokes it. The swatch button's background doubles as the stored color: the nested
 * listener updates it from a color dialog, and getValue reads it back.
 */
package QuavoRia.Viewer;

import QuavoRia.Tool.GridBagLayoutPanel;
import QuavoRia.Tool.MyButton;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyRadioButton;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class ArrowPreferencePanel extends GridBagLayoutPanel {

    private QuavoRiaViewer viewer;
    
    /**
     * Hold float settings as text; getValue parses each with Float.parseFloat, so empty or
     * non-numeric content throws there.
     */
    private JTextField			lengthText;
    private JTextField			headRadiusText;
    private JTextField			bodyRadiusText;
    private JTextField			ratioText;
    private JTextField			scaleText;
    private JTextField			minText;
    private JTextField			maxText;

    /**
     * Each pair below shares a ButtonGroup, so selecting one deselects the other, and
     * setPreference always selects one of each pair.
     */
    private MyRadioButton		onRadioButton;
    private MyRadioButton		offRadioButton;

    private MyRadioButton		fixRadioButton;
    private MyRadioButton		ratioRadioButton;

    private MyRadioButton		valueRadioButton;
    private MyRadioButton		oneColorRadioButton;
    /**
     * Its background color is the chosen arrow color, read back by getValue.
     */
    private MyButton			colorButton;

    public ArrowPreferencePanel(QuavoRiaViewer parent){
        this.viewer = parent;

        colorButton = new MyButton();

        // One FlowLayout is shared by every row panel; FlowLayout keeps no per-container state, so
        // sharing only means they all align left with the same gaps.
        FlowLayout flowL = new FlowLayout(FlowLayout.LEFT);
        GridBagLayoutPanel displayPanel = new GridBagLayoutPanel();
        GridBagLayoutPanel stylePanel = new GridBagLayoutPanel();
        GridBagLayoutPanel colorPanel = new GridBagLayoutPanel();
		
        lengthText		= new JTextField();
        lengthText.setPreferredSize(new Dimension(50,25));
        headRadiusText 	= new JTextField();
        headRadiusText.setPreferredSize(new Dimension(50,25));
        bodyRadiusText 	= new JTextField();
        bodyRadiusText.setPreferredSize(new Dimension(50,25));
        ratioText		= new JTextField();
        ratioText.setPreferredSize(new Dimension(50,25));
        scaleText		= new JTextField();
        scaleText.setPreferredSize(new Dimension(50,25));
        minText		= new JTextField();
        minText.setPreferredSize(new Dimension(50,25));
        maxText		= new JTextField();
        maxText.setPreferredSize(new Dimension(50,25));

        onRadioButton	= new MyRadioButton(MyResourceBundle.getResourceString("on"));
        offRadioButton	= new MyRadioButton(MyResourceBundle.getResourceString("off"));
        ButtonGroup onoffBG = new ButtonGroup();
        onoffBG.add(onRadioButton);
        onoffBG.add(offRadioButton);

        fixRadioButton  = new MyRadioButton(MyResourceBundle.getResourceString("ArrowPreferencePanel.fix"));
        ratioRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("ArrowPreferencePanel.ratio"));
        ButtonGroup headLengthBG = new ButtonGroup();
        headLengthBG.add(fixRadioButton);
        headLengthBG.add(ratioRadioButton);

        // Equal widths keep the text fields that follow the fix and ratio buttons lined up.
        fixRadioButton.setPreferredSize(new Dimension(80,25));
        ratioRadioButton.setPreferredSize(new Dimension(80,25));

        valueRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("ArrowPreferencePanel.value"));
        oneColorRadioButton = new MyRadioButton(MyResourceBundle.getResourceString("ArrowPreferencePanel.oneColor"));
        ButtonGroup colorBG = new ButtonGroup();
        colorBG.add(valueRadioButton);
        colorBG.add(oneColorRadioButton);

        // displayPanel
        displayPanel.layoutObject(new JLabel(MyResourceBundle.getResourceString("ArrowPreferencePanel.display")),
            0, 0, 5, 1, 1.0, 0.0);
        new MyPanel( flowL );
        MyPanel onoffPanel = new MyPanel( flowL );
        onoffPanel.add(onRadioButton);
        onoffPanel.add(offRadioButton);
        displayPanel.layoutObject(onoffPanel, 5, 0, 5, 1, 1.0, 0.0);

        // stylePanel
        stylePanel.setBorder(new TitledBorder(MyResourceBundle.getResourceString("ArrowPreferencePanel.style")));
        stylePanel.layoutObject(new JLabel(MyResourceBundle.getResourceString("ArrowPreferencePanel.radius")),
            0, 0, 5, 1, 1.0, 0.0);
        MyPanel radiusPanel = new MyPanel( flowL );
        radiusPanel.add( new JLabel( MyResourceBundle.getResourceString("ArrowPreferencePanel.head") ) );
        radiusPanel.add( headRadiusText );
        radiusPanel.add( new JLabel( MyResourceBundle.getResourceString("ArrowPreferencePanel.body") ) );
        radiusPanel.add( bodyRadiusText );
        stylePanel.layoutObject( radiusPanel, 5, 0, 5, 1, 1.0, 0.0 );

        stylePanel.layoutObject(new JLabel(MyResourceBundle.getResourceString("ArrowPreferencePanel.headLength")),
            0, 1, 5, 1, 1.0, 0.0);
        MyPanel headLengthPanel = new MyPanel( flowL );
        headLengthPanel.add(fixRadioButton);
        headLengthPanel.add(lengthText);
        stylePanel.layoutObject( headLengthPanel, 5, 1, 5, 1, 1.0, 0.0 );
        MyPanel headRatioPanel = new MyPanel( flowL );
        headRatioPanel.add(ratioRadioButton);
        headRatioPanel.add(ratioText);
        stylePanel.layoutObject( headRatioPanel, 5, 2, 5, 1, 1.0, 0.0 );
        stylePanel.layoutObject( new JLabel( MyResourceBundle.getResourceString("ArrowPreferencePanel.scale") ),
            0, 3, 5, 3, 1.0, 0.0 );
        MyPanel scalePanel = new MyPanel( flowL );
        scalePanel.add( scaleText );
        stylePanel.layoutObject( scalePanel, 5, 3, 5, 1, 1.0, 0.0 );

        // colorPanel
        colorPanel.setBorder(new TitledBorder(MyResourceBundle.getResourceString("ArrowPreferencePanel.color")));
        colorPanel.layoutObject(valueRadioButton, 0, 0, 5, 1, 1.0, 0.0);
	    MyPanel minMaxPanel = new MyPanel( flowL );
        minMaxPanel.add( new JLabel( MyResourceBundle.getResourceString("min") ) );
        minMaxPanel.add( minText );
        minMaxPanel.add( new JLabel( MyResourceBundle.getResourceString("max") ) );
        minMaxPanel.add( maxText );
        colorPanel.layoutObject(minMaxPanel, 5, 0, 5, 1, 1.0, 0.0);

	    // The listener opens a color dialog for whichever MyButton fires it; only colorButton is
	    // registered here.
	    buttonListener bl = new buttonListener(this);

        colorButton.setPreferredSize(new Dimension(50, 25));
        colorButton.addActionListener(bl);
        colorPanel.layoutObject(oneColorRadioButton, 0, 1, 5, 1, 1.0, 0.0);
        MyPanel oneColorButtonPanel = new MyPanel( flowL );
        oneColorButtonPanel.add(colorButton);
        colorPanel.layoutObject(oneColorButtonPanel, 5, 1, 5, 1, 1.0, 0.0);
 
        // Layout to MainPanel
        layoutObject(displayPanel, 0, 0, 1, 1, 1.0, 0.0);
        layoutObject(stylePanel, 0, 1, 1, 3, 1.0, 0.0);
        layoutObject(colorPanel, 0, 4, 1, 2, 1.0, 0.0);

        // default set
        setPreference();

    }

    /**
     * AbstractAction is used only as an ActionListener; its action properties are left unset.
     */
    static class buttonListener extends AbstractAction {
        private final ArrowPreferencePanel adapter;

        buttonListener( ArrowPreferencePanel adapter ){
            this.adapter = adapter;
        }

        public void actionPerformed(ActionEvent evt){
            // The cast assumes the source is a MyButton, which holds for colorButton, its only
            // registration here.
            MyButton b = (MyButton)evt.getSource();
            Color color;
            // The dialog opens on the button's current color; cancelling returns null, so the
            // background, and thus the stored color, stays as it was.
            if( (color=JColorChooser.showDialog(b,"Color",b.getBackground())) != null ){
                b.setBackground(color);
            }
        }
    }
    
    /**
     * Mode 0 selects fix and any other mode selects ratio; colorMode 0 selects value and any other
     * selects one color.
     */
    public void setPreference(){
        if(DisplayPreference.arrow.display)
            onRadioButton.setSelected(true);
        else
            offRadioButton.setSelected(true);
        
        // Only min and max are shown with four decimals, e.g. 0.0f becomes 0.0000 and 1.5f becomes
        // 1.5000; the other floats use Float.toString, so the default body radius 0.02f shows as
        // 0.02.
        DecimalFormat df = new DecimalFormat("0.0000");
        lengthText.setText(Float.toString(DisplayPreference.arrow.length));
        headRadiusText.setText(Float.toString(DisplayPreference.arrow.headRadius));
        bodyRadiusText.setText(Float.toString(DisplayPreference.arrow.bodyRadius));
        ratioText.setText(Float.toString(DisplayPreference.arrow.ratio));
        scaleText.setText( Float.toString(DisplayPreference.arrow.scale) );
        minText.setText(df.format(DisplayPreference.arrow.min));
        maxText.setText(df.format(DisplayPreference.arrow.max));

        if(DisplayPreference.arrow.mode == 0)
            fixRadioButton.setSelected(true);
        else
            ratioRadioButton.setSelected(true);

	    if(DisplayPreference.arrow.colorMode == 0)
	        valueRadioButton.setSelected(true);
        else
            oneColorRadioButton.setSelected(true);
	
        colorButton.setBackground(DisplayPreference.arrow.color);

    }
    
    /**
     * Writes in field order, so if a later parse throws NumberFormatException, the display flag
     * and every value parsed before it are already stored while the rest keep their old values.
     * Float.parseFloat tolerates surrounding whitespace.
     */
    public void getValue(){
        DisplayPreference.arrow.display =
        	onRadioButton.isSelected();
            	
    	DisplayPreference.arrow.length =
    		Float.parseFloat(lengthText.getText());
        DisplayPreference.arrow.headRadius =
            Float.parseFloat(headRadiusText.getText());
        DisplayPreference.arrow.bodyRadius =
            Float.parseFloat(bodyRadiusText.getText());
        DisplayPreference.arrow.ratio =
            Float.parseFloat(ratioText.getText());
        DisplayPreference.arrow.scale =
            Float.parseFloat( scaleText.getText() );
        DisplayPreference.arrow.min =
            Float.parseFloat(minText.getText());
        DisplayPreference.arrow.max =
            Float.parseFloat(maxText.getText());

        // Modes are written back only as 0 or 1, so a stored mode of 2, which setPreference shows
        // as ratio, comes back as 1.
        if(fixRadioButton.isSelected())
            DisplayPreference.arrow.mode = 0;
        else
            DisplayPreference.arrow.mode = 1;
        
    	if(valueRadioButton.isSelected())
            DisplayPreference.arrow.colorMode = 0;
    	else
            DisplayPreference.arrow.colorMode = 1;
            	
    	// Takes whatever color the swatch last showed, set either by setPreference or by the
    	// dialog.
    	DisplayPreference.arrow.color = colorButton.getBackground();
    }
}
