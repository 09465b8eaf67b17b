/*
 * Servant that forwards each AccRadiusPeerMI operation to a separate AccRadiusPeerMIOperations
 * object, so an implementation can be served without extending the skeleton. The parent's _invoke
 * dispatches to these forwarding methods. An optional POA given at construction overrides the
 * default one.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

public class AccRadiusPeerMIPOATie
    extends AccRadiusPeerMIPOA
{
    /**
     * Set by either constructor and replaceable through _delegate(...). Every forwarding method
     * dereferences it, so while it is null those calls throw NullPointerException.
     */
    private AccRadiusPeerMIOperations _delegate;
    private POA _poa;
    public AccRadiusPeerMI _this()
    {
        return AccRadiusPeerMIHelper.narrow(_this_object());
    }
    public AccRadiusPeerMI _this(ORB orb)
    {
        return AccRadiusPeerMIHelper.narrow(_this_object(orb));
    }
    public AccRadiusPeerMIOperations _delegate()
    {
        return _delegate;
    }
    public void _delegate(AccRadiusPeerMIOperations delegate)
    {
        _delegate = delegate;
    }
    /**
     * Returns the POA passed to the two-argument constructor; otherwise it falls back to the
     * inherited default.
     */
    public POA _default_POA()
    {
        if(_poa != null)            return _poa;
        else
            return super._default_POA();
    }
    public java.lang.String accServerAddress()
    {
        return _delegate.accServerAddress();
    }

    public int accClientMalformedResponses()
    {
        return _delegate.accClientMalformedResponses();
    }

    public int accClientTimeouts()
    {
        return _delegate.accClientTimeouts();
    }

    public int accClientPacketsDropped()
    {
        return _delegate.accClientPacketsDropped();
    }

    public int accClientRoundTripTime()
    {
        return _delegate.accClientRoundTripTime();
    }

    public int accClientUnknownTypes()
    {
        return _delegate.accClientUnknownTypes();
    }

    public int accClientRetransmissions()
    {
        return _delegate.accClientRetransmissions();
    }

    public int accClientResponses()
    {
        return _delegate.accClientResponses();
    }

    /**
     * Also forwarded, so remote callers reaching case 8 of the skeleton see the delegate's
     * getClassName.
     */
    public java.lang.String getClassName()
    {
        return _delegate.getClassName();
    }

    public int accClientBadAuthenticators()
    {
        return _delegate.accClientBadAuthenticators();
    }

    public int accClientPendingRequests()
    {
        return _delegate.accClientPendingRequests();
    }

    public int accClientRequests()
    {
        return _delegate.accClientRequests();
    }

    public int accClientServerPortNumber()
    {
        return _delegate.accClientServerPortNumber();
    }

    /**
     * Leaves _poa null, so _default_POA uses the inherited POA.
     */
    public AccRadiusPeerMIPOATie(AccRadiusPeerMIOperations delegate)
    {
        _delegate = delegate;
    }
    public AccRadiusPeerMIPOATie(AccRadiusPeerMIOperations delegate, POA poa)
    {
        _delegate = delegate;
        _poa = poa;
    }
}
