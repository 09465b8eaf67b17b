/*
 * Server-side skeleton for AccRadiusPeerMI. The ORB calls _invoke with an operation name; the name
 * is looked up in a fixed table to choose a case, which calls the abstract operation and writes
 * its result into a fresh reply. Subclasses such as AccRadiusPeerMIPOATie supply the operations.
 * The constructor fills the repository ids that _all_interfaces reports.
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

public abstract class AccRadiusPeerMIPOA
    extends Servant
    implements InvokeHandler, AccRadiusPeerMIOperations
{
    /**
     * Maps each wire operation name to a switch index. It is shared by all instances and filled
     * once when the class loads, so adding an operation needs both an entry here and a matching
     * case.
     */
    private static final Hashtable m_opsHash = new Hashtable();
    static
    {
	m_opsHash.put("_get_accServerAddress", new Integer(0));
	m_opsHash.put("_get_accClientMalformedResponses", new Integer(1));
	m_opsHash.put("_get_accClientTimeouts", new Integer(2));
	m_opsHash.put("_get_accClientPacketsDropped", new Integer(3));
	m_opsHash.put("_get_accClientRoundTripTime", new Integer(4));
	m_opsHash.put("_get_accClientUnknownTypes", new Integer(5));
	m_opsHash.put("_get_accClientRetransmissions", new Integer(6));
	m_opsHash.put("_get_accClientResponses", new Integer(7));
	m_opsHash.put("getClassName", new Integer(8));
	m_opsHash.put("_get_accClientBadAuthenticators", new Integer(9));
	m_opsHash.put("_get_accClientPendingRequests", new Integer(10));
	m_opsHash.put("_get_accClientRequests", new Integer(11));
	m_opsHash.put("_get_accClientServerPortNumber", new Integer(12));
    }
    private String[] ids;

    /**
     * Returns this servant's object reference narrowed to AccRadiusPeerMI through the helper.
     */
    public AccRadiusPeerMI _this()
    {
        return AccRadiusPeerMIHelper.narrow(_this_object());
    }

    public AccRadiusPeerMI _this(ORB orb)
    {
        return AccRadiusPeerMIHelper.narrow(_this_object(orb));
    }

    public OutputStream _invoke(String method, InputStream _input, ResponseHandler handler)
        throws SystemException
    {
        org.omg.CORBA.portable.OutputStream _out = null;
	// Names absent from the table raise BAD_OPERATION before any reply is created.
	Integer opsIndex = (Integer)m_opsHash.get(method);
	if (null == opsIndex)
	    throw new BAD_OPERATION(method + " not found");
	// Each case creates the reply only after the operation is known, then writes one result.
	// Nothing is read from _input, since every operation here takes no arguments.
	switch(opsIndex.intValue()) {
	case 0: // _get_accServerAddress
	{
	    _out = handler.createReply();
	    _out.write_string(accServerAddress());
	    break;
	}

	case 1: // _get_accClientMalformedResponses
	{
	    _out = handler.createReply();
	    // Counters go out as CORBA unsigned long, so a negative Java int is sent as its unsigned
	    // bit pattern; for example, -1 arrives as 4294967295.
	    _out.write_ulong(accClientMalformedResponses());
	    break;
	}

	case 2: // _get_accClientTimeouts
	{
	    _out = handler.createReply();
	    _out.write_ulong(accClientTimeouts());
	    break;
	}

	case 3: // _get_accClientPacketsDropped
	{
	    _out = handler.createReply();
	    _out.write_ulong(accClientPacketsDropped());
	    break;
	}

	case 4: // _get_accClientRoundTripTime
	{
	    _out = handler.createReply();
	    _out.write_ulong(accClientRoundTripTime());
	    break;
	}

	case 5: // _get_accClientUnknownTypes
	{
	    _out = handler.createReply();
	    _out.write_ulong(accClientUnknownTypes());
	    break;
	}

	case 6: // _get_accClientRetransmissions
	{
	    _out = handler.createReply();
	    _out.write_ulong(accClientRetransmissions());
	    break;
	}

	case 7: // _get_accClientResponses
	{
	    _out = handler.createReply();
	    _out.write_ulong(accClientResponses());
	    break;
	}

	// getClassName comes from the inherited ManagementInterfaceOperations rather than from a
	// "_get_" attribute name, and its result is written as a string.
	case 8: // getClassName
	{
	    _out = handler.createReply();
	    _out.write_string(getClassName());
	    break;
	}

	case 9: // _get_accClientBadAuthenticators
	{
	    _out = handler.createReply();
	    _out.write_ulong(accClientBadAuthenticators());
	    break;
	}

	case 10: // _get_accClientPendingRequests
	{
	    _out = handler.createReply();
	    _out.write_ulong(accClientPendingRequests());
	    break;
	}

	case 11: // _get_accClientRequests
	{
	    _out = handler.createReply();
	    _out.write_ulong(accClientRequests());
	    break;
	}

	case 12: // _get_accClientServerPortNumber
	{
	    _out = handler.createReply();
	    _out.write_ulong(accClientServerPortNumber());
	}
	}
        return _out;
    }
    /**
     * Ignores both arguments and returns the ids set at construction: this interface first, then
     * ManagementInterface.
     */
    public String[] _all_interfaces(POA poa, byte[] obj_id)
    {
        return ids;
    }
    private final void this_()
    {
        ids = new String[]{
			   "IDL:net/jalnero/smgt/sysman/mi/AccRadiusPeerMI:1.0",
			   "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"
			   };
    }
    public AccRadiusPeerMIPOA()
    {
        this_();
    }
}
