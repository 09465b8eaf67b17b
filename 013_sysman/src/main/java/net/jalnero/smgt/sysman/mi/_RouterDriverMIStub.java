/*
 * Gives client code a typed proxy for a remote RouterDriverMI object. Each accessor either
 * marshals a CORBA request and unmarshals the reply, or, when the ORB reports the target as
 * co-located, calls the servant through _servant_preinvoke. Every method has the same shape: a
 * loop that retries the remote path whenever the ORB asks for remarshalling, then a local path
 * bracketed by preinvoke and postinvoke. Getters read one value from the reply, and setters write
 * one argument and read nothing back. The only state in this class is the repository-id list and
 * the operations class used for the local type check.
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
 * Client stub of RouterDriverMI, as the IDL compiler writes it: each operation is sent as a request of the
 * name RouterDriverMIPOA dispatches on, or called on the servant directly when it is in the same ORB.
 */
public class _RouterDriverMIStub extends ObjectImpl implements RouterDriverMI {

    /**
     * Passed to _servant_preinvoke as the expected servant type. Every local path then casts
     * _so.servant to RouterDriverMIOperations, so this class and those casts must name the same
     * interface.
     */
    public static final Class _opsClass = RouterDriverMIOperations.class;

    /**
     * Repository ids for this reference, with the most derived interface first.
     * ManagementInterface is listed as well, so code that consults _ids sees the reference as
     * either type.
     */
    private String[] ids = { "IDL:net/jalnero/smgt/sysman/mi/RouterDriverMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0" };

    /**
     * Returns the field's own array rather than a copy, so its contents and order are exactly what
     * the ORB gets on every call.
     */
    public String[] _ids() {
        return ids;
    }

