/*
 * Acts as the client-side CORBA proxy for the management interface shared by router components. It
 * exposes the server address and port, connection and request counters, a driver type, and the
 * time since the last redirect. A call either goes to the remote object as a request named after
 * the attribute or reaches an in-process RouterCommonMIOperations servant directly. Remote replies
 * are a single string or unsigned long. A RemarshalException causes the whole call to start over,
 * while a user exception becomes a RuntimeException.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

public class _RouterCommonMIStub extends ObjectImpl implements RouterCommonMI {

    /**
     * Resolved at class initialisation to the RouterCommonMIOperations interface.
     * _servant_preinvoke uses it to check that a local servant can serve these calls.
     */
    public static final Class _opsClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.RouterCommonMIOperations;");

    /**
     * Holds the repository ids of RouterCommonMI and then its parent ManagementInterface. The
     * array is shared with callers of _ids, not copied.
     */
    private String[] ids;

    public String[] _ids() { return ids; }

    /**
     * Reads serverAddress as a CORBA string. The loop repeats only after a RemarshalException,
     * each pass checking _is_local again and building a fresh request.
     */
    @Override
    public String serverAddress() {
        // Nothing breaks out of the loop except return or throw, so a peer that keeps asking for
        // remarshalling keeps this call retrying.
        for (;;) {
            if (!_is_local()) {
                InputStream _is = null;
                try {
                    // The "_get_" prefix marks an IDL attribute read. true asks for a reply, and
                    // no arguments follow.
                    OutputStream _os = _request("_get_serverAddress", true);
                    _is = _invoke(_os);
                    String _result;
                    // The reply body holds exactly one string, which is returned as is.
                    _result = _is.read_string();
                    return _result;
                } catch (RemarshalException _rx) {
                } catch (ApplicationException _ax) {
                    // Only the repository id of the unexpected user exception is kept in the
                    // RuntimeException message.
                    String _id = _ax.getId();
                    throw new RuntimeException("Unexpected exception " + _id);
                } finally {
                    // Releases the reply stream on every exit from the try, including the retry
                    // path, where _is may still be null.
                    _releaseReply(_is);
                }
            } else {
                // A null ServantObject means the ORB will not run this call in-process, reported
                // as UNKNOWN rather than sent remotely.
                ServantObject _so = _servant_preinvoke("_get_serverAddress", _opsClass);
                if (_so == null) {
                    throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
                }
                // Safe to cast because _opsClass was passed to preinvoke as the required servant
                // type.
                RouterCommonMIOperations _localServant = (RouterCommonMIOperations) _so.servant;
                try {
                    return _localServant.serverAddress();
                } finally {
                    // Paired with the preinvoke above, and it runs even when the servant throws.
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Reads numberCurrentConnections as an unsigned long; values above 2147483647 would appear
     * negative in the int.
     */
    @Override
    public int numberCurrentConnections() {
        for (;;) {
            if (!_is_local()) {
                InputStream _is = null;
                try {
                    OutputStream _os = _request("_get_numberCurrentConnections", true);
                    _is = _invoke(_os);
                    int _result;
                    _result = _is.read_ulong();
                    return _result;
                } catch (RemarshalException _rx) {
                } catch (ApplicationException _ax) {
                    String _id = _ax.getId();
                    throw new RuntimeException("Unexpected exception " + _id);
                } finally {
                    _releaseReply(_is);
                }
            } else {
                ServantObject _so = _servant_preinvoke("_get_numberCurrentConnections", _opsClass);
                if (_so == null) {
                    throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
                }
                RouterCommonMIOperations _localServant = (RouterCommonMIOperations) _so.servant;
                try {
                    return _localServant.numberCurrentConnections();
                } finally {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Reads numberOpenRequests with the same dispatch, retry and exception handling as the other
     * attribute readers.
     */
    @Override
    public int numberOpenRequests() {
        for (;;) {
            if (!_is_local()) {
                InputStream _is = null;
                try {
                    OutputStream _os = _request("_get_numberOpenRequests", true);
                    _is = _invoke(_os);
                    int _result;
                    _result = _is.read_ulong();
                    return _result;
                } catch (RemarshalException _rx) {
                } catch (ApplicationException _ax) {
                    String _id = _ax.getId();
                    throw new RuntimeException("Unexpected exception " + _id);
                } finally {
                    _releaseReply(_is);
                }
            } else {
                ServantObject _so = _servant_preinvoke("_get_numberOpenRequests", _opsClass);
                if (_so == null) {
                    throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
                }
                RouterCommonMIOperations _localServant = (RouterCommonMIOperations) _so.servant;
                try {
                    return _localServant.numberOpenRequests();
                } finally {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Reads numberCloseRequests as an unsigned long counter through the shared pattern.
     */
    @Override
    public int numberCloseRequests() {
        for (;;) {
            if (!_is_local()) {
                InputStream _is = null;
                try {
                    OutputStream _os = _request("_get_numberCloseRequests", true);
                    _is = _invoke(_os);
                    int _result;
                    _result = _is.read_ulong();
                    return _result;
                } catch (RemarshalException _rx) {
                } catch (ApplicationException _ax) {
                    String _id = _ax.getId();
                    throw new RuntimeException("Unexpected exception " + _id);
                } finally {
                    _releaseReply(_is);
                }
            } else {
                ServantObject _so = _servant_preinvoke("_get_numberCloseRequests", _opsClass);
                if (_so == null) {
                    throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
                }
                RouterCommonMIOperations _localServant = (RouterCommonMIOperations) _so.servant;
                try {
                    return _localServant.numberCloseRequests();
                } finally {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * The port also travels as an IDL unsigned long, so any value in the usual 0 to 65535 range
     * fits the int unchanged.
     */
    @Override
    public int serverPort() {
        for (;;) {
            if (!_is_local()) {
                InputStream _is = null;
                try {
                    OutputStream _os = _request("_get_serverPort", true);
                    _is = _invoke(_os);
                    int _result;
                    _result = _is.read_ulong();
                    return _result;
                } catch (RemarshalException _rx) {
                } catch (ApplicationException _ax) {
                    String _id = _ax.getId();
                    throw new RuntimeException("Unexpected exception " + _id);
                } finally {
                    _releaseReply(_is);
                }
            } else {
                ServantObject _so = _servant_preinvoke("_get_serverPort", _opsClass);
                if (_so == null) {
                    throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
                }
                RouterCommonMIOperations _localServant = (RouterCommonMIOperations) _so.servant;
                try {
                    return _localServant.serverPort();
                } finally {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * getClassName is an IDL operation rather than an attribute, so its request name carries no
     * "_get_" prefix and its reply is read as a string.
     */
    @Override
    public String getClassName() {
        for (;;) {
            if (!_is_local()) {
                InputStream _is = null;
                try {
                    OutputStream _os = _request("getClassName", true);
                    _is = _invoke(_os);
                    String _result;
                    _result = _is.read_string();
                    return _result;
                } catch (RemarshalException _rx) {
                } catch (ApplicationException _ax) {
                    String _id = _ax.getId();
                    throw new RuntimeException("Unexpected exception " + _id);
                } finally {
                    _releaseReply(_is);
                }
            } else {
                ServantObject _so = _servant_preinvoke("getClassName", _opsClass);
                if (_so == null) {
                    throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
                }
                RouterCommonMIOperations _localServant = (RouterCommonMIOperations) _so.servant;
                try {
                    return _localServant.getClassName();
                } finally {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * driverType comes back as a plain unsigned long. The stub gives its values no meaning and
     * passes them through.
     */
    @Override
    public int driverType() {
        for (;;) {
            if (!_is_local()) {
                InputStream _is = null;
                try {
                    OutputStream _os = _request("_get_driverType", true);
                    _is = _invoke(_os);
                    int _result;
                    _result = _is.read_ulong();
                    return _result;
                } catch (RemarshalException _rx) {
                } catch (ApplicationException _ax) {
                    String _id = _ax.getId();
                    throw new RuntimeException("Unexpected exception " + _id);
                } finally {
                    _releaseReply(_is);
                }
            } else {
                ServantObject _so = _servant_preinvoke("_get_driverType", _opsClass);
                if (_so == null) {
                    throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
                }
                RouterCommonMIOperations _localServant = (RouterCommonMIOperations) _so.servant;
                try {
                    return _localServant.driverType();
                } finally {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Reads numberConnectionsAccepted. A remarshal retry resends the request, so the server may
     * see this read more than once.
     */
    @Override
    public int numberConnectionsAccepted() {
        for (;;) {
            if (!_is_local()) {
                InputStream _is = null;
                try {
                    OutputStream _os = _request("_get_numberConnectionsAccepted", true);
                    _is = _invoke(_os);
                    int _result;
                    _result = _is.read_ulong();
                    return _result;
                } catch (RemarshalException _rx) {
                } catch (ApplicationException _ax) {
                    String _id = _ax.getId();
                    throw new RuntimeException("Unexpected exception " + _id);
                } finally {
                    _releaseReply(_is);
                }
            } else {
                ServantObject _so = _servant_preinvoke("_get_numberConnectionsAccepted", _opsClass);
                if (_so == null) {
                    throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
                }
                RouterCommonMIOperations _localServant = (RouterCommonMIOperations) _so.servant;
                try {
                    return _localServant.numberConnectionsAccepted();
                } finally {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Reads timeSinceLastRedirect as an unsigned long through the same remote-or-local dispatch.
     */
    @Override
    public int timeSinceLastRedirect() {
        for (;;) {
            if (!_is_local()) {
                InputStream _is = null;
                try {
                    OutputStream _os = _request("_get_timeSinceLastRedirect", true);
                    _is = _invoke(_os);
                    int _result;
                    _result = _is.read_ulong();
                    return _result;
                } catch (RemarshalException _rx) {
                } catch (ApplicationException _ax) {
                    String _id = _ax.getId();
                    throw new RuntimeException("Unexpected exception " + _id);
                } finally {
                    _releaseReply(_is);
                }
            } else {
                ServantObject _so = _servant_preinvoke("_get_timeSinceLastRedirect", _opsClass);
                if (_so == null) {
                    throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
                }
                RouterCommonMIOperations _localServant = (RouterCommonMIOperations) _so.servant;
                try {
                    return _localServant.timeSinceLastRedirect();
                } finally {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Loads the array class named by the "[L...;" descriptor and returns its component type, the
     * operations interface. A ClassNotFoundException becomes a NoClassDefFoundError with the
     * original as its cause, which makes this stub class fail during static initialisation.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s).getComponentType();
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * The most derived id, RouterCommonMI, comes first, followed by its ancestor
     * ManagementInterface.
     */
    private final void initIds() {
        ids = new String[] {// repository ids of RouterCommonMI and its ancestors
                "IDL:net/jalnero/smgt/sysman/mi/RouterCommonMI:1.0",
                "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"};
    }

    /**
     * Sets up only the repository ids. An ORB delegate must be attached afterwards, because
     * ObjectImpl sends _is_local, _request and _invoke through it.
     */
    public _RouterCommonMIStub() {
        super();
        initIds();
    }

}
