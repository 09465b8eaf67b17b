/*
 * Runs one thread per remote elector that carries the local elector's messages to it and tracks
 * whether it can be reached. Messages queued by send are taken in order by run. When none arrives
 * within the keep-alive interval, run pings the remote instead. Changes between reachable and
 * unreachable, and the result of the first contact or of a queued ping, are reported to the
 * ElectorImpl through electorUp or electorDown. syncSend delivers on the caller's thread and
 * bypasses the queue. setProtocolHandler must be called before start.
 */
package net.jalnero.smgt.lib.redundancy;

import java.util.Iterator;
import java.util.LinkedList;

import net.jalnero.smgt.lib.logging.LogWriter;

import org.omg.CORBA.SystemException;

final class ElectorMonitor extends Thread
{

// Data members

    private static LogWriter debug;
    private static LogWriter info;
    private static LogWriter error;
    /**
     * FIFO of pending messages, guarded by this object's lock. send appends to it and getNext
     * removes from it.
     */
    private java.util.LinkedList queue;
    /**
     * Volatile so that clearing it in interrupt() is seen by the run loop.
     */
    private volatile boolean isRunning;
    /**
     * Milliseconds getNext waits for a message before run sends a ping instead.
     */
    private long keepAliveInterval;
    private String electorName;
    private net.jalnero.smgt.lib.redundancy.ElectorImpl theProtocolImpl;
    /**
     * Cached remote reference. Null means it is not yet resolved or was dropped after a failure.
     * It is volatile because syncSend may resolve it from another thread while run uses it.
     */
    private volatile net.jalnero.smgt.lib.redundancy.Elector theElector;
    private net.jalnero.smgt.lib.redundancy.RedundancyManager theManager;


// Operations

    final void setProtocolHandler(net.jalnero.smgt.lib.redundancy.ElectorImpl impl)
    {
        // Must be set before start, since run calls getId, electorUp and electorDown on it.
        theProtocolImpl = impl;
    }

    public final synchronized void send(net.jalnero.smgt.lib.redundancy.Message message)
    {
        // Notifying while still holding the lock is fine: the waiter in getNext only wakes after
        // this method returns, so it sees the message. getNext only waits when the queue is empty,
        // so only that case needs a notify.
        if (queue.isEmpty())
            notify();

        queue.addLast(message);
    }

    /**
     * Returns false when no endpoint can be resolved or a CORBA system exception occurs. Unlike
     * run, it neither reports the elector down nor drops the cached reference.
     */
    public final boolean syncSend(net.jalnero.smgt.lib.redundancy.Message message)
    {

    // Try to dispatch synchronously;
    // make sure that we have a valid elector reference in first

        try
        {
            net.jalnero.smgt.lib.redundancy.Elector localEndPoint;
            synchronized (this)
            {
                if (theElector == null)
                {
                    theElector = theManager.getElector(electorName);
                    if (theElector == null)
                    {
                        if (debug.isActive()) debug.println(new StringBuffer("Unable to send synchronous message ").append(message).append("; unable to obtain elector endpoint").toString());
                        return false;
                    }
                }

                // The reference is copied under the lock so the remote call runs outside it and
                // does not block send or getNext.
                localEndPoint = theElector;
            }

            message.sendMessage(localEndPoint);
            return true;
        }
        catch (SystemException e)
        {
            if (debug.isActive()) debug.println(new StringBuffer("Unable to send synchronous message ").append(message).append(" due to ").append(e).toString());
            return false;
        }
    }

    /**
     * Waits at most once. A null return means the interval passed with nothing queued, so a ping
     * is due. An interrupt propagates to run, which then rechecks isRunning.
     */
    private final synchronized net.jalnero.smgt.lib.redundancy.Message getNext() throws InterruptedException
    {

    // Wait up to the keep-alive interval if the queue is empty

        if (queue.isEmpty())
            wait(keepAliveInterval);

    // Check if there is any message to report

        if (queue.isEmpty())
            return null;
        else return (net.jalnero.smgt.lib.redundancy.Message)queue.removeFirst();
    }

