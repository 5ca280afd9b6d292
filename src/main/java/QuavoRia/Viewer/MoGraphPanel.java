/*
 * Draws a vertical energy-level diagram of an MO file's orbitals, one horizontal bar per orbital,
 * with the HOMO in red, the LUMO in blue and the rest in gray. The constructor sorts the energies
 * and groups near-equal ones, so that paint can set degenerate levels side by side. Paint records
 * each bar's rectangle in posx/posy, and getIndex hit-tests those rectangles for mouse events,
 * whose results are reported back to the owning MoGraphWindow. scaleUp and scaleDown change the
 * vertical scale and pass the new size to that window's viewport.
 */
package QuavoRia.Viewer;

import QuavoRia.QuavoRiaFile.MoFile;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Arrays;

import javax.swing.JComponent;

public class MoGraphPanel extends JComponent {

  private MoFile moFile;
  /**
   * Axis limits in hartree, rounded outward to half-units by the constructor.
   */
  private float min,max;
  private int xPitch = 70,width=60,height=3,maxLank=1;
  private final int paneWidth = 160, xMargine=70,yMargine=20;
  private int paneHeight = 330;
  /**
   * Pixels per hartree; it starts as paneHeight/(max-min) and each zoom step doubles or halves it.
   */
  private float yPitch;
  private FileItem fileItem;
  private MoGraphWindow moGraphWindow;
  /**
   * Two energies closer than this are treated as one degenerate level.
   */
  private final double epsiron=0.000001d;
  /**
   * Orbitals sorted by ascending energy; every per-bar array below is indexed in this sorted
   * order, not in file order.
   */
  private energyItem[] energyList;
  /**
   * Count of zoom-in steps; scaleDown stops at 1, so the scale never falls below the initial one.
   */
  private int magStep=1;
  /**
   * lank is a bar's position within a run of equal energies; colums is that run's size minus one;
   * posx/posy hold the bar corners from the last paint.
   */
  int[] posx,posy,lank,colums;

  
class energyItem implements Comparable{
    int moNumber;
    double energy;

    public energyItem(int moNo, double energy) {
      moNumber=moNo;
      this.energy=energy;
    }
    
    public int compareTo(Object obj) {
      return Double.compare(energy,((energyItem)obj).energy);
    }
  
  }
  
  
  public MoGraphPanel(MoGraphWindow graphWindow,FileItem item) {
    
    moGraphWindow=graphWindow;
    fileItem=item;
    moFile=(MoFile)item.file;
    setBackground(Color.black);
    enableEvents(AWTEvent.MOUSE_EVENT_MASK|AWTEvent.MOUSE_MOTION_EVENT_MASK);

    // Example: minEnergy -0.3 floors to -1, and since 0.7 > 0.5 min becomes -0.5; maxEnergy 0.2
    // floors to 0 and becomes 0.5, giving yPitch 330 px per hartree.
    min=(float)Math.floor(moFile.minEnergy);
    if(moFile.minEnergy-min > 0.5d){
      min+=0.5f;
    }
    max=(float)Math.floor(moFile.maxEnergy);
    if(moFile.maxEnergy-max > 0.5d){
      max+=1.0f;
    }else{
      max+=0.5f;
    }
        
    yPitch=(float)paneHeight/(max-min);
    posx=new int[moFile.energy.length];
    posy=new int[moFile.energy.length];
    lank=new int[moFile.energy.length];
    colums=new int[moFile.energy.length];
    energyList=new energyItem[moFile.energy.length];
    for(int i=0;i<moFile.energy.length;i++){
      energyList[i]=new energyItem(moFile.moNumber[i],moFile.energy[i]);
    }
    Arrays.sort(energyList);
    // For degenerate levels at sorted indices 4, 5 and 6, lank becomes 0, 1, 2 and the back-fill
    // sets colums of all three to 2, the final rank, so each member knows its run size.
    for(int i=1;i<energyList.length;i++){
      if(Math.abs(energyList[i-1].energy - energyList[i ].energy) < epsiron){
        lank[i]=lank[i-1]+1;
        colums[i]=lank[i];
        for(int j=lank[i];j>0;) colums[i-j--]=colums[i];
        if(maxLank<lank[i]) maxLank=lank[i];
      }
    }
    // Width leaves room for the widest degenerate run: (maxLank+1) slots of xPitch past the
    // margin.
    setPreferredSize(new Dimension((int)(xMargine+35+xPitch*(maxLank+1)),paneHeight+20*2));

  }
  

