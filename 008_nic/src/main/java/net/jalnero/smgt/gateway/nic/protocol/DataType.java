/*
 * CORBA IDL enum with three singleton constants, numbered 0 to 2. from_int maps a number back to
 * its singleton, so identity comparison works for values from the wire or from Java
 * deserialization.
 */
package net.jalnero.smgt.gateway.nic.protocol;

public final class DataType implements org.omg.CORBA.portable.IDLEntity {
   public static final int _NETWORK_DATA = 0;
   public final static net.jalnero.smgt.gateway.nic.protocol.DataType NETWORK_DATA = new net.jalnero.smgt.gateway.nic.protocol.DataType(
         _NETWORK_DATA);
   public static final int _DATA_PAIR = 1;
   public final static net.jalnero.smgt.gateway.nic.protocol.DataType DATA_PAIR = new net.jalnero.smgt.gateway.nic.protocol.DataType(
         _DATA_PAIR);
   public static final int _NULL_DATA = 2;
   public final static net.jalnero.smgt.gateway.nic.protocol.DataType NULL_DATA = new net.jalnero.smgt.gateway.nic.protocol.DataType(
         _NULL_DATA);

   public final int value() {
      return value;
   }

   /**
    * Every valid number returns the shared instance, never a new one. For example, 2 gives
    * NULL_DATA.
    */
   public static final net.jalnero.smgt.gateway.nic.protocol.DataType from_int(int value) {
      switch (value) {
         case _NETWORK_DATA:
            return NETWORK_DATA;
         case _DATA_PAIR:
            return DATA_PAIR;
         case _NULL_DATA:
            return NULL_DATA;
         default:
            // Any number outside 0 to 2 raises BAD_PARAM.
            throw new org.omg.CORBA.BAD_PARAM();
      }
   }

   /**
    * Java deserialization would create a new instance; swapping it for the singleton keeps ==
    * comparisons true.
    */
   final Object readResolve() throws java.io.ObjectStreamException {
      return from_int(value());
   }

   private int value;

   private final void initFields() {
      // The -1 set here is overwritten at once by the constructor.
      value = -1;
   }

   protected DataType(int i) {
      initFields();
      value = i;
   }
}
