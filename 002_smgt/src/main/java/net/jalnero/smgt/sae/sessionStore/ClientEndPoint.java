package net.jalnero.smgt.sae.sessionStore;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;

/* package */ class ClientEndPoint extends EndPoint {

    private ClientMgr store;
    private SessionStoreImpl clientManager;

    /* true if this clientMgr's send/rcv threads should smoothly cease working. */
    private boolean closed;

    /* List<StoreOps>:: ops waiting to be sent to the remote store.
     * Stays null until the update process has started, after which queueStoreOp() adds to it
     * and nextOutgoingMessage() drains it.
     * Locking: additions and drains happen while holding the lock on this instance.
     */
    private LinkedList pendingOps;

    /** Estimate of # bytes of records in pendingOps */
    private int pendingBytes;

    /* created while the update-slave process finishes. */
    StoreUpdate slaveUpdate;

    /**
     * "Client/" followed by the remote name.
     */
    private String name;

    /**
     * Address of the remote store that we connected to.
     */
    private String remoteAddress;

    /**
     * Checking and setting closed under the lock makes only the first call run the rest. The
     * notify wakes a sender blocked in nextOutgoingMessage() so that it can return null.
     */
    protected void close() {
        synchronized (this) {
            if (closed) return;
            closed = true;
            this.notify(); // if a thread is blocked while getting the next msg to send, unblock it. 
        }
        if(debugLog.isActive()) debugLog.println("Closing.");
        // Closing the channel makes isClosed() true, which ends the send/receive loop in
        // EndPoint.run().
        super.close();
        store.removeClient(this);
        if (slaveUpdate != null)
            slaveUpdate.release();
        warnLog.println("Closed.");
    }

    protected void handleMessage(AbstractMessage msg) {
        // MsgInOps is handled even while incomplete, so ops are applied as they arrive. The
        // post-update step runs only once the message is complete.
        super.handleMessage(msg);

        try {
            if (msg instanceof MsgInTimestamp && msg.isComplete()) {
                MsgInTimestamp tMsg = (MsgInTimestamp) msg;
                // If registerVote returns true, this side runs the update-master process.
                // Otherwise it runs the update-slave process.
                if (store.registerVote(this, tMsg.getTimestamp())) // this msg determines which side will be master.
                    startMasterUpdate();
                else
                    startSlaveUpdate();

            } else if (msg instanceof MsgInLiveSessionKeys && msg.isComplete()) {
                MsgInLiveSessionKeys msgIn = (MsgInLiveSessionKeys) msg;
                applyUpdate(msgIn.getTimestamp(), msgIn.getLiveSessionKeys());
            } else if (msg instanceof MsgInOps) {
                MsgInOps msgIn = (MsgInOps) msg;
                applyStoreOps(msgIn.drainOps(), msgIn.isComplete());
            }
        } catch (SessionStoreException2 ex) {     // closes only this endpoint
            errorLog.println("Closing client endpoint: " + ex);
            close();
        } catch (SessionStoreImpl.ClosedStoreException ex) {    // closes only because local store has closed
            debugLog.println("Closing client manager: " + ex);
            store.close();
        }
    }

    /**
     * Asks the remote store for its live session keys and
     * switches the read timeout to the communications timeout.
     */
    private final void startSlaveUpdate() {
        if(debugLog.isActive())
            debugLog.println("Starting update-slave process."); 

        sendMessage(new MsgOutReqLiveSessionKeys());
        setReadTimeout(settings.getCommunicationsTimeout());
    }

    /** 
     * Finishes the update-slave process with the remote's live session keys,
     * unless this endpoint has meanwhile won the election, in which case the
     * update-master process is started instead.
     * @throws SessionStoreException2, whereafter the ClientEndPt should close, but the ClientMgr should remain open. 
     * @throws ClosedStoreException, after which point the SessionStore will be closed -- therefore
     * this ClientMgr will close as well. 
     */
    private final void applyUpdate(long timestamp, Set sKeys)
            throws SessionStoreException2,
            SessionStoreImpl.ClosedStoreException {

        // The election can be decided for this side while the update-slave process waits. In that
        // case the remote's keys are dropped and this side sends its own.
        if (store.awaitElectionOutcome(this)) {
            if(debugLog.isActive())
                debugLog.println("Aborting update-slave process; becoming election winner.");
            startMasterUpdate();
            return;
        }

        if(debugLog.isActive())
            debugLog.println("Update-master process done.  Finishing update-slave process.");

        // Collecting the sessions and creating pendingOps happen under one lock on clientManager.
        // Other code locking clientManager therefore sees either neither step or both.
        synchronized (clientManager) {

            slaveUpdate = clientManager.collectSessions(timestamp, sKeys);

            /* from now on, queueStoreOp() collects ops for this endpoint */
            pendingOps = new LinkedList();
        }

        // Sending happens outside the lock, so the clientManager lock is not held during network
        // work.
        sendMessage(new MsgOutUpdateOps(slaveUpdate));

    }

    /**
     * Sends the local timestamp and live session keys to the remote store
     * and switches the read timeout to the communications timeout.
     */
    private final void startMasterUpdate()
            throws SessionStoreImpl.ClosedStoreException {

        if(debugLog.isActive())
            debugLog.println("Starting update-master process.");

        long currentKey = clientManager.getTimestamp();
        ByteBuffer liveKeys = clientManager.getSessionsBuffer();

        sendMessage(new MsgOutLiveSessionKeys(currentKey, liveKeys));
        setReadTimeout(settings.getCommunicationsTimeout());


    }



    /**
     * Applies incoming StoreOps to the local store.  When postUpdate is set, the
     * update-master process is done: a pendingOps queue is started if none exists and the
     * ClientMgr is told that the master has been updated.
     * If applying an op fails, the ClientMgr is closed.
     */
    private final void applyStoreOps (List newOps, boolean postUpdate)
            throws SessionStoreImpl.ClosedStoreException,
            SessionStoreException2 {

        // On the first op that fails, the ClientMgr is closed and the method returns. The
        // remaining ops are dropped and the postUpdate step is skipped.
        for (Iterator ops = newOps.iterator(); ops.hasNext();) {
            StoreOp sOp = (StoreOp) ops.next();

            try {
                clientManager.storeOp(sOp);
            } catch (SessionStoreException2 ex) {
                errorLog.println("Failed to update open master; closing ClientMgr: " + ex);
                store.close();
                return;
            } catch (SessionStoreImpl.ClosedStoreException ex) {
                errorLog.println("Failed to update closed master; closing ClientMgr: " + ex);
                store.close();
                return;
            }

            /* For store ops (type 0), pass the op's creation time on to the ClientMgr. */
            if(sOp.getType() == StoreOp.TYPE_PUT)
            	store.registerLocalVote(sOp.getCreationTime());
        }

        if (postUpdate) {
        	if(debugLog.isActive())
                debugLog.println("Update-master process done; sending post-update StoreOps.");

            synchronized (this) {
                if (this.pendingOps == null) {
                    this.pendingOps = new LinkedList(); // now we can queue any new ops that reach clientMgr#.
                    this.pendingBytes = 0;
                }
            }
            this.store.setMasterUpdated(true);
        }
    }

    /*
     * Queues an op to be sent to the remote store and returns the number of bytes
     * queued plus those still left in the outgoing post-update message.
     */
    int queueStoreOp(StoreOp op) {
        /* ops are ignored until queueing has started. */
        if (pendingOps == null) return 0;

        // The null check above happens outside the lock, so ops offered before queueing starts are
        // dropped and 0 is returned. The notify wakes the sender waiting in nextOutgoingMessage().
        // Example of the return value: 300 bytes left in the outgoing post-update message plus 500
        // pending bytes gives 800.
        synchronized (this) {
            pendingOps.add(op);
            pendingBytes += op.getSize();
            this.notify();

            int totalMsgBytes = 0;
            BufferedMessageWriter outgoing = this.outgoingMsg;
            if (outgoing != null) {
                if (outgoing instanceof MsgOutPostUpdateOps)
                    totalMsgBytes = ((MsgOutPostUpdateOps) outgoing).getRemainingBytes();
            }

            return totalMsgBytes + pendingBytes;

        }
    }

    /**
     * Overrides generic EndPoint.nextOutgoingMessage() to wait until StoreOps
     * are queued, then wrap all of them into one outgoing message.
     * Returns null before queueing has started or once closed.
     */
    protected BufferedMessageWriter nextOutgoingMessage () {
        // Returning null here leaves outgoingMsg empty, so the run loop goes on to read instead.
        if (pendingOps == null) return null; //ignore queue till ready.

        BufferedMessageWriter outMsg;
        synchronized (this) {

            // The loop re-checks after every wake-up or timeout, so it returns only with ops
            // queued or once closed. An interrupt is printed and the wait continues.
            while (!closed && pendingOps.size() == 0)
                try {
                    wait(settings.getMaxQueueAge());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            if (closed) return null;

            // All queued ops go into one message. A fresh list then takes their place, so later
            // queueStoreOp() calls never add to a list that is being sent.
            outMsg = new MsgOutPostUpdateOps(pendingOps, pendingBytes);
            pendingOps = new LinkedList();
            pendingBytes = 0;
        }
        return outMsg;
    }

    public String toString() {
        return name + remoteAddress;
    }

    private final void resetState () {
        closed = false;

        /* no ops are queued until the update process has started. */
        pendingOps = null;
        pendingBytes = 0;
    }

    /**
     * Order matters here. The log writers must exist before sendMessage() and setReadTimeout(),
     * which use debugLog. The init message must be queued before start(), so that it is the first
     * message sent.
     */
    ClientEndPoint(ClientMgr store,      // class to notify if the connection dies
            String remoteName,            // name of the machine we're connecting to
            SocketChannel channel,        // channel that we can use to connect to the store
            StoreConfig settings,  // store configuration
            SessionStoreImpl clientMgt)
             {

        super(settings, channel);
        resetState();
        this.name = "Client/" + remoteName;
        this.remoteAddress = remoteAddress();
        this.setName(name);

        errorLog = LogWriter.getLogWriter (name, (byte) 50);   //redirect from default
        warnLog = LogWriter.getLogWriter (name, (byte) 20);   //redirect from default
        debugLog = LogWriter.getLogWriter (name, (byte) 10);

        if(debugLog.isActive())
            debugLog.println("Initializing Client to talk to " + remoteAddress);

        this.store = store; // not locking, just initting.
        this.clientManager = clientMgt;
        
        setReadBufferSize(settings.getNetworkBufferBytes());
        sendMessage(new MsgOutInitMessage(clientManager.getRouterKey(), settings));

        // This timeout applies until the vote, when the update processes switch to the
        // communications timeout.
        setReadTimeout(settings.getRemoteStoreLoadTimeout());

        // Starting the thread is the last step, so the thread sees every field set.
        this.start(); // Give this thread a chance to communicate with the remote store!
    }
}
