package net.jalnero.smgt.sae.sessionStore;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Default implementation of {@link SessionStore}.
 */
class SessionStoreImpl extends Thread implements SessionStore {

   /** Hot-standby data: router key --> {@link LiveSessionStore}. */
   static private Map liveSessionsCache =
                       Collections.synchronizedMap( new HashMap() );


   /**
    * Drops cached hot-standby data for router keys not in the given Set.
    */
   static void retainLiveKeys( Set liveKeys ) {
      synchronized ( liveSessionsCache ) {
         liveSessionsCache.keySet().retainAll( liveKeys );
      }
   }


   /* Status values, in the order they are reached. */
   private static final int STATUS_SYNCING_LOCAL = 0;
   private static final int STATUS_SYNCED_LOCAL = 1;
   static final int STATUS_SYNCED_COMMUNITY = 2;
   private static final int STATUS_SESSIONS_COLLECTED = 3;

   /**
    * Session store has been closed.  This is a final status.
    */
   private static final int STATUS_CLOSED = 4;

   /* Map {@literal int --> String} of status names. */
   private static final String[] STATUS_NAMES = {
                                    "syncingLocal",
                                    "syncedLocal",
                                    "syncedCommunity",
                                    "sessionsCollected",
                                    "closed"
                                 };


   private LogWriter infoLog;

   private LogWriter debugLog;

   private LogWriter traceLog;

   /**
    * Key of the router this store serves.
    */
   private String routerKey;

   /**
    * Configures this SessionStoreImpl.
    */
   private StoreConfig config;

   /**
    * Buffers the {@link StoreOp}s until they are flushed.
    */
   private OpsBuffer sessionCollector;

   /**
    * Live session data loaded from the session files.
    */
   private LiveSessionStore liveStore;

   /**
    * Manages slave session stores.  Only set for a master.
    */
   private ClientMgr clientMgr;

   /** Session of the master to which this slave is connected, or null if store is master. */
   private SlaveSession slaveClientMgr;

   /**
    * Whether the router is a hot-standby router, as reported by
    * {@link SessionStoreFactory}.
    */
   private boolean hotStandby;

   /**
    * Indicates which other methods of this class can be called.
    */
   private int status;

   private long startTime;

   private int sessionCount;
   private int totalSessionBytes;
   private int averageReportInterval;


   public void run() {
      LiveSessionStore hotStandbyLiveKeys = (LiveSessionStore)
                                             liveSessionsCache.remove( routerKey );

      if ( hotStandby ) {
         if ( hotStandbyLiveKeys != null ) {
            if ( traceLog.isActive() ) {
               traceLog.println( "Found and consumed hot-standby data." );
            }
         }
         else {
            debugLog.println( "No hot-standby data available; file loading and community synchronization will take place." );
         }
      }


      /* Available hot-standby data replaces file loading and community sync. */
      boolean ignoreFilesAndCommunitySync = false;

      if ( hotStandbyLiveKeys != null ) {
         ignoreFilesAndCommunitySync = true;
      }


      if ( isMaster() ) {
         clientMgr = new ClientMgr(
                        this,
                        config,
                        !ignoreFilesAndCommunitySync
                     );
      }



      SessionFiles sessionFiles = null;

      try {
         sessionFiles = new SessionFiles( routerKey, config, hotStandbyLiveKeys );
         liveStore = sessionFiles.loadLiveData();
      }
      catch ( SessionStoreException2 exc ) {
         infoLog.println( "Initializing SessionStoreImpl failed; closing: " + exc );
         close();
         return;
      }

      sessionCollector = new OpsBuffer( sessionFiles, config );

      SyncStatistics.recordLocalSync( startTime, sessionFiles.getTotalBytes(),
                                      sessionFiles.fileCount() );

      setStatus( STATUS_SYNCED_LOCAL );


      if ( isMaster() ) {
         long maxTimestamp = -1;

         try {
            maxTimestamp = getTimestamp();
         }
         catch ( ClosedStoreException exc ) {
            if ( traceLog.isActive() ) {
               traceLog.println( "Ignored closed store exception and did not vote master's timestamp." );
            }

            return;
         }

         clientMgr.registerVote( this, maxTimestamp );


         if ( ignoreFilesAndCommunitySync ) {
            waitForStatus( STATUS_SYNCED_COMMUNITY );

            if ( traceLog.isActive() ) {
               traceLog.println( "Starting ClientMgr to create and sync with remote slaves." );
            }

            clientMgr.start();
         }
      }
   }



