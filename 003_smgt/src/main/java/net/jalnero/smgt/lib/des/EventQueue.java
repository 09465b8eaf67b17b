/*
 * Buffers event-listener pairs in first-in first-out order between producers that add them and
 * consumers that block in take until an entry is available. All access to the list runs under the
 * queue's monitor, and each non-empty add wakes the waiting consumers. When an add would go past
 * the capacity, the oldest entries are dropped and counted.
 */
package net.jalnero.smgt.lib.des;

import java.util.LinkedList;
import java.util.List;

public class EventQueue {

    private static int CAPACITY = 100000;
    private static int REPORTTHRESHOLD = 500;

    private DESLogger logger;
    private LinkedList queue;
    private long numDroppedEvents;
    private long numReports;

    public synchronized void add(EventListenerPair elp)
    {
        checkCapacity(1);
        queue.add(elp);
        notifyAll();
    }

    public synchronized void addAll(List events)
    {
        if (!events.isEmpty())
        {
            checkCapacity(events.size());
            queue.addAll(events);
            notifyAll();
        }
    }
    
    
    private final synchronized void checkCapacity(int newEvents)
    {
        // Example: with 99,990 entries queued and 20 arriving, cnt is 10, so the 10 oldest entries
        // are removed from the front before the new ones are appended.
        int cnt = queue.size()+newEvents-CAPACITY;
            if(cnt>0){
                for (int i = 0; i < cnt; i++)
                {
                    queue.removeFirst();
                }
                 numDroppedEvents +=cnt;
                // Logging is throttled: numReports starts at 0, so the first drop is logged, the
                // next once the total reaches 500, then 1,000, and so on, one threshold step per
                // report.
                if (numDroppedEvents >= numReports * REPORTTHRESHOLD)
                {
                    StringBuffer sb = new StringBuffer();
                    sb.append(numDroppedEvents);
                    sb.append(" events have been dropped so far because event queue is full");
                    logger.println(DESLogger.ERROR, sb.toString());
                    ++numReports;
                }
            }
    }

    public String toString()
    {
        StringBuffer b = new StringBuffer();
        b.append("EventQueue Length: ");
        b.append(queue.size());
        b.append(" Total Dropped Events: ");
        b.append(numDroppedEvents);
        b.append(" Total Reports: ");
        b.append(numReports);
        return b.toString();
    }
    
    public synchronized int getLength()
    {
        return queue.size();
    }
    
    public synchronized long getNumDroppedEvents()
    {
        return numDroppedEvents;
    }

    public synchronized EventListenerPair take()
            throws InterruptedException
    {
        // The condition is rechecked after each wakeup because notifyAll wakes every waiter and
        // another consumer may take the entry first.
        while (queue.size() == 0)
        {
            wait();
        }
        return (EventListenerPair) queue.remove(0);
    }

    private final void initFields()
    {
        numDroppedEvents = 0;
        numReports = 0;
    }

    public EventQueue(DESLogger logger)
    {
        initFields();
        queue = new LinkedList();
        this.logger = logger;
    }

}
