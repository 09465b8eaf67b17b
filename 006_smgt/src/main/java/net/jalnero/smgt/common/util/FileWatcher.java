package net.jalnero.smgt.common.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.TimerTask;

/**
 * This class is an abstract base class to be extended by any class implementing an observer on
 * a file. A file watcher detects changes operating on an URI (Locator).
 * <p/>
 *
 */
public abstract class FileWatcher extends TimerTask {
    /**
     * The URI to watch
     */
    private URI theURI;
    /**
     * The preceding last modification time stamp.
     */
    private long lastModificationTimeStamp;

    private File theFile;

    /**
     * Getter for the locator that identifies the watched file.
     */
    public URI getURI() {
        return theURI;
    }

    /**
     * Implementation of an alarm callback. Calls changeNotification
     * when the modification time stamp of the file has changed.
     */
    public final void run() {
        if (theFile == null) {
            return;
        }
        // Is the file modified?
        long localTimeStamp = theFile.lastModified();

        // Just compare to the preceding modification timestamp
        if (lastModificationTimeStamp != localTimeStamp) {
            // It's altered
            lastModificationTimeStamp = localTimeStamp;
            // This runs on the Timer's thread, not the thread that created the watcher.
            changeNotification(theURI);
        }
    }

    /**
     * When the modification of the file is detected, this method will be called.
     */
    protected abstract void changeNotification(URI theURI);

    /**
     * This constructor will instantiate a FileWatcher object with the references points to the specified resource.
     *
     * @param theURI locator pointing to the resource to watch.
     */
    public FileWatcher(URI theURI) {
        try {
            // Get the file and the time stamp of
            // the file.
            // toURL still refuses a URI that names no URL; the file is the URI's decoded path.
            theURI.toURL();
            theFile = new File(theURI.getPath());
            // The baseline is taken at construction, so the first run notifies only for changes
            // made after it.
            lastModificationTimeStamp = theFile.lastModified();

            this.theURI = theURI;

        }
        catch(MalformedURLException ex) {
            // Only the stack trace is printed; theFile and theURI stay null.
            ex.printStackTrace();
        }
    }
}
