/*
 * Server-side skeleton for the peer management interface. It maps incoming operation names to
 * integers in a static table, and _invoke switches on that integer to call the matching abstract
 * accessor. The result is written into a reply created by the handler. The constructor fills the
 * repository ids that _all_interfaces returns. _this narrows the servant's object reference
 * through AuthRadiusPeerMIHelper.
 */
package net.jalnero.smgt.sysman.mi;

import java.util.Hashtable;

import org.omg.CORBA.portable.InvokeHandler;
import org.omg.PortableServer.Servant;

public abstract class AuthRadiusPeerMIPOA extends Servant implements InvokeHandler, AuthRadiusPeerMIOperations {

	/**
	 * Built once in the static block and shared by all instances. Each value must equal a case
	 * label in _invoke.
	 */
	private static final Hashtable m_opsHash = new Hashtable();
	private String[] ids;

	static {
		// The numbering is independent of the order in the operations interface; for example
		// "_get_authClientTimeouts" is 3 here.
		m_opsHash.put("_get_authServerAddress", new Integer(0));
		m_opsHash.put("_get_authClientPacketsDropped", new Integer(1));
		m_opsHash.put("_get_authClientServerPortNumber", new Integer(2));
		m_opsHash.put("_get_authClientTimeouts", new Integer(3));
		m_opsHash.put("_get_authClientRoundTripTime", new Integer(4));
		m_opsHash.put("_get_authClientBadAuthenticators", new Integer(5));
		m_opsHash.put("getClassName", new Integer(6));
		m_opsHash.put("_get_authClientMalformedAccessResponses", new Integer(7));
		m_opsHash.put("_get_authClientAccessRequests", new Integer(8));
		m_opsHash.put("_get_authClientAccessRetransmissions", new Integer(9));
		m_opsHash.put("_get_authClientPendingRequests", new Integer(10));
		m_opsHash.put("_get_authClientUnknownTypes", new Integer(11));
		m_opsHash.put("_get_authClientAccessRejects", new Integer(12));
		m_opsHash.put("_get_authClientAccessAccepts", new Integer(13));
		m_opsHash.put("_get_authClientAccessChallenges", new Integer(14));
	}

	public AuthRadiusPeerMI _this() {
		return AuthRadiusPeerMIHelper.narrow(_this_object());
	}

	public AuthRadiusPeerMI _this(org.omg.CORBA.ORB orb) {
		return AuthRadiusPeerMIHelper.narrow(_this_object(orb));
	}

	/**
	 * No operation takes arguments, so _input is ignored; a name missing from the table produces
	 * BAD_OPERATION.
	 */
	public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler)
	throws org.omg.CORBA.SystemException {
		
		org.omg.CORBA.portable.OutputStream out = null;
		Integer opsIndex = (Integer)m_opsHash.get(method);

		if (null == opsIndex) {
			throw new org.omg.CORBA.BAD_OPERATION(method + " not found");
		}

		switch (opsIndex.intValue()) {
		
		case 0:
			out = handler.createReply();
			// Case 0 and case 6 write strings; every other case writes an int as a CORBA unsigned
			// long.
			out.write_string(authServerAddress());
			break;

		case 1:
			out = handler.createReply();
			// The int's 32 bits are sent as an unsigned long, so a negative count such as -1 is
			// received as 4294967295.
			out.write_ulong(authClientPacketsDropped());
			break;

		case 2:
			out = handler.createReply();
			out.write_ulong(authClientServerPortNumber());
			break;

		case 3:
			out = handler.createReply();
			out.write_ulong(authClientTimeouts());
			break;

		case 4:
			out = handler.createReply();
			out.write_ulong(authClientRoundTripTime());
			break;

		case 5:
			out = handler.createReply();
			out.write_ulong(authClientBadAuthenticators());
			break;

		case 6:
			out = handler.createReply();
			out.write_string(getClassName());
			break;

		case 7:
			out = handler.createReply();
			out.write_ulong(authClientMalformedAccessResponses());
			break;

		case 8:
			out = handler.createReply();
			out.write_ulong(authClientAccessRequests());
			break;

		case 9:
			out = handler.createReply();
			out.write_ulong(authClientAccessRetransmissions());
			break;

		case 10:
			out = handler.createReply();
			out.write_ulong(authClientPendingRequests());
			break;

		case 11:
			out = handler.createReply();
			out.write_ulong(authClientUnknownTypes());
			break;

		case 12:
			out = handler.createReply();
			out.write_ulong(authClientAccessRejects());
			break;

		case 13:
			out = handler.createReply();
			out.write_ulong(authClientAccessAccepts());
			break;

		case 14:
			out = handler.createReply();
			out.write_ulong(authClientAccessChallenges());
			break;
		}
		
		// Non-null for every name in the table, because each index from 0 to 14 has a case.
		return out;
		
	}

	/**
	 * Returns the same array for any POA and object id.
	 */
	public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] obj_id) {
		return ids;
	}

	private final void this_() {
		ids = new String[] {
			"IDL:net/jalnero/smgt/sysman/mi/AuthRadiusPeerMI:1.0",
			"IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"
		};
	}

	/**
	 * Fills ids first, because _all_interfaces returns the field without checking it.
	 */
	public AuthRadiusPeerMIPOA() {
		this_();
	}

}
