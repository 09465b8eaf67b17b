/*
 * Wraps one RemoteUpdateInterface reference in a Streamable so it can be passed where CORBA needs
 * a mutable container, such as out and inout parameters; reading, writing and the type code all go
 * through RemoteUpdateInterfaceHelper.
 */
package net.jalnero.smgt.acp.acpAdapter;

public final class RemoteUpdateInterfaceHolder 
implements org.omg.CORBA.portable.Streamable
{
   /**
    * Holds the reference that _read replaces and _write sends, and it may be null until set.
    */
   public net.jalnero.smgt.acp.acpAdapter.RemoteUpdateInterface value;

   public RemoteUpdateInterfaceHolder() { }

   public RemoteUpdateInterfaceHolder(net.jalnero.smgt.acp.acpAdapter.RemoteUpdateInterface initial) 
   { value = initial; }

   public final org.omg.CORBA.TypeCode _type() 
   { return RemoteUpdateInterfaceHelper.type(); }

   public final void _read(org.omg.CORBA.portable.InputStream i) 
   { value = RemoteUpdateInterfaceHelper.read(i); }

   public final void _write(org.omg.CORBA.portable.OutputStream o) 
   { RemoteUpdateInterfaceHelper.write(o,value); }

}
