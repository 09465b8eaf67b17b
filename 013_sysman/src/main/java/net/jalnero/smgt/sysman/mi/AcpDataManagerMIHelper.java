/*
 * Converts AcpDataManagerMI references among plain CORBA objects, Any values and streams; extract
 * and read both pass through narrow. narrow returns objects already of the Java type unchanged. A
 * remote reference that claims this repository id is wrapped in an _AcpDataManagerMIStub sharing
 * its delegate.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public final class AcpDataManagerMIHelper
{
  public static final void insert(Any any, AcpDataManagerMI s)
  {
    any.insert_Object((org.omg.CORBA.Object)s);
  }

  public static final AcpDataManagerMI extract(Any any)
  {
    return narrow(any.extract_Object());
  }

  public static final TypeCode type()
  {
    // Nothing is cached: each call asks the singleton ORB for a new interface TypeCode.
    return ORB.init().create_interface_tc("IDL:net/jalnero/smgt/sysman/mi/AcpDataManagerMI:1.0", "AcpDataManagerMI");
  }

  public static final String id()
  {
    return "IDL:net/jalnero/smgt/sysman/mi/AcpDataManagerMI:1.0";
  }

  public static final AcpDataManagerMI read(InputStream in)
  {
    return narrow(in.read_Object());
  }

  public static final void write(OutputStream _out, AcpDataManagerMI s)
  {
    _out.write_Object((org.omg.CORBA.Object)s);
  }

  /**
   * A null or non-CORBA argument fails both instanceof tests and ends in BAD_PARAM.
   */
  public static final AcpDataManagerMI narrow(Object obj)
  {
    if (obj instanceof AcpDataManagerMI)
      return (AcpDataManagerMI)obj;
    if (obj instanceof org.omg.CORBA.Object)
      return narrow((org.omg.CORBA.Object)obj);
    throw new BAD_PARAM("Failed to narrow in helper");
  }

  public static final AcpDataManagerMI narrow(org.omg.CORBA.Object obj)
  {
    // Unlike the Object overload, which rejects null with BAD_PARAM, this one passes a null
    // reference through as null.
    if (obj == null)
      return null;
    try
    {
      return (AcpDataManagerMI)obj;
    }
    catch (ClassCastException c)
    {
      if (obj._is_a("IDL:net/jalnero/smgt/sysman/mi/AcpDataManagerMI:1.0"))
	{
	  _AcpDataManagerMIStub stub = new _AcpDataManagerMIStub();
	  stub._set_delegate(((ObjectImpl)obj)._get_delegate());
	  return stub;
	}
    }
    throw new BAD_PARAM("Narrow failed");
  }

  public static final AcpDataManagerMI unchecked_narrow(org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    try
    {
      return (AcpDataManagerMI)obj;
    }
    catch (ClassCastException c)
    {
      // With no _is_a check, any object failing the cast is wrapped, and one that is not an
      // ObjectImpl throws ClassCastException.
      _AcpDataManagerMIStub stub = new _AcpDataManagerMIStub();
      stub._set_delegate(((ObjectImpl)obj)._get_delegate());
      return stub;
    }
  }
}
