/*
 * Records the creation of a data object by pairing the created object with the shared event fields
 * under the object creation type. The object is held as a plain Object reference and given back
 * unchanged by getDataObject.
 */
package net.jalnero.smgt.notificationservice.events;

import java.net.URI;

import net.jalnero.smgt.common.jenum.NotificationTypeEnum;
import net.jalnero.smgt.common.jenum.SdxFunctionalAreaEnum;
import net.jalnero.smgt.datalayer.ObjectName;

public class ObjectCreationEvent extends NotificationEvent
{
    private Object theDataObject;
    
    public Object getDataObject()
    {
        return theDataObject;
    }
    
    private final void initializeFields()
    {
        theDataObject = null;
    }
    
    public ObjectCreationEvent( final URI resourceIdentifier, final ObjectName theObjectName, final SdxFunctionalAreaEnum fctArea, final Object theDataObject )
    {
        super( resourceIdentifier, theObjectName, NotificationTypeEnum.OBJECT_CREATION_EVENT, fctArea );
        // Both initializeFields methods are private, so this runs the subclass's own version only
        // after the superclass constructor has finished.
        initializeFields();
        this.theDataObject    = theDataObject;
    }
}
