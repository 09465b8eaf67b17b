/*
 * Joins the sync plugin operations with CORBA object identity and the base plugin interface.
 */
package net.jalnero.smgt.sae.sspPlugin;

public interface SyncPluginInterface extends SyncPluginInterfaceOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity, net.jalnero.smgt.sae.sspPlugin.PluginInterface
{
} // interface SyncPluginInterface
