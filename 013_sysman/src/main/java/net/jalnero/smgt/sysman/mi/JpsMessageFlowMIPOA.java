/*
 * Server-side skeleton for the message-flow management interface. An ORB hands each request to
 * _invoke by operation name. _invoke looks the name up in a static table, calls the matching
 * abstract getter that a subclass supplies, and writes the result into a reply from the handler.
 * None of the eight operations takes arguments, so the request stream is never read. The
 * constructor fills the repository id list that _all_interfaces reports, and _this narrows the
 * servant's reference back to the typed interface.
 */
package net.jalnero.smgt.sysman.mi;

import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public abstract class JpsMessageFlowMIPOA
	extends Servant
	implements InvokeHandler, JpsMessageFlowMIOperations {

	/**
	 * Maps each wire operation name to a case number in the switch in _invoke, so the two must be
	 * edited together. A name with no case makes _invoke return a null reply, and a case with no
	 * name is unreachable.
	 */
	private static final Hashtable m_opsHash = new Hashtable();
	static {
		m_opsHash.put("_get_msgHandled", new java.lang.Integer(0));
		m_opsHash.put("_get_msgDropped", new java.lang.Integer(1));
		m_opsHash.put("_get_numMsgsInProgress", new java.lang.Integer(2));
		m_opsHash.put("_get_upTime", new java.lang.Integer(3));
		m_opsHash.put("getClassName", new java.lang.Integer(4));
		m_opsHash.put(
			"_get_totalMsgHandleTime",
			new java.lang.Integer(5));
		m_opsHash.put("_get_msgFlowId", new java.lang.Integer(6));
		m_opsHash.put("_get_msgReceived", new java.lang.Integer(7));
	}
	private String[] ids = null;

	// Methods
	public JpsMessageFlowMI _this() {
		return JpsMessageFlowMIHelper.narrow(_this_object());
	}
	public JpsMessageFlowMI _this(ORB orb) {
		return JpsMessageFlowMIHelper.narrow(_this_object(orb));
	}

	public OutputStream _invoke(
		String method,
		InputStream _input,
		ResponseHandler handler)
		throws SystemException
	{
		OutputStream _out = null;
		Integer opsIndex = (Integer) m_opsHash.get(method);
		if (null == opsIndex)
			throw new BAD_OPERATION(method + " not found");
		// Attribute reads arrive as _get_ plus the attribute name, while getClassName arrives
		// under its own name.
		switch (opsIndex.intValue()) {
			case 0 :
				{
					_out = handler.createReply();
					// The int is sent bit for bit as an IDL unsigned long, so a value of -1 would
					// be read as 4294967295 by a peer that treats it as unsigned.
					_out.write_ulong(msgHandled());
					break;
				}
			case 1 :
				{
					_out = handler.createReply();
					_out.write_ulong(msgDropped());
					break;
				}
			case 2 :
				{
					_out = handler.createReply();
					_out.write_ulong(numMsgsInProgress());
					break;
				}
			case 3 :
				{
					_out = handler.createReply();
					_out.write_ulong(upTime());
					break;
				}
			case 4 :
				{
					_out = handler.createReply();
					_out.write_string(getClassName());
					break;
				}
			case 5 :
				{
					_out = handler.createReply();
					_out.write_longlong(totalMsgHandleTime());
					break;
				}
			case 6 :
				{
					_out = handler.createReply();
					_out.write_string(msgFlowId());
					break;
				}
			case 7 :
				{
					_out = handler.createReply();
					_out.write_ulong(msgReceived());
					break;
				}
		} // end of switch-case
		return _out;
	} // end of _invoke()
	/**
	 * Ignores both arguments and returns the ids set by the constructor, most derived interface
	 * first.
	 */
	public String[] _all_interfaces(POA poa, byte[] obj_id) {
		return ids;
	}
	private final void this_() {
		String[] repositoryIds = {
			"IDL:net/jalnero/smgt/sysman/mi/JpsMessageFlowMI:1.0",
			"IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0" };
		ids = repositoryIds;
	}
	public JpsMessageFlowMIPOA() {
		this_();
	}

}
