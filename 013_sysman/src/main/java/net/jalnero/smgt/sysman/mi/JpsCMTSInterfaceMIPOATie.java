/*
 * Serves the CMTS-interface counters by forwarding each attribute call unchanged to a separate
 * JpsCMTSInterfaceMIOperations object, so the implementation does not have to extend a servant
 * class. A constructor fixes the delegate and, optionally, a POA. _default_POA returns that POA
 * when one was given.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.PortableServer.POA;

public class JpsCMTSInterfaceMIPOATie
	extends JpsCMTSInterfaceMIPOA
{
	//
	// Instance Variables
	//

	private JpsCMTSInterfaceMIOperations	_delegate;

	/**
	 * Stays null after the one-argument constructor, which makes _default_POA fall back to the
	 * superclass's choice.
	 */
	private POA				_poa;

	public JpsCMTSInterfaceMI _this()
	{
		return JpsCMTSInterfaceMIHelper.narrow(_this_object());
	}

	public JpsCMTSInterfaceMI _this(org.omg.CORBA.ORB orb)
	{
		return JpsCMTSInterfaceMIHelper.narrow(_this_object(orb));
	}

	public JpsCMTSInterfaceMIOperations _delegate()
	{
		return _delegate;
	}

	public void _delegate(JpsCMTSInterfaceMIOperations delegate)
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
			return super._default_POA();
		}
	}

	public int connectionsClosed()
	{
		// Each forwarder throws NullPointerException while the delegate is null, for example after
		// _delegate(null).
		return _delegate.connectionsClosed();
	}

	public int syncCompleted()
	{
		return _delegate.syncCompleted();
	}

	public long totalSyncTime()
	{
		return _delegate.totalSyncTime();
	}

	public int timedoutSyncs()
	{
		return _delegate.timedoutSyncs();
	}

	public java.lang.String getClassName()
	{
		return _delegate.getClassName();
	}

	public int syncReqSsqBroadcasted()
	{
		return _delegate.syncReqSsqBroadcasted();
	}

	public int connectionsOpened()
	{
		return _delegate.connectionsOpened();
	}

	//
	// Constructors
	//

	public JpsCMTSInterfaceMIPOATie(JpsCMTSInterfaceMIOperations delegate)
	{
		_delegate = delegate;
	}

	public JpsCMTSInterfaceMIPOATie(JpsCMTSInterfaceMIOperations delegate, POA poa)
	{
		_delegate = delegate;
		_poa = poa;
	}

}
