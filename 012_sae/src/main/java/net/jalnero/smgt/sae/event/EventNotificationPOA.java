/*
 * Server skeleton that turns incoming CORBA requests into calls on the abstract
 * EventNotificationOperations methods a subclass provides. _invoke maps the operation name to an
 * index through a static table. It then unmarshals the arguments in declared order, creates the
 * reply, calls the method and marshals the result. Declared user exceptions become exception
 * replies. The repository ids set in the constructor are what _all_interfaces reports.
 */
package net.jalnero.smgt.sae.event;

import java.util.Hashtable;

import net.jalnero.smgt.sae.sae.StringSeqHelper;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public abstract class EventNotificationPOA extends Servant
  implements InvokeHandler, EventNotificationOperations
{
  /**
   * Shared by all instances and filled once in the static block. Each index must match a case
   * label in _invoke; for example, "ipDown" maps to 5.
   */
  private static final Hashtable m_opsHash = new Hashtable();
  private String[] ids;

  static
  {
    m_opsHash.put("getSaeID", new Integer(0));
    m_opsHash.put("registerRouterListener", new Integer(1));
    m_opsHash.put("unregisterRouterListener", new Integer(2));
    m_opsHash.put("getManagedRouterNames", new Integer(3));
    m_opsHash.put("ipUp", new Integer(4));
    m_opsHash.put("ipDown", new Integer(5));
    m_opsHash.put("ipSynchronize", new Integer(6));
  }

  public EventNotification _this() {
    return EventNotificationHelper.narrow(_this_object());
  }

  public EventNotification _this(ORB orb) {
    return EventNotificationHelper.narrow(_this_object(orb));
  }

  /**
   * Any name missing from the table is rejected with BAD_OPERATION before anything is read from
   * _in.
   */
  public OutputStream _invoke(String method, InputStream _in, ResponseHandler handler)
    throws SystemException
  {
    OutputStream _out = null;

    Integer opsIndex = (Integer)m_opsHash.get(method);
    if (null == opsIndex)
      throw new BAD_OPERATION(new StringBuffer().append(method).append(" not found").toString());
    switch (opsIndex.intValue()) {
    case 0:
    {
      _out = handler.createReply();
      String ___result = null;

      ___result = getSaeID();
      _out.write_string(___result);
      break;
    }
    case 1:
    {
      // The void operations send an empty reply body. The listener is read first, so the request
      // is fully consumed before the reply stream is created.
      RouterListener listener = RouterListenerHelper.read(_in);
      _out = handler.createReply();
      registerRouterListener(listener);
      break;
    }
    case 2:
    {
      RouterListener listener = RouterListenerHelper.read(_in);
      _out = handler.createReply();
      unregisterRouterListener(listener);
      break;
    }
    case 3:
    {
      _out = handler.createReply();
      String[] __result = null;

      __result = getManagedRouterNames();
      StringSeqHelper.write(_out, __result);
      break;
    }
    case 4:
      // Reads the router name, address, value and attributes in the interface's parameter order.
      // Reading them in any other order would misread the request.
      try {
        String routerName = _in.read_string();
        byte[] address = InetAddressHelper.read(_in);
        int value = _in.read_long();
        EventAttr[] attrs = EventAttrSeqHelper.read(_in);
        _out = handler.createReply();
        boolean __result = false;

        __result = ipUp(routerName, address, value, attrs);
        _out.write_boolean(__result);
      } catch (UnknownRouter ___ex) {
        _out = handler.createExceptionReply();
        UnknownRouterHelper.write(_out, ___ex);
      } catch (IllegalArgument ___ex) {
        _out = handler.createExceptionReply();
        IllegalArgumentHelper.write(_out, ___ex);
      }
      break;
    case 5:
      try {
        String routerName = _in.read_string();
        byte[] address = InetAddressHelper.read(_in);
        EventAttr[] attrs = EventAttrSeqHelper.read(_in);
        _out = handler.createReply();
        boolean __result = false;

        __result = ipDown(routerName, address, attrs);
        _out.write_boolean(__result);
      } catch (UnknownRouter ___ex) {
        _out = handler.createExceptionReply();
        UnknownRouterHelper.write(_out, ___ex);
      } catch (IllegalArgument ___ex) {
        _out = handler.createExceptionReply();
        IllegalArgumentHelper.write(_out, ___ex);
      }
      break;
    case 6:
      try {
        String routerName = _in.read_string();
        // The returned address array is marshalled as a count followed by each length-prefixed
        // address.
        EventAttr[][] attrs = EventAttrSeqSeqHelper.read(_in);
        _out = handler.createReply();
        byte[][] __result = null;

        __result = ipSynchronize(routerName, attrs);
        InetAddressSeqHelper.write(_out, __result);
      } catch (UnknownRouter ___ex) {
        _out = handler.createExceptionReply();
        UnknownRouterHelper.write(_out, ___ex);
      } catch (IllegalArgument ___ex) {
        _out = handler.createExceptionReply();
        IllegalArgumentHelper.write(_out, ___ex);
      }
      break;
    }

    return _out;
  }

  /**
   * Returns the same two ids whatever poa and objectId are passed. It hands out the instance's own
   * array.
   */
  public String[] _all_interfaces(POA poa, byte[] objectId)
  {
    return this.ids;
  }

  private final void this_()
  {
    this.ids = new String[] { "IDL:smgt.jalnero.net/event/EventNotification:1.0", "IDL:smgt.jalnero.net/sae/SAEFeature:1.0" };
  }

  public EventNotificationPOA()
  {
    this_();
  }
}
