package net.jalnero.smgt.sae.classify;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimerTask;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.router.RouterDriverHolder;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.RouterStateListener;
import net.jalnero.smgt.sae.util.SSG_Exception;

import org.python.core.Py;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

/**
 * Classifier class used to classify interfaces based on some session data.
 */
public class ClassifyInterfaceImpl implements RouterStateListener, InterfaceClassifier {

    /** The prefix to all the server properties. */
    private static final String LDAP_SERVER_PREFIX =
            // The prefix to all the server properties
            "ServiceDataSource.repository.ldap.server.";

    /** LDAP server hostname property. */
    private static final String ADDRESS_KEY =
            // LDAP server hostname property
            LDAP_SERVER_PREFIX + "address";

    /** LDAP server port key. */
    private static final String PORT_KEY =
            // LDAP server port key
            LDAP_SERVER_PREFIX + "port";

    /** LDAP user DN key. */
    private static final String AUTH_DN_KEY =
            // LDAP user DN key
            LDAP_SERVER_PREFIX + "authDN";

    /** LDAP server password key. */
    private static final String PASSWORD_KEY =
            // LDAP server password key
            LDAP_SERVER_PREFIX + "password";

    /** LDAP server security protocol. */
    private static final String PROTOCOL_KEY =
            // LDAP server security protocol
            LDAP_SERVER_PREFIX + "security.protocol";

    /** DES fail-over setting. */
    private static final String BLACKLIST_KEY =
            // DES fail-over setting
            LDAP_SERVER_PREFIX + "des.enable_blacklist";

    /** The key for the interface ldap baseDN. */
    private static final String BASE_DN_KEY = "NetworkDataSource.repository.ldap.baseDN";

    /** The key for the reference ldap baseDN. */
    private static final String REFERENCE_BASE_DN_KEY = "NetworkDataSource.repository.ldap.reference.baseDN";

    /** The key for the interface classification attribute. */
    private static final String INTERFACE_CLASSIFICATION = "interfaceClassification";

    /** Reference classification attribute. */
    private static final String REFERENCE_CLASSIFICATION = "referenceClassification";

    /** Array of returning attributes from interface profile search. */
    private static final String[] INTERFACE_CLASSIFICATION_ATTRS = { INTERFACE_CLASSIFICATION };

    /** Filter for interface profile search. */
    private static final String INTERFACE_FILTER = "(objectclass=umcClassificationProfile)";

    /** Filter for reference search. */
    private static final String REFERENCE_FILTER = "(objectclass=ClassificationRef)";

    /** Interface ordered key attribute. */
    private static final String ORDERED_CIM_KEYS = "orderedCimKeys";

    /** Interface NAS group attribute. */
    private static final String NAS_GROUP_NAME = "nasGroupName";

    /** Array of returning attributes from classification request. */
    private static final String[] RETURNING_ATTRS = new String[] { ORDERED_CIM_KEYS, NAS_GROUP_NAME };

    /** The classiication program section separator. */
    private static final String DESCR_SEPARATOR = "#**#";

    /** Platform independent line separator. */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /** The LogWriter facility for this class. */
    private LogWriter logWriter;
    /** The error LogWriter facility for this class. */
    private LogWriter errorLog;
    /** The LogWriter for the Python subsystem. */
    private PyObject pyLogWriter;
    /** Local Java system logging facility.*/
    private LogWriter traceLog;

    /**
     * Register this object as a listener on the RouterRegistry
     */
    private final void registerWithRouterRegistry() {
        RouterRegistry registry = RouterRegistry.getInstance();
        // The registry may not exist yet while the constructor runs. The retry re-arms itself
        // every 5000 ms on the system timer, with no limit, until an instance is found.
        if (registry == null) {
            // Instance isn't available just yet. Retry in 5 seconds
            Main.getSystemTimer().schedule(new TimerTask() {

                public final void run() {
                    registerWithRouterRegistry();
                }
            }, 5000L);
        } else {
            // Once registered, routerShutdown callbacks drop the cached classifier of a router
            // that goes away.
            registry.registerListener(this);
            if (this.traceLog.isActive()) {
                this.traceLog.println("Register the ClassifyInterfaceImpl as a listener on the RouterRegistry");
            }
        }
    }

