/*
 * Client proxy for PolicyDecisionPointMI, built to the same pattern as the other management stubs.
 * The four counters and getClassName each make one remote round trip, retrying the whole request
 * whenever the ORB asks for remarshalling. When the reference is local, they instead borrow the
 * servant from the ORB and cast it to PolicyDecisionPointMIOperations. Class loading happens once,
 * when the class initializes. The id list is built per instance in the constructor.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

public class _PolicyDecisionPointMIStub
        extends ObjectImpl
        implements PolicyDecisionPointMI {

    /**
     * The class name is an array descriptor, and loadClass strips it down to the element type, so
     * this field holds the PolicyDecisionPointMIOperations interface. That type is what
     * _servant_preinvoke is asked to match.
     */
    public final static Class _opsClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.PolicyDecisionPointMIOperations;", false);
    /**
     * Stays null until initIds runs from the constructor.
     */
    private String[] ids;

    /**
     * Callers get the live array; writing into it alters this stub's reported ids.
     */
    public String[] _ids() {
        return ids;
    }

    public int numberDefaultDecisions() {
        // remote call, retried after a remarshal request
        while (!_is_local()) {
            // Attribute reads travel as _get_ plus the attribute name; the local path must use the
            // same string when it calls _servant_preinvoke.
            String method = "_get_numberDefaultDecisions";
            OutputStream _os;
            InputStream _is = null;
            try {
                _os = _request(method, true);
                // no parameters
                _is = _invoke(_os);
                // An unsigned 32-bit value in a Java int: counts of 2147483648 or more come back
                // negative, for example 2147483648 as -2147483648.
                int _result = _is.read_ulong();
                return (_result);
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                // Only the id of the application exception survives; its body stream is not read,
                // so any data it carries is lost.
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                // Releases the reply stream whether the call returned, looped for remarshalling,
                // or threw.
                _releaseReply(_is);
            }
        }
        ServantObject _so
                = _servant_preinvoke("_get_numberDefaultDecisions", _opsClass);
        // Local calls need a servant from the ORB; without one the caller gets a CORBA system
        // exception rather than a null result.
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        PolicyDecisionPointMIOperations _localServant = (PolicyDecisionPointMIOperations) _so.servant;
        int _result;
        try {
            _result = _localServant.numberDefaultDecisions();
        } finally {
            // Must pair with the preinvoke above on every path, which the finally block ensures
            // even if the servant throws.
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
        PolicyDecisionPointMIOperations _localServant = (PolicyDecisionPointMIOperations) _so.servant;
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
            // Sent under its bare name because getClassName is an IDL operation, not an attribute.
            String method = "getClassName";
            OutputStream _os;
            InputStream _is = null;
            try {
                _os = _request(method, true);
                // no parameters
                _is = _invoke(_os);
                // Strings need no sign handling, unlike the ulong counters in this class.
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
        PolicyDecisionPointMIOperations _localServant = (PolicyDecisionPointMIOperations) _so.servant;
        String _result;
        try {
            _result = _localServant.getClassName();
        } finally {
            _servant_postinvoke(_so);
        }
        return _result;
    }

    public int numberErrors() {
        while (!_is_local()) {
            String method = "_get_numberErrors";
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
                = _servant_preinvoke("_get_numberErrors", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        PolicyDecisionPointMIOperations _localServant = (PolicyDecisionPointMIOperations) _so.servant;
        int _result;
        try {
            _result = _localServant.numberErrors();
        } finally {
            _servant_postinvoke(_so);
        }
        return _result;
    }

    public int numberServiceDecisions() {
        while (!_is_local()) {
            String method = "_get_numberServiceDecisions";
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
                = _servant_preinvoke("_get_numberServiceDecisions", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        PolicyDecisionPointMIOperations _localServant = (PolicyDecisionPointMIOperations) _so.servant;
        int _result;
        try {
            _result = _localServant.numberServiceDecisions();
        } finally {
            _servant_postinvoke(_so);
        }
        return _result;
    }

    static Class loadClass(String className, boolean keepArray) {
        try {
            // Loading by array name also loads the element class. If keepArray were true, the
            // caller would receive the array class rather than the interface.
            Class res = Class.forName(className);
            if (!keepArray) {
                res = res.getComponentType();
            }
            return res;
        } catch (ClassNotFoundException e) {
            // NoClassDefFoundError is unchecked, so the static field initializer can call this
            // method without a try block; the cause keeps the original lookup failure.
            Error err = new NoClassDefFoundError();
            err.initCause(e);
            throw err;
        }
    }

    private final void initIds() {
        // Order matters to callers that read the first entry as the most specific type; the shared
        // ManagementInterface base comes second.
        ids = new String[]{"IDL:net/jalnero/smgt/sysman/mi/PolicyDecisionPointMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"};
    }

    /**
     * Sets up only the ids; the object reference itself comes from the delegate the ORB attaches
     * later.
     */
    public _PolicyDecisionPointMIStub() {
        initIds();
    }
}
