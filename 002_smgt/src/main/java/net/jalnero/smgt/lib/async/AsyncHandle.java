/*
 * Holds one non-blocking channel and the flags for the events its owner wants from an
 * AsyncCentral. Each flag setter and close queue the handle with the central. The central reads
 * interestOps on its IO thread to register, re-register or cancel the channel's key. The reader,
 * writer and acceptor are plain fields, read there at dispatch time.
 */
package net.jalnero.smgt.lib.async;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;

/**
 * A selectable channel served by an {@link AsyncCentral}: the flags say which readiness events
 * are wanted, and the reader, writer or acceptor is called on the IO thread when they occur.
 */
public class AsyncHandle {
    private final SelectableChannel channel;
    private final AsyncCentral central;
    private AsyncReader reader;
    private AsyncWriter writer;
    private AsyncAcceptor acceptor;
    private volatile boolean reading;
    private volatile boolean writing;
    private volatile boolean accepting;
    private volatile boolean closed;
    /**
     * Set by AsyncCentral when it applies a queued update for this handle.
     */
    SelectionKey key;

    public AsyncHandle(SelectableChannel channel, AsyncCentral central) throws IOException {
        this.channel = channel;
        this.central = central;
        // A selector accepts only non-blocking channels, so this must precede any registration.
        channel.configureBlocking(false);
    }

    public SelectableChannel getChannel() { return channel; }
    public AsyncCentral getCentral() { return central; }
    public void setReader(AsyncReader reader) { this.reader = reader; }
    public void setWriter(AsyncWriter writer) { this.writer = writer; }
    public void setAcceptor(AsyncAcceptor acceptor) { this.acceptor = acceptor; }
    AsyncReader getReader() { return reader; }
    AsyncWriter getWriter() { return writer; }
    AsyncAcceptor getAcceptor() { return acceptor; }

    public void setReading(boolean on) { reading = on; central.update(this); }
    public void setWriting(boolean on) { writing = on; central.update(this); }
    public void setAccepting(boolean on) { accepting = on; central.update(this); }
    public boolean isReading() { return reading; }
    public boolean isWriting() { return writing; }
    public boolean isAccepting() { return accepting; }
    public boolean isClosed() { return closed; }

    int interestOps() {
        return (reading ? SelectionKey.OP_READ : 0) | (writing ? SelectionKey.OP_WRITE : 0)
            | (accepting ? SelectionKey.OP_ACCEPT : 0);
    }

    /** Closes the channel; the IO thread drops its registration. */
    public void close() {
        closed = true;
        // With every flag false, interestOps is zero and mainloop skips any event already selected
        // for this handle.
        reading = writing = accepting = false;
        try {
            channel.close();
        } catch (IOException e) {
            // already closed
        }
        // Queued after closing so the IO thread sees the closed state and cancels the key.
        central.update(this);
    }
}
