/*
 * Groups RADIUS peers and routes each request to one of them, in round-robin or failover mode.
 * send and sendAsync wrap a packet in a RadiusRequest and pass it to dispatchRequest.
 * dispatchRequest expires retried requests once their timeout has passed, and otherwise picks a
 * peer through selectPeer and hands the request to that peer. Every peer is given the group's
 * waitQueue, which a WaitThread drains into requestExecutor. The peer list is guarded by the
 * monitor lock and the static group list by groupsLock, while selectPeer, getActivePeer and
 * setDefaultPeer also synchronize on the group object.
 */
package net.jalnero.smgt.sae.radius;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import net.jalnero.smgt.lib.logging.Log;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.util.ReadWriteLock2;

/**
 * Class representing a group of radius peers. Load balancing may be
 * either round-robin or failover (one peer active at a time).
 */

public class RadiusPeerGroup implements ThreadFactory
{
  /**
   * Shared by every group; when it is active, dispatchRequest writes each expired packet's no-ack
   * message here.
   */
  static LogWriter eventLog = Log.getWriter ("NoAckRksEvents", (byte) 50);

  static final int RETRY_LIMIT = 2;

  /**
   * The constructor adds each group here; unregister removes it while holding groupsLock for
   * writing.
   */
  private static Vector allGroups = new Vector ();

  public static final String FAILOVER_MODE = "failover";
  public static final String ROUND_ROBIN_MODE = "roundRobin";
  public static final int NONE = 0;
  public static final int NO_LIMIT = -1;

  private static ReadWriteLock2 groupsLock = new ReadWriteLock2 ();

  private static final int THREAD_PRIORITY = 5;

  private Vector peers;
  private String name;
  /**
   * Index into peers of the peer selectPeer last chose; in failover mode it is reduced modulo the
   * list size before use, so it stays in range after peers are removed.
   */
  private int currentIndex;
  private String loadBalanceMode;
  private long retryInterval;
  private RadiusPeer defaultPeer;
  private byte flags;
  private long failbackInterval;
  /**
   * addPeer and removePeer take its write lock; dispatch, selection, setDefaultPeer, stop and the
   * bulk settings take its read lock.
   */
  private ReadWriteLock2 monitor;
  private WaitThread waitThread;
  private final BoundedQueue waitQueue;
  private PooledExecutor executor;
  private PooledExecutor requestExecutor;
  private LogWriter infoLog;
  private LogWriter errorLog;
  private LogWriter debugLog;
  /**
   * Set only when failover mode moves to the next peer on an even retry.
   */
  private RadiusPeer activePeer;
  /**
   * Makes the timeout counter increment and read in dispatchRequest one step, so the count that
   * triggers a log line is the one this request produced.
   */
  private Object lock;

  public Vector getPeers ()
  {
    // Returns the group's own Vector rather than a copy, so callers such as unregister iterate it
    // directly and must hold the monitor while doing so.
    return this.peers;
  }

  public String toString ()
  {
    return new String ("PeerGroup{"
      + "name=" + name
      + "," + "waitQueueSize=" + waitQueue.size () + '}');
  }

  public String getName ()
  {
    return (name);
  }

  public void setName (String name)
  {
    this.name = name;
  }

  public void addPeer (RadiusPeer peer)
  {
    // Links the peer to this group's wait queue, the queue the WaitThread drains into
    // requestExecutor.
    peer.setDispatcher (waitQueue);

    this.acquireShared ();
    try
    {
      peers.addElement (peer);
    } finally
    {
      releaseShared ();
    }
  }

  public void startPeers ()
  {
    for (int i = 0; i < peers.size (); i++)
    {
      RadiusPeer peer = (RadiusPeer )peers.elementAt (i);
      peer.startSockets ();
    }
  }

  public void sendAsync (RadiusPacket pkt)
  {
    RadiusRequest req = new RadiusRequest ((byte) 1, pkt, this);
    dispatchRequest (req);
  }

