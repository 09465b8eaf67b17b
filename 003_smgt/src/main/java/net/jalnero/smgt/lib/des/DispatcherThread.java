/*
 * Runs a daemon loop that takes event-listener pairs from the connection manager's event queue one
 * at a time and delivers each event to its listener on this thread. The thread name is rewritten
 * before each wait and before each dispatch, so a thread dump shows whether the thread is idle or
 * which entry it is handling. Being a daemon, it does not keep the JVM running.
 */
package net.jalnero.smgt.lib.des;

import javax.naming.event.NamingEvent;

public class DispatcherThread extends Thread
{
    private static final String WORKING = "DispatcherThread {working}";

    private static final String IDLE = "DispatcherThread {idle}";

    private EventQueue queue;

    private DESLogger logger;

    /**
     * Volatile so that a shutdown call from another thread is seen by the loop; the flag is
     * checked only between events, so a thread blocked in take leaves the loop only after it takes
     * the next event or is interrupted.
     */
    private volatile boolean shuttingDown;

    void shutdown()
    {
        shuttingDown = true;
    }

    public void run()
    {
        while (!shuttingDown)
        {
            EventListenerPair elp;
            try
            {
                setName(IDLE);
                elp = queue.take();
            }
            catch (InterruptedException e2)
            {
                // An interrupt during the wait just returns to the loop test, which is where a
                // pending shutdown is noticed.
                continue;
            }

            // this thread is about to get very busy
            int type = elp.event.getType();
            StringBuffer buf = new StringBuffer("DES");
            // For example, an added entry named cn=a gives the thread name DES_ADD_cn=a; a type
            // outside the four cases matches no branch and leaves the name as just DES.
            switch (type)
            {
            case NamingEvent.OBJECT_ADDED: 
                buf.append("_ADD_");
                buf.append(elp.event.getNewBinding().getName());
                break;
            case NamingEvent.OBJECT_REMOVED: 
                buf.append("_REM_");
                buf.append(elp.event.getOldBinding().getName());
                break;
            case NamingEvent.OBJECT_RENAMED:
                buf.append("_REN_");
                buf.append(elp.event.getNewBinding().getName());
                break;
            case NamingEvent.OBJECT_CHANGED:
                buf.append("_MOD_");
                buf.append(elp.event.getNewBinding().getName());
            }
            setName(buf.toString());

            try
            {
                // this is our service to the clients
                // pass a listener the event to which it registered for
                elp.event.dispatch(elp.listener);
            }
            catch (Throwable t)
            {// just log and return to work
                // Catching Throwable keeps one failing listener from ending the thread and so
                // stopping delivery to every other listener.
                t.printStackTrace();
                logger.println(DESLogger.ERROR,
                        "Listener threw an exception in processing an event: "
                                + t.toString());
            }
        }
    }

    public DispatcherThread(ConnectionManager connectionManager)
    {
        initFields();
        
        queue = connectionManager.getEventQueue();
        logger = connectionManager.getLogger();
        setDaemon(true);
    }
    
    private final void initFields()
    {
        shuttingDown = false;
    }

}
