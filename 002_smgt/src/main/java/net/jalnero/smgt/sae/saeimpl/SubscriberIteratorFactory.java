/*
 * Hands out SubscriberIterator CORBA objects and runs as a daemon thread that periodically
 * discards idle iterators. createIterator activates each iterator in the root POA and records its
 * object id, and removeIterator deactivates it. The scavenger loop wakes every cleanupSeconds and
 * removes each iterator whose takeFirst returns false. These methods and configure all synchronize
 * on this object, and wait releases that monitor between sweeps.
 */
package net.jalnero.smgt.sae.saeimpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.sae.SubscriberIterator;
import net.jalnero.smgt.sae.sae.SubscriberIteratorHelper;
import net.jalnero.smgt.sae.sae.SubscriberIteratorPOA;

import org.omg.PortableServer.POA;

public class SubscriberIteratorFactory extends Thread
{

    /**
     * Returns null if activation fails; the error is printed and logged.
     */
    public synchronized SubscriberIterator createIterator(List parameters)
    {
        SubscriberIteratorImpl iterator = new SubscriberIteratorImpl(this, parameters);
        try
        {
            byte objectId[] = poa.activate_object(iterator);
            // The object id is kept so removeIterator can deactivate the servant later.
            iterators.put(iterator, objectId);
            return SubscriberIteratorHelper.narrow(poa.id_to_reference(objectId));
        }
        catch(Exception e)
        {
            e.printStackTrace();
            ExtInterfaceLogs.errorLog.println("SubscriberIteratorFactory.getIterator failed " + e);
        }
        return null;
    }

    synchronized void removeIterator(SubscriberIteratorPOA iterator)
    {
        // An iterator not in the map, such as one already removed, is ignored.
        byte objectId[] = (byte[])iterators.remove(iterator);
        if(objectId != null)
            try
            {
                poa.deactivate_object(objectId);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                ExtInterfaceLogs.errorLog.println("SubscriberIteratorFactory.remove failed " + e);
            }
    }

    synchronized void configure(Properties props)
    {
        try
        {
            // Seconds between sweeps; a missing or non-numeric iterator_cleanup_time keeps the
            // previous value, which is 60 by default.
            cleanupSeconds = Integer.parseInt(props.getProperty("iterator_cleanup_time"));
        }
        catch(Exception e)
        {
            ExtInterfaceLogs.debugLog.println("Invalid iterator_time property [" + e + ']');
        }
    }

    public void run()
    {
        do
        {
            synchronized(this)
            {
                try
                {
                    // The value is in milliseconds, e.g. 60 seconds waits up to 60000 ms; a value
                    // of 0 waits until notified.
                    wait(cleanupSeconds * 1000);
                }
                catch(InterruptedException e) { }
                // iterate over a copy, removeIterator modifies the map
                for(Iterator it = new HashMap(iterators).entrySet().iterator(); it.hasNext();)
                {
                    Map.Entry entry = (Map.Entry)it.next();
                    byte objectId[] = (byte[])entry.getValue();
                    SubscriberIteratorImpl iterator = (SubscriberIteratorImpl)entry.getKey();
                    if(!iterator.takeFirst())
                    {
                        ExtInterfaceLogs.debugLog.println("Remove timed out iterator");
                        removeIterator(iterator);
                    }
                }

            }
        } while(true);
    }

    private Map iterators = null;
    private POA poa = null;
    private int cleanupSeconds = 0;

    private final void initFields()
    {
        iterators = new HashMap();
        cleanupSeconds = 60;
    }

    public SubscriberIteratorFactory()
    {
        initFields();
        // The root POA is read from the component registry at construction, so it must be
        // registered before this object is created.
        poa = (POA)Main.theComponentRegistry.get("CORBA.RootPOA");
        setDaemon(true);
        setName("SubIter-Scavenger");
        // The thread starts from the constructor; as a daemon it does not keep the JVM running.
        start();
    }
}
