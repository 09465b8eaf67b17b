/*
 * Streamable container for a single RemoteUpdateType, used where CORBA passes the enum by
 * reference; it relies on RemoteUpdateTypeHelper for its type code and its wire form.
 */
package net.jalnero.smgt.acp.acpAdapter;

public final class RemoteUpdateTypeHolder 
implements org.omg.CORBA.portable.Streamable
{
   /**
    * Null until set by the constructor or by _read.
    */
   public net.jalnero.smgt.acp.acpAdapter.RemoteUpdateType value;
 
   public RemoteUpdateTypeHolder() { }
 
   public RemoteUpdateTypeHolder(net.jalnero.smgt.acp.acpAdapter.RemoteUpdateType initial) 
   { value = initial; }
 
   public final org.omg.CORBA.TypeCode _type() 
   { return RemoteUpdateTypeHelper.type(); }
 
   public final void _read(org.omg.CORBA.portable.InputStream i) 
   { value = RemoteUpdateTypeHelper.read(i); }
 
   public final void _write(org.omg.CORBA.portable.OutputStream o) 
   { RemoteUpdateTypeHelper.write(o,value); }
 
}
