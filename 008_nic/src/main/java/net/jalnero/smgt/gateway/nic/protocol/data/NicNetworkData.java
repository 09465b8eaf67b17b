/*
 * Common value base for the Nic data values, so mixed values can share one sequence.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

public interface NicNetworkData 
 extends org.omg.CORBA.portable.ValueBase
{

}
