/*
 * Enumeration of the two kinds of update hint, kept as singleton instances whose integer codes are
 * what travels on the wire. from_int turns a received code back into its singleton, and
 * readResolve does the same after Java deserialization.
 */
package net.jalnero.smgt.acp.acpAdapter;

public final class RemoteUpdateType 
implements org.omg.CORBA.portable.IDLEntity
{
   public static final int _PE_USER = 0;
   public static final RemoteUpdateType  PE_USER  = new RemoteUpdateType (_PE_USER );

   public static final int _PE_CONGESTIONPOINT = 1;
   public static final RemoteUpdateType  PE_CONGESTIONPOINT  = new RemoteUpdateType (_PE_CONGESTIONPOINT );


   public final int value()
   { return code; }

   /**
    * Maps 0 to PE_USER and 1 to PE_CONGESTIONPOINT; any other code, such as 2, raises BAD_PARAM.
    */
   public static final RemoteUpdateType from_int(int _code) {
      switch (_code) {
      case _PE_USER : return PE_USER;
      case _PE_CONGESTIONPOINT : return PE_CONGESTIONPOINT;
      default: throw new org.omg.CORBA.BAD_PARAM();
      }
   }

   /**
    * Swaps a deserialized copy for the shared instance, so identity comparisons such as hint ==
    * PE_USER still hold.
    */
   final Object readResolve() throws java.io.ObjectStreamException {
      return from_int(value());
   }


   // private fields

   private int code;


   // protected constructor

   protected RemoteUpdateType(int _code)
   { code = _code; }


}
