/*
 * Checked NicException subtype for a source that cannot be found; constructors forward reason and
 * optional cause unchanged.
 */
package net.jalnero.smgt.gateway.nic.exception;

public class SourceNotFoundException extends NicException {

   public SourceNotFoundException() {
   }

   public SourceNotFoundException(String reason) {
      super(reason);
   }

   public SourceNotFoundException(String reason,Throwable cause) {
      super(reason,cause);
   }
}
