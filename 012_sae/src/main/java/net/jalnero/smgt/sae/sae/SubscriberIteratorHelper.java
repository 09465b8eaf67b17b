/*
 * Converts between generic CORBA references and SubscriberIterator. References are written to
 * streams and Any values as plain objects, and narrow turns what comes back into a typed
 * SubscriberIterator, wrapping foreign references in a _SubscriberIteratorStub that shares their
 * delegate.
 */
package net.jalnero.smgt.sae.sae;

public final class SubscriberIteratorHelper {
  public static final void insert(final org.omg.CORBA.Any any,final net.jalnero.smgt.sae.sae.SubscriberIterator that)
  {
    any.insert_Object(that);
  }

  public static final net.jalnero.smgt.sae.sae.SubscriberIterator extract(final org.omg.CORBA.Any any)
  {
    return narrow(any.extract_Object());
  }

  public static final org.omg.CORBA.TypeCode type()
  {
    // Creates a new interface TypeCode on every call rather than caching one.
    return org.omg.CORBA.ORB.init().create_interface_tc(net.jalnero.smgt.sae.sae.SubscriberIteratorHelper.id(),"SubscriberIterator");
  }

  public static final String id()
  {
    return "IDL:smgt.jalnero.net/sae/SubscriberIterator:1.0";
  }

  public static final net.jalnero.smgt.sae.sae.SubscriberIterator read(final org.omg.CORBA.portable.InputStream istream)
  {
    return narrow(istream.read_Object());
  }

  public static final void write(final org.omg.CORBA.portable.OutputStream ostream,final net.jalnero.smgt.sae.sae.SubscriberIterator value)
  {
    ostream.write_Object((org.omg.CORBA.Object)value);
  }

  public static final net.jalnero.smgt.sae.sae.SubscriberIterator narrow(final java.lang.Object obj)
  {
    // A SubscriberIterator is returned unchanged and any other CORBA reference goes through the
    // checked narrow. A non-CORBA object or null raises BAD_PARAM.
    if (obj instanceof net.jalnero.smgt.sae.sae.SubscriberIterator)
      return (net.jalnero.smgt.sae.sae.SubscriberIterator)obj;
    else if (obj instanceof org.omg.CORBA.Object)
      return narrow((org.omg.CORBA.Object)obj);
    throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");
  }

  public static final net.jalnero.smgt.sae.sae.SubscriberIterator narrow(final org.omg.CORBA.Object obj)
  {
    // A null reference narrows to null here, unlike in the Object overload.
    if (obj == null)
      return null;
    try {
      return (net.jalnero.smgt.sae.sae.SubscriberIterator)obj;
    } catch (final ClassCastException e) {
      // The stub is built only if the reference reports this repository id; otherwise BAD_PARAM is
      // thrown.
      if (obj._is_a(net.jalnero.smgt.sae.sae.SubscriberIteratorHelper.id())) {
        final _SubscriberIteratorStub stub = new _SubscriberIteratorStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
        return stub;
      }
    }
    throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
  }

  public static final net.jalnero.smgt.sae.sae.SubscriberIterator unchecked_narrow(final org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    try {
      // unchecked_narrow skips _is_a, so every non-null reference that is not already a
      // SubscriberIterator is wrapped in a stub.
      return (net.jalnero.smgt.sae.sae.SubscriberIterator)obj;
    } catch (final ClassCastException e) {
        final _SubscriberIteratorStub stub = new _SubscriberIteratorStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
        return stub;
    }
  }

}
