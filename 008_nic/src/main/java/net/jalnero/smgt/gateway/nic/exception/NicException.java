/*
 * Common checked base for the package's exceptions; each constructor delegates directly to
 * Exception.
 */
package net.jalnero.smgt.gateway.nic.exception;

public class NicException extends Exception {

   public NicException() {
   }

   public NicException(String reason) {
      super(reason);
   }

   public NicException(String reason,Throwable cause) {
      super(reason,cause);
   }

}
