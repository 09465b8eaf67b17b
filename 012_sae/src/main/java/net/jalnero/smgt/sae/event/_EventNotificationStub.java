/*
 * Client-side proxy for the EventNotification interface. Each operation first checks _is_local.
 * For a remote object it marshals the arguments into a request, invokes it, reads the result and
 * releases the reply, and it rebuilds the whole request whenever the ORB signals
 * RemarshalException. For a servant in the same process it gets the servant from
 * _servant_preinvoke, calls it directly and always pairs that with _servant_postinvoke.
 */
package net.jalnero.smgt.sae.event;

import net.jalnero.smgt.sae.sae.StringSeqHelper;

public class _EventNotificationStub extends org.omg.CORBA.portable.ObjectImpl implements EventNotification {
    /**
     * Filled by the constructor through this_ and returned by _ids. It lists the interfaces this
     * reference claims to support.
     */
    private String[] ids;

    public String[] _ids() {
        return ids;
    }

    /**
     * Passed to _servant_preinvoke as the type that a co-located servant is expected to implement,
     * before the cast to EventNotificationOperations.
     */
    public final static Class _opsClass = EventNotificationOperations.class;

    public String getSaeID() {
        // The loop repeats only after a RemarshalException; every other path returns or throws.
        // Once _is_local reports true, control falls through to the direct servant call.
        while (!_is_local()) // delegated call
        {
            org.omg.CORBA.portable.InputStream _in_ = null;
            try {
                // The true flag asks for a response. getSaeID sends no arguments, and the reply
                // body is the single string that is returned.
                org.omg.CORBA.portable.OutputStream _out = _request("getSaeID", true);

                _in_ = _invoke(_out);
                String _result = _in_.read_string();
                return _result;

            } catch (org.omg.CORBA.portable.ApplicationException ex) {
                String _id = ex.getId();
                // This operation declares no user exceptions, so any application exception from
                // the server becomes an unchecked RuntimeException that names its repository id.
                throw new RuntimeException("Unexpected exception " + _id);
            } catch (org.omg.CORBA.portable.RemarshalException rm) {
                // The ORB has asked for the request to be sent again, so the loop builds it again
                // from scratch.
                continue;
            } finally {
                // Runs on every exit from the try, including the return and the continue, so each
                // reply stream goes back to the ORB before the method retries or leaves.
                _releaseReply(_in_);
            }
        }
        // servant local call
        org.omg.CORBA.portable.ServantObject so = _servant_preinvoke("getSaeID", _opsClass);
        // A null ServantObject means the ORB supplied no local servant. This is reported as the
        // CORBA system exception UNKNOWN rather than retried remotely.
        if (so == null) throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        EventNotificationOperations delegate = (EventNotificationOperations) so.servant;
        try {
            return delegate.getSaeID();
        } finally {
            // Must follow each successful preinvoke even when the servant throws, so that the ORB
            // can end the local call.
            _servant_postinvoke(so);
        }
    }

