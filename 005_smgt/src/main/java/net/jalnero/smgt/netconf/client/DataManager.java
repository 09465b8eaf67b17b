/*
 * Acts as one shared entry point that routes data reads, edits, commands and meta-data queries to
 * a DataManagerSession opened on demand. initialize, or configChanged, merges settings into env,
 * rebuilds the default option maps and drops the current session. The next data call then creates
 * a LocalFileSession or a BackEndSession from env and opens it. login and logout change userName
 * in env and also force a fresh session. ConfigurationPath uses the GenericFactory held here to
 * build its objects.
 */
package net.jalnero.smgt.netconf.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.datalayer.DataManipulationService;
import net.jalnero.smgt.datalayer.impl.DataManipulationServiceImpl;
import net.jalnero.smgt.dcom.DcomException;
import net.jalnero.smgt.eom.generic.GenericFactory;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.lib.config.ConfigEvent;
import net.jalnero.smgt.lib.config.ConfigListener;
import net.jalnero.smgt.lib.config.Util;
import net.jalnero.smgt.lib.logging.LogWriter;

public class DataManager implements ConfigListener {

    private static LogWriter debug = LogWriter.getLogWriter("DataManager", (byte) 10);

    private static LogWriter error = LogWriter.getLogWriter("DataManager", (byte) 50);

    public final static DataManager eInstance = new DataManager();

    public final static int ALL_CHILDREN = 10000;

    private static final String META_DATA_PATH = "operation/node/information";

    /**
     * Holds settings from every initialize call and from login. putAll merges, so a key dropped
     * from a later configuration stays here.
     */
    private Map env;

    private Map metaDataArgs;
    /**
     * Stays null until initialize runs, so getData(section) passes null args before then.
     */
    private Map getConfigOptions;
    private Map setConfigOptions;
    private GenericFactory factory;

    public DataManipulationService dmService;

    private DataManagerSession session;

    public GenericFactory getFactory() {
	return this.factory;
    }

    /**
     * Wrapper for getData with the default get-config options.
     */
    public List getData(String section)
	    throws DcomException {
	return getData(section, getConfigOptions);
    }

    /**
     * Creates the session only when none exists, choosing its type from env. It reopens the
     * session whenever it reports not connected. Every public data call runs this first, so
     * callers never open a session themselves.
     */
    private final void makeDataAvailable()
	    throws DcomException {
	if (session == null) {
	    if (LocalFileSession.isLocalSession(env)) {
		session = new LocalFileSession();
	    } else {
		session = new BackEndSession();
	    }
	    session.initialize(env);
	}

	if (!session.isConnected()) {
	    session.openSession();
	}
    }

    public void login(String userName)
                       throws DcomException {
	if (debug.isActive()) {
	    debug.println("Logging in user " + userName);
	}
        env.put("userName", userName);
	// Closing first means the next call builds a new session whose initialize sees the new
	// userName.
	closeSession();
	makeDataAvailable();
    }

    public void logout() {
	env.remove("userName");
	closeSession();
    }

    /**
     * Returns the subtree specified.
     */
    public List getData(String section,
                        Map args)
	    throws DcomException {
	makeDataAvailable();

	// Strips a single leading slash: /a/b becomes a/b. A null section asks for the whole configuration.
	if(section != null && section.startsWith("/")) {
	    section = section.substring(1);
	}

	return this.session.getData(section, args);
    }

    public SmgtObject executeCommand(String rpcName, Map args)
            throws DcomException
    {
        makeDataAvailable();
        return session.executeCommand(rpcName, args);
    }

      /**
     * Returns the meta information of subtree specified.
     */
    public List getMetaData(String section, int childrenLevel)
	    throws DcomException {
	makeDataAvailable();
	// Works on a copy so the per-call path and children-level do not stick in the shared defaults.
	// The children-level set here overrides any configured value.
	Map args = (Map) ((HashMap) metaDataArgs).clone();
	args.put("path", section);
	args.put("children-level", Integer.toString(childrenLevel));
	return this.session.getData(META_DATA_PATH, args);
    }