   // ======================== SessionStore Interface Implementation =========================

   /**
    * {@inheritDoc}
    * <br/><br/>
    * Waits for the store to be synchronized with the community first.
    */
   synchronized public void configure( Properties config )
                                 throws IllegalStateException,
                                        IllegalArgumentException {
      waitForStatus( STATUS_SYNCED_COMMUNITY );

      if ( status == STATUS_CLOSED ) {
         throw new IllegalStateException( "SessionStore for router " + routerKey + " is closed." );
      }

      Set origCommunity = this.config.getCommunity();
      this.config.applyProperties( config );

      if ( traceLog.isActive() ) {
         traceLog.println( "Updated config.  New config = " + this.config );
      }

      Set newCommunity = this.config.getCommunity();
      if ( isMaster() && !newCommunity.equals(origCommunity) ) {
         clientMgr.refreshClients();
      }
   }


   /**
    * {@inheritDoc}
    */
   public void put( Long sessionKey, byte[] sessionData )
             throws IllegalStateException,
                    SessionStoreRuntimeException,
                    SessionStoreException2 {

      long startTime = System.currentTimeMillis();

      if ( traceLog.isActive() ) {
         sessionCount += 1;
         totalSessionBytes += sessionData.length;

         if ( sessionCount == averageReportInterval ) {
            traceLog.println( "Average session size (last " + averageReportInterval +
                              " sessions): " + totalSessionBytes / sessionCount +
                              " bytes" );

            sessionCount = 0;
            totalSessionBytes = 0;
         }
      }

      checkStatus( SessionStoreImpl.STATUS_SESSIONS_COLLECTED );

      if ( sessionData.length > config.getMaxSessionDataBytes() ) {
         throw new SessionStoreRuntimeException(
                      "Session with key=" + sessionKey + " has " + sessionData.length +
                      " bytes of session data.  Max. data bytes is " +
                      config.getMaxSessionDataBytes() + '.' );
      }

      StoreOp newOp = new StoreOp( (byte) 0, sessionKey, sessionData );

      try {
         storeOp( newOp );
      }
      catch ( ClosedStoreException exc ) {
         throw new IllegalStateException( "SessionStore for router " + routerKey + " is closed." );
      }

      SyncStatistics.recordSessionOp( startTime );
   }


   /**
    * {@inheritDoc}
    */
   public void remove( Long sessionKey )
                 throws IllegalStateException,
                        SessionStoreException2 {

      long startTime = System.currentTimeMillis();

      checkStatus( SessionStoreImpl.STATUS_SESSIONS_COLLECTED );

      StoreOp newOp = new StoreOp( (byte) 1, sessionKey, null );

      try {
         storeOp( newOp );
      }
      catch ( ClosedStoreException exc ) {
         throw new IllegalStateException( "SessionStore for router " + routerKey + " is closed." );
      }

      SyncStatistics.recordOp( startTime );
   }


   /**
    * {@inheritDoc}.
    * <br/><br/>
    * Note that this method <i>(i)</i> waits for the store to be synchronized with the
    * community; and, <i>(ii)</i> may be invoked at most once in the object's lifetime.
    *
    * @throws IllegalStateException If invoking this method would result in more than one
    *    invocation.
    */
   synchronized public Map getAll()
                 throws IllegalStateException,
                        SessionStoreException2 {
      if ( status >= STATUS_SESSIONS_COLLECTED ) {
         throw new IllegalStateException( "SessionStore.getAll() may not be called more than once." );
      }

      waitForStatus( STATUS_SYNCED_COMMUNITY );

      if ( status == STATUS_CLOSED ) {
         throw new IllegalStateException( "SessionStore for router " + routerKey + " is closed." );
      }

      sessionCollector.flush();

      Map result = liveStore.takeLiveStoreOps();
      setStatus( STATUS_SESSIONS_COLLECTED );

      return result;
   }


   /**
    * {@inheritDoc}
    */
   public void close() {

      synchronized ( this ) {
         if ( status == STATUS_CLOSED ) {
            return;
         }

         if ( traceLog.isActive() ) {
            traceLog.println( "Closing." );
         }

         setStatus( STATUS_CLOSED );
      }


      if ( clientMgr != null ) {
         clientMgr.close();
      }


      if ( sessionCollector != null ) {
         sessionCollector.shutdown();
      }

      if ( !isMaster() && hotStandby && (liveStore != null) &&
           SessionStoreFactory.isHotStandbyRouter(routerKey) ) {

         if ( traceLog.isActive() ) {
            traceLog.println( "Registering closing hot-standby slave's " +
                              "LiveSessions for future use as hot-standby data." );
         }

         liveSessionsCache.put( routerKey, liveStore );
      }


      SessionStoreFactory.removeStore( routerKey );


      StringBuffer msg = new StringBuffer( "Closed " );
      msg.append( (isMaster())? "MASTER" : "SLAVE" );
      msg.append( " SessionStore for routerKey=" ).append( routerKey );
      debugLog.println( msg.toString() );
   }



