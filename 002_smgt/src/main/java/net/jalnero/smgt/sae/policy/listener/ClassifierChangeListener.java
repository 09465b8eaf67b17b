/*
 * Receives directory change events for classifier entries and turns each addition, modification or
 * removal into a ClassifierChangeNotifier thread for the router named in the entry. The router
 * name is read from the entry's attributes by trying the classifier's returned attribute names in
 * order. The classifier comes from the constructor and the engine management object from
 * setEngineMI, which may never be called; both are handed to every notifier started. Failures are
 * logged and never passed back to the event source, and renames are only logged.
 */
package net.jalnero.smgt.sae.policy.listener;

import javax.naming.directory.Attribute;
import javax.naming.directory.SearchResult;
import javax.naming.event.NamespaceChangeListener;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;
import javax.naming.event.ObjectChangeListener;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.classify.InterfaceClassifier;
import net.jalnero.smgt.sae.policy.sysman.PolicyEngineMIImpl;

public class ClassifierChangeListener implements NamespaceChangeListener, ObjectChangeListener 
{
	
	/**
	 * Two writers share one category at levels 10 and 50; debug messages are built only when
	 * isActive reports true, since they concatenate every attribute of the entry.
	 */
	static private LogWriter debugLog = LogWriter.getLogWriter("Policy.ClassifierChangeListener", (byte) 10);
	static private LogWriter warnLog = LogWriter.getLogWriter("Policy.ClassifierChangeListener", (byte) 50);
    private InterfaceClassifier classifier;
    /**
     * Stays null unless setEngineMI is called; the notifier then skips its timing report.
     */
    private PolicyEngineMIImpl engineMI;
    
    public void setEngineMI(PolicyEngineMIImpl e) { engineMI = e; }

    /**
     * Called when the registration with the directory fails; the failure is only logged and
     * nothing here registers the listener again.
     */
    public void namingExceptionThrown(NamingExceptionEvent evt) 
    {
        warnLog.println("Failed to perform notification due to" + evt.getException());
    }
    
	/**
	 * The first returned attribute name present in the entry wins, e.g. names {a, b} with only b
	 * present yields b's value. When none is present it throws, so callers reach their catch block
	 * rather than their null branch.
	 */
	private final String getRouterName(SearchResult sr) throws Exception
	{
		String[] names = classifier.getReturnAttributes();
		for (int i = 0 ; i < names.length; i++)
		{
			Attribute attr = sr.getAttributes().get(names[i]);
			if (attr != null)
			{
			   return (String)attr.get();
			}
		}
		throw new Exception("router attribute name not included in event.");
	}
    public void objectAdded(NamingEvent event) 
    {
    	// Additions carry the new binding; it is a SearchResult because the listener is registered
    	// with a search filter and controls.
    	SearchResult sr = (SearchResult)event.getNewBinding();
        
        if (debugLog.isActive()) debugLog.println("Received an addition notification " + 
                           sr.getName() + " with the following attributes: " + 
                           sr.getAttributes().toString());
        try
        {
            String classifierName = getRouterName(sr);
            if (classifierName != null)
            {
            	// The notifier runs on its own daemon thread, so this method returns right after
            	// start and reclassification happens asynchronously.
            	new ClassifierChangeNotifier(engineMI, classifier, classifierName, ClassifierChangeNotifier.ACTION_ADDED).start();
            }
            else
            {
                warnLog.println("Couldn't load changed classifier:" + sr.toString() + 
                    ". Router name is missing.");
            }
        }
        catch (Exception e)
        {
            warnLog.println("Couldn't load added classifier due to " + e);
        }
    }

    public void objectChanged(NamingEvent event) 
    {
    	// A modification reports the entry as it is after the change, so the router name comes
    	// from the current attributes.
    	SearchResult sr = (SearchResult)event.getNewBinding();
        
        if (debugLog.isActive()) debugLog.println("Received a modification notification " + 
                           sr.getName() + " with the following attributes: " + 
                           sr.getAttributes().toString());
        try
        {
            String classifierName = getRouterName(sr);
            if (classifierName != null)
            {
            	new ClassifierChangeNotifier(engineMI, classifier, classifierName, ClassifierChangeNotifier.ACTION_CHANGED).start();
            }
            else
            {
                warnLog.println("Couldn't load changed classifier:" + sr.toString() + 
                    " for an object changed event. Router name is missing.");
            }
        }
        catch (Exception e)
        {
            warnLog.println("Couldn't load changed classifier due to " + e);
        }
        
    }

    public void objectRemoved(NamingEvent event) 
    {
    	// Removal events carry no new binding, so the router name is read from the old binding's
    	// attributes.
    	SearchResult sr = (SearchResult)event.getOldBinding();

        if (debugLog.isActive()) debugLog.println("Received a remove notification " + 
                           sr.getName() + " with the following attributes: " + 
                           sr.getAttributes().toString());
        try
        {
            String classifierName = getRouterName(sr);
            if (classifierName != null)
            {
            	// For a removal the notifier only logs a warning for each matching router and
            	// reapplies nothing.
            	new ClassifierChangeNotifier(engineMI, classifier, classifierName, ClassifierChangeNotifier.ACTION_REMOVED).start();
            }
            else
            {
                warnLog.println("Couldn't load changed classifier:" + sr.toString() + 
                    " for an object changed event. Router name is missing.");
            }
        }
        catch (Exception e)
        {
            warnLog.println("Couldn't access deleted policy group:" + sr.toString() + 
                ". No factory was found to instantiate it.");
        }
    }
    
    public InterfaceClassifier getClassifier() 
    {
    	return classifier;
    }
    
    /**
     * The classifier is fixed here and also supplies the base, filter and returned attributes when
     * the listener is registered.
     */
    public ClassifierChangeListener(InterfaceClassifier classifier)
    {
    	this.classifier = classifier;
    }

    /**
     * Renames start no notifier and are logged only at debug level.
     */
    public void objectRenamed(NamingEvent event) 
    {
        if (debugLog.isActive()) debugLog.println("Received a rename notification. " +
            "Operation NOT supported.");
    }

}
