/*
 * Client-side CORBA stub that implements AcpVirtualRouterMI by sending each getter either to a
 * remote object through the ORB or to a servant in the same process. Each interface getter first
 * loops while _is_local() is false. On each pass it marshals a request named after the IDL
 * attribute (with the "_get_" prefix) or the operation, invokes it, and reads back one unsigned
 * long or string; a RemarshalException sends it round the loop again. When the object is local,
 * the same name and the shared _opsClass go to _servant_preinvoke, the servant is called directly
 * through AcpVirtualRouterMIOperations, and a finally block pairs that call with
 * _servant_postinvoke. The static initializer resolves _opsClass before any instance exists, and
 * the constructor fills the repository ids that _ids reports.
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
 * Extends ObjectImpl so that the delegate attached to the stub supplies _request, _invoke,
 * _is_local and the servant pre/post-invoke hooks used by every getter below.
 */
public class _AcpVirtualRouterMIStub extends ObjectImpl implements AcpVirtualRouterMI
{

    /**
     * Repository ids, most derived first, assigned once by the constructor; _ids hands out this
     * same array, so a caller that writes into it changes what the stub reports.
     */
    private String[] ids;

    /**
     * ObjectImpl declares this abstract; it returns the array built in initIds, with
     * AcpVirtualRouterMI first and ManagementInterface second.
     */
    public String[] _ids()
    {
        return ids;
    }

    // Methods    

    public int numberUserSession()
    // get method
    {
        // A loop, not an if: a RemarshalException from _request or _invoke falls through the empty
        // catch and the call is retried, and _is_local() is checked again on every pass, so a
        // retry may end up on the local path below instead.
        while (!_is_local()) {
            // Declared outside the try so the finally block can hand the reply stream back on
            // every exit, including right after the return value has been read.
            InputStream _is = null;
            try {
                // The attribute getter travels as the operation "_get_numberUserSession"; true
                // asks for a reply, which the getter needs in order to obtain its value.
                OutputStream _os = _request("_get_numberUserSession", true);
                _is = _invoke(_os);
                // IDL unsigned long maps to Java int with the 32 bits kept as they are, so a
                // remote count of 4294967295 reads here as -1, and any value from 2147483648 up
                // comes back negative.
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
                // continue
            } catch (ApplicationException _ax) {
                // These getters declare no user exceptions, so any ApplicationException reply is
                // unexpected; only its repository id is kept, in the message of an unchecked
                // RuntimeException, and the reply body is not unmarshalled.
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_is);
            }
        }

