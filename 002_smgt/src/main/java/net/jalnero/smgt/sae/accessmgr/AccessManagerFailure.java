/*
 * Failure type for the access manager, optionally carrying a message, built on SSG_Exception.
 */
package net.jalnero.smgt.sae.accessmgr;

import net.jalnero.smgt.sae.util.SSG_Exception;

public class AccessManagerFailure extends SSG_Exception {
  public AccessManagerFailure(String message) {
    super(message);
  }
 
  public AccessManagerFailure() {
    super();
  }
}
