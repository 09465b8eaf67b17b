/*
 * Streamable container for one TagValue, delegating its type code, reading and writing to
 * TagValueHelper.
 */
package net.jalnero.smgt.acp.acpAdapter;

public final class TagValueHolder 
implements org.omg.CORBA.portable.Streamable
{
   /**
    * Null until assigned by the constructor or replaced by _read.
    */
   public net.jalnero.smgt.acp.acpAdapter.TagValue value = null;
 
   public TagValueHolder() { }
 
   public TagValueHolder(net.jalnero.smgt.acp.acpAdapter.TagValue initial) 
   { value = initial; }
 
   public final org.omg.CORBA.TypeCode _type() 
   { return net.jalnero.smgt.acp.acpAdapter.TagValueHelper.type(); }
 
   public final void _read(org.omg.CORBA.portable.InputStream i) 
   { value = net.jalnero.smgt.acp.acpAdapter.TagValueHelper.read(i); }
 
   public final void _write(org.omg.CORBA.portable.OutputStream o) 
   { net.jalnero.smgt.acp.acpAdapter.TagValueHelper.write(o,value); }
}
