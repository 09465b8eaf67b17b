package net.jalnero.smgt.notificationservice;

/**
 * Holder for a tuple of NotificationFilter and NotificationListener
 */

public class ListenerFilterDataTuple
{
    /**
     * @return Returns the aFilter.
     */
    public NotificationFilter getFilter()
    {
        return aFilter;
    }

    /**
     * @return Returns the aListener.
     */
    public NotificationListenerImpl getListener()
    {
        return aListener;
    }

    //------------------------------------------------------------------------------//
    // All overriden Java methods.                                                  //
    //------------------------------------------------------------------------------//
    
    public boolean equals(Object obj)
    {
        // Equality compares obj with the listener only, and the filter plays no part, so a tuple
        // equals its listener; a null obj throws.
        return obj.equals(this.aListener);
    }

    public int hashCode()
    {
        // Hash is the listener's hash, matching equals; a null listener throws here.
        return aListener.hashCode();
    }

    /**
     * the filter
     */

    private NotificationFilter aFilter;
    
    /**
     * The listener
     */
    
    private NotificationListenerImpl aListener;
    
    private final void initFields()
    {
        this.aFilter = null;
        this.aListener = null;
    }
    
    /**Creates a tuple of the given <code>filter</code> and <code>listener</code>.
     * @param listener                      the listener in this listener-filter tuple
     * @param filter                        the filter in this listener-filter tuple 
     */
    public ListenerFilterDataTuple(NotificationListenerImpl listener, NotificationFilter filter)
    {
        // The filter may be null, which the channel treats as accept-all.
        this.initFields();
        this.aListener = listener;
        this.aFilter = filter;
    }
}
