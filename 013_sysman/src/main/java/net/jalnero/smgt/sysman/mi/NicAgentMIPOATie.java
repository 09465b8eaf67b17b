/*
 * Tie servant for NicAgentMI. It inherits the request dispatch from NicAgentMIPOA and forwards
 * every operation to a separate NicAgentMIOperations object, so the implementation need not extend
 * Servant. The delegate must be set before requests arrive, because each forward dereferences it.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

public class NicAgentMIPOATie extends NicAgentMIPOA
{

	private NicAgentMIOperations _delegate;

	private POA _poa;

	public NicAgentMI _this()
	{
		return NicAgentMIHelper.narrow(_this_object());
	}

	public NicAgentMI _this(ORB orb)
	{
		return NicAgentMIHelper.narrow(_this_object(orb));
	}

	public NicAgentMIOperations _delegate()
	{
		return _delegate;
	}

	public void _delegate(NicAgentMIOperations delegate)
	{
		_delegate = delegate;
	}

	/**
	 * Returns the POA passed to the two-argument constructor, or the Servant default when none was
	 * given.
	 */
	public POA _default_POA()
	{
		if(_poa != null)
			return _poa;
		else
			return super._default_POA();
	}

	public int connectionToDataSourceStatus()
	{
		return _delegate.connectionToDataSourceStatus();
	}

	public String name()
	{
		return _delegate.name();
	}

	public int agentType()
	{
		return _delegate.agentType();
	}

	public String getClassName()
	{
		return _delegate.getClassName();
	}

	public int dataSize()
	{
		return _delegate.dataSize();
	}

	public NicAgentMIPOATie(NicAgentMIOperations delegate)
	{
		_delegate = delegate;
	}

	public NicAgentMIPOATie(NicAgentMIOperations delegate, POA poa)
	{
		_delegate = delegate;
		_poa = poa;
	}
}
