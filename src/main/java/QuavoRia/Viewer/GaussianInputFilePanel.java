/*
 * Edits the parts of a Gaussian input file (options, route section, title, charge and
 * multiplicity, molecule specification) as text fields, and copies them to and from a
 * GaussianInputFile. The molecule text can be filled from a PDB or checkpoint file picked through
 * the open button. It is also rewritten in place whenever a hopt radio button is clicked. Both
 * setMolecule builders write one line per atom. While hopt is on, each atom named exactly H gets a
 * 0 and x/y/z variable names instead of coordinates, and the values follow in a block after a
 * blank line. The no-argument setMolecule parses this format back.
 */
package QuavoRia.Viewer;

import QuavoRia.QuavoRiaFile.CheckPointFile;
import QuavoRia.Common.AtomData;
import QuavoRia.Common.ChainData;
import QuavoRia.Common.GaussianInputFile;
import QuavoRia.Common.PdbFile;
import QuavoRia.Tool.ExampleFileFilter;
import QuavoRia.Tool.GridBagLayoutPanel;
import QuavoRia.Tool.MyButton;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyRadioButton;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class GaussianInputFilePanel extends GridBagLayoutPanel{
    private JTextArea optionsText;		// Options
    private JTextArea routeText;		// Route
    private JTextArea titleText;		// Title
    private JTextField chargeText;		// Charge
    private JTextArea moleculeText;		// Molecule
    private JLabel moleculeFileLabel;	// Molecule
    private PdbFile pdbFile;
	private MyRadioButton hoptOnRadioButton;
	private MyRadioButton hoptOffRadioButton;

    // 最適化の設定
    private GridBagLayoutPanel optimizePanel = new GridBagLayoutPanel();

    // FMOの設定
    private GridBagLayoutPanel fmoPanel = new GridBagLayoutPanel();

    // 自動作成の設定
    private GridBagLayoutPanel autoPanel = new GridBagLayoutPanel();

	JScrollPane moleculeScrollPane;

    private JFileChooser pdbOpenFileChooser;		// PDBファイル読み込み

	/**
	 * Both radio buttons share this listener, so any click re-parses the current molecule text and
	 * rewrites it in the format of the mode now selected.
	 */
	static class hoptListener extends AbstractAction {
		private final GaussianInputFilePanel panel;
		hoptListener(GaussianInputFilePanel panel){
			this.panel = panel;
		}
		public void actionPerformed(ActionEvent e) {
			panel.setMolecule();
		}
	}
	
	/**
	 * Opens the file dialog and, if the user approves, loads the chosen file by its extension and
	 * replaces the molecule text with its atoms.
	 */
	static class pdbOpenListener extends AbstractAction {
		private final GaussianInputFilePanel panel;
		pdbOpenListener(GaussianInputFilePanel panel){
			this.panel = panel;
		}
		public void actionPerformed(ActionEvent e) {
			// Pdbファイルの位置を選択する.
			int ret = panel.pdbOpenFileChooser.showOpenDialog(null);
			if(ret == JFileChooser.APPROVE_OPTION){
				String filename = 
						panel.pdbOpenFileChooser.getSelectedFile().getPath();
				String extension = panel.getExtension(filename);
				PdbFile pdbFile = null;
				// Extension matching is case-sensitive, and a path with no dot yields null, so
				// such files and any unknown extension are ignored without a message. A checkpoint
				// file contributes the PdbFile it holds. Either reader is used only if its
				// filename field is non-null after construction.
				if("cpf".equals(extension)){
					CheckPointFile cpFile = new CheckPointFile(filename);
					if(cpFile.filename != null) pdbFile = cpFile.pdbFile;
				}else if("pdb".equals(extension) ||
						"ent".equals(extension)){
					PdbFile pFile = new PdbFile(filename);
					if(pFile.filename != null) pdbFile = pFile;
				}
				if(pdbFile != null) panel.setMolecule(pdbFile);
			}
		}
	}

    public GaussianInputFilePanel(){
    	// PDB入力のJFileChooserを作成
        ExampleFileFilter filter = new ExampleFileFilter(new String[]{"pdb",
				"ent"},
                "PDB file");
    	// Check Point fileのフィルタ
        ExampleFileFilter filter2 = new ExampleFileFilter("cpf", 
				"Check Point file");
        pdbOpenFileChooser = new JFileChooser(".");
        // The default all-files filter is saved and selected again after the PDB and checkpoint
        // filters are added, so the dialog opens showing every file.
        FileFilter ff = pdbOpenFileChooser.getFileFilter();
        pdbOpenFileChooser.addChoosableFileFilter(filter);
        pdbOpenFileChooser.addChoosableFileFilter(filter2);
        pdbOpenFileChooser.setFileFilter(ff);
        pdbOpenFileChooser.setPreferredSize(new Dimension(500,500));

		layoutObject(
			new JLabel(MyResourceBundle.
							getResourceString(
									 "GaussianInputFilePanel.options")),
						 0,0,5,3,1.0,0.0);
		optionsText = new JTextArea();
		optionsText.setRows(3);
		optionsText.setLineWrap(true);
		JScrollPane scrollPane = 
                new JScrollPane(optionsText,
                		JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                		JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        layoutObject(scrollPane,5,0,5,3,1.0,0.0);

		layoutObject(
			new JLabel(MyResourceBundle.
							getResourceString(
									"GaussianInputFilePanel.route")),
				 		0,3,5,3,1.0,0.0);
		// Default route text, kept until the user or setParameter replaces it.
		routeText = new JTextArea("HF/6-31G(d,p) POPT SCF=TIGHT");
		routeText.setRows(3);
		routeText.setLineWrap(true);
		scrollPane = new JScrollPane(routeText,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        layoutObject(scrollPane,5,3,5,3,1.0,0.0);

		layoutObject(
			new JLabel(MyResourceBundle.
							getResourceString(
									"GaussianInputFilePanel.title")),
				 		0,6,5,3,1.0,0.0);
		titleText = new JTextArea("title");
		titleText.setRows(3);
		titleText.setLineWrap(true);
		scrollPane = new JScrollPane(titleText,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        layoutObject(scrollPane,5,6,5,3,1.0,0.0);

		layoutObject(
			new JLabel(MyResourceBundle.
							getResourceString("GaussianInputFilePanel.charge")),
				 		0,9,5,1,1.0,0.0);
		// Defaults to 0, 1, which Gaussian reads as charge 0 and spin multiplicity 1.
		chargeText = new JTextField("0, 1",30);
        layoutObject(chargeText,5,9,5,1,1.0,0.0);

		layoutObject(
			new JLabel(MyResourceBundle.
							getResourceString("GaussianInputFilePanel.hopt")),
						 		0,10,5,1,1.0,0.0);
		hoptOnRadioButton = new MyRadioButton(
				MyResourceBundle.getResourceString("on"));
		hoptOffRadioButton = new MyRadioButton(
				MyResourceBundle.getResourceString("off"));
		ButtonGroup group1 = new ButtonGroup();
		group1.add(hoptOnRadioButton);
		group1.add(hoptOffRadioButton);
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
		MyPanel radioPanel1 = new MyPanel(flowLayout);
		radioPanel1.add(hoptOnRadioButton);
		radioPanel1.add(hoptOffRadioButton);
		// hopt starts on, so atoms named H are written in variable form unless the user switches
		// it off.
		hoptOnRadioButton.setSelected(true);
		layoutObject(radioPanel1,5,10,5,1,1.0,0.0);
		hoptOnRadioButton.addActionListener(new hoptListener(this));
		hoptOffRadioButton.addActionListener(new hoptListener(this));

		layoutObject(new JLabel(MyResourceBundle.
				getResourceString(
					 "GaussianInputFilePanel.molecule")),
			 	0,11,5,1,1.0,0.0);
		
		MyButton openButton = 
				new MyButton(MyResourceBundle.
						getResourceString("file"));
		openButton.addActionListener(new pdbOpenListener(this));
		moleculeFileLabel = new JLabel();
		MyPanel pdbPanel = new MyPanel(flowLayout);
		pdbPanel.add(openButton);
		pdbPanel.add(moleculeFileLabel);
		layoutObject(pdbPanel,5,11,5,1,1.0,0.0);

        moleculeText = new JTextArea();
        moleculeText.setRows(10);
        moleculeText.setLineWrap(true);
        moleculeScrollPane = new JScrollPane(moleculeText,
        		JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
        		JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        layoutObject(moleculeScrollPane,5,12,5,10,1.0,0.0);

	}
	
	/**
	 * Returns the text after the last dot of the whole path, or null if there is none. For
	 * example, /data/mol.pdb gives pdb, while dir.v1/mol gives v1/mol, which matches no known
	 * extension.
	 */
	private String getExtension(final String filename){
		String extension = null;
		int dotIndex = filename.lastIndexOf(".");
		if(dotIndex != -1){
			extension = filename.substring(dotIndex+1);
		}
		return extension;
	}

    public void setOptions(String strings){
    	optionsText.setText(strings);
    }

    public void setRoute(String strings){
    	routeText.setText(strings);
    }

    public void setTitle(String strings){
    	titleText.setText(strings);
    }

    public void setCharge(String strings){
    	chargeText.setText(strings);
    }

    public void setMolecule(String strings){
    	moleculeText.setText(strings);
    }

    /**
     * Re-parses the molecule text into AtomData objects, then rebuilds the text under the current
     * hopt setting. A token in atom-name position that ends in a digit is taken as the first
     * variable name of the value block. Otherwise the next token is x; a literal 0 there marks
     * variable form, whose three name tokens are skipped while the atom waits in zAtomTable for
     * its values.
     */
    public void setMolecule(){
        StringTokenizer st = 
        		new StringTokenizer(moleculeText.getText());

		Vector table = new Vector();
        Vector<AtomData> zAtomTable = new Vector<AtomData>();
        int zAtomCount = 0;
        while(st.hasMoreTokens()){
        	String atomName = st.nextToken();
			// Any name ending in a digit starts the value block, so an atom label such as C1 would
			// be read as a variable name here.
			char c = atomName.charAt(atomName.length()-1);
			if(Character.isDigit(c)){
				// 変数の値を読み込む
				for(int z=0;z<zAtomCount;z++){
					atomName = st.nextToken();
					String distanceString = st.nextToken();
					String dummyString = st.nextToken();
					dummyString = st.nextToken();
					String distanceString1 = st.nextToken();
					dummyString = st.nextToken();
					dummyString = st.nextToken();
					String distanceString2 = st.nextToken();
					AtomData atomData = zAtomTable.get(z);
					atomData.x = Float.parseFloat(distanceString);
					atomData.y = Float.parseFloat(distanceString1);
					atomData.z = Float.parseFloat(distanceString2);
					
					// Consumes the next triple's x name, doing for later triples what the outer
					// loop did for the first one; nothing is read after the last triple.
					if(z < zAtomCount-1){
						// カンマをとばす.
						atomName = st.nextToken();
					}
				}
				// After the block the outer loop resumes, and any further tokens are parsed as
				// atoms again.
				continue;
			}
			String Xstring = st.nextToken();
			AtomData atomData = new AtomData();
			table.add(atomData);
			atomData.atomName = atomName;
			// A literal 0 marks variable form. Coordinates this class writes always print with a
			// decimal point (for example 0.0), so they are never taken for that marker.
			if(Xstring.equals("0")){
				// 変数名をとばす
				for(int z=0;z<3;z++){
					atomName = st.nextToken();
				}
				
				zAtomTable.add(atomData);
				zAtomCount++;
			}else{
				String Ystring = st.nextToken();
				String Zstring = st.nextToken();
				atomData.x = Float.parseFloat(Xstring);
				atomData.y = Float.parseFloat(Ystring);
				atomData.z = Float.parseFloat(Zstring);
			}
        }
        
       	String s = new String();
       	
        Vector vx = new Vector();
        Vector vy = new Vector();
        Vector vz = new Vector();
        int count =0;

        for(int i=0;i<table.size();i++){
        	AtomData atomData = (AtomData)table.get(i);

        	s = s.concat(atomData.atomName+" ");
        	// Example with hopt on, C at (1,2,3) and H at (4,5,6): the lines become C   1.0 2.0
        	// 3.0 and H 0 x0 y0 z0, then a blank line and x0 = 4.0, y0 = 5.0, z0 = 6.0. With hopt
        	// off, both atoms get plain coordinates and no block follows.
        	if(atomData.atomName.equals("H") && hoptOnRadioButton.isSelected()){

	        	s = s.concat("0 ").concat("x"+count+" y"+count+" z"+count+"\n");
	        	
	        	count++;
	        	vx.add(new Float(atomData.x));
	        	vy.add(new Float(atomData.y));
	        	vz.add(new Float(atomData.z));
        	}else{

	        	s = s.concat("  ").concat(
	        		atomData.x+" "+
	        		atomData.y+" "+atomData.z+"\n");
        	}
        }
        // The blank line and value block are written only when at least one atom took variable
        // form. The counter gives each such atom its index in order of appearance.
        if(count > 0){
	        s = s.concat("\n");
	        for(int i=0;i<count;i++){

	        	s = s.concat("x"+i+" = "+((Float)vx.get(i))+"\n"+
	        		"y"+i+" = "+((Float)vy.get(i))+"\n"+
	        		"z"+i+" = "+((Float)vz.get(i))+"\n");
	        }
        }
        moleculeText.setText(s);
        // Moves the caret to the start so the view scrolls to the top of the new text.
        moleculeText.setCaretPosition(0);
    }

    /**
     * Builds the molecule text from a PDB file, keeping a reference to it and showing its filename
     * next to the open button. Each chain contributes its atom table and then its hem table. count
     * runs across all chains and both tables, so variable names stay unique for the whole
     * molecule.
     */
    public void setMolecule(PdbFile pdbFile){
       	String s = new String();
    	this.pdbFile = pdbFile;
    	moleculeFileLabel.setText(this.pdbFile.filename);
    	int count = 0;
		Vector vx = new Vector();
		Vector vy = new Vector();
		Vector vz = new Vector();
		
        for(int c=0;c<pdbFile.chains.size();c++){
	        ChainData chainData =
	        			(ChainData)pdbFile.chains.get(c);
	
	        Vector atomTable = chainData.atomTable;
	        Vector hemTable = chainData.hemTable;
	
	        for(int i=0;i<atomTable.size();i++){
	            AtomData atomData = (AtomData)atomTable.get(i);
            	s = s.concat(atomData.atomName+" ");
            	if(atomData.atomName.equals("H") && hoptOnRadioButton.isSelected()){

        	        s = s.concat("0 ").concat("x"+count+" y"+count+" z"+count+"\n");
        	        
        	        count++;
		        	vx.add(new Float(atomData.x));
		        	vy.add(new Float(atomData.y));
		        	vz.add(new Float(atomData.z));
            	}else{
    	        	s = s.concat("  ").concat(atomData.x+" "+
    	        				atomData.y+" "+atomData.z+"\n");
            	}
	        }
	        for(int i=0;i<hemTable.size();i++){
	            AtomData atomData = (AtomData)hemTable.get(i);

            	s = s.concat(atomData.atomName+" ");
            	if(atomData.atomName.equals("H") && hoptOnRadioButton.isSelected()){

        	        s = s.concat("0 ").concat("x"+count+" y"+count+" z"+count+"\n");
        	        
        	        count++;
		        	vx.add(new Float(atomData.x));
		        	vy.add(new Float(atomData.y));
		        	vz.add(new Float(atomData.z));
            	}else{
    	        	s = s.concat("  ").concat(atomData.x+" "+
    	        				atomData.y+" "+atomData.z+"\n");
            	}
	        }
        }
        
        if(count > 0){
	        s = s.concat("\n");
	        for(int i=0;i<count;i++){

	        	s = s.concat("x"+i+" = "+((Float)vx.get(i))+"\n"+
	        		"y"+i+" = "+((Float)vy.get(i))+"\n"+
	        		"z"+i+" = "+((Float)vz.get(i))+"\n");
	        }
        }

        moleculeText.setText(s);
        moleculeText.setCaretPosition(0);
    }

    public String getOptions(){
    	return optionsText.getText();
    }

    public String getRoute(){
    	return routeText.getText();
    }

    public String getTitle(){
    	return titleText.getText();
    }

    public String getCharge(){
    	return chargeText.getText();
    }

    public String getMolecule(){
    	return moleculeText.getText();
    }

    /**
     * Copies the five text parts from gif into the fields; the hopt buttons, file label and stored
     * PDB file keep their current values.
     */
    public void setParameter(GaussianInputFile gif){
    	optionsText.setText(gif.getOptions());
    	routeText.setText(gif.getRoute());
    	titleText.setText(gif.getTitle());
    	chargeText.setText(gif.getCharge());
    	moleculeText.setText(gif.getMolecule());
    }

    /**
     * Writes the five fields into gif exactly as they stand, without re-parsing the molecule text.
     */
    public void setParameterToFile(GaussianInputFile gif){
    	gif.set(optionsText.getText(),
    			routeText.getText(),
    			titleText.getText(),
    			chargeText.getText(),
    			moleculeText.getText());
    }
}