  public RadiusPacket send (RadiusPacket pkt)
  {
    return send (pkt, 0);
  }

  public RadiusPacket send (RadiusPacket pkt, long timeout)
  {
    RadiusPacket result = null;
    RadiusRequest req = new RadiusRequest ((byte) 2, pkt, this);
    try
    {
      // The request monitor is taken before dispatching, so whoever completes the request cannot
      // notify before wait starts; wait then releases the monitor. A timeout of 0, as passed by
      // send(pkt), waits with no limit; an interrupt is logged and null is returned.
      synchronized (req)
      {
        req.setSendTime (timeout);
        dispatchRequest (req);
        if (timeout == 0)
        {
          req.wait ();
        } else
        {
          req.wait (timeout);
        }
      }
      result = req.getResponse ();
    } catch (InterruptedException e)
    {
      if (debugLog.isActive ())
        debugLog.println ("exception: " + e);
    }
    return result;
  }

  void dispatchRequest (RadiusRequest req)
  {
    long now = System.currentTimeMillis ();

    RadiusPeer prevPeer = req.getClient ();
    int retries = req.getRetries ();
    // Worked example: with retryInterval 3000 and a negative send time, a retried request whose
    // getTimeout value is 1000 expires once now reaches 4000. First attempts, with zero retries,
    // never expire here.
    long timeout = req.getSendTime ();
    if (timeout < 0)
    {
      // fall back to the group's retry interval
      timeout = retryInterval;
    }
    // expire a retried request once its timeout has passed
    if ((retries != 0) && ((now - req.getTimeout ()) >= timeout))
    {
      if (debugLog.isActive ())
        debugLog.println ("packet expired after " + req.getRetries ()
                        + " retries, last tried by " + prevPeer
                        + " in " + this
                        + ": " + req.getPacket ());

      // mark the request expired
      req.setState ((byte) 4);

      synchronized (lock)
      {
        if (eventLog.isActive ())
        {
          String noAckLogMessage = req.getPacket ().getNoAckLogMessage ();
          if (noAckLogMessage != null)
          {
            eventLog.println (noAckLogMessage);
          }
        }
        RadiusStats.increment ("clientTimeouts", prevPeer);
        int count = RadiusStats.getCount ("clientTimeouts", prevPeer);

        // Inform of no acks on first packet timeout
        // and then once every 500 expired packets
        if ((count == 1) || ((count % 500) == 0))
        {
          errorLog.println (count
                          + " packets expired unacknowledged by "
                          + prevPeer
                          + " in "
                          + this);
        }
      }
      return;
    }

    RadiusPeer nextPeer = null;
    lockPeers ();
    try
    {
      // nothing to send for a completed request
      if (req.getState () == 3)
      {
        return;
      }
      int size = peers.size ();

      // With more than one peer the choice depends on the retry count: on retries 2, 4 and so on
      // the previous peer is penalized before selectPeer runs, and selectPeer keeps the previous
      // peer on odd retries. A single peer is used directly.
      if (size > 1)
      {
        int rtx = req.getRetries ();

        if ((rtx > 0) && (rtx % 2 == 0))
        {
          // penalize the previous peer on every second retry
          prevPeer.penalize ();
        }
        nextPeer = selectPeer (size, rtx, prevPeer);
      } else
      {
        nextPeer = (RadiusPeer )peers.get (0);
      }
    } finally
    {
      releaseExclusive ();
    }
    // The send happens after the read lock is released, so the peer's work does not hold the
    // monitor while other dispatches or peer changes wait.
    nextPeer.send (req, now);
  }


