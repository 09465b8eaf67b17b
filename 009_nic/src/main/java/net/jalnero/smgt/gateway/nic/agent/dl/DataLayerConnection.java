/*
 * Reads objects from the data layer under a configured base, scope and filter. Each object's
 * attributes are turned into key strings, or key/value string pairs, by pluggable attribute
 * processors and reported to the owning SmgtDataAgent. An optional notification listener turns
 * later creation, modification and deletion events into the same reports. The expected call order
 * is construction, then init (which closes any earlier registration, registers this client,
 * creates a context and reads every setting), then loadData. curBindings holds the objects last
 * reported, keyed by full name, and is shared by the bulk load and the listener callbacks.
 */
package net.jalnero.smgt.gateway.nic.agent.dl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.common.jenum.NotificationTypeEnum;
import net.jalnero.smgt.common.xmljndi.Constants;
import net.jalnero.smgt.datalayer.DataAccessClient;
import net.jalnero.smgt.datalayer.DataAccessClientId;
import net.jalnero.smgt.datalayer.DataAccessContextId;
import net.jalnero.smgt.datalayer.DataAccessService;
import net.jalnero.smgt.datalayer.DataAccessServiceFactory;
import net.jalnero.smgt.datalayer.DataLayerException;
import net.jalnero.smgt.datalayer.ObjectName;
import net.jalnero.smgt.datalayer.ObjectNameFactory;
import net.jalnero.smgt.datalayer.Scope;
import net.jalnero.smgt.datalayer.impl.BasicScopeImpl;
import net.jalnero.smgt.datalayer.impl.SmgtObjectBasedFilterImpl;
import net.jalnero.smgt.datalayer.mapping.SmgtXmlMapping;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.gateway.nic.agent.active.ActiveAgent;
import net.jalnero.smgt.gateway.nic.agent.active.NicDataSource;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.lib.config.ConfigEvent;
import net.jalnero.smgt.lib.config.Util;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.FilterSyntaxError;
import net.jalnero.smgt.notificationservice.NotificationChannel;
import net.jalnero.smgt.notificationservice.NotificationListenerImpl;
import net.jalnero.smgt.notificationservice.events.NotificationEvent;
import net.jalnero.smgt.notificationservice.events.ObjectCreationEvent;
import net.jalnero.smgt.notificationservice.events.ObjectDeletionEvent;
import net.jalnero.smgt.notificationservice.events.ObjectModifyEvent;

/**
 * Implements the basic functionality performed through the data layer 
 * for the SmgtDataAgent class.
 * This class can be extended to provide functionality for more 
 * complicated agents that require more functionality but still need basic
 * data layer capabilities.
 */

public class DataLayerConnection implements NicDataSource,DataAccessClient 
{
    /**
     * Both debug and error writers use the same logger name and differ only in the level byte
     * passed.
     */
    private static LogWriter deb = LogWriter.getLogWriter
        ("HostedAgent.DataLayerConnection", (byte) 10);
    private static LogWriter err = LogWriter.getLogWriter
        ("HostedAgent.DataLayerConnection", (byte) 50);
    private static LogWriter info =
        LogWriter.getLogWriter("SmgtDataAgent", (byte) 20);
    
    /**
     * Configuration given to the latest init call; every setting is read from it, so a later init
     * fully replaces it.
     */
    private Properties theProperties;
    /**
     * Created once in the constructor and reused across re-inits, so close() and the next
     * registration go through the same service.
     */
    private DataAccessService das;
    /**
     * id and contextId are null until the first init; close() releases them only when both are
     * set.
     */
    private DataAccessClientId id;
    private DataAccessContextId contextId;
    /**
     * Null means no listener is registered; createDlListener relies on this to register at most
     * one, and close() resets it.
     */
    private DataChangeListener dcl;
    
    private ObjectNameFactory objectNameFactory;
    
    private String base;
    private SmgtObjectBasedFilterImpl searchFilter;
    private Scope searchScope;
    /**
     * keyProcessor is always set by init; valProcessor is set only when the agent has two data
     * types and is only used in that case.
     */
    private DlAttributeProcessor keyProcessor;
    private DlAttributeProcessor valProcessor;
    /**
     * Defaults to true and is overridden by the enableEvents property on each init.
     */
    private boolean enableEvents;

