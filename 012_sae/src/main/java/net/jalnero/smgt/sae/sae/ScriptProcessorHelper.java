/*
 * Converts between generic CORBA object references and the ScriptProcessor interface. narrow asks
 * _is_a before wrapping a reference in a _ScriptProcessorStub, while unchecked_narrow wraps
 * without asking. read, write, insert and extract move the reference, not the object's state.
 */
package net.jalnero.smgt.sae.sae;

public final class ScriptProcessorHelper
{
  public static final void insert (org.omg.CORBA.Any a, net.jalnero.smgt.sae.sae.ScriptProcessor that)
  {
    a.insert_Object (that);
  }

  public static final net.jalnero.smgt.sae.sae.ScriptProcessor extract (org.omg.CORBA.Any a)
  {
    return narrow (a.extract_Object ());
  }

  public static final org.omg.CORBA.TypeCode type ()
  {
    // Not cached, so each call builds a new interface TypeCode.
    return org.omg.CORBA.ORB.init ().create_interface_tc (net.jalnero.smgt.sae.sae.ScriptProcessorHelper.id (), "ScriptProcessor");
  }

  public static final String id ()
  {
    return "IDL:smgt.jalnero.net/sae/ScriptProcessor:1.0";
  }

  public static final net.jalnero.smgt.sae.sae.ScriptProcessor read (org.omg.CORBA.portable.InputStream istream)
  {
    return narrow (istream.read_Object ());
  }

  public static final void write (org.omg.CORBA.portable.OutputStream ostream, net.jalnero.smgt.sae.sae.ScriptProcessor value)
  {
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  public static final ScriptProcessor narrow (java.lang.Object obj)
  {
    // A null argument matches neither instanceof test and ends in BAD_PARAM, whereas the
    // CORBA.Object overload returns null for null.
    if (obj instanceof ScriptProcessor)
      return (ScriptProcessor)obj;
    else if (obj instanceof org.omg.CORBA.Object)
      return narrow ((org.omg.CORBA.Object)obj);
    throw new org.omg.CORBA.BAD_PARAM ("Failed to narrow in helper");
  }

  public static final ScriptProcessor narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof ScriptProcessor)
      return (ScriptProcessor)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ("Narrow failed");
    else
    {
      // The cast requires obj to be an ObjectImpl. The new stub takes over that reference's
      // delegate.
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _ScriptProcessorStub stub = new _ScriptProcessorStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

  public static final ScriptProcessor unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof ScriptProcessor)
      return (ScriptProcessor)obj;
    else
    {
      // Skips the _is_a check, so no type query is sent and a stub is built for any non-null
      // reference that is not already a ScriptProcessor.
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _ScriptProcessorStub stub = new _ScriptProcessorStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

}
