/*
 * A daemon thread that takes events from a mirror queue, one at a time, and applies them to a
 * persistent store. A VR reset clears that VR's subscribers, a stop event removes a subscriber,
 * and any other event adds one. A subscriber change is reported before the store's transaction
 * lock is released, while reset data is sent after the release. On an IOException with a dequeued
 * event, the store is rolled back and the queue restored. The constructor starts the thread
 * itself.
 */
package net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing;

import java.io.IOException;
import java.util.Map;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * The MirrorEventProcessor processes events put on the Mirror Queue.
 */
final class MirrorEventProcessor extends java.lang.Thread
{
  private static LogWriter debug = LogWriter.getLogWriter("MirrorEventProcessor", 
      (byte) 10);
  private static LogWriter info = LogWriter.getLogWriter("MirrorEventProcessor", 
      (byte) 20);
  private static LogWriter error = LogWriter.getLogWriter("MirrorEventProcessor", 
      (byte) 50);

  private final PersistentStore persistentStore;
	
  private final EventQueue mirrorQueue;
  
  private final PersistentEventing eventSystem;

  //default true; set false when stopping.
  private volatile boolean isRunning;

  public final void run()
  {
    while(isRunning)
    {
      Event ev = null;
      try
      {
	ev = mirrorQueue.dequeue();
	Subscriber prev;
	Subscriber sub;
	Map data = null;
	Map agListeners = null;
	boolean reportChange = true;
	if (debug.isActive())
	  debug.println("Dequeued event " + ev);
	if (ev.isVrReset())
	{
	  agListeners = eventSystem.getAgentListeners();
	  // The keys of the current listener map choose which agents' removed subscriber data comes
	  // back in the result.
	  data = persistentStore.resetVirtualRouter(ev.getVrName(), agListeners.keySet());
	}
	else
	{
	  sub = ev.getSubscriber();
	  if (ev.isStop())
	  {
	    if (! (persistentStore.removeSubscriber(sub.getOwnerAgent(), 
	      		sub.getId())))
	    {
	      info.println("Received a duplicate/out of order mirror event for " + 
			   sub);
	      reportChange = false;
	    }
	  }
	  else
	  {
	    // A non-null previous subscriber marks the event as a duplicate, so no change is reported.
	    if ((prev = persistentStore.addSubscriber(sub.getOwnerAgent(), sub)) != null) 
	    {
	      reportChange = false;
	      info.println("Received a duplicate/out of order mirror event for " +
			   sub);
	    }
	  }
	}
	// Report subscriber changes now; the data of a VR reset
	// is sent after the transaction lock is released
	if (reportChange && !ev.isVrReset())
	{
	  eventSystem.notifyListeners(ev);
	}
	// Reached on every successful event, including duplicates, so the lock is freed even when
	// nothing is reported.
	persistentStore.releaseTransactionLock();
	if (ev.isVrReset())
	{
	  eventSystem.notifyListeners(data, agListeners);
	}
      }
      catch (InterruptedException x)
      {
	//ignore
      }
      catch (IOException x1)
      {
	if (ev != null)
	{
	  error.println("Could not process event " + ev + " due to " + x1 + 
			": rolling back");
	  try
	  {
	    persistentStore.rollback();
	    mirrorQueue.restore();
	  }
	  catch (IOException x2)
	  {
	    error.println("Could not rollback transaction due to " + x2);
	  }
	  finally
	  {
	    // Runs even if rollback or restore throws, so a failed rollback cannot leave the lock
	    // held.
	    persistentStore.releaseTransactionLock();
	  }
	}
	else
	{
	  // A failed dequeue leaves ev null, so nothing is rolled back and the loop continues.
	  error.println("Could not dequeue event from mirror queue: "
	      + "rolling back");
	}
      }
    }
  }

  /**
   * Stops the processor by setting the isRunning flag
   * to false.
   */
  public final void interrupt()
  {
    // Cleared before interrupting, so a thread woken from a blocked dequeue sees the flag and
    // leaves the loop.
    isRunning = false;
    super.interrupt();
  }

  private final void initRunning()
  {
    this.isRunning = true;
  }

  MirrorEventProcessor(EventQueue aMirrorQueue, PersistentStore aStore, 
      PersistentEventing aEventing)
  {
    super("MirrorEventProcessor");
    // The flag must be true before start(), or run() would exit at once.
    initRunning();
    persistentStore = aStore;
    mirrorQueue = aMirrorQueue;
    eventSystem = aEventing;
    setDaemon(true);
    setPriority(MAX_PRIORITY);
    start();
  }
}
