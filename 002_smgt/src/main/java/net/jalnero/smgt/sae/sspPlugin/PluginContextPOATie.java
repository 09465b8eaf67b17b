/*
 * Lets an object that only implements PluginContextOperations act as a PluginContext servant. The
 * tie inherits request dispatch from PluginContextPOA and forwards each of the three operations to
 * a delegate, which can be replaced at run time. A POA given at construction overrides the default
 * that _default_POA would otherwise return.
 */
package net.jalnero.smgt.sae.sspPlugin;

import org.omg.PortableServer.POA;

 /* ------------------------------------------------------
      * PluginContext
      * ------------------------------------------------------
      * @description : Plugin context value, it will be used
      *                in every Plugin operation.
      * ------------------------------------------------------
      */

public class PluginContextPOATie extends net.jalnero.smgt.sae.sspPlugin.PluginContextPOA
{

    // Constructors

    public PluginContextPOATie(final net.jalnero.smgt.sae.sspPlugin.PluginContextOperations  delegate)
          { this.delegate = delegate; } 

    public PluginContextPOATie(final net.jalnero.smgt.sae.sspPlugin.PluginContextOperations  delegate,
                               final POA                                 poa)
      { this.delegate = delegate; 
        // Both constructors store the delegate; only this one also sets defaultPoa, which
        // otherwise stays null.
        this.defaultPoa = poa; }

    public net.jalnero.smgt.sae.sspPlugin.PluginContext _this()
          { return PluginContextHelper.narrow(_this_object()); }

    public net.jalnero.smgt.sae.sspPlugin.PluginContext _this(final org.omg.CORBA.ORB orb)
          { return PluginContextHelper.narrow(_this_object(orb)); }

    public net.jalnero.smgt.sae.sspPlugin.PluginContextOperations _delegate()
          { return this.delegate; } 

    /**
     * Requests that arrive after this call go to the new delegate. A null delegate makes every
     * forwarded operation fail with NullPointerException.
     */
    public void _delegate(final net.jalnero.smgt.sae.sspPlugin.PluginContextOperations delegate)
          { this.delegate = delegate; } 

    public POA _default_POA()
    {
      // With no POA passed to the constructor, falls back to the POA inherited from the servant
      // base class.
      if (defaultPoa != null)
          return defaultPoa;
      else
          return super._default_POA();
    } 

    public net.jalnero.smgt.sae.sspPlugin.DirectoryAccessInfo getUserDirectory()
        { return delegate.getUserDirectory(); }

    public net.jalnero.smgt.sae.sspPlugin.DirectoryAccessInfo getServiceDirectory()
        { return delegate.getServiceDirectory(); }

    public net.jalnero.smgt.sae.sae.ServiceActivationEngine getSAE ()
    {
        // Returns whatever the delegate gives back; PluginContextPOA writes it to the reply
        // through ServiceActivationEngineHelper.
        return delegate.getSAE();
    }
    private net.jalnero.smgt.sae.sspPlugin.PluginContextOperations    delegate;
    private POA                                     defaultPoa;
}
