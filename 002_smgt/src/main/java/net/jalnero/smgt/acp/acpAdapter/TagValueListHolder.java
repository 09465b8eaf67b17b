/*
 * Streamable container for a TagValue array, using TagValueListHelper for its type code and for
 * marshalling the whole sequence.
 */
package net.jalnero.smgt.acp.acpAdapter;

public final class TagValueListHolder 
implements org.omg.CORBA.portable.Streamable
{
   /**
    * Null until set, and it is replaced, not filled, by _read.
    */
   public net.jalnero.smgt.acp.acpAdapter.TagValue value[] = null;
 
   public TagValueListHolder() { }
 
   public TagValueListHolder(net.jalnero.smgt.acp.acpAdapter.TagValue[] initial) 
   { value = initial; }
 
   public final org.omg.CORBA.TypeCode _type() 
   { return net.jalnero.smgt.acp.acpAdapter.TagValueListHelper.type(); }
 
   public final void _read(org.omg.CORBA.portable.InputStream i) 
   { value = net.jalnero.smgt.acp.acpAdapter.TagValueListHelper.read(i); }
 
   public final void _write(org.omg.CORBA.portable.OutputStream o) 
   { net.jalnero.smgt.acp.acpAdapter.TagValueListHelper.write(o,value); }
}