  public void modifyPeer (String deviceAlias, String ipAddress, int port, String secretKey, Set sockets)
  {
    try
    {
      byte[] key = secretKey.getBytes ();
      InetAddress peerAddr = InetAddress.getByName (ipAddress);

      int i = 0;

      RadiusPeer radiusPeer = null;
      // If no address matches, the loop ends with i equal to the size and radiusPeer holding the
      // last peer; the i < peers.size() test below keeps that peer from being reconfigured.
      for (i = 0; i < peers.size (); i++)
      {
        radiusPeer = (RadiusPeer )peers.elementAt (i);
        InetAddress curPeerAddr = radiusPeer.getAddress ();

        if (curPeerAddr.equals (peerAddr))
        {
          //found the one she/he was looking for
          break;
        }
      }
      // Reconfigures only when the port, the secret (compared as default-charset strings) or the
      // socket set differs, and drops the peer's statistics first. Any exception, such as an
      // unknown host, is logged and the peer is left as it was.
      if ((radiusPeer != null)
        && (i < peers.size ())
        && (
          (radiusPeer.getPort () != port)
            || (!new String (radiusPeer.getSecret ()).equals (new String (key)))
            || (!radiusPeer.hasSockets (sockets))
         )
       )
      {
        RadiusStats.removeClient (radiusPeer);
        radiusPeer.configure (port, secretKey, deviceAlias, sockets);
      }
    } catch (Exception e)
    {
      errorLog.println ("error while modify radius peer " + e.getMessage ());
    }
  }

  public RadiusPeer removePeer (String ipAddress)
  {
    // Takes the monitor's write lock because the list changes. Only the first peer with a matching
    // address is removed, its stats dropped and its sockets detached; null is returned when none
    // matches or when an exception such as an unknown host occurs.
    this.acquireShared ();
    try
    {
      RadiusPeer result = null;
      InetAddress peerAddr = InetAddress.getByName (ipAddress);

      for (int i = 0; i < peers.size (); i++)
      {
        RadiusPeer curPeer = (RadiusPeer )peers.elementAt (i);
        InetAddress curPeerAddr = curPeer.getAddress ();

        if (curPeerAddr.equals (peerAddr))
        {
          //found the one she/he was looking for
          peers.removeElementAt (i);

          RadiusStats.removeClient (curPeer);
          curPeer.detachSockets ();
          result = curPeer;
          break;
        }
      }
      if (result == null)
      {
        errorLog.println ("removePeer: peer "
                        + ipAddress + "not found!");
      }
      return result;

    } catch (Exception e)
    {
      errorLog.println (e.getMessage ());
      return null;
    } finally
    {
      this.releaseShared ();
    }
  }

  public static void unregister (RadiusPeerGroup group)
  {
    // groupsLock is taken before the group's monitor and released after it, the same order that
    // stop and setAllRetryIntervals use.
    groupsLock.acquireWrite ();
    group.lockPeers ();
    try
    {
      Vector peers = group.getPeers ();
      Iterator peersIter = peers.iterator ();

      while (peersIter.hasNext ())
      {
        RadiusPeer peer = (RadiusPeer )peersIter.next ();

        RadiusStats.removeClient (peer);
      }
      allGroups.remove (group);
    } finally
    {
      group.releaseExclusive ();
      groupsLock.releaseWrite ();
    }
  }

  public synchronized RadiusPeer getActivePeer ()
  {
    return activePeer;
  }

  /**
   * Chooses the peer for the next attempt of a request, according to
   * the load balancing mode and the number of retries so far.
   */

