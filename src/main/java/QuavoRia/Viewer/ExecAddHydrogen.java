/*
 * Runs the hydrogen-adding script `goAddH` in a visible terminal as a background task, removes the
 * script if it succeeded, and then has the viewer reload the result or log a failure.
 */
package QuavoRia.Viewer;

import QuavoRia.Tool.ExecCommand;

public class ExecAddHydrogen implements Runnable{
	private QuavoRiaViewer viewer;

	ExecAddHydrogen(QuavoRiaViewer viewer){
		this.viewer=viewer;
	}

	public void run(){
		boolean statusOk;
		if (System.getProperty("os.name").indexOf("Windows")!=-1){
			// Windows
			statusOk=ExecCommand.exec(new String[] {"cmd","/c","start","/wait","cmd","/c","goAddH.bat"},true);
			if (statusOk) ExecCommand.exec(new String[] {"cmd","/c","del","goAddH.bat"},true);
		} else {
			// Linux and Unix
			statusOk=ExecCommand.exec(new String[] {"xterm","-sl","1000","-e","./goAddH"},true);
			if (statusOk) ExecCommand.exec(new String[] {"/bin/rm","-f","goAddH"},true);
		}
		if (statusOk) {
			viewer.replaceAddHydrogenFile();
		} else {
			viewer.addMessageln("reduce failed!!");
		}
	}
}
