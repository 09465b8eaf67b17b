package net.jalnero.smgt.notificationservice;

import net.jalnero.smgt.notificationservice.events.NotificationEvent;

/**
 * Interface to be implemented by {@link NotificationEvent} notification subscribers.
 */
public interface NotificationListener 
{
    /**
     * Method which is called from the NotificationChannel object, if the {@link NotificationEvent} 
     * passed the filter checks.
     * @param notif
     */

    public void notify(NotificationEvent notif);
    
}
