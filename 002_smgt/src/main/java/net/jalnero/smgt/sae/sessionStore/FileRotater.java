package net.jalnero.smgt.sae.sessionStore;

import java.util.LinkedList;
import java.util.List;

import net.jalnero.smgt.lib.logging.LogWriter;

/** Background thread that rotates the files of queued {@link SessionFiles}
 * instances, one at a time.
 *
 */
class FileRotater extends Thread {

  // <Class>
  private static LogWriter errorLog, warnLog, debugLog;
  // </Class>

  // <inst>

  /** Sets of files queued for rotation.
   *
   */
  private List pending;
  
  /** The set of files currently being rotated, so that it is not queued
   * again meanwhile.
   */
  private SessionFiles current;

  // </inst>
  

  //**** interface to implement

  synchronized void enqueue(SessionFiles files) {
    // The files being rotated or already queued are not queued again. current is compared by
    // identity, the queue by equals.
    if (files == current || pending.contains(files)) return;
    this.pending.add(files);
    // Wakes the rotation loop if it is waiting on an empty queue.
    notify();
  }


  synchronized void remove(SessionFiles files) {
    this.pending.remove(files);
  }
  

  public void run() {

    while (true) {
      try {

        synchronized (this) {
          while (pending.isEmpty()) { 
            try { wait(); } catch (InterruptedException e) { e.printStackTrace(); }
          }
          // Set under the lock, so enqueue sees these files as current from the moment they leave
          // the queue.
          current = (SessionFiles)pending.remove(0);
        }

        // Rotation runs outside the lock, so enqueue and remove do not wait on it.
        current.rotateFiles();

      } catch (Throwable e) {
        errorLog.println("File rotation failed: "+e);
        e.printStackTrace();
      } finally {
        synchronized (this) { current = null; }
      }
    }

  }


  //**** init

  private final void initState() {
    pending = new LinkedList();
  }

  FileRotater() {
    super(SessionStoreFactory.threadGroup, "FileRotater");
    initState();
    setDaemon(true);
    start();
  }


  //**** class inits

  static {
    errorLog = LogWriter.getLogWriter("FileRotater", (byte) 50);
    warnLog = LogWriter.getLogWriter("FileRotater", (byte) 20);
    debugLog = LogWriter.getLogWriter("FileRotater", (byte) 10);
  }
  
}