    /**
     * The loop body runs only while the reference is remote. A normal reply returns from inside
     * the loop, so leaving it means _is_local() has become true, possibly after one or more
     * retries.
     */
    public int numberJobsAdded() {
        while (!_is_local()) {
            InputStream _is = null;
            // A RemarshalException from _request or _invoke falls into the empty catch below.
            // Control then goes back to the loop test and a fresh request is built; this is how
            // the ORB tells the stub to resend.
            try {
                // Passing true means a reply is expected, so _invoke waits for the server's
                // answer. A CORBA system exception raised there reaches the caller unchanged,
                // since only the two exception types below are caught.
                OutputStream _os = _request("_get_numberJobsAdded", true);
                _is = _invoke(_os);
                // The unsigned 32-bit value is read into a Java int. For example, 3000000000 on
                // the wire becomes -1294967296 here, and callers needing the unsigned value must
                // widen it themselves.
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                // No user exceptions are declared for this attribute, so any ApplicationException
                // is reported only by its repository id and the rest of the reply body is not
                // read. The finally block still releases the stream.
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                // Runs on every exit from the try: a return, a retry or a throw. _is is still null
                // here when _request or _invoke itself failed.
                _releaseReply(_is);
            }
        }
        // Reached only for a co-located target. It uses the same operation name as the remote
        // path, so the ORB sees both routes as the same operation.
        ServantObject _so = _servant_preinvoke("_get_numberJobsAdded", _opsClass);
        // A null ServantObject means the ORB gave no direct access to a servant of _opsClass. The
        // stub does not fall back to a remote request in that case; it fails with UNKNOWN.
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        // This cast assumes the servant implements the operations interface. That holds when the
        // ORB has checked it against _opsClass in preinvoke.
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        // postinvoke sits in the finally block, so each successful preinvoke is paired with
        // exactly one postinvoke even when the servant throws. A servant exception reaches the
        // caller as it is, not wrapped.
        try {
            return _localServant.numberJobsAdded();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Getter half of the shutdown attribute; the shutdown(int) overload further down writes it.
     * Both routes return the int the servant holds, whether decoded from the reply or returned
     * directly.
     */
    public int shutdown() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // The _get_ prefix is what separates this request from the _set_shutdown request
                // sent by the overload that takes an argument.
                OutputStream _os = _request("_get_shutdown", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        // The local route needs the same name as the remote route above; a different name would
        // not match _get_shutdown.
        ServantObject _so = _servant_preinvoke("_get_shutdown", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            return _localServant.shutdown();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Same pattern as numberJobsAdded. Each call builds its own request and reply streams, so
     * concurrent callers share nothing in this class except ids and _opsClass.
     */
    public int upTime() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_upTime", true);
                _is = _invoke(_os);
                // Nothing is cached: every remote call to this getter makes a full round trip and
                // decodes one ulong.
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_upTime", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            return _localServant.upTime();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Only a getter exists for this attribute in this stub, so it can be read but not assigned
     * through this reference.
     */
    public int chgNotificationHandleTime() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_chgNotificationHandleTime", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_chgNotificationHandleTime", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            return _localServant.chgNotificationHandleTime();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * A failed remote call never yields a default such as 0; the caller gets either the decoded
     * value or an exception.
     */
    public int numberDelNotificationRecv() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberDelNotificationRecv", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberDelNotificationRecv", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            return _localServant.numberDelNotificationRecv();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Setter for useFailOverIpPort. The argument is written into the request body after _request
     * and before _invoke; writing it later would send a request without the value. Although the
     * method returns void, a reply is still expected, so it returns only after the server has
     * handled the call or raised an exception.
     */
    public void useFailOverIpPort(int toset) {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_set_useFailOverIpPort", true);
                // The int's 32 bits are sent as an unsigned long, so -1 goes on the wire as
                // 4294967295; a Java reader decoding it as ulong gets -1 back.
                _os.write_ulong(toset);
                _is = _invoke(_os);
                // The reply has no body to read. It is still taken from _invoke so that the
                // finally block can release it.
                return;
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_set_useFailOverIpPort", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            // No marshalling happens on this route; the servant receives the caller's int
            // directly.
            _localServant.useFailOverIpPort(toset);
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Like every int getter here, values above 2147483647 arrive negative on the remote route; for
     * example 2147483648 reads as -2147483648.
     */
    public int numberChgNotificationRecv() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberChgNotificationRecv", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberChgNotificationRecv", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            return _localServant.numberChgNotificationRecv();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * If the ORB keeps asking for remarshalling, the loop keeps rebuilding the request, and it
     * checks _is_local() again before each attempt.
     */
    public int jobQueueTime() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_jobQueueTime", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_jobQueueTime", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            return _localServant.jobQueueTime();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * An ApplicationException is turned into an unchecked RuntimeException, so callers of this
     * getter face no checked exceptions.
     */
    public int delNotificationHandleTime() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_delNotificationHandleTime", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_delNotificationHandleTime", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            return _localServant.delNotificationHandleTime();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Getter paired with useFailOverIpPort(int) above. On the wire the two overloads differ only
     * by their _get_ and _set_ prefixes.
     */
    public int useFailOverIpPort() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_useFailOverIpPort", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_useFailOverIpPort", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            return _localServant.useFailOverIpPort();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Writes the shutdown attribute. Whatever the servant does with the value happens inside
     * _invoke or the direct call, before this method returns.
     */
    public void shutdown(int toset) {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_set_shutdown", true);
                // The value is marshalled before _invoke, the same as in the other setters; a
                // retry after remarshalling writes it again into a new request.
                _os.write_ulong(toset);
                _is = _invoke(_os);
                return;
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_set_shutdown", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            _localServant.shutdown(toset);
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Read-only through this stub, and its result follows the same ulong-to-int mapping as the
     * other counters.
     */
    public int numberMsgErrors() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberMsgErrors", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberMsgErrors", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            return _localServant.numberMsgErrors();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * String attribute. On the remote route read_string builds a new String from the reply; on the
     * local route the servant's own reference is returned, null included.
     */
    public String clientId() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_clientId", true);
                _is = _invoke(_os);
                return _is.read_string();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_clientId", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            return _localServant.clientId();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Getter half of failOverIP, read as a string from the reply; failOverIP(String) below writes
     * it.
     */
    public String failOverIP() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_failOverIP", true);
                _is = _invoke(_os);
                return _is.read_string();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_failOverIP", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            return _localServant.failOverIP();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Another read-only ulong getter. If the reference is neither reachable nor local, the error
     * surfaces as a CORBA system exception from _invoke or UNKNOWN from the local route.
     */
    public int numberMsgTimeouts() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberMsgTimeouts", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberMsgTimeouts", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            return _localServant.numberMsgTimeouts();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Setter for failOverIP. The text is marshalled into the request on the remote route and
     * passed as the same String reference on the local one.
     */
    public void failOverIP(String toset) {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_set_failOverIP", true);
                // The argument is written before _invoke, just as the ulong setters write theirs;
                // _request alone sends nothing.
                _os.write_string(toset);
                _is = _invoke(_os);
                return;
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_set_failOverIP", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            _localServant.failOverIP(toset);
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Follows the numberJobsAdded pattern exactly: the remote route decodes one ulong, the local
     * route calls the servant getter.
     */
    public int numberAddNotificationRecv() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberAddNotificationRecv", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberAddNotificationRecv", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            return _localServant.numberAddNotificationRecv();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Read-only here. A negative result can only come from the unsigned mapping or from the
     * servant itself.
     */
    public int addNotificationHandleTime() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_addNotificationHandleTime", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_addNotificationHandleTime", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            return _localServant.addNotificationHandleTime();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * A ManagementInterface reference narrowed to this stub can call this getter, because both
     * repository ids are listed in ids.
     */
    public int numberUserSessionsRemoved() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberUserSessionsRemoved", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberUserSessionsRemoved", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            return _localServant.numberUserSessionsRemoved();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Same structure as numberJobsAdded; only the request name and the servant method differ.
     */
    public int numberJobsRemoved() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberJobsRemoved", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberJobsRemoved", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            return _localServant.numberJobsRemoved();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * An ordinary operation rather than an attribute, so its request name has no _get_ prefix. The
     * name must match, character for character, the one the receiving side dispatches on.
     */
    public String getClassName() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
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
        // The local route uses the plain operation name as well, so it stays consistent with the
        // remote route above.
        ServantObject _so = _servant_preinvoke("getClassName", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            return _localServant.getClassName();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Setter for failOverPort, written as a ulong. For example, port 8080 goes on the wire
     * unchanged, and any int value is accepted without a range check in this stub.
     */
    public void failOverPort(int toset) {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_set_failOverPort", true);
                _os.write_ulong(toset);
                _is = _invoke(_os);
                return;
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_set_failOverPort", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            _localServant.failOverPort(toset);
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Read-only ulong getter. Any validation or bounds on the value belong to the servant, not to
     * this stub.
     */
    public int numberManagedInterfaces() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberManagedInterfaces", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberManagedInterfaces", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            return _localServant.numberManagedInterfaces();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Getter paired with failOverPort(int). A value written through the setter is read back
     * through the _get_failOverPort request name.
     */
    public int failOverPort() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_failOverPort", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_failOverPort", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            return _localServant.failOverPort();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Same shape as the other counters: one ulong per reply, no caching, and retries only on
     * remarshal requests.
     */
    public int numberUserSessionsEstablished() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberUserSessionsEstablished", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberUserSessionsEstablished", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            return _localServant.numberUserSessionsEstablished();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Remote errors other than remarshalling are not retried; only a RemarshalException sends
     * control back to the loop.
     */
    public int msgHandleTime() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_msgHandleTime", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_msgHandleTime", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            return _localServant.msgHandleTime();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Uses the common int getter pattern with its own _get_ request name.
     */
    public int numberMsgSent() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberMsgSent", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberMsgSent", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            return _localServant.numberMsgSent();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * As in every method here, postinvoke runs after a successful preinvoke even if jobQueueAge
     * throws on the servant.
     */
    public int jobQueueAge() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_jobQueueAge", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_jobQueueAge", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            return _localServant.jobQueueAge();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Last accessor. The int is whatever the servant reports, with no mapping to named constants.
     * A new attribute needs a method of this same shape with matching _get_ and local names.
     */
    public int driverType() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_driverType", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_driverType", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        RouterDriverMIOperations _localServant = (RouterDriverMIOperations) _so.servant;
        try {
            return _localServant.driverType();
        } finally {
            _servant_postinvoke(_so);
        }
    }
}
