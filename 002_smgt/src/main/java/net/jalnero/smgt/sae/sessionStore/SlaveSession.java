/*
 * Serves the slave side of a master connection by reacting to complete messages from the master.
 * An init message must come first: it renames the session and its logs after the router key,
 * applies the master's settings and obtains the local store, which the later branches use. A
 * live-keys message makes the slave send its own updates to the master, a request for live keys
 * makes it send its keys so the master can update it, and each ops message applies the received
 * ops to the store. Read timeouts move from the communications timeout to the load timeout and
 * then to the idle timeout as the exchange proceeds.
 */
package net.jalnero.smgt.sae.sessionStore;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Slave end of a session store connection from a remote master.
 */

class SlaveSession extends EndPoint {
    private SessionStoreImpl syncManager;
    private boolean closed;
    String routerKey;
    private boolean slaveUpdateNotified;
    private String masterAddr;

    protected void close() {
        // Only the flag check runs under the lock, so a second or concurrent call returns at once
        // and the close steps below run at most once.
        synchronized(this) {
            if(closed) return;
            closed = true;
        }
        if(debugLog.isActive())
            debugLog.println("Closing.");
        super.close();
        // Null when close happens before init obtained a store, for example when getSlaveStore
        // threw.
        if(syncManager != null)
            syncManager.close();
        if(debugLog.isActive())
            debugLog.println("Closed.");
    }
    
    String getRouterKey() {
        return routerKey;
    }
    
    
    /**
     * Handles a message received from the master.
     */
    protected void handleMessage(AbstractMessage m) {
        super.handleMessage(m);
        
        try {
            if(m instanceof MsgInInit && m.isComplete()) {
                // Master has initialized, get params and initialize slave accordingly
                MsgInInit msgInInit = (MsgInInit) m;
                this.routerKey = msgInInit.getRouterKey();
                String name = "Slave/" + routerKey;
                setName(name);
                errorLog = LogWriter.getLogWriter(name, (byte) 50);
                warnLog = LogWriter.getLogWriter(name, (byte) 20);
                debugLog = LogWriter.getLogWriter(name, (byte) 10);

                settings.applySettingsString(msgInInit.getSlaveConfig());
                if(debugLog.isActive())
                    debugLog.println("Initializing Slave based on InitMsgIn from " + masterAddr);

                // Buffer size is applied again because the settings string from the master may
                // change it.
                setReadBufferSize(settings.getNetworkBufferBytes());
                
                try {
                    this.syncManager = SessionStoreFactory.getSlaveStore(routerKey, settings, this);
                } catch(IllegalStateException stateEx) {
                    warnLog.println("Closing slave: " + stateEx);
                    // syncManager is still null here, so close skips closing a store.
                    close();
                    return;
                }

                long creationTime = syncManager.getTimestamp();
                super.sendMessage(new MsgOutTimestamp(creationTime));
                
                // remote store load timeout plus one minute
                this.setReadTimeout(settings.getRemoteStoreLoadTimeout() + 60000L);
            
            } else if(m instanceof MsgInLiveSessionKeys && m.isComplete()) {
                if(debugLog.isActive()) debugLog.println("Preparing to update master.");
                MsgInLiveSessionKeys msg = (MsgInLiveSessionKeys) m;
                long syncTime = msg.getTimestamp();
                
                Set syncRemoves = msg.getLiveSessionKeys();
                StoreUpdate storeUpdate = syncManager.collectSessions(syncTime, syncRemoves);
                syncManager.discardLiveData();

                MsgOutUpdateOps msgOut = new MsgOutUpdateOps(storeUpdate);
                super.sendMessage(msgOut);

                this.setReadTimeout(settings.getIdleTimeout());

            } else if(m instanceof MsgInReqLiveSessionKeys && m.isComplete()) {
                if(debugLog.isActive()) debugLog.println("Preparing to be updated by master.");
                long ts = syncManager.getTimestamp();
                ByteBuffer buf = syncManager.getSessionsBuffer();
                MsgOutLiveSessionKeys msgOutSessions = new MsgOutLiveSessionKeys(ts, buf);
                
                super.sendMessage(msgOutSessions);

                this.setReadTimeout(settings.getIdleTimeout());
                
            } else if(m instanceof MsgInOps) {
                // This branch does not wait for isComplete, so it runs on partly decoded messages
                // too; the flag makes the live data discard happen only on the first ops message.
                if(!slaveUpdateNotified) {
                    if(debugLog.isActive()) debugLog.println("Slave being updated by master; slave will never update master.");
                    syncManager.discardLiveData();
                    slaveUpdateNotified = true;                
                }
                MsgInOps msg = (MsgInOps) m;
                // drainOps empties the message's list, so an op returned here is not returned
                // again by a later drain of the same message.
                Iterator ops = msg.drainOps().iterator();
                while(ops.hasNext()) {
                    syncManager.storeOp( (StoreOp) ops.next());
                }
            }
        } catch (SessionStoreException2 ssEx) {
            errorLog.println("Closing slave session store: " + ssEx);
            // Only the store is closed here; the connection stays open.
            syncManager.close();
        } catch (SessionStoreImpl.ClosedStoreException closedEx) {
            if(debugLog.isActive()) debugLog.println("Closing slave: " + closedEx);
            close();
        }
    }
    
    public String toString() {
        return "{routerKey=" + routerKey
            + ", master's remote addr=" + masterAddr + '}';
    }
    
    private final void resetState() {
        closed = false;
        routerKey = null;
        slaveUpdateNotified = false;
    }
    
    SlaveSession(SocketChannel channel) {
        super(new StoreConfig(), channel);
        
        resetState();
        
        // The remote address is captured once, for log lines and toString.
        masterAddr = super.remoteAddress();
        // Logs are named Slave/UNKNOWN until the init message supplies the router key.
        String name = "Slave/UNKNOWN";
        setName(name);
        errorLog = LogWriter.getLogWriter(name, (byte) 50);
        warnLog = LogWriter.getLogWriter(name, (byte) 20);
        debugLog = LogWriter.getLogWriter(name, (byte) 10);
        if(debugLog.isActive())
            debugLog.println("Instantiating Slave.");
        
        setReadBufferSize(settings.getNetworkBufferBytes());
        
        // Until init arrives, the communications timeout bounds the wait for the master.
        this.setReadTimeout( settings.getCommunicationsTimeout());
        
        start();
    }
}
