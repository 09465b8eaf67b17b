package net.jalnero.smgt.gateway.nic;

/**
 * Constants used by the NIC
 * 
 */
public interface NicConstants {
    //
    // HOST PROPERTIES
    //

    public final static String HOSTS_NS = "/hosts";

    /**
     * Property key for the namespace (used as agent's root namespace in H/A
     * communications)
     */
    public final static String HO_AGENT_PR_PREFIX = "agent";

    /**
     * Property key for the admin endpoint in the way role controller
     * understands it.
     */
    public final static String HO_ADMINENDPOINT_PR = "adminEndpoint";

    /**
     * Host property key for the access endpoint; it sits beside the admin endpoint key above.
     */
    public final static String HO_ACCESSPOINT_PR = "accessEndpoint";

    /**
     * Property key for the namespace (used as agent's static namespace in H/A
     * communications)
     */
    public final static String HO_STANDBYAGENT_PR_PREFIX = "hotStandbyAgent";

    /**
     * Property key for the namespace (used as agent's static namespace in H/A
     * communications)
     */
    public final static String HO_STATICDN_PR = "staticDN";

    /**
     * Property key to declare peercommunities (other hots nic) for H/A
     * synchronisation.
     */
    public final static String HO_REDUNDCOMMUNITY_PR = "redundancyCommunity";

    /**
     * Property key for the namespace (used as server connection in H/A
     * communications)
     */
    public final static String HO_SERVER_PR_PREFIX = "server";

    /**
     * Root namespace key for NIC XML configuration files
     */
    public final static String LOCALHOST_NS = "/nic";

    /**
     * key for finding the location of the root naming context a NIC should
     * register its data with
     */
    public final static String LOCALHOST_STATICDN_PR = "nic.staticConfigDN";

    /**
     * Property key for obtaining the NIC's host name
     */
    public final static String HOSTNAME_PR = "nic.hostname";

    /**
     * Property key for the namespace (used as server listeni connection in H/A
     * communications)
     */
    public final static String NAMESPACE_PR = "nic.group.dynamic";

    public final static String NIC_PROCESS = "process";

    /**
     * A fully qualified property name, unlike the short nic.* keys in this interface.
     */
    public final static String SYSMAN_ENABLE = "net.jalnero.smgt.sysman.agent.sysmanenable";

    /**
     * Property key for obtaining the NIC's corba host and port
     */
    public final static String LOCALHOST_PROPERTY_NAME = "nic.localhost";

    /**
     * Property key for the heap size limit
     */
    public final static String HEAP_LIMIT = "nic.maxheap";

    /**
     * Static Namespace property prefix for resolver
     */
    public final static String LOCAL_RESOLVER_PR_PREFIX = "resolver.";

    /*
     * Property keys in order to understand transition rules within an agent and
     * servers of an agent.
     */
    public final static String RE_TRANS_PR_PREFIX = "transition";

    /**
     * Per-server property keys for the pull, push and query endpoints and the server role.
     */
    public final static String SV_PULLENDPOINT_PR = "pullEndpoint";

    public final static String SV_PUSHENDPOINT_PR = "pushEndpoint";

    public final static String SV_QUERYENDPOINT_PR = "queryEndpoint";

    public final static String SV_ROLE_PR = "role";

    /**
     * The pushto keys pair with the role key above: one targets a server, the other a role.
     */
    public final static String SV_PUSHTOSERVER_PR_PREFIX = "pushtoServer";

    public final static String SV_PUSHTOROLE_PR_PREFIX = "pushtoRole";

    public final static String PF_POANAME_PR = "nic.protocol.poaname";

    //
    // UTILTIES CONSTANTS
    //

    public final static String ALL_RESOLVERS = "/realms/*";

    public final static String ALL_AGENTS = "/agents/*";

    public final static String AGENTS_NS = "/agents";

    public final static String REALMS_NS = "/realms";

    public final static String LOCATORS_NS = "/nicLocators";

    /**
     * Qualifier used to designate the beginning of a qualifier (ex.
     * @.version.authority.xmlns)
     */
    public static final String NIC_DATA_QUALIFIER_START = "(";

    /**
     * Qualifier used to designate the end of a qualifier (ex.
     * @.version.authority.xmlns)
     */
    public static final String NIC_DATA_QUALIFIER_END = ")";

    /**
     * Fixed upper bound of 25, shared by every class that implements or reads this interface.
     */
    public static final int MAX_RESULT_SIZE = 25;

    /**
     * Prefix used when a data value is base 64 encoded. Hereby, when a
     * property is read, its value is checked for this prefix. It is used by
     * protocol specifics, hereby declared here.
     */
    public static final String BASE64_PREFIX = "{BASE64}";
}
