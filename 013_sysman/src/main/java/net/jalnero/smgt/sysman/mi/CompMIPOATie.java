/*
 * Lets any CompMIOperations object be served without subclassing CompMIPOA. The inherited _invoke
 * calls the getters here, and each one forwards unchanged to the held delegate. A POA given at
 * construction takes the place of the default one.
 */
package net.jalnero.smgt.sysman.mi;

public class CompMIPOATie extends net.jalnero.smgt.sysman.mi.CompMIPOA
{

    //
    // IDL:net/jalnero/smgt/sysman/mi/CompMI:1.0
    //
    public net.jalnero.smgt.sysman.mi.CompMI _this()
    {
        return CompMIHelper.narrow(_this_object());
    }

    public net.jalnero.smgt.sysman.mi.CompMI _this(org.omg.CORBA.ORB orb)
    {
        return CompMIHelper.narrow(_this_object(orb));
    }

    public net.jalnero.smgt.sysman.mi.CompMIOperations _delegate()
    {
        return _delegate;
    }

    /**
     * Replacing the delegate affects all later requests, and a null delegate makes every forwarded
     * call throw NullPointerException.
     */
    public void _delegate(net.jalnero.smgt.sysman.mi.CompMIOperations delegate)
    {
        _delegate = delegate;
    }

    /**
     * Falls back to the Servant base's default only when no POA was passed to the constructor.
     */
    public org.omg.PortableServer.POA _default_POA()
    {
        if (_poa != null)
             return _poa;
        else return super._default_POA();
    }

    public int adminStatus()
    {
        return _delegate.adminStatus();
    }

    public java.lang.String name()
    {
        return _delegate.name();
    }

    public int operStatus()
    {
        return _delegate.operStatus();
    }

    public java.lang.String getClassName()
    {
        return _delegate.getClassName();
    }

    public int slot()
    {
        return _delegate.slot();
    }

    public java.lang.String version()
    {
        return _delegate.version();
    }

    private net.jalnero.smgt.sysman.mi.CompMIOperations _delegate;

    private org.omg.PortableServer.POA _poa;

    public CompMIPOATie(net.jalnero.smgt.sysman.mi.CompMIOperations delegate)
    {
        _delegate = delegate;
    }

    public CompMIPOATie(net.jalnero.smgt.sysman.mi.CompMIOperations delegate, org.omg.PortableServer.POA poa)
    {
        _delegate = delegate;
        _poa = poa;
    }
}
