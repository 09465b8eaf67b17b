package net.jalnero.smgt.sae.accounting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * This is the class to write Accounting record to an accounting file.
 *
 */
public class AccountingFileWriter implements Runnable {
    /**
     * Labels for log printing.
     */
    private static LogWriter debugLog = LogWriter.getLogWriter("AccountingFilePeer", (byte) 10);
    /**
     * Labels for log printing.
     */
    private static LogWriter infoLog = LogWriter.getLogWriter("AccountingFilePeer", (byte) 20);
    /**
     * Labels for log printing.
     */
    private static LogWriter errorLog = LogWriter.getLogWriter("AccountingFilePeer", (byte) 50);

    /**
     * Default time unit - one day in miliseconds.
     */
    static final long dayMillis = 1000l * 60l * 60l * 24l;

    /**
     * File name suffix of 15 characters; parseLogTimestamp reads the same layout back.
     */
    static final SimpleDateFormat fileNameFormat = 
          new SimpleDateFormat("yyyyMMdd'-'HHmmss");

    // FIFO FQ
    private LinkedList pendingRecords;

    private File logFile;

    /**
     * Milliseconds; the constructor never leaves it zero.
     */
    private long rotationInterval;

    private long nextRotationIn;

    private String logFileBase;

    /**
     * Rotation is due once now minus lastCheckTime reaches nextRotationIn; both are reset by
     * startLog and rotateLog.
     */
    private long lastCheckTime;

    private PrintWriter writer;

    private String header;
    
    private String unused;
    
    private boolean opened;

    private boolean failed;

    private boolean stopped;
    

    /**
     * Start a new accounting log in the "var" directory.
     * <p>
     * First, create a log file. If a log with the same name already exists and
     * its header matches the ours, we continue writing to that old log.
     * Otherwise, create a new file and put the header at the top of this new
     * file.
     * 
     * @throws IOException
     */
    private final void startLog() throws IOException {
        // The mkdir result is ignored; the scan below uses the parent of logFileBase, not this
        // directory.
        File dir = new File("var/acct");       
        dir.mkdir();
        lastCheckTime = System.currentTimeMillis();
        // Example: a one-day interval at 10:00 gives the next midnight, so nextRotationIn is 14
        // hours.
        long rotationTime = nextRotationTime(rotationInterval, lastCheckTime);
        nextRotationIn = rotationTime - lastCheckTime;
        File newest = null;
        File f = new File(logFileBase);
        String fileName = f.getName();
        try 
        {
          f = f.getParentFile();
          if (f.isDirectory())
          {
              // Find the latest log, if any
              String[] files = f.list();
              // Only files stamped at or after the start of the current period qualify; the limit
              // starts as the time elapsed since that start.
              long timeFromNewest =lastCheckTime - (rotationTime - rotationInterval);
              for (int i = 0; i < files.length; i++)
              {
                  File f1 = new File(f.getPath() + '/' + files[i]);
                  if (f1.isDirectory()) continue;
                  // The name must begin with the base name, and the rest must parse as a
                  // timestamp.
                  if (files[i].indexOf(fileName) != 0) continue;
                  long timestamp = parseLogTimestamp(files[i].substring(fileName.length()));
                  if (timestamp == -1) continue;
                  // Keeps the smallest distance from now, which is the newest timestamp in the
                  // current period.
                  if (lastCheckTime - timestamp > timeFromNewest) continue;
                  newest = f1;
                  timeFromNewest = lastCheckTime - timestamp;
                  // An exact match cannot be beaten, so scanning stops.
                  if (timeFromNewest == 0) break;
                  // A future timestamp drops any candidate found so far, and a new file is
                  // created.
                  if (timeFromNewest < 0)
                  {
                      this.errorLog.println("While trying to find the latest "
                            + "accounting log file, found one " + f1.getName()
                            + " with future timestamp! SSP will create an new "
                            + "accounting file anyway.");
                      newest = null;
                      break;
                  }
              }
              if ((newest != null) && newest.canRead())
              {
                  BufferedReader r = new BufferedReader(new FileReader(newest));
                  String line = r.readLine();
                  r.close();
                  // A file is reused only when its first line equals the header exactly.
                  if ((line != null) && line.equals(header))
                  {
                      // The old log is of the same kind as ours, so we may
                      // continue to write to it
                      this.logFile = newest;
                      this.infoLog.println("Will continue log into old log file: "
                            + newest.getPath());
                  }
              }
          }
        }
        catch (Exception e)
        {
            // Any scan failure, such as a base name with no directory giving a null parent, ends
            // up here, and a new file name is used.
            this.infoLog.println("While trying to find the latest accounting "
                  + "log file: " + e.getMessage());
        }
        if (this.logFile == null)
        {
            // The name is the base plus the start of the current period; if that is the file found
            // above under another header, the start time of this log names a new one.
            synchronized (fileNameFormat) {
                logFile = new File(logFileBase
                      + this.fileNameFormat.format(new Date(rotationTime
                            - rotationInterval)));
                if (logFile.equals(newest))
                    logFile = new File(logFileBase + fileNameFormat.format(new Date(lastCheckTime)));
            }
        }
        // The header is written only when this call created the file.
        boolean seedLog = logFile.createNewFile();
        // Open log for writing
        writer = new PrintWriter(new FileWriter(logFile.getPath(), true));
        if (seedLog) {
            writer.println(header);
            writer.flush();
        }
        // The writer thread starts with the first record, not in the constructor.
        Thread thread = new Thread(this);
        thread.setName("AccountingFilePeer");
        thread.start();
        opened = true;
    }

