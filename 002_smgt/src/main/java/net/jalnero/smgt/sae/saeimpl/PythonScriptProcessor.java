/*
 * Lets CORBA clients install, list, run and remove Python scripts kept as files under
 * var/$scripts, executed by the interpreter taken from the component registry. createObject, or
 * updateProperties when the interpreter changes, must run first. That step calls initInterpreter,
 * which creates the $scripts package file, puts var on the interpreter path and captures the
 * system state and builtins. execute and install reuse that state when importing
 * "$scripts.<name>". install writes the file and imports and reloads it to check that it loads,
 * putting back the earlier file on failure; execute calls the module's main with the string
 * arguments. scriptFile keeps each file name directly inside the scripts directory.
 */
package net.jalnero.smgt.sae.saeimpl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.sae.OperationFailed;
import net.jalnero.smgt.sae.sae.ScriptExecutionError;
import net.jalnero.smgt.sae.sae.ScriptProcessorPOA;
import net.jalnero.smgt.sae.sae.ScriptSyntaxError;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.python.core.Py;
import org.python.core.PyException;
import org.python.core.PyObject;
import org.python.core.PySystemState;
import org.python.util.PythonInterpreter;

/**
 * The portal 'execute' script functionality.
 */

public class PythonScriptProcessor extends ScriptProcessorPOA implements FeatureExtension {
    /**
     * Directory name and Python package name at once; imports take the form "$scripts.<name>".
     */
    private static final String SCRIPTS_PACKAGE = "$scripts";

    /**
     * Relative to the working directory; its parent, var, is the entry added to the Python path.
     */
    private static final File scriptsDir = new File("var", SCRIPTS_PACKAGE);

    private PythonInterpreter interpreter;

    /**
     * Captured in initInterpreter and made current before each import, so imports see the path
     * entry for var.
     */
    private PySystemState systemState;

    private PyObject builtins;

    /**
     * __import__ on a dotted name returns the top package, so the script's module is fetched from
     * it as an attribute. A failed import gives OperationFailed, any failure inside main gives
     * ScriptExecutionError, and the result is the toString of what main returns.
     */
    public String execute(String scriptName, String[] args) throws ScriptExecutionError, OperationFailed {
        PyObject result = null;
        PyObject callable;

        // get reference to the script from the interpreter
        try {
            Py.setSystemState(systemState);
            callable = builtins.invoke("__import__",
                    Py.java2py(new StringBuffer(SCRIPTS_PACKAGE).append('.').append(scriptName).toString())).__getattr__(
                    Py.newString(scriptName));
        } catch (PyException ex) {
            String msg = ex.toString();
            if (msg == null)
                msg = "";
            throw new OperationFailed(msg);
        }
        // execute the script
        try {
            // Each argument is passed to main as a separate Python string.
            PyObject arg[] = new PyObject[args.length];
            for (int i = 0; i < args.length; i++)
                arg[i] = Py.newString(args[i]);
            result = callable.invoke("main", arg);
            return result.toString();
        } catch (Throwable ex) {
            String msg = ex.toString();
            throw new ScriptExecutionError(msg);
        }
    }

    /**
     * Puts a wildcard import of the portal package in front of the script text, so every script
     * line sits one line lower in the file.
     */
    public void install(String scriptName, String script, boolean override) throws ScriptSyntaxError, OperationFailed {
        // install script under SCRIPTS_PACKAGE name
        File f = scriptFile(new StringBuffer().append(scriptName).append(".py").toString());
        if (override == false && f.exists())
            throw new OperationFailed("Script already installed");
        // the installed version, put back if the new script does not load
        byte[] previous;
        try {
            // Saved before overwriting so that restore can put the old file back.
            previous = f.exists() ? Files.readAllBytes(f.toPath()) : null;
        } catch (IOException e) {
            throw new OperationFailed(e.toString());
        }
        try {
            FileWriter writer = new FileWriter(f);
            try {
                writer.write("from net.jalnero.smgt.sae.portal import *\n");
                writer.write(script);
                writer.write("\n");
            } finally {
                writer.close();
            }
            // Importing and then reloading makes the interpreter read the new text even when an
            // older version of the module is already loaded, so a script that fails to load fails
            // here.
            Py.setSystemState(systemState);
            PyObject module = builtins.invoke("__import__",
                    Py.java2py(new StringBuffer(SCRIPTS_PACKAGE).append('.').append(scriptName).toString()));
            PyObject callable = module.__getattr__(Py.newString(scriptName));
            builtins.invoke("reload", callable);
        } catch (PyException ex) {
            restore(f, previous);
            String msg = ex.toString();
            throw new ScriptSyntaxError(msg);
        } catch (Throwable ex) {
            restore(f, previous);
            ex.printStackTrace();
            String msg = ex.getMessage();
            throw new ScriptSyntaxError(msg);
        }
    }

