/*
 * Lets any object that implements RouterListenerOperations act as a servant without subclassing
 * RouterListenerPOA. routerDown and routerUp forward to the held delegate, which can be replaced
 * through _delegate(value).
 */
package net.jalnero.smgt.sae.event;

public class RouterListenerPOATie extends RouterListenerPOA
{
    public RouterListener _this()
    {
        return RouterListenerHelper.narrow(_this_object());
    }

    public RouterListener _this(org.omg.CORBA.ORB orb)
    {
        return RouterListenerHelper.narrow(_this_object(orb));
    }

    // Delegate Methods
    private RouterListenerOperations _delegate;
    private org.omg.PortableServer.POA _poa;
    public RouterListenerOperations _delegate()
    {
        return _delegate;
    }

    public void _delegate(RouterListenerOperations _value)
    {
        _delegate = _value;
    }

    /**
     * Returns the POA given to the two-argument constructor when there is one, and otherwise the
     * inherited default.
     */
    public org.omg.PortableServer.POA _default_POA()
    {
        if(_poa != null)
        {
            return _poa;
        }
        return super._default_POA();
    }


    public void routerDown(String id, String message)
    {
        // With a null delegate this call throws NullPointerException.
        _delegate.routerDown(id, message);
    }

    public void routerUp(String id, String message)
    {
        _delegate.routerUp(id, message);
    }

    public RouterListenerPOATie(RouterListenerOperations delegate)
    {
        this._delegate = delegate;
    }

    public RouterListenerPOATie(RouterListenerOperations delegate, org.omg.PortableServer.POA poa)
    {
        this._delegate = delegate;
        this._poa = poa;
    }
}
