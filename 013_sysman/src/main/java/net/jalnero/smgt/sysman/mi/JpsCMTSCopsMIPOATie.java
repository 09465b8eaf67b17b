/*
 * Tie servant for the CMTS COPS query interface. It inherits dispatch from JpsCMTSCopsMIPOA and
 * answers each of the fifteen operations by calling the same-named method on a
 * JpsCMTSCopsMIOperations delegate, so the implementation need not extend Servant. The delegate
 * can be swapped through _delegate(...), and an optional POA replaces the default.
 */
package net.jalnero.smgt.sysman.mi;

public class JpsCMTSCopsMIPOATie extends JpsCMTSCopsMIPOA
{
	public JpsCMTSCopsMI _this()
	{
		return JpsCMTSCopsMIHelper.narrow(_this_object());
	}
	public JpsCMTSCopsMI _this(org.omg.CORBA.ORB orb)
	{
		return JpsCMTSCopsMIHelper.narrow(_this_object(orb));
	}
	public JpsCMTSCopsMIOperations _delegate()
	{
		return _delegate;
	}
	/**
	 * Setting null here, or passing null to a constructor, makes every forwarded call throw
	 * NullPointerException.
	 */
	public void _delegate(JpsCMTSCopsMIOperations delegate)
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
	public String cmtsAddress()
	{
		return _delegate.cmtsAddress();
	}
	public int upTime()
	{
		return _delegate.upTime();
	}
	public int sscsReceived()
	{
		return _delegate.sscsReceived();
	}
	public int msgRcptDecsSent()
	{
		return _delegate.msgRcptDecsSent();
	}
	public int rptsReceived()
	{
		return _delegate.rptsReceived();
	}
	public long cmtsDecRptTime()
	{
		return _delegate.cmtsDecRptTime();
	}
	public String copsVersion()
	{
		return _delegate.copsVersion();
	}
	/**
	 * JpsCMTSCopsMIOperations does not declare getClassName itself, so the delegate supplies it
	 * through the inherited ManagementInterfaceOperations.
	 */
	public String getClassName()
	{
		return _delegate.getClassName();
	}
	public int rptsDiscarded()
	{
		return _delegate.rptsDiscarded();
	}
	public int timedoutDecs()
	{
		return _delegate.timedoutDecs();
	}
	public int ssqsSent()
	{
		return _delegate.ssqsSent();
	}
	public int invalidRptsReceived()
	{
		return _delegate.invalidRptsReceived();
	}
	public int decsSent()
	{
		return _delegate.decsSent();
	}
	public int decRptTrans()
	{
		return _delegate.decRptTrans();
	}
	public int cmtsPort()
	{
		return _delegate.cmtsPort();
	}
	private JpsCMTSCopsMIOperations _delegate;
	private org.omg.PortableServer.POA _poa;
	public JpsCMTSCopsMIPOATie(JpsCMTSCopsMIOperations delegate)
	{
		_delegate = delegate;
	}
	public JpsCMTSCopsMIPOATie(JpsCMTSCopsMIOperations delegate, org.omg.PortableServer.POA poa)
	{
		_delegate = delegate;
		_poa = poa;
	}
}
