/*
 * Maintains a COPS replication connection to a remote server for one JUNOSe router driver. It
 * opens the session, schedules keep-alives at the interval the server sends, and turns router
 * decisions and state entries into unsolicited messages queued on a ReplicationQueue. initialize
 * must run first: it takes the encoder, decoder and addresses from the COPSPRInitializer, builds
 * the queue and sends the OPN message. Incoming messages reach messageArrived, which dispatches on
 * the COPS op code and ends the connection through abort on a client close or any bad message. The
 * shuttingDown flag, checked and set under a lock in abort, lets the shutdown path run once and
 * makes replicateDecision return early afterwards.
 */
package net.jalnero.smgt.sae.router.junose;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.jalnero.smgt.lib.async.AsyncTimerTask;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.cops.DecisionFlags;
import net.jalnero.smgt.sae.cops.Handle;
import net.jalnero.smgt.sae.cops.KATimer;
import net.jalnero.smgt.sae.cops.LastPdp;
import net.jalnero.smgt.sae.cops.PepId;
import net.jalnero.smgt.sae.cops.transport.COPSDecoder;
import net.jalnero.smgt.sae.cops.transport.COPSEncoder;
import net.jalnero.smgt.sae.cops.transport.COPSObject;
import net.jalnero.smgt.sae.cops.transport.COPSTransportException;
import net.jalnero.smgt.sae.cops.transport.MessageHandler;
import net.jalnero.smgt.sae.copspr.COPSPRException;
import net.jalnero.smgt.sae.copspr.COPSPRInitializer;
import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpDirtyPRIEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPRIRemovalEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpReplicationEntry;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.junose.state.ClientState;
import net.jalnero.smgt.sae.router.junose.state.Atom;

