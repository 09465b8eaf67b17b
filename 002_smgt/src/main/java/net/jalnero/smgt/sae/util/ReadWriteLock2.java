/*
 * Read/write lock built on monitors that favours writers: a reader waits while a writer holds the
 * lock or any writer is queued. Waiting readers park in a shared set and are admitted all
 * together. Each writer waits on its own Waiter in a FIFO queue, so it can be woken alone.
 * Releasing a write hands the lock to all waiting readers if there are any, otherwise to the next
 * writer, and the last reader out hands it to the next writer. The releasing thread updates the
 * counts before waking anyone, so woken threads never adjust them.
 */
package net.jalnero.smgt.sae.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;

public class ReadWriteLock2
{
    /**
     * One-shot gate for a single queued writer: the flag lets a release that comes before the wait
     * still count, and the loop ignores spurious wakeups.
     */
    private static class Waiter
    {

        synchronized void release()
        {
            waiting = false;
            notify();
        }

        synchronized void awaitRelease()
            throws InterruptedException
        {
            for(; waiting; wait());
        }

        private final void initialize()
        {
            waiting = true;
        }

        private boolean waiting;

        private Waiter()
        {
            initialize();
        }
    }


    public synchronized void acquireRead()
    {
        if(writeCount != 0 || writeQueue.size() != 0)
        {
            waitingThreads.add(Thread.currentThread());
            try
            {
                // Waking is not enough: a reader goes on only after wakeReaders has removed it
                // from the set and already counted it in readCount.
                while(waitingThreads.contains(Thread.currentThread())) 
                    wait();
            }
            catch(InterruptedException e)
            {
                // still waiting: leave the set; already woken and counted: give the read back
                if(!waitingThreads.remove(Thread.currentThread()))
                    releaseRead();
                throw new RuntimeException("Interrupted in requestRead()");
            }
        } else
        {
            readCount++;
        }
    }

    public synchronized void releaseRead()
    {
        if(--readCount == 0)
            wakeNextWriter();
    }

    /**
     * Shared use, as the user and equipment data managers take it around their directory reads:
     * the same as acquireRead.
     */
    public void acquire()
    {
        acquireRead();
    }

    /** Ends a shared use begun with acquire. */
    public void release()
    {
        releaseRead();
    }

    public void acquireWrite()
    {
        Waiter w = new Waiter();
        synchronized(w)
        {
            // a free lock is taken at once; otherwise queue up and wait to be released
            synchronized(this)
            {
                // Queued writers block newcomers too, so a writer arriving at a momentarily free
                // lock does not jump ahead of writers already waiting.
                boolean canWriteNow = writeQueue.size() == 0 && readCount == 0 && writeCount == 0;
                if(canWriteNow)
                {
                    writeCount++;
                    return;
                }
                writeQueue.addLast(w);
            }
            try
            {
                w.awaitRelease();
                return;
            }
            catch(InterruptedException e)
            {
            }
        }
        // Interrupted: leave the queue, or give back a write lock that was already granted.
        synchronized(this)
        {
            // When the withdrawn writer was the last one queued and no writer holds the lock, the
            // readers it was holding back are admitted here.
            if(!writeQueue.remove(w))
                releaseWrite();
            else if(writeCount == 0 && writeQueue.size() == 0 && !waitingThreads.isEmpty())
                wakeReaders();
        }
        throw new RuntimeException("Interrupted in requestWrite");
    }

    public synchronized void releaseWrite()
    {
        writeCount--;
        if(!waitingThreads.isEmpty())
            wakeReaders();
        else
            wakeNextWriter();
    }

    private final void wakeReaders()
    {
        // Grants the read for every parked reader at once, which is why the woken readers do not
        // increment readCount themselves.
        readCount += waitingThreads.size();
        waitingThreads.clear();
        notifyAll();
    }

    private final void wakeNextWriter()
    {
        if(writeQueue.size() > 0)
        {
            Waiter w = (Waiter)writeQueue.removeFirst();
            // Counts the write for the chosen writer before waking it, so no reader or other
            // writer can take the lock in between.
            writeCount++;
            w.release();
        }
    }

    private final void initQueue()
    {
        writeQueue = new LinkedList();
    }

    public ReadWriteLock2()
    {
        initQueue();
        readCount = 0;
        waitingThreads = new HashSet();
        writeCount = 0;
    }

    private int readCount;
    private Collection waitingThreads;
    private LinkedList writeQueue;
    private int writeCount;
}
