/*
 * Builds a translucent Java 3D shape from triangle fans, one fan per entry of v_vertex_num, with
 * each vertex placed relative to average_point and coloured by passing its scalar value through a
 * ColorMap chosen from fitem.type. Points, values and fan sizes are read in matching order, so
 * v_value needs one entry per point, and the fan sizes use up the points from the start. The shape
 * is not pickable. Its appearance blends by the transparency held in sav, fills both faces and
 * shades with Gouraud interpolation.
 */
package QuavoRia.Display;

import QuavoRia.Viewer.FileItem;

import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TriangleFanArray;
import javax.vecmath.Point3f;

public class FringeNode extends Shape3D {

	public FringeNode(Vector v_point,Vector v_value,Vector v_vertex_num, FileItem fitem,
			SectionAssignValue sav, boolean epsilon_flag, Point3f average_point) {
		
		// Copies the boxed fan sizes into the int array that TriangleFanArray expects; sizes 4 and
		// 3 give a two-triangle fan over points 0 to 3 and one triangle over points 4 to 6.
		int vertex_count[] = new int[v_vertex_num.size()];
		for(int i=0;i<v_vertex_num.size();i++){
			int n=((Integer)v_vertex_num.get(i)).intValue();
			vertex_count[i]=n;
		}
		TriangleFanArray array = new TriangleFanArray(v_point.size(),TriangleFanArray.COORDINATES
				| TriangleFanArray.COLOR_3, vertex_count);

		ColorMap cmap=null;

		//color mapping
		if(fitem.type==0 || fitem.type==8){
			cmap=new ColorMap(sav.getMin(), sav.getMax(), 1, 2);
		}
		else if(fitem.type==2 || fitem.type==12){
			if(sav.getValueType() ==1){
				cmap=new ColorMap(sav.getMin(), sav.getMax(), 1, 2);
			}
			else{
				cmap=new ColorMap(sav.getMin(), sav.getMax(), epsilon_flag);
			}
		}
		else if(fitem.type==10 || fitem.type==3 || fitem.type==14){
			cmap=new ColorMap(sav.getMin(), sav.getMax(), 1, 2);			
		}
		else if(fitem.type==1 || fitem.type==9){

			cmap=new ColorMap(sav.getMin(), sav.getMax(), 0);
		}


		for(int i=0;i<v_point.size();i++){

			Point3f vpoint=(Point3f)v_point.get(i);
			float value=((Float)v_value.get(i)).floatValue();
			
			// Point3f.sub works in place, so the points stored in v_point are themselves shifted
			// by average_point.
			vpoint.sub(average_point);

			array.setCoordinate(i, vpoint);
			array.setColor(i, cmap.getRgb(value));			

		}
		setGeometry(array);
		setPickable(false);

		TransparencyAttributes trans = new TransparencyAttributes();
		trans.setTransparencyMode(TransparencyAttributes.BLENDED);

		// Turns a percentage into Java 3D's 0 to 1 scale, so 30 becomes 0.3.
		trans.setTransparency(sav.getTransparency()/100.0F);

		PolygonAttributes poly_att = new PolygonAttributes();
		poly_att.setCullFace(PolygonAttributes.CULL_NONE);
		poly_att.setPolygonMode(PolygonAttributes.POLYGON_FILL);
		poly_att.setBackFaceNormalFlip(true);


		ColoringAttributes coloring_att = new ColoringAttributes();
		coloring_att.setShadeModel(ColoringAttributes.SHADE_GOURAUD);

		Appearance app = new Appearance();
		// Lets the transparency attributes be replaced after the shape is live.
		app.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);
		app.setTransparencyAttributes(trans);
		app.setPolygonAttributes(poly_att);
		app.setColoringAttributes(coloring_att);

		// レンダリングオプション
		setAppearance(app);




	}



}
