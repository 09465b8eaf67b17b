/*
 * Fetches read-only values of a remote AuthRadiusPeerMI object, one per method, with no arguments
 * sent. Each method except _ids loops while _is_local() is false. On each pass it opens a request
 * under a fixed operation name, invokes it, unmarshals one string or unsigned long from the reply
 * and releases the reply, starting over after a RemarshalException. Once the reference reports
 * itself local, the method instead fetches the servant with _servant_preinvoke, calls the matching
 * AuthRadiusPeerMIOperations method and closes with _servant_postinvoke. The only state is the ids
 * array and _opsClass, which are never changed, so calls need no order.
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
 * Client stub of AuthRadiusPeerMI, as the IDL compiler writes it: each operation is sent as a request of the
 * name AuthRadiusPeerMIPOA dispatches on, or called on the servant directly when it is in the same ORB.
 */
public class _AuthRadiusPeerMIStub extends ObjectImpl implements AuthRadiusPeerMI {

    /**
     * Handed to _servant_preinvoke as the type the colocated servant has to implement; the ORB
     * returns null instead of a servant of another type, which sends the call into the UNKNOWN
     * branch, and it is what makes the later cast to AuthRadiusPeerMIOperations hold.
     */
    public static final Class _opsClass = AuthRadiusPeerMIOperations.class;

    /**
     * Repository ids this reference answers to, most derived interface first and then
     * ManagementInterface, so type checks against either id can match.
     */
    private String[] ids = { "IDL:net/jalnero/smgt/sysman/mi/AuthRadiusPeerMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0" };

    /**
     * Returns the field itself, so every caller sees the same array instance.
     */
    public String[] _ids() {
        return ids;
    }

    /**
     * Reads the authServerAddress attribute: the request name carries the _get_ prefix CORBA uses
     * for attribute reads, and the reply holds one string taken with read_string.
     */
    public String authServerAddress() {
        // The loop exists only for retries; _is_local() is checked again before each attempt, so a
        // reference that became colocated after a RemarshalException leaves the loop and takes the
        // direct-call path.
        while (!_is_local()) {
            // Declared before the try so finally can reach it; it stays null when _request or
            // _invoke throws before a reply stream exists.
            InputStream _is = null;
            try {
                // The flag true marks the request as expecting a response, which the caller needs
                // in order to get the value.
                OutputStream _os = _request("_get_authServerAddress", true);
                _is = _invoke(_os);
                return _is.read_string();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                // A user exception in the reply has no declared Java type here, so only its
                // repository id survives, inside an unchecked RuntimeException; system exceptions
                // thrown by _invoke are not caught and reach the caller as they are.
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                // Runs on return, throw and retry alike, so each reply stream is handed back to
                // the ORB before the method leaves or loops.
                _releaseReply(_is);
            }
        }
        // Reached only after _is_local() returns true; the operation name is the same one the
        // remote path sends.
        ServantObject _so = _servant_preinvoke("_get_authServerAddress", _opsClass);
        if (_so == null) {
            // With no servant object the stub has no other route left, so the call ends in the
            // CORBA UNKNOWN system exception.
            throw new UNKNOWN("local invocations not supported!");
        }
        // The cast holds because _opsClass was given to _servant_preinvoke as the expected type.
        AuthRadiusPeerMIOperations _localServant = (AuthRadiusPeerMIOperations) _so.servant;
        try {
            return _localServant.authServerAddress();
        } finally {
            // Each successful _servant_preinvoke needs this matching call, so it sits in finally
            // and runs even when the servant method throws.
            _servant_postinvoke(_so);
        }
    }

