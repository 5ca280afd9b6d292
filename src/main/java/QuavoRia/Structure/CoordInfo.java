/*
 * Computes axis-aligned bounding boxes of molecular and volume data and derives from each box a
 * center, edge lengths and a display scale. setMinMax(Vector) gives each FileItem a fresh
 * CoordInfo holding that file's own box. It folds every per-file box into the receiver's fields
 * and finishes with setScale, so the receiver ends with the union box of all files.
 * setMinMax(FileItem) rebuilds the box of one file only. setScale must run after the min/max
 * fields are filled, because the lengths, centers and scale are computed from them and are not
 * refreshed otherwise.
 */
package QuavoRia.Structure;

import QuavoRia.QuavoRiaFile.CheckPointFile;
import QuavoRia.QuavoRiaFile.GridFile;
import QuavoRia.QuavoRiaFile.TrajectoryFile;
import QuavoRia.Common.AtomData;
import QuavoRia.Common.ChainData;
import QuavoRia.Common.GaussianCubeFile;
import QuavoRia.Common.MDLFile;
import QuavoRia.Common.MOL2File;
import QuavoRia.Common.PdbFile;
import QuavoRia.Common.ResidueData;
import QuavoRia.Common.XyzFile;
import QuavoRia.Viewer.DisplayPreference;
import QuavoRia.Viewer.FileItem;

import java.io.PrintStream;
import java.util.Vector;

/**
 * 座標マトリックスの情報クラス
 * すべての PDB ファイルの中で xyz の最小値,最大値 を求める
 * 表示時の拡大率を求める
 */
public class CoordInfo {
	/** X 座標の最小値 */
	public float xmin = 100000f;
	/** X 座標の最大値 */
	public float xmax = -100000f;
	/** X 中心座標 */
	public float xcenter = 0f;
	/** X 座標の長さ */
	public float xlength;
	/** Y 座標の最小値 */
	public float ymin = 100000f;
	/** Y 座標の最大値 */
	public float ymax = -100000f;
	/** Y 中心座標 */
	public float ycenter = 0f;
	/** Y 座標の長さ */
	public float ylength;
	/** Z 座標の最小値 */
	public float zmin = 100000f;
	/** Z 座標の最大値 */
	public float zmax = -100000f;
	/** Z 中心座標 */
	public float zcenter = 0f;
	/** Z 座標の長さ */
	public float zlength;

	/** シーン全体の拡大縮小率 */
	public float scale = 1.0f;

	/**
	 * 座標の最小値・最大値を保存する
	 */
	public void setMinMax (float x, float y, float z) {
		// The sentinels start at ±100000, so the first point replaces both bounds on each axis:
		// from xmin=100000 and xmax=-100000, a first atom at x=3.2 gives xmin=xmax=3.2, and later
		// points only widen the box.
		xmin = Math.min (x, xmin);
		ymin = Math.min (y, ymin);
		zmin = Math.min (z, zmin);
		xmax = Math.max (x, xmax);
		ymax = Math.max (y, ymax);
		zmax = Math.max (z, zmax);
	}

