/*
 * Holds, for one node of a structure tree, references to the molecular structure, atom, residue,
 * chain and file the node stands for. It also holds the node's display state: kind, model number,
 * color pattern and value, label setting and visibility. Instances are built either from the data
 * references, with display state at its defaults, or as a copy of another node.
 */
package QuavoRia.Structure;

import QuavoRia.Common.AtomData;
import QuavoRia.Common.ChainData;
import QuavoRia.Common.ResidueData;
import QuavoRia.Viewer.FileItem;

import java.io.PrintStream;

import javax.vecmath.Color3f;

/**
 * 階層構造に対応する NodeData
 * TreeNode に設定する
 */
public class NodeData {
	/** 全体情報 */
	public MolecularStructure molecularData = null;
	/** 原子情報 */
	public AtomData atomData = null;
	/** 残基情報 */
	public ResidueData residueData = null;
	/** 鎖情報 */
	public ChainData chainData = null;
	/** ファイル情報 */
	public FileItem fileItem = null;

	/** ノードの種類 */
	public int type = 3;
	/** モデル番号 */
	public int model = 0;

	/** カラーパターン */
	public int color = 0;

	/** 表示色 */
	public Color3f colorValue = null;

	/** ラベルの表示  */
	public int label = 0;

	/** 表示非表示フラグ */
	public boolean visible = true;

	/**
	 * default コンストラクタ
	 */
	public NodeData () {
	}

	/**
	 * コンストラクタ
	 */
	public NodeData (MolecularStructure molecularData, AtomData atomData,
	 ResidueData residueData, ChainData chainData, FileItem fileItem, int type) {
		// Only the data references and type are set; model, color, colorValue, label and visible
		// keep their field defaults.
		this.molecularData = molecularData;
		this.atomData = atomData;
		this.residueData = residueData;
		this.chainData = chainData;
		this.fileItem = fileItem;
		this.type = type;
	}

	/**
	 * コンストラクタ (コピー用)
	 */
	public NodeData (NodeData nodeData) {
		// A shallow copy: colorValue and the data objects are the same instances as in the source,
		// so changing that Color3f in place affects both nodes.
		this.molecularData = nodeData.molecularData;
		this.atomData = nodeData.atomData;
		this.residueData = nodeData.residueData;
		this.chainData = nodeData.chainData;
		this.fileItem = nodeData.fileItem;
		this.type = nodeData.type;
		this.model = nodeData.model;
		this.color = nodeData.color;
		this.colorValue = nodeData.colorValue;
		this.label = nodeData.label;
		this.visible = nodeData.visible;
	}


	/**
	 * デバッグ用
	 */
	public void debugPrint (PrintStream out) {
		out.println ("*** NodeData ***");
		out.println ("type "+type+" model "+model+" color "+color+
		 " visible "+visible);
	}
}
