/*
 * Keeps a connection to the policy repository directory, a cache of policy groups keyed by
 * absolute id, and the folder of global parameters. The constructor turns properties into a JNDI
 * environment and, unless deferred, calls performDeferredLoad. That method opens the context,
 * loads the parameters and rebuilds the cache from each group's subtree. Cache and context access
 * goes through methods synchronized on the instance, so a reload and a lookup never interleave.
 */
package net.jalnero.smgt.policy.sor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.om.Parameter;
import net.jalnero.smgt.policy.om.ParameterFolder;
import net.jalnero.smgt.policy.om.PolicyGroup;
import net.jalnero.smgt.policy.om.PolicyObject;
import net.jalnero.smgt.policy.om.util.AbsoluteIdUtil;

/**
 * The repository client over the directory: connects with the settings of SORDirectoryProperties
 * and caches every policy group (with its lists, rules, actions and parameters) and the global
 * parameters.
 */
public class SORClientImpl implements SORClient {

    private static LogWriter debugLog = LogWriter.getLogWriter("SORClient", (byte) 10);

    private final Hashtable env;
    private final boolean eventing;
    private DirContext ctx;
    /**
     * Keys are absolute ids as the objects report them; lookups and removals trim the given DN
     * first.
     */
    private final Map cache = new HashMap();
    private ParameterFolder paramFolder;

    public synchronized PolicyObject getPolicyObject(String dn) {
        return dn == null ? null : (PolicyObject) cache.get(AbsoluteIdUtil.trimSpaces(dn));
    }

    public synchronized Collection getPolicies(String prefix, Collection into) throws SMCException {
        Collection result = into == null ? new ArrayList() : into;
        // Matching ignores case: the prefix is lowercased here and each DN below.
        String p = prefix == null ? "" : AbsoluteIdUtil.trimSpaces(prefix).toLowerCase();
        for (Iterator it = cache.values().iterator(); it.hasNext();) {
            PolicyObject o = (PolicyObject) it.next();
            String dn = o.getAbsoluteId().toLowerCase();
            // A group matches when no prefix is given, its DN is the prefix, it lies under the
            // prefix DN, or its id equals the prefix; for example prefix "ou=b" takes "cn=a,ou=b"
            // but not "cn=a,ou=bc".
            if (o instanceof PolicyGroup && (p.length() == 0 || dn.equals(p) || dn.endsWith("," + p)
                    || o.getId().equalsIgnoreCase(p)))
                result.add(o);
        }
        return result;
    }

    public synchronized ParameterFolder getParamFolder() {
        return paramFolder;
    }

    public synchronized void updateCache(PolicyObject object) throws SMCException {
        if (object == null)
            throw new SMCException((short) 5002, "No policy object to cache.");
        cache.put(object.getAbsoluteId(), object);
    }

    public synchronized void updateParameter(Parameter parameter) throws SMCException {
        if (parameter == null)
            throw new SMCException((short) 5002, "No parameter to cache.");
        // paramFolder is set in the constructor, so this works before a deferred load; a later
        // load replaces the folder with the one read from the directory.
        paramFolder.addParameter(parameter);
    }

    public synchronized void removeFromCache(String dn) throws SMCException {
        // Throws when nothing is cached under the trimmed DN, so removing the same DN twice fails.
        if (cache.remove(AbsoluteIdUtil.trimSpaces(dn)) == null)
            throw new SMCException((short) 5012, "No policy object " + dn + " in the cache.");
    }

    public synchronized int getNumLoadedPGs() {
        int n = 0;
        // Only PolicyGroups count; updateCache may have stored other kinds of PolicyObject.
        for (Iterator it = cache.values().iterator(); it.hasNext();)
            if (it.next() instanceof PolicyGroup)
                n++;
        return n;
    }

    public boolean isEventingEnabled() {
        return eventing;
    }

    public synchronized DirContext getDirContext() {
        return ctx;
    }

    public Hashtable getEnvironment() {
        return env;
    }

    public synchronized void close() {
        try {
            // A failure to close is only logged, so close never throws NamingException.
            if (ctx != null)
                ctx.close();
        } catch (NamingException e) {
            debugLog.println("Closing the repository connection failed: " + e);
        }
    }

    /** Connects and reads the policy groups and parameters. */
    public synchronized void performDeferredLoad() throws SMCException {
        try {
            // The context is opened once and reused by later reloads; it is given a clone of env,
            // so the stored environment stays apart from the context's own.
            if (ctx == null)
                ctx = new InitialDirContext((Hashtable) env.clone());
        } catch (NamingException e) {
            throw new SMCException((short) 5000, "Failed to connect to the policy repository: " + e, e);
        }
        paramFolder = SORClientStorageDirectory.loadParameters(ctx, SORDirectoryProperties.getParameterBaseDN(env));
        // Parameters are read before the cache is cleared, so a failure there leaves the old cache
        // in place.
        cache.clear();
        List groups = SORClientStorageDirectory.findPolicyGroups(ctx, SORDirectoryProperties.getBaseDN(env),
                SORDirectoryProperties.getSearchFilter(env));
        for (Iterator it = groups.iterator(); it.hasNext();) {
            HashMap map = new HashMap();
            SORClientStorageDirectory.loadSubTree(ctx, (String) it.next(), "(objectclass=*)",
                    SORDirectoryProperties.getSearchControls(), map);
            for (Iterator o = map.values().iterator(); o.hasNext();) {
                Object obj = o.next();
                // Only the PolicyGroup objects of each subtree enter the cache, keyed by absolute
                // id.
                if (obj instanceof PolicyGroup)
                    cache.put(((PolicyGroup) obj).getAbsoluteId(), obj);
            }
        }
        // The check avoids building the message when debug logging is off.
        if (debugLog.isActive())
            debugLog.println("Loaded " + cache.size() + " policy groups and " + paramFolder.getParameters().size() + " parameters.");
    }

    public SORClientImpl(Properties props) throws SMCException {
        this(props, false);
    }

    /** With deferred set, nothing is read before performDeferredLoad. */
    public SORClientImpl(Properties props, boolean deferred) throws SMCException {
        env = SORDirectoryProperties.toEnvironment(props);
        // A missing property, or any value other than "true" in any case, leaves eventing off.
        eventing = Boolean.valueOf(props.getProperty(SORDirectoryProperties.EVENTING, "false")).booleanValue();
        paramFolder = new ParameterFolder(SORDirectoryProperties.getParameterBaseDN(env));
        if (!deferred) {
            // loaded stays false when performDeferredLoad throws, so the finally block closes the
            // half-opened connection while the exception still reaches the caller.
            boolean loaded = false;
            try {
                performDeferredLoad();
                loaded = true;
            } finally {
                if (!loaded)
                    close();
            }
        }
    }

    /** A client of a new configuration, replacing the given one. */
    public SORClientImpl(Properties props, SORClient previous) throws SMCException {
        this(props, false);
    }
}