    /**
     * Write one record to the log file.
     * 
     * @param record String containing the accounting record to write.
     */
    public void writeRecord(String record) {
        // The first record opens the log on the caller's thread; later records are only queued for
        // the writer thread.
        synchronized (this) {
            if (!opened) {
                try {
                    startLog();
                    failed = false;
                } catch (IOException e) {
                    // Couldn't create log file
                    errorLog.println("Failed to log accounting record to accounting log file "
                                    + logFileBase);
                    failed = true;
                    return;
                }
            }
        }
        if (failed) return;
        synchronized (pendingRecords) {
            pendingRecords.addLast(record);
            pendingRecords.notifyAll();
        }
    }

    /**
     * Rotate the log file. First, create the name of the new log file a fresh
     * starting timestamp. Then, open the new one and close the old file.
     * 
     * @throws IOException
     */
    private final void rotateLog() throws IOException {
        lastCheckTime = System.currentTimeMillis();
        long rotationTime = nextRotationTime(rotationInterval, lastCheckTime);
        nextRotationIn = rotationTime - lastCheckTime;
        Date d = new Date(lastCheckTime);
        infoLog.println("Log terminated at " + d.toString()
                + ", will switch to new log file.");
        File newLogFile;
        synchronized (fileNameFormat) {
            newLogFile = new File(logFileBase
                    + fileNameFormat.format(new Date(rotationTime - rotationInterval)));
        }
        newLogFile.createNewFile();
        // Open new log for writing
        PrintWriter newWriter = new PrintWriter(new FileWriter(newLogFile.getPath(), true));
        writer.close();
        writer = newWriter;
        // The header is always written, even if the new file already existed.
        writer.println(header);
        writer.flush();
    }

