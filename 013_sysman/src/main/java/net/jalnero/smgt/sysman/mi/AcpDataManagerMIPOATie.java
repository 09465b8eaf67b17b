/*
 * Lets any AcpDataManagerMIOperations object serve as an AcpDataManagerMI servant without
 * extending the skeleton. The inherited _invoke calls the getters here, and each one forwards to
 * the current _delegate. An optional POA given at construction replaces the default POA.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.PortableServer.POA;

public class AcpDataManagerMIPOATie
	extends AcpDataManagerMIPOA
{
	//
	// Data Members
	//
	
	private AcpDataManagerMIOperations  _delegate;
	/**
	 * Stays null when the one-argument constructor is used, which makes _default_POA fall back to
	 * the inherited default.
	 */
	private POA _poa; 
	
	//
	// Operations defined in IDL:
	//    IDL:net/jalnero/smgt/sysman/mi/AcpDataManagerMI:1.0
	//
	
	public AcpDataManagerMI _this()
	{
		return AcpDataManagerMIHelper.narrow(_this_object());
	}
	
	public AcpDataManagerMI _this(org.omg.CORBA.ORB orb)
	{
		return AcpDataManagerMIHelper.narrow(_this_object(orb));
	}
	
	public AcpDataManagerMIOperations _delegate()
	{
		return _delegate;
	}
	
	/**
	 * Replaces the object that every later forwarded call reaches.
	 */
	public void _delegate(AcpDataManagerMIOperations delegate)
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
	
	public int numberCongestionPointObjectRead()
	{
		// Results pass through unchanged, and any exception from the delegate propagates up
		// through _invoke.
		return _delegate.numberCongestionPointObjectRead();
	}
	
	public int numberServiceRead()
	{
		return _delegate.numberServiceRead();
	}
	
	public int numberUsersRead()
	{
		return _delegate.numberUsersRead();
	}
	
			/* Methods inherited from net::juniper::smgt::sysman::mi::ManagementInterface */	public String getClassName(){ return _delegate.getClassName(); }

	public int numberCongestionPointProfileRead()
	{
		return _delegate.numberCongestionPointProfileRead();
	}
	
	public int numberCongestionPointRead()
	{
		return _delegate.numberCongestionPointRead();
	}
	
	
	//
	// Constructors
	//
	
	public AcpDataManagerMIPOATie(AcpDataManagerMIOperations delegate)
	{
		_delegate = delegate;
	}
	
	public AcpDataManagerMIPOATie(AcpDataManagerMIOperations delegate, POA poa)
	{
		_delegate = delegate;
		_poa = poa;
	}
	
}
