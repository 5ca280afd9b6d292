/*
 * Extends ColorData with an atomic number, a radius and a covalent value, passing the color on to
 * the inherited three-argument set. Overloads without covalent keep the 1.5 default, and
 * int-channel overloads divide by 255, so 51 becomes 0.2.
 */
package QuavoRia.Common;

public class AtomTableElement extends ColorData {
    public int no;
    public float radius;
    /**
     * Only the six-argument constructors and set overwrite this default.
     */
    public float covalent = 1.5f;

    public AtomTableElement(int no, float radius, float red,
			    float green, float blue) {
	set(no, radius, red, green, blue);
    }

    public AtomTableElement(int no, float radius, float covalent,
			    float red, float green, float blue) {
	set(no, radius, covalent, red, green, blue);
    }

    public AtomTableElement(int no, float radius, int red,
			    int green, int blue) {
	set(no, radius, (float)red/255f, (float)green/255f,
	    (float)blue/255f);
    }

    public AtomTableElement(int no, float radius, float covalent,
			    int red, int green, int blue) {
	set(no, radius, covalent, (float)red/255f, (float)green/255f,
	    (float)blue/255f);
    }

    public void set(int no, float radius, float red, float green,
		    float blue) {
	this.no = no;
	this.radius = radius;
	set(red, green, blue);
    }

    public void set(int no, float radius, float covalent, float red, 
		    float green, float blue) {
	this.no = no;
	this.radius = radius;
	this.covalent = covalent;
	set(red, green, blue);
    }


}