    /**
     * Returns the meta information of subtree specified.
     */
    public List getMetaData(String section, int childrenLevel, Map env)
	    throws DcomException {
	makeDataAvailable();
	// Takes its defaults from the given env instead of the stored ones, with the same override of
	// children-level.
	Map args = new HashMap();
	initMetaData(env, args);
	args.put("path", section);
	args.put("children-level", Integer.toString(childrenLevel));
	return this.session.getData(META_DATA_PATH, args);
    }

    private final void initGetConfigData(Map env) {
	this.getConfigOptions = Util.readMutliValuedProperties("filter", env);
    }

    private final void initSetConfigData(Map env) {
	this.setConfigOptions = Util.readMutliValuedProperties("setData", env);
	if (!this.setConfigOptions.containsKey("error-option")) {
	    this.setConfigOptions.put("error-option", "continue-on-error");
	}
    }

   private static final void initMetaData(Map env, Map args) {
	List embeddObjectInfo = Util.readDelimitedProperty(
                                       (String) env.get("embedded-object-info"),
                                       ",");
	List objectInfo = Util.readDelimitedProperty(
                                (String) env.get("object-info"), ",");
	List dynamicInfo = Util.readDelimitedProperty(
                               (String) env.get("dynamic-info"), ",");
	String childrenLevel = (String) env.get("children-level");
	// Each key is copied only when a value was read, so absent settings are left out of the
	// request.
	if (embeddObjectInfo != null) {
	    args.put("embedded-object-info", embeddObjectInfo);
	}
	if (objectInfo != null) {
	    args.put("object-info", objectInfo);
	}
	if (dynamicInfo != null) {
	    args.put("dynamic-info", dynamicInfo);
	}
	if (childrenLevel != null) {
	    args.put("children-level", childrenLevel);
	}
   }

    private final void initMetaData(Map env) {
	// Clears the map in place, so settings missing from the new configuration are removed rather
	// than kept.
	metaDataArgs.clear();
	initMetaData(env, metaDataArgs);
    }

    /**
     * This method closes the current Data Manager session.
     */
    private final void closeSession() {
        if (this.session != null) {
	    if (debug.isActive()) {
		debug.println("Closing current Data Manager session.");
	    }
            try {
	        this.session.closeSession();
            } catch (DcomException e) {
	        // A failed close is only logged. The session is still dropped, so the next call builds
	        // a new one.
	        error.println("Failed to close Data Manager session due to " + e);
	    }
        }
	this.session = null;
    }

    /**
     * This method is called at initialization time and also when the configuation
     * changes.
     */
    public void initialize(Map env) {
	// Closing the session last means the next data call creates its session from the updated env.
	this.env.putAll(env);
	// Init Meta data properties
	initMetaData(env);

	// Initialize get-config command arguments.
	initGetConfigData(env);

	// Initialize set-config options.
	initSetConfigData(env);

	// Close any existing session.
	closeSession();
    }

    public void configChanged(ConfigEvent ev) {
	if (debug.isActive()) {
	    debug.println("Received configuration changed event " + ev);
	}
	Properties props = ev.getConfig();
	// Properties is a Map, so the event's configuration takes the same path as startup
	// initialization.
	initialize(props);
    }

    /**
     * Does the edit-config with the provided edit-config options.
     */
    public void setData(String section, Map args)
	throws DcomException {
	// Opens a session first when none is available.
	makeDataAvailable();
	this.session.setData(section, args, setConfigOptions);
    }

    /**
     * Sets the object at the root of the tree.
     */
    public void setData(SmgtObject data) throws DcomException {
	makeDataAvailable();
	this.session.setData(data, setConfigOptions);
    }

	private final void initFields() {
		env = new HashMap();
		this.metaDataArgs = new HashMap();
			dmService = DataManipulationServiceImpl.getInstance();
	}

	public DataManager()
	{
		initFields();this.factory = GenericFactory.eINSTANCE;

	}
}
