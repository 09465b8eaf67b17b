/*
 * Holder for passing a NicAgentMI reference as an out or inout argument through NicAgentMIHelper.
 */
package net.jalnero.smgt.sysman.mi;

public final class NicAgentMIHolder
	implements org.omg.CORBA.portable.Streamable
{
   public NicAgentMI value;
   /**
    * TypeCode comes from the helper, so a null value is allowed here.
    */
   public final org.omg.CORBA.TypeCode _type() {
     return NicAgentMIHelper.type();
   }
   public final void _read(org.omg.CORBA.portable.InputStream in) {
     value = NicAgentMIHelper.read(in);
   }
   public final void _write(org.omg.CORBA.portable.OutputStream _out) {
     NicAgentMIHelper.write(_out,value);
   }
   public NicAgentMIHolder() {
   }
   public NicAgentMIHolder(NicAgentMI initial) {
     value = initial;
   }
   }
