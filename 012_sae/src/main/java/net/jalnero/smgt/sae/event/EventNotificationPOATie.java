/*
 * Servant that inherits the EventNotificationPOA dispatch but forwards each
 * EventNotificationOperations method to a separate delegate, so the implementation need not extend
 * the skeleton. An optional POA given at construction overrides the default POA.
 */
package net.jalnero.smgt.sae.event;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

public class EventNotificationPOATie extends EventNotificationPOA
{
  private EventNotificationOperations _delegate;
  private POA _poa;

  public EventNotification _this()
  {
    return EventNotificationHelper.narrow(_this_object());
  }

  public EventNotification _this(ORB orb) {
    return EventNotificationHelper.narrow(_this_object(orb));
  }

  public EventNotificationOperations _delegate() {
    return this._delegate;
  }

  /**
   * A new delegate takes effect on the next dispatched call. A null delegate makes each forwarded
   * operation throw NullPointerException.
   */
  public void _delegate(EventNotificationOperations delegate_) {
    this._delegate = delegate_;
  }

  /**
   * Falls back to the Servant default only when no POA was given to the two-argument constructor.
   */
  public POA _default_POA() {
    if (this._poa != null) {
      return this._poa;
    }
    return super._default_POA();
  }

  public String getSaeID()
  {
    return this._delegate.getSaeID();
  }

  public void registerRouterListener(RouterListener listener)
  {
    this._delegate.registerRouterListener(listener);
  }

  public void unregisterRouterListener(RouterListener listener)
  {
    this._delegate.unregisterRouterListener(listener);
  }

  public String[] getManagedRouterNames() {
    return this._delegate.getManagedRouterNames();
  }

  /**
   * UnknownRouter and IllegalArgument from the delegate pass through unchanged, so the skeleton
   * can turn them into exception replies.
   */
  public boolean ipUp(String routerName, byte[] address, int value, EventAttr[] attrs)
    throws UnknownRouter, IllegalArgument
  {
    return this._delegate.ipUp(routerName, address, value, attrs);
  }

  public boolean ipDown(String routerName, byte[] address, EventAttr[] attrs)
    throws UnknownRouter, IllegalArgument
  {
    return this._delegate.ipDown(routerName, address, attrs);
  }

  public byte[][] ipSynchronize(String routerName, EventAttr[][] attrs)
    throws UnknownRouter, IllegalArgument
  {
    return this._delegate.ipSynchronize(routerName, attrs);
  }

  public EventNotificationPOATie(EventNotificationOperations delegate_)
  {
    this._delegate = delegate_;
  }

  public EventNotificationPOATie(EventNotificationOperations delegate_, POA poa)
  {
    this._delegate = delegate_;
    this._poa = poa;
  }
}
