package net.jalnero.smgt.notificationservice;

import net.jalnero.smgt.notificationservice.events.NotificationEvent;

/**
 * Canonical base class for NotificationListenerImpl implementations. 
 */
public abstract class NotificationListenerImpl
    implements NotificationListener, Runnable
{
    /**
     * this method is called on the producer thread to place a notification
     * @param notif  the notification data to publish to the listeners.
     */
    public final synchronized void pushInQueue(NotificationEvent notif)
    {
        // Called by the channel while it holds its own lock; the queue push wakes the listener
        // thread.
        this.queue.push(notif);
    }

    /**
     * This private method to pull the {@link NotificationEvent} off the Queue and
     * calls the proper subscriber.
     */

    private final void pull()
    {
        // Blocks until an entry is available.
        NotificationEvent notif  = this.queue.pull();
        
        // A null entry is the wake-up pushed by stopTheListenerThread; it is dropped so run can
        // re-check bRun.
        if (notif == null)
        {
            return;
        }
    
        notify(notif);
    }
    
    /**
     * Method which starts the {@link NotificationListenerImpl} thread, and
     * starts it "running".
     */

    public final synchronized void startListenerThread()
    {
        // Starting again while a thread reference is held does nothing.
        if (theListenerThread != null)
        {
            // already running
            return;
        }
        theListenerThread = new Thread(this);
        if (theListenerThread != null)
        {
            bRun = true;
            theListenerThread.start();
        }
    }

    /**
     * Runnable method which is called if the {@link NotificationListenerImpl} was setup right
     */

    public void run()
    {	
        // Loops until bRun is false or this thread is no longer the listener thread; exceptions
        // from notify are printed and the loop goes on, so one bad event does not end the thread.
        while(true)
        {    
            try {
                if (isCurrentListener())
                    this.pull();
                else
                    break;
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }    
    }

    /**
     * Method which stops the listener thread: clears the run flag, wakes the
     * thread with an empty entry and releases the thread reference
     */

    public final synchronized void stopTheListenerThread()
    {
        // The flag is cleared before the null push so the woken thread sees it and exits; after
        // that it handles at most the one entry it takes next, and later entries stay queued.
        bRun = false;
        this.queue.push(null);
        // Dropping the reference lets startListenerThread create a new thread when the listener
        // registers again.
        theListenerThread = null;
    }

    /**
     * Queue where the NotificationListenerImpl will queue up {@link NotificationEvent}s and
     * dequeue when the {@link NotificationListenerImpl} is running and it gets a chance.
     */

    private Queue queue;

    /**
     * boolean variable to let us know if we have started running and/or stopped running
     */

    private boolean bRun;

    /**
     * Thread for the running of this {@link NotificationListenerImpl}
     */

    Thread theListenerThread;

    private synchronized boolean isCurrentListener()
    {
        return bRun && theListenerThread == Thread.currentThread();
    }

    private final void initFields()
    {
        this.bRun = false;
        this.theListenerThread = null;
    }    

    /**
     * Constructor for the NotificationListenerImpl
     * @throws NullPointerException
     */

    public NotificationListenerImpl()
    throws NullPointerException
    {
        this.initFields();
        this.queue = new Queue();
    }
}
