/*
 * Lets an object that only implements RemoteUpdateInterfaceOperations be served without extending
 * the skeleton. The tie inherits request dispatch from RemoteUpdateInterfacePOA and forwards each
 * update call to the delegate. An optional POA given at construction overrides the default POA
 * used when activating the servant.
 */
package net.jalnero.smgt.acp.acpAdapter;

import org.omg.PortableServer.POA;

public class RemoteUpdateInterfacePOATie
extends RemoteUpdateInterfacePOA
{
	/**
	 * Target of every forwarded update; it can be swapped at runtime through _delegate(…).
	 */
	private RemoteUpdateInterfaceOperations _delegate;

	/**
	 * Stays null when the one-argument constructor is used, which makes _default_POA fall back to
	 * the inherited default.
	 */
	private POA _poa;
	public RemoteUpdateInterfacePOATie(RemoteUpdateInterfaceOperations delegate)
			{
		_delegate = delegate;
			}
	public RemoteUpdateInterfacePOATie(RemoteUpdateInterfaceOperations delegate, POA poa)
	{
		_delegate = delegate;
		_poa = poa;
	}
	public net.jalnero.smgt.acp.acpAdapter.RemoteUpdateInterface _this()
	{
		return RemoteUpdateInterfaceHelper.narrow(_this_object());
	}
	public net.jalnero.smgt.acp.acpAdapter.RemoteUpdateInterface _this(org.omg.CORBA.ORB orb)
	{
		return RemoteUpdateInterfaceHelper.narrow(_this_object(orb));
	}
	public RemoteUpdateInterfaceOperations _delegate()
	{
		return _delegate;
	}
	public void _delegate(RemoteUpdateInterfaceOperations delegate)
	{
		_delegate = delegate;
	}
	public POA _default_POA()
	{
		if (_poa != null)
		{
			return _poa;
		}
		else
		{
			return super._default_POA();
		}
	}
	public void update(RemoteUpdateType remoteUpdateHint, net.jalnero.smgt.acp.acpAdapter.TagValue[] constraints)
	{
		// No null check is made, so a tie whose delegate is null fails here on the first request.
		_delegate.update(remoteUpdateHint, constraints);
	} 
} // class RemoteUpdateInterfacePOATie
