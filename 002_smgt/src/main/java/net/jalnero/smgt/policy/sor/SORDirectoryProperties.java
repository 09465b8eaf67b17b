package net.jalnero.smgt.policy.sor;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.directory.SearchControls;

/**
 * Where and how the repository is read: the configuration properties, and their copies in the
 * directory environment that the listeners are handed.
 */
public class SORDirectoryProperties {

    public static final String ADDRESS = "ServiceDataSource.repository.ldap.server.address";
    public static final String PORT = "ServiceDataSource.repository.ldap.server.port";
    public static final String AUTH_DN = "ServiceDataSource.repository.ldap.server.authDN";
    public static final String PASSWORD = "ServiceDataSource.repository.ldap.server.password";
    public static final String EVENTING = "ServiceDataSource.repository.ldap.server.des.enable_eventing";
    /** Base DN of the policy groups. */
    public static final String BASE_DN = "ServiceDataSource.repository.ldap.server.policies.base";
    /** Base DN of the global parameters. */
    public static final String PARAMETER_BASE_DN = "ServiceDataSource.repository.ldap.server.parameters.base";
    /** Filter the policy groups must match. */
    public static final String SEARCH_FILTER = "ServiceDataSource.repository.ldap.server.policies.filter";

    public static final String DEFAULT_BASE_DN = "o=Policies,o=UMC";
    public static final String DEFAULT_PARAMETER_BASE_DN = "o=Parameters,o=UMC";
    public static final String DEFAULT_SEARCH_FILTER = "(objectclass=top)";

    /** Subtree search returning the entries' attributes. */
    public static SearchControls getSearchControls() {
        SearchControls c = new SearchControls();
        c.setSearchScope(SearchControls.SUBTREE_SCOPE);
        return c;
    }

    public static String getBaseDN(Hashtable env) {
        return get(env, BASE_DN, DEFAULT_BASE_DN);
    }

    public static String getParameterBaseDN(Hashtable env) {
        return get(env, PARAMETER_BASE_DN, DEFAULT_PARAMETER_BASE_DN);
    }

    public static String getSearchFilter(Hashtable env) {
        return get(env, SEARCH_FILTER, DEFAULT_SEARCH_FILTER);
    }

    /**
     * The directory environment of the configuration: the server (an ldap:// URL list, or a host
     * with the port property), the bind DN and password, the object factory that turns entries
     * into policy objects, and the repository settings.
     */
    public static Hashtable toEnvironment(Properties props) {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        String address = props.getProperty(ADDRESS, "127.0.0.1");
        if (!address.startsWith("ldap")) {
            // A server list ("host[:port] host2 ..."): its first server, on the port property
            // unless the server names its own.
            address = new java.util.StringTokenizer(address, " ").nextToken();
            address = "ldap://" + address
                    + (address.indexOf(':') < 0 ? ":" + props.getProperty(PORT, "389") : "");
        }
        env.put(Context.PROVIDER_URL, address);
        if (props.getProperty(AUTH_DN) != null) {
            env.put(Context.SECURITY_PRINCIPAL, props.getProperty(AUTH_DN));
            env.put(Context.SECURITY_CREDENTIALS, props.getProperty(PASSWORD, ""));
        }
        env.put(Context.OBJECT_FACTORIES, PolicyObjectFactory.class.getName());
        String[] keys = { BASE_DN, PARAMETER_BASE_DN, SEARCH_FILTER, EVENTING };
        for (int i = 0; i < keys.length; i++)
            if (props.getProperty(keys[i]) != null)
                env.put(keys[i], props.getProperty(keys[i]));
        return env;
    }

    private static String get(Hashtable env, String key, String def) {
        Object v = env == null ? null : env.get(key);
        return v == null ? def : v.toString();
    }

    private SORDirectoryProperties() {
    }
}
