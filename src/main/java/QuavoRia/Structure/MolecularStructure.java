/*
 * Builds a Java 3D scene graph for one loaded molecular file. It first derives connectivity from a
 * ChainData's atom tables: ordinary bonds, backbone pairs, CA-to-CA links, DNA C3' links and
 * candidate hydrogen bonds. It then turns each residue into a BranchGroup of spheres, cylinders,
 * lines, spline tubes, labels and velocity arrows, all under one Switch root. The full constructor
 * must run createConnectInfo first, because createNode reads the centred coordinates, connection
 * lists and spline arrays that it fills in or reuses from the ChainData cache. createNode puts the
 * two hydrogen-bond layers at Switch children 0 and 1 before the residue groups. Residue groups
 * are kept in hash tables keyed by ResidueData, so highlightSelection, clearHighlightSelection and
 * getNodeData can detach, rebuild or look up single residues after the first build.
 */
package QuavoRia.Structure;

import QuavoRia.QuavoRiaFile.CheckPointFile;
import QuavoRia.QuavoRiaFile.TrajectoryFile;
import QuavoRia.Common.AtomData;
import QuavoRia.Common.AtomInfoTable;
import QuavoRia.Common.AtomTableElement;
import QuavoRia.Common.ChainData;
import QuavoRia.Common.ColorData;
import QuavoRia.Common.Constants;
import QuavoRia.Common.MDLFile;
import QuavoRia.Common.ResidueData;
import QuavoRia.Common.ResidueInfoTable;
import QuavoRia.Common.SsData;
import QuavoRia.Common.XyzFile;
import QuavoRia.Display.ColorMap;
import QuavoRia.Tool.Spline;
import QuavoRia.Viewer.DisplayPreference;
import QuavoRia.Viewer.FileItem;
import QuavoRia.Viewer.InDistanceData;
import QuavoRia.Viewer.StartEnd;

import com.sun.j3d.utils.geometry.Cone;
import com.sun.j3d.utils.geometry.Cylinder;
import com.sun.j3d.utils.geometry.Sphere;
import com.sun.j3d.utils.picking.PickTool;

import java.awt.Font;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Font3D;
import javax.media.j3d.FontExtrusion;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.LineStripArray;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.OrientedShape3D;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Text3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * Each instance sets itself as user data on its Switch root and, through NodeData, on every
 * residue group and atom-level shape it creates, so a picked node leads back to the structure,
 * chain and file that built it.
 */
public class MolecularStructure{
    /**
     * Switch whose child mask decides visibility: children 0 and 1 are the peptide and hetero
     * hydrogen-bond layers, and later children are residue groups and the ssTable bond group.
     */
    private Switch root;
    private CoordInfo coordInfo;    // 描画ファイルのCoordInfo
    /**
     * Its xcenter, ycenter and zcenter are subtracted from each atom's raw x, y and z in
     * createConnectInfo, giving the coordX, coordY and coordZ values that every drawing method
     * uses.
     */
    private CoordInfo fileCoordInfo;    // fileごとのCoordInfo
    /**
     * Last model and colour style passed to createNode; createResidueNode receives its own copies
     * and may override them per residue or per atom.
     */
    private int displayModel = 1;
    private int colorStyle = 1;
    // 原子情報
    private ChainData chainData;
    // fileItem
    public FileItem fileItem;
    // color map
    private ColorMap mullikenColorMap=null;
    // color map
    private ColorMap interactionEnergyColorMap=null;
    // checkPoint情報(information for fragmentation用)
    public CheckPointFile cpf;
    // interactionEnergy情報(information for fragmentation用)
    private double interactionEnergy[][];
    /**
     * Neighbour lists indexed like atomTable, with each bond stored in both atoms' lists. After
     * the first build the same arrays are stored on chainData and handed to every later structure
     * built from that ChainData.
     */
    private Vector[] atomConnect;
    /**
     * Only N-CA, C-CA, C-O, peptide C-N and O3-P pairs are entered here; slots stay null for atoms
     * with none of these, so readers must test for null.
     */
    private Vector[] boneConnect;
    /**
     * Sized to the larger of the two tables. Each CA is linked to the next uncut CA found later in
     * atomTable when the two are under 5 Å apart; other slots stay null.
     */
    private Vector[] caConnect;
    /**
     * CA atoms in atomTable order; they are the spline control points, and createCaSplineNode uses
     * an atom's position in this list to find its part of caSplineCoord.
     */
    private Vector caAtoms;
    /**
     * Indexed by hemTable position; it links consecutive entries of dnaC3Atoms that lie within 8 Å
     * of each other.
     */
    private Vector[] dnaC3Connect;
    private Vector dnaC3Atoms;
    /**
     * N1 atoms of A and G residues and N3 atoms of T and C residues, in hemTable order. The DNA
     * drawing code pairs them with dnaC3Atoms by list position.
     */
    private Vector dnaNAtoms;
    /**
     * Flat list of pairs: each even index holds a hydrogen and the following index holds its
     * partner atom, which createHBonds reads two at a time.
     */
    private Vector hBondsPeptideConnect;
    private Vector hBondsHemConnect;
    /**
     * Flat x, y, z triples from calcSplineCoord: splineDivNum points for each gap between
     * consecutive CA atoms, plus one closing point.
     */
    private float[] caSplineCoord;
    private float[] dnaC3SplineCoord;
    /**
     * Number of interpolated points per gap between consecutive spline atoms; createCaSplineNode
     * draws half a gap (splineDivNum/2 steps) on each side of an atom.
     */
    private int splineDivNum = 8;
    /**
     * One strip of splineDivNum/2+1 vertices, which is 5 with the value 8. The array is built when
     * the field is initialised and is not recomputed if splineDivNum changes.
     */
    private int[] stripCount = {splineDivNum/2+1};
    private Vector[] hemConnect;
    /**
     * Maps ResidueData to the BranchGroup last built for it; hemResidueNodeTable does the same for
     * hetero residues. createResidueNode replaces an entry on each rebuild.
     */
    private Hashtable residueNodeTable = new Hashtable();
    private Hashtable hemResidueNodeTable = new Hashtable();
    /**
     * Maps AtomData to the last node put for it; a later sphere, line or spline shape for the same
     * atom overwrites an earlier one.
     */
    private Hashtable atomNodeTable = new Hashtable();
    /**
     * A size-1 font, drawn through a TransformGroup scaled by 0.5 in both label paths.
     */
    private Font3D font = new Font3D(new Font("Century Gothic",Font.PLAIN,1),new FontExtrusion());
    Appearance atomLabelAppearance;
    Appearance residueLabelAppearance;
    
    // ユーザーが指定した原子情報
    private Vector atomTable;
    private Vector hemTable;
    private Vector residueTable;
    private Vector hemResidueTable;
    private Vector ssTable;
    private int atomTableSize;
    private int hemTableSize;
    private int ssTableSize;
    /**
     * Sphere radius for atoms named H in models 3 and 5, and for the fragment-boundary marker
     * spheres in model 2.
     */
    private final float H_RADIUS = 0.2f;
    /**
     * Child mask for root: bits 0 and 1 are set by setHBondsEnable, and bits from 2 up are set
     * once in createNode.
     */
    private BitSet rootBitSet;
    // 描画された原子のリスト
    public Vector displayAtomList =new Vector();
    // chain color No
    public int chainColorNo;
    private int fragmentColorNo;
    // file color No
    public int fileColorNo;
    /**
     * Vector of StartEnd entries, each an inclusive range of 1-based fragment numbers; used as the
     * base set by colour style 14.
     */
    private Vector interactionEnergyManyToOneData;
    // 残基ごとの残基色表示フラグ(true:残基色 false:表面色)
    private boolean [] displayResidueColor;
    
    /**
     * Sets up only the label appearances; the tables, root and connection arrays stay null, so the
     * node-building methods need the full constructor.
     */
    public MolecularStructure() {
        // atom label
        Color3f objColor = new Color3f(0, 1, 0);
        atomLabelAppearance = new Appearance();
        // The Material arguments are ambient, emissive, diffuse, specular and shininess; putting
        // the label colour in the emissive slot keeps the text that colour whatever the lighting.
        atomLabelAppearance.setMaterial(
            new Material( objColor, objColor, objColor, objColor, 100.0f) );
        // residue label
        Color3f objColor2 = new Color3f(0, 204, 204);
        residueLabelAppearance = new Appearance();
        residueLabelAppearance.setMaterial(
                 new Material( objColor2, objColor2, objColor2, objColor2, 100.0f) );
    }
    
    public MolecularStructure(FileItem fileItem,ChainData chainData,CoordInfo coordInfo,
                            CoordInfo fileCoordInfo,int displayModel,int colorStyle,
                            int residueLabel,int atomLabel,boolean[] displayResidue,
                            boolean[] displayResidueColor,Hashtable nodeDataTable,
                            InDistanceData inDistanceData,Vector selectionData,
                            int chainColorNo,int fileColorNo,
                            Vector interactionEnergyManyToOneData) {
        this.fileItem = fileItem;
        // The modulo keeps the indices inside the palettes: if chainColor held 8 entries, a
        // chainColorNo of 9 would use entry 1.
        this.chainColorNo = chainColorNo % DisplayPreference.chainColor.length;
        this.fileColorNo = fileColorNo % DisplayPreference.fileColor.length;
        this.interactionEnergyManyToOneData = interactionEnergyManyToOneData;
        this.displayResidueColor = displayResidueColor;
        // check point file
        if(fileItem.type == 5){
            this.cpf = (CheckPointFile)fileItem.file;
            mullikenColorMap = cpf.colorMap;
            interactionEnergyColorMap = cpf.interactionEnergyColorMap;
            interactionEnergy = cpf.interactionEnergy;
        }
        // atom label
        Color3f objColor = new Color3f(0, 1, 0);
        atomLabelAppearance = new Appearance();
        atomLabelAppearance.setMaterial(
            new Material( objColor, objColor, objColor, objColor, 100.0f) );
        // residue label
        Color3f objColor2 = new Color3f(0, 204, 204);
        residueLabelAppearance = new Appearance();
        residueLabelAppearance.setMaterial(
                 new Material( objColor2, objColor2, objColor2, objColor2, 100.0f) );
        // model
        this.displayModel = 1;
        this.coordInfo=coordInfo;
        this.fileCoordInfo=fileCoordInfo;
        // 原子情報を生成
        createConnectInfo(chainData);
        // 描画原子リストの初期化
        displayAtomList.removeAllElements();
        fragmentColorNo = 0;
        // 指定したファイルの原子情報を表示
        createNode(displayModel,colorStyle,residueLabel,atomLabel,displayResidue,
                        displayResidueColor,nodeDataTable,inDistanceData,selectionData);
    }
    
