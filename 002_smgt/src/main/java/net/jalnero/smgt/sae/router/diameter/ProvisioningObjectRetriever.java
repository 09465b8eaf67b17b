package net.jalnero.smgt.sae.router.diameter;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.OptimizedObjectInputStream;
import net.jalnero.smgt.policy.po.PORetriever;
import net.jalnero.smgt.policy.po.PlacementDescriptor;
import net.jalnero.smgt.policy.po.ProvisioningID;
import net.jalnero.smgt.policy.po.ProvisioningObject;
import net.jalnero.smgt.sae.sessionStore.SessionStore;

/**
 * Hands out provisioning objects held as serialized bytes, each to at most one caller. Objects are
 * keyed by the id of an ISEProvisioningId.
 */
public class ProvisioningObjectRetriever implements PORetriever
{
  private static LogWriter infoLog = LogWriter.getLogWriter("ISEPORetriever",
          (byte) 10);
  private static LogWriter errorLog = LogWriter.getLogWriter("ISEPORetriever",
          (byte) 50);
  private Map serializedObjects;
  private Map pendingIds;
  private SessionStore sessionStore;

  /**
   * Retrieves and deserializes the provisioning object for the given identifier. Returns null if
   * the identifier is no longer pending.
   */
  public ProvisioningObject getObject(PlacementDescriptor plan,
          ProvisioningID provisioningID)
  {
    // A ProvisioningID of any other type throws ClassCastException to the caller here.
    Long id = ((ISEProvisioningId) provisioningID).getId();

    /*
     * Removing the Long from the pendingIds Map is a test-and-reset operation. Acquire a lock on
     * the pendingIds Map before doing the remove operation to ensure that no one else is also trying
     * to do this for the same provisioningID.
     */

    synchronized (pendingIds)
    {
      // Returns null for an id that is unknown or already claimed.
      if (pendingIds.remove(id) == null)
      {
        return null;
      }
    }

    try
    {
      // The bytes leave the map even when reading them fails, so a failed id cannot be retried.
      byte[] bytes = (byte[]) serializedObjects.remove(id);
      // The first byte is skipped.
      ObjectInputStream objIn = new OptimizedObjectInputStream(
              new ByteArrayInputStream(bytes, 1, bytes.length - 1));

      try
      {
        return (ProvisioningObject) objIn.readObject();
      } finally
      {
        objIn.close();
      }
    } catch (Exception e)
    {
      // Any failure, such as missing bytes or data that does not deserialize, yields null.
      errorLog.println("Problem retrieving provisioning object: " + e);
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Removes the provisioning object from the session store.
   */
  public void invalidate(PlacementDescriptor plan,
          ProvisioningID provisioningID)
  {
    try
    {
      // A failure is only logged; the caller is not told.
      sessionStore.remove(((ISEProvisioningId) provisioningID).getId());
    } catch (Exception e)
    {
      errorLog
              .println("exception caught when removing provisioning object from session store: "
                      + ((ISEProvisioningId) provisioningID).getId());
    }

  }

  public void setContext(final Object ctx)
  {
  }

  /**
   * The ids stay in serializedObjects; only their session store entries are removed. Ids already
   * claimed were taken out of the map by getObject, so they are not touched.
   */
  public void discardUnclaimed()
  {
    if (infoLog.isActive())
      infoLog.println("discarding " + serializedObjects.size()
              + " unclaimed provisioning objects");

    // Remove all the unclaimed objects from the session store
    for (Long pendingId : (Set<Long>) serializedObjects.keySet())
    {
      try
      {
        sessionStore.remove(pendingId);
      } catch (Exception e)
      {
        errorLog.println("Problem removing provisioning object: " + e);
        // The first failure stops the loop, leaving the remaining ids in the session store.
        break;
      }
    }
  }

  /**
   * The maps are kept by reference, not copied. pendingIds also serves as the lock for claiming
   * ids, so other code changing it should lock it too.
   */
  public ProvisioningObjectRetriever(Map serializedObjects, Map pendingIds,
          SessionStore sessionStore)
  {
    this.serializedObjects = serializedObjects;
    this.pendingIds = pendingIds;
    this.sessionStore = sessionStore;
  }
}
