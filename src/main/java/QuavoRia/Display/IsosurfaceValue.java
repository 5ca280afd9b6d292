/*
 * Holds the settings of one isosurface: level, color-map range, colors, transparency percentage,
 * bounding-box display and section-view data. Isosurface.createNode reads most of these fields to
 * build and color the meshes. The copy constructor and clone give the copy its own Color3f objects
 * for the two surface colors and a new vector of cloned SectionAssignValue entries. sectionRoot,
 * sectionAssignWindow and bboxColor stay shared with the source.
 */
package QuavoRia.Display;

import QuavoRia.Viewer.SectionAssignWindow;

import java.util.Vector;

import javax.media.j3d.Switch;
import javax.vecmath.Color3f;

/**
 *Viewerにおいて、等値面のパラメータを保持するクラスです。
 */
public class IsosurfaceValue implements Cloneable
{
    /**
     *等値面の値です。
     */
    public float value=0.005f;

    /**
     *等値面のカラーテーブルの値の最小値です。
     */
    public float minValue=-0.02f;
    /**
     *等値面のカラーテーブルの値の最大値です。
     */
    public float maxValue=0.02f;

    /**
     *負の等値面および単色の等値面の色です。
     */
    public Color3f colorMinus;

    /**
     *正の等値面の色です。
     */
    public Color3f colorPlus;

    /**
     *等値面の透過率(%)です。0は透過率0%で、100は透過率100％となり、完全に透明となる。
     */
    public int transparency=0;

    /**
     *境界の表示/非表示です。
     */
    public boolean boundingBox=false;
    
    /**
     *境界ボックスの色です。
     */
    public Color3f bboxColor=new Color3f(1.0f, 0.4f, 1.0f);

    /**
     *等値面を生成するときのMO番号です。
     */
    public int moNo;

    /**
     *カラーマップの色付けの指定です。
     */
    public boolean potentialColor=true;

    /**
     *断面図に関してこの等値面が保持している情報です。
     */
    public Vector sectionAssignValueVector=new Vector();

    /**
     *断面図のルートノードです。
     */
    public Switch sectionRoot;

    /**
     *断面図に関して設定を行うウインドウです。
     */
    public SectionAssignWindow sectionAssignWindow;

    /**
     *trueの場合は指定された色、falseの場合は値に応じた色を用います。
     */
    public boolean userOrValueColor=true;

    /**
     *何もしない
     */
    public IsosurfaceValue(){
    }

    /**
     *コンストラクタです。各値を設定します。
     */
    public IsosurfaceValue(float aValue, Color3f aMColor, Color3f aPColor, int aTransparency)
    {
	// The colors are stored by reference, not copied.
	value=aValue;
	colorMinus=aMColor;
	colorPlus=aPColor;
	transparency=aTransparency;
    }

    /**
     *コンストラクタです。各値を設定します。
     */
    public IsosurfaceValue(IsosurfaceValue aIsosurfaceValue){
	// The copy constructor does not copy moNo, so it keeps its default; clone copies it through
	// super.clone.
	value=aIsosurfaceValue.value;
	minValue=aIsosurfaceValue.minValue;
	maxValue=aIsosurfaceValue.maxValue;
	// A null source color leaves this field null.
	if(aIsosurfaceValue.colorMinus!=null)
	    colorMinus=new Color3f(aIsosurfaceValue.colorMinus);
	if(aIsosurfaceValue.colorPlus!=null)
	    colorPlus=new Color3f(aIsosurfaceValue.colorPlus);
	transparency=aIsosurfaceValue.transparency;
	potentialColor=aIsosurfaceValue.potentialColor;
	userOrValueColor=aIsosurfaceValue.userOrValueColor;
	// A fresh vector filled with clones, so editing sections of the copy leaves the source
	// untouched.
	sectionAssignValueVector=new Vector();
	sectionRoot=aIsosurfaceValue.sectionRoot;
	sectionAssignWindow=aIsosurfaceValue.sectionAssignWindow;
	boundingBox=aIsosurfaceValue.boundingBox;
	// The same Color3f object is shared with the source.
	bboxColor=aIsosurfaceValue.bboxColor;
	for(int i=0;i<aIsosurfaceValue.sectionAssignValueVector.size();i++){
	    SectionAssignValue aSectionAssignValue=(SectionAssignValue)aIsosurfaceValue.sectionAssignValueVector.get(i);
	    sectionAssignValueVector.add(aSectionAssignValue.clone());
	}
    }

    /**
     *cloneメソッドです。
     */
    public Object clone(){
	try{
	    IsosurfaceValue aIsosurfaceValue;
	    // super.clone copies every field shallowly. The lines below then replace the colors and
	    // the section vector with copies.
	    aIsosurfaceValue=(IsosurfaceValue)super.clone();
	    aIsosurfaceValue.value=value;
	    aIsosurfaceValue.minValue=minValue;
	    aIsosurfaceValue.maxValue=maxValue;
	    aIsosurfaceValue.colorMinus=new Color3f(colorMinus);
	    aIsosurfaceValue.colorPlus=new Color3f(colorPlus);
	    aIsosurfaceValue.transparency=transparency;
	    aIsosurfaceValue.potentialColor=potentialColor;
	    aIsosurfaceValue.userOrValueColor=userOrValueColor;
	    aIsosurfaceValue.sectionAssignValueVector=new Vector();
	    aIsosurfaceValue.sectionRoot=sectionRoot;
	    aIsosurfaceValue.sectionAssignWindow=sectionAssignWindow;
	    aIsosurfaceValue.boundingBox=boundingBox;
	    aIsosurfaceValue.bboxColor=bboxColor;
	    for(int i=0;i<sectionAssignValueVector.size();i++){
		SectionAssignValue aSectionAssignValue=(SectionAssignValue)sectionAssignValueVector.get(i);
		aIsosurfaceValue.sectionAssignValueVector.add(aSectionAssignValue.clone());
	    }
	    
	    return aIsosurfaceValue;
	}catch(Exception e){
	    System.out.println("IsosurfaceValue clone exception "+e.getMessage());
	}
	// Reached only after the catch block; any exception during cloning ends as InternalError.
	throw new InternalError();
    }

}
