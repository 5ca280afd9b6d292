package QuavoRia.Viewer;

import QuavoRia.QuavoRiaFile.CheckPointFile;
import QuavoRia.QuavoRiaFile.ElectricFieldFile;
import QuavoRia.QuavoRiaFile.GridFile;
import QuavoRia.QuavoRiaFile.TrajectoryFile;
import QuavoRia.Common.AtomData;
import QuavoRia.Common.BaseWindow;
import QuavoRia.Common.ChainData;
import QuavoRia.Common.Constants;
import QuavoRia.Common.GaussianCubeFile;
import QuavoRia.Common.MDLFile;
import QuavoRia.Common.MOL2File;
import QuavoRia.Common.PdbFile;
import QuavoRia.Common.XyzFile;
import QuavoRia.Display.ElectricFieldNode;
import QuavoRia.Display.Isosurface;
import QuavoRia.Structure.CoordInfo;
import QuavoRia.Structure.MolecularStructure;
import QuavoRia.Structure.SceneViewer;
import QuavoRia.Tool.FillSpace;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.media.j3d.Alpha;
import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Window that keeps the loaded files in fileList and builds the Java 3D switch nodes for their
 * structures and grid data; child order in each switch follows fileList order.
 */
public class QuavoRiaViewer extends BaseWindow {
    private SceneViewer sceneViewer;
    private Vector fileList = new Vector();
    private QuavoRiaViewer me;
    private int moModel = 1;
    /** 色のつけ方 */
    private int moColor = 1;
    private boolean[] displayResidue = new boolean[Constants.RESIDUE_NAME.length];
    private boolean[] displayResidueColor = new boolean[Constants.RESIDUE_NAME.length];
    private int atomLabel = 0;
    private int residueLabel = 0;
    private InDistanceData inDistanceData = null;
    private Hashtable nodeTable = new Hashtable();
    private Vector selectionList = new Vector();
    private Vector chainTable = new Vector();
    public CoordInfo coordInfo;
    private Vector interactionEnergyManyToOneData;
    private boolean hBondsAllEnable = false;
    private boolean hBondsIntermoleculeEnable = false;

