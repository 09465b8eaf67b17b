/*
 * Client-side CORBA stub for a remote NIC agent, exposing connection status, name, agent type,
 * class name and data size. Each getter either sends a request and reads the reply while the
 * reference is not local, or, once it is local, calls the in-process servant through the
 * operations interface held in _opsClass. Retries on remarshal, and wrapping of unexpected
 * application exceptions, follow the same scheme in every method.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

public class _NicAgentMIStub extends ObjectImpl implements NicAgentMI {

    /**
     * Loaded from the array type name and reduced to its element type at class initialization; the
     * stub cannot load if NicAgentMIOperations is missing.
     */
    public static final Class _opsClass = _NicAgentMIStub.loadClass("[Lnet.jalnero.smgt.sysman.mi.NicAgentMIOperations;", false);

    private String[] ids = null;

    /**
     * The array comes from initIds in the constructor and is returned without copying.
     */
    public String[] _ids() {
        return ids;
    }

    /**
     * Reads the connectionToDataSourceStatus attribute as an unsigned long.
     */
    public int connectionToDataSourceStatus() {
        // The loop turns a RemarshalException into a retry, re-checking locality on each pass.
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // Standard non-local invocation:
                OutputStream _os = _request("_get_connectionToDataSourceStatus", true);
                _is = _invoke(_os);
                // An unsigned value above 2147483647 shows up here as a negative int.
                return _is.read_ulong();
            }
            catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                // No user exceptions are declared, so any ApplicationException becomes a
                // RuntimeException naming only its repository id.
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                // Releases the reply on every exit; _is stays null if the request never got a
                // reply.
                _releaseReply(_is);
            }
        }

        // Asks the ORB for a local servant that implements NicAgentMIOperations; a null result
        // leads to UNKNOWN.
        ServantObject _so = _servant_preinvoke("_get_connectionToDataSourceStatus", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        NicAgentMIOperations _localServant =
                (NicAgentMIOperations) _so.servant;
        int _result;
        try {
            _result = _localServant.connectionToDataSourceStatus();
        } finally {
            // In finally so the ORB's pre/post pairing holds even if the servant throws.
            _servant_postinvoke(_so);
        }
        return _result;
    }

    /**
     * Same pattern for the name attribute, but the reply is read as a string.
     */
    public String name() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // Standard non-local invocation:
                OutputStream _os = _request("_get_name", true);
                _is = _invoke(_os);
                return _is.read_string();
            }
            catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_is);
            }
        }

        ServantObject _so = _servant_preinvoke("_get_name", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        NicAgentMIOperations _localServant =
                (NicAgentMIOperations) _so.servant;
        String _result;
        try {
            _result = _localServant.name();
        } finally {
            _servant_postinvoke(_so);
        }
        return _result;
    }

    /**
     * Same pattern for agentType, read as an unsigned long.
     */
    public int agentType() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // Standard non-local invocation:
                OutputStream _os = _request("_get_agentType", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            }
            catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_is);
            }
        }

        ServantObject _so = _servant_preinvoke("_get_agentType", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        NicAgentMIOperations _localServant =
                (NicAgentMIOperations) _so.servant;
        int _result;
        try {
            _result = _localServant.agentType();
        } finally {
            _servant_postinvoke(_so);
        }
        return _result;
    }

    /**
     * getClassName is an operation, so its request name has no _get_ prefix; the result is a
     * string.
     */
    public String getClassName() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // Standard non-local invocation:
                OutputStream _os = _request("getClassName", true);
                _is = _invoke(_os);
                return _is.read_string();
            }
            catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_is);
            }
        }

        ServantObject _so = _servant_preinvoke("getClassName", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        NicAgentMIOperations _localServant =
                (NicAgentMIOperations) _so.servant;
        final String _result;
        try {
            _result = _localServant.getClassName();
        } finally {
            _servant_postinvoke(_so);
        }
        return _result;
    }

    /**
     * Same pattern for dataSize, with the same unsigned-to-int sign caveat.
     */
    public int dataSize() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // Standard non-local invocation:
                OutputStream _os = _request("_get_dataSize", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            }
            catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_is);
            }
        }

        ServantObject _so = _servant_preinvoke("_get_dataSize", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        NicAgentMIOperations _localServant =
                (NicAgentMIOperations) _so.servant;
        int _result;
        try {
            _result = _localServant.dataSize();
        } finally {
            _servant_postinvoke(_so);
        }
        return _result;
    }
    /**
     * With isClass false the name must be an array type, and its element type is returned; a
     * missing class becomes NoClassDefFoundError with the lookup failure as cause.
     */
    static Class loadClass(String className, boolean isClass) {
        try {
            Class c = Class.forName(className);
            if (!isClass)
                c = c.getComponentType();
            return c;
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    private final void initIds() {
        // NicAgentMI comes first and ManagementInterface second, so the stub satisfies narrowing
        // to either type.
        ids = new String[] {
                "IDL:net/jalnero/smgt/sysman/mi/NicAgentMI:1.0",
                "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"};
    }
    /** Default constructor */
    public _NicAgentMIStub() {
        // Fills ids before any caller can ask for the type list.
        initIds();
    }
}