  private final synchronized RadiusPeer selectPeer (int peersSize, int retries, RadiusPeer lastUsedPeer)
  {
    RadiusPeer ret = null;
    // Worked example for round robin: with three peers and currentIndex 0, the loop visits indexes
    // 1, 2 and 0 and returns the first peer whose isAvailable call returns false; if all three
    // return true, one more step returns the peer at index 1.
    if (loadBalanceMode.equalsIgnoreCase (ROUND_ROBIN_MODE))
    {
      if ((retries > 0) && (retries % 2 != 0))
      {
        // On odd retries, stay with the previous peer
        return lastUsedPeer;
      }

      // Otherwise move on to the next peer in the list
      for (int i = peersSize - 1; i >= 0; i--)
      {
        currentIndex = ((currentIndex + 1) % peersSize);
        ret = (RadiusPeer )peers.get (currentIndex);

        if (!ret.isAvailable (loadBalanceMode))
        {
          return ret;
        }
      }
      // no peer passed the check; take the next one anyway
      currentIndex = ((currentIndex + 1) % peersSize);
      ret = (RadiusPeer )peers.get (currentIndex);
      return ret;
    } else
    {
      // fail-over mode
      currentIndex = currentIndex % peersSize;
      ret = (RadiusPeer )peers.get (currentIndex);
      // Failback needs a positive interval; the initial value of -1 skips both failback branches
      // and leaves only the odd and even retry rules below.
      if ((failbackInterval > 0)
         && (defaultPeer != null)
         && (defaultPeer != ret)
         && ((retries == 0) || (retries % 2 == 0)))
      {
        // revert to the default peer once it has been offline
        // longer than the failback interval
        if ((((defaultPeer.getOfflineTime () - failbackInterval)) > 0))
        {
          lockPeers ();
          try
          {
            // reset the penalty of the default peer
            defaultPeer.resetPenalty ();
            currentIndex = peers.indexOf (defaultPeer);
            if (debugLog.isActive ())
            {
              debugLog.println ("Reverting to default peer " + defaultPeer
                              + " following configured default peer" + " retry interval.");
            }
            return defaultPeer;
          } finally
          {
            releaseExclusive ();
          }
        }
      } else if ((failbackInterval == 0) && (defaultPeer != null))
      {
        // failback as soon as the default peer can be reached
        if ((defaultPeer != ret) &&
           !(defaultPeer.isAvailable (FAILOVER_MODE)))
        {
          lockPeers ();
          try
          {
            currentIndex = peers.indexOf (defaultPeer);
            ret = defaultPeer;
            debugLog.println ("Reverting default peer " + defaultPeer
                            + " since it is back online.");
            return ret;
          } finally
          {
            releaseExclusive ();
          }
        } else if (retries == 0)
        {
          // First attempt should be made with
          // default peer
          return defaultPeer;
        } else if (retries == 1)
        {
          // Try ret peer first
          return ret;
        }
      }

      if ((retries > 0) && (retries % 2 != 0))
      {
        // On odd retries, stay with the previous peer
        return lastUsedPeer;
      }

      // On retries 2, 4 and so on, the next peer becomes active only when the current one's
      // isAvailable check returns true; otherwise the current peer is returned.
      if ((retries > 0) && (retries % 2 == 0))
      {
        // On even retries, switch the active peer

        if (ret.isAvailable (FAILOVER_MODE))
        {
          // move to the next peer
          currentIndex = ((currentIndex + 1) % peersSize);
          ret = (RadiusPeer )peers.get (currentIndex);
          ret.resetPenalty ();
          activePeer = ret;
          if (debugLog.isActive ())
          {
            debugLog.println ("Switching to radius peer: "
                            + activePeer);
          }
          return ret;
        }
      }
    }
    return ret;
  }


  public void setLoadBalanceMode (String loadBalanceMode)
  {
    // A null or unknown mode keeps the current one, which is failover right after initialize.
    // Matching ignores case and the value is stored as given, so 'RoundRobin' is accepted.
    if (loadBalanceMode == null)
    {
      infoLog.println ("No load balancing mode specified; using mode '"
                     + this.loadBalanceMode + "'.");
    } else if (!loadBalanceMode.equalsIgnoreCase (FAILOVER_MODE)
              && !loadBalanceMode.equalsIgnoreCase (ROUND_ROBIN_MODE))
    {
      infoLog.println ("Invalid load balancing mode '"
                     + loadBalanceMode
                     + "'; continuing to use mode '" + this.loadBalanceMode + "'.");
    } else
    {
      this.loadBalanceMode = loadBalanceMode;
      infoLog.println ("Load balancing mode is '" + this.loadBalanceMode + "'.");
    }
  }

