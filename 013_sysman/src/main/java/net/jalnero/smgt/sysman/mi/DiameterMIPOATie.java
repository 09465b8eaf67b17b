/*
 * Lets a DiameterMI servant pass every operation to a separate DiameterMIOperations object, so the
 * implementing class does not have to extend DiameterMIPOA. Each method calls straight through to
 * _delegate, so it must be set before requests arrive or calls throw NullPointerException.
 */
package net.jalnero.smgt.sysman.mi;

public class DiameterMIPOATie
extends DiameterMIPOA
{
	private DiameterMIOperations _delegate;
	private org.omg.PortableServer.POA _poa;
	public DiameterMI _this ()
	{
		return DiameterMIHelper.narrow(_this_object());
	}
	
	public DiameterMI _this (org.omg.CORBA.ORB orb)
	{
		return DiameterMIHelper.narrow(_this_object(orb));
	}
	
	public DiameterMIOperations _delegate ()
	{
		return _delegate;
	}
	
	public void _delegate (DiameterMIOperations delegate)
	{
		_delegate = delegate;
	}
	
	/**
	 * A POA given to the two-argument constructor takes precedence; otherwise the Servant default
	 * is used.
	 */
	public org.omg.PortableServer.POA _default_POA ()
	{
		if (_poa != null)
			return _poa;
		else
			return super._default_POA();
	}
	
	public int numberThreads ()
	{
		return _delegate.numberThreads();
	}
	
	public int heapLimit ()
	{
		return _delegate.heapLimit();
	}
	
	public int heapUsed ()
	{
		return _delegate.heapUsed();
	}
	
	public int upTime ()
	{
		return _delegate.upTime();
	}
	
	public String getClassName ()
	{
		return _delegate.getClassName();
	}
	
	public DiameterMIPOATie (DiameterMIOperations delegate)
	{
		_delegate = delegate;
	}
	
	public DiameterMIPOATie (DiameterMIOperations delegate, org.omg.PortableServer.POA poa)
	{
		_delegate = delegate;
		_poa = poa;
	}
}