    /**
     * Writes the atoms of all loaded structures to one XYZ file.
     */
    public void saveXyzFile(String filename) {
        setWaitCursor();

        // Append extension, if needed.
        if (filename.lastIndexOf(".") == -1) {
            // Any dot anywhere in the path, even in a directory name, stops the suffix from being
            // added.
            filename += ".xyz";
        }

        try {
            FileOutputStream fos = new FileOutputStream(filename);
            PrintStream ps = new PrintStream(fos);

            // Calculate transform matrixes.
            Transform3D t1 = new Transform3D();
            Matrix4d m1 = new Matrix4d();
            Transform3D t2 = new Transform3D();
            Transform3D t3 = new Transform3D();
            DecimalFormat df1 = new DecimalFormat("###0.000000");
            DecimalFormat df2 = new DecimalFormat("000");
            int totalAtomNumber = 0;

            // The first pass only totals the atom and hem entries of every chain, so the count can
            // be written before any atom line.
            for (int i = 0; i < fileList.size(); i++) {
                FileItem fi = (FileItem) fileList.get(i);
                PdbFile pdbFile = null;

                // Only types 4, 5, 6, 7 and 11 carry a pdbFile here; every other file type adds
                // nothing to the XYZ output.
                if (fi.type == 4) {
                    pdbFile = (PdbFile) fi.file;
                } else if (fi.type == 5) {
                    CheckPointFile cpf = (CheckPointFile) fi.file;

                    pdbFile = cpf.pdbFile;
                } else if (fi.type == 6) {
                    MOL2File mol2File = (MOL2File) fi.file;

                    pdbFile = mol2File.pdbFile;
                } else if (fi.type == 7) {
                    MDLFile mdlFile = (MDLFile) fi.file;

                    pdbFile = mdlFile.pdbFile;
                } else if (fi.type == 11) {
                    XyzFile xyzFile = (XyzFile) fi.file;

                    pdbFile = xyzFile.pdbFile;
                } else {
                    continue;
                }

                fi.transformGroup.getTransform(t1);

                Vector chains = pdbFile.chains;

                for (int k = 0; k < chains.size(); k++) {
                    ChainData chainData = (ChainData) chains.get(k);

                    totalAtomNumber += (chainData.atomTable.size() +
                        chainData.hemTable.size());
                }
            }

            for (int i = 0; i < fileList.size(); i++) {
                FileItem fi = (FileItem) fileList.get(i);
                PdbFile pdbFile = null;

                if (fi.type == 4) {
                    pdbFile = (PdbFile) fi.file;
                } else if (fi.type == 5) {
                    CheckPointFile cpf = (CheckPointFile) fi.file;

                    pdbFile = cpf.pdbFile;
                } else if (fi.type == 6) {
                    MOL2File mol2File = (MOL2File) fi.file;

                    pdbFile = mol2File.pdbFile;
                } else if (fi.type == 7) {
                    MDLFile mdlFile = (MDLFile) fi.file;

                    pdbFile = mdlFile.pdbFile;
                } else if (fi.type == 11) {
                    XyzFile xyzFile = (XyzFile) fi.file;

                    pdbFile = xyzFile.pdbFile;
                } else {
                    continue;
                }

                fi.transformGroup.getTransform(t1);

                Vector chains = pdbFile.chains;

                for (int k = 0; k < chains.size(); k++) {
                    ChainData chainData = (ChainData) chains.get(k);
                    Vector atomTable = null;
                    AtomData ad;
                    float x;
                    float y;
                    float z;

                    // The header is written once, before the first chain, and the total is then
                    // zeroed so later chains skip it. When no atoms were counted, no header is
                    // written.
                    if (totalAtomNumber != 0) {
                        ps.print(totalAtomNumber + "\n");
                        ps.print("comment " + "\n");
                        totalAtomNumber = 0;
                    }

                    for (int j = 0; j < 2; j++) {
                        if (j == 0) {
                            atomTable = chainData.atomTable;
                        } else {
                            atomTable = chainData.hemTable;
                        }

                        for (int l = 0; l < atomTable.size(); l++) {
                            ad = (AtomData) atomTable.get(l);

                            // Atoms with cutFlag set are left out of the written lines.
                            if (ad.cutFlag) {
                                continue;
                            }

                            // The translation is the atom position relative to its file's centre,
                            // shifted by the global centre. For example, coordX 5, file xcenter 2
                            // and global xcenter 1 give 4.
                            t3.setTranslation(new Vector3f((float) (ad.coordX -
                                    fi.coordInfo.xcenter + coordInfo.xcenter),
                                    (float) (ad.coordY - fi.coordInfo.ycenter +
                                    coordInfo.ycenter),
                                    (float) (ad.coordZ - fi.coordInfo.zcenter +
                                    coordInfo.zcenter)));
                            // The file's current transform (t1) is applied to that translation, so
                            // moves made in the view carry into the saved coordinates.
                            t2.mul(t1, t3);
                            t2.get(m1);

                            // The transformed translation column is shifted back by the file
                            // centre. With an identity t1 the example above gives x = 4 + 2 = 6.
                            x = (float) m1.m03 + fi.coordInfo.xcenter;
                            y = (float) m1.m13 + fi.coordInfo.ycenter;
                            z = (float) m1.m23 + fi.coordInfo.zcenter;

                            // Each line holds the atom name and then x, y and z, each with six
                            // decimals, e.g. 1.5 becomes 1.500000.
                            ps.print(FillSpace.back(ad.atomName, 4) + " ");
                            ps.print(FillSpace.front(df1.format(x), 12) + " ");
                            ps.print(FillSpace.front(df1.format(y), 12) + " ");
                            ps.print(FillSpace.front(df1.format(z), 12) + "\n");
                        }
                    }
                }
            }

            ps.close();
        } catch (Exception e) {
            addMessageln("Save failed !! \n" + e.getMessage());
            setDefaultCursor();

            return;
        }

        addMessageln("Save xyz file(" + filename + ")");
        setDefaultCursor();
    }

