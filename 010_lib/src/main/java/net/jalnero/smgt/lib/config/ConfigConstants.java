package net.jalnero.smgt.lib.config;

import javax.naming.Context;

/**
 * ConfigMgrFactory implements this interface so it can use these names without qualifying them.
 */
public interface ConfigConstants
{
    //
    // Various System property names, etc.
    //
    public static final String PROP_NAME_BOOTSTRAP_FILENAME =
        "Config.bootstrapFilename";
    
    /**
     * This is a relative path, so it resolves against the working directory.
     */
    public static final String DEFAULT_BOOTSTRAP_FILENAME =
        "etc/default.properties";

    /**
     * Bootstrap values starting with this prefix are replaced by the Base64 decoding of the text
     * that follows it.
     */
    public static final String BASE64_PREFIX = "{BASE64}";
    
    /////////////////////////////////////////////////////////////
    // Legacy variable substitution
    ////////////////////////////////////////////////////////////
    public static final String LEGACY_VARIABLE_PROP_NAME = "Directory.baseDN";

    /**
     * Every occurrence of this variable in any bootstrap value is replaced by the value of
     * Directory.baseDN.
     */
    public static final String LEGACY_VARIABLE_VAR_NAME = "<base>";

    ////////////////////////////////////////////////////

    //
    // Boot-strapping (ConfigMgr) properties.
    //
    public static final String PROP_NAME_BOOTSTRAP_PREFIX
                = "Config.";

    /**
     * The full name is "Config.net.jalnero.smgt.lib.config.staticConfigDN". The required-property
     * list strips the "Config." prefix from it.
     */
    public static final String PROP_NAME_STATIC_CONFIG_BASE_DN
                = PROP_NAME_BOOTSTRAP_PREFIX
                  + "net.jalnero.smgt.lib.config.staticConfigDN";

    public static final String PROP_NAME_DYNAMIC_CONFIG_BASE_DN
                = PROP_NAME_BOOTSTRAP_PREFIX
                  + "net.jalnero.smgt.lib.config.dynamicConfigDN";

    // ID of the naming and directory delegate
    // to associate with the specified static and/or dynamic config base DN.
    public static final String PROP_NAME_DES_CONNECTION_MANAGER_ID
                = "net.jalnero.smgt.des.connection_manager_id";

    // Suffix added to the connection pool ID for the dynamic config context.
    public static final String PROP_NAME_DES_CONNECTION_MANAGER_ID_DYNAMIC_SUFFIX
                = "(dynamicProps)";

    // These must be present in the bootstrap props.
    public static final String[] REQUIRED_BOOTSTRAP_PROPS =
    {
        Context.PROVIDER_URL,

        Context.SECURITY_PRINCIPAL,
        Context.SECURITY_CREDENTIALS,
        Context.INITIAL_CONTEXT_FACTORY,

        // Config module's static context.
        PROP_NAME_STATIC_CONFIG_BASE_DN.substring(
            PROP_NAME_BOOTSTRAP_PREFIX.length()),

        // Event base DN
        "net.jalnero.smgt.des.event_baseDN",
        // DES config (for forcing DES to use the DES module):
        "net.jalnero.smgt.des.fake_delete",
        "net.jalnero.smgt.des.show_fake_delete",
        "net.jalnero.smgt.des.enable_eventing",
        "net.jalnero.smgt.des.delegate_factory_initial",
        "net.jalnero.smgt.des.connection_pool_size",
        "net.jalnero.smgt.des.dispatcher_pool_size",
        "net.jalnero.smgt.des.share_connection",
        PROP_NAME_DES_CONNECTION_MANAGER_ID
    };

    /**
     * Flat name/value pairs: each even index holds a property name and the next index holds its
     * required value. The length must stay even.
     */
    public static final String[] REQUIRED_BOOTSTRAP_PROP_VALUES =
    {
        // MUST be configured to use the DES module to use the DES module.
        Context.INITIAL_CONTEXT_FACTORY,
        "net.jalnero.smgt.lib.des.DESInitialContextFactory",

        "net.jalnero.smgt.des.fake_delete",   "true",
        "net.jalnero.smgt.des.show_fake_delete",  "false",
        "net.jalnero.smgt.des.enable_eventing", "true",
        "net.jalnero.smgt.des.delegate_factory_initial",
            "com.sun.jndi.ldap.LdapCtxFactory",
        "net.jalnero.smgt.des.connection_pool_size",
            "1",
        "net.jalnero.smgt.des.dispatcher_pool_size",
            "1",
        "net.jalnero.smgt.des.share_connection",
            "false"
    };

    // ===============================
    // Required Config properties
    // ===============================

    public static final String PROP_NAME_NAMESPACE = "Config.namespace";
    /**
     * The full name is "Config.net.jalnero.smgt.des.enable_eventing", which is the prefixed form
     * of a name in the required list.
     */
    public static final String
        PROP_NAME_EVENTING_ON_FLAG
            = PROP_NAME_BOOTSTRAP_PREFIX + "net.jalnero.smgt.des.enable_eventing";
    public static final String
        PROP_NAME_POLL_TIMEOUT
            = PROP_NAME_BOOTSTRAP_PREFIX
                + "net.jalnero.smgt.lib.config.polling_timeout"; 

    // ==============================
    // Miscellaneous Constants
    // ==============================

    public static final int DEFAULT_POLL_TIMEOUT = 5000;
    public static final String DELIM = "/";

    // Estimated maximum time between events.
    public static final long ESTIMATED_MAX_TIME_BETWEEN_EVENTS = 500;

    // How often to check for changes when polling.
    public static final String PROP_NAME_FILE_CHECK_INTERVAL
                = "Config.fileCheckInterval";

    /**
     * 15 * 1000L = 15000. The L suffix keeps the arithmetic in long.
     */
    public static final long
        DEFAULT_FILE_CHECK_INTERVAL = 15 * 1000L; // 15 seconds

    // ==============================
    // Naming Spaces
    // ==============================

    public static final String ROOT_NAME_SPACE_NAME = "";

    //
    // Subtrees
    //
    public static final int      STATIC_SUBTREE   = 0;
    /**
     * These values index SUBTREE_NAMES, so the two must stay in step.
     */
    public static final int      DYNAMIC_SUBTREE  = 1;
    /**
     * Index 0 ("STATIC") and index 1 ("DYNAMIC") match the subtree constants above.
     */
    public static final String[] SUBTREE_NAMES    = {"STATIC", "DYNAMIC"};
}
