/*
 * Marshals DataType as a CORBA enum. It writes the ordinal as a long, reads it back through
 * DataType.from_int, and caches an enum TypeCode whose member names follow the ordinal order.
 */
package net.jalnero.smgt.gateway.nic.protocol;

public final class DataTypeHelper {
   private static org.omg.CORBA.TypeCode typeCode = null;

   public static final void insert(org.omg.CORBA.Any any,
				   net.jalnero.smgt.gateway.nic.protocol.DataType __s) {
      any.type(type());
      write(any.create_output_stream(), __s);
   }

   public static final net.jalnero.smgt.gateway.nic.protocol.DataType extract(
         org.omg.CORBA.Any any) {
      return read(any.create_input_stream());
   }

   public final static String id() {
      return "IDL:net/jalnero/smgt/gateway/nic/protocol/DataType:1.0";
   }

   public static final net.jalnero.smgt.gateway.nic.protocol.DataType read(
         org.omg.CORBA.portable.InputStream in) {
      // For example, a stream value of 1 gives DATA_PAIR, and a value of 3 makes from_int raise
      // BAD_PARAM.
      return net.jalnero.smgt.gateway.nic.protocol.DataType.from_int(in.read_long());
   }

   public static final void write(org.omg.CORBA.portable.OutputStream out,
				  net.jalnero.smgt.gateway.nic.protocol.DataType __s) {
      out.write_long(__s.value());
   }

   public static final org.omg.CORBA.TypeCode type() {
      if (typeCode == null) {
         // The member names must stay in ordinal order, 0 to 2, to match DataType's constants.
         typeCode = org.omg.CORBA.ORB.init()
               .create_enum_tc(
               net.jalnero.smgt.gateway.nic.protocol.DataTypeHelper.id(),
               "DataType",
               new String[] { "NETWORK_DATA", "DATA_PAIR", "NULL_DATA"});
      }
      return typeCode;
   }
}
