/*
 * Static marshalling support for the MINotification value type. It covers Any insertion and
 * extraction, the repository ID and a lazily built TypeCode. It also reads and writes streams
 * through the CORBA 2.3 value calls and creates instances through a factory registered with the
 * ORB.
 */
package net.jalnero.smgt.sysman.mi;

public abstract class MINotificationHelper{
   /**
    * Cached TypeCode, null until the first call to type() builds it.
    */
   private static org.omg.CORBA.TypeCode type = null;

   public static void insert(org.omg.CORBA.Any a, MINotification v){
           a.insert_Value(v,v._type());
   }

   public static MINotification extract(org.omg.CORBA.Any a){
           return (MINotification) a.extract_Value();
   }

   public static org.omg.CORBA.TypeCode type(){
           if(type==null){
               // Built once from the singleton ORB. The five members list three integer types
               // followed by two string types, mirroring the field order in MINotification._write.
               type = org.omg.CORBA.ORB.init().create_value_tc(MINotificationHelper.id(),
                       "MINotification",(short)0,null,new org.omg.CORBA.ValueMember[] {
                        new org.omg.CORBA.ValueMember("", "IDL:asn1/ASN1_Integer:1.0", "MINotification", "1.0", ASN1_IntegerHelper.type(),null,(short)1),
                        new org.omg.CORBA.ValueMember("", "IDL:asn1/ASN1_Integer:1.0", "MINotification", "1.0", ASN1_IntegerHelper.type(),null,(short)1),
                        new org.omg.CORBA.ValueMember("", "IDL:asn1/ASN1_Integer:1.0", "MINotification", "1.0", ASN1_IntegerHelper.type(),null,(short)1),
                        new org.omg.CORBA.ValueMember("", "IDL:asn1/ASN1_VisibleString:1.0", "MINotification", "1.0", ASN1_VisibleStringHelper.type(),null,(short)1),
                        new org.omg.CORBA.ValueMember("", "IDL:asn1/ASN1_VisibleString:1.0", "MINotification", "1.0", ASN1_VisibleStringHelper.type(),null,(short)1)});
           }
           return type;
   }
   public static java.lang.String id(){
           return "IDL:net/jalnero/smgt/sysman/mi/MINotification:1.0";
   }

   public static MINotification read(org.omg.CORBA.portable.InputStream is){
           // The stream must be a CORBA 2.3 stream, otherwise the cast throws ClassCastException.
           // The repository ID is passed along with the read.
           return (MINotification) ((org.omg.CORBA_2_3.portable.InputStream)is).read_value(id());
   }

   public static void write(org.omg.CORBA.portable.OutputStream os, MINotification val){
           ((org.omg.CORBA_2_3.portable.OutputStream)os).write_value(val,id());
   }
   public static MINotification create(org.omg.CORBA.ORB orb){
           MINotificationValueFactory f =
                  (MINotificationValueFactory)((org.omg.CORBA_2_3.ORB)orb).lookup_value_factory(id());
           // If no factory is registered for this ID, creation fails with MARSHAL, minor code 1
           // and status COMPLETED_NO.
           if(f == null)
               throw new org.omg.CORBA.MARSHAL(1, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
           return f.create();
   }
}
