/*
 * Buffers tracking and restart events in memory while a remote plugin cannot accept them, then
 * replays them in their original order through resendQueued. Static configure sets size and age
 * limits that every instance shares. Each enqueue checks those limits first; once a limit is
 * exceeded the queue is disabled and emptied, so later events are dropped. resendQueued takes
 * items off the head one at a time and calls the remote plugin without holding the lock. On the
 * first failed resend it puts that item back at the head and returns false.
 */
package net.jalnero.smgt.sae.plugin;

import java.util.LinkedList;
import java.util.Properties;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.sspPlugin.NameValue;
import net.jalnero.smgt.sae.sspPlugin.PluginEventType;
import net.jalnero.smgt.sae.sspPlugin.SubscriptionInfoHolder;

class MemFailQueue {

    private static LogWriter errorLog = LogWriter.getLogWriter("MemFailQueue", (byte) 50);
    private static LogWriter debugLog = LogWriter.getLogWriter("MemFailQueue", (byte) 10);

    /**
     * maxTime is read in seconds and stored in milliseconds, so "30" becomes 30000; any value that
     * does not parse falls back to the default.
     */
    static void configure (Properties p) {
        String s = p.getProperty ("SyncPlugin.failQueue.maxSize", String.valueOf (defaultMaxSize));
        try { maxSize = Integer.parseInt (s); }
        catch (NumberFormatException nfe) { maxSize = defaultMaxSize; }

        s = p.getProperty ("SyncPlugin.failQueue.maxTime", String.valueOf (unlimited));
        try { maxTime = (Integer.parseInt (s) * 1000); }
        catch (NumberFormatException nfe) { maxTime = unlimited; }

        if (debugLog.isActive())
            debugLog.println("MemFailQueue configured to: " +
                "maxSize=" + maxSize + " maxTime=" + maxTime);
    }

    //
    // externs
    //

    synchronized boolean isEnabled () { return enabled; }

    /**
     * Disabling also discards everything queued, so a disabled queue always holds nothing.
     */
    synchronized void setEnabled (boolean enabled) {
        this.enabled = enabled;
        if (!enabled)
            queue.clear();
    }

    /**
     * Sets flushing, which makes expireIfNeeded skip both limit checks until endFlush is called.
     */
    synchronized void reset () {
        queue.clear();
        enabled = true;
        flushing = true;
    }

    synchronized void endFlush () { flushing = false; }

    synchronized boolean isPaused () { return paused; }

    /**
     * Unpausing throws away whatever is still queued.
     */
    synchronized void setPaused (boolean paused) {
        this.paused = paused;
        if (!paused)
            queue.clear();
    }

    //
    // internals
    //

    private final boolean expireIfNeeded () {
        // disables the queue when its age or size limit is exceeded

        if (! enabled || flushing)
            return enabled; // won't change

        // lastCheckTime is refreshed only while the queue is empty or no age limit is set. It
        // therefore marks roughly when items started piling up. With maxTime 30000, an enqueue
        // 31000 ms after the queue was last seen empty disables the queue.
        long now = System.currentTimeMillis();
        if (maxTime > 0 && queue.size() > 0) {
            if (now - lastCheckTime > maxTime)
                setEnabled (false);
        } else
            lastCheckTime = now;

        // Uses >= so the queue never grows past maxSize. With the default of 5000, the enqueue
        // that finds 5000 items disables the queue instead of adding a 5001st. A zero or negative
        // limit means no size cap.
        if (maxSize > 0)
            if (queue.size() >= maxSize)
                setEnabled (false);

        return enabled;
    }
    synchronized void enqueueEvent (PluginEventType eventType,
                                    NameValue[] values,
                                    SubscriptionInfoHolder holder) {
        // The event is silently lost if the queue is disabled or has just hit a limit.
        if (! expireIfNeeded())
            return;
        queue.add (new TrackingEvent (eventType, values, holder));
    }

    synchronized void enqueueRestart (String routerName,
                                      boolean restartComplete,
                                      boolean allGood) {
        if (! expireIfNeeded())
            return;
        queue.add (new RestartEvent (routerName, restartComplete, allGood));
    }

    // not synchronized as a whole; the resend calls run outside the lock
    boolean resendQueued () {
        synchronized (this) {
            // A queue disabled by a limit has nothing left to send, so the caller gets false
            // straight away.
            if (! expireIfNeeded())
                return false;
        }
        while (true) {
            QueuedItem item;
            synchronized (this) {
                if (queue.isEmpty()) {
                    setPaused (false);
                    break;
                }
                // The lock is released before the remote call, so concurrent enqueues can append
                // behind this item while it is being resent.
                item = (QueuedItem) queue.removeFirst();
            }
            if (item instanceof TrackingEvent) {
                TrackingEvent e = (TrackingEvent) item;
                if (remotePlugin.resendTrackingEvent (e.eventType, e.values, e.holder))
                    continue;
            } else if (item instanceof RestartEvent) {
                RestartEvent e = (RestartEvent) item;
                if (e.restartComplete) {
                    if (remotePlugin.resendRestartComplete
                          (e.routerName, e.allGood))
                        continue;
                } else {
                    if (remotePlugin.resendRestart (e.routerName))
                        continue;
                }
            }
            else {
                // Items of an unrecognised type are logged and dropped rather than retried.
                errorLog.println("Unknown event in MemFailQueue" + item);
                continue;
            }

            // we need to re-add this item because its resend failed
            synchronized (this) {
                // addFirst keeps the failed item ahead of anything enqueued meanwhile, which
                // preserves replay order.
                queue.addFirst (item);
            }
            // just assume a problem somewhere, so come back later
            return false;
        }
        // Reached only after the queue was seen empty.
        setEnabled (true); // did a successful resend
        return true;
    }

    /**
     * lastCheckTime starts at zero and is first set on the first limit check that finds the queue
     * empty or has no age limit.
     */
    MemFailQueue (RemotePlugin remotePlugin) {
        this.remotePlugin = remotePlugin;

        queue = new LinkedList();
        enabled = true; // will begin operation
        paused = false;
        flushing = false;
    }

    //
    // internals
    //

    // static configuration
    private static final int defaultMaxSize = 5000;
    private static final int unlimited = -1;
    private static int maxSize = defaultMaxSize; // maxes size to 5000 by default
    /**
     * unlimited times 1000 is still negative, so an unset or "-1" maxTime means no age limit.
     */
    private static long maxTime = unlimited;

    // internal data
    private LinkedList queue;
    /**
     * When enabled is false, enqueues are discarded; when flushing is true, limit checks are
     * skipped.
     */
    private boolean enabled, paused, flushing;
    private long lastCheckTime; // in ms of "epoch"

    // external links
    private RemotePlugin remotePlugin;

    /**
     * Common base that resendQueued dispatches on, by testing for each subclass.
     */
    private static class QueuedItem { }

    private static class TrackingEvent extends QueuedItem {
        PluginEventType eventType;
        NameValue[] values;
        SubscriptionInfoHolder holder;

        TrackingEvent (PluginEventType eventType, NameValue[] values,
                       SubscriptionInfoHolder holder) {
            this.eventType = eventType;
            this.values = values;
            this.holder = holder;
        }
    }

    private static class RestartEvent extends QueuedItem {
        String routerName;
        boolean restartComplete, allGood;

        RestartEvent (String routerName, boolean restartComplete, boolean allGood) {
            this.routerName = routerName;
            this.allGood = allGood;
            this.restartComplete = restartComplete;
        }
    }
}
