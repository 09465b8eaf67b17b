/*
 * Tie servant that lets any JpsMessageFlowMIOperations object be served without extending the
 * skeleton. Each attribute call made by the inherited _invoke is forwarded to the held delegate,
 * and an optional POA given at construction overrides the default. The delegate must be set before
 * the first request, since a null delegate makes every forwarded call throw NullPointerException.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

public class JpsMessageFlowMIPOATie extends JpsMessageFlowMIPOA {

	private JpsMessageFlowMIOperations _delegate;
	private POA _poa;

	public JpsMessageFlowMI _this() {
		return JpsMessageFlowMIHelper.narrow(_this_object());
	}
	public JpsMessageFlowMI _this(ORB orb) {
		return JpsMessageFlowMIHelper.narrow(_this_object(orb));
	}

	public JpsMessageFlowMIOperations _delegate() {
		return _delegate;
	}
	public void _delegate(JpsMessageFlowMIOperations delegate) {
		_delegate = delegate;
	}
	/**
	 * Returns the POA passed to the two-argument constructor, or the superclass default when none
	 * was given.
	 */
	public POA _default_POA() {
		if (_poa != null) {
			return _poa;
		} else {
			return super._default_POA();
		}
	}
	public int msgHandled() {
		return _delegate.msgHandled();
	}
	public int msgDropped() {
		return _delegate.msgDropped();
	}
	public int numMsgsInProgress() {
		return _delegate.numMsgsInProgress();
	}
	public int upTime() {
		return _delegate.upTime();
	}
	public String getClassName() {
		return _delegate.getClassName();
	}
	public long totalMsgHandleTime() {
		return _delegate.totalMsgHandleTime();
	}
	public String msgFlowId() {
		return _delegate.msgFlowId();
	}
	public int msgReceived() {
		return _delegate.msgReceived();
	}

	public JpsMessageFlowMIPOATie(JpsMessageFlowMIOperations delegate) {
		_delegate = delegate;
	}
	public JpsMessageFlowMIPOATie(JpsMessageFlowMIOperations delegate, POA poa) {
		_delegate = delegate;
		_poa = poa;
	}
}
