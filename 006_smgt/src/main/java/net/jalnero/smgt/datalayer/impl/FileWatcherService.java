package net.jalnero.smgt.datalayer.impl;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

import net.jalnero.smgt.common.util.FileWatcherDataObject;
import net.jalnero.smgt.datalayer.DataService;
import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * This class / Service is used to monitor the files that have already 
 * been loaded.</p> It also helps to avoid multiple copies of files being read / loaded multiple 
 * times.</p>  
 */
public class FileWatcherService implements DataService {
    
	//----- Data Objects -----
	
	/**
	 * The logger for the FileWatcherService 
	 */
	public static LogWriter err = LogWriter.getLogWriter(
			"FileWatcherService", (byte) 50);
		
	/**
	 * The singleton instance of the FileWatcherService
	 */
	private static FileWatcherService 			myInstance = null;
	
	/**
	 * The file-timertask map 
	 */
	private HashMap theFileMap;
		
	//----- Methods -----
	
    /**
     * Get a reference to the singleton instance of the FileWatcherService
     * 
     */
	public static net.jalnero.smgt.datalayer.impl.FileWatcherService getInstance(){
		// Locks on the class object so that concurrent first calls create only one instance.
		synchronized(net.jalnero.smgt.datalayer.impl.FileWatcherService.class)
			{
			if (myInstance == null) {
				myInstance = new net.jalnero.smgt.datalayer.impl.FileWatcherService();
			}
		return (myInstance);
		}
	}

    /**
     * Add a file to the watch list if it does not exist in the watch list.<p>
     * If it exists in the watch list then it just increments the file's reference
     * in the watch list.
     * 
     * This method starts a Timer method which periodically checks to see if the 
     * file has been modified.
     * 
     * @param theURI
     *             URI The location of the file.
     */
    public synchronized void addFileToWatchList(URI theURI){
    	try{
			// The key is the absolute path of the URI path, so different URIs naming the same file
			// share one entry and one count.
			// toURL still refuses a URI that names no URL; the key is the URI's decoded path.
			theURI.toURL();
			String strFileName = new File(theURI.getPath()).getAbsolutePath();
			FileWatcherDataObject theMapEntry = (FileWatcherDataObject) theFileMap.get(strFileName);
			if (theMapEntry != null) {
				// A file already watched gets no second timer; only its reference count grows.
				theMapEntry.incrementReferenceCount();
			} else {
				XmlFileWatcher theFileMonitoringTask = new XmlFileWatcher(theURI);
				// Each distinct file gets its own Timer, and so its own background thread, until
				// its count falls back to zero.
				final Timer theNewTimer = new Timer();
				FileWatcherDataObject theNewMapEntry = new FileWatcherDataObject(strFileName, 1, theNewTimer);
				theFileMap.put(strFileName, theNewMapEntry);
				// The first check runs at once, then every 30 seconds (30 * 1000 ms).
				theNewTimer.schedule(theFileMonitoringTask, new Date(), 30 * 1000);
			}
    	}
    	catch(MalformedURLException ex){
    		err.println("Could not add the file to the FileWatcher list"+theURI, ex);
		}
    }
    
    /**
     * Removes a file from the watch list if it exists in the watch list.
     * 
     * This method cancels the timer task and removes the entry from the watch list.
     * 
     *  @param theURI
     *             URI The location of the file.
     */
    public synchronized void removeFileFromWatchList(URI theURI){
    	// Same key form as used by addFileToWatchList
    	String strFileName;
    	try {
    		// Must build the key exactly as addFileToWatchList does, or the entry is never found.
    		theURI.toURL();
    		strFileName = new File(theURI.getPath()).getAbsolutePath();
    	} catch (MalformedURLException | IllegalArgumentException ex) {
    		// A URI that cannot become a URL is ignored and nothing is removed.
    		return;
    	}
    	FileWatcherDataObject theMapEntry = (FileWatcherDataObject) theFileMap.get(strFileName);
		if (theMapEntry != null) {
			theMapEntry.decrementReferenceCount();
			// Only the last remover stops the timer and drops the entry; earlier removals only
			// decrement.
			if (theMapEntry.getReferenceCount() == 0) {
				theMapEntry.getFileTimer().cancel();
				theFileMap.remove(strFileName);
			}
		}
    }
    
    /**
     * Returns the set of a all the monitored files
     * @return Set	The set of all the monitored files
     */
    public synchronized Set getFileToWatchNames(){
    	return new HashSet(theFileMap.keySet());
    }
    
    public String getServiceName() {
        return "FileWatcherService";
    }
    
    private FileWatcherService() {
        initDefaults();
        theFileMap = new HashMap();
    }

	/**
	 * Initialize the object's properties.
	 */
	private void initDefaults() {
		theFileMap = null;
	}
}
