/*
 * Checked NicException subtype for a missing mapping; each constructor forwards its reason and
 * optional cause unchanged to the parent.
 */
package net.jalnero.smgt.gateway.nic.exception;

public class MappingNotFoundException extends NicException {
   public MappingNotFoundException() {
   }

   public MappingNotFoundException(String reason) {
      super(reason);
   }

   public MappingNotFoundException(String reason,Throwable cause) {
      super(reason,cause);
   }
}
