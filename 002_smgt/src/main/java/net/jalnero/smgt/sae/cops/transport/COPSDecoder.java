package net.jalnero.smgt.sae.cops.transport;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.jalnero.smgt.lib.async.AsyncHandle;
import net.jalnero.smgt.lib.async.AsyncReader;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.COPSUtil;

/**
 * The decoding engine used while reading a COPS TCP stream.
 */
public class COPSDecoder implements AsyncReader {
    private static LogWriter log = LogWriter.getLogWriter("COPSDecoder",(byte) 9);
    private static LogWriter dataLog = LogWriter.getLogWriter("COPSDecoder",(byte) 20);
    /**
     * COPS common header: version/flags (1 byte), op code (1), client type (2), total message
     * length (4), giving 1+1+2+4 = 8.
     */
    private static int HEADER_SIZE = 8;
    /**
     * Object header: length (2), type (1), subtype (1).
     */
    private static int OBJECT_HEADER_SIZE = 4;

    /**
     * Maps TemplateKey(type, subtype) to a prototype ContentObject, used by
     * ObjectCursor.asObject() to decode objects.
     */
    private Map templates;
    private ByteBuffer readBuffer;
    /**
     * Read-only view of readBuffer for the current message, with its mark at the first object. It
     * is null for a header-only message.
     */
    private ByteBuffer messageBuffer;
    private MessageHandler messageHandler;

    private int msgSize;
    private byte version;
    private byte flags;
    private byte opCode;
    private int clientType;
    private boolean messageParsed;

    private ReadState readState;
    private boolean shutDown;
    /**
     * A single cursor reused for sequential iteration. parseMessage() stores clones, because this
     * instance moves on each advance.
     */
    private ObjectCursor currentObject;
    private int maxLength;
    /**
     * Maps a Byte object type to the cursor clones of that type, in arrival order. It is cleared
     * for every new message.
     */
    private Map objectsByType;
    private Iterator objectIterator;
    private Collection currentList;

    /**
     * Volatile because pause() sets it from other threads while the IO thread reads it without a
     * lock.
     */
    private volatile boolean paused;
    private boolean socketFailed;
    private AsyncHandle pendingHandle;
    
    /**
     * Hand-off between the IO thread and a thread blocked in nextMessage(); the instance is also
     * their shared monitor. State 0 means nothing has been requested yet.
     */
    private static class ReadState {
        private static final int STATE_READY      = 3;
        private static final int STATE_WAITING    = 2;
        private static final int STATE_FAILED     = 1;
        private static final int STATE_SHUTDOWN   = 4;

        private int state;

        private ReadState() {
            reset();
        }

        private final void reset() {
            state = 0;
        }
    }

    /**
     * Blocks until the next full message has been read. This
     * will throw an AssertionError if a message handler
     * has been registered.
     *
     * @return true if a new message was read.
     * @throws COPSTransportException
     * @throws InterruptedException
     */
    public boolean nextMessage() throws COPSTransportException, InterruptedException {
        // Pull style only. Once a handler is set, messages are pushed on the IO thread instead.
        if (messageHandler != null) {
            throw new AssertionError("Should not call nextMessage() if message handle is registered");
        }
        synchronized (readState) {
            // nothing requested yet, or the last message handed out
            if (readState.state == 0) {
                readState.state = ReadState.STATE_WAITING;
            }

            // The loop re-checks the state after every wake-up. FAILED and SHUTDOWN come from
            // reportFailure() and end the wait with an exception.
            while (true) {
		        switch (readState.state) {
                    case ReadState.STATE_SHUTDOWN:
                        log.println("shut down.");
                        throw new COPSTransportException("Shutting down",COPSTransportException.SHUTTINGDOWN);

                    case ReadState.STATE_FAILED:
                        log.println("read failed.");
                        throw new COPSTransportException("Comunication problem",
                                                        COPSTransportException.COMMUNICATIONFAILURE);

                    case ReadState.STATE_READY:
                        readState.state = 0;
                        return true;

                    case ReadState.STATE_WAITING:
                        // Signal reader
                        readState.notify();
                        readState.wait();
                        break;
		        }

            }
        }
    }

    /**
     * Returns the COPS client type, as defined in the message's
     * header.
     * @return The client type
     */
    public int getClientType() {
        return clientType;
    }

