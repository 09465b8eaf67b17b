/*
 * Client-side CORBA proxy for the SspMI management object: each public method reads one value,
 * almost all of them unsigned 32-bit counters or sizes plus two strings. Each method first tries a
 * remote call through the ORB delegate inherited from ObjectImpl. It builds a request named after
 * the IDL attribute or operation, invokes it, decodes the reply and releases it. When the delegate
 * reports a colocated servant, the same method instead borrows the servant via preinvoke, calls
 * its SspMIOperations method directly and always hands it back via postinvoke. The static
 * _opsClass and the per-instance repository ids feed those two paths.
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
 * Every ObjectImpl method used here works through the ORB delegate, so a delegate must be set on
 * an instance before any accessor runs.
 */
public class _SspMIStub extends ObjectImpl implements SspMI {
	/**
	 * Expected servant type passed to _servant_preinvoke on every local call; resolved once when
	 * the class initializes and shared by all instances.
	 */
	public static final Class _opsClass;
	/**
	 * Repository ids filled by the constructor through initIds and returned by _ids; without them
	 * the array stays null.
	 */
	private String[] ids;
	/**
	 * Cache slot for the operations class; the static initializer fills it on first load and
	 * copies it into _opsClass.
	 */
	static Class sspMIOperationsClass;

	static {
		// Uses the cached class if one is present; otherwise resolves it below and stores it for
		// later reads.
		Class c = sspMIOperationsClass;
		if (c == null) {
			// Passing false makes loadClass turn the array descriptor into its element type, so c
			// ends up as SspMIOperations itself rather than an array class.
			c = loadClass("[Lnet.jalnero.smgt.sysman.mi.SspMIOperations;", false);

			sspMIOperationsClass = c;
		}
		_opsClass = c;
	}

	/**
	 * Returns the field itself, not a copy, so a caller that writes into the returned array
	 * changes what this stub reports.
	 */
	public String[] _ids() {
		return this.ids;
	}

	/**
	 * Remote path issues the attribute getter and decodes a ulong; local path calls the servant's
	 * upTime directly, with no marshalling.
	 */
	public int upTime() {
		// A RemarshalException is swallowed by the empty catch below, so control reaches this
		// check again and resends the request; if the target has meanwhile become colocated, the
		// loop exits to the local path.
		while (!_is_local()) {
			InputStream inputStream = null;
			try {
				// True marks a two-way request, so _invoke blocks until the reply arrives; the
				// name uses the GIOP _get_ prefix for reading an IDL attribute.
				OutputStream outputStream = _request("_get_upTime", true);
				// Sends the marshalled request and yields the reply stream; user exceptions in the
				// reply surface as ApplicationException.
				inputStream = _invoke(outputStream);

				// IDL ulong is unsigned but lands in a signed Java int: a wire value of 4294967295
				// comes back as -1, and anything above 2147483647 is negative;
				// Integer.toUnsignedLong recovers the real count.
				return inputStream.read_ulong();
			} catch (RemarshalException rem) {
			} catch (ApplicationException ae) {
				// The attribute raises no declared exceptions, so any user exception is
				// unexpected; only its repository id survives into the RuntimeException message.
				String err = ae.getId();
				throw new RuntimeException("Unexpected exception " + err);
			} finally {
				// Runs on success, on retry and on failure, so each loop pass returns its reply
				// stream to the ORB before the next request or exit.
				_releaseReply(inputStream);
			}
		}
		// Asks the delegate for the colocated servant, checked against _opsClass; every successful
		// preinvoke here is matched by the postinvoke in the finally block.
		ServantObject _so = _servant_preinvoke("_get_upTime", _opsClass);
		// Null means the ORB would not hand out a local servant, and this stub has no fallback, so
		// the call fails with a CORBA UNKNOWN system exception.
		if (_so == null) {
			throw new UNKNOWN("local invocations not supported!");
		}
		// Cast relies on the servant implementing SspMIOperations, the type requested from
		// preinvoke just above.
		SspMIOperations _localServant = (SspMIOperations) _so.servant;

		int _result;
		try {
			_result = _localServant.upTime();
		} finally {
			// Releases the servant even when upTime throws, keeping preinvoke and postinvoke
			// paired.
			_servant_postinvoke(_so);
		}
		return _result;
	}

