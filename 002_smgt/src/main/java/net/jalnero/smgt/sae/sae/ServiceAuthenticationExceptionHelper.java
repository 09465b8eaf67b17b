/*
 * Converts ServiceAuthenticationException values to and from CORBA Any values and portable
 * streams, and builds the TypeCode that describes them. insert sets the Any's type from type() and
 * then marshals through write, while extract and read unmarshal. On the wire the repository id
 * string comes first, then reason and four wide strings, and read, write and the struct members in
 * type() must all keep that same field order.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;

public final class ServiceAuthenticationExceptionHelper
{
  /**
   * Built by type() on its first call and reused afterwards; null means it has not been built yet.
   */
  private static TypeCode serviceAuthExceptionTypeCode = null;


  public static final TypeCode type()
  {
    if (serviceAuthExceptionTypeCode == null)
    {
      // reason is typed through SAETHelper, and the other four members are unbounded wide strings
      // (bound 0).
      serviceAuthExceptionTypeCode = ORB.init().create_exception_tc(id(),
        "ServiceAuthenticationException",
        new StructMember[]
        {
          new StructMember("reason",SAETHelper.type(), null),
          new StructMember("userIp",ORB.init().create_wstring_tc(0), null),
          new StructMember("serviceName",ORB.init().create_wstring_tc(0), null),
          new StructMember("sessionName",ORB.init().create_wstring_tc(0), null),
          new StructMember("message",ORB.init().create_wstring_tc(0), null)
        });
    }

    return serviceAuthExceptionTypeCode;
  }

  public static final void insert(Any any, ServiceAuthenticationException value)
  {
    any.type(type());
    write(any.create_output_stream(),value);
  }

  public static final ServiceAuthenticationException extract(Any any)
  {
    return read(any.create_input_stream());
  }

  public static final String id()
  {
    return "IDL:smgt.jalnero.net/sae/ServiceAuthenticationException:1.0";
  }

  public static final ServiceAuthenticationException read(org.omg.CORBA.portable.InputStream _in)
  {
    ServiceAuthenticationException result = new ServiceAuthenticationException();

    // read and check ID
    if (!_in.read_string().equals(id()))
    {
      throw new org.omg.CORBA.MARSHAL("wrong id");
    }

    // Fields are read in exactly the order write emits them; any mismatch would shift every later
    // field.
    result.reason = SAETHelper.read(_in);
    result.userIp = _in.read_wstring();
    result.serviceName = _in.read_wstring();
    result.sessionName = _in.read_wstring();
    result.message = _in.read_wstring();
    return result;
  }

  public static final void write(org.omg.CORBA.portable.OutputStream _out, ServiceAuthenticationException value)
  {
    // write ID
    _out.write_string(id());

    SAETHelper.write(_out,value.reason);
    _out.write_wstring(value.userIp);
    _out.write_wstring(value.serviceName);
    _out.write_wstring(value.sessionName);
    _out.write_wstring(value.message);
  }
}
