/*
 * Acts as the client-side CORBA proxy for the redirector management interface. A call goes over
 * the ORB as a request, or it is handed straight to the servant when that object lives in the same
 * ORB. A remote call sends only an operation name with no arguments, invokes it, and reads back
 * one unsigned long or one string. A local call wraps a direct method call between
 * _servant_preinvoke and _servant_postinvoke. The accessors share the static _opsClass, used to
 * type-check local servants, and the ids array that the constructor fills.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

public class _RedirectorMIStub extends ObjectImpl implements RedirectorMI {

    /**
     * Resolved once, when the class is initialised, from an array descriptor, so it holds the
     * RedirectorMIOperations interface itself. The local branches pass it to _servant_preinvoke as
     * the type the servant must implement, and the casts after each preinvoke rely on that.
     */
    public static final Class _opsClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.RedirectorMIOperations;");

    /**
     * Holds repository ids, this interface first and then its parent ManagementInterface. _ids
     * returns this same array rather than a copy, so a caller that writes into it changes what the
     * stub reports.
     */
    private String[] ids;

    public String[] _ids() { return ids; }

    /**
     * Reads the numUserBuckets attribute; the "_get_" prefix is the IDL naming for an attribute
     * read. The endless loop exists only for retries: a RemarshalException falls into the empty
     * catch, the finally releases the reply, and the next pass checks _is_local again and rebuilds
     * the request from scratch. The other paths leave by return or by throw.
     */
    public int numUserBuckets() {
        for (;;) {
            // Because _is_local is evaluated again on each pass, a retried call can move from the
            // remote branch to the local one or back.
            if (!_is_local()) {
                // Starts as null so the finally has a defined value to pass to _releaseReply even
                // when _request or _invoke throws before any reply exists.
                InputStream _is = null;
                try {
                    // true asks for a reply. No arguments are written after the header, so the
                    // operation name is the whole request.
                    OutputStream _os = _request("_get_numUserBuckets", true);
                    _is = _invoke(_os);
                    int _result;
                    // The IDL unsigned long lands in a signed Java int, so values above 2147483647
                    // come back negative: 3000000000 on the wire reads as -1294967296.
                    _result = _is.read_ulong();
                    return _result;
                } catch (RemarshalException _rx) {
                } catch (ApplicationException _ax) {
                    // The reply carried a user exception that this stub has no Java type for. Only
                    // its repository id survives, as the message of an unchecked RuntimeException,
                    // and the reply stream is still released by the finally.
                    String _id = _ax.getId();
                    throw new RuntimeException("Unexpected exception " + _id);
                } finally {
                    _releaseReply(_is);
                }
            } else {
                // For the local path, the ORB returns a ServantObject only if it can serve this
                // operation in-process. A null result is reported as the CORBA system exception
                // UNKNOWN instead of falling back to a remote request.
                ServantObject _so = _servant_preinvoke("_get_numUserBuckets", _opsClass);
                if (_so == null) {
                    throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
                }
                // The cast is valid because _servant_preinvoke was given _opsClass as the expected
                // servant type.
                RedirectorMIOperations _localServant = (RedirectorMIOperations) _so.servant;
                try {
                    return _localServant.numUserBuckets();
                } finally {
                    // Runs even when the servant throws, closing the pairing opened by preinvoke.
                    // Exceptions from the servant itself reach the caller unchanged.
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Reads upTime through the same remote-or-local dispatch and retry loop as numUserBuckets. The
     * reply is an unsigned long, so the sign caveat of read_ulong applies.
     */
    @Override
    public int upTime() {
        for (;;) {
            if (!_is_local()) {
                InputStream _is = null;
                try {
                    OutputStream _os = _request("_get_upTime", true);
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
                ServantObject _so = _servant_preinvoke("_get_upTime", _opsClass);
                if (_so == null) {
                    throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
                }
                RedirectorMIOperations _localServant = (RedirectorMIOperations) _so.servant;
                try {
                    return _localServant.upTime();
                } finally {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Reads the userBucketLimitReached attribute as an unsigned long; a RemarshalException makes
     * it resend, and a user exception becomes a RuntimeException.
     */
    @Override
    public int userBucketLimitReached() {
        for (;;) {
            if (!_is_local()) {
                InputStream _is = null;
                try {
                    OutputStream _os = _request("_get_userBucketLimitReached", true);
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
                ServantObject _so = _servant_preinvoke("_get_userBucketLimitReached", _opsClass);
                if (_so == null) {
                    throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
                }
                RedirectorMIOperations _localServant = (RedirectorMIOperations) _so.servant;
                try {
                    return _localServant.userBucketLimitReached();
                } finally {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Reads the acceptedRequests counter. A counter past 2147483647 would show up negative here
     * because of the unsigned-to-int mapping.
     */
    @Override
    public int acceptedRequests() {
        for (;;) {
            if (!_is_local()) {
                InputStream _is = null;
                try {
                    OutputStream _os = _request("_get_acceptedRequests", true);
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
                ServantObject _so = _servant_preinvoke("_get_acceptedRequests", _opsClass);
                if (_so == null) {
                    throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
                }
                RedirectorMIOperations _localServant = (RedirectorMIOperations) _so.servant;
                try {
                    return _localServant.acceptedRequests();
                } finally {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Reads globalBucketLimitReached in the same way: a remote request named
     * "_get_globalBucketLimitReached", or a direct call on a local RedirectorMIOperations servant.
     */
    @Override
    public int globalBucketLimitReached() {
        for (;;) {
            if (!_is_local()) {
                InputStream _is = null;
                try {
                    OutputStream _os = _request("_get_globalBucketLimitReached", true);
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
                ServantObject _so = _servant_preinvoke("_get_globalBucketLimitReached", _opsClass);
                if (_so == null) {
                    throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
                }
                RedirectorMIOperations _localServant = (RedirectorMIOperations) _so.servant;
                try {
                    return _localServant.globalBucketLimitReached();
                } finally {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Reads the rejectedRequests counter through the shared dispatch pattern; a remarshal retry
     * sends the whole request again rather than resuming.
     */
    @Override
    public int rejectedRequests() {
        for (;;) {
            if (!_is_local()) {
                InputStream _is = null;
                try {
                    OutputStream _os = _request("_get_rejectedRequests", true);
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
                ServantObject _so = _servant_preinvoke("_get_rejectedRequests", _opsClass);
                if (_so == null) {
                    throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
                }
                RedirectorMIOperations _localServant = (RedirectorMIOperations) _so.servant;
                try {
                    return _localServant.rejectedRequests();
                } finally {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Unlike the attribute readers, getClassName is an IDL operation, so its request name has no
     * "_get_" prefix. Its reply is read as a string rather than an unsigned long.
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
                    // read_string unmarshals one CORBA string from the reply body, which must be
                    // the only value in it.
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
                RedirectorMIOperations _localServant = (RedirectorMIOperations) _so.servant;
                try {
                    return _localServant.getClassName();
                } finally {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Reads globalBucketDecrement, an unsigned long attribute, with the same retry and exception
     * handling as the other readers.
     */
    @Override
    public int globalBucketDecrement() {
        for (;;) {
            if (!_is_local()) {
                InputStream _is = null;
                try {
                    OutputStream _os = _request("_get_globalBucketDecrement", true);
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
                ServantObject _so = _servant_preinvoke("_get_globalBucketDecrement", _opsClass);
                if (_so == null) {
                    throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
                }
                RedirectorMIOperations _localServant = (RedirectorMIOperations) _so.servant;
                try {
                    return _localServant.globalBucketDecrement();
                } finally {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Reads userBucketMax. The local branch calls the servant's own method directly, so no
     * marshalling and no unsigned conversion happen there.
     */
    @Override
    public int userBucketMax() {
        for (;;) {
            if (!_is_local()) {
                InputStream _is = null;
                try {
                    OutputStream _os = _request("_get_userBucketMax", true);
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
                ServantObject _so = _servant_preinvoke("_get_userBucketMax", _opsClass);
                if (_so == null) {
                    throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
                }
                RedirectorMIOperations _localServant = (RedirectorMIOperations) _so.servant;
                try {
                    return _localServant.userBucketMax();
                } finally {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Reads globalBucketMax through the remote-or-local dispatch. UNKNOWN is thrown only when the
     * object is local but the ORB declines in-process invocation.
     */
    @Override
    public int globalBucketMax() {
        for (;;) {
            if (!_is_local()) {
                InputStream _is = null;
                try {
                    OutputStream _os = _request("_get_globalBucketMax", true);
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
                ServantObject _so = _servant_preinvoke("_get_globalBucketMax", _opsClass);
                if (_so == null) {
                    throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
                }
                RedirectorMIOperations _localServant = (RedirectorMIOperations) _so.servant;
                try {
                    return _localServant.globalBucketMax();
                } finally {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Reads userBucketDecrement as an unsigned long; its handling matches globalBucketDecrement.
     */
    @Override
    public int userBucketDecrement() {
        for (;;) {
            if (!_is_local()) {
                InputStream _is = null;
                try {
                    OutputStream _os = _request("_get_userBucketDecrement", true);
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
                ServantObject _so = _servant_preinvoke("_get_userBucketDecrement", _opsClass);
                if (_so == null) {
                    throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
                }
                RedirectorMIOperations _localServant = (RedirectorMIOperations) _so.servant;
                try {
                    return _localServant.userBucketDecrement();
                } finally {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Class.forName on the "[L...;" array descriptor loads the element type, and getComponentType
     * returns that element class. A missing class becomes a NoClassDefFoundError whose cause is
     * the original ClassNotFoundException. Because this runs from the static initialiser of
     * _opsClass, the stub class then fails to initialise.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s).getComponentType();
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * The most derived id, RedirectorMI, is listed first and the ancestor after it. Both use the
     * "IDL:<path>:<major>.<minor>" repository id form.
     */
    private final void initIds() {
        ids = new String[] {// repository ids of RedirectorMI and its ancestors
                "IDL:net/jalnero/smgt/sysman/mi/RedirectorMI:1.0",
                "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"};
    }

    /**
     * Only fills ids. No ORB delegate is attached here, and ObjectImpl routes _is_local, _request
     * and _invoke through one, so the stub must be connected by the ORB or through _set_delegate
     * before any accessor is called.
     */
    public _RedirectorMIStub() {
        super();
        initIds();
    }

}
