/*
 * Lets any SspMIOperations object be served without subclassing the skeleton. Each accessor that
 * SspMIPOA._invoke reaches is forwarded unchanged to the stored delegate, and the delegate's value
 * is returned. The delegate can be read or replaced through the two _delegate methods.
 * _default_POA returns the POA supplied at construction, and otherwise the inherited default.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

public class SspMIPOATie extends SspMIPOA
{
	/**
	 * Every forwarding method dereferences this, so it has to be non-null before the servant
	 * receives requests.
	 */
	private SspMIOperations _delegate;

	/**
	 * Stays null unless the two-argument constructor sets it.
	 */
	private org.omg.PortableServer.POA _poa;

	public SspMI _this()
	{
		return SspMIHelper.narrow(_this_object());
	}

	public SspMI _this(ORB orb)
	{
		return SspMIHelper.narrow(_this_object(orb));
	}

	public SspMIOperations _delegate()
	{
		return _delegate;
	}

	public void _delegate(SspMIOperations delegate)
	{
		_delegate = delegate;
	}

	/**
	 * For example, a tie built with only (impl) keeps _poa null, so the superclass picks the POA.
	 */
	public POA _default_POA()
	{
		if (_poa != null) {
			return _poa;
		} else {
			return super._default_POA();
		}
	}

	/**
	 * Nothing is cached or converted: each request reads the value fresh from the delegate.
	 */
	public int upTime()
	{
		return _delegate.upTime();
	}

	public int heapLimit()
	{
		return _delegate.heapLimit();
	}

	public int numberServiceActivations()
	{
		return _delegate.numberServiceActivations();
	}

	public int radiusAuthClientInvalidServerAddresses()
	{
		return _delegate.radiusAuthClientInvalidServerAddresses();
	}

	public int radiusAccClientInvalidServerAddresses()
	{
		return _delegate.radiusAccClientInvalidServerAddresses();
	}

	public int numberServiceDeactivations()
	{
		return _delegate.numberServiceDeactivations();
	}

	public int numberServiceSessionTimeout()
	{
		return _delegate.numberServiceSessionTimeout();
	}

	public int numberLogins()
	{
		return _delegate.numberLogins();
	}

	public java.lang.String getClassName()
	{
		return _delegate.getClassName();
	}

	public int heapUsed()
	{
		return _delegate.heapUsed();
	}

	public int numberUserSessions()
	{
		return _delegate.numberUserSessions();
	}

	public int numberLogouts()
	{
		return _delegate.numberLogouts();
	}

	/**
	 * Returns the delegate's String as is, and the skeleton writes it with write_string.
	 */
	public String radiusClientIdentifier()
	{
		return _delegate.radiusClientIdentifier();
	}

	public int licenseExpiryTime()
	{
		return _delegate.licenseExpiryTime();
	}

	public int numberServiceSessions()
	{
		return _delegate.numberServiceSessions();
	}

	public int numberThreads()
	{
		return _delegate.numberThreads();
	}

	public int numberUserLicenses()
	{
		return _delegate.numberUserLicenses();
	}

	public int numberServiceIdleTimeout()
	{
		return _delegate.numberServiceIdleTimeout();
	}

	/**
	 * Leaves _poa null, so the inherited default POA applies.
	 */
	public SspMIPOATie(SspMIOperations delegate)
	{
		this._delegate = delegate;
	}

	/**
	 * A non-null POA given here becomes this servant's default.
	 */
	public SspMIPOATie(SspMIOperations delegate, org.omg.PortableServer.POA poa)
	{
		this._delegate = delegate;
		this._poa = poa;
	}
}
