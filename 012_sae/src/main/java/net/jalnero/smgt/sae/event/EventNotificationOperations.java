/*
 * Declares the calls an event notification service accepts: three address events per named router,
 * which may fail with UnknownRouter or IllegalArgument, a listing of managed routers,
 * RouterListener registration and the SAE id. EventNotificationPOA dispatches remote requests to
 * these methods.
 */
package net.jalnero.smgt.sae.event;

import net.jalnero.smgt.sae.sae.SAEFeatureOperations;

public abstract interface EventNotificationOperations extends SAEFeatureOperations
{
  public abstract boolean ipUp(String routerName, byte[] address, int value, EventAttr[] attrs)
    throws UnknownRouter, IllegalArgument;

  public abstract boolean ipDown(String routerName, byte[] address, EventAttr[] attrs)
    throws UnknownRouter, IllegalArgument;

  public abstract byte[][] ipSynchronize(String routerName, EventAttr[][] attrs)
    throws UnknownRouter, IllegalArgument;

  public abstract String[] getManagedRouterNames();

  public abstract void registerRouterListener(RouterListener listener);

  public abstract void unregisterRouterListener(RouterListener listener);

  public abstract String getSaeID();
}