	/**
	 * 座標の最小値・最大値を求める
	 */
	public void setMinMax (Vector fileTable) {
		// Each entry is cast to FileItem, and its coordInfo is replaced before use so earlier
		// results never carry over into the per-file box; the receiver's own bounds are not reset
		// and only widen from what they held before.
		for (int i=0; i<fileTable.size(); i++) {
			FileItem fmItem = (FileItem)fileTable.get (i);
			fmItem.coordInfo = new CoordInfo ();

			PdbFile pdbFile = null;
			// 分子構造を持つファイル
			if (fmItem.type==4 ||
			 fmItem.type==5    ||
			 fmItem.type==6    ||
			 fmItem.type==7    ||
			 fmItem.type==11   ||
			 fmItem.type==13 ) {

				// Each molecular type reaches its PdbFile differently: types 5, 6, 7 and 11 read a
				// pdbFile field of the wrapper, and type 13 asks the trajectory for it.
				if (fmItem.type==4)
					pdbFile = (PdbFile)fmItem.file;
				else if (fmItem.type==5)
					pdbFile = ((CheckPointFile)fmItem.file).pdbFile;
				else if (fmItem.type==6)
					pdbFile = ((MOL2File)fmItem.file).pdbFile;
				else if (fmItem.type==7)
					pdbFile = ((MDLFile)fmItem.file).pdbFile;
				else if (fmItem.type==11)
					pdbFile = ((XyzFile)fmItem.file).pdbFile;
				else if (fmItem.type==13)
					pdbFile = ((TrajectoryFile)fmItem.file).getPdbFile();

				Vector chainTable = pdbFile.chains;
				for (int j=0; j<chainTable.size(); j++) {
					ChainData chainData = (ChainData)chainTable.get (j);
					Vector atomTable = chainData.atomTable;
					Vector atomTable2 = chainData.hemTable;
					Vector residueTable = chainData.residueTable;
					Vector residueTable2 = chainData.hemResidueTable;

					// アミノ酸残基
					for (int ir=0; ir<residueTable.size(); ir++) {
						ResidueData resData = (ResidueData)residueTable.get (ir);
						// startNo and endNo are inclusive indices into the chain's atomTable, so a
						// residue with startNo=10 and endNo=14 contributes five atoms.
						for (int ia=resData.startNo; ia<=resData.endNo; ia++) {
							AtomData atom = (AtomData)atomTable.get (ia);
							fmItem.coordInfo.setMinMax (atom.x, atom.y, atom.z);
						}
					}
					// ヘテロ残基
					for (int ir=0; ir<residueTable2.size(); ir++) {
						ResidueData resData = (ResidueData)residueTable2.get (ir);
						for (int ia=resData.startNo; ia<=resData.endNo; ia++) {
							// Hetero residues index into hemTable rather than atomTable, with the
							// same inclusive range.
							AtomData atom = (AtomData)atomTable2.get (ia);
							fmItem.coordInfo.setMinMax (atom.x, atom.y, atom.z);
						}
					}
					// The running file box is folded into the receiver after every chain; because
					// min and max only widen, this gives the same result as folding once after the
					// last chain.
					xmin = Math.min (fmItem.coordInfo.xmin, xmin);
					ymin = Math.min (fmItem.coordInfo.ymin, ymin);
					zmin = Math.min (fmItem.coordInfo.zmin, zmin);
					xmax = Math.max (fmItem.coordInfo.xmax, xmax);
					ymax = Math.max (fmItem.coordInfo.ymax, ymax);
					zmax = Math.max (fmItem.coordInfo.zmax, zmax);
				}
				// The file's own center and scale are set once all its chains are scanned.
				fmItem.coordInfo.setScale ();
			}
			// 体積データ (GaussianCubeFile, GridFile)
			else {

				if (fmItem.type==8 ||
				 fmItem.type==9 ||
				 fmItem.type==10 ) {
					// Cube-type files already carry their bounds, so they are copied rather than
					// scanned.
					GaussianCubeFile gsFile = (GaussianCubeFile)fmItem.file;
					fmItem.coordInfo.xmin = gsFile.xmin;
					fmItem.coordInfo.ymin = gsFile.ymin;
					fmItem.coordInfo.zmin = gsFile.zmin;
					fmItem.coordInfo.xmax = gsFile.xmax;
					fmItem.coordInfo.ymax = gsFile.ymax;
					fmItem.coordInfo.zmax = gsFile.zmax;

					fmItem.coordInfo.setScale ();
				}
				else {
					// Any other type is cast to GridFile; an item whose file is another class
					// makes this cast throw ClassCastException.
					GridFile gfile = (GridFile)fmItem.file;
					// Minima come from element 0, and maxima from the last point of the first row,
					// plane and volume of the flat coordinate arrays; with nx=ny=nz=10 this reads
					// x[9], y[99] and z[999].
					fmItem.coordInfo.xmin = gfile.x[0];
					fmItem.coordInfo.ymin = gfile.y[0];
					fmItem.coordInfo.zmin = gfile.z[0];
					fmItem.coordInfo.xmax = gfile.x[gfile.nx-1];
					fmItem.coordInfo.ymax = gfile.y[gfile.nx*gfile.ny-1];
					fmItem.coordInfo.zmax = gfile.z[gfile.nx*gfile.ny*gfile.nz-1];

					fmItem.coordInfo.setScale ();
				}

				// Volume boxes are folded into the receiver once, since they have no chains.
				xmin = Math.min (fmItem.coordInfo.xmin, xmin);
				ymin = Math.min (fmItem.coordInfo.ymin, ymin);
				zmin = Math.min (fmItem.coordInfo.zmin, zmin);
				xmax = Math.max (fmItem.coordInfo.xmax, xmax);
				ymax = Math.max (fmItem.coordInfo.ymax, ymax);
				zmax = Math.max (fmItem.coordInfo.zmax, zmax);
			}
		}
		// The receiver's scale and center now describe the union of every file's box, so all files
		// fit one scene.
		setScale ();
	}

