/*
 * Client proxy for PolicyEngineMI. It exposes six values, five unsigned-long attributes and the
 * getClassName operation, over either a remote or an in-process path. A remote call builds a
 * reply-expecting request, invokes it, unmarshals one value and releases the reply. A
 * RemarshalException restarts that sequence, and an application exception ends it with an
 * unchecked error. Once _is_local() holds, the call goes through the servant the ORB lends between
 * _servant_preinvoke and _servant_postinvoke, which must always be paired. The static _opsClass
 * and the per-instance ids are the only state, and neither changes after construction.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

public class _PolicyEngineMIStub
        extends ObjectImpl
        implements PolicyEngineMI {

    /**
     * Loaded during class initialization; the array descriptor is reduced to its element type,
     * giving the PolicyEngineMIOperations interface. A lookup failure stops the class from
     * initializing at all.
     */
    public final static Class _opsClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.PolicyEngineMIOperations;", false);
    /**
     * Written once by initIds and then only read.
     */
    private String[] ids;

    /**
     * Hands out the internal array directly rather than a defensive copy.
     */
    public String[] _ids() {
        return ids;
    }

    public int numberPGMods() {
        // remote call, retried after a remarshal request
        while (!_is_local()) {
            // The request name carries the _get_ prefix for an IDL attribute read; it must match
            // the server's operation name exactly.
            String method = "_get_numberPGMods";
            OutputStream _os;
            InputStream _is = null;
            try {
                // Passing true marks the request as two-way, so _invoke blocks until a reply or an
                // exception arrives.
                _os = _request(method, true);
                // no parameters
                _is = _invoke(_os);
                // read_ulong returns a signed int, so a remote count of 3000000000 reads as
                // -1294967296.
                int _result = _is.read_ulong();
                return (_result);
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                // The empty RemarshalException catch above lets the loop resend from scratch. This
                // branch instead fails the call, keeping only the repository id in the message.
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                // Runs before the next loop pass or the return, so no reply is held across
                // retries.
                _releaseReply(_is);
            }
        }
        ServantObject _so
                = _servant_preinvoke("_get_numberPGMods", _opsClass);
        // Null means the ORB cannot serve this operation locally; the caller sees CORBA UNKNOWN.
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        PolicyEngineMIOperations _localServant = (PolicyEngineMIOperations) _so.servant;
        int _result;
        try {
            _result = _localServant.numberPGMods();
        } finally {
            // Always undoes the preinvoke, even when the servant method throws, so the ORB's
            // per-call state is not left open.
            _servant_postinvoke(_so);
        }
        return _result;
    }

    public int avgICModProcTime() {
        while (!_is_local()) {
            String method = "_get_avgICModProcTime";
            OutputStream _os;
            InputStream _is = null;
            try {
                _os = _request(method, true);
                // no parameters
                _is = _invoke(_os);
                // Decoded like the other counters: a remote value above 2147483647 appears
                // negative in Java.
                int _result = _is.read_ulong();
                return (_result);
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so
                = _servant_preinvoke("_get_avgICModProcTime", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        PolicyEngineMIOperations _localServant = (PolicyEngineMIOperations) _so.servant;
        int _result;
        try {
            _result = _localServant.avgICModProcTime();
        } finally {
            _servant_postinvoke(_so);
        }
        return _result;
    }

    public int numberICMods() {
        while (!_is_local()) {
            String method = "_get_numberICMods";
            OutputStream _os;
            InputStream _is = null;
            try {
                _os = _request(method, true);
                // no parameters
                _is = _invoke(_os);
                int _result = _is.read_ulong();
                return (_result);
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so
                = _servant_preinvoke("_get_numberICMods", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        PolicyEngineMIOperations _localServant = (PolicyEngineMIOperations) _so.servant;
        int _result;
        try {
            _result = _localServant.numberICMods();
        } finally {
            _servant_postinvoke(_so);
        }
        return _result;
    }

    public int upTime() {
        while (!_is_local()) {
            String method = "_get_upTime";
            OutputStream _os;
            InputStream _is = null;
            try {
                _os = _request(method, true);
                // no parameters
                _is = _invoke(_os);
                // Same decoding applies; a remote upTime above 2147483647 comes back negative.
                int _result = _is.read_ulong();
                return (_result);
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so
                = _servant_preinvoke("_get_upTime", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        PolicyEngineMIOperations _localServant = (PolicyEngineMIOperations) _so.servant;
        int _result;
        try {
            _result = _localServant.upTime();
        } finally {
            _servant_postinvoke(_so);
        }
        return _result;
    }

    public String getClassName() {
        while (!_is_local()) {
            // Bare operation name, with no _get_ prefix, because getClassName is declared as an
            // IDL operation.
            String method = "getClassName";
            OutputStream _os;
            InputStream _is = null;
            try {
                _os = _request(method, true);
                // no parameters
                _is = _invoke(_os);
                // The reply carries an IDL string, read with read_string instead of read_ulong.
                String _result = _is.read_string();
                return (_result);
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so
                = _servant_preinvoke("getClassName", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        PolicyEngineMIOperations _localServant = (PolicyEngineMIOperations) _so.servant;
        String _result;
        try {
            _result = _localServant.getClassName();
        } finally {
            _servant_postinvoke(_so);
        }
        return _result;
    }

    public int avgPGModProcTime() {
        while (!_is_local()) {
            String method = "_get_avgPGModProcTime";
            OutputStream _os;
            InputStream _is = null;
            try {
                _os = _request(method, true);
                // no parameters
                _is = _invoke(_os);
                int _result = _is.read_ulong();
                return (_result);
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so
                = _servant_preinvoke("_get_avgPGModProcTime", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        PolicyEngineMIOperations _localServant = (PolicyEngineMIOperations) _so.servant;
        int _result;
        try {
            _result = _localServant.avgPGModProcTime();
        } finally {
            _servant_postinvoke(_so);
        }
        return _result;
    }

    static Class loadClass(String className, boolean keepArray) {
        try {
            // Class.forName with an array descriptor also loads the element class;
            // getComponentType then extracts that element, and for a non-array class it would give
            // null.
            Class res = Class.forName(className);
            if (!keepArray) {
                res = res.getComponentType();
            }
            return res;
        } catch (ClassNotFoundException e) {
            // Rethrown as an Error, so the static initializer that calls this needs no
            // checked-exception handling; the cause keeps the original ClassNotFoundException.
            Error err = new NoClassDefFoundError();
            err.initCause(e);
            throw err;
        }
    }

    private final void initIds() {
        // Two ids: the most-derived PolicyEngineMI first, then the ManagementInterface base it
        // extends.
        ids = new String[]{"IDL:net/jalnero/smgt/sysman/mi/PolicyEngineMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"};
    }

    /**
     * Builds the ids array only; each accessor needs a delegate set through _set_delegate before
     * its first call.
     */
    public _PolicyEngineMIStub() {
        initIds();
    }
}
