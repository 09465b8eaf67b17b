/*
 * Client-side CORBA stub for the base management interface, whose only call is getClassName. The
 * call goes out as a remote request while the reference is not local, retrying when the ORB asks
 * for a remarshal, and goes to the in-process servant once the reference is local; _opsClass
 * supplies the type the local servant must implement.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

public class _ManagementInterfaceStub extends ObjectImpl implements ManagementInterface {

    /**
     * Resolved at class initialization from the array type name; a missing
     * ManagementInterfaceOperations makes the stub class fail to load.
     */
    public static final Class _opsClass = _ManagementInterfaceStub.loadClass("[Lnet.jalnero.smgt.sysman.mi.ManagementInterfaceOperations;", false);

    private String[] ids = null;

    public String[] _ids() {
        return ids;
    }

    /**
     * Remote path: sends getClassName, reads the string reply and releases it in finally; a
     * RemarshalException restarts the loop, while an ApplicationException is rethrown as a
     * RuntimeException carrying its repository id.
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

        // Null here means no local servant is available, which ends in a CORBA UNKNOWN exception.
        ServantObject _so = _servant_preinvoke("getClassName", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        ManagementInterfaceOperations _localServant =
                (ManagementInterfaceOperations) _so.servant;
        final String _result;
        try {
            _result = _localServant.getClassName();
        } finally {
            _servant_postinvoke(_so);
        }
        return _result;
    }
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
        // Only one id, because this is the root management interface that the other stubs also
        // list last.
        ids = new String[] {
                "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"};
    }
    /** Default constructor */
    public _ManagementInterfaceStub() {
        initIds();
    }
}
