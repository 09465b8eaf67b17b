package net.jalnero.smgt.notificationservice;

import net.jalnero.smgt.common.jenum.NotificationTypeEnum;
import net.jalnero.smgt.datalayer.impl.SmgtObjectBasedFilterImpl;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.lib.util.Filter;
import net.jalnero.smgt.lib.util.FilterSyntaxError;
import net.jalnero.smgt.notificationservice.events.NotificationEvent;
import net.jalnero.smgt.notificationservice.events.ObjectCreationEvent;
import net.jalnero.smgt.notificationservice.events.ObjectDeletionEvent;
import net.jalnero.smgt.notificationservice.events.ObjectModifyEvent;

/**
 * Notification filter implementation providing an SmgtOject/NotificationEvent backed filter.
 */
public class NotificationFilterImpl 
    extends SmgtObjectBasedFilterImpl
        implements NotificationFilter
{
    /**
     * Method which evaluates the filter against the notification
     */
    
    public boolean evaluateFilter(Object theNotifEvent )
    {
        // Entry point for untyped callers; anything that is not a NotificationEvent is rejected.
        if( theNotifEvent instanceof NotificationEvent )
            return evaluateFilter((NotificationEvent)theNotifEvent);
        
        return false;
    }

    /**
     * Method which evaluates the NotificationEvent against a filter, that filter that was retrieved
     * at the creation of this class
     */
    public boolean evaluateFilter(NotificationEvent theNotif)
    {
        NotificationTypeEnum theNotifType = null;
        
        // Only object creation, modify and deletion events are evaluated; any other type, file
        // change included, is rejected. A null event or null type throws NullPointerException.
        if( !( (theNotif.getNotificationType().equals(NotificationTypeEnum.OBJECT_CREATION_EVENT)) ||
                (theNotif.getNotificationType().equals(NotificationTypeEnum.OBJECT_MODIFY_EVENT))     ||
                (theNotif.getNotificationType().equals(NotificationTypeEnum.OBJECT_DELETION_EVENT))))
            return false;
        theNotifType = theNotif.getNotificationType();
        
        SmgtObject theDataObject = null;
        SmgtObject theOldDataObject = null;
        
        if( theNotifType.equals(NotificationTypeEnum.OBJECT_CREATION_EVENT))
        {
            // Each cast must match the type tag; an event reporting one of these types with
            // another class throws ClassCastException.
            ObjectCreationEvent theEvent = (ObjectCreationEvent)theNotif;
            theDataObject = (SmgtObject)theEvent.getDataObject(); 
        }
        else if( theNotifType.equals(NotificationTypeEnum.OBJECT_MODIFY_EVENT))
        {
            ObjectModifyEvent theEvent = (ObjectModifyEvent)theNotif;
            // For modify events the new object is the one the filter tests.
            theDataObject = (SmgtObject)theEvent.getNewObject();
            theOldDataObject = (SmgtObject)theEvent.getOldObject();
        }
        else if( theNotifType.equals(NotificationTypeEnum.OBJECT_DELETION_EVENT))
        {
            ObjectDeletionEvent theEvent = (ObjectDeletionEvent)theNotif;
            theDataObject = (SmgtObject)theEvent.getDataObject();
        }
        
        // The superclass filter, built from the constructor's filter string, decides on the object
        // taken from the event.
        return super.evaluateFilter(theDataObject);
    }
    
    private String strFilterString;
    
    private Filter myLocalFilter;
    
    private final void initFields()
    {
        this.strFilterString = null;
        this.myLocalFilter = null;
    }
    
    /**
     * Constructor for the place holder
     * @param strTheFilterString String which the Filter will be broken down into
     * @throws FilterSyntaxError Exception thrown if there is an error in Filter
     */

    public NotificationFilterImpl(String strTheFilterString)
        throws FilterSyntaxError
    {
        // A filter string the superclass cannot parse surfaces here as FilterSyntaxError.
        super(strTheFilterString);
        this.initFields();        
    }
    
}