	/**
	 * Same remote-then-local flow as upTime, for the heapLimit attribute; remote values above
	 * 2147483647 read as negative.
	 */
	public int heapLimit() {
		while (!_is_local()) {
			InputStream inputStream = null;
			try {
				OutputStream outputStream = _request("_get_heapLimit", true);
				inputStream = _invoke(outputStream);

				return inputStream.read_ulong();
			} catch (RemarshalException rem) {
			} catch (ApplicationException ae) {
				String err = ae.getId();
				throw new RuntimeException("Unexpected exception " + err);
			} finally {
				_releaseReply(inputStream);
			}
		}
		ServantObject _so = _servant_preinvoke("_get_heapLimit", _opsClass);
		if (_so == null) {
			throw new UNKNOWN("local invocations not supported!");
		}
		SspMIOperations _localServant = (SspMIOperations) _so.servant;

		int _result;
		try {
			_result = _localServant.heapLimit();
		} finally {
			_servant_postinvoke(_so);
		}
		return _result;
	}

	/**
	 * Same flow, reading the numberServiceActivations ulong attribute.
	 */
	public int numberServiceActivations() {
		while (!_is_local()) {
			InputStream inputStream = null;
			try {
				OutputStream outputStream = _request("_get_numberServiceActivations", true);
				inputStream = _invoke(outputStream);

				return inputStream.read_ulong();
			} catch (RemarshalException rem) {
			} catch (ApplicationException ae) {
				String err = ae.getId();
				throw new RuntimeException("Unexpected exception " + err);
			} finally {
				_releaseReply(inputStream);
			}
		}
		ServantObject _so = _servant_preinvoke("_get_numberServiceActivations", _opsClass);
		if (_so == null) {
			throw new UNKNOWN("local invocations not supported!");
		}
		SspMIOperations _localServant = (SspMIOperations) _so.servant;

		int _result;
		try {
			_result = _localServant.numberServiceActivations();
		} finally {
			_servant_postinvoke(_so);
		}
		return _result;
	}

	/**
	 * Same flow for radiusAuthClientInvalidServerAddresses; the getter name sent on the wire must
	 * match the IDL attribute exactly or the server rejects the request.
	 */
	public int radiusAuthClientInvalidServerAddresses() {
		while (!_is_local()) {
			InputStream inputStream = null;
			try {
				OutputStream outputStream = _request("_get_radiusAuthClientInvalidServerAddresses", true);
				inputStream = _invoke(outputStream);

				return inputStream.read_ulong();
			} catch (RemarshalException rem) {
			} catch (ApplicationException ae) {
				String err = ae.getId();
				throw new RuntimeException("Unexpected exception " + err);
			} finally {
				_releaseReply(inputStream);
			}
		}
		ServantObject _so = _servant_preinvoke("_get_radiusAuthClientInvalidServerAddresses", _opsClass);
		if (_so == null) {
			throw new UNKNOWN("local invocations not supported!");
		}
		SspMIOperations _localServant = (SspMIOperations) _so.servant;

		int _result;
		try {
			_result = _localServant.radiusAuthClientInvalidServerAddresses();
		} finally {
			_servant_postinvoke(_so);
		}
		return _result;
	}

	/**
	 * Same flow for radiusAccClientInvalidServerAddresses, the accounting-side counterpart of the
	 * previous method.
	 */
	public int radiusAccClientInvalidServerAddresses() {
		while (!_is_local()) {
			InputStream inputStream = null;
			try {
				OutputStream outputStream = _request("_get_radiusAccClientInvalidServerAddresses", true);
				inputStream = _invoke(outputStream);

				return inputStream.read_ulong();
			} catch (RemarshalException rem) {
			} catch (ApplicationException ae) {
				String err = ae.getId();
				throw new RuntimeException("Unexpected exception " + err);
			} finally {
				_releaseReply(inputStream);
			}
		}
		ServantObject _so = _servant_preinvoke("_get_radiusAccClientInvalidServerAddresses", _opsClass);
		if (_so == null) {
			throw new UNKNOWN("local invocations not supported!");
		}
		SspMIOperations _localServant = (SspMIOperations) _so.servant;

		int _result;
		try {
			_result = _localServant.radiusAccClientInvalidServerAddresses();
		} finally {
			_servant_postinvoke(_so);
		}
		return _result;
	}

	/**
	 * Same flow, reading the numberServiceDeactivations ulong attribute.
	 */
	public int numberServiceDeactivations() {
		while (!_is_local()) {
			InputStream inputStream = null;
			try {
				OutputStream outputStream = _request("_get_numberServiceDeactivations", true);
				inputStream = _invoke(outputStream);

				return inputStream.read_ulong();
			} catch (RemarshalException rem) {
			} catch (ApplicationException ae) {
				String err = ae.getId();
				throw new RuntimeException("Unexpected exception " + err);
			} finally {
				_releaseReply(inputStream);
			}
		}
		ServantObject _so = _servant_preinvoke("_get_numberServiceDeactivations", _opsClass);
		if (_so == null) {
			throw new UNKNOWN("local invocations not supported!");
		}
		SspMIOperations _localServant = (SspMIOperations) _so.servant;

		int _result;
		try {
			_result = _localServant.numberServiceDeactivations();
		} finally {
			_servant_postinvoke(_so);
		}
		return _result;
	}

