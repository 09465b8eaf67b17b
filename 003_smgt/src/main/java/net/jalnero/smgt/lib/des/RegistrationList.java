package net.jalnero.smgt.lib.des;

import java.util.Iterator;

import javax.naming.CommunicationException;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.event.NamingListener;

public class RegistrationList {
    private DESLogger logger;
    private ConnectionManager cm;

    private StableList registrationList;
    private boolean needCleanup;

    /*
     * Add the listener to the list of listeners for a given registration
     * or create a new registration for the listener.
     */
    public synchronized void addNamingListener(Name baseName, String filter,
		Object filterArgs[], SearchControls controls, 
		NamingListener listener, DESContext ctx)
	throws NamingException
    {
	EventRegistration er = new EventRegistration(baseName, controls,
		filter, filterArgs, listener, ctx, cm);

	// Matching goes through indexOf, so an equal registration collects the listener instead of
	// being added twice.
	int registrationNum = registrationList.indexOf(er);
	if (registrationNum == -1) {
	    // The registration stays listed even if init below fails with one of the caught connection
	    // errors.
	    registrationList.add(er);	// new registration

	    // Since this is a new registration, try sending it out over the
	    // current connection, if there is one. Connection failures are
	    // ignored.

	    try {
		DirContext conn = cm.getConnection();
		if (conn != null)
		    er.init(conn);
	    }
	    // here is where we catch and ignore any connection-errors
	    catch (CommunicationException ce) {
	    }
	    catch (ServiceUnavailableException se) {
	    }
	    catch (NoInitialContextException ni) {
	    }
	} else {
	    er = (EventRegistration)  registrationList.get(registrationNum);
	    er.addListener(listener, ctx);
	}
    }

    /*
     * Remove the nulled-out listener references in each registration and
     * the nulled-out registrations, if a listener was removed since the
     * last cleanup.
     */
    public void cleanup() {
	// Nothing is compacted unless removeNamingListener has run since the last cleanup.
	if (needCleanup == true) {
	    synchronized(this) {
		for (Iterator it = registrationList.iterator(); it. hasNext();){
		    EventRegistration er = (EventRegistration) it.next();
		    if (er == null) continue;
		    er.listeners.cleanup();
		}
		registrationList.cleanup();
		needCleanup = false;
	    }
	}
    }

    public Iterator iterator() {
	return registrationList.iterator();
    }

    /*
     * Loop through the registration-list and remove the 'listener' from all
     * of the searches.
     */
    public synchronized void removeNamingListener(NamingListener l,DESContext c)
        throws NamingException
    {
	// Flagged first so the next cleanup compacts the nulled slots left by it.remove below.
	needCleanup = true;
	for (Iterator it = registrationList.iterator(); it. hasNext();){
	    EventRegistration er = (EventRegistration) it.next();
	    if (er == null) continue;
	    er.removeListener(l, c);

	    int numListeners = er.listeners.count();
	    
	    // The StableList iterator nulls the slot instead of shifting, so the loop's position stays
	    // valid.
	    if (numListeners == 0)
		it.remove();
	}
    }

    public boolean empty() {
	boolean res = false;

	// The count excludes nulled-out registrations, so a list holding only nulls counts as empty.
	if (registrationList.count() == 0) {
	    res = true;
	}
	return res;
    }

    /*
     * Loop through the registration list and trigger a shortcut event on
     * each registration.
     */
    synchronized void triggerShortcutEvent(String sourceSite, 
	int currentState, Attributes attrs) throws NamingException 
    {
	long updateTime = System.currentTimeMillis();

	for (Iterator it = this.iterator(); it.hasNext();){
	    EventRegistration er = (EventRegistration) it.next();
	    // Removed registrations remain as null slots until cleanup.
	    if (er == null) continue;
	    er.triggerShortcutEvent(cm, 
		sourceSite, currentState, attrs);
	}
    }

    private final void init() {
	registrationList = new StableList();
	needCleanup= false;
    }

    public RegistrationList(ConnectionManager cm) {
	init();
	this.cm = cm;
	logger = this.cm.getLogger();
    }

}
