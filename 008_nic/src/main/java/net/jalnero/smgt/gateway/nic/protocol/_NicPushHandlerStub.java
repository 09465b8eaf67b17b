/*
 * Client-side proxy for NicPushHandler that delivers events either one at a time or as a batch.
 * Each call goes out as a remote request or, for a colocated target, straight to the in-process
 * servant. Both methods share the same scheme: a loop of remote attempts that restarts on
 * remarshal and releases the reply each time, translation of the DataCorrupted and Unavailable
 * repository IDs into their checked exceptions, and a preinvoke/postinvoke bracket around the
 * local call. Neither operation returns data, so a normal reply is released without being read.
 */
package net.jalnero.smgt.gateway.nic.protocol;

/**
 * see: {@link NicPushHandlerOperations} for method documentation
 */
public class _NicPushHandlerStub extends org.omg.CORBA.portable.ObjectImpl implements net.jalnero.smgt.gateway.nic.protocol.NicPushHandler {
    /**
     * The operations class. Used by local (colocated) invocations
     */
    public static final Class _opsClass = classForName("[Lnet.jalnero.smgt.gateway.nic.protocol.NicPushHandlerOperations;", false);

    /* (non-Javadoc)
     * @see org.omg.CORBA.portable.ObjectImpl#_ids()
     */

    private String[] ids = new String[]{"IDL:net/jalnero/smgt/gateway/nic/protocol/NicPushHandler:1.0"};

    /**
     * Returns the ids field itself, naming this interface's repository ID.
     */
    public String[] _ids() {
        return ids;
    }

    /* (non-Javadoc)
    * @see net.jalnero.smgt.gateway.nic.protocol.NicPushHandler#_notify(net.jalnero.smgt.gateway.nic.protocol.NicEventVal)
    */

    public void _notify(net.jalnero.smgt.gateway.nic.protocol.NicEventVal event) throws net.jalnero.smgt.gateway.nic.protocol.DataCorrupted, net.jalnero.smgt.gateway.nic.protocol.Unavailable {
        // Remote attempts repeat after a RemarshalException until one returns or throws.
        while (!this._is_local()) {
            org.omg.CORBA.portable.InputStream _is = null;
            try {
                // The wire operation name is "notify", not the Java method name _notify, and the
                // server matches on this string.
                final org.omg.CORBA.portable.OutputStream _os = this._request("notify", true);
                ((org.omg.CORBA_2_3.portable.OutputStream) _os).write_value(event);
                // There is no result to decode; the reply stream is only released in finally.
                _is = this._invoke(_os);
                return;
            } catch (final org.omg.CORBA.portable.RemarshalException _rx) {
                /* do nothing */
            } catch (final org.omg.CORBA.portable.ApplicationException _ax) {
                final String _id = _ax.getId();
                if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/DataCorrupted:1.0")) {
                    throw net.jalnero.smgt.gateway.nic.protocol.DataCorruptedHelper.read(_ax.getInputStream());
                }
                if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/Unavailable:1.0")) {
                    throw net.jalnero.smgt.gateway.nic.protocol.UnavailableHelper.read(_ax.getInputStream());
                }
                // Only DataCorrupted and Unavailable are translated; any other ID becomes an
                // unchecked exception that carries it.
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                this._releaseReply(_is);
            }
        }
        // The local lookup also uses "notify", so both paths name the same operation.
        final org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("notify", _opsClass);
        // Without a servant object there is no local dispatch, and the call fails instead of going
        // remote.
        if (_so == null) {
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        }
        final net.jalnero.smgt.gateway.nic.protocol.NicPushHandlerOperations _localServant = (net.jalnero.smgt.gateway.nic.protocol.NicPushHandlerOperations) _so.servant;
        try {
            _localServant._notify(event);
            return;
        } finally {
            _servant_postinvoke(_so);
        }
    }
    /* (non-Javadoc)
    * @see net.jalnero.smgt.gateway.nic.protocol.NicPushHandler#notifyBulk(net.jalnero.smgt.gateway.nic.protocol.NicEventVal[])
    */

    public void notifyBulk(net.jalnero.smgt.gateway.nic.protocol.NicEventVal[] events) throws net.jalnero.smgt.gateway.nic.protocol.DataCorrupted, net.jalnero.smgt.gateway.nic.protocol.Unavailable {
        while (!this._is_local()) {
            org.omg.CORBA.portable.InputStream _is = null;
            try {
                final org.omg.CORBA.portable.OutputStream _os = this._request("notifyBulk", true);
                // The helper writes the whole array as one sequence, so the batch travels in a
                // single request.
                NicEventValSeqHelper.write(_os, events);
                _is = this._invoke(_os);
                return;
            } catch (final org.omg.CORBA.portable.RemarshalException _rx) {
                /* do nothing */
            } catch (final org.omg.CORBA.portable.ApplicationException _ax) {
                final String _id = _ax.getId();
                if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/DataCorrupted:1.0")) {
                    throw net.jalnero.smgt.gateway.nic.protocol.DataCorruptedHelper.read(_ax.getInputStream());
                }
                if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/Unavailable:1.0")) {
                    throw net.jalnero.smgt.gateway.nic.protocol.UnavailableHelper.read(_ax.getInputStream());
                }
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                this._releaseReply(_is);
            }
        }
        final org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("notifyBulk", _opsClass);
        if (_so == null) {
            // As in _notify, a failed local lookup ends in a system exception.
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        }
        final net.jalnero.smgt.gateway.nic.protocol.NicPushHandlerOperations _localServant = (net.jalnero.smgt.gateway.nic.protocol.NicPushHandlerOperations) _so.servant;
        try {
            _localServant.notifyBulk(events);
            return;
        } finally {
            // Postinvoke runs even when the servant throws.
            _servant_postinvoke(_so);
        }
    }

    /**
     * Loads the named class; when not exact, returns the component type of the named array class.
     */
    static Class classForName(String className, boolean exact) {
        try {
            // This resolves _opsClass: the array descriptor is loaded and, with exact false,
            // reduced to its component type NicPushHandlerOperations.
            final Class clazz = Class.forName(className);
            if (!exact) {
                return clazz.getComponentType();
            }
            return clazz;
        } catch (final ClassNotFoundException e) {
            // A missing class is rethrown as an Error with the cause kept, which fails this
            // class's initialisation.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