    // 原子情報を生成する
    private void createConnectInfo(ChainData chainData){
        
        this.chainData = chainData;

        // The tables are shared with chainData rather than copied, so the coordinate translation
        // below writes into the ChainData's own AtomData objects.
        atomTable = chainData.atomTable;
        // 重原子のベクトルを生成する
        hemTable = chainData.hemTable;
        
        residueTable = chainData.residueTable;
        // 重原子の残基のベクトルを生成する
        hemResidueTable = chainData.hemResidueTable;
        
        ssTable = chainData.ssTable;
        
        // The sizes are taken once here, and the connection loops below use them as bounds.
        atomTableSize = atomTable.size();
        hemTableSize = hemTable.size();
        ssTableSize = ssTable.size();
        
        // Translate
        for(int i=0;i<atomTableSize;i++){
            AtomData aData = (AtomData)atomTable.get(i);
            aData.coordX = aData.x - fileCoordInfo.xcenter;
            aData.coordY = aData.y - fileCoordInfo.ycenter;
            aData.coordZ = aData.z - fileCoordInfo.zcenter;
        }
        for(int i=0;i<hemTableSize;i++){
            AtomData aData = (AtomData)hemTable.get(i);
            aData.coordX = aData.x - fileCoordInfo.xcenter;
            aData.coordY = aData.y - fileCoordInfo.ycenter;
            aData.coordZ = aData.z - fileCoordInfo.zcenter;
        }
        // 原子の結合情報が生成されていない場合、結合情報を生成する
        if(chainData.atomConnect == null){
            // 原子の結合を保持する
            atomConnect  = new Vector[atomTableSize];
            // Bone model用
            boneConnect  = new Vector[atomTableSize];
            // Everything from here to the chainData assignments runs only while
            // chainData.atomConnect is null, that is, the first time this ChainData is used; later
            // constructions take the else branch and reuse the stored lists.
            if(atomTableSize > hemTableSize)
                caConnect  = new Vector[atomTableSize];
            else
                caConnect  = new Vector[hemTableSize];
            // 重原子の結合を保持する
            hemConnect  = new Vector[hemTableSize];
            // CA原子, DNAのC3'原子, DNA塩基のN原子
            caAtoms  = new Vector();
            dnaC3Atoms  = new Vector();
            dnaNAtoms  = new Vector();
            // Hの水素結合
            hBondsPeptideConnect =new Vector();
            hBondsHemConnect =new Vector();
            // atomConnect and hemConnect get an empty list for every atom, so add never meets
            // null. boneConnect, caConnect and dnaC3Connect are filled lazily and keep null slots.
            for(int i=0;i < atomTableSize;i++)
                atomConnect[i] = new Vector();
            for(int i=0;i < hemTableSize;i++)
                hemConnect[i] = new Vector();
            
            // mdlファイルに結合情報がある場合mdlファイルを優先する
            boolean isConnectFlag=false;
            // Type 7 items are MDL files. connect[0][i] and connect[1][i] are 1-based atom
            // numbers, so a pair (3,5) links atomTable entries 2 and 4 in both directions. If any
            // pairs exist, the generated pass below is skipped entirely, which leaves caAtoms
            // empty and boneConnect and caConnect without entries.
            if(fileItem.type == 7){
                MDLFile mdlFile = (MDLFile)fileItem.file;
                if(mdlFile.numberOfConnect >0 ){
                    for(int i=0;i < mdlFile.numberOfConnect;i++){
                        // atomConnect
                        atomConnect[mdlFile.connect[0][i]-1].add((AtomData)atomTable.get(mdlFile.connect[1][i]-1));
                        atomConnect[mdlFile.connect[1][i]-1].add((AtomData)atomTable.get(mdlFile.connect[0][i]-1));
                    }
                    isConnectFlag= true;
                }
            }
            // MDLファイルに結合情報の設定がない場合原子間の結合関係を生成する
            if(!isConnectFlag){
            // 原子結合を生成する
            for(int i=0;i < atomTableSize ;i++){
                // Each uncut atom is compared only with later atoms (j > i), so each pair is
                // tested once, and both atoms' lists are updated together.
                AtomData atom = (AtomData)atomTable.get(i);
                // LevelCutは無視する
                if(atom.cutFlag)
                    continue;
                // The inner loop breaks at the first later uncut CA whether or not it is within 5
                // Å, so each CA links at most to the next CA in table order, and a gap of 5 Å or
                // more breaks the chain.
                if(atom.allAtomName.equalsIgnoreCase("CA")){
                    if(caAtoms.indexOf(atom) == -1 )
                        caAtoms.add(atom);
                    
                    for(int j=i+1;j < atomTableSize ;j++){
                        AtomData connectAtom = (AtomData)atomTable.get(j);
                        // LevelCutは無視する
                        if(connectAtom.cutFlag)
                            continue;
                        if(connectAtom.allAtomName.equalsIgnoreCase("CA")){
                            // 5Å以上離れたCAは結合しない
                            if(distance(atom,connectAtom) < 5.0){
                                if(caConnect[i] == null)
                                    caConnect[i] = new Vector();
                                if(caConnect[j] == null)
                                    caConnect[j] = new Vector();
                                caConnect[i].add(connectAtom);
                                caConnect[j].add(atom);
                            }
                            break;
                        }
                    }
                }
                    
                // isConnect decides the bond, and connectHCheck enters it in both lists while
                // keeping each hydrogen on a single, nearest partner.
                for(int j=i+1;j < atomTableSize ;j++){
                    AtomData connectAtom = (AtomData)atomTable.get(j);
                    // LevelCutは無視する
                    if(connectAtom.cutFlag)
                        continue;
                    if(isConnect(atom,connectAtom)){
                        // 一本の水素は一箇所に結合してください
                        connectHCheck(atomConnect,atomTable,i,j,atom,connectAtom);
                        
                        // The backbone pairs found among the in-residue bonds are copied into
                        // boneConnect, which model 7 draws instead of the full bond list.
                        if( (atom.allAtomName.equalsIgnoreCase("N") &&
                            connectAtom.allAtomName.equalsIgnoreCase("CA")) 
                            ||
                            (atom.allAtomName.equalsIgnoreCase("CA") &&
                            connectAtom.allAtomName.equalsIgnoreCase("N"))
                            ||
                            (atom.allAtomName.equalsIgnoreCase("C") &&
                            connectAtom.allAtomName.equalsIgnoreCase("CA"))
                            ||
                            (atom.allAtomName.equalsIgnoreCase("CA") &&
                            connectAtom.allAtomName.equalsIgnoreCase("C"))
                            ||
                            (atom.allAtomName.equalsIgnoreCase("C") &&
                            connectAtom.allAtomName.equalsIgnoreCase("O"))
                            ||
                            (atom.allAtomName.equalsIgnoreCase("O") &&
                            connectAtom.allAtomName.equalsIgnoreCase("C"))
                        ){
                            // ペプチド部分の原子はBone modelで描画します
                            if(boneConnect[i] == null)
                                boneConnect[i] = new Vector();
                            if(boneConnect[j] == null)
                                boneConnect[j] = new Vector();
                            boneConnect[i].add(connectAtom);
                            boneConnect[j].add(atom);
                        }
                    }
                }
                // ペプチド結合(C-N)をつなぎます
                if(atom.allAtomName.equalsIgnoreCase("C")){
                // 近接残基のNを探します
                for(int j=i+1;j < atomTableSize ;j++){
                    // Peptide C-N bonds are searched separately because isConnect only pairs atoms
                    // within one residue. The N must belong to residue number +1, or to the same
                    // number with a different insertion code, and lie within CPKdistance. The
                    // search stops at the first such N, or as soon as an atom of residue number +2
                    // appears.
                    AtomData connectAtom = (AtomData)atomTable.get(j);
                    // LevelCutは無視する
                    if(connectAtom.cutFlag)
                        continue;
                    // INSERTION CODEがある場合
                    if((atom.residueNo+1 == connectAtom.residueNo ) || // 近接残基
                        (atom.residueNo == connectAtom.residueNo && atom.iCode!= null && !atom.iCode.equals(connectAtom.iCode)) 
                        ){// 同じ残基でInsertion codeが異なる
                        if(connectAtom.allAtomName.equalsIgnoreCase("N")){
                        if( distance(atom.coordX-connectAtom.coordX,atom.coordY-connectAtom.coordY,atom.coordZ-connectAtom.coordZ) 
                            < CPKdistance(atom,connectAtom)){
                            // peptide cのN原子を結合します
                            atomConnect[i].add(connectAtom);
                            atomConnect[j].add(atom);
                            
                            // ペプチド部分の原子はBone modelで描画します
                            if(boneConnect[i] == null)
                                boneConnect[i] = new Vector();
                            if(boneConnect[j] == null)
                                boneConnect[j] = new Vector();
                            boneConnect[i].add(connectAtom);
                            boneConnect[j].add(atom);
                            break;
                        }
                        }
                    } else if(atom.residueNo+2 == connectAtom.residueNo) // 近接残基ではない
                        break;
                }
                }
                
                // DNAのリン酸骨格をつなぎます
                if(atom.allAtomName.length()>=2 && atom.allAtomName.substring(0,2).equalsIgnoreCase("O3")){
                // 近接残基のPを探します
                for(int j=i+1;j < atomTableSize ;j++){
                    // An atom whose name starts with O3 is bonded to the first later uncut P atom
                    // within 3.0 Å, with no residue-number limit; the length test keeps substring
                    // from failing on one-letter names.
                    AtomData connectAtom = (AtomData)atomTable.get(j);
                    // LevelCutは無視する
                    if(connectAtom.cutFlag)
                        continue;
                    if(connectAtom.allAtomName.equalsIgnoreCase("P")){
                        // 原子間距離はDNA間の原子間距離
                        if( distance(atom,connectAtom) < 3.0 ){
                            // リン酸骨格の原子を結合します
                            atomConnect[i].add(connectAtom);
                            atomConnect[j].add(atom);
                            
                            // 骨格部分の原子はBone modelで描画します
                            if(boneConnect[i] == null)
                                boneConnect[i] = new Vector();
                            if(boneConnect[j] == null)
                                boneConnect[j] = new Vector();
                            boneConnect[i].add(connectAtom);
                            boneConnect[j].add(atom);
                            break;
                        }
                    }
                }
                } 
            }
            
            }
            // 重原子の結合を生成する
            for(int i=0 ;i < hemTableSize ;i++){
                // The hetero pass mirrors the peptide pass for bonds and O3-P links but builds no
                // CA, backbone or peptide-bond entries; it also collects the DNA atoms used by
                // models 8 to 10.
                AtomData atom = (AtomData)hemTable.get(i);
                // LevelCutは無視する
                if(atom.cutFlag)
                    continue;
                for(int j=i+1;j < hemTableSize ;j++){
                    AtomData connectAtom = (AtomData)hemTable.get(j);
                    // LevelCutは無視する
                    if(connectAtom.cutFlag)
                        continue;
                    if(isConnect(atom,connectAtom)){
                        // 一本の水素は一箇所に結合してください
                        connectHCheck(hemConnect,hemTable,i,j,atom,connectAtom);
                    }
                }
                
                // DNAのリン酸骨格をつなぎます
                if(atom.allAtomName.length()>=2 && atom.allAtomName.substring(0,2).equalsIgnoreCase("O3")){
                // 近接残基のPを探します
                for(int j=i+1;j < hemTable.size() ;j++){
                    AtomData connectAtom = (AtomData)hemTable.get(j);
                    // LevelCutは無視する
                    if(connectAtom.cutFlag)
                        continue;
                    if(connectAtom.allAtomName.equalsIgnoreCase("P")){
                        // 原子間距離はDNA間の原子間距離
                        if( distance(atom,connectAtom) < 3.0 ){
                            // リン酸骨格の原子を結合します
                            hemConnect[i].add(connectAtom);
                            hemConnect[j].add(atom);
                            break;
                        }
                    }
                }
                } 
                // C3' atoms of DNA residues are collected in hemTable order; this order defines
                // both the C3' spline and the pairing with dnaNAtoms.
                if(atom.allAtomName.equalsIgnoreCase("C3'") && atom.isDnaAtom())
                    dnaC3Atoms.add(atom);
                
                // Picks one base nitrogen per DNA residue: N1 for A and G, N3 for T and C. Each is
                // collected in the same hemTable order as the C3' atoms.
                if(atom.isDnaAtom() &&
                   (
                    ((atom.allAtomName.equalsIgnoreCase("N1") &&
                        (atom.residueData.name.equalsIgnoreCase("A") ||
                         atom.residueData.name.equalsIgnoreCase("G"))
                    ) ||
                    (atom.allAtomName.equalsIgnoreCase("N3") &&
                        (atom.residueData.name.equalsIgnoreCase("T") ||
                         atom.residueData.name.equalsIgnoreCase("C"))
                    )
                    )
                    ))
                    dnaNAtoms.add(atom);
            }
            // Consecutive C3' atoms are linked when closer than 8 Å: distances of 6.5 and 9.0
            // between three successive C3' atoms give one link, not two. hemTable.indexOf maps
            // each atom back to its slot.
            dnaC3Connect = new Vector[hemTable.size()];
            for(int i=0 ;i < dnaC3Atoms.size()-1   ;i++){
                // 隣り合うC3'原子が8Å以内にある場合結合させます
                AtomData atom1 = (AtomData)dnaC3Atoms.get(i);
                AtomData atom2 = (AtomData)dnaC3Atoms.get(i+1);
                if(8 > distance(atom1,atom2)){
                    int atomNo1 = hemTable.indexOf(atom1);
                    int atomNo2 = hemTable.indexOf(atom2);
                    if(dnaC3Connect[atomNo1] == null)
                        dnaC3Connect[atomNo1]=new Vector();
                    if(dnaC3Connect[atomNo2] == null)
                        dnaC3Connect[atomNo2]=new Vector();
                    dnaC3Connect[atomNo1].add(atom2);
                    dnaC3Connect[atomNo2].add(atom1);
                }
            }
            
            // 水素結合を生成する
            createHBondsConnect();
            
            // コネクション情報を登録
            chainData.atomConnect = atomConnect;
            chainData.boneConnect = boneConnect;
            chainData.caConnect = caConnect;
            chainData.hemConnect = hemConnect;
            chainData.caAtoms = caAtoms;
            chainData.dnaC3Atoms = dnaC3Atoms;
            chainData.dnaC3Connect = dnaC3Connect;
            chainData.dnaNAtoms = dnaNAtoms;
            chainData.caSplineCoord = caSplineCoord;
            chainData.dnaC3SplineCoord = dnaC3SplineCoord;
            // H結合情報を登録する
            chainData.hBondsPeptideConnect =hBondsPeptideConnect;
            chainData.hBondsHemConnect =hBondsHemConnect;
        }else{
        // 既に生成済みの情報を設定する
        atomConnect = chainData.atomConnect;
        boneConnect = chainData.boneConnect;
        caConnect = chainData.caConnect;
        hemConnect = chainData.hemConnect;
        caAtoms = chainData.caAtoms;
        dnaC3Atoms = chainData.dnaC3Atoms;
        dnaC3Connect = chainData.dnaC3Connect;
        dnaNAtoms = chainData.dnaNAtoms;
        caSplineCoord = chainData.caSplineCoord;
        dnaC3SplineCoord = chainData.dnaC3SplineCoord;
        // H結合情報を設定する
        hBondsPeptideConnect =chainData.hBondsPeptideConnect;
        hBondsHemConnect =chainData.hBondsHemConnect;
        }
        
        // Spline情報を生成する
        caSplineCoord = calcSplineCoord(caAtoms);
        dnaC3SplineCoord = calcSplineCoord(dnaC3Atoms);
    }
    
    /**
     * Returns null for an empty list. The first and last atoms are each repeated once as padding
     * control points, so every real atom can end a segment. With n atoms the padded array has
     * (n+2)*3 floats, each of the n-1 segments yields splineDivNum points, and the last atom is
     * appended. For example, 4 atoms give 18 padded floats, 3 segments of 24 floats plus 3, so 75
     * floats or 25 points; 1 atom gives just its own 3 coordinates.
     */
    private float[]  calcSplineCoord(Vector atoms){
        float [] splineCoord = null;
        int atomsNum = atoms.size();
        if(atomsNum != 0 ){
            // CAもしくはDNAのC3'接続原子のSpline情報を生成する
            float []  tmpSplineCoord = new float[(atomsNum+2)*3];
            for(int i=0;i < atomsNum;i++){
                AtomData atom = (AtomData)atoms.get(i);
                tmpSplineCoord[(i+1)*3] = atom.coordX;
                tmpSplineCoord[(i+1)*3+1] = atom.coordY;
                tmpSplineCoord[(i+1)*3+2] = atom.coordZ;
            }
            AtomData atom = (AtomData)atoms.get(0);
            tmpSplineCoord[0] = atom.coordX;
            tmpSplineCoord[1] = atom.coordY;
            tmpSplineCoord[2] = atom.coordZ;
            atom = (AtomData)atoms.get(atoms.size()-1);
            tmpSplineCoord[(atomsNum+1)*3] = atom.coordX;
            tmpSplineCoord[(atomsNum+1)*3+1] = atom.coordY;
            tmpSplineCoord[(atomsNum+1)*3+2] = atom.coordZ;
            // 全残基の座標
            int order = splineDivNum;
            // (padded length - 9) * order + 3 equals 3*order*(n-1) + 3, which matches the loop
            // below plus the closing point.
            splineCoord = new float[(tmpSplineCoord.length-9)*order+3];
            // Segment i uses the padded array starting at control point i and writes order points
            // at offset order*3*i, so the segments sit back to back with no gaps.
            for(int i=0;i < tmpSplineCoord.length/3-3;i++){
                float m[][] = Spline.makeSplineMatrix(tmpSplineCoord,i);
                float splinePoint[] = Spline.makeSplineInterpolationCoord(m,order);
                for(int j=0;j < order*3;j++)
                    splineCoord[order*3*i+j]=splinePoint[j];
            }
            // The last padded point is a copy of the last atom, so the curve ends exactly on it.
            for(int i=0;i < 3;i++)// 最終分
                splineCoord[splineCoord.length-3+i] = tmpSplineCoord[tmpSplineCoord.length-3+i];
        }
        return splineCoord;
    }

