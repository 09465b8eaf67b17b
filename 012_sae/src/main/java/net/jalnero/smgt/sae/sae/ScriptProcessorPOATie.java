/*
 * Serves any object that implements ScriptProcessorOperations without that object having to
 * subclass the skeleton. The tie inherits request dispatch from ScriptProcessorPOA and forwards
 * each of the five operations unchanged to a delegate, letting the delegate's exceptions
 * propagate. An optional POA given at construction replaces the inherited default POA.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

public class ScriptProcessorPOATie extends ScriptProcessorPOA {
    /**
     * Target of every forwarded call; it can be replaced at runtime through _delegate(delegate),
     * and while it is null any operation fails with a NullPointerException.
     */
    private ScriptProcessorOperations _delegate;

    /**
     * Set only by the two-argument constructor; null means the inherited default POA is used.
     */
    private POA _poa;
    public ScriptProcessor _this() {
        return ScriptProcessorHelper.narrow(_this_object());
    }
    public ScriptProcessor _this(ORB orb) {
        return ScriptProcessorHelper.narrow(_this_object(orb));
    }
    public ScriptProcessorOperations _delegate() {
        return _delegate;
    }
    public void _delegate(ScriptProcessorOperations delegate) {
        _delegate = delegate;
    }
    /**
     * Returns the POA passed at construction when there is one, otherwise whatever the Servant
     * base class supplies.
     */
    public POA _default_POA() {
        if (_poa != null) {
            return _poa;
        } else {
            return super._default_POA();
        }
    }
    public String execute(String scriptSet, String[] scripts)
            throws ScriptExecutionError, OperationFailed {
                return 
            _delegate.execute(scriptSet, scripts);
            }

    public void uninstall(String scriptName)
            throws OperationFailed {
                
            _delegate.uninstall(scriptName);
            }

    public String execOne(String script, String[] arguments)
            throws ScriptExecutionError, ScriptSyntaxError, OperationFailed {
                return 
            _delegate.execOne(script, arguments);
            }

    public String[] listInstalledScripts() {
            return _delegate.listInstalledScripts();

            }

    public void install(String scriptName, String interfaceDef, boolean installDependent)
            throws ScriptSyntaxError, OperationFailed {
                
            _delegate.install(scriptName, interfaceDef, installDependent);
            }

    public ScriptProcessorPOATie(ScriptProcessorOperations delegate) {
        _delegate = delegate;
    }
    public ScriptProcessorPOATie(ScriptProcessorOperations delegate, POA poa) {
        _delegate = delegate;
        _poa = poa;
    }
}
