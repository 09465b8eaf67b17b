/*
 * Forwards five read-only queries about a message handler to a target object: the received,
 * handled and dropped message counts, the total handling time and a class name. While _is_local
 * reports false, each method sends a named request, decodes one reply value and releases the
 * reply, and it starts over when the ORB signals a remarshal. Once the target is colocated, the
 * method instead calls the servant directly between _servant_preinvoke and _servant_postinvoke.
 * Every path goes through the inherited delegate, so the stub needs one attached before any call.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

/**
 * Keeps no state of its own besides the repository id array; the connection and target details
 * live in the delegate inherited from ObjectImpl.
 */
public class _JpsMessageHandlerMIStub
    extends org.omg.CORBA.portable.ObjectImpl
    implements net.jalnero.smgt.sysman.mi.JpsMessageHandlerMI
{
        /**
         * Handed to _servant_preinvoke in every local path as the type the servant must implement;
         * the servant is then cast to that same interface.
         */
        public static final Class _opsClass = net.jalnero.smgt.sysman.mi.JpsMessageHandlerMIOperations.class;

        /**
         * The handled count travels as an IDL unsigned long mapped to a Java int, so values of
         * 2147483648 or more arrive negative; for example, 4294967295 reads as -1.
         */
        public int msgHandled () {
                // _is_local is checked again on every pass, so after a remarshal the call may move
                // to the in-process path instead of retrying remotely.
                while (!_is_local()) { // Used for handling RemarshalExceptions
                        InputStream _is = null;
                        try {
                                // The _get_ prefix is the GIOP name for reading an IDL attribute;
                                // true asks for a reply, which _invoke waits for.
                                OutputStream _os = _request ("_get_msgHandled", true);
                                _is = _invoke (_os);
                                // Returning here still runs the finally block, so the reply is
                                // released only after the value has been read.
                                return _is.read_ulong ();
                        } catch (RemarshalException _rx) {
                        } catch (ApplicationException _ax) {
                                // Any user exception the server raises lands here, and only its
                                // repository id survives in the unchecked RuntimeException.
                                String _id = _ax.getId ();
                                throw new RuntimeException("Unexpected exception " + _id);
                        } finally {
                                // Runs on return, on the remarshal retry and on the thrown
                                // RuntimeException; _is is still null if _request or _invoke
                                // failed before a reply arrived.
                                _releaseReply (_is);
                        }
                }
                // pure java implementation
                ServantObject _so = _servant_preinvoke("_get_msgHandled", _opsClass);
                // A null ServantObject ends the call with the CORBA system exception UNKNOWN; no
                // remote request is tried at this point.
                if (_so == null)
                        throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
                JpsMessageHandlerMIOperations _localServant = (JpsMessageHandlerMIOperations) _so.servant;
                int _result;
                try {
                        _result = _localServant.msgHandled ();
                } finally {
                        // Pairs with the successful preinvoke on every exit, including when the
                        // servant method throws.
                        _servant_postinvoke(_so);
                }
                return _result;
        } // msgHandled

        /**
         * Same flow as msgHandled, and the same rule applies: counts at or above 2^31 read as
         * negative.
         */
        public int msgDropped () {
                while (!_is_local()) { // Used for handling RemarshalExceptions
                        InputStream _is = null;
                        try {
                                OutputStream _os = _request ("_get_msgDropped", true);
                                _is = _invoke (_os);
                                return _is.read_ulong ();
                        } catch (RemarshalException _rx) {
                        } catch (ApplicationException _ax) {
                                String _id = _ax.getId ();
                                throw new RuntimeException("Unexpected exception " + _id);
                        } finally {
                                _releaseReply (_is);
                        }
                }
                // pure java implementation
                ServantObject _so = _servant_preinvoke("_get_msgDropped", _opsClass);
                if (_so == null)
                        throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
                JpsMessageHandlerMIOperations _localServant = (JpsMessageHandlerMIOperations) _so.servant;
                int _result;
                try {
                        _result = _localServant.msgDropped ();
                } finally {
                        _servant_postinvoke(_so);
                }
                return _result;
        } // msgDropped

        /**
         * Sent as a plain operation named getClassName rather than an attribute getter, and read
         * back as an IDL string.
         */
        public String getClassName () {
                while (!_is_local()) { // Used for handling RemarshalExceptions
                        InputStream _is = null;
                        try {
                                OutputStream _os = _request ("getClassName", true);
                                _is = _invoke (_os);
                                return _is.read_string ();
                        } catch (RemarshalException _rx) {
                        } catch (ApplicationException _ax) {
                                String _id = _ax.getId ();
                                throw new RuntimeException("Unexpected exception " + _id);
                        } finally {
                                _releaseReply (_is);
                        }
                }
                // pure java implementation
                ServantObject _so = _servant_preinvoke("getClassName", _opsClass);
                if (_so == null)
                        throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
                JpsMessageHandlerMIOperations _localServant = (JpsMessageHandlerMIOperations) _so.servant;
                String _result;
                try {
                        _result = _localServant.getClassName ();
                } finally {
                        _servant_postinvoke(_so);
                }
                return _result;
        } // getClassName

        /**
         * The only 64-bit value in this stub: read_longlong maps an IDL long long to a Java long
         * with no sign change.
         */
        public long totalMsgHandleTime () {
                while (!_is_local()) { // Used for handling RemarshalExceptions
                        InputStream _is = null;
                        try {
                                OutputStream _os = _request ("_get_totalMsgHandleTime", true);
                                _is = _invoke (_os);
                                return _is.read_longlong ();
                        } catch (RemarshalException _rx) {
                        } catch (ApplicationException _ax) {
                                String _id = _ax.getId ();
                                throw new RuntimeException("Unexpected exception " + _id);
                        } finally {
                                _releaseReply (_is);
                        }
                }
                // pure java implementation
                ServantObject _so = _servant_preinvoke("_get_totalMsgHandleTime", _opsClass);
                if (_so == null)
                        throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
                JpsMessageHandlerMIOperations _localServant = (JpsMessageHandlerMIOperations) _so.servant;
                long _result;
                try {
                        _result = _localServant.totalMsgHandleTime ();
                } finally {
                        _servant_postinvoke(_so);
                }
                return _result;
        } // totalMsgHandleTime

        public int msgReceived () {
                while (!_is_local()) { // Used for handling RemarshalExceptions
                        InputStream _is = null;
                        try {
                                OutputStream _os = _request ("_get_msgReceived", true);
                                _is = _invoke (_os);
                                return _is.read_ulong ();
                        } catch (RemarshalException _rx) {
                        } catch (ApplicationException _ax) {
                                String _id = _ax.getId ();
                                throw new RuntimeException("Unexpected exception " + _id);
                        } finally {
                                _releaseReply (_is);
                        }
                }
                // pure java implementation
                ServantObject _so = _servant_preinvoke("_get_msgReceived", _opsClass);
                if (_so == null)
                        throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
                JpsMessageHandlerMIOperations _localServant = (JpsMessageHandlerMIOperations) _so.servant;
                int _result;
                try {
                        _result = _localServant.msgReceived ();
                } finally {
                        _servant_postinvoke(_so);
                }
                return _result;
        } // msgReceived

        /**
         * Repository ids, with the most derived interface first and ManagementInterface after it;
         * _ids reports them as the types this reference supports.
         */
        private String[] ids;
        private final void initIds(){
                ids = new java.lang.String[] {
                        "IDL:net/jalnero/smgt/sysman/mi/JpsMessageHandlerMI:1.0",
                        "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"
                };
        }

        /**
         * Returns the stored array itself, not a copy.
         */
        @Override
        public String[] _ids() {
                return ids;
        }

        /**
         * No delegate is set here, so one must be attached with _set_delegate before any method is
         * called.
         */
        public _JpsMessageHandlerMIStub() {
                initIds();
        }

}
