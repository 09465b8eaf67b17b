package net.jalnero.smgt.gateway.nic.resolver;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import net.jalnero.smgt.gateway.nic.DataChangeListener;
import net.jalnero.smgt.gateway.nic.NicRequest;
import net.jalnero.smgt.gateway.nic.NicServerInfo;
import net.jalnero.smgt.gateway.nic.NicUtil;
import net.jalnero.smgt.gateway.nic.Resolver;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.event.EventManager;
import net.jalnero.smgt.gateway.nic.host.NicHost;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.RegistryReader;

/** A LocalResolver is a Resolver object that works locally in the NIC, without
 * resorting to external lookups.
 */
public abstract class LocalResolver implements Resolver, DataChangeListener {
    /**
     * Caches for CTOR_SIG. Static fields initialize in textual order, so the first array element
     * loads NetworkData and the second reuses it. The array descriptors passed with keepArray
     * false yield the component classes NetworkData and String.
     */
    static Class networkDataClass;
    static Class stringClass;

    /** The constructor signature of each specialized resolver: (key type, value type, server name). */
    private static final Class[] CTOR_SIG =
        {networkDataClass != null? networkDataClass: (networkDataClass = lookupClass("[Lnet.jalnero.smgt.gateway.nic.data.NetworkData;", false)),
                networkDataClass != null? networkDataClass: (networkDataClass = lookupClass("[Lnet.jalnero.smgt.gateway.nic.data.NetworkData;", false)),
                stringClass != null? stringClass: (stringClass = lookupClass("[Ljava.lang.String;", false))};

    /** The registry containing all compatable Resolver/class pairs
     * for resolving NetworkData objects
     */
    private static final HashMap resolverRegistry = new HashMap();

    /** Is the registry for resolvers inited? */
    private static boolean regInited = false;

    /** <code>info</code> is for information logging purposes.
     */
    protected static LogWriter info = LogWriter.getLogWriter("LocalResolver", (byte) 20);

    /** <code>error</code> is for error logging purposes.
     */
    protected static LogWriter error = LogWriter.getLogWriter("LocalResolver", (byte) 50);

    /** <code>debug</code> is for debug purposes.
     */
    protected static LogWriter debug = LogWriter.getLogWriter("LocalResolver", (byte) 10);

    /** The realm this resolver is bound to. */
    private String realm;

    /** The name of this resolver. */
    private final String name;

    /** The resolver's type. */
    private final DataPair resolverType;

    /** The server name of the resolver. */
    private final String serverName;

    /** The list of all passive agents which must be pulled for data if a goal
     * lookup can't be satisfied.
     */
    private final List passiveAgents;

    /**
     * Tests both input and goal types to be correct, or else asserts.
     */
    protected final void checkTypes(NetworkData aKey, NetworkData aValue) {
        assert(getInputType().getClass().isInstance(aKey));
        assert(getGoalType().getClass().isInstance(aValue));
    }

    /**
     * Tests only the value type to be correct, or else asserts.
     */
    protected final void checkValueType(NetworkData aValue) {
        assert(getGoalType().getClass().isInstance(aValue));
    }

    /** Returns the resolver's goal type.
     */
    public final NetworkData getGoalType() {
        return resolverType.getValue();
    }

    /** Returns the resolver's input type.
     */
    public final NetworkData getInputType() {
        return resolverType.getKey();
    }

    /** Returns the resolver type. */
    public final DataPair getResolverType() {
        return resolverType;
    }

    /** {@inheritDoc} */
    public final String getName() {
        return name;
    }

