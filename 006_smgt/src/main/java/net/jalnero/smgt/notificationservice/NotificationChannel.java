package net.jalnero.smgt.notificationservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import net.jalnero.smgt.datalayer.DataService;
import net.jalnero.smgt.notificationservice.events.NotificationEvent;

/**
 * Class which manages the Notification Listeners that are registered
 */

public class NotificationChannel
        implements DataService
{
    /**
     * Returns an instance of the {@link NotificationChannel} object, which is
     * unique for a single VM.
     * @return
     */
    
    public static NotificationChannel getInstance()
    {
        // Single instance created when the class loads; every caller shares the same listener map.
        return myInstance;
    }

    /**
     * Method which adds / registers a {@link NotificationListenerImpl} object to a NotificationChannel object.
     * @param listener
     */

    public synchronized void addListener(NotificationListenerImpl listener, NotificationFilter filter)
    {        
        ListenerFilterDataTuple aPair = new ListenerFilterDataTuple(listener, filter);
        // A listener seen for the first time gets a new list and its thread started; later calls
        // only append another tuple, so one listener can hold several filters.
        ArrayList theList = (ArrayList)this.listenerMap.get(listener);
        if( theList == null )
        {
            theList = new ArrayList();
            listener.startListenerThread();
        }
        theList.add(aPair);
        // Needed only for a new list; for an existing list the entry is replaced with itself.
        this.listenerMap.put(listener, theList);
    }

    /**
     * Method which removes / unregisters a {@link NotificationListenerImpl} object from 
     * a {@link NotificationChannel} object.
     * @param listener
     */

    public synchronized void removeListener(NotificationListenerImpl listener)
    {
        // The thread is stopped only if the listener was registered; unknown listeners are
        // ignored.
        ArrayList theList = (ArrayList)this.listenerMap.remove(listener);
        if( theList != null )
        {
            listener.stopTheListenerThread();
            theList.clear();
        }        
    }

    /**
     * Method which returns the listener-filter tuples registered for a given {@link NotificationListenerImpl} object.
     *
     * @param listener the {@link NotificationListenerImpl}
     * @return the list of {@link ListenerFilterDataTuple}s for the listener, or null if it is not registered
     */
    public synchronized List getListenerList(NotificationListenerImpl listener)
    {        
        // Returns the live list held in the map, or null once the listener is removed.
        return (List)this.listenerMap.get(listener);
    }    

    /**
     * Shutdown method
     * 
     */
    
    public synchronized void shutDown()
    {
        // Stops every listener thread and empties all tuple lists and the map; a listener added
        // again afterwards gets a fresh list and its thread restarted.
        NotificationListenerImpl listener = null;
        ListenerFilterDataTuple currentPair = null;
        
        // Remove the registered listeners
        for(Iterator iterator = this.listenerMap.keySet().iterator(); iterator.hasNext();)
        {
            listener = (NotificationListenerImpl)iterator.next();
            listener.stopTheListenerThread();
            // Remove all the pairs				
            List pairList = (List)this.listenerMap.get(listener);
            pairList.clear();
        }        
        this.listenerMap.clear();
    }

    /**
     * This method takes in a populated Properties object, and return back a formatted NotificationEvent 
     * structure.
     * @param notif
     * @return a NotificationEvent object
     */
    
    public NotificationEvent createNotification(Properties notif)
    {
        NotificationEvent theNotif = null;
        String strNotificationType = null;
        String strFunctionalArea = null;
        String strNotificationId = null;
        String strSource = null;        
        String strTime = null;
        String strAddText = null;
        
        return theNotif;
    }

    /**
     * Method which is passed in a {@link NotificationEvent} structure, and this method will then
     * dispatch it out to the set of {@link NotificationListenerImpl}s.
     */
    
    public boolean push(NotificationEvent theNotif )
    {
        // Null events give false; otherwise dispatch runs on the caller's thread, and true means
        // queued, not handled.
        boolean theReturnStatus = false;
    
        if( theNotif != null )
        {
            notify(theNotif);
            theReturnStatus = true;
        }
        else
            theReturnStatus = false;
        
        return theReturnStatus;
    }


    /**
     * Method which is passed in the notificationdata, each of the registerd listeners is called 
     * and checked. If passed through the filter, the notifications sent down to that listener
     */
    
    public synchronized void notify(NotificationEvent notif)
    {
        NotificationFilter theFilter = null;
        ArrayList theArrayList = null;
        ListenerFilterDataTuple currentPair = null;
        NotificationListenerImpl theListener = null;

        // notify holds the channel lock while filters run, so add and remove wait until dispatch
        // ends.
        boolean bNotify = true;

        for(Iterator iterator = this.listenerMap.keySet().iterator(); iterator.hasNext();)
        {
            theListener = (NotificationListenerImpl)iterator.next();
            List pairList = (List)this.listenerMap.get(theListener);
            // Each tuple is checked on its own, so a listener with two passing filters gets the
            // event twice.
            for(int i = 0; i < pairList.size(); i++)
            {
                bNotify = true;
                currentPair = (ListenerFilterDataTuple)pairList.get(i);
                theFilter = currentPair.getFilter();
                // A null filter accepts every event.
                if( theFilter != null )
                {
                    bNotify = theFilter.evaluateFilter(notif);
                }
                // This only queues the event; the listener's notify runs later on its own thread.
                if(bNotify == true)
                {
                    (currentPair.getListener()).pushInQueue(notif);
                }
            }
        }        
    }
    
    /**
     * {@link DataService} interface implementation.
     * @return the unique identifier of the service.
     */
    public String getServiceName() { return "NotificationService"; }

    /**
     * Map to keep the list of Listeners and FilterData tuples
     */
    
    private HashMap listenerMap;
    
    /**
     * Built eagerly in the class initializer, so getInstance never returns null.
     */
    private static NotificationChannel myInstance = new NotificationChannel();
    
    private final void initFields()
    {
        this.listenerMap = null;
    }
    
    /**
     * Default constructor for the NotificationChannel class
     */

    private NotificationChannel()
    {
        this.initFields();
        this.listenerMap = new HashMap();   
    }
    

}
