/*
 * Tie servant that forwards each of the five handler attribute calls to a replaceable
 * JpsMessageHandlerMIOperations delegate, so the implementation need not extend the skeleton.
 * _default_POA returns a POA passed at construction, or the superclass default otherwise.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

public class JpsMessageHandlerMIPOATie extends JpsMessageHandlerMIPOA {

	private JpsMessageHandlerMIOperations _delegate;
	private POA _poa;

	public JpsMessageHandlerMI _this() {
		return JpsMessageHandlerMIHelper.narrow(_this_object());
	}
	public JpsMessageHandlerMI _this(ORB orb) {
		return JpsMessageHandlerMIHelper.narrow(_this_object(orb));
	}

	public JpsMessageHandlerMIOperations _delegate() {
		return _delegate;
	}
	/**
	 * Later forwarded calls use whichever delegate was set last. This setter and the constructors
	 * are the only ways to supply one.
	 */
	public void _delegate(JpsMessageHandlerMIOperations delegate) {
		_delegate = delegate;
	}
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
	public String getClassName() {
		return _delegate.getClassName();
	}
	public long totalMsgHandleTime() {
		return _delegate.totalMsgHandleTime();
	}
	public int msgReceived() {
		return _delegate.msgReceived();
	}

	public JpsMessageHandlerMIPOATie(JpsMessageHandlerMIOperations delegate) {
		_delegate = delegate;
	}
	public JpsMessageHandlerMIPOATie(JpsMessageHandlerMIOperations delegate, POA poa) {
		_delegate = delegate;
		_poa = poa;
	}
}