  public void paint(Graphics graphics) {

    graphics.setColor(Color.white);
    graphics.fillRect(0,0,getSize().width,getSize().height);
    // sum is the total bar width, shared equally among the members of a run.
    int sum=(maxLank+1)*xPitch,yPos,xWidth;
    for(int i=0;i<energyList.length;i++){
      yPos=(int)((energyList[i].energy-min)*yPitch);
      if((moFile.homo != -1) && Math.abs(energyList[i].energy-moFile.homoEnergy) < epsiron) {
        graphics.setColor(Color.red);
      }else if((moFile.lumo != -1) && Math.abs(energyList[i].energy-moFile.lumoEnergy) < epsiron) {
        graphics.setColor(Color.blue);
      }else{
        graphics.setColor(Color.gray);
      }
      paneHeight=(int)(yPitch*(max-min));
      xWidth=sum/(colums[i]+1);
      // With maxLank 1 (sum 140), a single level has xWidth 140 and x = 70+70-35+0+10 = 115; a
      // pair has xWidth 70 and x = 80 and 150.
      posx[i]=xMargine+xWidth/2-xPitch/2+lank[i]*xWidth+(xPitch-width);
      posy[i]=paneHeight+yMargine-(yPos+height/2);  // screen y grows downward
      graphics.fillRect(posx[i],posy[i],width,height);
    }

    int with=moFile.energy.length*xPitch+xMargine*2;
    graphics.setColor(Color.black);
    graphics.drawLine(xMargine,yMargine,xMargine,yMargine+paneHeight);
    FontMetrics metrics=graphics.getFontMetrics();

    float yTic;
    // Tick spacing shrinks as the scale grows, so the labels stay apart; at 330 px per hartree the
    // ticks are 0.1 apart.
    if(yPitch < 15){
      yTic = 10.0f;
    }else if(yPitch < 25){
      yTic = 5.0f;
    }else if(yPitch < 50){
      yTic = 1.0f;
    }else if(yPitch < 250){
      yTic = 0.5f;
    }else{
      yTic = 0.1f;
    }
    String numberStr;
    DecimalFormat decimalFormat=new DecimalFormat("0.0"); 
    for(int i=0;i<(int)((max-min)/yTic+1);i++) {
      int yPos2=yMargine+paneHeight-(int)(i*yPitch*yTic);
      numberStr=decimalFormat.format(min+i*yTic);
      graphics.drawString(numberStr,xMargine-metrics.stringWidth(numberStr)-7,yPos2+5);
      graphics.drawLine(xMargine,yPos2,xMargine-5,yPos2);
    }

    // vertical axis label
    if(moFile.minEnergy != 0.5001d){
      Graphics2D graphics2 = (Graphics2D)graphics; 
      // Rotates around the origin to draw the label vertically, then rotates back so that later
      // painting is not turned.
      graphics2.rotate(-Math.PI/2,0,0);
      graphics.drawString("MO Energy / Hartree",-(yMargine+paneHeight/2+60),yMargine);
      graphics2.rotate(Math.PI/2,0,0);
    }
  }
  
  
  /**
   * Only mouse events are handled; a release on a bar selects that orbital in the window, and
   * motion shows its number and energy, or clears the label when off every bar.
   */
  public void processEvent(AWTEvent event) {

    if (event instanceof MouseEvent) {
      int MoNoGetInt=getIndex(((MouseEvent) event).getX(), ((MouseEvent) event).getY());
      switch(event.getID()){
      case MouseEvent.MOUSE_RELEASED:
        if(MoNoGetInt != -1) moGraphWindow.setMoNo(MoNoGetInt);
        break;
      case MouseEvent.MOUSE_MOVED:
        if(MoNoGetInt != -1){
          int serialNo;
          // Finds the file-order index of the hovered MO number, since moFile.energy is not in
          // sorted order.
          for(serialNo=0;serialNo < moFile.moNumber.length;serialNo++){
            if(MoNoGetInt == moFile.moNumber[serialNo]) break;
          }
          moGraphWindow.displayEnergy("No:" + MoNoGetInt+" "+moFile.energy[serialNo]);
        }else{
          moGraphWindow.displayEnergy("");
        }
        break;
      }
    }
  }

  
  /**
   * Returns the MO number of the first bar whose painted rectangle contains the point, or -1; the
   * result relies on the positions stored by the latest paint.
   */
  private int getIndex(int x, int y){
    int MoNoGetInt=-1;
    for(int i=0;i<posx.length;i++) {
      if((posx[i] <= x && x <= posx[i]+width) && (posy[i] <= y && y <= posy[i]+height)){
        MoNoGetInt=energyList[i].moNumber;
        break;
      }
    }
    return MoNoGetInt;
  }

  
  /**
   * Recomputes paneHeight and the preferred size, then makes the window re-centre its scroll
   * position for the taller view.
   */
  public void scaleUp() {
    yPitch*=2.0f;
    magStep++;
    paneHeight=(int)(yPitch*(max-min));
    Dimension dimension=new Dimension((int)(xMargine+35+xPitch*(maxLank+1)),paneHeight+20*2);
    repaint();
    setPreferredSize(dimension);
    moGraphWindow.setViewportSize(dimension);
  }

  
  public void scaleDown() {
    if(magStep>1){
      magStep--;
      yPitch/=2.0f;
      paneHeight=(int)(yPitch*(max-min));
      Dimension dimension=new Dimension((int)(xMargine+35+xPitch*(maxLank+1)),paneHeight+20*2);
      repaint();
      setPreferredSize(dimension);
      moGraphWindow.setViewportSize(dimension);
    }
  }


  /**
   * Bar thickness in pixels; the window passes 1, 3 or 5.
   */
  public void setHeight(int value) {
    height=value;
    repaint();
  }

}
