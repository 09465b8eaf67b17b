/*
 * Lets a class that only implements SharedObjectRepositoryMIOperations be served, by forwarding
 * each of the three accessors to it. The delegate can be replaced with _delegate(…), and a POA
 * passed to the constructor is returned from _default_POA in place of the inherited one.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

public class SharedObjectRepositoryMIPOATie extends SharedObjectRepositoryMIPOA
{
	/**
	 * Must be non-null when a request arrives, because every accessor calls through it.
	 */
	private SharedObjectRepositoryMIOperations _delegate;

	private org.omg.PortableServer.POA _poa;

	public SharedObjectRepositoryMI _this()
	{
		return SharedObjectRepositoryMIHelper.narrow(_this_object());
	}

	public SharedObjectRepositoryMI _this(ORB orb)
	{
		return SharedObjectRepositoryMIHelper.narrow(_this_object(orb));
	}

	public SharedObjectRepositoryMIOperations _delegate()
	{
		return _delegate;
	}

	public void _delegate(SharedObjectRepositoryMIOperations delegate)
	{
		_delegate = delegate;
	}

	public POA _default_POA()
	{
		if (_poa != null) {
			return _poa;
		} else {
			return super._default_POA();
		}
	}

	public int numberLoadedPGs()
	{
		return _delegate.numberLoadedPGs();
	}

	public int upTime()
	{
		return _delegate.upTime();
	}

	public java.lang.String getClassName()
	{
		return _delegate.getClassName();
	}

	/**
	 * Without a POA here, _default_POA returns the superclass choice.
	 */
	public SharedObjectRepositoryMIPOATie(SharedObjectRepositoryMIOperations delegate)
	{
		this._delegate = delegate;
	}

	public SharedObjectRepositoryMIPOATie(SharedObjectRepositoryMIOperations delegate, org.omg.PortableServer.POA poa)
	{
		this._delegate = delegate;
		this._poa = poa;
	}
}