    /**
     * Places a Java 3D Cylinder, whose axis is Y and which is centred at the origin, along only
     * the first half of a bond. The cylinder is scaled to r/2 and centred a quarter of the way
     * from 'from', so a height-1 cylinder spans from 'from' to the midpoint, and the partner atom
     * draws the other half in its own colour. For example, from (0,0,0) to (0,0,2) gives a
     * cylinder from z=0 to z=1.
     */
    private TransformGroup createBondTfg(AtomData from,AtomData to){
        float dx,dy,dz;
        float c,s;
        float r,c_xz,r_xz;
        
        dx = to.coordX - from.coordX;
        dy = to.coordY - from.coordY;
        dz = to.coordZ - from.coordZ;
        r = (float)Math.sqrt(dx*dx+dy*dy+dz*dz);
        // r_xz is the length of the bond's projection onto the x-y plane, and c_xz below works out
        // to the full length r.
        r_xz = (float)Math.sqrt(dy*dy+dx*dx);
        c_xz = (float)Math.sqrt(r_xz*r_xz+dz*dz);

        // For a bond parallel to Z the in-plane angle is undefined, so no rotation about Z is
        // used.
        if (r_xz != 0)
  	{
          s = -dx/r_xz;
          c = dy/r_xz;
        }
        else
  	{
          s = 0.0f;
          c = 1.0f;
        }
        // C_oxz * C_oyz 
        float s_oyz  = (c_xz != 0 ) ? (dz/c_xz) : 0.0f;
        float c_oyz  = (c_xz != 0 ) ? (r_xz/c_xz) : 1.0f;
        
	// The second row of this matrix is (dx, dy, dz)/r. The rotation is orthonormal, so inverting
	// it transposes it, and the inverse then carries the Y axis onto the bond direction.
	Matrix4d m = new Matrix4d(c,s,0.0,0.0,
                                    -s*c_oyz,c*c_oyz,s_oyz,0.0,
                                    s*s_oyz,-c*s_oyz,c_oyz,0.0,
                                    0.0,0.0,0.0,1.0);
        Transform3D t3d = new Transform3D(m);
	t3d.invert();
	t3d.setScale(new Vector3d(1.0,r/2.0,1.0));
        
	t3d.setTranslation(new Vector3d( (dx/4.0) + from.coordX,
					(dy/4.0) + from.coordY,
					(dz/4.0) + from.coordZ));
        TransformGroup tfg = new TransformGroup(t3d);
	return tfg;
    }
    
