/*
 * Server-side base for DiameterMessageFlowMI objects. The ORB passes each request to _invoke. It
 * looks up the operation name in a static table, switches on the index it finds, calls the
 * abstract method and writes the result into a reply from the ResponseHandler. Concrete subclasses
 * or DiameterMessageFlowMIPOATie provide the eight methods. _all_interfaces and _this describe and
 * expose the servant as this interface and ManagementInterface.
 */
package net.jalnero.smgt.sysman.mi;

import java.util.Hashtable;

public abstract class DiameterMessageFlowMIPOA
extends org.omg.PortableServer.Servant
implements org.omg.CORBA.portable.InvokeHandler, DiameterMessageFlowMIOperations
{
	public DiameterMessageFlowMI _this ()
	{
		return DiameterMessageFlowMIHelper.narrow(_this_object());
	}
	
	public DiameterMessageFlowMI _this (org.omg.CORBA.ORB orb)
	{
		return DiameterMessageFlowMIHelper.narrow(_this_object(orb));
	}
	
	public org.omg.CORBA.portable.OutputStream _invoke (String opName, org.omg.CORBA.portable.InputStream in, org.omg.CORBA.portable.ResponseHandler rh) throws org.omg.CORBA.SystemException
	{
		org.omg.CORBA.portable.OutputStream out = null;
		// A name that is not in the table throws BAD_OPERATION before a reply is created.
		Integer opsIndex = (Integer)m_opsHash.get ( opName );
		if ( null == opsIndex )
			throw new org.omg.CORBA.BAD_OPERATION(opName + " not found");
		// For example, "_get_msgDropped" finds index 1 and writes msgDropped() as a ulong, and
		// "_get_msgFlowId" finds 6 and writes a string.
		switch ( opsIndex.intValue() )
		{
			case 0: // net/jalnero/smgt/sysman/mi/DiameterMessageFlowMI/_get_msgHandled
			{
				out = rh.createReply();
				out.write_ulong(msgHandled());
				break;
			}
			case 1: // net/jalnero/smgt/sysman/mi/DiameterMessageFlowMI/_get_msgDropped
			{
				out = rh.createReply();
				out.write_ulong(msgDropped());
				break;
			}
			case 2: // net/jalnero/smgt/sysman/mi/DiameterMessageFlowMI/_get_numMsgsInProgress
			{
				out = rh.createReply();
				out.write_ulong(numMsgsInProgress());
				break;
			}
			case 3: // net/jalnero/smgt/sysman/mi/DiameterMessageFlowMI/_get_upTime
			{
				out = rh.createReply();
				out.write_ulong(upTime());
				break;
			}
			case 4: // net/jalnero/smgt/sysman/mi/ManagementInterface/getClassName
			{
				out = rh.createReply();
				out.write_string(getClassName());
				break;
			}
			case 5: // net/jalnero/smgt/sysman/mi/DiameterMessageFlowMI/_get_totalMsgHandleTime
			{
				out = rh.createReply();
				// totalMsgHandleTime returns a long, so it goes out as a 64-bit longlong rather
				// than a 32-bit ulong.
				out.write_longlong(totalMsgHandleTime());
				break;
			}
			case 6: // net/jalnero/smgt/sysman/mi/DiameterMessageFlowMI/_get_msgFlowId
			{
				out = rh.createReply();
				out.write_string(msgFlowId());
				break;
			}
			case 7: // net/jalnero/smgt/sysman/mi/DiameterMessageFlowMI/_get_msgReceived
			{
				out = rh.createReply();
				out.write_ulong(msgReceived());
				break;
			}
		}
		return out;
	}
	
	
	
	public String[] _all_interfaces (org.omg.PortableServer.POA poa, byte[] obj_id)
	{
		return ids;
	}
	
	
	/**
	 * Each index must have a matching case in _invoke. An index with no case would leave out null,
	 * so _invoke would return no reply stream.
	 */
	private static final Hashtable m_opsHash = new Hashtable ();
	static
	{
		m_opsHash.put ( "_get_msgHandled", new Integer(0));
		m_opsHash.put ( "_get_msgDropped", new Integer(1));
		m_opsHash.put ( "_get_numMsgsInProgress", new Integer(2));
		m_opsHash.put ( "_get_upTime", new Integer(3));
		m_opsHash.put ( "getClassName", new Integer(4));
		m_opsHash.put ( "_get_totalMsgHandleTime", new Integer(5));
		m_opsHash.put ( "_get_msgFlowId", new Integer(6));
		m_opsHash.put ( "_get_msgReceived", new Integer(7));
	}
	
	private String [] ids =
	{
		"IDL:net/jalnero/smgt/sysman/mi/DiameterMessageFlowMI:1.0",
 "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"
 };
 public DiameterMessageFlowMIPOA ()
 {
 this_();
 }
 private final void this_ ()
 {
 }
 }
