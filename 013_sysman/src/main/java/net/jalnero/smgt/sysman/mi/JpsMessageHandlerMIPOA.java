/*
 * Server-side skeleton for the message-handler management interface, built the same way as the
 * message-flow skeleton. _invoke maps the requested operation name through a static table to a
 * switch case, calls the abstract getter a subclass provides, and writes the result into a reply
 * from the handler. None of the five operations takes arguments, so the input stream goes unread.
 * The constructor sets the repository ids that _all_interfaces returns.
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

public abstract class JpsMessageHandlerMIPOA
	extends Servant
	implements InvokeHandler, JpsMessageHandlerMIOperations {

	/**
	 * These indexes are independent of those in the message-flow skeleton and must match this
	 * class's own switch cases.
	 */
	private static final Hashtable m_opsHash = new Hashtable();
	static {
		m_opsHash.put("_get_msgHandled", new java.lang.Integer(0));
		m_opsHash.put("_get_msgDropped", new java.lang.Integer(1));
		m_opsHash.put("getClassName", new java.lang.Integer(2));
		m_opsHash.put(
			"_get_totalMsgHandleTime",
			new java.lang.Integer(3));
		m_opsHash.put("_get_msgReceived", new java.lang.Integer(4));
	}
	private String[] ids = null;

	// Methods
	public JpsMessageHandlerMI _this() {
		return JpsMessageHandlerMIHelper.narrow(_this_object());
	}
	public JpsMessageHandlerMI _this(ORB orb) {
		return JpsMessageHandlerMIHelper.narrow(_this_object(orb));
	}

	public OutputStream _invoke(
		String method,
		InputStream _input,
		ResponseHandler handler)
		throws SystemException
	{
		OutputStream _out = null;
		Integer opsIndex = (Integer) m_opsHash.get(method);
		// Unknown names are rejected with BAD_OPERATION, including names only the message-flow
		// interface has, such as _get_upTime.
		if (null == opsIndex)
			throw new BAD_OPERATION(method + " not found");
		switch (opsIndex.intValue()) {
			case 0 :
				{
					_out = handler.createReply();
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
					_out.write_string(getClassName());
					break;
				}
			case 3 :
				{
					_out = handler.createReply();
					// Written as a 64-bit IDL long long, unlike the 32-bit counters.
					_out.write_longlong(totalMsgHandleTime());
					break;
				}
			case 4 :
				{
					_out = handler.createReply();
					_out.write_ulong(msgReceived());
					break;
				}
		} // end of switch-case
		return _out;
	} // end of _invoke()
	public String[] _all_interfaces(POA poa, byte[] obj_id) {
		return ids;
	}
	private final void this_() {
		String[] repositoryIds = {
			"IDL:net/jalnero/smgt/sysman/mi/JpsMessageHandlerMI:1.0",
			"IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0" };
		ids = repositoryIds;
	}
	public JpsMessageHandlerMIPOA() {
		this_();
	}

}
