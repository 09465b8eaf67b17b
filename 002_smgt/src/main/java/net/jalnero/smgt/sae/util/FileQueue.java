/*
 * Persistent FIFO of byte records in one file. An 8-byte header holds the offset of the first live
 * record, and each record is a 4-byte length followed by its bytes, appended at the end of the
 * file. removeFirst and deleteFirst advance the head and rewrite the header, then compactIfNeeded
 * either moves live data back behind the header or truncates an empty file. readNext walks records
 * with its own cursor without consuming them. Every public method is synchronized on the instance.
 */
package net.jalnero.smgt.sae.util;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileQueue
{
    /**
     * Width of the head offset stored by writeLong at file position 0.
     */
    private static final int    HEADER_SIZE       = 8;
    private static final int    COMPACT_THRESHOLD = 100000;
    // limit to detect corrupted data
    private static final int    MAX_RECORD_SIZE   = 65536;

    private RandomAccessFile file;

    /**
     * Cursor used by readNext; 0 means start from headOffset.
     */
    private long             readOffset;
    private long             headOffset;
    /**
     * Live record bytes from headOffset to the end of the file, counting each 4-byte length
     * prefix.
     */
    private long             dataBytes;

    private final synchronized void setHeadOffset(final long headOffset)
	throws IOException
    {
	this.headOffset = headOffset;
	file.seek(0);
	file.writeLong(this.headOffset);
    }

    public synchronized byte [] removeFirst()
	throws IOException
    {
	byte [] d = getFirst();
	if(d == null)
	    return null;
	// Example: head 8 and a 10-byte record move the head to 22.
	setHeadOffset(headOffset + 4 + d.length);
	dataBytes -= 4 + d.length;

	compactIfNeeded();

	return d;
    }

    public synchronized byte [] getFirst()
	throws IOException
    {
	// queue is empty?
	if(isEmpty())
	    return null;

	file.seek(headOffset);
	int nextSize = file.readInt();
	if(nextSize > MAX_RECORD_SIZE)
	    throw new IOException("corrupted data [size=" + nextSize +
	     ">" + MAX_RECORD_SIZE + ']');
	byte [] r = new byte[nextSize];
	file.readFully(r);
	return r;
    }

    public synchronized void deleteFirst()
	throws IOException
    {
	if(!isEmpty())
	{
	    file.seek(headOffset);
	    int nextSize = file.readInt();
	    setHeadOffset(headOffset + 4 + nextSize);
	    dataBytes -= 4 + nextSize;

	    compactIfNeeded();
	}
    }

    private final void compactIfNeeded()
	throws IOException
    {
	// compact the file once the head offset exceeds COMPACT_THRESHOLD
	// and the consumed space at the start is larger than the data left
	if(headOffset > COMPACT_THRESHOLD &&
	 dataBytes < headOffset - HEADER_SIZE)
	{

	    // compact file, i.e. move elements to a smaller offset of
	    // the file
	    long todo = dataBytes, transferred = 0;
	    while(todo > 0)
	    {
		// Copies at most 1 MiB per pass. The destination always lies below the source because
		// headOffset exceeds the threshold, and each chunk is read in full before it is written,
		// so overlapping ranges copy correctly.
		int len = (int) Math.min(1024 * 1024, todo);
		byte [] b = new byte[len];
		file.seek(transferred + headOffset);
		file.readFully(b);
		file.seek(transferred + HEADER_SIZE);
		file.write(b);

		todo -= len;
		transferred += len;
	    }
	    // Shifts the read cursor by the same distance; a cursor at or before the old head becomes
	    // 0 and restarts at the new head.
	    readOffset = readOffset > headOffset ? readOffset - headOffset + HEADER_SIZE : 0;
	    setHeadOffset(HEADER_SIZE);
	    // Truncates the file to the header plus the moved records.
	    file.setLength(dataBytes + HEADER_SIZE);
	}
	// When the queue is empty it is cleared
	else if(dataBytes == 0)
	{
	    clean();
	}
    }

    public synchronized void append(byte [] b)
	throws IOException
    {
	if(b.length > MAX_RECORD_SIZE)
	    throw new IOException("data element too [size=" +
	     b.length + ">" + MAX_RECORD_SIZE + ']');

	// Records always go at the physical end of the file.
	file.seek(file.length());
	file.writeInt(b.length);
	file.write(b);

	dataBytes += b.length + 4;
    }

    public synchronized byte [] readNext()
	throws IOException
    {
	// Lazily starts the cursor at the current head.
	if(readOffset == 0)
	    readOffset = headOffset;

	// EOQ reached?
	if(readOffset >= file.length())
	    return null;

	file.seek(readOffset);
	int nextSize = file.readInt();
	byte [] r = new byte[nextSize];
	file.readFully(r);
	// Moves only the cursor, so the record stays in the queue.
	readOffset += 4 + nextSize;

	return r;
    }

    public synchronized void clean()
	throws IOException
    {
	file.setLength(HEADER_SIZE);

	dataBytes = 0;
	readOffset = 0;

	setHeadOffset(HEADER_SIZE);
    }

    public synchronized boolean isEmpty()
    {
	boolean r = false;

	if(dataBytes <= 0)
	    r = true;

	return r;
    }

    public synchronized long sizeOnDisk()
    {
	// Consumed space up to headOffset plus the live bytes, which is the file length when the
	// header is consistent.
	return headOffset + dataBytes;
    }

    private final void reset()
    {
	file = null;

	readOffset = 0;
	headOffset = 0;
	dataBytes = 0;
    }

    // ctors

    public FileQueue(File f)
	throws FileNotFoundException, IOException
    {
	reset();

	file = new RandomAccessFile(f, "rw");	
	try
	{
	    headOffset = file.readLong();
	    // Rebuilds state from the file: live bytes are everything after the stored head.
	    dataBytes = file.length() - HEADER_SIZE;
	    // A head outside the header-to-end range is not trusted, so the queue is treated as empty
	    // and the head reset.
	    if(headOffset > dataBytes + HEADER_SIZE ||
	     headOffset < HEADER_SIZE)
	    {
		dataBytes = 0;
		setHeadOffset(HEADER_SIZE);
	    }
	    else
		dataBytes -= headOffset - HEADER_SIZE;
	}
	catch(EOFException eofe)
	{
	    // just created
	    dataBytes = 0;
	    // readLong reaches end of file on a new file or one shorter than 8 bytes, so a fresh
	    // header is written.
	    setHeadOffset(HEADER_SIZE);
	}
    }

    public FileQueue(String path)
	throws FileNotFoundException, IOException
    {
	this(new File(path));
    }
}
