/*
 * Reads a Gaussian cube file into the grid fields inherited from MoFile. readHeader parses the
 * atoms and the lattice and computes the coordinates of every grid point. For types 8 and 9 it
 * loads the values right away; for other types it only lists the orbital numbers, so readMoData
 * can load one orbital's values on demand. With grid interpolation each axis gets one extra layer
 * that repeats the first, closing the grid periodically. The constructor saves the loaded state
 * into a second instance, and createPeriodicData tiles that saved state into a larger grid and
 * atom set.
 */
package QuavoRia.Common;

import QuavoRia.QuavoRiaFile.MoFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.vecmath.Vector3f;

public class GaussianCubeFile extends MoFile {
	public String filename = null;
	public PdbFile pdbFile;

	/**
	 * Atom table from the header, one entry per atom, with coordinates scaled to the same units as
	 * the grid.
	 */
	private int    numberOfAtom;
	private int    atomNo[];
	private float  charge[];
	private float  coordX[];
	private float  coordY[];
	private float  coordZ[];

	public float    originX, originY, originZ;
	/**
	 * deltaX, deltaY and deltaZ are the step vectors of the first, second and third grid index,
	 * each holding x, y, z components, so point (i,j,k) lies at origin + i*deltaX + j*deltaY +
	 * k*deltaZ.
	 */
	public float    deltaX[] = new float[3];
	public float    deltaY[] = new float[3];
	public float    deltaZ[] = new float[3];

	/**
	 * These bounds enclose both the grid's far points and every atom.
	 */
	public float    xmin, ymin, zmin;
	public float    xmax, ymax, zmax;

	/**
	 * Bounding box of the grid points only, recomputed whenever the grid is rebuilt.
	 */
	public float    cubeXmin, cubeYmin, cubeZmin;
	public float    cubeXmax, cubeYmax, cubeZmax;

	/**
	 * When true, createPeriodicData replicates the atoms into every tiled cell; otherwise the
	 * single cell's atoms are kept.
	 */
	private boolean atomPeriodic;
	/**
	 * When true, each axis count is raised by one and the last layer is copied from the first, so
	 * only count minus one points per axis come from the file.
	 */
	private boolean gridInterpolate;

        /**
         * Snapshot of the grid and atoms as first loaded; createPeriodicData always tiles from it,
         * so repeated calls do not compound.
         */
        private GaussianCubeFile originalFile;

	public GaussianCubeFile () {}

	/**
	 * filename is set only at the end of a successful readHeader, so a failed read leaves it null
	 * and skips the PdbFile and the snapshot.
	 */
	public GaussianCubeFile (String fname, int type, boolean atomPeriodic, boolean gridInterpolate) {
		this.type = type;
		this.atomPeriodic    = atomPeriodic;
		this.gridInterpolate = gridInterpolate;
		readHeader(fname);
		if (filename != null) {
	        	pdbFile = new PdbFile(this);
	        	putOriginal();
		}
	}

