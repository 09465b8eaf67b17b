/*
 * Marshals the FeatureNotInstalled exception, which carries one wide-string message. Unlike the
 * struct helpers here, write puts the repository id from id() ahead of the message, and read
 * checks that id before it reads the message. type() describes the exception with an exception
 * TypeCode, built once and cached.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class FeatureNotInstalledHelper {
  private static TypeCode typeCode = null;
  public static final TypeCode type() {
    if (typeCode == null) {
      typeCode = ORB.init().create_exception_tc(id(), "FeatureNotInstalled", new StructMember[]{
        new StructMember("message", ORB.init().create_wstring_tc(0), null)
      });
    }
    return typeCode;
  }

  public static final void insert(Any any, FeatureNotInstalled featureNotInstalled) {
    any.type(type());
    write(any.create_output_stream(), featureNotInstalled);
  }

  public static final FeatureNotInstalled extract(Any any) {
    return read(any.create_input_stream());
  }

  public static final String id() {
    return "IDL:smgt.jalnero.net/sae/FeatureNotInstalled:1.0";
  }

  public static final FeatureNotInstalled read(InputStream _in) {
    FeatureNotInstalled result = new FeatureNotInstalled();
    // If the leading string differs from id(), MARSHAL is thrown and the message is never read
    // from the stream.
    if (!_in.read_string().equals(id())) throw new MARSHAL("wrong id");
    result.message = _in.read_wstring();
    return result;
  }

  public static final void write(OutputStream out, FeatureNotInstalled featureNotInstalled) {
    out.write_string(id());
    // The message goes out as a wide string, so read must use read_wstring to stay aligned.
    out.write_wstring(featureNotInstalled.message);
  }
}
