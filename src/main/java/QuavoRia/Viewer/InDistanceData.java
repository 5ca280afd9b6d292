/*
 * Tests whether other atoms lie within a given distance of either one atom or any atom of a
 * residue. The constructor keeps the reference atom, residue and atom table plus display and list
 * flags. It stores the distance squared, so checks need no square root. In residue mode, a box
 * around the residue's atoms, padded by the distance, is computed once and used to reject far
 * atoms before the atom-by-atom test.
 */
package QuavoRia.Viewer;

import QuavoRia.Common.AtomData;
import QuavoRia.Common.ResidueData;

import java.util.Vector;

public class InDistanceData{
    
    // 自分の分子
	public ResidueData residueData;
    public AtomData atomData;

    // 相手の分子
    public Vector atomTable;

    // 距離
    public float distance;

    // Listの場合
    public boolean list;

    // アトムから計算するか
    public boolean fromAtom;

    // 表示か非表示か
    public boolean displayAtom;

    // 検索範囲
    public float xMin;
    /**
     * Search box bounds, set only in residue mode (fromAtom false); otherwise they keep their
     * default of 0.
     */
    public float xMax;
    public float yMin;
    public float yMax;
    public float zMin;
    public float zMax;

    /**
     * InDistanceDataを作成する.
     * @param atomData AtomData
     * @param residueData ResidueData
     * @param atomTable Vector
     * @param displayAtom boolean
     * @param list boolean
     * @param fromAtom boolean
     * @param distance 距離
     */
    public InDistanceData(AtomData atomData, ResidueData residueData,
                          Vector atomTable,
                          boolean displayAtom, boolean list,
                          boolean fromAtom,
                          float distance){
        // 分子情報
        this.atomData = atomData;
        this.residueData = residueData;
        this.atomTable = atomTable;

        // 表示か非表示か
        this.displayAtom = displayAtom;

        this.list = list;

        // 計算範囲
        this.fromAtom = fromAtom;

        // 距離
        this.distance = distance;

        // The box is computed while distance still holds the plain value, so it is padded by the
        // unsquared distance; squaring happens afterwards. For distance 3, the box grows by 3 on
        // each side and 9 is stored.
        if(!fromAtom){
            // 検索範囲
            setBoundingBox();
        }

        // 2乗にする.
        this.distance *= distance;
    }

    /**
     * 検索範囲を設定する. 
     */
    public void setBoundingBox(){
        // 自分の範囲
        AtomData atomData =
            (AtomData)atomTable.get(residueData.startNo);
        xMin = atomData.x;
        xMax = atomData.x;
        yMin = atomData.y;
        yMax = atomData.y;
        zMin = atomData.z;
        zMax = atomData.z;
        // Starts from the residue's first atom and widens the bounds over the rest. endNo is
        // inclusive, so a one-atom residue gives a zero-size box before padding.
        for(int i=residueData.startNo+1;i<=residueData.endNo;i++){
            atomData = (AtomData)atomTable.get(i);
            xMin = Math.min(atomData.x,xMin);
            xMax = Math.max(atomData.x,xMax);
            yMin = Math.min(atomData.y,yMin);
            yMax = Math.max(atomData.y,yMax);
            zMin = Math.min(atomData.z,zMin);
            zMax = Math.max(atomData.z,zMax);
        }
        // Padding makes the box hold every point that could be within the distance of some residue
        // atom, so the box test never rejects a true match.
        xMin -= distance;
        xMax += distance;
        yMin -= distance;
        yMax += distance;
        zMin -= distance;
        zMax += distance;
    }

    /**
     * 距離内か調べる.
     * @param oatomData  AtomData
     * @return 距離内によってtrue, falseをかえす.
     */
    public boolean isInDistance(AtomData oatomData){
        // アトムか座標位相で判断する.
        if(fromAtom){
            // 距離を調べる.
            float fx = this.atomData.x-oatomData.x;
            float fy = this.atomData.y-oatomData.y;
            float fz = this.atomData.z-oatomData.z;
            // Strict comparison, so an atom exactly at the distance counts as outside. With
            // distance 3 (stored as 9), an offset of (2,2,0) gives 8 and returns true, while
            // (2,2,1) gives 9 and falls through to false.
            if(distance > fx*fx+fy*fy+fz*fz) return true;
        }else{
            // 範囲を調べる.
            if(xMin < oatomData.x && oatomData.x < xMax &&
               yMin < oatomData.y && oatomData.y < yMax &&
               zMin < oatomData.z && oatomData.z < zMax){
                // 距離を調べる.
                for(int i=residueData.startNo;i<=residueData.endNo;i++){
                    // The box bounds are strict too. Atoms inside the box are checked against each
                    // residue atom from startNo to endNo, returning at the first one in range.
                    AtomData atomData =
                                (AtomData)atomTable.get(i);
                    float fx = atomData.x-oatomData.x;
                    float fy = atomData.y-oatomData.y;
                    float fz = atomData.z-oatomData.z;
                    if(distance > fx*fx+fy*fy+fz*fz) return true;
                }
            }
        }
        // Reached when no atom is close enough, or when the box has already rejected the atom.
        return false;
    }
}