    /**
     * With no earlier file, the new one is deleted. A failure here is only logged, so the original
     * error still reaches the caller.
     */
    private static void restore(File f, byte[] previous) {
        try {
            if (previous == null)
                f.delete();
            else
                Files.write(f.toPath(), previous);
        } catch (IOException e) {
            ExtInterfaceLogs.errorLog.println(new StringBuffer("Problems restoring ").append(f).append(": ").append(e)
                    .toString());
        }
    }

    /**
     * Always refuses with OperationFailed.
     */
    public String execOne(String script, String[] parameters) throws OperationFailed {
        throw new OperationFailed("Not supported");
    }

    /**
     * Also deletes the compiled $py.class file that Jython writes beside the source; the results
     * of both deletes are not checked.
     */
    public void uninstall(String scriptName) throws OperationFailed {
        File f = scriptFile(new StringBuffer().append(scriptName).append(".py").toString());
        if (!f.exists()) {
            throw new OperationFailed(new StringBuffer().append(scriptName).append(" not installed").toString());
        }
        f.delete();
        f = scriptFile(new StringBuffer().append(scriptName).append("$py.class").toString());
        f.delete();
    }

    /**
     * Compares canonical paths, so a name that resolves outside the scripts directory or into a
     * subfolder, such as "../x.py" or "sub/x.py", has another parent and is rejected.
     */
    private static File scriptFile(String fileName) throws OperationFailed {
        File f = new File(scriptsDir, fileName);
        try {
            if (!scriptsDir.getCanonicalFile().equals(f.getCanonicalFile().getParentFile()))
                throw new OperationFailed(new StringBuffer("Invalid script name: ").append(fileName).toString());
        } catch (IOException e) {
            throw new OperationFailed(new StringBuffer("Invalid script name: ").append(fileName).toString());
        }
        return f;
    }

    /**
     * Returns the names of .py files with the three-character suffix cut off, so "report.py" gives
     * "report"; the package's __init__ files are skipped.
     */
    public String[] listInstalledScripts() {
        String[] dirList = scriptsDir.list();
        List l = new ArrayList();
        for (int i = 0; i < dirList.length; i++) {
            if (!dirList[i].startsWith("__init__") && dirList[i].endsWith(".py"))
                l.add(dirList[i].substring(0, dirList[i].length() - 3));
        }
        String[] result = new String[l.size()];
        l.toArray(result);
        return result;
    }

    /**
     * createNewFile does nothing when __init__.py already exists; that file makes $scripts
     * importable as a package. The state and builtins taken here are those current for the calling
     * thread.
     */
    private final void initInterpreter(PythonInterpreter interpreter) throws IOException {
        // create __init__.py in $scripts directory if it does not exist
        File f = new File(scriptsDir, "__init__.py");
        scriptsDir.mkdirs();
        f.createNewFile();
        systemState = Py.getSystemState();
        systemState.path.append(Py.java2py(scriptsDir.getParent()));
        builtins = interpreter.get("__builtin__");
    }

    /**
     * Activates this script processor on the given POA, using the
     * PythonInterpreter registered in the component registry as
     * "Extension.interpreter".
     */
    public org.omg.CORBA.Object createObject(Properties props, String id, ORB orb, POA poa) {
        try {
            interpreter = (PythonInterpreter) Main.theComponentRegistry.get("Extension.interpreter");
            initInterpreter(interpreter);
            poa.activate_object_with_id(id.getBytes(), this);
            return poa.id_to_reference(id.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            ExtInterfaceLogs.errorLog.println(new StringBuffer("Problems instantiating PythonInterpreter: ").append(e)
                    .toString());
            return null;
        }
    }

    /**
     * Reinitialises only when the registry returns a different interpreter object. The field
     * switches only after initInterpreter succeeds, and a failure is just logged.
     */
    public synchronized void updateProperties(Properties props) {
        PythonInterpreter updateInterpreter = (PythonInterpreter) Main.theComponentRegistry
                .get("Extension.interpreter");
        if (updateInterpreter != this.interpreter) {
            try {
                initInterpreter(updateInterpreter);
                interpreter = updateInterpreter;
            } catch (IOException e) {
                ExtInterfaceLogs.errorLog.println(new StringBuffer("Problems updating PythonInterpreter: ").append(e)
                        .toString());
            }
        }
    }
}