    /**
     * Returns the COPS version of the current message.
     * @return the version
     */
    public byte getVersion() {
        return version;
    }

    /**
     * Returns the flags in the COPS header of the current message.
     * Use isSolicited() to get the only significant bit.
     *
     * @see #isSolicited()
     * @return the 4 flag bits
     */
    public byte getFlags() {
        return flags;
    }

    /**
     * Returns whether the current message is solicited.
     * @return true if the message is solicited, false otherwise
     */
    public boolean isSolicited() {
        boolean solicited = false;

        // Only the low 4 bits count, and the message is solicited only when they equal exactly 1.
        if ((flags & 0x0F) == 1) {
            solicited = true;
        }
        return solicited;
    }

    /**
     * Returns the op code in the header of the current message.
     * @return the op code
     */
    public byte getOpCode() {
        return opCode;
    }

    /**
     * Returns the same shared cursor on every call, so use it before the next call. At the end it
     * rewinds messageBuffer to its mark, so iteration can start over.
     */
    private final ObjectCursor nextObjectInBuffer() throws COPSTransportException {
        if (messageBuffer != null && messageBuffer.position() < messageBuffer.limit()) {
            currentObject.advance();
            return currentObject;
        }
        if (messageBuffer != null) messageBuffer.reset();
        return null;
	}

    /**
     * Returns the next object available for the current message. Returns
     * null if no more objects are available for the current message.
     *
     * @return the next cops object
     */
    public COPSObject nextObject() throws COPSTransportException {
        // After parseMessage() and getFirstObject(), this walks only that type's list. When the
        // list runs out, it restarts it and returns null once.
        if (messageParsed && objectIterator != null) {
            if (objectIterator.hasNext()) {
                return (COPSObject)objectIterator.next();
            }
            else {
                // allow nextObject() to restart.
                objectIterator = currentList.iterator();
                return null;
            }
        }
        else {
            return nextObjectInBuffer();
        }
    }

    /**
     * Runs once per message. A malformed object throws before messageParsed is set.
     */
    public void parseMessage() throws COPSTransportException {
        if (messageParsed) return;
        // Rewinds in case the caller already walked part of the message with nextObject().
        if (messageBuffer != null) messageBuffer.reset();

        ObjectCursor next = nextObjectInBuffer();
        while (next != null) {
            Byte objType = new Byte(next.getType());
            ArrayList objList = (ArrayList)objectsByType.get(objType);
            if (objList == null) {
                objList = new ArrayList();
                objectsByType.put(objType, objList);
            }
            objList.add(next.clone());
            next = nextObjectInBuffer();
        }
        messageParsed = true;
    }

    /**
     * Later nextObject() calls continue through the same type. Returns null when the message has
     * no object of that type.
     */
    public COPSObject getFirstObject(byte objectType) {
        if (!messageParsed) {
            throw new AssertionError("Must execute parseMessage() before getFirstObject()");
        }

        currentList = (Collection)objectsByType.get(new Byte(objectType));
        if (currentList == null) {
            currentList = Collections.EMPTY_LIST;
            objectIterator = currentList.iterator();
            return null;
        }
        objectIterator = currentList.iterator();

        try {
            return nextObject();
        }
        catch (COPSTransportException e) {
            // nextObject() only reads the iterator here, so a checked exception is not expected.
            throw new AssertionError("Got exception off nextObject() after parseMessage()"+e);
        }
    }


    /**
     * A later template with the same type and subtype replaces the earlier one.
     */
    void registerTemplate(ContentObject template) {
        TemplateKey key = new TemplateKey(template.getType(), template.getSubtype());
        templates.put(key, template);
    }

    /**
     * Sets a message handler to get receive messages. When this method is
     * used, the client should refrain from using nextMessage(), since
     * messages are then delivered to the handler.
     *
     * @param handler
     */
    public void setMessageHandler(MessageHandler handler) {
        this.messageHandler = handler;
    }