    public final void run()
    {
        // Both flags start true. The first failure therefore reports the elector down, and the
        // first success still calls electorUp once, because mustSync is set.
        boolean isUp = true;
        boolean mustSync = true;

        info.println("Started");

    // Note that once started, elector is considered up

        while (isRunning)
        {
            try
            {

            // Wait until we have something to forward; null means a ping is due

                net.jalnero.smgt.lib.redundancy.Message message = getNext();
                // A queued PingMessage forces its outcome to be reported even if the up or down
                // state does not change.
                if (message != null)
                    mustSync = mustSync || message instanceof net.jalnero.smgt.lib.redundancy.PingMessage;

            // Ask the manager to locate the elector

                if (theElector == null)
                {
                    // Checked again under the lock because syncSend may resolve the reference at
                    // the same time.
                    synchronized (this)
                    {
                        if (theElector == null)
                            theElector = theManager.getElector(electorName);
                    }
                    if (theElector == null)
                    {
                        // Down is reported only on a change or a forced sync, so repeated failures
                        // stay silent.
                        if (isUp || mustSync)
                        {
                            info.println(new StringBuffer("Elector ").append(electorName).append(" is down").toString());
                            theProtocolImpl.electorDown(electorName);
                            isUp = false;
                            mustSync = false;
                        }

                        if (message != null && debug.isActive())
                            debug.println(new StringBuffer("Discarding message ").append(message).toString());

                        // The retry happens on the next message or after the next keep-alive
                        // period.
                        continue;
                    }
                }

            // Send the message, or a ping if there is none

                if (message != null)
                    message.sendMessage(theElector);
                else theElector.ping(theProtocolImpl.getId());

        // Report the elector as up if it was down or a ping went through

                if (!isUp || mustSync)
                {
                    // Reached after a successful send or ping. For example, after a down period
                    // isUp is false, so electorUp fires and isUp becomes true again.
                    info.println(new StringBuffer("Elector ").append(electorName).append(" is up").toString());
                    theProtocolImpl.electorUp(electorName);
                    isUp = true;
                    mustSync = false;
                }

                continue;
            }
            catch (SystemException e)
            {
                if (isUp || mustSync)
                {
                    info.println(new StringBuffer("Elector ").append(electorName).append(" is down").toString());
                    theProtocolImpl.electorDown(electorName);
                    isUp = false;
                    mustSync = false;
                }

                // Dropping the reference makes the next pass ask the manager for it again.
                theElector = null;
                // Messages queued for the failed elector are dropped, while pings are kept.
                cleanUpMsgQueue();
                continue;
            }
            catch (InterruptedException e) {}
        }

        // Releases the remote reference once the loop has stopped.
        if (theElector != null)
        {
            theElector._release();
            theElector = null;
        }

        info.println("Shut down");
    }

    public final void interrupt()
    {

    // Used for shutdown

        info.println("Shutting down...");
        // The flag is cleared before interrupting so that the loop exits after it wakes from wait.
        isRunning = false;
        super.interrupt();
    }

    public final String getElectorName()
    {
        return electorName;
    }

    private final synchronized void cleanUpMsgQueue()
    {

    // Minimize failed sendings on next go

        if (queue.isEmpty())
            return;

        // Runs under this object's lock, so removing through the iterator cannot race with send.
        for (Iterator msg = queue.iterator(); msg.hasNext();)
        {
            net.jalnero.smgt.lib.redundancy.Message message = (net.jalnero.smgt.lib.redundancy.Message)msg.next();

        // Keep pings but discard anything else

            if (message instanceof net.jalnero.smgt.lib.redundancy.PingMessage)
                continue;

            msg.remove();
            if (debug.isActive())
                debug.println(new StringBuffer("Discarding message ").append(message).toString());
        }
    }


// Class Initializer

    static 
    {
        debug = LogWriter.getLogWriter("ElectorMonitor", (byte)10);
        info = LogWriter.getLogWriter("ElectorMonitor", (byte)20);
        error = LogWriter.getLogWriter("ElectorMonitor", (byte)50);
    }


// Constructors

    public ElectorMonitor(net.jalnero.smgt.lib.redundancy.RedundancyManager manager, String name, long alivePeriod)
    {
        theManager = manager;
        electorName = name;
        queue = new LinkedList();
        keepAliveInterval = alivePeriod;
        // Resolved eagerly. It may still be null, in which case run resolves it again or reports
        // the elector down.
        theElector = theManager.getElector(electorName);

        isRunning = true;

        setName(new StringBuffer("Elector-").append(name).append(':').append(manager.getCommunityName()).toString());
        // A daemon thread, so it does not keep the JVM alive; it runs at priority 10.
        setDaemon(true);
        setPriority(10);
    }
}
