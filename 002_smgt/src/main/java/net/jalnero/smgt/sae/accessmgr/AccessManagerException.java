/*
 * Exception type for the access manager, with or without a message, built on SSG_Exception.
 */
package net.jalnero.smgt.sae.accessmgr;

import net.jalnero.smgt.sae.util.SSG_Exception;

public class AccessManagerException extends SSG_Exception {
  public AccessManagerException(String message) {
    super(message);
  }

  public AccessManagerException() {
    super();
  }
}
