/*
 * Hands out ISE provisioning and accounting ids drawn from a shared IdGenerator and later writes
 * the provisioned objects to the session store. getProvisioningId records each requested object in
 * the inherited pendingObjects map under its new id. persistPending then serialises each recorded
 * object and stores the bytes under that id's numeric value. Ids may be requested only after the
 * context has started and before it is terminated.
 */
package net.jalnero.smgt.sae.router.diameter;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.OptimizedObjectOutputStream;
import net.jalnero.smgt.policy.po.PlacementDescriptor;
import net.jalnero.smgt.policy.po.ProvisioningDescriptor;
import net.jalnero.smgt.policy.po.ProvisioningID;
import net.jalnero.smgt.policy.po.ProvisioningObject;
import net.jalnero.smgt.sae.sessionStore.SessionStore;

public class ISEProvisioningContext
      extends net.jalnero.smgt.sae.router.sim.SimProvisioningContext {

  //--------------------------- static variables ---------------------------

  private static LogWriter logger =
       LogWriter.getLogWriter("ISEProvisioningContext", (byte) 50);

  //--------------------------- instance variables ---------------------------

  private IdGenerator idGenerator;

  //--------------------------- override methods ---------------------------

  /**
   * Returns a new accounting id.
   *
   * @param placement The placement descriptor to account for.
   * @return The assigned accounting id
   */
  public ProvisioningID getAccountingId(PlacementDescriptor placement) {
    // Each call draws a new number from the generator, so repeated calls for the same placement
    // give different ids; the placement is not used.
    return new ISEProvisioningId(idGenerator);
  }


  public ProvisioningDescriptor getProvisioningId(
      PlacementDescriptor placement, ProvisioningObject o) {

    // started and terminated are inherited flags, and ids may be requested only between start and
    // termination.
    if (!started) {
      throw new IllegalStateException(
          "Must start context before requesting IDs");
    }

    if (terminated) {
      throw new IllegalStateException("Context already terminated");
    }

    // Neither the placement nor the object affects the id; every request gets a fresh generator
    // number.
    ISEProvisioningId id = new ISEProvisioningId(idGenerator);

    // Track what objects we've provisioned in order to commit/abort as needed.
    pendingObjects.put(id, o);

    // Return the provisioning descriptor
    return new ProvisioningDescriptor(id);
  }

  public void persistPending() {
    for (Iterator it = pendingObjects.entrySet().iterator();
         it.hasNext(); ) {
      Map.Entry entry = (Map.Entry) it.next();

      ISEProvisioningId id = (ISEProvisioningId) entry.getKey();
      ProvisioningObject prov = (ProvisioningObject) entry.getValue();

      try {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // Prepare output stream and write out a leading marker byte.
        OutputStream blockOut = out;
        // The stored bytes start with the single byte 2, followed by the serialised object.
        out.write(2);

        OptimizedObjectOutputStream oOut =
                new OptimizedObjectOutputStream(blockOut);
        oOut.writeObject(prov);
        out.close();

        // The store key is the generator's Long value, not the id object itself.
        sessionStore.put(id.getId(), out.toByteArray());
      } catch (Exception e) {
        // A failure is only logged, and the loop goes on with the remaining entries, so one object
        // that cannot be written does not stop the others.
        logger.println("Cannot save provisioning object: " + e);
      }
    }
  }

  //--------------------------- constructors ---------------------------

  public ISEProvisioningContext(SessionStore store, IdGenerator idGen) {
    super(store);
    idGenerator = idGen;
  }
}
