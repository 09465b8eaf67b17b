/*
 * Declares the callbacks that a DiameterClient object implements: delivery of an incoming message
 * with its correlation id and sender, the outcome of an earlier send as either a reply message or
 * an error text, and changes in peer counts together with the list of active peers.
 */
package net.jalnero.smgt.diameter.diameterSvr;


/**
 * Generated from IDL interface "DiameterClient".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:00:48 AM
 */

public interface DiameterClientOperations
{
	/* constants */
	/* operations  */
	void receiveMessage(java.lang.String correlationId, net.jalnero.smgt.diameter.diameterSvr.HostRealm fromWhom, net.jalnero.smgt.diameter.diameterSvr.Message msg);
	void sendComplete(java.lang.String correlationId, net.jalnero.smgt.diameter.diameterSvr.Message replyMessage) throws net.jalnero.smgt.diameter.diameterSvr.UnknownMessageId;
	void sendFailed(java.lang.String correlationId, java.lang.String errorMessage) throws net.jalnero.smgt.diameter.diameterSvr.UnknownMessageId;
	void connectionStateChanged(net.jalnero.smgt.diameter.diameterSvr.HostRealm originator, int nTotalPeers, int nActivePeers, net.jalnero.smgt.diameter.diameterSvr.HostRealm[] activePeers);
}