	/**
	 * Same flow, reading the numberServiceSessionTimeout ulong attribute.
	 */
	public int numberServiceSessionTimeout() {
		while (!_is_local()) {
			InputStream inputStream = null;
			try {
				OutputStream outputStream = _request("_get_numberServiceSessionTimeout", true);
				inputStream = _invoke(outputStream);

				return inputStream.read_ulong();
			} catch (RemarshalException rem) {
			} catch (ApplicationException ae) {
				String err = ae.getId();
				throw new RuntimeException("Unexpected exception " + err);
			} finally {
				_releaseReply(inputStream);
			}
		}
		ServantObject _so = _servant_preinvoke("_get_numberServiceSessionTimeout", _opsClass);
		if (_so == null) {
			throw new UNKNOWN("local invocations not supported!");
		}
		SspMIOperations _localServant = (SspMIOperations) _so.servant;

		int _result;
		try {
			_result = _localServant.numberServiceSessionTimeout();
		} finally {
			_servant_postinvoke(_so);
		}
		return _result;
	}

	/**
	 * Same flow, reading the numberLogins ulong attribute.
	 */
	public int numberLogins() {
		while (!_is_local()) {
			InputStream inputStream = null;
			try {
				OutputStream outputStream = _request("_get_numberLogins", true);
				inputStream = _invoke(outputStream);

				return inputStream.read_ulong();
			} catch (RemarshalException rem) {
			} catch (ApplicationException ae) {
				String err = ae.getId();
				throw new RuntimeException("Unexpected exception " + err);
			} finally {
				_releaseReply(inputStream);
			}
		}
		ServantObject _so = _servant_preinvoke("_get_numberLogins", _opsClass);
		if (_so == null) {
			throw new UNKNOWN("local invocations not supported!");
		}
		SspMIOperations _localServant = (SspMIOperations) _so.servant;

		int _result;
		try {
			_result = _localServant.numberLogins();
		} finally {
			_servant_postinvoke(_so);
		}
		return _result;
	}

	/**
	 * Unlike the getters, this sends the plain operation name with no _get_ prefix, so on the IDL
	 * side it is an operation rather than an attribute.
	 */
	public String getClassName() {
		while (!_is_local()) {
			InputStream inputStream = null;
			try {
				OutputStream outputStream = _request("getClassName", true);
				inputStream = _invoke(outputStream);

				// Decodes a CORBA string from the reply instead of a ulong.
				return inputStream.read_string();
			} catch (RemarshalException rem) {
			} catch (ApplicationException ae) {
				String err = ae.getId();
				throw new RuntimeException("Unexpected exception " + err);
			} finally {
				_releaseReply(inputStream);
			}
		}
		ServantObject _so = _servant_preinvoke("getClassName", _opsClass);
		if (_so == null) {
			throw new UNKNOWN("local invocations not supported!");
		}
		SspMIOperations _localServant = (SspMIOperations) _so.servant;

		String _result;
		try {
			_result = _localServant.getClassName();
		} finally {
			_servant_postinvoke(_so);
		}

		return _result;
	}

	/**
	 * Same flow, reading heapUsed; a remote value past 2147483647 arrives negative, as in
	 * heapLimit.
	 */
	public int heapUsed() {
		while (!_is_local()) {
			InputStream inputStream = null;
			try {
				OutputStream outputStream = _request("_get_heapUsed", true);
				inputStream = _invoke(outputStream);

				return inputStream.read_ulong();
			} catch (RemarshalException rem) {
			} catch (ApplicationException ae) {
				String err = ae.getId();
				throw new RuntimeException("Unexpected exception " + err);
			} finally {
				_releaseReply(inputStream);
			}
		}
		ServantObject _so = _servant_preinvoke("_get_heapUsed", _opsClass);
		if (_so == null) {
			throw new UNKNOWN("local invocations not supported!");
		}
		SspMIOperations _localServant = (SspMIOperations) _so.servant;

		int _result;
		try {
			_result = _localServant.heapUsed();
		} finally {
			_servant_postinvoke(_so);
		}
		return _result;
	}