    /** Produces a resolver for the given key and value types, using a specialized
     * resolver class if one is configured or registered.
     *  @param aKeyType The key type for this resolver.
     *  @param aValueType The value type for this resolver.
     *  @param aServerName The server name for this resolver.
     *  @param props System properties that may be used in the creation of these
     *               resolvers.
     *  @return The local resolver of the proper type.
     */
    public static LocalResolver createResolver(NetworkData aKeyType, NetworkData aValueType, String aServerName, Properties props) {
        // The flag is set only after a successful read, so a failed read is attempted again on the
        // next call.
        if (!regInited) {
            try {
                resolverRegistry.putAll(RegistryReader.readRegistry("net/jalnero/smgt/gateway/nic/resolver/Resolver.registry"));
                regInited = true;
            } catch (IOException x) {
                error.println("Unable to read Resolver registration resources due to " + x);
                throw new RuntimeException("Unable to read Resolver registration resources due to " + x);
            }
        }

        String resclass = null;
        // If getTypeName returns "A" and "B", the property "resolver.A-B" overrides the registry
        // entry "realm/A-B".
        String name = aKeyType.getTypeName() + '-' + aValueType.getTypeName();
        if ((resclass = props.getProperty("resolver." + name)) == null) {
            String realm = NicUtil.getRealmName(aServerName);
            // name is rebuilt with the realm so the error messages below show the registry key
            // that was actually used.
            name = realm + '/' + name;
            resclass = (String) resolverRegistry.get(name);
        }

        if (resclass != null) {
            try {
                Class klass = Class.forName(resclass);
                // A configured class needs a public constructor taking (NetworkData, NetworkData,
                // String), as CompatibleResolver and InterfaceNameResolver have.
                Constructor ctor = klass.getConstructor(CTOR_SIG);
                // An exception thrown by the constructor arrives wrapped in
                // InvocationTargetException and is rethrown as a RuntimeException.
                return (LocalResolver)ctor.newInstance(new Object[] {aKeyType, aValueType, aServerName});
            } catch (Exception x) {
                error.println("Could not instantiate specialized resolver " + name + " due to " + x);
                throw new RuntimeException("Resolver could not be created: " + x);
            } catch (Error e) {
                error.println("Could not instantiate specialized resolver " + name + " due to " + e);
                throw e;
            }
        } else if (aValueType.isCompatibleType(aKeyType)) {
            return new CompatibleResolver(aKeyType, aValueType, aServerName);
        } else {
            return new MappingResolver(aKeyType, aValueType, aServerName);
        }
    }

    /** Returns the server name for this resolver. */
    public final String getServerName() {
        return serverName;
    }

    /** Two local resolvers are equal if they share realm and name.
     * @return False if o is null or not a LocalResolver.
     */
    public boolean equals(Object o) {
        if(o == null)
            return false ;
        try {
            LocalResolver other = (LocalResolver) o;
            // Equality covers realm and name only. Resolvers for the same types in one realm are
            // equal even with different server names.
            if (realm == null ? other.realm != null : !realm.equals(other.realm)) {
                return false;
            }
            return name.equals(other.name);
        } catch(ClassCastException x) {
            return false ;
        }
    }

    /** {@inheritDoc}
     * <br>Based on realm and name, as equals is.
     */
    public int hashCode() {
        return (realm == null ? 0 : realm.hashCode()) * 31 + name.hashCode();
    }

    /** {@inheritDoc}
     */
    public String toString() {
        return "Local resolver " + name + ':' + getServerName();
    }

    /** Returns whether this resolver has passive agents which may provide data. */
    protected boolean hasPassiveAgents() {
        boolean hasPassive = false;

        if (passiveAgents.size() != 0) {
            hasPassive = true;
        }

        return hasPassive;
    }

    /** Adds an agent to be queried for unknown goal information. */
    protected void addPassiveAgent(NicServerInfo agent) {
        // This relies on NicServerInfo.equals, and it keeps each agent in the list at most once.
        if (!passiveAgents.contains(agent))
            passiveAgents.add(agent);
    }

    /** Removes an agent to be queried for unknown goal information. */
    protected void removePassiveAgent(NicServerInfo agent) {
        passiveAgents.remove(agent);
    }

    /** Pulls the passive agents for a single value for the specified request.
     * @return The pair found, or null if none or undefined.
     */
    protected DataPair resolveRequest(NicRequest req) {
        DataPair result = (DataPair)resolveRequest(req, false);
        // An undefined value from an agent counts as no answer.
        if (result == null || result.getValue().isUndefined()) {
            return null;
        } else {
            return result;
        }
    }

    /** Pulls the passive agents for multiple values for the specified request.
     * @return The pairs found, or null if none.
     */
    protected DataPair[] resolveRequestMultiValue(NicRequest req) {
        DataPair[] result = (DataPair[])resolveRequest(req, true);
        // An empty array is turned into null, so callers test only one case.
        if (result == null || result.length == 0) {
            return null;
        } else {
            return result;
        }
    }

    /** Pulls the passive agents in turn, returning the result of the first
     * one that doesn't fail.
     */
    private final Object resolveRequest(NicRequest req, boolean expectMultiple) {
        DataPair input = new DataPair(req.getInput(), req.getGoalType());
        // Agents are tried in the order they were added. The first that does not throw wins even
        // if its result is null, and later agents are then not asked.
        for (Iterator it = passiveAgents.iterator(); it.hasNext();) {
            NicServerInfo agentInfo = (NicServerInfo)it.next();
            try {
                Object result = null;
                if (!expectMultiple) {
                    result = EventManager.getInstance().pullSource(serverName, agentInfo, input);
                } else {
                    result = EventManager.getInstance().pullSourceMultiVal(serverName, agentInfo, input);
                }
                return result;
            } catch (Exception ignored) {
                // A failing agent is logged at info level and the next one is tried.
                info.println("Resolver " + toString() + " failed to pull passive agent " + agentInfo + " for request " + req + " due to " + ignored);
            }
        }

        return null;
    }

