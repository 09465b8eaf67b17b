/*
 * Sends the two parameterless InProcess operations, ping and registerAll, to the target object, or
 * calls them directly on the servant when it is co-located. Neither returns a value, so the remote
 * path only waits for the reply and releases it, with the same RemarshalException retry loop and
 * local branch as the management stubs.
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
 * Client stub of InProcess, as the IDL compiler writes it: each operation is sent as a request of the
 * name InProcessPOA dispatches on, or called on the servant directly when it is in the same ORB.
 */
public class _InProcessStub extends ObjectImpl implements InProcess {

    public static final Class _opsClass = InProcessOperations.class;

    /**
     * Only the InProcess id; unlike the management stubs this reference does not also answer as
     * ManagementInterface.
     */
    private String[] ids = { "IDL:net/jalnero/smgt/sysman/mi/InProcess:1.0" };

    public String[] _ids() {
        return ids;
    }

    public void ping() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // A reply is requested, so ping returns only after the server has answered; a
                // transport failure surfaces as the system exception _invoke throws.
                OutputStream _os = _request("ping", true);
                _is = _invoke(_os);
                // There is no result to unmarshal; reaching this return means the call completed.
                return;
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("ping", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        InProcessOperations _localServant = (InProcessOperations) _so.servant;
        try {
            _localServant.ping();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public void registerAll() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // No arguments are written after the request header, so the request body is empty.
                OutputStream _os = _request("registerAll", true);
                _is = _invoke(_os);
                return;
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("registerAll", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        InProcessOperations _localServant = (InProcessOperations) _so.servant;
        try {
            // The local branch runs registerAll on the borrowed servant, and postinvoke follows
            // whether it returns or throws.
            _localServant.registerAll();
        } finally {
            _servant_postinvoke(_so);
        }
    }
}
