/*
 * Reads two connection counters and a class name from a management object, either as remote CORBA
 * requests or, for an object in the same process, as direct calls on its servant. Each accessor
 * loops on the remote path, retrying while the ORB asks for remarshalling, and switches to the
 * local path once the object is reported local.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

/**
 * Client stub of JpsAMInterfaceMI, as the IDL compiler writes it: each operation is sent as a request of the
 * name JpsAMInterfaceMIPOA dispatches on, or called on the servant directly when it is in the same ORB.
 */
public class _JpsAMInterfaceMIStub extends ObjectImpl implements JpsAMInterfaceMI {

    /**
     * _servant_preinvoke gets this as the expected servant type, and the local path casts the
     * returned servant to the same interface.
     */
    public static final Class _opsClass = JpsAMInterfaceMIOperations.class;

    /**
     * Lists the most derived repository id first, then ManagementInterface. _ids() reports these
     * to the ORB for this reference.
     */
    private String[] ids = { "IDL:net/jalnero/smgt/sysman/mi/JpsAMInterfaceMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0" };

    public String[] _ids() {
        return ids;
    }

    public int connectionsClosed() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_connectionsClosed", true);
                _is = _invoke(_os);
                // connectionsClosed arrives as an IDL unsigned long in a signed int, so a count of
                // 2147483648 would read as -2147483648.
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_connectionsClosed", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsAMInterfaceMIOperations _localServant = (JpsAMInterfaceMIOperations) _so.servant;
        try {
            return _localServant.connectionsClosed();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public String getClassName() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // The name carries no '_get_' prefix because getClassName is an operation. A name
                // the dispatcher does not know would fail only on the remote path, since the local
                // path calls the servant directly.
                OutputStream _os = _request("getClassName", true);
                _is = _invoke(_os);
                return _is.read_string();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("getClassName", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsAMInterfaceMIOperations _localServant = (JpsAMInterfaceMIOperations) _so.servant;
        try {
            return _localServant.getClassName();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int connectionsOpened() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_connectionsOpened", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_connectionsOpened", _opsClass);
        if (_so == null) {
            // Thrown when the reference is local but no servant can be obtained, so
            // connectionsOpened cannot be served by either path.
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsAMInterfaceMIOperations _localServant = (JpsAMInterfaceMIOperations) _so.servant;
        try {
            return _localServant.connectionsOpened();
        } finally {
            // Paired with preinvoke in finally so the borrowed servant is handed back to the ORB
            // even if the servant throws.
            _servant_postinvoke(_so);
        }
    }
}
