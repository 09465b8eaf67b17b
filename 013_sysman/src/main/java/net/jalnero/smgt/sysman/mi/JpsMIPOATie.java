/*
 * Makes any JpsMIOperations object usable as a JpsMI servant by passing each dispatched getter
 * straight to it. The optional constructor POA takes priority in _default_POA.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.PortableServer.POA;

public class JpsMIPOATie
	extends JpsMIPOA
{
	//
	// Instance Variables
	//

	private JpsMIOperations	_delegate;

	private POA				_poa;

	public JpsMI _this()
	{
		return JpsMIHelper.narrow(_this_object());
	}

	public JpsMI _this(org.omg.CORBA.ORB orb)
	{
		return JpsMIHelper.narrow(_this_object(orb));
	}

	public JpsMIOperations _delegate()
	{
		return _delegate;
	}

	/**
	 * A null delegate makes every forwarded getter throw NullPointerException.
	 */
	public void _delegate(JpsMIOperations delegate)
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
			// Only reached when no POA was given to the constructor.
			return super._default_POA();
		}
	}

	public int numberThreads()
	{
		return _delegate.numberThreads();
	}

	public int heapLimit()
	{
		return _delegate.heapLimit();
	}

	public int heapUsed()
	{
		return _delegate.heapUsed();
	}

	public int upTime()
	{
		return _delegate.upTime();
	}

	public java.lang.String getClassName()
	{
		return _delegate.getClassName();
	}

	//
	// Constructors
	//

	public JpsMIPOATie(JpsMIOperations delegate)
	{
		_delegate = delegate;
	}

	public JpsMIPOATie(JpsMIOperations delegate, POA poa)
	{
		_delegate = delegate;
		_poa = poa;
	}

}