    /** Hostname of the LDAP server with highest priority. */
    private String ldapHost;
    /** Default port of the LDAP server. */
    private String defaultLdapPort;
    /** Port of the LDAP server with highest priority. */
    private String ldapPort;
    /** DES provided property {@code net.jalnero.smgt.des.backup_provider_urls}. */
    private String backupProviderUrls;
    /** LDAP directory context authentication service bind DN. */
    private String bindDN;
    /** LDAP directory context authentication service credential. */
    private String credential;
    /** LDAP directory context search base DN for interface profiles. */
    private String baseDN;
    /** LDAP directory context search base DN for classification references. */
    private String referenceBaseDN;
    /** Optional security protocol. */
    private String securityProtocol;
    /** Optional DES blacklist parameter. */
    private String blacklist;

    /**
     * Getter for base dn for the search context.
     * @return LDAP base DN
     */
    public String getBaseDN() {
        return this.baseDN;
    }

    /**
     * Getter for filter for the search context.
     * @return LDAP search filter term
     */
    public String getFilter() {
        return INTERFACE_FILTER;
    }

    /** Hashtable of classifiers, keyed by router name. */
    private Hashtable routerCache;

    /**
     * Classify the session. Returns null if the classifier yields "-".
     * @param sessionContext the {@link InterfaceClassificationContext} holding the data to be classified
     * @throws SSG_Exception if an error occurs
     * @return the descriptor for the appropriate user profile
     */
    public String classify(InterfaceClassificationContext sessionContext) throws SSG_Exception {

        RouterClassifier classifier;
        String routerName = sessionContext.getVirtualRouterName();
        // The check, the build and the put happen under one lock, so two threads classifying for a
        // new router cannot both build it. The LDAP load also runs under this lock, so every other
        // classify call waits meanwhile.
        synchronized (this.routerCache) {
            if (!this.routerCache.containsKey(routerName)) {
                // Lazily create and initialize the classifier. An entry for sessionRouter does
                // not exist yet in the hashtable
                classifier = new RouterClassifier();
                // Naming failures are caught inside and load empty rules. The classifier is
                // therefore cached even when the lookup failed, and stays so until configure
                // clears the cache or the router shuts down.
                classifier.loadInterfaceDescr(routerName);
                this.routerCache.put(routerName, classifier);
                if (this.traceLog.isActive()) {
                    this.traceLog.println("Adding router: " + routerName + " to the classifier cache");
                }
            }
            classifier = (RouterClassifier)this.routerCache.get(routerName);
        }
        // This runs outside the cache lock, so routers are classified in parallel.
        String result = classifier.classify(sessionContext);
        // The "-" result maps to null; any other string is returned unchanged.
        if ("-".equals(result)) {
            return null;
        }
        return result;
    }

    /**
     * Retrieve the attributes to return from the classification request.
     * @return the return attribute list
     */
    public String[] getReturnAttributes() {
        // The shared static array is returned, not a copy, so callers must not modify it.
        return RETURNING_ATTRS;
    }

