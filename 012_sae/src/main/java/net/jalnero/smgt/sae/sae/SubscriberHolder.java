/*
 * Carries one Subscriber reference as a Streamable for CORBA out and inout parameters. Reads
 * narrow the incoming reference through SubscriberHelper, so a reference of the wrong type
 * surfaces there as BAD_PARAM.
 */
package net.jalnero.smgt.sae.sae;

public final class SubscriberHolder implements org.omg.CORBA.portable.Streamable{
  public net.jalnero.smgt.sae.sae.Subscriber value = null;

  public SubscriberHolder (){
  }
  public SubscriberHolder(final net.jalnero.smgt.sae.sae.Subscriber initialValue)
  {
    value = initialValue;
  }
  public final void _read(final org.omg.CORBA.portable.InputStream istream)
  {
    value = net.jalnero.smgt.sae.sae.SubscriberHelper.read(istream);
  }

  public final void _write(final org.omg.CORBA.portable.OutputStream ostream)
  {
    net.jalnero.smgt.sae.sae.SubscriberHelper.write(ostream,value);
  }

  public final org.omg.CORBA.TypeCode _type()
  {
    return net.jalnero.smgt.sae.sae.SubscriberHelper.type();
  }

}
