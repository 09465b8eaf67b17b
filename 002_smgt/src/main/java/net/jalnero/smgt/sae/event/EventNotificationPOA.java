/*
 * Server-side skeleton that receives EventNotification requests by operation name, decodes their
 * arguments, calls the abstract operations a subclass implements, and encodes the reply. _invoke
 * looks the name up in _methods, reads each argument from the request stream in declaration order,
 * creates a normal reply and writes the result. The three ip operations turn UnknownRouter and
 * IllegalArgument into exception replies instead. _all_interfaces and _this expose the repository
 * ids and an object reference for the servant.
 */
package net.jalnero.smgt.sae.event;

import org.omg.CORBA.SystemException;

public abstract class EventNotificationPOA extends org.omg.PortableServer.Servant
 implements net.jalnero.smgt.sae.event.EventNotificationOperations, org.omg.CORBA.portable.InvokeHandler
{

  /**
   * Shared by all instances and filled once by the static block; _invoke only reads it.
   */
  private static final java.util.Hashtable _methods = new java.util.Hashtable ();
  static
  {
    _methods.put ("getSaeID", new java.lang.Integer (0));
    _methods.put ("registerRouterListener", new java.lang.Integer (1));
    _methods.put ("unregisterRouterListener", new java.lang.Integer (2));
    _methods.put ("getManagedRouterNames", new java.lang.Integer (3));
    _methods.put ("ipUp", new java.lang.Integer (4));
    _methods.put ("ipDown", new java.lang.Integer (5));
    _methods.put ("ipSynchronize", new java.lang.Integer (6));
  }

  /**
   * The EventNotification id comes first, then SAEFeature; _all_interfaces returns this array as
   * is.
   */
  private String[] ids = {
    "IDL:smgt.jalnero.net/event/EventNotification:1.0", 
    "IDL:smgt.jalnero.net/sae/SAEFeature:1.0"};

  public org.omg.CORBA.portable.OutputStream _invoke (String method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler rh) throws SystemException
  {
    org.omg.CORBA.portable.OutputStream out = null;
    java.lang.Integer __method = (java.lang.Integer) _methods.get (method);
    // An operation name absent from _methods, including a misspelled one, is rejected with
    // BAD_OPERATION carrying the name.
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION ( method + " not found");

    switch (__method.intValue ())
    {
       case 0:  // event/EventNotification/getSaeID
       {
         out = rh.createReply();
         out.write_string(this.getSaeID());
         break;
       }

       case 1:  // event/EventNotification/registerRouterListener
       {
         // Arguments are read before the reply stream is created, and in the same order the client
         // wrote them, because the request stream is consumed sequentially.
         net.jalnero.smgt.sae.event.RouterListener listener = net.jalnero.smgt.sae.event.RouterListenerHelper.read (in);
         out = rh.createReply();
         // The operation returns nothing, so the reply created above carries no body.
         this.registerRouterListener(listener);
         break;
       }

       case 2:  // event/EventNotification/unregisterRouterListener
       {
         net.jalnero.smgt.sae.event.RouterListener listener = net.jalnero.smgt.sae.event.RouterListenerHelper.read (in);
         out = rh.createReply();
         this.unregisterRouterListener(listener);
         break;
       }

       case 3:  // event/EventNotification/getManagedRouterNames
       {
         out = rh.createReply();
         net.jalnero.smgt.sae.sae.StringSeqHelper.write (out, this.getManagedRouterNames());
         break;
       }

       case 4:  // event/EventNotification/ipUp
       {
          try {
           String ifname = in.read_string();
           byte[] ipaddr = net.jalnero.smgt.sae.event.InetAddressHelper.read (in);
           int uptime = in.read_long();
           net.jalnero.smgt.sae.event.EventAttr attributes[] = net.jalnero.smgt.sae.event.EventAttrSeqHelper.read (in);
           // The normal reply is opened before the call; if ipUp throws one of the two declared
           // exceptions, out is replaced with an exception reply and the boolean is never written.
           out = rh.createReply();
           boolean ret = this.ipUp(ifname, ipaddr, uptime, attributes);
           out.write_boolean (ret);
          } catch (net.jalnero.smgt.sae.event.UnknownRouter ex) {
            out = rh.createExceptionReply();
            net.jalnero.smgt.sae.event.UnknownRouterHelper.write (out, ex);
          } catch (net.jalnero.smgt.sae.event.IllegalArgument ex) {
            out = rh.createExceptionReply();
            net.jalnero.smgt.sae.event.IllegalArgumentHelper.write (out, ex);
          }
         break;
       }

       case 5:  // event/EventNotification/ipDown
       {
          try {
           String ifname = in.read_string();
           byte[] ipaddr = net.jalnero.smgt.sae.event.InetAddressHelper.read (in);
           net.jalnero.smgt.sae.event.EventAttr attributes[] = net.jalnero.smgt.sae.event.EventAttrSeqHelper.read (in);
           out = rh.createReply();
           boolean ret = this.ipDown(ifname, ipaddr, attributes);
           out.write_boolean (ret);
          } catch (net.jalnero.smgt.sae.event.UnknownRouter ex) {
            out = rh.createExceptionReply();
            net.jalnero.smgt.sae.event.UnknownRouterHelper.write (out, ex);
          } catch (net.jalnero.smgt.sae.event.IllegalArgument ex) {
            out = rh.createExceptionReply();
            net.jalnero.smgt.sae.event.IllegalArgumentHelper.write (out, ex);
          }
         break;
       }

       case 6:  // event/EventNotification/ipSynchronize
       {
          try {
           String rname = in.read_string();
           // events is decoded as a sequence of EventAttr sequences, each with its own length
           // prefix.
           net.jalnero.smgt.sae.event.EventAttr events[][] = net.jalnero.smgt.sae.event.EventAttrSeqSeqHelper.read (in);
           out = rh.createReply();
           byte ret[][] = this.ipSynchronize(rname, events);
           // The result, an array of byte arrays, goes out through InetAddressSeqHelper.
           net.jalnero.smgt.sae.event.InetAddressSeqHelper.write (out, ret);
          } catch (net.jalnero.smgt.sae.event.UnknownRouter ex) {
            out = rh.createExceptionReply();
            net.jalnero.smgt.sae.event.UnknownRouterHelper.write (out, ex);
          } catch (net.jalnero.smgt.sae.event.IllegalArgument ex) {
            out = rh.createExceptionReply();
            net.jalnero.smgt.sae.event.IllegalArgumentHelper.write (out, ex);
          }
         break;
       }

    }

    // Any other exception from an operation is not caught here and leaves _invoke without
    // returning a reply stream.
    return out;
  } // _invoke

  // Type-specific CORBA::Object operations
  public String[] _all_interfaces (org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return ids;
  }

  public EventNotification _this() 
  {
    // Narrows the reference obtained for this servant to the EventNotification type.
    return EventNotificationHelper.narrow(
    super._this_object());
  }

  public EventNotification _this(org.omg.CORBA.ORB orb) 
  {
    return EventNotificationHelper.narrow(
    super._this_object(orb));
  }

} // class EventNotificationPOA
