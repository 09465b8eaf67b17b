/*
 * Adapts any StateSyncPluginOperations object into a StateSyncPlugin servant. The inherited
 * _invoke unmarshals each request and calls one of the nine methods here. Each of them only
 * forwards its arguments and result to the held delegate, so exceptions from the delegate travel
 * back to _invoke unchanged. The delegate may be replaced through the setter at any time, and a
 * POA passed to the two-argument constructor is returned by _default_POA.
 */
package net.jalnero.smgt.sae.sspPlugin;

import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.AuthorizationDenied;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.AuthorizationDeniedW;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.MethodNotImplemented;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.OutOfSync;
import net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEvent;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

public class StateSyncPluginPOATie extends StateSyncPluginPOA {

	/**
	 * A null delegate makes every forwarded call throw NullPointerException, which _invoke does
	 * not catch.
	 */
	private StateSyncPluginOperations _delegate;
	private POA poa;

	public StateSyncPlugin _this() {
		return StateSyncPluginHelper.narrow(_this_object());
	}

	public StateSyncPlugin _this(ORB orb) {
		return StateSyncPluginHelper.narrow(_this_object(orb));
	}

	public StateSyncPluginOperations _delegate() {
		return _delegate;
	}

	public void _delegate(StateSyncPluginOperations delegate) {
		_delegate = delegate;
	}

	/**
	 * Returns the stored POA when one was given, and otherwise whatever the base servant chooses.
	 */
	public POA _default_POA() {
		if (poa != null)
			return poa;

		return super._default_POA();
	}

	public void stop(String rcId) {
		_delegate.stop(rcId);
	}

	public void syncComplete(String[] subId) {
		_delegate.syncComplete(subId);
	}

	public void restartComplete(String subId, boolean advancedSync)
			throws OutOfSync {
		_delegate.restartComplete(subId, advancedSync);
	}

	public void restart(String rcId) {
		_delegate.restart(rcId);
	}

	public void ping(String[] subId) throws OutOfSync {
		_delegate.ping(subId);
	}

	public void trackBulk(PluginEvent[] events) throws OutOfSync {
		_delegate.trackBulk(events);
	}

	public NameValue[] authorize(PluginEventType eventType, PluginContext ctx,
			NameValue[] args) throws OutOfSync, AuthorizationDeniedW,
			AuthorizationDenied, MethodNotImplemented {
		return _delegate.authorize(eventType, ctx, args);
	}

	public int readyToSync(String[] subId, boolean advancedSync) {
		return _delegate.readyToSync(subId, advancedSync);
	}

	/**
	 * Whatever the delegate puts into subInfo.value is what the POA writes back to the caller.
	 */
	public void track(PluginEventType eventType, PluginContext ctx,
			NameValue[] args, SubscriptionInfoHolder subInfo)
			throws OutOfSync, MethodNotImplemented {
		_delegate.track(eventType, ctx, args, subInfo);
	}

	public StateSyncPluginPOATie(StateSyncPluginOperations delegate) {
		_delegate = delegate;
	}

	public StateSyncPluginPOATie(StateSyncPluginOperations delegate, POA poa) {
		_delegate = delegate;
		this.poa = poa;
	}

}
