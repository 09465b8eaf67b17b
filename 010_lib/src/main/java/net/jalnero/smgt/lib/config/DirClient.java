/*
 * Keeps an in-memory copy of one LDAP configuration subtree as a sorted, unmodifiable map from
 * namespace to Properties, refreshed by a daemon timer and, for the dynamic subtree, writable. The
 * constructor builds the JNDI environment, reads the subtree once (failing if it cannot) and then
 * schedules reload, which compares the new map with the old one and signals the shared Semaphore
 * only when they differ. The methods that touch config or the context are synchronized on the
 * instance, so the timer thread, readers and writers use config and the lazily opened ctx one at a
 * time. A naming error in read or writeDynamicProps closes ctx, so the next operation reconnects.
 */
package net.jalnero.smgt.lib.config;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import javax.naming.ContextNotEmptyException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * A configuration source backed by one LDAP subtree (static or dynamic), read through JNDI.
 * The JNDI environment is the bootstrap properties that start with "Config.", less that prefix.
 * Each entry below the subtree's base DN is one namespace: "ou=b,ou=a,<base>" is "/a/b", the
 * base itself is "". An entry's properties are the text (properties file syntax) of its
 * configProperties values. The subtree is read again every polling_timeout ms; a change signals
 * the shared Semaphore.
 */
