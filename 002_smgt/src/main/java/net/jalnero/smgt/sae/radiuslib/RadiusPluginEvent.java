package net.jalnero.smgt.sae.radiuslib;

/**
 * Writable event. Each setter returns a boolean result rather than throwing. Some values are
 * passed as strings, others as long.
 */
public interface RadiusPluginEvent extends BasicRadiusPluginEvent
{

   /**
    * Sets the service bundle value.
    */
   public boolean setServiceBundle (String val);

   /**
    * Sets the radius class value.
    */
   public boolean setRadiusClass (String val);

   /**
    * Sets the session timeout value.
    */
   public boolean setSessionTimeout (long val);

   /**
    * Sets the services to be loaded.
    */
   public boolean setLoadServices (String val);

   public boolean setProperty (String val);

   public boolean setSubstitution (String val);

   public boolean setTerminateTime (String val);

   /**
    * Takes a long, while setTerminateTime takes its value as a String.
    */
   public boolean setAcctInterimTime (long val);

   public boolean setSessionVolumeQuota (String val);

   public boolean setIdleTimeout (long val);

   public boolean setUserIpAddress (long val);

   public boolean setPoolName (String val);

   public boolean setAuthVirtualRouterName (String val);

   public boolean setReplyMessage (String val);

}
