/*
 * Lets an object that only implements PluginInterfaceOperations act as a PluginInterface servant.
 * Requests reach the inherited _invoke, which calls authorize or track here, and each call is
 * forwarded unchanged to the held delegate. The delegate can be swapped at any time through the
 * setter, and a POA given to the constructor replaces the default one.
 */
package net.jalnero.smgt.sae.sspPlugin;

import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.AuthorizationDenied;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.AuthorizationDeniedW;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.MethodNotImplemented;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.OutOfSync;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

public class PluginInterfacePOATie extends PluginInterfacePOA {

	/**
	 * Must be non-null before a request is dispatched, because each forwarded call dereferences
	 * it.
	 */
	private PluginInterfaceOperations _delegate;
	private POA poa;

	public PluginInterface _this() {
		return PluginInterfaceHelper.narrow(_this_object());
	}

	public PluginInterface _this(ORB orb) {
		return PluginInterfaceHelper.narrow(_this_object(orb));
	}

	public PluginInterfaceOperations _delegate() {
		return _delegate;
	}

	public void _delegate(PluginInterfaceOperations delegate) {
		_delegate = delegate;
	}

	/**
	 * Falls back to the servant's usual default POA when no POA was given to the constructor.
	 */
	public POA _default_POA() {
		if (poa != null)
			return poa;

		return super._default_POA();
	}

	public NameValue[] authorize(PluginEventType eventType, PluginContext ctx,
			NameValue[] args) throws OutOfSync, AuthorizationDeniedW,
			AuthorizationDenied, MethodNotImplemented {
		return _delegate.authorize(eventType, ctx, args);
	}

	public void track(PluginEventType eventType, PluginContext ctx,
			NameValue[] args, SubscriptionInfoHolder subInfo)
			throws OutOfSync, MethodNotImplemented {
		_delegate.track(eventType, ctx, args, subInfo);
	}

	public PluginInterfacePOATie(PluginInterfaceOperations delegate) {
		_delegate = delegate;
	}

	public PluginInterfacePOATie(PluginInterfaceOperations delegate, POA poa) {
		_delegate = delegate;
		this.poa = poa;
	}

}
