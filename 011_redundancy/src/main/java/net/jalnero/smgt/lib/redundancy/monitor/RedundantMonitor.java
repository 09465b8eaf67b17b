package net.jalnero.smgt.lib.redundancy.monitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.lib.config.ConfigEvent;
import net.jalnero.smgt.lib.config.ConfigListener;
import net.jalnero.smgt.lib.config.ConfigMgr;
import net.jalnero.smgt.lib.config.ConfigMgrFactory;
import net.jalnero.smgt.lib.config.ConfigUnavailableException;
import net.jalnero.smgt.lib.config.Util;
import net.jalnero.smgt.lib.logging.Log;
import net.jalnero.smgt.lib.logging.LogInitException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.redundancy.RedundancyManager;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * Main class of the active/standby monitor implemented using redlibrundm.
 * <p>
 * The actual work of managing the monitor is done by the 
 * <code>RedundancyManager</code>s. There is one manager for each of the citizens
 * that runs in the node. Only one of these will be the active member of the community.
 * This class is a wrapper for these managers that will assist in their
 * setup and maintenance.
 * </p>
 *
 * @see RedundancyManager
 */
public class RedundantMonitor
    extends Thread implements MonitorConstants, ConfigListener {

    private static LogWriter debug = 
	LogWriter.getLogWriter("RedundantMonitor", (byte) 10);

    private static LogWriter info = 
	LogWriter.getLogWriter("RedundantMonitor", (byte) 20);

    private static LogWriter error = 
	LogWriter.getLogWriter("RedundantMonitor", (byte) 50);

    private ORB theORB;

    private ConfigMgr confMan;

    private List citizens;

    private List managers;

    private boolean isShuttingDown;

    public static void main(String[] args) {
	ConfigMgr	  confMan = null;
	String		  myName = null;
	List		  citizens = null;

	//
	// Bootstrap needed to find the citizens, logging system and ORB.
	//
	try {
	    //
	    // Initialize the configuration access
	    //
	    confMan = ConfigMgrFactory.getConfigMgr();

	    //
	    // Find out our name
	    //
	    myName = confMan.getConfig("/").getProperty(MO_MONITORNAME_PR);
	    if (myName == null) {
		error.println("Bootstrap configuration does not have the "+
			      MO_MONITORNAME_PR + " property defined");
		// Bootstrap failures exit with status 2; failures while handling a configuration change
		// exit with 1.
		System.exit(2);
	    }

	    //
	    // Get our citizens
	    //
	    citizens = 
		Util.readDelimitedProperty(MO_CITIZENS_PR,
					   confMan.getConfig(MONITORS_NS +
							     "/" +
							     myName));

	    if (citizens == null) {
		error.println("Monitor " +
			      myName +
			      " configuration does not have the " +
			      MO_CITIZENS_PR + " property defined");
		System.exit(2);
	    }
	}
	catch (ConfigUnavailableException e) {
	    error.println("FATAL: Configuration not available due to "+e);
	    System.exit(2);
	}

	//
	// Initialize the log
	//
	try {
	    // Logging is set up only after the monitor name is known, because the log configuration is
	    // read from this monitor's entry.
	    Log.init(confMan, MONITORS_NS + "/" +myName);
	}
	catch (LogInitException e) {
	    error.println("FATAL: Problem initializing logfiles: "+e);
	    System.exit(2);
	}

	//
	// Initialize the ORB
	//
	ORB theORB = ORB.init(args, null);
	try { // initialize the Root POA
            // The root POA manager must be activated before the ORB dispatches requests to
            // servants.
            POA rootPOA = POAHelper.narrow(theORB.resolve_initial_references("RootPOA"));
	    rootPOA.the_POAManager().activate();
	} 
	catch(Throwable e) { 
	    error.println("FATAL: Problem initializing ORB: "+e);
	    System.exit(2);
	}


	//
	// Start the monitor
	//
	try {

	    RedundantMonitor rm = 
		new RedundantMonitor(citizens, theORB, confMan);
	    
	    // The monitor is not started here; as a shutdown hook, its run() does the orderly shutdown
	    // when the VM exits.
	    Runtime.getRuntime().addShutdownHook(rm);
	    // Citizens added to or removed from this monitor's entry start or stop their managers.
	    confMan.registerConfigListener(MONITORS_NS + "/" + myName, rm, false);

	    // Blocks until the ORB is shut down.
	    theORB.run();
	}
	catch (ConfigUnavailableException e) {
	    error.println("FATAL: could not initiate monitor due to directory unavailability");

	    // Cleanup
	    confMan.destroy();
	    // Same teardown order as run(): configuration access first, then the ORB.
	    theORB.shutdown(false);
	    theORB.destroy();

	    System.exit(2);
	}
	catch (Throwable e) {
	    error.println("FATAL: could not initiate monitor due to "+e);
	    e.printStackTrace();

	    // Cleanup
	    confMan.destroy();
	    theORB.shutdown(false);
	    theORB.destroy();

	    System.exit(2);
	}

    }

    public void configChanged(ConfigEvent anEvent) {
	if (debug.isActive())
	    debug.println("Received configuration changed event: "+anEvent);

	//
	// Ignore all events if we are shutting down
	//
	synchronized(this) {
	    // Read under the lock because the shutdown hook sets the flag from another thread.
	    if (isShuttingDown) {
		if (debug.isActive())
		    debug.println("Ignoring configuration event: shutting down");
		return;
	    }
	}

	//
	// Basic failure conditions.
	//
	// XXX Consider doing something more sensible here,
	// rather than shutdown the whole monitor.
	//
	if (anEvent.getDeletedProps().contains(MO_CITIZENS_PR)) {
	    error.println("New configuration is invalid: shutting down");
	    // System.exit runs the shutdown hook, so the existing managers are still shut down.
	    System.exit(1);
	}

	//
	// Verify that the set of citizens changed. If not
	// continue.
	//
	if (!anEvent.getModifiedProps().contains(MO_CITIZENS_PR))
	    return;


	List newCitizens = 
	    Util.readDelimitedProperty(MO_CITIZENS_PR,
				       anEvent.getConfig());

	//
	// Find out who is new
	//
	HashSet added = new HashSet(newCitizens);
	// Entries are compared as whole "id:community" strings, so a citizen moved to another
	// community counts as one removal plus one addition.
	added.removeAll(citizens);

	//
	// Find out who is deleted
	//
	HashSet deleted = new HashSet(citizens);
	deleted.removeAll(newCitizens);

	//
	// Save the new citizens list
	//
	citizens = newCitizens;

	//
	// Gotta lock access to this..
	//
	ConfigUnavailableException addFailure = null;
	synchronized(this) {
	    if (isShuttingDown)
		return;
	for (Iterator i = managers.iterator(); i.hasNext();) {
	    RedundancyManager rm = (RedundancyManager)i.next();

	    // Rebuilt in the same "id:community" form as the configured entries so it can be matched
	    // against the deleted set.
	    String name = 
		new StringBuffer().append(rm.getCitizen().getId())
		                  .append(':')
		                  .append(rm.getCommunityName())
		                  .toString();

	    if (deleted.contains(name)) {
		info.println("Removing citizen "+name);
		rm.shutdown();
		// Removing through the iterator keeps the loop over managers valid.
		i.remove();
	    }
	}

	//
	// Now add the new ones.
	//
	try {
	    // New managers are added only after the deleted ones are shut down and removed.
	    addCitizens(added);
	}
	catch (ConfigUnavailableException e) {
	    addFailure = e;
	}
	}
	if (addFailure != null) {
	    error.println("Could not add citizens "+added+" due to "+addFailure+
			  ": shutting down");
	    System.exit(1);
	}

	if (debug.isActive())
	    debug.println("Finished handling configuration changes");

	return;
    }

    private final void addCitizens(Collection newCitizens)
	throws ConfigUnavailableException {
	for (Iterator i = newCitizens.iterator(); i.hasNext();) {
	    String aName = i.next().toString();
	    // Each entry must have the form id:community; element 0 is the citizen id and element 1
	    // the community.
	    String compName[] = aName.split(":");
	    RedundancyManager rm = 
		new RedundancyManager(compName[1], 
				      new MonitorCitizen(compName[0]),
				      confMan, theORB);

	    managers.add(rm);
	    info.println("Initiated manager for community "+compName[1]+
			 " as citizen "+compName[0]);
	}
    }

    /**
     * When the VM is shutting down, go through an orderly shutdown
     * of the citizens.
     * <p>
     * For the monitor, this means shutting down the redundancy managers,
     * the configuration access, and the ORB.
     * </p>
     */
    public final void run() {
	synchronized(this) {
	    // Set before the managers are shut down so a concurrent configChanged() returns without
	    // adding or removing managers.
	    isShuttingDown = true;
	}

	info.println("Shutting down");
	for (Iterator i = managers.iterator(); i.hasNext();) {
	    RedundancyManager rm = (RedundancyManager)i.next();

	    rm.shutdown();
	}
	confMan.destroy();
	theORB.shutdown(false);
	theORB.destroy();
	info.println("Shutdown concluded");
    }
	
    private final void initState() {
	isShuttingDown = false;
    }

    /**
     * Create a new redundant monitor for the specified citizens.
     * <p>
     * The provided list of citizens is of the format:
     * </p>
     * <br>
     * <em>citizenId:community</em><br>
     * <p>
     * it is assumed that multiple citizenIds that correspond to the same
     * community will not be specified in the constructor.
     * </p>
     * <p>
     * This class will create a RedundancyManager for each of these citizens.
     * </p>
     *
     * @param citizens The list of citizens in the appropriate format. See
     *   description above.
     * @param theOrb The orb this monitor will operate on.
     * @param confMan the configuration manager used to store redundancy
     *   information.
     */
    public RedundantMonitor(List citizens, ORB theOrb, ConfigMgr confMan)
	throws ConfigUnavailableException {

	initState();

	this.citizens = citizens;
	this.theORB = theOrb;
	this.confMan = confMan;
	// One manager per configured citizen.
	managers = new ArrayList(this.citizens.size());

	info.println("Initiating");

	addCitizens(citizens);
    }

}