    private SmgtDataAgent theAgent;
    /**
     * Keyed by the object's full name, so a second entry with the same full name replaces the
     * first; its size is what getDataSize reports.
     */
    private Map curBindings;   // Contains the data that was last read.
    /**
     * Starts true, is set true at the start of each load, and is set false only when the root name
     * creation or the lookup throws.
     */
    private boolean isConnectionUp;

    /**
     * Loads the processor class named by propName, falling back to the default processor, creates
     * it through its no-argument constructor, and hands it the data type and attribute names. Any
     * reflection or cast failure becomes a RuntimeException that aborts init.
     */
    private final DlAttributeProcessor
        instantiateAttrProcessor(String propName,List attrs,NetworkData data)
    {
        // The default names the nested DefaultAttributeProcessor by its binary name with '$',
        // which is the form Class.forName needs.
        String classname = theProperties.getProperty
            (propName,SmgtDataAgentConstants.AG_ATTR_PROCESSOR_DEFAULT);
        DlAttributeProcessor processor = null;
        try {
            Class klass = Class.forName(classname);
            processor = (DlAttributeProcessor) klass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException
                ("Failed to instantiate attribute processor class: "+classname+
                 " due to "+e);
        }
        // Runs outside the try, so an IllegalArgumentException from the processor propagates
        // unchanged instead of being wrapped.
        processor.setAttributeNames(data,attrs);
        return processor;
    }

    /**
     * Builds the key processor from the comma-separated key.attrNames. It builds the value
     * processor from value.attrNames only when the agent has exactly two data types. For example,
     * key.attrNames=cn gives the list [cn], which the default processor accepts; a list of two
     * names makes the default processor throw.
     */
    private final void instantiateAttributeProcessors() 
    {
        List retAttrs = Util.readDelimitedProperty
            (theProperties.getProperty(SmgtDataAgentConstants.AG_KEY_ATTR_NAMES_PR),
             ",");
        // A null list from the reader is treated as no attributes configured and stops init.
        if (retAttrs == null) {
            throw new RuntimeException
                ("No returning key attributes were specified for this agent.");
        }
        
        keyProcessor = instantiateAttrProcessor
            (SmgtDataAgentConstants.AG_KEY_PROCESSOR_PR,retAttrs,
             theAgent.getKeyDataType());
        
        /* If an agent has only 1 data type, we don't read value
         * attribute names.
         */
        if (theAgent.getNumOfDataTypes() == 2) {
            List valAttrs = Util.readDelimitedProperty
                (theProperties.getProperty
                 (SmgtDataAgentConstants.AG_VAL_ATTR_NAMES_PR),
                 ",");
            if (valAttrs == null) {
                throw new RuntimeException
                    ("No returning value attributes were specified for this agent.");
            }
            valProcessor= instantiateAttrProcessor
                (SmgtDataAgentConstants.AG_VAL_PROCESSOR_PR,valAttrs,
                 theAgent.getValDataType());
        }
    }

