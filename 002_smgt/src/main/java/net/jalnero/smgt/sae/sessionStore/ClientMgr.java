package net.jalnero.smgt.sae.sessionStore;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

import net.jalnero.smgt.lib.logging.LogWriter;

/** Keeps a {@link ClientEndPoint} connected to each remote slave in the 
 * community of a {@link SessionStoreImpl}, and decides the election of the
 * store that updates the master from the votes of those clients and of the
 * local manager.
 * 
 */
class ClientMgr  extends Thread {

  private LogWriter errorLog, warnLog, debugLog;

  // <inst>
  private SessionStoreImpl manager;
  private StoreConfig config;

  private boolean 
    closed, 
    masterUpdated; // if the election winner finished updating the master store

  private Map 
    clients, // <InetSocketAddress, ClientEndPoint>
    votes; // <Object, Long> votes of the clients and of the manager

  private Object 
    electionWinner, // null while no election is decided
    retrySignal; // monitor that wakes the connection retry loop
  // </inst>


  // **** public interface to implement

  /**
  * Until closed, periodically connects to the community's slaves that have
  * no client yet.
  *
  */
  public void run() {
    // Each pass waits one retry interval, or less if refreshClients or close notifies, then
    // connects to slaves still without a client.
    while (! closed) {
      synchronized (retrySignal) {
        try { retrySignal.wait(config.getRetryInterval()); } catch (InterruptedException e) { e.printStackTrace(); }
      }
      // The background loop allows 5 s per connect; the constructor's first attempt allows 500 ms.
      connectToSlaves(5000);
    }
  }


  // **** internal interface to implement
  
  void refreshClients() {
    if (debugLog.isActive()) debugLog.println("Applying modified community.");
    synchronized (this) {
      // Drop clients of slaves no longer in the community
      Iterator i = clients.keySet().iterator();
      while (i.hasNext()) {
        InetSocketAddress slave = (InetSocketAddress)i.next();
        if (! config.getCommunity().contains(slave)) { 
          if (debugLog.isActive()) 
            debugLog.println("Shutting down client for slave removed from "+
                             "community: slave="+slave);
          ClientEndPoint client = (ClientEndPoint)clients.get(slave);
          i.remove();
          client.close();
        }
      }
    }
    // Taken after the lock on this is released. It wakes the retry loop so new community members
    // are connected now rather than after the retry interval.
    synchronized(retrySignal) { retrySignal.notify(); }
  }


  private final void connectToSlaves(int connectTimeoutMillis) {
    Iterator i = config.getCommunity().iterator();
    while (i.hasNext()) {
      InetSocketAddress slave = (InetSocketAddress)i.next();
      SocketChannel channel = null;
      ConnectTimeoutTask connectTimeout = null;
      // The lock is held only for these checks, so the connect below does not block votes or
      // client removal.
      synchronized (this) {
        if (this.closed) return;
        if (clients.containsKey(slave)) continue;
      }
      try {
        // Open channel
        channel = SocketChannel.open();
        channel.socket().setKeepAlive(true);
        if (debugLog.isActive()) 
          debugLog.println("Attempting to connect to Slave at "+slave);
        // Open channel under a connect timeout
        connectTimeout = new ConnectTimeoutTask(channel, slave);
        // If connect is still blocked when the task fires, the task closes the channel and connect
        // throws an IOException.
        SessionStoreFactory.expiryTimer.schedule(connectTimeout, connectTimeoutMillis);
        channel.connect(slave);
        connectTimeout.cancel();
        // The task may have fired after connect returned but before cancel. The channel is then
        // already closed and is dropped.
        if (connectTimeout.timedOut) {
          if (debugLog.isActive()) debugLog.println("Failed to connect to Slave at "+slave+
                                                    ".  Timeout task closed SocketChannel after "+
                                                    "connection established (race condition).");
          continue;
        }
        warnLog.println("Connected to Slave at "+slave);
      } catch (IOException e) {
        if (debugLog.isActive()) debugLog.println("Failed to connect to Slave at "+slave+": "+e);
        if (connectTimeout != null) connectTimeout.cancel();
        try { if (channel != null) channel.close(); } catch (IOException e2) {
          errorLog.println("Failed to close SocketChannel following a connect exception: "+
                           e2, e2); }
        continue;
      }
      // Initialize Client with connection
      synchronized (this) {
        // close() may have run during the connect; the new channel is then closed rather than
        // registered.
        if (! closed) {
          ClientEndPoint client = new ClientEndPoint(this, manager.getRouterKey(), 
                                                     channel, config, manager);
          clients.put(slave, client);
        } else {
          try { channel.close(); } catch (IOException e) { 
            if (debugLog.isActive()) 
              debugLog.println("Ignored error on closing aborted connection to "+
                               "remote SlaveMgr: "+e);
          }
        }
      }
    }
  }


