/*
 * Declares the five script-management operations a ScriptProcessor servant must implement, on top
 * of those inherited from SAEFeatureOperations. ScriptProcessorPOA dispatches remote requests to
 * these methods, and ScriptProcessorPOATie forwards them to a delegate.
 */
package net.jalnero.smgt.sae.sae;

public interface ScriptProcessorOperations extends SAEFeatureOperations {
    void install(String scriptName, String interfaceDef, boolean installDependent)
            throws ScriptSyntaxError, OperationFailed;

    String execute(String scriptSet, String[] scripts)
            throws ScriptExecutionError, OperationFailed;

    String execOne(String script, String[] arguments)
            throws ScriptExecutionError, ScriptSyntaxError, OperationFailed;

    void uninstall(String scriptName)
            throws OperationFailed;

    String[] listInstalledScripts();

}
