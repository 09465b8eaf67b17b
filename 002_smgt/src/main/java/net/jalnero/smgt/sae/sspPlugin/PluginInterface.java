package net.jalnero.smgt.sae.sspPlugin;

 /* ------------------------------------------------------
      * Plugin
      * ------------------------------------------------------
      * @description : The plugin interface
      * ------------------------------------------------------
      */

public interface PluginInterface extends PluginInterfaceOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
} // interface PluginInterface
