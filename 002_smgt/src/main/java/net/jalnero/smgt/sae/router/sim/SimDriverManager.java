/*
 * Tracks the active simulated router drivers by case-insensitive name and keeps them in step with
 * configuration. Properties are grouped by the text before the first dot of each key.
 * reloadDrivers creates a SimRouterDriver for each new group, pushes new settings into existing
 * drivers and removes drivers whose group is gone. Creating registers the driver with
 * RouterRegistry, restores it from its store and reports routerOperational to listeners. Removing
 * shuts the driver down, reports routerShutdown and unregisters it. Driver-map changes are
 * synchronized on the manager, and the constructor performs the first reload.
 */
package net.jalnero.smgt.sae.router.sim;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.jalnero.smgt.lib.util.PropertyUtil;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.router.RouterDriverManager;
import net.jalnero.smgt.sae.router.RouterDriverHolder;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterException2;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.RouterStateListener;

/**
 * A simple driver manager -- all it does is to track all
 * SimRouterDrivers that are currently active.
 */
public class SimDriverManager implements RouterDriverManager {
    /**
     * Key under which SimRouterFactory stores the manager in the component registry and under
     * which getInstance looks it up.
     */
    public static final String COMPONENT_KEY =
         "SimDriverManager.COMPONENT";

    /**
     * Maps driver name to SimRouterDriver, ordered case-insensitively so "R1" and "r1" name the
     * same driver.
     */
    private Map drivers;
    private Properties configProperties;

    /**
     * Only logs; the drivers themselves are not stopped here.
     */
    public synchronized void shutdown() {
	if(SimRouterLoggers.infoLog.isActive()) {
	    SimRouterLoggers.infoLog.println("shutdown SimDriverManager");
	}
    }


    /**
     * An unknown name is ignored apart from the final log line. The driver is shut down before
     * listeners hear routerShutdown, and a failing listener is logged without stopping the others.
     */
    public synchronized void removeDriver(String name) {
        RouterRegistry rr = RouterRegistry.getInstance();
        SimRouterDriver rd = (SimRouterDriver)drivers.remove(name);

	if(rd != null) {
	    rd.shutdown();

	    RouterDriverHolder state = new RouterDriverHolder(rd);

	    for(Iterator it = rr.getListeners(rd); it.hasNext();) {
		RouterStateListener l = ((RouterStateListener)it.next());
		
		try {
		    l.routerShutdown(state);
		} catch (RouterException re) {
		    SimRouterLoggers.errorLog.println("RouterEventListener failed: " + re);
		}
	    }
	    
	    rr.unregisterDriver(name);
	}
	SimRouterLoggers.infoLog.println("Removed SimRouterDriver(" + name + ')');
    }

    public synchronized void reloadDrivers(Properties props) {
	if(SimRouterLoggers.infoLog.isActive()) {
	    SimRouterLoggers.infoLog.println("Reload SimDriverManager(" + props + ')');
	}

	// First, sack the duplicate driver names from props
	Set cutdown = new TreeSet(String.CASE_INSENSITIVE_ORDER);
	// Example: the keys "r1.rootDir", "R1.type" and "r2" give the names {r1, r2}. The text before
	// the first dot is taken, a key without a dot is used whole, and the case-insensitive order
	// merges r1 with R1.
	for(Iterator it = props.keySet().iterator();
	    it.hasNext();) {
		
	    String drivername = (String)it.next();
	    int pos = drivername.indexOf(".");
	    if(pos < 0)
		cutdown.add(drivername);
	    else
		cutdown.add(drivername.substring(0, pos));
	}

        // Starts as every current driver name, and names still configured are taken out below, so
        // what remains is the set to remove. Example: current {r1, r3} with configured {r1, r2}
        // reloads r1, creates r2 and removes r3.
        Set droppedSet = new TreeSet(String.CASE_INSENSITIVE_ORDER);
        droppedSet.addAll(drivers.keySet());

	for(Iterator it = cutdown.iterator(); it.hasNext();) {
	    String rname = (String)it.next();
	    // Each driver is given only the keys under its own name followed by a dot.
	    Properties driverProps = PropertyUtil.
		getPropertiesByPrefix(props, rname + '.');

	    if(!droppedSet.contains(rname))
		// New
		createDriver(rname, driverProps);
	    else {
                // Just reload
                SimRouterDriver srd = (SimRouterDriver)
		    drivers.get(rname);
                // Pushes the new settings into the running driver, which reconfigures its store;
                // the driver is not recreated.
                srd.setProperties(driverProps);
                droppedSet.remove(rname);
            }
	}

        // Now, process dropped drivers
        for(Iterator it = droppedSet.iterator(); it.hasNext();) {
	    String rname = (String)it.next();
            removeDriver(rname);
        }
    }