   // ============================== Other Methods ===============================


   /**
    * Returns true if this is a Session Store master, false if this is a slave store.
    */
   boolean isMaster() {
      boolean result = false;

      if ( slaveClientMgr == null ) {
         result = true;
      }

      return result;
   }


   /**
    * Getter for routerKey.
    */
   String getRouterKey() {
      return routerKey;
   }


   /**
    * Returns the local store's timestamp.
    */
   synchronized long getTimestamp()    throws ClosedStoreException {

      waitForStatus( STATUS_SYNCED_LOCAL );

      if ( status == STATUS_CLOSED ) {
         throw new ClosedStoreException();
      }

      return this.liveStore.getMaxTimestamp();
   }


   /**
    * Flushes pending ops and returns the local session keys.  Closes the store if the
    * flush fails.
    */
   synchronized ByteBuffer getSessionsBuffer()     throws ClosedStoreException {
      try {
         sessionCollector.flush();
      }
      catch ( SessionStoreException2 exc ) {
         close();
      }

      if ( status == STATUS_CLOSED ) {
         throw new ClosedStoreException();
      }

      return this.liveStore.getSessionKeysBuffer();
   }


   /**
    * Flushes pending ops and builds an update from the live store.
    *
    * @param slaveTimestamp Timestamp of the slave.
    *
    * @param liveSessionKeys Keys of sessions currently valid at the slave.
    */
   synchronized StoreUpdate collectSessions(
                               final long slaveTimestamp,
                               final Set liveSessionKeys
                            ) throws ClosedStoreException,
                                     SessionStoreException2 {

      if ( status == STATUS_CLOSED ) {
         throw new ClosedStoreException();
      }

      this.sessionCollector.flush();

      return liveStore.buildSyncRequest(
                          slaveTimestamp,
                          liveSessionKeys,
                          this.sessionCollector.getFlusher()
                       );
   }


   /**
    * Discards all {@link #liveStore} data.  Not applied to a hot-standby slave.
    */
   void discardLiveData() {
      if ( isMaster() || !hotStandby ) {
         if ( traceLog.isActive() ) {
            traceLog.println( "Discarding live data." );
         }

         liveStore.discardLiveData();
      }
      else {
         if ( traceLog.isActive() ) {
            traceLog.println( "Refusing to discard live data.  This is a hot-standby slave." );
         }
      }
   }


   // ============================================================================
   // ====================== Non-Public Operations ===============================


   /**
    * Stores a session operation.  A master locks its {@link #clientMgr} and then this
    * object; a slave locks only this object.
    *
    * @param op Operation to be stored.
    */
   void storeOp( StoreOp op )    throws ClosedStoreException, SessionStoreException2 {
      if ( isMaster() ) {
         synchronized ( clientMgr ) {
            synchronized ( this ) {
               applyOp( op );
            }
         }
      }
      else {
         synchronized ( this ) {
            applyOp( op );
         }
      }
   }


   /**
    * Applies a {@link StoreOp} to this session store.
    */
   private final void applyOp( StoreOp op )
             throws ClosedStoreException,
                    SessionStoreException2 {
      if ( status == STATUS_CLOSED ) {
         throw new ClosedStoreException();
      }

      sessionCollector.add( op );

      if ( isMaster() ) {
         clientMgr.closeBackedUpClients( liveStore.getTotalSize(), op );
      }
   }


   /**
    * Sets {@link #status}.  Notifies any threads waiting on {@link #status}.
    */
   synchronized void setStatus( final int status ) {
      if ( this.status == STATUS_CLOSED ) {
         return;
      }

      if ( traceLog.isActive() ) {
         traceLog.println( "Setting status to: '" + STATUS_NAMES[status] + "'." );
      }

      this.status = status;

      if ( this.status == STATUS_SYNCED_COMMUNITY ) {
         SyncStatistics.recordCommunitySync( startTime );

         debugLog.println( "Synchronized with community of slave stores (if any)." );
      }

      this.notifyAll();
   }


