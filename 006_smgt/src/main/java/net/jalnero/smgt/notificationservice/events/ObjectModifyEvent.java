/*
 * Records a change to a data object by keeping the object before and after the change, next to the
 * shared event fields under the object modify type. Both objects are stored as given, so either
 * may be null, and listeners compare them through getOldObject and getNewObject.
 */
package net.jalnero.smgt.notificationservice.events;

import java.net.URI;

import net.jalnero.smgt.common.jenum.NotificationTypeEnum;
import net.jalnero.smgt.common.jenum.SdxFunctionalAreaEnum;
import net.jalnero.smgt.datalayer.ObjectName;

public class ObjectModifyEvent extends NotificationEvent
{
    /**
     * Holds the value before the change; theNewObject below holds the value after it.
     */
    private Object theOldObject;
    private Object theNewObject;
    
    public Object getOldObject()
    {
        return theOldObject;
    }
    
    public Object getNewObject()
    {
        return theNewObject;
    }
    
    private final void initializeFields()
    {
        theOldObject = null;
        theNewObject = null;
    }
    
    public ObjectModifyEvent( final URI resourceIdentifier,
                              final ObjectName theObjectName, 
                              final SdxFunctionalAreaEnum fctArea, 
                              final Object theOldObject, 
                              final Object theNewObject )
    {
        super( resourceIdentifier,
        	   theObjectName, 
        	   NotificationTypeEnum.OBJECT_MODIFY_EVENT, 
        	   fctArea );
        // Runs after the superclass constructor, so clearing both references here cannot touch the
        // shared fields before the two arguments are assigned.
        initializeFields();
        this.theOldObject    = theOldObject;
        this.theNewObject    = theNewObject;
    }
}