public class Replicator 
implements MessageHandler {
    
    /**
     * Sent in every OPN as the last-PDP object; it is built once in the static block from a fixed
     * four-byte address with port 0.
     */
    private static final LastPdp lastPdp;
    /**
     * Batch limit, in bytes of summed minimum write-buffer size, used by splitIntoBatches to split
     * large entry lists across several messages.
     */
    private static final int MAX_WRITE_BUFFER = 65536;
    
    protected final LogWriter debugLog;
    protected final LogWriter infoLog;
    protected final LogWriter replicationLog;
    protected final LogWriter errorLog;
    
    /**
     * Copied from the initializer in initialize; neither address is read anywhere in this class.
     */
    private InetSocketAddress localAddress;
    private InetSocketAddress remoteAddress;
    
    private final JunoseRouterDriver router;
    private COPSEncoder encoder;
    private COPSDecoder decoder;
    private int clientType;
    /**
     * Outbound message queue created in initialize; it also serves as the lock that the send
     * helpers hold while they build a message on the shared encoder.
     */
    private ReplicationQueue session;
    /**
     * Created only when a CAT message arrives; null until then and again after closeConnection
     * cancels it.
     */
    private KeepAliveTask keepAliveTask;
    /**
     * Volatile because replicateDecision and replicateDirtyAtoms read it without holding the lock
     * that abort uses to set it.
     */
    private volatile boolean shuttingDown;
    /**
     * Next id handed out by nextTransactionId; it starts at 1 and is only changed under that
     * method's lock.
     */
    private int transactionId;
    /**
     * Becomes true the first time replicateDirtyAtoms finds the queue in fast sync; only
     * resetState sets it back to false.
     */
    private boolean reliableMode;
    
    static {
        byte[] addr = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        
        try {
            // InetAddress.getByAddress only throws for an address of illegal length, so with four
            // bytes the catch below cannot run and is turned into an AssertionError.
            lastPdp = new LastPdp(new InetSocketAddress(InetAddress.getByAddress(addr), 0));
        } catch (UnknownHostException notPossible) {
            throw new AssertionError(notPossible.toString());
        }
    }
    
    /**
     * Tears down in a fixed order: the queue stops first so nothing more is written, then the
     * keep-alive timer, then the decoder and encoder, and only then is the router told the
     * replicator has closed. Encoder and decoder are nulled so a second call skips them.
     */
    private final void closeConnection() {
        
        session.shutdown();
        
        if (keepAliveTask != null) {
            if (infoLog.isActive())
                infoLog.println("Cancelling KA timer");
            keepAliveTask.cancel();
            keepAliveTask = null;
        }
        if (infoLog.isActive())
            infoLog.println("Closing connection");
        
        if (decoder != null) {
            decoder.shutdown();
            decoder = null;
        }
        if (encoder != null) {
            encoder.shutdown(true);
            encoder = null;
        }
        
        router.onReplicatorClosed();
    }
    
    /**
     * Only the first caller passes the synchronized check-and-set of shuttingDown; any later
     * caller returns at once, so the close message and teardown happen once. A null reason closes
     * without sending a client close, as used when the server closed first or the transport
     * failed.
     */
    protected void abort(COPSTransportException reason) {
        synchronized (this) {
            if (shuttingDown) {
                if (infoLog.isActive())
                    infoLog.println("Already shutting down: ignoring");
                return;
            }
            shuttingDown = true;
        }
        
        replicationLog.println(new StringBuffer("Shutting down replication connection due to ").append(reason).toString());
        if (reason != null)
            sendClientClose(reason);
        closeConnection();
    }
    
    /**
     * Must be called before any other method that touches session, encoder or decoder. If the OPN
     * cannot be sent, the connection is closed and the failure is rethrown as an IOException, so
     * the caller never sees a half-open replicator.
     */
    void initialize(COPSPRInitializer opener, int clientType, long startOfTransId) throws IOException {
        if (infoLog.isActive())
            infoLog.println("Initializing");
        encoder = opener.getEncoder();
        decoder = opener.getDecoder();
        localAddress = opener.getLocalAddress();
        remoteAddress = opener.getRemoteAddress();
        this.clientType = clientType;
        
        // The queue writes through the same encoder and reports back to this replicator;
        // startOfTransId seeds its own transaction numbering.
        session = new ReplicationQueue(encoder, router.driverRegistry.getAsyncCentral(), this, startOfTransId);
        
        if (infoLog.isActive())
            infoLog.println("Sending OPN");
        
        try {
            sendOpen();
        } catch (COPSTransportException cte) {
            errorLog.println(new StringBuffer("Failed to send OPN message: ").append(cte).toString());
            closeConnection();
            throw new IOException("Failed to send OPN");
        }
        if (infoLog.isActive())
            infoLog.println("Done");
    }
    
    private final void sendOpen()
    throws COPSTransportException {
        
        synchronized (session) {
            // Per the log above, this is the OPN message, carrying the router name as the PEP id
            // and then lastPdp.
            encoder.createMessage(clientType, (byte) 0, (byte) 6);
            encoder.appendObject(new PepId(router.getRouterName()));
            encoder.appendObject(lastPdp);
            encoder.send();
        }
    }
    
    private final void sendKeepAlive()
    throws COPSTransportException {
        
        // Holding the session lock keeps this create-and-send sequence from interleaving with the
        // other send helpers on the shared encoder.
        synchronized (session) {
            // Keep-alive messages are built with client type 0 rather than the replicator's
            // clientType.
            encoder.createMessage(0, (byte) 1, (byte) 9);
            encoder.send();
        }
    }
    
    /**
     * A failure to send is only logged, because this runs on the shutdown path and closeConnection
     * must still follow.
     */
    private final void sendClientClose(COPSTransportException reason) {
        synchronized (session) {
            if (infoLog.isActive())
                infoLog.println("Sending CC");
            try {
                encoder.createMessage(clientType, (byte) 0, (byte) 8);
                // The abort reason is converted into the COPS Error object sent to the server.
                encoder.appendObject(reason.asError());
                encoder.send();
            } catch (COPSTransportException cte) {
                errorLog.println(new StringBuffer("Unable to send client close message for client type ").append(clientType).append(" due to ").append(cte).toString());
            }
        }
    }
    
    /* (non-Javadoc)
     * @see net.jalnero.smgt.sae.cops.transport.MessageHandler#messageArrived(net.jalnero.smgt.sae.cops.transport.COPSDecoder)
     */
    public void messageArrived(COPSDecoder decoder) {
        
        try {
            
            // Op codes dispatched here match the log texts: 2 decision, 9 keep-alive, 5
            // synchronize-state request, 7 client accept, 8 client close; any other op code
            // aborts.
            switch (decoder.getOpCode()) {
                
                case 2:
                    
                    if (debugLog.isActive())
                        debugLog.println(new StringBuffer("DEC received: ").append(decoder.currentMsgToString()).toString());
                    
                    try {
                        decoder.parseMessage();
                        // Object class 1 is read as the Handle; without it the decision cannot be
                        // matched and the connection is aborted.
                        COPSObject handleObj = decoder.getFirstObject((byte) 1);
                        if (handleObj == null)
                            throw new COPSTransportException("No Handle object", COPSTransportException.MANDATORYCOPSMISSING);
                        Handle handle = (Handle) handleObj.asObject();
                        
                        COPSObject dfObj = decoder.getFirstObject((byte) 6);
                        // Only a DecisionFlags object of subtype 1 with command 0 is accepted; the
                        // queue then matches the handle against what it sent.
                        if ((dfObj != null) && (dfObj.getSubtype() == 1)) {
                            DecisionFlags decFlags = (DecisionFlags) dfObj.asObject();
                            if (decFlags.getCommand() != 0)
                                throw new COPSTransportException("Only NULL DECs allowed", COPSTransportException.UNABLEPROCESS);
                            
                            session.onDecision(handle);
                            
                        } else {
                            // With no DecisionFlags, an Error object turns into a
                            // COPSTransportException with code 4 naming the server's error; with
                            // neither object the message counts as missing a mandatory object.
                            // Both paths end in the catch below and abort the connection.
                            if (dfObj == null) {
                                COPSObject errObj = decoder.getFirstObject((byte) 8);
                                if (errObj != null) {
                                    net.jalnero.smgt.sae.cops.Error error = (net.jalnero.smgt.sae.cops.Error) errObj.asObject();
                                    COPSTransportException copste = new COPSTransportException(error.getCode(), error.getSubCode());
                                    throw new COPSTransportException(new StringBuffer("Received Error DEC: ").append(copste.toString()).toString(), 4);
                                }
                            }
                            throw new COPSTransportException("No DecisionFlags object", COPSTransportException.MANDATORYCOPSMISSING);
                        }
                    } catch (COPSTransportException cte) {
                        errorLog.println(new StringBuffer("Received malformed DEC: ").append(cte.getMessage()).append(" closing connection").toString());
                        abort(cte);
                    }
                    break;
                    
                case 9:
                    
                    if (debugLog.isActive())
                        debugLog.println("KA received");
                    // Resets the missed-reply count so the timer keeps sending; this assumes a CAT
                    // has already created keepAliveTask.
                    keepAliveTask.resetFailures();
                    break;
                    
                case 5:
                    
                    replicationLog.println("Received SSQ: starting state replication");
                    
                    // Runs on a new thread so the decoder's callback returns at once while the
                    // router replays its state.
                    startStateReplication();
                    
                    break;
                    
                case 7:
                    
                    // Parsed outside the inner try, so a parse failure here reaches the outer
                    // catch and aborts with UNABLEPROCESS instead.
                    decoder.parseMessage();
                    
                    try {
                        
                        COPSObject katObj = decoder.getFirstObject((byte) 10);
                        if (katObj == null)
                            throw new COPSTransportException("No KATimer object", COPSTransportException.MANDATORYCOPSMISSING);
                        KATimer kat = (KATimer) katObj.asObject();
                        
                        keepAliveTask = new KeepAliveTask();
                        // The server's keep-alive time is in seconds and a keep-alive is sent
                        // every third of it, in milliseconds: a time of 30 gives 30 * 1000 / 3 =
                        // 10000 ms.
                        long sendInterval = kat.getTime() * 1000 / 3;
                        if (infoLog.isActive())
                            infoLog.println(new StringBuffer("KA send interval set to ").append(sendInterval).append("ms").toString());
                        // A time of 0 leaves the task created but never scheduled, so no
                        // keep-alives are sent.
                        if (kat.getTime() != 0)
                            router.driverRegistry.getAsyncCentral().schedule(keepAliveTask, sendInterval, sendInterval);
                        
                    } catch (COPSTransportException cte) {
                        errorLog.println(new StringBuffer("Received malformed CAT: ").append(cte.getMessage()).append(" closing connection").toString());
                        abort(cte);
                    }
                    
                    break;
                    
                case 8:
                    
                    // The finally block makes a client close from the server always end the
                    // connection, even if its Error object cannot be parsed; abort(null) sends no
                    // close back.
                    try {
                        decoder.parseMessage();
                        
                        COPSTransportException reason = null;
                        
                        COPSObject errorObject = decoder.getFirstObject((byte) 8);
                        if (errorObject != null) {
                            net.jalnero.smgt.sae.cops.Error error = (net.jalnero.smgt.sae.cops.Error) errorObject.asObject();
                            reason = new COPSTransportException(error.getCode(), error.getSubCode());
                        }
                        
                        replicationLog.println(new StringBuffer("Received client close message from server with reason ").append(reason).append(" : shutting down").toString());
                        
                    } finally {
                        abort(null);
                    }
                    
                    break;
                    
                default:
                    
                    errorLog.println(new StringBuffer("Unexpected message received ").append(decoder.currentMsgToString()).append(": shutting down connection").toString());
                    abort(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
            }
            
        } catch (Throwable unhandled) {
            // Any other exception or error thrown while handling a message is logged and closes
            // the connection with UNABLEPROCESS.
            errorLog.println("Unexpected exception: shutting down connection ", unhandled);
            abort(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
        }
    }
    
    /**
     * The replication queue is enabled only after router.startStateReplication returns, so queued
     * messages wait until the full state replay has been issued.
     */
    private final void startStateReplication() {
        new Thread() {
            
            public final void run() {
                
                setName(new StringBuffer("StateReplicator-").append(router.getRouterName()).toString());
                
                router.startStateReplication(Replicator.this);
                
                session.enable();
            }
            
        }.start();
    }
    
    /* (non-Javadoc)
     * @see net.jalnero.smgt.sae.cops.transport.MessageHandler#copsFailure(net.jalnero.smgt.sae.cops.transport.COPSTransportException)
     */
    public void copsFailure(COPSTransportException transportException) {
        // The transport has already failed, so no client close is attempted.
        errorLog.println(new StringBuffer("Transport failure: ").append(transportException).toString());
        abort(null);
    }
    
    // NULL DEC processing
    
    protected long replicateDirtyAtoms(ClientState state,
            boolean repair,
            Collection dirtyAtoms,
            Collection removedAtoms,
            boolean isSolicitedDec) {
        
        // Returns 0 without sending for a solicited or repair decision, when both collections are
        // null, or while unreliable mode is on and the queue is not yet in fast sync. Otherwise it
        // sends one message listing each dirty and removed atom's id and blocks until the queue
        // reports the outcome. On success it returns the new transaction id, which is never 0, so
        // a 0 result always means nothing was replicated.
        if (isSolicitedDec) {
            if (debugLog.isActive())
                debugLog.println("Skipping dirty replication for solicited DEC");
            return 0L;
        }
        
        if (repair) {
            if (debugLog.isActive())
                debugLog.println("Skipping dirty replication for repair DEC");
            return 0L;
        }
        
        if ((dirtyAtoms == null) && (removedAtoms == null)) {
            if (debugLog.isActive())
                debugLog.println("Skipping dirty replication for NULL DEC");
            return 0L;
        }
        
        // The switch to reliable mode is one-way: once the queue reports fast sync, later calls
        // send dirty lists even if fast sync ends.
        if (!reliableMode) {
            if (!session.isFastSync()) {
                if (debugLog.isActive())
                    debugLog.println("Skipping dirty replication during unreliable mode");
                return 0L;
            }
            reliableMode = true;
            replicationLog.println("Entering reliable replication mode");
        }
        
        final long txId;
        // One counter numbers all dirty entries, dirty first and then removed: two dirty atoms and
        // one removed atom get prids 1, 2 and 3. The replication entry uses its own fixed prid of
        // 1.
        long prid = 1;
        
        List entries = new LinkedList();
        UnsolicitedMessage udec = new UnsolicitedMessage(state.handle, state.clientType.getMessageId(), (byte) 1);
        udec.pris = entries;
        
        JunoseIpReplicationEntry replicationEntry = new JunoseIpReplicationEntry();
        replicationEntry.junoseIpReplicationPrid.setValue(1L);
        txId = nextTransactionId();
        replicationEntry.junoseIpReplicationTransactionId.setValue(txId);
        entries.add(replicationEntry);
        
        if (dirtyAtoms != null) {
            Iterator i = dirtyAtoms.iterator();
            while (i.hasNext()) {
                Atom atom = (Atom) i.next();
                JunoseIpDirtyPRIEntry dirtyAtomEntry = new JunoseIpDirtyPRIEntry();
                dirtyAtomEntry.junoseIpDirtyPRIPrid.setValue(prid++);
                // Attempted operation 1 marks an atom being written; removed atoms below use 2.
                dirtyAtomEntry.junoseIpDirtyPRIPridAttemptedOp.setValue(1L);
                dirtyAtomEntry.junoseIpDirtyPRIIdentifier.setValue(atom.getJunoseId().asPrid().getValue());
                entries.add(dirtyAtomEntry);
            }
        }
        
        if (removedAtoms != null) {
            Iterator i = removedAtoms.iterator();
            while (i.hasNext()) {
                Atom atom = (Atom) i.next();
                JunoseIpDirtyPRIEntry dirtyAtomEntry = new JunoseIpDirtyPRIEntry();
                dirtyAtomEntry.junoseIpDirtyPRIPrid.setValue(prid++);
                dirtyAtomEntry.junoseIpDirtyPRIPridAttemptedOp.setValue(2);
                dirtyAtomEntry.junoseIpDirtyPRIIdentifier.setValue(atom.getJunoseId().asPrid().getValue());
                entries.add(dirtyAtomEntry);
            }
        }
        
        try {
            // Blocks the calling thread until the queue finishes with this message; a timeout
            // aborts the connection with COMMUNICATIONFAILURE.
            session.enqueueAndWait(udec);
        } catch (IOException ioe) {
            errorLog.println("Replication REQ timed out: shutting down replicator");
            abort(new COPSTransportException(COPSTransportException.COMMUNICATIONFAILURE));
            return 0L;
        } catch (InterruptedException ie) {
            // An interrupt during shutdown is expected and returns quietly; otherwise it aborts
            // with CLIENTFAILURE.
            if (!shuttingDown) {
                errorLog.println(new StringBuffer("Interrupted while waiting for NULL DEC: ").append(ie).append(": shutting down replicator").toString());
                abort(new COPSTransportException(COPSTransportException.CLIENTFAILURE));
            }
            return 0L;
        }
        
        return txId;
    }
    
    /**
     * Ids run from 1 up to Integer.MAX_VALUE - 1; when the counter reaches MAX_VALUE it wraps so
     * the next id returned is 1 again. Synchronized because decisions can be replicated from
     * several threads.
     */
    private final synchronized long nextTransactionId() {
        if (transactionId == Integer.MAX_VALUE)
            transactionId = 1;
        return transactionId++;
    }
    
    /**
     * Cases are tried in order: shutting down or repair sends nothing; no atoms sends a message
     * with no entries; a refused solicited decision sends an empty message unless its error code
     * is 4; a refused unsolicited decision sends an error message if it has a transaction id;
     * otherwise the success message carries the atoms' full entries. replicationTransId is 0 when
     * no transaction was opened, which suppresses the refusal message and the success replication
     * entry.
     */
    protected void replicateDecision(ClientState state,
            boolean repair,
            Collection dirtyAtoms,
            Collection removedAtoms,
            boolean isSolicitedDec,
            RouterException refusal,
            long replicationTransId) {
        if (shuttingDown) {
            if (debugLog.isActive())
                debugLog.println("Skipping replication: replicator shutting down");
            return;
        }
        
        if (repair) {
            if (debugLog.isActive())
                debugLog.println("Skipping replication for repair DEC");
            return;
        }
        
        if ((dirtyAtoms == null) && (removedAtoms == null)) {
            if (debugLog.isActive())
                debugLog.println("Replicating NULL DEC");
            
            UnsolicitedMessage udec = new UnsolicitedMessage(state.handle, state.clientType.getMessageId(), (byte) 1);
            session.enqueue(udec);
            return;
        }
        
        if (isSolicitedDec && (refusal != null)) {
            if (refusal.getErrorCode() == 4) {
                if (debugLog.isActive())
                    debugLog.println(new StringBuffer("Dropping replication of exception ").append(refusal).append(" since it was for a solicited DEC").toString());
                return;
            }
            if (debugLog.isActive())
                debugLog.println("Replicating solicited refused DEC");
            UnsolicitedMessage req = new UnsolicitedMessage(state.handle, state.clientType.getMessageId(), (byte) 1);
            session.enqueue(req);
            return;
        }
        
        if (refusal != null) {
            if (replicationTransId == 0) {
                if (debugLog.isActive())
                    debugLog.println("Skipping replication for unsolicited refused DEC: trans ID is zero");
                return;
            }
            UnsolicitedMessage udec = new UnsolicitedMessage(state.handle, state.clientType.getMessageId(), (byte) 5);
            // For codes 1 and 2 the refusal must be a COPSPRException, as it is cast and sent
            // as-is; setReplicationTransId below then modifies the caller's refusal object. Other
            // codes get a new exception with a fixed general error pair.
            switch (refusal.getErrorCode()) {
                case 1:
                case 2:
                    udec.error = (COPSPRException) refusal;
                    break;
                case 4:
                    udec.error = new COPSPRException();
                    udec.error.setGPE((short) 5, (short) 2);
                    break;
                default:
                    udec.error = new COPSPRException();
                    udec.error.setGPE((short) 5, (short) 0);
                    break;
            }
            udec.error.setReplicationTransId(replicationTransId);
            if (debugLog.isActive())
                debugLog.println(new StringBuffer("Replicating unsolicited refused DEC ").append(udec).toString());
            session.enqueue(udec);
            return;
        }
        
        /* Success case */
        List entries = new LinkedList();
        UnsolicitedMessage udec = new UnsolicitedMessage(state.handle, state.clientType.getMessageId(), (byte) 1);
        udec.pris = entries;
        
        // Only unsolicited decisions carry the replication entry that ties this message to the
        // transaction id from replicateDirtyAtoms.
        if (!isSolicitedDec) {
            if (replicationTransId == 0) {
                if (debugLog.isActive())
                    debugLog.println("Skipping replication entry for unsolicited success DEC: trans ID is zero");
            } else {
                JunoseIpReplicationEntry replicationEntry = new JunoseIpReplicationEntry();
                replicationEntry.junoseIpReplicationPrid.setValue(1L);
                replicationEntry.junoseIpReplicationTransactionId.setValue(replicationTransId);
                entries.add(replicationEntry);
            }
        }
        
        if (dirtyAtoms != null) {
            Iterator i = dirtyAtoms.iterator();
            while (i.hasNext()) {
                Atom atom = (Atom) i.next();
                // Unlike replicateDirtyAtoms, which sends only ids, the success message carries
                // each dirty atom's own entry.
                entries.add(atom.getEntry());
            }
        }
        
        if (removedAtoms != null) {
            // Removal entries are numbered from 1 in their own sequence, separate from the
            // replication entry's prid.
            int removalId = 1;
            Iterator i = removedAtoms.iterator();
            while (i.hasNext()) {
                Atom atom = (Atom) i.next();
                JunoseIpPRIRemovalEntry removalEntry = new JunoseIpPRIRemovalEntry();
                removalEntry.junoseIpPRIRemovalPrid.setValue(removalId++);
                removalEntry.junoseIpPRIRemovalIdentifier.setValue(atom.getJunoseId().asPrid().getValue());
                entries.add(removalEntry);
            }
        }
        
        if (debugLog.isActive())
            debugLog.println(new StringBuffer("Replicating DEC ").append(udec).toString());
        
        session.enqueue(udec);
    }
    
    public void replicate(UnsolicitedMessage pkt) {
        if (debugLog.isActive())
            debugLog.println(new StringBuffer("Replicating ").append(pkt).toString());
        session.enqueue(pkt);
    }
    
    /**
     * An empty list sends nothing, not even the trailing message for reported. Each batch becomes
     * one message; when reported is true an extra message with no entries follows the batches.
     */
    public void replicateEntries(ClientState state, List entries, boolean reported) {
        if (entries.isEmpty())
            return;
        if (debugLog.isActive())
            debugLog.println(new StringBuffer("Replicating entries ").append(entries).append(" for ").append(state).toString());
        Iterator i = splitIntoBatches(entries).iterator();
        while (true) {
            if (i.hasNext()) {
                UnsolicitedMessage pkt = new UnsolicitedMessage(state.handle, state.clientType.getMessageId(), (byte) 1);
                pkt.pris = (List) i.next();
                session.enqueue(pkt);
            } else {
                break;
            }
        }
        if (reported) {
            UnsolicitedMessage pkt = new UnsolicitedMessage(state.handle, state.clientType.getMessageId(), (byte) 1);
            session.enqueue(pkt);
        }
    }
    
    /**
     * Lets the router driver see whether replicateDirtyAtoms has switched to reliable mode.
     */
    boolean isReliable() {
        return reliableMode;
    }
    
    ReplicationQueue getSession() {
        return session;
    }
    
    // Groups entries into batches whose write buffer size stays below MAX_WRITE_BUFFER
    private final List splitIntoBatches(List entries) {
        
        // A batch is closed once its summed size reaches MAX_WRITE_BUFFER or at the last entry, so
        // the entry that crosses the limit stays in that batch. Sizes 40000, 30000, 10000 give
        // batches of [40000, 30000] (70000 >= 65536) and [10000]. An empty input gives no batches.
        List batches = new LinkedList();
        
        int writeBufferSize = 0;
        List batch = new LinkedList();
        
        Iterator i = entries.iterator();
        while (i.hasNext()) {
            BaseEntry entry = (BaseEntry) i.next();
            batch.add(entry);
            writeBufferSize += entry.getMinWriteBufferSize();
            if ((writeBufferSize >= MAX_WRITE_BUFFER) || !i.hasNext()) {
                batches.add(batch);
                batch = new LinkedList();    writeBufferSize = 0;
            }
        }
        
        return batches;
    }
    
    /**
     * Called only from the constructor; initialize does not call it, so these values are not reset
     * there.
     */
    private final void resetState() {
        shuttingDown = false;
        transactionId = 1;
        reliableMode = false;
    }
    
    Replicator(JunoseRouterDriver router) {
        resetState();
        this.router = router;
        // All four log writers share the prefix Replicator- plus the router name and differ only
        // in level, from the debug writer to the error writer.
        String prefix = new StringBuffer("Replicator-").append(router.getRouterName()).toString();
        debugLog = LogWriter.getLogWriter(prefix, (byte) 9);
        infoLog = LogWriter.getLogWriter(prefix, (byte) 10);
        replicationLog = LogWriter.getLogWriter(prefix, (byte) 20);
        errorLog = LogWriter.getLogWriter(prefix, (byte) 50);
    }
    
    /**
     * Sends a keep-alive on each timer tick and counts ticks since the last keep-alive from the
     * server; the count is reset by messageArrived.
     */
    private final class KeepAliveTask
    extends AsyncTimerTask {
        
        private int failures;
        
        public final void run() {
            // nextFailure returns the count before incrementing, so counts 0 to 3 still send,
            // letting four keep-alives go unanswered; the fifth tick with no reply aborts the
            // connection.
            if (nextFailure() < 4) {
                try {
                    sendKeepAlive();
                } catch (COPSTransportException copste) {
                    errorLog.println("Failed to send KA messge: closing connection");
                    abort(null);
                }
            } else {
                errorLog.println("KA failure: closing connection");
                abort(null);
            }
        }
        
        /**
         * Synchronized with nextFailure because resets come from the decoder thread while
         * increments come from the timer thread.
         */
        private final synchronized void resetFailures() {
            failures = 0;
        }
        
        private synchronized int nextFailure() {
            return failures++;
        }
        
        private final void initCounter() {
            failures = 0;
        }
        
        private KeepAliveTask() {
            super();
            initCounter();
        }
    }
}
