/*
 * Serves any DataManagerMIOperations object without subclassing DataManagerMIPOA. The inherited
 * _invoke dispatches to the getters here, and each one passes the call straight to the held
 * delegate and returns its result. An optional POA given at construction takes the place of the
 * default POA.
 */
package net.jalnero.smgt.sysman.mi;

public class DataManagerMIPOATie extends DataManagerMIPOA
{

    //
    // IDL:net/jalnero/smgt/sysman/mi/DataManagerMI:1.0
    //
    public net.jalnero.smgt.sysman.mi.DataManagerMI _this()
    {
        return DataManagerMIHelper.narrow(_this_object());
    }

    public net.jalnero.smgt.sysman.mi.DataManagerMI _this(org.omg.CORBA.ORB orb)
    {
        return DataManagerMIHelper.narrow(_this_object(orb));
    }

    public net.jalnero.smgt.sysman.mi.DataManagerMIOperations _delegate()
    {
        return _delegate;
    }

    /**
     * Swapping the delegate changes the target for all later requests, and a null delegate makes
     * every forwarded call throw NullPointerException.
     */
    public void _delegate(net.jalnero.smgt.sysman.mi.DataManagerMIOperations delegate)
    {
        _delegate = delegate;
    }

    /**
     * The Servant base default is used only when no POA was passed to the constructor.
     */
    public org.omg.PortableServer.POA _default_POA()
    {
        if (_poa != null)
             return _poa;
        else return super._default_POA();
    }

    public int numberServiceProfilesWritten()
    {
        return _delegate.numberServiceProfilesWritten();
    }

    public int numberServicesRead()
    {
        return _delegate.numberServicesRead();
    }

    public int numberServiceProfilesRead()
    {
        return _delegate.numberServiceProfilesRead();
    }

    public int numberUsersRead()
    {
        return _delegate.numberUsersRead();
    }

    public java.lang.String getClassName()
    {
        return _delegate.getClassName();
    }

    public int numberUsersWritten()
    {
        return _delegate.numberUsersWritten();
    }

    public int numberServicesWritten()
    {
        return _delegate.numberServicesWritten();
    }

    /**
     * Target of all seven forwarded calls, set by either constructor or by _delegate(...).
     */
    private net.jalnero.smgt.sysman.mi.DataManagerMIOperations _delegate;

    private org.omg.PortableServer.POA _poa;

    public DataManagerMIPOATie(net.jalnero.smgt.sysman.mi.DataManagerMIOperations delegate)
    {
        _delegate = delegate;
    }

    public DataManagerMIPOATie(net.jalnero.smgt.sysman.mi.DataManagerMIOperations delegate, org.omg.PortableServer.POA poa)
    {
        _delegate = delegate;
        _poa = poa;
    }
}
