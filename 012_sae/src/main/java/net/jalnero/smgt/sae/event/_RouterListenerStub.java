/*
 * Client-side proxy that delivers routerDown and routerUp notifications to a RouterListener. Each
 * call sends an id and a message and waits for an empty reply when the target is remote, retrying
 * on RemarshalException. When the servant is co-located, it calls the servant directly between
 * _servant_preinvoke and _servant_postinvoke.
 */
package net.jalnero.smgt.sae.event;

public class _RouterListenerStub extends org.omg.CORBA.portable.ObjectImpl implements RouterListener {
    private String[] ids;

    public String[] _ids() {
        return ids;
    }

    public final static Class _opsClass = RouterListenerOperations.class;

    public void routerDown(String id, String message) {
        while (!_is_local()) // delegated call
        {
            org.omg.CORBA.portable.InputStream _in_ = null;
            try {
                // A response is requested even though nothing is returned, so the call waits until
                // the listener has handled the notification and any remote failure reaches the
                // caller.
                org.omg.CORBA.portable.OutputStream _out = _request("routerDown", true);
                _out.write_string(id);
                _out.write_string(message);


                _in_ = _invoke(_out);
                return;

            } catch (org.omg.CORBA.portable.ApplicationException ex) {
                String _id = ex.getId();
                // RouterListener operations declare no user exceptions, so any application
                // exception becomes a RuntimeException that carries its repository id.
                throw new RuntimeException("Unexpected exception " + _id);
            } catch (org.omg.CORBA.portable.RemarshalException rm) {
                continue;
            } finally {
                _releaseReply(_in_);
            }
        }
        // servant local call
        org.omg.CORBA.portable.ServantObject so = _servant_preinvoke("routerDown", _opsClass);
        // A null result means no local servant could be obtained. The call then fails with UNKNOWN
        // rather than falling back to a remote request.
        if (so == null) throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        RouterListenerOperations delegate = (RouterListenerOperations) so.servant;
        try {
            delegate.routerDown(id, message);
            return;
        } finally {
            _servant_postinvoke(so);
        }
    }

    public void routerUp(String id, String message) {
        while (!_is_local()) // delegated call
        {
            org.omg.CORBA.portable.InputStream _in_ = null;
            try {
                org.omg.CORBA.portable.OutputStream _out = _request("routerUp", true);
                // Written in the same order, id then message, in which RouterListenerPOA._invoke
                // reads them.
                _out.write_string(id);
                _out.write_string(message);


                _in_ = _invoke(_out);
                return;

            } catch (org.omg.CORBA.portable.ApplicationException ex) {
                String _id = ex.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } catch (org.omg.CORBA.portable.RemarshalException rm) {
                continue;
            } finally {
                _releaseReply(_in_);
            }
        }
        // servant local call
        org.omg.CORBA.portable.ServantObject so = _servant_preinvoke("routerUp", _opsClass);
        if (so == null) throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        RouterListenerOperations delegate = (RouterListenerOperations) so.servant;
        try {
            delegate.routerUp(id, message);
            return;
        } finally {
            _servant_postinvoke(so);
        }
    }

    private final void this_() {
        ids = new String[]{"IDL:smgt.jalnero.net/event/RouterListener:1.0"};
    }

    public _RouterListenerStub() {
        this_();
    }
}
