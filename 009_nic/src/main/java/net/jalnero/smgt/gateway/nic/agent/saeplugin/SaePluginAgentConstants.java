package net.jalnero.smgt.gateway.nic.agent.saeplugin;

import net.jalnero.smgt.gateway.nic.agent.AgentConstants;

/**
 * Contains all possible constants that can be used by Agent Properties.
 */
public interface SaePluginAgentConstants
    extends AgentConstants
{
    /** Agent SAE start/stop/stat plugin database filename
     * property. */
    public static final String AG_EVENTDB_PR = "eventDbFilename"; 

    /** Agent SAE start/stop/stat state synchronization enabled
     * property. */
    public static final String AG_STATESYNCEN_PR = "stateSyncEnabled"; 

    /** Agent SAE start/stop/stat state synchronization bulk size. */
    public static final String AG_STATESYNC_BULKSIZE_PR = "stateSyncBulkSize";

    /** Default state synchronization bulk size. */
    public static final int AG_DEFAULT_STATESYNC_BULKSIZE = 50;

    /** Agent SAE start/stop/stat event sharing enabled property. */
    public static final String AG_EVENTSHARINGEN_PR = "eventSharingEnabled"; 

    /** Agent SAE mirror events enabled property. */
    public static final String AG_EVENTMIRROREN_PR = "pluginMirroringEnabled"; 

    /** Agent SAE start/stop/stat redundancy community property. */
    public static final String AG_REDUNDCOMMUNITY_PR =
        "redundancyCommunity"; 

    /** Agent SAE start/stop plugin event type property. */
    public static final String AG_EVENTTYPE_PR = "pluginEventType"; 

    /** Agent SAE start/stop/stat event log-accounting key attributes
     * property. */
    public static final String AG_KEY_DATASOURCE_PR = "key.pluginAttributeNames";

    /** Agent SAE start/stop/stat event log-accounting value attributes
     * property. */
    public static final String AG_VAL_DATASOURCE_PR = "value.pluginAttributeNames";
    /** Key attribute processor classname. */
    public static final String AG_KEY_PROCESSOR_PR =
        "key.processor.classname"; 

    /** Fully qualified classname of the class which is the default
     * plugin attribute value processor. */
    public static final String AG_ATTR_PROCESSOR_DEFAULT =
        "net.jalnero.smgt.gateway.nic.agent.saeplugin.DefaultPluginAttributeProcessor"; 

    /** Value attributes processor classname. */
    public static final String AG_VAL_PROCESSOR_PR = "value.processor.classname"; 

    /** Plugin naming context. */
    public static final String AG_PLUGINNAMINGCTX_PR =
        "pluginNamingCtx"; 

    /** Attribute filter classname. */
    public static final String AG_EVENTFILTER_PR = "eventFilter";

    /** Agent's hostname property. */
    public static final String AG_HOSTNAME_PR = "saeagent.hostname";

    /** Agent SAE facade port name property. */
    public static final String AG_SAEPORTNAME = "saePort";

    /** Agent SAE facade port for mirroring enabled property. */
    public static final String AG_MIRRORPORTKIND = "mirrorPort";

    /** Classname for persistent store to be used by the SAE
     * agent. */
    public static final String AG_PERSISTENTSTORE_PR =
        "persistentStore.classname";

    /** Default classname for persistent store to be used by the SAE
     * agent. */
    public static final String AG_PERSISTENTSTORE_DEFAULT = "net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing.BtreePersistentStore";

    /** Disable transactions for the underlying persistent store. */
    public static final String AG_DISBALETXN_PR = "disableTransactions";

    /** Keep transactions in the log of the underlying persistent store. */
    public static final String AG_TXNINLOG_PR = "transactionsInLog";

    /** Synchronization state constant. */
    public static final int OUT_OF_SYNC = 0;

    /** Synchronization state constant. */
    public static final int IN_SYNC = 1;

    /** Synchronization state constant. */
    public static final int PERFORMING_SYNC = 2;
}
