/*
 * Proxies ten read-only queries about a license client to a target reached through the inherited
 * delegate. They cover lease expiry and last request times, type, id, status, the server name, the
 * license, request and denied-request counts, and a class name. While _is_local reports false,
 * each method builds a request under the attribute or operation name, invokes it, decodes one
 * unsigned long or string and releases the reply in a finally block, looping again after a
 * remarshal. When the target is colocated, the method calls the servant directly between
 * _servant_preinvoke and _servant_postinvoke. No method takes arguments, so each request carries
 * only its name.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

/**
 * Its only state is the repository id array; the delegate inherited from ObjectImpl carries the
 * target and connection, and every method depends on it.
 */
public class _LicenseClientMIStub
    extends org.omg.CORBA.portable.ObjectImpl
    implements net.jalnero.smgt.sysman.mi.LicenseClientMI
{
        /**
         * The expected servant type given to _servant_preinvoke in each local path; each result is
         * then cast to LicenseClientMIOperations.
         */
        public static final Class _opsClass = net.jalnero.smgt.sysman.mi.LicenseClientMIOperations.class;

        /**
         * read_ulong already returns a Java int, so the cast leaves the value unchanged; an
         * unsigned value of 2147483648 or more still comes back negative, e.g. 4294967295 as -1.
         */
        public int leaseExpireTime () {
                // The loop exits only by returning, by throwing, or when _is_local turns true
                // after a remarshal; a RemarshalException alone just sends the request again.
                while (!_is_local()) { // Used for handling RemarshalExceptions
                        InputStream _is = null;
                        try {
                                // _get_leaseExpireTime is the wire name for reading the
                                // leaseExpireTime attribute; true means the caller waits for a
                                // reply.
                                OutputStream _os = _request ("_get_leaseExpireTime", true);
                                _is = _invoke (_os);
                                // The return runs after the value is decoded but before the
                                // finally block releases the reply.
                                return (int) (_is.read_ulong ());
                        } catch (RemarshalException _rx) {
                        } catch (ApplicationException _ax) {
                                // Turns a user exception from the server into an unchecked
                                // RuntimeException that keeps only the repository id, so callers
                                // see no checked CORBA exception.
                                String _id = _ax.getId ();
                                throw new RuntimeException("Unexpected exception " + _id);
                        } finally {
                                // Runs on every exit from the try, even when _is is still null
                                // because the request failed before a reply came back.
                                _releaseReply (_is);
                        }
                }
                // pure java implementation
                ServantObject _so = _servant_preinvoke("_get_leaseExpireTime", _opsClass);
                // The ORB gave no colocated servant, so the call fails with the system exception
                // UNKNOWN instead of going back to the remote path.
                if (_so == null)
                        throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
                // The servant field is cast to the operations interface; the type passed to
                // _servant_preinvoke above is that same interface.
                LicenseClientMIOperations _localServant = (LicenseClientMIOperations) _so.servant;
                int _result;
                try {
                        _result = _localServant.leaseExpireTime ();
                } finally {
                        // Must pair with the successful preinvoke on every exit, including when
                        // the servant throws, so the ORB can undo what preinvoke set up.
                        _servant_postinvoke(_so);
                }
                return _result;
        } // leaseExpireTime

        /**
         * Same remote and local flow as leaseExpireTime, with the same unsigned-to-int rule for
         * large values.
         */
        public int lastRequestTime () {
                while (!_is_local()) { // Used for handling RemarshalExceptions
                        InputStream _is = null;
                        try {
                                OutputStream _os = _request ("_get_lastRequestTime", true);
                                _is = _invoke (_os);
                                return (int) (_is.read_ulong ());
                        } catch (RemarshalException _rx) {
                        } catch (ApplicationException _ax) {
                                String _id = _ax.getId ();
                                throw new RuntimeException("Unexpected exception " + _id);
                        } finally {
                                _releaseReply (_is);
                        }
                }
                // pure java implementation
                ServantObject _so = _servant_preinvoke("_get_lastRequestTime", _opsClass);
                if (_so == null)
                        throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
                LicenseClientMIOperations _localServant = (LicenseClientMIOperations) _so.servant;
                int _result;
                try {
                        _result = _localServant.lastRequestTime ();
                } finally {
                        _servant_postinvoke(_so);
                }
                return _result;
        } // lastRequestTime

        /**
         * Returns the number exactly as the server sends it; this stub gives its values no
         * meaning.
         */
        public int type () {
                while (!_is_local()) { // Used for handling RemarshalExceptions
                        InputStream _is = null;
                        try {
                                OutputStream _os = _request ("_get_type", true);
                                _is = _invoke (_os);
                                return (int) (_is.read_ulong ());
                        } catch (RemarshalException _rx) {
                        } catch (ApplicationException _ax) {
                                String _id = _ax.getId ();
                                throw new RuntimeException("Unexpected exception " + _id);
                        } finally {
                                _releaseReply (_is);
                        }
                }
                // pure java implementation
                ServantObject _so = _servant_preinvoke("_get_type", _opsClass);
                if (_so == null)
                        throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
                LicenseClientMIOperations _localServant = (LicenseClientMIOperations) _so.servant;
                int _result;
                try {
                        _result = _localServant.type ();
                } finally {
                        _servant_postinvoke(_so);
                }
                return _result;
        } // type

        /**
         * The only non-attribute call here: it is sent as the operation getClassName, without the
         * _get_ prefix.
         */
        public String getClassName () {
                while (!_is_local()) { // Used for handling RemarshalExceptions
                        InputStream _is = null;
                        try {
                                OutputStream _os = _request ("getClassName", true);
                                _is = _invoke (_os);
                                // read_string already returns a String, so the cast and the local
                                // variable do not change the result, and the finally block still
                                // releases the reply after this line.
                                String _result = (String) (_is.read_string ());
                                return _result;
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
                LicenseClientMIOperations _localServant = (LicenseClientMIOperations) _so.servant;
                String _result;
                try {
                        _result = _localServant.getClassName ();
                } finally {
                        _servant_postinvoke(_so);
                }
                return _result;
        } // getClassName

        /**
         * Reads the server attribute as an IDL string, and it follows the same retry and release
         * flow as the numeric getters.
         */
        public String server () {
                while (!_is_local()) { // Used for handling RemarshalExceptions
                        InputStream _is = null;
                        try {
                                OutputStream _os = _request ("_get_server", true);
                                _is = _invoke (_os);
                                return (String) (_is.read_string ());
                        } catch (RemarshalException _rx) {
                        } catch (ApplicationException _ax) {
                                String _id = _ax.getId ();
                                throw new RuntimeException("Unexpected exception " + _id);
                        } finally {
                                _releaseReply (_is);
                        }
                }
                // pure java implementation
                ServantObject _so = _servant_preinvoke("_get_server", _opsClass);
                if (_so == null)
                        throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
                LicenseClientMIOperations _localServant = (LicenseClientMIOperations) _so.servant;
                String _result;
                try {
                        _result = _localServant.server ();
                } finally {
                        _servant_postinvoke(_so);
                }
                return _result;
        } // server

        /**
         * License count, decoded as an unsigned long into a Java int.
         */
        public int licenses () {
                while (!_is_local()) { // Used for handling RemarshalExceptions
                        InputStream _is = null;
                        try {
                                OutputStream _os = _request ("_get_licenses", true);
                                _is = _invoke (_os);
                                return (int) (_is.read_ulong ());
                        } catch (RemarshalException _rx) {
                        } catch (ApplicationException _ax) {
                                String _id = _ax.getId ();
                                throw new RuntimeException("Unexpected exception " + _id);
                        } finally {
                                _releaseReply (_is);
                        }
                }
                // pure java implementation
                ServantObject _so = _servant_preinvoke("_get_licenses", _opsClass);
                if (_so == null)
                        throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
                LicenseClientMIOperations _localServant = (LicenseClientMIOperations) _so.servant;
                int _result;
                try {
                        _result = _localServant.licenses ();
                } finally {
                        _servant_postinvoke(_so);
                }
                return _result;
        } // licenses

        /**
         * The identifier travels as an unsigned long, so ids above 2147483647 appear negative in
         * Java; callers comparing ids should keep this in mind.
         */
        public int id () {
                while (!_is_local()) { // Used for handling RemarshalExceptions
                        InputStream _is = null;
                        try {
                                OutputStream _os = _request ("_get_id", true);
                                _is = _invoke (_os);
                                return (int) (_is.read_ulong ());
                        } catch (RemarshalException _rx) {
                        } catch (ApplicationException _ax) {
                                String _id = _ax.getId ();
                                throw new RuntimeException("Unexpected exception " + _id);
                        } finally {
                                _releaseReply (_is);
                        }
                }
                // pure java implementation
                ServantObject _so = _servant_preinvoke("_get_id", _opsClass);
                if (_so == null)
                        throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
                LicenseClientMIOperations _localServant = (LicenseClientMIOperations) _so.servant;
                int _result;
                try {
                        _result = _localServant.id ();
                } finally {
                        _servant_postinvoke(_so);
                }
                return _result;
        } // id

        /**
         * The status code is returned unchanged from either path.
         */
        public int status () {
                while (!_is_local()) { // Used for handling RemarshalExceptions
                        InputStream _is = null;
                        try {
                                OutputStream _os = _request ("_get_status", true);
                                _is = _invoke (_os);
                                return (int) (_is.read_ulong ());
                        } catch (RemarshalException _rx) {
                        } catch (ApplicationException _ax) {
                                String _id = _ax.getId ();
                                throw new RuntimeException("Unexpected exception " + _id);
                        } finally {
                                _releaseReply (_is);
                        }
                }
                // pure java implementation
                ServantObject _so = _servant_preinvoke("_get_status", _opsClass);
                if (_so == null)
                        throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
                LicenseClientMIOperations _localServant = (LicenseClientMIOperations) _so.servant;
                int _result;
                try {
                        _result = _localServant.status ();
                } finally {
                        _servant_postinvoke(_so);
                }
                return _result;
        } // status

        /**
         * Request count, read the same way as licenses.
         */
        public int requests () {
                while (!_is_local()) { // Used for handling RemarshalExceptions
                        InputStream _is = null;
                        try {
                                OutputStream _os = _request ("_get_requests", true);
                                _is = _invoke (_os);
                                return (int) (_is.read_ulong ());
                        } catch (RemarshalException _rx) {
                        } catch (ApplicationException _ax) {
                                String _id = _ax.getId ();
                                throw new RuntimeException("Unexpected exception " + _id);
                        } finally {
                                _releaseReply (_is);
                        }
                }
                // pure java implementation
                ServantObject _so = _servant_preinvoke("_get_requests", _opsClass);
                if (_so == null)
                        throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
                LicenseClientMIOperations _localServant = (LicenseClientMIOperations) _so.servant;
                int _result;
                try {
                        _result = _localServant.requests ();
                } finally {
                        _servant_postinvoke(_so);
                }
                return _result;
        } // requests

        /**
         * Denied-request count; it is fetched in its own round trip, separate from requests, so
         * the two values come from separate calls.
         */
        public int requestsDenied () {
                while (!_is_local()) { // Used for handling RemarshalExceptions
                        InputStream _is = null;
                        try {
                                OutputStream _os = _request ("_get_requestsDenied", true);
                                _is = _invoke (_os);
                                return (int) (_is.read_ulong ());
                        } catch (RemarshalException _rx) {
                        } catch (ApplicationException _ax) {
                                String _id = _ax.getId ();
                                throw new RuntimeException("Unexpected exception " + _id);
                        } finally {
                                _releaseReply (_is);
                        }
                }
                // pure java implementation
                ServantObject _so = _servant_preinvoke("_get_requestsDenied", _opsClass);
                if (_so == null)
                        throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
                LicenseClientMIOperations _localServant = (LicenseClientMIOperations) _so.servant;
                int _result;
                try {
                        _result = _localServant.requestsDenied ();
                } finally {
                        _servant_postinvoke(_so);
                }
                return _result;
        } // requestsDenied

        /**
         * Repository ids, with LicenseClientMI first and its base ManagementInterface second; _ids
         * reports these as the types this reference supports.
         */
        private String[] ids;
        private final void initIds(){
                ids = new java.lang.String[] {
                        "IDL:net/jalnero/smgt/sysman/mi/LicenseClientMI:1.0",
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
         * Only fills in the repository ids; a delegate must still be attached with _set_delegate
         * before _is_local, _request or _servant_preinvoke can run.
         */
        public _LicenseClientMIStub() {
                initIds();
        }

}