	public void readHeader(String fname) {
		FileInputStream gaussCubeStream = null;
		try {
			File xgaussCubeFile = new File(fname);
			long length = xgaussCubeFile.length();

			gaussCubeStream = new FileInputStream(fname);
	 		BufferedReader gaussCubeReader = new BufferedReader(new InputStreamReader(gaussCubeStream), (int) length);
			String   line;
			StringTokenizer st;

			// Skips the two free-text lines that open the file.
			line = gaussCubeReader.readLine();
			line = gaussCubeReader.readLine();

			line = gaussCubeReader.readLine();
			st =  new StringTokenizer (line);
			numberOfAtom = Math.abs(Integer.parseInt(st.nextToken()));
			originX = Float.parseFloat(st.nextToken());
			originY = Float.parseFloat(st.nextToken());
			originZ = Float.parseFloat(st.nextToken());

			line = gaussCubeReader.readLine();
			st =  new StringTokenizer (line);
			nx = Integer.parseInt(st.nextToken());
			// a negative grid count means the values are already in Angstrom; the y and z counts may
			// carry the same sign, so only their magnitude is used
			float factor;
			if (nx < 0) {
				factor = 1.0f;
				nx = -nx;
			} else {
				// Positive count: origin, step vectors and atom coordinates are all multiplied by
				// 0.5291772 so every length ends up in the same Angstrom units as the negative
				// case.
				factor = 0.5291772f;
				originX *= factor;
				originY *= factor;
				originZ *= factor;
			}
			// Example: a file count of 40 becomes 41; 40 layers are read and the 41st is copied
			// from layer 0.
			if (gridInterpolate) {
				nx++;
			}
			for (int i = 0; i < 3; i++)
				deltaX[i] = Float.parseFloat(st.nextToken()) * factor;
			xx = new float[nx];

			line = gaussCubeReader.readLine();
			st =  new StringTokenizer (line);
			ny = Math.abs(Integer.parseInt(st.nextToken()));
			if (gridInterpolate) {
				ny++;
			}
			for (int i = 0; i < 3; i++)
				deltaY[i] = Float.parseFloat(st.nextToken()) * factor;
			yy = new float[ny];

			line = gaussCubeReader.readLine();
			st =  new StringTokenizer (line);
			nz = Math.abs(Integer.parseInt(st.nextToken()));
			if (gridInterpolate) {
				nz++;
			}
			for (int i = 0; i < 3; i++)
				deltaZ[i] = Float.parseFloat(st.nextToken()) * factor;
			zz = new float[nz];

			atomNo = new int[numberOfAtom];
			charge = new float[numberOfAtom];
			coordX = new float[numberOfAtom];
			coordY = new float[numberOfAtom];
			coordZ = new float[numberOfAtom];

			for (int i = 0; i < numberOfAtom; i++) {
				line = gaussCubeReader.readLine();
				st =  new StringTokenizer (line);

				atomNo[i] = Integer.parseInt(st.nextToken());
			   	charge[i] = Float.parseFloat(st.nextToken());
			   	coordX[i] = Float.parseFloat(st.nextToken()) * factor;
				coordY[i] = Float.parseFloat(st.nextToken()) * factor;
				coordZ[i] = Float.parseFloat(st.nextToken()) * factor;
			}

			// nxyz counts the extra interpolation layers too.
			nxyz = nx * ny * nz;
			x = new float[nxyz];
			y = new float[nxyz];
			z = new float[nxyz];
			densityValue = new float[nxyz];

			// Bounds start at the origin, which is point 0, and widen as points are visited.
			cubeXmin = originX;
			cubeXmax = originX;
			cubeYmin = originY;
			cubeYmax = originY;
			cubeZmin = originZ;
			cubeZmax = originZ;
		    for (int k = 0; k < nz; k++) {
		        for (int j = 0; j < ny; j++) {
			    for (int i = 0; i < nx; i++) {
				// Storage puts i fastest, then j, then k.
				int n = i + j * nx + k * nx * ny;

				x[n] = originX + deltaX[0]*i + deltaY[0]*j + deltaZ[0]*k;
				y[n] = originY + deltaX[1]*i + deltaY[1]*j + deltaZ[1]*k;
				z[n] = originZ + deltaX[2]*i + deltaY[2]*j + deltaZ[2]*k;
				if (cubeXmin > x[n]) cubeXmin = x[n];
				else if (cubeXmax < x[n]) cubeXmax = x[n];
				if (cubeYmin > y[n]) cubeYmin = y[n];
				else if (cubeYmax < y[n]) cubeYmax = y[n];
				if (cubeZmin > z[n]) cubeZmin = z[n];
				else if (cubeZmax < z[n]) cubeZmax = z[n];
			    }
		        }
		    }


			// Types 8 and 9 carry one value set read immediately; any other type has an
			// orbital-list line and defers the values to readMoData.
			if (type == 9 || type == 8) {
				gaussCubeReader.mark((int) length);
				gaussCubeReader.reset();
				// The rest of the file is tokenized as one string, so line breaks between values
				// do not matter.
				char charbuf[] = new char[(int) length];
				gaussCubeReader.read(charbuf);
				String strbuf = new String(charbuf);
     	            	        StringTokenizer sc = new StringTokenizer(strbuf);
				int off = 0;
				if (gridInterpolate) {
					off = 1;
				}
				// The file lists values with k changing fastest and i slowest while storage has i
				// fastest, and this loop order handles the transposition; with interpolation the
				// last index on each axis is left for fillInterpolatedLayers.
				for (int i = 0; i < nx-off; i++)
					for (int j = 0; j < ny-off; j++)
						for (int k = 0; k < nz-off; k++) {
							float moValue = Float.parseFloat(sc.nextToken());
							densityValue[i + j * nx + k * nx * ny] = moValue;
						}
			} else {
				line = gaussCubeReader.readLine();

				st =  new StringTokenizer (line);
				// Expected on this one line: the count followed by that many orbital numbers.
				moNum = Integer.parseInt(st.nextToken());
				moNumber = new int[moNum];
				energy   = new double[moNum];
				for (int i = 0; i < moNum; i++) {
					moNumber[i] = Integer.parseInt(st.nextToken());
					// Energies are just positions 1 to moNum, so the range runs from 0.5001 to
					// moNum.
					energy[i] = i + 1;
				}
				minEnergy = 0.5001;
				maxEnergy = energy[moNum - 1];
			}

			if (gridInterpolate) {
				fillInterpolatedLayers();
			}

		    // The maxima start at the points (nx-1,0,0), (nx-1,ny-1,0) and the last point, then
		    // grow to include any atom beyond them; the minima start at point 0.
		    xmin = x[0];
		    ymin = y[0];
		    zmin = z[0];
		    xmax = x[nx-1];
		    ymax = y[nx*ny-1];
		    zmax = z[nx*ny*nz-1];
		    for (int i = 0; i < numberOfAtom; i++) {
			if (xmin > coordX[i]) xmin = coordX[i];
			else if (xmax < coordX[i]) xmax = coordX[i];
			if (ymin > coordY[i]) ymin = coordY[i];
			else if (ymax < coordY[i]) ymax = coordY[i];
			if (zmin > coordZ[i]) zmin = coordZ[i];
			else if (zmax < coordZ[i]) zmax = coordZ[i];
		    }

			filename = fname;

			gaussCubeReader.close();
			gaussCubeStream.close();
		} catch(Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(new JFrame(),
			"Gaussian cube File read error (" + fname + ").\n" + e.getMessage(),
			"Error message",
			JOptionPane.ERROR_MESSAGE);
		} finally {
			// Runs even when parsing throws before the explicit closes, so the stream is still
			// released.
			closeQuietly(gaussCubeStream);
		}
	}

