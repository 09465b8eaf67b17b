/*
 * Reads and writes subscriber data in an LDAP directory through the JNDI DirContext `context`,
 * which is shared under the `guard` lock inherited from LdapDataManager. createDomainNameMapping
 * reads retailer entries into lookup maps. getUserRecursive and createUserProfile build user
 * profiles: they load each user's subscriptions and schedules and recurse up to parent entries,
 * keeping results in an LRU cache and remembering non-subscriber DNs in a set that is cleared now
 * and then. Registered logins (MAC-keyed cachedAuthenticationProfile entries) and persistent
 * activations or delayed events (persistentService entries under a per-retailer ou) are created,
 * edited and removed with bind, modifyAttributes and unbind. Configuration arrives through
 * init(Properties, Map) or reconfigure, both of which run applyConfiguration; init(Properties)
 * then builds the retailer maps and cache limits, activate connects, and startListeners registers
 * four directory listeners.
 */
package net.jalnero.smgt.sae.datamgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.event.EventDirContext;
import javax.naming.event.NamingListener;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.subst.SubstEngineFactory;
import net.jalnero.smgt.lib.subst.Substitution;
import net.jalnero.smgt.lib.subst.SubstitutionFormatException;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.policy.time.BaseTimePolicy;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.componentFactory.Component;
import net.jalnero.smgt.sae.componentFactory.ComponentFactory;
import net.jalnero.smgt.sae.componentFactory.ConfigurationException;
import net.jalnero.smgt.sae.dhcp.DhcpUtil;
import net.jalnero.smgt.sae.schedule.TimePolicy;
import net.jalnero.smgt.sae.session.UserClassificationContext;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.MacCacheData;
import net.jalnero.smgt.sae.user.PersistentLoginProfile;
import net.jalnero.smgt.sae.user.RetailerLdapListener;
import net.jalnero.smgt.sae.user.ServiceProfile;
import net.jalnero.smgt.sae.user.ServiceProfileLdapListener;
import net.jalnero.smgt.sae.user.SubscriberScheduleLdapListener;
import net.jalnero.smgt.sae.user.UserLdapListener;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.user.UserPluginConfig;
import net.jalnero.smgt.sae.user.UserProfile;
import net.jalnero.smgt.sae.user.UserProfileData;
import net.jalnero.smgt.sae.session.AttributeMap;
import net.jalnero.smgt.sae.util.CryptoException;
import net.jalnero.smgt.sae.util.FilterEscaper;
import net.jalnero.smgt.sae.util.LRUCache;
import net.jalnero.smgt.sae.util.LoginNameParser;
import net.jalnero.smgt.sae.util.PasswordCipher;
import net.jalnero.smgt.sae.util.SSG_Exception;

