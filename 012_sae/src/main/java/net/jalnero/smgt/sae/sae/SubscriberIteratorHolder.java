/*
 * Carries one SubscriberIterator reference as a Streamable for CORBA out and inout parameters,
 * delegating to SubscriberIteratorHelper.
 */
package net.jalnero.smgt.sae.sae;

public final class SubscriberIteratorHolder implements org.omg.CORBA.portable.Streamable{
  public net.jalnero.smgt.sae.sae.SubscriberIterator value = null;

  public SubscriberIteratorHolder (){
  }
  public SubscriberIteratorHolder(final net.jalnero.smgt.sae.sae.SubscriberIterator initialValue)
  {
    value = initialValue;
  }
  public final void _read(final org.omg.CORBA.portable.InputStream istream)
  {
    // Reading narrows the incoming reference with an _is_a check, so a reference of another type
    // fails with BAD_PARAM instead of being stored.
    value = net.jalnero.smgt.sae.sae.SubscriberIteratorHelper.read(istream);
  }

  public final void _write(final org.omg.CORBA.portable.OutputStream ostream)
  {
    net.jalnero.smgt.sae.sae.SubscriberIteratorHelper.write(ostream,value);
  }

  public final org.omg.CORBA.TypeCode _type()
  {
    return net.jalnero.smgt.sae.sae.SubscriberIteratorHelper.type();
  }

}
