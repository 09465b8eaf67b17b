package net.jalnero.smgt.sae.router.diameter;

import java.io.IOException;
import java.io.ObjectInput;

import net.jalnero.smgt.sae.router.sim.SimStateHandle;

/**
 * A state handle is used to link back to a piece of state which has been
 * persisted previously.
 *
 */
public class ISEStateHandle extends SimStateHandle {

  // Uniquely indentifies this class for serialization.
  static final long serialVersionUID = 2812687828950846243L;

  //--------------------------- override methods ---------------------------

  public String toString() {
    return new StringBuffer("ISEStateHandle#").append(id).toString();
  }

  /**
   * Reads exactly one long, so the id is never null after deserialization.
   */
  public void readExternal(ObjectInput in) throws IOException {
    id = new Long(in.readLong());
  }

  /**
   * Equal only to another ISEStateHandle, or a subclass, with an equal id. Throws if the other
   * handle's id was never set.
   */
  public boolean equals(Object obj) {
    if (! (obj instanceof ISEStateHandle)) {
      return false;
    }

    return ((ISEStateHandle)obj).id.equals(id);
  }

  //--------------------------- static methods ---------------------------

  public static ISEStateHandle create(IdGenerator idGen) {
    return new ISEStateHandle(idGen);
  }

  //--------------------------- constructors ---------------------------

  public ISEStateHandle() {
  }


  /**
   * The id is taken as given and may be null.
   */
  public ISEStateHandle(Long id) {
    this.id = id;
  }

  public ISEStateHandle(IdGenerator idGen) {
    id = idGen.nextId();
  }
}
