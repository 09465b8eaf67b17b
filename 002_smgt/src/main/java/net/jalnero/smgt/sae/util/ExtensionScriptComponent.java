/*
 * Builds a Jython interpreter and gives scripts the system properties, the component registry and
 * three log writers through a builtin Ssp object. It extends sys.path and imports the modules
 * named by four configurable properties. The interpreter is published in the shared object store
 * under INTERPRETER_KEY, and init keeps a copy of its properties for later comparison. reconfigure
 * rebuilds everything through init when the path or any module name changed; otherwise it reloads
 * the configured modules in the existing interpreter.
 */
package net.jalnero.smgt.sae.util;

import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.componentFactory.Component;

import org.python.core.Py;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

public class ExtensionScriptComponent
    implements Component
{
    public static final String INTERPRETER_KEY = "Extension.interpreter";
    private static LogWriter errorLog = LogWriter.getLogWriter(
	"Extension Script", (byte) 50);
    private static LogWriter infoLog = LogWriter.getLogWriter(
	"Extension Script", (byte) 20);
    private static LogWriter debugLog = LogWriter.getLogWriter(
	"Extension Script", (byte) 10);
    /**
     * Property names whose values are Python module names to import; an absent or empty value
     * skips that slot.
     */
    private static final String [] scriptFiles = 
    {
	"flexRadius.script", "localPersistentCheck.script",
	"subscriberRef.script", "dynRadius.script"
    };
    private Properties savedProperties;

    public void init(Properties properties, Map objectStore)
    {
	PythonInterpreter interpreter = new PythonInterpreter();
        // Binding Ssp on __builtin__ makes it visible inside every imported module without an
        // import statement.
        interpreter.exec(
             "import sys, __builtin__\n" +
             "class SspContext: pass\n" +
             "__builtin__.Ssp = Ssp = SspContext()\n");
        PyObject o = interpreter.get("Ssp");
        o.__setattr__("properties", Py.java2py(Main.theSystemProperties));
        o.__setattr__("registry", Py.java2py(Main.theComponentRegistry));
        o.__setattr__("errorLog", Py.java2py(errorLog));
        o.__setattr__("infoLog", Py.java2py(infoLog));
        o.__setattr__("debugLog", Py.java2py(debugLog));

	PyList sysPath = (PyList)
	    interpreter.get("sys").__getattr__("path");
        // "lib" goes first here, but the Extension.path entries inserted below end up ahead of it.
        sysPath.insert(0, Py.java2py("lib"));

	// add search path extensions to interpreter
	String pathExt = properties.getProperty("Extension.path");
	if(pathExt != null)
	{
	    StringTokenizer tokens = new StringTokenizer(pathExt, ";");
	    int n = 0;
	    while(tokens.hasMoreTokens())
		sysPath.insert(n++, Py.java2py(tokens.nextToken()));
	}

        for(int i = 0; i < scriptFiles.length; i++)
        {
            final String pModuleName = properties.getProperty(
		scriptFiles[i]);
            if(pModuleName != null && !pModuleName.equals(""))
            {
                try
                {
		    infoLog.println("importing: " + pModuleName);
                    interpreter.exec("import " + pModuleName);
		    // reload re-executes a module that is already in sys.modules, so it does not keep
		    // older code.
		    interpreter.exec("reload(" + pModuleName + 
		     ')');
                }
                catch(Exception e)
                {
                    // A failing script is logged and skipped, so the remaining modules still load.
                    errorLog.println("Error while loading Script (" + 
		     pModuleName + "): " + e);
                }
            }
        }
	objectStore.put(INTERPRETER_KEY, interpreter);

	// The clone is the baseline that reconfigure compares against; later changes to the caller's
	// Properties object do not alter it.
	savedProperties = (Properties)properties.clone();
    }

    public void reconfigure(Properties properties, Map objectStore)
    {
	infoLog.println("start reloadExtensionScript");
	boolean reinit = false;
	if(
	    !(properties.getProperty("Extension.path", "")).equals(
		savedProperties.getProperty("Extension.path", "")))
	    reinit = true;
	// Stops at the first changed module name; an absent property and an empty one compare equal
	// because both default to "".
	for(int i = 0; i < scriptFiles.length && !reinit; i++)
	{
	    reinit = false;
	    if(!(savedProperties.getProperty(scriptFiles[i], "")).equals(
			    properties.getProperty(scriptFiles[i], "")))
	    {
		reinit = true;
	    }
	}

	if(reinit)
	    init(properties, objectStore);
	else
	{
	    // Depends on an earlier init having stored the interpreter; its sys.path is kept as it
	    // was.
	    PythonInterpreter interpreter = (PythonInterpreter)
		objectStore.get(INTERPRETER_KEY);

	    for(int i = 0; i < scriptFiles.length; i++)
	    {
		final String pModuleName = properties.getProperty(
		    scriptFiles[i]);
		if(pModuleName != null && !pModuleName.equals(""))
		{
		    try
		    {
			infoLog.println("reloading: " + pModuleName);
			interpreter.exec(
			    "reload(" + pModuleName + ')');
		    }
		    catch(Exception e)
		    {

			System.err.println("Error while loading Script (" +
			 pModuleName + "): " + e);
		    }
		}
		else if(debugLog.isActive())
		    debugLog.println("No script for \"" + scriptFiles[i] +
			       "\" configured.");
	    }
	}
    }

    public void activate(Map m)
    {
	return;
    }    

    public boolean isActive()
    {
	return true;
    }

    public void shutdown(Map m)
    {
	return;
    }

    public String getName()
    {
	return "Extension Script Interpreter";
    }
}
