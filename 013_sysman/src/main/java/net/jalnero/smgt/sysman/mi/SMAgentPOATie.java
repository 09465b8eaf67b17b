/*
 * Serves the agent interface by forwarding each dispatched call to a supplied SMAgentOperations
 * object. The target can be replaced while running, and a POA passed at construction becomes the
 * default POA.
 */
package net.jalnero.smgt.sysman.mi;

public class SMAgentPOATie extends SMAgentPOA {
    /**
     * Not checked for null, so it must be set before any request arrives.
     */
    private SMAgentOperations _delegate;
    private org.omg.PortableServer.POA _poa;

    public SMAgentPOATie(SMAgentOperations delegate) {
        _delegate = delegate;
    }

    public SMAgentPOATie(SMAgentOperations delegate,
                         org.omg.PortableServer.POA poa) {
        _delegate = delegate;
        _poa = poa;
    }

    public net.jalnero.smgt.sysman.mi.SMAgent _this() {
        return SMAgentHelper.narrow(_this_object());
    }

    public net.jalnero.smgt.sysman.mi.SMAgent _this(org.omg.CORBA.ORB orb) {
        return SMAgentHelper.narrow(_this_object(orb));
    }

    public SMAgentOperations _delegate() {
        return _delegate;
    }

    public void _delegate(SMAgentOperations delegate) {
        _delegate = delegate;
    }

    /**
     * Uses the constructor's POA when one was given, otherwise the superclass default.
     */
    public org.omg.PortableServer.POA _default_POA() {
        if (_poa != null)
            return _poa;
        else
            return super._default_POA();
    }

    /**
     * An OperationFailed from the delegate passes through unchanged, and SMAgentPOA turns it into
     * an exception reply.
     */
    public void unregisterMI(String compName,
                             String intfName,
                             short index)
            throws OperationFailed {
        _delegate.unregisterMI(compName, intfName, index);
    }

    public short registerMI(String compName,
                            String intfName,
                            ManagementInterface objRef)
            throws OperationFailed {
        return _delegate.registerMI(compName, intfName, objRef);
    }

    public void _notify(String compName,
                        String intfName,
                        short index,
                        Notification notif)
            throws OperationFailed {
        _delegate._notify(compName, intfName, index, notif);
    }

} // class SMAgentPOATie