class DirClient
    implements ConfigConstants
{
    /** The attribute holding an entry's properties, and the object class of written entries. */
    static final String ATTR_PROPERTIES = "configProperties";
    static final String OBJECT_CLASS = "umcConfiguration";

    /**
     * STATIC_SUBTREE or DYNAMIC_SUBTREE; it picks the base DN property and the name used in log
     * messages, and decides whether writeDynamicProps is allowed.
     */
    private final int subtree;
    private final Semaphore sem;
    /**
     * JNDI environment, filled once in the constructor; each new context gets a clone of it.
     */
    private final Hashtable env = new Hashtable();
    private final String baseDN;
    /**
     * Open context, or null until first needed and again after a naming failure or shutdown.
     */
    private DirContext ctx;
    private Timer timer;
    /**
     * Replaced as a whole and never changed in place, so a map handed out by getConfig stays
     * consistent.
     */
    private SortedMap config;

    DirClient(int subtree, Semaphore sem, Properties bootProps)
        throws ConfigUnavailableException
    {
        this.subtree = subtree;
        this.sem = sem;
        // Copies each bootstrap property that has the prefix, under its name with the prefix
        // stripped.
        for(Enumeration en = bootProps.propertyNames(); en.hasMoreElements();) {
            String name = (String) en.nextElement();
            if(name.startsWith(PROP_NAME_BOOTSTRAP_PREFIX)) {
                env.put(name.substring(PROP_NAME_BOOTSTRAP_PREFIX.length()),
                        bootProps.getProperty(name));
            }
        }
        String idName = PROP_NAME_DES_CONNECTION_MANAGER_ID;
        // For the dynamic subtree the connection manager id, when set, gets the dynamic suffix, so
        // the two subtrees' environments carry different ids.
        if(subtree == DYNAMIC_SUBTREE && env.get(idName) != null) {
            env.put(idName, env.get(idName) + PROP_NAME_DES_CONNECTION_MANAGER_ID_DYNAMIC_SUFFIX);
        }
        // May be null when the property is absent; read then yields an empty map.
        baseDN = bootProps.getProperty(subtree == STATIC_SUBTREE ?
                                       PROP_NAME_STATIC_CONFIG_BASE_DN :
                                       PROP_NAME_DYNAMIC_CONFIG_BASE_DN);
        try {
            // The first read must succeed; otherwise construction fails and no timer is started.
            config = read();
        } catch(NamingException e) {
            throw new ConfigUnavailableException
                ("Can not read the " + SUBTREE_NAMES[subtree] + " configuration at "
                 + baseDN + ": " + e);
        }

        // A missing or non-numeric poll property leaves the default interval.
        long interval = DEFAULT_POLL_TIMEOUT;
        try {
            interval = Long.parseLong
                (bootProps.getProperty(PROP_NAME_POLL_TIMEOUT, String.valueOf(interval)));
        } catch(NumberFormatException e) {
            Util.error("Ignoring bad " + PROP_NAME_POLL_TIMEOUT);
        }
        // A daemon timer, so it does not keep the JVM alive; the first reload runs one interval
        // after construction.
        timer = new Timer("DirClient " + SUBTREE_NAMES[subtree], true);
        timer.schedule(new TimerTask() {
                public void run() {
                    reload();
                }
            }, interval, interval);
    }

    /** The latest configuration: namespace to properties. */
    synchronized SortedMap getConfig()
    {
        return config;
    }

    /** Reads the subtree again; signals when it changed. */
    synchronized void reload()
    {
        try {
            SortedMap newConfig = read();
            // Map equality compares each namespace and its Properties contents, so a re-read with
            // identical data sends no signal.
            if(!newConfig.equals(config)) {
                config = newConfig;
                sem.signal();
            }
        } catch(NamingException e) {
            // On failure the previous config is kept and no signal is sent.
            Util.error("Can not reload the " + SUBTREE_NAMES[subtree] + " configuration at "
                       + baseDN + ": " + e);
        }
    }

    synchronized void shutdown()
    {
        // The timer is cancelled before the context is closed, so no later scheduled reload
        // reopens it; a second call finds both already cleared.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        closeContext();
    }

    /**
     * Stores the properties of a namespace in its entry below the dynamic base DN, creating the
     * entry and its missing parents; null props delete the entry (or, if it has children, its
     * properties).
     */
    synchronized void writeDynamicProps(String namespace, Properties props)
        throws NamingException
    {
        if(subtree != DYNAMIC_SUBTREE) {
            throw new IllegalStateException("Only the dynamic configuration can be written.");
        }
        LdapName dn = new LdapName(baseDN);
        // Example: with base o=cfg, namespace "/a/b" splits into "", "a" and "b". The empty part
        // is skipped, and the DN grows to ou=a,o=cfg and then ou=b,ou=a,o=cfg, because
        // LdapName.add puts the new RDN at the leftmost, least significant end.
        String[] parts = namespace.split("/");
        try {
            DirContext c = getContext();
            for(int i = 0; i < parts.length; i++) {
                if(parts[i].length() == 0) {
                    continue;
                }
                dn.add(new Rdn("ou", parts[i]));
                // When storing, each level is created top-down, so a parent exists before its
                // child. With null props nothing is created and only the final DN is touched.
                if(props != null) {
                    BasicAttributes attrs = new BasicAttributes(true);
                    BasicAttribute oc = new BasicAttribute("objectClass");
                    oc.add("top");
                    oc.add("organizationalUnit");
                    oc.add(OBJECT_CLASS);
                    attrs.put(oc);
                    attrs.put("ou", parts[i]);
                    try {
                        // createSubcontext returns an open context for the new entry; it is not
                        // needed and is closed at once.
                        c.createSubcontext(dn, attrs).close();
                    } catch(NameAlreadyBoundException e) {
                        // exists already
                    }
                }
            }
            if(props == null) {
                // For namespace "" or "/" the DN is the base entry itself.
                try {
                    c.destroySubcontext(dn);
                } catch(NameNotFoundException e) {
                    // nothing stored for this namespace
                } catch(ContextNotEmptyException e) {
                    c.modifyAttributes(dn, new ModificationItem[] { new ModificationItem
                        (DirContext.REMOVE_ATTRIBUTE, new BasicAttribute(ATTR_PROPERTIES)) });
                }
            } else {
                // REPLACE_ATTRIBUTE leaves configProperties with exactly one value, the props as
                // text, so any earlier values that read would have merged are gone.
                c.modifyAttributes(dn, new ModificationItem[] { new ModificationItem
                    (DirContext.REPLACE_ATTRIBUTE,
                     new BasicAttribute(ATTR_PROPERTIES, toText(props))) });
            }
        } catch(NamingException e) {
            // A failed write drops the connection so the next call reconnects, and it skips the
            // reload.
            closeContext();
            throw e;
        }
        // Re-reading at once makes getConfig reflect the write and signals the Semaphore now
        // rather than at the next poll; the lock is reentrant, so calling the synchronized reload
        // from here is allowed.
        reload();
    }

    private final SortedMap read() throws NamingException
    {
        SortedMap ret = new TreeMap();
        if(baseDN == null) {
            return ret;
        }
        SearchControls sc = new SearchControls();
        sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
        // Only configProperties is requested; entries without it still appear, mapped to empty
        // Properties.
        sc.setReturningAttributes(new String[] { ATTR_PROPERTIES });
        NamingEnumeration ne = null;
        try {
            // The filter matches every entry, the base entry included.
            ne = getContext().search(baseDN, "(objectClass=*)", sc);
            while(ne.hasMore()) {
                SearchResult sr = (SearchResult) ne.next();
                // Search result names are relative to baseDN, so the base entry comes back as an
                // empty name.
                String namespace = Util.getNamespace(new LdapName(sr.getName()));
                Properties props = new Properties();
                Attribute attr = sr.getAttributes().get(ATTR_PROPERTIES);
                // Values are merged in order, so a key in a later value overrides the same key in
                // an earlier one.
                for(int i = 0; attr != null && i < attr.size(); i++) {
                    props.putAll(Util.getProperties(String.valueOf(attr.get(i))));
                }
                ret.put(namespace, props);
            }
        } catch(NameNotFoundException e) {
            // A missing base is only logged; read then returns the empty or partial map instead of
            // failing, and the context is kept.
            Util.error("The " + SUBTREE_NAMES[subtree] + " configuration base " + baseDN
                       + " does not exist.");
        } catch(NamingException e) {
            closeContext();
            throw e;
        } finally {
            if(ne != null) {
                try { ne.close(); } catch(NamingException e) { }
            }
        }
        // Unmodifiable, so callers of getConfig cannot change the shared map; the TreeMap keeps
        // namespaces in string order, which puts a parent such as "/a" before "/a/b".
        return Collections.unmodifiableSortedMap(ret);
    }

    private final DirContext getContext() throws NamingException
    {
        if(ctx == null) {
            // The context gets a clone, so anything it does to its environment never reaches env.
            ctx = new InitialDirContext((Hashtable) env.clone());
        }
        return ctx;
    }

    private final void closeContext()
    {
        if(ctx != null) {
            // Close errors are ignored; ctx is cleared either way, so the next getContext opens a
            // new connection.
            try { ctx.close(); } catch(NamingException e) { }
            ctx = null;
        }
    }

    private static String toText(Properties props)
    {
        StringWriter w = new StringWriter();
        try {
            props.store(w, null);
        } catch(IOException e) {
            throw new IllegalStateException(e.toString());
        }
        // drop the date comment that store writes first
        String text = w.toString();
        // Properties.store with a null comment writes only the date line before the entries; text
        // that does not start with '#' is kept as it is.
        return text.startsWith("#") ? text.substring(text.indexOf('\n') + 1) : text;
    }
}
