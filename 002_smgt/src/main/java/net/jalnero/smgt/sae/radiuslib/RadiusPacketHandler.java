/*
 * Two callbacks, each taking a packet, an int key and a writable event, and returning a boolean.
 */
package net.jalnero.smgt.sae.radiuslib;

public interface RadiusPacketHandler
{

   public boolean formatRequest (RadiusPacketDelegate packet, int key, RadiusPluginEvent event) throws RadiusPacketFailedAccessException;

   public boolean handleResponse (RadiusPacketDelegate packet, int key, RadiusPluginEvent event) throws RadiusPacketFailedAccessException;

}