    public void init(ActiveAgent anAgent, Properties props)
    {
        theProperties = props;
        this.theAgent = (SmgtDataAgent) anAgent;
        try {
            // Releases the listener, context and client of any earlier init, so a re-init from
            // configChanged does not leave the old registration behind.
            close();

            // Read the data source name
            String dataSource = theProperties.getProperty(SmgtDataAgentConstants.AG_DATASOURCE_PR);
            if (dataSource == null) {
                throw new RuntimeException
                    ("No data source was specified for agent "+anAgent.getName());
            }


            SmgtXmlMapping mapping = null;
            String mappingFile = theProperties.getProperty(SmgtDataAgentConstants.AG_MAPPING_FILE_PR);
            // The root tag defaults to "body"; together with the mapping file it decides which
            // createContext overload is used below.
            String rootTag = rootTag = theProperties.getProperty(SmgtDataAgentConstants.AG_ROOT_TAG_PR, "body");

            // An explicit mapping file always wins. Without one, any root tag other than "body"
            // (compared ignoring case) uses the container mapping. For example, rootTag=Body with
            // no file creates no mapping, and the context is created without one.
            if (mappingFile != null)
              mapping = new SmgtXmlMapping(rootTag, mappingFile);
            else
              if (!"body".equalsIgnoreCase(rootTag))
                mapping = new SmgtXmlMapping(rootTag, Constants.CONTAINER_MAPPING_PROPS);

            // Connect to the directory.
            id = das.registerClient(this);
            contextId = (mapping != null) ? das.createContext(id,dataSource, mapping): das.createContext(id,dataSource);

            // Read base DN
            base = theProperties.getProperty(SmgtDataAgentConstants.AG_BASEDN_PR);

            // Read search filter
            String theSearchFilter = theProperties.getProperty(SmgtDataAgentConstants.AG_SEARCH_FILTER_PR,SmgtDataAgentConstants.AG_SEARCH_FILTER_DEFAULT);
            // Parsing the filter can throw FilterSyntaxError, which is caught below and rethrown
            // as a RuntimeException.
            searchFilter = new SmgtObjectBasedFilterImpl(theSearchFilter);
                                             
            // Read search scope
            String scopeStr = theProperties.getProperty(SmgtDataAgentConstants.AG_SEARCH_SCOPE_PR);
            // A non-numeric searchScope makes parseInt throw NumberFormatException, which is not
            // caught here and escapes init.
            int scope = (scopeStr != null)? Integer.parseInt(scopeStr):SmgtDataAgentConstants.AG_SEARCH_SCOPE_DEFAULT;
            searchScope = new BasicScopeImpl(scope);

            // Read key/val attributes names
            instantiateAttributeProcessors();
            
            // Read enableEvents flag
            String enableEventsStr = theProperties.getProperty(SmgtDataAgentConstants.AG_ENABLE_EVENTS_PR);
            // Boolean.valueOf yields true only for "true" in any case, so any other value, such as
            // "yes", disables eventing.
            this.enableEvents = true;
            if (enableEventsStr != null) {
                this.enableEvents = Boolean.valueOf(enableEventsStr);
            }
            
        } catch(DataLayerException e) {
            // DataLayerException comes from registering the client or creating the context, and
            // the cause is kept. The filter error below is wrapped with its message only.
            throw new RuntimeException
                ("Unable to connect to data source due to "+e,e);
        } catch (FilterSyntaxError e) {
            throw new RuntimeException
                ("Unable to create filter due to "+e);
        }
    }

    /**
     * Reloads every matching object, then registers the change listener if eventing is on.
     * createDlListener does nothing when a listener already exists, so repeated calls register at
     * most one.
     */
    public void loadData()
    {
        loadDataFromDl();
        
        // Create listener to handle add, modify and delete events in the directory
        if (isEventingEnabled()) {
            createDlListener();
        }
    }

    /*
     * Uses the properties to create the correct key value pairs to be 
     * reported to the agent engine.
     */
    private final void reportNewData(SmgtObject obj) 
    {
        if (deb.isActive()){ 
            deb.println("Reporting new data for agent "+theAgent.getName()+" entry = "+ 
                        obj.getName() +
                        " with the following attributes: " +
                        obj.getAttributes().toString());
        }
        
        //  Add to existing bindings
        String fullName = obj.getFullName();
        // The object is recorded before its attributes are formatted, so entries skipped below for
        // missing values still count in getDataSize.
        curBindings.put(fullName, obj);
        
        // With one data type, each key string is reported alone; an empty key array reports
        // nothing and logs nothing.
        if (theAgent.getNumOfDataTypes() == 1) {
            /* If an agent gets only one data type then we don't read any
             * Value attribute names and only the attributes specified in
             * the Key data type will be sent to the engine.
             */
            String[] keys = keyProcessor.getStringForms(fullName,obj); 
            if (keys == null) {
                info.println
                    ("Skipping entry "+obj.getName()+". Entry has no key "+
                     "values defined or formats are invalid.");
                return;
            }
            for (int i=0;i<keys.length;i++) {
                theAgent.reportNewData(keys[i]);
            }
        } else {
            // With two data types, every key is paired with every value: 1 key and 2 values give 2
            // reportNewData calls.
            String[] keys = keyProcessor.getStringForms(fullName,obj); 
            String[] values = valProcessor.getStringForms(fullName,obj); 
            if ((keys == null) || (values == null)) {
                info.println
                    ("Skipping entry "+obj.getName()+". Entry has no "+
                     "key/value attributes defined or formats are invalid.");
                return;
            }
            for (int i=0;i<keys.length;i++) {
                for (int j=0;j<values.length;j++) {
                    theAgent.reportNewData(keys[i],values[j]);
                }
            }
        }
    }

