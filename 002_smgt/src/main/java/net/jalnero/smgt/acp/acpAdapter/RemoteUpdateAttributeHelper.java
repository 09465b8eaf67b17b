/*
 * Marshals RemoteUpdateAttribute as its number in a CORBA long and reads it back through from_int,
 * so unknown numbers throw BAD_PARAM. The enum TypeCode is built on first use and cached. insert
 * and extract pass an Any through the same write and read.
 */
package net.jalnero.smgt.acp.acpAdapter;

final public class RemoteUpdateAttributeHelper {
    private static org.omg.CORBA.TypeCode typeCode = null;
    public static org.omg.CORBA.TypeCode type() {
           if (typeCode == null) {
               // Names are listed by value, index 0 to 15, and must stay in the enum's numeric
               // order.
               typeCode = org.omg.CORBA.ORB.init().create_enum_tc(RemoteUpdateAttributeHelper.id(), "RemoteUpdateAttribute", new String[] { "RU_LOGIN_NAME", "RU_PHONE", "RU_INTF_NAME", "RU_INTF_DN", "RU_NETWORK_DEVICE", "RU_INTF_STATE", "RU_UPSTREAM_SYNC_RATE", "RU_DOWNSTREAM_SYNC_RATE", "RU_TIME_STAMP", "RU_PORT_ID", "RU_NAS_IP", "RU_USER_IP_ADDRESS", "RU_NAS_INET_ADDRESS", "RU_USER_INET_ADDRESS", "RU_ROUTER_TYPE", "RU_last" } );
           }
           return typeCode;
    }
    public static void insert(org.omg.CORBA.Any any, RemoteUpdateAttribute s) {
        any.type(type());
        write(any.create_output_stream(), s);
    }
    public static RemoteUpdateAttribute extract(org.omg.CORBA.Any any) {
        return read(any.create_input_stream());
    }
    public static String id() {
        return "IDL:acpAdapter/RemoteUpdateAttribute:1.0";
    }
    public static RemoteUpdateAttribute read(org.omg.CORBA.portable.InputStream in) {
        return RemoteUpdateAttribute.from_int(in.read_long());
    }
    public static void write(org.omg.CORBA.portable.OutputStream out, RemoteUpdateAttribute s) {
        out.write_long(s.value());
    }
}
