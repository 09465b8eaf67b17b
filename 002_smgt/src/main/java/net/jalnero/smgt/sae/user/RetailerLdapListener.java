/*
 * Reacts to directory change notifications by having the user data manager rebuild its domain name
 * mapping from the system properties. The add, remove, rename and change callbacks all make the
 * same rebuild call. A failure is written to the error log rather than thrown, so a failed rebuild
 * does not stop the next event from trying again. Naming exceptions from the event source are only
 * written to the debug log. The base DN turns an event's binding name into a full DN.
 */
package net.jalnero.smgt.sae.user;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.naming.Binding;
import javax.naming.NamingException;
import javax.naming.event.EventDirContext;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.datamgr.DataManagerException;
import net.jalnero.smgt.sae.datamgr.DirectoryChangeListener;
import net.jalnero.smgt.sae.datamgr.UserDataManager;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.router.SapLciBinding;

public class RetailerLdapListener implements DirectoryChangeListener {

	/**
	 * Both writers share one name and differ only in the byte argument: 50 for the error writer,
	 * 10 for the debug writer.
	 */
	private static LogWriter errorLog = LogWriter.getLogWriter(
	        "RetailerLdapListener", (byte) 50);
	private static LogWriter debugLog = LogWriter.getLogWriter(
	        "RetailerLdapListener", (byte) 10);
	
	/*
	   Mode of this object
    */
	private static final int MODE_DISABLED = 0;
	private static final int MODE_ENABLED = 1;
	
	
	/*
	   A handle the the user data manager.
    */
	private UserDataManager dataManager;
	
	/*
	 	The base DN my search root is set to.
	 */
	private String baseDn;
	
	/*
		A handle the the UserManager singleton.
	*/
	private UserManager userManager;
	
	/**
	 * The UserManager singleton is fetched once here, so the listener keeps whichever instance
	 * exists at construction time.
	 */
	public RetailerLdapListener(UserDataManager dataManager, String baseDn) {
		this.userManager = UserManager.getInstance();
		this.dataManager = dataManager;
		this.baseDn = baseDn;
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.naming.event.NamespaceChangeListener#objectAdded(javax.naming.event.NamingEvent)
	 */
	public void objectAdded(NamingEvent evt) {

	    try	{
	        // Rebuilds the whole mapping instead of applying the one added entry, so the event's
	        // contents are never read.
	        this.dataManager.createDomainNameMapping(Main.theSystemProperties);
	    } catch (DataManagerException e) {
            errorLog.println("object add notification failed: " + e);
        }
	    
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.naming.event.NamespaceChangeListener#objectRemoved(javax.naming.event.NamingEvent)
	 */
	public void objectRemoved(NamingEvent evt) {
	    
	    try {
	        this.dataManager.createDomainNameMapping(Main.theSystemProperties);
	    } catch (DataManagerException e) {
	        errorLog.println("object add notification failed: " + e);
	    }
	    
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.naming.event.NamespaceChangeListener#objectRenamed(javax.naming.event.NamingEvent)
	 */
	public void objectRenamed(NamingEvent evt) {
	    
	    try {
	        this.dataManager.createDomainNameMapping(Main.theSystemProperties);
	    } catch (DataManagerException e) {
	        errorLog.println("object add notification failed: " + e);
	    }
	    
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.naming.event.NamingExceptionListener#namingExceptionThrown(javax.naming.event.NamingExceptionEvent)
	 */
	public void namingExceptionThrown(NamingExceptionEvent exceptionEvent) {
	    // Only logged: no rebuild happens here, so the mapping stays as it was until the next
	    // change event.
	    debugLog.println("A NamingExceptionEvent has happened: " + exceptionEvent.getException());
	       
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.naming.event.ObjectChangeListener#objectChanged(javax.naming.event.NamingEvent)
	 */
	public void objectChanged(NamingEvent evt) {
	    
	    try {
	        this.dataManager.createDomainNameMapping(Main.theSystemProperties);
        } catch (DataManagerException e) {
            errorLog.println("object add notification failed: " + e);
        }

	}
	
	
	/**
	 * Appends the base DN to the new binding's name. For example, binding name "ou=r1" with base
	 * "o=shop" gives "ou=r1,o=shop". Returns null when that string does not parse as a DN.
	 */
	private final DN retailerDnFromEvent( NamingEvent evt )
	{
	    Binding newBind = evt.getNewBinding();
        String retailerName = newBind.getName() + ',' + this.baseDn;
        EventDirContext evtContext = (EventDirContext)evt.getEventContext();
        DN retailerDN = null;

        try {
            retailerDN = new DN(retailerName);
        } catch (NamingException e) {
            // The parse failure is logged only when debug output is active, and the caller gets
            // null either way.
            if (debugLog.isActive())
                debugLog.println("Failed to retreive retailer dn name from " +
                        "an LDAP Retailer Change notification" + e);
        }
        
        return retailerDN;
	}
	
	/*
		Looks up every user session found under the given DN by its PAP.
	 */
	private final void refreshUsersUnder( String retailerDN, DN policyDN, int root)
        {
            // Each map value is a set of UserSession objects, and every session's PAP is looked up
            // again through getByPAP with the flag set to true.
            Iterator userItr = userManager.getAllUsersFromDn(policyDN).entrySet().iterator();
            while( userItr.hasNext() )
            {
                Map.Entry entry = (Map.Entry)userItr.next();
                for( Iterator itr = ((Set)entry.getValue()).iterator(); itr.hasNext(); )
                {
                    SapLciBinding pap =  ((UserSession)itr.next()).getPAP();
                    if (null == userManager.getByPAP(pap, true))
                    {
                    }
                    
                }
            }
        }
	
}
