/*
 * Tie servant that serves the same three operations without the implementation extending the
 * skeleton. Every call is forwarded to the held delegate, and an optional POA replaces the default
 * one.
 */
package net.jalnero.smgt.sysman.mi;

public class JpsAMInterfaceMIPOATie extends JpsAMInterfaceMIPOA
{
	public JpsAMInterfaceMI _this()
	{
		return JpsAMInterfaceMIHelper.narrow(_this_object());
	}
	public JpsAMInterfaceMI _this(org.omg.CORBA.ORB orb)
	{
		return JpsAMInterfaceMIHelper.narrow(_this_object(orb));
	}
	public JpsAMInterfaceMIOperations _delegate()
	{
		return _delegate;
	}
	public void _delegate(JpsAMInterfaceMIOperations delegate)
	{
		_delegate = delegate;
	}
	/**
	 * Without a POA from the two-argument constructor, this falls back to the Servant default, the
	 * ORB's root POA.
	 */
	public org.omg.PortableServer.POA _default_POA()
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
	public int connectionsClosed()
	{
		return _delegate.connectionsClosed();
	}
	public String getClassName()
	{
		return _delegate.getClassName();
	}
	public int connectionsOpened()
	{
		return _delegate.connectionsOpened();
	}
	private JpsAMInterfaceMIOperations _delegate;
	private org.omg.PortableServer.POA _poa;
	public JpsAMInterfaceMIPOATie(JpsAMInterfaceMIOperations delegate)
	{
		_delegate = delegate;
	}
	public JpsAMInterfaceMIPOATie(JpsAMInterfaceMIOperations delegate, org.omg.PortableServer.POA poa)
	{
		_delegate = delegate;
		_poa = poa;
	}
}
