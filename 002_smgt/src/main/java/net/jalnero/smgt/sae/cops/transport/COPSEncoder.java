package net.jalnero.smgt.sae.cops.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import net.jalnero.smgt.lib.async.AsyncHandle;
import net.jalnero.smgt.lib.async.AsyncTimerTask;
import net.jalnero.smgt.lib.async.AsyncWriter;
import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Provides support (encoding) for COPS messages.
 */
public class COPSEncoder implements AsyncWriter {
    private static LogWriter log = LogWriter.getLogWriter("COPSEncoder",(byte) 9);
    private static LogWriter traceLog = LogWriter.getLogWriter("COPSEncoder",(byte) 20);
    /**
     * Free space kept after the write position, so one object can be written straight into
     * msgBuffer. It covers the 16-bit object length maximum of 65535.
     */
    private static final int EXTRA_SPACE = 64 * 1024;
    /**
     * 80 KiB, which covers the 8-byte header plus EXTRA_SPACE (65544) that createMessage() sets as
     * the limit.
     */
    private static final int MIN_BUFFER_SIZE  = 81920;
    /**
     * The total message length sits at bytes 4 to 7 of the header.
     */
    private static final int LENGTH_OFFSET = 4;
    private static final int SEND_MULTIPLIER = 5;

    /** Specifies Solicited Message flag in the COPS header. */
    public static final byte SOLICITED = 0x01;
    /** Specifies Unsolicited Message flag in the COPS header. */
    public static final byte UNSOLICITED = 0x00;


    /**
     * One stream is shared by all PendingObjects and reset on each getOutputStream(). Its size is
     * 64 KiB less the 4-byte object header.
     */
    private ByteArrayOutputStream bodyStream;
    private Object pendingObject;
    private ByteBuffer sendBuffer;
    /**
     * Once set, createMessage() refuses new messages.
     */
    private COPSTransportException failure;
    private AsyncHandle handle;
    private boolean writeFailed;
    private boolean closeWhenDone;
    private int sentCount;
    private int objectStart;
    private ByteBuffer msgBuffer;

    COPSEncoder(int bufferSize, AsyncHandle handle) {
        initialize();

        log.println("init");
        if (bufferSize < MIN_BUFFER_SIZE) bufferSize = MIN_BUFFER_SIZE;

        if (log.isActive()) log.println("Buffer size: "+bufferSize);

        this.msgBuffer = ByteBuffer.allocateDirect(bufferSize);
        // we'll allow queuing 5 max size messages
        sendBuffer = ByteBuffer.allocateDirect(bufferSize*SEND_MULTIPLIER);
        this.handle = handle;
        this.handle.setWriter(this);
    }

    /**
     * msgBuffer is used without locking, so only one message is built at a time. The length 0 is a
     * placeholder that finishObject() fills in.
     */
    public void createMessage(int clientType, byte flags, byte opCode) throws COPSTransportException {
        synchronized (this) {
            if (failure != null) {
                throw new COPSTransportException("COPSEncoder was previously shut down.");
            }
        }

        msgBuffer.clear();
        // Version 1 in the high nibble, flags in the low one; SOLICITED gives 0x11.
        msgBuffer.put((byte) (((1 << 4) & 0xF0) | (flags & 0x0F)));
        msgBuffer.put(opCode);
        msgBuffer.putShort((short)clientType);
        msgBuffer.putInt(0);

        // we need to allocate EXTRA_SPACE after the header
        // for the write of an object, so it does not overflow.
        msgBuffer.limit(msgBuffer.position() + EXTRA_SPACE);
    }

    /**
     * Offers the current message for outgoing send. The client must call
     * createMessage() again to reuse the object for another message.
     */
    public void send(){
        send(true);
    }

    /**
     * Offers the current message for outgoing send. The client must call
     * createMessage() again to reuse the object for another message.
     * @param autoExtend whether the send buffer is extended when the message does not fit.
     * @return true if the message was accepted, false if it could not be queued.
     */
    public boolean send(boolean autoExtend) {
        // Also writes the total length for a message with no objects, which is 8.
        finishObject();

        msgBuffer.flip();

        synchronized (this) {
            // send buffer can hold the whole message from one extreme to the other.
            boolean spaceAvail = sendBuffer.remaining() >= msgBuffer.limit();
            if (!spaceAvail) {
                if (autoExtend) {
                    // extend the send buffer.
                    ByteBuffer tmp = ByteBuffer.allocateDirect(sendBuffer.capacity() +
                                                               msgBuffer.limit() - sendBuffer.remaining());
                    // Between calls sendBuffer stays in write mode, with its position at the end
                    // of queued data; writeHandle() restores this with clear() or compact().
                    sendBuffer.flip();
                    tmp.put(sendBuffer);
                    sendBuffer = tmp;
                    if (log.isActive()) log.println("Extended COPSEncoder send buffer to " + tmp.capacity());
                }
                else {
                    return false;
                }
            }
            sendBuffer.put(msgBuffer);
            // Counts queued messages, not bytes actually written.
            sentCount++;
        }
        pendingObject = null;
        // Asks the IO thread to call writeHandle().
        handle.setWriting(true);

        return true;
    }

