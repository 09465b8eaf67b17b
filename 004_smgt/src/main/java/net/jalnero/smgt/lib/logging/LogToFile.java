package net.jalnero.smgt.lib.logging;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

// LogToFile extends LogToStream, to log messages to a file.

// If the file size exceeds maxFileSize kilobytes, it gets renamed to altFileName,
// and a new one is created. maxFileSize = 0 disables the size check.

// If (error != false), messages are dropped and droppedEvents increased;
// at most every 5 seconds reopenLog() is tried so logging can continue.

public class LogToFile extends LogToStream implements LogRotate, Closeable {

    String
	fileName,
	altFileName;
    File
	logFile;
    long
	maxFileSize;
    int
	altCount;
    // timed retry for reopening log
    long
	lastErrorReopen;

    // LogEventListener implementation
    public void logEvent(LogEvent msg) {
	if (error) {
	    long timestamp = System.currentTimeMillis();
	    // Retries at most once per 5000 ms. The time is stored before trying, so a failed reopen
	    // also waits.
	    if (timestamp - lastErrorReopen > 5000) {
		try {
		    // this one takes some time - don't retry too often.
		    lastErrorReopen = timestamp;
		    reopenLog();
		} catch (IOException e) {
		    System.err.println("Can't reopen logfile \"" + fileName + "\" after error: " + e.getMessage());
		}
		// note: if reopenLog succeeds, it clears the error flag
	    }
	}
	// Delivery goes through LogToStream, which drops and counts the event while the error flag is
	// still set.
	super.logEvent(msg);
	if (logFile != null && maxFileSize != 0) {
	    synchronized (this) {
		// Whole kilobytes, rounded down. With a maximum of 100, rotation starts once the file
		// reaches 103424 bytes (101 KB).
		long actSize = logFile.length() / 1024;
		if (actSize > maxFileSize) {
		    altCount++;
		    // This notice is written to the old file before it is renamed.
		    out.println(">>>> file size limit exeeded [max = " + maxFileSize + " KB; act = " + actSize + " KB] / " + altCount + ". rotation");
		    out.flush();
		    try {
			rotateLog();
		    } catch (IOException e) {
			System.out.println("Can't rotate file \"" + fileName + '"' + e.getMessage());
		    }
		}
	    }
	}
    }

    // rotateLog implementation
    public synchronized void rotateLog() throws IOException {
	// Without an alternate name, rotation does nothing.
	if (altFileName != null) {
	    out.close();
	    File altFile = new File(altFileName);
	    logFile.renameTo(altFile);
	    // blindly assume we've renamed the file; re-open new log
	    out = new PrintWriter(new FileWriter(fileName, true));
	    logFile = new File(fileName);
	    error = false;
	}
    }

    /**
     * Opens fileName again in append mode. Existing content is kept, and a file moved away is
     * replaced by a new one.
     */
    public synchronized void reopenLog() throws IOException {
	out.close();
	// re-open, but preserve old file
	out = new PrintWriter(new FileWriter(fileName, true));
	logFile = new File(fileName);
	error = false;
    }

    public synchronized void close() {
	out.close();
    }

    private final void initFields() {
	fileName = null;
	altFileName = null;
	logFile = null;
	maxFileSize = 0;
	altCount = 0;
	lastErrorReopen = 0;
    }

    public LogToFile(String fileName) throws IOException {
	this(fileName, "");
    }

    public LogToFile(String fileName, String altFileName) throws IOException {
        this(fileName, altFileName, 0);
    }

    public LogToFile(String fileName, String altFileName, long maxFileSize) throws IOException {
        // Opened in append mode, so an existing log is continued.
        super(new FileOutputStream(fileName, true));
	initFields();
	this.fileName = fileName;
	this.altFileName = altFileName;
	this.logFile = new File(fileName);
	this.maxFileSize = maxFileSize;
    }

}