        // Local path: the ORB is asked for the servant, with _opsClass as the type it has to have;
        // the operation name is the same string as on the remote path.
        ServantObject _so = _servant_preinvoke("_get_numberUserSession",
                _opsClass);
        // A null ServantObject means no servant can be used here; this stub does not fall back to
        // the remote loop but throws the CORBA system exception UNKNOWN.
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        } else {
            // The cast matches the _opsClass type handed to _servant_preinvoke just above.
            AcpVirtualRouterMIOperations _localServant = (AcpVirtualRouterMIOperations) _so.servant;
            int _result;
            // The result goes into a local so that _servant_postinvoke runs in the finally block
            // before the return; if the servant throws, postinvoke still runs and the exception
            // reaches the caller unchanged.
            try {
                _result = _localServant.numberUserSession();
            } finally {
                _servant_postinvoke(_so);
            }
            return _result;
        }
    }

    /**
     * Same two-path dispatch as numberUserSession, keyed on
     * "_get_numberInterimServiceEventsReceived"; the name appears twice, and both copies must be
     * edited together if the attribute is renamed.
     */
    public int numberInterimServiceEventsReceived()
    // get method
    {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request(
                        "_get_numberInterimServiceEventsReceived", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
                // continue
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_is);
            }
        }

        ServantObject _so = _servant_preinvoke(
                "_get_numberInterimServiceEventsReceived", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        } else {
            AcpVirtualRouterMIOperations _localServant = (AcpVirtualRouterMIOperations) _so.servant;
            int _result;
            try {
                _result = _localServant.numberInterimServiceEventsReceived();
            } finally {
                _servant_postinvoke(_so);
            }
            return _result;
        }
    }

    /**
     * A counter read the same way; the unsigned-to-int rule shown for numberUserSession holds for
     * this and every other read_ulong result in the class.
     */
    public int numberStartUserEventsReceived()
    // get method
    {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request(
                        "_get_numberStartUserEventsReceived", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
                // continue
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_is);
            }
        }

        ServantObject _so = _servant_preinvoke(
                "_get_numberStartUserEventsReceived", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        } else {
            AcpVirtualRouterMIOperations _localServant = (AcpVirtualRouterMIOperations) _so.servant;
            int _result;
            try {
                _result = _localServant.numberStartUserEventsReceived();
            } finally {
                _servant_postinvoke(_so);
            }
            return _result;
        }
    }

    /**
     * Read as an unsigned long like the counters; the stub does no unit conversion, and the value
     * passes through exactly as the remote side or local servant supplies it.
     */
    public int interimServiceEventHandleTime()
    // get method
    {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request(
                        "_get_interimServiceEventHandleTime", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
                // continue
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_is);
            }
        }

        ServantObject _so = _servant_preinvoke(
                "_get_interimServiceEventHandleTime", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        } else {
            AcpVirtualRouterMIOperations _localServant = (AcpVirtualRouterMIOperations) _so.servant;
            int _result;
            try {
                _result = _localServant.interimServiceEventHandleTime();
            } finally {
                _servant_postinvoke(_so);
            }
            return _result;
        }
    }

    /**
     * Neither path caches anything: each call makes a new request or a new servant call.
     */
    public int numberBackboneService()
    // get method
    {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberBackboneService", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
                // continue
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_is);
            }
        }

        ServantObject _so = _servant_preinvoke("_get_numberBackboneService",
                _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        } else {
            AcpVirtualRouterMIOperations _localServant = (AcpVirtualRouterMIOperations) _so.servant;
            int _result;
            try {
                _result = _localServant.numberBackboneService();
            } finally {
                _servant_postinvoke(_so);
            }
            return _result;
        }
    }

    public int numberStartServiceEventsReceived()
    // get method
    {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request(
                        "_get_numberStartServiceEventsReceived", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
                // continue
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_is);
            }
        }

        ServantObject _so = _servant_preinvoke(
                "_get_numberStartServiceEventsReceived", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        } else {
            AcpVirtualRouterMIOperations _localServant = (AcpVirtualRouterMIOperations) _so.servant;
            int _result;
            try {
                _result = _localServant.numberStartServiceEventsReceived();
            } finally {
                _servant_postinvoke(_so);
            }
            return _result;
        }
    }

    /**
     * numberGrantActivation and numberDenyActivation use identical dispatch and differ only in the
     * attribute name sent and the servant method called.
     */
    public int numberGrantActivation()
    // get method
    {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberGrantActivation", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
                // continue
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_is);
            }
        }

        ServantObject _so = _servant_preinvoke("_get_numberGrantActivation",
                _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        } else {
            AcpVirtualRouterMIOperations _localServant = (AcpVirtualRouterMIOperations) _so.servant;
            int _result;
            try {
                _result = _localServant.numberGrantActivation();
            } finally {
                _servant_postinvoke(_so);
            }
            return _result;
        }
    }

    /**
     * String attribute: the remote path unmarshals it with read_string, while the local path
     * returns the servant's String object as is, without marshalling.
     */
    public String virtualRouterName()
    // get method
    {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_virtualRouterName", true);
                _is = _invoke(_os);
                return _is.read_string();
            } catch (RemarshalException _rx) {
                // continue
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_is);
            }
        }

        ServantObject _so = _servant_preinvoke("_get_virtualRouterName",
                _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        } else {
            AcpVirtualRouterMIOperations _localServant = (AcpVirtualRouterMIOperations) _so.servant;
            String _result;
            try {
                _result = _localServant.virtualRouterName();
            } finally {
                _servant_postinvoke(_so);
            }
            return _result;
        }
    }

    /**
     * Any CORBA SystemException from _request or _invoke, such as COMM_FAILURE, is not caught
     * here; it leaves the loop at once with no retry, after the finally block has released the
     * reply.
     */
    public int numberServiceSession()
    // get method
    {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberServiceSession", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
                // continue
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_is);
            }
        }

        ServantObject _so = _servant_preinvoke("_get_numberServiceSession",
                _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        } else {
            AcpVirtualRouterMIOperations _localServant = (AcpVirtualRouterMIOperations) _so.servant;
            int _result;
            try {
                _result = _localServant.numberServiceSession();
            } finally {
                _servant_postinvoke(_so);
            }
            return _result;
        }
    }

    public int stopUserEventHandleTime()
    // get method
    {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_stopUserEventHandleTime",
                        true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
                // continue
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_is);
            }
        }

        ServantObject _so = _servant_preinvoke("_get_stopUserEventHandleTime",
                _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        } else {
            AcpVirtualRouterMIOperations _localServant = (AcpVirtualRouterMIOperations) _so.servant;
            int _result;
            try {
                _result = _localServant.stopUserEventHandleTime();
            } finally {
                _servant_postinvoke(_so);
            }
            return _result;
        }
    }

    public int startUserEventHandleTime()
    // get method
    {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_startUserEventHandleTime",
                        true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
                // continue
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_is);
            }
        }

        ServantObject _so = _servant_preinvoke("_get_startUserEventHandleTime",
                _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        } else {
            AcpVirtualRouterMIOperations _localServant = (AcpVirtualRouterMIOperations) _so.servant;
            int _result;
            try {
                _result = _localServant.startUserEventHandleTime();
            } finally {
                _servant_postinvoke(_so);
            }
            return _result;
        }
    }

    /**
     * A plain operation, not an attribute getter, so the request name carries no "_get_" prefix
     * and is also the name handed to _servant_preinvoke.
     */
    public String getClassName()
    {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("getClassName", true);
                _is = _invoke(_os);
                return _is.read_string();
            } catch (RemarshalException _rx) {
                // continue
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
        } else {
            AcpVirtualRouterMIOperations _localServant = (AcpVirtualRouterMIOperations) _so.servant;
            String _result;
            try {
                _result = _localServant.getClassName();
            } finally {
                _servant_postinvoke(_so);
            }
            return _result;
        }
    }

    public int numberStopServiceEventsReceived()
    // get method
    {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request(
                        "_get_numberStopServiceEventsReceived", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
                // continue
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_is);
            }
        }

        ServantObject _so = _servant_preinvoke(
                "_get_numberStopServiceEventsReceived", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        } else {
            AcpVirtualRouterMIOperations _localServant = (AcpVirtualRouterMIOperations) _so.servant;
            int _result;
            try {
                _result = _localServant.numberStopServiceEventsReceived();
            } finally {
                _servant_postinvoke(_so);
            }
            return _result;
        }
    }

    public int numberDenyActivation()
    // get method
    {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberDenyActivation", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
                // continue
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_is);
            }
        }

        ServantObject _so = _servant_preinvoke("_get_numberDenyActivation",
                _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        } else {
            AcpVirtualRouterMIOperations _localServant = (AcpVirtualRouterMIOperations) _so.servant;
            int _result;
            try {
                _result = _localServant.numberDenyActivation();
            } finally {
                _servant_postinvoke(_so);
            }
            return _result;
        }
    }

    public int startServiceEventHandleTime()
    // get method
    {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request(
                        "_get_startServiceEventHandleTime", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
                // continue
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_is);
            }
        }

        ServantObject _so = _servant_preinvoke(
                "_get_startServiceEventHandleTime", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        } else {
            AcpVirtualRouterMIOperations _localServant = (AcpVirtualRouterMIOperations) _so.servant;
            int _result;
            try {
                _result = _localServant.startServiceEventHandleTime();
            } finally {
                _servant_postinvoke(_so);
            }
            return _result;
        }
    }

    public int numberStopUserEventsReceived()
    // get method
    {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request(
                        "_get_numberStopUserEventsReceived", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
                // continue
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_is);
            }
        }

        ServantObject _so = _servant_preinvoke(
                "_get_numberStopUserEventsReceived", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        } else {
            AcpVirtualRouterMIOperations _localServant = (AcpVirtualRouterMIOperations) _so.servant;
            int _result;
            try {
                _result = _localServant.numberStopUserEventsReceived();
            } finally {
                _servant_postinvoke(_so);
            }
            return _result;
        }
    }

    public int stopServiceEventHandleTime()
    // get method
    {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request(
                        "_get_stopServiceEventHandleTime", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
                // continue
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_is);
            }
        }

        ServantObject _so = _servant_preinvoke(
                "_get_stopServiceEventHandleTime", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        } else {
            AcpVirtualRouterMIOperations _localServant = (AcpVirtualRouterMIOperations) _so.servant;
            int _result;
            try {
                _result = _localServant.stopServiceEventHandleTime();
            } finally {
                _servant_postinvoke(_so);
            }
            return _result;
        }
    }

    /**
     * Follows the same order of steps as the other getters: remote retry loop first, then the
     * local servant call bracketed by preinvoke and postinvoke.
     */
    public int numberServiceAuthEventsReceived()
    // get method
    {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request(
                        "_get_numberServiceAuthEventsReceived", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
                // continue
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                _releaseReply(_is);
            }
        }

        ServantObject _so = _servant_preinvoke(
                "_get_numberServiceAuthEventsReceived", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        } else {
            AcpVirtualRouterMIOperations _localServant = (AcpVirtualRouterMIOperations) _so.servant;
            int _result;
            try {
                _result = _localServant.numberServiceAuthEventsReceived();
            } finally {
                _servant_postinvoke(_so);
            }
            return _result;
        }
    }

    
    // Helper methods to provide .class syntax:
    static Class acpVirtualRouterMIOperationsClass;
    /**
     * Final and assigned only in the static block; every _servant_preinvoke call in this class
     * passes it as the expected servant type.
     */
    public static final Class _opsClass;

    /**
     * Loads className with Class.forName; with classOnly false it returns the element type
     * instead, which is how the static block turns an array descriptor into the interface class.
     */
    static Class classForName(String className, boolean classOnly) {
        try {
            try {
                // Class.forName with one argument uses the class loader of this class and
                // initializes the loaded class.
                Class c = Class.forName(className);
                if (classOnly) {
                    return c;
                } else {
                    // For "[Lnet.jalnero.smgt.sysman.mi.AcpVirtualRouterMIOperations;" forName
                    // yields the one-dimensional array class, and getComponentType yields
                    // AcpVirtualRouterMIOperations; for a class that is not an array it would
                    // return null.
                    return c.getComponentType();
                }
            } catch (ClassNotFoundException ex) {
                // A missing class becomes a NoClassDefFoundError with the original exception as
                // its cause; initCause returns Throwable, so the outer catch picks it up and
                // rethrow passes it on unchanged.
                throw new NoClassDefFoundError().initCause( ex);
            }
        } catch (Throwable error) { throw rethrow( error); }
    }


    static {
        // The static field has no initializer, so it is still null when this block runs; the
        // lookup is therefore done here and its result stored in that field.
        Class c = acpVirtualRouterMIOperationsClass;
        if (c == null) {
            // false selects the component type. On failure the NoClassDefFoundError escapes the
            // static initializer, so the stub class fails to initialize and cannot be used.
            c = classForName("[Lnet.jalnero.smgt.sysman.mi.AcpVirtualRouterMIOperations;",false);
            acpVirtualRouterMIOperationsClass = c;
        }
        // Class initialization finishes before any instance can be created, so _opsClass is set
        // before any getter can reach the local path.
        _opsClass = c;
    }
    
    /**
     * The most derived id comes first, followed by the ManagementInterface base id; both use the
     * IDL repository id format with version 1.0.
     */
    private final void initIds() {
        ids = new String[] { "IDL:net/jalnero/smgt/sysman/mi/AcpVirtualRouterMI:1.0",
                "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0" };
    }
    /**
     * No delegate is set here; _set_delegate must be called before any getter, because _is_local,
     * _request, _invoke and the servant hooks all go through the delegate.
     */
    public _AcpVirtualRouterMIStub() {
        super();
        initIds();
    }
    /**
     * Casting to the inferred type parameter lets any Throwable, checked or not, be thrown without
     * a throws clause; the declared RuntimeException is never actually returned and only lets
     * callers write "throw rethrow(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T)throwable;
    }
}
