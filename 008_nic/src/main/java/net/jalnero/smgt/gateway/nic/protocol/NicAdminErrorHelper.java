/*
 * Marshals NicAdminError through a cached exception TypeCode, an Any, or portable streams, writing
 * the repository id followed by the message. read checks that leading id and throws MARSHAL if it
 * does not match.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class NicAdminErrorHelper
{
 private static TypeCode _type = null;
 public static final TypeCode type()
 {
     if (_type == null)
     {
         // The message is a narrow string here, with bound 0 meaning unbounded, unlike the wstring
         // used for NICException.
         _type = ORB.init().create_exception_tc(NicAdminErrorHelper.id(), "NicAdminError",
                                                new StructMember[]
         {
             new StructMember("message", ORB.init().create_string_tc(0), null)
         });
     }
     return _type;
 }

 public static final void insert(Any any, NicAdminError s)
 {
     any.type(type());
     write(any.create_output_stream(), s);
 }

 public static final NicAdminError extract(Any any)
 {
     return read(any.create_input_stream());
 }

 public static final String id()
 {
     return "IDL:net/jalnero/smgt/gateway/nic/protocol/NicAdminError:1.0";
 }

 public static final NicAdminError read(InputStream in)
 {
     NicAdminError result = new NicAdminError();
     // The id is read first to mirror write. The constructor's reason is never sent, so an
     // exception produced by read carries only the id and the message.
     if (!in.read_string().equals(id()))
         throw new MARSHAL("wrong id");
     result.message = in.read_string();
     return result;
 }

 public static final void write(OutputStream out, NicAdminError s)
 {
     out.write_string(id());
     out.write_string(s.message);
 }

}