    /**
     * Configure the LDAP connection settings and clear the classifier cache.
     * @param properties properties to be applied to the LDAP search context
     */
    public void configure(Properties properties) {
        // Clearing first makes every router rebuild its rules from the new LDAP settings on its
        // next classify.
        synchronized (this.routerCache) {
            this.routerCache.clear();
        }

        this.defaultLdapPort =
                // Default port: 389
                properties.getProperty(PORT_KEY, "389");

        String addRef = properties.getProperty(ADDRESS_KEY, Main.getDefaultLdapServers());

        String ldapAddresses[] = null; // storage for the ldap backup server addresses
        // With no address at all, or only spaces, ldapHost and ldapPort keep their previous values;
        // on the first call they stay null, and rule loading then skips LDAP.
        if (addRef != null && new StringTokenizer(addRef, " ").hasMoreTokens()) {
            List hosts = new LinkedList();
            for (StringTokenizer st = new StringTokenizer(addRef, " "); st.hasMoreTokens();) {
                hosts.add(st.nextToken());
            }
            ldapAddresses = new String[hosts.size()];
            int idx = 0;
            for (Iterator it = hosts.iterator(); it.hasNext(); ldapAddresses[idx++] = (String)it.next()) {
            }
            this.ldapHost = ldapAddresses[0];
            this.ldapPort = this.defaultLdapPort;

            // Using "> 0" means a leading colon is not taken as a port separator.
            if (this.ldapHost.indexOf(':') > 0) {
                this.ldapPort = this.ldapHost.substring(this.ldapHost.indexOf(':') + 1);
                this.ldapHost = this.ldapHost.substring(0, this.ldapHost.indexOf(':'));
            }
        }

        StringBuffer backupUrlsBuf = new StringBuffer();
        // Backups start at index 1 and are joined with ';'. A single address leaves
        // backupProviderUrls as "" (never null), which env.put requires.
        for (int bidx = 1; ldapAddresses != null && bidx < ldapAddresses.length; bidx++) {
            if (bidx != 1) {
                backupUrlsBuf.append(';');
            }
            // parsing whether the fail-over list includes the port number
            backupUrlsBuf.append("ldap").append("://").append(ldapAddresses[bidx]);
            // A backup without a colon gets the default port appended.
            if (ldapAddresses[bidx].indexOf(':') < 0) {
                backupUrlsBuf.append(':').append(this.defaultLdapPort);
            }
        }
        this.backupProviderUrls = backupUrlsBuf.toString();

        this.bindDN =
                properties.getProperty(AUTH_DN_KEY, Main.getDefaultLdapBindDN());
        this.credential =
                properties.getProperty(PASSWORD_KEY, Main.getDefaultLdapCredential());
        // Hashtable rejects null values, and this value goes into the JNDI environment.
        if (this.credential == null) { // the ldap password can be null or empty, both
            this.credential = ""; // are feasible input data
        }
        this.baseDN =
                properties.getProperty(BASE_DN_KEY, "o=Network, o=UMC");
        // securityProtocol and blacklist have no default; null means unset.
        this.securityProtocol =
                properties.getProperty(PROTOCOL_KEY);
        this.blacklist =
                properties.getProperty(BLACKLIST_KEY);
        this.referenceBaseDN =
                properties.getProperty(REFERENCE_BASE_DN_KEY, "ou=interface, o=Classification, o=UMC");
    }

    /**
     * Remove the classifier of the given router from the internal cache.
     * @param virtualRouterName name of the router instance to be removed
     */
    public void removeRouter(String virtualRouterName) {
        // lock the router cache for writing
        synchronized (this.routerCache) {
            // Removing an unknown router name does nothing.
            this.routerCache.remove(virtualRouterName);
        }
    }

    /**
     * Callback interface for RouterStateListener. Called if a router is connected.
     * @param routerHolder the router
     */
    public void routerConnected(RouterDriverHolder routerHolder) {
    }

    /**
     * Callback interface for RouterStateListener. Called if a router is operational.
     * @param routerHolder the router
     */
    public void routerOperational(RouterDriverHolder routerHolder) {
    }

    /**
     * Callback interface for RouterStateListener. Called if a router has been shutdown. Removes its classifier from
     * the internal cache.
     * @param routerHolder {@inheritDoc}
     */
    public void routerShutdown(RouterDriverHolder routerHolder) {
        // Remove the corresponding classifier instance
        String routerName = routerHolder.getDriver().getRouterName();
        // Hashtable.remove is itself synchronized. The next classify for this router reloads its
        // rules from LDAP.
        this.routerCache.remove(routerName);
        if (this.traceLog.isActive()) {
            this.traceLog.println("Removed router: " + routerName + " from the list of classifiers");
        }
    }

