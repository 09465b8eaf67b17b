/*
 * Keeps a PolicyManager and a policy engine in step with directory events for policy group
 * entries. On an addition or change it reads the group's whole subtree again from the directory
 * context through SORClientStorageDirectory.loadSubTree, using search controls and a filter from
 * SORDirectoryProperties, and gives the root PolicyGroup to the manager. On removal it deletes the
 * group from the manager by absolute id. After a change or removal it also starts a
 * PolicyChangeNotifier thread with the engine set through setEngine. If setUpdater has not been
 * called, the manager is skipped; if setEngine has not been called, the notifier receives a null
 * engine.
 */
package net.jalnero.smgt.sae.policy.listener;

import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.event.NamespaceChangeListener;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;
import javax.naming.event.ObjectChangeListener;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.om.PolicyGroup;
import net.jalnero.smgt.policy.om.PolicyObject;
import net.jalnero.smgt.policy.sor.SORClientStorageDirectory;
import net.jalnero.smgt.policy.sor.SORDirectoryProperties;
import net.jalnero.smgt.sae.policy.PolicyManager;
import net.jalnero.smgt.sae.policy.sysman.PolicyEngineMIImpl;

public class PolicyGroupChangeListener implements NamespaceChangeListener, ObjectChangeListener {
    /**
     * These writers use the category "Policy.PolicyChangeListener", matching the prefix of every
     * message this class logs.
     */
    private static LogWriter debugLog = LogWriter.getLogWriter("Policy.PolicyChangeListener", (byte) 10);
    private static LogWriter errorLog = LogWriter.getLogWriter("Policy.PolicyChangeListener", (byte) 50);
    private PolicyManager updater;
    private DirContext dirContext;
    private Hashtable environment;
    private PolicyEngineMIImpl engine;
    
    /**
     * Rejects a null DN with code 5002, then loads the subtree rooted at that DN and casts its
     * root to PolicyGroup; that cast can throw ClassCastException, which the event handlers catch.
     */
    public PolicyGroup loadPolicyGroup(String aDN) throws SMCException {
        if (aDN == null) throw new SMCException((short) 5002,"Policy group DN provided is null.");
        // A new empty map is made on every call, so nothing is carried over through it from an
        // earlier load.
        HashMap factoryMap = new HashMap();
        SearchControls searchControls = SORDirectoryProperties.getSearchControls();
        // The filter is derived from this listener's environment, so the environment passed to the
        // constructor decides which entries the subtree load returns.
        String queryString = SORDirectoryProperties.getSearchFilter(environment);
        PolicyGroup root = (PolicyGroup)SORClientStorageDirectory.loadSubTree(dirContext, aDN, queryString, searchControls, factoryMap);
        // updatePolicyObject is used for both newly added and changed groups; the manager is not
        // told which case applies.
        if (updater != null)
            updater.updatePolicyObject(root);
        return root;
    }

    public void namingExceptionThrown(NamingExceptionEvent evt) {
        errorLog.println("PolicyChangeListener failed to perform notification due to" + evt.getException());
    }

    public void objectAdded(NamingEvent evt) {
        SearchResult newObject = (SearchResult)evt.getNewBinding();
        if (debugLog.isActive())
            debugLog.println("PolicyChangeListener received an addition notification "+newObject.getName()+" with the following attributes: "+newObject.getAttributes().toString());
        try {
            PolicyObject obj = (PolicyObject)newObject.getObject();
            // Only the absolute id of the event's object is used; the group is read again from the
            // directory so its full subtree is loaded, not just the entry in the event.
            PolicyGroup om = this.loadPolicyGroup(obj.getAbsoluteId());
            if (debugLog.isActive())
                debugLog.println("PolicyChangeListener successfully loaded new policy group "+om.getId()+'.');
        }
        catch (ClassCastException e) {
            errorLog.println("PolicyChangeListener couldn't load new policy group:"+newObject.toString()+". No factory was found to instantiate it.");
        }
        catch (NullPointerException e) {
            errorLog.println("PolicyChangeListener couldn't load new policy group:"+newObject.toString()+". No DN was specified in the event.");
        }
        catch (SMCException e) {
            errorLog.println("PolicyChangeListener couldn't load new policy group "+newObject.toString()+" due to "+e);
        }
    }