    /*
     * Replaces the key value pairs of the old object with those of the
     * new object.
     */
    private final void reportModifiedData(SmgtObject oldObject,SmgtObject
                                          newObject) 
    {
        // Equal objects report nothing. A changed object reports its old pairs as deletions and
        // its new pairs as additions, so the engine sees a delete then an add rather than a
        // modify. A null old object only adds.
        if (oldObject != null) {
            if (oldObject.equals(newObject)) {
                return;
            }
            reportDeletedData(oldObject);
        } else {
            if (deb.isActive()) {
                deb.println
                    ("Agent "+theAgent.getName()+" received a modification event about an "+
                     "entry "+newObject.getName()+". Entry was not known by "+
                     "this agent before. No delete event will be sent.");
            }
        }
        reportNewData(newObject);
    }

    /*
     * Uses the properties to delete the correct key value pairs to be 
     * reported to the agent engine.
     */
    private final void reportDeletedData(SmgtObject object) 
    {
        if (deb.isActive()){ 
            deb.println
                ("Reporting deleted data for agent "+theAgent.getName()+
                 " entry = "+object.getName() +
                 " with the following attributes: "+
                 object.getAttributes().toString());
        }
        
        // Remove the object from previous bindings
        String fullName = object.getFullName();
        // The binding is removed before the pairs are formatted, so it is dropped even when no
        // deletion is reported below.
        curBindings.remove(fullName);
        
        String[] keys;
        // With one data type, a null key array simply skips the loop.
        if (theAgent.getNumOfDataTypes() == 1) {
            keys = keyProcessor.getStringForms(fullName,object); 
            for (int i=0;(keys != null)&&(i<keys.length);i++) {
                theAgent.reportDeletedData(keys[i]);
            }
        } else {
            keys = keyProcessor.getStringForms(fullName,object); 
            String[] values = valProcessor.getStringForms(fullName,object); 
            // Both arrays are needed to form pairs; if either is null no deletion is reported,
            // though the binding is already gone.
            if ((keys == null) || (values == null)) {
                return;
            }
            // Every key is paired with every value: 2 keys and 3 values report 6 deletions.
            for (int i=0;(keys != null)&&(i<keys.length);i++) {
                /*
                 * Note that this code might end up sending the engine the
                 * same key/value pair. The following code sends for each
                 * key, every value.
                 */
                for (int j=0;j<values.length;j++) {
                    theAgent.reportDeletedData(keys[i],values[j]);
                }
            }
        }
    }
    
    /*
     * This method reads all values of the specified keys from the 
     * data layer tree.
     */
    private final void loadDataFromDl() {
        
        // Clearing discards earlier entries without reporting deletions for them; only objects
        // found by this lookup are reported again.
        if (curBindings.size() > 0) { 
            curBindings.clear();
        }
        try {
            // Assumed up before the lookup; only the outer catch sets it back to false.
            isConnectionUp = true;
            // The base is turned into a name on every load, so a changed base takes effect at the
            // next load.
            ObjectName rootObjectName = objectNameFactory.createName(base);

            // perform a search on the root object with the search Filter
            List objs = das.lookup(contextId, rootObjectName,
                                   searchScope, searchFilter);
            Iterator it = objs.iterator();
            while (it.hasNext()) {
                // Each object has its own try, so one bad entry is logged and the rest still load,
                // and the connection stays marked up.
                try {
                    reportNewData((SmgtObject)it.next());
                } catch (Exception e) {
                    err.println("Error reading objects from dl due to: "+e);
                }
            }
        } catch (Exception e) {
            // A failed name creation or lookup marks the connection down and leaves the bindings
            // empty.
            isConnectionUp = false;
            err.println("Error reading objects from dl due to: "+e);
        }
    }

    /**
     * Close all connections to data source.
     */
    public void close() {
        // Failures are logged and not thrown, so init can go on to register anew even when tearing
        // down the old state fails.
        try {
            // Remove the listener.
            if (dcl != null) {
                // The listener is taken off the NotificationChannel singleton and the field is
                // cleared, so a later createDlListener registers a fresh one.
                NotificationChannel.getInstance().removeListener(dcl);
                dcl = null;
            }
            // On the first init both ids are still null, so nothing is released.
            if (contextId != null && id != null) {
                das.removeContext(contextId);
                das.unRegisterClient(id);
            }            
        } catch (Exception e) {
            err.println
                ("Failed during disconnecting from the directory due to "+e);
        }
    }   
    
