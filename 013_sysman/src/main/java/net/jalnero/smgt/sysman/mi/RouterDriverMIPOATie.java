/*
 * Serves the router driver interface without subclassing: a caller passes any
 * RouterDriverMIOperations object, and every operation the inherited _invoke dispatches is
 * forwarded to it unchanged. The target can be replaced while running through _delegate(...). A
 * POA given at construction overrides the default POA used for activation.
 */
package net.jalnero.smgt.sysman.mi;

public class RouterDriverMIPOATie extends RouterDriverMIPOA {
    /**
     * Receives every forwarded call. It is not checked for null, so it must be set before requests
     * arrive; otherwise the first request fails with a NullPointerException.
     */
    private RouterDriverMIOperations _delegate;
    /**
     * Stays null with the one-argument constructor, and _default_POA then falls back to the
     * superclass.
     */
    private org.omg.PortableServer.POA _poa;

    public RouterDriverMIPOATie(RouterDriverMIOperations delegate) {
        _delegate = delegate;
    }

    public RouterDriverMIPOATie(RouterDriverMIOperations delegate,
                                org.omg.PortableServer.POA poa) {
        _delegate = delegate;
        _poa = poa;
    }

    /**
     * Returns this servant's reference typed as RouterDriverMI, built the same way as in the
     * inherited version.
     */
    public net.jalnero.smgt.sysman.mi.RouterDriverMI _this() {
        return RouterDriverMIHelper.narrow(_this_object());
    }

    public net.jalnero.smgt.sysman.mi.RouterDriverMI _this(org.omg.CORBA.ORB orb) {
        return RouterDriverMIHelper.narrow(_this_object(orb));
    }

    public RouterDriverMIOperations _delegate() {
        return _delegate;
    }

    /**
     * Replaces the target. Later requests go to the new object, while the servant's own reference
     * stays the same.
     */
    public void _delegate(RouterDriverMIOperations delegate) {
        _delegate = delegate;
    }

    /**
     * A POA passed to the constructor wins; otherwise the superclass chooses the default POA.
     */
    public org.omg.PortableServer.POA _default_POA() {
        if (_poa != null)
            return _poa;
        else
            return super._default_POA();
    }

    /**
     * Each getter returns the delegate's value untouched. Any runtime exception from the delegate
     * passes back through _invoke to the ORB.
     */
    public int numberJobsAdded() {
        return _delegate.numberJobsAdded();
    }

    public int shutdown() {
        return _delegate.shutdown();
    }

    public int upTime() {
        return _delegate.upTime();
    }

    public int chgNotificationHandleTime() {
        return _delegate.chgNotificationHandleTime();
    }

    public int numberDelNotificationRecv() {
        return _delegate.numberDelNotificationRecv();
    }

    /**
     * Each setter passes on the raw int read from the wire, including values that arrived
     * negative.
     */
    public void useFailOverIpPort(int toSet) {
        _delegate.useFailOverIpPort(toSet);
    }

    public int numberChgNotificationRecv() {
        return _delegate.numberChgNotificationRecv();
    }

    public int jobQueueTime() {
        return _delegate.jobQueueTime();
    }

    public int delNotificationHandleTime() {
        return _delegate.delNotificationHandleTime();
    }

    public int useFailOverIpPort() {
        return _delegate.useFailOverIpPort();
    }

    public void shutdown(int toSet) {
        _delegate.shutdown(toSet);
    }

    public int numberMsgErrors() {
        return _delegate.numberMsgErrors();
    }

    public String clientId() {
        return _delegate.clientId();
    }

    public String failOverIP() {
        return _delegate.failOverIP();
    }

    public int numberMsgTimeouts() {
        return _delegate.numberMsgTimeouts();
    }

    public void failOverIP(String toSet) {
        _delegate.failOverIP(toSet);
    }

    public int numberAddNotificationRecv() {
        return _delegate.numberAddNotificationRecv();
    }

    public int addNotificationHandleTime() {
        return _delegate.addNotificationHandleTime();
    }

    public int numberUserSessionsRemoved() {
        return _delegate.numberUserSessionsRemoved();
    }

    public int numberJobsRemoved() {
        return _delegate.numberJobsRemoved();
    }

    public String getClassName() {
        return _delegate.getClassName();
    }

    public void failOverPort(int toSet) {
        _delegate.failOverPort(toSet);
    }

    public int numberManagedInterfaces() {
        return _delegate.numberManagedInterfaces();
    }

    public int failOverPort() {
        return _delegate.failOverPort();
    }

    public int numberUserSessionsEstablished() {
        return _delegate.numberUserSessionsEstablished();
    }

    public int msgHandleTime() {
        return _delegate.msgHandleTime();
    }

    public int numberMsgSent() {
        return _delegate.numberMsgSent();
    }

    public int jobQueueAge() {
        return _delegate.jobQueueAge();
    }

    public int driverType() {
        return _delegate.driverType();
    }

} // class RouterDriverMIPOATie
