/*
 * Declares the two operations that a PluginInterface servant implements; the POA and tie classes
 * call them after they unmarshal a request.
 */
package net.jalnero.smgt.sae.sspPlugin;

import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.AuthorizationDenied;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.AuthorizationDeniedW;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.MethodNotImplemented;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.OutOfSync;

public interface PluginInterfaceOperations {

	/**
	 * Returns name-value pairs for the reply, and the POA marshals each declared exception as a
	 * user exception reply.
	 */
	NameValue[] authorize(PluginEventType eventType, PluginContext ctx,
			NameValue[] args) throws OutOfSync, AuthorizationDeniedW,
			AuthorizationDenied, MethodNotImplemented;

	/**
	 * subInfo is both input and output: the POA fills it from the request and writes its value
	 * back into the reply after the call.
	 */
	void track(PluginEventType eventType, PluginContext ctx, NameValue[] args,
			SubscriptionInfoHolder subInfo) throws OutOfSync,
			MethodNotImplemented;

}
