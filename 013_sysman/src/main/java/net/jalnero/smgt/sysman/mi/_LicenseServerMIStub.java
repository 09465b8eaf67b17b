/*
 * Client-side CORBA stub for a remote license-server object, exposing its counters and properties
 * as int or string getters. Each getter takes one of two paths: while the object reference is not
 * local, it sends a request named after the attribute or operation, reads the reply and releases
 * it; once the reference is local, it asks the ORB for the in-process servant and calls it
 * directly through the operations interface held in _opsClass. The constructor must fill ids
 * before the ORB queries the stub's type list.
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
 * The stub holds no per-call state of its own: the request, reply and servant handles live only
 * inside each method, and everything else is managed by ObjectImpl's delegate.
 */
public class _LicenseServerMIStub extends ObjectImpl implements LicenseServerMI {

    /**
     * Resolves the LicenseServerMIOperations interface once, at class initialization, by loading
     * its array type and taking the component type. If the interface cannot be found, class
     * initialization fails and the stub cannot be used at all.
     */
    public static final Class _opsClass = _LicenseServerMIStub.loadClass("[Lnet.jalnero.smgt.sysman.mi.LicenseServerMIOperations;", false);

    /**
     * Repository ids this stub answers for; stays null until the constructor calls initIds.
     */
    private String[] ids = null;

    /**
     * Returns the field's array itself, not a copy, with the most derived interface id first.
     */
    public String[] _ids() {
        return ids;
    }

