package net.jalnero.smgt.common.util;

import java.util.Timer;

/**
 * It contains the data for a single file that is being watched for changes.
 * <p/>
 *
 */
public class FileWatcherDataObject {
    /**
     * Name of the file to be watched.
     */
    private String strTheFileName;
    /**
     * Number of other events that have asked for notification about modifications to this file.
     */
    private int nReferenceCount;
    /**
     * The timer associated with the file.
     */
    private Timer theFileTimer;

    public String getFileName() {
        return strTheFileName;
    }

    public int getReferenceCount() {
        return nReferenceCount;
    }

    public Timer getFileTimer() {
        return theFileTimer;
    }

    /**
     * Increments the file reference counter.
     */
    public synchronized void incrementReferenceCount() {
        // Updates are synchronized on this object, so concurrent increments and decrements are not
        // lost.
        nReferenceCount++;
    }

    /**
     * Decrements the file reference counter.
     */
    public synchronized void decrementReferenceCount() {
        // There is no lower bound; the count can go below zero.
        nReferenceCount--;
    }

    /**
     * Uses the hashCode() from the file name and
     * returns it.
     */
    public int hashCode() {
        // Two objects with the same file name hash alike. A null file name throws
        // NullPointerException.
        return strTheFileName.hashCode();
    }

    /**
     * Private init method.
     */
    private final void initFields() {
        // These defaults are overwritten by the constructor right after this call.
        strTheFileName = null;
        nReferenceCount = 0;
        theFileTimer = null;
    }

    /**
     * Ctor for an object that is associated with files to be monitored.
     *
     * @param strTheFileName  The name of the file that is being watched for changes.
     * @param nReferenceCount The number of watchers that need to know that the file has been modified.
     * @param fileTimer       The timer associated with the file.
     */
    public FileWatcherDataObject(String strTheFileName, int nReferenceCount, Timer fileTimer) {
        // Clear all
        initFields();

        // Set all
        this.strTheFileName = strTheFileName;
        // The starting count is taken as given, with no range check.
        this.nReferenceCount = nReferenceCount;
        theFileTimer = fileTimer;
    }

}
