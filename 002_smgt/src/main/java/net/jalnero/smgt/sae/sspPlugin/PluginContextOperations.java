package net.jalnero.smgt.sae.sspPlugin;

 /* ------------------------------------------------------
      * PluginContext
      * ------------------------------------------------------
      * @description : Plugin context value, it will be used
      *               in every Plugin operation.
      * ------------------------------------------------------
      */
public interface PluginContextOperations
{
    /**
     * None of these operations take arguments. Each name must be a key in PluginContextPOA's
     * dispatch table to be reachable remotely.
     */
    net.jalnero.smgt.sae.sspPlugin.DirectoryAccessInfo getUserDirectory ();
    net.jalnero.smgt.sae.sspPlugin.DirectoryAccessInfo getServiceDirectory ();
    net.jalnero.smgt.sae.sae.ServiceActivationEngine getSAE ();
} // interface PluginContextOperations