    /**
     * Callback interface for RouterStateListener. Called if a router becomes dormant. Nothing to do here.
     * @param routerHolder {@inheritDoc}
     */
    public void routerDormant(RouterDriverHolder routerHolder) throws RouterException {
    }

    /**
     * Initialize logging facilities.
     */
    private final void initLoggers() {
        this.logWriter = LogWriter.getLogWriter("ClassifyInterface", (byte) 50);
        this.errorLog = LogWriter.getLogWriter("ClassifyInterface", (byte) 20);
        this.pyLogWriter = Py.java2py(this.logWriter);
        this.traceLog = LogWriter.getLogWriter("ClassifyInterface", (byte) 10);
        // The constructor assigns a new Hashtable right after this. configure synchronizes on
        // routerCache, so that assignment must come before it.
        this.routerCache = null;
    }

    /**
     * Constructor for ClassifyInterfaceImpl.
     * @param properties properties to be applied to the LDAP search context
     */
    public ClassifyInterfaceImpl(Properties properties) {
        initLoggers();
        this.routerCache = new Hashtable();
        configure(properties);
        // Registration comes last, so callbacks never see unset fields.
        registerWithRouterRegistry();
    }

    /**
     * Classifier class used to classify a router. Each object of this class contains a Jython interpretor and associated
     * classification rules for mutiple interfaces of the same router.
     */
    private class RouterClassifier {

        /** Python interpreter. Readers use this object simultaneously. */
        private PythonInterpreter interpreter;
        /** Python function {@code classify_obj}. */
        private PyObject classifyObj;

        /**
         * Create an InitialDirectoryContext object.
         * @return JNDI directory context for the LDAP communication channel
         * @throws NamingException if any JNDI/LDAP error occurs
         */
        DirContext createDirContext() throws NamingException {
            // A fresh environment is built for every load, and the context is closed after each
            // use.
            Hashtable env = new Hashtable();
            // put into the environment the initial context factory
            env.put(Context.INITIAL_CONTEXT_FACTORY, "net.jalnero.smgt.lib.des.DESInitialContextFactory");
            // put into the environment the authentication settings
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, ClassifyInterfaceImpl.this.bindDN);
            env.put(Context.SECURITY_CREDENTIALS, ClassifyInterfaceImpl.this.credential);
            // Only "ldaps", in any case, turns on SSL. Any other non-empty value is logged, and
            // the connection proceeds without SSL.
            if (ClassifyInterfaceImpl.this.securityProtocol != null
                    && !ClassifyInterfaceImpl.this.securityProtocol.equals("")) {
                if (ClassifyInterfaceImpl.this.securityProtocol.equalsIgnoreCase("ldaps")) {
                    env.put(Context.SECURITY_PROTOCOL, "ssl");
                } else {
                    ClassifyInterfaceImpl.this.logWriter.println("Invalid security protocol. "
                            + "Only ldaps is supported.");
                }
            } else {
                env.remove(Context.SECURITY_PROTOCOL);
            }
            // Only the primary server goes into the URL; the backups travel in the DES property
            // below.
            env.put(Context.PROVIDER_URL, "ldap://" + ClassifyInterfaceImpl.this.ldapHost + ":"
                    + ClassifyInterfaceImpl.this.ldapPort);
            // provided by DES
            env.put("net.jalnero.smgt.des.enable_eventing", "false");
            env.put("net.jalnero.smgt.des.connection_manager_id", "ClassifyInterface");
            env.put("net.jalnero.smgt.des.backup_provider_urls", ClassifyInterfaceImpl.this.backupProviderUrls);
            // The key is added only when set, because Hashtable rejects null values.
            if (ClassifyInterfaceImpl.this.blacklist != null) {
                env.put("net.jalnero.smgt.des.enable_blacklist", ClassifyInterfaceImpl.this.blacklist);
            }
            // create the context
            return (DirContext)new InitialDirContext(env);
        }