    public void objectChanged(NamingEvent evt) {
        SearchResult newObject = (SearchResult)evt.getNewBinding();
        if (debugLog.isActive())
            debugLog.println("PolicyChangeListener received a modification notification "+newObject.getName()+" with the following attributes: "+newObject.getAttributes().toString());
        try {
            PolicyObject obj = (PolicyObject)newObject.getObject();
            String groupDN = obj.getAbsoluteId();
            this.loadPolicyGroup(groupDN);
            if (debugLog.isActive())
                debugLog.println("PolicyChangeListener successfully loaded changed policy group "+groupDN);
            // The notifier is started only after the reload succeeds, with 2 here and 1 on
            // removal; an addition starts no notifier.
            new PolicyChangeNotifier(engine, groupDN, 2).start();
        }
        catch (ClassCastException e) {
            errorLog.println("PolicyChangeListener couldn't load changed policy group:"+newObject.toString()+". No factory was found to instantiate it.");
        }
        catch (NullPointerException e) {
            errorLog.println("PolicyChangeListener couldn't load changed policy group:"+newObject.toString()+". No DN was specified in the event.");
        }
        catch (SMCException e) {
            errorLog.println("PolicyChangeListener couldn't load changed policy group "+newObject.toString()+" due to "+e);
        }
    }

    public void objectRemoved(NamingEvent evt) {
        // A removed entry has only an old binding, which holds the group as it was before
        // deletion.
        SearchResult oldObject = (SearchResult)evt.getOldBinding();
        if (debugLog.isActive())
            debugLog.println("PolicyChangeListener received a remove notification "+oldObject.getName()+" with the following attributes: "+oldObject.getAttributes().toString());
        try {
            // Here the bound object is cast straight to PolicyGroup instead of PolicyObject, and
            // the removed group's subtree is not read again from the directory.
            PolicyGroup pg = (PolicyGroup)oldObject.getObject();
            // Writes to standard output on every removal, whatever the log level.
            System.out.println("Deleted object "+pg.getId()+'.');
            if (updater != null)
                updater.deletePolicyObject(pg.getAbsoluteId());
            if (debugLog.isActive())
                debugLog.println("PolicyChangeListener successfully loaded removed policy group "+pg.getAbsoluteId());
            // The engine is notified after the manager delete call returns; if the cast fails or a
            // null pointer occurs first, the catch blocks below log it and no notifier is started.
            new PolicyChangeNotifier(engine, pg.getAbsoluteId(), 1).start();
        }
        catch (ClassCastException e) {
            errorLog.println("PolicyChangeListener couldn't access deleted policy group:"+oldObject.toString()+". No factory was found to instantiate it.");
        }
        catch (NullPointerException e) {
            errorLog.println("PolicyChangeListener couldn't access deleted policy group:"+oldObject.toString()+". No DN was specified in the event.");
        }
    }

    /**
     * Renames reach only the debug log; neither the manager nor the engine is notified.
     */
    public void objectRenamed(NamingEvent evt) {
        if (debugLog.isActive())
            debugLog.println("PolicyChangeListener received a rename notification. Operation NOT supported");
    }
    
    protected void setUpdater(PolicyManager notifier) {
        updater = notifier;
    }
    
    public Hashtable getEnvironment() {
        return environment;
    }
    
    /**
     * Supplies the engine passed to each PolicyChangeNotifier; it should be set before change or
     * removal events arrive.
     */
    public void setEngine(PolicyEngineMIImpl policyEngine) {
        engine = policyEngine;
    }

    /**
     * Stores the context and environment; the updater and engine must be supplied afterwards
     * through setUpdater and setEngine.
     */
    public PolicyGroupChangeListener(DirContext ctx, Hashtable env) {
        environment = env;
        dirContext = ctx;
    }
}
