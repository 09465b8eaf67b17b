/*
 * Checked NicException subtype for when no path is available to resolve; constructors forward
 * reason and optional cause unchanged.
 */
package net.jalnero.smgt.gateway.nic.exception;

public class NoPathToResolveException extends NicException {
   public NoPathToResolveException() {
   }

   public NoPathToResolveException(String reason) {
      super(reason);
   }

   public NoPathToResolveException(String reason,Throwable cause) {
      super(reason,cause);
   }
}