    /**
     * Writes an ABINIT-MP input file that refers to the first loaded PDB file.
     */
    public void saveAjfFile(String filename) {
        // Append extension, if needed.
        if (filename.lastIndexOf(".") == -1) {
            filename += ".ajf";
        }

        String pdbFileName = null;

        // Only the first type 4 file is referred to, even when several are loaded.
        for (int i = 0; i < fileList.size(); i++) {
            FileItem fi = (FileItem) fileList.get(i);

            if (fi.type == 4) {
                pdbFileName = fi.fullname;

                break;
            }
        }

        if (pdbFileName == null) {
            // The last four characters are dropped, which is ".ajf" when it was appended above:
            // "job.ajf" becomes "job.pdb".
            pdbFileName = filename.substring(0, filename.length() - 4) + ".pdb";
            addMessageln("No pdb file. so we use " + pdbFileName);
        }

        // "/data/job.pdb" gives "/data/job.cpf".
        String cpfName = pdbFileName.substring(0, pdbFileName.length() - 4) +
            ".cpf";
        String jobName;

        // The title is the text between the last path separator and the last dot: "/data/job.pdb"
        // gives "job". Without a separator, lastIndexOf gives -1 and the title starts at the first
        // character.
        if (System.getProperty("os.name").indexOf("Windows") != -1) {
            jobName = pdbFileName.substring(pdbFileName.lastIndexOf("\\") + 1,
                    pdbFileName.lastIndexOf("."));
        } else {
            jobName = pdbFileName.substring(pdbFileName.lastIndexOf("/") + 1,
                    pdbFileName.lastIndexOf("."));
        }

        try {
            FileOutputStream fos = new FileOutputStream(filename);
            PrintStream ps = new PrintStream(fos);

            ps.print("&CMD\n");
            ps.print("title='" + jobName + "'\n");
            ps.print("basis_set='STO-3G' electronic_state='S1'\n");
            ps.print("maxcycle=-1 maxgrad=0.01\n");
            ps.print("optimize='BFGS' hopt='OFF' nprint=3\n");
            ps.print("fmo='ON' auto_frag='ON' fragment_size=2\n");
            ps.print("apporoximation_level=3 laco=0\n");
            ps.print("lptc=2 ldimer=2\n");
            ps.print("np=1\n");
            ps.print("direct_scf=1\n");
            ps.print("read_structure='" + pdbFileName + "'\n");
            ps.print("write_structure='" + cpfName + "'\n");
            ps.print("/\n");
            ps.close();
            fos.close();
        } catch (Exception e) {
            addMessageln("Save failed !! \n" + e.getMessage());

            return;
        }

        addMessageln("Save ABINIT-MP input file(" + filename + ")");
    }

