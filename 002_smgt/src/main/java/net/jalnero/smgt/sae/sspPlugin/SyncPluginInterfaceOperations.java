/*
 * Adds restart and stop operations keyed by a transaction id to the inherited plugin operations;
 * only restartComplete declares OutOfSync.
 */
package net.jalnero.smgt.sae.sspPlugin;

public interface SyncPluginInterfaceOperations  extends PluginInterfaceOperations

{


  void restartComplete (String transactionId, boolean restartOk) throws net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.OutOfSync;
  void stop (String transactionId);
  void restart (String transactionId);
} // interface SyncPluginInterfaceOperations
