/*
 * Reads and writes a user's delayed events in the user database reached through the AccessManager
 * singleton. It keeps no state, and configure does nothing. Each write or removal is addressed by
 * the session's login name, the virtual router name of its Ucc, and the event key.
 */
package net.jalnero.smgt.sae.schedule;

import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.datamgr.DataManagerException;
import net.jalnero.smgt.sae.session.UserSession;

public class DelayedEventStore	{

	public DelayedEventStore() {
	}
	
	protected Map getDelayedEvents(UserSession session) throws DataManagerException	{
		return AccessManager.getAccessManager().getUserDB().getDelayedEvents(session);
   }
   
   public void configure(Properties props) 	{
   }

   protected void removeDelayedEvent(UserSession session, String key) throws DataManagerException {
   	AccessManager.getAccessManager().getUserDB().removeDelayedEvent(
   			session.getLoginName(), session.getUcc().getVirtualRouterName(), key);
   }
   
   /**
    * Removes by the policy's own key, so it hits the same record that addDelayedEvent wrote for
    * that policy.
    */
   protected void removeEvent(UserSession session, TimePolicy event) throws DataManagerException {
   	removeDelayedEvent(session, event.getKey());
   }
   
   protected void addDelayedEvent(UserSession session, TimePolicy event) throws DataManagerException {
   	AccessManager.getAccessManager().getUserDB().addDelayedEvent(
    			session.getLoginName(), session.getUcc().getVirtualRouterName(), event);
   }      
}
