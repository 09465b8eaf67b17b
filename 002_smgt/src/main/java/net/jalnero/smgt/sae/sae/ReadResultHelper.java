/*
 * Marshals a ReadResult, which combines four nested values, by delegating each member to its own
 * helper. write sends result, subscription, service and attributes in that order, and read
 * rebuilds them in that same order. The stream carries no field tags, so the order alone places
 * each value. type() assembles the struct TypeCode from the other helpers' TypeCodes and caches
 * it.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class ReadResultHelper {
  private static TypeCode typeCode = null;
  public static final TypeCode type() {
    if (typeCode == null) {
      typeCode = ORB.init().create_struct_tc(id(), "ReadResult", new StructMember[]{
        new StructMember("result", IdxPairSeqHelper.type(), null),
        new StructMember("subscription", AttrSeqSeqHelper.type(), null),
        new StructMember("service", AttrSeqSeqHelper.type(), null),
        new StructMember("attributes", AttrSeqHelper.type(), null)
      });
    }
    return typeCode;
  }

  public static final void insert(Any any, ReadResult readResult) {
    any.type(type());
    write(any.create_output_stream(), readResult);
  }

  public static final ReadResult extract(Any any) {
    return read(any.create_input_stream());
  }

  public static final String id() {
    return "IDL:smgt.jalnero.net/sae/ReadResult:1.0";
  }

  public static final ReadResult read(InputStream _in) {
    ReadResult result = new ReadResult();
    // Each helper call consumes exactly its own member's bytes, leaving the stream positioned at
    // the next member. Reordering these calls would misplace every field that follows.
    result.result = IdxPairSeqHelper.read(_in);
    result.subscription = AttrSeqSeqHelper.read(_in);
    result.service = AttrSeqSeqHelper.read(_in);
    result.attributes = AttrSeqHelper.read(_in);
    return result;
  }

  public static final void write(OutputStream out, ReadResult readResult) {
    IdxPairSeqHelper.write(out, readResult.result);
    // subscription and service share the same two-level Attr layout, so only their position tells
    // them apart on the wire.
    AttrSeqSeqHelper.write(out, readResult.subscription);
    AttrSeqSeqHelper.write(out, readResult.service);
    AttrSeqHelper.write(out, readResult.attributes);
  }
}