    public void run() {
        String record;
        while (!stopped) {
            // Rotation is checked before waiting and again after taking a record, since the wait
            // may span a period boundary.
            if ((System.currentTimeMillis() - lastCheckTime) >= nextRotationIn) {
                try {
                    rotateLog();
                } catch (java.io.IOException e) {
                    errorLog.println("can't rotate the accounting log file.");
                }
            }
            record = null;
            synchronized (pendingRecords) {                
                
                // The loop guards against spurious wakeups; an interrupt is logged and waiting
                // resumes.
                while (pendingRecords.size() == 0 && !stopped) {
                    try {
                        pendingRecords.wait();
                    } catch (InterruptedException e) {
                        errorLog.println("exception: " + e);
                    }
                }
                // Woken up by shutdown with nothing left to write
                if (pendingRecords.size() == 0) break;
                record = (String)pendingRecords.removeFirst();
            }
            // Ensure that we didn't cross period boundary.
            // If so, do a rotateLog()
            if ((System.currentTimeMillis() - lastCheckTime) >= nextRotationIn) {
                try {
                    rotateLog();
                } catch (java.io.IOException e) {
                    errorLog.println("can't rotate the accounting log file.");
                }
            }
            writer.println(record);
            writer.flush();
        }
        // When we are garbaged, the queue may not be empty.
        synchronized (pendingRecords) {
            // After stop, records still queued are written under the lock so none are lost; the
            // writer is then closed.
            int i = pendingRecords.size();
            while (pendingRecords.size() > 0)
                writer
                        .println((String)pendingRecords.removeFirst());
            writer.flush();
            writer.close();
            if (this.debugLog.isActive()) {
                debugLog.println("Finished printing accounting file with " + i
                        + " records before it was garbaged.");
            }
        }
    }

    /**
     * Expects the fileNameFormat layout: yyyyMMdd, one character at index 8 that is not checked,
     * then HHmmss; anything after 15 characters is ignored. A short string or parse failure
     * returns -1. A lenient Calendar rolls out-of-range fields over instead of failing.
     */
    private final long parseLogTimestamp(String timestamp) {
        if ((timestamp == null) || (timestamp.length() == 0))
            return -1;
        Calendar cal = null;
        try {
             
            int i = 0;
            int components[] = new int[6];;
            components[i++] = new Integer(timestamp.substring(0,4)).intValue(); //year
            // Calendar months are zero-based.
            components[i++] = new Integer(timestamp.substring(4,6)).intValue() - 1; //month. Subtract arbitrary 1
            components[i++] = new Integer(timestamp.substring(6,8)).intValue(); //day. No arbitrary 1
            components[i++] = new Integer(timestamp.substring(9,11)).intValue(); //hr.
            components[i++] = new Integer(timestamp.substring(11,13)).intValue(); //min
            components[i++] = new Integer(timestamp.substring(13,15)).intValue(); //sec
            cal = Calendar.getInstance();
            cal.set(components[0], components[1], components[2], components[3], components[4], components[5]);
        } catch (Exception e) {
            return -1;
        }
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime().getTime();
    }

    // First rotation boundary after now, counted in steps of timeWindow from local midnight
    private final static long nextRotationTime(long timeWindow, long now) {
        Date d = new Date(now);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long timestamp = cal.getTime().getTime() + timeWindow;
        // Example: a six-hour window at 13:00 steps 06:00 and 12:00, then returns 18:00. A
        // boundary equal to now is skipped. timeWindow must be positive or this loop never ends.
        while (timestamp - now <= 0) {
            timestamp += timeWindow;
        }
        return timestamp;
    }

    /**
     * Shut down the accounting file writer.
     */
    public void shutdown() {
        stopped = true;
        synchronized (pendingRecords) {
            // Wakes the run loop so it can drain the queue and exit.
            pendingRecords.notifyAll();
        }
    }

    private final void initialize() {
        this.pendingRecords = new LinkedList();
        this.logFile = null;
        this.rotationInterval = 0;
        this.nextRotationIn = 0;
        this.lastCheckTime = 0;
        this.header = null;
        this.unused = null;
        this.opened = false;
        this.failed = false;
        this.stopped = false;
    }
    
    /**
     * Construct an accounting file writer.
     * 
     * @param logName Log file name, without extension.
     * @param rotationInterval Rotation interval in seconds; 0 selects one day.
     * @param header String of the header for this accounting log file.
     */
    public AccountingFileWriter(
          String logName, long rotationInterval, String header) {
        super();
        initialize();
        this.logFileBase = logName;
        if (rotationInterval != 0) {
            // The interval is given in seconds. We need to convert it to milisecond.
            this.rotationInterval = rotationInterval * 1000L;
        } else {
            // create file every day by default.
            this.rotationInterval = dayMillis;
            this.debugLog.println("Interval is set to the default value: " + dayMillis + " miliseconds");
        }
        this.header = header;        
    }
}