    /**
     * Appends the next COPS object of the given type and subtype to send buffer.
     * The resulting object should be used immediately to write the desired content
     * to the output stream, or a runtime exception will occur.The object will be in
     * effect until another object is appended (at which point there will be no way
     * to continue with the writing of the current object).
     *
     * @param type
     * @param subtype
     * @return the COPS object.
     */
    public COPSObject appendObject(byte type, byte subtype) {
        // Writes the object header now with length 0. The body must be written through
        // getOutputStream() or getWritableBuffer() before the next append or send.
        finishObject();
        this.objectStart = msgBuffer.position();
        PendingObject obj = new PendingObject(type, subtype);
        pendingObject = obj;

        return obj;
    }

    /**
     * Appends a COPS object for the defined templated. This will encode the given
     * ContentObject according to the specification.
     *
     * @param object
     */
    public void appendObject(ContentObject object) {
        finishObject();
        this.objectStart = msgBuffer.position();
        msgBuffer.putShort((short)0); // temporary value of 0 for now
        msgBuffer.put(object.getType());
        msgBuffer.put(object.getSubtype());
        // Written in place. Writing past the EXTRA_SPACE limit throws BufferOverflowException.
        object.write(msgBuffer);

        pendingObject = object;
    }

    /**
     * Patches the object length (header plus body, no padding), pads to 4 bytes, updates the
     * message length and keeps EXTRA_SPACE free after the position.
     */
    private final void finishObject() {
        if (pendingObject != null) {
            if (pendingObject instanceof PendingObject) {
                ((PendingObject)pendingObject).writeContent();
            }
            int objectEnd = msgBuffer.position();
            msgBuffer.putShort(objectStart, (short)(objectEnd - objectStart));
            {
                // objectStart is always 4-aligned, so this pads the object itself; objectEnd 21
                // gives 3 zero bytes, ending at 24.
                int align = 3 - (objectEnd - 1) % 4;
                for (int i = 0; i < align; i++) {
                    msgBuffer.put((byte)0);
                    objectEnd++;
                }
            }
            objectEnd = msgBuffer.position();
            msgBuffer.putInt(LENGTH_OFFSET, objectEnd);

            int msgCapacity = msgBuffer.capacity();
            int nextLimit = objectEnd + EXTRA_SPACE;
            int extraCapacity = nextLimit - msgCapacity;
            // Grows so that EXTRA_SPACE stays free. The copy leaves the new buffer's position at
            // objectEnd.
            if (extraCapacity > 0) {
                
                if (traceLog.isActive()) traceLog.println("Extending encoding buffer size to "+(msgCapacity + extraCapacity));
                ByteBuffer tmpBuff = ByteBuffer.allocateDirect(msgCapacity + extraCapacity);
		        for (int i = 0 ; i < objectEnd; ++i) tmpBuff.put(msgBuffer.get(i));
                msgBuffer.flip();
                msgBuffer = tmpBuff;
            }
            msgBuffer.limit(nextLimit); // this should always work.
        }
        else {
            // With no pending object the length is just the current position, e.g. 8 for a
            // header-only message.
            int objectEnd = msgBuffer.position();
            msgBuffer.putInt(LENGTH_OFFSET, objectEnd);
        }
    }

