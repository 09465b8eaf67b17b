/*
 * Encodes an IdxPair as two unsigned longs on a CORBA stream or inside an Any. write sends subIdx
 * and then svcIdx, and read restores them in that order, so the member order is the wire layout.
 * type() builds the struct TypeCode once from a primitive kind for both members and keeps it for
 * later calls.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class IdxPairHelper {
  private static TypeCode typeCode = null;
  public static final TypeCode type() {
    if (typeCode == null) {
      typeCode = ORB.init().create_struct_tc(id(), "IdxPair", new StructMember[]{
        new StructMember("subIdx", ORB.init().get_primitive_tc(TCKind.from_int(5)), null),
        new StructMember("svcIdx", ORB.init().get_primitive_tc(TCKind.from_int(5)), null)
      });
    }
    return typeCode;
  }

  public static final void insert(Any any, IdxPair idxPair) {
    any.type(type());
    write(any.create_output_stream(), idxPair);
  }

  public static final IdxPair extract(Any any) {
    return read(any.create_input_stream());
  }

  public static final String id() {
    return "IDL:smgt.jalnero.net/sae/IdxPair:1.0";
  }

  public static final IdxPair read(InputStream _in) {
    IdxPair result = new IdxPair();
    // Java has no unsigned int, so read_ulong fills an int field. Values above 2147483647 come
    // back negative; for example, 4294967295 on the wire reads as -1.
    result.subIdx = _in.read_ulong();
    result.svcIdx = _in.read_ulong();
    return result;
  }

  public static final void write(OutputStream out, IdxPair idxPair) {
    out.write_ulong(idxPair.subIdx);
    out.write_ulong(idxPair.svcIdx);
  }
}
