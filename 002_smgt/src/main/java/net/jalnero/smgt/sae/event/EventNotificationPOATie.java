/*
 * Adapts any EventNotificationOperations implementation to the EventNotificationPOA servant type
 * by delegation, so the implementing object does not have to extend the servant class itself. Each
 * operation passes its arguments unchanged to the held delegate and returns, or throws, whatever
 * the delegate does, including UnknownRouter and IllegalArgument. A POA given to the constructor
 * replaces the default POA reported for the servant.
 */
package net.jalnero.smgt.sae.event;

import org.omg.PortableServer.POA;

public class EventNotificationPOATie extends EventNotificationPOA
{
 /**
  * Target of every forwarded call; it must be non-null before any operation runs, because the
  * forwarding methods call it without a check.
  */
 private EventNotificationOperations _delegate;

 /**
  * Stays null when the one-argument constructor is used, and then _default_POA falls back to the
  * superclass choice.
  */
 private POA _poa;
 public EventNotificationPOATie (EventNotificationOperations delegate)
 {
   _delegate = delegate;
 }
 public EventNotificationPOATie (EventNotificationOperations delegate, POA poa)
 {
   _delegate = delegate;
   _poa = poa;
 }
 public net.jalnero.smgt.sae.event.EventNotification _this()
 {
   return net.jalnero.smgt.sae.event.EventNotificationHelper.narrow(_this_object());
 }
 public net.jalnero.smgt.sae.event.EventNotification _this(org.omg.CORBA.ORB orb)
 {
   return net.jalnero.smgt.sae.event.EventNotificationHelper.narrow(_this_object(orb));
 }
 public EventNotificationOperations _delegate()
 {
   return _delegate;
 }
 /**
  * Later calls go to the new delegate; setting null makes every forwarding method throw
  * NullPointerException.
  */
 public void _delegate(EventNotificationOperations delegate)
 {
   _delegate = delegate;
 }
 public POA _default_POA()
 {
   // A POA passed at construction wins; otherwise the decision is left to the superclass.
   if (_poa != null)
     return _poa;
   else
     return super._default_POA();
 }

	public String getSaeID ()
	{
    return _delegate.getSaeID();
	} // getSaeID

	public void registerRouterListener (net.jalnero.smgt.sae.event.RouterListener listener)
	{
    _delegate.registerRouterListener(listener);
	} // registerRouterListener

	public void unregisterRouterListener (net.jalnero.smgt.sae.event.RouterListener listener)
	{
    _delegate.unregisterRouterListener(listener);
	} // unregisterRouterListener

	public String[] getManagedRouterNames ()
	{
    return _delegate.getManagedRouterNames();
	} // getManagedRouterNames

	// Implementation of net.jalnero.smgt.sae.event.EventNotificationOperations
	public boolean ipUp (String routerName, byte[] inetAddr, int ifIndex, net.jalnero.smgt.sae.event.EventAttr[] eventAttributeList) throws net.jalnero.smgt.sae.event.UnknownRouter, net.jalnero.smgt.sae.event.IllegalArgument
	{
    // The checked UnknownRouter and IllegalArgument from the delegate propagate unchanged.
    return _delegate.ipUp(routerName,inetAddr,ifIndex,eventAttributeList);
	} // ipUp

	public boolean ipDown (String routerName, byte[] inetAddr, net.jalnero.smgt.sae.event.EventAttr[] eventAttributeList) throws net.jalnero.smgt.sae.event.UnknownRouter, net.jalnero.smgt.sae.event.IllegalArgument
	{
    return _delegate.ipDown(routerName,inetAddr,eventAttributeList);
	} // ipDown

	public byte[][] ipSynchronize (String ruserName, net.jalnero.smgt.sae.event.EventAttr[][] entryList) throws net.jalnero.smgt.sae.event.UnknownRouter, net.jalnero.smgt.sae.event.IllegalArgument
	{
    // ruserName and the nested attribute lists are handed straight through, and the delegate's
    // address array is returned without change.
    return _delegate.ipSynchronize(ruserName,entryList);
	} // ipSynchronize

} // class EventNotificationPOATie
