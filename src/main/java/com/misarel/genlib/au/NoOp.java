/*
 * Background thread that loops until stopNow sets the volatile flag: each pass sleeps the interval
 * (default 60000 ms), then calls noop on the shared FtpClient, so one more call can follow a stop.
 */
package com.misarel.genlib.au;

public class NoOp extends Thread {

    private FtpClient ftp;
    private long time = 60000;
    private volatile boolean stopped = false;

    public NoOp(FtpClient f) {
	ftp = f;
    }

    public NoOp(FtpClient f, long t) {
	ftp = f;
	time = t;
    }
    
    public void run() {
	while(!stopped) {
	    tryToSleep();
	    ftp.noop();
	}
    }
    
    public void stopNow() {
	stopped=true;
    }

    /**
     * Any exception is swallowed, so interrupting the thread ends the current wait early and noop
     * runs at once.
     */
    private void tryToSleep() {
	try{
	    sleep(time);
	} catch(Exception e){}
    }


}
