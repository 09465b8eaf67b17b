package net.jalnero.smgt.gateway.gal;

import java.util.Map;

/**
 * The class SocketSaeId implements SaeId specifying the access to a socket based
 * SAE using a host + port combination.
 *
 */
public class SocketSaeId extends NicValue implements SaeId
{
   private String hostName;
   private int    port;

   /**
    * Return the host name of this SocketSaeId.
    *
    * @return the host name of this SocketSaeId.
    */
   public String getHostName()
   {
      return this.hostName;
   }

   /**
    * Return the socket port number for this SocketSaeId.
    *
    * @return the port number of this SocketSaeId.
    */
   public int getPortNumber() throws IllegalArgumentException
   {
      return this.port;
   }

   /**
    * Constructs an instance of SocketSaeId with a specified host name and
    * port number, and a map of the derivation steps leading to the lookup.
    *
    * @param  aHost a string containing the host name
    * @param  aPortNumber an integer number representing the socket port number
    * @param  steps a map of the derivation steps leading to this value
    */
   public SocketSaeId(String aHost, int aPortNumber, Map steps)
   {
      // The value becomes "host:port", e.g. "sae1" and 8801 give "sae1:8801". Equality and hash
      // therefore cover both host and port. The port is not range-checked, and a null host gives
      // "null:8801".
      super(aHost + ":" + aPortNumber, steps);
      hostName = aHost;
      port   = aPortNumber;
   }
}
