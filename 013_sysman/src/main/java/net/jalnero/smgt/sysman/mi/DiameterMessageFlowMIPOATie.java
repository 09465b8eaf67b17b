/*
 * Serves DiameterMessageFlowMI requests by passing each of the eight operations to a
 * DiameterMessageFlowMIOperations delegate. The implementing class does not have to extend the POA
 * base. _delegate can be read or replaced at any time, and later calls go to whichever delegate is
 * current. A null delegate causes a NullPointerException when the next operation is called.
 */
package net.jalnero.smgt.sysman.mi;

public class DiameterMessageFlowMIPOATie
extends DiameterMessageFlowMIPOA
{
	private DiameterMessageFlowMIOperations _delegate;
	private org.omg.PortableServer.POA _poa;
	public DiameterMessageFlowMI _this ()
	{
		return DiameterMessageFlowMIHelper.narrow(_this_object());
	}
	
	public DiameterMessageFlowMI _this (org.omg.CORBA.ORB orb)
	{
		return DiameterMessageFlowMIHelper.narrow(_this_object(orb));
	}
	
	public DiameterMessageFlowMIOperations _delegate ()
	{
		return _delegate;
	}
	
	public void _delegate (DiameterMessageFlowMIOperations delegate)
	{
		_delegate = delegate;
	}
	
	/**
	 * Returns the POA given to the constructor if there is one; otherwise it falls back to the
	 * Servant default.
	 */
	public org.omg.PortableServer.POA _default_POA ()
	{
		if (_poa != null)
			return _poa;
		else
			return super._default_POA();
	}
	
	public int msgHandled ()
	{
		return _delegate.msgHandled();
	}
	
	public int msgDropped ()
	{
		return _delegate.msgDropped();
	}
	
	public int numMsgsInProgress ()
	{
		return _delegate.numMsgsInProgress();
	}
	
	public int upTime ()
	{
		return _delegate.upTime();
	}
	
	public String getClassName ()
	{
		return _delegate.getClassName();
	}
	
	public long totalMsgHandleTime ()
	{
		return _delegate.totalMsgHandleTime();
	}
	
	public String msgFlowId ()
	{
		return _delegate.msgFlowId();
	}
	
	public int msgReceived ()
	{
		return _delegate.msgReceived();
	}
	
	/**
	 * The delegate is stored as given; null is not rejected here and only fails once an operation
	 * is called.
	 */
	public DiameterMessageFlowMIPOATie (DiameterMessageFlowMIOperations delegate)
	{
		_delegate = delegate;
	}
	
	public DiameterMessageFlowMIPOATie (DiameterMessageFlowMIOperations delegate, org.omg.PortableServer.POA poa)
	{
		_delegate = delegate;
		_poa = poa;
	}
}
