/*
 * Converts DhcpAttribute arrays to and from CORBA streams and Any containers. The stream holds a
 * long count followed by that many elements, and DhcpAttributeHelper encodes each element. type()
 * wraps the element TypeCode in an unbounded sequence, aliases it under id(), and caches the
 * result.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class DhcpAttributesHelper {
  private static TypeCode typeCode = null;
  public static final void insert(Any any, DhcpAttribute[] dhcpAttributes) {
    any.type(type());
    write(any.create_output_stream(), dhcpAttributes);
  }

  public static final DhcpAttribute[] extract(Any any) {
    return read(any.create_input_stream());
  }

  public static final TypeCode type() {
    if (typeCode == null) {
      typeCode = ORB.init().create_alias_tc(id(), "DhcpAttributes", ORB.init().create_sequence_tc(0, DhcpAttributeHelper.type()));
    }
    return typeCode;
  }

  public static final String id() {
    return "IDL:smgt.jalnero.net/sae/DhcpAttributes:1.0";
  }

  public static final DhcpAttribute[] read(InputStream _in) {
    DhcpAttribute[] dhcpAttributes;
    // The count read as a long sets the array size. For example, a count of 3 leads to three
    // DhcpAttributeHelper.read calls, each taking a name string and then a value string. A count
    // of 0 gives an empty array.
    dhcpAttributes = new DhcpAttribute[_in.read_long()];
    for (int i = 0; i < dhcpAttributes.length; ++i) {
      dhcpAttributes[i] = DhcpAttributeHelper.read(_in);
    }
    return dhcpAttributes;
  }

  public static final void write(OutputStream out, DhcpAttribute[] dhcpAttributes) {
    out.write_long(dhcpAttributes.length);
    for (int i = 0; i < dhcpAttributes.length; ++i) {
      DhcpAttributeHelper.write(out, dhcpAttributes[i]);
    }
  }
}
