/*
 * Holder that lets a MINotification travel as an out or inout argument, delegating all stream work
 * to MINotificationHelper.
 */
package net.jalnero.smgt.sysman.mi;

public final class MINotificationHolder
	implements org.omg.CORBA.portable.Streamable
{
   public MINotification value;
   public final void _read(org.omg.CORBA.portable.InputStream is) {
     value = MINotificationHelper.read(is);
   }
   public final void _write(org.omg.CORBA.portable.OutputStream os) {
     MINotificationHelper.write(os,value);
   }
   /**
    * Takes the TypeCode from the held value, so value must be non-null when this is called.
    */
   public final org.omg.CORBA.TypeCode _type() {
     return value._type();
   }
   public MINotificationHolder() {
   }
   public MINotificationHolder(MINotification initial) {
     value = initial;
   }
   }