    protected boolean isEventingEnabled() {
        return enableEvents;
    }

    /**
     * True when any of the ten data-layer properties changed. enableEvents is not among them, so
     * toggling it alone needs no reload.
     */
    private final boolean isReloadRequired(ConfigEvent ev)
    {
        boolean isReloadReq = false;
        if (Util.hasPropertyChanged(ev,SmgtDataAgentConstants.AG_KEY_ATTR_NAMES_PR) ||
            Util.hasPropertyChanged(ev,SmgtDataAgentConstants.AG_KEY_PROCESSOR_PR) ||
            Util.hasPropertyChanged(ev,SmgtDataAgentConstants.AG_VAL_ATTR_NAMES_PR) ||
            Util.hasPropertyChanged(ev,SmgtDataAgentConstants.AG_VAL_PROCESSOR_PR) ||
            Util.hasPropertyChanged(ev,SmgtDataAgentConstants.AG_SEARCH_SCOPE_PR) ||
            Util.hasPropertyChanged(ev,SmgtDataAgentConstants.AG_SEARCH_FILTER_PR) ||
            Util.hasPropertyChanged(ev,SmgtDataAgentConstants.AG_BASEDN_PR) ||
            Util.hasPropertyChanged(ev,SmgtDataAgentConstants.AG_DATASOURCE_PR) ||
            Util.hasPropertyChanged(ev,SmgtDataAgentConstants.AG_MAPPING_FILE_PR) ||
            Util.hasPropertyChanged(ev,SmgtDataAgentConstants.AG_ROOT_TAG_PR)) {
            isReloadReq = true;
        }
        return isReloadReq;
    }
    
    public boolean configChanged(ConfigEvent ev,
                                 boolean agentReloadReq)
    {
        // init always runs first with the new configuration. Its close() drops the old listener
        // and context, so no listener remains until one is created below or by loadData.
        init(theAgent,ev.getConfig());
        
        // If anything in SmgtDataAgent has changed:
        boolean reloadRequired = false;
        // The caller's own reload flag forces a reload even when none of the data-layer properties
        // changed.
        if (isReloadRequired(ev) || agentReloadReq) {
            reloadRequired = true;
        }

        /* This part of the method takes care of adding a notification
         * listener. It doesn't reload any data. 
         * If the changes require that data is to be reloaded, the
         * listener is added by the loadData() method.
         */
        if (!reloadRequired && isEventingEnabled()) {
            /* There exists the possibility that the old configuration 
             * didn't have eventing enabled but the new one does.
             */
            createDlListener();
        }
        // For example, if only enableEvents changed from false to true, this returns false and the
        // listener was created above. If eventing is off, no listener exists after this call.
        return reloadRequired;
    }

    /**
     * Registers the listener on the current context with the same search filter used for loading.
     */
    private final void createDlListener()
    {
        if (dcl == null) {
            try {
                // The field is set before addListener, so if adding fails it stays non-null and
                // later calls do not retry until close() clears it.
                dcl = new DataChangeListener();
                das.addListener(contextId, dcl, searchFilter);
            } catch (Exception ex) {
                err.println
                    ("Agent "+theAgent.getName()+" DataChangeListener failed to "+
                     "add listener due to:"+ex);
            }
        }
    }

    /**
     * Reflects only the outcome of the most recent load.
     */
    public boolean connectedToDataSource()
    {
        return isConnectionUp;
    }


    /**
     * Counts every object recorded, including those skipped for missing key or value strings.
     */
    public int getDataSize()
    {
        return curBindings.size();
    }
    
    /**
     * Sets the state the constructor relies on before the service and name factory are assigned.
     */
    private final void initDefaults()
    {
        objectNameFactory = null;
        enableEvents = true;
        curBindings = new HashMap();
        isConnectionUp = true;
    }
    
    /**
     * Protected; the connection is created by SmgtDataAgent, and init must be called before any
     * load.
     */
    protected DataLayerConnection()
    {
        super();
        initDefaults();
        // The service instance lives as long as this connection; init and close only register and
        // release clients and contexts on it.
        das = DataAccessServiceFactory.eINSTANCE.createDataAccessService();
        objectNameFactory = ObjectNameFactory.eINSTANCE;
    }

