package net.jalnero.smgt.sysman.agent.mibimpl;

/**
 * <p>
 * Contains constants for JDBAccess classes.
 * </p>
 */
public interface JdbSnmpConstants
{
	/**
	 * Update frequency: 15 seconds
	 */
	public static final long UPDATE_FREQUENCY = 15000;

	/**
	 * Monitor entry in directory
	 */
	public static final String CN_MONITOR = "cn=monitor";

	/**
	 * Base DN of snmp in directory
	 */
	public static final String CN_SNMP = "cn=snmp";

	/**
	 * Name of the base DN setting
	 */
	public static final String SM_BASEDN = "base-dn";

	/**
	 * The base DN to be used if not read from the ldap config file.
	 */
	public static final String DEFAULT_BASE_DN = "o=UMC";

	/**
	 * Replica suffix
	 */
	public static final String REPLICA = "cn=replica";

	/**
	 * Ldap config place
	 */
	public static final String CN_CONFIG = "cn=config";

	/**
	 * Base DN to start mapping tree in directory
	 */
	public static final String MAPPING_TREE = "cn=mapping tree";

	/**
	 * Replica object class
	 */
	public static final String NSDS5_REPLICA = "nsDS5Replica";

	/**
	 * Directory server start time attribute "starttime"
	 */
	public static final String STARTTIME = "starttime";

	/**
	 * Directory server current time attribute "currenttime"
	 */
	public static final String CURRENTTIME = "currenttime";

	/**
	 * Directory server version attribute "version"
	 */
	public static final String VERSION = "version";

	/**
	 * Type of replica being used (e.g. master, read-only hub, etc) attribute
	 * "nsDS5ReplicaType"
	 */
	public static final String REPLICA_TYPE = "nsDS5ReplicaType";

	/**
	 * List of currently active client connections attribute "currentconnections"
	 */
	public static final String CURRENT_CONNECTIONS = "currentconnections";

	/**
	 * Number of connections since startup attribute "totalconnections"
	 */
	public static final String TOTAL_CONNECTIONS = "totalconnections";

	/**
	 * Number of threads being used in the worker queue attribute "threads"
	 */
	public static final String THREADS = "threads";

	/**
	 * Maximum number of file descriptors available to server attribute
	 * "dtablesize"
	 */
	public static final String D_TABLESIZE = "dtablesize";

	/**
	 * Number of connections on the wait queue for reading attribute
	 * "readwaiters"
	 */
	public static final String READ_WAITERS = "readwaiters";

	/**
	 * Number of operations initiated attribute "opsinitiated"
	 */
	public static final String OPSINIT = "opsinitiated";

	/**
	 * Number of operations completed attribute "opscompleted"
	 */
	public static final String OPSCOMP = "opscompleted";

	/**
	 * Number of directory entries sent attribute "entriessent"
	 */
	public static final String ENTRIES_SENT = "entriessent";

	/**
	 * Number of bytes sent attribute "bytessent"
	 */
	public static final String BYTE_SENT = "bytessent";

	/**
	 * Maximum number of concurrent database connections attribute "nbackends"
	 */
	public static final String NBACK_ENDS = "nbackends";

	/**
	 * Number of LDAP whole subtree SEARCH requests attribute
	 * "wholesubtreesearchops"
	 */
	public static final String WHOLESUBTREE_S = "wholesubtreesearchops";

	/**
	 * Number of unauthenticated (anonymous) binds attribute "unauthbinds"
	 */
	public static final String UNAUTH_BINDS = "unauthbinds";

	/**
	 * Number of LDAPv3 simple authenticated binds attribute "simpleauthbinds"
	 */
	public static final String SIMPLE_BINDS = "simpleauthbinds";

	/**
	 * Number of LDAP SEARCH requests attribute "searchops"
	 */
	public static final String SEARCH_OPS = "searchops";

	/**
	 * Number of LDAP DELETE requests attribute "removeentryops"
	 */
	public static final String REMOVE_ENTRY = "removeentryops";

	/**
	 * Number of LDAP ONELEVEL SEARCH requests attribute "onelevelsearchops"
	 */
	public static final String ONELEVEL_S = "onelevelsearchops";

	/**
	 * Number of LDAP MODIFY RDN requests attribute "modifyrdnops"
	 */
	public static final String MODIFYR_DN = "modifyrdnops";

	/**
	 * Number of LDAP MODIFY requests attribute "modifyentryops"
	 */
	public static final String MODIFY_ENTRY = "modifyentryops";

	/**
	 * Number of other miscellaneous errors attribute "errors"
	 */
	public static final String OTHER_ERR = "errors";