    /**
     * Callback implementation. Do not call this directly, use send() instead.
     *
     * @param handle
     */
    public synchronized void writeHandle(AsyncHandle handle) {
        SocketChannel channel = (SocketChannel)handle.getChannel();

        // An empty queue still honours a pending close.
        if (sendBuffer.position() == 0) {
            if (log.isActive()) log.println("Nothing to send");
            if (closeWhenDone) this.handle.close();
            return;
        }

        sendBuffer.flip();
        try {
            if (log.isActive()) log.println("About to send");
            channel.write(sendBuffer);

            if (log.isActive()) log.println("Sent");
        }
        catch (IOException e) {
            writeFailed = true;

            if (log.isActive()) log.println("Exception while writing:"+e);
            failure = new COPSTransportException(e.toString(), 9);
            if (closeWhenDone) {
                // force close, can't send anything
                sendBuffer.clear();
                handle.setWriting(false);
                this.handle.close();
            }
        }

        // if there's more data, compact the write buffer.
        if (!(sendBuffer.hasRemaining() && (!writeFailed || closeWhenDone))) {
            sendBuffer.clear();
            handle.setWriting(false);
            if (closeWhenDone) this.handle.close();
        }
        else {
            sendBuffer.compact();
        }

        // signal shutdown(), if we got called
        notify();
    }

    /**
     * Shuts down this writer.
     *
     * @param force forces shut down, even if there are pending messages.
     */
    public synchronized void shutdown(boolean force) {
        if (log.isActive()) log.println("Shutting down("+force+')');

        if (!((SocketChannel)handle.getChannel()).isConnected()) return;
        failure = new COPSTransportException("Shutting down",COPSTransportException.SHUTTINGDOWN);

        // On the IO thread it cannot block, because writeHandle() runs on that same thread.
        if (handle.getCentral().isCurrentMainThread()) {
            closeWhenDone = true;
            if (force || writeFailed) {
                sendBuffer.clear();

                // cancel write op and set key for closure.
                handle.setWriting(false);
                handle.close();
            }
            else {
                // let pending messages go out, force the shut down later.
                handle.setWriting(true);
                // A forced shutdown follows after 30 seconds if pending messages have not gone
                // out.
                handle.getCentral().schedule(
                    new AsyncTimerTask() {
                        public final void run() {
                            COPSEncoder.this.shutdown(true);
                        }
                    }, 30000L);
            }
        }
        else {
            // give 1 second extra to the messages to be sent.
            try {
                long curTime = System.currentTimeMillis();
                long end = curTime + 1000;

                // wait() releases the monitor so writeHandle() can run. Waking from the notify
                // there or after 1010 ms ensures each wait ends just past the deadline.
                while (handle.isWriting() && sendBuffer.position() > 0 && curTime < end) {
                    wait(1010L);
                    curTime = System.currentTimeMillis();
                }
            }
            catch (Throwable e) {
                // catch bugs such as NPE
                traceLog.println("Exception during shutdown, ignoring.", e);
            }
            // now, close the handle.
            handle.close();
        }
    }

    public int getNumberMsgSent() {
        return sentCount;
    }

    /**
     * The header is written at construction. The body comes through the shared stream, copied at
     * finish, or through direct writes to msgBuffer.
     */
    private class PendingObject implements COPSObject {
        private byte type;
        private byte subtype;
        private ByteArrayOutputStream body;

        public ByteBuffer asBuffer() {
            throw new UnsupportedOperationException();
        }
        
        public byte[] asByteArray() {
            throw new UnsupportedOperationException();
        }
        
        public ContentObject asObject() {
            throw new UnsupportedOperationException();
        }

        /**
         * Bytes written so far, including the 4-byte header; stream content counts only once it is
         * copied.
         */
        public int getContentLength() {
            return msgBuffer.position() - objectStart;
        }

        public InputStream getInputStream() {
            throw new UnsupportedOperationException();
        }

        public OutputStream getOutputStream() {
            // Calling this again discards earlier stream content for this object.
            bodyStream.reset();
            body = bodyStream;
            return bodyStream;
        }
        
        public byte getSubtype() {
            return subtype;
        }

        public byte getType() {
            return type;
        }
        
        public ByteBuffer getWritableBuffer() {
            return msgBuffer;
        }

        void writeContent() {
            if (body != null) {
                // The stream content must fit in the remaining EXTRA_SPACE, or
                // BufferOverflowException is thrown.
                msgBuffer.put(body.toByteArray());
            }
        }

        PendingObject(byte type, byte subType) {
            this.type = type;
            this.subtype = subType;
            msgBuffer.putShort((short)0); // temporary value of 0 for now
            msgBuffer.put(this.type);
            msgBuffer.put(this.subtype);
        }
    }
    
    private final void initialize() {
        bodyStream = new ByteArrayOutputStream((64 * 1024) - 4);
        writeFailed = false;
        closeWhenDone = false;
        sentCount = 0;
    }
}
