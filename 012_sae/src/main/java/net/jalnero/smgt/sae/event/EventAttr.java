/*
 * Pairs an EventAttribute key with its AttributeUnion value as a plain IDL struct. Both fields are
 * public, and the no-argument constructor leaves them null.
 */
package net.jalnero.smgt.sae.event;

public final class EventAttr
 implements org.omg.CORBA.portable.IDLEntity
{
    public net.jalnero.smgt.sae.event.EventAttribute type;
    public net.jalnero.smgt.sae.event.AttributeUnion value;
    
    public EventAttr () {}
    
    public EventAttr (net.jalnero.smgt.sae.event.EventAttribute type, net.jalnero.smgt.sae.event.AttributeUnion value)
    {
        this.type = type;
        this.value = value;
    }
}