	/**
	 * Fills the extra layers with periodic images: first the faces at index n-1 from the faces at
	 * index 0, then the three edges where two such faces meet, then the far corner from point 0;
	 * the interior must already be filled.
	 */
	private void fillInterpolatedLayers() {
		int ix = nx - 1;
		for (int j = 0; j < ny - 1; j++)
		for (int k = 0; k < nz - 1; k++) {
			densityValue[ix + j * nx + k * nx * ny] = densityValue[j * nx + k * nx * ny];
		}
		int jx = ny - 1;
		for (int i = 0; i < nx - 1; i++)
		for (int k = 0; k < nz - 1; k++) {
			densityValue[i + jx * nx + k * nx * ny] = densityValue[i + k * nx * ny];
		}
		int kx = nz - 1;
		for (int i = 0; i < nx - 1; i++)
		for (int j = 0; j < ny - 1; j++) {
			densityValue[i + j * nx + kx * nx * ny] = densityValue[i + j * nx];
		}
		for (int i = 0; i < nx - 1; i++) {
			densityValue[i + (ny-1) * nx + (nz-1) * nx*ny] = densityValue[i];
		}
		for (int j = 0; j < ny - 1; j++) {
			densityValue[(nx-1) + j * nx + (nz-1) * nx*ny] = densityValue[j * nx];
		}
		for (int k = 0; k < nz - 1; k++) {
			densityValue[(nx-1) + (ny-1) * nx + k * nx*ny] = densityValue[k * nx*ny];
		}
		densityValue[nz * nx * ny - 1] = densityValue[0];
	}