    // プロットモデル用ノードを生成する
    public Switch createStructureNode() {
        // Bit n of the mask belongs to child n of sw. Both advance once per file that has a
        // pdbFile, so they stay aligned.
        BitSet mask = new BitSet();
        int cnt = 0;
        MolecularStructure ms;

        // トランスフォームグループノード
        Transform3D t3d;

        // スイッチノード
        Switch sw = new Switch(Switch.CHILD_MASK);

        sw.setCapability(Switch.ALLOW_CHILDREN_EXTEND);
        sw.setCapability(Switch.ALLOW_SWITCH_WRITE);
        sw.setCapability(Switch.ALLOW_SWITCH_READ);
        sw.setUserData(new String("MolecularStructure"));

        // chainTable is rebuilt on every call and holds the MolecularStructure of each
        // non-trajectory chain.
        chainTable.removeAllElements();

        // Color index. It counts only files that hold structures.
        int diff = 0;

        // 構造データを張り付ける
        for (int i = 0; i < fileList.size(); i++) {
            FileItem fi = (FileItem) fileList.get(i);

            PdbFile pdbFile = fi.getPdbFile();

            if (pdbFile != null) {
                // 表示/非表示スイッチのマスクにセットする
                if (fi.visible) {
                    mask.set(cnt);
                }

                cnt++;

                // インタフェースから無い場合は分子の中心に合わせる
                t3d = new Transform3D();

                // On the first build the file is offset by its centre minus the global centre.
                // Later builds copy the existing transform, so earlier moves are kept.
                if (fi.transformGroup == null) {
                    t3d.setTranslation(new Vector3f((float) (fi.coordInfo.xcenter -
                            this.coordInfo.xcenter), (float) (fi.coordInfo.ycenter -
                            this.coordInfo.ycenter), (float) (fi.coordInfo.zcenter -
                            this.coordInfo.zcenter)));
                } else {
                    fi.transformGroup.getTransform(t3d);
                }

                TransformGroup t = new TransformGroup(t3d);

                // These capabilities let the transform and children be changed after the graph is
                // live or compiled. Java 3D throws otherwise.
                t.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
                t.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
                t.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
                t.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

                // A MOL2 grid file is drawn as plain lines from its connect pairs instead of as
                // chain structures.
                if ((fi.type == 6) &&
                        (((MOL2File) fi.file).gridFile == 1)) {
                    MOL2File subject = (MOL2File) fi.file;
                    int dotNumber = subject.connect.length;
                    // Each connect pair gives two vertices, so 10 pairs need 20.
                    LineArray shapeLine = new LineArray(2 * dotNumber,
                            LineArray.COORDINATES | LineArray.COLOR_3);
                    // The colour index wraps around the palette, so with 4 colours the fifth
                    // structure file reuses the first colour.
                    Color3f lineColor = DisplayPreference.fileColor[diff % DisplayPreference.fileColor.length].color;

                    for (int j = 0; j < dotNumber; j++) {
                        // connect holds 1-based atom numbers, hence the -1 before indexing x, y
                        // and z.
                        float x = subject.x[subject.connect[j][0] - 1] -
                            fi.coordInfo.xcenter;
                        float y = subject.y[subject.connect[j][0] - 1] -
                            fi.coordInfo.ycenter;
                        float z = subject.z[subject.connect[j][0] - 1] -
                            fi.coordInfo.zcenter;

                        shapeLine.setCoordinate(j * 2, new Point3f(x, y, z));
                        shapeLine.setColor(j * 2, lineColor);

                        x = subject.x[subject.connect[j][1] - 1] -
                            fi.coordInfo.xcenter;
                        y = subject.y[subject.connect[j][1] - 1] -
                            fi.coordInfo.ycenter;
                        z = subject.z[subject.connect[j][1] - 1] -
                            fi.coordInfo.zcenter;
                        shapeLine.setCoordinate((j * 2) + 1,
                            new Point3f(x, y, z));
                        shapeLine.setColor((j * 2) + 1, lineColor);
                    }

                    Appearance apper = new Appearance();

                    apper.setLineAttributes(new LineAttributes(2, LineAttributes.PATTERN_SOLID,
                            true));

                    Shape3D shapeNode = new Shape3D(shapeLine, apper);

                    shapeNode.setPickable(false);
                    t.addChild(shapeNode);
                } else if (fi.type == 13) {
                    // Add trajectory nodes.
                    TrajectoryFile trgFile = (TrajectoryFile) fi.file;
                    TransformGroup brChild;
                    // Switch(0) shows only the first trajectory step until the interpolator
                    // changes the child.
                    Switch swChild = new Switch(0);

                    swChild.setCapability(Switch.ALLOW_CHILDREN_EXTEND);
                    swChild.setCapability(Switch.ALLOW_SWITCH_WRITE);
                    swChild.setCapability(Switch.ALLOW_SWITCH_READ);
                    swChild.setCapability(Switch.ALLOW_CHILDREN_READ);

                    PdbFile childPdbFile;

                    // Each step becomes one child of swChild, in step order, so the child index
                    // equals the step number.
                    for (int chi = 0; chi < trgFile.stepNum; chi++) {
                        brChild = new TransformGroup();

                        // Trajectory types 0 and 2 store PdbFile steps; the other types store
                        // XyzFile steps.
                        if ((trgFile.type == 0) ||
                                (trgFile.type == 2)) {
                            childPdbFile = (PdbFile) trgFile.files.get(chi);
                        } else {
                            childPdbFile = ((XyzFile) trgFile.files.get(chi)).pdbFile;
                        }

                        // One child group per trajectory step.
                        int innerCnt = 0;
                        Vector chains = childPdbFile.chains;
                        ChainData chainData;

                        for (int k = 0; k < chains.size(); k++) {
                            chainData = (ChainData) chains.get(k);
                            ms = new MolecularStructure(fi, chainData,
                                    this.coordInfo, fi.coordInfo, moModel, moColor,
                                    residueLabel, atomLabel, displayResidue,
                                    displayResidueColor, nodeTable, inDistanceData,
                                    selectionList, innerCnt, diff, interactionEnergyManyToOneData);

                            ms.setHBondsEnable(hBondsAllEnable,
                                hBondsIntermoleculeEnable);
                            brChild.addChild(ms.getRootNode());
                            innerCnt++;
                        }

                        swChild.addChild(brChild);
                    }

                    BitSet brs = new BitSet();

                    brs.set(0);

                    // The interpolator starts disabled with first and last child at 0. The
                    // trajectory file gets the alpha and interpolator so playback can be driven
                    // from its control window.
                    Alpha al = new Alpha(1, 1000);

                    al.setStartTime(System.currentTimeMillis());
                    al.setIncreasingAlphaDuration(10000);
                    al.setDecreasingAlphaDuration(10000);
                    al.setLoopCount(1);

                    MySwitchValueInterpolator mySwVIp = new MySwitchValueInterpolator(al,
                            swChild, me);

                    mySwVIp.setSchedulingBounds(new BoundingSphere(
                            new Point3d(0.0, 0.0, 0.0), 100.0));
                    mySwVIp.setFirstChildIndex(0);
                    mySwVIp.setLastChildIndex(0);
                    mySwVIp.setEnable(false);

                    // Add it to ViewerWindow.
                    t.addChild(swChild);
                    // The interpolator is added to the viewer root between detach and
                    // addBranchGraph. Keep these three calls in this order.
                    sceneViewer.detach();

                    BranchGroup brRoot = sceneViewer.getRoot();

                    brRoot.addChild(mySwVIp);
                    sceneViewer.addBranchGraph();

                    trgFile.setTrajectoryRoot(swChild);
                    trgFile.setAlpha(al);
                    trgFile.setInterpolator(mySwVIp);

                    // An already open control window is reset to the rebuilt trajectory and linked
                    // to the new interpolator.
                    if (trgFile.getTrajectoryControlWindow() != null) {
                        VideoControlPanel vcp = trgFile.getTrajectoryControlWindow()
                                                       .getVideoControlPanel();
                        vcp.reset(trgFile);
                        mySwVIp.setVideoControlPanel(vcp);
                    }

                    fi.transformGroup = t;
                } else {
                    // チェーンごとにChain Noderootをブランチグループに張り付ける
                    Vector chains = pdbFile.chains;
                    int innerCnt = 0;

                    for (int k = 0; k < chains.size(); k++) {
                        ChainData chainData = (ChainData) chains.get(k);
                        ms = new MolecularStructure(fi, chainData, this.coordInfo,
                                fi.coordInfo, moModel, moColor, residueLabel,
                                atomLabel, displayResidue, displayResidueColor,
                                nodeTable, inDistanceData, selectionList,
                                innerCnt, diff, interactionEnergyManyToOneData);

                        // Trajectory chains are never added here, so chainTable covers only
                        // non-trajectory files.
                        chainTable.add(ms);

                        ms.setHBondsEnable(hBondsAllEnable,
                            hBondsIntermoleculeEnable);
                        t.addChild(ms.getRootNode());
                        innerCnt++;
                    }

                    // 座標軸の設定
                    if (fi.transformGroup == null) {
                        // On the first build, each file gets its own direction axis node and key
                        // behavior, both stored in the FileItem.
                        BranchGroup brTmp = createDirectionNode(this.coordInfo,
                                fi);
                        Switch swTmp = (Switch) brTmp.getChild(0);
                        BoundingSphere bouSphere = new BoundingSphere(new Point3d(),
                                100.0);
                        SimpleKeyBehavior keyBehavior = new SimpleKeyBehavior(t,
                                fi, this.coordInfo);

                        keyBehavior.setEnable(true);
                        keyBehavior.setSchedulingBounds(bouSphere);

                        fi.setPdbFileInfo(t, swTmp, brTmp, keyBehavior);

                        sceneViewer.addNode(keyBehavior);
                        t.addChild(brTmp);
                    } else {
                        // On a rebuild, the existing behavior is pointed at the new group. The
                        // axis branch is detached first because a Java 3D node may have only one
                        // parent.
                        fi.keyBehavior.setTransformGroup(t);
                        fi.directionAxisBrRoot.detach();
                        fi.transformGroup = t;
                        t.addChild(fi.directionAxisBrRoot);
                    }
                }

                BranchGroup br2 = new BranchGroup();

                br2.addChild(t);
                // Compile after t is attached; the capabilities set above keep t writable.
                br2.compile();
                sw.addChild(br2);

                // Advance the color index only for files that hold structures.
                if ((fi.type == 4) ||
                        (fi.type == 5) ||
                        (fi.type == 6) ||
                        (fi.type == 7) ||
                        (fi.type == 8) ||
                        (fi.type == 9) ||
                        (fi.type == 10) ||
                        (fi.type == 11) ||
                        (fi.type == 13)) {
                    diff++;
                }
            }
        }

        // ダイレクション表示かどうか決める
        setDirectionDisplay();

        // Switch のマスクにセット
        sw.setChildMask(mask);

        return sw;
    }

