/*
 * Deletes session store files on a background daemon thread: schedule queues a file and wakes the
 * thread, which waits out a retry delay and then tries to delete every queued file. Files whose
 * delete returns false or throws stay queued and are tried again on the next pass, so the thread
 * keeps looping while the set is non-empty. The set is guarded by this object's monitor, which
 * schedule, isScheduled and run all share.
 */
package net.jalnero.smgt.sae.sessionStore;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import net.jalnero.smgt.lib.logging.LogWriter;

class FileDeleter extends Thread {
    /**
     * Pause before each pass: 15 * 1000 gives 15000 ms, but a notify from schedule ends the wait
     * early.
     */
    private static long RETRY_DELAY_MS = 15 * 1000;
    
    private static LogWriter errorLog = LogWriter.getLogWriter("FileDeleter", (byte) 50);
    private static LogWriter debugLog = LogWriter.getLogWriter("FileDeleter", (byte) 20);
    private static LogWriter traceLog = LogWriter.getLogWriter("FileDeleter", (byte) 10);
    
    /**
     * Ordered by getSequence, so two files with the same sequence count as one entry and a second
     * schedule of that sequence is ignored.
     */
    private Set pendingDeletes;
    
    synchronized void schedule(SessionStoreFile diskRefFile) {
        if(isScheduled(diskRefFile)) return;
        pendingDeletes.add(diskRefFile);
        if(traceLog.isActive())
            traceLog.println("Added deletion task for file " + diskRefFile.getSequence());
        notify();
    }
    
    synchronized boolean isScheduled(SessionStoreFile diskRefFile) {
        return pendingDeletes.contains(diskRefFile);
    }
    
    public void run() {
        synchronized(this) {
            while(true) {
                while(pendingDeletes.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                
                try {
                    // wait releases the monitor, so schedule can still add files during the delay.
                    wait(RETRY_DELAY_MS);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                
                Iterator it = pendingDeletes.iterator();
                while(it.hasNext()) {
                    try {
                        SessionStoreFile file = (SessionStoreFile) it.next();
                    
                        boolean deleted = file.delete();
                    
                        if(deleted)
                            it.remove();
                        else {
                            if(traceLog.isActive()) traceLog.println("Failed to delete SSFile " + file.getSequence());
                        }
                    } catch(Throwable trbl) {
                        errorLog.println("File deletion failed: " + trbl);
                        trbl.printStackTrace();
                    }
                }
            }
        }
    }
    
    private final void reset() {
        pendingDeletes = new TreeSet(new Comparator() {
            public final int compare(Object o1, Object o2) {
                SessionStoreFile file1 = (SessionStoreFile) o1;
                SessionStoreFile file2 = (SessionStoreFile) o2;
                return file1.getSequence() - file2.getSequence();
            }
        });
    }
    
    FileDeleter() {
        super(SessionStoreFactory.threadGroup, "FileDeleter");
        // The set must exist before start, since run reads it at once.
        reset();
        setDaemon(true);
        start();
    }
}
