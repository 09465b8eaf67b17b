/*
 * Lets any DesMIOperations object be served without subclassing DesMIPOA. The inherited _invoke
 * calls the twelve getters here, and each one returns the held delegate's result unchanged. A POA
 * given at construction overrides the default POA.
 */
package net.jalnero.smgt.sysman.mi;

public class DesMIPOATie extends DesMIPOA
{

    //
    // IDL:net/jalnero/smgt/sysman/mi/DesMI:1.0
    //
    public net.jalnero.smgt.sysman.mi.DesMI _this()
    {
        return DesMIHelper.narrow(_this_object());
    }

    public net.jalnero.smgt.sysman.mi.DesMI _this(org.omg.CORBA.ORB orb)
    {
        return DesMIHelper.narrow(_this_object(orb));
    }

    public net.jalnero.smgt.sysman.mi.DesMIOperations _delegate()
    {
        return _delegate;
    }

    /**
     * The new delegate serves all later requests, and a null delegate makes every forwarded call
     * throw NullPointerException.
     */
    public void _delegate(net.jalnero.smgt.sysman.mi.DesMIOperations delegate)
    {
        _delegate = delegate;
    }

    /**
     * Returns the POA passed to the constructor if there was one, otherwise the Servant base
     * default.
     */
    public org.omg.PortableServer.POA _default_POA()
    {
        if (_poa != null)
             return _poa;
        else return super._default_POA();
    }

    public java.lang.String connectionId()
    {
        return _delegate.connectionId();
    }

    public int avgReadTime()
    {
        return _delegate.avgReadTime();
    }

    public int lastPrimaryRestoreTime()
    {
        return _delegate.lastPrimaryRestoreTime();
    }

    public int avgWriteTime()
    {
        return _delegate.avgWriteTime();
    }

    public java.lang.String dirHost()
    {
        return _delegate.dirHost();
    }

    public int nReads()
    {
        return _delegate.nReads();
    }

    public java.lang.String getClassName()
    {
        return _delegate.getClassName();
    }

    public int dirType()
    {
        return _delegate.dirType();
    }

    public int nEvents()
    {
        return _delegate.nEvents();
    }

    public int lastDirConnFailureTime()
    {
        return _delegate.lastDirConnFailureTime();
    }

    public int nWrites()
    {
        return _delegate.nWrites();
    }

    public int dirPort()
    {
        return _delegate.dirPort();
    }

    /**
     * Target of all twelve forwarded calls, set by either constructor or by _delegate(...).
     */
    private net.jalnero.smgt.sysman.mi.DesMIOperations _delegate;

    private org.omg.PortableServer.POA _poa;

    /**
     * Leaves _poa null, so _default_POA uses the Servant default.
     */
    public DesMIPOATie(net.jalnero.smgt.sysman.mi.DesMIOperations delegate)
    {
        _delegate = delegate;
    }

    public DesMIPOATie(net.jalnero.smgt.sysman.mi.DesMIOperations delegate, org.omg.PortableServer.POA poa)
    {
        _delegate = delegate;
        _poa = poa;
    }
}
