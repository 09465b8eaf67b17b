/*
 * Marshals CongestionPointState as its number in a CORBA long and reads it back through from_int.
 * The enum TypeCode is built once and cached in a static field. insert and extract route an Any
 * through the same write and read.
 */
package net.jalnero.smgt.acp.acpAdapter;

final public class CongestionPointStateHelper {
    private static org.omg.CORBA.TypeCode typeCode = null;
    public static org.omg.CORBA.TypeCode type() {
           if (typeCode == null) {
               // Name order must match the numeric values, CP_UP at 0 and CP_DOWN at 1.
               typeCode = org.omg.CORBA.ORB.init().create_enum_tc(CongestionPointStateHelper.id(), "CongestionPointState", new String[] { "CP_UP", "CP_DOWN" } );
           }
           return typeCode;
    }
    public static void insert(org.omg.CORBA.Any any, CongestionPointState s) {
        any.type(type());
        write(any.create_output_stream(), s);
    }
    public static CongestionPointState extract(org.omg.CORBA.Any any) {
        return read(any.create_input_stream());
    }
    public static String id() {
        return "IDL:acpAdapter/CongestionPointState:1.0";
    }
    public static CongestionPointState read(org.omg.CORBA.portable.InputStream in) {
        return CongestionPointState.from_int(in.read_long());
    }
    public static void write(org.omg.CORBA.portable.OutputStream out, CongestionPointState s) {
        out.write_long(s.value());
    }
}
