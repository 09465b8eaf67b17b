/*
 * Checked failure for packet access, built from a message or a wrapped cause.
 */
package net.jalnero.smgt.sae.radiuslib;

public class RadiusPacketFailedAccessException extends Exception
{

   public RadiusPacketFailedAccessException (String msg)
   {
      super (msg);
   }


   public RadiusPacketFailedAccessException (Throwable reason)
   {
      super (reason);
   }
}