    /**
     * Any source that is not active becomes a passive agent. Passive agents are dropped only
     * through removePassiveAgent.
     */
    public void updateDone(NicServerInfo source, boolean isActiveSource, boolean isSolicited) {
        // if it is a passive agent, add to the list
        if (!isActiveSource) {
            addPassiveAgent(source);
        }
    }

    /** Is this resolver capable of supporting compatible types?
     * @return True if the goal type is compatible with the input type.
     */
    public boolean supportsCompatibleTypes() {
        return resolverType.getValue().isCompatibleType(resolverType.getKey());
    }

    /** Returns all the data this resolver knows about, as a List. If the user
     * wishes the dump to be smaller than the total data available, or a subset
     * of that data, the user can specify the maximum at which NicHost will stop
     * asking for data.
     * @param maxResults The maximum amount of data to return.
     * @return The list of data, up the specified amount.
     */
    public abstract List getDataDump(int maxResults);

    /** Returns the amount of data being resolved by this resolver. */
    public abstract int getDataSize();

    /** Loads the named class; unless keepArray is set, returns its component type. */
    static Class lookupClass(String className, boolean keepArray) {
        try {
            Class c = Class.forName(className);
            // With keepArray false, "[Ljava.lang.String;" yields String.class. A non-array class
            // name would yield null.
            return keepArray ? c : c.getComponentType();
        } catch (ClassNotFoundException e) {
            // The checked exception is converted to an Error so that lookupClass can run inside a
            // static initializer.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    /** Constructor for a local resolver.
     * @param aKeyType The input type we wish to resolve.
     * @param aValueType The goal type we wish to resolve to.
     * @param aServerName The server name for this resolver.
     */
    public LocalResolver(NetworkData aKeyType, NetworkData aValueType, String aServerName) {
        // Key and value types must be undefined instances that act only as types. These checks run
        // only with assertions enabled.
        assert(aKeyType.isUndefined());
        assert(aValueType.isUndefined());
        resolverType = new DataPair(aKeyType, aValueType);
        serverName = aServerName;
        // For types "A" and "B" this gives "AToB", which is the name equals() compares. It differs
        // from the registry key "A-B".
        name = aKeyType.getTypeName() + "To" + aValueType.getTypeName();
        realm = NicHost.getRealmName(aServerName);
        passiveAgents = new ArrayList(3);
    }

    /** The object that is held as a value within collections of LocalResolver
     * objects. Isolated from the NetworkData because NicServerInfo objects are
     * stored as sources, even if the NetworkData object might contain its own
     * internal source NicServerInfo.
     */
    static class ValueTuple {
        /** The value stored in this value tuple. */
        NetworkData value;

        /** The source of the value. */
        NicServerInfo source;

        /** The time to live of the value. Negative if it cannot time out, or
         * unimportant, such as if deleting.
         */
        long timeToLive;

        /** {@inheritDoc}
         * <br>Based on the value only.
         */
        public int hashCode() {
            // Tuples hash and compare on the value alone, so a set keeps at most one tuple per
            // value whatever its source.
            return value.hashCode();
        }

        /** {@inheritDoc}
         * <br>Compares values only; a non-tuple is compared to the value directly.
         * @exception NullPointerException If obj is null.
         */
        public boolean equals(Object o) {
            try {
                // A null argument casts without error, and ot.value then throws
                // NullPointerException.
                ValueTuple ot = (ValueTuple)o;
                return value.equals(ot.value);
            } catch(ClassCastException x) {
                // A bare NetworkData is compared directly with the stored value.
                return value.equals(o);
            }
        }

        /** Checks to see if the key is contained within the value. */
        public boolean isImplicitKey(NetworkData aKey) {
            return value.isImplicitKey(aKey);
        }

        /** {@inheritDoc} */
        public String toString() {
            return value.stringForm();
        }

        /** Constructor for a ValueTuple object.
         * @param source The source of the value.
         * @param value The value for this tuple.
         * @param ttl The time to live of the event. Negative if the data in this
         *            tuple cannot timeout or is unneeded.
         */
        public ValueTuple(NicServerInfo source, NetworkData value, long ttl) {
            this.value = value;
            this.source = source;
            this.timeToLive = ttl;
        }
    }

}