    /**
     * Reads the usedLicenses attribute; requests(), availableLicenses(), rejectedRequests(), id(),
     * upTime() and type() below work the same way and differ only in the request name and the
     * servant method called.
     */
    public int usedLicenses() {
        // Looping rather than testing once lets a RemarshalException retry the call: the empty
        // catch falls through to this test again, so the retry is local if the reference has
        // become local in the meantime.
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // Standard non-local invocation:
                OutputStream _os = _request("_get_usedLicenses", true);
                // The true flag passed to _request asks for a reply; _invoke sends the request and
                // blocks until that reply arrives.
                _is = _invoke(_os);
                // The IDL unsigned long is read into a signed Java int, so values above 2147483647
                // come back negative; for example 4294967295 arrives as -1.
                return _is.read_ulong();
            }
            catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                // The attribute declares no user exceptions, so any ApplicationException is
                // unexpected and is rethrown with only its repository id in the message.
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                // Runs on return, on retry and on throw alike; _is is still null when _request or
                // _invoke failed, and the release must accept that.
                _releaseReply(_is);
            }
        }

        // Local path: the ORB hands over the servant for this operation, provided it implements
        // the operations interface in _opsClass.
        ServantObject _so = _servant_preinvoke("_get_usedLicenses", _opsClass);
        // A null ServantObject means no usable local servant exists, so the call fails with a
        // CORBA UNKNOWN system exception instead of trying the remote path again.
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        LicenseServerMIOperations _localServant =
                (LicenseServerMIOperations) _so.servant;
        int _result;
        try {
            _result = _localServant.usedLicenses();
        } finally {
            // Postinvoke sits in finally so the ORB is told the local call has ended even when the
            // servant throws.
            _servant_postinvoke(_so);
        }
        return _result;
    }

    /**
     * Same pattern as usedLicenses, reading the requests attribute through _get_requests.
     */
    public int requests() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // Standard non-local invocation:
                OutputStream _os = _request("_get_requests", true);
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

        ServantObject _so = _servant_preinvoke("_get_requests", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        LicenseServerMIOperations _localServant =
                (LicenseServerMIOperations) _so.servant;
        int _result;
        try {
            _result = _localServant.requests();
        } finally {
            _servant_postinvoke(_so);
        }
        return _result;
    }

    /**
     * Same pattern, reading availableLicenses.
     */
    public int availableLicenses() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // Standard non-local invocation:
                OutputStream _os = _request("_get_availableLicenses", true);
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

        ServantObject _so = _servant_preinvoke("_get_availableLicenses", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        LicenseServerMIOperations _localServant =
                (LicenseServerMIOperations) _so.servant;
        int _result;
        try {
            _result = _localServant.availableLicenses();
        } finally {
            _servant_postinvoke(_so);
        }
        return _result;
    }

    /**
     * Same pattern, reading rejectedRequests.
     */
    public int rejectedRequests() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // Standard non-local invocation:
                OutputStream _os = _request("_get_rejectedRequests", true);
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

        ServantObject _so = _servant_preinvoke("_get_rejectedRequests", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        LicenseServerMIOperations _localServant =
                (LicenseServerMIOperations) _so.servant;
        int _result;
        try {
            _result = _localServant.rejectedRequests();
        } finally {
            _servant_postinvoke(_so);
        }
        return _result;
    }

    /**
     * Same pattern, reading the id attribute; note that the request name _get_id is unrelated to
     * the _id local holding an exception's repository id.
     */
    public int id() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // Standard non-local invocation:
                OutputStream _os = _request("_get_id", true);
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

        ServantObject _so = _servant_preinvoke("_get_id", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        LicenseServerMIOperations _localServant =
                (LicenseServerMIOperations) _so.servant;
        int _result;
        try {
            _result = _localServant.id();
        } finally {
            _servant_postinvoke(_so);
        }
        return _result;
    }

    /**
     * Same pattern, reading upTime as an unsigned long with the same sign caveat as usedLicenses.
     */
    public int upTime() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // Standard non-local invocation:
                OutputStream _os = _request("_get_upTime", true);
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

        ServantObject _so = _servant_preinvoke("_get_upTime", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        LicenseServerMIOperations _localServant =
                (LicenseServerMIOperations) _so.servant;
        int _result;
        try {
            _result = _localServant.upTime();
        } finally {
            _servant_postinvoke(_so);
        }
        return _result;
    }

    /**
     * getClassName is an operation rather than an attribute, so the request is named without the
     * _get_ prefix, and the reply is read as a string.
     */
    public String getClassName() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // Standard non-local invocation:
                OutputStream _os = _request("getClassName", true);
                _is = _invoke(_os);
                final String _result = _is.read_string();
                return _result;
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
        LicenseServerMIOperations _localServant =
                (LicenseServerMIOperations) _so.servant;
        final String _result;
        try {
            _result = _localServant.getClassName();
        } finally {
            _servant_postinvoke(_so);
        }
        return _result;
    }

    /**
     * Same pattern, reading the type attribute.
     */
    public int type() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // Standard non-local invocation:
                OutputStream _os = _request("_get_type", true);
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

        ServantObject _so = _servant_preinvoke("_get_type", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        LicenseServerMIOperations _localServant =
                (LicenseServerMIOperations) _so.servant;
        int _result;
        try {
            _result = _localServant.type();
        } finally {
            _servant_postinvoke(_so);
        }
        return _result;
    }
    /**
     * Loads a class by name; with isClass false the name must denote an array type, and its
     * element type is returned.
     */
    static Class loadClass(String className, boolean isClass) {
        try {
            Class c = Class.forName(className);
            // For "[Lpkg.X;" this step turns the array class into pkg.X.
            if (!isClass)
                c = c.getComponentType();
            return c;
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException becomes an unchecked NoClassDefFoundError that
            // keeps the original as its cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Lists LicenseServerMI first and then ManagementInterface, the type it extends, so the stub
     * can stand in for either.
     */
    private final void initIds() {
        ids = new String[] {
                "IDL:net/jalnero/smgt/sysman/mi/LicenseServerMI:1.0",
                "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"};
    }
    /** Default constructor */
    public _LicenseServerMIStub() {
        // Must run before the ORB asks for _ids, which would otherwise be null.
        initIds();
    }
}
