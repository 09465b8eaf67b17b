/*
 * Receives directory naming events for parameter entries and passes each addition, modification
 * and removal to a PolicyManager set through setUpdater. Each handler casts the event binding to
 * SearchResult, casts its bound object to Parameter, and calls the matching add, update or delete
 * method. Class cast, null pointer and SMCException failures are logged rather than rethrown.
 * Until setUpdater is called, events are only logged. lookupParameter separately reads one
 * Parameter from the directory context given at construction.
 */
package net.jalnero.smgt.sae.policy.listener;

import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchResult;
import javax.naming.event.NamespaceChangeListener;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;
import javax.naming.event.ObjectChangeListener;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.om.Parameter;
import net.jalnero.smgt.sae.policy.PolicyManager;

public class ParameterChangeListener implements NamespaceChangeListener, ObjectChangeListener {
    /**
     * Both writers use the same category and differ only in the level byte; every debug message is
     * guarded by isActive so its text is built only when that writer is enabled.
     */
    private static LogWriter debugLog = LogWriter.getLogWriter("Policy.ParameterChangeListener", (byte) 10);
    private static LogWriter errorLog = LogWriter.getLogWriter("Policy.ParameterChangeListener", (byte) 50);
    /**
     * Stays null until setUpdater is called, and each handler checks it, so events before then
     * reach only the logs.
     */
    private PolicyManager updater;
    private DirContext dirContext;
    /**
     * Kept only so getEnvironment can return it; nothing else in this class reads it.
     */
    private Hashtable environment;

    public Hashtable getEnvironment() {
        return environment;
    }

    public void namingExceptionThrown(NamingExceptionEvent evt) {
        errorLog.println("PolicyChangeListener failed to perform notification due to" + evt.getException());
    }

    public void objectAdded(NamingEvent evt) {
        // For an addition the new binding carries the entry; its getObject is the value the
        // directory produced for it, expected to be a Parameter.
        SearchResult newObject = (SearchResult)evt.getNewBinding();
        if (debugLog.isActive())
            debugLog.println("ParameterChangeListener received an addition notification "+newObject.getName()+" with the following attributes: "+newObject.getAttributes().toString());
        try {
            // If the bound object is some other type, the cast throws and the first catch reports
            // it; a null object surfaces as a NullPointerException once pn is used.
            Parameter pn = (Parameter)newObject.getObject();
            // The success message comes after addParameter, so it is logged only when the add did
            // not throw.
            if (updater != null)
                updater.addParameter(pn);
            if (debugLog.isActive())
                debugLog.println("ParameterChangeListener successfully loaded new parameter "+pn.getId()+'.');
        }
        catch (ClassCastException e) {
            errorLog.println("ParameterChangeListener couldn't load new parameter:"+newObject.toString()+". No factory was found to instantiate it.");
        }
        catch (NullPointerException e) {
            errorLog.println("ParameterChangeListener couldn't load new parameter:"+newObject.toString()+". No DN was specified in the event.");
        }
        catch (SMCException e) {
            errorLog.println("ParameterChangeListener couldn't add parameter:"+newObject.toString()+" due to "+e);
        }
    }

    public void objectChanged(NamingEvent evt) {
        SearchResult newObject = (SearchResult)evt.getNewBinding();
        if (debugLog.isActive())
            debugLog.println("ParameterChangeListener received a modification notification "+newObject.getName()+" with the following attributes: "+newObject.getAttributes().toString());
        try {
            Parameter pn = (Parameter)newObject.getObject();
            // Unlike objectAdded, the success message is written before the manager call, so it
            // still appears when updateParameter then fails with SMCException.
            if (debugLog.isActive())
                debugLog.println("ParameterChangeListener successfully loaded changed parameter "+pn.getId()+'.');
            if (updater != null)
                updater.updateParameter(pn);
        }
        catch (ClassCastException e) {
            errorLog.println("ParameterChangeListener couldn't load changed parameter:"+newObject.toString()+". No factory was found to instantiate it.");
        }
        catch (NullPointerException e) {
            errorLog.println("ParameterChangeListener couldn't load changed parameter:"+newObject.toString()+". No DN was specified in the event.");
        }
        catch (SMCException e) {
            errorLog.println("ParameterChangeListener couldn't update parameter:"+newObject.toString()+" due to "+e);
        }
    }

    public void objectRemoved(NamingEvent evt) {
        // A removed entry has no new binding, so the parameter is read from the old binding as it
        // was before deletion.
        SearchResult oldObject = (SearchResult)evt.getOldBinding();
        if (debugLog.isActive())
            debugLog.println("ParameterChangeListener received a remove notification "+oldObject.getName()+" with the following attributes: "+oldObject.getAttributes().toString());
        try {
            Parameter pn = (Parameter)oldObject.getObject();
            if (updater != null)
                updater.deleteParameter(pn.getName());
            if (debugLog.isActive())
                debugLog.println("ParameterChangeListener successfully removed parameter "+pn.getAbsoluteId()+'.');
        }
        catch (ClassCastException e) {
            errorLog.println("ParameterChangeListener couldn't load removed parameter:"+oldObject.toString()+". No factory was found to instantiate it.");
        }
        catch (NullPointerException e) {
            errorLog.println("ParameterChangeListener couldn't load removed parameter:"+oldObject.toString()+". No DN was specified in the event.");
        }
        catch (SMCException e) {
            errorLog.println("ParameterChangeListener couldn't remove parameter:"+oldObject.toString()+" due to "+e);
        }
    }

    /**
     * Renames reach only the debug log; the manager is not told.
     */
    public void objectRenamed(NamingEvent evt) {
        if (debugLog.isActive())
            debugLog.println("ParameterChangeListener received a rename notification. Operation NOT supported");
    }
    
    /**
     * Rejects a null DN with code 5002, otherwise looks the DN up in dirContext; a wrong-typed
     * result and any NamingException are both rethrown as an SMCException built with no arguments,
     * so the original exception is not attached.
     */
    public Parameter lookupParameter(String parameterDN) throws SMCException {
        if (parameterDN==null)
            throw new SMCException((short) 5002,"Parameter change listener recieved an empty dn.");
        try {
            return (Parameter)dirContext.lookup(parameterDN);
        }
        catch (ClassCastException e) {
            throw new SMCException();
        }
        catch (NamingException e) {
            throw new SMCException();
        }
    }

    /**
     * Protected, so only code in this package or a subclass can connect the manager.
     */
    protected void setUpdater(PolicyManager notifier) {
        updater = notifier;
    }
    
    /**
     * Stores the context and environment only; the updater must be supplied afterwards through
     * setUpdater.
     */
    public ParameterChangeListener(DirContext ctx, Hashtable env) {
        environment = env;
        dirContext = ctx;
    }
}
