/*
 * Blocking FIFO handoff of events between a producing thread and a consuming thread, using the
 * queue object's own monitor.
 */
package net.jalnero.smgt.notificationservice;

import java.util.ArrayList;

import net.jalnero.smgt.notificationservice.events.NotificationEvent;

/**
 * Represents an individual queue for the {@link NotificationEvent} objects.
 */

public class Queue
{
    public synchronized void push(NotificationEvent notif)
    {
        this.data.add(notif);
        // Wakes one thread blocked in pull. Null entries are accepted and handed out like events.
        notify();
    }

    public synchronized NotificationEvent pull()
    {
        // The loop re-checks emptiness after each wake-up and ignores interrupts, so pull returns
        // only once an entry exists.
        while(data.size() == 0)
        {
            try
            {
                wait();
            }
            catch(InterruptedException e)
            {
            }
        }

        // The oldest entry is taken first.
        NotificationEvent notif = (NotificationEvent)data.get(0);
        data.remove(0);

        return notif;
    }

    /**
     * Not synchronized, so the count may be stale by the time it is read.
     */
    public int size()
    {
        return this.data.size();
    }

    private ArrayList data;

    private final void initFields()
    {
        this.data = new ArrayList();
    }

    public Queue()
    {
        this.initFields();
    }
    
}
