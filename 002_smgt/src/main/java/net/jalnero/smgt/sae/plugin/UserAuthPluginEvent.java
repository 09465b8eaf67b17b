/*
 * Contract for a user authorization event extending AuthPluginEvent, with setters for bundle,
 * RADIUS class, timeouts and related strings. setRadiusClass takes one String, while
 * getRadiusClass returns a List.
 */
package net.jalnero.smgt.sae.plugin;

import java.util.List;

public interface UserAuthPluginEvent extends AuthPluginEvent
{

    public abstract void setServiceBundle(String serviceBundle);
    public abstract void setRadiusClass(String radiusClass); 
    public abstract void setSessionTimeout(int sessionTimeout); 
    public abstract void setLoadServices(String loadServices); 
    public abstract void setProperty(String property); 
    public abstract void setSubstitution(String substitution);
    public abstract void setTerminateTime(String terminateTime);
    public abstract void setAcctInterimTime(int acctInterimTime);
    public abstract int getSessionTimeout();
    public abstract List getRadiusClass();
}
