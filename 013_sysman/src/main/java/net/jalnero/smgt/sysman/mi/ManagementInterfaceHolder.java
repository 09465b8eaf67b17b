/*
 * Holder for passing a ManagementInterface reference as an out or inout argument, with all stream
 * work done by ManagementInterfaceHelper.
 */
package net.jalnero.smgt.sysman.mi;

public final class ManagementInterfaceHolder
	implements org.omg.CORBA.portable.Streamable
{
   public ManagementInterface value;
   /**
    * Uses the helper's TypeCode, so this works even while value is null.
    */
   public final org.omg.CORBA.TypeCode _type() {
     return ManagementInterfaceHelper.type();
   }
   public final void _read(org.omg.CORBA.portable.InputStream in) {
     value = ManagementInterfaceHelper.read(in);
   }
   public final void _write(org.omg.CORBA.portable.OutputStream _out) {
     ManagementInterfaceHelper.write(_out,value);
   }
   public ManagementInterfaceHolder() {
   }
   public ManagementInterfaceHolder(ManagementInterface initial) {
     value = initial;
   }
   }
