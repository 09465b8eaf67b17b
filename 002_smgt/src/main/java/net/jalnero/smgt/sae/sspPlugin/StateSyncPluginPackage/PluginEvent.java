/*
 * Plain data holder pairing an event type, pet, with an array of NameValue entries, nvl; both
 * fields start null and are public for direct assignment.
 */
package net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage;

public final class PluginEvent implements org.omg.CORBA.portable.IDLEntity
{
  public net.jalnero.smgt.sae.sspPlugin.PluginEventType pet = null;
  public net.jalnero.smgt.sae.sspPlugin.NameValue nvl[] = null;

  public PluginEvent ()
  {
  } // ctor

  public PluginEvent (net.jalnero.smgt.sae.sspPlugin.PluginEventType _pet, net.jalnero.smgt.sae.sspPlugin.NameValue[] _nvl)
  {
    pet = _pet;
    nvl = _nvl;
  } // ctor

} // class PluginEvent
