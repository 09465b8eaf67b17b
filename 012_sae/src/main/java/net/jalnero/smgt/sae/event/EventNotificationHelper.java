/*
 * Converts between EventNotification references and CORBA streams, Any values and generic object
 * references. Reading and extracting both go through narrow. narrow casts a local implementation
 * directly, or checks the repository id and then wraps the remote delegate in an
 * _EventNotificationStub. Writing passes the reference straight to the stream.
 */
package net.jalnero.smgt.sae.event;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public final class EventNotificationHelper
{
  public static final void insert(Any a, EventNotification that)
  {
    a.insert_Object(that);
  }

  public static final EventNotification extract(Any a) {
    return narrow(a.extract_Object());
  }

  /**
   * Builds a new interface TypeCode from the singleton ORB on each call. Nothing is cached here.
   */
  public static final TypeCode type() {
    return ORB.init().create_interface_tc("IDL:smgt.jalnero.net/event/EventNotification:1.0", "EventNotification");
  }

  public static final String id() {
    return "IDL:smgt.jalnero.net/event/EventNotification:1.0";
  }

  public static final EventNotification read(InputStream istream) {
    return narrow(istream.read_Object());
  }

  public static final void write(OutputStream ostream, EventNotification value) {
    ostream.write_Object(value);
  }

  /**
   * Takes a plain Java reference. A null argument matches neither instanceof test and ends in
   * BAD_PARAM, whereas the CORBA overload below returns null.
   */
  public static final EventNotification narrow(Object obj) {
    if ((obj instanceof EventNotification)) {
      return (EventNotification)obj;
    }
    if ((obj instanceof org.omg.CORBA.Object)) {
      return narrow((org.omg.CORBA.Object)obj);
    }
    throw new BAD_PARAM("Failed to narrow in helper");
  }

  public static final EventNotification narrow(org.omg.CORBA.Object obj)
  {
    if (obj == null) {
      return null;
    }
    try
    {
      return (EventNotification)obj;
    } catch (ClassCastException ex) {
      // _is_a may ask the remote object whether it supports this interface. Only when it does is
      // its delegate reused by a new stub.
      if (obj._is_a("IDL:smgt.jalnero.net/event/EventNotification:1.0")) {
        _EventNotificationStub stub = new _EventNotificationStub();
        stub._set_delegate(((ObjectImpl)obj)._get_delegate());
        return stub;
      }
      throw new BAD_PARAM("Narrow failed");
    }
  }

  /**
   * Works like narrow but skips the _is_a check, so any non-null reference that fails the cast is
   * wrapped without asking whether it supports the interface.
   */
  public static final EventNotification unchecked_narrow(org.omg.CORBA.Object obj)
  {
    if (obj == null) {
      return null;
    }
    try
    {
      return (EventNotification)obj;
    } catch (ClassCastException ex) {
      _EventNotificationStub stub = new _EventNotificationStub();
      stub._set_delegate(((ObjectImpl)obj)._get_delegate());
      return stub;
    }
  }
}
