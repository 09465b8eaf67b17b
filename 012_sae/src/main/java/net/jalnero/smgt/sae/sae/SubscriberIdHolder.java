/*
 * Holds one SubscriberId union as a Streamable for CORBA out and inout parameters, taking
 * encoding, decoding and the TypeCode from SubscriberIdHelper.
 */
package net.jalnero.smgt.sae.sae;

public final class SubscriberIdHolder implements org.omg.CORBA.portable.Streamable{
  public SubscriberId value = null;

  public SubscriberIdHolder (){
  }
  public SubscriberIdHolder(final SubscriberId initialValue)
  {
    value = initialValue;
  }
  public final void _read(final org.omg.CORBA.portable.InputStream istream)
  {
    value = SubscriberIdHelper.read(istream);
  }

  public final void _write(final org.omg.CORBA.portable.OutputStream ostream)
  {
    SubscriberIdHelper.write(ostream,value);
  }

  public final org.omg.CORBA.TypeCode _type()
  {
    return SubscriberIdHelper.type();
  }

}
