/*
 * Checked exception for corrupted data, derived from NicException; each constructor passes its
 * reason and cause straight to the parent.
 */
package net.jalnero.smgt.gateway.nic.exception;

public class DataCorruptedException extends NicException {

   public DataCorruptedException() {
   }

   public DataCorruptedException(String reason) {
      super(reason);
   }

   public DataCorruptedException(String reason,Throwable cause) {
      super(reason,cause);
   }
}
