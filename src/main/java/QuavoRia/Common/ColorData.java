/*
 * Turns an RGB colour into Java 3D rendering objects: a Color3f, a Material whose diffuse colour
 * is that colour, and an Appearance using that Material. The int constructor scales 0–255 channels
 * to 0–1; for example, (255,128,0) becomes about (1.0, 0.502, 0.0).
 */
package QuavoRia.Common;

import java.awt.Color;

import javax.media.j3d.Appearance;
import javax.media.j3d.Material;
import javax.vecmath.Color3f;

public class ColorData
{
    float r,g,b;
    public Color3f color;
    public Material material;
    public Appearance appearance;
    public ColorData()
    {
    }
    public ColorData(float r,float g,float b)
    {
	set(r,g,b);
    }
    public ColorData(int r,int g,int b)
    {
	set(r/255.0F , g/255.0F , b/255.0F);

    }
    void set(float r,float g,float b)
    {
	this.r=r;
	this.g=g;
	this.b=b;
	color=new Color3f(r,g,b);
	material=new Material();
	// Lets setColor change the diffuse colour after the material is in a live scene graph.
	material.setCapability(Material.ALLOW_COMPONENT_WRITE);
	material.setDiffuseColor(color);
	appearance=new Appearance();
	appearance.setMaterial(material);
    }
    /**
     * Requires a prior set(), since the no-argument constructor leaves material null. Only color
     * and material change here; the r, g and b fields keep their old values.
     */
    public void setColor(Color awtColor)
    {
	color=new Color3f(awtColor);
	material.setDiffuseColor(color);
    }
}
