package net.jalnero.smgt.sae.sspPlugin;

 /* ------------------------------------------------------
      * PluginContext
      * ------------------------------------------------------
      * @description : Plugin context value, it will be used
      *                in every Plugin operation.
      * ------------------------------------------------------
      */

public interface PluginContext extends PluginContextOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
} // interface PluginContext
