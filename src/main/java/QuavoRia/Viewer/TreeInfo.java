/*
 * Holds the name, kind number, payload object and residue and fragment numbers of one entry;
 * toString returns the name alone.
 */
package QuavoRia.Viewer;

import java.awt.Color;

public class TreeInfo implements Cloneable
{
  public final static Color ColMinusBig = new Color (  0,  0,220);
  public final static Color ColPlusBig  = new Color (220,  0,  0);

  public String name;
  public int kind;
  public Object data;
  public int residueNo;
  public int fragmentNo;

  public TreeInfo (String n, int k, Object d)
  {
    name = n;
    kind = k;
    data = d;
    residueNo = 0;
  }

  /**
   * residueNo is left at its default 0 here, just as the other constructor leaves fragmentNo at 0.
   */
  public TreeInfo (String n, int k, Object d, int frag)
  {
    name = n;
    kind = k;
    data = d;
    fragmentNo = frag;
  }


  public String toString ()
  {
    return name;
  }


  public Object clone ()
  {
    try
    {
      // The copy shares the same data object with the original. A null name makes new String
      // throw; the message is printed and the error is rethrown as InternalError.
      TreeInfo treeInfo = (TreeInfo) super.clone ();
      treeInfo.name = new String (name);
      treeInfo.kind = kind;
      treeInfo.data = data;
      treeInfo.residueNo = residueNo;
      treeInfo.fragmentNo = fragmentNo;
      return treeInfo;
    }
    catch (Exception e)
    {
      System.out.println ("TreeInfo clone exception " + e.getMessage ());
      throw new InternalError ();
    }
  }


}