	/**
	 * Same flow, reading the numberUserSessions ulong attribute.
	 */
	public int numberUserSessions() {
		while (!_is_local()) {
			InputStream inputStream = null;
			try {
				OutputStream outputStream = _request("_get_numberUserSessions", true);
				inputStream = _invoke(outputStream);

				return inputStream.read_ulong();
			} catch (RemarshalException rem) {
			} catch (ApplicationException ae) {
				String err = ae.getId();
				throw new RuntimeException("Unexpected exception " + err);
			} finally {
				_releaseReply(inputStream);
			}
		}
		ServantObject _so = _servant_preinvoke("_get_numberUserSessions", _opsClass);
		if (_so == null) {
			throw new UNKNOWN("local invocations not supported!");
		}
		SspMIOperations _localServant = (SspMIOperations) _so.servant;

		int _result;
		try {
			_result = _localServant.numberUserSessions();
		} finally {
			_servant_postinvoke(_so);
		}
		return _result;
	}

	/**
	 * Same flow, reading the numberLogouts ulong attribute.
	 */
	public int numberLogouts() {
		while (!_is_local()) {
			InputStream inputStream = null;
			try {
				OutputStream outputStream = _request("_get_numberLogouts", true);
				inputStream = _invoke(outputStream);

				return inputStream.read_ulong();
			} catch (RemarshalException rem) {
			} catch (ApplicationException ae) {
				String err = ae.getId();
				throw new RuntimeException("Unexpected exception " + err);
			} finally {
				_releaseReply(inputStream);
			}
		}
		ServantObject _so = _servant_preinvoke("_get_numberLogouts", _opsClass);
		if (_so == null) {
			throw new UNKNOWN("local invocations not supported!");
		}
		SspMIOperations _localServant = (SspMIOperations) _so.servant;

		int _result;
		try {
			_result = _localServant.numberLogouts();
		} finally {
			_servant_postinvoke(_so);
		}
		return _result;
	}

	/**
	 * Attribute getter that decodes a string reply, the only _get_ request here whose result is
	 * not a ulong.
	 */
	public String radiusClientIdentifier() {
		while (!_is_local()) {
			InputStream inputStream = null;
			try {
				OutputStream outputStream = _request("_get_radiusClientIdentifier", true);
				inputStream = _invoke(outputStream);

				return inputStream.read_string();
			} catch (RemarshalException rem) {
			} catch (ApplicationException ae) {
				String err = ae.getId();
				throw new RuntimeException("Unexpected exception " + err);
			} finally {
				_releaseReply(inputStream);
			}
		}
		ServantObject _so = _servant_preinvoke("_get_radiusClientIdentifier", _opsClass);
		if (_so == null) {
			throw new UNKNOWN("local invocations not supported!");
		}
		SspMIOperations _localServant = (SspMIOperations) _so.servant;

		String _result;
		try {
			_result = _localServant.radiusClientIdentifier();
		} finally {
			_servant_postinvoke(_so);
		}

		return _result;
	}

	/**
	 * Same flow for licenseExpiryTime; the unsigned-to-signed rule also applies here, so a wire
	 * value of 3000000000 reads as -1294967296.
	 */
	public int licenseExpiryTime() {
		while (!_is_local()) {
			InputStream localInputStream = null;
			try {
				OutputStream localOutputStream = _request("_get_licenseExpiryTime", true);
				localInputStream = _invoke(localOutputStream);

				// Holding the value in n changes nothing: the finally block still releases the
				// reply before the method returns.
				int n = localInputStream.read_ulong();

				return n;
			} catch (RemarshalException rem) {
			} catch (ApplicationException ae) {
				String err = ae.getId();
				throw new RuntimeException("Unexpected exception " + err);
			} finally {
				_releaseReply(localInputStream);
			}
		}
		ServantObject _so = _servant_preinvoke("_get_licenseExpiryTime", _opsClass);
		if (_so == null) {
			throw new UNKNOWN("local invocations not supported!");
		}
		SspMIOperations _localServant = (SspMIOperations) _so.servant;

		int _result;
		try {
			_result = _localServant.licenseExpiryTime();
		} finally {
			_servant_postinvoke(_so);
		}
		return _result;
	}