   /**
    * Waits for {@link #status} to reach a given minimum level.
    */
   private final synchronized void waitForStatus( final int minStatus ) {

      if ( traceLog.isActive() && (status < minStatus) ) {
         traceLog.println( "Waiting for SessionStore status to be at least '" +
                           STATUS_NAMES[minStatus] + "'." );
      }


      long timeRemaining = config.getRemoteStoreLoadTimeout();

      long sleepTill = System.currentTimeMillis() + timeRemaining;

      while ( (status < minStatus) &&
              (timeRemaining > 0) ) {

         try {
            this.wait( timeRemaining );
         }
         catch ( InterruptedException exc ) {
            exc.printStackTrace();
         }

         timeRemaining = sleepTill - System.currentTimeMillis();
      }

      if ( status < minStatus ) {
         throw new SessionStoreException( "SessionStore timeout while waiting for " +
                                          STATUS_NAMES[minStatus] );
      }
   }


   /**
    * Throws an IllegalStateException unless the current status is equal to the required
    * status.
    */
   private final synchronized void checkStatus( int requiredStatus ) throws IllegalStateException {
      if ( status != requiredStatus ) {
         StringBuffer msg = new StringBuffer( "Required status " );
         msg.append( STATUS_NAMES[requiredStatus] ).append( "; " );
         msg.append( "current status is " ).append( STATUS_NAMES[status] );

         throw new IllegalStateException( msg.toString() );
      }
   }


   /**
    * {@inheritDoc}
    */
   public String toString() {
      StringBuffer result = new StringBuffer();

      if ( isMaster() ) {
         result.append( "MASTER" );
      }
      else {
         result.append( "SLAVE" );
      }

      result.append( " SessionStore (routerKey=" );
      result.append( this.routerKey ).append( ')' );

      return result.toString();
   }


   /**
    * Initializes un-final fields.
    */
   private final void init() {
      clientMgr = null;
      slaveClientMgr = null;
      status = STATUS_SYNCING_LOCAL;
      startTime = System.currentTimeMillis();
      sessionCount = 0;
      totalSessionBytes = 0;
      averageReportInterval = 10000;
   }


  /**
   * Creates a new SessionStoreImpl thread and sets the thread name.
   */
   private SessionStoreImpl( String routerKey) {

      super( SessionStoreFactory.threadGroup, "SessionStoreImpl/" + routerKey );

      init();

      this.setDaemon( true );

      infoLog  = LogWriter.getLogWriter( "SessionStoreImpl/" + routerKey, (byte) 50 );
      debugLog = LogWriter.getLogWriter( "SessionStoreImpl/" + routerKey, (byte) 20 );
      traceLog = LogWriter.getLogWriter( "SessionStoreImpl/" + routerKey, (byte) 10 );

      this.routerKey = routerKey;
      this.hotStandby = SessionStoreFactory.isHotStandbyRouter( routerKey );
   }


   /**
    * Creates and starts a MASTER SessionStoreImpl.
    *
    * @param sessionStoreProps Properties applied to a new {@link StoreConfig}.
    */
   SessionStoreImpl( String routerKey, Properties sessionStoreProps ) {
      this( routerKey );

      String hotStandbyStr = ( this.hotStandby )? "hot-standby" : "non-hot-standby";
      StringBuffer msg = new StringBuffer( "Creating " );
      msg.append( hotStandbyStr ).append( " MASTER SessionStore " );
      msg.append( "for routerKey=" ).append( routerKey );

      debugLog.println( msg.toString() );

      this.config = new StoreConfig();
      this.config.applyProperties( sessionStoreProps );

      start();
   }


   /**
    * Creates and starts a SLAVE SessionStoreImpl.
    */
   SessionStoreImpl( String routerKey, StoreConfig config,
                             final SlaveSession slaveClientMgr ) {
      this( routerKey );

      String hotStandbyStr = ( this.hotStandby )? "hot-standby" : "non-hot-standby";
      StringBuffer msg = new StringBuffer( "Creating " );
      msg.append( hotStandbyStr ).append( " SLAVE SessionStore " );
      msg.append( "for routerKey=" ).append( routerKey );

      debugLog.println( msg.toString() );

      this.slaveClientMgr = slaveClientMgr;
      this.config = config;

      start();
   }



   // ================================= Inner Classes ================================

   /** Signals that the session store is closed. */
   class ClosedStoreException extends Exception {}

}
