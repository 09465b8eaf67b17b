/*
 * Checked NicException for an unavailable service that can also carry a short error code, meant to
 * hold CORBA_EXC or HOST_EXC.
 */
package net.jalnero.smgt.gateway.nic.exception;

public class UnavailableException extends NicException {
   public final static short CORBA_EXC = 1;
   public final static short HOST_EXC = 2;

   /**
    * Stays 0, which matches neither constant, unless the constructor that takes a code sets it.
    */
   private short errorCode;

   public short getErrorCode() {
      return errorCode;
   }

   public UnavailableException() {
   }

   public UnavailableException(String reason) {
      super(reason);
   }

   public UnavailableException(String reason,Throwable cause) {
      super(reason,cause);
   }

   public UnavailableException(String reason,Throwable cause,short code) {
      super(reason,cause);
      errorCode = code;
   }
}
