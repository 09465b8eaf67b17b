/*
 * Marshals the SubscriberIdType enum as a CORBA long and describes it with an enum TypeCode;
 * insert and extract go through write and read.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;

public final class SubscriberIdTypeHelper
{
  private static TypeCode subscriberIdTypeEnumTypeCode = null;


  public static final TypeCode type()
  {
    if (subscriberIdTypeEnumTypeCode == null)
    {
      // The member names are listed in enum order, so their positions must agree with the integers
      // that write emits and from_int accepts.
      subscriberIdTypeEnumTypeCode = ORB.init().create_enum_tc(id(),
        "SubscriberIdType",
        new String[] { "SIT_ADDRESS",
                       "SIT_DN",
                       "SIT_LOGIN_NAME",
                       "SIT_IF_NAME",
                       "SIT_IF_INDEX",
                       "SIT_PRIMARY_USER_NAME",
                       "SIT_ADDR_IF_NAME",
                       "SIT_TUNNEL_SESSION",
                       "SIT_SESSIONID",
                       "SIT_SESSION_HANDLE" });
    }

    return subscriberIdTypeEnumTypeCode;
  }

  public static final void insert(Any any, SubscriberIdType value)
  {
    any.type(type());
    write(any.create_output_stream(),value);
  }

  public static final SubscriberIdType extract(Any any)
  {
    return read(any.create_input_stream());
  }

  public static final String id()
  {
    return "IDL:smgt.jalnero.net/sae/SubscriberIdType:1.0";
  }

  public static final SubscriberIdType read (org.omg.CORBA.portable.InputStream _in)
  {
    return SubscriberIdType.from_int(_in.read_long());
  }

  public static final void write (org.omg.CORBA.portable.OutputStream _out, SubscriberIdType value)
  {
    // Only the integer from value() crosses the wire, so reading it back depends on from_int
    // accepting that same integer.
    _out.write_long(value.value());
  }
}
