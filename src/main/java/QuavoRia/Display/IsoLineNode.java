/*
 * Draws contour lines over a triangle-fan mesh. It picks level values between the ColorMap's
 * minimum and maximum, intersects every fan triangle with every level through checkCrosspoint, and
 * emits each two-point crossing as one coloured LineArray segment. Levels are evenly spaced when
 * linear_flag is set (types 1 and 9, or types 2 and 12 when the value type is not 1) and
 * logarithmically spaced otherwise. Segments are gathered level by level with a count per level,
 * which the colouring pass relies on. If no triangle crosses any level, the shape gets no
 * geometry.
 */
package QuavoRia.Display;

import QuavoRia.Tool.MathFunc;
import QuavoRia.Viewer.FileItem;

import java.util.Vector;

import javax.media.j3d.LineArray;
import javax.media.j3d.Shape3D;
import javax.vecmath.Point3f;

public class IsoLineNode extends Shape3D {

	private static final float ZERO_VALUE=-20;
	private static final float DEFAULT_RANGE=8;

	public IsoLineNode(Vector v_point,Vector v_value,Vector v_vertex_num, FileItem fitem,
			SectionAssignValue sav, boolean epsilon_flag,Point3f average_point) {

		// カラーマッピング
		ColorMap cmap=null;
		boolean linear_flag=false;
		if(fitem.type==0 || fitem.type==8){
			cmap=new ColorMap(sav.getMin(), sav.getMax(), 1, 2);
		}else if(fitem.type==2 || fitem.type==12){

			if(sav.getValueType()==1) {
				cmap=new ColorMap(sav.getMin(), sav.getMax(), 1, 2);
			}
			else{
				cmap=new ColorMap(sav.getMin(), sav.getMax(), epsilon_flag);
				linear_flag=true;
			}
		}else if(fitem.type==10 || fitem.type==3 || fitem.type==14){
			cmap=new ColorMap(sav.getMin(), sav.getMax(), 1, 2);
		}
		else if(fitem.type==1 || fitem.type==9){
			cmap=new ColorMap(sav.getMin(), sav.getMax(), 0);
			linear_flag=true;
		}


		float range=0;//for log scale
		float range_plus=0; float range_minus=0;
		float isoline_value[]=null;
		int isoline_nc=sav.getLineNum();

		float min_value=cmap.getMinValue();
		float max_value=cmap.getMaxValue();

		if(!linear_flag){

			// A zero bound has no logarithm, so a zero minimum becomes 1 and a zero maximum
			// becomes 1 or -1, following the minimum's sign.
			if(min_value==0.0) min_value=1;
			if(max_value==0) {
				if(min_value < 0) max_value=-1;
				else max_value=1;

			}
			float min_value_log,max_value_log;
			if(min_value<0) min_value_log=(float)MathFunc.log10(-1*min_value);
			else min_value_log=(float)MathFunc.log10(min_value);
			if(max_value<0) max_value_log=(float)MathFunc.log10(-1*max_value);
			else max_value_log=(float)MathFunc.log10(max_value);

			// When the range spans zero, each side runs from its bound down to magnitude
			// 10^-DEFAULT_RANGE, so these count the decades on each side; min -100 and max 1000
			// give 10 and 11.
			if(min_value<0 && max_value > 0){
				range_plus=DEFAULT_RANGE+min_value_log ;
				range_minus=DEFAULT_RANGE+max_value_log;

			}else if(min_value<0 && max_value < 0){
				range=Math.abs(max_value_log - min_value_log);

			}else{
				range=Math.abs(max_value_log - min_value_log);

			}


			if(isoline_nc > 1){

				isoline_value=new float[isoline_nc];
				if(min_value<0 && max_value > 0){

					// With 5 lines and min -100, max 1000, the levels are -100, -0.001, 0 at the
					// middle index, about 0.0032, then 1000.
					for(int i=0;i< isoline_nc ;i++){

						if(i == (isoline_nc)/2 ){
							isoline_value[i]=0;
						}else if(i <(isoline_nc)/2){
							isoline_value[i]=-1*(float)Math.pow(10,min_value_log - (range_plus/((isoline_nc-1)/2.0))*i);
						}else{
							isoline_value[i]=(float)Math.pow(10, (range_minus/(double)(isoline_nc-1-(isoline_nc)/2))*(i-(isoline_nc)/2) - DEFAULT_RANGE) ;
						}
					}

				}else if(min_value<0 && max_value<0){

					// Min -1000, max -1 and 4 lines give logs 3 and 0, one decade per step, and
					// levels -1000, -100, -10, -1.
					float range_per_count=range/(isoline_nc-1);
					for(int i=0;i<isoline_nc;i++){
						isoline_value[i]=-1*(float)Math.pow(10,min_value_log - range_per_count*i);
					}

				}else{
					// Min 1, max 1000 and 4 lines give 1, 10, 100, 1000.
					float range_per_count=range/(isoline_nc-1);
					for(int i=0;i<isoline_nc;i++){
						isoline_value[i]=(float)Math.pow(10,min_value_log + range_per_count*i);
					}
				}

			}else {
				isoline_nc=1;
				isoline_value=new float[isoline_nc];
				isoline_value[0]=min_value;
			}
		}else{
			// The guard keeps a single line from dividing by zero; min 0, max 10 and 5 lines give
			// 0, 2.5, 5, 7.5, 10.
			float range_per_count=(isoline_nc > 1) ? (max_value - min_value)/(isoline_nc-1) : 0;

			isoline_value=new float[isoline_nc];

			for(int i=0;i<isoline_nc;i++){
				isoline_value[i]=min_value+range_per_count*i;

			}

		}


		Vector v_check_point=new Vector();
		Vector v_to_lineArray=new Vector();
		// check_point_size[i] counts the segments found for level i, and v_check_point stores them
		// in the same level order.
		int check_point_size[]=new int[isoline_nc];
		int total_points=0;
		float tempo_value[]=new float[10];
		Point3f tempo_point[]=new Point3f[10];
		Point3f new_points[] =null;

		for(int i=0;i<isoline_nc;i++){

			int index=0;

			for(int j=0;j<v_vertex_num.size();j++){

				int vertex_count=((Integer)v_vertex_num.get(j)).intValue();
				// Copies one fan's points and values so that fan-local indices start at 0; index
				// marks where the fan begins in v_point.
				for(int k=0;k<vertex_count;k++) {
					tempo_point[k]=(Point3f)v_point.get(k+index);
					tempo_value[k]=((Float)v_value.get(k+index)).floatValue();
				}
				// A fan of n vertices has n-2 triangles, each using vertex 0 as its hub.
				for(int k=0;k<vertex_count -2;k++){
					new_points=checkCrosspoint(tempo_point,tempo_value, k, isoline_value[i] ,linear_flag);

					if(new_points!=null){
						v_check_point.add(new_points);
						check_point_size[i]++;
						total_points+=new_points.length;

					}
				}
				index+=vertex_count;

			}

		}

		// no isoline to draw
		if(v_check_point.size()==0) {
			return;

		}

		LineArray array = new LineArray(total_points, LineArray.COORDINATES
				| LineArray.COLOR_3  );

		float color[];
		int index=0;
		int index_row=0;
		for(int i=0;i<isoline_nc;i++){
			color=cmap.getRgb(isoline_value[i]);
			for(int j=0;j<check_point_size[i];j++){
				Point3f point_array[]=(Point3f[])v_check_point.get(j+index_row);

				for(int k=0;k<point_array.length;k++){
					// These points are new objects built in checkCrosspoint, so shifting them
					// leaves v_point unchanged.
					point_array[k].sub(average_point);

					array.setCoordinate(index, point_array[k]);
					array.setColor(index,color);
					index++;
				}

			}

			// Moves past this level's segments so the next level reads its own entries.
			index_row+=check_point_size[i];

		}

		setGeometry(array);
		setPickable(false);

	}


