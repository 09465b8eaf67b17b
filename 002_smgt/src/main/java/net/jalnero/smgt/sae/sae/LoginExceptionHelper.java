/*
 * Marshals the LoginException exception, which has two narrow strings, currentIp and loginName,
 * and a wide-string message. write prefixes the body with the repository id from id(). read
 * rejects a stream whose first string differs and otherwise restores the three fields in the order
 * written. type() caches an exception TypeCode that lists the same three members in that order.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class LoginExceptionHelper {
  private static TypeCode typeCode = null;
  public static final TypeCode type() {
    if (typeCode == null) {
      typeCode = ORB.init().create_exception_tc(id(), "LoginException", new StructMember[]{
        new StructMember("currentIp", ORB.init().create_string_tc(0), null),
        new StructMember("loginName", ORB.init().create_string_tc(0), null),
        new StructMember("message", ORB.init().create_wstring_tc(0), null)
      });
    }
    return typeCode;
  }

  public static final void insert(Any any, LoginException loginException) {
    any.type(type());
    write(any.create_output_stream(), loginException);
  }

  public static final LoginException extract(Any any) {
    return read(any.create_input_stream());
  }

  public static final String id() {
    return "IDL:smgt.jalnero.net/sae/LoginException:1.0";
  }

  public static final LoginException read(InputStream _in) {
    LoginException result = new LoginException();
    // The id check runs before any field is read, so a mismatched stream raises MARSHAL and no
    // fields are filled.
    if (!_in.read_string().equals(id())) throw new MARSHAL("wrong id");
    result.currentIp = _in.read_string();
    result.loginName = _in.read_string();
    result.message = _in.read_wstring();
    return result;
  }

  public static final void write(OutputStream out, LoginException loginException) {
    out.write_string(id());
    out.write_string(loginException.currentIp);
    out.write_string(loginException.loginName);
    // Only message is a wide string, so read must switch from read_string to read_wstring at
    // exactly this field.
    out.write_wstring(loginException.message);
  }
}