    /**
     * The method called by the IO thread to read content from the
     * given handle.
     *
     * @param handle
     */
    public void readHandle(AsyncHandle handle) {
        // Called on the IO thread when the channel is readable. Partial data stays in readBuffer
        // between calls. The loop handles several messages that are already available.
        SocketChannel channel = (SocketChannel)handle.getChannel();

        try {
            while (!shutDown) {
                if (readBuffer.position() < HEADER_SIZE) {
                    // The limit stops the read at the header, so msgSize is known before any body
                    // byte is read, even when the buffer is smaller than the message.
                    readBuffer.limit(HEADER_SIZE);
                    if (readFromChannel(channel) >= HEADER_SIZE) {
                        // extract the header NOW
                        readBuffer.position(0);
                        // 4 bits
                        byte versionAndFlags = readBuffer.get();
                        // The version is the high nibble and the flags are the low one; 0x11 gives
                        // version 1 with flags 1.
                        version = (byte)((versionAndFlags & 0xf0) >>> 4);
                        if (version != 1) {
                            reportFailure(new COPSTransportException("Malformed COPS msg: mismatch version: "+version, COPSTransportException.BADMESSAGE));
                            return;
                        }

                        flags = (byte)(versionAndFlags & 0x0F);
                        opCode = readBuffer.get();
                        if (!COPSConstants.validateOpCode(opCode)) {
                            reportFailure(new COPSTransportException("Malformed COPS msg: invalid opCode: "+opCode, COPSTransportException.BADMESSAGE));
                            return;
                        }
                        // Unsigned: 0xFFFF gives 65535, not -1.
                        clientType = readBuffer.getShort()&0x0000FFFF;
                        // The length includes the 8-byte header. It is signed, so values of 2^31
                        // or more read as negative and are rejected below.
                        msgSize = readBuffer.getInt();
                    }
                    else {
                        // wait for the rest of the header
                        return;
                    }
                }

                // Checked on every pass, including passes where the header was parsed by an
                // earlier call.
                if (msgSize < 0 || msgSize > maxLength) {
                    reportFailure(new COPSTransportException("Malformed COPS msg: size "+msgSize+" exceeded max length ("+maxLength+')', COPSTransportException.BADMESSAGE));
                    return;
                }
                // Grows to exactly msgSize and copies only the header; the new position is 8, as
                // the body read expects. The larger buffer is kept for later messages.
                if (msgSize > readBuffer.capacity()) {
                    dataLog.println("Extending read buffer to "+msgSize);

                    // recreate the buffer with the extended size.
                    ByteBuffer tmp = ByteBuffer.allocateDirect(msgSize);
                    for (int i = 0; i < HEADER_SIZE; i++) {
                        tmp.put(readBuffer.get(i));
                    }
                    readBuffer = tmp;
                }

                readBuffer.limit(msgSize);
                if (readFromChannel(channel) >= msgSize) {
                    if (msgSize == HEADER_SIZE) {
                        // nothing to read here.
                        messageBuffer = null;
                    }
                    else {
                        // The view shares readBuffer's bytes and keeps its limit of msgSize. The
                        // mark at 8 lets reset() return to the first object.
                        messageBuffer = readBuffer.asReadOnlyBuffer();
                        messageBuffer.position(HEADER_SIZE);
                        messageBuffer.mark(); // this point can be returned to with reset();
                    }

                    // The handler runs on the IO thread. Message state and cursors are valid only
                    // during this call, because the buffer is reused afterwards.
                    if (messageHandler != null) {
                        // "push" style.
                        messageHandler.messageArrived(this);
                    }
                    else {
                        // signal all other threads that we're ready.
                        synchronized (readState) {
                            try {
                                readState.state = ReadState.STATE_READY;
                                readState.notify();
                                // wait() releases the monitor while the IO thread stays blocked
                                // here until the consumer asks for another message.
                                readState.wait(); // go to sleep until the user wants another message.
                                if (readState.state != ReadState.STATE_WAITING) {
                                    throw new AssertionError("Should not happen, message not consummed: "+readState.state);
                                }
                            }
                            catch (InterruptedException e) {
                                // do nothing, just continue
                            }
                        }
                    }
                    // Clears per-message state before the next header. Any cursor from the old
                    // message would now read new bytes.
                    readBuffer.clear();
                    messageParsed = false;
                    objectsByType.clear();
                    objectIterator = null;
                    currentList = null;

                    // allow other threads to write stuff (pause)
                    if (paused) {
                        synchronized (this) {
                            if (paused) {
                                pendingHandle = handle;
                                handle.setReading(false);
                                return;
                            }
                        }
                    }


                }
                else {
                    // wait for the rest of the message
                    return;
                }
            } // while (!shutDown)

            // when shutDown = true, we've also called reportFailure(), nullify
            //  messageHandler before destroying the handle.
            messageHandler = null;
            try {
                handle.setReading(false);
            }
            catch (CancelledKeyException e) {
                // ignore already invalid key error.
            }
        }
        catch (Exception e) {
            // Any exception, including EOFException at end of stream, marks the socket failed and
            // is reported.
            socketFailed = true;

            if (log.isActive()) log.println("Exception while reading: "+e, e);

            try {
                handle.setReading(false);
            }
            catch (CancelledKeyException ce) {
                // ignore already invalid key error.
            }
            reportFailure(e);
            if (shutDown) messageHandler = null;
        }
    }

