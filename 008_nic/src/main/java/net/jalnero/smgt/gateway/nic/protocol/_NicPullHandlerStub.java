/*
 * Client-side proxy for the NicPullHandler interface. Each of the four operations either sends a
 * remote request or, when the target object is colocated, hands the call to the in-process
 * servant. The remote path writes the arguments in a fixed order, invokes, decodes the typed
 * reply, and turns application exceptions back into the declared checked exceptions by repository
 * ID. A remarshal restarts the remote attempt from scratch. The local path gets the servant
 * through _servant_preinvoke, typed by _opsClass, and matches each successful lookup with
 * _servant_postinvoke. classForName resolves _opsClass once, when the class is initialised.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import net.jalnero.smgt.gateway.nic.protocol.data.NicDataPairSeqHelper;
import net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkDataSeqHelper;

/**
 * see: {@link NicPullHandlerOperations} for method documentation
 */
public class _NicPullHandlerStub extends org.omg.CORBA.portable.ObjectImpl implements net.jalnero.smgt.gateway.nic.protocol.NicPullHandler {
    /**
     * The operations class. Used by local (colocated) invocations
     */
    public static final Class _opsClass = classForName("[Lnet.jalnero.smgt.gateway.nic.protocol.NicPullHandlerOperations;", false);

    /* (non-Javadoc)
     * @see org.omg.CORBA.portable.ObjectImpl#_ids()
     */

    private String[] ids = new String[]{"IDL:net/jalnero/smgt/gateway/nic/protocol/NicPullHandler:1.0"};

    /**
     * Returns the ids field itself, holding the single repository ID this reference reports as its
     * type.
     */
    public String[] _ids() {
        return ids;
    }

    /* (non-Javadoc)
      * @see net.jalnero.smgt.gateway.nic.protocol.NicPullHandler#requestUpdate()
      */

