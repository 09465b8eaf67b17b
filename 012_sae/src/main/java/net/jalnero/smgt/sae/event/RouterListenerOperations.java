/*
 * Callbacks that receive a router name and an info string for up and down notifications.
 */
package net.jalnero.smgt.sae.event;

public abstract interface RouterListenerOperations
{
  public abstract void routerUp(String routerName, String info);

  public abstract void routerDown(String routerName, String info);
}