	/**
	 * Number of LDAP COMPARE requests attribute "compareops"
	 */
	public static final String COMPARE_OPS = "compareops";

	/**
	 * Number of times a client tries to bind with invalid credentials attribute
	 * "bindsecurityerrors"
	 */
	public static final String BINDSECU_ERRORS = "bindsecurityerrors";

	/**
	 * Number of anonymous binds attribute "anonymousbinds"
	 */
	public static final String ANONY_BINDS = "anonymousbinds";

	/**
	 * Number of LDAP ADD requests attribute "addentryops"
	 */
	public static final String ADDENTRYOPS = "addentryops";

	/**
	 * Number of LDAP requests that did not meet security requirements (for
	 * example, the user did not have proper access controls to perform the
	 * operation) attribute "securityerrors"
	 */
	public static final String SECURITYERRORS = "securityerrors";

	/**
	 * Number of chained database requests attribute "chainings"
	 */
	public static final String CHAININGS = "chainings";

	/**
	 * Number of LDAP referrals returned to client attribute "referrals"
	 */
	public static final String REFERRALS = "referrals";

	/**
	 * Number of list operations (used by browsers) attribute "listops"
	 */
	public static final String LISTOPS = "listops";

	/**
	 * Number of read operations attribute "readops"
	 */
	public static final String READOPS = "readops";

	/**
	 * Number of operations forwarded to this server (referrals and chaining)
	 * attribute "inops"
	 */
	public static final String INOPS = "inops";

	/**
	 * Number of LDAPv3 strong authenticated binds attribute "strongauthbinds"
	 */
	public static final String STRONG_BINDS = "strongauthbinds";

	/**
	 * nsds5replicaLastUpdateStatus
	 */
	public static final String LAST_UPDATE_STATUS = "nsds5replicaLastUpdateStatus";

	/**
	 * nsds5replicaLastUpdateEnd
	 */
	public static final String LAST_UPDATE_END = "nsds5replicaLastUpdateEnd";

	/**
	 * nsds5replicaLastUpdateStart
	 */
	public static final String LAST_UPDATE_START = "nsds5replicaLastUpdateStart";

	/**
	 * nsds5replicaChangesSentSinceStartup
	 */
	public static final String CHANGES_SENT_SINCE_STARTUP = "nsds5replicaChangesSentSinceStartup";

	/**
	 * nsDS5ReplicaHost
	 */
	public static final String REPLICA_HOST = "nsDS5ReplicaHost";

	/**
	 * nsDS5ReplicaTransportInfo
	 */
	public static final String REPLICA_TRANSPORT_INFO = "nsDS5ReplicaTransportInfo";

	/**
	 * nsDS5ReplicaReferral
	 */
	public static final String REPLICA_REFERRALS = "nsDS5ReplicaReferral";

	/**
	 * nsDS5ReplicaId
	 */
	public static final String REPLICA_ID = "nsDS5ReplicaId";

	/** The version number, current time and start time attributes names. */
	public static final String[] SERVER_INFO_ATTR = { VERSION, CURRENTTIME,
			STARTTIME };

	/** The replica attributes names. */
	public static final String[] REPLICA_ATTR = { REPLICA_TYPE, REPLICA_ID };

	/** The resources attributes names. */
	public static final String[] RESOURCES_ATTR = { THREADS, CURRENT_CONNECTIONS,
			TOTAL_CONNECTIONS, D_TABLESIZE, READ_WAITERS, OPSINIT, OPSCOMP,
			ENTRIES_SENT, BYTE_SENT, NBACK_ENDS };

	/** The operations attributes names. */
	public static final String[] OPERATIONS_ATTR = { ANONY_BINDS, UNAUTH_BINDS,
			SIMPLE_BINDS, STRONG_BINDS, BINDSECU_ERRORS, INOPS, READOPS,
			COMPARE_OPS, ADDENTRYOPS, REMOVE_ENTRY, MODIFY_ENTRY, MODIFYR_DN,
			LISTOPS, SEARCH_OPS, ONELEVEL_S, WHOLESUBTREE_S, REFERRALS,
			CHAININGS, SECURITYERRORS, OTHER_ERR };

	/** The community attributes names. */
	public static final String[] COMMUNITY_ATTR = { REPLICA_HOST,
			LAST_UPDATE_STATUS, CHANGES_SENT_SINCE_STARTUP, LAST_UPDATE_START,
			LAST_UPDATE_END };

	/**
	 * The LDAP filter used to select all replication agreements
	 */
	public static final String REPLICA_AGREEMENT_FILTER = "(objectClass=nsDS5ReplicationAgreement)";

}