    /**
     * Returns whether this reader has been shut down due to a socket or protocol error.
     *
     * @return true if a socket or protocol error occurred while reading.
     */
    public boolean isSocketFailure() {
        return socketFailed;
    }

    private final ContentObject lookupTemplate(byte type, byte subType) {
        TemplateKey key = new TemplateKey(type, subType);
        return (ContentObject)templates.get(key);
    }

    /**
     * Shuts this decoder down, disposing of any pending reads. This method
     * should be called when the underlying IO handle is shut down (for whatever
     * reason), as any further reads will be prevented.
     */
    public void shutdown() {
        // Set before reporting, so reportFailure() skips the handler callback and the read loop
        // stops.
        shutDown = true;
        log.println("shutting down.");
        // A null exception means shutdown: error code 11, or STATE_SHUTDOWN for a pull-style
        // reader.
        reportFailure((Exception)null);
    }

    /**
     * Pauses this reader. Its method should be called when the user
     * wishes to give control of the Asynk IO thread to another IO task
     * without shutting down the whole IO thread.
     *
     * This method may return before the reader gives up control, in which
     * case the reader will release it asynchronously.
     *
     * Once paused, a decoder can only be resumed by calling resume().
     */
    public void pause() {
        paused = true;
    }

    /**
     * Resumes this reader after it was paused. This has no effect if
     * pause() was not called first. A decoder can be paused and resumed
     * as many times as needed.
     */
    public synchronized void resume() {
        // Synchronized with the pause check in readHandle(), so a parked handle is either stored
        // before this runs or never parked.
        if (!paused) return;
        if (pendingHandle != null) {
            pendingHandle.setReading(true);
            pendingHandle = null;
        }
        paused = false;
    }

    /**
     * Reads until the channel has nothing more or the limit is reached; -1 means end of stream.
     * Returns the total bytes buffered, not the count from this call.
     */
    private final int readFromChannel(SocketChannel channel) throws IOException {
        int count;
        while ((count = channel.read(readBuffer)) > 0) ;
        if (count == -1)      // EOS
            throw new EOFException();
        return readBuffer.position();
    }

    private final void reportFailure(Exception e) {
        if (messageHandler != null) {
            COPSTransportException copsEx;
            if (!(e instanceof COPSTransportException)) {
                copsEx = new COPSTransportException();
                // Shutdown (null) maps to 11; any other exception maps to 9 and keeps the cause.
                copsEx.setErrorCode(e == null ? 11 : 9);
                if (e != null) {
                    copsEx.initCause(e);
                }
            }
            else {
                copsEx = (COPSTransportException)e;
            }
            if (!shutDown) messageHandler.copsFailure(copsEx);
        }
        else {
            // wake up the thread blocked in nextMessage().
            synchronized (readState) {
                readState.state = e == null ? ReadState.STATE_SHUTDOWN : ReadState.STATE_FAILED;
                readState.notify();
            }
        }
    }

    /**
     * Walks the objects with nextObject(), so iteration restarts afterwards. An object type with
     * no template ends the output with a parse error.
     */
    public String currentMsgToString() {
        StringBuffer buff = new StringBuffer();
        buff.append("version=" + version + ',');
        buff.append("flags=" + flags + ',');
        buff.append("opCode=" + opCode + ',');
        buff.append("clientType=" + clientType + ',');
        try {
            COPSObject obj;
	    	while ((obj = nextObject()) != null) {
                buff.append("{").append(obj.asObject().toString()).append("}\n");
	    	}
        }
        catch (COPSTransportException e) {
            return "parse error: " + e.getMessage();
        }
        return buff.toString();
    }

