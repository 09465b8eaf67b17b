/*
 * Static CORBA helper that turns generic object references, Any values and stream contents into
 * typed WorkflowMI references. insert and write store the reference as it is, while extract and
 * read both finish through narrow. narrow either casts an object that already implements
 * WorkflowMI or wraps the reference's delegate in a new _WorkflowMIStub. type, id and the checked
 * narrow all use the same repository id string.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public final class WorkflowMIHelper
{
  public static final void insert( Any any, WorkflowMI s )
  {
    any.insert_Object(s);
  }

  public static final WorkflowMI extract( Any any )
  {
    return WorkflowMIHelper.narrow(any.extract_Object() );
  }

  public static final TypeCode type()
  {
    // A new interface TypeCode is built on every call from the no-argument ORB.init() singleton,
    // using the same repository id that id() returns.
    return ORB.init().create_interface_tc("IDL:net/jalnero/smgt/sysman/mi/WorkflowMI:1.0", "WorkflowMI");
  }

  public static final String id()
  {
    return "IDL:net/jalnero/smgt/sysman/mi/WorkflowMI:1.0";
  }

  public static final WorkflowMI read (InputStream _in )
  {
    return narrow(_in.read_Object());
  }

  public static final void write( OutputStream _out, WorkflowMI s )
  {
    _out.write_Object(s);
  }

  public static final WorkflowMI narrow( Object obj)
  {
    // A null argument fails both instanceof tests and ends in BAD_PARAM, unlike the CORBA.Object
    // overload, which returns null.
    if( obj instanceof WorkflowMI )
      return (WorkflowMI)obj;
    else if( obj instanceof org.omg.CORBA.Object )
      return narrow( (org.omg.CORBA.Object)obj );
    throw new BAD_PARAM("Failed to narrow in helper");
  }

  public static final WorkflowMI narrow( org.omg.CORBA.Object obj )
  {
    if( obj == null )
      return null;
    try
    {
      return (WorkflowMI)obj;
    }
    catch( ClassCastException c )
    {
      // _is_a asks the object itself, possibly remotely, whether it supports WorkflowMI; if it
      // does, the new stub shares obj's delegate, so obj must be an ObjectImpl.
      if (obj._is_a("IDL:net/jalnero/smgt/sysman/mi/WorkflowMI:1.0"))
      {
        _WorkflowMIStub stub = new _WorkflowMIStub();
        stub._set_delegate(((ObjectImpl)obj)._get_delegate());
        return stub;
      }
    }

    throw new BAD_PARAM("Narrow failed");
  }

  public static final WorkflowMI unchecked_narrow( org.omg.CORBA.Object obj )
  {
    if( obj == null )
      return null;
    try
    {
      return (WorkflowMI)obj;
    }
    catch( ClassCastException c )
    {
        // Unlike narrow, no _is_a check is made, so any ObjectImpl is wrapped without being asked
        // first.
        _WorkflowMIStub stub = new _WorkflowMIStub();
        stub._set_delegate(((ObjectImpl)obj)._get_delegate());
        return stub;
    }

  }

}
