/*
 * Holds the settings for a JNDI LDAP connection, turns them into an environment table and opens or
 * closes a DirContext from it. Callers fill the settings through setServerList, setPorts,
 * setCredentials, setOptions and setSecurityProtocol, then call buildEnvironment, which needs the
 * server list and merges everything into the shared environment table that connect hands to
 * InitialDirContext. connect and disconnect both hold the write side of the guard lock while they
 * replace or clear the context. A second group of methods compares the stored config with a new
 * Properties set to tell whether LDAP-related settings changed.
 */
package net.jalnero.smgt.sae.datamgr;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.PropertyUtil;
import net.jalnero.smgt.sae.util.ReadWriteLock2;

public class LdapDataManager implements DataManager {

    private static final String AUTH_NONE = "none";
    private static final String AUTH_SIMPLE = "simple";
    private static final String AUTH_STRONG = "strong";

    private static final String SERVICE_MANAGER_TYPE = "SERVICE_DATA_MANAGER";
    private static final String USER_MANAGER_TYPE = "USER_DATA_MANAGER";
    private static final String EQUIPMENT_MANAGER_TYPE = "EQUIPMENT_DATA_MANAGER";

    protected LdapListenerThread settings;
    /**
     * Holds one of the DataManager STATE_ values; the constructors set STATE_INITIAL and only a
     * successful disconnect sets STATE_CLOSED.
     */
    private int state;
    /**
     * Lives for the whole object; buildEnvironment merges into it with putAll, so keys from an
     * earlier build stay unless they are overwritten or removed.
     */
    private Hashtable environment;
    protected DirContext context;

    private String protocol; 
    private String host;
    protected String baseDN;
    private String bindDN;
    private String bindPassword;
    // defaultPort is used for cases where the host name does
    // not specify a port.
    protected int defaultPort;
    private int port;
    private String securityProtocol;
    protected int timeLimit;

    protected LogWriter log;
    protected LogWriter infoLog;
    protected LogWriter errorLog;

    private String connectionManagerId;
    /**
     * Every server from setServerList, with the primary host at index 0 and any ":port" suffix
     * kept as given.
     */
    private String[] backupHosts;

    protected String enableEventing;
    private String pollingInterval;
    private String delegateFactory;
    private String connectionPoolSize;
    private String dispatcherPoolSize;
    private String fakeDelete;
    private String showFakeDelete;
    private String eventBaseDN;
    private String signatureDN;
    private String enableBlacklist;
	protected Properties config;
    /**
     * Taken for writing by connect and disconnect, so a context is never closed and replaced at
     * the same time.
     */
    protected ReadWriteLock2 guard;

    /**
     * A null list leaves host and backupHosts unchanged.
     */
    public void setServerList(String serverList) {
        if (serverList == null) {
            return;
        }

        List list = new LinkedList();
        // Servers are separated by single spaces; e.g. "a:636 b c:1389" gives backupHosts
        // {"a:636", "b", "c:1389"} and host "a".
        StringTokenizer st = new StringTokenizer(serverList, " ");

        while (st.hasMoreTokens()) {
            list.add(st.nextToken());
        }

        backupHosts = new String[list.size()];
        int i = 0;
        for (Iterator j = list.iterator(); j.hasNext(); i++) {
            backupHosts[i] = (String) j.next();
        }

        host = backupHosts[0];

        // get the first host and see whether it specifies a port.
        if (host.indexOf(':') > 0) {
            host = host.substring(0, host.indexOf(':'));
        }
    }

    public void setSecurityProtocol(String securityProtocol) {
        this.securityProtocol = securityProtocol;
    }