    public String currentTemplatesToString() {
        return templates.toString();
    }

    public int currentTemplatesSize() {
        return templates.size();
    }

    /**
     * A view into messageBuffer by offset, valid only while the same message is current.
     */
    private class ObjectCursor implements COPSObject, Cloneable {
        private int offset;
        private int length;

        protected Object clone() {
            try {
                return super.clone();
            }
            catch (CloneNotSupportedException e) {
                throw new AssertionError("Clone Not Supported Exception in COPSObject Impl");
            }
        }

        //-- COPSObject implementation
        public ByteBuffer asBuffer() {
            ByteBuffer tmp = messageBuffer.duplicate();
        
            // The body excludes the 4-byte object header and the padding.
            tmp.position(offset + OBJECT_HEADER_SIZE).limit(offset + length);
            return tmp;
        }
        
        public byte[] asByteArray() {
            return COPSUtil.getBytes(this.asBuffer());
        }
        
        public ContentObject asObject() throws COPSTransportException {
            ContentObject contentObject = lookupTemplate(getType(), getSubtype());

            if (contentObject != null) {
                ContentObject instance = contentObject.newInstance();
                instance.read(asBuffer());
                return instance;
            }
            else {
                // Packs type and subtype into one code; type 9, subtype 1 gives 9<<8|1 = 2305.
                int error = (getType() << 8 | getSubtype());
                String message = "\n\tUnknown cops object type: " + error + '\n';
                throw new COPSTransportException(message, 13, error);
            }
        }
        
        /**
         * The length includes the object header but not the padding.
         */
        public int getContentLength() {
            return length;
        }

        public InputStream getInputStream() {
            byte[] copy = asByteArray();
            return new ByteArrayInputStream(copy);
        }
        
        public OutputStream getOutputStream() {
            throw new UnsupportedOperationException();
        }
        
        public byte getSubtype() {
            return messageBuffer.get(offset + 3);
        }
        
        public byte getType() {
            return messageBuffer.get(offset + 2);
        }
        
        public ByteBuffer getWritableBuffer() {
            throw new UnsupportedOperationException();
        }
        
        //-- Class methods --//
        void advance() throws COPSTransportException {
            if (messageBuffer == null) {
                return;
            }

            // initially, at the start of the messageBuffer
            offset = messageBuffer.position();

            // by now, we know that there's an object to be read at
            // messageBuffer.position(). However, this object may not be completely
            // in the IO buffer
            if (messageBuffer.remaining() < OBJECT_HEADER_SIZE) {
                throw new COPSTransportException("Malformed COPS msg: not object header", COPSTransportException.BADMESSAGE);
            }

            length = messageBuffer.getShort(offset)&0x0000FFFF;
            // assess that the object is in the IO buffer.
            if (messageBuffer.remaining() < length || length < OBJECT_HEADER_SIZE) {
                throw new COPSTransportException("Malformed COPS msg: object body incomplete", COPSTransportException.BADMESSAGE);
            }
                        
            // align to word boundary
            int paddedLength = length + (3 - (length - 1) % 4);
            // The padding must also lie within msgSize.
            if (messageBuffer.remaining() < paddedLength) {
                throw new COPSTransportException("Malformed COPS msg: object body incomplete", COPSTransportException.BADMESSAGE);
            }

            // move to next object to commit the movement
            messageBuffer.position(offset + paddedLength);
        }
    }

    private final void reset() {
        templates = new HashMap();
        messageParsed = false;
        readState = new ReadState();
        shutDown = false;
        currentObject = new ObjectCursor();
        objectsByType = new HashMap(11);
        paused = false;
        socketFailed = false;
        pendingHandle = null;
    }

    /**
     * Creates a decoder with a read buffer of the given size. Reading messages
     * larger than maxSize will be considered an error.
     * @param bufferSize the buffer size
     * @param maxSize the maximum message size
     */
    COPSDecoder(int bufferSize, int maxSize) {
        reset();

        log.println("init.");
        readBuffer = ByteBuffer.allocateDirect(bufferSize);

        maxLength = maxSize;
    
        if (log.isActive()) log.println("Buffer size: "+bufferSize);
    }
}
