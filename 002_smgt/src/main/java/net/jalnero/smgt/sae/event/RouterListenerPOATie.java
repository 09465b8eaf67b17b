/*
 * Lets any RouterListenerOperations implementation act as a RouterListener servant by passing
 * routerDown and routerUp, with the same arguments, to a held delegate. A POA passed to the
 * constructor is returned from _default_POA; otherwise the superclass default applies.
 */
package net.jalnero.smgt.sae.event;

import org.omg.PortableServer.POA;

public class RouterListenerPOATie extends RouterListenerPOA
{
 private RouterListenerOperations _delegate;

 private POA _poa;
 public RouterListenerPOATie (RouterListenerOperations delegate)
 {
   _delegate = delegate;
 }
 public RouterListenerPOATie (RouterListenerOperations delegate, POA poa)
 {
   _delegate = delegate;
   _poa = poa;
 }
 public net.jalnero.smgt.sae.event.RouterListener _this()
 {
   return net.jalnero.smgt.sae.event.RouterListenerHelper.narrow(_this_object());
 }
 public net.jalnero.smgt.sae.event.RouterListener _this(org.omg.CORBA.ORB orb)
 {
   return net.jalnero.smgt.sae.event.RouterListenerHelper.narrow(_this_object(orb));
 }
 public RouterListenerOperations _delegate()
 {
   return _delegate;
 }
 /**
  * Swaps the target for later calls. A null delegate makes both forwarding methods throw
  * NullPointerException.
  */
 public void _delegate(RouterListenerOperations delegate)
 {
   _delegate = delegate;
 }
 public POA _default_POA()
 {
   if (_poa != null)
     return _poa;
   else
     return super._default_POA();
 }

	// Implementation of net.jalnero.smgt.sae.event.RouterListenerOperations
	public void routerDown (String routerName, String happened)
	{
    _delegate.routerDown(routerName,happened);
	} // routerDown

	public void routerUp (String routerName, String happened)
	{
    _delegate.routerUp(routerName,happened);
	} // routerUp

} // class RouterListenerPOATie
