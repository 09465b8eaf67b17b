/*
 * Marshals the nine-constant SubscriberIdType enum as a single long and supplies its enum
 * TypeCode, which is built once and cached in _type.
 */
package net.jalnero.smgt.sae.sae;

public final class SubscriberIdTypeHelper {
  private static org.omg.CORBA.TypeCode _type = null;
  public static final org.omg.CORBA.TypeCode type ()
  {
    if (_type == null)
    {
      // Member names are listed in declaration order, from SIT_ADDRESS at position 0 to
      // SIT_SESSIONID at position 8; CORBA enum TypeCodes depend on this order.
      _type = org.omg.CORBA.ORB.init().create_enum_tc(id(),"SubscriberIdType", new String[] { "SIT_ADDRESS", "SIT_DN", "SIT_LOGIN_NAME", "SIT_IF_NAME", "SIT_IF_INDEX", "SIT_PRIMARY_USER_NAME", "SIT_ADDR_IF_NAME", "SIT_TUNNEL_SESSION", "SIT_SESSIONID" } );
    }
    return _type;
  }

  public static final void insert(final org.omg.CORBA.Any any,final SubscriberIdType that)
  {
    any.type(type());
    write (any.create_output_stream(),that);
  }

  public static final SubscriberIdType extract(final org.omg.CORBA.Any any)
  {
    return read(any.create_input_stream());
  }

  public static final String id()
  {
    return "IDL:smgt.jalnero.net/sae/SubscriberIdType:1.0";
  }

  public static final SubscriberIdType read(final org.omg.CORBA.portable.InputStream istream)
  {
    // from_int maps the long back to the enum constant.
    return SubscriberIdType.from_int(istream.read_long());
  }

  public static final void write(final org.omg.CORBA.portable.OutputStream ostream,final SubscriberIdType value)
  {
    ostream.write_long(value.value());
  }

}
