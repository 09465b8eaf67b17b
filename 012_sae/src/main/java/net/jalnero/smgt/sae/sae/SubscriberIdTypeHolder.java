/*
 * Holds one SubscriberIdType as a Streamable for CORBA out and inout parameters. Each read
 * replaces the value with the constant that SubscriberIdTypeHelper decodes from a long.
 */
package net.jalnero.smgt.sae.sae;

public final class SubscriberIdTypeHolder implements org.omg.CORBA.portable.Streamable{
  public SubscriberIdType value = null;

  public SubscriberIdTypeHolder (){
  }
  public SubscriberIdTypeHolder(final SubscriberIdType initialValue)
  {
    value = initialValue;
  }
  public final void _read(final org.omg.CORBA.portable.InputStream istream)
  {
    value = SubscriberIdTypeHelper.read(istream);
  }

  public final void _write(final org.omg.CORBA.portable.OutputStream ostream)
  {
    SubscriberIdTypeHelper.write(ostream,value);
  }

  public final org.omg.CORBA.TypeCode _type()
  {
    return SubscriberIdTypeHelper.type();
  }

}