    /**
     * Default implementation of an attribute processor.
     * This class assumes that only one attribute is needed from 
     * the object attribute map.
     */
    public static class DefaultAttributeProcessor 
        implements DlAttributeProcessor
    {
        private String attrName;
        
        /**
         * Returns one string per value of the single configured attribute and ignores the name
         * argument. It returns null when the object has no such attribute, and an empty array when
         * the attribute has no values.
         */
        public String[] getStringForms(String name,SmgtObject obj)
        {
            List values = obj.getAttributeValues(attrName);
            String[] attrStrings = null;
            if (values != null) {
                attrStrings = new String[values.size()];
                values.toArray(attrStrings);
            }
            return attrStrings;
        }
        
        public void setAttributeNames(NetworkData dataType,List attrNames)
        {
            // Exactly one name is accepted; a null list or a list of any other size throws
            // IllegalArgumentException.
            if ((attrNames != null) && (attrNames.size() == 1)) {
                this.attrName = (String) attrNames.get(0);
            } else {
                throw new IllegalArgumentException
                    ("Invalid number of attributes specified for the default "+
                     "attribute processor. Class only supports one attribute.");
            } 
        }
    }

    /**
     * Data Change Listener.  This will listen for changes in the directory.
     * When it gets an event it calls its objectAdded, objectModified or
     * objectDeleted method, which report the change to the agent.
     */
    private class DataChangeListener extends NotificationListenerImpl
    {
        /**
         * Dispatches on the numeric value of the notification type; any other type is ignored.
         */
        public void notify(NotificationEvent event){

            NotificationTypeEnum nt= event.getNotificationType();
            if(nt.getValue()== NotificationTypeEnum.OBJECT_CREATION_EVENT.getValue ()){
                objectAdded((ObjectCreationEvent)event);
            }
            else if(nt.getValue()== NotificationTypeEnum.OBJECT_MODIFY_EVENT.getValue ()){
                objectModified((ObjectModifyEvent)event);
            }else if(nt.getValue()== NotificationTypeEnum.OBJECT_DELETION_EVENT.getValue ())
                {
                    objectDeleted((ObjectDeletionEvent)event);
                }

        }

        /**
         * When a new object is added.
         */
        public void objectAdded(ObjectCreationEvent event) {
            
            // Each handler catches its own exceptions, so a bad event is logged and does not reach
            // the notification channel.
            SmgtObject obj = (SmgtObject)event.getDataObject(); 
            if (deb.isActive()) {
                deb.println
                    ("Agent "+theAgent.getName()+
                     " DataChangeListener received an "+
                     "addition notification. ");
            }
            try {
                reportNewData(obj);
            } catch (Exception e) {
                err.println
                    ("Agent "+theAgent.getName()+
                     " DataChangeListener failed to handle addition "+
                     "notification due to:"+e);
            }
        }

        /**
         * When an object is modified.
         */
        public void objectModified(ObjectModifyEvent event) {

            // The old object may be null; reportModifiedData then only adds the new one.
            SmgtObject newObj = (SmgtObject)
                event.getNewObject(); 
            SmgtObject oldObj = (SmgtObject)
                event.getOldObject(); 
            if (deb.isActive()) {
                deb.println
                    ("Agent "+theAgent.getName()+
                     " DataChangeListener received a "+
                     "modification notification.");
            }
            try {
                reportModifiedData(oldObj,newObj);
            } catch (Exception e) {
                err.println
                    ("Agent "+theAgent.getName()+
                     " DataChangeListener failed to handle "+
                     "modification notification due to:"+e);
            }
        }

        /**
         * When an object is deleted
         */

        public void objectDeleted(ObjectDeletionEvent event) {
            // Deletion is reported from the event's object, and its full name decides which
            // binding is removed.
            SmgtObject obj = (SmgtObject)event.getDataObject(); 
            if (deb.isActive()) {
                deb.println
                    ("Agent "+theAgent.getName()+
                     " DataChangeListener received a remove " +
                    "notification.");
            }
            try {
                reportDeletedData(obj);
            } catch (Exception e) {
                err.println
                    ("Agent "+theAgent.getName()+
                     " DataChangeListener failed to handle "+
                     "remove notification due to:"+e);
            }
        }
    }
	
}
