/*
 * Checked NicException subtype for when more than one mapping matches; constructors forward reason
 * and optional cause unchanged.
 */
package net.jalnero.smgt.gateway.nic.exception;

public class NonUniqueMappingException extends NicException {

   public NonUniqueMappingException() {
   }

   public NonUniqueMappingException(String reason) {
      super(reason);
   }

   public NonUniqueMappingException(String reason,Throwable cause) {
      super(reason,cause);
   }
}
