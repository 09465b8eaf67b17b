package net.jalnero.smgt.sae.service;

import java.util.ArrayList;
import java.util.List;

import javax.naming.Binding;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.datamgr.DirectoryChangeListener;
import net.jalnero.smgt.sae.util.ReadWriteLock2;

/**
 * Direcotry event listener class for services DIT schedule events entries.
 */
public class ServiceScheduleLdapListener implements DirectoryChangeListener {
	private static LogWriter infoLog = 
        LogWriter.getLogWriter(
            "ServiceScheduleLdapListener",
            (byte) 20);
	private static LogWriter errorLog = 
        LogWriter.getLogWriter(
            "ServiceScheduleLdapListener",
            (byte) 50);
	private static LogWriter debugLog = 
        LogWriter.getLogWriter(
            "ServiceScheduleLdapListener",
            (byte) 10);

	// Base DN for generic schedules
	private String servicesBase;
    
    // Scopes base DN
    private String scopesBase;

    // lock that can block other SAE users
    private ReadWriteLock2 dbLock;
    
	///////////////////////////////////////////////////////////////////////////
	//
	//                       Methods required by Listener 
	//
	///////////////////////////////////////////////////////////////////////////

	// A new schedule has been received so a new schedule entry creation event
	// must be handled.
	public void objectAdded(NamingEvent evt) {
		// Only IllegalArgumentException from the ServiceSchedule constructor is caught. A null
		// result means loading failed and was already logged.
		try{
            ServiceSchedule schedule = loadSchedule(evt, true);
			// add new entry to the schedule database.
			if(schedule != null)
				AccessManager.getAccessManager().getSchedulesDB().
											addSchedule(schedule);

		}catch(IllegalArgumentException iae){
			errorLog.println(iae.getMessage());
		}
	} // method objectAdded

	public void objectRemoved(NamingEvent evt) {
		try{
            // A removal is loaded from the old binding, since the entry no longer exists.
            ServiceSchedule schedule = loadSchedule(evt, false);
			// remove the entry from the schedule database.
			if(schedule != null)
				AccessManager.getAccessManager().getSchedulesDB().
											removeSchedule(schedule);

		}catch(IllegalArgumentException iae){
			errorLog.println(iae.getMessage());
		}
	} // method objectRemoved

	public void objectRenamed(NamingEvent evt) {
		debugLog.println("Received renaming event: "+
				evt);
	} // method objectRenamed

	public void objectChanged(NamingEvent evt) {
		try{
            ServiceSchedule schedule = loadSchedule(evt, true);
			// update entry in the scheduler database.
			if(schedule != null)
				AccessManager.getAccessManager().getSchedulesDB().
											updateSchedule(schedule);

		}catch(IllegalArgumentException iae){
			errorLog.println(iae.getMessage());
		}
	}
	
	public void namingExceptionThrown(NamingExceptionEvent evt) {
		 debugLog.println("A NamingExceptionEvent has happened: "
				+evt.getException());
	} // method namingExceptionThrown

	
	///////////////////////////////////////////////////////////////////////////
	//
	//                       Utlities to load schedule from SearchResult.  
	//
	///////////////////////////////////////////////////////////////////////////
	private final ServiceSchedule loadSchedule(NamingEvent evt, boolean newEntry)
		throws IllegalArgumentException {
		// Attributes read from the schedule entry:
		//     scheduleName:   the service schedule name.
		//     scheduledEvent: the scheduled entries.
		//     Description:    the description for this entry (optional)
		Binding b=null;
		// newEntry selects the new binding for add and change, and the old binding for removal.
		if(newEntry)
			// add or change of a schedule
			b = evt.getNewBinding();
		else
			// deletion of a schedule
			b = evt.getOldBinding();
		
		String dnString = null;
		if(b != null)
			dnString = b.getName();
		
		String schedName = null;
		String description = null;
		String scopeDN = null;

		String keyWord = "l=";

		// A relative name containing "l=" is taken as a schedule inside a scope below scopesBase.
		// Any other name is a generic schedule below servicesBase.
		if(dnString.indexOf(keyWord) == -1){
			// a generic schedule
			dnString = new StringBuffer().append(dnString).append(',').
								append(this.servicesBase).toString();
			// This is the same marker used by Scope.collectScopeDns and ServiceEntryDn.
			scopeDN = "@generic";
			
		}else{
			// The schedule is defined within scope; it is of scope.
			dnString = new StringBuffer().append(dnString).append(',').
											append(this.scopesBase).toString();
			DN scheduleDN = null;
			try{
				scheduleDN = new DN(dnString);
			}catch(NamingException ne){
				errorLog.println("failed to parse "+dnString+ne.getMessage());
				return null;
			}

			if(scheduleDN.size()<2){ // We shouldnt' allow schedule DNs with one component
				errorLog.println("should not happen, service schedule "+
							" dn "+dnString+" is invalid.");
				return null;
			}
			// One component is dropped from the schedule DN to form the scope DN, which is why at
			// least two components are required.
			scopeDN = scheduleDN.getPrefix(scheduleDN.size()-1).toString();
			try {
				// On failure the untrimmed scope DN is kept.
				scopeDN = DN.trimSpaces(scopeDN);
			}catch(NamingException ex) {
				errorLog.println("This should never happen, failed to trimSpaces for "+
	                scopeDN+" :"+ex.getMessage());
			}
		}
		
		List scheduledEvent = new ArrayList();
		// The read lock is held only while attributes are read, and the finally block releases it
		// on every path.
		dbLock.acquireRead();
		try{
			SearchResult result = (SearchResult)b;
			
			Attributes attributes = result.getAttributes();
			// scheduleName is required, while Description below is optional.
			schedName = (String)attributes.get("scheduleName").get();
			
			Attribute descAttribute = attributes.get("Description");

			if(descAttribute != null)  // it is an optional attr.
				description = (String)descAttribute.get();
			
			// decode the time entry
			Attribute entries = attributes.get("scheduledEvent");
			// A missing scheduledEvent attribute still yields a schedule, with an empty entry
			// list.
			if(entries!=null){
				int i=0;
				while(i < entries.size()){
					String entry = (String)entries.get(i);
					scheduledEvent.add(entry);
					i++;
				}
			}
			else
				infoLog.println("Error while loading service schedule: "+
						schedName+". The schedule has no entries.");	
			infoLog.println("LDAP: loaded service schedule "+
					dnString);	
		}catch(NamingException nex){
			errorLog.println("Failed to update the service schedule in SAE memory"+
						dnString+"due to "+nex);
			// Returning null makes the caller skip the database update.
			return null;
		}finally {
			// release the read lock
			dbLock.releaseRead(); 
		}

		// This is built outside the lock. The constructor's IllegalArgumentException reaches the
		// event methods, which log it.
		return new ServiceSchedule(
				schedName, // schedule name
				description,
				scheduledEvent,
				scopeDN);
	}
		
	///////////////////////////////////////////////////////////////////////////
	//
	//                         Construction and initialization 
	//
	///////////////////////////////////////////////////////////////////////////

	public ServiceScheduleLdapListener(String servicesBase, 
						               String scopesBase,
                                       ReadWriteLock2 dbLock) {
		this.servicesBase = servicesBase;
        this.scopesBase = scopesBase;
		this.dbLock = dbLock;
	}

} // class ServiceScheduleLdapListener