	private static void closeQuietly(FileInputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Loads one orbital's values into densityValue, returning at once if that number is the one
	 * already held. readMoNum is recorded before reading and reset to 0 on failure, so a failed
	 * number can be retried.
	 */
	public void readMoData(int readMoNum) {
		String line;

		if (this.readMoNum == readMoNum) {
			return;
		}
		this.readMoNum = readMoNum;
		FileInputStream mofileStream = null;

		try {
			File moFile = new File(filename);
			long length = moFile.length();

			mofileStream = new FileInputStream(filename);
	 		BufferedReader moReader = new BufferedReader(new InputStreamReader(mofileStream), (int) length);

			// Skips 2 title lines, the origin line, 3 axis lines, the atom lines and the
			// orbital-list line, which is 7 + numberOfAtom lines.
			for (int i = 0; i < 7 + numberOfAtom; i++) {
			    line = moReader.readLine();
			}
			moReader.mark((int) length);
			moReader.reset();
			char charbuf[] = new char[(int) length];
			moReader.read(charbuf);
			String strbuf = new String(charbuf);
     	        StringTokenizer sc = new StringTokenizer(strbuf);

			int i;
			// i becomes the orbital's position in moNumber; a number not in the list leaves i at
			// moNum, the skip below then runs out of tokens and the error dialog is shown.
			for (i = 0; i < moNum; i++) {
				if (readMoNum == moNumber[i]) {
					break;
				}
			}

			int off = 0;
			if (gridInterpolate) {
				off = 1;
			}
			// Treats each orbital's values as one contiguous block of the file grid's size; e.g. a
			// 10x10x10 file grid with i = 2 skips 2000 tokens.
			for (int j = 0; j < (nx - off) * (ny - off) * (nz - off) * i; j++) {
				sc.nextToken();
			}

			// Same k-fastest reading order as readHeader.
			for (int j = 0; j < nx-off; j++)
				for (int k = 0; k < ny-off; k++)
					for (int m = 0; m < nz-off; m++) {
						float moValue = Float.parseFloat(sc.nextToken());
						densityValue[j + k * nx + m * nx * ny] = moValue;
					}
			if (gridInterpolate) {
				fillInterpolatedLayers();
			}

			moReader.close();
			mofileStream.close();
		} catch (Exception e) {
			e.printStackTrace(System.out);
			this.readMoNum = 0;
			JOptionPane.showMessageDialog(new JFrame(),
			"Gaussian Cube File read error (" + filename + ").\n" + e.getMessage(),
			"Error message",
			JOptionPane.ERROR_MESSAGE);
		} finally {
			closeQuietly(mofileStream);
		}
	}

	/**
	 * Requires a successful load, since pdbFile is only created then.
	 */
	public void debugPrint(PrintStream p) {
		p.println("Gaussian cube File (" + filename  + ")");
		p.println("No  " + nx + " " + ny + " " + nz);
		p.println("origin " + originX + " " + originY + " " + originZ);
		p.println("delta X " + deltaX[0] + " " + deltaX[1] + " " + deltaX[2]);
		p.println("delta Y " + deltaY[0] + " " + deltaY[1] + " " + deltaY[2]);
		p.println("delta Z " + deltaZ[0] + " " + deltaZ[1] + " " + deltaZ[2]);
		p.println("Number of atom " + numberOfAtom);
		for (int i = 0; i < numberOfAtom; i++) {
			p.println(atomNo[i] + " " + charge[i] + " " + coordX[i] + " " + coordY[i] + " " + coordZ[i]);
		}
		p.print("Number of mo " + moNum + ":");
		for (int i = 0; i < moNum; i++) {
			p.print(" " + moNumber[i]);
		}
		p.print("\n");

		pdbFile.debugPrint(p);
	}

    /**
     * Saves references to the current arrays rather than copies; createPeriodicData allocates
     * fresh grid arrays instead of writing into these.
     */
    private void putOriginal () {
        originalFile = new GaussianCubeFile();

        originalFile.setNumberOfAtom(numberOfAtom);
        originalFile.setAtomNo(atomNo);
        originalFile.charge = charge;
        originalFile.setCoordX(coordX);
        originalFile.setCoordY(coordY);
        originalFile.setCoordZ(coordZ);

        originalFile.xmax = xmax;
        originalFile.ymax = ymax;
        originalFile.zmax = zmax;

        originalFile.cubeXmax = cubeXmax;
        originalFile.cubeYmax = cubeYmax;
        originalFile.cubeZmax = cubeZmax;

        originalFile.nx = nx;
        originalFile.ny = ny;
        originalFile.nz = nz;
        originalFile.nxyz = nxyz;
        originalFile.x = x;
        originalFile.y = y;
        originalFile.z = z;
        originalFile.xx = xx;
        originalFile.yy = yy;
        originalFile.zz = zz;
        originalFile.densityValue = densityValue;
    }

    /**
     * Puts the saved grid and atoms back as the current state, sharing the saved arrays.
     */
    private void setOriginal () {
        numberOfAtom = originalFile.getNumberOfAtom();
        atomNo = originalFile.getAtomNo();
        coordX = originalFile.getCoordX();
        coordY = originalFile.getCoordY();
        coordZ = originalFile.getCoordZ();

        xmax = originalFile.xmax;
        ymax = originalFile.ymax;
        zmax = originalFile.zmax;

        cubeXmax = originalFile.cubeXmax;
        cubeYmax = originalFile.cubeYmax;
        cubeZmax = originalFile.cubeZmax;

        nx = originalFile.nx;
        ny = originalFile.ny;
        nz = originalFile.nz;
        nxyz = originalFile.nxyz;
        x = originalFile.x;
        y = originalFile.y;
        z = originalFile.z;
        xx = originalFile.xx;
        yy = originalFile.yy;
        zz = originalFile.zz;
        densityValue = originalFile.densityValue;
    }

	/**
	 * Tiles the saved cell ixmax by jymax by kzmax times, always starting from originalFile; each
	 * factor must be at least 1, or the later corner lookups index outside the empty arrays.
	 */
	public void createPeriodicData(int ixmax, int jymax, int kzmax) {
		int off = 0;
		if (gridInterpolate) {
			off = 1;
		}
		xmax = originalFile.xmax;
		ymax = originalFile.ymax;
		zmax = originalFile.zmax;
		cubeXmax = originalFile.cubeXmax;
		cubeYmax = originalFile.cubeYmax;
		cubeZmax = originalFile.cubeZmax;
		// Counts include each copy's closure layer, e.g. a saved nx of 11 with ixmax 2 gives 22.
		nx = originalFile.nx * ixmax;
		ny = originalFile.ny * jymax;
		nz = originalFile.nz * kzmax;
		nxyz = nx * ny * nz;
		x = new float[nxyz];
		y = new float[nxyz];
		z = new float[nxyz];
	    densityValue = new float[nxyz];
	    xx = new float[nx];
	    yy = new float[ny];
	    zz = new float[nz];

		cubeXmin = originX;
		cubeXmax = originX;
		cubeYmin = originY;
		cubeYmax = originY;
		cubeZmin = originZ;
		cubeZmax = originZ;
	    for (int k = 0; k < nz; k++) {
	        for (int j = 0; j < ny; j++) {
		    for (int i = 0; i < nx; i++) {
			int n = i + j * nx + k * nx * ny;
			// Each index wraps by the period, the saved count minus off, which skips the closure
			// layer: with a saved nx of 11 and off 1, i = 13 reads saved x index 3. Point i = 10
			// therefore sits one period from point 0 and holds the same value.
			int np = (i % (originalFile.nx - off)) + (j % (originalFile.ny - off)) * originalFile.nx +
			        (k % (originalFile.nz - off)) * originalFile.nx * originalFile.ny;

			x[n] = originX + deltaX[0]*i + deltaY[0]*j + deltaZ[0]*k;
			y[n] = originY + deltaX[1]*i + deltaY[1]*j + deltaZ[1]*k;
			z[n] = originZ + deltaX[2]*i + deltaY[2]*j + deltaZ[2]*k;
			densityValue[n]	= originalFile.densityValue[np];
			if (cubeXmin > x[n]) cubeXmin = x[n];
			else if (cubeXmax < x[n]) cubeXmax = x[n];
			if (cubeYmin > y[n]) cubeYmin = y[n];
			else if (cubeYmax < y[n]) cubeYmax = y[n];
			if (cubeZmin > z[n]) cubeZmin = z[n];
			else if (cubeZmax < z[n]) cubeZmax = z[n];
		    }
	        }
	    }

		if (atomPeriodic) {
	    	numberOfAtom = originalFile.numberOfAtom * ixmax * jymax * kzmax;
	    	atomNo = new int[numberOfAtom];
	    	coordX = new float[numberOfAtom];
	    	coordY = new float[numberOfAtom];
	    	coordZ = new float[numberOfAtom];

			Vector3f vx = new Vector3f(deltaX[0], deltaX[1], deltaX[2]);
			Vector3f vy = new Vector3f(deltaY[0], deltaY[1], deltaY[2]);
			Vector3f vz = new Vector3f(deltaZ[0], deltaZ[1], deltaZ[2]);
			Vector3f origin = new Vector3f(originX, originY, originZ);

			int n = 0;
			for (int k = 0; k < kzmax; k++)
			for (int j = 0; j < jymax; j++)
			for (int i = 0; i < ixmax; i++) {
				// Shift of cell (i,j,k) in whole periods along each step vector, the same period
				// the grid wrap uses, so atoms line up with the repeated values.
				float ox = deltaX[0]*(originalFile.nx - off)*i + deltaY[0]*(originalFile.ny - off)*j + deltaZ[0]*(originalFile.nz - off)*k;
				float oy = deltaX[1]*(originalFile.nx - off)*i + deltaY[1]*(originalFile.ny - off)*j + deltaZ[1]*(originalFile.nz - off)*k;
				float oz = deltaX[2]*(originalFile.nx - off)*i + deltaY[2]*(originalFile.ny - off)*j + deltaZ[2]*(originalFile.nz - off)*k;
				for (int m = 0; m < originalFile.numberOfAtom; m++, n++) {
					atomNo[n] = originalFile.atomNo[m];
					coordX[n] = originalFile.coordX[m] + ox;
					coordY[n] = originalFile.coordY[m] + oy;
					coordZ[n] = originalFile.coordZ[m] + oz;
				}
			}
		} else {
			// Without replication the saved atom arrays are shared directly.
			numberOfAtom = originalFile.numberOfAtom;
			atomNo = originalFile.atomNo;
			charge = originalFile.charge;
			coordX = originalFile.coordX;
			coordY = originalFile.coordY;
			coordZ = originalFile.coordZ;
		}

	        // Rebuilt only after the grid and atom arrays are replaced.
	        pdbFile = new PdbFile(this);

	        // Only the maxima are refreshed here; the minima keep the values set by readHeader.
	        xmax = x[nx-1];
	        ymax = y[nx*ny-1];
	        zmax = z[nx*ny*nz-1];
	        for (int i = 0; i < numberOfAtom; i++) {
			if (xmax < coordX[i]) xmax = coordX[i];
			if (ymax < coordY[i]) ymax = coordY[i];
			if (zmax < coordZ[i]) zmax = coordZ[i];
	        }
	}

	public void setNumberOfAtom(int numberOfAtom) {
		this.numberOfAtom = numberOfAtom;
	}
	public void setAtomNo(int atomNo[]) {
		this.atomNo = atomNo;
	}
	public void setCoordX(float coordX[]) {
	    this.coordX = coordX;
	}
	public void setCoordY(float coordY[]) {
	    this.coordY = coordY;
	}
	public void setCoordZ(float coordZ[]) {
	    this.coordZ = coordZ;
	}
	public int getNumberOfAtom() {
	    return numberOfAtom;
	}
	public int[] getAtomNo() {
	    return atomNo;
	}
	public float[] getCoordX() {
	    return coordX;
	}
	public float[] getCoordY() {
	    return coordY;
	}
	public float[] getCoordZ() {
	    return coordZ;
	}

	/**
	 * argv[0] is the file path and argv[1] the type; for type 10 the first listed orbital is
	 * loaded after the header dump.
	 */
	public static void main(String argv[]) {
		int gaussCubeFileType = Integer.parseInt(argv[1]);
		GaussianCubeFile cube = new GaussianCubeFile(argv[0], gaussCubeFileType, true, true);
		cube.debugPrint(System.out);
		if (gaussCubeFileType == 10) {
			cube.readMoData(cube.moNumber[0]);
		}
	}
}
