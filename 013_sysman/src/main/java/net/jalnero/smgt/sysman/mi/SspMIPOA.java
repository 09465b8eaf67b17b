/*
 * Serves the SspMI interface on the server side. The ORB passes each request's name to _invoke,
 * which looks it up in a static table, runs the matching abstract accessor and writes the value
 * into a reply stream from the response handler. Seventeen attribute reads arrive as "_get_"
 * names, plus getClassName, for eighteen cases in all. A subclass, or SspMIPOATie with a delegate,
 * supplies the values.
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

public abstract class SspMIPOA extends Servant
	implements InvokeHandler, SspMIOperations
{
	/**
	 * Indices 0 to 17 follow no order of the interface, and each must agree with its switch case;
	 * for example, "_get_heapUsed" gives 9, which calls heapUsed().
	 */
	private static final Hashtable m_opsHash = new Hashtable();
	static {
		m_opsHash.put( "_get_upTime", new Integer(0) );
		m_opsHash.put( "_get_heapLimit", new Integer(1) );
		m_opsHash.put( "_get_numberServiceActivations", new Integer(2) );
		m_opsHash.put( "_get_radiusAuthClientInvalidServerAddresses", new Integer(3) );
		m_opsHash.put( "_get_radiusAccClientInvalidServerAddresses", new Integer(4) );
		m_opsHash.put( "_get_numberServiceDeactivations", new Integer(5) );
		m_opsHash.put( "_get_numberServiceSessionTimeout", new Integer(6) );
		m_opsHash.put( "_get_numberLogins", new Integer(7) );
		// The only key without a _get_ prefix, because getClassName is called as an operation
		// rather than read as an attribute.
		m_opsHash.put( "getClassName", new Integer(8) );
		m_opsHash.put( "_get_heapUsed", new Integer(9) );
		m_opsHash.put( "_get_numberUserSessions", new Integer(10) );
		m_opsHash.put( "_get_numberLogouts", new Integer(11) );
		m_opsHash.put( "_get_radiusClientIdentifier", new Integer(12) );
		m_opsHash.put( "_get_licenseExpiryTime", new Integer(13) );
		m_opsHash.put( "_get_numberServiceSessions", new Integer(14) );
		m_opsHash.put( "_get_numberThreads", new Integer(15) );
		m_opsHash.put( "_get_numberUserLicenses", new Integer(16) );
		m_opsHash.put( "_get_numberServiceIdleTimeout", new Integer(17) );
	}

	public SspMI _this()
	{
		return SspMIHelper.narrow(_this_object());
	}

	public SspMI _this(ORB orb)
	{
		return SspMIHelper.narrow(_this_object(orb));
	}

	public OutputStream _invoke(String method, InputStream _input, ResponseHandler handler) 
		throws SystemException
	{
		OutputStream _out = null;

		Integer opsIndex = (Integer) m_opsHash.get(method);
		// A name that is not in the table, such as a misspelt attribute, returns BAD_OPERATION to
		// the client.
		if (opsIndex == null) {
			throw new BAD_OPERATION(method + " not found");
		}
		// Each case creates the reply first and then calls its accessor, so an exception thrown by
		// an accessor leaves _invoke before any value has been written.
		switch (opsIndex.intValue()) {
			case 0: {
				_out = handler.createReply();
				// The int bits go out unchanged as an unsigned long, so a Java value of -1 reaches
				// an unsigned-aware client as 4294967295.
				_out.write_ulong(upTime());
				break;
			}
			case 1: {
				_out = handler.createReply();
				_out.write_ulong(heapLimit());
				break;
			}
			case 2: {
				_out = handler.createReply();
				_out.write_ulong(numberServiceActivations());
				break;
			}
			case 3: {
				_out = handler.createReply();
				_out.write_ulong(radiusAuthClientInvalidServerAddresses());
				break;
			}
			case 4: {
				_out = handler.createReply();
				_out.write_ulong(radiusAccClientInvalidServerAddresses());
				break;
			}
			case 5: {
				_out = handler.createReply();
				_out.write_ulong(numberServiceDeactivations());
				break;
			}
			case 6: {
				_out = handler.createReply();
				_out.write_ulong(numberServiceSessionTimeout());
				break;
			}
			case 7: {
				_out = handler.createReply();
				_out.write_ulong(numberLogins());
				break;
			}
			case 8: {
				_out = handler.createReply();
				// This case and case 12 are the only string replies; every other case writes an
				// unsigned long.
				_out.write_string(getClassName());
				break;
			}
			case 9: {
				_out = handler.createReply();
				_out.write_ulong(heapUsed());
				break;
			}
			case 10: {
				_out = handler.createReply();
				_out.write_ulong(numberUserSessions());
				break;
			}
			case 11: {
				_out = handler.createReply();
				_out.write_ulong(numberLogouts());
				break;
			}
			case 12: {
				_out = handler.createReply();
				_out.write_string(radiusClientIdentifier());
				break;
			}
			case 13: {
				_out = handler.createReply();
				_out.write_ulong(licenseExpiryTime());
				break;
			}
			case 14: {
				_out = handler.createReply();
				_out.write_ulong(numberServiceSessions());
				break;
			}
			case 15: {
				_out = handler.createReply();
				_out.write_ulong(numberThreads());
				break;
			}
			case 16: {
				_out = handler.createReply();
				_out.write_ulong(numberUserLicenses());
				break;
			}
			case 17: {
				_out = handler.createReply();
				_out.write_ulong(numberServiceIdleTimeout());
				break;
			}
		}
		return _out;
	}

	private String[] ids;

	public String[] _all_interfaces(POA poa, byte[] obj_id) {
		return ids;
	}

	private final void this_() {
		// Returned by _all_interfaces: the most derived ID first, then the ManagementInterface
		// base.
		this.ids = new String[] { "IDL:net/jalnero/smgt/sysman/mi/SspMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0" };
	}

	/**
	 * Sets ids at construction so type queries can be answered from the start.
	 */
	public SspMIPOA() {
		this_();
	}
}
