/*
 * Tie servant for NicHostMI. It keeps the request dispatch inherited from NicHostMIPOA and
 * forwards each of the nineteen operations one-to-one to a NicHostMIOperations delegate, so the
 * implementation can extend any class. A POA may be supplied at construction to override the
 * default. A delegate must be set before the servant receives requests, because every forward
 * dereferences it.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

public class NicHostMIPOATie extends NicHostMIPOA
{

	private NicHostMIOperations _delegate;

	/**
	 * Holds the optional POA from the two-argument constructor. A null value makes _default_POA
	 * defer to Servant.
	 */
	private POA _poa;

	public NicHostMI _this()
	{
		return NicHostMIHelper.narrow(_this_object());
	}

	public NicHostMI _this(ORB orb)
	{
		return NicHostMIHelper.narrow(_this_object(orb));
	}

	public NicHostMIOperations _delegate()
	{
		return _delegate;
	}

	/**
	 * Each forwarding method reads _delegate when it is called, so replacing the delegate
	 * redirects all later requests.
	 */
	public void _delegate(NicHostMIOperations delegate)
	{
		_delegate = delegate;
	}

	/**
	 * Returns the POA given at construction, or the Servant default when none was given.
	 */
	public POA _default_POA()
	{
		if(_poa != null)
			return _poa;
		else
			return super._default_POA();
	}

	public int upTime()
	{
		return _delegate.upTime();
	}

	public int numberofNoMatchResolutions()
	{
		return _delegate.numberofNoMatchResolutions();
	}

	public int redundancyStatus()
	{
		return _delegate.redundancyStatus();
	}

	public int heapLimit()
	{
		return _delegate.heapLimit();
	}

	public int numberofDataItemsInNotification()
	{
		return _delegate.numberofDataItemsInNotification();
	}

	public int numberofNotifications()
	{
		return _delegate.numberofNotifications();
	}

	public int resolutionTime()
	{
		return _delegate.resolutionTime();
	}

	public int numberofResolutionErrors()
	{
		return _delegate.numberofResolutionErrors();
	}

	public int numberOfStateSwitches()
	{
		return _delegate.numberOfStateSwitches();
	}

	public int numberofPullsPerformed()
	{
		return _delegate.numberofPullsPerformed();
	}

	public int numberOfElections()
	{
		return _delegate.numberOfElections();
	}

	public int lastComponentRestartTime()
	{
		return _delegate.lastComponentRestartTime();
	}

	public String getClassName()
	{
		return _delegate.getClassName();
	}

	public int heapUsed()
	{
		return _delegate.heapUsed();
	}

	public int numberofComponentRestarts()
	{
		return _delegate.numberofComponentRestarts();
	}

	public int lastSwitch()
	{
		return _delegate.lastSwitch();
	}

	public int numberofResolutions()
	{
		return _delegate.numberofResolutions();
	}

	public int numberThreads()
	{
		return _delegate.numberThreads();
	}

	public String address()
	{
		return _delegate.address();
	}

	public NicHostMIPOATie(NicHostMIOperations delegate)
	{
		_delegate = delegate;
	}

	public NicHostMIPOATie(NicHostMIOperations delegate, POA poa)
	{
		_delegate = delegate;
		_poa = poa;
	}
}