	/**
	 * Same flow, reading the numberServiceSessions ulong attribute.
	 */
	public int numberServiceSessions() {
		while (!_is_local()) {
			InputStream inputStream = null;
			try {
				OutputStream outputStream = _request("_get_numberServiceSessions", true);
				inputStream = _invoke(outputStream);

				return inputStream.read_ulong();
			} catch (RemarshalException rem) {
			} catch (ApplicationException ae) {
				String err = ae.getId();
				throw new RuntimeException("Unexpected exception " + err);
			} finally {
				_releaseReply(inputStream);
			}
		}
		ServantObject _so = _servant_preinvoke("_get_numberServiceSessions", _opsClass);
		if (_so == null) {
			throw new UNKNOWN("local invocations not supported!");
		}
		SspMIOperations _localServant = (SspMIOperations) _so.servant;

		int _result;
		try {
			_result = _localServant.numberServiceSessions();
		} finally {
			_servant_postinvoke(_so);
		}
		return _result;
	}

	/**
	 * Same flow, reading the numberThreads ulong attribute.
	 */
	public int numberThreads() {
		while (!_is_local()) {
			InputStream inputStream = null;
			try {
				OutputStream outputStream = _request("_get_numberThreads", true);
				inputStream = _invoke(outputStream);

				return inputStream.read_ulong();
			} catch (RemarshalException rem) {
			} catch (ApplicationException ae) {
				String err = ae.getId();
				throw new RuntimeException("Unexpected exception " + err);
			} finally {
				_releaseReply(inputStream);
			}
		}
		ServantObject _so = _servant_preinvoke("_get_numberThreads", _opsClass);
		if (_so == null) {
			throw new UNKNOWN("local invocations not supported!");
		}
		SspMIOperations _localServant = (SspMIOperations) _so.servant;

		int _result;
		try {
			_result = _localServant.numberThreads();
		} finally {
			_servant_postinvoke(_so);
		}
		return _result;
	}

	/**
	 * Same flow for numberUserLicenses, written with a temporary variable as in licenseExpiryTime.
	 */
	public int numberUserLicenses() {
		while (!_is_local()) {
			InputStream localInputStream = null;
			try {
				OutputStream localOutputStream = _request("_get_numberUserLicenses", true);
				localInputStream = _invoke(localOutputStream);

				int n = localInputStream.read_ulong();

				return n;
			} catch (RemarshalException rem) {
			} catch (ApplicationException ae) {
				String err = ae.getId();
				throw new RuntimeException("Unexpected exception " + err);
			} finally {
				_releaseReply(localInputStream);
			}
		}
		ServantObject _so = _servant_preinvoke("_get_numberUserLicenses", _opsClass);
		if (_so == null) {
			throw new UNKNOWN("local invocations not supported!");
		}
		SspMIOperations _localServant = (SspMIOperations) _so.servant;

		int _result;
		try {
			_result = _localServant.numberUserLicenses();
		} finally {
			_servant_postinvoke(_so);
		}
		return _result;
	}

	/**
	 * Same flow, reading the numberServiceIdleTimeout ulong attribute.
	 */
	public int numberServiceIdleTimeout() {
		while (!_is_local()) {
			InputStream inputStream = null;
			try {
				OutputStream outputStream = _request("_get_numberServiceIdleTimeout", true);
				inputStream = _invoke(outputStream);

				return inputStream.read_ulong();
			} catch (RemarshalException rem) {
			} catch (ApplicationException ae) {
				String err = ae.getId();
				throw new RuntimeException("Unexpected exception " + err);
			} finally {
				_releaseReply(inputStream);
			}
		}
		ServantObject _so = _servant_preinvoke("_get_numberServiceIdleTimeout", _opsClass);
		if (_so == null) {
			throw new UNKNOWN("local invocations not supported!");
		}
		SspMIOperations _localServant = (SspMIOperations) _so.servant;

		int _result;
		try {
			_result = _localServant.numberServiceIdleTimeout();
		} finally {
			_servant_postinvoke(_so);
		}
		return _result;
	}

	/**
	 * Resolves a class through Class.forName; with keepArray false an array class is replaced by
	 * its component type, and a non-array class would give null.
	 */
	static Class loadClass(String className, boolean keepArray) {
		try {
			Class c = Class.forName(className);
			if (!(keepArray))
				c = c.getComponentType();
			return c;
		} catch (ClassNotFoundException e) {
			// Rethrows as an Error with the original cause attached; thrown from the static
			// initializer, it propagates as is and leaves the stub class unusable.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	/**
	 * Lists the repository ids this reference reports, SspMI first and then ManagementInterface;
	 * the order and exact strings must match the IDL ids the server uses.
	 */
	private final void initIds() {
		ids = new String[2];
		ids[0] = "IDL:net/jalnero/smgt/sysman/mi/SspMI:1.0";
		ids[1] = "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0";
	}

	/**
	 * Fills only the ids; the ORB delegate has to be attached separately before any remote or
	 * local call works.
	 */
	public _SspMIStub() {
		initIds();
	}

}