    /**
     * A name already present is ignored, not replaced. Registration comes before restore, and a
     * RouterException2 from registerDriver is logged as a duplicate, so that driver is never put
     * in the map. Listeners hear routerOperational only after restore, and the driver enters the
     * map last.
     */
    public synchronized void createDriver(String rname, Properties props) {
	// First, check that we don't have the name in use
	if(drivers.containsKey(rname)) {
	    SimRouterLoggers.infoLog.println("Ignored creation of SimRouterDriver(" + rname + "): already active");
	} else {
	    RouterRegistry rr = RouterRegistry.getInstance();
	    SimRouterDriver rd = new SimRouterDriver(rname, props);
	    
	    try {
		rr.registerDriver(rname, rd);
		rd.restore();
		// Driver is active, let listeners know
		RouterDriverHolder state = new RouterDriverHolder(rd);

		for(Iterator it = rr.getListeners(rd); it.hasNext();) {
		    RouterStateListener l = ((RouterStateListener)it.next());
		    
		    try {
			l.routerOperational(state);
		    } catch (RouterException re) {
			SimRouterLoggers.errorLog.println("RouterEventListener failed: " + re);
		    }
		}
		
		SimRouterLoggers.infoLog.println("Created SimRouterDriver(" + rname + ')');
		drivers.put(rname, rd);
	    } catch (RouterException2 re2) {
		SimRouterLoggers.errorLog.println("Duplicate registration of SimRouterDriver(" + rname + ')');
	    }
	}
    }

    /**
     * Accessor for the central component registry, so that other
     * components can retrieve the SimDriverManager.
     */
    public static SimDriverManager getInstance() {
        // Returns whatever the component registry holds under COMPONENT_KEY, cast to this type.
        return (SimDriverManager)Main.theComponentRegistry.get(COMPONENT_KEY);
    }

    public RouterDriver getDriver(String routerId) {
	// The lock keeps this lookup from racing reloadDrivers while it changes the TreeMap.
	synchronized(this) {
	    return (RouterDriver) drivers.get(routerId);
	}
    }

    /**
     * This change callback and the ones below have no effect on simulated drivers.
     */
    public void routerChanged(String oldHostname,
			      String oldUsername,
			      String oldPassword,
			      String oldEnablePassword) {
	// do nothing here
    }

    public void virtualRouterChanged(String ipAdrs,
                                     String compCid,
                                     Set vrNames,
                                     String frDlci) {
        // do nothing here
    }

    public void applicationManagerGroupChanged(String ipAddress,
					       String username,
					       String password,
					       Set policyGroups) {
	// do nothing here
    }
    
    public void policyDecisionPointChanged(String ipAddress,
					   String username,
					   String password) {
	// do nothing here
    }

    public void ldapListenerStart() {
	// do nothing here
    }
    
    public String toString() {
	return "SimDriverManager";
    }

    /**
     * The map must exist before reloadDrivers runs, because it creates a driver for each
     * configured name.
     */
    public SimDriverManager(Properties props) {
	if(SimRouterLoggers.infoLog.isActive()) {
	    SimRouterLoggers.infoLog.println("Instantiate SimDriverManager(" + props + ')');
	}

	// case-insensitive map
        drivers = new TreeMap(String.CASE_INSENSITIVE_ORDER);

	this.reloadDrivers(props);
    }
}