  // **** client control

  /**
  * Removes a client and its vote, and decides the election again if that
  * client's slave had won it before the master was updated.
  *
  */
  synchronized void removeClient(ClientEndPoint client) {
    if (debugLog.isActive()) debugLog.println("Discarding client: "+client);
    // Removes the first entry mapping to this client.
    clients.values().remove(client);
    votes.remove(client);
    // Identity comparison. Once the master is updated, a lost winner does not reopen the election.
    if (! masterUpdated && electionWinner == client) {
      // Pick a new winner
      if (debugLog.isActive()) debugLog.println("Dead client's slave was election winner.");
      electionWinner = null;
      decideElection();
    }
    // Wakes registerVote, whose all-voted check may now pass with one client fewer, and
    // awaitElectionOutcome.
    notifyAll();
  }
  

  synchronized void close() {
    if (this.closed) return;
    closed = true;
    if (debugLog.isActive()) 
      debugLog.println("Closing.");
    // The lock order is this, then retrySignal. refreshClients takes retrySignal only after
    // releasing this, so the two cannot deadlock.
    synchronized (retrySignal) { retrySignal.notify(); }
    Iterator i = clients.values().iterator();
    while (i.hasNext()) {
      ClientEndPoint client = (ClientEndPoint)i.next();
      i.remove();
      client.close();
    } 
    if (debugLog.isActive()) 
      debugLog.println("Closed.");
    notifyAll();
  }


  // **** Election outcome handlers
  
  /**
  * @return whether the given voter won the election
  *
  */
  synchronized boolean registerVote(Object key, long currentTime) {
    // Once the master is updated, every later voter loses.
    if (masterUpdated) {
      if (debugLog.isActive()) 
        debugLog.println("Master already updated; ignored voter: "+key);
      return false;
    }
    if (debugLog.isActive()) 
      debugLog.println("Registering vote from "+key+": "+currentTime+
                       " = "+new Date(currentTime));
    votes.put(key, new Long(currentTime));
    // Wait until every client and this manager have voted
    while (! (votes.keySet().containsAll(clients.values()) &&
              votes.keySet().contains(manager))) {
      if (debugLog.isActive()) 
        debugLog.println("Not all votes registered... waiting.");
      try { wait(); } catch (InterruptedException e) { e.printStackTrace(); }
    }
    // All votes are in
    decideElection();
    boolean electionWon = false;
    // Identity comparison; exactly one voter is the winner.
    if (key == electionWinner) electionWon = true;
    return electionWon;
  }


  synchronized void registerLocalVote(long currentTime) {
    votes.put(manager, new Long(currentTime));
  }


  synchronized void setMasterUpdated(boolean to) {
    if (debugLog.isActive()) debugLog.println("Master updated = "+to);
    this.masterUpdated = to;
    if (masterUpdated) manager.setStatus(2);
    notifyAll();
  }

  /**
   * Callers hold the lock on this. A new winner is picked only when none is set.
   */
  private final void decideElection() {
    // Start this election
    if (electionWinner == null) {
      // Any vote of 0 or more beats -1. With no votes the winner stays null.
      long maxVote = -1;
      Iterator i = votes.entrySet().iterator();
      while (i.hasNext()) {
        Map.Entry entry = (Map.Entry)i.next();
        Object voter = entry.getKey();
        long vote = ((Long)entry.getValue()).longValue();
        // highest vote wins; on a tie the local manager wins
        if (! (vote > maxVote || (vote == maxVote && voter == manager)))
          continue;
        maxVote = vote;
        electionWinner = voter;
      }
      if (debugLog.isActive()) 
        debugLog.println("Election decided; winner is: "+electionWinner);
      // A local win counts as the master already updated. Otherwise the winning client must report
      // via setMasterUpdated.
      setMasterUpdated((electionWinner == manager) ? true : false);
    }
  }


  synchronized boolean awaitElectionOutcome(ClientEndPoint client) {
    // Waits while another winner is updating the master. The loop exits on success, when this
    // client is the winner, or when no winner is set.
    while (! masterUpdated && electionWinner != null && electionWinner != client) {
      try { 
        if (debugLog.isActive()) debugLog.println("Waiting for update-master to be done.");
        wait(); 
      } catch (InterruptedException e) { e.printStackTrace(); }
    }
    if (masterUpdated) return false;
    // Master updated failed.  
    if (debugLog.isActive()) 
      debugLog.println("Update-master process failed.  Promoting election runner-up "+
                       "to winner.");
    // With no winner set, this picks the best of the remaining votes.
    decideElection();
    return (client == electionWinner) ? true : false;
  }


