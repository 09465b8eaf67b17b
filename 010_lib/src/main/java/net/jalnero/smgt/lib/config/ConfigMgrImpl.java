/*
 * Combines configuration from a Properties object given to the constructor, local files read
 * through FileClient objects, and a static and a dynamic LDAP subtree read through DirClient
 * objects into one ConfigProps tree held in root, and tells registered listeners when it changes.
 * getLatestConfig merges every source into a fresh tree, and processNamespaceDirectives remaps
 * entries that carry a Config.namespace property. While any listener is registered, a daemon
 * thread running run() waits on the shared Semaphore sem, rebuilds the tree, diffs it against the
 * old one and publishes events; without that thread, each read polls sem itself. Most public
 * methods hold the instance monitor and throw IllegalStateException once destroy has run.
 */
package net.jalnero.smgt.lib.config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.Stack;
import java.util.TreeMap;

import javax.naming.InvalidNameException;
import javax.naming.NamingException;

//The ConfigMgr implementation
class ConfigMgrImpl 
    implements Runnable, ConfigConstants, ConfigMgr
{
    /**
     * Counter shared by all instances, used only to number update thread names: ConfigMgr1,
     * ConfigMgr2 and so on.
     */
    private static int mgrThreadId = 0;

    /**
     * Normalized namespace name to a Set of ConfigListener; a namespace is removed once its set is
     * empty, so size() counts namespaces with at least one listener.
     */
    private Map configListeners;
    /**
     * Same layout as configListeners, holding GroupListener sets per group namespace.
     */
    private Map groupListeners;
    /**
     * The update thread, or null when none runs; getConfig and the other reads poll sem themselves
     * only while this is null.
     */
    private Thread thread;
    /**
     * Tells run() to leave its loop; it is true from initFields until a listener registers.
     */
    private boolean threadStop;
    private boolean destroyed;
    /**
     * Source of the two LDAP base DN keys read by init, and handed whole to each DirClient.
     */
    private Properties bootProps;
    /**
     * Set only by the Properties constructor; getLatestConfig then treats it as the root namespace
     * of the lowest-priority source.
     */
    private Properties ctorProps;
    private List fileClients;
    /**
     * Stays null when the static base DN is missing, which disables that subtree everywhere it is
     * checked.
     */
    private DirClient staticDirClient;
    /**
     * Stays null when the dynamic base DN is missing; setDynamicProps then refuses to write.
     */
    private DirClient dynDirClient;
    /**
     * Passed to every client; run blocks on it, reads poll it, and abortWaiting wakes a waiting
     * run.
     */
    private Semaphore sem;
    /**
     * Current merged tree; it is replaced whole by a new tree and never edited in place, so a
     * reader under the monitor sees one consistent version.
     */
    private ConfigProps root;



    //initialize dir clients
    private final void init() throws ConfigUnavailableException {
        
        // Either base DN may be absent, which only disables that subtree; two equal non-null
        // values are rejected before any client is built, while two nulls pass.
        String staticDN = 
            bootProps.getProperty(PROP_NAME_STATIC_CONFIG_BASE_DN);
        
        String dynDN = 
            bootProps.getProperty(PROP_NAME_DYNAMIC_CONFIG_BASE_DN);
        
        if(dynDN != null && dynDN.equals(staticDN)) {
            throw new ConfigUnavailableException
                (
                 "The properties " +
                 PROP_NAME_STATIC_CONFIG_BASE_DN + " and " +
                 PROP_NAME_DYNAMIC_CONFIG_BASE_DN +
                 " must point to different LDAP subtrees." 
                 );
        }
        
        if(staticDN == null) {
            if(Util.debugOn()) {
                Util.debug
                    ("Static LDAP configuration functionality is disabled: " + 
                     "the bootstrap property " + 
                     PROP_NAME_STATIC_CONFIG_BASE_DN + 
                     " was not found."
                     );
            }
        } else {
            // Each client gets the shared sem and the whole bootstrap Properties, not just its own
            // DN.
            staticDirClient = 
                new DirClient(STATIC_SUBTREE, sem, bootProps);
        }
        
        if(dynDN == null) {
            if(Util.debugOn()) {
                Util.debug
                    ("Dynamic LDAP configuration functionality is disabled: " + 
                     "the bootstrap property " + 
                     PROP_NAME_DYNAMIC_CONFIG_BASE_DN + 
                     " was not found."
                     );
            }            
        } else {
            dynDirClient = 
                new DirClient(DYNAMIC_SUBTREE, sem, bootProps);
        } 

        //retrieve configuration
        root = getLatestConfig();
        
        if(Util.debugOn()) {
            Util.debug
                (
                 new StringBuffer("Initial configuration:\n")
                 .append(root)
                 .toString()
                 );
        }
    }


    //---------------------------- 
    //ConfigMgr Constructor support
    //---------------------------- 

    ConfigMgrImpl(File[] files) throws ConfigUnavailableException {
        // initFields must run first: it creates fileClients and sem, which the loop below uses.
        initFields();

        Util.log
            (
             new StringBuffer()
             .append("Initializing a configuration manager based on local files: ")
             .append(Arrays.asList(files))
                 .toString()
             );
        
        //bootstrap properties are merged from the root namespace of each file
        FileClient fc;
        Map latestConfig;
        Properties props;

        // When two files set the same key, the later file in the array wins because putAll
        // overwrites; files A {x=1} and B {x=2} give x=2.
        bootProps = new Properties();
        for(int i=0; i<files.length; i++) {
            // Each FileClient is kept in fileClients so later rebuilds, reload and finalize reach
            // it; its first configuration read happens here, before init.
            fc = new FileClient("", sem, files[i]);
            fileClients.add(fc);
            
            latestConfig = fc.getConfig();

            props = (Properties) latestConfig.get("");

            bootProps.putAll(props);
        }

        // init runs only after bootProps holds every file's root properties, since it reads the
        // LDAP base DNs from them.
        init();
    }

    ConfigMgrImpl(Properties props) throws ConfigUnavailableException {
        initFields();
        Util.log
            ("Initializing configuration manager based on Properties object.");
        
        Util.log
            ("File-based configuration functionality is disabled: no local files in use.");
        
        // One object serves both as bootstrap source and as the root-namespace source for every
        // rebuild; it is not copied, so later changes by the caller show up in any later rebuild.
        ctorProps = props;
        bootProps = props;
        init();
    }


    //----------------
    //ConfigMgr Public
    //----------------

    public Properties getBootstrapProps() {
        if(destroyed) {
            throw new IllegalStateException
                (
                 "ConfigMgr methods can not be called after ConfigMgr instance is destroyed."
                 );
        }
        
        // Copying through propertyNames also takes keys from the Properties defaults chain, so the
        // result is a flat copy the caller may change without touching bootProps.
        Properties ret = new Properties();

        Enumeration en;
        String prop;

        for(en = bootProps.propertyNames(); en.hasMoreElements();) {
            prop = (String) en.nextElement();
            ret.setProperty(prop, bootProps.getProperty(prop));
        }

        return ret;
    }

    /**
     * Later calls return at once. Listener maps are cleared and threadStop set before
     * abortWaiting, so a woken run() sees the stop flag and leaves its loop; the clients are then
     * shut down through finalize.
     */
    public synchronized void destroy() {
        if(destroyed) {
            return;
        }

        destroyed = true;

        // Checked so that ConfigMgrFactory.defaultConfigMgr no longer points at this instance once
        // it is destroyed.
        boolean isDefault =
            this == ConfigMgrFactory.defaultConfigMgr ? true : false;

        if(Util.debugOn()) {
            Util.debug
                (
                 new StringBuffer()
                 .append("Destroying ")
                 .append(isDefault ? "*default*" : "")
                 .append(" ConfigMgrImpl.")
                 .toString()
                 );
        }
        
        configListeners.clear();
        groupListeners.clear();
        threadStop = true;
        sem.abortWaiting();

        if(isDefault) {
            ConfigMgrFactory.defaultConfigMgr = null;
        }

        finalize();
    }

    /**
     * Listeners are kept in a Set per namespace, so registering the same listener twice for one
     * namespace keeps one entry. With sendCurrentConfig, only the new listener gets the full
     * inherited properties at once, on the caller's thread, while the monitor is held and before
     * the update thread starts.
     */
    public synchronized void registerConfigListener
        (String configNamespace, ConfigListener clsnr,
         boolean sendCurrentConfig) 
    {       
        if(destroyed) {
            throw new IllegalStateException
                (
                 "ConfigMgr methods can not be called after ConfigMgr instance is destroyed."
                 );
        }

        // Normalized before it is used as a map key, so register and unregister look up the same
        // form.
        configNamespace = Util.normalize(configNamespace);
        
        if(Util.debugOn()) {
            Util.debug
                (
                 new StringBuffer()
                 .append("Registering ConfigListener for configNamespace = \"")
                 .append(configNamespace)
                 .append("\".")
                 .toString()
                 );
        }

        Set set = (Set) configListeners.get(configNamespace);
        
        if(set == null) {
            set = new HashSet();
            configListeners.put(configNamespace, set);
        }

        set.add(clsnr);

        //add preexisting configuration?
        if(sendCurrentConfig) {
            // The monitor is reentrant, so this nested call works; with no thread yet it may also
            // poll sem and refresh root first.
            Properties nsProps = getConfig(configNamespace);

            ConfigEvent ce = new ConfigEventImpl(configNamespace, nsProps);

            clsnr.configChanged(ce);
        }

        ensureThreadRunning();
    }

    /**
     * An unknown namespace or listener is ignored; removing the last listener of both kinds
     * signals the update thread to stop.
     */
    public synchronized void unregisterConfigListener(String configNamespace,
                                                      ConfigListener clsnr) {
        if(destroyed) {
            throw new IllegalStateException
                (
                 "ConfigMgr methods can not be called after ConfigMgr instance is destroyed."
                 );
        }

        configNamespace = Util.normalize(configNamespace);

        if(Util.debugOn()) {
            Util.debug
                (
                 new StringBuffer()
                 .append("Unregistering ConfigListener for configNamespace = \"")
                 .append(configNamespace)
                 .append("\".")
                 .toString()
                 );
        }
        
        Set set = (Set) configListeners.get(configNamespace);

        if(set != null) {
            set.remove(clsnr);

            if(set.isEmpty()) {
                configListeners.remove(configNamespace);
            }
        }

        potentiallyStopThread();
    }

    /**
     * With no update thread, a pending signal on sem triggers a full rebuild before reading. The
     * lookup never returns null: an unknown namespace yields a detached node that inherits its
     * ancestors, so with root {x=1} and no /a/b node, /a/b gives {x=1}.
     */
    public synchronized Properties getConfig(String configNamespace) {
        if(destroyed) {
            throw new IllegalStateException
                (
                 "ConfigMgr methods can not be called after ConfigMgr instance is destroyed."
                 );
        }

        configNamespace = Util.normalize(configNamespace);

        if(Util.debugOn()) {
            Util.debug
                (
                 new StringBuffer()
                 .append("Getting configuration properties for configNamespace = \"")
                 .append(configNamespace)
                 .append("\".")
                 .toString()
                 );
        }

        if(thread == null) {
            //manual DirClient/FileClient poll and refresh cycle
            boolean changed = sem.collectSignal();

            if(changed) {
                root = getLatestConfig();
            }
        }

        ConfigProps cp = root.getDescendent(configNamespace);

        return cp.getNamespaceProps();
    }
    
    /**
     * Same refresh path as getConfig, but returns only the node's own properties; an unknown
     * namespace gives an empty copy.
     */
    public synchronized Properties getUninheritedConfig
        (String configNamespace) 
    {
        if(destroyed) {
            throw new IllegalStateException
                (
                 "ConfigMgr methods can not be called after ConfigMgr instance is destroyed."
                 );
        }

        configNamespace = Util.normalize(configNamespace);

        if(Util.debugOn()) {
            Util.debug
                (
                 new StringBuffer()
                 .append("Getting uninherited configuration properties for "
                         + "configNamespace = \"")
                 .append(configNamespace)
                 .append("\".")
                 .toString()
                 );
        }

        if(thread == null) {
            //manual DirClient/FileClient poll and refresh cycle
            boolean changed = sem.collectSignal();

            if(changed) {
                root = getLatestConfig();
            }
        }

        ConfigProps cp = root.getDescendent(configNamespace);

        return cp.getUninheritedNamespaceProps();
    }

    /**
     * Mirrors registerConfigListener; the initial event carries the nested member set from
     * getGroupMembership(String).
     */
    public synchronized void registerGroupListener
        (String groupNamespace, GroupListener glsnr, boolean sendCurrentGroup) 
    {
        if(destroyed) {
            throw new IllegalStateException
                (
                 "ConfigMgr methods can not be called after ConfigMgr instance is destroyed."
                 );
        }

        groupNamespace = Util.normalize(groupNamespace);

        if(Util.debugOn()) {
            Util.debug
                (
                 new StringBuffer()
                 .append("Registering GroupListener for namespace group = \"")
                 .append(groupNamespace)
                 .append("\".")
                 .toString()
                 );
        }

        Set set = (Set) groupListeners.get(groupNamespace);
        
        if(set == null) {
            set = new HashSet();
            groupListeners.put(groupNamespace, set);
        }

        set.add(glsnr);

        //add preexisting group membership?
        if(sendCurrentGroup) {
            Set nsGroup = getGroupMembership(groupNamespace);

            GroupEvent ge = new GroupEventImpl(groupNamespace, nsGroup);

            glsnr.groupChanged(ge);
        }

        ensureThreadRunning();
    }

    public synchronized void unregisterGroupListener(String groupNamespace,
                                                     GroupListener glsnr) {
        if(destroyed) {
            throw new IllegalStateException
                (
                 "ConfigMgr methods can not be called after ConfigMgr instance is destroyed."
                 );
        }

        groupNamespace = Util.normalize(groupNamespace);

        if(Util.debugOn()) {
            Util.debug
                (
                 new StringBuffer()
                 .append("Unregistering GroupListener for namespace group = \"")
                 .append(groupNamespace)
                 .append("\".")
                 .toString()
                 );
        }

        
        Set set = (Set) groupListeners.get(groupNamespace);

        if(set != null) {
            set.remove(glsnr);

            if(set.isEmpty()) {
                groupListeners.remove(groupNamespace);
            }
        }

        potentiallyStopThread();
    }

    /**
     * Includes deeper descendants as well as direct children.
     */
    public synchronized Set getGroupMembership(String groupNamespace) {
        return getGroupMembership(groupNamespace, true);
    }
    
    /**
     * Members are full paths from the root: for group /a with child b that has child c,
     * includeNested gives {/a/b, /a/b/c} and false gives {/a/b}; an unknown group gives an empty
     * set.
     */
    public synchronized Set getGroupMembership
        (String groupNamespace, boolean includeNested) 
    {
        if(destroyed) {
            throw new IllegalStateException
                (
                 "ConfigMgr methods can not be called after ConfigMgr instance is destroyed."
                 );
        }

        groupNamespace = Util.normalize(groupNamespace);

        if(Util.debugOn()) {
            Util.debug
                (
                 new StringBuffer()
                 .append("Getting group membership for namespace group = \"")
                 .append(groupNamespace)
                 .append("\".")
                 .toString()
                 );
        }
        
        if(thread == null) {
            //manual DirClient/FileClient poll and refresh cycle
            boolean changed = sem.collectSignal();

            if(changed) {
                root = getLatestConfig();
            }
        }

        ConfigProps cp = root.getDescendent(groupNamespace);

        return cp.getDescendentNames(includeNested);
    }

    //Write dynamic properties given as a Properties object to the dynamic
    //store.  If the passed in Properties object is null, null is passed on
    //to the dynamic store for the given namespace.
    public void setDynamicProps(String configNamespace, Properties nsProps) 
        throws ConfigUnavailableException
    {
        if(destroyed) {
            throw new IllegalStateException
                (
                 "ConfigMgr methods can not be called after ConfigMgr instance is destroyed."
                 );
        }

        configNamespace = Util.normalize(configNamespace);

        if(Util.debugOn()) {
            Util.debug
                (
                 new StringBuffer()
                 .append("Setting dynamic props for configNamespace = \"")
                 .append(configNamespace)
                 .append("\" to ")
                 .append(nsProps)
                 .toString()
                 );
        }
        
        // Not synchronized: the write goes straight to the dynamic store and root is left alone,
        // so the change reaches root only through a later rebuild.
        if(dynDirClient == null) {
            throw new ConfigUnavailableException
                (
                 "Dynamic configuration functionality is disabled: " + 
                 "bootstrap property " + 
                 PROP_NAME_DYNAMIC_CONFIG_BASE_DN + 
                 " was not found at ConfigMgr startup."
                 );
        }
        
        //copy of nsProps annotated with the namespace name
        Properties propsCopy = null;

        if(nsProps != null) {
            //don't allow name space name to be defined
            if(nsProps.getProperty("Config.namespace") != null) {
                throw new IllegalArgumentException
                    (
                     new StringBuffer()
                     .append("The property name \"")
                     .append("Config.namespace")
                     .append("\" is reserved; its use is forbidden.")
                     .toString()
                     );
            }

            // Properties methods lock the object itself, so holding its lock stops other threads
            // changing it while propertyNames is walked; defaults are flattened into the copy.
            synchronized(nsProps) {
                //copy so that the caller's object is left untouched
                propsCopy = new Properties();
                Enumeration en = nsProps.propertyNames();
                String prop;
                while(en.hasMoreElements()) {
                    prop = (String) en.nextElement();
                    propsCopy.setProperty(prop, nsProps.getProperty(prop));
                }
            }

            // With this tag, if the entry comes back through getLatestConfig,
            // processNamespaceDirectives files it and the keys below it under configNamespace and
            // strips the tag.
            propsCopy.setProperty("Config.namespace", configNamespace);
        }

        try {
            dynDirClient.writeDynamicProps(configNamespace, propsCopy);
        } catch(InvalidNameException e) {
            // InvalidNameException extends NamingException, so it must be caught first; a name
            // that cannot form a distinguished name becomes an argument error, while other LDAP
            // failures become ConfigUnavailableException.
            throw new IllegalArgumentException
                (
                 new StringBuffer()
                 .append("Failed to write dynamic properties: The " + 
                         "configuration namespace name \"")
                 .append(configNamespace)
                 .append("\" can not be used to build a valid LDAP " + 
                         "distinguished name.  " + 
                         "Please use a different configuration namespace name" +
                         ": ")
                 .append(e)
                 .toString()
                 );
        } catch(NamingException e) {
            throw new ConfigUnavailableException
                (
                 new StringBuffer()
                 .append("Failed to write dynamic properties: ")
                 .append(e)
                 .toString()
                 );
        }
    }

    /**
     * Every source reloads first. If the update thread runs, it is woken and this call waits until
     * run() calls notifyAll after handling the wake-up. Without a thread, the next read picks up
     * the change; on the update thread itself (a listener), its next pass does.
     */
    public synchronized void reload() throws ConfigUnavailableException {
        // Sources reload in the order getLatestConfig reads them: files, then static, then dynamic
        // LDAP.
        FileClient fc;
        for(Iterator it = fileClients.iterator(); it.hasNext();) {
            fc = (FileClient) it.next();
            fc.reload();
        }

        if(staticDirClient != null) {
            staticDirClient.reload();
        }

        if(dynDirClient != null) {
            dynDirClient.reload();
        }

        //tell config update manager thread to wake up immediately if it is
        //waiting, and wait for an update
        if(thread != null && thread != Thread.currentThread()) {
            // wait() releases the monitor, which run() needs to enter its synchronized blocks;
            // without that release run could never reach notifyAll and this call would never
            // return.
            sem.abortWaiting();
            try {
                wait();
            } catch(InterruptedException ex) {
                ex.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
    }


    //-------------------------
    //Config Update Management
    //-------------------------

    private final void ensureThreadRunning() {
        // threadStop is reset first, or a new thread would exit at once and a thread told to stop
        // would still leave. A daemon thread does not keep the JVM alive.
        threadStop = false;
        // Callers hold the monitor, so while thread is non-null no second thread is created.
        if(thread == null) {
            mgrThreadId++;
            thread = new Thread
                (
                 this,
                 new StringBuffer().append("ConfigMgr").append(mgrThreadId).toString()
                 );
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Both maps drop empty sets, so a total of zero means no listener of either kind remains. The
     * thread is only signalled here; it clears the thread field itself when it leaves.
     */
    private final void potentiallyStopThread() {
        if(configListeners.size() + groupListeners.size() == 0) {
            if(Util.debugOn()) {
                Util.debug("Signalling thread to stop.");
            }
            threadStop = true;
            sem.abortWaiting();
        }
    }

    /**
     * Waits and fetches without the monitor, so callers are not blocked by file or LDAP reads; the
     * monitor is taken only to swap root, publish and notify.
     */
    public void run() {
        if(Util.debugOn()) {
            Util.debug("Thread entering ConfigMgrImpl");
        }
        while(! threadStop) {
            // A true return is handled as a change and triggers a rebuild; false only wakes
            // waiters and rechecks threadStop.
            boolean wasSignalled = sem.waitForSignal();

            if(wasSignalled) {
                if(Util.debugOn()) {
                    Util.debug("Configuration data change detected.");
                }
                ConfigProps newRoot = getLatestConfig();

                synchronized(this) {
                    // Diffs cover only namespaces that have listeners and compare the old root
                    // with the new one, so they must be built before root is replaced. Group
                    // events go out before config events, on this thread and under the monitor, so
                    // a listener that reads back sees the new root.
                    ConfigDiffs configDiffs = new ConfigDiffs
                        (root, newRoot, configListeners.keySet());
                    
                    GroupDiffs groupDiffs = new GroupDiffs
                        (root, newRoot, groupListeners.keySet());
                    
                    root = newRoot;
                    
                    publishGroupEvents(groupDiffs);
                    publishConfigEvents(configDiffs);
                    
                    // Wakes any reload() caller waiting for this pass.
                    notifyAll();
                }
            } else {
                //wake up waiters: either the thread is stopping or it has
                //been awakened by ConfigMgrImpl.reload().
                synchronized(this) {
                    notifyAll();
                }
            }
        }
        // Clearing this lets ensureThreadRunning start a fresh thread, here at once if a listener
        // registered after the loop ended.
        synchronized(this) {
            thread = null;
            if(! threadStop) {
                ensureThreadRunning();
            }
        }
        if(Util.debugOn()) {
            Util.debug("Thread exiting ConfigMgrImpl");
        }
    }

    /**
     * Sources are folded in rising priority: constructor Properties, each file in array order,
     * static LDAP, then dynamic LDAP. All share one map, so for the same namespace and key the
     * later source wins: a file setting /app timeout=5 and the dynamic subtree setting /app
     * timeout=9 give 9.
     */
    private final ConfigProps getLatestConfig() {
        SortedMap sortedUrlsToProps = new TreeMap();

        if(ctorProps != null) {
            // Wrapped as a one-entry map under the root name "" so it passes through the same
            // directive handling as the other sources.
            SortedMap sortedConfig = new TreeMap();
            sortedConfig.put("", ctorProps);
            processNamespaceDirectives(sortedConfig, sortedUrlsToProps);
        }

        FileClient fc;
        for(Iterator it = fileClients.iterator(); it.hasNext();) {
            fc = (FileClient) it.next();

            SortedMap latestFileConfig = fc.getConfig();
            processNamespaceDirectives(latestFileConfig, sortedUrlsToProps);
        }
        
        SortedMap latestStaticConfig = null;
        if(staticDirClient != null) {
            latestStaticConfig = staticDirClient.getConfig();
            processNamespaceDirectives(latestStaticConfig, sortedUrlsToProps);
        }

        SortedMap latestDynConfig = null;
        if(dynDirClient != null) {
            latestDynConfig = dynDirClient.getConfig();
            processNamespaceDirectives(latestDynConfig, sortedUrlsToProps);
        }

        // Each call builds a new tree, so the old root still held by readers and by the diffs
        // stays unchanged.
        ConfigProps cProps = new ConfigProps("");

        //build latest configuration structure
        String namespace;
        Properties props;
        Map.Entry entry;
        for(Iterator it = sortedUrlsToProps.entrySet().iterator(); 
            it.hasNext();) 
        {
            entry = (Map.Entry) it.next();
            namespace = (String) entry.getKey();
            props = (Properties) entry.getValue();
            // Property names containing slashes are pushed further down the tree by
            // addNamespaceProps.
            cProps.addNamespaceProps(namespace, props);
        }

        return cProps;
    }
    
    /**
     * Files each entry of one source under its defining namespace and merges it into
     * sortedUrlsToProps. An entry with a Config.namespace property renames itself and, because
     * keys arrive sorted, the following keys that start with its name; the two stacks hold, in
     * step, each active original prefix and its new name, so directives can nest. Example: /a
     * {Config.namespace=/x}, /a/b {p=1}, /c give /x, /x/b {p=1} and /c.
     */
    private final static void processNamespaceDirectives
        (SortedMap namespacesToProperties, SortedMap sortedUrlsToProps) {

        Stack definingNamespacePrefixSuffixes = new Stack();
        Stack definingNamespacePrefixs = new Stack();
        Map.Entry entry;
        String prefix, definingNamespace, suffix, namespace;
        Properties properties;
        Properties combinedProps;
        for(Iterator it = namespacesToProperties.entrySet().iterator(); 
            it.hasNext();) 
        {
            entry = (Map.Entry) it.next();
            properties = (Properties) entry.getValue();
            namespace = (String) entry.getKey();
            
            //adjust prefix stack
            while(! definingNamespacePrefixSuffixes.empty()) {
                prefix = (String) definingNamespacePrefixSuffixes.peek();

                if(namespace.startsWith(prefix)) {
                    break;
                }

                definingNamespacePrefixSuffixes.pop();
                definingNamespacePrefixs.pop();
            }
            
            if(definingNamespacePrefixSuffixes.empty()) {
                definingNamespace = namespace;
            } else {
                prefix = (String) definingNamespacePrefixSuffixes.peek();

                if(namespace.startsWith(prefix)) {
                    // The key's tail after the original prefix is appended to the new name: /a/b,
                    // with /a renamed to /x, becomes /x/b.
                    suffix = namespace.substring(prefix.length());

                    definingNamespace = 
                        definingNamespacePrefixs.peek() + suffix;
                } else {
                    definingNamespace = namespace;
                }
            }

            //is this entry defining a new namespace?
            String newDefiningNamespace = 
                properties.getProperty("Config.namespace");

            // A directive replaces any inherited mapping for this key and is pushed so the keys
            // below it follow it.
            if(newDefiningNamespace != null) {
                definingNamespacePrefixSuffixes.push(namespace);
                definingNamespacePrefixs.push(newDefiningNamespace);
                definingNamespace = newDefiningNamespace;
            }

            combinedProps = (Properties) 
                sortedUrlsToProps.get(definingNamespace);

            // Entries from several keys or sources that land on one defining namespace are merged;
            // the directive itself is dropped, so it never reaches the tree.
            if(combinedProps == null) {
                combinedProps = new Properties();
                sortedUrlsToProps.put(definingNamespace, combinedProps);
            }
            combinedProps.putAll(properties);
            combinedProps.remove("Config.namespace"); //remove namespace
        }
    }

    /**
     * The map pairs each namespace with the ConfigEvent built for it; a namespace with no listener
     * set left is skipped.
     */
    private final void publishConfigEvents(Map cdiffMap) {
        if(Util.debugOn()) {
            Util.debug
                (
                 new StringBuffer()
                 .append("Publishing ConfigEvents for namespaces: ")
                 .append(cdiffMap.keySet())
                 .toString()
                 );
        }
       
        Map.Entry entry;
        Set clsnrs;
        ConfigListener cl;
        Set copyClsnrs;
        String configNamespace;
        ConfigEvent ev;
        ConfigEvent copyEv;

        for(Iterator it = cdiffMap.entrySet().iterator(); it.hasNext();) {
            entry = (Map.Entry) it.next();

            configNamespace = (String) entry.getKey();
            ev = (ConfigEvent) entry.getValue();

            //send event to all listeners registered for the namespace

            clsnrs = (Set) configListeners.get(configNamespace);

            if(clsnrs == null) {
                continue;
            }

            // Iterating a copy lets a listener register or unregister inside configChanged: this
            // thread already holds the monitor, so such calls go straight through and would
            // otherwise change the set being iterated.
            copyClsnrs = new HashSet(clsnrs);

            for(Iterator it2 = copyClsnrs.iterator(); it2.hasNext();) {
                cl = (ConfigListener) it2.next();

                //skip null listeners
                if(cl == null) {
                    continue;
                }

                //copy event: user may keep a reference to an event, so we
                //explicitly copy it so that the old copies don't magically
                //change
                copyEv = (ConfigEvent) ((ConfigEventImpl) ev).clone();

                // Only RuntimeException is caught, so one failing listener does not stop delivery
                // to the rest; an Error still propagates out of run().
                try {
                    cl.configChanged(copyEv);
                } catch(RuntimeException ex) {
                    Util.error
                        (
                         new StringBuffer()
                         .append("Ignoring exceptiong thrown by "
                                 + "ConfigListener.configChanged(): ")
                         .append(ex)
                         .toString()
                         );
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Same delivery rules as publishConfigEvents: a copied listener set, null entries skipped, a
     * clone per listener, and RuntimeExceptions logged and swallowed.
     */
    private final void publishGroupEvents(Map gdiffMap) {
        if(Util.debugOn()) {
            Util.debug
                (
                 new StringBuffer()
                 .append("Publishing GroupEvents for namespace groups: ")
                 .append(gdiffMap.keySet())
                 .toString()
                 );
        }
        Map.Entry entry;
        Set nlsnrs;
        GroupListener nl;
        Set copyNlsnrs;
        String groupNamespace;
        GroupEvent ev;
        GroupEvent copyEv;

        for(Iterator it = gdiffMap.entrySet().iterator(); 
            it.hasNext();) {
            entry = (Map.Entry) it.next();

            groupNamespace = (String) entry.getKey();
            ev = (GroupEvent) entry.getValue();

            //send event to all listeners registered for the namespace group

            nlsnrs = (Set) groupListeners.get(groupNamespace);

            if(nlsnrs == null) {
                continue;
            }

            copyNlsnrs = new HashSet(nlsnrs);

            for(Iterator it2 = copyNlsnrs.iterator(); it2.hasNext();) {
                //skip null listeners
                nl = (GroupListener) it2.next();

                if(nl == null) {
                    continue;
                }

                //copy event: user may keep a reference to an event, so we
                //explicitly copy it so that the old copies don't magically
                //change
                copyEv = (GroupEvent) ((GroupEventImpl) ev).clone();

                try {
                    nl.groupChanged(copyEv);
                } catch(RuntimeException ex) {
                    Util.error
                        (
                         new StringBuffer()
                         .append("Ignoring exception thrown by "
                                 + "GroupListener.groupChanged(): ")
                         .append(ex)
                         .toString()
                         );
                    ex.printStackTrace();
                }
            }
        }
    }


    //---------------
    //Object methods
    //---------------

    public synchronized String toString() { 
        // init sets root while the object is built, and construction throws if init fails, so root
        // is non-null here.
        return 
            new StringBuffer("ConfigMgr: ").append(root.toString()).toString();
    }

    //-----------
    //Constructor
    //-----------

    private final void initFields() {
        // threadStop starts true and thread null: no update thread exists until the first listener
        // registers, and reads poll sem until then.
        configListeners = new HashMap();
        groupListeners = new HashMap();
        thread = null;
        threadStop = true;
        destroyed = false;
        ctorProps = null;
        fileClients = new ArrayList();
        staticDirClient = null;
        dynDirClient = null;
        sem = new Semaphore();
        root = null;
    }

    /**
     * Called by destroy and, as an Object finalizer, possibly by the garbage collector; it shuts
     * down every file client and whichever LDAP clients exist.
     */
    protected void finalize() {
        if(Util.debugOn()) {
            Util.debug("Shutting down FileClients and DirClients.");
        }

        for(Iterator it = fileClients.iterator(); it.hasNext();) {
            ((FileClient) it.next()).shutdown();
        }
        if(staticDirClient != null) {
            staticDirClient.shutdown();
        }
        if(dynDirClient != null) {
            dynDirClient.shutdown();
        }
    }
}
