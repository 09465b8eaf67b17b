/*
 * Turns any JpsCMTSLocatorMIOperations object into a locator servant by forwarding to it each of
 * the four operations the skeleton dispatches. A POA passed to the constructor takes the place of
 * the default one.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.PortableServer.POA;

public class JpsCMTSLocatorMIPOATie
	extends JpsCMTSLocatorMIPOA
{
	//
	// Instance Variables
	//

	private JpsCMTSLocatorMIOperations	_delegate;

	private POA				_poa;

	public JpsCMTSLocatorMI _this()
	{
		return JpsCMTSLocatorMIHelper.narrow(_this_object());
	}

	public JpsCMTSLocatorMI _this(org.omg.CORBA.ORB orb)
	{
		return JpsCMTSLocatorMIHelper.narrow(_this_object(orb));
	}

	public JpsCMTSLocatorMIOperations _delegate()
	{
		return _delegate;
	}

	/**
	 * Swapping the delegate redirects all later calls; while it is null they throw
	 * NullPointerException.
	 */
	public void _delegate(JpsCMTSLocatorMIOperations delegate)
	{
		_delegate = delegate;
	}

	public org.omg.PortableServer.POA _default_POA()
	{
		if (_poa != null)
		{
			return _poa;
		}
		else
		{
			// Reached only when the one-argument constructor left _poa null.
			return super._default_POA();
		}
	}

	public int numNoMatchLookups()
	{
		return _delegate.numNoMatchLookups();
	}

	public int numLookups()
	{
		return _delegate.numLookups();
	}

	public int numLookupErrors()
	{
		return _delegate.numLookupErrors();
	}

	public java.lang.String getClassName()
	{
		return _delegate.getClassName();
	}

	//
	// Constructors
	//

	public JpsCMTSLocatorMIPOATie(JpsCMTSLocatorMIOperations delegate)
	{
		_delegate = delegate;
	}

	public JpsCMTSLocatorMIPOATie(JpsCMTSLocatorMIOperations delegate, POA poa)
	{
		_delegate = delegate;
		_poa = poa;
	}

}
