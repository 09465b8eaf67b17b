/*
 * Marshals the union discriminator as its number in a CORBA long and reads it back through
 * from_int. It caches an enum TypeCode that AttributeUnionHelper uses as the union's discriminator
 * type. insert and extract for Any reuse the same write and read.
 */
package net.jalnero.smgt.acp.acpAdapter;

final public class RemoteUpdateAttributeTypeHelper {
    private static org.omg.CORBA.TypeCode typeCode = null;
    public static org.omg.CORBA.TypeCode type() {
           if (typeCode == null) {
               // Name positions match the numbers 0 to 4 of RemoteUpdateAttributeType.
               typeCode = org.omg.CORBA.ORB.init().create_enum_tc(RemoteUpdateAttributeTypeHelper.id(), "RemoteUpdateAttributeType", new String[] { "PAT_LONG_LONG", "PAT_LONG", "PAT_STRING", "PAT_STATE", "PAT_OPAQUE" } );
           }
           return typeCode;
    }
    public static void insert(org.omg.CORBA.Any any, RemoteUpdateAttributeType s) {
        any.type(type());
        write(any.create_output_stream(), s);
    }
    public static RemoteUpdateAttributeType extract(org.omg.CORBA.Any any) {
        return read(any.create_input_stream());
    }
    public static String id() {
        return "IDL:acpAdapter/RemoteUpdateAttributeType:1.0";
    }
    public static RemoteUpdateAttributeType read(org.omg.CORBA.portable.InputStream in) {
        return RemoteUpdateAttributeType.from_int(in.read_long());
    }
    public static void write(org.omg.CORBA.portable.OutputStream out, RemoteUpdateAttributeType s) {
        out.write_long(s.value());
    }
}
