/*
 * Marshals the Registration struct for CORBA: read and write move its six string fields in one
 * fixed order, insert tags an Any with the cached struct TypeCode before writing the value into
 * it, and extract reads the value back from the Any's input stream.
 */
package net.jalnero.smgt.sae.sae;

/**
 * Struct Registration: six strings in declaration order, mac address first.
 */
public final class RegistrationHelper
{
  private static org.omg.CORBA.TypeCode _type = null;

  public static final void insert (org.omg.CORBA.Any a, Registration that)
  {
    a.type (type ());
    write (a.create_output_stream (), that);
  }

  public static final Registration extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  public static final org.omg.CORBA.TypeCode type ()
  {
    // Built on the first call and kept in _type; bound 0 leaves each string unbounded, and the
    // member order here must match the order used by read and write.
    if (_type == null)
      _type = org.omg.CORBA.ORB.init ().create_struct_tc (id (), "Registration", new org.omg.CORBA.StructMember[] {
        new org.omg.CORBA.StructMember ("macAddress", org.omg.CORBA.ORB.init ().create_string_tc (0), null),
        new org.omg.CORBA.StructMember ("loginName", org.omg.CORBA.ORB.init ().create_string_tc (0), null),
        new org.omg.CORBA.StructMember ("userDn", org.omg.CORBA.ORB.init ().create_string_tc (0), null),
        new org.omg.CORBA.StructMember ("intfName", org.omg.CORBA.ORB.init ().create_string_tc (0), null),
        new org.omg.CORBA.StructMember ("vrName", org.omg.CORBA.ORB.init ().create_string_tc (0), null),
        new org.omg.CORBA.StructMember ("description", org.omg.CORBA.ORB.init ().create_string_tc (0), null) });
    return _type;
  }

  public static final String id ()
  {
    return "IDL:smgt.jalnero.net/sae/Registration:1.0";
  }

  public static final Registration read (org.omg.CORBA.portable.InputStream istream)
  {
    // The strings carry no field names on the wire, so the reads must follow write exactly;
    // reordering either side shifts every later value into the wrong field.
    Registration value = new Registration ();
    value.macAddress = istream.read_string ();
    value.loginName = istream.read_string ();
    value.userDn = istream.read_string ();
    value.intfName = istream.read_string ();
    value.vrName = istream.read_string ();
    value.description = istream.read_string ();
    return value;
  }

  public static final void write (org.omg.CORBA.portable.OutputStream ostream, Registration value)
  {
    // The write order mirrors both read and the TypeCode member list, so all three must change
    // together.
    ostream.write_string (value.macAddress);
    ostream.write_string (value.loginName);
    ostream.write_string (value.userDn);
    ostream.write_string (value.intfName);
    ostream.write_string (value.vrName);
    ostream.write_string (value.description);
  }

}
