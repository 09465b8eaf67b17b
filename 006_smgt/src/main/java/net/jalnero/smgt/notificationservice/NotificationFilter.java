package net.jalnero.smgt.notificationservice;

import net.jalnero.smgt.datalayer.DataLayerFilter;
import net.jalnero.smgt.notificationservice.events.NotificationEvent;

/**
 * Notification filter interface, which all notification filters will implement
 */
public interface NotificationFilter 
    extends DataLayerFilter
{
    /**
     * method used to evaluate the filter as is, and called for by the code
     * @param theNotifEvent NotificationEvent to be evaluated
     * @return boolean true if notification to be published
     */
    public boolean evaluateFilter(NotificationEvent theNotifEvent);
    
}