    public net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData[] requestUpdate(java.lang.String pullSource, java.lang.String serverToPull, net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData type) throws net.jalnero.smgt.gateway.nic.protocol.DataCorrupted, net.jalnero.smgt.gateway.nic.protocol.SourceNotFound, net.jalnero.smgt.gateway.nic.protocol.Unavailable, net.jalnero.smgt.gateway.nic.protocol.NotSupported {
        // The loop runs only while the reference is not colocated, and each pass is one full
        // attempt. A RemarshalException ends the pass without returning, so the request is rebuilt
        // and sent again. Once _is_local() reports true, control falls through to the servant path
        // below.
        while (!this._is_local()) {
            org.omg.CORBA.portable.InputStream _is = null;
            try {
                // Passing true asks for a reply, and the string is the operation name the server
                // dispatches on.
                final org.omg.CORBA.portable.OutputStream _os = this._request("requestUpdate", true);
                // Arguments go out in declaration order: pullSource, serverToPull, then type as a
                // valuetype. The valuetype needs the CORBA_2_3 stream because the base
                // OutputStream has no write_value, and the server must read the arguments back in
                // this same order.
                _os.write_string(pullSource);
                _os.write_string(serverToPull);
                ((org.omg.CORBA_2_3.portable.OutputStream) _os).write_value(type);
                // _invoke returns the reply stream, which is kept in _is so the finally block can
                // release it.
                _is = this._invoke(_os);
                // The reply body is a sequence of NicNetworkData, decoded in one call by the
                // sequence helper.
                final net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData[] _result = NicNetworkDataSeqHelper.read(_is);
                return _result;
            } catch (final org.omg.CORBA.portable.RemarshalException _rx) {
                /* do nothing */
            } catch (final org.omg.CORBA.portable.ApplicationException _ax) {
                // The repository ID picks which declared exception to rebuild. The matching helper
                // reads that exception's fields from the reply stream, and it is thrown to the
                // caller.
                final String _id = _ax.getId();
                if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/DataCorrupted:1.0")) {
                    throw net.jalnero.smgt.gateway.nic.protocol.DataCorruptedHelper.read(_ax.getInputStream());
                }
                if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/SourceNotFound:1.0")) {
                    throw net.jalnero.smgt.gateway.nic.protocol.SourceNotFoundHelper.read(_ax.getInputStream());
                }
                if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/Unavailable:1.0")) {
                    throw net.jalnero.smgt.gateway.nic.protocol.UnavailableHelper.read(_ax.getInputStream());
                }
                if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/NotSupported:1.0")) {
                    throw net.jalnero.smgt.gateway.nic.protocol.NotSupportedHelper.read(_ax.getInputStream());
                }
                // An ID outside the four declared exceptions is not translated and surfaces as an
                // unchecked exception whose message names the ID.
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                // This runs after every attempt: on return, on throw, and before a remarshal
                // retry, so no reply stream is left held. _is is still null here if _invoke never
                // returned.
                this._releaseReply(_is);
            }
        }
        // On the colocated path the ORB is asked for the servant, with the operations interface
        // passed as the expected type.
        final org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("requestUpdate", _opsClass);
        // A null servant object means the ORB will not dispatch locally. The call then fails with
        // a system exception rather than falling back to the remote path.
        if (_so == null) {
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        }
        // The servant is called directly with the caller's own argument references, and its
        // checked exceptions propagate unchanged.
        final net.jalnero.smgt.gateway.nic.protocol.NicPullHandlerOperations _localServant = (net.jalnero.smgt.gateway.nic.protocol.NicPullHandlerOperations) _so.servant;
        try {
            final net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData[] _result = _localServant.requestUpdate(pullSource, serverToPull, type);
            return _result;
        } finally {
            // Postinvoke sits in finally so whatever preinvoke set up is released even when the
            // servant throws.
            _servant_postinvoke(_so);
        }
    }
    /* (non-Javadoc)
    * @see net.jalnero.smgt.gateway.nic.protocol.NicPullHandler#requestUpdatePair()
    */

    public net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair requestUpdatePair(java.lang.String pullSource, java.lang.String serverToPull, net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair input) throws net.jalnero.smgt.gateway.nic.protocol.DataCorrupted, net.jalnero.smgt.gateway.nic.protocol.SourceNotFound, net.jalnero.smgt.gateway.nic.protocol.Unavailable, net.jalnero.smgt.gateway.nic.protocol.NotSupported {
        // Same attempt loop and exception mapping as requestUpdate; only the argument list and the
        // reply type differ.
        while (!this._is_local()) {
            org.omg.CORBA.portable.InputStream _is = null;
            try {
                final org.omg.CORBA.portable.OutputStream _os = this._request("requestUpdatePair", true);
                // The two strings are written first and input follows as a valuetype, matching the
                // order the server reads.
                _os.write_string(pullSource);
                _os.write_string(serverToPull);
                ((org.omg.CORBA_2_3.portable.OutputStream) _os).write_value(input);
                _is = this._invoke(_os);
                // The reply is a single NicDataPair valuetype, read by its repository ID and then
                // cast to the declared return type.
                final net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair _result = (net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair) ((org.omg.CORBA_2_3.portable.InputStream) _is).read_value("IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicDataPair:1.0");
                return _result;
            } catch (final org.omg.CORBA.portable.RemarshalException _rx) {
                /* do nothing */
            } catch (final org.omg.CORBA.portable.ApplicationException _ax) {
                final String _id = _ax.getId();
                if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/DataCorrupted:1.0")) {
                    throw net.jalnero.smgt.gateway.nic.protocol.DataCorruptedHelper.read(_ax.getInputStream());
                }
                if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/SourceNotFound:1.0")) {
                    throw net.jalnero.smgt.gateway.nic.protocol.SourceNotFoundHelper.read(_ax.getInputStream());
                }
                if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/Unavailable:1.0")) {
                    throw net.jalnero.smgt.gateway.nic.protocol.UnavailableHelper.read(_ax.getInputStream());
                }
                if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/NotSupported:1.0")) {
                    throw net.jalnero.smgt.gateway.nic.protocol.NotSupportedHelper.read(_ax.getInputStream());
                }
                // As in requestUpdate, only the four declared IDs are translated.
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                this._releaseReply(_is);
            }
        }
        final org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("requestUpdatePair", _opsClass);
        if (_so == null) {
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        }
        // The servant is reached through the operations interface, the same type _opsClass names.
        final net.jalnero.smgt.gateway.nic.protocol.NicPullHandlerOperations _localServant = (net.jalnero.smgt.gateway.nic.protocol.NicPullHandlerOperations) _so.servant;
        try {
            final net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair _result = _localServant.requestUpdatePair(pullSource, serverToPull, input);
            return _result;
        } finally {
            _servant_postinvoke(_so);
        }
    }
    /* (non-Javadoc)
    * @see net.jalnero.smgt.gateway.nic.protocol.NicPullHandler#requestUpdateAll()
    */

    public void requestUpdateAll(NicServerInfoVal pullSource, java.lang.String serverToPull) throws net.jalnero.smgt.gateway.nic.protocol.DataCorrupted, net.jalnero.smgt.gateway.nic.protocol.SourceNotFound, net.jalnero.smgt.gateway.nic.protocol.Unavailable {
        // Unlike its siblings, this operation takes a NicServerInfoVal first, written as a
        // valuetype before the string. It declares only three exceptions, so NotSupported is not
        // among the translated IDs.
        while (!this._is_local()) {
            org.omg.CORBA.portable.InputStream _is = null;
            try {
                final org.omg.CORBA.portable.OutputStream _os = this._request("requestUpdateAll", true);
                ((org.omg.CORBA_2_3.portable.OutputStream) _os).write_value(pullSource);
                _os.write_string(serverToPull);
                // A normal reply carries no result, so the method returns at once and the reply
                // stream is only released in finally.
                _is = this._invoke(_os);
                return;
            } catch (final org.omg.CORBA.portable.RemarshalException _rx) {
                /* do nothing */
            } catch (final org.omg.CORBA.portable.ApplicationException _ax) {
                final String _id = _ax.getId();
                if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/DataCorrupted:1.0")) {
                    throw net.jalnero.smgt.gateway.nic.protocol.DataCorruptedHelper.read(_ax.getInputStream());
                }
                if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/SourceNotFound:1.0")) {
                    throw net.jalnero.smgt.gateway.nic.protocol.SourceNotFoundHelper.read(_ax.getInputStream());
                }
                if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/Unavailable:1.0")) {
                    throw net.jalnero.smgt.gateway.nic.protocol.UnavailableHelper.read(_ax.getInputStream());
                }
                // Any other ID, NotSupported included, becomes the unchecked exception.
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                this._releaseReply(_is);
            }
        }
        final org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("requestUpdateAll", _opsClass);
        if (_so == null) {
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        }
        final net.jalnero.smgt.gateway.nic.protocol.NicPullHandlerOperations _localServant = (net.jalnero.smgt.gateway.nic.protocol.NicPullHandlerOperations) _so.servant;
        try {
            // The servant's void call leaves nothing to return; a checked exception it throws
            // reaches the caller directly.
            _localServant.requestUpdateAll(pullSource, serverToPull);
            return;
        } finally {
            _servant_postinvoke(_so);
        }
    }
    /* (non-Javadoc)
	* @see net.jalnero.smgt.gateway.nic.protocol.NicPullHandler#requestUpdatePairs()
	*/

    public net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair[] requestUpdatePairs(java.lang.String pullSource, java.lang.String serverToPull, net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair input) throws net.jalnero.smgt.gateway.nic.protocol.DataCorrupted, net.jalnero.smgt.gateway.nic.protocol.SourceNotFound, net.jalnero.smgt.gateway.nic.protocol.Unavailable, net.jalnero.smgt.gateway.nic.protocol.NotSupported {
        // The request has the same shape as requestUpdatePair, but the reply is decoded as a
        // sequence of pairs instead of one valuetype.
        while (!this._is_local()) {
            org.omg.CORBA.portable.InputStream _is = null;
            try {
                final org.omg.CORBA.portable.OutputStream _os = this._request("requestUpdatePairs", true);
                _os.write_string(pullSource);
                _os.write_string(serverToPull);
                ((org.omg.CORBA_2_3.portable.OutputStream) _os).write_value(input);
                _is = this._invoke(_os);
                // NicDataPairSeqHelper reads the whole sequence from the reply stream.
                final net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair[] _result = NicDataPairSeqHelper.read(_is);
                return _result;
            } catch (final org.omg.CORBA.portable.RemarshalException _rx) {
                /* do nothing */
            } catch (final org.omg.CORBA.portable.ApplicationException _ax) {
                final String _id = _ax.getId();
                if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/DataCorrupted:1.0")) {
                    throw net.jalnero.smgt.gateway.nic.protocol.DataCorruptedHelper.read(_ax.getInputStream());
                }
                if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/SourceNotFound:1.0")) {
                    throw net.jalnero.smgt.gateway.nic.protocol.SourceNotFoundHelper.read(_ax.getInputStream());
                }
                if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/Unavailable:1.0")) {
                    throw net.jalnero.smgt.gateway.nic.protocol.UnavailableHelper.read(_ax.getInputStream());
                }
                if (_id.equals("IDL:net/jalnero/smgt/gateway/nic/protocol/NotSupported:1.0")) {
                    throw net.jalnero.smgt.gateway.nic.protocol.NotSupportedHelper.read(_ax.getInputStream());
                }
                // Only the four declared IDs are rebuilt; the rest surface unchecked.
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                this._releaseReply(_is);
            }
        }
        // The local path mirrors the others, keyed by the operation name requestUpdatePairs.
        final org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("requestUpdatePairs", _opsClass);
        if (_so == null) {
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        }

        final net.jalnero.smgt.gateway.nic.protocol.NicPullHandlerOperations _localServant = (net.jalnero.smgt.gateway.nic.protocol.NicPullHandlerOperations) _so.servant;
        try {
            final net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair[] _result = _localServant.requestUpdatePairs(pullSource, serverToPull, input);
            return _result;
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Loads the named class; when not exact, returns the component type of the named array class.
     */
    static Class classForName(String className, boolean exact) {
        // Class.forName loads the class named in JVM descriptor form. With
        // "[Lnet.jalnero.smgt.gateway.nic.protocol.NicPullHandlerOperations;" and exact false, it
        // loads the array type and getComponentType reduces it to NicPullHandlerOperations itself,
        // which is what _opsClass receives.
        try {
            final Class clazz = Class.forName(className);
            if (!exact) {
                return clazz.getComponentType();
            }
            return clazz;
        } catch (final ClassNotFoundException e) {
            // A missing class becomes an Error that keeps the original exception as its cause.
            // Raised from the _opsClass initialiser, it makes initialising this class fail.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
