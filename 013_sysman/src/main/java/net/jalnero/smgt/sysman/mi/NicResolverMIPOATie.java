/*
 * Tie servant for NicResolverMI. It inherits the request dispatch from NicResolverMIPOA and
 * forwards every operation to a NicResolverMIOperations delegate, which must be set before
 * requests arrive.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

public class NicResolverMIPOATie extends NicResolverMIPOA
{

	private NicResolverMIOperations _delegate;

	private POA _poa;

	public NicResolverMI _this()
	{
		return NicResolverMIHelper.narrow(_this_object());
	}

	public NicResolverMI _this(ORB orb)
	{
		return NicResolverMIHelper.narrow(_this_object(orb));
	}

	public NicResolverMIOperations _delegate()
	{
		return _delegate;
	}

	/**
	 * Forwards read the delegate on every call, so replacing it redirects all later requests.
	 */
	public void _delegate(NicResolverMIOperations delegate)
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

	public int numberOfExpandedEdges()
	{
		return _delegate.numberOfExpandedEdges();
	}

	public String name()
	{
		return _delegate.name();
	}

	public int resolverSize()
	{
		return _delegate.resolverSize();
	}

	public String getClassName()
	{
		return _delegate.getClassName();
	}

	public int numberOfDataSources()
	{
		return _delegate.numberOfDataSources();
	}

	public NicResolverMIPOATie(NicResolverMIOperations delegate)
	{
		_delegate = delegate;
	}

	public NicResolverMIPOATie(NicResolverMIOperations delegate, POA poa)
	{
		_delegate = delegate;
		_poa = poa;
	}
}
