/*
 * Runs the side-chain script `goAddS` in a visible terminal as a background task, deletes the
 * script after success, and then lets the viewer reload the modified structure or prints a failure
 * message.
 */
package QuavoRia.Viewer;

import QuavoRia.Tool.ExecCommand;

public class ExecAddSideChain implements Runnable{
    private QuavoRiaViewer viewer;

    ExecAddSideChain(QuavoRiaViewer viewer){
	this.viewer=viewer;
    }

    public void run(){
	boolean statusOk;
	if (System.getProperty("os.name").indexOf("Windows")!=-1){
	    // Windows
	    statusOk=ExecCommand.exec(new String[] {"cmd","/c","start","/wait","cmd","/c","goAddS.bat"},true);
	    if (statusOk) ExecCommand.exec(new String[] {"cmd","/c","del","goAddS.bat"},true);
	} else {
	    // Linux and Unix
	    statusOk=ExecCommand.exec(new String[] {"xterm","-sl","1000","-e","./goAddS"},true);
	    if (statusOk) ExecCommand.exec(new String[] {"/bin/rm","-f","goAddS"},true);
	}
	if (statusOk) {
		viewer.replaceAddSideChainFile();
	} else {
	    viewer.addMessageln("add side chain failed!!");
	}
    }
}