        /**
         * Loads the classification rules of the given router from LDAP into the jython interpreter.
         * @param interfaceDescr the router name
         * @throws SSG_Exception in case of any processing error
         */
        void loadInterfaceDescr(String interfaceDescr) throws SSG_Exception {

            if (ClassifyInterfaceImpl.this.traceLog.isActive()) {
                ClassifyInterfaceImpl.this.traceLog.println("loadInterfaceDescr(" + interfaceDescr + ')');
            }

            String results = "";
            DirContext dirContext = null;
            NamingEnumeration answer = null;

            // First, extract the router name.
            String routerName = interfaceDescr;
            String routerAttr = NAS_GROUP_NAME;

            // For a name like "x@y", everything after the first '@' ("y") is matched against
            // orderedCimKeys. A name without '@' is matched whole against nasGroupName.
            int index = interfaceDescr.indexOf("@");
            if (index != -1) {
                routerName = interfaceDescr.substring(index + 1);
                routerAttr = ORDERED_CIM_KEYS;
            }

            PyObject readClassifier = this.interpreter.get("read_classifier");

            try {
                // Without a host, read_classifier is never called, and the interpreter keeps
                // whatever classify.py set up.
                if (ClassifyInterfaceImpl.this.ldapHost != null) {
                    dirContext = createDirContext();
                    try {
                        SearchControls ctls = new SearchControls();
                        ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
                        ctls.setReturningAttributes(INTERFACE_CLASSIFICATION_ATTRS);
                        // The filter reads "(&(objectclass=umcClassificationProfile)(attr={0}))".
                        // JNDI fills {0} from the argument array and escapes filter special
                        // characters.
                        StringBuffer filter =
                                // Build the complete filter
                                new StringBuffer("(&").append(INTERFACE_FILTER).append('(').append(routerAttr).append(
                                        '=').append("{0}").append("))");

                        answer = dirContext.search(ClassifyInterfaceImpl.this.baseDN, filter.toString(),
                                new Object[] { routerName }, ctls);

                        // Every match is counted so that both absence and duplicates are rejected.
                        // Only the last entry's attribute is kept.
                        int countProvider = 0;
                        Attribute attribute = null;
                        while (answer.hasMore()) {
                            SearchResult searchResult = (SearchResult)answer.next();
                            Attributes attrs = searchResult.getAttributes();
                            attribute = attrs.get(INTERFACE_CLASSIFICATION);
                            countProvider++;
                        }
                        if (countProvider == 0) {
                            throw new javax.naming.NamingException("Router `" + routerName + "' not found");
                        } else if (countProvider > 1) {
                            throw new javax.naming.NamingException("Router `" + routerName + "' not unique");
                        }
                        // An entry without interfaceClassification loads no rules at all.
                        if (attribute != null) {
                            results = (String)attribute.get();
                            readClassifier.__call__(Py.java2py(expandReferences(results, dirContext)),
                                    Py.java2py("iobj"), ClassifyInterfaceImpl.this.pyLogWriter);
                        }
                    } finally {
                        // The context is closed even when the search throws; the exception still
                        // reaches the outer catch.
                        dirContext.close();
                        dirContext = null;
                    }
                }
            } catch (NamingException e) {
                // Any naming failure, including a missing or duplicate router or reference, loads
                // empty rules so the router still gets a classifier.
                ClassifyInterfaceImpl.this.errorLog.println("loadInterfaceDescr failed: " + e);
                readClassifier.__call__(Py.java2py(""), Py.java2py("iobj"), ClassifyInterfaceImpl.this.pyLogWriter);
            }
        }

        /**
         * Classify the content of the interfaceClassification attribute.
         * @param sessionContext
         * @return String the matching user classification
         */
        String classify(InterfaceClassificationContext sessionContext) {
            // The Python result's toString becomes the label; the caller maps "-" to null.
            return ((this.classifyObj.__call__(Py.java2py(sessionContext), ClassifyInterfaceImpl.this.pyLogWriter))
                    .toString());
        }

