package net.jalnero.smgt.sae.sessionStore;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * The ordered set of SessionStoreFiles of one router.  Appends StoreOps
 * to the newest file, starts a new file when the newest one is full, and
 * rotates live records out of the oldest file when too little of the
 * stored data is still live.
 */
/* package */ class SessionFiles {

    /** File format version. */
    final static byte VERSION = 1;

    /* rotates files that have too little live data. */
    private static FileRotater rotator = new FileRotater();

    /* logs by priority level. */
    private LogWriter errorLog;
    private LogWriter warnLog;
    private LogWriter debugLog;
    private LogWriter traceLog;

    /* config info of the store. */
    private StoreConfig settings;

    private File directory;   //location of all the chunks

    /* Sorted map of sequence number / SessionStoreFile pairs. 
     * Note that concurrentModification isn't suppored and thus files should not be deleted while iterating.. */
    private SortedMap files; /* <Integer, SessionStoreFile> */
    private int fileCounter; /* counter for allocating new sequence numbers */

    /* Total bytes used by this session store's records. */
    private long totalBytes;

    /** false while updates are in progress or after close; stops file rotations */
    private boolean rotationEnabled;

    /**
     * Set of all updates in process.  File rotations are disabled
     * while any update is in progress.
     */
    private Set activeUpdates;

    private LiveSessionStore liveData;

    /* name of the router that this store is for. */
    private String routerName;

    /** ratio of live data to total file data at the start of a rotation, for logging */
    private float usageRatio;

    /* closes the channels in all the files. */
    synchronized void close () {
        if(debugLog.isActive())
            debugLog.println("Closing SSFiles.");
        rotationEnabled = false;
        rotator.remove(this);

        Iterator files = this.files.values().iterator();
        while (files.hasNext())
            ((SessionStoreFile) files.next()).closeChannels();

        if(debugLog.isActive())
            debugLog.println("Closed SSFiles.");
    }

    /**
     * Guard against the file being deleted while an update is
     * in process. 
     * 
     * @param update new StoreUpdate that is starting.
     */
    synchronized void beginUpdate (StoreUpdate update) {
        rotationEnabled = false;
        activeUpdates.add(update);
        if(debugLog.isActive())
            debugLog.println("Aborting / preventing file rotations while " + activeUpdates.size() + " update-processes are in-progress.");
    }

    /**
     * Notify that one update process has finished, and
     * if they are all complete enable file rotations
     * and close the channels of all but the last file. 
     * 
     * @param update StoreUpdate that has just finished. 
     */
    synchronized void endUpdate (StoreUpdate update) {
        /* If removed element was part of hash set, continue */
        if (activeUpdates.remove(update)) { 
            if (activeUpdates.isEmpty()) {
                if(debugLog.isActive())
                    debugLog.println("All update processes finished.  Closing all but last file and allowing file rotations.");

                Iterator files = this.files.values().iterator();
                while (files.hasNext()) {
                    SessionStoreFile file = (SessionStoreFile) files.next();
                    if (file != lastFile())
                        file.closeChannels();
                }
                rotationEnabled = true;
            } else {
            	if(debugLog.isActive())
                    debugLog.println("One update process finished.  Number remaining is " + activeUpdates.size());
            }
        }
    }

    /** 
     * Find a file by sequence number and return a read channel for it. 
     * Throws an exception if that file has been deleted.
     * 
     * @param seqNumb the sequence number of the file to open.
     */
    synchronized FileChannel openReadChannel (int seqNumb)
            throws SessionStoreException2 {
        // The entry is null once rotation or loading has deleted the file.
        SessionStoreFile file = (SessionStoreFile) files.get(new Integer(seqNumb));

        if (file == null)
            throw new SessionStoreException2("Read channel requested after file deleted: " + seqNumb);

        return file.getReadChannel();
    }

    /** 
     * Load the live data from all files, or return the already loaded data.
     * <p>
     * A file holding an incomplete or corrupted StoreOp is truncated at that op
     * (or deleted if truncating fails), and all newer files are deleted.
     * 
     * @returns the live data
     * @exception SessionStoreException2 if there's been a fatal or unexpected exception. 
     */
    synchronized LiveSessionStore loadLiveData()
            throws SessionStoreException2 {

        long start = System.currentTimeMillis();

        // liveData is non-null when the constructor was given it. In that case nothing is read
        // from disk.
        if (liveData != null) {
            if(debugLog.isActive())
                debugLog.println("Using hot-standby data; avoided loading " + (totalBytes / (float) 1E6) +
                        "MB from " + files.size() + " files.");
            return liveData;
        }

        if(debugLog.isActive())
            debugLog.println("Starting to load " + (totalBytes / (float) 1E6) +
                    "MB from " + files.size() + " files.");

        liveData = new LiveSessionStore(routerName);

        // A StoreOp may span reads. A partial op is handed back to StoreOp.parse() with the next
        // bytes, and compact() keeps unconsumed bytes for the next read.
        ByteBuffer dataIn = ByteBuffer.allocateDirect(settings.getDiskLoadBufferBytes());
        long pos;
        Iterator files = this.files.values().iterator();
        StoreOp op;
        FileChannel chan;
        boolean badFileFound = false;

        while (files.hasNext()) {
            SessionStoreFile file = (SessionStoreFile) files.next();
           
            /* delete subsequent file */
            if (badFileFound) {
                errorLog.println("Deleting file " + file + '.');
                totalBytes -= file.getSize();
                file.delete();
                files.remove();
                continue;
            }

            int sequence = file.getSequence();
            // pos is the start offset of the op being parsed. It advances only when an op
            // completes, so on failure it points at the start of the bad op. Example: after
            // complete ops of 40 and 60 bytes, a failing third op leads to truncation at 100.
            pos = 0;        // file position of the op being parsed
            chan = file.getReadChannel();
            op = null;
            dataIn.clear();
            int lastRem;
            try {
                chan.position(pos);
                while (chan.read(dataIn) != -1) {
                    dataIn.flip();
                    /* While the buffer still shrinks by some amount, keep calling. */
                    do {

                        lastRem = dataIn.remaining();
                        op = StoreOp.parse(op, dataIn, settings.getMaxSessionDataBytes());
                        if (op.isComplete()) {
                            // Ops of type 1 or 2 remove the key's disk reference. Type 0 records
                            // where the op sits on disk.
                            if (op.getType() == StoreOp.TYPE_PUT_REF || op.getType() == StoreOp.TYPE_REMOVE)
                                liveData.removeDiskRef(op);
                            else if (op.getType() == StoreOp.TYPE_PUT)
                                liveData.addDiskRef(sequence, pos, op); // len of ref is implied by len of op

                            if(traceLog.isActive())
                                traceLog.println("Loaded StoreOp from disk: " + op);
                            /* keep track of where we are, and start a fresh one. */
                            pos += op.getSize();
                            op = null;
                        }

                    } while (dataIn.remaining() != lastRem);

                    dataIn.compact();
                }
                /* An op cut short at the end of the file counts as corrupted. */
                if (pos != chan.size())
                    throw new IOException("Incomplete StoreOp at end of file");
            } catch (Exception e) {
                errorLog.println("Encountered incomplete or corrupted StoreOp beginning at position " + pos + 
                        " and in file " + sequence + "; will truncate this file and delete all newer files: " + e);
                
                /* Truncate this file at the bad op; if that fails, delete it. */
                long fileSize = file.getSize();
                try {
                    file.getWriteChannel().truncate(pos);
                    totalBytes -= fileSize - pos;
                    if(debugLog.isActive())
                        debugLog.println("Truncated file " + file.getFileName());
                } catch (IOException ex) {
                    errorLog.println("Failed to truncate file " + file.getFileName() + " at position " + pos + "; will delete it instead: " + ex);
                    totalBytes -= fileSize;
                    file.delete();
                    // If truncation fails, the whole file is dropped, and the newer files are
                    // still deleted.
                    files.remove();
                }
                badFileFound = true;
            } finally {
                // Every file's channels are closed after loading, whether parsing succeeded or
                // failed.
                file.closeChannels();
            }
        }

        if(debugLog.isActive()) {
            long elapsedMillis = System.currentTimeMillis() - start;
            int numFiles = this.files.size();
            // This local shadows the field with the same value.
            long totalBytes = getTotalBytes();
            long liveDataSizeBytes = liveData.getTotalSize();

            debugLog.println("Finished loading " + (liveDataSizeBytes / (float) 1E6) + "MB live data" +                //+ num mbs of live data
            " from " + numFiles + " files " +                        //+ # files loaded
                    "containing " + (totalBytes / (float) 1E6) + "MB" +      //+ num mbs of files
                    " in " + elapsedMillis + "ms.");             //+ elapsed ms to load
        }
        return liveData;
    }

    /**
     * Write a series of edits for this router, storing their locations on disk
     * and adding them to the live data.
     * 
     * @param newOps a list of all the StoreOps that make up the buffer
     * @param buff contains the ops serialized, ready to write
     * to the underlying file channel. 
     * @throws SessionStoreException2
     */
    synchronized void writeOps (List newOps, ByteBuffer buff)
            throws SessionStoreException2 {

        // Rolling happens before the write position is read, so pos is the offset within the file
        // that is actually written.
        rollIfFull(buff.limit());   // bytes to be added..
        FileChannel chan = lastFile().getWriteChannel();
        // pos is the file size before the write, which is the offset of the first op in buff.
        // applyStoreOps derives the positions of the later ops from it.
        long pos = lastFile().getSize();

        try {
            while (buff.hasRemaining())
                totalBytes += chan.write(buff);
        } catch (IOException e) {
            throw new SessionStoreException2("Failed to write buffer contents to disk: " + e, e);
        }
        liveData.applyStoreOps(lastFile().getSequence(), pos, newOps);

        // This may queue this store for rotation.
        checkUsageRatio();


    }

    /** 
     * Copies the live records of the oldest file to the newest file, in batches,
     * then deletes the oldest file.  Stops early if rotations get disabled meanwhile.
     * @throws SessionStoreException2 if a record couldn't be copied */
    void rotateFiles ()
            throws SessionStoreException2 {
        /* Don't rotate while updates are in progress. */
        if (!rotationEnabled)
            return;

        if (debugLog.isActive())
            this.usageRatio = liveData.getTotalSize() / (float) totalBytes;

        long begin = System.currentTimeMillis();
        int recordsRotated = 0, rotatedBytes = 0;

        int batchSize = settings.getRotationBatchSize();
        Iterator keys;

        synchronized (this) {
            if (!rotationEnabled)
                return;
            /* get a list of all live ops that need to be transfered. */
            keys = liveData.iteratorForFile(firstFile().getSequence());
            // If the oldest file has no live records, it is deleted at once.
            if (!keys.hasNext())
                finishRotation(begin, recordsRotated, rotatedBytes);
        }

        while (keys.hasNext()) {
            /* Lock for each batch to prevent modification of the files meanwhile. */
            synchronized (this) {
                if (!rotationEnabled) {
                   if(debugLog.isActive())
                        debugLog.println("Aborting rotation of SSFile " + firstFile().getSequence());

                    firstFile().closeChannels();
                    return;
                }
                for (int i = 0; i < batchSize && keys.hasNext(); i++) {
                    /* Retrieve the disk ref again; skip it if it's gone or now points to another file. */
                    Long key = (Long) keys.next();
                    DiskRef diskRef = liveData.getDiskRef(key);
                    // Between batches, writes may remove a key or supersede its record, which
                    // moves the reference to another file. Such keys need no copy.
                    if (diskRef == null || diskRef.getFileNumber() != firstFile().getSequence()) continue;


                    long startPos = diskRef.getFilePosition();
                    int length = diskRef.getRecordSize();
                    // The newest file's size before the copy is the new offset of the copied
                    // record.
                    long writeOffset = lastFile().getSize();

                    try {
                        long bytesRead = firstFile().getReadChannel().
                                transferTo(startPos, length, lastFile().getWriteChannel());
                        // A short transfer fails the rotation. The disk reference then keeps
                        // pointing at the old file, which is not deleted.
                        if (bytesRead != length)
                            throw new SessionStoreException2("Failed to rotate StoreOp.  Bytes copied = " + bytesRead + ", diskRef: " + diskRef);
                    } catch (IOException e) {
                        throw new SessionStoreException2("Failed to rotate StoreOp: " + e);
                    }
                    diskRef.setFileNumber(lastFile().getSequence());
                    diskRef.setFilePosition(writeOffset);
                    recordsRotated++;
                    rotatedBytes += diskRef.getRecordSize();  // length of the op in question
                }
                if (!keys.hasNext())
                    finishRotation(begin, recordsRotated, rotatedBytes);
            }
        }
    }

    /**
     * Does housekeeping stuff after file rotation is complete, i.e.,
     * logging, maintaining internal data structures / file trackers. 
     *
     * @param begin system millisecond time at which rotation started
     * @param recordsRotated how many ops were rotated
     * @param rotatedBytes bytes used by those ops within the file
     * @throws SessionStoreException2
     */
    private final void finishRotation (long begin, int recordsRotated, int rotatedBytes)
            throws SessionStoreException2 {
        // The bytes tracked drop by the whole old file and rise by the live bytes copied. Example:
        // a 10 MB file with 2 MB live lowers totalBytes by 8 MB.
        totalBytes -= firstFile().getSize();
        totalBytes += rotatedBytes;
        firstFile().delete();
        // Both callers hold the lock on this instance while the oldest file is deleted and
        // unmapped.
        SessionStoreFile old = (SessionStoreFile)files.remove(files.firstKey());

        if(debugLog.isActive()) {
            float endRratio = liveData.getTotalSize() / (float) totalBytes;
            int minRatio = settings.getMinDiskSpaceUsage();
            debugLog.println("Finished rotation of SSFile " + old.getSequence() +
                    " for router " + routerName +
                    ": File usage ratio: before = " + (usageRatio * 100) +
                    "%, after = " + (endRratio * 100) + "%; min usage ratio = " + minRatio + '%');
        }


        SyncStatistics.recordRotation
                (begin, (long) rotatedBytes, (long) recordsRotated);
    }

    private final SessionStoreFile firstFile() {
        return (SessionStoreFile)files.get(files.firstKey());
    }

    private final SessionStoreFile lastFile() {
        return (SessionStoreFile)files.get(files.lastKey());
    }

    private final void createNewFile() throws SessionStoreException2{
        // The pre-increment gives each new file a higher sequence number than any file already in
        // the map, so it sorts last.
        SessionStoreFile f = new SessionStoreFile(directory, ++fileCounter);
        files.put(new Integer(f.getSequence()),f);
    }
    
    /* Start a new file if adding <checkSize> bytes would make the last file too big. */
    private final void rollIfFull (long checkSize) 
    	throws SessionStoreException2 {
        // A file may reach exactly the maximum size. Example: with max 1000 and size 900, adding
        // 100 bytes stays in the file, but adding 101 starts a new one. A buffer larger than the
        // maximum still goes into a fresh file on its own.
        if (lastFile().getSize() + checkSize > settings.getMaxFileBytes()) {
        	lastFile().closeChannels();
            createNewFile();
        }
    }

    private final void checkUsageRatio () throws SessionStoreException2{

        /* if rotations are disabled or there's a single file, exit */
        if (files.size() < 2 || !rotationEnabled) return;

        // The live ratio is compared as a percentage. Example: 30 MB live out of 100 MB total is
        // 30%, so with a minimum of 40 the store is queued for rotation.
        float usage = liveData.getTotalSize() / (float) totalBytes;
        if (usage * 100 < settings.getMinDiskSpaceUsage())
            rotator.enqueue(this);
    }


    /* Total bytes of the SessionStore files. */
    long getTotalBytes() {
        return totalBytes;
    }

    int fileCount() {
        return files.size();
    }

    /**
     * Get a handle to a directory, creating it if necessary. 
     */
    private final File ensureDirectory (String dirName)
            throws SessionStoreException2 {

        File dir = new File(dirName);
        if (!dir.exists()) {
            // If mkdirs() fails, that shows up in the isDirectory() check below.
            dir.mkdirs();
            if(debugLog.isActive())
                debugLog.println("Created directory " + dir.getAbsolutePath() + '.');
        }
        if (!dir.isDirectory())
            throw new SessionStoreException2("'" + dir.getAbsolutePath() +"' is not a directory.");
        if (!dir.canRead() || !dir.canWrite())
            throw new SessionStoreException2("'" + dir.getAbsolutePath() +
                    "' must be readable and writable; it is not.");

        if(debugLog.isActive())
            debugLog.println("Obtained handle for directory " + dir.getAbsolutePath() + '.');

        return dir;
    }

    private final void resetState () {
        this.files = new TreeMap();
        this.fileCounter = 0;
        this.totalBytes = 0;
        this.rotationEnabled = true;
        this.activeUpdates = new HashSet();
    }

    /**
     * Opens the files of a router's session store directory, creating the
     * directory and a first file if necessary.
     * 
     * @param nameAndAddress name of the router. 
     * @param config store configuration
     * @param data live data, or null if it still has to be loaded
     * @throws SessionStoreException2 if fatal initialization error encountered. 
     */
    SessionFiles (String nameAndAddress, StoreConfig config,
            LiveSessionStore data)
            throws SessionStoreException2 {

        resetState();
        this.routerName = nameAndAddress;
        this.settings = config;
        this.liveData = data;

        /* Create logs for this file */
        errorLog = LogWriter.getLogWriter ("SSFiles/"+ nameAndAddress, (byte) 50);   //redirect from default
        warnLog = LogWriter.getLogWriter ("SSFiles/"+ nameAndAddress, (byte) 20);   //redirect from default
        debugLog = LogWriter.getLogWriter ("SSFiles/"+ nameAndAddress, (byte) 10);
        traceLog = LogWriter.getLogWriter ("SSFiles/"+ nameAndAddress, (byte) 6);

        if(debugLog.isActive())
            debugLog.println("Initializing SSFiles for router " + nameAndAddress);

        directory = ensureDirectory(StoreConfig.getRootDir() + File.separator + nameAndAddress);
        File[] fileList = directory.listFiles();
        // listFiles() returns null when the directory cannot be read.
        if (fileList == null)
            throw new SessionStoreException2("Failed to list files in session store directory " + directory.getAbsolutePath());

        /* Open StoreOp files from last execution, in order of sequence number. */
        for (int l = 0; l < fileList.length; l++) { // for each file

            SessionStoreFile f;
            try {
                f = new SessionStoreFile(fileList[l]);
            } catch (SessionStoreFile.InvalidFileNameException ex) {
                if(debugLog.isActive())
                    debugLog.println("Ignored non-SessionStore generated file: " + fileList[l].getAbsolutePath());
                continue;
            }

            // Claimed files are left out of the map and of totalBytes.
            if (f.isClaimed()) {
                if(debugLog.isActive())
                    debugLog.println("Ignored SSFile " + f.getSequence() + " that is pending deletion.");
                continue;
            }
            files.put(new Integer(f.getSequence()), f);

            totalBytes += f.getSize();
            if(debugLog.isActive())
                debugLog.println("Found existing file " + fileList[l].getName() + '.');
        }
        // At least one file always exists, so firstFile() and lastFile() never call firstKey() or
        // lastKey() on an empty map, which would throw.
        if (files.size() == 0)
            createNewFile();

        // New sequence numbers continue after the highest one found on disk.
        this.fileCounter = lastFile().getSequence();     //most recently allocated sequence number
        if(debugLog.isActive())
            debugLog.println("SSFiles initialized: " + files.size() + " files in use.");
    }
}
