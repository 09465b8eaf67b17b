package net.jalnero.smgt.sae.radius;

import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 * BufferExceptions are thrown when a buffer
 * does not hold enough bytes to be read.
 * They include a reason of why the exception was thrown.
 */

public class BufferException extends SSG_Exception {
   /**
    * Thrown by the read helpers when a buffer is null or too short.
    */
   public BufferException() {
      super();
   }
   public BufferException(String message) {
      super(message);
   }
}
