/*
 * Client-side proxy for NicQueryResolver, whose single operation, resolve, treats its
 * NicRequestVal as an in/out argument carried in a holder. Remotely, the holder's current value is
 * sent and, on a normal reply, replaced by the value the server returns. Locally, the holder
 * itself goes to the in-process servant, which may set its value directly. Five declared
 * exceptions are recovered by repository ID, and a remarshal restarts the attempt.
 */
package net.jalnero.smgt.gateway.nic.protocol;

/**
 * see: {@link NicQueryResolverOperations} for method documentation
 */
public class _NicQueryResolverStub extends org.omg.CORBA.portable.ObjectImpl implements net.jalnero.smgt.gateway.nic.protocol.NicQueryResolver {
    /**
     * The operations class. Used by local (colocated) invocations
     */
    public static final Class _opsClass = classForName("[Lnet.jalnero.smgt.gateway.nic.protocol.NicQueryResolverOperations;", false);

    /* (non-Javadoc)
     * @see org.omg.CORBA.portable.ObjectImpl#_ids()
     */

    private java.lang.String[] ids = new java.lang.String[]{"IDL:net/jalnero/smgt/gateway/nic/protocol/NicQueryResolver:1.0"};

    /**
     * Returns the ids field naming this interface's repository ID.
     */
    public java.lang.String[] _ids() {
        return ids;
    }

    /* (non-Javadoc)
      * @see net.jalnero.smgt.gateway.nic.protocol.NicQueryResolver#resolve(net.jalnero.smgt.gateway.nic.protocol.NicRequestValHolder)
      */
    public void resolve(final net.jalnero.smgt.gateway.nic.protocol.NicRequestValHolder req) throws net.jalnero.smgt.gateway.nic.protocol.DataCorrupted, net.jalnero.smgt.gateway.nic.protocol.NoPathToResolve, net.jalnero.smgt.gateway.nic.protocol.Unavailable, net.jalnero.smgt.gateway.nic.protocol.MappingNotFound, net.jalnero.smgt.gateway.nic.protocol.NonUniqueMapping {

        // Each pass is one remote attempt; the empty RemarshalException handler lets the loop send
        // the request again.
        while (!this._is_local()) {
            org.omg.CORBA.portable.InputStream _is = null;
            try {
                final org.omg.CORBA.portable.OutputStream _os = this._request("resolve", true);
                ((org.omg.CORBA_2_3.portable.OutputStream) _os).write_value(req.value);
                _is = this._invoke(_os);
                // req.value is overwritten only after the reply decodes. If the call throws
                // instead, the caller's holder still has the value it sent.
                req.value = (net.jalnero.smgt.gateway.nic.protocol.NicRequestVal) ((org.omg.CORBA_2_3.portable.InputStream) _is).read_value("IDL:net/jalnero/smgt/gateway/nic/protocol/NicRequestVal:1.0");
                return;
            } catch (final org.omg.CORBA.portable.RemarshalException _rx) {
            } catch (final org.omg.CORBA.portable.ApplicationException _ax) {
                // IDs are checked one by one; each match reads that exception from the reply
                // stream and throws it.
                final String _id = _ax.getId();
                if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/DataCorrupted:1.0")) {
                    throw net.jalnero.smgt.gateway.nic.protocol.DataCorruptedHelper.read(_ax.getInputStream());
                }
                if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/NoPathToResolve:1.0")) {
                    throw net.jalnero.smgt.gateway.nic.protocol.NoPathToResolveHelper.read(_ax.getInputStream());
                }
                if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/Unavailable:1.0")) {
                    throw net.jalnero.smgt.gateway.nic.protocol.UnavailableHelper.read(_ax.getInputStream());
                }
                if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/MappingNotFound:1.0")) {
                    throw net.jalnero.smgt.gateway.nic.protocol.MappingNotFoundHelper.read(_ax.getInputStream());
                }
                if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/NonUniqueMapping:1.0")) {
                    throw net.jalnero.smgt.gateway.nic.protocol.NonUniqueMappingHelper.read(_ax.getInputStream());
                }
                // IDs outside the five declared exceptions become an unchecked exception naming
                // the ID.
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                this._releaseReply(_is);
            }
        }
        // On the colocated path the servant is requested with _opsClass as the expected type.
        final org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("resolve", _opsClass);
        // No servant object means no local dispatch, and the call fails rather than going remote.
        if (_so == null) {
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        }
        final net.jalnero.smgt.gateway.nic.protocol.NicQueryResolverOperations _localServant = (net.jalnero.smgt.gateway.nic.protocol.NicQueryResolverOperations) _so.servant;
        try {
            // The holder itself is passed to the servant, so whatever it stores in req.value is
            // what the caller sees.
            _localServant.resolve(req);
            return;
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Loads the named class; when not exact, returns the component type of the named array class.
     */
    static Class classForName(String className, boolean exact) {
        try {
            final Class clazz = Class.forName(className);
            // With exact false, the array class named by the descriptor yields its component type,
            // NicQueryResolverOperations, for _opsClass.
            if (!exact)
                return clazz.getComponentType();
            else
                return clazz;
        } catch (final ClassNotFoundException e) {
            // A missing class is rethrown as an Error that keeps the original cause, failing this
            // class's initialisation.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