    /**
     * connectTableをクリアする
     */
    public void clearConnectTable() {
        ChainData chainData;

        for (int k = 0; k < fileList.size(); k++) {
            FileItem fileItem = (FileItem) fileList.get(k);

            // トラジェクトリの場合は全ステップを対象にする
            if (fileItem.type == 13) {
                // For a trajectory, the connect table is cleared in every step, not only the shown
                // one.
                TrajectoryFile trgFile = (TrajectoryFile) fileItem.file;
                Vector chains;

                for (int chi = 0; chi < trgFile.stepNum; chi++) {
                    TransformGroup t = new TransformGroup();
                    PdbFile childPdbFile = trgFile.getPdbFile(chi);

                    chains = childPdbFile.chains;

                    for (int j = 0; j < chains.size(); j++) {
                        chainData = (ChainData) chains.get(j);
                        chainData.atomConnect = null;
                    }
                }
            } else {
                PdbFile pdbFile = fileItem.getPdbFile();

                // Files without a structure have no connect table.
                if (pdbFile == null) {
                    // A file that getPdbFile maps to null has no chains to clear.
                    continue;
                }

                Vector chains = pdbFile.chains;

                for (int i = 0; i < chains.size(); i++) {
                    chainData = (ChainData) chains.get(i);
                    chainData.atomConnect = null;
                }
            }
        }

        return;
    }

