/*
 * Plots every numeric column of a trajectory file against step number, one stacked panel per
 * column, and can save the plot as an image or as an EPS file. The constructor computes each
 * column's range, tick interval, axis minimum and pixel positions once; `drawGraph` and
 * `outputPsFile` both replay those cached positions, scaled horizontally by `widthOpt`. In
 * auto-width mode `drawGraph` recomputes `widthOpt` from the scroll bar, so `setScrollBar` must be
 * called before the first paint or step change. The column at `labelIndex` is skipped everywhere
 * and gets no panel.
 */
package QuavoRia.Viewer;

import QuavoRia.QuavoRiaFile.TrajectoryFile;
import QuavoRia.Tool.MathFunc;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;

public class EnergyGraphPanel extends JComponent {
    private int graphYPitch = 300;
    private final int markWidth = 5;
    private final int xPitch = 10;
    private final int xMargine = 80;
    private final int yMargine = 20;
    private final int paneHeight = 230;
    private int widthMode = 0; // 0:fixed width  1:auto width
    private TrajectoryFile trajectoryFile;
    private int currentStepNo = 0;
    private float widthOpt = 1f;
    /**
     * Indexed [step][column]; x is stored unscaled, without `xMargine`, and y already includes
     * `yMargine`, so drawing only applies `widthOpt` and the panel offset. Entries for the label
     * column stay 0.
     */
    private int[][] posx, posy;
    private float[] graphMin, min, max, yPitch, interval;
    private JScrollBar scrollBar;

    public EnergyGraphPanel(TrajectoryFile trajectoryFile) {
	this.trajectoryFile = trajectoryFile;
	posx = new int[trajectoryFile.stepNum][trajectoryFile.dataNum];
	posy = new int[trajectoryFile.stepNum][trajectoryFile.dataNum];
	graphMin = new float[trajectoryFile.dataNum];
	min = new float[trajectoryFile.dataNum];
	max = new float[trajectoryFile.dataNum];
	yPitch = new float[trajectoryFile.dataNum];
	interval = new float[trajectoryFile.dataNum];
	for (int i = 0; i < trajectoryFile.dataNum; i++) {
	    if (trajectoryFile.labelIndex != i) {
		float minimum = trajectoryFile.data[0][i];
		float maximum = trajectoryFile.data[0][i];
		for (int m = 1; m < trajectoryFile.stepNum; m++) {
		    if (minimum > trajectoryFile.data[m][i]) {
			minimum = trajectoryFile.data[m][i];
		    }
		    if (maximum < trajectoryFile.data[m][i]) {
			maximum = trajectoryFile.data[m][i];
		    }
		}
		min[i] = minimum;
		max[i] = maximum;
		// Picks a tick interval of 0.5, 1 or 2 times a power of ten from the range's magnitude,
		// e.g. range 47 gives y=1, x0=4 and interval 10, while range 0.25 gives log 0 and y=-1,
		// x0=2 and interval 0.05.
		float x = (max[i] - min[i]);
		int y = (int)MathFunc.log10(x);
		if (x < 1f) {
		    // Casting to int truncates toward zero, so a range below 1 needs one more step down to
		    // reach the power of ten just below it.
		    y = y - 1;
		}
		int x0 = (int)(x / (float)Math.pow(10, y));
		if (x0 < 3) {
		    interval[i] = 0.5f * (float)Math.pow(10, y);
		} else {
		    if (3 <= x0 && x0 < 6) {
			interval[i] = 1f * (float)Math.pow(10, y);
		    } else {
			interval[i] = 2f * (float)Math.pow(10, y);
		    }
		}
		// Rounds the minimum down to a multiple of the interval; for negative values truncation
		// goes the wrong way, hence the extra step, e.g. min -3.2 with interval 1 gives -3, then
		// -4.
		int intnum = (int)(min[i] / interval[i]);
		if (min[i] < 0f) {
		    intnum = intnum - 1;
		}
		graphMin[i] = (float)intnum * interval[i];
		// Pixels per data unit, so `graphMin` maps to the panel bottom and `max` to its top at
		// `yMargine`.
		yPitch[i] = (float)paneHeight / (max[i] - graphMin[i]);
		for (int m = 0; m < trajectoryFile.stepNum; m++) {
		    posx[m][i] = m * xPitch;
		    // Screen y grows downward, so the scaled value is subtracted from the bottom edge of
		    // the panel.
		    posy[m][i] = paneHeight + yMargine -
			(int)((trajectoryFile.data[m][i] - graphMin[i]) * yPitch[i]);
		}
	    }
	}
	// The extra 30 pixels leave room past the last step for the x axis, which is drawn 25 pixels
	// beyond it.
	int width = xMargine + trajectoryFile.stepNum * xPitch + 30;
	int height = 0;
	if (trajectoryFile.labelIndex == -1) {
	    // Each plotted column gets `graphYPitch` pixels of height; a label column present in the
	    // data is not plotted and so is not counted.
	    height = trajectoryFile.dataNum * graphYPitch;
	} else {
	    height = (trajectoryFile.dataNum - 1) * graphYPitch;
	}
	if (width < 300) {
	    width = 300;
	}
	setPreferredSize(new Dimension(width, height));
    }

