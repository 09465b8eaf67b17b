/*
 * Adapts any AcpMIOperations implementation into an AcpMI servant by delegation rather than
 * inheritance. The inherited _invoke dispatches to the getters below, and each one forwards to the
 * current _delegate and returns its value unchanged. The delegate can be swapped at runtime
 * through the setter. A POA given to the two-argument constructor takes the place of the default
 * one when the servant is activated.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.PortableServer.POA;

public class AcpMIPOATie
	extends AcpMIPOA
{
	//
	// Data Members
	//
	
	private AcpMIOperations  _delegate;
	/**
	 * Stays null after the one-argument constructor, which is what makes _default_POA fall back to
	 * the inherited default.
	 */
	private POA _poa; 
	
	//
	// Operations defined in IDL:
	//    IDL:net/jalnero/smgt/sysman/mi/AcpMI:1.0
	//
	
	public AcpMI _this()
	{
		return AcpMIHelper.narrow(_this_object());
	}
	
	public AcpMI _this(org.omg.CORBA.ORB orb)
	{
		return AcpMIHelper.narrow(_this_object(orb));
	}
	
	public AcpMIOperations _delegate()
	{
		return _delegate;
	}
	
	/**
	 * Every later forwarded call reaches the new object; the previous one is no longer consulted.
	 */
	public void _delegate(AcpMIOperations delegate)
	{
		_delegate = delegate;
	}
	
	/**
	 * Returns the POA chosen at construction if one was given, otherwise whatever the base servant
	 * class supplies.
	 */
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
	
	public int upTime()
	{
		// Exceptions thrown by the delegate are not caught here and surface through _invoke to the
		// ORB.
		return _delegate.upTime();
	}
	
	public int numberCongestionPointRemoteUpdate()
	{
		return _delegate.numberCongestionPointRemoteUpdate();
	}
	
	public int heapLimit()
	{
		return _delegate.heapLimit();
	}
	
	public int numberOutOfSync()
	{
		return _delegate.numberOutOfSync();
	}
	
	public int numberCongestionPointRemoteUpdateReceived()
	{
		return _delegate.numberCongestionPointRemoteUpdateReceived();
	}
	
	public int numberCongestionPoints()
	{
		return _delegate.numberCongestionPoints();
	}
	
	public int numberVirtualRouters()
	{
		return _delegate.numberVirtualRouters();
	}
	
	public int numberIgnoredTrackingEvents()
	{
		return _delegate.numberIgnoredTrackingEvents();
	}
	
			/* Methods inherited from net::juniper::smgt::sysman::mi::ManagementInterface */	public String getClassName(){ return _delegate.getClassName(); }

	public int master()
	{
		return _delegate.master();
	}
	
	public int numberUserRemoteUpdate()
	{
		return _delegate.numberUserRemoteUpdate();
	}
	
	public int heapUsed()
	{
		return _delegate.heapUsed();
	}
	
	public int numberFilteredRemoteUpdate()
	{
		return _delegate.numberFilteredRemoteUpdate();
	}
	
	public int numberReadyToSync()
	{
		return _delegate.numberReadyToSync();
	}
	
	public int numberUserRemoteUpdateReceived()
	{
		return _delegate.numberUserRemoteUpdateReceived();
	}
	
	public int numberSyncComplete()
	{
		return _delegate.numberSyncComplete();
	}
	
	public int numberSyncEvents()
	{
		return _delegate.numberSyncEvents();
	}
	
	public int numberThreads()
	{
		return _delegate.numberThreads();
	}
	
	public int numberInterfaceTrackingEvents()
	{
		return _delegate.numberInterfaceTrackingEvents();
	}
	
	
	//
	// Constructors
	//
	
	public AcpMIPOATie(AcpMIOperations delegate)
	{
		_delegate = delegate;
	}
	
	public AcpMIPOATie(AcpMIOperations delegate, POA poa)
	{
		_delegate = delegate;
		_poa = poa;
	}
	
}
