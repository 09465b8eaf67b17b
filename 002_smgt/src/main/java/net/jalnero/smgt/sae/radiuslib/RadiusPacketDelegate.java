/*
 * Name-keyed access to a packet: append adds a string or numeric attribute, and getAttributeValues
 * returns its values as Objects.
 */
package net.jalnero.smgt.sae.radiuslib;

public interface RadiusPacketDelegate
{

   public void     append (String name, String value) throws RadiusPacketFailedAccessException;

   public void     append (String name, long value) throws RadiusPacketFailedAccessException;

   public Object[] getAttributeValues (String key) throws RadiusPacketFailedAccessException;
}
