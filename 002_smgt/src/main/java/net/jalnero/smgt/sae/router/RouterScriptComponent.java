/*
 * Loads the Python router scripts named in its properties and registers each with RouterRegistry
 * as a state listener. Each property key is a router name and each value is a script file; the
 * script is registered under its key, which getListeners matches against a driver's router type.
 * init only stores the properties, so it must precede activate, which builds every script with the
 * interpreter taken from the states map. reconfigure compares the new properties and interpreter
 * with the scripts map and reloads, adds or drops listeners so that map and the registry stay in
 * step.
 */
package net.jalnero.smgt.sae.router;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.componentFactory.Component;

import org.python.util.PythonInterpreter;

/**
 * Component that loads the Python router scripts named in its
 * configuration and registers them as router state listeners.
 *
 *
 */

public class RouterScriptComponent implements Component {
    private static LogWriter log = LogWriter.getLogWriter(
	"RouterScriptComponent", (byte) 50);

    private   Properties properties;
    private   static RouterScriptComponent instance;
    private   Map scripts;

    private   PythonInterpreter interpreter;

    public static RouterScriptComponent getInstance() {
	return instance;
    }

    public void init(Properties cfg, Map states) {
	properties = cfg;
    }

    public void reconfigure(Properties cfg, Map states) {
	PythonRouterScript scriptRunner;
	RouterRegistry registry = RouterRegistry.getInstance();
	String temp;
	properties = cfg;
	// Working copy of the loaded scripts. Entries are removed as their names are found in the new
	// properties, so whatever remains after the loop is no longer configured.
	Map currentListeners = new HashMap(scripts);  // shallow clone

	PythonInterpreter interp;
	interp = 
	    (PythonInterpreter)states.get("Extension.interpreter");

	for (Iterator iterator = properties.entrySet().iterator();
		iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry)iterator.next();
	    String routerName = (String)entry.getKey();
	    String fileName = (String)entry.getValue();
	    boolean refresh = false;

	    // Compared with the interpreter stored at the end of the previous call, so a different
	    // interpreter in the states map reloads every script.
	    if (interp != interpreter)  // new interpreter - force refresh
		refresh = true;

	    if (currentListeners.containsKey(routerName)) {
		scriptRunner = (PythonRouterScript)
		    currentListeners.get(routerName);
		temp = scriptRunner.getScriptName();
		// A changed file name or a forced refresh drops the old listener before the new script is
		// built.
		if (!temp.equals(fileName) || refresh) {
		    // need to manufacture/load scriptFile again
		    registry.unregisterListener(scriptRunner);
		    scripts.remove(routerName);
		    refresh = true;
		}
		currentListeners.remove(routerName);
	    }
	    else  // new router name - need to manufacture scriptFile
		refresh = true;

	    if (refresh)
		try {
		    PythonRouterScript script =
			new PythonRouterScript(interp, fileName);
		    scripts.put(routerName,script);
		    registry.registerListener(script, routerName);
		}
		catch (Throwable e) {
		    log.println("Error while loading RouterScript (" +
			entry.getValue() + "): " + e, e);
		}
	}
	// let's see which listeners are left on the list
	// these were removed from the config file
	for (Iterator iterator = currentListeners.entrySet().iterator();
		iterator.hasNext(); ) {
	    Map.Entry entry = (Map.Entry)iterator.next();
	    String routerName = (String)entry.getKey();

	    registry.unregisterListener((PythonRouterScript)entry.getValue());
	    scripts.remove(routerName);
	}

	interpreter = interp;
    }

    public void shutdown(Map states) {

    }

    public void activate(Map states) {
	interpreter = (PythonInterpreter)
	    states.get("Extension.interpreter");
	// load one script per configured entry and register it for that key
	for (Iterator iterator = properties.entrySet().iterator();
		iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry)iterator.next();

	    try {
		PythonRouterScript script =
		    new PythonRouterScript(interpreter, (String)entry.getValue());
	        String routerName = (String)entry.getKey();
		scripts.put(routerName,script);
		RouterRegistry.getInstance().registerListener(script,
			routerName);
	    }
	    catch (Throwable e) {
		log.println("Error while loading RouterScript (" +
			entry.getValue() + "): " + e, e);
	    }
	}
   }

   public boolean isActive() {
	return (interpreter != null);
   }

   public String getName() {
      return "Router Script Manager";
   }

   private final void initFields()
   {
	scripts = new HashMap();
   }
   /**
    * getInstance returns the most recently constructed component.
    */
   public RouterScriptComponent() {
	initFields();
	instance = this;
   }
}