        /**
         * Expands any referenced resource in the interfaceClassification attribute.
         * @param interfaceClassification the content of the interfaceClassification attribute to be expanded
         * @param dirContext the LDAP context used to expand the references
         * @throws NamingException in case of any LDAP error.
         */
        private final String expandReferences(String interfaceClassification, DirContext dirContext)
            throws NamingException {
            // null passes through unchanged.
            if (interfaceClassification == null) {
                return interfaceClassification;
            }
            BufferedReader bReader = new BufferedReader(new StringReader(interfaceClassification));
            // Set up the buffered reader for processing the input
            StringBuffer expandedInterfaceClassification = new StringBuffer();
            try {
                String currentLine = bReader.readLine();
                while (currentLine != null) {
                    // A line containing the separator anywhere counts as a reference. The name is
                    // read from character 4 of the trimmed line, so "  #**#common" yields
                    // "common".
                    if (currentLine.indexOf(DESCR_SEPARATOR) > -1) {
                        currentLine = currentLine.trim();
                        String expandedLine = lookupReference(currentLine.substring(DESCR_SEPARATOR.length()), dirContext);
                        // A reference that expands to null or "" drops its line.
                        if (expandedLine != null && !("".equals(expandedLine))) {
                            expandedInterfaceClassification.append(expandedLine).append(LINE_SEPARATOR);
                        }
                    } else {
                        // Lines are rejoined with the platform separator, so the output always
                        // ends with one.
                        expandedInterfaceClassification.append(currentLine).append(LINE_SEPARATOR);
                    }
                    currentLine = bReader.readLine();
                }
            } catch (IOException e) {
                // Cannot occur here since we are dealing with in memory resources
            }
            // If nothing was kept, the input is returned unchanged. For a lone "#**#x" whose body
            // is empty, that means the unexpanded "#**#x" text is returned.
            if (expandedInterfaceClassification.length() > 0) {
                interfaceClassification = expandedInterfaceClassification.toString();
            }

            return interfaceClassification;
        }

        /**
         * Looks up the expanded body of the reference specified by name.
         * @param reference the name of the reference to be expanded
         * @param dirContext the LDAP context used to expand the reference
         * @return String the expanded reference
         * @throws NamingException in case of any LDAP error.
         */
        private final String lookupReference(String reference, DirContext dirContext)
            throws NamingException {
            // A bare separator with no name expands to null, dropping the line.
            if (reference == null || "".equals(reference)) {
                return null;
            }

            SearchControls ctls = new SearchControls();
            // OBJECT_SCOPE reads only the named entry. With reference "common" and the default
            // base, that is "cn=common,ou=interface, o=Classification, o=UMC".
            ctls.setSearchScope(SearchControls.OBJECT_SCOPE);
            ctls.setReturningAttributes(new String[] { REFERENCE_CLASSIFICATION });
            StringBuffer referenceName =
                    new StringBuffer("cn=").append(reference).append(',').append(
                    ClassifyInterfaceImpl.this.referenceBaseDN);

            NamingEnumeration answer =
                    dirContext.search(referenceName.toString(), REFERENCE_FILTER, ctls);

            int countProvider = 0;
            String result = null;
            Attribute attribute = null;
            while (answer.hasMore()) {
                SearchResult searchResult = (SearchResult)answer.next();
                Attributes attrs = searchResult.getAttributes();
                attribute = attrs.get(REFERENCE_CLASSIFICATION);
                countProvider++;
            }
            // A missing or duplicate reference aborts the whole load, which then falls back to
            // empty rules.
            if (countProvider == 0) {
                throw new javax.naming.NamingException("Reference `" + referenceName + "' not found");
            } else if (countProvider > 1) {
                throw new javax.naming.NamingException("Reference `" + referenceName + "' not unique");
            }
            // An entry without referenceClassification yields null, dropping the line.
            if (attribute != null) {
                result = (String)attribute.get();
            }

            return result;
        }

        /**
         * Constructor for RouterClassifier.
         */
        RouterClassifier() {
            // Initialize Jython system
            this.interpreter = new PythonInterpreter();

            // run the classifier script in the jython interpretor
            this.interpreter.execfile("lib/classify.py");

            // Now get a reference to the PyFunction
            this.classifyObj = this.interpreter.get("classify_obj");
        }
    }
}
