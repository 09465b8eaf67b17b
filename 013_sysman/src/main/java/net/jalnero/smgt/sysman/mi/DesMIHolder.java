/*
 * Carries a DesMI reference for out and inout parameters, handing marshalling and the type code to
 * DesMIHelper.
 */
package net.jalnero.smgt.sysman.mi;

public final class DesMIHolder implements org.omg.CORBA.portable.Streamable
{
     public net.jalnero.smgt.sysman.mi.DesMI value;

     // Constructors
     public DesMIHolder()
     {
     }
     public DesMIHolder(net.jalnero.smgt.sysman.mi.DesMI initial)
     {
           value = initial;
     }
     public final void _read(org.omg.CORBA.portable.InputStream in)
     {
           // Reading narrows the reference. A null reference gives null, and a non-DesMI reference
           // raises BAD_PARAM.
           value = net.jalnero.smgt.sysman.mi.DesMIHelper.read(in);
     }
     public final void _write(org.omg.CORBA.portable.OutputStream _out)
     {
           net.jalnero.smgt.sysman.mi.DesMIHelper.write(_out,value);
     }
     public final org.omg.CORBA.TypeCode _type()
     {
           return net.jalnero.smgt.sysman.mi.DesMIHelper.type();
     }
}
