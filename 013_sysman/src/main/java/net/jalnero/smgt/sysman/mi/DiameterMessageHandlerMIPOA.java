/*
 * Server-side base for DiameterMessageHandlerMI objects. _invoke receives each request from the
 * ORB, turns the operation name into an index through m_opsHash and runs the matching case. That
 * case calls the abstract method and writes its value into a new reply. Subclasses or a tie class
 * supply the five methods. _all_interfaces lists the two repository IDs, and _this narrows the
 * servant's reference.
 */
package net.jalnero.smgt.sysman.mi;

import java.util.Hashtable;

public abstract class DiameterMessageHandlerMIPOA
extends org.omg.PortableServer.Servant
implements org.omg.CORBA.portable.InvokeHandler, DiameterMessageHandlerMIOperations
{
	public DiameterMessageHandlerMI _this ()
	{
		return DiameterMessageHandlerMIHelper.narrow(_this_object());
	}
	
	public DiameterMessageHandlerMI _this (org.omg.CORBA.ORB orb)
	{
		return DiameterMessageHandlerMIHelper.narrow(_this_object(orb));
	}
	
	public org.omg.CORBA.portable.OutputStream _invoke (String opName, org.omg.CORBA.portable.InputStream in, org.omg.CORBA.portable.ResponseHandler rh) throws org.omg.CORBA.SystemException
	{
		org.omg.CORBA.portable.OutputStream out = null;
		// A name the table lacks throws BAD_OPERATION, so an unknown operation never reaches the
		// switch.
		Integer opsIndex = (Integer)m_opsHash.get ( opName );
		if ( null == opsIndex )
			throw new org.omg.CORBA.BAD_OPERATION(opName + " not found");
		// With this table, "getClassName" maps to 2 and is written as a string, the three counters
		// go out as ulong, and "_get_totalMsgHandleTime" at 3 goes out as a longlong.
		switch ( opsIndex.intValue() )
		{
			case 0: // net/jalnero/smgt/sysman/mi/DiameterMessageHandlerMI/_get_msgHandled
			{
				out = rh.createReply();
				out.write_ulong(msgHandled());
				break;
			}
			case 1: // net/jalnero/smgt/sysman/mi/DiameterMessageHandlerMI/_get_msgDropped
			{
				out = rh.createReply();
				out.write_ulong(msgDropped());
				break;
			}
			case 2: // net/jalnero/smgt/sysman/mi/ManagementInterface/getClassName
			{
				out = rh.createReply();
				out.write_string(getClassName());
				break;
			}
			case 3: // net/jalnero/smgt/sysman/mi/DiameterMessageHandlerMI/_get_totalMsgHandleTime
			{
				out = rh.createReply();
				out.write_longlong(totalMsgHandleTime());
				break;
			}
			case 4: // net/jalnero/smgt/sysman/mi/DiameterMessageHandlerMI/_get_msgReceived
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
	 * The indices here follow their own order and must agree with the case labels in _invoke. An
	 * index with no case returns a null reply.
	 */
	private static final Hashtable m_opsHash = new Hashtable ();
	static
	{
		m_opsHash.put ( "_get_msgHandled", new Integer(0));
		m_opsHash.put ( "_get_msgDropped", new Integer(1));
		m_opsHash.put ( "getClassName", new Integer(2));
		m_opsHash.put ( "_get_totalMsgHandleTime", new Integer(3));
		m_opsHash.put ( "_get_msgReceived", new Integer(4));
	}
	
	private String [] ids =
	{
		"IDL:net/jalnero/smgt/sysman/mi/DiameterMessageHandlerMI:1.0",
 "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"
 };
 public DiameterMessageHandlerMIPOA ()
 {
 this_();
 }
 private final void this_ ()
 {
 }
 }