    public void paint(Graphics g) {
	drawGraph((Graphics2D)g);
    }

    public void setCurrentStep(int n) {
	currentStepNo = n;
	repaint();
	if (widthMode == 0) {
	    // Any plotted column has the same x positions, so the label column, whose entries stay 0,
	    // is avoided when picking one.
	    if (trajectoryFile.labelIndex == 0) {
		// Scrolls so the current step's marker sits in the middle of the visible part of the
		// scroll bar.
		scrollBar.setValue(posx[currentStepNo][1] - markWidth / 2 -
				   scrollBar.getVisibleAmount() / 2);
	    } else {
		scrollBar.setValue(posx[currentStepNo][0] - markWidth / 2 -
				   scrollBar.getVisibleAmount() / 2);
	    }
	}
    }

    public BufferedImage createImage() {
	// Uses the `widthOpt` from the most recent paint, so in auto-width mode the image matches what
	// was last shown.
	int width = xMargine + (int)(trajectoryFile.stepNum * xPitch * widthOpt) + 30;
	int height = getHeight();
	BufferedImage bufferedImage = new BufferedImage(width, height,
							BufferedImage.TYPE_INT_RGB);
	Graphics2D g = bufferedImage.createGraphics();
	drawGraph(g);
	return bufferedImage;
    }

    public void drawGraph(Graphics2D g) {
	g.setColor(Color.white);
	g.fillRect(0, 0, getSize().width, getSize().height);
	if (widthMode == 1) {
	    // Stretches or shrinks the step spacing so all steps fit the visible width, e.g. visible
	    // 1110 with 100 steps gives (1110-80-30)/100/10 = 1.0.
	    widthOpt = ((float)(scrollBar.getVisibleAmount() - xMargine - 30) /
			(float)trajectoryFile.stepNum / (float)xPitch);
	} else {
	    widthOpt = 1f;
	}
	// Counts plotted panels only, so skipping the label column leaves no gap in the stack.
	int yn = -1;
	for (int i = 0; i < trajectoryFile.dataNum; i++) {
	    if (trajectoryFile.labelIndex != i) {
		yn = yn + 1;
		int y0pix = graphYPitch * yn;
		for (int m = 0; m < trajectoryFile.stepNum; m++) {
		    g.setColor(Color.black);
		    g.fillRect((int)(posx[m][i] * widthOpt) - markWidth / 2 + xMargine,
			       posy[m][i] - markWidth / 2 + y0pix,
			       markWidth, markWidth);
		}
		for (int m = 0; m < trajectoryFile.stepNum - 1; m++) {
		    g.setColor(Color.black);
		    g.drawLine((int)(posx[m][i] * widthOpt) + xMargine,
			       posy[m][i] + y0pix,
			       (int)(posx[m + 1][i] * widthOpt) + xMargine,
			       posy[m + 1][i] + y0pix);
		}
		g.setColor(Color.black);
		g.drawLine(xMargine, yMargine + y0pix,
			   xMargine, yMargine + paneHeight + y0pix);
		g.drawLine(xMargine, yMargine + paneHeight + y0pix,
			   xMargine + (int)(trajectoryFile.stepNum * xPitch * widthOpt) + 25,
			   yMargine + paneHeight + y0pix);
		FontMetrics fontm = g.getFontMetrics();
		DecimalFormat df;
		// Intervals below 1 get scientific notation so small tick values keep their significant
		// digits.
		if (MathFunc.log10(interval[i]) < 0f) {
		    df = new DecimalFormat("0.0E00");
		} else {
		    df = new DecimalFormat("0.0");
		}
		// One tick per interval from `graphMin` up to the last multiple not above `max`.
		for (int m = 0; m < (int)((max[i] - graphMin[i]) / interval[i] + 1f); m++) {
		    int yval = (yMargine + paneHeight -
				(int)((m * yPitch[i] * interval[i])) + y0pix);
		    g.drawLine(xMargine, yval, xMargine - 5, yval);
		    g.drawString(df.format(graphMin[i] + (m * interval[i])),
				 xMargine - 7 - fontm.stringWidth(df.format(graphMin[i] + (m * interval[i]))),
				 yval + 5);
		}
		String label;
		int xval;
		int yval;
		// Step labels go every multiple of 5 that keeps them roughly 50 pixels apart, e.g.
		// widthOpt 0.4 gives 12, then 10; widthOpt 2 gives 0, so the floor of 5 applies.
		int mm = (int)(5f / widthOpt) / 5 * 5;
		if (mm == 0) {
		    mm = 5;
		}
		for (int m = mm; m < trajectoryFile.stepNum + 1; m = m + mm) {
		    label = Integer.toString(m);
		    xval = (int)(xPitch * m * widthOpt) + xMargine;
		    yval = paneHeight + yMargine + y0pix;
		    g.drawString(label, xval - fontm.stringWidth(label) / 2, yval + 15);
		    g.drawLine(xval, yval, xval, yval - 5);
		}
		g.drawString("Step", 130, paneHeight + yMargine + 30 + y0pix);
		// Rotating about the origin turns the text vertical; in the rotated frame the negated
		// first argument selects the height on screen, and the reverse rotation restores the
		// transform for the next panel.
		g.rotate(-Math.PI / 2d, 0d, 0d);
		g.drawString(trajectoryFile.dataLabel[i],
			     -(15 + paneHeight / 2 + yMargine + y0pix), yMargine);
		g.rotate(Math.PI / 2d, 0d, 0d);
		// Drawn last and 2 pixels larger so the current step's marker covers its black one.
		g.setColor(Color.red);
		g.fillRect((int)(posx[currentStepNo][i] * widthOpt - markWidth / 2 - 1f +
			   xMargine),
			   posy[currentStepNo][i] - markWidth / 2 - 1 + y0pix,
			   markWidth + 2, markWidth + 2);
	    }
	}
    }

