/*
 * Tie form of the peer skeleton: it reuses the inherited dispatch but forwards each accessor to a
 * delegate object. The delegate comes from the constructor or from _delegate(...), and an optional
 * POA overrides the default one.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.PortableServer.POA;

public class AuthRadiusPeerMIPOATie extends AuthRadiusPeerMIPOA {

	/**
	 * The target of every forwarded call; if it is null, each accessor throws a
	 * NullPointerException.
	 */
	private AuthRadiusPeerMIOperations _delegate;
	/**
	 * Null means _default_POA falls back to the inherited choice.
	 */
	private POA _poa;

	public AuthRadiusPeerMI _this() {
		return AuthRadiusPeerMIHelper.narrow(_this_object());
	}

	public AuthRadiusPeerMI _this(org.omg.CORBA.ORB orb) {
		return AuthRadiusPeerMIHelper.narrow(_this_object(orb));
	}

	public AuthRadiusPeerMIOperations _delegate() {
		return _delegate;
	}

	public void _delegate(AuthRadiusPeerMIOperations delegate) {
		_delegate = delegate;
	}

	/**
	 * A POA supplied at construction wins; otherwise the superclass decides.
	 */
	public org.omg.PortableServer.POA _default_POA() {
		if (null != _poa) {
			return _poa;
		}
		else {
			return super._default_POA();
		}
	}

	/**
	 * Each accessor returns the delegate's value unchanged, and delegate exceptions propagate
	 * through _invoke.
	 */
	public String authServerAddress() {
		return _delegate.authServerAddress();
	}

	public int authClientPacketsDropped() {
		return _delegate.authClientPacketsDropped();
	}

	public int authClientServerPortNumber() {
		return _delegate.authClientServerPortNumber();
	}

	public int authClientTimeouts() {
		return _delegate.authClientTimeouts();
	}

	public int authClientRoundTripTime() {
		return _delegate.authClientRoundTripTime();
	}

	public int authClientBadAuthenticators() {
		return _delegate.authClientBadAuthenticators();
	}

	public String getClassName() {
		return _delegate.getClassName();
	}

	public int authClientMalformedAccessResponses() {
		return _delegate.authClientMalformedAccessResponses();
	}

	public int authClientAccessRequests() {
		return _delegate.authClientAccessRequests();
	}

	public int authClientAccessRetransmissions() {
		return _delegate.authClientAccessRetransmissions();
	}

	public int authClientPendingRequests() {
		return _delegate.authClientPendingRequests();
	}

	public int authClientUnknownTypes() {
		return _delegate.authClientUnknownTypes();
	}

	public int authClientAccessRejects() {
		return _delegate.authClientAccessRejects();
	}

	public int authClientAccessAccepts() {
		return _delegate.authClientAccessAccepts();
	}

	public int authClientAccessChallenges() {
		return _delegate.authClientAccessChallenges();
	}

	/**
	 * With no POA given, _poa stays null and the inherited default applies.
	 */
	public AuthRadiusPeerMIPOATie(AuthRadiusPeerMIOperations delegate) {
		_delegate = delegate;
	}

	/**
	 * Passing null for poa is equivalent to the one-argument constructor.
	 */
	public AuthRadiusPeerMIPOATie(AuthRadiusPeerMIOperations delegate, org.omg.PortableServer.POA poa) {
		_delegate = delegate;
		_poa = poa;
	}

}