    public Switch createIsosurfaceNode() {
        Switch sw = new Switch(Switch.CHILD_MASK);
        BitSet mask = new BitSet();
        FileItem fi = null;
        Isosurface isoShape;
        GridFile isoFile;
        BranchGroup brTemp;
        GaussianCubeFile gcFile;
        ElectricFieldFile efFile;
        ElectricFieldNode electricField;
        int cnt = 0;

        sw.setCapability(Switch.ALLOW_CHILDREN_EXTEND);
        sw.setCapability(Switch.ALLOW_SWITCH_WRITE);
        sw.setCapability(Switch.ALLOW_SWITCH_READ);
        sw.setUserData(new String("Isosurface"));

        // Screen中のファイル数だけfor分を回す
        for (int i = 0; i < fileList.size(); i++) {
            fi = (FileItem) fileList.get(i);

            // Only these grid, cube and field types produce a child here; structure files are
            // skipped.
            if ((fi.type != 0) &&
                    (fi.type != 1) &&
                    (fi.type != 3) &&
                    (fi.type != 2) &&
                    (fi.type != 8) &&
                    (fi.type != 9) &&
                    (fi.type != 10) &&
                    (fi.type != 12) &&
                    (fi.type != 14)) {
                continue;
            }

            brTemp = new BranchGroup();

            if (fi.type == 12) {
                // Electric Field Line Node作成
                efFile = (ElectricFieldFile) fi.file;
                electricField = new ElectricFieldNode();

                brTemp.addChild(electricField.createNode(efFile,
                        fi.electricFieldAssignValue, this.coordInfo));
            } else {
                // Isosurface Node作成
                isoFile = (GridFile) fi.file;
                isoShape = new Isosurface(fi.type);

                if ((fi.type == 8) ||
                        (fi.type == 9) ||
                        (fi.type == 10)) {
                    // Types 8 to 10 are cast both to GridFile and to GaussianCubeFile, so the same
                    // object must be both.
                    gcFile = (GaussianCubeFile) fi.file;
                    isoShape.setGaussianCubeFile(gcFile);
                }

                brTemp.addChild(isoShape.createNode(isoFile, fi.isosurfaceValue,
                        this.coordInfo));
                brTemp.compile();
            }

            sw.addChild(brTemp);

            // 表示・非表示をマスクに保存する
            if (fi.visible) {
                // The mask bit uses cnt, which counts children added to sw, not the index into
                // fileList.
                mask.set(cnt);
            }

            // Isosurface Value Windowが存在しなければ作らない
            if (fi.isosurfaceValueWindow != null) {
                // Section Assign Panelを作ってノードに張り付ける
                if (fi.isosurfaceValueWindow.getIsosurfaceValuePanel()
                                                .getSectionAssignWindow() != null) {
                    // When a section window is open, its plane node is rebuilt and moved after
                    // every rebuild, and hidden again if the file is hidden.
                    fi.isosurfaceValueWindow.getIsosurfaceValuePanel()
                        .getSectionAssignWindow().getSectionAssignPanel()
                        .createSectionNode(null);

                    fi.isosurfaceValueWindow.getIsosurfaceValuePanel()
                        .getSectionAssignWindow().getSectionAssignPanel()
                        .moveSectionAssignNode();

                    // 非表示なら断面も隠す
                    if (!fi.visible) {
                        fi.isosurfaceValueWindow.getIsosurfaceValuePanel()
                            .getSectionAssignWindow().getSectionAssignPanel()
                            .undisplaySectionPlane();
                    }
                }
            }

            // cnt advances for hidden files too, since each one still adds a child.
            cnt++;
        }

        sw.setChildMask(mask);

        return sw;
    }
}