    /**
     * Writes the same picture as `drawGraph` using the cached positions and `widthOpt`; the helper
     * methods flip y against the component's current height because PostScript y grows upward.
     */
    public void outputPsFile(String psfilename) {
	try {
	    FileOutputStream fos = new FileOutputStream(psfilename);
	    PrintStream printStream = new PrintStream(fos);
	    Date today = new Date();
	    // page size
	    int width = xMargine + (int)(trajectoryFile.stepNum * xPitch * widthOpt) + 30;
	    if (width < 300) {
		width = 300;
	    }
	    int height = getHeight();
	    // page ratio
	    float pageRatio = 1f;
	    if (height > 800) {
		// Scales the whole page so it is at most 800 units tall, e.g. height 1200 gives ratio
		// about 0.667.
		pageRatio = 800f / (float)height;
	    }
	    printStream.print("%!PS-Adobe-2.0 EPSF-2.0\n");
	    printStream.print("%%Creator: BioStationViewer Version 5.01\n");
	    printStream.print("%%CreationData: "+today.toString()+"\n");
	    printStream.print("%%BoundingBox:0 0 "+(int)(width*pageRatio)+" "+
			      (int)(height*pageRatio)+"\n");
	    printStream.print("%%EndComments\n");
	    printStream.print("%%BeginProlog\n");
	    // These abbreviations are used by the helper methods below, so the prolog must precede any
	    // drawing command.
	    printStream.print("/s {stroke} def /l {lineto} def /m {moveto} def /t {translate} def\n");
	    printStream.print("/sw {stringwidth} def /r {rotate} def /rl {roll}  def /R {repeat} def\n");
	    printStream.print("/d {rlineto} def /rm {rmoveto} def /gr {grestore} def /f {eofill} def\n");
	    printStream.print("/c {setrgbcolor} def /lw {setlinewidth} def /sd {setdash} def\n");
	    printStream.print("/cl {closepath} def /sf {scalefont setfont} def /black {0 setgray} def\n");
	    printStream.print("/Helvetica findfont 10 scalefont setfont\n");
	    printStream.print("%%EndProlog\n");
	    printStream.print("%%Page: number 1\n");
	    printStream.print(pageRatio+" "+pageRatio+" scale\n");
	    int yn = -1;
	    for (int i = 0; i < trajectoryFile.dataNum; i++) {
		if (trajectoryFile.labelIndex != i) {
		    yn = yn + 1;
		    int y0pix = graphYPitch * yn;
		    for (int m = 0; m < trajectoryFile.stepNum; m++) {
			psfillRect((int)(posx[m][i] * widthOpt) - markWidth / 2 + xMargine,
				   posy[m][i] - markWidth / 2 + y0pix,
				   markWidth, markWidth, printStream);
		    }
		    for (int m = 0; m < trajectoryFile.stepNum - 1; m++) {
			psdrawLine((int)(posx[m][i] * widthOpt) + xMargine,
				   posy[m][i] + y0pix,
				   (int)(posx[m + 1][i] * widthOpt) + xMargine,
				   posy[m + 1][i] + y0pix, printStream);
		    }
		    psdrawLine(xMargine, yMargine + y0pix,
			       xMargine, yMargine + paneHeight + y0pix, printStream);
		    psdrawLine(xMargine, yMargine + paneHeight + y0pix,
			       xMargine + (int)(trajectoryFile.stepNum*xPitch*widthOpt) + 25,
			       yMargine + paneHeight + y0pix, printStream);
		    DecimalFormat df;
		    if (MathFunc.log10(interval[i]) < 0f) {
			df = new DecimalFormat("0.0E00");
		    } else {
			df = new DecimalFormat("0.0");
		    }
		    for (int m = 0; m < (int)((max[i] - graphMin[i]) / interval[i] + 1f); m++) {
			int yval = (yMargine + paneHeight -
				    (int)((m * yPitch[i] * interval[i])) + y0pix);
			String label = df.format(graphMin[i] + (float)(m) * interval[i]);
			// No font metrics are available here, so label width is approximated as `markWidth`
			// units per character.
			psdrawString(label, xMargine - 7 - label.length() * markWidth,
				     yval + 5, printStream);
			psdrawLine(xMargine, yval, xMargine - 5, yval, printStream);
		    }
		    int mm=(int)(5f / widthOpt) / 5 * 5;
		    if (mm == 0) {
			mm = 5;
		    }
		    for (int m = mm; m < trajectoryFile.stepNum + 1; m = m + mm) {
			String label = Integer.toString(m);
			int xval = (int)(xPitch * m * widthOpt) + xMargine;
			int yval = paneHeight + yMargine + y0pix;
			psdrawString(label, xval - markWidth * label.length() / 2,
				     yval + 15, printStream);
			psdrawLine(xval, yval, xval, yval - 5, printStream);
		    }
		    psdrawString("Step", 130, paneHeight + yMargine + 30 + y0pix,
				 printStream);
		    psdrawString90(trajectoryFile.dataLabel[i],
				   -(15 + paneHeight / 2 + yMargine + y0pix),
				   yMargine, printStream);
		}
	    }
	    printStream.print("showpage\n");
	    printStream.print("%%Trailer\n");
	    printStream.print("%%Pages:  1\n");
	    printStream.print("%%EOF\n");
	    printStream.close();
	} catch (Exception e) {
	    JOptionPane.showMessageDialog(this, "PS File output error.",
					  "Error message", JOptionPane.
					  ERROR_MESSAGE);
	}
    }

