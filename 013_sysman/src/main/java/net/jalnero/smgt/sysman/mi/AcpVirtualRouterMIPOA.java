/*
 * Server-side skeleton that turns incoming CORBA requests on the virtual-router management
 * interface into calls on abstract operation methods that a subclass or tie must supply. A static
 * table maps each wire operation name to a small integer, and _invoke switches on that integer. It
 * calls the matching accessor and marshals the result into a reply obtained from the handler. The
 * constructor fills the ids array once, and _all_interfaces reports it for every object. _this
 * narrows the servant's object reference through the helper, so callers get the typed interface
 * rather than a bare CORBA object.
 */
package net.jalnero.smgt.sysman.mi;

import java.util.Hashtable;

import org.omg.CORBA.portable.InvokeHandler;
import org.omg.PortableServer.Servant;

public abstract class AcpVirtualRouterMIPOA extends Servant implements InvokeHandler, AcpVirtualRouterMIOperations {

	/**
	 * Shared by every instance, filled once by the static block and only read afterwards. Keys are
	 * operation names exactly as they arrive on the wire. Values are the case labels used in
	 * _invoke, so renumbering an entry means renumbering its case too.
	 */
	private static final Hashtable m_opsHash = new Hashtable();
	/**
	 * Repository ids reported by _all_interfaces, most derived interface first, then the base
	 * management interface; assigned in the constructor.
	 */
	private String[] ids;

	static {
		// Attribute reads arrive under the IDL "_get_" prefix, while getClassName is a plain
		// operation from the base interface. Each index must be unique; for example
		// "_get_virtualRouterName" maps to 7, which writes a string instead of an unsigned long.
		m_opsHash.put("_get_numberUserSession", new Integer(0));
		m_opsHash.put("_get_numberInterimServiceEventsReceived", new Integer(1));
		m_opsHash.put("_get_numberStartUserEventsReceived", new Integer(2));
		m_opsHash.put("_get_interimServiceEventHandleTime", new Integer(3));
		m_opsHash.put("_get_numberBackboneService", new Integer(4));
		m_opsHash.put("_get_numberStartServiceEventsReceived", new Integer(5));
		m_opsHash.put("_get_numberGrantActivation", new Integer(6));
		m_opsHash.put("_get_virtualRouterName", new Integer(7));
		m_opsHash.put("_get_numberServiceSession", new Integer(8));
		m_opsHash.put("_get_stopUserEventHandleTime", new Integer(9));
		m_opsHash.put("_get_startUserEventHandleTime", new Integer(10));
		m_opsHash.put("getClassName", new Integer(11));
		m_opsHash.put("_get_numberStopServiceEventsReceived", new Integer(12));
		m_opsHash.put("_get_numberDenyActivation", new Integer(13));
		m_opsHash.put("_get_startServiceEventHandleTime", new Integer(14));
		m_opsHash.put("_get_numberStopUserEventsReceived", new Integer(15));
		m_opsHash.put("_get_stopServiceEventHandleTime", new Integer(16));
		m_opsHash.put("_get_numberServiceAuthEventsReceived", new Integer(17));
		
	}

	/**
	 * The result is the servant's object reference, from _this_object, narrowed by the helper to
	 * the typed interface.
	 */
	public AcpVirtualRouterMI _this() {
		return AcpVirtualRouterMIHelper.narrow(_this_object());
	}

	public AcpVirtualRouterMI _this(org.omg.CORBA.ORB orb) {
		return AcpVirtualRouterMIHelper.narrow(_this_object(orb));
	}

	/**
	 * None of the operations takes arguments, so _input is never read; only the operation name
	 * selects the work. Exceptions thrown by the accessor propagate out of this method to the ORB.
	 */
	public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler)
	throws org.omg.CORBA.SystemException {
		
		org.omg.CORBA.portable.OutputStream out = null;
		// A name absent from the table gives null here, which the next check turns into an error
		// reply.
		Integer opsIndex = (Integer)m_opsHash.get(method);

		if (null == opsIndex) {
			// Unknown operation names go back to the caller as a BAD_OPERATION system exception
			// rather than an empty reply.
			throw new org.omg.CORBA.BAD_OPERATION(method + " not found");
		}

		switch (opsIndex.intValue()) {
				
		case 0:
			out = handler.createReply();
			// A Java int goes out as a CORBA unsigned long, so its 32 bits are sent unchanged and
			// a negative value such as -1 reads as 4294967295 on an unsigned client.
			out.write_ulong(numberUserSession());
			break;

		case 1:
			out = handler.createReply();
			out.write_ulong(numberInterimServiceEventsReceived());
			break;

		case 2:
			out = handler.createReply();
			out.write_ulong(numberStartUserEventsReceived());
			break;

		case 3:
			out = handler.createReply();
			out.write_ulong(interimServiceEventHandleTime());
			break;

		case 4:
			out = handler.createReply();
			out.write_ulong(numberBackboneService());
			break;

		case 5:
			out = handler.createReply();
			out.write_ulong(numberStartServiceEventsReceived());
			break;

		case 6:
			out = handler.createReply();
			out.write_ulong(numberGrantActivation());
			break;

		case 7:
			out = handler.createReply();
			// The router name is one of the two string results; the other is getClassName in case
			// 11.
			out.write_string(virtualRouterName());
			break;

		case 8:
			out = handler.createReply();
			out.write_ulong(numberServiceSession());
			break;

		case 9:
			out = handler.createReply();
			out.write_ulong(stopUserEventHandleTime());
			break;

		case 10:
			out = handler.createReply();
			out.write_ulong(startUserEventHandleTime());
			break;

		case 11:
			out = handler.createReply();
			out.write_string(getClassName());
			break;

		case 12:
			out = handler.createReply();
			out.write_ulong(numberStopServiceEventsReceived());
			break;

		case 13:
			out = handler.createReply();
			out.write_ulong(numberDenyActivation());
			break;

		case 14:
			out = handler.createReply();
			out.write_ulong(startServiceEventHandleTime());
			break;

		case 15:
			out = handler.createReply();
			out.write_ulong(numberStopUserEventsReceived());
			break;

		case 16:
			out = handler.createReply();
			out.write_ulong(stopServiceEventHandleTime());
			break;

		case 17:
			out = handler.createReply();
			out.write_ulong(numberServiceAuthEventsReceived());
			break;

		}
		
		// Every index placed in the table has a case above, so out is non-null here; a table entry
		// without a matching case would return null.
		return out;
		
	}

	/**
	 * The same array comes back whatever POA or object id is passed, so all objects served by this
	 * servant claim the same interfaces.
	 */
	public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] obj_id) {
		return ids;
	}

	private final void this_() {
		ids = new String[] {
			"IDL:net/jalnero/smgt/sysman/mi/AcpVirtualRouterMI:1.0",
			"IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"
		};
	}

	/**
	 * The ids must be filled at construction, because _all_interfaces reads them without checking.
	 */
	public AcpVirtualRouterMIPOA() {
		this_();
	}

}
