/*
 * Holds an UnknownCommunity for out or inout use; reads and writes go through
 * UnknownCommunityHelper, so the stream form is the ID followed by the message.
 */
package net.jalnero.smgt.sae.community;

public final class UnknownCommunityHolder implements org.omg.CORBA.portable.Streamable
{
  public UnknownCommunity value = null;

  public UnknownCommunityHolder ()
  {
  }

  public UnknownCommunityHolder (UnknownCommunity initialValue)
  {
    value = initialValue;
  }

  public final void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = UnknownCommunityHelper.read (i);
  }

  public final void _write (org.omg.CORBA.portable.OutputStream o)
  {
    UnknownCommunityHelper.write (o, value);
  }

  public final org.omg.CORBA.TypeCode _type ()
  {
    return UnknownCommunityHelper.type ();
  }

}