    public void registerRouterListener(RouterListener listener) {
        while (!_is_local()) // delegated call
        {
            org.omg.CORBA.portable.InputStream _in_ = null;
            try {
                org.omg.CORBA.portable.OutputStream _out = _request("registerRouterListener", true);
                // The listener's object reference is the only argument. The reply has no body, so
                // nothing is read from _in_.
                RouterListenerHelper.write(_out, listener);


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
        org.omg.CORBA.portable.ServantObject so = _servant_preinvoke("registerRouterListener", _opsClass);
        if (so == null) throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        EventNotificationOperations delegate = (EventNotificationOperations) so.servant;
        try {
            delegate.registerRouterListener(listener);
            return;
        } finally {
            _servant_postinvoke(so);
        }
    }

    public void unregisterRouterListener(RouterListener listener) {
        while (!_is_local()) // delegated call
        {
            org.omg.CORBA.portable.InputStream _in_ = null;
            try {
                org.omg.CORBA.portable.OutputStream _out = _request("unregisterRouterListener", true);
                RouterListenerHelper.write(_out, listener);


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
        org.omg.CORBA.portable.ServantObject so = _servant_preinvoke("unregisterRouterListener", _opsClass);
        if (so == null) throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        EventNotificationOperations delegate = (EventNotificationOperations) so.servant;
        try {
            delegate.unregisterRouterListener(listener);
            return;
        } finally {
            _servant_postinvoke(so);
        }
    }

    public String[] getManagedRouterNames() {
        while (!_is_local()) // delegated call
        {
            org.omg.CORBA.portable.InputStream _in_ = null;
            try {
                org.omg.CORBA.portable.OutputStream _out = _request("getManagedRouterNames", true);

                _in_ = _invoke(_out);

                // The reply body is a string sequence, which StringSeqHelper decodes into a String
                // array.
                String _result[] = StringSeqHelper.read(_in_);
                return _result;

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
        org.omg.CORBA.portable.ServantObject so = _servant_preinvoke("getManagedRouterNames", _opsClass);
        if (so == null) throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        EventNotificationOperations delegate = (EventNotificationOperations) so.servant;
        try {
            return delegate.getManagedRouterNames();
        } finally {
            _servant_postinvoke(so);
        }
    }

    public boolean ipUp(String id, byte[] address, int index, EventAttr[] attrs) throws UnknownRouter, IllegalArgument {
        while (!_is_local()) // delegated call
        {
            org.omg.CORBA.portable.InputStream _in_ = null;
            try {
                org.omg.CORBA.portable.OutputStream _out = _request("ipUp", true);
                // Wire order is the id string, the address through InetAddressHelper, the index as
                // a 32-bit IDL long, then the attribute sequence. The server must read them in
                // exactly this order.
                _out.write_string(id);
                InetAddressHelper.write(_out, address);
                _out.write_long(index);
                EventAttrSeqHelper.write(_out, attrs);


                _in_ = _invoke(_out);
                boolean _result = _in_.read_boolean();
                return _result;

            } catch (org.omg.CORBA.portable.ApplicationException ex) {
                String _id = ex.getId();
                // The two user exceptions that this operation declares are recognised by
                // repository id and rebuilt from the exception's input stream by their helpers, so
                // callers receive a checked UnknownRouter or IllegalArgument. Any other id becomes
                // a RuntimeException.
                if (_id.equals("IDL:smgt.jalnero.net/event/UnknownRouter:1.0"))
                    throw UnknownRouterHelper.read(ex.getInputStream());
                else if (_id.equals("IDL:smgt.jalnero.net/event/IllegalArgument:1.0"))
                    throw IllegalArgumentHelper.read(ex.getInputStream());
                else
                    throw new RuntimeException("Unexpected exception " + _id);
            } catch (org.omg.CORBA.portable.RemarshalException rm) {
                continue;
            } finally {
                _releaseReply(_in_);
            }
        }
        // servant local call
        org.omg.CORBA.portable.ServantObject so = _servant_preinvoke("ipUp", _opsClass);
        if (so == null) throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        EventNotificationOperations delegate = (EventNotificationOperations) so.servant;
        try {
            // In the local case, exceptions thrown by the servant, including UnknownRouter and
            // IllegalArgument, reach the caller directly without marshaling.
            return delegate.ipUp(id, address, index, attrs);
        } finally {
            _servant_postinvoke(so);
        }
    }

    public boolean ipDown(String id, byte[] address, EventAttr[] attrs) throws UnknownRouter, IllegalArgument {
        while (!_is_local()) // delegated call
        {
            org.omg.CORBA.portable.InputStream _in_ = null;
            try {
                org.omg.CORBA.portable.OutputStream _out = _request("ipDown", true);
                // Same layout as ipUp without the index field; the reply is a single boolean.
                _out.write_string(id);
                InetAddressHelper.write(_out, address);
                EventAttrSeqHelper.write(_out, attrs);


                _in_ = _invoke(_out);
                boolean _result = _in_.read_boolean();
                return _result;

            } catch (org.omg.CORBA.portable.ApplicationException ex) {
                String _id = ex.getId();
                if (_id.equals("IDL:smgt.jalnero.net/event/UnknownRouter:1.0"))
                    throw UnknownRouterHelper.read(ex.getInputStream());
                else if (_id.equals("IDL:smgt.jalnero.net/event/IllegalArgument:1.0"))
                    throw IllegalArgumentHelper.read(ex.getInputStream());
                else
                    throw new RuntimeException("Unexpected exception " + _id);
            } catch (org.omg.CORBA.portable.RemarshalException rm) {
                continue;
            } finally {
                _releaseReply(_in_);
            }
        }
        // servant local call
        org.omg.CORBA.portable.ServantObject so = _servant_preinvoke("ipDown", _opsClass);
        if (so == null) throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        EventNotificationOperations delegate = (EventNotificationOperations) so.servant;
        try {
            return delegate.ipDown(id, address, attrs);
        } finally {
            _servant_postinvoke(so);
        }
    }

    public byte[][] ipSynchronize(String id, EventAttr[][] attrs) throws UnknownRouter, IllegalArgument {
        while (!_is_local()) // delegated call
        {
            org.omg.CORBA.portable.InputStream _in_ = null;
            try {
                org.omg.CORBA.portable.OutputStream _out = _request("ipSynchronize", true);
                _out.write_string(id);
                // attrs is a two-level array sent as a sequence of attribute sequences. The reply
                // is a sequence of addresses, each a byte array, decoded by InetAddressSeqHelper.
                EventAttrSeqSeqHelper.write(_out, attrs);


                _in_ = _invoke(_out);

                byte _result[][] = InetAddressSeqHelper.read(_in_);
                return _result;

            } catch (org.omg.CORBA.portable.ApplicationException ex) {
                String _id = ex.getId();
                if (_id.equals("IDL:smgt.jalnero.net/event/UnknownRouter:1.0"))
                    throw UnknownRouterHelper.read(ex.getInputStream());
                else if (_id.equals("IDL:smgt.jalnero.net/event/IllegalArgument:1.0"))
                    throw IllegalArgumentHelper.read(ex.getInputStream());
                else
                    throw new RuntimeException("Unexpected exception " + _id);
            } catch (org.omg.CORBA.portable.RemarshalException rm) {
                continue;
            } finally {
                _releaseReply(_in_);
            }
        }
        // servant local call
        org.omg.CORBA.portable.ServantObject so = _servant_preinvoke("ipSynchronize", _opsClass);
        if (so == null) throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        EventNotificationOperations delegate = (EventNotificationOperations) so.servant;
        try {
            return delegate.ipSynchronize(id, attrs);
        } finally {
            _servant_postinvoke(so);
        }
    }

    private final void this_() {
        // Besides EventNotification, this reference also reports SAEFeature among its interfaces.
        ids = new String[]{"IDL:smgt.jalnero.net/event/EventNotification:1.0", "IDL:smgt.jalnero.net/sae/SAEFeature:1.0"};
    }

    public _EventNotificationStub() {
        this_();
    }
}