    /**
     * Full-length version for arbitrary endpoints, used by the arrows and spline tubes: the
     * cylinder or cone is scaled to the whole length r and centred at the midpoint.
     */
    public static TransformGroup createBondTfg(float x1,float y1,float z1,float x2,float y2,float z2){
        float dx,dy,dz;
        float c,s;
        float r,c_xz,r_xz;
        
        dx = x2 - x1;
        dy = y2 - y1;
        dz = z2 - z1;
        r = (float)Math.sqrt(dx*dx+dy*dy+dz*dz);
        r_xz = (float)Math.sqrt(dy*dy+dx*dx);
        c_xz = (float)Math.sqrt(r_xz*r_xz+dz*dz);

        if (r_xz != 0)
  	{
          s = -dx/r_xz;
          c = dy/r_xz;
        }
        else
  	{
          s = 0.0f;
          c = 1.0f;
        }
        // C_oxz * C_oyz 
        float s_oyz  = (c_xz != 0 ) ? (dz/c_xz) : 0.0f;
        float c_oyz  = (c_xz != 0 ) ? (r_xz/c_xz) : 1.0f;
        
	Matrix4d m = new Matrix4d(c,s,0.0,0.0,
                                    -s*c_oyz,c*c_oyz,s_oyz,0.0,
                                    s*s_oyz,-c*s_oyz,c_oyz,0.0,
                                    0.0,0.0,0.0,1.0);
        Transform3D t3d = new Transform3D(m);
	t3d.invert();
	t3d.setScale(new Vector3d(1.0,r,1.0));
        
	t3d.setTranslation(new Vector3d( (dx/2.0) + x1,
					(dy/2.0) + y1,
					(dz/2.0) + z1));
        TransformGroup tfg = new TransformGroup(t3d);
	return tfg;
    }
    
    
    /**
     * Builds one residue's BranchGroup under a TransformGroup. The residue colour is resolved from
     * colorStyle, possibly overridden by the residue's NodeData. Then, for each uncut atom in
     * startNo..endNo of the chosen table, it applies distance and energy filters, resolves the
     * atom and bond colours, picks a neighbour list by model, and adds spheres, half-bond lines or
     * cylinders, spline pieces, DNA C3'-N links and velocity arrows. A residue label is added
     * last. residueNo is the name index for style 11, or -1 for hetero residues.
     */
    private BranchGroup createResidueNode(ResidueData residueData,boolean isHem,
                                        int displayModel,int colorStyle,int residueLabel,
                                        int atomLabel,Vector selectionData,
                                      Hashtable nodeDataTable,InDistanceData inDistanceData,int residueNo){
        // Cut residues and residues marked out of display still return a group, so the caller can
        // add it unconditionally; these early returns happen before registration in the node
        // tables.
        BranchGroup rootBg = new BranchGroup();
        if(residueData.cutFlag) // LevelCutは無視する
            return rootBg;
        if(!residueData.inDisplayFlag){
            return rootBg;
        }

        // Root
        // tfg
        TransformGroup residueTfg = new TransformGroup();
        rootBg.setCapability(17);
        rootBg.setCapability(13);
        // Residue groups carry NodeData with last argument 2, while atom-level shapes below carry
        // 3; getNodeData relies on the same split between residue and atom lookups.
        rootBg.setUserData(new NodeData(this,null,residueData,chainData,fileItem,2));
        
        Appearance appearance=null;
        Color3f rgb = null;

	residueTfg.setCapability(18);
	residueTfg.setCapability(17);
	residueTfg.setCapability(1);
        // Registration happens before the NodeData visibility check, so a residue hidden through
        // its NodeData is still registered, with an empty group.
        if(isHem){
            if(hemResidueNodeTable.get(residueData) != null)
                hemResidueNodeTable.remove(residueData);
            hemResidueNodeTable.put(residueData,rootBg);
        }else{
            if(residueNodeTable.get(residueData) != null)
                residueNodeTable.remove(residueData);
            residueNodeTable.put(residueData,rootBg);
        }
        
        // nodeDataTable(=NodeData)による描画設定を適用する
        NodeData residueNodeData = (NodeData)nodeDataTable.get(residueData);
        if(residueNodeData != null){
            if(residueNodeData.visible == false)
                return rootBg;
            // color
            if(residueNodeData.color != 0){
                if(colorStyle != 16 )// 選択状態表示
                    colorStyle=residueNodeData.color;
            }
            // model
            if(residueNodeData.model != 0)
                displayModel=residueNodeData.model;
        }
             
        // Resolves the residue-level appearance and rgb. Styles with no branch here, such as 1 and
        // 5, leave both null; rgb == bond_rgb then holds (null == null) and the per-atom branch
        // picks element, Mulliken or fragment colours.
        if(colorStyle == 2){
                // Residue names missing from ResidueInfoTable fall back to the OTHER entry; styles
                // 8 to 10 call their lookups with no such fallback.
                ColorData colorData= (ColorData)ResidueInfoTable.get(residueData.name);
                if(colorData == null )
                    colorData= (ColorData)ResidueInfoTable.get("OTHER");
                appearance=colorData.appearance;
                rgb = colorData.color;
        }else if(colorStyle == 3){
                // Negative, zero and positive charges map to the E--, E+- and E++ entries.
                if( residueData.charge < 0 ){
                    appearance = ((ColorData)ResidueInfoTable.get("E--")).appearance;
                    rgb = ((ColorData)ResidueInfoTable.get("E--")).color;
                }else if(residueData.charge == 0){
                    appearance = ((ColorData)ResidueInfoTable.get("E+-")).appearance;
                    rgb = ((ColorData)ResidueInfoTable.get("E+-")).color;
                }else{
                    appearance = ((ColorData)ResidueInfoTable.get("E++")).appearance;
                    rgb = ((ColorData)ResidueInfoTable.get("E++")).color;
                }
        }else if(colorStyle == 4){
                ColorData colorData= (ColorData)ResidueInfoTable.get("OTHER");
                appearance=colorData.appearance;
                rgb = colorData.color;
        }else if(colorStyle == 12 || colorStyle == 13 || colorStyle == 14){
                ColorData colorData= (ColorData)ResidueInfoTable.get("OTHER");
                appearance=colorData.appearance;
                rgb = colorData.color;
        }else if(colorStyle == 16){// 選択状態表示
                ColorData colorData= (ColorData)ResidueInfoTable.get("SELECT");
                appearance=colorData.appearance;
                rgb = colorData.color;
        }else if(colorStyle == 6){
                appearance=DisplayPreference.chainColor[chainColorNo].appearance;
                rgb = DisplayPreference.chainColor[chainColorNo].color;
        }else if(colorStyle == 7){
                appearance=DisplayPreference.fileColor[fileColorNo].appearance;
                rgb = DisplayPreference.fileColor[fileColorNo].color;
        }else if(colorStyle == 8){
                appearance=((ColorData)ResidueInfoTable.getHydro(residueData.name)).appearance;
                rgb = ((ColorData)ResidueInfoTable.getHydro(residueData.name)).color;
        }else if(colorStyle == 9){ // 親水基 疎水基
                if(residueData.isMolecularSurface){
                    appearance=((ColorData)ResidueInfoTable.getHydro("SURFACE")).appearance;
                    rgb = ((ColorData)ResidueInfoTable.getHydro("SURFACE")).color;
                }else{
                    appearance=((ColorData)ResidueInfoTable.getHydro(residueData.name)).appearance;
                    rgb = ((ColorData)ResidueInfoTable.getHydro(residueData.name)).color;
                }
        }else if(colorStyle == 10){ // 構成アミノ酸の機能
                appearance=((ColorData)ResidueInfoTable.getFunction(residueData.name)).appearance;
                rgb = ((ColorData)ResidueInfoTable.getFunction(residueData.name)).color;
        }else if(colorStyle == 15){
                // 入力により指定した色を設定
                rgb = residueNodeData.colorValue;
                Material mat=new Material();
                mat.setDiffuseColor(rgb);
                appearance = new Appearance(); 
                appearance.setMaterial(mat);
        }else if(colorStyle == 11){
                // residue 表示指定したresidueの色を設定
                if(residueNo == -1|| 
                   residueNo >= displayResidueColor.length ||
                   !displayResidueColor[residueNo]){// 表示対象でない
                    ColorData colorData= (ColorData)ResidueInfoTable.getHydro("SURFACE");
                    appearance=colorData.appearance;
                    rgb = colorData.color;
                }else{
                    ColorData colorData= (ColorData)ResidueInfoTable.get(residueData.name);
                    if(colorData == null)
                    colorData= (ColorData)ResidueInfoTable.get("OTHER");
                    appearance=colorData.appearance;
                    rgb = colorData.color;
                }
        }

        // Set once any bond or mark of this residue is drawn; the residue label is added only when
        // it is true.
        boolean isAtomDisplay=false;
        SelectionData selections=null;
        // Only the first selection entry supplies the reference fragment for styles 12 and 13, and
        // only when check-point interaction energies exist.
        if( (colorStyle == 12 ||
             colorStyle == 13
            ) &&
            interactionEnergy != null ){
            if(selectionData != null &&  selectionData.size()>0)
                selections = (SelectionData)selectionData.get(0);
        }

        //ここから原子コード
        for( int i=residueData.startNo; i<=residueData.endNo ; i++ ){
            AtomData atom=null;
            if(isHem)
                atom= (AtomData)hemTable.get(i);
            else
                atom= (AtomData)atomTable.get(i);
            // LevelCutは無視する
            if(atom.cutFlag)
                continue;
            // 原子間距離による表示制限があれば表示しない
            if(inDistanceData != null){
            // When displayAtom is true, atoms outside the distance are dropped one by one; when it
            // is false, the filter was already applied per residue through inDisplayFlag.
            if(inDistanceData.displayAtom){
                if(inDistanceData.isInDistance(atom) == false)
                    continue;
            }
            }
            // interaction energy表示時のthreshold 設定による表示設定を行う
            if( (colorStyle == 12 ||
                 colorStyle == 13
               ) && selections != null){
                // 選択されたfragment自体は除く
                if( (selections.atomData.fragmentNo != atom.fragmentNo ) && 
                    (Math.abs(interactionEnergy[selections.atomData.fragmentNo-1][atom.fragmentNo-1]) < cpf.displayInteractionEnergyThreshold  )
                ){
                    // Styles 12 and 13 hide atoms whose absolute energy with the selected fragment
                    // is below the threshold. Fragment numbers are 1-based, so fragments 3 and 7
                    // read interactionEnergy[2][6]; atoms of the selected fragment are always
                    // kept.
                    continue;
                }
            }
            // 多体FMO interaction energy表示時のthreshold 設定による表示設定を行う
             if(colorStyle == 14 && interactionEnergy != null){
                // Style 14 hides atoms whose summed energy against the base fragments is below the
                // threshold in magnitude. Files without interaction data are all shown, as in 12
                // and 13.
                if(Math.abs(calcInteractionEnergyManyToOneEnergy(atom)) < cpf.displayInteractionEnergyManyThreshold)
                    continue;
            }
            
            // appearance
            Appearance appearance_atom=appearance;
            Appearance appearance_bond=appearance;
            // rgb
            Color3f bond_rgb=rgb;
        
            // 残基色指定時の色
            int color_atom=colorStyle;
            int label_atom=atomLabel;
            int model_atom=displayModel;
            // After this block bond_rgb still refers to rgb unless an atom override with colour 2,
            // 3, 6, 7 or 15 assigned another object. The reference comparison further down relies
            // on this to apply style-driven per-atom colours only when no such override took
            // effect.
            NodeData atomNodeData = (NodeData)nodeDataTable.get(atom);
            // nodeDataTable(=NodeData)による描画設定を適用する
            if(atomNodeData != null){
                if(atomNodeData.visible == false)
                    continue;// 表示指定なし
                // color
                if(atomNodeData.color != 0){
                    color_atom=atomNodeData.color;
                    if(color_atom == 2){// 残基タイプ別色
                        ColorData colorData= (ColorData)ResidueInfoTable.get(residueData.name);
                        if(colorData == null )
                            colorData= (ColorData)ResidueInfoTable.get("OTHER");
                        appearance_atom=colorData.appearance;
                        bond_rgb = colorData.color;
                    }else if(color_atom == 3){//電荷
                        if( residueData.charge < 0 ){
                            appearance_atom = ((ColorData)ResidueInfoTable.get("E--")).appearance;
                            bond_rgb = ((ColorData)ResidueInfoTable.get("E--")).color;
                        }else if(residueData.charge == 0){
                            appearance_atom = ((ColorData)ResidueInfoTable.get("E+-")).appearance;
                            bond_rgb = ((ColorData)ResidueInfoTable.get("E+-")).color;
                        }else{
                            appearance_atom = ((ColorData)ResidueInfoTable.get("E++")).appearance;
                            bond_rgb = ((ColorData)ResidueInfoTable.get("E++")).color;
                        }
                    } else if( color_atom == 6){
                        appearance_atom=DisplayPreference.chainColor[chainColorNo].appearance;
                        bond_rgb = DisplayPreference.chainColor[chainColorNo].color;
                    } else if( color_atom == 7){
                        appearance_atom=DisplayPreference.fileColor[fileColorNo].appearance;
                        bond_rgb = DisplayPreference.fileColor[fileColorNo].color;
                    } else if( color_atom == 15){
                        // rgb
                        bond_rgb=atomNodeData.colorValue;
                        Material mat=new Material();
                        mat.setDiffuseColor(bond_rgb);
                        appearance_atom = new Appearance(); 
                        appearance_atom.setMaterial(mat); 
                    }
                    // 表示色
                    appearance_bond = appearance_atom;
                }
                // label
                if(atomNodeData.label != 0){
                    label_atom=atomNodeData.label;
                }
            }

            // label 残基のラベルの場合すべての原子を表示
            if( (atomLabel!= 0 && atomNodeData == null ) ||
                (atomNodeData!= null && atomNodeData.label != 0) ||
                (residueNodeData!=null && residueNodeData.label == 3)){
                // The label group scales by 0.5, so the position is divided by 0.5 to land on the
                // atom: coordinates (2,4,6) become (4,8,12) and are scaled back to (2,4,6), with
                // the text at half size. A residue NodeData label of 3 labels every atom.
                Transform3D t3d = new Transform3D();
                float scale = 0.5f;
                t3d.setScale(scale);
                Point3f position = new Point3f(atom.coordX/scale,atom.coordY/scale,atom.coordZ/scale);
                TransformGroup tgLabel = new TransformGroup(t3d);
                String label = null;
                // Label value 1 shows atomName; any other non-zero value shows the atom number.
                if(label_atom== 1)
                    label = atom.atomName;
                else
                    label = Integer.toString(atom.no);
                
                Text3D text = new Text3D(font,label,position);
                
                // ROTATE_ABOUT_POINT keeps the text facing the viewer around its position; labels
                // are not pickable, so picks reach the atom shapes instead.
                OrientedShape3D orientedShape3D = new OrientedShape3D(text,atomLabelAppearance,
                    OrientedShape3D.ROTATE_ABOUT_POINT,position);
                orientedShape3D.setBounds(new BoundingSphere(new Point3d(position),0.001));
                orientedShape3D.setPickable(false);
                tgLabel.addChild(orientedShape3D);
                residueTfg.addChild(tgLabel);
            }
            
            // 原子ごとの色指定がない場合、色スタイルに従って原子の色を決める
            if(rgb ==bond_rgb){
                // Hのbond用
                if(model_atom==3 && color_atom==1){
                    // モデル 原子色表示の色
                    appearance_atom=((AtomTableElement)AtomInfoTable.getElement(atom.atomName,atom.atomNo)).appearance;
                    // With model 3 and colour 1 the sphere gets the element colour, but the bond
                    // cylinders use the hydrogen element appearance.
                    bond_rgb=((AtomTableElement)AtomInfoTable.getElement(atom.atomName,atom.atomNo)).color;
                    // 表示色
                    appearance_bond = ((AtomTableElement)AtomInfoTable.getElement("H",0)).appearance;
                }else if(color_atom == 1){
                    // モデル 原子色表示の色
                    appearance_atom=((AtomTableElement)AtomInfoTable.getElement(atom.atomName,atom.atomNo)).appearance;
                    // 表示色
                    appearance_bond = appearance_atom;
                    bond_rgb=((AtomTableElement)AtomInfoTable.getElement(atom.atomName,atom.atomNo)).color;
                }else if(color_atom == 4
                ){
                    // Colour 4 maps the atom's Mulliken value through the check-point colour map;
                    // files without a map fall back to element colours.
                    if(mullikenColorMap != null ){
                        // mulliken
                        float rgbs[] = mullikenColorMap.getRgb(atom.mulliken);
                        bond_rgb = new Color3f(rgbs);
                        Material mat=new Material();
                        mat.setDiffuseColor(bond_rgb);
                        appearance_atom = new Appearance(); 
                        appearance_atom.setMaterial(mat); 
                        // 表示色
                        appearance_bond = appearance_atom;
                    }else{
                        // モデル 原子色表示の色
                        appearance_atom=((AtomTableElement)AtomInfoTable.getElement(atom.atomName,atom.atomNo)).appearance;
                        // 表示色
                        appearance_bond = appearance_atom;
                        bond_rgb=((AtomTableElement)AtomInfoTable.getElement(atom.atomName,atom.atomNo)).color;
                    }
                }else if(color_atom == 5){
                    // Fragment colours cycle through the palette: with 8 entries, fragment 10 uses
                    // index (10-1) % 8 = 1. Fragment 0 uses entry 0.
                    if(atom.fragmentNo != 0 ){
                        appearance_atom=DisplayPreference.fragmentColor
                            [(atom.fragmentNo-1) % DisplayPreference.fragmentColor.length].appearance;
                        // 表示色
                        appearance_bond = appearance_atom;
                        bond_rgb=DisplayPreference.fragmentColor
                            [(atom.fragmentNo-1) % DisplayPreference.fragmentColor.length].color;
                    }else{
                        appearance_atom=DisplayPreference.fragmentColor
                            [0].appearance;
                        // 表示色
                        appearance_bond = appearance_atom;
                        bond_rgb=DisplayPreference.fragmentColor
                            [0].color;
                    }
                }else if( color_atom == 12 || color_atom == 13
                ){
                    // Styles 12 and 13 colour other fragments by their energy with the selected
                    // fragment, and the selected fragment in SELECT. Without a map or selection
                    // the residue-level colour is kept.
                    if( interactionEnergyColorMap != null  && selections != null ){
                        if(selections.atomData.fragmentNo != atom.fragmentNo){// 選択されたfragment以外の線
                            double e = interactionEnergy[selections.atomData.fragmentNo-1][atom.fragmentNo-1];
                            // A zero energy to a fragment listed as connected to the selected one
                            // gets the OTHER colour instead of the map's colour for 0.
                            if(e == 0 && cpf.isConnectFragment(selections.atomData.fragmentNo,atom.fragmentNo)){// 基準fragmentと結合しているfragmentの線
                                // モデル 原子色表示の色
                                appearance_atom=((ColorData)ResidueInfoTable.get("OTHER")).appearance;
                                // 表示色
                                appearance_bond = appearance_atom;
                                bond_rgb=((ColorData)ResidueInfoTable.get("OTHER")).color;
                            }else{
                                // interaction energy
                                float rgbs[] = interactionEnergyColorMap.getRgb(e);
                                bond_rgb = new Color3f(rgbs);
                                Material mat=new Material();
                                mat.setDiffuseColor(bond_rgb);
                                appearance_atom = new Appearance(); 
                                appearance_atom.setMaterial(mat); 
                                // 表示色
                                appearance_bond = appearance_atom;
                            }
                        }else{// 選択されたfragmentの線
                            appearance_atom=((ColorData)ResidueInfoTable.get("SELECT")).appearance;
                            // 表示色
                            appearance_bond = appearance_atom;
                            bond_rgb = ((ColorData)ResidueInfoTable.get("SELECT")).color;
                        }
                    }else{
                        // 表示色
                        appearance_atom = appearance;
                        appearance_bond = appearance;
                        bond_rgb = rgb;
                    }
                }else if(colorStyle == 14 && interactionEnergy != null
                ){
                    // Style 14 paints atoms of the base fragment ranges in SELECT, and every other
                    // atom by the summed energy against those ranges.
                    if(isInBaseFragments(atom)){// 基準範囲のfragment
                        appearance_atom=((ColorData)ResidueInfoTable.get("SELECT")).appearance;
                        // 表示色
                        appearance_bond = appearance_atom;
                        bond_rgb=((ColorData)ResidueInfoTable.get("SELECT")).color;
                    }else{
                        // Only files with interaction data get here; the others keep their plain colour.
                        double e = calcInteractionEnergyManyToOneEnergy(atom);
                        // interactionEnergyColorMap is used here unchecked; it is set together
                        // with interactionEnergy from the same check-point file.
                        float rgbs[] = interactionEnergyColorMap.getRgb(e);
                        bond_rgb = new Color3f(rgbs);
                        Material mat=new Material();
                        mat.setDiffuseColor(bond_rgb);
                        appearance_atom = new Appearance(); 
                        appearance_atom.setMaterial(mat); 
                        // 表示色
                        appearance_bond = appearance_atom;
                    }
                }
            }
            // 原子選択状態
            if(selectionData != null && selectionData.size()!=0){
                // A type 3 selection naming this atom overrides all earlier colouring with SELECT.
                for(int j=0 ;j < selectionData.size() ;j++){
                    SelectionData selection = (SelectionData)selectionData.get(j);
                    // 原子選択状態
                    if(selection.type == 3 ){
                        if(selection.atomData == atom){
                            appearance_atom = ((ColorData)ResidueInfoTable.get("SELECT")).appearance;
                            appearance_bond = appearance_atom;
                            bond_rgb=((ColorData)ResidueInfoTable.get("SELECT")).color;
                            break;
                        }
                    }
                }
            }
            
            // 描画モデルに応じて結合原子リストを選ぶ
            Color3f hBondsColor = ((AtomTableElement)AtomInfoTable.getElement("H",0)).color;
            Vector connect=null;
            // Picks the neighbour list by model: hetero atoms use the DNA C3' links in models 8 to
            // 10, falling back to ordinary bonds for non-DNA atoms. Peptide atoms use backbone
            // pairs in model 7, CA links in models 8 to 10, and ordinary bonds otherwise. All
            // arrays are indexed by i, the atom's table position.
            if(isHem){
                if((model_atom == 8 ||
                   model_atom == 9 ||
                   model_atom == 10) ){
                    connect=dnaC3Connect[i];
                    // DnaのC3'が接続されていない場合Hem接続原子を使う
                    if( connect == null && atom.isDnaAtom() == false)
                        connect=hemConnect[i];
                }else
                    connect=hemConnect[i];
            }else {
                if(model_atom == 7)
                    connect=boneConnect[i];
                else if((model_atom == 8 ||
                   model_atom == 9 ||
                   model_atom == 10) 
                    )
                    connect=caConnect[i];
                else
                    connect=atomConnect[i];
            }
            
            // 結合がない原子は自分自身のみを結合対象にする
            if( ( connect == null || connect.size()==0 ) &&
                ( isHem || 
                   (isHem == false && model_atom!=8 &&
                    model_atom!=9 &&
                    model_atom!=10 &&
                    model_atom!=7)
                )
            )
            {
                // An atom with no neighbours is paired with itself, so it still gets a sphere or a
                // small cross. Peptide atoms in models 7 to 10 are exempt and are drawn only
                // through their backbone or CA links.
                connect = new Vector();
                connect.add(atom);
            }

            boolean isFirstDraw=true;
            // 結合しているすべての原子をつなげる
            if(connect!=null){
                // 原子
                float radius=0;
                // Resolution function
                int resolution = 8;
                // Model 3 and 5 radii depend on whether the atom is H, model 6 uses the element
                // table radius, and models 4 and 7 use the stick radius.
                if(model_atom == 3){
                    resolution = DisplayPreference.BALL_RESOLUTION;
                    if(atom.atomName.equals("H"))
                        radius = H_RADIUS;
                    else
                        radius = DisplayPreference.BALL_RADIUS;
                }else if(model_atom == 4){
                    radius = DisplayPreference.STICK_RADIUS;
                    resolution = DisplayPreference.STICK_RESOLUTION;
                }else if(model_atom == 5){
                    resolution = DisplayPreference.BALL_RESOLUTION;
                    if(atom.atomName.equals("H"))
                        radius = H_RADIUS;
                    else
                        radius = DisplayPreference.BALL_RADIUS;
                }else if(model_atom == 6){
                    radius = ((AtomTableElement)AtomInfoTable.getElement(atom.atomName,atom.atomNo)).radius;
                    resolution = DisplayPreference.CPK_RESOLUTION;
                }else if(model_atom == 7){
                    radius = DisplayPreference.STICK_RADIUS;
                    resolution = DisplayPreference.STICK_RESOLUTION;
                }
                
                // The sphere is built and registered for every atom that reaches here; for models
                // 1, 2 and 8 to 10 its radius stays 0, so it has no visible size but still carries
                // the atom's NodeData.
                Sphere sphere = new Sphere(radius,Sphere.GENERATE_NORMALS | Sphere.ENABLE_GEOMETRY_PICKING,resolution,appearance_atom);
                sphere.setUserData(new NodeData(this,atom,residueData,chainData,fileItem,3));
                atomNodeTable.put(atom,sphere);
                Transform3D transform = new Transform3D();
                transform.set(new Vector3f(atom.coordX,atom.coordY,atom.coordZ));
                TransformGroup tfg = new TransformGroup(transform);
                tfg.addChild(sphere);
                residueTfg.addChild(tfg);

            // A neighbour in an undisplayed residue that is outside the distance is skipped. If
            // every neighbour is skipped this way, the last one is replaced by the atom itself so
            // the atom is still marked: with 2 neighbours both outside, the first raises the count
            // to 1 and is skipped, and the second reaches 2 and draws the atom alone.
            int differentResidueCountInConnect=0;// 表示範囲外の残基の結合原子のカウント
            for(int j=0 ;j < connect.size() ;j++){
                AtomData connectAtom=(AtomData)connect.get(j);
                // displayInDistance による表示原子設定
                if(inDistanceData != null){
                    // 別残基
                    ResidueData residueData1 = connectAtom.residueData;
                    if(residueData1 == null)
                        residueData1 = connectAtom.residueData;
                    // Only neighbours in residues marked out of display are tested; neighbours in
                    // displayed residues are always kept.
                    if(residueData1.inDisplayFlag==false){
                        boolean isInDistance = inDistanceData.isInDistance(connectAtom);
                        if(isInDistance==false && inDistanceData.displayAtom==false){
                            continue;
                        }else if(isInDistance==false && inDistanceData.displayAtom==true){
                            differentResidueCountInConnect++;
                            if(differentResidueCountInConnect != connect.size())// 最後の結合対象原子(=原子のみ描画)
                                continue;
                            else
                                connectAtom = atom;
                        }
                    }
                }
                // interaction energy表示時のthreshold 設定による表示設定を行う
                if( (color_atom == 12 ||
                     color_atom == 13
                   ) && selections != null){
                    // 選択されたfragment自体は除く
                    if( (selections.atomData.fragmentNo != atom.fragmentNo ) && 
                        (Math.abs(interactionEnergy[selections.atomData.fragmentNo-1][connectAtom.fragmentNo-1]) < cpf.displayInteractionEnergyThreshold  )
                    ){
                        continue;
                    }
                }
                // 多体FMO interaction energy表示時のthreshold 設定による表示設定を行う
                if(color_atom == 14 && interactionEnergy != null){
                    // The style 14 test uses the atom's own summed energy, so it either keeps or
                    // drops every bond of the atom together.
                    if(Math.abs(calcInteractionEnergyManyToOneEnergy(atom)) < cpf.displayInteractionEnergyManyThreshold)
                        continue;
                }
                
                isAtomDisplay=true;
                // The atom is recorded only when its first neighbour survives the filters above.
                if(j==0){// 最初に描画した原子を追加する
                    displayAtomList.add(atom);
                }
                // Line models: 1, 2, 5 and 8, plus 9 and 10 for non-DNA hetero atoms, which have
                // no spline to draw.
                if(model_atom==1 || 
                   model_atom==5 ||
                    model_atom==2 ||
                    model_atom==8 ||
                    ((model_atom==10
                    ||model_atom==9 
                    )&& (isHem && atom.isDnaAtom() == false)
                    )){
                    LineArray lineArray=null;
                    // A self-pair becomes three 0.5-long axis strokes crossing at the atom; DNA
                    // atoms get no cross.
                    if(atom == connectAtom && atom.isDnaAtom() == false){// 原子のみ描画
                        lineArray = new LineArray(6,LineArray.COORDINATES | LineArray.COLOR_3);
                        lineArray.setCoordinate(0,new Point3f(atom.coordX+0.25f, atom.coordY,atom.coordZ));
                        lineArray.setCoordinate(1,new Point3f(atom.coordX-0.25f, atom.coordY,atom.coordZ));
                        lineArray.setCoordinate(2,new Point3f(atom.coordX, atom.coordY+0.25f,atom.coordZ));
                        lineArray.setCoordinate(3,new Point3f(atom.coordX, atom.coordY-0.25f,atom.coordZ));
                        lineArray.setCoordinate(4,new Point3f(atom.coordX, atom.coordY,atom.coordZ+0.25f));
                        lineArray.setCoordinate(5,new Point3f(atom.coordX, atom.coordY,atom.coordZ-0.25f));
                        if(model_atom==5){
                            lineArray.setColor(0,hBondsColor);
                            lineArray.setColor(1,hBondsColor);
                            lineArray.setColor(2,hBondsColor);
                            lineArray.setColor(3,hBondsColor);
                            lineArray.setColor(4,hBondsColor);
                            lineArray.setColor(5,hBondsColor);
                        }else{
                            lineArray.setColor(0,bond_rgb);
                            lineArray.setColor(1,bond_rgb);
                            lineArray.setColor(2,bond_rgb);
                            lineArray.setColor(3,bond_rgb);
                            lineArray.setColor(4,bond_rgb);
                            lineArray.setColor(5,bond_rgb);
                        }
                    }else{
                        // Each atom draws only the half from itself to the midpoint, so a bond
                        // shows the two atoms' colours meeting at the middle.
                        float halfX = (atom.coordX+connectAtom.coordX)/2.0f;
                        float halfY = (atom.coordY+connectAtom.coordY)/2.0f;
                        float halfZ = (atom.coordZ+connectAtom.coordZ)/2.0f;
                        lineArray = new LineArray(2,LineArray.COORDINATES | LineArray.COLOR_3);
                        lineArray.setCoordinate(0,new Point3f(atom.coordX,atom.coordY,atom.coordZ));
                        lineArray.setCoordinate(1,new Point3f(halfX,halfY,halfZ));
                        if(model_atom==5){
                            lineArray.setColor(0,hBondsColor);
                            lineArray.setColor(1,hBondsColor);
                        }else if(model_atom == 8 || model_atom == 10 ||
                            model_atom == 9){
                            lineArray.setColor(0,bond_rgb);
                            lineArray.setColor(1,bond_rgb);
                        } else if(model_atom == 1 || model_atom == 2){
                            Color3f lineColor = bond_rgb;
                            // The line is recoloured only where fragments differ and this atom's
                            // number appears in the first column of the check-point
                            // fragment-connection list. The half then takes the colour belonging
                            // to the neighbour's fragment under the active style.
                            if(atom.fragmentNo != connectAtom.fragmentNo && 
                                // 選択された原子がFragment boundary atom判定
                                isFragmentBoundaryAtom(atom.no)){// fragment境界線判定
                                if( color_atom == 5){
                                    lineColor= DisplayPreference.fragmentColor
                                     [(connectAtom.fragmentNo-1) % DisplayPreference.fragmentColor.length].color;
                                }else if( color_atom == 12 || color_atom == 13
                                ){
                                    if( interactionEnergyColorMap != null  && selections != null ){
                                        if(selections.atomData.fragmentNo != connectAtom.fragmentNo){// 選択されたfragment以外の線
                                            double e = interactionEnergy[selections.atomData.fragmentNo-1][connectAtom.fragmentNo-1];
                                            if(e == 0 && cpf.isConnectFragment(selections.atomData.fragmentNo,connectAtom.fragmentNo)){// 基準fragmentと結合しているfragmentの線
                                                // モデル 原子色表示の色
                                                lineColor=((ColorData)ResidueInfoTable.get("OTHER")).color;
                                            }else{
                                                // interaction energy
                                                float rgbs[] = interactionEnergyColorMap.getRgb(e);
                                                lineColor = new Color3f(rgbs);
                                            }
                                        }else{// 選択されたfragmentの線
                                            lineColor = ((ColorData)ResidueInfoTable.get("SELECT")).color;
                                        }
                                     }else{
                                        lineColor = rgb;
                                     }
                                }else if(color_atom == 14 && interactionEnergy != null
                                ){
                                    if(isInBaseFragments(connectAtom)){// 基準範囲のfragment
                                        lineColor=((ColorData)ResidueInfoTable.get("SELECT")).color;
                                    }else{
                                        double e = calcInteractionEnergyManyToOneEnergy(connectAtom);
                                        float rgbs[] = interactionEnergyColorMap.getRgb(e);
                                        lineColor = new Color3f(rgbs);
                                    }
                                }

                                // fragment境界の原子には最初の1回だけ球を描画する
                                if(isFirstDraw && model_atom == 2 ){
                                    // In model 2 each boundary atom gets one small sphere, however
                                    // many boundary bonds it has; isFirstDraw is reset per atom.
                                    isFirstDraw=false;
                                    Sphere sphereBs = new Sphere(H_RADIUS,Sphere.GENERATE_NORMALS | Sphere.ENABLE_GEOMETRY_PICKING,
                                                    DisplayPreference.BALL_RESOLUTION,appearance_atom);
                                    sphereBs.setUserData(new NodeData(this,atom,residueData,chainData,fileItem,3));
                                    Transform3D transformBs = new Transform3D();
                                    transformBs.set(new Vector3f(atom.coordX,atom.coordY,atom.coordZ));
                                    TransformGroup tfgBs = new TransformGroup(transformBs);
                                    tfgBs.addChild(sphereBs);
                                    residueTfg.addChild(tfgBs);
                                }
                            }
                            lineArray.setColor(0,lineColor);
                            lineArray.setColor(1,lineColor);
                        }
                    }
                    
                    // The first LineAttributes argument is the line width; the last enables
                    // antialiasing.
                    LineAttributes lineAttr = new LineAttributes(DisplayPreference.LINE_RESOLUTION,
                                        LineAttributes.PATTERN_SOLID,true);
                    Appearance appearance1 = new Appearance();
                    appearance1.setLineAttributes(lineAttr);
                    Shape3D line = new Shape3D(lineArray,appearance1);
                    line.setUserData(new NodeData(this,atom,residueData,chainData,fileItem,3));
                    residueTfg.addChild(line);
                    // 原子選択用Capability 設定
                    PickTool.setCapabilities(line,PickTool.INTERSECT_FULL);
                    // This replaces the sphere entry put above, so getNodeData returns the line
                    // for line-model atoms.
                    atomNodeTable.put(atom,line);
                }
                // Models 9 and 10 add a half-gap spline piece for each neighbour;
                // createCaSplineNode ignores atoms missing from the given list, so only CA and DNA
                // C3' atoms produce pieces.
                if(model_atom==9 ||
                   model_atom==10){
                // CA
                createCaSplineNode(atom,connectAtom,caAtoms,caSplineCoord,model_atom,residueData,
                                   chainData,fileItem,residueTfg,bond_rgb,appearance_atom);
                // DNA C3'
                if( dnaC3Atoms != null ){
                    if(dnaC3Atoms.indexOf(atom) != -1 )
                        createCaSplineNode(atom,connectAtom,dnaC3Atoms,dnaC3SplineCoord,model_atom,residueData,
                                   chainData,fileItem,residueTfg,bond_rgb,appearance_atom);
                }
                }
                // Models 3, 4 and 7 add half-bond cylinders; models 5 and 6 get only the spheres
                // made above.
                if( (model_atom == 3 || 
                    model_atom == 5 ||
                    model_atom == 4 ||
                    model_atom == 6 ||
                    model_atom == 7) 
                    ){
                // bond
                if( (model_atom == 3
                    || model_atom == 4
                    || model_atom == 7
                    ) ){
                    Appearance tmpApp=appearance_bond;
                    // model
                    if(atom.allAtomName.equalsIgnoreCase("CA") && atom.fragmentNo != connectAtom.fragmentNo &&
                        color_atom == 5){
                        // In fragment colouring a CA bond that crosses into another fragment takes
                        // that fragment's colour for its half.
                        tmpApp=DisplayPreference.fragmentColor
                            [(connectAtom.fragmentNo-1) % DisplayPreference.fragmentColor.length].appearance;
                    }
                    // The cylinder spans this atom's half of the bond, in line with the half-lines
                    // of the line models.
                    TransformGroup tfgBond = createBondTfg(atom,connectAtom);
                    float bondScale;
                    int bondResolution;
                    if(model_atom == 3){
                        bondScale = DisplayPreference.BALL_AND_STICK_RADIUS;
                        bondResolution = DisplayPreference.BALL_RESOLUTION;
                    }else{
                        bondScale = DisplayPreference.STICK_RADIUS;
                        bondResolution = DisplayPreference.STICK_RESOLUTION;
                    }
                    Cylinder cylinder = new Cylinder(bondScale,1.0f,Cylinder.GENERATE_NORMALS | Cylinder.ENABLE_GEOMETRY_PICKING,
                                bondResolution,2,tmpApp);
                    cylinder.setUserData(new NodeData(this,atom,residueData,chainData,fileItem,3));
                    tfgBond.addChild(cylinder);
                    residueTfg.addChild(tfgBond);
                }
                }
            }
            }
        
            // DNA
            if(atom.isDnaAtom() && (model_atom == 9 ||
                    model_atom == 10 ||
                    model_atom == 8) 
                    ){// C3' ->N
                // Pairs the C3' and base N atoms by list position, so the two lists are expected
                // to hold one entry per nucleotide in the same order.
                int index = dnaC3Atoms.indexOf(atom); 
                if(index != -1){
                    AtomData nAtom = (AtomData)dnaNAtoms.get(index);
                    Appearance tmpApp=appearance_atom;
                    Color3f tmpBondRgb=bond_rgb;
                    
                    if(color_atom == 5){
                        if(nAtom.fragmentNo != 0 ){
                            tmpApp=DisplayPreference.fragmentColor
                                [(nAtom.fragmentNo-1) % DisplayPreference.fragmentColor.length].appearance;
                            tmpBondRgb=DisplayPreference.fragmentColor
                                [(nAtom.fragmentNo-1) % DisplayPreference.fragmentColor.length].color;
                        }
                    }else if(color_atom == 12 || color_atom == 13
                    ){
                        if( interactionEnergyColorMap != null  && selections != null ){
                            if(selections.atomData.fragmentNo != nAtom.fragmentNo){// 選択されたfragment以外の線
                                double e = interactionEnergy[selections.atomData.fragmentNo-1][nAtom.fragmentNo-1];
                                if(e == 0 && cpf.isConnectFragment(selections.atomData.fragmentNo,nAtom.fragmentNo)){// 基準fragmentと結合しているfragmentの線
                                    tmpApp=((ColorData)ResidueInfoTable.get("OTHER")).appearance;
                                    tmpBondRgb=((ColorData)ResidueInfoTable.get("OTHER")).color;
                                }else{
                                    // interaction energy
                                    float rgbs[] = interactionEnergyColorMap.getRgb(e);
                                    tmpBondRgb = new Color3f(rgbs);
                                    Material mat=new Material();
                                    mat.setDiffuseColor(tmpBondRgb);
                                    tmpApp = new Appearance(); 
                                    tmpApp.setMaterial(mat); 
                                }
                            }else{// 選択されたfragmentの線
                                
                                tmpApp=((ColorData)ResidueInfoTable.get("SELECT")).appearance;
                                tmpBondRgb = ((ColorData)ResidueInfoTable.get("SELECT")).color;
                            }
                        }
                    }else if(color_atom == 14 && interactionEnergy != null
                    ){
                        if(isInBaseFragments(nAtom)){// 基準範囲のfragment
                            tmpBondRgb=((ColorData)ResidueInfoTable.get("SELECT")).color;
                        }else{
                            double e = calcInteractionEnergyManyToOneEnergy(nAtom);
                            float rgbs[] = interactionEnergyColorMap.getRgb(e);
                            tmpBondRgb = new Color3f(rgbs);
                            Material mat=new Material();
                            mat.setDiffuseColor(tmpBondRgb);
                            tmpApp = new Appearance(); 
                            tmpApp.setMaterial(mat); 
                        }
                    }
                        float halfX = (atom.coordX+nAtom.coordX)/2.0f;
                        float halfY = (atom.coordY+nAtom.coordY)/2.0f;
                        float halfZ = (atom.coordZ+nAtom.coordZ)/2.0f;
                        
                    // Model 10 draws the C3'-N link as two tube halves; models 8 and 9 draw it as
                    // two line halves.
                    if(model_atom != 8 &&
                       model_atom != 9 ){
                        // bond描画
                        TransformGroup tfgBond = createBondTfg(atom,nAtom);
                        Cylinder cylinder = new Cylinder(DisplayPreference.CA_TUBE_RADIUS,1.0f,Cylinder.GENERATE_NORMALS | Cylinder.ENABLE_GEOMETRY_PICKING,
                                DisplayPreference.CA_TUBE_RESOLUTION,2,tmpApp);
                        cylinder.setUserData(new NodeData(this,atom,residueData,chainData,fileItem,3));
                        tfgBond.addChild(cylinder);
                        residueTfg.addChild(tfgBond);
                        
                        // C3'-ＮのN側の色
                        if(color_atom == 1){
                            // モデル 原子色表示の色
                            tmpApp=((AtomTableElement)AtomInfoTable.getElement(nAtom.atomName,nAtom.atomNo)).appearance;
                            
                            // 原子選択状態
                            if(selectionData != null && selectionData.size()!=0){
                                for(int j=0 ;j < selectionData.size() ;j++){
                                    SelectionData selection = (SelectionData)selectionData.get(j);
                                    // 原子選択状態
                                    if(selection.type == 3 ){
                                        if(selection.atomData == nAtom){
                                            tmpApp = ((ColorData)ResidueInfoTable.get("SELECT")).appearance;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
        
                        // C3'-------Nをつなぐ
                        TransformGroup tfgBond2 = createBondTfg(nAtom,atom);
                        Cylinder cylinder2 = new Cylinder(DisplayPreference.CA_TUBE_RADIUS,1.0f,Cylinder.GENERATE_NORMALS | Cylinder.ENABLE_GEOMETRY_PICKING,
                                DisplayPreference.CA_TUBE_RESOLUTION,2,tmpApp);
                        cylinder2.setUserData(new NodeData(this,nAtom,residueData,chainData,fileItem,3));
                        tfgBond2.addChild(cylinder2);
                        residueTfg.addChild(tfgBond2);
                    }else{
                        LineArray lineArray2 = new LineArray(2,LineArray.COORDINATES | LineArray.COLOR_3);
                        lineArray2.setCoordinate(0,new Point3f(atom.coordX,atom.coordY,atom.coordZ));
                        lineArray2.setCoordinate(1,new Point3f(halfX,halfY,halfZ));
                        lineArray2.setColor(0,tmpBondRgb);
                        lineArray2.setColor(1,tmpBondRgb);
                        float lineScale;
                        // Model 8 uses the ordinary line width, and model 9 the thicker CA line
                        // width.
                        if(model_atom == 8){
                            lineScale = DisplayPreference.LINE_RESOLUTION;
                        }else{
                            lineScale = DisplayPreference.CA_LINE_RESOLUTION;
                        }
                        LineAttributes lineAttr2 = new LineAttributes(lineScale,
                                            LineAttributes.PATTERN_SOLID,true);
                        Appearance appearance2 = new Appearance();
                        appearance2.setLineAttributes(lineAttr2);
                        Shape3D line2 = new Shape3D(lineArray2,appearance2);
                        line2.setUserData(new NodeData(this,atom,residueData,chainData,fileItem,3));
                        residueTfg.addChild(line2);
                        // 原子選択用Capability 設定
                        PickTool.setCapabilities(line2,PickTool.INTERSECT_FULL);
                        atomNodeTable.put(atom,line2);

                        LineArray lineArray3 = new LineArray(2,LineArray.COORDINATES | LineArray.COLOR_3);
                        lineArray3.setCoordinate(0,new Point3f(nAtom.coordX,nAtom.coordY,nAtom.coordZ));
                        lineArray3.setCoordinate(1,new Point3f(halfX,halfY,halfZ));
                        if(color_atom == 1){
                            // モデル 原子色表示の色
                            tmpBondRgb=((AtomTableElement)AtomInfoTable.getElement(nAtom.atomName,nAtom.atomNo)).color;
                            
                            // 原子選択状態
                            if(selectionData != null && selectionData.size()!=0){
                                for(int j=0 ;j < selectionData.size() ;j++){
                                    SelectionData selection = (SelectionData)selectionData.get(j);
                                    // 原子選択状態
                                    if(selection.type == 3 ){
                                        if(selection.atomData == nAtom){
                                            tmpBondRgb=((ColorData)ResidueInfoTable.get("SELECT")).color;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        lineArray3.setColor(0,tmpBondRgb);
                        lineArray3.setColor(1,tmpBondRgb);
                        Shape3D line3 = new Shape3D(lineArray3,appearance2);
                        line3.setUserData(new NodeData(this,nAtom,residueData,chainData,fileItem,3));
                        residueTfg.addChild(line3);
                        // 原子選択用Capability 設定
                        PickTool.setCapabilities(line3,PickTool.INTERSECT_FULL);
                        // The N atom's table entry now points at this line, even though it was
                        // built while drawing the C3' atom.
                        atomNodeTable.put(nAtom,line3);
                    }
                }
            }

            // Arrow表示
            if(DisplayPreference.arrow.display && (fileItem.type==11 ||
                                                   fileItem.type==13)){
                // Arrows appear only for XYZ (type 11) and trajectory (type 13) files that carry
                // per-atom vectors, and only when arrows are enabled.
                boolean hasVector=false;
                if(fileItem.type==11){
                    XyzFile f = (XyzFile)fileItem.file;
                    hasVector = f.hasVector;
                }else{
                    TrajectoryFile f = (TrajectoryFile)fileItem.file;
                    hasVector = f.hasVector;
                }
                    
                if(hasVector){
                    // arrowの色
                    Appearance appearanceArrow= new Appearance();
                    // Colour mode 0 maps the vector length through a ColorMap between the
                    // configured min and max; any other mode uses a fixed colour.
                    if(DisplayPreference.arrow.colorMode == 0){
                        ColorMap colorMap = new ColorMap(DisplayPreference.arrow.min,
                                    DisplayPreference.arrow.max, 0,2);
                        Material mat = new Material();
                        mat.setDiffuseColor(new Color3f(colorMap.getRgb(atom.vLength)));
                        appearanceArrow.setMaterial(mat); 
                    }else{
                        Material mat =new Material();
                        mat.setDiffuseColor(new Color3f(DisplayPreference.arrow.color));
                        appearanceArrow.setMaterial(mat); 
                    }
                
                    // Node 生成
                    // arrow長さの種別及び倍率による設定
                    float tailX = atom.coordX;
                    float tailY = atom.coordY;
                    float tailZ = atom.coordZ;
                    float velocityX = atom.vx*DisplayPreference.arrow.scale;
                    float velocityY = atom.vy*DisplayPreference.arrow.scale;
                    float velocityZ = atom.vz*DisplayPreference.arrow.scale;
                    // ratio is the head's share of the arrow. With vector length 4 and ratio 25
                    // the body is 3 long and the head 1. In mode 0, ratio = length/|v|, so a
                    // length of 0.5 with |v| = 4 gives 0.125 and a fixed 0.5-long head.
                    float ratio = DisplayPreference.arrow.ratio/100.0f;
                    // 絶対長さ指示の場合
                    if(DisplayPreference.arrow.mode == 0){
                        float length=(float)Math.sqrt(velocityX*velocityX+velocityY*velocityY+velocityZ*velocityZ);
                        if(length != 0)
                            ratio=DisplayPreference.arrow.length/length;
                    }
                    // The body runs from the atom to the point (1-ratio) of the way along the
                    // scaled vector, and the cone head covers the rest.
                    float bodyX = velocityX*(1-ratio) + tailX;
                    float bodyY = velocityY*(1-ratio) + tailY;
                    float bodyZ = velocityZ*(1-ratio) + tailZ;
                    
                    TransformGroup tfgBody=createBondTfg(tailX,tailY,tailZ,bodyX,bodyY,bodyZ);
                    Cylinder bodyArrow = new Cylinder(DisplayPreference.arrow.bodyRadius,1.0f,Cylinder.GENERATE_NORMALS | Cylinder.ENABLE_GEOMETRY_PICKING,
                            DisplayPreference.CA_TUBE_RESOLUTION,2,appearanceArrow);
                    bodyArrow.setUserData(new NodeData(this,atom,residueData,chainData,fileItem,3));
                    tfgBody.addChild(bodyArrow);
                    residueTfg.addChild(tfgBody);
                    
                    // Cone's axis is Y like Cylinder's, so the same placement puts the height-1
                    // cone from the body end to the vector tip.
                    TransformGroup tfgHead=createBondTfg(bodyX,bodyY,bodyZ,tailX+velocityX,tailY+velocityY,tailZ+velocityZ);
                    Cone headArrow = new Cone(DisplayPreference.arrow.headRadius,1.0f,Cone.GENERATE_NORMALS | Cone.ENABLE_GEOMETRY_PICKING,
                            appearanceArrow);
                    headArrow.setUserData(new NodeData(this,atom,residueData,chainData,fileItem,3));
                    tfgHead.addChild(headArrow);
                    residueTfg.addChild(tfgHead);
                }
            }
        }// ここまで原子コード
        
        // 残基のlabel
        if( ( (residueLabel != 0 && residueNodeData == null) ||
              (residueNodeData!= null && residueNodeData.label != 0)
            ) && isAtomDisplay){
            // The label sits at the mean position of all atoms in startNo..endNo, cut ones
            // included: x values 1, 2 and 6 give 3. It is added only if some atom of the residue
            // was drawn.
            Transform3D t3d = new Transform3D();
            float scale = 0.5f;
            t3d.setScale(scale);
            // 残基の中心の座標
            float xCenter=0;
            float yCenter=0;
            float zCenter=0;
            for( int i=residueData.startNo ; i<=residueData.endNo   ;i++){
                AtomData atom=null;
                if(isHem)
                    atom= (AtomData)hemTable.get(i);
                else
                    atom= (AtomData)atomTable.get(i);
                xCenter+=atom.coordX;
                yCenter+=atom.coordY;
                zCenter+=atom.coordZ;
            }
            // The count is endNo-startNo+1 because both ends are inclusive.
            xCenter/=(residueData.endNo-residueData.startNo+1);
            yCenter/=(residueData.endNo-residueData.startNo+1);
            zCenter/=(residueData.endNo-residueData.startNo+1);
            Point3f position = new Point3f(xCenter/scale,yCenter/scale,zCenter/scale);
            TransformGroup tgLabel = new TransformGroup(t3d);
            String label = residueData.name + residueData.no ; 
            
            Text3D text = new Text3D(font,label,position);
            
            OrientedShape3D orientedShape3D = new OrientedShape3D(text,residueLabelAppearance,
                OrientedShape3D.ROTATE_ABOUT_POINT,position);
            orientedShape3D.setPickable(false);
            tgLabel.addChild(orientedShape3D);
            residueTfg.addChild(tgLabel);
        }
        // The TransformGroup is attached last, after all atom and label children have been added
        // to it.
        rootBg.addChild(residueTfg);
        return rootBg;
    }
    
    /**
     * Draws the stretch of a precomputed spline between an atom and the midpoint of its gap
     * towards connectAtom. The atom's position in the atom list, with splineDivNum = 8, picks the
     * float offset: toward a higher-numbered neighbour it starts at index*24, and toward a lower
     * one at (index-1)*24+12. For index 2 these are points 16 to 20 and points 12 to 16.
     */
    private void createCaSplineNode(AtomData atom,AtomData connectAtom,Vector caAtoms,
                                    float [] caSplineCoord,int model_atom,ResidueData residueData,
                                    ChainData chainData,FileItem fileItem,TransformGroup tfg,
                                    Color3f rgb,Appearance appearanceSpline){
        if( (model_atom == 9 ||
            model_atom == 10) ){
            int index = caAtoms.indexOf(atom);
            if( index != -1 ){
                int startCoord = 0;
                if(atom.no < connectAtom.no )
                    startCoord = index*splineDivNum*3; 
                else
                    startCoord = (index-1)*splineDivNum*3 + (splineDivNum/2)*3; 
                // Model 9 draws the 5 points as one antialiased line strip.
                if(model_atom == 9 ){
                    LineStripArray lineStripA = new LineStripArray(splineDivNum/2+1,
                                            LineStripArray.COORDINATES | LineStripArray.COLOR_3,stripCount);
                    for(int i=0;i < splineDivNum/2+1;i++){
                        lineStripA.setCoordinate(i,new Point3f(caSplineCoord[startCoord+i*3],
                    caSplineCoord[startCoord+i*3+1],caSplineCoord[startCoord+i*3+2]));
                        lineStripA.setColor(i,rgb);
                    }
                    LineAttributes lineAttr = new LineAttributes(DisplayPreference.CA_LINE_RESOLUTION,
                                        LineAttributes.PATTERN_SOLID,true);
                    lineAttr.setLineAntialiasingEnable(true);
                    Appearance appearance1 = new Appearance();
                    appearance1.setLineAttributes(lineAttr);
                    Shape3D line = new Shape3D(lineStripA,appearance1);
                    line.setUserData(new NodeData(this,atom,residueData,chainData,fileItem,3));
                    tfg.addChild(line);
                    // 原子選択用Capability 設定
                    PickTool.setCapabilities(line,PickTool.INTERSECT_FULL);
                    atomNodeTable.put(atom,line);
                }else{
                    // Model 10 draws 4 tube cylinders between successive points, with a sphere at
                    // each start point to hide the joints; the atom's table entry points at the
                    // last of those spheres.
                    Sphere sphere=null;
                    for(int i=0;i < splineDivNum/2;i++){
                        TransformGroup tfgSpline = createBondTfg(caSplineCoord[startCoord+i*3],
                            caSplineCoord[startCoord+i*3+1],caSplineCoord[startCoord+i*3+2],
                            caSplineCoord[startCoord+(i+1)*3],caSplineCoord[startCoord+(i+1)*3+1],
                            caSplineCoord[startCoord+(i+1)*3+2]);
                        Cylinder cylinder = new Cylinder(DisplayPreference.CA_TUBE_RADIUS,1.0f,
                            Cylinder.GENERATE_NORMALS | Cylinder.ENABLE_GEOMETRY_PICKING,DisplayPreference.CA_TUBE_RESOLUTION,2,appearanceSpline);
                        cylinder.setUserData(new NodeData(this,atom,residueData,chainData,fileItem,3));
                        tfgSpline.addChild(cylinder);
                        tfg.addChild(tfgSpline);
                        // 線の端に球を配置するため
                        sphere=new Sphere(DisplayPreference.CA_TUBE_RADIUS,Sphere.GENERATE_NORMALS | Sphere.ENABLE_GEOMETRY_PICKING,
                                DisplayPreference.CA_TUBE_RESOLUTION,appearanceSpline);
                        sphere.setUserData(new NodeData(this,atom,residueData,chainData,fileItem,3));
                        Transform3D t3d = new Transform3D();
                        t3d.set(new Vector3f(caSplineCoord[startCoord+i*3],
                                             caSplineCoord[startCoord+i*3+1],caSplineCoord[startCoord+i*3+2]));
                        TransformGroup tfgSpherem = new TransformGroup(t3d);
                        tfgSpherem.addChild(sphere);
                        tfg.addChild(tfgSpherem);
                    }
                    atomNodeTable.put(atom,sphere);
                    // The piece toward a lower neighbour ends on the atom without a sphere there,
                    // so the last atom of the list gets an extra sphere at its own position.
                    if(index == caAtoms.size()-1){// 最終球直接つなげられないのでここで加える
                        Sphere sphere2 = new Sphere(DisplayPreference.CA_TUBE_RADIUS,Sphere.GENERATE_NORMALS | Sphere.ENABLE_GEOMETRY_PICKING,
                            DisplayPreference.CA_TUBE_RESOLUTION,appearanceSpline);
                        sphere2.setUserData(new NodeData(this,atom,residueData,chainData,fileItem,3));
                        Transform3D t3d = new Transform3D();
                        t3d.set(new Vector3f(atom.coordX,
                                             atom.coordY,atom.coordZ));
                        TransformGroup tfgSpherem = new TransformGroup(t3d);
                        tfgSpherem.addChild(sphere2);
                        tfg.addChild(tfgSpherem);
                    }
                }
            }
        }
    }
    
    // 指定した原子がfragment間の結合原子か判定する
    public boolean isFragmentBoundaryAtom(int atomNo){
        // Returns false without a check-point file; otherwise it scans the first column of
        // infoFragmentConnection for the atom number, which is linear in the list length for each
        // call.
        boolean flag = false;
        if(cpf == null )
            return flag;
        // 結合原子リスト参照
        for(int i=0;i < cpf.infoFragmentConnection.length;i++){
            if(cpf.infoFragmentConnection[i][0] == atomNo){
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Builds a fresh root Switch and returns it. The order matters: residue display flags first,
     * then the two hydrogen-bond children at indices 0 and 1, then one group per peptide and
     * hetero residue, then the ssTable bond group. The child mask is set last.
     */
    public Switch createNode(int displayModel,int colorStyle,int residueLabel,int atomLabel,boolean[] displayResidue,
                           boolean[] displayResidueColor,Hashtable nodeDataTable,
                           InDistanceData inDistanceData,Vector selectionData){
        this.displayModel=displayModel;
        this.colorStyle=colorStyle;
        // fileごとのroot
        root = new Switch();
        root.setCapability(14);
        root.setCapability(13);
        root.setCapability(18);
	root.setCapability(17);
        // CHILD_MASK makes the Switch show exactly the children whose bits are set in the mask
        // given by setHBondsEnable.
        root.setWhichChild(Switch.CHILD_MASK); 
        
        root.setUserData(this);
        // displayInDistanceによる残基の表示対象を決定
        createDisplyaResidueTable(inDistanceData);
        
        // Must run before any residue is added so the two hydrogen-bond layers, or their empty
        // placeholders, occupy children 0 and 1.
        createHBonds(inDistanceData);
        
        //アミノ酸残基
        for (int i = 0; i < residueTable.size(); i++) {
            ResidueData rData = (ResidueData)residueTable.get(i);
            // 指定残基のみ描画
            // アミノ酸名リスト参照
            int nameNo=0;
            // Names missing from Constants.RESIDUE_NAME leave nameNo equal to the array length and
            // are always drawn; listed names are drawn only when their displayResidue flag is set.
            for(nameNo=0;nameNo < Constants.RESIDUE_NAME.length;nameNo++)
                if(rData.name.equalsIgnoreCase(Constants.RESIDUE_NAME[nameNo]))
                        break;
            if(nameNo == Constants.RESIDUE_NAME.length || 
                displayResidue[nameNo])// 残基表示フラグ設定
            root.addChild(createResidueNode(rData,false,displayModel,this.colorStyle,residueLabel,atomLabel,
                                            selectionData,nodeDataTable,inDistanceData,nameNo));
            }
            // 重原子
        for (int i = 0; i < hemResidueTable.size(); i++) {
                // Hetero residues skip the name filter and pass -1 as the name index.
                ResidueData rData = (ResidueData)hemResidueTable.get(i);
            root.addChild(createResidueNode(rData,true,displayModel,this.colorStyle,residueLabel,atomLabel,
                        selectionData,nodeDataTable,inDistanceData,-1));
        } 
        
        // 二次構造
        if(this.displayModel!=7 && ssTable.size()>0){
            // Each ssTable entry joins two atomTable indices; the group is added even when it ends
            // up empty.
            BranchGroup lineBg = new BranchGroup();
            Vector ssTable = chainData.ssTable;
            Appearance appearance = ((ColorData)ResidueInfoTable.get("SS")).appearance;
            Color3f ssColor = ((ColorData)ResidueInfoTable.get("SS")).color;
            for (int i = 0; i < ssTable.size(); i++) {
                int atom1 = ((SsData)ssTable.get(i)).atomIndex1;
                int atom2 = ((SsData)ssTable.get(i)).atomIndex2;
                AtomData atomData1 = (AtomData)atomTable.get(atom1);
                AtomData atomData2 = (AtomData)atomTable.get(atom2);
                // An entry is skipped only when both of its atoms are outside the distance.
                if(inDistanceData!=null && inDistanceData.isInDistance(atomData1)==false&&
                    inDistanceData.isInDistance(atomData2)==false)
                    continue;
                ResidueData residue1 = (ResidueData)atomData1.residueData;
                ResidueData residue2 = (ResidueData)atomData2.residueData;
                // Models 3 and 4 draw two half cylinders, one from each end, and mark them
                // unpickable so picks fall through to the atoms.
                if(this.displayModel==4 ||
                    this.displayModel==3 ){
                    
                    float scale;
                    int resolution;
                    if(this.displayModel==4 ){
                        scale = DisplayPreference.STICK_RADIUS;
                        resolution = DisplayPreference.STICK_RESOLUTION;
                    }else{
                        scale = DisplayPreference.BALL_AND_STICK_RADIUS;
                        resolution = DisplayPreference.BALL_RESOLUTION;
                    }
                    TransformGroup tfgBond = createBondTfg(atomData1,atomData2);
                    Cylinder cylinder = new Cylinder(scale,1.0f,Cylinder.GENERATE_NORMALS,
                                resolution,2,appearance);
                    cylinder.setUserData(new NodeData(this,atomData1,residue1,chainData,fileItem,3));
                    cylinder.setPickable(false);
                    tfgBond.addChild(cylinder);
                    lineBg.addChild(tfgBond);
                    
                    tfgBond = createBondTfg(atomData2,atomData1);
                    cylinder = new Cylinder(scale,1.0f,Cylinder.GENERATE_NORMALS,
                                resolution,2,appearance);
                    cylinder.setUserData(new NodeData(this,atomData2,residue2,chainData,fileItem,3));
                    cylinder.setPickable(false);
                    tfgBond.addChild(cylinder);
                    lineBg.addChild(tfgBond);
                }else if(this.displayModel==1 ||
                    this.displayModel==2 ||
                    this.displayModel==5 ){
                    // Models 1, 2 and 5 draw a single full line in the SS colour; other models add
                    // nothing for the entry.
                    LineArray lineArray = new LineArray(2,LineArray.COORDINATES | LineArray.COLOR_3);
                    lineArray.setCoordinate(0,new Point3f(atomData1.coordX,atomData1.coordY,atomData1.coordZ));
                    lineArray.setCoordinate(1,new Point3f(atomData2.coordX,atomData2.coordY,atomData2.coordZ));
                    lineArray.setColor(0,ssColor);
                    lineArray.setColor(1,ssColor);
                    Shape3D line = new Shape3D(lineArray);
                    line.setUserData(new NodeData(this,atomData1,residue1,chainData,fileItem,3));
                    line.setPickable(false);
                    lineBg.addChild(line);
                }
            }
            root.addChild(lineBg);
        }
        // 水素結合表示のフラグを設定
        rootBitSet = new BitSet();
        // child 0:ペプチド間の水素結合 1:ヘテロ原子を含む水素結合
        // child 2以降:残基、二次構造
        rootBitSet.set(2, root.numChildren(), true);

        // 水素結合非描画に設定
        setHBondsEnable(false,false);
        // Just above, bits 2 up to the child count at this point were set, and
        // setHBondsEnable(false,false) started with both hydrogen-bond layers hidden; callers
        // switch them on through the same method.
        return root;
    }

    // Modelの表示指定
    public void highlightSelection( int displayModel,int colorStyle,int residueLabel,int atomLabel,
                                    Vector selectionData,Hashtable nodeDataTable,InDistanceData inDistanceData){
        // For each selection the residue's group is detached and rebuilt in place. A type 2
        // selection redraws the whole residue in colour style 16; any other type rebuilds with the
        // selection list so selected atoms get the SELECT colour. createResidueNode registers the
        // new group, replacing the old table entry.
        if(selectionData == null )
            return;
        for(int i=0;i < selectionData.size() ;i++ ){
            SelectionData selection = (SelectionData)selectionData.get(i);
            boolean isHem=false;
            // Peptide residues are looked up first; a residue found only in the hetero table is
            // rebuilt as hetero.
            BranchGroup bg= (BranchGroup)residueNodeTable.get(selection.residueData);
            if(bg == null){
                bg = (BranchGroup)hemResidueNodeTable.get(selection.residueData);
                isHem=true;
            }
            if(bg != null){
                bg.detach();
                int nameNo=0;
                for(nameNo=0;nameNo < Constants.RESIDUE_NAME.length;nameNo++)
                    if(selection.residueData.name.equalsIgnoreCase(Constants.RESIDUE_NAME[nameNo]))
                        break;
                if(selection.type == 2){
                    // 残基全体選択
                    // 選択状態色
                    root.addChild(createResidueNode(selection.residueData,isHem,displayModel,16,residueLabel,atomLabel,
                                                null,nodeDataTable,inDistanceData,nameNo));
                 }else{
                    root.addChild(createResidueNode(selection.residueData,isHem,displayModel,colorStyle,residueLabel,atomLabel,
                        selectionData,nodeDataTable,inDistanceData,isHem ? -1 : nameNo));
                }
            }
        }
    }
    
    // 選択状態の表示をクリアする
    public void clearHighlightSelection( int displayModel,int colorStyle,int residueLabel,int atomLabel,
                     Vector selectionData,Hashtable nodeDataTable,InDistanceData inDistanceData){
        // Rebuilds each selected residue with no selection list, so it reverts to its normal
        // colours; a residue with no registered group is skipped.
        if(selectionData == null )
            return;
        for(int i=0;i < selectionData.size() ;i++ ){
            SelectionData selection = (SelectionData)selectionData.get(i);
            boolean isHem=false;
            BranchGroup bg= (BranchGroup)residueNodeTable.get(selection.residueData);
            if(bg == null){
                bg = (BranchGroup)hemResidueNodeTable.get(selection.residueData);
                isHem=true;
            }
            if(bg != null){
                bg.detach();
                // Residue nodeの設定を削除
                residueNodeTable.remove(selection.residueData);
                
                // 残基
                int nameNo=0;
                for(nameNo=0;nameNo < Constants.RESIDUE_NAME.length;nameNo++)
                    if(selection.residueData.name.equalsIgnoreCase(Constants.RESIDUE_NAME[nameNo]))
                        break;
                root.addChild(createResidueNode(selection.residueData,isHem,displayModel,colorStyle,residueLabel,atomLabel,
                                                null,nodeDataTable,inDistanceData,nameNo));
            }
        }
    }
    
    // 選択データに対応するNodeクラスを取得する
    public Node getNodeData(SelectionData selectionData){
        Object node=null;
        // Types 1 and 2 return the residue group, peptide table first; every other type returns
        // the last node registered for the atom, which may be a sphere, a line or a spline piece.
        if(selectionData.type == 2  ||
            selectionData.type == 1 ){
            node = residueNodeTable.get(selectionData.residueData);
            if(node == null){
                node = (Node)hemResidueNodeTable.get(selectionData.residueData);
                }
        }else{
            node = atomNodeTable.get(selectionData.atomData);
        }
        return (Node)node;
    }

    // 指定した残基が持つ原子のVectorを返す
    public Vector getAtomTable(ResidueData rData){
        // The table is chosen by which node table holds the residue, so it returns null for
        // residues that never had a group built.
        if(residueNodeTable.get(rData) != null)
            return atomTable;
        if(hemResidueNodeTable.get(rData) != null)
            return hemTable;
        return null;
    }
    
    /**
     * Only atoms of the same residue are tested: same residue number with no insertion code on
     * atom1, or matching insertion codes where the pair is not two hydrogens. Within that group, a
     * bond forms below CPKdistance, or below 2.0 Å when either atom is not C, H, N or O.
     */
    private boolean isConnect(AtomData atom1,AtomData atom2) {
        boolean isConnect=false;
        // 同じ残基内のみ原子の距離を計算する
        if( (atom1.residueNo == atom2.residueNo && atom1.iCode==null)|| // 同じ残基番号でINSERTION CODE 無し
            (atom1.iCode != null && atom1.iCode.equals(atom2.iCode) && 
                (!atom1.atomName.equalsIgnoreCase("H") || 
                 !atom2.atomName.equalsIgnoreCase("H") )// 水素同士は接続させない
            )
         ){
            double distance;
            distance = distance(atom1.coordX-atom2.coordX,
                            atom1.coordY-atom2.coordY,atom1.coordZ-atom2.coordZ);
            // distance here uses the centred coordinates; since both atoms are shifted by the same
            // centre, the result matches raw-coordinate distances.
            if(distance  < CPKdistance(atom1,atom2)){
                isConnect=true;
                if( (atom1.atomName.equals("H") || atom2.atomName.equals("H")) && !(atom1.extention.equals("_") || atom2.extention.equals("_")) ){
                }
            } else if( !(atom1.atomName.equalsIgnoreCase("C")||atom1.atomName.equalsIgnoreCase("H")||
                    atom1.atomName.equalsIgnoreCase("N")||atom1.atomName.equalsIgnoreCase("O")) ||
                    !(atom2.atomName.equalsIgnoreCase("C")||atom2.atomName.equalsIgnoreCase("H")||
                    atom2.atomName.equalsIgnoreCase("N")||atom2.atomName.equalsIgnoreCase("O"))){// 炭素・水素・窒素・酸素以外の原子を含む場合
                // 距離2オングストロームに満たない場合結合させる
                if(distance < 2.0){
                    // The 2.0 Å fallback applies only after the CPK test has failed.
                    isConnect=true;
                }
            }
        }
        return isConnect;
    }
    
    /**
     * Plain Euclidean length of a difference vector.
     */
    private double distance(float x1,float x2,float x3) {
        return Math.sqrt(x1*x1 + x2*x2+ x3*x3);
    }
    
    /**
     * Uses raw x, y, z; the centring cancels in differences, so the result equals the centred
     * distance.
     */
    private double distance(AtomData a,AtomData b) {
        double x1 = a.x - b.x;
        double x2 = a.y - b.y;
        double x3 = a.z - b.z;
        return Math.sqrt(x1*x1 + x2*x2+ x3*x3);
    }
    
    // 2原子が結合しているとみなす距離を算出する
    private double CPKdistance(AtomData atom1,AtomData atom2) {
        // With CONNECT_ATOM_RADIUS at 0 the limit is (radius1 + radius2) / 1.99 *
        // CONNECT_ATOM_SCALE: radii of 1.7 and 1.5 with scale 1 give about 1.61 Å. Otherwise it is
        // the sum of covalent radii times the scale.
        double distance;
        if(DisplayPreference.CONNECT_ATOM_RADIUS == 0){
            distance =  (((AtomTableElement)AtomInfoTable.getElement
                                    (atom1.atomName,atom1.atomNo)).radius + 
                        ((AtomTableElement)AtomInfoTable.getElement
                                    (atom2.atomName,atom2.atomNo)).radius) / 1.99 *DisplayPreference.CONNECT_ATOM_SCALE;
        } else {
            distance =  (double)(((AtomTableElement)AtomInfoTable.getElement
                                    (atom1.atomName,atom1.atomNo)).covalent + 
                        ((AtomTableElement)AtomInfoTable.getElement
                                    (atom2.atomName,atom2.atomNo)).covalent) * DisplayPreference.CONNECT_ATOM_SCALE;
        }
        return distance;
    }
    
     // 水素が結合している原子が2箇所あった場合近い方の原子に結合させる
    private void connectHCheck(Vector [] connect,Vector atomTable,int i,int j,AtomData atom1,AtomData atom2){
        // If either atom is H and that hydrogen already has a neighbour, the new pair replaces the
        // old one only when it is shorter; otherwise the new bond is dropped. Pairs without a
        // hydrogen, or whose hydrogen has no neighbour yet, are always added in both directions.
        // When both atoms are H, the first one is the one checked.
        int hNo=-1;
        AtomData hAtom=null;
        if(atom1.atomName.equals("H")){
            hNo=i;
            hAtom=atom1;
        }else if(atom2.atomName.equals("H")){
            hNo=j;
            hAtom=atom2;
        }
        if( (hNo != -1 && connect[hNo].size()!=0 ) ){// 一箇所以上存在する
            AtomData connectAtom = (AtomData)connect[hNo].get(0);
            int baseAtomNo = atomTable.indexOf(connectAtom);
            double pDis = distance(connectAtom.x-hAtom.x,
                            connectAtom.y-hAtom.y,connectAtom.z-hAtom.z)
                            -
                            distance(atom1.x-atom2.x,
                            atom1.y-atom2.y,atom1.z-atom2.z);
            // pDis is the old distance minus the new one: an H at 1.05 Å from N and 0.98 Å from O
            // gives 0.07, so it moves to O.
            if(pDis > 0 ){// 原子間距離が短いほうで水素の結合を決定する
                // 前回の水素の結合情報の消去
                connect[hNo].removeAllElements();
                // The hydrogen is also removed from the old partner's list, keeping the lists
                // symmetric.
                connect[baseAtomNo].remove(hAtom);
                // 今回の水素を登録する
                connect[i].add(atom2);
                connect[j].add(atom1);
            }
        } else {
            // connect atomの登録
            connect[i].add(atom2);
            connect[j].add(atom1);
        }
    }
    
    /**
     * Returns the Switch from the last createNode call; it is null before any build.
     */
    public Switch getRootNode(){
        return root;
    }
    /**
     * Records candidate hydrogen bonds as hydrogen-partner pairs. For every atom named H, a
     * partner that is not H or C must lie within 2.7 Å, and the angle at H between its first
     * bonded neighbour and the partner must exceed 120 degrees. Peptide pairs also need residue
     * numbers more than 2 apart, and hetero-to-hetero pairs need different residues.
     */
    public void createHBondsConnect(){
        // 原子間距離の基準2.7オングストロームの2乗
        float HBondStandard = 2.7f;
        // The threshold is 2.7 squared, 7.29, which is compared with distance2; createHBonds
        // re-checks the same 7.29.
        float HBondStandardRate = HBondStandard * HBondStandard;
        // H結合の角度の基準
        float angleStandard = 120f;
        // Peptide内のペプチド鎖についての水素結合を調べる
        for(int i=0 ;i < atomTable.size();i++ ){
            AtomData h1 =  (AtomData)atomTable.get(i);
            if(!h1.atomName.equals("H"))    //水素のみ処理を追加する
                continue;
            for(int j=0 ;j < atomTable.size();j++ ){
                AtomData n1 =  (AtomData)atomTable.get(j);
                // Peptide partners more than 2 residues away are tested; closer residues are
                // skipped.
                if(Math.abs(h1.residueNo - n1.residueNo) > 2 &&
                    (!n1.atomName.equals("H")) && !n1.atomName.equals("C") ){
                    // Distance
                    if(h1.distance2(n1) < HBondStandardRate){
                        // A hydrogen with no bonded neighbour has no donor, so no angle can be
                        // measured and the candidate is skipped.
                        if(atomConnect==null ||atomConnect[i].size() <=0 )
                            continue;
                        AtomData n = (AtomData)atomConnect[i].get(0);
                        if(n!= null){
                        // Angle(n,h1,n1)
                        float angle = angle(h1,n1,n);
                        // Above 120 degrees the donor, H and partner are close to a straight line.
                        if(angle > angleStandard){
                            hBondsPeptideConnect .add(h1);
                            hBondsPeptideConnect .add(n1);
                            }
                        }
                    }
                }
            }
            // ペプチドの水素とヘテロ原子間の水素結合
            for(int j=0 ;j < hemTable.size();j++ ){
                // Hetero partners of peptide hydrogens have no residue-number test here;
                // createHBonds applies its own residue-gap test when drawing.
                AtomData n1 =  (AtomData)hemTable.get(j);
                if( n1.atomName.equals("H"))
                    continue;
                if(!n1.atomName.equals("C")  )
                    // Distance
                    if(h1.distance2(n1) < HBondStandardRate){
                        if(atomConnect==null ||atomConnect[i].size() <=0 )
                            continue;
                        AtomData n = (AtomData)atomConnect[i].get(0);
                        if(n!= null){
                        // Angle(n,h1,n1)
                        float angle = angle(h1,n1,n);
                        if(angle > angleStandard){
                            hBondsHemConnect .add(h1);
                            hBondsHemConnect .add(n1);
                            }
                        }
                    }
            }
        }
        // Hetero間の水素結合を計算する
        for(int i=0 ;i < hemTable.size();i++ ){
            // The second half repeats the search for hetero hydrogens, using hemConnect for the
            // donor.
            AtomData h1 =  (AtomData)hemTable.get(i);
            if(!h1.atomName.equals("H"))    //水素のみ処理を追加する
                continue;
            // Hetero内水素結合を調べる
            for(int j=0 ;j < hemTable.size();j++ ){
                AtomData n1 =  (AtomData)hemTable.get(j);
                // Partners in the hydrogen's own residue are skipped, as are H and C atoms.
                if(h1.residueNo == n1.residueNo ||
                    (n1.atomName.equals("H")) || n1.atomName.equals("C") )
                    continue;
                // Distance
                if(h1.distance2(n1) < HBondStandardRate){
                    if(hemConnect[i].size() <=0 )
                        continue;
                    AtomData n = (AtomData)hemConnect[i].get(0);
                    if(n!= null){
                        // Angle(n,h1,n1)
                        float angle = angle(h1,n1,n);
                        if(angle > angleStandard){
                            hBondsHemConnect .add(h1);
                            hBondsHemConnect .add(n1);
                            }
                    }
                }
            }
            // ヘテロの水素とペプチド間の水素結合
            for(int j=0 ;j < atomTable.size();j++ ){
                // Cut peptide atoms are excluded only in this loop; createHBonds drops pairs with
                // cut atoms in every list.
                AtomData n1 =  (AtomData)atomTable.get(j);
                if( (n1.atomName.equals("H")) || n1.atomName.equals("C") ||
                    n1.cutFlag )
                    continue;
                // Distance
                if(h1.distance2(n1) < HBondStandardRate){
                    if(hemConnect[i].size() <=0 )
                        continue;
                    AtomData n = (AtomData)hemConnect[i].get(0);
                    if(n!= null){
                        // Angle(n,h1,n1)
                        float angle = angle(h1,n1,n);
                        if(angle > angleStandard){
                            hBondsHemConnect .add(h1);
                            hBondsHemConnect .add(n1);
                            }
                    }
                }
            }
        }   
    }

    /**
     * Turns each recorded pair into a dashed cyan line segment and adds exactly two children to
     * root: the peptide layer first, then the hetero layer. Pairs are kept only when neither atom
     * is cut, the residue numbers differ by more than 2, the squared distance is under 7.29, and
     * both atoms are within the distance filter if one is given.
     */
    public void createHBonds(InDistanceData inDistanceData){
        Color3f color = new Color3f(0,1,1);
        
        // ペプチド鎖間
        Vector gLine = new Vector();
        // ヘテロ原子を含む水素結合(ペプチド鎖とHet間、Het間)
        Vector gLine2 = new Vector();
        for(int line =0;line < hBondsPeptideConnect .size();line+=2){
            AtomData atom1 = (AtomData)hBondsPeptideConnect .get(line);
            AtomData atom2 = (AtomData)hBondsPeptideConnect .get(line+1);
            if(atom1.cutFlag || atom2.cutFlag)
                continue;// LevelCutは無視する
            // 水素結合の有効な距離のみ線を有効にする
            if(Math.abs(atom1.residueNo - atom2.residueNo) > 2 &&
                    atom1.distance2(atom2)< 7.29f){    
            // With a distance filter both atoms must be inside it; one inside is not enough.
            if( inDistanceData == null || (inDistanceData != null && inDistanceData.isInDistance(atom1)
                && inDistanceData.isInDistance(atom2)) )
                {
                gLine.add(new Point3f(atom1.coordX,atom1.coordY,atom1.coordZ));
                gLine.add(new Point3f(atom2.coordX,atom2.coordY,atom2.coordZ));
            }
            }
        }
        for(int line =0;line < hBondsHemConnect .size();line+=2){
            AtomData atom1 = (AtomData)hBondsHemConnect .get(line);
            AtomData atom2 = (AtomData)hBondsHemConnect .get(line+1);
            if(atom1.cutFlag || atom2.cutFlag)
                continue;// LevelCutは無視する
            if(Math.abs(atom1.residueNo - atom2.residueNo) > 2 &&
                    atom1.distance2(atom2)< 7.29f){  
                if( inDistanceData == null || (inDistanceData != null && inDistanceData.isInDistance(atom1)
                    && inDistanceData.isInDistance(atom2)) )
                {
                gLine2.add(new Point3f(atom1.coordX,atom1.coordY,atom1.coordZ));
                gLine2.add(new Point3f(atom2.coordX,atom2.coordY,atom2.coordZ));
                }
            }
        }
        // LineArray takes vertices in pairs, and gLine always grows by two points at a time.
        if(gLine.size()!=0){
            LineAttributes lineAttr = new LineAttributes(DisplayPreference.LINE_RESOLUTION,
                                LineAttributes.PATTERN_DASH,true);
            Appearance appearance1 = new Appearance();
            appearance1.setLineAttributes(lineAttr);
            LineArray lineArray = new LineArray(gLine.size(),LineArray.COORDINATES | LineArray.COLOR_3);
            for(int lineO =0;lineO < gLine.size();lineO ++){
                lineArray.setCoordinate(lineO,(Point3f)gLine.get(lineO));
                lineArray.setColor(lineO,color);
            }
            Shape3D line = new Shape3D(lineArray,appearance1);
            line.setPickable(false);
            root.addChild(line);
        }else{
            // An empty TransformGroup keeps the layer at child index 0 (and 1 below), so the mask
            // bits in setHBondsEnable stay aligned.
            root.addChild(new TransformGroup());
        }
        if(gLine2.size()!=0){
            LineAttributes lineAttr = new LineAttributes(DisplayPreference.LINE_RESOLUTION,
                                LineAttributes.PATTERN_DASH,true);
            Appearance appearance1 = new Appearance();
            appearance1.setLineAttributes(lineAttr);
            LineArray lineArray = new LineArray(gLine2.size(),LineArray.COORDINATES | LineArray.COLOR_3);
            for(int lineO =0;lineO < gLine2.size();lineO ++){
                lineArray.setCoordinate(lineO,(Point3f)gLine2.get(lineO));
                lineArray.setColor(lineO,color);
            }
            Shape3D line = new Shape3D(lineArray,appearance1);
            line.setPickable(false);
            root.addChild(line);
        }else{
            root.addChild(new TransformGroup());
        }
    }
    
    // baseAtom-atom1 と atom2-atom1 のなす角度(度)を算出する
    private float angle(AtomData atom1,AtomData atom2,AtomData baseAtom){
        // Returns the angle at atom1 between baseAtom and atom2, in degrees. With baseAtom at
        // (0,0,0), atom1 at (1,0,0) and atom2 at (3,0,0), v1 = (1,0,0) and v2 = (-2,0,0), giving
        // 180.
        Vector3f v1 = new Vector3f(atom1.x -baseAtom.x,atom1.y -baseAtom.y,atom1.z -baseAtom.z);
        Vector3f v2 = new Vector3f(atom1.x -atom2.x,atom1.y -atom2.y,atom1.z -atom2.z);
        float angle = v1.angle(v2) / (float)Math.PI * 180f;
        return angle;
    }
    
    // 水素結合の表示/非表示設定
    public void setHBondsEnable(boolean isEnable1,boolean isEnable2){
        // ペプチド鎖間の水素結合
        rootBitSet.set(0, isEnable1);
        // ヘテロ原子を含む水素結合
        rootBitSet.set(1, isEnable2);
        // Applying the mask shows the two hydrogen-bond layers as requested, together with the
        // residue children set in createNode.
        root.setChildMask(rootBitSet);
    }
    
         /**
          * Does nothing without a distance filter or when it filters per atom, so the flags keep
          * their earlier values. Otherwise it marks a residue displayable when at least one uncut
          * atom in startNo..endNo is inside the distance.
          */
         private void createDisplyaResidueTable(InDistanceData inDistanceData){
        // displayInDistanceで残基単位の表示制限がなければ何もしない
        if (inDistanceData==null || inDistanceData.displayAtom)
            return;
        
        // アミノ酸残基から表示対象を判定
        for (int i = 0; i < residueTable.size(); i++) {
            ResidueData rData = (ResidueData)residueTable.get(i);
            // 残基配下の原子から調べる。表示対象の原子があればこの残基は表示対象
            int j=rData.startNo;
            // The loop index is left at endNo+1 only when no atom matched: for startNo 10 and
            // endNo 14 it ends at 15.
            for(;j <= rData.endNo;j++){
                AtomData aData = (AtomData)atomTable.get(j);
                if(aData.cutFlag == false){
                    if(inDistanceData.isInDistance(aData) == true){
                        break;// 原子が発見されたら抜ける
                    }
                }
            }
            // 原子が発見されなかった場合残基そのものが表示対象ではない
            if(j == rData.endNo + 1){
                rData.inDisplayFlag=false;
            }else
                rData.inDisplayFlag=true;
        }

        // Hetero表示残基から表示対象を判定
        for (int i = 0; i < hemResidueTable.size(); i++) {
            ResidueData rData = (ResidueData)hemResidueTable.get(i);
            // 残基配下の原子から調べる。表示対象の原子があればこの残基は表示対象
            int j=rData.startNo;
            for(;j <= rData.endNo;j++){
                AtomData aData = (AtomData)hemTable.get(j);
                if(aData.cutFlag == false){
                    if(inDistanceData.isInDistance(aData) == true)
                        break;// 原子が発見されたら抜ける
                }
            }
            // 原子が発見されなかった場合残基そのものが表示対象ではない
            if(j == rData.endNo + 1){
                rData.inDisplayFlag=false;
            }else{
                rData.inDisplayFlag=true;
            }
        }
    }
    
    // 基準範囲のfragmentか判定する
    private boolean isInBaseFragments(AtomData atom){
        // The ranges are inclusive: a range 2..4 contains fragments 2, 3 and 4. With no ranges,
        // nothing counts as base.
        if(interactionEnergyManyToOneData == null  ||
            interactionEnergyManyToOneData.size() == 0)
            return false;
        for(int i=0;i < interactionEnergyManyToOneData.size();i++){
            int start = ((StartEnd)interactionEnergyManyToOneData.get(i)).start;
            int end = ((StartEnd)interactionEnergyManyToOneData.get(i)).end;
            if(start <= atom.fragmentNo && atom.fragmentNo <= end)
                return true;
        }
        return false;
    }

    // 基準範囲のfragmentと指定原子のfragmentとのinteraction energyの和
    private double calcInteractionEnergyManyToOneEnergy(AtomData aData){
        // Sums the atom fragment's energy with every fragment in every range, with 1-based
        // indices. For ranges 2..3 and 7..7 and an atom in fragment 5, it adds E[1][4], E[2][4]
        // and E[6][4]; with no ranges the sum is 0.
        double e=0;
        if(interactionEnergyManyToOneData == null  ||
            interactionEnergyManyToOneData.size() == 0)
            return e;
        for(int i=0;i < interactionEnergyManyToOneData.size();i++){
            int start = ((StartEnd)interactionEnergyManyToOneData.get(i)).start;
            int end = ((StartEnd)interactionEnergyManyToOneData.get(i)).end;
            for(int j=start;j <=end;j++){
                // Reads cpf.interactionEnergy directly, the same array the constructor copied into
                // interactionEnergy.
                e+=cpf.interactionEnergy[j-1][aData.fragmentNo-1];
            }
        }
        return e;
    }
}