  public void setRetryInterval (long retryInterval)
  {
    this.retryInterval = retryInterval;
  }

  /**
   * lockPeers and releaseExclusive take and release the monitor's read lock, while acquireShared
   * and releaseShared take and release its write lock; each acquire must be paired with its own
   * release in a finally block.
   */
  private final void lockPeers ()
  {
    monitor.acquireRead ();
  }

  private final void acquireShared ()
  {
    monitor.acquireWrite ();
  }

  private final void releaseShared ()
  {
    monitor.releaseWrite ();
  }

  private final void releaseExclusive ()
  {
    monitor.releaseRead ();
  }

  public void setAllRetryIntervals (long time)
  {
    // Only each peer's queues are expired with the given time; the group's own retryInterval field
    // is left unchanged.
    infoLog.println ("Setting retry interval to " + time);
    groupsLock.acquireWrite ();
    lockPeers ();
    try
    {
      Iterator peersIter = peers.iterator ();

      while (peersIter.hasNext ())
      {
        RadiusPeer peer = (RadiusPeer )peersIter.next ();

        peer.expireQueues (time);
      }
    } finally
    {
      releaseExclusive ();
      groupsLock.releaseWrite ();
    }
  }

  public void setMaxWaitQueueLength (int len)
  {
    infoLog.println ("Setting Max waiting queue length to " + len);
    // Applies to the single wait queue shared by all peers of this group.
    waitQueue.setCapacity (len);
  }

  public synchronized void setDefaultPeer (String defaultPeerName)
  {
    lockPeers ();
    try
    {
      Iterator peersList = peers.iterator ();

      while (peersList.hasNext ())
      {
        RadiusPeer peer = (RadiusPeer )peersList.next ();
        // Names match ignoring case. currentIndex moves to the peer only when the default actually
        // changes, so repeating the call keeps the current position; if no name matches, the
        // previous default stays in place.
        if (peer.getName ().equalsIgnoreCase (defaultPeerName))
        {
          if (peer != defaultPeer)
          {
            currentIndex = peers.indexOf (peer);
          }
          defaultPeer = peer;
          return;
        }
      }
      errorLog.println ("Failed to find default radius peer '"
                      + defaultPeerName
                      + "'; failback timer feature will be disabled.");
    } finally
    {
      releaseExclusive ();
    }
  }

  /**
   * Set the failback interval to seconds.
   */
  public void setFailbackInterval (int seconds)
  {
    // Worked example: 30 gives 30000 ms. A value of 0 turns on immediate failback in selectPeer,
    // while the initial -1 keeps failback off.
    this.failbackInterval = seconds * 1000;
  }

  // Detach all peer sockets and stop the wait thread

  public void stop ()
  {
    // Detach all peer sockets

    groupsLock.acquireWrite ();
    lockPeers ();
    try
    {
      Iterator peersIter = peers.iterator ();

      while (peersIter.hasNext ())
      {
        RadiusPeer peer = (RadiusPeer )peersIter.next ();

        peer.detachSockets ();
      }
    } finally
    {
      releaseExclusive ();
      groupsLock.releaseWrite ();
    }

    // Stop wait thread
    waitThread.shutdown ();

    // Shut down executor pools
    executor.shutdownAfterProcessingCurrentlyQueuedTasks ();
    // Both pools finish tasks already queued before their threads end; requests still in waitQueue
    // after the wait thread stops are not submitted by it.
    requestExecutor.shutdownAfterProcessingCurrentlyQueuedTasks ();
  }

  // Thread factory state
  private ThreadGroup threadGroup;
  private int threadCounter;

