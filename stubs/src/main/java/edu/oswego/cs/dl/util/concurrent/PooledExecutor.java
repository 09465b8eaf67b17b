/*
 * Stand-in for the outside library edu.oswego.cs.dl.util.concurrent (lowercase package, no registry
 * serves it): only the members this project calls, handing on to java.util.concurrent.
 */
package edu.oswego.cs.dl.util.concurrent;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

/**
 * A pool of threads that take commands from a Channel. Below the minimum size each command gets a
 * new thread; else it is handed to the channel; when the channel refuses it, a new thread runs it
 * up to the maximum size; beyond that the caller runs it. Idle threads end after the keep-alive
 * time (a negative time: never).
 */
public class PooledExecutor implements Executor {
    protected final Channel handOff;
    protected int maximumPoolSize = Integer.MAX_VALUE;
    protected int minimumPoolSize = 1;
    protected long keepAliveTime = 60 * 1000;
    protected int poolSize;
    protected boolean shutdown;
    protected boolean shutdownWhenIdle;
    protected ThreadFactory threadFactory = new ThreadFactory() {
        public Thread newThread(Runnable command) {
            return new Thread(command);
        }
    };
    protected final Set threads = new HashSet();
    protected final Set waiting = new HashSet();

    /** A hand-off with no queue: offer succeeds only when a pool thread is waiting. */
    public PooledExecutor() {
        this(new HandOff());
    }

    public PooledExecutor(int maxPoolSize) {
        this();
        maximumPoolSize = maxPoolSize;
    }

    public PooledExecutor(Channel channel) {
        handOff = channel;
    }

    public PooledExecutor(Channel channel, int maxPoolSize) {
        this(channel);
        maximumPoolSize = maxPoolSize;
    }

    public synchronized void setMinimumPoolSize(int size) {
        if (size < 0) throw new IllegalArgumentException();
        minimumPoolSize = size;
    }

    public synchronized void setMaximumPoolSize(int size) {
        if (size <= 0) throw new IllegalArgumentException();
        maximumPoolSize = size;
    }

    public synchronized void setKeepAliveTime(long msecs) {
        keepAliveTime = msecs;
    }

    public synchronized void setThreadFactory(ThreadFactory factory) {
        threadFactory = factory;
    }

    public synchronized int getPoolSize() {
        return poolSize;
    }

    /** Starts up to n idle threads, within the maximum size; returns how many were started. */
    public int createThreads(int n) {
        int made = 0;
        for (int i = 0; i < n; i++) {
            synchronized (this) {
                if (poolSize >= maximumPoolSize) break;
                addThread(null);
                made++;
            }
        }
        return made;
    }

    public synchronized void interruptAll() {
        for (Iterator it = threads.iterator(); it.hasNext();) {
            ((Thread) it.next()).interrupt();
        }
    }

    /** Interrupts every pool thread; no more commands are run. */
    public synchronized void shutdownNow() {
        shutdown = true;
        minimumPoolSize = maximumPoolSize = 0;
        interruptAll();
    }

    /** Runs the commands already handed on, then lets each pool thread end; takes no new ones. */
    public synchronized void shutdownAfterProcessingCurrentlyQueuedTasks() {
        shutdownWhenIdle = true;
        for (Iterator it = waiting.iterator(); it.hasNext();) {
            ((Thread) it.next()).interrupt();
        }
    }

    public synchronized boolean isTerminatedAfterShutdown() {
        return shutdown && poolSize == 0;
    }

    public void execute(Runnable command) throws InterruptedException {
        if (Thread.interrupted()) throw new InterruptedException();
        synchronized (this) {
            if (shutdown || shutdownWhenIdle) return;
            if (poolSize < minimumPoolSize) {
                addThread(command);
                return;
            }
            if (handOff.offer(command, 0)) return;
            if (poolSize < maximumPoolSize) {
                addThread(command);
                return;
            }
        }
        command.run();
    }

    protected void addThread(Runnable first) {
        Thread t = threadFactory.newThread(new Worker(first));
        threads.add(t);
        poolSize++;
        t.start();
    }

    protected synchronized void workerDone(Thread t) {
        threads.remove(t);
        poolSize--;
    }

    protected Runnable getTask() throws InterruptedException {
        long wait;
        Thread self = Thread.currentThread();
        synchronized (this) {
            if (shutdown || poolSize > maximumPoolSize) return null;
            if (shutdownWhenIdle) return (Runnable) handOff.poll(0);
            wait = keepAliveTime;
            waiting.add(self);
        }
        try {
            return (Runnable) (wait >= 0 ? handOff.poll(wait) : handOff.take());
        } finally {
            synchronized (this) {
                waiting.remove(self);
            }
        }
    }

    protected class Worker implements Runnable {
        private Runnable first;

        Worker(Runnable first) {
            this.first = first;
        }

        public void run() {
            try {
                Runnable task = first;
                first = null;
                if (task == null) task = getTask();
                while (task != null) {
                    try {
                        task.run();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    task = getTask();
                }
            } catch (InterruptedException e) {
                // interrupted while idle: the thread ends
            } finally {
                workerDone(Thread.currentThread());
            }
        }
    }

    /** Channel on java.util.concurrent.SynchronousQueue. */
    static class HandOff implements Channel {
        private final SynchronousQueue q = new SynchronousQueue();

        public void put(Object item) throws InterruptedException {
            q.put(item);
        }

        public boolean offer(Object item, long msecs) throws InterruptedException {
            return q.offer(item, Math.max(0, msecs), TimeUnit.MILLISECONDS);
        }

        public Object take() throws InterruptedException {
            return q.take();
        }

        public Object poll(long msecs) throws InterruptedException {
            return q.poll(Math.max(0, msecs), TimeUnit.MILLISECONDS);
        }

        public Object peek() {
            return null;
        }
    }
}