    /**
     * The dropped-packet count comes back as an IDL unsigned long in a signed Java int: a remote
     * 3000000000 arrives as 3000000000 - 4294967296 = -1294967296, and value & 0xFFFFFFFFL
     * restores it.
     */
    public int authClientPacketsDropped() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_authClientPacketsDropped", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_authClientPacketsDropped", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AuthRadiusPeerMIOperations _localServant = (AuthRadiusPeerMIOperations) _so.servant;
        try {
            return _localServant.authClientPacketsDropped();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Read with read_ulong like the counters, so any value from 0 to 2147483647 arrives unchanged
     * and larger ones turn negative.
     */
    public int authClientServerPortNumber() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_authClientServerPortNumber", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_authClientServerPortNumber", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AuthRadiusPeerMIOperations _localServant = (AuthRadiusPeerMIOperations) _so.servant;
        try {
            return _localServant.authClientServerPortNumber();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Nothing is cached on the stub, so each call costs one request when remote, and two calls may
     * return different values.
     */
    public int authClientTimeouts() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_authClientTimeouts", true);
                _is = _invoke(_os);
                // _invoke returns the reply positioned at the return value, so this single read is
                // the whole result.
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_authClientTimeouts", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AuthRadiusPeerMIOperations _localServant = (AuthRadiusPeerMIOperations) _so.servant;
        try {
            return _localServant.authClientTimeouts();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * The value is passed through as the servant reports it; the stub applies no unit conversion
     * or scaling.
     */
    public int authClientRoundTripTime() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_authClientRoundTripTime", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        // The local path looks the servant up anew on every call rather than holding it between
        // calls.
        ServantObject _so = _servant_preinvoke("_get_authClientRoundTripTime", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AuthRadiusPeerMIOperations _localServant = (AuthRadiusPeerMIOperations) _so.servant;
        try {
            return _localServant.authClientRoundTripTime();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Same pattern as authClientTimeouts; only the operation name and the servant method differ,
     * and the two must name the same attribute or remote and local callers would read different
     * values.
     */
    public int authClientBadAuthenticators() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_authClientBadAuthenticators", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_authClientBadAuthenticators", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AuthRadiusPeerMIOperations _localServant = (AuthRadiusPeerMIOperations) _so.servant;
        try {
            return _localServant.authClientBadAuthenticators();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * getClassName goes out without the _get_ prefix because it is an IDL operation rather than an
     * attribute, yet like the attributes it takes no arguments and returns one string.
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
        ServantObject _so = _servant_preinvoke("getClassName", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AuthRadiusPeerMIOperations _localServant = (AuthRadiusPeerMIOperations) _so.servant;
        try {
            return _localServant.getClassName();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * No argument is written between _request and _invoke, so the request body is empty and only
     * the operation name selects the value.
     */
    public int authClientMalformedAccessResponses() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_authClientMalformedAccessResponses", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_authClientMalformedAccessResponses", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AuthRadiusPeerMIOperations _localServant = (AuthRadiusPeerMIOperations) _so.servant;
        try {
            return _localServant.authClientMalformedAccessResponses();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Exceptions thrown by the local servant are not caught on the direct path;
     * _servant_postinvoke still runs, and then they reach the caller unchanged.
     */
    public int authClientAccessRequests() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_authClientAccessRequests", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_authClientAccessRequests", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AuthRadiusPeerMIOperations _localServant = (AuthRadiusPeerMIOperations) _so.servant;
        try {
            return _localServant.authClientAccessRequests();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * The empty RemarshalException handler lets control pass through finally and back to the while
     * test, which starts a new request.
     */
    public int authClientAccessRetransmissions() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_authClientAccessRetransmissions", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_authClientAccessRetransmissions", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AuthRadiusPeerMIOperations _localServant = (AuthRadiusPeerMIOperations) _so.servant;
        try {
            return _localServant.authClientAccessRetransmissions();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Like every getter here, it sends only the name _get_authClientPendingRequests and reads back
     * one unsigned long.
     */
    public int authClientPendingRequests() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_authClientPendingRequests", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_authClientPendingRequests", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AuthRadiusPeerMIOperations _localServant = (AuthRadiusPeerMIOperations) _so.servant;
        try {
            return _localServant.authClientPendingRequests();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * An ApplicationException here yields a RuntimeException whose message is "Unexpected
     * exception " followed by the repository id from getId().
     */
    public int authClientUnknownTypes() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_authClientUnknownTypes", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_authClientUnknownTypes", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AuthRadiusPeerMIOperations _localServant = (AuthRadiusPeerMIOperations) _so.servant;
        try {
            return _localServant.authClientUnknownTypes();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Rejects, accepts and challenges are three separate requests; reading them together takes
     * three round trips, and the values may come from different moments.
     */
    public int authClientAccessRejects() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_authClientAccessRejects", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_authClientAccessRejects", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AuthRadiusPeerMIOperations _localServant = (AuthRadiusPeerMIOperations) _so.servant;
        try {
            return _localServant.authClientAccessRejects();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int authClientAccessAccepts() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_authClientAccessAccepts", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_authClientAccessAccepts", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AuthRadiusPeerMIOperations _localServant = (AuthRadiusPeerMIOperations) _so.servant;
        try {
            return _localServant.authClientAccessAccepts();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Last getter of the stub; its local branch returns the servant's int as is, the same 32 bits
     * the remote read_ulong would deliver, so both paths agree on sign.
     */
    public int authClientAccessChallenges() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_authClientAccessChallenges", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_authClientAccessChallenges", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AuthRadiusPeerMIOperations _localServant = (AuthRadiusPeerMIOperations) _so.servant;
        try {
            return _localServant.authClientAccessChallenges();
        } finally {
            _servant_postinvoke(_so);
        }
    }
}
