/*
 * Tie form of the router skeleton: it inherits request dispatch from AcpVirtualRouterMIPOA but
 * forwards each operation to a separate delegate object instead of implementing it. The inherited
 * _invoke calls these forwarding methods, so whatever the delegate returns is what gets
 * marshalled. An optional POA given at construction replaces the default POA.
 */
package net.jalnero.smgt.sysman.mi;

public class AcpVirtualRouterMIPOATie extends AcpVirtualRouterMIPOA {

	/**
	 * Receives every forwarded call; it can be replaced at any time through _delegate(...). If it
	 * is null, each operation fails with a NullPointerException.
	 */
	private AcpVirtualRouterMIOperations _delegate;
	/**
	 * Null unless the two-argument constructor supplied one; _default_POA then falls back to the
	 * superclass choice.
	 */
	private org.omg.PortableServer.POA _poa;

	public AcpVirtualRouterMI _this() {
		return AcpVirtualRouterMIHelper.narrow(_this_object());
	}

	public AcpVirtualRouterMI _this(org.omg.CORBA.ORB orb) {
		return AcpVirtualRouterMIHelper.narrow(_this_object(orb));
	}

	public AcpVirtualRouterMIOperations _delegate() {
		return _delegate;
	}

	/**
	 * Requests handled after this call go to the new delegate; the object reference itself does
	 * not change.
	 */
	public void _delegate(AcpVirtualRouterMIOperations delegate) {
		_delegate = delegate;
	}

	/**
	 * A POA given at construction takes precedence; otherwise the inherited default is used.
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
	 * Each accessor below returns the delegate's value unchanged, and any exception it throws
	 * propagates up through _invoke.
	 */
	public int numberUserSession() {
		return _delegate.numberUserSession();
	}

	public int numberInterimServiceEventsReceived() {
		return _delegate.numberInterimServiceEventsReceived();
	}

	public int numberStartUserEventsReceived() {
		return _delegate.numberStartUserEventsReceived();
	}

	public int interimServiceEventHandleTime() {
		return _delegate.interimServiceEventHandleTime();
	}

	public int numberBackboneService() {
		return _delegate.numberBackboneService();
	}

	public int numberStartServiceEventsReceived() {
		return _delegate.numberStartServiceEventsReceived();
	}

	public int numberGrantActivation() {
		return _delegate.numberGrantActivation();
	}

	public String virtualRouterName() {
		return _delegate.virtualRouterName();
	}

	public int numberServiceSession() {
		return _delegate.numberServiceSession();
	}

	public int stopUserEventHandleTime() {
		return _delegate.stopUserEventHandleTime();
	}

	public int startUserEventHandleTime() {
		return _delegate.startUserEventHandleTime();
	}

	public String getClassName() {
		return _delegate.getClassName();
	}

	public int numberStopServiceEventsReceived() {
		return _delegate.numberStopServiceEventsReceived();
	}

	public int numberDenyActivation() {
		return _delegate.numberDenyActivation();
	}

	public int startServiceEventHandleTime() {
		return _delegate.startServiceEventHandleTime();
	}

	public int numberStopUserEventsReceived() {
		return _delegate.numberStopUserEventsReceived();
	}

	public int stopServiceEventHandleTime() {
		return _delegate.stopServiceEventHandleTime();
	}

	public int numberServiceAuthEventsReceived() {
		return _delegate.numberServiceAuthEventsReceived();
	}

	/**
	 * Uses the inherited default POA, because _poa stays null.
	 */
	public AcpVirtualRouterMIPOATie(AcpVirtualRouterMIOperations delegate) {
		_delegate = delegate;
	}

	/**
	 * A null poa here behaves the same as the one-argument constructor.
	 */
	public AcpVirtualRouterMIPOATie(AcpVirtualRouterMIOperations delegate, org.omg.PortableServer.POA poa) {
		_delegate = delegate;
		_poa = poa;
	}

}