    public void setPorts(int portNumber, int port) {
        defaultPort = portNumber;
        this.port = port;
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setOptions(
            String enableEventing,
            String pollingInterval,
            String connectionManagerId,
            String delegateFactory,
            String connectionPoolSize,
            String dispatcherPoolSize,
            String fakeDelete,
            String showFakeDelete,
            String eventBaseDN,
            String signatureDN,
            String enableBlacklist) {
        this.enableEventing = enableEventing;
        this.pollingInterval = pollingInterval;
        this.connectionManagerId = connectionManagerId;
        this.delegateFactory = delegateFactory;
        this.connectionPoolSize = connectionPoolSize;
        this.dispatcherPoolSize = dispatcherPoolSize;
        this.fakeDelete = fakeDelete;
        this.showFakeDelete = showFakeDelete;
        this.eventBaseDN = eventBaseDN;
        this.signatureDN = signatureDN;
        this.enableBlacklist = enableBlacklist;
    }

    public void setCredentials(String bindDN, String bindPassword) {
        this.bindDN = bindDN;
        this.bindPassword = bindPassword;
    }

    /**
     * Needs setServerList to have filled backupHosts, since the backup URL loop reads its length.
     */
    public void buildEnvironment(String baseDN) throws DataManagerException, NamingException {
        if (baseDN == null) {
            errorLog.println("no BaseDN");
            throw new DataManagerException("BaseDN missing");
        }

        this.baseDN = baseDN;

        // Built in a fresh table and merged at the end, so a failure partway through leaves the
        // environment as it was.
        Hashtable h = new Hashtable();
        h.put("java.naming.factory.initial", "net.jalnero.smgt.lib.des.DESInitialContextFactory");
        h.put(Context.SECURITY_AUTHENTICATION, AUTH_SIMPLE);
        // Hashtable rejects null values, so bindDN, bindPassword and every option passed to
        // setOptions except the three checked below must be non-null when this runs.
        h.put(Context.SECURITY_PRINCIPAL, bindDN);

        h.put(Context.SECURITY_CREDENTIALS, bindPassword);

        boolean remove = false;
        if (securityProtocol != null) {
            // Any case of "ldaps" maps to JNDI's "ssl" protocol; any other non-null value aborts
            // the build.
            if (securityProtocol.equalsIgnoreCase("ldaps")) {
                h.put(Context.SECURITY_PROTOCOL, "ssl");
            } else {
                throw new DataManagerException("Invalid security protocol. Only ldaps is supported.");
            }
        } else {
            // With no protocol, the key is removed after the merge so an "ssl" value from an
            // earlier build does not linger in the shared environment.
            remove = true;
        }

        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(protocol).append("://").append(host);
        sBuffer.append(':').append(port);
        h.put(Context.PROVIDER_URL, sBuffer.toString());
        h.put("net.jalnero.smgt.sae.datamgr.baseDN", baseDN);
        h.put("net.jalnero.smgt.des.enable_eventing", enableEventing);
        h.put("net.jalnero.smgt.des.polling_interval", pollingInterval);
        h.put("net.jalnero.smgt.des.delegate_factory_initial", delegateFactory);
        h.put("net.jalnero.smgt.des.connection_pool_size", connectionPoolSize);
        h.put("net.jalnero.smgt.des.dispatcher_pool_size", dispatcherPoolSize);
        h.put("net.jalnero.smgt.des.connection_manager_id", connectionManagerId);

        if (eventBaseDN != null) {
            h.put("net.jalnero.smgt.des.event_baseDN", eventBaseDN);
        }

        if (signatureDN != null) {
            h.put("net.jalnero.smgt.des.signatureDN", signatureDN);
        }

        if (enableBlacklist != null) {
            h.put("net.jalnero.smgt.des.enable_blacklist", enableBlacklist);
        }

        sBuffer = new StringBuffer();
        for (int i = 1; i < backupHosts.length; i++) {
            if (i != 1) {
                sBuffer.append(";");
            }

            sBuffer.append(protocol).append("://").append(backupHosts[i]);
            // Only servers written without a port get defaultPort appended.
            if (backupHosts[i].indexOf(':') < 0) {
                sBuffer.append(":").append(defaultPort);
            }
        }

        h.put("net.jalnero.smgt.des.backup_provider_urls", sBuffer.toString());

        /* Fake delete settings */
        h.put("net.jalnero.smgt.des.fake_delete", fakeDelete);
        h.put("net.jalnero.smgt.des.show_fake_delete", showFakeDelete);

        /* Attributes to be returned as binary */
        h.put("java.naming.ldap.attributes.binary", "serviceScript");

        environment.putAll(h);

        if (remove) {
            environment.remove(Context.SECURITY_PROTOCOL);
        }
    }

    /**
     * Holds the write lock so it cannot interleave with connect; the finally releases it on the
     * early return too.
     */
    public void disconnect() {
        guard.acquireWrite();
        try {
            if (context == null) {
                return;
            }

            try {
                // If close throws, the error is swallowed and context and state are left as they
                // were.
                context.close();
                context = null;
                state = DataManager.STATE_CLOSED;
            } catch (NamingException ignore) {
            }
        } finally {
            guard.releaseWrite();
        }
    }

    /**
     * Count limit 0 means no limit, the time limit is the timeLimit field in milliseconds, null
     * returns all attributes, objects are returned and links are not dereferenced.
     */
    public SearchControls createSearchControls(int scope) {
        return new SearchControls(scope, 0, timeLimit, null, true, false);
    }

    public void reset() {
    }

    public Object read(String name) throws DataManagerException {
        return null;
    }

    /**
     * Throws when connect has not opened a context or disconnect has cleared it.
     */
    public void write(Object object) throws DataManagerException {
        if (context == null) {
            throw new DataManagerException("Services Database must be opened first.");
        }
    }

    /**
     * Never returns null: a missing entry, any other naming error and an entry without a cn value
     * all end in DataSourceException.
     */
    public static String readCommonName(DirContext context, String dn) throws DataSourceException {
        String cn = null;

        if (context == null) {
            throw new DataSourceException("no LDAPConnection");
        }

        try {
            // Only the first value of a multi-valued cn is returned.
            Attribute commonName = context.getAttributes(dn).get("cn");
            if (commonName != null) {
                cn = (String) commonName.get();
            }
        } catch (NameNotFoundException objectMissing) {
            throw new DataSourceException("cannot read object " + dn + ": " + objectMissing);
        } catch (NamingException e) {
            throw new DataSourceException("cannot read object " + dn + ": " + e);
        }

        if (cn == null) {
            throw new DataSourceException("cannot read object " + dn);
        }

        return cn;
    }

    public String[] getBackupHosts() {
        return backupHosts;
    }

    public String getBaseDN() {
        return baseDN;
    }

    public DirContext getContext() {
        return context;
    }

    protected Hashtable getEnvironment() {
        return environment;
    }

    /**
     * Uses the environment as last built by buildEnvironment, so that must run first for the
     * settings to take effect.
     */
    public void connect() throws DataManagerException {
        guard.acquireWrite();
        try {
            // A failure while closing the old context is ignored so the reconnect still goes
            // ahead.
            try { // close the existing connection first
                if (context != null) {
                    context.close();
                    context = null;
                }
            } catch (NamingException ignore) {
            }

            // If this throws, the old context has already been closed and context stays null.
            context = new InitialDirContext(environment);
            infoLog.println("connection established.");
            String s = (String) environment.get(Context.SECURITY_PRINCIPAL);
            String pass = (String) environment.get(Context.SECURITY_CREDENTIALS);
            // The principal is logged only when both it and the credentials are present; the
            // credentials are never written to the log.
            if (s != null && pass != null) {
                infoLog.println("authenticating as " + s);
            }
        } catch (NamingException e) {
            throw new DataManagerException("Failed to connect to ldap server: " + e);
        } finally {
            guard.releaseWrite();
        }
    }

    public boolean init(Properties properties) {
        return true;
    }

    public void startListeners() {
    }

    /**
     * Synchronized so concurrent reloads compare against a stable config; config must already hold
     * the current settings, as copyLdapSettings reads it directly.
     */
    protected synchronized boolean configChanged(Properties properties, String contextProps, Set ignorableProperties) {
        Properties oldEntries = PropertyUtil.getPropertiesByPrefix(this.config, contextProps);
        Properties newEntries = PropertyUtil.getPropertiesByPrefix(properties, contextProps);

        // Adds keys outside the prefix to both sides and drops the base dir key, so base dir
        // changes alone never count as a change.
        copyLdapSettings(oldEntries, newEntries, properties);
        removeBaseDirSetting(oldEntries, newEntries);

        // Returns true when the selected entries differ; only when they match does applySettings
        // run.
        boolean notEqual = !newEntries.equals(oldEntries);
        if (notEqual) { // We have a new set of properties.
            ignorableProperties = Collections.EMPTY_SET;
        } else {
            applySettings(properties, ignorableProperties);
        }

        return notEqual;
    }

    /**
     * Each key is copied only when it has a non-null value, so a key absent from both sources
     * keeps the sets equal, while a key present in just one makes them differ.
     */
    protected void copyLdapSettings(Properties oldEntries, Properties newEntries, Properties properties) {
		// copy some settings from the current configuration and
		// the new properties into the compared entries.

		String key = "DataSource.repository.ldap.server.des.delegate_factory_initial";
		Object value = config.get(key);
		if (value != null) {
			oldEntries.put(key, value);
		}

		value = properties.get(key);
		if (value != null) {
			newEntries.put(key, value);
		}

		key = "DataSource.repository.ldap.server.des.connection_pool_size";
		value = config.get(key);
		if (value != null) {
			oldEntries.put(key, value);
		}

		value = properties.get(key);
		if (value != null) {
			newEntries.put(key, value);
		}

		key = "DataSource.repository.ldap.server.des.dispatcher_pool_size";
		value = config.get(key);
		if (value != null) {
			oldEntries.put(key, value);
		}

		value = properties.get(key);
		if (value != null) {
			newEntries.put(key, value);
		}

		key = "DataSource.repository.ldap.server.des.fake_delete";
		value = config.get(key);
		if (value != null) {
			oldEntries.put(key, value);
		}

		value = properties.get(key);
		if (value != null) {
			newEntries.put(key, value);
		}

		key = "DataSource.repository.ldap.server.des.show_fake_delete";
		value = config.get(key);
		if (value != null) {
			oldEntries.put(key, value);
		}

		value = properties.get(key);
		if (value != null) {
			newEntries.put(key, value);
		}

		key = "DataSource.repository.ldap.server.timeout";
		value = config.get(key);
		if (value != null) {
			oldEntries.put(key, value);
		}

		value = properties.get(key);
		if (value != null) {
			newEntries.put(key, value);
		}

		// Only if neither the old nor the new entries set a value
		// are the Config entries copied.
		String oldVal = (String) oldEntries.get("repository.ldap.server.address");
		String newVal = (String) newEntries.get("repository.ldap.server.address");

		// The Config fallbacks count only when neither side sets an address; e.g. an old value of
		// "" and a new null both count as unset, so the provider and backup URLs are compared
		// instead.
		if ((oldVal == null || oldVal.equals("")) && (newVal == null || newVal.equals(""))) {
			// copy address entries over.
			key = "Config.java.naming.provider.url";
			value = config.get(key);
			if (value != null) {
				oldEntries.put(key, value);
			}

			value = properties.get(key);
			if (value != null) {
				newEntries.put(key, value);
			}

			key = "Config.net.juniper.smgt.des.backup_provider_urls";
			value = config.get(key);
			if (value != null) {
				oldEntries.put(key, value);
			}

			value = properties.get(key);
			if (value != null) {
				newEntries.put(key, value);
			}
		}

		oldVal = (String) oldEntries.get("repository.ldap.server.authDN");
		newVal = (String) newEntries.get("repository.ldap.server.authDN");

		// Same rule as the address: the principal fallback is compared only when neither side has
		// a non-empty authDN.
		if ((oldVal == null || oldVal.equals("")) && (newVal == null || newVal.equals(""))) {
			// copy principal entry over.
			key = "Config.java.naming.security.principal";
			value = config.get(key);
			if (value != null) {
				oldEntries.put(key, value);
			}

			value = properties.get(key);
			if (value != null) {
				newEntries.put(key, value);
			}
		}

		oldVal = (String) oldEntries.get("repository.ldap.server.password");
		newVal = (String) newEntries.get("repository.ldap.server.password");

		// The credentials fallback is compared only when neither side has a non-empty password.
		if ((oldVal == null || oldVal.equals("")) && (newVal == null || newVal.equals(""))) {
			// copy credentials entry over.
			key = "Config.java.naming.security.credentials";
			value = config.get(key);
			if (value != null) {
				oldEntries.put(key, value);
			}

			value = properties.get(key);
			if (value != null) {
				newEntries.put(key, value);
			}
		}
	}

    protected void removeBaseDirSetting(Properties oldEntries, Properties newEntries) {
        String key = "repository.ldap.server.base.dir";
        oldEntries.remove(key);
        newEntries.remove(key);
    }

    protected void applySettings(Properties properties, Set ignorableProperties) {
        ignorableProperties = Collections.EMPTY_SET;
    }

    /**
     * A key missing from config counts as changed only if the new set has it; e.g. old "5" and new
     * null gives true, old null and new null gives false.
     */
    protected boolean isValueChanged(String key, Properties properties) {
        String oldValue = (String) config.get(key);
        String newValue = (String) properties.get(key);

        if (oldValue == null) {
            boolean valueChanged = false;
            if (newValue != null) {
                valueChanged = true;
            }

            return valueChanged;
        }

        return !oldValue.equals(newValue);
    }

    /**
     * Sets the defaults that the setters later override: plain "ldap" on localhost, port 389, no
     * credentials, no security protocol and no server list.
     */
    private final void initialize() {
        environment = new Hashtable();
        context = null;
        protocol = "ldap";
        host = "localhost";
        baseDN = "";
        bindDN = null;
        bindPassword = null;
        defaultPort = 389;
        port = 389;
        securityProtocol = null;
        backupHosts = null;
        guard = new ReadWriteLock2();
    }

    public LdapDataManager() {
        initialize();
        state = STATE_INITIAL;
    }

    /**
     * Only the default port changes here; the port used in the primary URL stays at 389 until
     * setPorts is called.
     */
    public LdapDataManager(String host, int portNumber) {
        initialize();
        this.host = host;
        defaultPort = portNumber;
        state = STATE_INITIAL;
    }
}
