/*
 * Converts between generic CORBA references and Subscriber. References go onto streams and into
 * Any values as plain objects, and narrow turns what comes back into a typed Subscriber, wrapping
 * foreign references in a _SubscriberStub.
 */
package net.jalnero.smgt.sae.sae;

public final class SubscriberHelper {
  public static final void insert(final org.omg.CORBA.Any any,final net.jalnero.smgt.sae.sae.Subscriber that)
  {
    any.insert_Object(that);
  }

  public static final net.jalnero.smgt.sae.sae.Subscriber extract(final org.omg.CORBA.Any any)
  {
    return narrow(any.extract_Object());
  }

  public static final org.omg.CORBA.TypeCode type()
  {
    // Unlike StringSeqHelper, this builds a new interface TypeCode on every call.
    return org.omg.CORBA.ORB.init().create_interface_tc(net.jalnero.smgt.sae.sae.SubscriberHelper.id(),"Subscriber");
  }

  public static final String id()
  {
    return "IDL:smgt.jalnero.net/sae/Subscriber:1.0";
  }

  public static final net.jalnero.smgt.sae.sae.Subscriber read(final org.omg.CORBA.portable.InputStream istream)
  {
    return narrow(istream.read_Object());
  }

  public static final void write(final org.omg.CORBA.portable.OutputStream ostream,final net.jalnero.smgt.sae.sae.Subscriber value)
  {
    ostream.write_Object((org.omg.CORBA.Object)value);
  }

  public static final net.jalnero.smgt.sae.sae.Subscriber narrow(final java.lang.Object obj)
  {
    // Accepts any Java object: a Subscriber is returned as is, another CORBA reference goes to the
    // checked narrow, and anything else, null included, raises BAD_PARAM.
    if (obj instanceof net.jalnero.smgt.sae.sae.Subscriber)
      return (net.jalnero.smgt.sae.sae.Subscriber)obj;
    else if (obj instanceof org.omg.CORBA.Object)
      return narrow((org.omg.CORBA.Object)obj);
    throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");
  }

  public static final net.jalnero.smgt.sae.sae.Subscriber narrow(final org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    try {
      return (net.jalnero.smgt.sae.sae.Subscriber)obj;
    } catch (final ClassCastException e) {
      // A stub is built only if the reference reports the Subscriber repository id; it shares the
      // original delegate, so its calls go to the same target.
      if (obj._is_a(net.jalnero.smgt.sae.sae.SubscriberHelper.id())) {
        final _SubscriberStub stub = new _SubscriberStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
        return stub;
      }
    }
    throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
  }

  public static final net.jalnero.smgt.sae.sae.Subscriber unchecked_narrow(final org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    try {
      // Unlike narrow, this skips the _is_a check, so any non-null reference that is not already a
      // Subscriber is wrapped in a stub.
      return (net.jalnero.smgt.sae.sae.Subscriber)obj;
    } catch (final ClassCastException e) {
        final _SubscriberStub stub = new _SubscriberStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
        return stub;
    }
  }

}
