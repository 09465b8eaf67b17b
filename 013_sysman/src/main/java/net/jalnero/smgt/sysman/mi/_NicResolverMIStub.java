/*
 * Client proxy for the NicResolverMI remote interface. Each accessor sends a CORBA request and
 * unmarshals the reply, unless the ORB reports the target is in this process; then it calls the
 * servant directly between _servant_preinvoke and _servant_postinvoke. All five accessors follow
 * one template and differ only in the operation name and in whether the reply holds an unsigned
 * long or a string. The static _opsClass serves the local path. The ids array, filled by the
 * constructor, lists the repository ids the stub reports.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

public class _NicResolverMIStub
        extends ObjectImpl
        implements NicResolverMI {

    /**
     * Resolves the array type named here; with keepArray false, loadClass returns its component
     * type, the NicResolverMIOperations interface itself. The local path passes this class to
     * _servant_preinvoke as the type the servant must have.
     */
    public final static Class _opsClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.NicResolverMIOperations;", false);
    /**
     * Repository ids with the most-derived interface first and the ManagementInterface base after
     * it.
     */
    private String[] ids;

    /**
     * Returns the field itself, not a copy, so changes a caller makes to the array also change
     * what this stub reports.
     */
    public String[] _ids() {
        return ids;
    }

    public int numberOfExpandedEdges() {
        // remote call, retried after a remarshal request
        while (!_is_local()) {
            // A _get_ prefix is the CORBA wire name for reading an IDL attribute, so this call is
            // sent as an attribute read.
            String method = "_get_numberOfExpandedEdges";
            OutputStream _os;
            InputStream _is = null;
            try {
                _os = _request(method, true);
                // no parameters
                _is = _invoke(_os);
                // The IDL unsigned long lands in a signed int, so a remote value above 2147483647
                // reads as negative; for example, 4294967295 becomes -1.
                int _result = _is.read_ulong();
                return (_result);
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                // A RemarshalException ends in the empty catch above, so the while loop runs again
                // and re-checks _is_local; a retried call may therefore finish on the local path.
                // No user exception is mapped here, so only the repository id of any application
                // exception reaches the RuntimeException message.
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                // Runs on every exit, including the return inside try, so the reply is released
                // even when unmarshalling throws.
                _releaseReply(_is);
            }
        }
        ServantObject _so
                = _servant_preinvoke("_get_numberOfExpandedEdges", _opsClass);
        // Reached only after _is_local() returned true; a null means the ORB gave no local servant
        // for this operation.
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        NicResolverMIOperations _localServant = (NicResolverMIOperations) _so.servant;
        int _result;
        try {
            _result = _localServant.numberOfExpandedEdges();
        } finally {
            // In a finally block, so the bookkeeping from preinvoke is undone even when the
            // servant throws.
            _servant_postinvoke(_so);
        }
        return _result;
    }

    public String name() {
        while (!_is_local()) {
            String method = "_get_name";
            OutputStream _os;
            InputStream _is = null;
            try {
                _os = _request(method, true);
                // no parameters
                _is = _invoke(_os);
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
                = _servant_preinvoke("_get_name", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        NicResolverMIOperations _localServant = (NicResolverMIOperations) _so.servant;
        String _result;
        try {
            _result = _localServant.name();
        } finally {
            _servant_postinvoke(_so);
        }
        return _result;
    }

    public int resolverSize() {
        while (!_is_local()) {
            String method = "_get_resolverSize";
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
                = _servant_preinvoke("_get_resolverSize", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        NicResolverMIOperations _localServant = (NicResolverMIOperations) _so.servant;
        int _result;
        try {
            _result = _localServant.resolverSize();
        } finally {
            _servant_postinvoke(_so);
        }
        return _result;
    }

    public String getClassName() {
        while (!_is_local()) {
            // No _get_ prefix, so getClassName goes out as an ordinary IDL operation, not an
            // attribute read.
            String method = "getClassName";
            OutputStream _os;
            InputStream _is = null;
            try {
                _os = _request(method, true);
                // no parameters
                _is = _invoke(_os);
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
        NicResolverMIOperations _localServant = (NicResolverMIOperations) _so.servant;
        String _result;
        try {
            _result = _localServant.getClassName();
        } finally {
            _servant_postinvoke(_so);
        }
        return _result;
    }

    public int numberOfDataSources() {
        while (!_is_local()) {
            String method = "_get_numberOfDataSources";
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
                = _servant_preinvoke("_get_numberOfDataSources", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        NicResolverMIOperations _localServant = (NicResolverMIOperations) _so.servant;
        int _result;
        try {
            _result = _localServant.numberOfDataSources();
        } finally {
            _servant_postinvoke(_so);
        }
        return _result;
    }

    static Class loadClass(String className, boolean keepArray) {
        try {
            Class res = Class.forName(className);
            if (!keepArray) {
                res = res.getComponentType();
            }
            return res;
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception, keeping it as the cause. Because the static _opsClass
            // initializer calls this, the error escapes class initialization and the stub class
            // becomes unusable.
            Error err = new NoClassDefFoundError();
            err.initCause(e);
            throw err;
        }
    }

    private final void initIds() {
        ids = new String[]{"IDL:net/jalnero/smgt/sysman/mi/NicResolverMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"};
    }

    /**
     * A delegate must be set through _set_delegate before any accessor runs, because _is_local,
     * _request and _invoke all go through it.
     */
    public _NicResolverMIStub() {
        initIds();
    }
}