  // **** Store Op propagation and Client's back-logging

  synchronized void closeBackedUpClients(long liveStoreBytes, StoreOp placeholderStore) {
    Iterator i = clients.values().iterator();
    while (i.hasNext()) {
      ClientEndPoint client = (ClientEndPoint)i.next();
      if (client.isClosed()) continue;
      // Queues the placeholder and returns the client's bytes not yet confirmed.
      int unconfirmedBytes = client.queueStoreOp(placeholderStore);
      int backlogDeathMinBehind = config.getBacklogDeathMinBehind();
      float backlogDeathMaxRatio = config.getBacklogDeathMaxRatio();
      // Both limits must be exceeded. Example: with min 1,000,000, ratio 0.5 and 4,000,000 live
      // bytes, 2,500,000 unconfirmed closes the client and 1,500,000 keeps it. With 0 live bytes
      // the ratio is infinite, so only the min applies.
      if (unconfirmedBytes > backlogDeathMinBehind && 
          (unconfirmedBytes / (float)liveStoreBytes) > backlogDeathMaxRatio) {
        errorLog.println("Closing backed-up client: waiting post-update StoreOps ="+
                         (unconfirmedBytes / 1000000f)+
                         "MB, all live StoreOps = "+(liveStoreBytes / 1000000f)+
                         "MB, backlogDeathMaxRatio = "+backlogDeathMaxRatio+
                         ", backlogDeathMinBehind = "+backlogDeathMinBehind+".");
        // Removed through the iterator before closing, so the map is not changed under the loop.
        i.remove();
        client.close();
      }
    }
  }


  // **** init

  private final void initState() {
    closed = false;
    clients = new HashMap();
    votes = new HashMap();
    electionWinner = null;
    masterUpdated = false;
    retrySignal = new Object();
  }


  /**
  * @param startNow whether to connect to the community's slaves and start
  * the retry loop right away.
  *
  */
  ClientMgr(SessionStoreImpl manager, StoreConfig config, boolean startNow) {
    super(SessionStoreFactory.threadGroup, new StringBuffer("ClientMgr/").append(manager.getRouterKey()).toString());
    initState();
    setDaemon(true);
    String routerKey = manager.getRouterKey();
    this.errorLog = LogWriter.getLogWriter("ClientMgr/"+routerKey, (byte) 50);
    this.warnLog = LogWriter.getLogWriter("ClientMgr/"+routerKey, (byte) 20);
    this.debugLog = LogWriter.getLogWriter("ClientMgr/"+routerKey, (byte) 10);
    if (debugLog.isActive()) debugLog.println("Instantiating ClientMgr.");
    this.manager = manager;
    this.config = config;
    if (startNow) {
      if (debugLog.isActive()) debugLog.println("Creating Clients to create and sync with remote slaves.");
      // Create the client->slave connections
      connectToSlaves(500);
      // Retry missing connections in the background
      start();
    } else if (debugLog.isActive()) 
      debugLog.println("Postponing creation of Clients to create and sync with "+
                       "remote slaves.");
  }

  // **** inner classes

  private class ConnectTimeoutTask extends TimerTask {

    private SocketChannel channel;
    private InetSocketAddress address;
    private boolean timedOut;
    private boolean cancelled;

    /**
     * Synchronized with run, so a cancel and a firing timeout never interleave.
     */
    public synchronized boolean cancel() {
      cancelled = true;
      boolean out = super.cancel();
      if (debugLog.isActive()) 
        debugLog.println("Cancelled timeout task for connection attempt to "+
                         address+": "+out);
      return out;
    }

    public synchronized void run() {
      if (cancelled) return;
      if (debugLog.isActive()) 
        debugLog.println("Connection attempt to "+address+" timed out; closing SocketCh.");
      try { 
        channel.close(); 
      } catch (IOException e) { 
        errorLog.println("Failed to close SocketChannel after connection attempt to "+
                         address+" timed out: "+e);
      } finally {
        // In finally, so the attempt counts as timed out even if closing the channel fails.
        timedOut = true;
      }
    }

    synchronized boolean isTimedOut() {
      return timedOut;
    }

    private final void initState() {
      this.timedOut = false;
    }

    ConnectTimeoutTask(SocketChannel channel, InetSocketAddress address) {
      initState();
      this.channel = channel;
      this.address = address;
    }
  
  } // ConnectTimeoutTask.

} // ClientMgr
