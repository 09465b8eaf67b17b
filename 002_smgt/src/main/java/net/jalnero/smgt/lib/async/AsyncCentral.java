/*
 * Multiplexes non-blocking channels and timers on the one thread that calls mainloop. Handles
 * report flag changes through update, which queues them in pending. Each pass of the loop applies
 * that queue to the selector, runs due timer tasks, and applies the queue again. It then selects
 * for at most the time until the next timer and dispatches each ready key to the handle's
 * acceptor, reader and writer, in that order. Other threads touch only the locked collections or
 * the volatile flags, and wake the selector so the loop notices.
 */
package net.jalnero.smgt.lib.async;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * One IO thread (the caller of {@link #mainloop}) that selects over the registered
 * {@link AsyncHandle}s, dispatches their readiness to readers, writers and acceptors, and runs
 * the scheduled {@link AsyncTimerTask}s.
 */
public class AsyncCentral {
    private final String name;
    private final Selector selector;
    /**
     * Handles whose wanted events changed since the loop last applied them; a handle may be queued
     * more than once, and each occurrence just re-reads its current flags.
     */
    private final List pending = new ArrayList();
    /**
     * Earliest nextRun at the head, so runTimers only has to peek to know whether anything is due.
     */
    private final PriorityQueue timers = new PriorityQueue(11, (a, b) ->
        Long.compare(((AsyncTimerTask) a).nextRun, ((AsyncTimerTask) b).nextRun));
    private volatile Thread mainThread;
    private volatile boolean shutdown;
    private volatile boolean closeOnShutdown;
    private final LogWriter errorLog;

    public AsyncCentral(String name) throws IOException {
        this.name = name;
        this.selector = Selector.open();
        this.errorLog = LogWriter.getLogWriter("AsyncCentral-" + name, (byte) 50);
    }

    public String getName() { return name; }

    public boolean isCurrentMainThread() {
        return Thread.currentThread() == mainThread;
    }

    /** Runs task once after delay milliseconds. */
    public void schedule(AsyncTimerTask task, long delay) {
        schedule(task, delay, 0L);
    }

    /** Runs task after delay milliseconds, then every period milliseconds if period > 0. */
    public void schedule(AsyncTimerTask task, long delay, long period) {
        synchronized (timers) {
            // Removing first keeps the task in the queue at most once, and reset clears an earlier
            // cancel so a cancelled task can be scheduled again.
            timers.remove(task);
            task.reset();
            task.period = period;
            task.nextRun = System.currentTimeMillis() + Math.max(0L, delay);
            timers.add(task);
        }
        selector.wakeup();
    }

    public void cancelTask(AsyncTimerTask task) {
        task.cancel();
        synchronized (timers) {
            timers.remove(task);
        }
    }

    void update(AsyncHandle handle) {
        synchronized (pending) {
            pending.add(handle);
        }
        // On the IO thread the loop applies pending before its next select anyway, so only other
        // threads need the wakeup.
        if (!isCurrentMainThread()) selector.wakeup();
    }

    /** Stops the mainloop; with close, the registered channels are closed too. */
    public void shutdown(boolean close) {
        if (close) closeOnShutdown = true;
        shutdown = true;
        selector.wakeup();
    }

    private void applyPending() {
        List copy;
        synchronized (pending) {
            // Working on a copy lets other threads keep queueing while registrations run, and
            // keeps the selector calls out of the lock.
            copy = new ArrayList(pending);
            pending.clear();
        }
        for (Iterator i = copy.iterator(); i.hasNext();) {
            AsyncHandle h = (AsyncHandle) i.next();
            try {
                if (h.isClosed() || !h.getChannel().isOpen()) {
                    if (h.key != null) h.key.cancel();
                } else if (h.key == null || !h.key.isValid()) {
                    h.key = h.getChannel().register(selector, h.interestOps(), h);
                } else {
                    h.key.interestOps(h.interestOps());
                }
            } catch (IOException | CancelledKeyException e) {
                // A failed registration is only logged; the handle is tried again when a later
                // flag change or close queues it.
                errorLog.println("Cannot register channel: " + e);
            }
        }
    }

    /**
     * Returns the milliseconds until the head task is due, or 0 when the queue is empty, which
     * select reads as waiting without limit; a due task is run rather than returned, so a pending
     * timer never yields 0. Example: head due at 1005 with now 1000 gives 5.
     */
    private long runTimers() {
        while (true) {
            AsyncTimerTask task;
            long now = System.currentTimeMillis();
            synchronized (timers) {
                task = (AsyncTimerTask) timers.peek();
                if (task == null) return 0L;
                if (task.isCancelled()) {
                    timers.poll();
                    continue;
                }
                if (task.nextRun > now) return task.nextRun - now;
                timers.poll();
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                errorLog.println("Timer task failed", e);
            }
            synchronized (timers) {
                // A task that rescheduled itself from run is already queued and keeps that
                // schedule. The next run counts from now, read before the task ran: period 1000 at
                // now 5000 gives 6000, however long run took.
                if (task.period > 0 && !task.isCancelled() && !timers.contains(task)) {
                    task.nextRun = now + task.period;
                    timers.add(task);
                }
            }
        }
    }

    /** The IO loop; returns after shutdown. */
    public void mainloop() throws IOException {
        mainThread = Thread.currentThread();
        while (!shutdown) {
            applyPending();
            long wait = runTimers();
            // Timer tasks may have changed handle flags from this thread, which skips the wakeup,
            // so their updates must be applied before selecting.
            applyPending();
            if (shutdown) break;
            selector.select(wait);
            for (Iterator i = selector.selectedKeys().iterator(); i.hasNext();) {
                SelectionKey key = (SelectionKey) i.next();
                // The selector never clears its selected set itself; without removal the key would
                // be dispatched again after the next select.
                i.remove();
                AsyncHandle h = (AsyncHandle) key.attachment();
                try {
                    // Validity is rechecked before each dispatch because an earlier handler may
                    // have closed the handle; the flag checks drop events the handle stopped
                    // wanting after its registration was applied.
                    if (key.isValid() && key.isAcceptable() && h.isAccepting() && h.getAcceptor() != null)
                        h.getAcceptor().acceptHandle(h);
                    if (key.isValid() && key.isReadable() && h.isReading() && h.getReader() != null)
                        h.getReader().readHandle(h);
                    if (key.isValid() && key.isWritable() && h.isWriting() && h.getWriter() != null)
                        h.getWriter().writeHandle(h);
                } catch (CancelledKeyException e) {
                    // closed during dispatch
                } catch (RuntimeException e) {
                    errorLog.println("Handler failed", e);
                }
            }
        }
        if (closeOnShutdown) {
            for (Iterator i = selector.keys().iterator(); i.hasNext();) {
                try {
                    ((SelectionKey) i.next()).channel().close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        selector.close();
    }
}
