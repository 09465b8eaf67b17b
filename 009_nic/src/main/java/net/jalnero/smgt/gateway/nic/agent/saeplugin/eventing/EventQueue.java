package net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing;

import java.io.IOException;
import java.util.LinkedList;

/**
 * A thread-safe event queue used by the event handler.
 */
final class EventQueue
{
    /** ID of the persistent queue to be used by this queue. */
    private final byte persistentQueueID;

    /** Persistent store used by this queue. */
    private final PersistentStore persistentStore;

    /** A double-linked list of queued items. */
    private LinkedList queue; 

    /**
     * Enqueues the given event into the queue and performs a commit
     * operation on the persistent store.
     * 
     * @param aEv An event which is to be enqueued.
     * 
     * @throws IOException if any error occurs during enqueueing.
     */
    final synchronized void enqueue(Event aEv) throws IOException
    {
        // The lock makes the persistent add and the commit one unit against other store users.
        persistentStore.acquireTransactionLock();
        try {
            try {
                // Position is the index the event will take in the in-memory list.
                persistentStore.addToQueue
                    (persistentQueueID, aEv, queue.size());
                // The in-memory add happens only after a successful commit, so memory never holds
                // an event the store lacks.
                persistentStore.commit();
                // Commited
                queue.addLast(aEv);
            }
            catch (IOException x) {
                // Rolling back undoes the uncommitted add. The in-memory list is unchanged.
                persistentStore.rollback();
                throw x;
            }
        }
        finally {
            persistentStore.releaseTransactionLock();
        }
        // dequeue waits only while the queue is empty, so waiters can exist only on the change
        // from 0 to 1.
        if (queue.size() == 1) {
            // Wake up potentially waiting dequeuing thread
            notifyAll();
        }
    }

    /**
     * Removes the first queued item from the queue and the persistent
     * store. Waits until an item becomes available. On success the
     * transaction lock stays held by the caller.
     * 
     * @return First enqueued event.
     * 
     * @throws IOException if any error occurs during dequeueing
     * @throws InterruptedException if waiting was interrupted
     */
    final synchronized Event dequeue() throws IOException, InterruptedException
    {
        // The loop re-checks after every wakeup, including spurious ones.
        while (queue.isEmpty()) {
            wait();
        }
        // On success the lock is not released here. The caller must commit or roll back and then
        // release it.
        persistentStore.acquireTransactionLock();
        try {
            return dequeueInternal();
        }
        catch (IOException x) {
            try {
                // The release in finally runs even if rollback throws. In that case the rollback
                // exception replaces x.
                persistentStore.rollback();
            }
            finally {
                persistentStore.releaseTransactionLock();
            }
            throw x;
        }
        // Make RuntimeExceptions transparent
        catch (RuntimeException x) {
            persistentStore.releaseTransactionLock();
            throw x;
        }
        // Make Errors transparent
        catch (Error e) {
            persistentStore.releaseTransactionLock();
            throw e;
        }
    }

    /**
     * Removes the first event from the in-memory queue and from the
     * persistent store. Expects the caller to hold the transaction
     * lock.
     * 
     * @throws IOException if any error occurs during dequeueing.
     */
    private final Event dequeueInternal() throws IOException
    {
        // The store entry is removed first. If that throws, the event stays at the head of the
        // in-memory list.
        assert !queue.isEmpty();
        Event ev = (Event)queue.getFirst();
        // Remove internally
        persistentStore.removeFromQueue(persistentQueueID, ev.getEventID());
        queue.removeFirst();
        return ev;
    }

    /**
     * @return true if the queue is empty.
     */
    final synchronized boolean isEmpty()
    {
        return queue.isEmpty();
    }

    /**
     * Clears the event queue.
     * 
     * @throws IOException if any error occurs during clearing
     */
    final synchronized void clear() throws IOException
    {
        persistentStore.acquireTransactionLock();
        try {
            // All events are removed under one lock and one commit.
            while (!queue.isEmpty()) {
                dequeueInternal();
            }
            persistentStore.commit();
        }
        catch (IOException x) {
            try {
                persistentStore.rollback();
                // Reset the in-memory queue
                queue = persistentStore.restoreQueue(persistentQueueID);
            }
            catch (IOException x2) {
                throw new IllegalStateException
                    ("Could not perform rollback: queue is inconsistent");
            }
            throw x;
        }
        finally {
            persistentStore.releaseTransactionLock();
        }
    }

    /**
     * Reloads the queued events from the persistent store.
     * 
     * @throws IOException if any error occurs during restoring
     */
    final void restore() throws IOException
    {
        persistentStore.acquireTransactionLock();
        try {
            queue = persistentStore.restoreQueue(persistentQueueID);
        }
        finally {
            persistentStore.releaseTransactionLock();
        }
    }

    /** Pretty-prints this queue. */
    public final synchronized String toString()
    {
        return "Queue " + persistentQueueID + ':' + queue;
    }

    /**
     * Constructs an instance based on a given target queue.
     * Restores the queue's state from the persistent store
     * 
     * @param aStore a persistent store.
     * @param aQueueID the queue's internal ID.
     * 
     * @throws IOException if any I/O error occurs during
     * the initialization of the queue's state.
     */
    EventQueue(PersistentStore aStore, byte aQueueID) throws IOException
    {
        persistentQueueID = aQueueID;
        persistentStore = aStore;
        // The queue starts with whatever the store holds for this ID.
        queue = aStore.restoreQueue(aQueueID);
    }
}
