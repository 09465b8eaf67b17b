/*
 * Evaluates and compiles the "@expression = value" interface conditions of MAC cache entries by
 * calling two functions of a Python object named "Ssp" in the shared interpreter. init sets the
 * MAC cache entry age, hands this instance to MacCacheData and adds it to the registry; activate
 * and reconfigure then look the functions up. Until a lookup succeeds, validate returns false and
 * compile throws.
 */
package net.jalnero.smgt.sae.user;

import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.componentFactory.ActivationException;
import net.jalnero.smgt.sae.componentFactory.Component;
import net.jalnero.smgt.sae.componentFactory.ConfigurationException;
import net.jalnero.smgt.sae.util.MacCache;

import org.python.core.Py;
import org.python.core.PyInteger;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

public class LocalPersistentCheck implements Component{
	
	public final static String componentKey =
			"LocalPersistentCheck.component";
	
	private static LogWriter log = LogWriter.getLogWriter("LocalPersistentCheck",
            (byte) 50);
	
	PyObject evalFunction;
	PyObject compileFunction;
	
	/**
	 * Reads both functions from the interpreter registered as "Extension.interpreter"; if the
	 * interpreter or its "Ssp" object is absent, the fields are left as they were and the log
	 * lines report any function still missing.
	 */
	private synchronized void loadScripts() {
	    PythonInterpreter pi = (PythonInterpreter)Main.theComponentRegistry.get("Extension.interpreter");

	    if (pi != null && pi.get("Ssp") != null) {
	        evalFunction = pi.get("Ssp").__findattr__("persistentEval");
	        compileFunction = pi.get("Ssp").__findattr__("persistentCompile");

	    }
	    if (this.evalFunction == null) {
	        log.println("Failed to load checker scripts.");
	    }
	    if (this.compileFunction == null) {
	        log.println("Failed to load compiler scripts.");
	    }
	}
	
	public void compile(String expression) throws Exception{
		if(compileFunction != null){
			compileFunction.__call__(Py.java2py(expression));
		}else{
			throw new Exception("compiler is not available");
		}
	}

	/**
	 * Passes the entry's object, the expression and the expected value to the Python function and
	 * returns true only when it returns the integer 1; any other integer gives false, and a
	 * non-integer result or a script error is caught, logged and also gives false.
	 */
	public boolean validate(Object obj, String local, String value){
		
	    if (this.evalFunction == null) {
	        return false;
	    }

	    try {
            boolean ret = false;
            PyObject pyret = evalFunction.__call__(new PyObject[]{Py.java2py(obj),
                    Py.java2py(local),
                    Py.java2py(value)});
            if (((PyInteger)pyret).getValue() == 1)
				ret = true;
	        return ret;
	    } catch (Exception e) {
            log.println("Failed to validate local persistent login by given local interface expression : " +
                    local + "=" + value + " :" + e.getMessage());
	    }
	    return false;
	    
	}
	
	public void init(Properties config, Map theRegistry)throws ConfigurationException {
		// set cache max age
		String maxCacheEntryAge="";
		
		try{
		    // The setting is read in seconds and stored in milliseconds: the default 3660 becomes
		    // 3,660,000.
		    maxCacheEntryAge = config.getProperty("Router.maxMacCacheEntryAge", "3660");  // in seconds
		    MacCache.setMaxCacheEntryAge(Integer.parseInt(maxCacheEntryAge) * 1000L);
		}catch (NumberFormatException e) {
			throw new ConfigurationException("Invalid Router.maxMacCacheEntryAge configuration paramater " + maxCacheEntryAge);
		}
		
		// MacCacheData keeps this instance statically; its "@" interface checks and expression
		// validation need this call to have run first.
		MacCacheData.init(this);
		
	    theRegistry.put(LocalPersistentCheck.componentKey, this);
	    
	}
	
	public void reconfigure(Properties config, Map theRegistry)throws ConfigurationException {
	    loadScripts();
	        
	}
	
	public void activate(Map theRegistry) throws ActivationException {
	    loadScripts();
	}

	public boolean isActive() {
		boolean ret = false;
		// Counts as active once either script function has been found.
		if(evalFunction != null || compileFunction != null){
			ret = true;
		}
	    return ret;
	}
	
	public void shutdown(Map theRegistry) {
	}
	
	public String getName() {
	    return "Local Persistent Check";
	}
}
