package net.jalnero.smgt.sae.router.junose;

import net.jalnero.smgt.sae.cops.Handle;

/**
 * ClientInfo2.java
 *
 * The <code>ClientInfo2</code> class is a value object that stores the client type of an XDR client and the
 * handle of its associated Shared client, if any.
 */

public final class ClientInfo2 {
  //INSTANCE VARIABLE DECLARATIONS
  private final int clientType; //: the client type ID
  private final Handle sharedHandle; //: the associated Shared client's handle

  //CONSTRUCTORS
  ClientInfo2(int clientType) {
    this.clientType = clientType;
    // A null handle means no Shared client is associated; getSharedHandle then returns null.
    sharedHandle = null;
  }

  ClientInfo2(int clientType, Handle sharedHandle) {
    this.clientType = clientType;
    this.sharedHandle = sharedHandle;
  }

  //ACCESS METHODS
  /**
   * Returns this client's type ID.
   *
   * @return the client type ID of this client
   */
  public final int getClientType() {
    return clientType;
  }

  /** The client type, as COPS messages and jobs carry it. */
  public final int getCode() {
    return clientType;
  }

  public final int getMessageId() {
    return clientType;
  }

  public final long getValue() {
    return clientType;
  }

  /**
   * Returns the shared client handle associated with this client.
   */
  public final Handle getSharedHandle() {
    return sharedHandle;
  }

  /**
   * Returns a human-readable String representation for this object.
   *
   * @return a String representation of this object
   */
  public final String toString() {
    // With no Shared client this prints "shared handle = null".
    return new StringBuffer("client type = ").append(clientType)
        .append(", shared handle = ").append(sharedHandle)
        .toString();
  }
}
