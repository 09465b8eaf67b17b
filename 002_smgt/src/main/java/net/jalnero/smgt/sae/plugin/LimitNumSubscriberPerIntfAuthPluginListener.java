/*
 * An authorization plugin that denies an event lacking an interface or router name. It also denies
 * an event when its tally of authenticated sessions reaches the max_user limit. The constructor
 * sets up the log and a fallback limit of 1. init then reads Plugin.<name>.max_user, so init must
 * come after construction.
 */
package net.jalnero.smgt.sae.plugin;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.session.UserSession;

public class LimitNumSubscriberPerIntfAuthPluginListener
implements AuthPluginEventListener
{
    LogWriter log;
    private int maxUsers;

	
	public PluginEventListener init(String pluginName, Properties props) 
	{
        String key = "Plugin." + pluginName;
        
        // A missing property yields "1", so the limit stays at one. For example, max_user=3 gives
        // a limit of 3.
        String maxUsersAsString  = props.getProperty(key + ".max_user" ,"1");
        
        if (maxUsersAsString != null)
        {    
            try
            {
                maxUsers = Integer.parseInt(maxUsersAsString);
            }
            catch(NumberFormatException nfe)
            {
    			// A non-numeric value leaves maxUsers unchanged, which is 1 on a fresh instance,
    			// and init still returns this.
    			log.println("Wrong limitation number was defined for "
                        + "plugin " + pluginName 
                        + ", the old limiation was not changed.");
            }            
        }
        
		return this;
	}

    public void shutdown() {
        
    }

	public void authorize(AuthPluginEvent event) {
	

		String intf = event.getInterfaceName();
		String vr = event.getRouterName();
        
		
		// Both names are required. Without either, the event is denied and no limit check runs.
		if (intf == null || vr == null) {
			event.denyAuthorization( "No interface name or virtual router name found.");
			return;			
		}
        
		List usersOnIntf = null;
				

		int numUsers = 0;
		if (usersOnIntf != null) {
			Iterator it = usersOnIntf.iterator();
			UserSession us = null;
			while(it.hasNext()) {
				us = (UserSession)it.next();
				// Only sessions not marked unauthenticated count toward the limit.
				if (!us.isUnauthenticated()) {
					numUsers++;
				}
			}
		}
        
    // The event is denied once the count reaches the limit. With maxUsers at 1, one counted
    // session blocks the next.
    if(numUsers >= maxUsers)
    {
        event.denyAuthorization("Number of subscribers per interface has been exceeded.");
    }        
        
        
	}
    
    private final void initFields()
    {
        this.log = LogWriter.getLogWriter( "LimitNumSubscriberPerIntfAuthPluginListener", (byte) 10); 
        this.maxUsers = 1;
    }
    
    
    public LimitNumSubscriberPerIntfAuthPluginListener()
    {
        initFields();
    }
}
