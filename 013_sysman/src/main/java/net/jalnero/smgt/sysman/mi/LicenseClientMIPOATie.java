/*
 * Provides a tie servant for LicenseClientMI. Each getter and getClassName forwards to a
 * replaceable LicenseClientMIOperations delegate, so the skeleton's _invoke reaches the delegate
 * without the delegate extending the skeleton. An optional POA given to the constructor becomes
 * the default POA.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.PortableServer.POA;

public class LicenseClientMIPOATie
	extends LicenseClientMIPOA
{
	//
	// Object all operations are forwarded to
	//
	private net.jalnero.smgt.sysman.mi.LicenseClientMIOperations _delegate;

	private POA _poa;

	//
	// Default implementation
	//
	public net.jalnero.smgt.sysman.mi.LicenseClientMI _this()
	{
		return net.jalnero.smgt.sysman.mi.LicenseClientMIHelper.narrow(_this_object());
	}

	//
	// Default implementation
	//
	public net.jalnero.smgt.sysman.mi.LicenseClientMI _this(org.omg.CORBA.ORB orb)
	{
		return net.jalnero.smgt.sysman.mi.LicenseClientMIHelper.narrow(_this_object(orb));
	}

	//
	// Accessor
	//
	public net.jalnero.smgt.sysman.mi.LicenseClientMIOperations _delegate()
	{
		return _delegate;
	}

	//
	// Mutator
	//
	public void _delegate(net.jalnero.smgt.sysman.mi.LicenseClientMIOperations delegate)
	{
		_delegate = delegate;
	}

	//
	// Default POA
	//
	public POA _default_POA()
	{
		// A POA given to the two-argument constructor takes precedence; otherwise the Servant base
		// default, the ORB's root POA, is used.
		if (_poa != null) {
			return _poa;
		} else {
			return super._default_POA();
		}
	}

	//
	// Operation leaseExpireTime
	//
	public int leaseExpireTime()
	{
		// The start value is always replaced; otherwise an exception reaches the caller, including
		// NullPointerException when no delegate is set.
		int $result = (int)0;
		$result = _delegate.leaseExpireTime();
		return $result;
	}

	//
	// Operation lastRequestTime
	//
	public int lastRequestTime()
	{
		int $result = (int)0;
		$result = _delegate.lastRequestTime();
		return $result;
	}

	//
	// Operation type
	//
	public int type()
	{
		int $result = (int)0;
		$result = _delegate.type();
		return $result;
	}

	//
	// Operation getClassName
	//
	public String getClassName()
	{
		String $result = null;
		$result = _delegate.getClassName();
		return $result;
	}

	//
	// Operation server
	//
	public String server()
	{
		// The delegate's String is returned as is, and the skeleton's _invoke writes it with
		// write_string.
		String $result = null;
		$result = _delegate.server();
		return $result;
	}

	//
	// Operation licenses
	//
	public int licenses()
	{
		int $result = (int)0;
		$result = _delegate.licenses();
		return $result;
	}

	//
	// Operation id
	//
	public int id()
	{
		int $result = (int)0;
		$result = _delegate.id();
		return $result;
	}

	//
	// Operation status
	//
	public int status()
	{
		int $result = (int)0;
		$result = _delegate.status();
		return $result;
	}

	//
	// Operation requests
	//
	public int requests()
	{
		int $result = (int)0;
		$result = _delegate.requests();
		return $result;
	}

	//
	// Operation requestsDenied
	//
	public int requestsDenied()
	{
		int $result = (int)0;
		$result = _delegate.requestsDenied();
		return $result;
	}

	//
	// Constructors
	//
	public LicenseClientMIPOATie(net.jalnero.smgt.sysman.mi.LicenseClientMIOperations delegate)
	{
		// A null delegate is accepted here and fails only at the first forwarded call.
		_delegate = delegate;
	}

	public LicenseClientMIPOATie(net.jalnero.smgt.sysman.mi.LicenseClientMIOperations delegate, POA poa)
	{
		_delegate = delegate;
		_poa = poa;
	}

} // class LicenseClientMIPOATie