    /**
     * Traces the rectangle from its flipped top-left corner with relative moves right, down and
     * left, then fills it.
     */
    private void psfillRect(int x, int y, int width, int height,
			    PrintStream printStream) {
	printStream.print("gsave\n"+x+" "+(getHeight()-y)+" moveto "+
			  width + " 0 d 0 " + (-height) + " d " + (-width) +
			  " 0 d fill stroke cl gr\n");
    }
    private void psdrawString(String s, int x, int y, PrintStream printStream) {
	printStream.print("gsave\n"+x+" "+(getHeight()-y)+" m ("+s+") show gr\n");
    }
    /**
     * Takes the rotated-frame arguments used in `drawGraph`; adding the negative y to the height
     * gives the flipped page position, and the 90 degree rotation writes the text upward.
     */
    private void psdrawString90(String s, int y, int x,
				PrintStream printStream) {
	printStream.print("gsave\n"+x+" "+(getHeight()+y)+" m 90 r ("+s +
			  ") show gr\n");
    }
    private void psdrawLine(int x1, int y1, int x2, int y2,
			    PrintStream printStream) {
	// The y difference is reversed (y1-y2) because the page y axis points the opposite way.
	printStream.print("gsave\n"+x1+" "+(getHeight()-y1)+" moveto "+ (x2-x1)+
			  " "+(y1-y2)+" d stroke cl gr\n");
    }

    public void setWidthMode(int mode) {
	widthMode = mode;
	if (widthMode == 0) {
	    // Resetting here makes the preferred width below the full unscaled width right away.
	    widthOpt = 1f;
	}
	repaint();
	// repaint only schedules drawing, so in auto-width mode this width still uses the widthOpt
	// from the previous paint.
	int width = xMargine + (int)(trajectoryFile.stepNum * xPitch * widthOpt) + 30;
	if (width < 300) {
	    width = 300;
	}
	setPreferredSize(new Dimension(width, getHeight()));
    }

    /**
     * Required before `setCurrentStep` or any paint, which read the scroll bar's value and visible
     * amount.
     */
    public void setScrollBar(JScrollBar sb) {
	scrollBar = sb;
    }
}
