/*
 * Provides a delegation-based servant for JpsRKSInterfaceMI. Instead of subclassing the skeleton,
 * an application passes any object that implements JpsRKSInterfaceMIOperations. Every getter and
 * getClassName then forwards to that object and returns its result unchanged. Because the
 * skeleton's _invoke calls these forwarding methods, a remote read such as _get_heldDECs ends in
 * the delegate's heldDECs. The delegate can be replaced through the _delegate mutator, and a POA
 * given to the constructor overrides the default POA the servant reports.
 */
package net.jalnero.smgt.sysman.mi;

public class JpsRKSInterfaceMIPOATie
    extends net.jalnero.smgt.sysman.mi.JpsRKSInterfaceMIPOA
{
    //
    // Object all operations are forwarded to
    //
    private net.jalnero.smgt.sysman.mi.JpsRKSInterfaceMIOperations _delegate;
    /**
     * Stays null when the one-argument constructor is used, which makes _default_POA fall back to
     * the Servant default.
     */
    private org.omg.PortableServer.POA _poa;

    //
    // Default implementation
    //
    public net.jalnero.smgt.sysman.mi.JpsRKSInterfaceMI _this()
    {
        return net.jalnero.smgt.sysman.mi.JpsRKSInterfaceMIHelper.narrow
            (_this_object());
    }

    //
    // Default implementation
    //
    public net.jalnero.smgt.sysman.mi.JpsRKSInterfaceMI _this
        (org.omg.CORBA.ORB orb)
    {
        return net.jalnero.smgt.sysman.mi.JpsRKSInterfaceMIHelper.narrow
            (_this_object(orb));
    }

    //
    // Accessor
    //
    public net.jalnero.smgt.sysman.mi.JpsRKSInterfaceMIOperations _delegate () {
        // Returns the current forwarding target, which is null if null was passed to a constructor
        // or to the mutator.
        return _delegate;
    }

    //
    // Mutator
    //
    public void _delegate
        (net.jalnero.smgt.sysman.mi.JpsRKSInterfaceMIOperations delegate)
    {
        // The new delegate takes effect from the next forwarded call; a call already inside the
        // old delegate finishes there.
        _delegate = delegate;
    }

    //
    // Default POA
    //
    public org.omg.PortableServer.POA _default_POA () {
        // The Servant base consults _default_POA when _this is called on a servant that is not yet
        // active, so a POA given to the constructor decides where that activation happens.
        if (_poa != null) {
            return _poa;
        }
        // The Servant default is the root POA of the ORB associated with this servant.
        return super._default_POA ();
    }

    //
    // Operation gateDelObserved
    //
    public int gateDelObserved()
    {
        // The 0 start value is never returned. Either the delegate's result replaces it, or an
        // exception from the delegate propagates to the skeleton's _invoke, including the
        // NullPointerException raised when no delegate is set.
        int $result = 0;
        $result = _delegate.gateDelObserved();
        return $result;
    }

    //
    // Operation synchReportObserved
    //
    public int synchReportObserved()
    {
        int $result = 0;
        $result = _delegate.synchReportObserved();
        return $result;
    }

    //
    // Operation psGateInfoErrReceived
    //
    public int psGateInfoErrReceived()
    {
        int $result = 0;
        $result = _delegate.psGateInfoErrReceived();
        return $result;
    }

    //
    // Operation gateSetAckObserved
    //
    public int gateSetAckObserved()
    {
        int $result = 0;
        $result = _delegate.gateSetAckObserved();
        return $result;
    }

    //
    // Operation heldDECs
    //
    public int heldDECs()
    {
        // Like each forwarding method here, this adds nothing to the delegate's value, so any
        // counting or range rule for heldDECs lives in the delegate.
        int $result = 0;
        $result = _delegate.heldDECs();
        return $result;
    }

    //
    // Operation policyDeleteSent
    //
    public int policyDeleteSent()
    {
        int $result = 0;
        $result = _delegate.policyDeleteSent();
        return $result;
    }

    //
    // Operation gateSetErrReceived
    //
    public int gateSetErrReceived()
    {
        int $result = 0;
        $result = _delegate.gateSetErrReceived();
        return $result;
    }

    //
    // Operation gateReportNonClosedObserved
    //
    public int gateReportNonClosedObserved()
    {
        int $result = 0;
        $result = _delegate.gateReportNonClosedObserved();
        return $result;
    }

    //
    // Operation gateDelErrSent
    //
    public int gateDelErrSent()
    {
        int $result = 0;
        $result = _delegate.gateDelErrSent();
        return $result;
    }

    //
    // Operation policyUpdateSent
    //
    public int policyUpdateSent()
    {
        int $result = 0;
        $result = _delegate.policyUpdateSent();
        return $result;
    }

    //
    // Operation pendingEvents
    //
    public int pendingEvents()
    {
        int $result = 0;
        $result = _delegate.pendingEvents();
        return $result;
    }

    //
    // Operation psGateInfoSent
    //
    public int psGateInfoSent()
    {
        int $result = 0;
        $result = _delegate.psGateInfoSent();
        return $result;
    }

    //
    // Operation gateInfoObserved
    //
    public int gateInfoObserved()
    {
        int $result = 0;
        $result = _delegate.gateInfoObserved();
        return $result;
    }

    //
    // Operation gateDelErrObserved
    //
    public int gateDelErrObserved()
    {
        int $result = 0;
        $result = _delegate.gateDelErrObserved();
        return $result;
    }

    //
    // Operation gateInfoAckObserved
    //
    public int gateInfoAckObserved()
    {
        int $result = 0;
        $result = _delegate.gateInfoAckObserved();
        return $result;
    }

    //
    // Operation timeChangeBroadcasted
    //
    public int timeChangeBroadcasted()
    {
        int $result = 0;
        $result = _delegate.timeChangeBroadcasted();
        return $result;
    }

    //
    // Operation gateSetErrSent
    //
    public int gateSetErrSent()
    {
        int $result = 0;
        $result = _delegate.gateSetErrSent();
        return $result;
    }

    //
    // Operation synchRequestObserved
    //
    public int synchRequestObserved()
    {
        int $result = 0;
        $result = _delegate.synchRequestObserved();
        return $result;
    }

    //
    // Operation gateSetCreateObserved
    //
    public int gateSetCreateObserved()
    {
        int $result = 0;
        $result = _delegate.gateSetCreateObserved();
        return $result;
    }

    //
    // Operation policyRequestSent
    //
    public int policyRequestSent()
    {
        int $result = 0;
        $result = _delegate.policyRequestSent();
        return $result;
    }

    //
    // Operation cachedEGIs
    //
    public int cachedEGIs()
    {
        int $result = 0;
        $result = _delegate.cachedEGIs();
        return $result;
    }

    //
    // Operation psGateInfoAckReceived
    //
    public int psGateInfoAckReceived()
    {
        int $result = 0;
        $result = _delegate.psGateInfoAckReceived();
        return $result;
    }

    //
    // Operation gateReportClosedObserved
    //
    public int gateReportClosedObserved()
    {
        int $result = 0;
        $result = _delegate.gateReportClosedObserved();
        return $result;
    }

    //
    // Operation getClassName
    //
    public String getClassName()
    {
        // The delegate's String is passed on as is, and the skeleton writes it with write_string.
        String $result = null;
        $result = _delegate.getClassName();
        return $result;
    }

    //
    // Operation synchCompleteErrObserved
    //
    public int synchCompleteErrObserved()
    {
        int $result = 0;
        $result = _delegate.synchCompleteErrObserved();
        return $result;
    }

    //
    // Operation gateReportClosedNoEGIObserved
    //
    public int gateReportClosedNoEGIObserved()
    {
        int $result = 0;
        $result = _delegate.gateReportClosedNoEGIObserved();
        return $result;
    }

    //
    // Operation synchCompleteObserved
    //
    public int synchCompleteObserved()
    {
        int $result = 0;
        $result = _delegate.synchCompleteObserved();
        return $result;
    }

    //
    // Operation gateSetUpdateObserved
    //
    public int gateSetUpdateObserved()
    {
        int $result = 0;
        $result = _delegate.gateSetUpdateObserved();
        return $result;
    }

    //
    // Operation gateInfoErrReceived
    //
    public int gateInfoErrReceived()
    {
        int $result = 0;
        $result = _delegate.gateInfoErrReceived();
        return $result;
    }

    //
    // Operation gateDelAckObserved
    //
    public int gateDelAckObserved()
    {
        int $result = 0;
        // Every method of JpsRKSInterfaceMIOperations needs a forwarding method of this shape
        // here, because this class is concrete.
        $result = _delegate.gateDelAckObserved();
        return $result;
    }

    //
    // Constructors
    //
     public JpsRKSInterfaceMIPOATie
        (net.jalnero.smgt.sysman.mi.JpsRKSInterfaceMIOperations delegate)
    {
        // A null delegate is accepted here and fails only when the first request is forwarded.
        _delegate = delegate;
    }

    public JpsRKSInterfaceMIPOATie
        (net.jalnero.smgt.sysman.mi.JpsRKSInterfaceMIOperations delegate,
         org.omg.PortableServer.POA poa)
    {
        _delegate = delegate;
        // The POA stored here is returned by _default_POA in place of the Servant default.
        _poa = poa;
    }

 } // class JpsRKSInterfaceMIPOATie
