/*
 * Plain data record pairing a RemoteUpdateAttribute tag with an AttributeUnion value; the helper
 * classes marshal it field by field.
 */
package net.jalnero.smgt.acp.acpAdapter;

public final class TagValue 
implements org.omg.CORBA.portable.IDLEntity
{
   /**
    * Both fields start as null and are public, so callers fill them directly.
    */
   public net.jalnero.smgt.acp.acpAdapter.RemoteUpdateAttribute tag = null;
   public net.jalnero.smgt.acp.acpAdapter.AttributeUnion value = null;

   public TagValue() { }

   public TagValue(net.jalnero.smgt.acp.acpAdapter.RemoteUpdateAttribute _tag, net.jalnero.smgt.acp.acpAdapter.AttributeUnion _value)
   {
	   this.tag = _tag;
	   this.value = _value;
   }
}
