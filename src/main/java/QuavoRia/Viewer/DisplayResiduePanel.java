/*
 * Shows one check box per residue, colored with that residue's color from ResidueInfoTable, in a
 * two-column grid followed by Select All and Unselect All buttons. The caller passes the initial
 * flags, reads the choices back with getValue and can push new ones with setValue.
 */
package QuavoRia.Viewer;

import QuavoRia.Common.ColorData;
import QuavoRia.Common.Constants;
import QuavoRia.Common.ResidueInfoTable;
import QuavoRia.Tool.GridBagLayoutPanel;
import QuavoRia.Tool.MyButton;
import QuavoRia.Tool.MyCheckBox;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

public class DisplayResiduePanel extends GridBagLayoutPanel 
{
    public boolean[]      value;
    private MyCheckBox[]  checkBox = new MyCheckBox[Constants.RESIDUE_FULL_NAME.length];

    /**
     * v should have no more entries than RESIDUE_FULL_NAME, since checkBox is sized by that array.
     * The flags are copied, so later changes to v do not reach the panel.
     */
    public DisplayResiduePanel(boolean v[])
    {
        setBorder(new TitledBorder(""));

        value = new boolean[v.length];
        this.setLayout(new GridLayout(0,2));
        for(int i=0; i<v.length; i++){
            value[i] = v[i];
            checkBox[i] = new MyCheckBox(Constants.RESIDUE_FULL_NAME[i],v[i]);
                    // A residue with no table entry is shown in the OTHER color.
                    ColorData cd = (ColorData)ResidueInfoTable.get(Constants.RESIDUE_NAME[i]);
                    if(cd==null){
                        cd = (ColorData)ResidueInfoTable.get("OTHER");
                    }
            checkBox[i].setBackground(cd.color.get());
            checkBox[i].setForeground(getLabelColor(cd.color.get()));
            this.add(checkBox[i]);
        }
        this.add(new JLabel(" "));
        MyButton selectAllButton = new MyButton("Select All");
        this.add(selectAllButton);
        // The buttons change only the check boxes; value is brought up to date on the next
        // getValue call.
        selectAllButton.addActionListener(new ActionListener (){
                public void actionPerformed( ActionEvent e )
                {
                    for(int i=0; i<checkBox.length; i++) checkBox[i].setSelected(true);
                }
            });
        MyButton unselectAllButton = new MyButton("Unselect All");
        this.add(unselectAllButton);
        unselectAllButton.addActionListener(new ActionListener(){
                public void actionPerformed( ActionEvent e )
                {
                    for(int i=0; i<checkBox.length; i++) checkBox[i].setSelected(false);
                }
            });
    }

    /**
     * Copies each check box state into value and returns that same array, so each call overwrites
     * what an earlier caller received.
     */
    public boolean[] getValue()
    {
        for(int i=0; i<value.length; i++){
            value[i] = checkBox[i].isSelected();
        }
        return value;
    }

    public void setValue(boolean[] v)
    {
        for(int i=0; i<value.length; i++){
            value[i] = v[i];
            checkBox[i].setSelected(v[i]);
        }
    }

    //--------------------------------------------------------------------------------

    protected Color getLabelColor(Color bg)
    {
        // Uses the plain average of the three components: (102,102,255) averages 153 and gets
        // black text, while black (0,0,0) averages 0 and gets white.
        if((bg.getRed()+bg.getGreen()+bg.getBlue())/3 < 128){
            return Color.white;
        }
        else{
            return Color.black;
        }
    }
} // class DisplayResiduePanel