	//ISO ラインのX，Y，Zを取得する
	private Point3f[] checkCrosspoint(Point3f point[],float value[],int index, float s ,boolean linear_flag){

		// Returns the two points where level s crosses fan triangle (0, index+1, index+2), or null
		// when fewer than two edges report a crossing.
		float array[]=new float[3];
		float array_value[]={value[0],value[index+1],value[index+2] };
		Point3f point_arr[] = { point[0],point[index+1],point[index+2]};
		int linemap[][]={{0,1},{1,2},{2,0}};

		float p0[] = new float[3] ;
		float p1[] = new float[3] ;
		Vector typepoint = new Vector();

		if(!linear_flag){
			for(int j=0; j<linemap.length; j++){
				// In log mode, an edge with a zero value at either end is not tested.
				if(array_value[linemap[j][0]] == 0) continue;
				if(array_value[linemap[j][1]] == 0) continue;
				point_arr[linemap[j][0]].get(p0);
				point_arr[linemap[j][1]].get(p1);

				int cp = CrossPoint.get(array_value[linemap[j][0]], array_value[linemap[j][1]], s, p0, p1, array) ;
				if(cp != 0 ){
					typepoint.add(array);
					if(typepoint.size()==2){
						break;
					}else{
						// A fresh buffer is needed after each hit, because typepoint keeps a
						// reference to the array and does not copy it.
						array=new float[3];
					}
				}
			}
		}else {

			for(int j=0; j<linemap.length; j++){
				point_arr[linemap[j][0]].get(p0);
				point_arr[linemap[j][1]].get(p1);

				int cp = CrossPointLinear.get(array_value[linemap[j][0]], array_value[linemap[j][1]], s, p0, p1, array) ;
				if(cp != 0 ){
					typepoint.add(array);
					if(typepoint.size()==2){
						break;
					}else{
						array=new float[3];
					}
				}
			}
		}
		Point3f new_points[]=null;
		if(typepoint.size()==2) {

			new_points = new Point3f[typepoint.size()];
			for(int j=0;j<typepoint.size();j++){
				new_points[j]=new Point3f((float[])typepoint.get(j));
			}
		}
		return new_points;

	}

}