  public Thread newThread (final Runnable command)
  {
    // The thread group is created on the first call and a counter numbers the threads, so the
    // first thread of group 'a' is named 'RadiusPeerGroup-a-1'. Daemon threads do not keep the JVM
    // running.
    if (this.threadGroup == null)
    {
      this.threadGroup = new ThreadGroup ("RadiusPeerGroup-"
                                        + this.name);
    }

    final Thread thread = new Thread (this.threadGroup,
                                      command, "RadiusPeerGroup-" + this.name
                                      + '-' + (++this.threadCounter));

    // Set the daemon property so that the thread group dies at the
    // appropriate time
    thread.setDaemon (true);
    thread.setPriority (RadiusPeerGroup.THREAD_PRIORITY);
    return thread;
  }

  /**
   * Gets the executor pool.
   *
   * @return The executor pool
   */
  public PooledExecutor getPooledExecutor ()
  {
    return executor;
  }

  private final void initialize ()
  {
    peers = new Vector ();
    name = null;
    currentIndex = 0;
    // Failover is the starting mode, kept if the constructor's mode is null or unknown;
    // failbackInterval -1 leaves failback off until setFailbackInterval is called.
    loadBalanceMode = FAILOVER_MODE;
    retryInterval = 0;
    defaultPeer = null;
    flags = 0;
    failbackInterval = -1;
    monitor = new ReadWriteLock2 ();
    lock = new Object ();

    // Initialize threadFactory
    threadCounter = 0;
    this.threadGroup = null;
  }

  public RadiusPeerGroup (String name,
                         String loadBalanceMode)
  {
    initialize ();
    this.name = name;
    infoLog = LogWriter.getLogWriter (("RadiusPeerGroup-" + name),
                                      (byte) 20);
    errorLog = LogWriter.getLogWriter (("RadiusPeerGroup-" + name),
                                       (byte) 50);
    debugLog = LogWriter.getLogWriter (("RadiusPeerGroup-" + name),
                                       (byte) 10);

    allGroups.addElement (this);
    setLoadBalanceMode (loadBalanceMode);

    // waitQueue must be assigned before the wait thread starts, because run synchronizes on it.
    waitQueue = new BoundedQueue ();

    // Initialize and start wait thread
    waitThread = new WaitThread ();
    waitThread.setName ("WaitThread-" + name);
    waitThread.setDaemon (true);
    waitThread.start ();

    // Create executor pools
    executor = new PooledExecutor (new LinkedQueue ());
    // THREAD_PRIORITY (5) also serves as executor's minimum pool size and, through the int
    // constructor, as requestExecutor's maximum pool size. A keep-alive of -1 keeps idle threads
    // alive with no limit, and both pools create their threads through newThread.
    executor.setMinimumPoolSize (THREAD_PRIORITY);
    executor.setKeepAliveTime (-1);
    executor.setThreadFactory (this);

    requestExecutor = new PooledExecutor (THREAD_PRIORITY);
    requestExecutor.setKeepAliveTime (-1);
    requestExecutor.setThreadFactory (this);
  }

  private class WaitThread extends Thread
  {
    private boolean stopped;

    /**
     * Blocks on waitQueue while it is empty and checks stopped after each wake, so shutdown's
     * notifyAll ends the loop. The null check skips the submit if removeFirst yields null, and
     * requests are submitted outside the queue monitor so producers are not held up meanwhile.
     */
    public void run ()
    {
      while (!stopped)
      {
        RadiusRequest request = null;

        synchronized (waitQueue)
        {
          if (waitQueue.size () == 0)
          {
            try
            {
              waitQueue.wait ();
            } catch (InterruptedException e)
            {
            }
          }
          if (stopped)
          {
            break;
          }
          request = (RadiusRequest )waitQueue.removeFirst ();
        }
        if (request != null)
        {
          request.submitTo (requestExecutor);
        }
      }
    }

    public void shutdown ()
    {
      // The flag is set before notifyAll, so a thread woken from wait sees it and leaves; the
      // queue monitor must be held to call notifyAll.
      stopped = true;

      synchronized (waitQueue)
      {
        waitQueue.notifyAll ();
      }
    }

    private final void reset ()
    {
      stopped = false;
    }

    private WaitThread ()
    {
      reset ();
    }
  }

}
