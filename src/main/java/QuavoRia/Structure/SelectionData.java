/*
 * Records one selected item as a type code with its residue, its atom and, optionally, its tree
 * node.
 */
package QuavoRia.Structure;

import QuavoRia.Common.AtomData;
import QuavoRia.Common.ResidueData;

import java.io.PrintStream;

/**
 * 選択した情報を保存する
 */
public class SelectionData {
	public int type;
	public ResidueData residueData;
	public AtomData atomData;
	public NodeData nodeData;

	public SelectionData () {
	}
	/**
	 * This constructor leaves nodeData null.
	 */
	public SelectionData (int type, ResidueData residueData, AtomData atomData) {
		this.type = type;
		this.residueData = residueData;
		this.atomData = atomData;
	}
	public SelectionData (int type, ResidueData residueData, AtomData atomData,
	 NodeData nodeData) {
		this.type = type;
		this.residueData = residueData;
		this.atomData = atomData;
		this.nodeData = nodeData;
	}
	/**
	 * nodeData is left untouched, so a value from an earlier four-argument set survives.
	 */
	public void set (int type, ResidueData residueData, AtomData atomData) {
		this.type = type;
		this.residueData = residueData;
		this.atomData = atomData;
	}
	public void set (int type, ResidueData residueData, AtomData atomData,
	 NodeData nodeData) {
		this.type = type;
		this.residueData = residueData;
		this.atomData = atomData;
		this.nodeData = nodeData;
	}

	// デバッグ用
	public void debugPrint (PrintStream out) {
		// Prints without a line break; type 3 needs a non-null atomData, and for other types a
		// residue name is printed only when residueData is present.
		out.print ("SelectionData "+type);
		// 3: 原子
		if (type==3)
			out.print (" atom "+atomData.allAtomName);
		else if (residueData!=null)
			out.print (" residue "+residueData.name);
	}
}
