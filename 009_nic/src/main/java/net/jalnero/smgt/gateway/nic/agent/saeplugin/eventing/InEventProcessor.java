package net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing;

import java.io.IOException;
import java.util.Map;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * This class represents the persistent queue processor, that
 * takes the events coming in from the plugin agents and
 * applies them to the data stores. If an output queue is present the
 * processed events are forwarded to it, otherwise the changes are committed
 * directly.
 */
final class InEventProcessor extends Thread
{
    /** Debugging facility */
    private static LogWriter debug =
                                  LogWriter.getLogWriter("InEventProcessor",
            (byte) 10);
    /** Informational messages facility */
    private static LogWriter info =
                                 LogWriter.getLogWriter("InEventProcessor",
            (byte) 20);
    /** Error reporting facility */
    private static LogWriter error =
                                  LogWriter.getLogWriter("InEventProcessor",
            (byte) 50);

    /** reference to the database subsystem */
    private final PersistentStore persistentStore;
    /** reference to our input queue */
    private final EventQueue inQueue;
    /** reference to the output queue (if present) for the <i>processed</i>
     * state of things */
    private final EventQueue outQueue;
    /** reference to the currently active event processing system */
    private final PersistentEventing eventSystem;
    /** whether we are active or not */
    private volatile boolean isRunning;

    /**
     * Main processing runloop for this object's thread.
     */
    public final void run()
    {
        // isRunning is volatile because interrupt() clears it from another thread.
        while (isRunning)
        {
            Event ev = null;
            try
            {
                // retrieve one Event from the input queue
                ev = this.inQueue.dequeue();

                Map data = null;
                Map agListeners = null;
                // A duplicate event is still forwarded or committed. Only the listener
                // notification is suppressed.
                boolean reportChange = true;
                if (InEventProcessor.debug.isActive())
                    InEventProcessor.debug.println("Dequeued event " + ev);

                if (ev.isVrReset())
                {
                    // the whole set of subscribers of the VR has disappeared
                    agListeners = this.eventSystem.getAgentListeners();
                    // data holds removed subscribers only for agents that have listeners. That is
                    // the precondition of notifyListeners(Map, Map).
                    data = this.persistentStore.resetVirtualRouter(ev.getVrName(),
                            agListeners.keySet());
                }
                else
                {
                    Subscriber sub = ev.getSubscriber();
                    if (ev.isStop())
                    {
                        // false means no such subscriber was stored. The stop is logged and not
                        // reported.
                        if (!this.persistentStore.removeSubscriber(sub.getOwnerAgent(),
                                sub.getId()))
                        {
                            InEventProcessor.info.println(
                                    "Received a duplicate/out of order event for "
                                    + sub);
                            reportChange = false;
                        }
                    }
                    else
                    {
                        // A non-null previous entry means the subscriber was already present. It
                        // is now overwritten, and the event is not reported.
                        final Subscriber prev = this.persistentStore.addSubscriber(sub.getOwnerAgent(),
                                sub);
                        if (prev != null)
                        {
                            reportChange = false;
                            InEventProcessor.info.println(
                                    "Received a duplicate/out of order event for "
                                    + sub);
                        }
                    }
                }

                // forward the event to the output queue if present,
                // otherwise just commit the changes
                if (this.outQueue != null)
                {
                    if (InEventProcessor.debug.isActive())
                        InEventProcessor.debug.println(
                                "Enqueueing in the output queue: " + ev);
                    this.outQueue.enqueue(ev);
                }
                else
                    this.persistentStore.commit();

                // Single-event notifications run before the transaction lock is released. VR reset
                // notifications run only after it is released.
                if (reportChange && !ev.isVrReset())
                    this.eventSystem.notifyListeners(ev);

                this.persistentStore.releaseTransactionLock();
                // on a VR reset notify the agents of their data loss
                if (ev.isVrReset())
                    this.eventSystem.notifyListeners(data, agListeners);
            }
            catch (InterruptedException x)
            {
                // the loop condition decides whether to go on
            }
            catch (IOException x)
            {
                // if the event was dequeued, roll back the transaction and
                // put the event back into the input queue
                if (ev != null)
                {
                    InEventProcessor.error.println(
                            "Could not process event " + ev + 
                            " due to " + x + ": rolling back");
                    try
                    {
                        // Rolling back and then restoring the input queue lets the same event be
                        // processed again on the next iteration.
                        this.persistentStore.rollback();
                        this.inQueue.restore();
                    }
                    catch (IOException x2)
                    {
                        InEventProcessor.error.println(
                                "Could not rollback transaction due to "
                                + x2);
                    }
                    finally
                    {
                        // The lock is released whether or not the rollback and the restore
                        // succeeded.
                        this.persistentStore.releaseTransactionLock();
                    }
                }
                else
                    InEventProcessor.error.println(
                            "Could not dequeue event from input queue: rolling back");
            }
        }
    }

    /**
     * Stops the processing loop and interrupts the thread.
     */
    public final void interrupt()
    {
        // The flag is cleared before interrupting, so the loop sees false when it re-checks after
        // the interrupt.
        isRunning = false;
        super.interrupt();
    }

    private final void initFields()
    {
        this.isRunning = true;
    }
    
    InEventProcessor(EventQueue aInQueue, EventQueue aOutQueue,
                     PersistentStore aStore, PersistentEventing aEventing)
    {
        super("InEventProcessor");
        initFields();
        this.persistentStore = aStore;
        this.inQueue = aInQueue;
        this.outQueue = aOutQueue;
        this.eventSystem = aEventing;
        // As a daemon this thread does not keep the JVM alive.
        setDaemon(true);
        setPriority(Thread.MAX_PRIORITY);
        // The thread starts inside the constructor, so every field is assigned above before run()
        // can read it.
        start();
    }

    /**
     * No output queue: every processed event is committed directly by this processor.
     */
    InEventProcessor(EventQueue aInQueue, PersistentStore aStore,
            PersistentEventing aEventing)
    {
        super("InEventProcessor");
        initFields();
        this.persistentStore = aStore;
        this.inQueue = aInQueue;
        this.outQueue = null;
        this.eventSystem = aEventing;
        setDaemon(true);
        setPriority(Thread.MAX_PRIORITY);
        start();
    }

}