public class UserLDAPDataManager extends LdapDataManager implements
        UserDataManager, Component {
    /**
     * Attribute ids whose first value createServiceProfile and getAttributesFromUserProfile turn
     * into an Integer. If a value will not parse, that attribute is logged and left out of the
     * map. The field is static, yet every constructor call assigns it a new set.
     */
    public static Set integerAttributeNames;

    /**
     * addPersistentSession writes each serviceActivation value as key=value pairs joined by this
     * character. getPersistentSessions and findServiceActivation split on it again, so none of the
     * stored keys or values may contain it.
     */
    private static final char ENTRY_SEPARATOR = (char) 29; // ASCII GS (group
                                                           // separator)

    private static final char SUBSTITUTION_SEPARATOR = (char) 31; // ASCII US
                                                                  // (unit
                                                                  // separator)

    private static final String SERVICE_PROFILE_FILTER = "(objectClass=sspServiceProfile)";

    /**
     * Opens an AND filter that ends after the "=" sign. Callers append the escaped user DN, ")",
     * an object class filter and a final ")" to close both parentheses.
     */
    private static final String SUBSCRIBER_REF_FILTER_PREFIX = "(&(" + "subscriberRef" + "=";

    private static final String SERVICE_SCHEDULE_FILTER = "(objectClass=serviceSchedule)";

    /**
     * Maps a lower-cased domain name to its UserPluginConfig and is filled only by
     * createDomainNameMapping. Besides real domains, it may hold the keys "*" and "default", which
     * getRetailer(String, String) uses as fallbacks.
     */
    private Map retailersByDomain;

    /**
     * Maps a retailer DN to the UserPluginConfig created for that retailer's most recently
     * accepted domain name. A retailer with no domainName, or whose domains were all claimed
     * earlier, gets no entry here.
     */
    private Map retailersByDn;

    /**
     * Maps a retailer DN to its implicit service name, taken from the first ispServiceName value.
     * createUserProfile reads it directly; Hashtable synchronizes each call on its own.
     */
    private Hashtable ispServiceNamesByRetailer;

    /**
     * Incremented once per profile built by createUserProfile. Profiles returned early from the
     * user manager are not counted.
     */
    private int usersReadCount;

    private int usersWrittenCount;

    /**
     * Incremented in createServiceProfile only when a ServiceProfile is actually constructed.
     * Discarded or failed entries are not counted.
     */
    private int serviceProfilesReadCount;

    /**
     * Incremented by modifyActionInServiceP after a successful modify.
     */
    private int serviceProfilesWrittenCount;

    /**
     * Search base for registered logins. writeAuthProfile binds each login as
     * MACADDRESS=<formatted mac>,<this DN>, and the find, delete and reconcile methods search the
     * subtree below it.
     */
    private String userProfileCacheBaseDn;

    /**
     * Parent of the per-retailer "ou=<name>" containers. Each container holds persistentService
     * entries named cn=<login>.
     */
    private String persistentSessionBaseDn;

    /**
     * Set to baseDN when the subscriber schedule listener is registered, and used as that
     * listener's target.
     */
    private String subscriberScheduleBaseDn;

    private UserManager userManager;

    /**
     * DNs that getUserRecursive found not to be umcSubscriber entries. createUserProfile checks it
     * through isInGroupCache so that a known group parent is not searched again.
     */
    private Set nonSubscriberDns;

    /**
     * Time in milliseconds when nonSubscriberDns was last cleared. It starts at construction time.
     */
    private long lastGroupCacheCheck;

    /**
     * Minimum time between clears of nonSubscriberDns. It is 0 until setGroupCacheClearInterval
     * runs, so before that every isInGroupCache call that sees the clock move forward clears the
     * set.
     */
    private long groupCacheClearIntervalMs;

    /**
     * Chooses how loadUserSubscriptions and loadSubscriberSchedules filter. OBJECT_CLASS_FILTER
     * matches on object class alone; any other value, including the default 0 before
     * configuration, also requires subscriberRef to name the user DN.
     */
    private int subscriptionFilterType;

    /**
     * When false, createUserProfile never calls loadSubscriberSchedules and profiles get an empty
     * schedule map.
     */
    private boolean loadSubscriberSchedulesEnabled;
    /**
     * Read only through loadFromPersistentSessionsSubtree. applyConfiguration sets it from a
     * string, where only "true" in any case gives true.
     */
    private boolean persistentSessionsSubtreeEnabled;
    
    /**
     * Package-visible so other classes can pass it to setSubscriptionFilter.
     */
    final static int OBJECT_CLASS_FILTER = 1;

    final static int SUBSCRIBER_REF_FILTER = 2;

    /**
     * Used when UserDataSource.cache_size is missing or is not an integer.
     */
    private final static int DEFAULT_CACHE_SIZE = 128;

    /**
     * init reads cache_age in seconds, so this default is also written as "60" when building the
     * fallback string.
     */
    private final static long DEFAULT_CACHE_AGE_MS = 60000;

    /**
     * Scope codes for getUserRecursive. They equal SearchControls OBJECT_SCOPE, ONELEVEL_SCOPE
     * and SUBTREE_SCOPE (0, 1, 2).
     */
    private final static int SCOPE_BASE = 0;

    private final static int SCOPE_ONE_LEVEL = 1;

    private final static int SCOPE_SUBTREE = 2;

    private final static int SCOPE_THREE = 3;

    /**
     * Keyed by the whole query string, not by DN. The same DN asked for with a different
     * attribute, scope or filter part is therefore a separate cache entry.
     */
    private LRUCache userProfileCache;

    /**
     * Upper bound on cached profiles. getUserRecursive trims down to it after each insert.
     */
    private int userProfileCacheSize;

    /**
     * Age limit handed to the cache before every lookup in getUserRecursive.
     */
    private long userProfileCacheAgeMs;

    /**
     * Each start*Listener method removes the listener held in its field before registering a new
     * one, so reconfiguring does not stack duplicate listeners.
     */
    private NamingListener retailerListener;

    private NamingListener serviceProfileListener;

    private NamingListener subscriberScheduleListener;

    private NamingListener userListener;

    /**
     * Set the base dn within the directory where information about cached user
     * profiles is kept.
     * 
     * @param dn
     *            the distinguished name of the parent of cached user profile
     *            information
     */
    public void setUserProfileCacheBaseDn(String dn) {
        userProfileCacheBaseDn = dn;
    }

    public void setPersistentSessionBaseDn(String dn) {
        persistentSessionBaseDn = dn;
    }

    /**
     * Set the frequency with which the group cache is cleared.
     * 
     * @param hours
     *            the number of hours to wait between clearing the group cache
     */
    public void setGroupCacheClearInterval(long hours) {
        // Converts hours to milliseconds; for example, 2 hours gives 2 * 3600 * 1000 = 7,200,000
        // ms. The multiplication is done in long arithmetic because hours is a long.
        groupCacheClearIntervalMs = hours * 3600 * 1000;
    }

    /**
     * Set the strategy used when building filters for loading subscriptions
     * 
     * @param type
     *            establish the strategy used to build the filter
     */
    public void setSubscriptionFilter(int type) {
        subscriptionFilterType = type;
        // The log treats every value other than OBJECT_CLASS_FILTER as the subscriberRef strategy,
        // which matches how the load methods branch.
        if (log.isActive())
            log
                    .println("Using "
                            + (OBJECT_CLASS_FILTER == type ? "objectClassFilter"
                                    : "subscriberRefFilter")
                            + " when loading subscriptions.");
    }

    /**
     * Creates table of domain names and information, and another table with
     * implicit subscriptions.
     * 
     * @throws DataManagerException
     */
    public synchronized void createDomainNameMapping(Properties properties)
            throws DataManagerException {
        // The method is synchronized on the same monitor as getRetailer(String), getRetailer(DN)
        // and getIspServiceName. Those readers therefore wait while the maps are rebuilt and never
        // see a half-filled map.
        DN retailerDN = null;
        SearchResult retailerResult = null;

        infoLog.println("Recreating the mapping for domain names.");
        // The maps are cleared before the search. If the search fails, they stay empty or partly
        // filled until the next successful rebuild.
        retailersByDomain.clear();
        retailersByDn.clear();

        // Hashtable can't hold null values
        ispServiceNamesByRetailer.clear();

        String filter = "(objectClass=" + "umcRetailer" + ")";

        guard.acquire();
        try {
            if (context == null) {
                throw new DataManagerException(
                        "Users Database must be opened before doing a createDomainNameMapping()");
            }
            // Retailers are looked up only as direct children of baseDN, and every retailer
            // attribute is returned.
            NamingEnumeration results = context.search(baseDN, filter,
                    createSearchControls(SearchControls.ONELEVEL_SCOPE));

            while (results.hasMore()) {
                retailerResult = (SearchResult) results.next();

                // SearchResult names are relative to the search base, so baseDN is appended to get
                // the full retailer DN used as a map key.
                retailerDN = new DN(retailerResult.getName() + ',' + baseDN);
                Attribute attr = retailerResult.getAttributes().get(
                        "domainName");
                if (attr != null) {
                    NamingEnumeration values = attr.getAll();
                    while (values.hasMore()) {
                        // Domain names are stored lower-cased. getRetailer(String) looks up the
                        // string exactly as its caller passes it.
                        String domainName = ((String) values.next())
                                .toLowerCase();
                        // The first retailer to claim a domain keeps it. A later retailer with the
                        // same domain name is logged and skipped, and is not added to
                        // retailersByDn for that domain either.
                        if (retailersByDomain.containsKey(domainName) == true) {
                            // The map can hold a key with a null value, so the existing owner's DN
                            // is computed defensively for the log message.
                            String dnString = (retailersByDomain
                                    .get(domainName) == null) ? null
                                    : ((UserPluginConfig) retailersByDomain
                                            .get(domainName)).getDn()
                                            .toString();
                            errorLog.println("Domain name " + domainName
                                    + " will NOT be associated with retailer "
                                    + retailerResult.getName()
                                    + " because it is already associated with retailer "
                                    + dnString);
                        } else {
                            Attributes att = retailerResult.getAttributes();
                            String authPlug = null;
                            String trackPlug = null;
                            String dhcpAuthPlug = null;

                            Attribute attribute;
                            // Each plugin attribute is optional; a missing one reaches
                            // UserPluginConfig as null. Only the first value of each attribute is
                            // used.
                            if ((attribute = att.get("authPlug")) != null) {
                                authPlug = (String) attribute.get();
                            }
                            if ((attribute = att.get("trackPlug")) != null) {
                                trackPlug = (String) attribute.get();
                            }
                            if ((attribute = att.get("dhcpAuthPlug")) != null) {
                                dhcpAuthPlug = (String) attribute.get();
                            }
                            // A new UserPluginConfig is built for each accepted domain value. A
                            // retailer with two domains gets two objects, and retailersByDn keeps
                            // the one built last.
                            UserPluginConfig userPluginConfig = new UserPluginConfig(
                                    retailerDN, authPlug, dhcpAuthPlug,
                                    trackPlug, properties);
                            retailersByDomain.put(domainName, userPluginConfig);
                            retailersByDn.put(retailerDN, userPluginConfig);
                            if (log.isActive()) {
                                log.println("Domain name " + domainName
                                        + " belongs to retailer " + retailerDN);
                            }
                        }
                    }
                }
                // The implicit service is recorded whether or not the retailer had any domainName
                // attribute.
                Attribute isp = retailerResult.getAttributes().get(
                        "ispServiceName");
                if (isp != null) {
                    String ispServiceName = (String) isp.get();
                    ispServiceNamesByRetailer.put(retailerDN, ispServiceName);
                    if (log.isActive()) {
                        log.println("Implicit ISP service name "
                                + ispServiceName + " is used by retailer "
                                + retailerDN);
                    }
                }
            }
        } catch (NamingException e) {
            // Only the message of the NamingException is kept; the exception itself is not
            // attached.
            throw new DataManagerException(
                    "Error while creating a map for domain name: " + e);
        } finally {
            guard.release();
        }

        // Checked after the guard is released. A missing "default" key only matters to
        // getRetailer(String, String), which falls back to it when no domain is given.
        if (retailersByDomain.containsKey("default") == false) {
            errorLog
                    .println("WARNING: There exists no retailer object with a domain name attribute \"default\".");
        }
    }

    /**
     * Get the name of the service that is implicitly associated with a retailer
     * 
     * @return the name of the service that is implicitly associated with a
     *         retailer
     */
    public synchronized String getIspServiceName(DN retailerDN) {
        return (String) ispServiceNamesByRetailer.get(retailerDN);
    }

    /**
     * Tells whether the cache knows that this entry doesn't correspond to a
     * subscriber. Clears group cache when group cache clear interval expires.
     * 
     * @return a true if the current dn is in the known group dns cache
     */
    private final synchronized boolean isInGroupCache(DN dn) {
        // Called from createUserProfile before recursing to a parent. It also clears the set when
        // the interval has passed, so group DNs are searched again at most once per interval.
        long now = System.currentTimeMillis();

        // check whether we need to clear the cache
        if ((now - lastGroupCacheCheck) > groupCacheClearIntervalMs) {
            // too long since last cache clearing; clear the cache
            nonSubscriberDns.clear();
            // The check time is refreshed only when the set is cleared, so the set is cleared
            // once every groupCacheClearIntervalMs. With the 24 hour default, that is 86,400,000 ms.
            lastGroupCacheCheck = now;
            if (log.isActive()) {
                log.println("Cleared Group cache.");
            }
        }

        return nonSubscriberDns.contains(dn);
    }

    /**
     * Get the number of user profiles loaded from the directory.
     */
    public int getNumberUsersRead() {
        return usersReadCount;
    }

    /**
     * Get the number of user profiles written to the directory.
     */
    public int getNumberUsersWritten() {
        return usersWrittenCount;
    }

    /**
     * Get the number of service profiles (subscriptions) loaded from the
     * directory
     */
    public int getNumberServiceProfilesRead() {
        return serviceProfilesReadCount;
    }

    /**
     * Get the number of service profiles (subscriptions) written to the
     * directory
     */
    public int getNumberServiceProfilesWritten() {
        return serviceProfilesWrittenCount;
    }

    /**
     * Search the set of retailers to find the one with a matching domain name.
     */
    public synchronized UserPluginConfig getRetailer(String domainName) {
        try {
            return (UserPluginConfig) retailersByDomain.get(domainName);
        } catch (NullPointerException ex) {
            // If domainName string is null, NullPointerException is thrown.
            return null;
        }
    }

    /**
     * Chooses the retailer in two steps. With a domain, it tries the exact key and then "*"; for
     * example, "isp.com" with no entry falls back to "*". Without a domain, it tries the key
     * IpAddressUtil derives from ip and then "default". A null result means none of these keys
     * exist.
     */
    public UserPluginConfig getRetailer(String domain, String ip) {
        UserPluginConfig cfg = null;

        if (domain != null && domain.length() > 0) {
            cfg = getRetailer(domain);
            if (cfg == null) {
                cfg = getRetailer("*");
            }
        } else {
            if (ip != null && ip.length() > 0) {
                cfg = getRetailer(IpAddressUtil.getUserID(ip));
            }
            if (cfg == null) {
                cfg = getRetailer("default");
            }
        }

        return cfg;
    }

    /**
     * Search the set of retailers to find the one with a matching DN.
     */
    public synchronized UserPluginConfig getRetailer(DN dn) {
        // retailersByDn holds one entry per retailer that owns at least one accepted domain name.
        return (UserPluginConfig) retailersByDn.get(dn);
    }

    /**
     * Return a cache of the last authentication and tracking plugin and
     * information that was associated with an equipment.
     * 
     * @param macID ID associated with the equipment
     */
    public PersistentLoginProfile getAuthProfile(byte[] macID, String vrName,
            String intfName, UserClassificationContext ucc)
            throws DataManagerException {

        // Looks up the MAC's registered login first. It is discarded only when both names are
        // given and PersistentLoginProfile reports it stale for them.
        PersistentLoginProfile rtn = getAuthProfile(macID);

        if (rtn != null && vrName != null && intfName != null
                && rtn.isStale(vrName, intfName, ucc)) {
            // A stale login is removed from the directory right away, and the caller receives null
            // as if none existed.
            deleteAuthProfile(macID);
            infoLog.println("Registered login for " + DhcpUtil.formatMacAddress(macID) 
                    + " has stale interface or virtual router name (deleted from LDAP): "
                    + intfName + '@' + vrName + " != " + rtn.getIntfName() + '@' + rtn.getVirtualRouter());

            rtn = null;
        }

        return rtn;
    }

    /**
     * Return a cache of the last authentication and tracking plugin and
     * information that was associated with an equipment.
     * 
     * @param macID ID associated with the equipment
     */
    public PersistentLoginProfile getAuthProfile(byte[] macID)
            throws DataManagerException {

        PersistentLoginProfile rtn = null;

        // findRegisteredLogin returns null when nothing matches and throws when more than one
        // entry matches the MAC.
        SearchResult authResult = findRegisteredLogin(DhcpUtil.formatMacAddress(macID));

        if (authResult == null) {
            return null;
        }

        try {

            // attributes of the registered login
            Attributes authAttrs = authResult.getAttributes();
            Attribute attribute;

            // extract name
            String name = null;
            if ((attribute = authAttrs.get("userName")) != null) {
                name = (String) attribute.get();
            }

            // extract password
            String password = null;
            // The directory may return userPassword as a String or as a byte[], so both forms are
            // turned into a String before decryption. The byte[] form is decoded with the platform
            // default charset.
            if ((attribute = authAttrs.get("userPassword")) != null) {
                String pwd = null;

                if (attribute.get() instanceof String)
                    pwd = new String((String) attribute.get());
                else
                    pwd = new String((byte[]) attribute.get());

                try {
                    // The key material is the user part of the stored login name, the same input
                    // writeAuthProfile used for encryption. A change to either side must be
                    // mirrored in the other.
                    password = PasswordCipher.decrypt(LoginNameParser.getInstance()
                            .parseUserName(name), pwd);
                } catch (CryptoException ex) {
                    throw new DataManagerException(
                            "Password decryption failed: " + ex);
                }
            }

            // extract virtual router
            String virtualRouter = null;
            if ((attribute = authAttrs.get("virtualRouterName")) != null) {
                virtualRouter = (String) attribute.get();
            }

            String localInterface = null;
            if ((attribute = authAttrs.get("localInterface")) != null) {
                localInterface = (String) attribute.get();
            }

            // extract description
            String description = null;
            if ((attribute = authAttrs.get("description")) != null) {
                description = (String) attribute.get();
            }

            // extract userRef
            String userRef = null;
            if ((attribute = authAttrs.get("userRef")) != null) {
                userRef = (String) attribute.get();
            }

            // extract loadSubscriptions
            String loadSubscriptions = null;
            if ((attribute = authAttrs.get("loadSubscriptions")) != null) {
                loadSubscriptions = (String) attribute.get();
            }

            // extract autoSubscriptions
            String autoSubscriptions = null;
            if ((attribute = authAttrs.get("autoSubscriptions")) != null) {
                autoSubscriptions = (String) attribute.get();
            }

            // create AuthProfile instance
            rtn = new PersistentLoginProfile(macID, name, password, virtualRouter,
                    localInterface, description, userRef, loadSubscriptions, autoSubscriptions);

        } catch (NamingException e) {
            DataManagerException dme = new DataManagerException(
                    "Error while accessing an attribute in getAuthProfile(): "
                            + e);
            dme.setContainedException(e);
            throw dme;
        }

        return rtn;
    }

    /**
     * Returns the single cachedAuthenticationProfile entry for the formatted MAC, or null. When
     * several match, it tries to unbind every one of them and then throws, so a later call for the
     * same MAC normally finds nothing.
     */
    private final SearchResult findRegisteredLogin(String macString)
            throws DataManagerException {
        SearchResult result = null;

        guard.acquire();
        try {
            // The MAC string comes from DhcpUtil formatting and goes into the filter without
            // escaping.
            String filter = "(&("
                    + "macAddress" + "="
                    + macString + ")(objectClass=" + "cachedAuthenticationProfile" + "))";
            int count = 0;
            NamingEnumeration enm = null;
            
            if (context == null) {
                throw new DataManagerException(
                        "User Database must be opened before doing a getAuthProfile()");
            }

            try {
                enm = context.search(userProfileCacheBaseDn, filter,
                        createSearchControls(SearchControls.SUBTREE_SCOPE));
                
                // All matches are kept so that each duplicate can be deleted by its full DN.
                Vector multiValue = new Vector<SearchResult>();
                
                while (enm.hasMore()) {
                    count++;
                    result = (SearchResult) enm.next();                    
                    multiValue.add(result);
                }
                
                if (count > 1) {
                    Enumeration values = multiValue.elements();
                    
                    while (values.hasMoreElements()) {
                        String uniqueUserDN = ((SearchResult)values.nextElement()).getName() + ',' + userProfileCacheBaseDn;
                        
                        try {
                            context.unbind(uniqueUserDN);
                        } catch (NamingException e) {
                            errorLog.println("Registered login for MAC address " + macString 
                                    +  " is not unique.  Failed in attempt to delete non-unique entry: " 
                                    + uniqueUserDN);
                        }
                    }
                    
                    // The exception is thrown even if every unbind succeeded, so the caller sees
                    // this lookup fail.
                    throw new DataManagerException(
                            "Registered login for MAC address " + macString + " is not unique.");
                }

                // Returning here still runs the finally block that releases the guard.
                if (count == 0)
                    return null;

            } catch (NamingException e) {
                DataManagerException dme = new DataManagerException(
                        "Failed to load registered login for MAC " + macString
                                + ": " + e);
                dme.setContainedException(e);
                throw dme;
            }

            if (log.isActive()) {
                log.println("Loaded registered login from directory at "
                        + result.getName());
            }

        } finally {
            guard.release();
        }

        return result;
    }

    /**
     * Returns every registered login whose userName equals name, or an empty Vector when there are
     * none. Profiles built here carry name as given and never a password.
     */
    public Vector getAuthProfilesByLogin(String name)
        throws DataManagerException {
        
        PersistentLoginProfile profile = null;
        Vector profiles = new Vector();
        SearchResult result = null;
        
        guard.acquire();
        
        try {
            // The login name comes from outside, so it is escaped before going into the filter.
            String filter = "(&("
                    + "userName" + "="
                    + FilterEscaper.escape(name) + ")(objectClass=" + "cachedAuthenticationProfile" + "))";
           
            NamingEnumeration enm = null;

            if (context == null) {
                throw new DataManagerException(
                        "Users Database must be opened before doing a " +
                        "getAuthProfilesByLogin()");
            }

            try {
                enm = context.search(userProfileCacheBaseDn, filter,
                        createSearchControls(SearchControls.SUBTREE_SCOPE));

                while (enm.hasMore()) {                    
                    result = (SearchResult) enm.next();
                    if (log.isActive())
                        log.println("Loaded registered login from directory at " +
                                    result.getName() + ',' + baseDN);
                    
                    byte[] macID = null;
                    String virtualRouter = null;
                    String localInterface = null;
                    String description = null;
                    String userRef = null;
                    String loadSubscriptions = null;
                    String autoSubscriptions = null;

                    Attributes authAttrs = result.getAttributes();
                    Attribute attribute;

                    // extract mac address
                    if ((attribute = authAttrs.get("macAddress")) != null) {
                        // The stored MAC text is parsed back into bytes; an entry without
                        // macAddress yields a profile with a null MAC.
                        macID = DhcpUtil.parseMacAddress((String)attribute.get());
                    }

                    // extract virtual router
                    if ((attribute = authAttrs.get("virtualRouterName")) != null) {
                        virtualRouter = (String) attribute.get();
                    }

                    // extract local interface
                    if ((attribute = authAttrs.get("localInterface")) != null) {
                        localInterface = (String) attribute.get();
                    }

                    // extract description
                    if ((attribute = authAttrs.get("description")) != null) {
                        description = (String) attribute.get();
                    }

                    // extract userRef
                    if ((attribute = authAttrs.get("userRef")) != null) {
                        userRef = (String) attribute.get();
                    }

                    // extract loadSubscriptions
                    if ((attribute = authAttrs.get("loadSubscriptions")) != null) {
                        loadSubscriptions = (String) attribute.get();
                    }

                    // extract autoSubscriptions
                    if ((attribute = authAttrs.get("autoSubscriptions")) != null) {
                        autoSubscriptions = (String) attribute.get();
                    }

                    // create AuthProfile instance
                    profile = new PersistentLoginProfile(macID, name, null, virtualRouter,
                                localInterface, description, userRef, loadSubscriptions,
                                autoSubscriptions);

                    profiles.add(profile);
                }               
            } catch (NamingException e) {
                DataManagerException dme = new DataManagerException(
                        "Failed to read registered logins for " + name
                        + ": " + e);
                dme.setContainedException(e);
                throw dme;
            }
        } finally {
            guard.release();
        }

        return profiles;
    }    
    /**
     * Save a cache of the specified authentication information for a specific
     * equipment.
     * 
     * @param userName name associated with the specified user
     * @param password password of the user, stored encrypted
     * @param macID MAC address associated with the equipment
     * @param virtualRouterName virtual router providing the caching service
     */
    public void saveAuthProfile(String userName, String password,
            byte[] macID, String virtualRouterName, String localInterface, String description,
            String loadSubscriptions, String autoSubscriptions) throws DataManagerException {

        // Stores the login with an encrypted password and no userRef.
        writeAuthProfile(userName, password, macID, virtualRouterName, localInterface,
                description, null, loadSubscriptions, autoSubscriptions);
    }

    /**
     * Save a cache of the specified authentication information for a specific
     * equipment.
     * 
     * @param userName name associated with the specified user
     * @param macID MAC address associated with the equipment
     * @param virtualRouterName virtual router providing the caching service
     */
    public void saveAuthProfile(String userName, byte[] macID,
             String virtualRouterName, String localInterface, String description,
             String userRef, String loadSubscriptions, String autoSubscriptions) throws DataManagerException {

        // Stores the login with a userRef and no password, so getAuthProfile returns a null
        // password for it.
        writeAuthProfile(userName, null, macID, virtualRouterName, localInterface,
                description, userRef, loadSubscriptions, autoSubscriptions);
    }       

    /**
     * Builds a fresh cachedAuthenticationProfile entry and binds it under userProfileCacheBaseDn.
     * bind does not overwrite, so an existing entry for the same MAC makes the bind fail with a
     * NamingException, which is rethrown as a DataManagerException.
     */
    private final void writeAuthProfile(String userName, String password,
            byte[] macID, String virtualRouterName, String localInterface, String description,
            String userRef, String loadSubscriptions, String autoSubscriptions)
        throws DataManagerException {

        // create a new set of attributes
        Attributes authAttrs = new BasicAttributes(true);

        // add object class
        Attribute objClassAttr = new BasicAttribute("objectClass");

        try {
            // The interface expression is checked before any directory work, so an invalid
            // expression never reaches the directory.
            MacCacheData.validateLocalIntfExpression(localInterface);
        } catch (Exception ex) {
            throw new DataManagerException("Compile local interface expression failed: " + ex.getMessage());
        }

        objClassAttr.add("cachedAuthenticationProfile");
        objClassAttr.add("TOP");
        authAttrs.put(objClassAttr);

        // add mac adress
        authAttrs.put(new BasicAttribute("macAddress", DhcpUtil.formatMacAddress(macID)));

        // add user name
        authAttrs.put(new BasicAttribute("userName", userName));

        // An empty or null password stores no userPassword attribute at all. getAuthProfile then
        // leaves the password null.
        if (password != null && password.length() > 0) {
            // add password (if any)
            try {
                // Encrypts with the user part of userName, the same input that getAuthProfile uses
                // when decrypting.
                authAttrs.put(new BasicAttribute("userPassword",
                        PasswordCipher.encrypt(LoginNameParser.getInstance()
                                .parseUserName(userName), password)));
            } catch (CryptoException e) {
                throw new DataManagerException("Password encryption failed: " + e);
            }
        }

        // add virtual router name
        authAttrs.put(new BasicAttribute("virtualRouterName", virtualRouterName));
        Attribute currentAttribute = new BasicAttribute("localInterface", localInterface);
        authAttrs.put(currentAttribute);

        // add description if any
        if (description != null) {
            currentAttribute = new BasicAttribute("description",
                    description);
            authAttrs.put(currentAttribute);
        }

        if (userRef != null && userRef.length() > 0) {
            currentAttribute = new BasicAttribute("userRef", userRef);
            authAttrs.put(currentAttribute);
        }

        if (loadSubscriptions != null && !"".equals(loadSubscriptions)) {
            currentAttribute = new BasicAttribute("loadSubscriptions", loadSubscriptions);
        }
        authAttrs.put(currentAttribute);

        if (autoSubscriptions != null && !"".equals(autoSubscriptions)) {
            currentAttribute = new BasicAttribute("autoSubscriptions", autoSubscriptions);
        }
        authAttrs.put(currentAttribute);

        guard.acquire();
        try {
            if (context == null) {
                throw new DataManagerException(
                        "User Database must be opened before doing" +
                        " a saveAuthProfile()");
            }

            // The new entry's RDN is MACADDRESS=<mac>, which is the value the macAddress filters
            // search for.
            context.bind("MACADDRESS" + '='
                    + DhcpUtil.formatMacAddress(macID) + ',' + userProfileCacheBaseDn,
                    null, authAttrs);
        } catch (NamingException e) {
            DataManagerException dme = new DataManagerException(
                    "Failure while trying to register login " + userName + ": "
                            + e);
            dme.setContainedException(e);
            throw dme;
        } finally {
            guard.release();
        }
    }

    /**
     * Delete the user profile cache information associated with the specified
     * macID address.
     * 
     * @param macID MAC address associated with the equipment
     */
    public void deleteAuthProfile(byte[] macID) throws DataManagerException {
        // Does nothing (it only logs) when no login exists for the MAC. It throws when
        // findUniqueEntry finds more than one.
        SearchResult result = null;
        String macString = DhcpUtil.formatMacAddress(macID);

        // prepare filter and search for profile information entry
        String filter = "(&("
                + "macAddress" + "="
                + macString + ")(objectClass=" + "cachedAuthenticationProfile" + "))";
        // findUniqueEntry takes and releases the guard by itself, so the lookup and the unbind
        // below run under separate acquisitions.
        result = findUniqueEntry(userProfileCacheBaseDn,
                SearchControls.SUBTREE_SCOPE, filter);

        if (result == null) {
            if (log.isActive()) {
                log.println("No registered login for MAC " + macString
                        + " exists; deleteAuthProfile() did nothing");
            }
            return;
        }

        // The search result name is relative to the search base, which is appended to form the
        // full DN to unbind.
        String uniqueUserDN = result.getName() + ',' + userProfileCacheBaseDn;

        // unbind entry
        guard.acquire();
        try {
            if (context == null) {
                throw new DataManagerException(
                        "User Database must be opened before doing a deleteAuthProfile()");
            }

            context.unbind(uniqueUserDN);
        } catch (NamingException e) {
            DataManagerException dme = new DataManagerException(
                    "Failure while trying to delete registered login for MAC "
                            + macString + ": " + e);
            dme.setContainedException(e);
            throw dme;
        } finally {
            guard.release();
        }
    }

	/*!
	 * Add a delayed event associated with an user.
	 */
    public void addDelayedEvent(String loginName, String virtualRouter, TimePolicy eventInfo) 
            throws DataManagerException {
        // The event's string form is the exact value stored in scheduledEvent. getDelayedEvents
        // later parses it back through TimePolicy.
        String activation = eventInfo.stringForm();
        SearchResult entry;

        // Try to find if an entry for that user already exists
        try {
            // Any lookup failure, including a non-unique entry, is treated as "no entry". The code
            // then tries to create one, and that bind fails if an entry already exists.
            entry = searchPersistentEntry(
                        LoginNameParser.getInstance().parseUserName(loginName),
                        LoginNameParser.getInstance().parseDomainName(loginName),
                        virtualRouter);
        } catch (DataManagerException ex) {
            entry = null;
        }

        // Caches an event for a user
        guard.acquire();
        try {
            // Get the retailer for the user
            String ouName = getRetailerOu(
                    LoginNameParser.getInstance().parseDomainName(loginName), virtualRouter);

            if (ouName == null) {
                throw new DataManagerException("Failed to add delayed event for user "
                        + loginName + ": no retailer could be found for the user.");
            }
            
            String ouDN = "ou=" + ouName + ',' + persistentSessionBaseDn;
            
            // First-time path: ensure the retailer's ou exists, then bind a new entry carrying
            // both the schedule and persistent-service object classes.
            if (entry == null) {
                String filter = "(&(ou=" + ouName + ")(objectClass="
                        + "organizationalUnit" + "))";

                if (context == null) {
                    throw new DataManagerException(
                            "User Database must be opened before doing a addPersistentSession()");
                }

                // If the ou is not yet created, create the organisation unit
                if (findUniqueEntry(persistentSessionBaseDn,
                        SearchControls.SUBTREE_SCOPE, filter) == null) {

                    // create a new set of attributes for ou
                    Attributes ouAttrs = new BasicAttributes(true);

                    // add object class
                    Attribute objClassAttr = new BasicAttribute("objectClass");
                    objClassAttr.add("organizationalUnit");
                    objClassAttr.add("TOP");
                    ouAttrs.put(objClassAttr);

                    // add ou
                    ouAttrs.put(new BasicAttribute("ou", ouName));

                    // create ou entry into LDAP
                    context.bind("ou=" + ouName + ',' + persistentSessionBaseDn,
                            null, ouAttrs);
                }

                // create a new set of attributes
                Attributes attributes = new BasicAttributes(true);

                // add object class
                Attribute objClassAttr = new BasicAttribute("objectClass");
                objClassAttr.add("scheduleAuxClass");
                objClassAttr.add("persistentService");
                objClassAttr.add("TOP");
                attributes.put(objClassAttr);

                // add common name
                attributes.put(new BasicAttribute("cn", loginName));

                // A new entry starts with exactly one scheduledEvent value, the event being added.
                objClassAttr = new BasicAttribute("scheduledEvent");
                objClassAttr.add(activation);
                attributes.put(objClassAttr);

                // create entry into LDAP
                context.bind("cn=" + loginName + ',' + ouDN, null, attributes);
            } else {
                // create a new set of attributes
                Attributes attributes = new BasicAttributes(true);
                Attribute objClassAttr;

                // Existing-entry path: the scheduledEvent attribute from the search result is
                // edited in memory and then written back as a whole.
                objClassAttr = entry.getAttributes().get("scheduledEvent");

                if (objClassAttr != null) {
                    // Find and replace an event if one exists scheduled on the same time
                    String oldActivation = null;
                    try {
                        // Events are matched by TimePolicy key. If reading a value fails,
                        // oldActivation stays null and the new event is simply added next to the
                        // others.
                        oldActivation = findMatchingEvent(objClassAttr, eventInfo.getKey());
                    } catch (NamingException ex) {
                        // handled in next statement
                    }
                    if (oldActivation != null) {
                        if (log.isActive()) {
                            log.println("Found a scheduled event for this user at "
                                         + eventInfo + ". Event will be replaced.");
                        }
                        objClassAttr.remove(oldActivation);
                    }
                } else {
                    // Add the object classes and create the scheduledEvent attribute
                    attributes = new BasicAttributes(true);
                    objClassAttr = new BasicAttribute("objectClass");
                    objClassAttr.add("persistentService");
                    objClassAttr.add("scheduleAuxClass");
                    objClassAttr.add("TOP");
                    attributes.put(objClassAttr);
                    objClassAttr = new BasicAttribute("scheduledEvent");
                }
                objClassAttr.add(activation);
                attributes.put(objClassAttr);
                // entry.getName() is relative to the ou that searchPersistentEntry searched, so
                // ouDN is appended. Only the attributes in this set are replaced;
                // serviceActivation is left untouched.
                context.modifyAttributes(entry.getName() + ',' + ouDN,
                                         DirContext.REPLACE_ATTRIBUTE, attributes);
            }

            if (log.isActive()) {
                log.println("Added a new delayed event " + eventInfo
                        + " for user " + loginName + '.');
            }
        } catch (NamingException e) {
            String errMsg = "Failed to add delayed event for user " + loginName + ": " + e;
            DataManagerException dme = new DataManagerException(errMsg);
            dme.setContainedException(e);
            throw dme;
        } finally {
            guard.release();
        }
    }

	/*!
	 * Remove a delayed event associated with an user.
	 */
	public boolean removeDelayedEvent(String loginName, String virtualRouter, String eventKey) 
            throws DataManagerException {
        // Returns false when there is no entry, no matching event, or no retailer. It returns true
        // after a change, and also when the entry has no scheduledEvent attribute at all, in which
        // case nothing is written.
        SearchResult entry;
        try {
            entry = searchPersistentEntry(
                        LoginNameParser.getInstance().parseUserName(loginName),
                        LoginNameParser.getInstance().parseDomainName(loginName),
                        virtualRouter);
        } catch (DataManagerException ex) {
            if (log.isActive()) {
                log.println("No persistent entry found for user " + loginName 
                                                    + ". Could not remove delayed event "
                                                    + eventKey + ". Did nothing");
            }            
            entry = null;
        }

        if(entry == null) {
            // This entry isn't in LDAP
            return false;
        }

        guard.acquire();
        try {
            // The exact stored string is needed to remove the value, because callers pass only the
            // event key.
            Attribute scheduledEvents = entry.getAttributes().get("scheduledEvent");
            String activation;

            if(scheduledEvents != null) {
                // Find the event to contruct the exact string present in the directory
                activation = findMatchingEvent(scheduledEvents, eventKey);

                if(activation == null) {
                    // This event isn't in LDAP
                    return false;
                }

                // Modifiy the directory entry
                Attributes attributes = new BasicAttributes(true);

                // Remove the activation entry from the the attributes
                scheduledEvents.remove(activation);

                String ouName = getRetailerOu(LoginNameParser.getInstance().parseDomainName(loginName),
							virtualRouter);
                if (ouName == null) {
                    // If a retailer isn't found, just return and do nothing
                    if (log.isActive()) {
                        log.println("No retailer could be found for user " + loginName
                                    + " while removing the delayed event "
                                    + eventKey 
                                    + ". Will not remove the persistent activation.");
                    }
                    return false;
                }

                attributes.put(scheduledEvents);
                String ouDN = "ou=" + ouName + ',' + persistentSessionBaseDn;

                if (context == null)
                    throw new DataManagerException(
                            "User Database must be opened before doing a removeDelayedEvent()");
                
                // Don't remove the whole entry if it appears that a persistent activation entry exists for this user
                if(scheduledEvents.size() == 0 && !hasServiceActivation(entry)) {
                    context.unbind(entry.getName() + ',' + ouDN);
                } else {
                    context.modifyAttributes(entry.getName() + ',' + ouDN,
                                         DirContext.REPLACE_ATTRIBUTE, attributes);
                }
            }

            if (log.isActive()) {
                log.println("Removed the delayed event " + eventKey
                        + " for user " + loginName + '.');
            }
        } catch (NamingException e) {
            String errMsg ="Failed to remove delayed event for user " + loginName + ": " + e;
            errorLog.println (errMsg);

            DataManagerException dme = new DataManagerException(errMsg);
            dme.setContainedException(e);
            throw dme;
        } finally {
            guard.release();
        }

        return true;
    }

	/*!
	 * Get all the delayed events associated with an user.
	 */
	public Map getDelayedEvents(UserSession userSession) throws DataManagerException {
        // Returns null when the lookup throws or finds no entry. It returns an empty map when the
        // entry has no scheduledEvent values. Keys are TimePolicy keys, so of two events with the
        // same key only the later one is kept.
        SearchResult entry;
        String loginName = userSession.getLoginName();
        String userId = LoginNameParser.getInstance().parseUserName(loginName);
        String domain = LoginNameParser.getInstance().parseDomainName(loginName);
	    String virtualRouter = userSession.getUcc().getVirtualRouterName();

		// Try to find if an entry for that user already exists
        try {
            entry = searchPersistentEntry(userId, domain, virtualRouter);
        } catch (DataManagerException ex) {
            if(log.isActive()) {
                log.println("No delayed events found for user " + loginName + ": " + ex);
            }
            return null;
        }

        if (entry == null) {
            // This entry isn't in LDAP
            return null;
        }

        Map events = new HashMap();

        Attribute scheduledEvents;
        if ((scheduledEvents = entry.getAttributes().get("scheduledEvent")) != null) {
            int count = scheduledEvents.size();
            String stringEvent;
            TimePolicy event;

            for (int i=0; i<count; i++) {
                try {
                    stringEvent = (String)scheduledEvents.get(i);
	            } catch (NamingException e) {
                    String errMsg ="Failed to get delayed event for user " + loginName + ": " + e;
                    DataManagerException dme = new DataManagerException(errMsg);
                    dme.setContainedException(e);
                    throw dme;
                }
	            // Each stored event string is bound to the caller's session as it is parsed back
	            // into a TimePolicy.
	            event = new TimePolicy(userSession, stringEvent);
                events.put(event.getKey(), event);
            }
        }

       return events;
	}

    /**
     * removeDelayedEvent uses this to decide whether an entry without events must stay because it
     * still holds activations.
     */
    private final boolean hasServiceActivation(SearchResult entry) {
        return hasNonEmptyAttribute(entry, "serviceActivation");
    }

    /**
     * removePersistentSession uses this to decide whether an entry without activations must stay
     * because it still holds delayed events.
     */
    private final boolean hasScheduledEvent(SearchResult entry) {
	    return hasNonEmptyAttribute(entry, "scheduledEvent");
    }

    /**
     * True only when the attribute is present and has at least one value, so an attribute emptied
     * in memory counts as absent.
     */
    private final boolean hasNonEmptyAttribute(SearchResult entry, String attributeName) {
	    Attribute attr = entry.getAttributes().get(attributeName);
        boolean hasAttr = false;

        if (attr != null && attr.size() != 0) {
            hasAttr = true;
        }

	    return hasAttr;
    }

    /**
     * Returns the first stored value whose key matches eventKey according to TimePolicy.keyMatch.
     * It returns null when the attribute is null or nothing matches, and a read failure propagates
     * as a NamingException.
     */
    private final String findMatchingEvent(Attribute scheduledEvents, String eventKey)
            throws NamingException {

        if(scheduledEvents != null) {
            int count = scheduledEvents.size();
            String stringEvent;

            for (int i=0; i<count; i++) {
                stringEvent = (String)scheduledEvents.get(i);

                if (TimePolicy.keyMatch(stringEvent, eventKey)) {
                    return stringEvent;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Save a cache of a persistent subscription for a user.
     * 
     * @param userId
     * 		name associated with the specified user
     * @param domainName
     * 		domain name associated with the specified user's doamin
     * @param virtualRouterName
     * 		virtual router providing the caching service
	 * @param paramMap
	 *		A map of parameters for the subscription to cache
     */
    public void addPersistentSession(String userId, String domainName,
			String virtualRouterName,
	        Map paramMap) throws DataManagerException {
        SearchResult entry;
        String loginName;
        if (domainName == null || domainName.length() == 0) {
            loginName = userId;
        } else {
            loginName = userId + '@' + domainName;
        }
        // serviceName identifies the activation when it is later replaced or removed, so it is
        // required.
        String serviceName = (String) paramMap.get("serviceName");

        if(serviceName == null) {
            throw new DataManagerException("Failed to add persistent service activation for user "
                    + loginName + ". The session name is missing.");
        }

		// Try to find if an entry for that user already exists
        try {
            entry = searchPersistentEntry(userId, domainName, virtualRouterName);
        } catch (DataManagerException ex) {
            entry = null;
        }

		// Convert from a map string to string representation
		// The string depends entirely on the substitutions instances being overriden tostring();
		Attribute activation = new BasicAttribute("serviceActivation");
		// Encodes the map as a separator, then each key=value followed by a separator, in key-set
		// order. For example, {serviceName=Gold, rate=2} gives GS serviceName=Gold GS rate=2 GS,
		// where GS is the separator character. Any value that is not a String must be a List of
		// substitutions.
		StringBuffer activationString = new StringBuffer();
        Object value;
		activationString.append(ENTRY_SEPARATOR);
		for(Iterator it = paramMap.keySet().iterator(); it.hasNext(); ) {
			String key = (String)it.next();
            value = paramMap.get(key);
            if(value instanceof String) {
                activationString.append(key).append("=").append((String)value);
            } else {
			    // Substitution lists are nested with their own separator so that
			    // getPersistentSessions can tell them apart from plain pairs.
			    activationString.append(key).append("=").append(serializeSubstitutions((List)value));
            }
			activationString.append(ENTRY_SEPARATOR);
		}
		activation.add(activationString.toString());

        // Caches a subscription for a user
        guard.acquire();
        try {
            // Get the retailer for the user
            String ouName = getRetailerOu(domainName, virtualRouterName);

            if (ouName == null) {
                throw new DataManagerException("Failed to add persistent service activation for user "
                        + loginName + " and session " + serviceName
                        + ": no retailer could be found for the user.");
            }
            
            String ouDN = "ou=" + ouName + ',' + persistentSessionBaseDn;
            
            // First activation for this user: ensure the retailer's ou exists, then bind a
            // persistentService entry named after the login.
            if (entry == null) {
                String filter = "(&(ou=" + ouName + ")(objectClass="
                        + "organizationalUnit" + "))";

                if (context == null) {
                    throw new DataManagerException(
                            "User Database must be opened before doing a addPersistentSession()");
                }

                // If the ou is not yet created, create the organisation unit
                if (findUniqueEntry(persistentSessionBaseDn,
                        SearchControls.SUBTREE_SCOPE, filter) == null) {

                    // create a new set of attributes for ou
                    Attributes ouAttrs = new BasicAttributes(true);

                    // add object class
                    Attribute objClassAttr = new BasicAttribute("objectClass");
                    objClassAttr.add("organizationalUnit");
                    objClassAttr.add("TOP");
                    ouAttrs.put(objClassAttr);

                    // add ou
                    ouAttrs.put(new BasicAttribute("ou", ouName));

                    // create ou entry into LDAP
                    context.bind("ou=" + ouName + ',' + persistentSessionBaseDn,
                            null, ouAttrs);
                }

                // create a new set of attributes
                Attributes authAttrs = new BasicAttributes(true);

                // add object class
                Attribute objClassAttr = new BasicAttribute("objectClass");
                objClassAttr.add("persistentService");
                objClassAttr.add("TOP");
                authAttrs.put(objClassAttr);

                // add common name
                authAttrs.put(new BasicAttribute("cn", loginName));

                authAttrs.put(activation);

                // create entry into LDAP
                context.bind("cn=" + loginName + ',' + ouDN, null, authAttrs);
            } else {
                // create a new set of attributes
                Attributes attributes = new BasicAttributes(true);
                Attribute objClassAttr;
                String oldActivation;

                // To modify an entry, need to do two things: remove the old and add the new one
                objClassAttr = entry.getAttributes().get("serviceActivation");

                if (objClassAttr != null) {
                    // Modifiy the directory entry
                    oldActivation = null;
                    try {
                        oldActivation = findServiceActivation(objClassAttr, serviceName);
                    } catch (NamingException ex) {
                        // handled in next statement
                    }
                    if(oldActivation != null) {
                        objClassAttr.remove(oldActivation);
                    }
                } else {
                    // create a new serviceActivation attribute
                    objClassAttr = new BasicAttribute("serviceActivation");
                }

                objClassAttr.add(activationString.toString());
                attributes.put(objClassAttr);

                // Only serviceActivation is replaced, so any scheduledEvent values on the entry
                // remain.
                context.modifyAttributes(entry.getName() + ',' + ouDN,
                                         DirContext.REPLACE_ATTRIBUTE, attributes);
            }

            if (log.isActive()) {
                log.println("Added a new persistent service activation " + serviceName
                        + " for user " + loginName + '.');
            }
        } catch (NamingException e) {
            String errMsg ="Failed to add persistent service activation for user "
                    + loginName + " and session " + serviceName + ": " + e;

            DataManagerException dme = new DataManagerException(errMsg);
            dme.setContainedException(e);
            throw dme;
        } finally {
            guard.release();
        }
    }

    /**
     * Delete a cache of a persistent service activation for a user.
     * 
     * @param userId
     * 		name associated with the specified user
     * @param domainName
     * 		domain name associated with the specified user's doamin
     * @param virtualRouterName
     * 		virtual router providing the caching service
     * @param sessionName
     *      Name of the session to delete
     */
    public boolean removePersistentSession(String userId, String domainName,
			String virtualRouterName, String sessionName) throws DataManagerException {
        SearchResult entry;
        try {
            entry = searchPersistentEntry(userId, domainName, virtualRouterName);
        } catch (DataManagerException ex) {
            if (log.isActive()) {
                log.println("No persistent activation found for user " + userId
                                                    + " at domain " + domainName
                                                    + ". Could not remove persistent activation "
                                                    + sessionName 
                                                    + ". Did nothing");
            }            
            entry = null;
        }

        if(entry == null) {
            // This entry isn't in LDAP
            return false;
        }

        guard.acquire();
        try {
            Attribute activation = entry.getAttributes().get("serviceActivation");
            String oldActivation;

            if(activation != null) {
                // Find the event to contruct the exact string present in the directory
                oldActivation = findServiceActivation(activation, sessionName);

                if(oldActivation == null) {
                    // This event isn't in LDAP
                    return false;
                }

                // Modifiy the directory entry
                Attributes attributes = new BasicAttributes(true);

                // Remove the old activation from the attribute
                activation.remove(oldActivation);

                attributes.put(activation);
                String ouName = getRetailerOu(domainName, virtualRouterName);
                if (ouName == null) {
                    // If a retailer isn't found, just return and do nothing
                    if (log.isActive()) {
                        log.println("No retailer could be found for user " + userId 
                                    + " at domain " + domainName
                                    + " while removing the persistent activation "
                                    + sessionName 
                                    + ". Will not remove the persistent activation.");
                    }
                    return false;
                }

                String ouDN = "ou=" + ouName + ',' + persistentSessionBaseDn;

                if (context == null)
                    throw new DataManagerException(
                            "User Database must be opened before doing a removePersistentSession()");
                
                // Don't remove the whole entry if it appears that a delayed event entry exists for this user
                if(activation.size() == 0 && !hasScheduledEvent(entry)) {
                    context.unbind(entry.getName() + ',' + ouDN);
                } else {
                    context.modifyAttributes(entry.getName() + ',' + ouDN,
                                     DirContext.REPLACE_ATTRIBUTE, attributes);
                }
            }
            if (log.isActive()) {
                log.println("Removed the persistent service activation " + sessionName
                        + " for user " + userId + " at domain " + domainName + '.');
            }
        } catch (NamingException e) {
            String errMsg =
                "Failed to remove persistent service session or persistent service activation for user "
                    + userId + " at domain " + domainName + " and session " + sessionName + ": " + e;
            errorLog.println (errMsg);

            DataManagerException dme = new DataManagerException(errMsg);
            dme.setContainedException(e);
            throw dme;
        } finally {
            guard.release();
        }

        return true;
    }

    /*!
     * Get all the persistent services (sessions) associated with an user.
     */
    public Map getPersistentSessions(UserSession userSession) 
             throws DataManagerException {
        SearchResult entry;
        String loginName = userSession.getLoginName();
        String userId = LoginNameParser.getInstance().parseUserName(loginName);
        String domain = LoginNameParser.getInstance().parseDomainName(loginName);
	    String virtualRouter = userSession.getUcc().getVirtualRouterName();

		// Try to find if an entry for that user already exists
        try {
            entry = searchPersistentEntry(userId, domain, virtualRouter);
        } catch (DataManagerException ex) {
            // A missing container or entry is only distinguished here for the log text; both cases
            // return null.
            Exception e = ex.getContainedException();
		    if (e != null && e instanceof NameNotFoundException) {
                if(log.isActive()) {
			       log.println("No persistent activation found for user " + loginName + '.');
				}
		    } else if(log.isActive()) {
                log.println("No persistent activation found for user " + loginName + ": " + ex);	
			}

            return null;
        }

        if (entry == null) {
            // This entry isn't in LDAP
            return null;
        }

	    Map activations = new HashMap();

        Attribute activation;
        if ((activation = entry.getAttributes().get("serviceActivation")) != null) {
            int count = activation.size();
            String stringActivation;

            for (int i=0; i<count; i++) {
                try {
                    stringActivation = (String)activation.get(i);
	            } catch (NamingException e) {
                    String errMsg = "Failed to get persistent service session or persistent service activation for user "
                            + loginName + ": " + e;

                    DataManagerException dme = new DataManagerException(errMsg);
                    dme.setContainedException(e);
                    throw dme;
                }

                // The string representation looks like: ${separator}key1=value1${separator}key2=value2...
                // Convert back to a Map<String key, String value>
                StringTokenizer tokenizer = new StringTokenizer(stringActivation, new Character(ENTRY_SEPARATOR).toString());
                String token;
                Map paramMap = new HashMap();
                int indexOfSeparator;

                while(tokenizer.hasMoreTokens() == true) {
                    token = tokenizer.nextToken();

                    // The parameter map is stored under the service name as soon as that token
                    // appears. Tokens read afterwards still fill the same map object, so the
                    // position of serviceName in the string does not matter. The serviceName pair
                    // itself is not put in the map.
                    if(token.indexOf("serviceName=") > -1) {
                        activations.put(token.substring(token.indexOf("=") + 1), paramMap);
                    } else {
                        // The substitutions value is split on the unit separator and rebuilt by
                        // the substitution engine. Unparsable text fails the whole call.
                        if(token.indexOf("substitutions=") > -1) {
                            indexOfSeparator = token.indexOf("=");
                            StringTokenizer subsToken = new StringTokenizer(token.substring(indexOfSeparator + 1),
                                    new Character(SUBSTITUTION_SEPARATOR).toString());
                            int subsCount = subsToken.countTokens();
                            String[] subsTokens = new String[subsCount];
                            for(int index=0; index<subsCount; index++) {
                                subsTokens[index] = subsToken.nextToken();
                            }

                            List substitutions = null;
                            try {
                                substitutions = SubstEngineFactory.anInstance().createSubstitutions(subsTokens);
                            } catch (SubstitutionFormatException ex) {
                                String errMsg = "Unparsable substitutions were cached for user="
                                        + loginName + ": " + substitutions;

                                DataManagerException dme = new DataManagerException(errMsg);
                                dme.setContainedException(ex);
                                throw dme;
                            }
                            paramMap.put("substitutions", substitutions);

                        } else {
                            // Split into a key=value pair
                            indexOfSeparator = token.indexOf("=");
                            // Splits at the first "=", so values may contain further "="
                            // characters. Every other token must contain "=", or substring throws.
                            paramMap.put(token.substring(0, indexOfSeparator), token.substring(indexOfSeparator + 1));
                        }
                    }
                }
            }
        }

        // Added after all activations, so this entry replaces any service that happens to be named
        // "scheduledEvents".
        Map delayedEvents = new HashMap();
		activations.put("scheduledEvents", delayedEvents);

        Attribute delayedEvent;
        if ((delayedEvent = entry.getAttributes().get("scheduledEvent")) != null) {
            int count = delayedEvent.size();
            String stringEvent;
            TimePolicy event;

            for (int i=0; i<count; i++) {
                try {
                    stringEvent = (String)delayedEvent.get(i);
	            } catch (NamingException e) {
                    String errMsg ="Failed to get delayed event for user " + loginName + ": " + e;
                    DataManagerException dme = new DataManagerException(errMsg);
                    dme.setContainedException(e);
                    throw dme;
                }
	            event = new TimePolicy(userSession, stringEvent);
                delayedEvents.put(event.getKey(), event);
            }
       }

       return activations;
    }

	/**
	 * Returns the whole stored value whose serviceName pair equals sessionName, ignoring case, or
	 * null. The full value is needed because Attribute.remove matches values exactly.
	 */
	private final String findServiceActivation(Attribute serviceActivationValues, String sessionName)
            throws NamingException {

        int count = serviceActivationValues.size();
        String activation;
		StringTokenizer tokenizer;
		String token;

        for (int i=0; i<count; i++) {
            activation = (String)serviceActivationValues.get(i);
            tokenizer = new StringTokenizer(activation, new Character(ENTRY_SEPARATOR).toString());

	        while(tokenizer.hasMoreTokens() == true) {
		        token = tokenizer.nextToken();
		       
			    if(token.indexOf("serviceName=") > -1) {
			        //lets check to see if this is the activation we're looking for...
			        if(token.substring(token.indexOf("=") + 1).equalsIgnoreCase(sessionName) == true) {
				        return activation;
				    }
			    }
		    }
        }
		
        return null;
    }

    /**
     * Throws for a missing userId and returns null when no retailer matches. Otherwise it returns
     * findUniqueEntry's result: null when absent, and an exception when the entry is duplicated or
     * the search fails.
     */
    private final SearchResult searchPersistentEntry(String userId, 
									String domainName, String virtualRouter)
            throws DataManagerException {
        String loginName;

		if(userId == null || userId.length() == 0) {
		    throw new DataManagerException("Failed to get persistent service session or persistent service activation: "
                                      + "login id is missing.");
		}

        if (domainName == null || domainName.length() == 0) {
            loginName = userId;
        } else {
            loginName = userId + '@' + domainName;
        }

        String ouName = getRetailerOu(domainName, virtualRouter);

            if (ouName == null) {
                if (log.isActive()) {
                    log.println("No retailer could be found for user " + loginName 
                                + " while getting the user's persistent activations."
                                + " Will not retreive the persistent activations.");
                }
                return null;
            } else {
                // The subtree search runs under the retailer's own ou, so the same login under
                // another retailer is not found.
                return findUniqueEntry("ou=" + ouName + ',' + persistentSessionBaseDn, SearchControls.SUBTREE_SCOPE,
                    "(&(cn=" + FilterEscaper.escape(loginName) + ")(objectClass=" + "persistentService" + "))");
            }
    }

    /**
     * Get the name of the container for persistent activations for users under the specified retailer.
     * @param domainName domain name of the user
     * @param virtualRouterName name of the virtual router where persistent sessions are going to be cached on
     * @return the name of the container for persistent activations, or null if no retailer was found for the user
     */
    private final String getRetailerOu(String domainName, String virtualRouterName) {
			// Takes the value of the first RDN of the retailer's DN. For example, in o=isp1,o=umc,
			// '=' sits at index 1 and the next ',' at index 6, giving "isp1". The virtual router
			// name is passed in getRetailer's ip position, so when there is no domain it is turned
			// into a lookup key by IpAddressUtil.getUserID. The retailer DN must contain a comma
			// after its first '='.
			String ouName;
			UserPluginConfig retailer = getRetailer(domainName, virtualRouterName);

			if(retailer == null) {
			    return null;
		    } else {
			    String retailerDN = retailer.getDn().toString();
		        int index = retailerDN.indexOf("=");
			    ouName = retailerDN.substring(index + 1, retailerDN.indexOf(",", index + 1));
                return ouName;
			}
    }

	// Used to serialize a List of substitutions to a String
	// that can be stored as an LDAP attributes
	private final String serializeSubstitutions(List substitutions) {
        if (substitutions == null) {
            return null;
        } else {
		    StringBuffer subsBuffer = new StringBuffer();
		    subsBuffer.append(SUBSTITUTION_SEPARATOR);
		    for(int i=0; i<substitutions.size(); ++i) {
			    subsBuffer.append(((Substitution)substitutions.get(i)).toString());
				subsBuffer.append(SUBSTITUTION_SEPARATOR);
		    }

		    return subsBuffer.toString();
        }
	}

    /**
     * Adds a subscription to a user
     * 
     * @param sp
     *            ServiceProfile of the subscription
     * @param userDN
     *            dn of the user to which subscription is added
     * @throws DataManagerException
     */
    public void addSubscription(ServiceProfile sp, DN userDN)
            throws DataManagerException {
        // create a new set of attributes
        Attributes attributes = new BasicAttributes(true);

        // add object class
        Attribute objClassAttr = new BasicAttribute("objectClass");
        objClassAttr.add("umcServiceProfile");
        objClassAttr.add("sspServiceProfile");
        objClassAttr.add("parameterAuxClass");
        objClassAttr.add("umcDeletionAuxClass");
        objClassAttr.add("TOP");
        attributes.put(objClassAttr);

        // Add the service name
        attributes.put(new BasicAttribute("serviceName", (String) sp
                .getAttribute("serviceName")));

        // Add the subscriber state
        String state = (String) sp.getAttribute("sspState");
        attributes.put(new BasicAttribute("sspState", state));

        // Add the subscriber action
        String action = (String) sp.getAttribute("sspAction");
        attributes.put(new BasicAttribute("sspAction", action));

        // Add the subscriber order
        Integer order = (Integer) sp.getAttribute("activationOrder");
        if (order != null) {
            attributes.put(new BasicAttribute("activationOrder", order
                    .toString()));
        }

        // Add the substitutions
        String[] attrs = (String[]) sp.getAttribute("parameterSubstitution");
        if (attrs != null) {
            Attribute keystrings = new BasicAttribute("parameterSubstitution");
            for (int j = 0; j < attrs.length; j++) {
                keystrings.add(attrs[j]);
            }
            attributes.put(keystrings);
        }

        // Mark the service profile as deleted
        String deleted = (String) sp.getAttribute("deleted");

        // The deleted flag is stored upper-cased whatever case the profile holds.
        if (deleted != null)
            attributes.put(new BasicAttribute("deleted", deleted
                    .toUpperCase()));

        // Add the name of user subscribing to the service
        if (userDN != null && userDN.toString().length() > 0)
            attributes.put(new BasicAttribute("subscriberRef", userDN
                    .toString()));

        guard.acquire();
        try {
            if (context == null) {
                throw new DataManagerException(
                        "User Database must be opened before doing a addSubscription()");
            }
			// bind
            Name serviceProfileDN = (Name)userDN.getName().clone();
            serviceProfileDN.add("SERVICENAME="
                    + (String) sp.getAttribute("serviceName"));
            context.bind(serviceProfileDN, null, attributes);

        } catch (NamingException e) {
            DataManagerException dme = new DataManagerException(
                    "Failure while trying to add subscription "
                            + (String) sp.getAttribute("serviceName")
                            + " to user with dn " + userDN + " : " + e);
            dme.setContainedException(e);
            throw dme;
        } finally {
            guard.release();
        }
    }

    /**
     * Delets a subscription from a user
     * 
     * @param sspName
     *            name of the service profile
     * @param userDN
     *            DN of the user from which service profile is being deleted
     * @throws DataManagerException
     */
    public void deleteSubscription(String sspName, DN userDN)
            throws DataManagerException {

        guard.acquire();
        try {
            if (context == null) {
                throw new DataManagerException(
                        "User Database must be opened before doing a deleteSubscription()");
            }

            // Targets the same SERVICENAME=<name> child that addSubscription binds, built on a
            // clone of the user's name.
            Name serviceProfileDN = (Name)userDN.getName().clone();
            serviceProfileDN.add("SERVICENAME=" + sspName);

            context.unbind(serviceProfileDN);
        } catch (NamingException e) {
            DataManagerException dme = new DataManagerException(
                    "Failure while trying to delete subscription " + sspName
                            + " from user with dn " + userDN + " :" + e);
            dme.setContainedException(e);
            throw dme;
        } finally {
            guard.release();
        }
    }

    /**
     * Search the directory for a user with a single criteria. Subscriber User
     * profiles and parent user profiles are processed and loaded.
     */
    public UserProfile getUser(String queryString) throws DataManagerException {
        // A null from getUserRecursive, meaning a non-subscriber entry, becomes an exception
        // here.
        UserProfile currUp = getUserRecursive(queryString);
        if (currUp == null) {
            throw new DataManagerException(
                    "The LDAP query "
                            + queryString
                            + " did not retrieve a umcSubscriber from the directory");
        }

        return currUp;
    }

    /**
     * Recursively retrieve user and parent profiles using a Cache for
     * optimizing.
     * 
     * @param query
     *            the query of the user to find (dn?attributes?scope?filter)
     * @return the final user profile populated with inherited values
     * @throws DataManagerException
     */
    private final UserProfile getUserRecursive(String query)
            throws DataManagerException {
        // define locals
        String dn = baseDN;
        String requestedAttributes = null;
        int scope = SCOPE_BASE;
        String filter = "(objectclass=*)";

        // parse query string
        int attrsIdx = query.indexOf('?');
        // Each missing '?' moves its index to the end of the string, so every substring call below
        // stays in range.
        if (attrsIdx == -1) {
            attrsIdx = query.length();
        }

        int scopeIdx = query.indexOf('?', attrsIdx + 1);
        if (scopeIdx == -1) {
            scopeIdx = query.length();
        }

        int filterIdx = query.indexOf('?', scopeIdx + 1);
        if (filterIdx == -1) {
            filterIdx = query.length();
        }

        dn = query.substring(0, attrsIdx);

        // If the query holds only a DN, a profile already known to the user
        // manager is returned.
	if (attrsIdx == query.length()) {
	    try {
		UserProfile upFake = userManager.getUserProfile(new DN(dn));
		if (upFake != null) {
		    return upFake;
		}
	    } catch (NamingException ne) {
		throw new DataManagerException("Failed to find object in LDAP directory: " + ne);
	    }
	}

        // An unrecognized scope word leaves base scope. A filter is read only when a scope part
        // exists.
        if (attrsIdx < query.length()) {
            requestedAttributes = query.substring(attrsIdx + 1, scopeIdx);

            if (scopeIdx < query.length()) {
                String scopeString = query.substring(scopeIdx + 1, filterIdx);

                if (scopeString.equalsIgnoreCase("base")) {
                    scope = SCOPE_BASE;
                }

                if (scopeString.equalsIgnoreCase("one")) {
                    scope = SCOPE_ONE_LEVEL;
                }

                if (scopeString.equalsIgnoreCase("sub")) {
                    scope = SCOPE_SUBTREE;
                }

                if (filterIdx < query.length()) {
                    filter = query.substring(filterIdx + 1);
                }
            }
        }

        // clean the cache before using it
        userProfileCache.cleanOldest(userProfileCache.size(),
                userProfileCacheAgeMs);

        // make attempt to hit the cache
        UserProfile subUp = (UserProfile) userProfileCache.get(query);

        // Cache miss: exactly one matching entry must exist. Zero or several results throw.
        if (subUp == null) {
            guard.acquire();

            SearchResult result;
            DN userDn;

            try {
                // check preconditions
                if (context == null) {
                    throw new DataManagerException(
                            "User Database must be opened before doing a getUserRecursive()");
                }

                // search
                SearchControls controls = new SearchControls(scope, 0L,
                        timeLimit, null, true, false);
                NamingEnumeration searchResults = context.search(dn, filter,
                        controls);

                // exactly one result is expected
                if (searchResults.hasMore() == false) {
                    throw new DataManagerException(
                            "No umcSubscriber found in LDAP directory for "
                                    + query + '.');
                }

                result = (SearchResult) searchResults.next();

                if (searchResults.hasMore() == true) {
                    throw new DataManagerException(
                            "Multiple users found in LDAP directory for "
                                    + query + '.');
                }

                // In base scope, the result name is empty because it is the base entry itself, so
                // the DN is just the search base.
                String name = dn;
                if (result.getName().equals("") == false) {
                    name = result.getName() + ',' + dn;
                }
                userDn = new DN(name);

                // test entry object class here in order to avoid deeper problem
                if (result.getAttributes().get("objectClass").contains("umcSubscriber") == false) {
                    // Cache parent DN for future reference so this particular path is not traversed again
                    nonSubscriberDns.add(userDn);
			        return null;
                }
            } catch (NamingException e) {
                throw new DataManagerException(
                        "Failed to find object in LDAP directory: " + e);
            } finally {
                guard.release();
            }

            // lookup failed; create object and move it into the cache
            subUp = createUserProfile(userDn, result);

            // After inserting, the number of entries above userProfileCacheSize is passed to the
            // cache. For example, 130 entries with a limit of 128 gives 2.
            userProfileCache.put(query, subUp);

            // clean the cache of extra elements
            userProfileCache.cleanOldest(userProfileCache.size()
                    - userProfileCacheSize);
        }

        // check if requested attributes where supplied and add attributes
        // to a temorary AttributeMap which is then passed into the
        // user profile sub object to
        // create a new object reflecting provided attributes overriden (if
        // applicable) into the new object
        if (requestedAttributes != null && requestedAttributes.length() > 0) {
            Map attributes = new AttributeMap();

            for (StringTokenizer arrTok = new StringTokenizer(
                    requestedAttributes, ","); arrTok.hasMoreTokens();) {
                String nameValuePair = arrTok.nextToken();
                int index = nameValuePair.indexOf('=');

                if (index > 0) {
                    attributes.put(nameValuePair.substring(0, index).trim(),
                            nameValuePair.substring(index + 1).trim());
                }
            }

            return subUp.addQueryAttributes(attributes);
        }

        // return what was cached or created
        return subUp;
    }

    /**
     * Modify the ACTION in the ServiceProfile attributes that a user is
     * subscribed to
     * 
     * @param action
     *            action field to modify
     * @param userDN
     *            name of the user whose ACTION is to be modified
     * @param serviceName
     *            name of the subscription
     * @throws DataManagerException
     * 
     */
    public void modifyActionInServiceP(String action, DN userDN,
            String serviceName) throws DataManagerException {

        String sspAction;
        String errMsg = null;

        if (log.isActive()) {
            log.println("Setting activation trigger to " + action + " for user= "
					+ userDN + " and service= " + serviceName);
		}

        if ((action != null) && !(action.equals(""))) {
            if (action.equalsIgnoreCase("DEF_ACTION")) {
                sspAction = new String("DEF_ACTION");
            } else if (action.equalsIgnoreCase("ACTIVATE_ON_LOGIN")) {
                sspAction = new String("ACTIVATE_ON_LOGIN");
            } else if (action.equalsIgnoreCase("ACTIVATE_ON_FIRSTHIT")) {
                sspAction = new String("ACTIVATE_ON_FIRSTHIT");
            } else {
                throw new DataManagerException(
                        "Invalid ServiceProfile action parameter.");
            }
        } else {
            throw new DataManagerException("Invalid action parameter.");
        }

        // The missing user or service name is written to the error log only; the exception thrown
        // carries no message.
        if (userDN == null) {
            errMsg = "Failed to modify service profile ACTION for service "
                    + serviceName + "; no user specified.";
            errorLog.println(errMsg);
            throw new DataManagerException();
        }

        if ((serviceName == null) || (serviceName.length() == 0 == true)) {
            errMsg = "Failed to modify service profile ACTION for user "
                    + userDN + "; no subscription name specified.";
            errorLog.println(errMsg);
            throw new DataManagerException();
        }

        Attributes attributes = new BasicAttributes(true);
        attributes.put(new BasicAttribute("sspAction", sspAction));

        guard.acquire();
        try {
            if (context == null) {
                throw new DataManagerException(
                        "Users Database must be opened before doing a modifyActionInUserP()");
            }

            // Targets the SERVICENAME=<name> child entry under the user, the same name
            // addSubscription binds.
            Name serviceProfileDN = (Name)userDN.getName().clone();
            serviceProfileDN.add("SERVICENAME=" + serviceName);

            // modify
            context.modifyAttributes(serviceProfileDN,
                    DirContext.REPLACE_ATTRIBUTE, attributes);

            serviceProfilesWrittenCount++;
        } catch (NamingException e) {
            errMsg = "Failed to modify service profile ACTION for user "
                    + userDN + " and service " + serviceName + ": " + e;

            errorLog.println(errMsg);

            DataManagerException dme = new DataManagerException(errMsg);
            dme.setContainedException(e);
            throw dme;
        } finally {
            guard.release();
        }
    }

    /**
     * Load the subscriptions from the LDAP directory into a map in memory
     * 
     * @return map of user DN to a map of service name to service profile
     * @throws DataManagerException
     */
    public Map loadSubscriptions() throws DataManagerException {
        // allocate top level user DN -> SPName -> User Profile map
        Map userSubscriptions = new HashMap();

        String filter = SERVICE_PROFILE_FILTER;
        SearchResult result;

        guard.acquire();
        try {
            if (context == null) {
                throw new DataManagerException(
                        "Users Database must be opened before doing a loadSubscriptions()");
            }
            // "*" returns all user attributes. The operational attributes modifiersName and
            // creatorsName are not included by "*" in LDAP, so they are named explicitly.
            String[] requestedAttributes = new String[3];

            // Retrieve all attributes + extra attributes
            // modifiersName, and creatorsName
            requestedAttributes[0] = "*";

            // iPlanet Attributes references ServiceProfile creation and
            // modification info
            requestedAttributes[1] = "modifiersName";
            requestedAttributes[2] = "creatorsName";

            SearchControls controls = createSearchControls(SearchControls.SUBTREE_SCOPE);
            controls.setReturningAttributes(requestedAttributes);

            NamingEnumeration results = context.search(baseDN, filter, controls);
            while (results.hasMore()) {
                // create a DN and verify if the n-1 level parent is a User
                result = (SearchResult) results.next();

                DN sspDn = new DN(result.getName() + ',' + baseDN);
                DN userDn = sspDn.getPrefix(sspDn.size() - 1);

                ServiceProfile sp = createServiceProfile(result, userDn
                        .toString());
                // Profiles whose service AccessManager does not know come back null and are left
                // out without any log.
                if (sp != null) {
                    Map usersSspMap = (Map) userSubscriptions.get(userDn);

                    if (usersSspMap == null) {
                        // allocate new map
                        usersSspMap = new HashMap();

                        // store in global map by user dn
                        userSubscriptions.put(userDn, usersSspMap);
                    }

                    // add to map
                    usersSspMap.put(sp.getAttribute("serviceName"), sp);
                }
            }
        } catch (NamingException e) {
            throw new DataManagerException(
                    "error while loading Service Profile: " + e);
        } finally {
            guard.release();
        }

        // return matching SPs to caller
        return userSubscriptions;
    }

    /**
     * Creates a service profile from a search result.
     * 
     * @param userDn
     *            the user DN to which this service profile belongs.
	 * @throws DataManagerException
     */
    public ServiceProfile createServiceProfile(SearchResult sspEntry,
            String userDn) throws DataManagerException {
        ServiceProfile ssp;
        Attributes spAttributes;
        String serviceName;

        // get all sxpUserProfile attributes
        spAttributes = sspEntry.getAttributes();

        Map spAttrMap = new AttributeMap();
        try {
            for (NamingEnumeration namingEnum = spAttributes.getAll(); namingEnum
                    .hasMore();) {

                Attribute a = (Attribute) namingEnum.next();
                String id = a.getID();
                if (integerAttributeNames.contains(id)) {
                    try {
                        Integer val = new Integer((String) a.get());
                        spAttrMap.put(a.getID(), val);
                    } catch (NumberFormatException e) {
                        errorLog
                                .println(id
                                        + " attribute could not be converted to an Integer");
                    }
                } else {
                    int size = a.size();
                    if (size > 1) {
                        String[] vals = new String[size];
                        for (int i = 0; i < size; i++) {
                            vals[i] = (String) a.get(i);
                        }
                        spAttrMap.put(a.getID(), vals);
                    } else
                        spAttrMap.put(a.getID(), a.get());
                }
            }
            // Without a serviceName attribute, the name is cut from the entry's RDN. For example,
            // "serviceName=Gold,uid=bob" gives "Gold". The indexOf match is case-sensitive, and
            // "unknown" is used when nothing is found.
            Attribute serviceNameAttr = spAttributes.get("serviceName");
            if (serviceNameAttr == null) {
                String from = "serviceName";
                String name = sspEntry.getName();
                int begin = name.indexOf(from);
                if (begin >= 0) {
                    begin += from.length() + 1;
                    int end = name.indexOf(",", begin);
                    serviceName = name.substring(begin, end < 0 ? name.length() : end);
                } else
                    serviceName = "unknown";
                errorLog.println("ServiceProfile without serviceName: "
                        + sspEntry.getName());
                spAttrMap.put("serviceName", serviceName);
            } else {
                serviceName = (String) serviceNameAttr.get();
                spAttrMap.put("serviceName", serviceName);
            }
        } catch (NamingException e) {
            throw new DataManagerException(
                    "error while loading sxpUserProfile for " + userDn + ": "
                            + e);
        }

        // create ServiceProfile subscription object and return to caller
        if (AccessManager.getAccessManager()
                .getService(serviceName) == null) {

            ssp = null; // discard sp, continue with next
        } else {
            // Create the serviceProfile object
            try {
                ssp = new ServiceProfile(spAttrMap);
                serviceProfilesReadCount++;
            } catch (SSG_Exception e) {
                ssp = null; // discard sp, continue with next
                errorLog.println("Error generating new ServiceProfile for "
                        + "the service [" + serviceName + "] under the user ["
                        + userDn + "] :" + e);
            }
        }
        return ssp;
    }

    /**
     * Finds an entry at baseDn using scope and filter criteria. Checking for
     * uniquity.
     * 
     * @param baseDn -
     *            search base Dn
     * @param scope -
     *            search scope (BASE, ONE, SUB)
     * @param filter -
     *            search filter
     * @return the record that was found, or null
     * @throws DataManagerException
     */
    private final SearchResult findUniqueEntry(String baseDn, int scope,
            String filter) throws DataManagerException {
        SearchResult result = null;
        NamingEnumeration enm = null;
        
        guard.acquire();

        try {
            if (context == null) {
                throw new DataManagerException(
                        "User Database must be opened first.");
            }

            // Search for the object
            int count = 0;

            enm = context.search(baseDn, filter,
                                        createSearchControls(scope));

            // If found, get it. Verify that there is only one response.
            while (enm.hasMore()) {
                result = (SearchResult) enm.next();
                count++;
            }

            if (count > 1) {
                String errMsg = "Object is not unique in LDAP directory.";
                errorLog.println(errMsg);
                throw new DataManagerException(errMsg);
            }

            if (count == 0) {
                // This isn't an error... The object just isn't in LDAP
                if (log.isActive()) {
                    log.println("Object not found in LDAP directory. Base dn: "
                            + baseDn + ", search filter: " + filter);
                }

                return null;
            }
        } catch (NamingException e) {
            DataManagerException dme = new DataManagerException(
                    "Failed to find object in LDAP directory: " + e);
            dme.setContainedException(e);
            throw dme;
        } finally {
            guard.release();
        }

        return result;
    }

    /**
     * Create a user profile object from a DN and a searchResult
     * 
     * @param userDN
     * @param userResult
     * @return the user profile
     * @throws DataManagerException
     */
    private final UserProfile createUserProfile(DN userDN,
            SearchResult userResult) throws DataManagerException {
        // Return the profile if the user manager already holds it
        UserProfile ret = userManager.getUserProfile(userDN);
        if (ret != null) {
            return ret;
        }

        Map schedules = new HashMap();

        // create new map for passing to user profile
        Map spAttrMap = getAttributesFromUserProfile(userResult.getAttributes());

        // create new user profile by parsing search result for user profile
        Hashtable profiles = loadUserSubscriptions(userDN.toString());

        // A failure to load schedules is logged and the profile is built with no schedules. A
        // failure to load subscriptions, by contrast, aborts the whole build.
        if (loadSubscriberSchedulesEnabled) {
            // create new user profile schedules
            try {
                schedules = loadSubscriberSchedules(userDN.toString());
            } catch (DataManagerException dme) {
                // Ignore the DataManagerException when schedules aren't loaded.
                errorLog.println("Failed to load subscriber schedules due to ["
                        + dme + "] while creating UserProfile for ["
                        + userDN.toString()
                        + "]. Subscriber schedules under this user will be ignored.");
            }
        }

        // Check if this user belongs to a retailer with an implicit service
        DN retailer = userDN.getRetailerPrefix();
        // The implicit service comes from the retailer that is the user DN's retailer prefix. It
        // is added only when AccessManager knows the service, as a SUBSCRIBED profile with
        // DEF_ACTION and no provisioning data.
        String implicitSpName = (String) ispServiceNamesByRetailer
                .get(retailer);

        if (implicitSpName != null
                && AccessManager.getAccessManager()
                        .getService(implicitSpName) != null) {
            // Add the implicit subscription with no provisioning information
            ServiceProfile implicitSp = null;

            try {
                Map attrMap = new AttributeMap();
                attrMap.put("sspState", "SUBSCRIBED");
                attrMap.put("sspAction", "DEF_ACTION");
                attrMap.put("serviceName", implicitSpName);
                implicitSp = new ServiceProfile(attrMap);
            } catch (SSG_Exception ex) {
                // ignored
            }
            profiles.put(implicitSpName, implicitSp);
        }

        // obtain parent user profile by recursing (fast due to caching)
        DN parentDN = userDN.getPrefix(userDN.size() - 1);

        // Recursion ends at a parent listed in nonSubscriberDns or at one that is not a
        // umcSubscriber, where getUserRecursive returns null. Parents are served from the user
        // manager or userProfileCache when possible.
        UserProfile parentSub = isInGroupCache(parentDN) ? null
                : getUserRecursive(parentDN.toString());

        // construct profile and add it into the parent information
        UserProfile currentProfile = new UserProfile(userDN, spAttrMap,
                profiles, schedules, implicitSpName, parentSub);
        ret = currentProfile;

        if (log.isActive()) {
            log.println("Created UserProfile from LDAP entry " + userDN);
        }

        usersReadCount++;

        return ret;
    }

    /**
     * Walks getAll and getIDs side by side and takes each key from the ID enumeration. The ID
     * enumeration is advanced exactly once per attribute, even when integer parsing fails, so the
     * two stay in step. Integer-listed attributes use their first value and multi-valued ones
     * become String[].
     */
    public Map getAttributesFromUserProfile(Attributes userAttrs)
            throws DataManagerException {
        Map spAttrMap = new AttributeMap();

        if (userAttrs == null)
            return spAttrMap;

        NamingEnumeration ne = userAttrs.getAll();
        NamingEnumeration attrIds = userAttrs.getIDs();
        Attribute a;
        Integer val;
        int size;
        String id;
        String[] vals;

        try {
            for (; ne.hasMore();) {
                a = (Attribute) ne.next();
                id = a.getID();
                if (integerAttributeNames.contains(id)) {
                    try {
                        val = new Integer((String) a.get());
                        spAttrMap.put(attrIds.next(), val);
                    } catch (NumberFormatException e) {
                        attrIds.next();
                        errorLog
                                .println(id
                                        + " attribute could not be converted to an Integer");
                    }
                } else {
                    size = a.size();
                    if (size > 1) {
                        vals = new String[size];
                        for (int i = 0; i < size; i++) {
                            vals[i] = (String) a.get(i);
                        }
                        spAttrMap.put(attrIds.next(), vals);
                    } else {
                        spAttrMap.put(attrIds.next(), a.get());
                    }
                }
            }
        } catch (NamingException e) {
            throw new DataManagerException(
                    "Error while accessing an attribute during User Profile creation: "
                            + e);
        }
        return spAttrMap;
    }

    /**
     * Return the directory context
     * @return the directory context
     */
    public Context getDirectoryAccess() {
        return context;
    }

    /**
     * Start a listener on ServiceProfile subscriptions.
     */
    public void startServiceProfileLdapListener() {
        // Don't start listener if eventing is disabled
        if (Boolean.FALSE.toString().equalsIgnoreCase(enableEventing)
                || context == null) {
            return;
        }

        String filter = SERVICE_PROFILE_FILTER;
        SearchControls controls = createSearchControls(SearchControls.SUBTREE_SCOPE);
        String[] requestedAttributes = new String[3];

        // Load all attributes + extra attributes
        // modifiersName, and creatorsName
        requestedAttributes[0] = "*";

        // iPlanet Attributes references ServiceProfile modification info
        requestedAttributes[1] = "modifiersName";
        requestedAttributes[2] = "creatorsName";
        controls.setReturningAttributes(requestedAttributes);

        guard.acquire();
        try {
            // lookup("") returns the context root as an EventDirContext, which is needed to
            // register naming listeners.
            EventDirContext eventContext = (EventDirContext) context.lookup("");
            // replace a previously registered listener
            if (serviceProfileListener != null) {
                eventContext.removeNamingListener(serviceProfileListener);
            }
            serviceProfileListener = new ServiceProfileLdapListener(baseDN);
            // Watches the whole subtree under baseDN for service profile entries, with the same
            // returned attributes as loadSubscriptions.
            eventContext.addNamingListener(baseDN, filter, controls,
                    serviceProfileListener);
        } catch (NamingException e) {
            errorLog.println("Failed to start Service Profile Ldap Listener"
                    + e);
        } finally {
            guard.release();
        }
    }

    /**
     * Start a listener on Retailers.
     */
    public void startRetailerLdapListener() {
        // Don't start listener if eventing is disabled
        if (Boolean.FALSE.toString().equalsIgnoreCase(enableEventing)
                || context == null) {
            return;
        }

        String filter = "(objectClass=umcRetailer)";
        SearchControls controls = createSearchControls(SearchControls.SUBTREE_SCOPE);

        guard.acquire();
        try {
            EventDirContext eventContext = (EventDirContext) context.lookup("");
            // replace a previously registered listener
            if (retailerListener != null) {
                eventContext.removeNamingListener(retailerListener);
            }
            // The retailer listener is given this manager along with the base DN.
            retailerListener = new RetailerLdapListener(this, baseDN);
            eventContext.addNamingListener(baseDN, filter, controls,
                    retailerListener);
        } catch (NamingException e) {
            errorLog.println("Failed to start Retailer Ldap Listener" + e);
        } finally {
            guard.release();
        }
    }

    /**
     * Start a listener on subscription user data.
     */
    public void startUserLdapListener() {
        // Don't start listener if eventing is disabled
        if (Boolean.FALSE.toString().equalsIgnoreCase(enableEventing)
                || context == null) {
            return;
        }

        String filter = "(objectClass=umcSubscriber)";
        SearchControls controls = createSearchControls(SearchControls.SUBTREE_SCOPE);

        guard.acquire();
        try {
            EventDirContext eventContext = (EventDirContext) context.lookup("");
            // replace a previously registered listener
            if (userListener != null) {
                eventContext.removeNamingListener(userListener);
            }
            // The user listener receives the shared guard along with the base DN.
            userListener = new UserLdapListener(baseDN, guard);
            eventContext.addNamingListener(baseDN, filter, controls,
                    userListener);
        } catch (NamingException e) {
            errorLog.println("Failed to start User Ldap Listener" + e);
        } finally {
            guard.release();
        }
    }

    /**
     * Start a listener on Subscriber Schedule data.
     */
    public void startSubscriberScheduleLdapListener() {
        // Don't start listener if eventing is disabled
        if (Boolean.FALSE.toString().equalsIgnoreCase(enableEventing)
                || context == null) {
            return;
        }

        SearchControls controls = createSearchControls(SearchControls.SUBTREE_SCOPE);

        guard.acquire();
        try {
            EventDirContext eventContext = (EventDirContext) context.lookup("");
            // replace a previously registered listener
            if (subscriberScheduleListener != null) {
                eventContext.removeNamingListener(subscriberScheduleListener);
            }
            subscriberScheduleListener = new SubscriberScheduleLdapListener(
                    baseDN, guard);
            // Schedules are watched from baseDN, and the field records that base.
            subscriberScheduleBaseDn = baseDN;
            eventContext.addNamingListener(subscriberScheduleBaseDn,
                    SERVICE_SCHEDULE_FILTER, controls,
                    subscriberScheduleListener);
        } catch (NamingException e) {
            errorLog
                    .println("Failed to start Subscriber Schedule Ldap Listener"
                            + e);
        } finally {
            guard.release();
        }
    }

    /**
     * Load all the subscriptions of a given user dn from the LDAP directory
     * 
     * @param userDN
     * @return the subscriptions by service name
     * @throws DataManagerException
     */
    private final Hashtable loadUserSubscriptions(String userDN)
            throws DataManagerException {
        String filter = null;
        SearchResult result;

        Hashtable userSubscriptions = new Hashtable();

        // Default search filter
        if (subscriptionFilterType == OBJECT_CLASS_FILTER)
        // filter on the spUserProfile objectClass
        {
            filter = SERVICE_PROFILE_FILTER;
        } else
        // filter on the subscriberRef attribute
        {
            // For uid=bob,o=umc the filter is
            // (&(subscriberRef=uid=bob,o=umc)(objectClass=sspServiceProfile)). The user DN is
            // escaped for the filter.
            filter = SUBSCRIBER_REF_FILTER_PREFIX + FilterEscaper.escape(userDN) + ")"
                    + SERVICE_PROFILE_FILTER + ")";
        }

        guard.acquire();
        try {
            if (context == null) {
                throw new DataManagerException(
                        "Users Database must be opened before doing a loadSubscriptions()");
            }

            String[] requestedAttributes = new String[3];
            SearchControls controls;
            NamingEnumeration enm;
            ServiceProfile sxp;

            // Retrieve all attributes + extra attributes
            // modifiersName, and creatorsName
            requestedAttributes[0] = "*";

            // iPlanet Attributes references ServiceProfile creation and
            // modification info
            requestedAttributes[1] = "modifiersName";
            requestedAttributes[2] = "creatorsName";

            // We're only looking for levels directly within the user
            // hierarchy.
            controls = createSearchControls(SearchControls.ONELEVEL_SCOPE);
            controls.setReturningAttributes(requestedAttributes);

            enm = context.search(userDN, filter, controls);
            while (enm.hasMore()) {
                // Add the Service Profile to the list
                result = (SearchResult) enm.next();
                if ((sxp = createServiceProfile(result, userDN)) != null) {
                    userSubscriptions.put(sxp.getAttribute("serviceName"), sxp);
                }
            }
        } catch (NamingException e) {
            throw new DataManagerException(
                    "error while loading sxpUserProfile for " + userDN + ": "
                            + e);
        } finally {
            guard.release();
        }

        // print info
        if (log.isActive()) {
            StringBuffer strBuf = new StringBuffer();

            strBuf.append("Loaded subscriptions for user " + userDN + ':');
            for (Iterator i = userSubscriptions.keySet().iterator(); i
                    .hasNext();) {
                strBuf.append(" " + i.next());
            }
            log.println(strBuf.toString());
        }

        return userSubscriptions;
    }

    /**
     * Load all the subscriptions schedules of a given user dn from the LDAP
     * directory
     * 
     * @param userDN
     * @return the subscriber schedules by name
     * @throws DataManagerException
     */
    private final Map loadSubscriberSchedules(String userDN)
            throws DataManagerException {
        Map userSubscriberSchedules = new HashMap();
        String filter = null;

        // Search filter
        if (subscriptionFilterType == OBJECT_CLASS_FILTER)
        // filter on the serviceSchedule objectClass
        {
            filter = SERVICE_SCHEDULE_FILTER;
        } else
        // filter on the subscriberRef attribute
        {
            filter = SUBSCRIBER_REF_FILTER_PREFIX + FilterEscaper.escape(userDN) + ")"
                    + SERVICE_SCHEDULE_FILTER + ")";
        }

        guard.acquire();
        try {
            if (context == null) {
                throw new DataManagerException(
                        "Users Database must be opened before doing a loadSubscriberSchedules()");
            }

            NamingEnumeration enm;
            UserProfileData subscriberSchedule;

            SearchControls controls = createSearchControls(SearchControls.ONELEVEL_SCOPE);
            enm = context.search(userDN, filter, controls);
            while (enm.hasMore()) {
                SearchResult result = (SearchResult) enm.next();

                // Add the subscriber schedule UserProfileData to the hashmap
                subscriberSchedule = createSubscriberSchedule(result, userDN);
                if (subscriberSchedule != null) {
                    userSubscriberSchedules.put(subscriberSchedule.getName(),
                            subscriberSchedule);
                }
            }
        } catch (NamingException e) {
            throw new DataManagerException(
                    "error while loading subscriber schedule for " + userDN
                            + ": " + e);
        } finally {
            guard.release();
        }

        // print info
        if (log.isActive()) {
            StringBuffer strBuf = new StringBuffer();

            strBuf.append("Loaded subscriber schedules for user " + userDN
                    + ':');
            for (Iterator i = userSubscriberSchedules.keySet().iterator(); i
                    .hasNext();) {
                strBuf.append(" " + (String) i.next());
            }
            log.println(strBuf.toString());
        }

        return userSubscriberSchedules;
    }

    /**
     * Creates a UserProfileData object from a search result.
     * 
     * @param searchResult
     *            the search result with subscriber schedule information
     * @param userDN
     *            the user DN to which this subscription schedule belongs to.
     */
    public UserProfileData createSubscriberSchedule(SearchResult searchResult,
            String userDN) {
        Attributes attributes;
        String name = null;

        // get all subscriber schedule attributes
        attributes = searchResult.getAttributes();
        try {
            // get schedule name and description
            name = (String) attributes.get("scheduleName").get();
            Attribute descAttr = attributes.get("Description");
            String description = descAttr == null ? null : (String) descAttr.get();
            List delayedEvents;

            // get and validate scheduled events
            delayedEvents = new ArrayList();
            Attribute scheduledEvents = attributes.get("scheduledEvent");
            if (scheduledEvents == null) {
                if (log.isActive()) {
                    log
                            .println("The following subscriber schedule was not created: "
                                    + name + ". The schedule has no entries.");
                }

                return null;
            }

            for (int i = 0; i < scheduledEvents.size(); i++) {
                String stringTimePolicy = (String) scheduledEvents.get(i);

                try {
                    // The object is built only to validate the string; the raw string is what gets
                    // stored.
                    new BaseTimePolicy(stringTimePolicy);
                } catch (IllegalArgumentException e) {
                    errorLog
                            .println("Error while creating subscriber schedule "
                                    + name + " due to " + e);

                    return null;
                }

                delayedEvents.add(stringTimePolicy);
            }

            // The result name is relative to the user DN that was searched, so that DN is
            // appended.
            String dnString = searchResult.getName() + ',' + userDN;
            DN scheduleDN = new DN(dnString);
            // create and return the subscriber schedule
            return new UserProfileData(name, description, delayedEvents, scheduleDN);
        } catch (NamingException e) {
            errorLog.println("Error while creating subscriber schedule " + name
                    + " due to " + e);

            return null;
        }

    }

    /**
     * Check if registered logins have authentication plugin compatible with
     * retailer for which they were entered.
     */
    void reconcileAuthProfiles() {
        String filter = "(objectClass="
                + "cachedAuthenticationProfile" + ")";

        guard.acquire();
        try {
            if (context != null) {
                NamingEnumeration enm;
                SearchResult authEntry;
                SearchControls searchControls = createSearchControls(SearchControls.SUBTREE_SCOPE);
    
                String domainName;
                String domainNameDN;
                Attributes attributes;
    
                enm = context.search(userProfileCacheBaseDn, filter, searchControls);
                while (enm.hasMore()) {
                    authEntry = (SearchResult) enm.next();
                    attributes = authEntry.getAttributes();
                    domainNameDN = authEntry.getName() + ',' + userProfileCacheBaseDn;
    
                    // get domain name
                    Attribute domainNameAttrib = attributes.get("domainName");
                    domainName = null;
                    if (domainNameAttrib != null) {
                        domainName = (String) domainNameAttrib.get();
                    }
    
                    if (domainName == null) {
                        continue;
                    }
    
                    Attribute userNameAttrib = attributes.get("userName");
                    String userName = null;
                    if (userNameAttrib != null) {
                        userName = (String) userNameAttrib.get();
                    }
    
                    if (userName == null) { 
                        try {
                            // Remove corrupted entry
                            log.println("Auth cache with no userId. Will delete the entry: " + domainNameDN);
                            context.unbind(domainNameDN);
                        } catch (NamingException ex2) {
                            errorLog.println("Auth cache with no userId. Failed to delete the entry: " + domainNameDN);
                        }
                        continue;
                    }
    
                    String fullName = userName + '@' + domainName;
    
                    try {
                        userNameAttrib.clear();
                        userNameAttrib.add(fullName);
                        // Both changes go in one modifyAttributes call, so the removal of
                        // domainName and the new userName are applied together.
                        ModificationItem mod1 = new ModificationItem(
                                DirContext.REMOVE_ATTRIBUTE, domainNameAttrib);
                        ModificationItem mod2 = new ModificationItem(
                                DirContext.REPLACE_ATTRIBUTE, userNameAttrib);
                        ModificationItem[] mods = new ModificationItem[2];
                        mods[0] = mod1;
                        mods[1] = mod2;
    
                        context.modifyAttributes(domainNameDN, mods);
                    } catch (NamingException ex) {
                        try {
                            // Remove entry
                            log.println("Auth cache for user [" + userName + "] and domain name [ " + domainName + "] is not updated. Will delete the entry: " + domainNameDN);
                            context.unbind(domainNameDN);
                        } catch (NamingException ex2) {
                            errorLog.println("Auth cache for user [" + userName + "] and domain name [ " + domainName + "] is not updated and failed to delete the entry: " + domainNameDN);
                        }
                    }
                }
            } else {
                log.println("LDAP Connection must be opened before trying to check auth profile compatibility.");
            }
        } catch (NamingException e) {
            log
                    .println("Failed to update registered equipment in ldap: "
                            + e);
        } finally {
            guard.release();
        }
    }

    /**
     * Returns false only when the unauthenticated-user DN cannot be parsed. A failure to build the
     * retailer map is logged and startup continues with whatever the maps hold.
     */
    public synchronized boolean init(Properties properties) {
        String unauthDn= null;
        
        try {
        	unauthDn= properties.getProperty("Router.unauthUserDn");
            UserProfile.init(new DN(unauthDn));
        } catch (NamingException ne) {
            errorLog
                    .println("Failed to convert the specified distinguished name ["
                            + unauthDn
                            + "] into a Name object"
                            + ne);
            ne.printStackTrace();
			return false;
        }

        try {
            createDomainNameMapping(properties);
        } catch (DataManagerException e) {
            errorLog
                    .println("Failed to Create a mapping for domain name: " + e);
        }

        try {
            userProfileCacheSize = Integer.parseInt(properties.getProperty(
                    "UserDataSource.cache_size", "" + DEFAULT_CACHE_SIZE));
        } catch (NumberFormatException e) {
            // default size
            userProfileCacheSize = DEFAULT_CACHE_SIZE;
        }

        try {
            // cache_age is given in seconds; for example, "300" gives 300,000 ms. Both settings
            // fall back to their defaults when the text does not parse.
            userProfileCacheAgeMs = 1000 * Long.parseLong(properties
                    .getProperty("UserDataSource.cache_age", ""
                            + DEFAULT_CACHE_AGE_MS / 1000));
        } catch (NumberFormatException e) {
            // default age is a minute
            userProfileCacheAgeMs = DEFAULT_CACHE_AGE_MS;
        }

		// Null settings
		settings = null;

        return true;
    }

    /**
     * Registers the four listeners in a fixed order. Each one returns early when eventing is off
     * or the directory is not connected.
     */
    public void startListeners() {
        // Start Ldap listeners
        startServiceProfileLdapListener();
        startRetailerLdapListener();
        startUserLdapListener();
        startSubscriberScheduleLdapListener();
    }

    /**
     * Reads every setting and checks the collected values before applying anything. It throws
     * ConfigurationException for a non-numeric port or timeout, or when the base directory cannot
     * be set. The setters then run in order and end with the cache, session, filter and schedule
     * settings.
     */
    private final void applyConfiguration(Properties p)
            throws ConfigurationException {
        // declarations
        String serverList;
        String serverPort;
        String authDN;
        String credential;
        String baseList;
        String connectionString;
        String persistentSessionDir;
        String separator;
        String enableEventing;
        String connectionManagerId;
        String pollingInterval;
        String delegateFactory;
        String poolSize;
        String dispatcherPoolSize;
        String doFakeDelete;
        String showFakeDeleteEntries;
        String security;
        String enableBackList;
        String localServerPort;
        String timeout;
        String groupCacheClearInterval;
        String eventbaseDN;
        String signatureDN;
        String filterType;
        String loadSubscriberSchedules;
        String loadSubtree;
        long groupCacheClearIntervalHs;
        StringTokenizer serverTokenizer;
        Vector values = new Vector();
        Vector descriptions = new Vector();
        int port;
        int localPort;
        int timeoutMS;
        // Local value that shadows the field. It starts as OBJECT_CLASS_FILTER and reaches the
        // field only through setSubscriptionFilter.
        int subscriptionFilterType = OBJECT_CLASS_FILTER;

        // add verification parameters into verification vectors
        values.addElement(p.getProperty("Router.unauthUserDn"));
        descriptions.addElement("Unauthenticated user DN");
        serverList = p
                .getProperty(
                        "UserDataSource.repository.ldap.server.address",
                        Main.getDefaultLdapServers());
        values.addElement(serverList);
        descriptions.addElement("User repository address");
        serverPort = p
                .getProperty("UserDataSource.repository.ldap.server.port");
        values.addElement(serverPort);
        descriptions.addElement("User repository port number");
        authDN = p.getProperty("UserDataSource.repository.ldap.server.authDN",
                Main.getDefaultLdapBindDN());
        values.addElement(authDN);
        descriptions.addElement("User repository authentication DN");
        baseList = p
                .getProperty("UserDataSource.repository.ldap.server.base.dir");
        values.addElement(baseList);
        descriptions.addElement("User repository search base");
        connectionString = p
                .getProperty("UserDataSource.repository.ldap.server.cache.dir");
        values.addElement(connectionString);
        descriptions.addElement("SSP Cache repository search base");
        persistentSessionDir = p
                .getProperty("UserDataSource.repository.ldap.server.persistent.session");
        values.addElement(persistentSessionDir);
        descriptions.addElement("SSP Persistent session search base");
        separator = p.getProperty(
                "Conf.directory.subscriptionname.separator", "%");
        values.addElement(separator);
        descriptions.addElement("Multiple Subscription delimiter");
        credential = p.getProperty(
                "UserDataSource.repository.ldap.server.password",
                Main.getDefaultLdapCredential());
        values.addElement(credential);
        descriptions.addElement("User repository password");
        enableEventing = p
                .getProperty("UserDataSource.repository.ldap.server.des.enable_eventing");
        values.addElement(enableEventing);
        descriptions.addElement("Des enable eventing");
        pollingInterval = p
                .getProperty("UserDataSource.repository.ldap.server.des.pollinginterval");
        values.addElement(pollingInterval);
        descriptions.addElement("Des polling interval");
        connectionManagerId = p
                .getProperty("UserDataSource.repository.ldap.server.des.connection_manager_id");
        values.addElement(connectionManagerId);
        descriptions.addElement("Des Manager Id");
        delegateFactory = p
                .getProperty("DataSource.repository.ldap.server.des.delegate_factory_initial");
        values.addElement(delegateFactory);
        descriptions.addElement("Des initial factory");
        poolSize = p
                .getProperty("DataSource.repository.ldap.server.des.connection_pool_size");
        values.addElement(poolSize);
        descriptions.addElement("Des pool size");

        dispatcherPoolSize = p
                .getProperty("DataSource.repository.ldap.server.des.dispatcher_pool_size");
        values.addElement(dispatcherPoolSize);
        descriptions.addElement("Des dispatcher pool size");

        doFakeDelete = p
                .getProperty("DataSource.repository.ldap.server.des.fake_delete");
        values.addElement(doFakeDelete);
        descriptions.addElement("Des fake delete");

        showFakeDeleteEntries = p
                .getProperty("DataSource.repository.ldap.server.des.show_fake_delete");
        values.addElement(showFakeDeleteEntries);
        descriptions.addElement("Des show fake delete");

        timeout = p.getProperty("DataSource.repository.ldap.server.timeout");
        values.addElement(timeout);
        descriptions.addElement("LDAP/IO operations timeout [ms]");

		groupCacheClearInterval = p
				.getProperty("UserDataSource.repository.ldap.server.GroupCacheClearInterval");
        values.addElement(groupCacheClearInterval);
        descriptions.addElement("Group cache clear interval [hs]");

        eventbaseDN = p
                .getProperty("UserDataSource.repository.ldap.server.des.event_baseDN", 
                p.getProperty("Directory.baseDN"));
        values.addElement(eventbaseDN);
        descriptions.addElement("Eventing timestamp renew BaseDN");

        signatureDN = p
                .getProperty("UserDataSource.repository.ldap.server.des.signatureDN",
                p.getProperty("Directory.baseDN"));
        values.addElement(signatureDN);
        descriptions.addElement("DN of Directory Signature Object");

        filterType = p.getProperty("UserDataSource.repository.ldap.server.loadSubscriptionFilter", "objectClassFilter");
        values.addElement(filterType);
        descriptions.addElement("Filter type to use when loading subscriptions");

        loadSubscriberSchedules = p.getProperty("UserDataSource.repository.ldap.server.load_subscriber_schedules", "true");
        values.addElement(loadSubscriberSchedules);
        descriptions.addElement("Flag indicating if subscriber schedules will be loaded");

        loadSubtree = p.getProperty("UserDataSource.repository.ldap.server.PersistentSessionsSubtree.enable", "false");
        values.addElement(loadSubtree);
        descriptions.addElement("Flag indicating if persistent sessions subtree will be loaded");

        // Validation runs over the collected values before any setter below is called.
        ComponentFactory.validateParameters("UserDataManager", values,descriptions);

        // the following values don't verify
        security = p
                .getProperty("UserDataSource.repository.ldap.server.security.protocol");
        enableBackList = p
                .getProperty("UserDataSource.repository.ldap.server.des.enable_blacklist");

        // get group cache clear interval hours
        try {
            // A missing or non-numeric interval falls back to 24 hours; Long.parseLong(null) also
            // throws NumberFormatException and takes the same path.
            groupCacheClearIntervalHs = Long.parseLong(groupCacheClearInterval);
        } catch (NumberFormatException e) {
            groupCacheClearIntervalHs = 24;
        }

        // verify Ports
        if (serverList != null) {
            // the following needs to account for multiple values
            serverTokenizer = new StringTokenizer(serverList, " ");

            // Only the first server in the space-separated list is checked for a ":port" suffix.
            // For example, "ldap1:1389 ldap2" gives local port 1389, while "ldap1" reuses the
            // configured port.
            localServerPort = serverTokenizer.nextToken();
            if (localServerPort.indexOf(':') > 0) {
                localServerPort = localServerPort.substring(localServerPort
                        .indexOf(':') + 1);
            } else {
                localServerPort = null;
            }
        } else {
            localServerPort = null;
        }

        try {
            port = Integer.parseInt(serverPort);

            if (localServerPort != null) {
                localPort = Integer.parseInt(localServerPort);
            } else {
                localPort = port;
            }

            // A bad timeout is caught by the same handler as the port, so its error message also
            // names the port property.
            timeoutMS = Integer.parseInt(timeout);
        } catch (NumberFormatException e) {
            throw new ConfigurationException(
                    "Invalid value[UserDataSource.repository.ldap.server.port]"
                            + e.getMessage());
        }

		if ("subscriberRefFilter".equalsIgnoreCase(filterType)) {
            subscriptionFilterType = UserLDAPDataManager.SUBSCRIBER_REF_FILTER;
        } else if (!"objectClassFilter".equalsIgnoreCase(filterType)) {
            // Keep default OBJECT_CLASS_FILTER
            errorLog
                    .println("Wrong configuration for filter type to be used when loading subscription. Provided value: '"
                            + filterType
                            + "'. Will use '"
                            + "objectClassFilter" + "' instead.");
        }
        // if we get here we can apply values
        setServerList(serverList);
        setPorts(port, localPort);
        setTimeLimit(timeoutMS);
        setOptions(enableEventing, pollingInterval, connectionManagerId,
                delegateFactory, poolSize, dispatcherPoolSize, doFakeDelete,
                showFakeDeleteEntries, eventbaseDN, signatureDN, enableBackList); 
 
        setSecurityProtocol(security);
        setCredentials(authDN, credential);

        try {
            buildEnvironment(baseList);
        } catch (Exception e) {
            throw new ConfigurationException(
                    "Unable to set base DN for UserLDAPDataManager due to " + e,
                    e);
        }

        setUserProfileCacheBaseDn(connectionString);
        setPersistentSessionBaseDn(persistentSessionDir);
        setGroupCacheClearInterval(groupCacheClearIntervalHs);
        setSubscriptionFilter(subscriptionFilterType);
        // Boolean parsing yields true only for "true" in any case; any other text, such as "yes",
        // gives false.
        loadSubscriberSchedulesEnabled = new Boolean(loadSubscriberSchedules).booleanValue();
        persistentSessionsSubtreeEnabled = new Boolean(loadSubtree).booleanValue();

        // Set multi-subscription delimiter
        UserSession.setMultipleSubscriptionDelimiter(separator);

    }

    /**
     * The configuration is applied before config is stored, and the component is then published in
     * the link table under UserDataSource.component.
     */
    public void init(Properties p, Map links) throws ConfigurationException {
        applyConfiguration(p);
        config = p;

        // add component to link table
        links.put("UserDataSource.component", this);
    }

    /**
     * Applies the new settings, then compares them with the previous config to decide what to
     * restart. A restart reconnects through activate. Otherwise only the listener types that
     * changed are registered again, and the retailer map is rebuilt when the authentication plugin
     * list changed.
     */
    public void reconfigure(Properties p, Map links)
            throws ConfigurationException {
        applyConfiguration(p);

        // declarations
        Set listenerTypes = new HashSet();
        boolean restart;
        boolean pluginChanged;

        // verify parameters
        restart = configChanged(p, "UserDataSource.", listenerTypes);
        pluginChanged = pluginsChanged(p);
        config = p;

        if (restart) {
            if (isActive()) {
                activate(links);
            } else if (settings != null) {
                // on boot the LdapListenerThread may stay alive
                settings.requestStop();
                activate(links);
            }
        } else {
            for (Iterator i = listenerTypes.iterator(); i.hasNext();) {
                // The codes are the ones applySettings adds: 0 is retailer, 1 is service profile,
                // 2 is subscriber schedule, and 3 is user.
                switch (((Integer) i.next()).intValue()) {
                case 0:
                    startRetailerLdapListener();
                    break;

                case 1:
                    startServiceProfileLdapListener();
                    break;

                case 2:
                    startSubscriberScheduleLdapListener();
                    break;

                case 3:
                    startUserLdapListener();
                    break;
                }
            }
            if (pluginChanged) {
                // The domain map is rebuilt with the new properties. Failures are logged and
                // leave the map as createDomainNameMapping left it.
                try {
                    createDomainNameMapping(config);
                } catch (DataManagerException ex) {
                    errorLog
                            .println("Failed to Create a mapping for domain name: " + ex);
                }
            }
        }
    }
    
    /**
     * After the base class's removals, these keys are also dropped from both property sets.
     */
    protected void removeBaseDirSetting(Properties curConfig, Properties newConfig) {
        super.removeBaseDirSetting(curConfig, newConfig);
        String setting = "repository.ldap.server.cache.dir";
        curConfig.remove(setting);
        newConfig.remove(setting);

        setting = "repository.ldap.server.persistent.session";
        curConfig.remove(setting);
        newConfig.remove(setting);
        
        setting = "repository.ldap.server.GroupCacheClearInterval";
        curConfig.remove(setting);
        newConfig.remove(setting);        
        
        setting = "repository.ldap.server.loadSubscriptionFilter";
        curConfig.remove(setting);
        newConfig.remove(setting);

        setting = "repository.ldap.server.load_subscriber_schedules";
        curConfig.remove(setting);
        newConfig.remove(setting);

    }
    
    /**
     * A change of base directory adds the codes for all four listeners, because each of them is
     * registered under baseDN.
     */
    protected void applySettings(Properties p, Set listenerTypes) {
        String param = "UserDataSource.repository.ldap.server.base.dir";
        boolean res = isValueChanged(param, p);
        if (res) {
            // restart all listeners: service profile, retailer, user, subscriber schedule
            listenerTypes.add(new Integer(1));
            listenerTypes.add(new Integer(0));
            listenerTypes.add(new Integer(3));
            listenerTypes.add(new Integer(2));
        }
    }
    
    /**
     * True when the Retailer.auth.plugins value differs from the stored config. With no old value,
     * only a non-empty new value counts as a change; with an old value, a missing new value also
     * counts as a change.
     */
    private final synchronized boolean pluginsChanged(Properties p) {
        String existingPlugin = (String) config.get("Retailer.auth.plugins");
        String newPlugin = (String) p.get("Retailer.auth.plugins");

        if (existingPlugin == null) {
            boolean rtn = false;

            if (newPlugin != null && newPlugin.length() > 0)
                rtn = true;

            return rtn;
        } else {
            return !existingPlugin.equals(newPlugin);
        }
    }

    /**
     * Each call creates a new connection thread. A direct connect that succeeds returns at once;
     * if it fails, the thread is started so it can keep connecting in the background.
     */
    public void activate(Map links) {
        settings = new LdapListenerThread(this, config,
                "UserLDAPDataManagerConnectionThread");
        try {
            settings.connect();
            return;
        } catch (DataManagerException ex) {
            if (log.isActive()) {
                log
                        .println("Failed to connect to directory; starting background connection thread");
            }
            settings.start();
        }
    }

    /**
     * Connected means the shared context is non-null. shutdown clears it, so this turns false
     * after shutdown.
     */
    public boolean isActive() {
        boolean rtn = false;

        if (context != null) {
            rtn = true;
        }

        return rtn;
    }

    /**
     * Stops the connection thread first, then closes the context. A close failure is ignored, and
     * context is set to null regardless, so isActive reports false afterwards.
     */
    public void shutdown(Map links) {
        // Shutdown LdapListener thread
        if(settings != null) {
            settings.requestStop();
        }

        // if we have an open connection, close it
        if (isActive()) {
            try {
                context.close();
            } catch (NamingException ex) {
                // reset the context before returning
            }
            context = null;
        }
    }
    
    public String getName() {
        return "User Data Manager";
    }

    public boolean loadFromPersistentSessionsSubtree() {
        return persistentSessionsSubtreeEnabled;
    }

    // -------------------- private methods go under here ----------------------

    private final void initialize() {
        retailersByDomain = new AttributeMap();
        retailersByDn = new HashMap();
        ispServiceNamesByRetailer = new Hashtable();
        usersReadCount = 0;
        usersWrittenCount = 0;
        serviceProfilesReadCount = 0;
        serviceProfilesWrittenCount = 0;
        userProfileCacheBaseDn = "";
        persistentSessionBaseDn = "";
        userManager = UserManager.getInstance();
        // nonSubscriberDns is written by getUserRecursive under the guard and read by
        // isInGroupCache under this object's monitor, so it is a synchronized set.
        nonSubscriberDns = Collections.synchronizedSet(new HashSet());
        lastGroupCacheCheck = System.currentTimeMillis();
        userProfileCache = new LRUCache();
        userProfileCacheSize = DEFAULT_CACHE_SIZE;
        userProfileCacheAgeMs = DEFAULT_CACHE_AGE_MS;
        retailerListener = null;
        serviceProfileListener = null;
        subscriberScheduleListener = null;
        userListener = null;
    }

    // -------------------- constructors go under here -------------------------

    /**
     * Create a new instance of this data manager.
     */
    public UserLDAPDataManager() {
        // initialize runs before the log writers are created, so it must not log.
        initialize();

        errorLog = LogWriter.getLogWriter("UserLDAPDataManager",
                (byte) 50);
        log = LogWriter.getLogWriter("UserLDAPDataManager",
                (byte) 10);
        infoLog = LogWriter.getLogWriter("UserLDAPDataManager",
                (byte) 20);

        // populate integer names
        integerAttributeNames = new HashSet(5);
        integerAttributeNames.add("sspTimeOut");
        integerAttributeNames.add("sspSessionTimeOut");
        integerAttributeNames.add("activationOrder");
    }
}
