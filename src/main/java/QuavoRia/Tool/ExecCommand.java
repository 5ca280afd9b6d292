/*
 * Runs an external program through Runtime.exec and, when asked to wait, prints each line of its
 * standard output and standard error with a zero-based index. While waiting, one stream is drained
 * on a helper thread made by drain and the other is read on the calling thread, so the child is
 * not left blocked on a full pipe. The helper thread is joined before its buffer is printed. A
 * start failure, or any exception while reading or waiting, returns false; otherwise the result is
 * true, including when not waiting.
 */
package QuavoRia.Tool;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**執行外部程式的類別
*（可等外部程式的執行完成）
*/

public class ExecCommand {

    //輸出結果變成 Vector物件
	private  static Vector StreamToVector(InputStream os) throws Exception {
		// Reads until the stream ends, which for a process stream means blocking until the child
		// closes it.
		Vector v=new Vector();

		BufferedReader in = new BufferedReader(new InputStreamReader(os));
		String input;

		while((input = in.readLine()) != null){
	        v.add(input);

		}
		return v;
	}

	// Reads a stream to its end on a separate thread, collecting its lines into v.
	private static Thread drain(final InputStream os, final Vector v) {
		Thread t = new Thread() {
			public void run() {
				try {
					// Lines are handed over only after the whole stream has been read, so if
					// reading fails nothing is added to v.
					v.addAll(StreamToVector(os));
				} catch (Exception e) {
				}
			}
		};
		t.start();
		return t;
	}
	/**執行指令
	*@arg cmdarray[] 指令陣列 , wait true=執行完畢才 return , false=執行後馬上 return
	*/
	public static boolean exec(String[] cmdarray,boolean wait) {
	int i;
        Vector out;
        Vector err;
        String ss;

	Runtime r = Runtime.getRuntime();
        Process process = null;
		try {
		     process =  r.exec(cmdarray);
		} catch (Exception e) {
		     System.out.println("exec error "+e.getMessage() );
	     	      return false;
		};

	    if (wait) {
		try {
		Vector errBuf=new Vector();
		Thread errReader=drain(process.getErrorStream(),errBuf);

	        // Standard output is read here while errReader drains standard error at the same time.
	        out= StreamToVector(process.getInputStream());
		process.waitFor();
		for (i=0;i<out.size();i++) {
		  ss=(String) out.elementAt(i);
		  System.out.println(i+"\t"+ss);
		}

		// Joining first guarantees errBuf holds every error line before it is printed.
		errReader.join();
		err=errBuf;

		for (i=0;i<err.size();i++) {
		  ss=(String) err.elementAt(i);
		  System.out.println(i+"\t"+ss);
		}

		}catch(Exception e) {
			System.out.println("interrupted!!!");
		     	return false;
		};

	    }
	    return true;
	}


	//執行指令字串 (先印出 error stream,再印出 output stream)
	public static boolean exec(String command,boolean wait) {
	int i;
        Vector out,err;
        String ss;

	Runtime r = Runtime.getRuntime();
        Process process = null;
		try {
		     process =  r.exec(command);
		} catch (Exception e) {
		     System.out.println("exec error "+e.getMessage() );
	     	      return false;
		};
	    if (wait) {
		try {
		Vector outBuf=new Vector();
		Thread outReader=drain(process.getInputStream(),outBuf);
		// This form swaps roles: standard error is read here and printed first, and standard
		// output comes from the helper thread.
		err=StreamToVector(process.getErrorStream());
		process.waitFor();
		outReader.join();
			for (i=0;i<err.size();i++) {
			ss=(String) err.elementAt(i);
		  	System.out.println(i+"\t"+ss);
			}
	        out=outBuf;
			for (i=0;i<out.size();i++) {
		  		ss=(String) out.elementAt(i);
		  		System.out.println(i+"\t"+ss);
			}
		}catch(Exception e) {
			System.out.println("interrupted!!!");
		     	return false;
		};
	    }
	    return true;
	}



//for test
	public static void main(String args[]) {
		exec(args[0],true);
	}
}