	/**
	 * 座標の最小値・最大値を求める (１ファイル毎)
	 */
	public void setMinMax (FileItem fmItem) {
		// Only fmItem.coordInfo is rebuilt; the receiver's bounds, scale and center stay as they
		// were, and for a type outside the molecular and cube lists the item's existing coordInfo
		// is kept.
		PdbFile pdbFile = null;
		// 分子構造を持つファイル
		if (fmItem.type==4 ||
		 fmItem.type==5    ||
		 fmItem.type==6    ||
		 fmItem.type==7    ||
		 fmItem.type==11   ||
		 fmItem.type==13 ) {

			if (fmItem.type==4)
				pdbFile = (PdbFile)fmItem.file;
			else if (fmItem.type==5)
				pdbFile = ((CheckPointFile)fmItem.file).pdbFile;
			else if (fmItem.type==6)
				pdbFile = ((MOL2File)fmItem.file).pdbFile;
			else if (fmItem.type==7)
				pdbFile = ((MDLFile)fmItem.file).pdbFile;
			else if (fmItem.type==11)
				pdbFile = ((XyzFile)fmItem.file).pdbFile;
			else if (fmItem.type==13)
				pdbFile = ((TrajectoryFile)fmItem.file).getPdbFile();

			Vector chainTable = pdbFile.chains;
			fmItem.coordInfo = new CoordInfo ();
			for (int j=0; j<chainTable.size(); j++) {
				ChainData chainData = (ChainData)chainTable.get (j);
				Vector atomTable = chainData.atomTable;
				Vector atomTable2 = chainData.hemTable;
				Vector residueTable = chainData.residueTable;
				Vector residueTable2 = chainData.hemResidueTable;

				// アミノ酸残基
				for (int ir=0; ir<residueTable.size(); ir++) {
					ResidueData resData = (ResidueData)residueTable.get (ir);
					for (int ia=resData.startNo; ia<=resData.endNo; ia++) {
						AtomData atom = (AtomData)atomTable.get (ia);
						fmItem.coordInfo.setMinMax (atom.x, atom.y, atom.z);
					}
				}
				// ヘテロ残基
				for (int ir=0; ir<residueTable2.size(); ir++) {
					ResidueData resData = (ResidueData)residueTable2.get (ir);
					for (int ia=resData.startNo; ia<=resData.endNo; ia++) {
						AtomData atom = (AtomData)atomTable2.get (ia);
						fmItem.coordInfo.setMinMax (atom.x, atom.y, atom.z);
					}
				}
				// setScale runs after each chain, so the call after the last chain sets the final
				// values; a file with no chains keeps scale 1 and the sentinel bounds.
				fmItem.coordInfo.setScale ();
			}
		}
		// GaussianCubeFile
		else if (fmItem.type==8 ||
		 fmItem.type==9 ||
		 fmItem.type==10 ) {

			GaussianCubeFile gsFile = (GaussianCubeFile)fmItem.file;
			fmItem.coordInfo = new CoordInfo ();
			fmItem.coordInfo.xmin = gsFile.xmin;
			fmItem.coordInfo.ymin = gsFile.ymin;
			fmItem.coordInfo.zmin = gsFile.zmin;
			fmItem.coordInfo.xmax = gsFile.xmax;
			fmItem.coordInfo.ymax = gsFile.ymax;
			fmItem.coordInfo.zmax = gsFile.zmax;

			fmItem.coordInfo.setScale ();
		}
	}

	/**
	 * 拡大縮小用のスケールを計算する
	 */
	public void setScale () {
		// The longest edge decides the scale so the whole box fits: extents 10, 20 and 5 give
		// max=20 and scale 0.075, or 0.2 when DisplayPreference.glassless is set. Zero extent on
		// all three axes makes max 0 and, by float division, an infinite scale.
		float max = Math.max (Math.max (xmax-xmin, ymax-ymin), zmax-zmin);

		scale = 1.5f/max;

		if (DisplayPreference.glassless )
			scale = 4.0f/max;

		xlength = xmax - xmin;
		ylength = ymax - ymin;
		zlength = zmax - zmin;
		// The center is the midpoint of each range: xmin=-5 and xmax=5 give xlength 10 and xcenter
		// 0.
		xcenter = xlength/2.0f + xmin;
		ycenter = ylength/2.0f + ymin;
		zcenter = zlength/2.0f + zmin;
	}

	/**
	 * 中心座標を設定する
	 */
	public void setCenter (float x, float y, float z) {
		// Replaces the midpoints set by setScale; a later setScale call overwrites these values
		// again.
		xcenter = x;
		ycenter = y;
		zcenter = z;
	}

	/**
	 * デバック用
	 */
	public void debugPrint (PrintStream out) {
		out.println ("*** CoordInfo ***");
		out.println ("xmin "+xmin+" xmax "+xmax+" xcenter "+xcenter);
		out.println ("ymin "+ymin+" ymax "+ymax+" ycenter "+ycenter);
		out.println ("zmin "+zmin+" zmax "+zmax+" zcenter "+zcenter);
		out.println ("scale "+scale);
	}
}
