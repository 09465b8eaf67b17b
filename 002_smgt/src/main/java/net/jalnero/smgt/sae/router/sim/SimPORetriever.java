/*
 * Serves provisioning objects to the simulated router from a map of pending serialized buffers
 * keyed by Long id, and deletes entries from a shared SessionStore. getObject takes an id's buffer
 * out of the pending map and deserializes it, so each buffer can be claimed at most once.
 * invalidate and discardUnclaimed remove ids from the store instead. Both collaborators come from
 * the constructor and are shared with whoever created this retriever.
 */
package net.jalnero.smgt.sae.router.sim;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Iterator;
import java.util.Map;

import net.jalnero.smgt.lib.util.OptimizedObjectInputStream;
import net.jalnero.smgt.policy.po.PORetriever;
import net.jalnero.smgt.policy.po.PlacementDescriptor;
import net.jalnero.smgt.policy.po.ProvisioningID;
import net.jalnero.smgt.policy.po.ProvisioningObject;
import net.jalnero.smgt.sae.sessionStore.SessionStore;

public class SimPORetriever implements PORetriever
{

    /**
     * Maps Long ids, as returned by SimProvisioningId.getId, to serialized byte arrays; getObject
     * removes entries while discardUnclaimed only reads the keys.
     */
    private Map pendingObjects;
    private SessionStore objectStore;

    public ProvisioningObject getObject(PlacementDescriptor pd, ProvisioningID id)
    {
        try
        {
            // A ProvisioningID of any other class throws ClassCastException here, which the catch
            // below turns into a null result.
            SimProvisioningId simId = (SimProvisioningId)id;
            // Removing rather than reading means a second request for the same id finds no buffer;
            // buf is then null, buf.length throws, and the method logs and returns null.
            byte buf[] = (byte[])pendingObjects.remove(simId.getId());
            // The first byte of the stored buffer is skipped before deserializing.
            ObjectInputStream objIn = new OptimizedObjectInputStream(new ByteArrayInputStream(buf, 1, buf.length - 1));
            ProvisioningObject object;
            try
            {
                object = (ProvisioningObject)objIn.readObject();
            }
            finally
            {
                // Closing in finally releases the stream whether readObject returns or throws.
                objIn.close();
            }
            return object;
        }
        catch(Exception e)
        {
            // Any failure here is logged with a stack trace and reported as null rather than
            // rethrown. This covers a missing id, a truncated buffer and a class that cannot be
            // resolved during deserialization.
            SimRouterLoggers.errorLog.println((new StringBuffer()).append("Problem retrieving provisioning object: ").append(e).toString());
            e.printStackTrace();
            return null;
        }
    }

    public void invalidate(PlacementDescriptor pd, ProvisioningID id)
    {
        // Unlike in getObject, this cast sits outside the try, so a foreign id type sends
        // ClassCastException to the caller.
        SimProvisioningId simId = (SimProvisioningId)id;
        try
        {
            // Only the store entry is removed; a buffer still waiting in pendingObjects under this
            // id stays there.
            objectStore.remove(simId.getId());
        }
        catch(Exception e)
        {
            SimRouterLoggers.errorLog.println((new StringBuffer()).append("Problem removing invalid provisioning object: ").append(e).toString());
        }
    }

    public void discardUnclaimed()
    {
        // Returning early skips logging a count of zero.
        if(pendingObjects.isEmpty())
        {
            return;
        }
        SimRouterLoggers.debugLog.println((new StringBuffer()).append("discarding ").append(pendingObjects.size()).append(" unclaimed provisioning objects").toString());
        // Ids are removed from the store but left in pendingObjects, so a later call walks the
        // same keys again.
        for(Iterator i$ = pendingObjects.keySet().iterator(); i$.hasNext();)
        {
            Long id = (Long)i$.next();
            try
            {
                objectStore.remove(id);
            }
            catch(Exception e)
            {
                SimRouterLoggers.errorLog.println((new StringBuffer()).append("Problem removing provisioning object: ").append(e).toString());
                // The first failed removal ends the loop, leaving any later ids in the store
                // untouched.
                break;
            }
        }

    }

    /**
     * Accepts the context object and ignores it.
     */
    public void setContext(Object obj)
    {
    }

    public SimPORetriever(Map pendingObjects, SessionStore objectStore)
    {
        this.pendingObjects = pendingObjects;
        this.objectStore = objectStore;
    }
}
