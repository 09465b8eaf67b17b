/*
 * Client-side CORBA stub that reads values of a remote object: three strings, one 64-bit value and
 * eleven 32-bit unsigned values. Every accessor uses the same two-branch pattern. While
 * `_is_local()` is false, it builds a two-way request under the IDL name, invokes it, decodes one
 * value and releases the reply, and it retries after a `RemarshalException`. Once the object is
 * co-located, it borrows the servant through `_servant_preinvoke`, which checks the servant
 * against the operations class resolved in the static initializer, and calls it directly. An ORB
 * delegate must be attached through `_set_delegate` before any accessor runs, because every
 * `ObjectImpl` call used here goes through that delegate.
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
 * Implements `JpsCMTSCopsMI` by forwarding each accessor to the referenced object. No values are
 * cached, so each call is a fresh round trip or a fresh servant call.
 */
public class _JpsCMTSCopsMIStub
        extends ObjectImpl
        implements JpsCMTSCopsMI {
    /**
     * Operations interface type passed to `_servant_preinvoke`, so the ORB only hands back a
     * servant that the casts in the local branches can accept. It is assigned exactly once, in the
     * static initializer.
     */
    public static final Class _opsClass;
    /**
     * Repository ids returned by `_ids()`. The field is null until `initIds` runs from the
     * constructor.
     */
    private String[] ids;
    /**
     * Static holder for the resolved operations class. The static initializer fills it when it is
     * null and copies it into `_opsClass`.
     */
    static Class jpsCMTSCopsMIOperationsClass;

    /**
     * Returns the stored array itself, so the ids reported for this object are exactly those
     * written in `initIds`.
     */
    public String[] _ids() {
        return ids;
    }

    /**
     * Reads the string attribute `cmtsAddress`. The remote branch requests `_get_cmtsAddress`,
     * invokes it and reads one string from the reply. Every accessor below repeats this shape,
     * changing only the operation name and the read call.
     */
    public String cmtsAddress() {
        // A loop rather than an if. A `RemarshalException` lands in the empty catch, then the
        // condition is tested again. The request is then rebuilt and resent, or control moves to
        // the local branch if the object has become co-located in the meantime.
        while (!_is_local()) {
            InputStream inputStream = null;
            try {
                // The `true` flag makes this a two-way request, so `_invoke` waits for and returns
                // the reply stream.
                OutputStream outputStream = this._request("_get_cmtsAddress", true);
                inputStream = _invoke(outputStream);
                return inputStream.read_string();
            } catch (RemarshalException remarshalException) {
            } catch (ApplicationException applicationException) {
                // The accessor declares no user exceptions, so a server-raised one is rethrown
                // unchecked, carrying only its repository id.
                String id = applicationException.getId();
                throw new RuntimeException("Unexpected exception " + id);
            } finally {
                // Runs on return, on retry and on failure. The stream is still null if `_request`
                // or `_invoke` threw; after a successful read, the value has already been taken
                // before the reply is released.
                this._releaseReply(inputStream);
            }
        }
        // Local branch: asks the ORB for the co-located servant, typed against `_opsClass`.
        ServantObject servantObject = _servant_preinvoke("_get_cmtsAddress", _opsClass);
        // A null result means no servant of the expected type is available in-process, and the
        // stub reports that as a CORBA `UNKNOWN` system exception.
        if (servantObject == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        // The cast relies on the type check the ORB made against `_opsClass` in
        // `_servant_preinvoke`.
        JpsCMTSCopsMIOperations operations = (JpsCMTSCopsMIOperations) servantObject.servant;
        try {
            return operations.cmtsAddress();
        } finally {
            // Every successful `_servant_preinvoke` must be matched by `_servant_postinvoke`, even
            // when the servant throws, hence the `finally`.
            _servant_postinvoke(servantObject);
        }
    }

    /**
     * `read_ulong` maps an IDL unsigned long onto a Java int with the same 32 bits, so values from
     * 2147483648 upward read as negative. For example, 4294967295 comes back as -1.
     */
    public int upTime() {
        while (!_is_local()) {
            InputStream inputStream = null;
            try {
                OutputStream outputStream = this._request("_get_upTime", true);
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
        ServantObject servantObject = _servant_preinvoke("_get_upTime", _opsClass);
        if (servantObject == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsCMTSCopsMIOperations operations = (JpsCMTSCopsMIOperations) servantObject.servant;
        try {
            return operations.upTime();
        } finally {
            _servant_postinvoke(servantObject);
        }
    }

    /**
     * Attribute `sscsReceived` through the same pattern, with the same unsigned-to-int mapping.
     */
    public int sscsReceived() {
        while (!_is_local()) {
            InputStream inputStream = null;
            try {
                OutputStream outputStream = this._request("_get_sscsReceived", true);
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
        ServantObject servantObject = _servant_preinvoke("_get_sscsReceived", _opsClass);
        if (servantObject == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsCMTSCopsMIOperations operations = (JpsCMTSCopsMIOperations) servantObject.servant;
        try {
            return operations.sscsReceived();
        } finally {
            _servant_postinvoke(servantObject);
        }
    }

    /**
     * The server dispatches on the request string, `_get_` plus the attribute name, so renaming
     * this Java method alone does not change what is asked for remotely.
     */
    public int msgRcptDecsSent() {
        while (!_is_local()) {
            InputStream inputStream = null;
            try {
                OutputStream outputStream = this._request("_get_msgRcptDecsSent", true);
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
        ServantObject servantObject = _servant_preinvoke("_get_msgRcptDecsSent", _opsClass);
        if (servantObject == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsCMTSCopsMIOperations operations = (JpsCMTSCopsMIOperations) servantObject.servant;
        try {
            return operations.msgRcptDecsSent();
        } finally {
            _servant_postinvoke(servantObject);
        }
    }

    /**
     * Attribute `rptsReceived`, a 32-bit unsigned value read into an int.
     */
    public int rptsReceived() {
        while (!_is_local()) {
            InputStream inputStream = null;
            try {
                OutputStream outputStream = this._request("_get_rptsReceived", true);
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
        ServantObject servantObject = _servant_preinvoke("_get_rptsReceived", _opsClass);
        if (servantObject == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsCMTSCopsMIOperations operations = (JpsCMTSCopsMIOperations) servantObject.servant;
        try {
            return operations.rptsReceived();
        } finally {
            _servant_postinvoke(servantObject);
        }
    }

    /**
     * The only 64-bit accessor here. `read_longlong` reads a signed IDL long long straight into a
     * Java long, so no sign reinterpretation applies.
     */
    public long cmtsDecRptTime() {
        while (!_is_local()) {
            InputStream inputStream = null;
            try {
                OutputStream outputStream = this._request("_get_cmtsDecRptTime", true);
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
        ServantObject servantObject = _servant_preinvoke("_get_cmtsDecRptTime", _opsClass);
        if (servantObject == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsCMTSCopsMIOperations operations = (JpsCMTSCopsMIOperations) servantObject.servant;
        try {
            return operations.cmtsDecRptTime();
        } finally {
            _servant_postinvoke(servantObject);
        }
    }

    /**
     * String attribute `copsVersion`, decoded with `read_string` just like `cmtsAddress`.
     */
    public String copsVersion() {
        while (!_is_local()) {
            InputStream inputStream = null;
            try {
                OutputStream outputStream = this._request("_get_copsVersion", true);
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
        ServantObject servantObject = _servant_preinvoke("_get_copsVersion", _opsClass);
        if (servantObject == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsCMTSCopsMIOperations operations = (JpsCMTSCopsMIOperations) servantObject.servant;
        try {
            return operations.copsVersion();
        } finally {
            _servant_postinvoke(servantObject);
        }
    }

    /**
     * `getClassName` is an IDL operation, not an attribute. Its request name has no `_get_`
     * prefix, and the same bare name must be used in `_request` and in `_servant_preinvoke`.
     */
    public String getClassName() {
        while (!_is_local()) {
            InputStream inputStream = null;
            try {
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
        JpsCMTSCopsMIOperations operations = (JpsCMTSCopsMIOperations) servantObject.servant;
        try {
            return operations.getClassName();
        } finally {
            _servant_postinvoke(servantObject);
        }
    }

    /**
     * Attribute `rptsDiscarded`, a 32-bit unsigned value read into an int.
     */
    public int rptsDiscarded() {
        while (!_is_local()) {
            InputStream inputStream = null;
            try {
                OutputStream outputStream = this._request("_get_rptsDiscarded", true);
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
        ServantObject servantObject = _servant_preinvoke("_get_rptsDiscarded", _opsClass);
        if (servantObject == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsCMTSCopsMIOperations operations = (JpsCMTSCopsMIOperations) servantObject.servant;
        try {
            return operations.rptsDiscarded();
        } finally {
            _servant_postinvoke(servantObject);
        }
    }

    /**
     * Attribute `timedoutDecs`, same pattern and same unsigned-to-int mapping.
     */
    public int timedoutDecs() {
        while (!_is_local()) {
            InputStream inputStream = null;
            try {
                OutputStream outputStream = this._request("_get_timedoutDecs", true);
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
        ServantObject servantObject = _servant_preinvoke("_get_timedoutDecs", _opsClass);
        if (servantObject == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsCMTSCopsMIOperations operations = (JpsCMTSCopsMIOperations) servantObject.servant;
        try {
            return operations.timedoutDecs();
        } finally {
            _servant_postinvoke(servantObject);
        }
    }

    /**
     * Attribute `ssqsSent`, a 32-bit unsigned value read into an int.
     */
    public int ssqsSent() {
        while (!_is_local()) {
            InputStream inputStream = null;
            try {
                OutputStream outputStream = this._request("_get_ssqsSent", true);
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
        ServantObject servantObject = _servant_preinvoke("_get_ssqsSent", _opsClass);
        if (servantObject == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsCMTSCopsMIOperations operations = (JpsCMTSCopsMIOperations) servantObject.servant;
        try {
            return operations.ssqsSent();
        } finally {
            _servant_postinvoke(servantObject);
        }
    }

    /**
     * Attribute `invalidRptsReceived`. Like every remote read here, a server user exception
     * surfaces as a `RuntimeException` naming its id.
     */
    public int invalidRptsReceived() {
        while (!_is_local()) {
            InputStream inputStream = null;
            try {
                OutputStream outputStream = this._request("_get_invalidRptsReceived", true);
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
        ServantObject servantObject = _servant_preinvoke("_get_invalidRptsReceived", _opsClass);
        if (servantObject == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsCMTSCopsMIOperations operations = (JpsCMTSCopsMIOperations) servantObject.servant;
        try {
            return operations.invalidRptsReceived();
        } finally {
            _servant_postinvoke(servantObject);
        }
    }

    /**
     * Attribute `decsSent`, a 32-bit unsigned value read into an int.
     */
    public int decsSent() {
        while (!_is_local()) {
            InputStream inputStream = null;
            try {
                OutputStream outputStream = this._request("_get_decsSent", true);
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
        ServantObject servantObject = _servant_preinvoke("_get_decsSent", _opsClass);
        if (servantObject == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsCMTSCopsMIOperations operations = (JpsCMTSCopsMIOperations) servantObject.servant;
        try {
            return operations.decsSent();
        } finally {
            _servant_postinvoke(servantObject);
        }
    }

    /**
     * Attribute `decRptTrans`, a 32-bit unsigned value read into an int.
     */
    public int decRptTrans() {
        while (!_is_local()) {
            InputStream inputStream = null;
            try {
                OutputStream outputStream = this._request("_get_decRptTrans", true);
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
        ServantObject servantObject = _servant_preinvoke("_get_decRptTrans", _opsClass);
        if (servantObject == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsCMTSCopsMIOperations operations = (JpsCMTSCopsMIOperations) servantObject.servant;
        try {
            return operations.decRptTrans();
        } finally {
            _servant_postinvoke(servantObject);
        }
    }

    /**
     * `cmtsPort` also travels as an unsigned long. Any value below 2147483648 keeps its sign and
     * magnitude in the returned int.
     */
    public int cmtsPort() {
        while (!_is_local()) {
            InputStream inputStream = null;
            try {
                OutputStream outputStream = this._request("_get_cmtsPort", true);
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
        ServantObject servantObject = _servant_preinvoke("_get_cmtsPort", _opsClass);
        if (servantObject == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsCMTSCopsMIOperations operations = (JpsCMTSCopsMIOperations) servantObject.servant;
        try {
            return operations.cmtsPort();
        } finally {
            _servant_postinvoke(servantObject);
        }
    }

    // With isArray false the named class is taken as an array and its component type is returned
    static Class classForName(String className, boolean isArray) {
        try {
            // `Class.forName` with one argument loads and initializes the class through this
            // class's loader. A `[L...;` descriptor yields the array class.
            Class clazz = Class.forName(className);
            // For a name that is not an array and `isArray` false, `getComponentType` gives null.
            return isArray ? clazz : clazz.getComponentType();
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as an Error with the original exception as its cause, so
            // class initialization fails rather than leaving `_opsClass` unset.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static {
        // Runs once at class initialization, before any accessor can read `_opsClass`.
        Class operationsClass = jpsCMTSCopsMIOperationsClass;
        if (operationsClass == null) {
            // The string is the array descriptor of the operations interface. With `false`,
            // `classForName` loads that array class and returns its component type, which is the
            // interface class itself.
            operationsClass = _JpsCMTSCopsMIStub.classForName("[Lnet.jalnero.smgt.sysman.mi.JpsCMTSCopsMIOperations;", false);
            jpsCMTSCopsMIOperationsClass = operationsClass;
        }
        _opsClass = operationsClass;
    }

    /**
     * Ids are kept in a fixed order: this stub's own interface first, then `ManagementInterface`.
     */
    private final void initIds() {
        this.ids = new String[]{"IDL:net/jalnero/smgt/sysman/mi/JpsCMTSCopsMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"};
    }

    /**
     * `initIds` must run here because `_ids()` returns the field unchecked. The constructor does
     * not attach a delegate.
     */
    public _JpsCMTSCopsMIStub() {
        this.initIds();
    }
}
