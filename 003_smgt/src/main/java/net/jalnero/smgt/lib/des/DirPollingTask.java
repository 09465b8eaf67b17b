package net.jalnero.smgt.lib.des;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimerTask;

import javax.naming.CommunicationException;
import javax.naming.NoInitialContextException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.DirContext;

/**
 * Timer task that polls every registration once per run and queues the resulting events for the
 * dispatcher thread.
 */
public class DirPollingTask extends TimerTask 
{//A task to execute the polling job.
    
    /**
     * Held weakly so a scheduled task does not keep a discarded manager alive. A run ends at once
     * after the manager has been collected.
     */
    private WeakReference wr;
    
    private DESLogger logger;
    
    public void run()
    {
        RegistrationList regList = null;
        ConnectionManager connectionManager = (ConnectionManager)wr.get();
        if(connectionManager == null)
        {// connection mgr has been gc'd
            return;
        }
        try 
        {
            regList = connectionManager.getRegistrationList();
        } 
        catch(ServiceUnavailableException e)
        {//The DES has been closed and polling is stopped.
            return;
        }
        if(regList.empty())
        {//The listener list is empty
            return;
        }
        // Captured once, so every reconnect in this run is given the same reference time.
        long now = System.currentTimeMillis();
        DirContext conn = connectionManager.getConnection();
        if(conn == null)
        {//Failed to create the connection to the directory.
            return;
        }
        // Removed registrations show up as null entries. regList.cleanup purges them after the
        // loop.
        for(Iterator iter = regList.iterator();iter.hasNext();)
        {//Go through the listeners to send them the notifications.
            EventRegistration er = (EventRegistration)iter.next();
            if(er == null)
            {//The listener is made empty: It has beem permanently removed.
                continue;
            }
            try
            {
                // The counter is per listener. CommunicationException and
                // ServiceUnavailableException together allow two reconnects: fail, reconnect,
                // fail, reconnect, fail makes 3 > 2, and that ends the whole run, skipping
                // cleanup.
                int numFailures = 0;
                typicalListenerCycle:
                while(true)
                {//Repeat only when a communication error is caught.
                    try
                    {
                        //The internal ArrayList storing the polled events.
                        ArrayList events = new ArrayList();
                        // A fresh list is used on each attempt and queued only after poll returns,
                        // so events from a failed attempt are discarded and the retry polls again.
                        er.poll(conn, events);
                        //Enqueue the events.
                        connectionManager.getEventQueue().addAll(events);
                        //Clear the polled events.
                        events.clear();
                        break typicalListenerCycle;
                    }
                    catch (CommunicationException e)
                    {
                        if (++numFailures > 2)
                        {
                            return;
                        }
                        String tag = e.toString();
    
                        logger.println(DESLogger.INFO, 
                                "Lose connection to the directory: " + tag);                        
                        if (!connectionManager.reconnect(conn, now, e))
                        {//Failed to get re-conect or the DES has been closed.
                            return;
                        }
                        // Later listeners in this run use the reconnected connection.
                        conn = connectionManager.getConnection();
                        if (conn == null)
                        { // DES closed
                            return;
                        }
                    }
                    catch (ServiceUnavailableException e)
                    {
                        if (++numFailures > 2)
                        {
                            return;
                        }
                        String tag = e.toString();
    
                        logger.println(DESLogger.INFO, 
                                "Lose connection to the directory: " + tag);                        
                        if (!connectionManager.reconnect(conn, now, e))
                        {//Failed to get re-conect or the DES has been closed.
                            return;
                        }
                        conn = connectionManager.getConnection();
                        if (conn == null)
                        { // DES closed
                            return;
                        }
                    }
                    catch(NoInitialContextException e)
                    {// no retry limit here: keep reconnecting until the
                        // directory comes back.
                        String tag = e.toString();
                        logger.println(DESLogger.INFO, 
                                "Lose connection to the directory: " + tag);
                        
                        if (!connectionManager.reconnect(conn, now, e))
                        {//Failed to get re-conect or the DES has been closed.
                            return;
                        }
                        conn = connectionManager.getConnection();
                        if (conn == null)
                        { // DES closed
                            return;
                        }
                    }
                }
            } 
            catch(Exception e)
            {// Bad thing has happened. 
                // Any other exception abandons the remaining listeners but still reaches cleanup.
                // While the manager is closing the run returns silently and skips cleanup.
                if (connectionManager.closing())
                {// Swallow the exception due to DES has been closed. 
                    return;
                } 
                else 
                {// An unknown error has been caught. 
                    if (logger.isActive(DESLogger.ERROR)) 
                    {
                        logger.println(DESLogger.ERROR, 
                            "Got exception when polling for listeners " + e.toString());
                    }
                }
                // stop polling the remaining listeners in this cycle
                break;
            }
            
        }
        regList.cleanup();//Cleanup the removed registrations.
    }
    
    protected DirPollingTask(ConnectionManager connectionManager)
    {
        this.wr = new WeakReference(connectionManager);
        this.logger = connectionManager.getLogger();
    }
    
}
