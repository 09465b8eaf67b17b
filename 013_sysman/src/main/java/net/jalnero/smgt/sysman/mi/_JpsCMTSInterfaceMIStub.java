/*
 * Client-side CORBA stub that reads five 32-bit unsigned values, one 64-bit value and a class name
 * from a remote object. While the target is remote, each accessor sends a two-way request named
 * after the IDL attribute (with a `_get_` prefix) or operation, and retries after a
 * `RemarshalException`. Otherwise it calls the co-located servant between `_servant_preinvoke` and
 * `_servant_postinvoke`, typed by the operations class resolved in the static initializer. The
 * constructor fills the repository ids returned by `_ids()`, and a delegate must be attached
 * before any accessor runs.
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
 * The only instance state is the ids array. Every accessor goes to the remote object or the
 * servant afresh.
 */
public class _JpsCMTSInterfaceMIStub
extends ObjectImpl
implements JpsCMTSInterfaceMI
{
    /**
     * Expected servant type for local calls. It is resolved once at class initialization and
     * matches the casts in the local branches.
     */
    public static final Class _opsClass;
    /**
     * Repository ids written by `initIds`; null until the constructor has run.
     */
    private String[] ids;
    /**
     * Static holder filled by the static initializer when it is null, then copied into
     * `_opsClass`.
     */
    static Class jpsCMTSInterfaceMIOperationsClass;

    public String[] _ids()
    {
        return ids;
    }

    /**
     * Attribute `connectionsClosed`. The loop re-tests `_is_local()` after each
     * `RemarshalException`, so a retry can switch to the local branch, and a server user exception
     * becomes a `RuntimeException` naming its id.
     */
    public int connectionsClosed()
    {
        while (!_is_local()) {
            InputStream inputStream = null;
            try {
                OutputStream outputStream = this._request("_get_connectionsClosed", true);
                inputStream = _invoke(outputStream);
                // An unsigned value above 2147483647 arrives as a negative int. For example,
                // 3000000000 reads as -1294967296.
                return inputStream.read_ulong();
            } catch (RemarshalException remarshalException) {
            } catch (ApplicationException applicationException) {
                String id = applicationException.getId();
                throw new RuntimeException("Unexpected exception " + id);
            } finally {
                // Releases the reply on every exit. `inputStream` is still null if the request
                // failed before any reply existed.
                this._releaseReply(inputStream);
            }
        }
        ServantObject servantObject = _servant_preinvoke("_get_connectionsClosed", _opsClass);
        // Null means no in-process servant of type `_opsClass`, which the stub reports as
        // `UNKNOWN`.
        if (servantObject == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsCMTSInterfaceMIOperations operations = (JpsCMTSInterfaceMIOperations)servantObject.servant;
        try {
            return operations.connectionsClosed();
        } finally {
            // Matches the `_servant_preinvoke` above even if the servant throws.
            _servant_postinvoke(servantObject);
        }
    }

    /**
     * Attribute `syncCompleted`, a 32-bit unsigned value read into an int.
     */
    public int syncCompleted()
    {
        while (!_is_local()) {
            InputStream inputStream = null;
            try {
                OutputStream outputStream = this._request("_get_syncCompleted", true);
                inputStream = _invoke(outputStream);
                return inputStream.read_ulong();
            } catch (RemarshalException remarshalException) {
            } catch (ApplicationException applicationException) {
                String id = applicationException.getId();
                throw new RuntimeException("Unexpected exception " + id);
            } finally {
                this._releaseReply(inputStream);
            }
        }
        ServantObject servantObject = _servant_preinvoke("_get_syncCompleted", _opsClass);
        if (servantObject == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsCMTSInterfaceMIOperations operations = (JpsCMTSInterfaceMIOperations)servantObject.servant;
        try {
            return operations.syncCompleted();
        } finally {
            _servant_postinvoke(servantObject);
        }
    }

    /**
     * The only 64-bit value in this interface, decoded by `read_longlong` as a signed long with no
     * reinterpretation.
     */
    public long totalSyncTime()
    {
        while (!_is_local()) {
            InputStream inputStream = null;
            try {
                OutputStream outputStream = this._request("_get_totalSyncTime", true);
                inputStream = _invoke(outputStream);
                return inputStream.read_longlong();
            } catch (RemarshalException remarshalException) {
            } catch (ApplicationException applicationException) {
                String id = applicationException.getId();
                throw new RuntimeException("Unexpected exception " + id);
            } finally {
                this._releaseReply(inputStream);
            }
        }
        ServantObject servantObject = _servant_preinvoke("_get_totalSyncTime", _opsClass);
        if (servantObject == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsCMTSInterfaceMIOperations operations = (JpsCMTSInterfaceMIOperations)servantObject.servant;
        try {
            return operations.totalSyncTime();
        } finally {
            _servant_postinvoke(servantObject);
        }
    }

    /**
     * Attribute `timedoutSyncs`, a 32-bit unsigned value read into an int.
     */
    public int timedoutSyncs()
    {
        while (!_is_local()) {
            InputStream inputStream = null;
            try {
                OutputStream outputStream = this._request("_get_timedoutSyncs", true);
                inputStream = _invoke(outputStream);
                return inputStream.read_ulong();
            } catch (RemarshalException remarshalException) {
            } catch (ApplicationException applicationException) {
                String id = applicationException.getId();
                throw new RuntimeException("Unexpected exception " + id);
            } finally {
                this._releaseReply(inputStream);
            }
        }
        ServantObject servantObject = _servant_preinvoke("_get_timedoutSyncs", _opsClass);
        if (servantObject == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsCMTSInterfaceMIOperations operations = (JpsCMTSInterfaceMIOperations)servantObject.servant;
        try {
            return operations.timedoutSyncs();
        } finally {
            _servant_postinvoke(servantObject);
        }
    }

    public String getClassName()
    {
        while (!_is_local()) {
            InputStream inputStream = null;
            try {
                // An IDL operation, not an attribute, so the request name carries no `_get_`
                // prefix, both here and in `_servant_preinvoke`.
                OutputStream outputStream = this._request("getClassName", true);
                inputStream = _invoke(outputStream);
                return inputStream.read_string();
            } catch (RemarshalException remarshalException) {
            } catch (ApplicationException applicationException) {
                String id = applicationException.getId();
                throw new RuntimeException("Unexpected exception " + id);
            } finally {
                this._releaseReply(inputStream);
            }
        }
        ServantObject servantObject = _servant_preinvoke("getClassName", _opsClass);
        if (servantObject == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsCMTSInterfaceMIOperations operations = (JpsCMTSInterfaceMIOperations)servantObject.servant;
        try {
            return operations.getClassName();
        } finally {
            _servant_postinvoke(servantObject);
        }
    }

    /**
     * Attribute `syncReqSsqBroadcasted`, a 32-bit unsigned value read into an int.
     */
    public int syncReqSsqBroadcasted()
    {
        while (!_is_local()) {
            InputStream inputStream = null;
            try {
                OutputStream outputStream = this._request("_get_syncReqSsqBroadcasted", true);
                inputStream = _invoke(outputStream);
                return inputStream.read_ulong();
            } catch (RemarshalException remarshalException) {
            } catch (ApplicationException applicationException) {
                String id = applicationException.getId();
                throw new RuntimeException("Unexpected exception " + id);
            } finally {
                this._releaseReply(inputStream);
            }
        }
        ServantObject servantObject = _servant_preinvoke("_get_syncReqSsqBroadcasted", _opsClass);
        if (servantObject == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsCMTSInterfaceMIOperations operations = (JpsCMTSInterfaceMIOperations)servantObject.servant;
        try {
            return operations.syncReqSsqBroadcasted();
        } finally {
            _servant_postinvoke(servantObject);
        }
    }

    /**
     * Attribute `connectionsOpened`, a 32-bit unsigned value read into an int.
     */
    public int connectionsOpened()
    {
        while (!_is_local()) {
            InputStream inputStream = null;
            try {
                OutputStream outputStream = this._request("_get_connectionsOpened", true);
                inputStream = _invoke(outputStream);
                return inputStream.read_ulong();
            } catch (RemarshalException remarshalException) {
            } catch (ApplicationException applicationException) {
                String id = applicationException.getId();
                throw new RuntimeException("Unexpected exception " + id);
            } finally {
                this._releaseReply(inputStream);
            }
        }
        ServantObject servantObject = _servant_preinvoke("_get_connectionsOpened", _opsClass);
        if (servantObject == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsCMTSInterfaceMIOperations operations = (JpsCMTSInterfaceMIOperations)servantObject.servant;
        try {
            return operations.connectionsOpened();
        } finally {
            _servant_postinvoke(servantObject);
        }
    }

    // With isArray false the named class is taken as an array and its component type is returned
    static Class classForName(String className, boolean isArray) {
        try
        {
            // The one-argument `Class.forName` loads through this class's loader, and a `[L...;`
            // descriptor yields an array class.
            Class clazz = Class.forName(className);
            return isArray ? clazz : clazz.getComponentType();
        } catch (ClassNotFoundException e) {
            // Rethrown as an Error with the original exception as its cause, so class
            // initialization fails instead of leaving `_opsClass` unset.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    static {
        // Runs once at class initialization, before any accessor can read `_opsClass`.
        Class operationsClass = jpsCMTSInterfaceMIOperationsClass;
        if (operationsClass == null) {
            // Passing the array descriptor with `false` loads the array class and returns its
            // component type, which is the operations interface.
            operationsClass = _JpsCMTSInterfaceMIStub.classForName("[Lnet.jalnero.smgt.sysman.mi.JpsCMTSInterfaceMIOperations;", false);
            jpsCMTSInterfaceMIOperationsClass = operationsClass;
        }
        _opsClass = operationsClass;
    }

    
    private final void initIds() {
        // This stub's own interface id comes first, then `ManagementInterface`.
        this.ids = new String[]{"IDL:net/jalnero/smgt/sysman/mi/JpsCMTSInterfaceMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"};
    }

    /**
     * `initIds` must run here because `_ids()` returns the field without a null check.
     */
    public _JpsCMTSInterfaceMIStub() {
        this.initIds();
    }
}
