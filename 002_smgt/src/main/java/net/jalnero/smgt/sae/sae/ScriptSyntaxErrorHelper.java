/*
 * Marshals the ScriptSyntaxError user exception, which carries a single wide-string message. write
 * emits the repository id and then the message. read requires the same id first and throws MARSHAL
 * with "wrong id" when it differs. type() builds the exception TypeCode once and caches it, and
 * insert and extract route an Any through write and read.
 */
package net.jalnero.smgt.sae.sae;

public final class ScriptSyntaxErrorHelper
{
  private static org.omg.CORBA.TypeCode _type = null;
  public static final org.omg.CORBA.TypeCode type ()
  {
    if (_type == null)
    {
      // A bound of 0 on the wide-string TypeCode means the message length is unlimited.
      _type = org.omg.CORBA.ORB.init ().create_exception_tc (net.jalnero.smgt.sae.sae.ScriptSyntaxErrorHelper.id (), "ScriptSyntaxError", new org.omg.CORBA.StructMember[] { new org.omg.CORBA.StructMember ("message", org.omg.CORBA.ORB.init ().create_wstring_tc (0), null)});
    }
    return _type;
  }

  public static final void insert (org.omg.CORBA.Any any, net.jalnero.smgt.sae.sae.ScriptSyntaxError that)
  {
    any.type (type ());
    org.omg.CORBA.portable.OutputStream out = any.create_output_stream ();
    write (out, that);
  }

  public static final net.jalnero.smgt.sae.sae.ScriptSyntaxError extract (org.omg.CORBA.Any any)
  {
    return read (any.create_input_stream ());
  }

  public static final String id ()
  {
    return "IDL:smgt.jalnero.net/sae/ScriptSyntaxError:1.0";
  }

  public static final net.jalnero.smgt.sae.sae.ScriptSyntaxError read (org.omg.CORBA.portable.InputStream istream)
  {
    net.jalnero.smgt.sae.sae.ScriptSyntaxError value = new net.jalnero.smgt.sae.sae.ScriptSyntaxError ();
    // read and check the repository ID
    if (!istream.read_string ().equals (id ()))
      throw new org.omg.CORBA.MARSHAL ("wrong id");
    // Runs only after the id check passes. The message is the only state restored on the new
    // exception.
    value.message = istream.read_wstring ();
    return value;
  }

  public static final void write (org.omg.CORBA.portable.OutputStream ostream, net.jalnero.smgt.sae.sae.ScriptSyntaxError value)
  {
    // write the repository ID
    ostream.write_string (id ());
    // This layout must mirror read: a narrow-string id, then a wide-string message.
    ostream.write_wstring (value.message);
  }

}
