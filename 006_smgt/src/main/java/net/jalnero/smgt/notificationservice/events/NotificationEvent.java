/*
 * Holds the data shared by every notification event: its type, functional area, object name,
 * resource URI and a readable location string. Subclasses fix the type and pass the rest to the
 * constructor here. All fields are set once there and exposed only through getters.
 */
package net.jalnero.smgt.notificationservice.events;

import java.io.File;
import java.net.URI;

import net.jalnero.smgt.common.jenum.NotificationTypeEnum;
import net.jalnero.smgt.common.jenum.SdxFunctionalAreaEnum;
import net.jalnero.smgt.datalayer.ObjectName;

public abstract class NotificationEvent
{
    private NotificationTypeEnum notificationType;
    private SdxFunctionalAreaEnum functionalArea;
    private ObjectName           theObjectName;
    private URI                  resourceIdentifier;
    /**
     * Holds the absolute local path for file URIs and the ASCII URI string otherwise, or null if
     * working it out failed.
     */
    private String               resourceLocationStringRep;
    
    public NotificationTypeEnum getNotificationType()
    {
        return notificationType;
    }

    public SdxFunctionalAreaEnum getFunctionalArea()
    {
        return functionalArea;
    }

    public ObjectName getObjectName()
    {
        return theObjectName;
    }

    public URI getResourceIdentifier()
    {
        return resourceIdentifier;
    }

    public String getResourceLocationStringRep()
	{
    	return resourceLocationStringRep;
	}

    /**
     * Gives an empty string for every event rather than describing its fields.
     */
    public String toString()
    {
        return "";
    }

    private final void initializeFields()
    {
        notificationType  = null;
        functionalArea    = null;
        theObjectName     = null;
        resourceIdentifier = null;
        resourceLocationStringRep = null;        
    }

    public NotificationEvent( final URI resourceIdentifier,
                              final ObjectName theObjectName, 
                              final NotificationTypeEnum notificationType, 
                              final SdxFunctionalAreaEnum functionalArea)
    {
        // Clears the fields first; each is then assigned from the arguments, so the call only
        // matters for resourceLocationStringRep if the try block below fails.
        initializeFields();
        this.theObjectName    = theObjectName;
        this.notificationType = notificationType;
        this.functionalArea   = functionalArea;
        this.resourceIdentifier = resourceIdentifier;

        // This call is outside the try, so resourceIdentifier must be non-null. A relative URI has
        // no scheme and gives null here, which takes the else branch.
        String strScheme = resourceIdentifier.getScheme();
    	
        try
        {
            // file URIs are represented by their absolute local path
            if ( ( strScheme != null ) && ( strScheme.equals("file") ) )
            {
                resourceLocationStringRep = 
                    new File(resourceIdentifier.getPath()).getAbsolutePath();
            }
            else
                resourceLocationStringRep = resourceIdentifier.toASCIIString();
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    }
}
