/*
 * Prints each event it receives by routing it through reflection to the localNotify overload whose
 * parameter type equals the event's runtime class. The base class runs notify on the listener's
 * own thread after the channel queues an event.
 */
package net.jalnero.smgt.notificationservice;

import java.lang.reflect.Method;
import java.util.Properties;

import net.jalnero.smgt.notificationservice.events.NotificationEvent;
import net.jalnero.smgt.notificationservice.events.ObjectCreationEvent;
import net.jalnero.smgt.notificationservice.events.ObjectDeletionEvent;
import net.jalnero.smgt.notificationservice.events.ObjectModifyEvent;

/**
 * Extension of the NotificationListener class
 */
public class TestListener
        extends NotificationListenerImpl
{

    public void notify(NotificationEvent event)
    {
        System.out.println("NotificationEvent received, call will be dispatch");
        // getDeclaredMethod needs an exact parameter-type match, so an ObjectModifyEvent reaches
        // localNotify(ObjectModifyEvent). An event of any other class, such as a subclass, finds
        // no overload. The Object overload is not chosen as a fallback by this lookup.
        runtimeMethodInvocation("localNotify",
                                new Class[] { event.getClass() },
                                new Object[] { event });
    }

    public void localNotify(Object event)
    {
        System.out.println("Inside base implementation ");
    }

    public void localNotify(ObjectDeletionEvent event)
    {
        System.out.println("ObjectDeletionEvent has been received");
        System.out.println("\n*** Received Properties ***");
        // Printing assumes the event's data object is a Properties, as the driver supplies.
        System.out.println((Properties)event.getDataObject());
        System.out.println("***\n");
    }

    public void localNotify(ObjectModifyEvent event)
    {
        System.out.println("ObjectModifyEvent has been received");
        System.out.println("\n*** Received Properties ***");
        System.out.println("Old Object:"+(Properties)event.getOldObject());
        System.out.println("New Object:"+(Properties)event.getNewObject());
        System.out.println("***\n");
    }

    public void localNotify(ObjectCreationEvent event)
    {
        System.out.println("ObjectCreationEvent has been received");
        System.out.println("\n*** Received Properties ***");
        System.out.println((Properties)event.getDataObject());
        System.out.println("***\n");
    }

	private final void runtimeMethodInvocation(String strMethodName, Class[] classArgumentArray,
											   Object[] objectArgumentArray)
    {
		try
        {
			// The lookup is on the runtime class, so a subclass that does not itself declare these
			// overloads gets NoSuchMethodException.
			Method m = this.getClass().getDeclaredMethod(strMethodName, classArgumentArray);
            // Exceptions thrown inside localNotify arrive wrapped in InvocationTargetException.
            // They are printed here and not rethrown, so the listener thread keeps running.
            m.invoke(this, objectArgumentArray);
		}
		catch(Exception e)
        {
			System.out.println("Got exception " + e);
		}
	}
    
    public TestListener()
    {
        System.out.println("Test Listener Constructor");
    }
}
