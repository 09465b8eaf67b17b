package net.jalnero.smgt.sae.router;

import org.python.core.Py;
import org.python.core.PyObject;
import org.python.core.PyStringMap;
import org.python.util.PythonInterpreter;

/**
 * <p>A router state listener written in Python. The script file is run once in a
 * namespace of its own (sharing the interpreter's system state); each router event
 * then calls the script's function of the same name (routerConnected,
 * routerOperational, routerShutdown, routerDormant) with the RouterDriverHolder, when
 * the script defines it.</p>
 */
public class PythonRouterScript implements RouterStateListener
{

private final String scriptName;
private final PythonInterpreter script;

public PythonRouterScript(PythonInterpreter interpreter, String scriptName)
{
   this.scriptName = scriptName;
   this.script = new PythonInterpreter(new PyStringMap(), interpreter.getSystemState());
   script.execfile(scriptName);
}

public String getScriptName()
{
   return scriptName;
}

private void call(String function, RouterDriverHolder driver) throws RouterException
{
   PyObject callable = script.get(function);
   if (callable == null || callable == Py.None)
      return;
   try {
      callable.__call__(Py.java2py(driver));
   } catch (RuntimeException e) {
      throw new RouterException("Router script " + scriptName + " failed in " + function + ": " + e, e);
   }
}

public void routerConnected(RouterDriverHolder driver) throws RouterException
{
   call("routerConnected", driver);
}

public void routerOperational(RouterDriverHolder driver) throws RouterException
{
   call("routerOperational", driver);
}

public void routerShutdown(RouterDriverHolder driver) throws RouterException
{
   call("routerShutdown", driver);
}

public void routerDormant(RouterDriverHolder driver) throws RouterException
{
   call("routerDormant", driver);
}

public String toString()
{
   return "PythonRouterScript(" + scriptName + ')';
}

}
