/*
 * Server-side base for DiameterMI objects. The ORB hands each incoming request to _invoke, which
 * maps the operation name through a fixed table to an index, calls the matching abstract method
 * and writes the result into the reply. Subclasses, or DiameterMIPOATie, supply those methods.
 * _all_interfaces reports the repository IDs the servant answers to, and _this turns the servant
 * into a DiameterMI reference.
 */
package net.jalnero.smgt.sysman.mi;

import java.util.Hashtable;

public abstract class DiameterMIPOA
extends org.omg.PortableServer.Servant
implements org.omg.CORBA.portable.InvokeHandler, DiameterMIOperations
{
	public DiameterMI _this ()
	{
		return DiameterMIHelper.narrow(_this_object());
	}
	
	public DiameterMI _this (org.omg.CORBA.ORB orb)
	{
		return DiameterMIHelper.narrow(_this_object(orb));
	}
	
	public org.omg.CORBA.portable.OutputStream _invoke (String opName, org.omg.CORBA.portable.InputStream in, org.omg.CORBA.portable.ResponseHandler rh) throws org.omg.CORBA.SystemException
	{
		org.omg.CORBA.portable.OutputStream out = null;
		// Any name missing from the table raises BAD_OPERATION. No operation here takes arguments,
		// so the stream in is never read.
		Integer opsIndex = (Integer)m_opsHash.get ( opName );
		if ( null == opsIndex )
			throw new org.omg.CORBA.BAD_OPERATION(opName + " not found");
		switch ( opsIndex.intValue() )
		{
			case 0: // net/jalnero/smgt/sysman/mi/DiameterMI/_get_numberThreads
			{
				out = rh.createReply();
				// A CORBA ulong is carried in a Java int, so the int's 32 bits are sent unchanged,
				// and a negative value reaches an unsigned reader as a large number.
				out.write_ulong(numberThreads());
				break;
			}
			case 1: // net/jalnero/smgt/sysman/mi/DiameterMI/_get_heapLimit
			{
				out = rh.createReply();
				out.write_ulong(heapLimit());
				break;
			}
			case 2: // net/jalnero/smgt/sysman/mi/DiameterMI/_get_heapUsed
			{
				out = rh.createReply();
				out.write_ulong(heapUsed());
				break;
			}
			case 3: // net/jalnero/smgt/sysman/mi/DiameterMI/_get_upTime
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
		}
		return out;
	}
	
	
	
	public String[] _all_interfaces (org.omg.PortableServer.POA poa, byte[] obj_id)
	{
		return ids;
	}
	
	
	/**
	 * These indices must match the case labels in _invoke; an index with no case would make
	 * _invoke return a null reply.
	 */
	private static final Hashtable m_opsHash = new Hashtable ();
	static
	{
		m_opsHash.put ( "_get_numberThreads", new Integer(0));
		m_opsHash.put ( "_get_heapLimit", new Integer(1));
		m_opsHash.put ( "_get_heapUsed", new Integer(2));
		m_opsHash.put ( "_get_upTime", new Integer(3));
		m_opsHash.put ( "getClassName", new Integer(4));
	}
	
	private String [] ids =
	{
		"IDL:net/jalnero/smgt/sysman/mi/DiameterMI:1.0",
 "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"
 };
 public DiameterMIPOA ()
 {
 this_();
 }
 private final void this_ ()
 {
 }
 }
