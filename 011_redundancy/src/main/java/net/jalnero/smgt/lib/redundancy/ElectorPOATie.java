/*
 * Tie servant that lets an object implementing ElectorOperations serve Elector calls without
 * extending the skeleton. Each operation is forwarded unchanged to the delegate, which can be
 * swapped at any time through _delegate(ElectorOperations).
 */
package net.jalnero.smgt.lib.redundancy;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

public class ElectorPOATie extends ElectorPOA
	{

	private ElectorOperations _delegate;

	private POA _poa;

	public Elector _this()
		{
		return ElectorHelper.narrow(_this_object());
		}
	public Elector _this(ORB orb)
		{
		return ElectorHelper.narrow(_this_object(orb));
		}
	public ElectorOperations _delegate()
		{
		return _delegate;
		}
	public void _delegate(ElectorOperations delegate_)
		{
		_delegate = delegate_;
		}
	/**
	 * Uses the POA given at construction, or the inherited default when none was given.
	 */
	public POA _default_POA()
		{
		if (_poa != null) {
			return _poa;
		}
		else {
			return super._default_POA();
		}
		}
	public void gotoRound(String sourceId, String subjectId, short round)
		{
		_delegate.gotoRound(sourceId, subjectId, round);
		}

	public void ping(String sourceId)
		{
		_delegate.ping(sourceId);
		}

	public void reportState(String sourceId, String subjectId, boolean isUp)
		{
		_delegate.reportState(sourceId, subjectId, isUp);
		}

	public void reportDecided(String sourceId, String subjectId)
		{
		_delegate.reportDecided(sourceId, subjectId);
		}


	/**
	 * With this constructor _poa stays null, so _default_POA falls back to the inherited default.
	 */
	public ElectorPOATie(ElectorOperations delegate) {
		this._delegate = delegate;
		}
	public ElectorPOATie(ElectorOperations delegate, POA poa) {
		this._delegate = delegate;
		this._poa = poa;
		}
	}
