/*
 * Checked NicException subtype for an unsupported operation; constructors forward reason and
 * optional cause unchanged to the parent.
 */
package net.jalnero.smgt.gateway.nic.exception;

public class NotSupportedException extends NicException {

   public NotSupportedException() {
   }

   public NotSupportedException(String reason) {
      super(reason);
   }

   public NotSupportedException(String reason,Throwable cause) {
      super(reason,cause);
   }
}
