/*
 * Records the deletion of a data object with the object creation event's pattern. The shared
 * fields go to the superclass constructor under the object deletion type, and the removed object
 * is kept so listeners can still read it through getDataObject after it is gone.
 */
package net.jalnero.smgt.notificationservice.events;

import java.net.URI;

import net.jalnero.smgt.common.jenum.NotificationTypeEnum;
import net.jalnero.smgt.common.jenum.SdxFunctionalAreaEnum;
import net.jalnero.smgt.datalayer.ObjectName;

public class ObjectDeletionEvent extends NotificationEvent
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
    
    public ObjectDeletionEvent( final URI resourceIdentifier,
                                final ObjectName theObjectName, 
                                final SdxFunctionalAreaEnum fctArea,
                                final Object theDataObject )
    {
        super( resourceIdentifier,
        	   theObjectName, 
        	   NotificationTypeEnum.OBJECT_DELETION_EVENT, 
        	   fctArea );
        // Clears only theDataObject; the superclass fields set by the call above are untouched,
        // and the next line then overwrites the cleared value.
        initializeFields();
        this.theDataObject    = theDataObject;
    }
}
