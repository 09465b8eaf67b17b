/*
 * Lets any ServiceManagerMIOperations implementation be served without extending the skeleton.
 * Each accessor is forwarded to a held delegate and that delegate's value is returned. The
 * delegate can be swapped at runtime through _delegate(…), and a POA given at construction
 * replaces the inherited default.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

public class ServiceManagerMIPOATie extends ServiceManagerMIPOA
{
	/**
	 * Every accessor dereferences this field, so it must be non-null before requests arrive.
	 */
	private ServiceManagerMIOperations _delegate;

	private org.omg.PortableServer.POA _poa;

	public ServiceManagerMI _this()
	{
		return ServiceManagerMIHelper.narrow(_this_object());
	}

	public ServiceManagerMI _this(ORB orb)
	{
		return ServiceManagerMIHelper.narrow(_this_object(orb));
	}

	public ServiceManagerMIOperations _delegate()
	{
		return _delegate;
	}

	public void _delegate(ServiceManagerMIOperations delegate)
	{
		_delegate = delegate;
	}

	/**
	 * Falls back to the inherited choice when no POA was passed to the constructor.
	 */
	public POA _default_POA()
	{
		if (_poa != null) {
			return _poa;
		} else {
			return super._default_POA();
		}
	}

	public java.lang.String name()
	{
		return _delegate.name();
	}

	public int activations()
	{
		return _delegate.activations();
	}

	public int deactivations()
	{
		return _delegate.deactivations();
	}

	public java.lang.String getClassName()
	{
		return _delegate.getClassName();
	}

	public int activationErrors()
	{
		return _delegate.activationErrors();
	}

	public int numCurrentlyActive()
	{
		return _delegate.numCurrentlyActive();
	}

	public ServiceManagerMIPOATie(ServiceManagerMIOperations delegate)
	{
		this._delegate = delegate;
	}

	public ServiceManagerMIPOATie(ServiceManagerMIOperations delegate, org.omg.PortableServer.POA poa)
	{
		this._delegate = delegate;
		this._poa = poa;
	}
}
