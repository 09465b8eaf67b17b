/*
 * Marshals a ScriptExecutionError as its repository id string followed by the message as a wide
 * string. Its exception TypeCode has a single wstring member.
 */
package net.jalnero.smgt.sae.sae;

public final class ScriptExecutionErrorHelper
{
  private static org.omg.CORBA.TypeCode _type = null;
  public static final org.omg.CORBA.TypeCode type ()
  {
    if (_type == null) {
      // Cached after the first call. The wstring member type must agree with read_wstring and
      // write_wstring below.
      _type = org.omg.CORBA.ORB.init () . create_exception_tc (net.jalnero.smgt.sae.sae.ScriptExecutionErrorHelper.id (), "ScriptExecutionError", new org.omg.CORBA.StructMember[] { new org.omg.CORBA.StructMember ( "message", org.omg.CORBA.ORB.init() . create_wstring_tc( 0 ) , null ) }
);
    }
    return _type;
  }

  public static final void insert (org.omg.CORBA.Any a, net.jalnero.smgt.sae.sae.ScriptExecutionError that)
  {
    a.type (type ());
    write (a.create_output_stream (), that);
  }

  public static final net.jalnero.smgt.sae.sae.ScriptExecutionError extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  public static final String id ()
  {
    return "IDL:smgt.jalnero.net/sae/ScriptExecutionError:1.0";
  }

  public static final net.jalnero.smgt.sae.sae.ScriptExecutionError read (org.omg.CORBA.portable.InputStream istream)
  {
    // A blank exception is created first, and only its message field is then filled from the
    // stream.
    net.jalnero.smgt.sae.sae.ScriptExecutionError value = new net.jalnero.smgt.sae.sae.ScriptExecutionError ();
    // read and check the repository ID
    if (!istream.read_string ().equals (id ()))
      throw new org.omg.CORBA.MARSHAL ("wrong id");
    // This line is reached only when the id matched. A stream that carries another exception's id
    // throws MARSHAL before any message is read.
    value.message = istream.read_wstring ();
    return value;
  }

  public static final void write (org.omg.CORBA.portable.OutputStream ostream, net.jalnero.smgt.sae.sae.ScriptExecutionError value)
  {
    // write the repository ID
    ostream.write_string (id ());
    ostream.write_wstring (value.message);
  }

}
