/*
 * Declares the operations that a DiameterServer object implements. These are: registering a client
 * reference with its identity and a timeout in seconds, which returns a HostRealm; pinging;
 * sending a message under a correlation id, which may fail with UnknownDestination; and completing
 * a received message with a reply, which may fail with UnknownMessageId.
 */
package net.jalnero.smgt.diameter.diameterSvr;


/**
 * Generated from IDL interface "DiameterServer".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:00:48 AM
 */

public interface DiameterServerOperations
{
	/* constants */
	/* operations  */
	net.jalnero.smgt.diameter.diameterSvr.HostRealm register(net.jalnero.smgt.diameter.diameterSvr.DiameterClient client, net.jalnero.smgt.diameter.diameterSvr.DiameterClientId clientId, int timeoutSeconds);
	void ping(net.jalnero.smgt.diameter.diameterSvr.DiameterClient client);
	void sendMessage(net.jalnero.smgt.diameter.diameterSvr.DiameterClient client, net.jalnero.smgt.diameter.diameterSvr.Message msg, java.lang.String correlationId) throws net.jalnero.smgt.diameter.diameterSvr.UnknownDestination;
	void receiveComplete(java.lang.String correlationId, net.jalnero.smgt.diameter.diameterSvr.Message replyMessage) throws net.jalnero.smgt.diameter.diameterSvr.UnknownMessageId;
}
