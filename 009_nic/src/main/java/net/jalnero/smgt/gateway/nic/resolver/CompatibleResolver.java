package net.jalnero.smgt.gateway.nic.resolver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.jalnero.smgt.gateway.nic.NicRequest;
import net.jalnero.smgt.gateway.nic.NicServerInfo;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.event.EventManager;
import net.jalnero.smgt.gateway.nic.exception.MappingNotFoundException;
import net.jalnero.smgt.gateway.nic.exception.UnavailableException;

/** A resolver for compatible types, which stores NetworkData values that
 * carry their own keys.
 * <br> When resolving a request for an object by key, all stored values that
 * contain the input (see NetworkData.isImplicitKey) will be added to the set
 * of goals.
 */
public class CompatibleResolver extends LocalResolver {
    /** The collection of values we are holding for this resolver. */
    private Set theSet;

    /** Called when the EventManager indicates that all objects which originated
     * with a certain source should be deleted.
     * @param source The source of the objects to be deleted.
     * @param isSolicited True if this change was pulled by the resolver
     *                    engine. False if this change was resultant from the
     *                    push model, from the server's own initiative.
     */
    public void clearObjects(NicServerInfo source, boolean isSolicited) {
        // remove the passive agent from our list, if necessary
        removePassiveAgent(source);

        // remove all values from the host
        String tag = source.getTag();
        String server = source.getServerName();

        // ITERATOR SAFE: self operations
        Iterator it = theSet.iterator();
        while (it.hasNext()) {
            ValueTuple tp = (ValueTuple)it.next();

            // A source with a tag is matched by tag alone, and one without a tag by server name.
            // So two servers sharing a tag are cleared together.
            if ((tag != null && tag.equals(tp.source.getTag()))
                || (tag == null && tp.source.getServerName().equals(server))) {
                // Removing through the iterator is what lets the set shrink during the walk
                // without a ConcurrentModificationException.
                it.remove();
            }
        }
    }

    /** Called when the EventManager indicates that new pairs have been added
     * to the set of network data objects.
     * @param source the source of the new objects.
     * @param pairs The new pairs added.
     * @param timeToLive The time to live of the new objects.
     * @param isSolicited True if the request for the object being returned
     *                    was pulled by the resolver in a resolve request.
     */
    public void objectAdded(NicServerInfo source, DataPair[] pairs, long timeToLive, boolean isSolicited) {
        // test both the keys and the values for correct types
        checkTypes(pairs[0].getKey(), pairs[0].getValue());

        // when a new value is added, add it.
        for (int i = 0; i < pairs.length; i++) {
            // Tuples are equal by value alone. If another source already added the same value,
            // Set.add keeps the existing tuple, with its source and time to live unchanged.
            theSet.add(new ValueTuple(source, pairs[i].getValue(), timeToLive));
        }
    }

    /** Called when the EventManager indicates that new objects have been added
     * to the set of network data objects.
     * @param pullSourceName the source of the new objects.
     * @param key  The new objects added.
     * @param timeToLive The time to live of the new objects.
     * @param isSolicited Whether or not the server made this event, or the engine
     *                    of by an agent.
     */
    public void objectAdded(NicServerInfo pullSourceName, NetworkData[] key, long timeToLive, boolean isSolicited) {
        // test the value type
        checkValueType(key[0]);

        // when a new value is added, add it.
        for (int i = 0; i < key.length; i++) {
            // As with pairs, an equal value that is already stored keeps its original source and
            // time to live.
            theSet.add(new ValueTuple(pullSourceName, key[i], timeToLive));
        }
    }

    /** Notifies the resolver that pairs have been removed from the data set.
     * @param source The source of the objects to be deleted.
     * @param pairs The pairs to be deleted.
     * @param isSolicited True if this object was pulled by the resolver. False
     *                    if this object was removed due to a push event.
     */
    public void objectDeleted(NicServerInfo source, DataPair[] pairs, boolean isSolicited) {
        // test both the keys and the values for correct types
        checkTypes(pairs[0].getKey(), pairs[0].getValue());

        // when a value is removed, remove it.
        for (int i = 0; i < pairs.length; i++) {
            // The time to live and the source take no part in tuple equality. So this removes the
            // value whichever source added it.
            theSet.remove(new ValueTuple(source, pairs[i].getValue(), -1));
        }
    }

    /** This method is called when the EventManager indicates that objects were
     * deleted by the host.
     * @param source the source providing the event.
     * @param removedValues The objects deleted.
     * @param isSolicited True if the request for the object being returned
     *                    was pulled by the resolver in a resolve request.
     */
    public void objectDeleted(NicServerInfo source, NetworkData[] removedValues, boolean isSolicited) {
        // test the value type
        checkValueType(removedValues[0]);

        // when a value is removed, remove it.
        for (int i = 0; i < removedValues.length; i++) {
            // Matching is by value only, so the -1 and the source given here never affect which
            // tuple is removed.
            theSet.remove(new ValueTuple(source, removedValues[i], -1L));
        }
    }

    /** This method is called when the EventManager indicates that an object was
     * modified by the host.
     * @param source the source providing the event.
     * @param pairs The updated pair of objects.
     * @param timeToLive The time to live of the updated objects.
     * @param isSolicited True if the request for the object being returned
     *                    was pulled by the resolver in a resolve request.
     */
    public void objectModified(NicServerInfo source, DataPair[] pairs, long timeToLive, boolean isSolicited) {
        // test both the keys and the values for correct types
        checkTypes(pairs[0].getKey(), pairs[0].getValue());

        // replace each modified value with its updated form
        for (int i = 0; i < pairs.length; i++) {
            // The remove must come before the add. Because Set.add ignores an element equal to one
            // already present, an add alone would leave the old source and time to live in place.
            ValueTuple tup = new ValueTuple(source, pairs[i].getValue(), timeToLive);
            theSet.remove(tup);
            theSet.add(tup);
        }
    }

    /** Attempt to resolve the input specified for this request and see if
     * a goal can be found that satisfies it.
     * @param req The request to be resolved.
     * @return The request with the goal set with the resolved value.
     * @exception UnavailableException If a lookup mechanism is down and no
     *                                 mapping can be found.
     * @exception MappingNotFoundException If no mapping can be found.
     */
    public NicRequest resolve(NicRequest req) throws UnavailableException, MappingNotFoundException {
        // Single-goal mode: the first match found ends the search.
        return resolve(req, false);
    }

    /** Attempt to resolve the input specified for this request and see if
     * a goal can be found that satisfies it.
     * @param req The request to be resolved.
     * @param getMultiple If multiple goals should be returned, or just one.
     * @return The request with the goal set with the resolved value.
     * @exception UnavailableException If a lookup mechanism is down and no
     *                                 mapping can be found.
     * @exception MappingNotFoundException If no mapping can be found.
     */
    protected NicRequest resolve(NicRequest req, boolean getMultiple) throws UnavailableException, MappingNotFoundException {
        // test to confirm that the request uses the type we expect
        checkTypes(req.getInput(), req.getGoalType());

        // With the default HashSet the iteration order is unspecified, so in single-goal mode
        // which matching value wins is not fixed.
        for (Iterator rules = theSet.iterator(); rules.hasNext();) {
            ValueTuple curRule = (ValueTuple)rules.next();
            NetworkData value = curRule.value;
            // A stored value matches when it contains the request input as an implicit key.
            if (value.isImplicitKey(req.getInput())) {
                req.addGoal(value);

                // check the time to live to see if it is lower than the req's
                if (curRule.timeToLive < req.getTimeToLive()) {
                    // The request ends with the lowest time to live of the goals added. For
                    // example, a request at 600 with a match at 60 becomes 60.
                    req.setTimeToLive(curRule.timeToLive);
                }

                // check to see if we want multiple goals
                if (!getMultiple) {
                    // An early return here means passive agents are never consulted once a stored
                    // value matched.
                    return req;
                }
            }
        }

        // deal with the passive agents if we haven't returned yet
        if (hasPassiveAgents()) {
            // In multi-goal mode the agents are asked even after local matches, and they
            // contribute at most one more goal.
            DataPair value = resolveRequest(req);

            if (value != null) {
                req.addGoal(value.getValue());

                // use the lower time to live
                if (value.getTimeToLive() < req.getTimeToLive()) {
                    req.setTimeToLive(value.getTimeToLive());
                }

                // dont get multiple, just one
                if (!getMultiple) {
                    return req;
                }
            }
        }

        if (debug.isActive()) {
            debug.println(getName() + " failed to resolve. No goal found for request " + req);
        }

        // Only a request with no goal throws. In multi-goal mode a request that gathered goals
        // passes the debug line above and is returned.
        if (!req.isResolved()) {
            throw new MappingNotFoundException("No goal found for input " + req.getInput());
        }

        return req;
    }

    /** Returns all the data this resolver knows about, as a List of NetworkData
     * objects. If the user wishes the dump to be smaller than the total data
     * available, or a subset of that data, the user can specify the maximum
     * at which NicHost will stop asking for data.
     * @param maxResults The maximum amount of data to return.
     * @return The list of data, up the specified amount, or null if there is no data.
     */
    public List getDataDump(int maxResults) {
        // An empty set yields null, not an empty list. A non-empty set with maxResults 0 yields an
        // empty list.
        List data = null;
        if (theSet.size() > 0) {
            // This is only the initial capacity, capped so that a large maxResults does not
            // over-allocate. A negative maxResults makes the ArrayList constructor throw
            // IllegalArgumentException.
            int size = Math.min(theSet.size(), maxResults);
            data = new ArrayList(size);

            // ITERATOR CONSTRAINT WAIVED: self reading
            Iterator it = theSet.iterator();
            for (int counter = 0; it.hasNext() && counter < maxResults; counter++) {
                data.add(((ValueTuple)it.next()).value);
            }
        }

        return data;
    }

    /** Returns the amount of data being resolved by this resolver. */
    public int getDataSize() {
        return theSet.size();
    }

    /** Constructor for a Compatible resolver.
     * @param aKeyType The input type we wish to resolve.
     * @param aValueType The goal type we wish to resolve to.
     * @param aServerName The server name for this resolver.
     */
    public CompatibleResolver(NetworkData aKeyType, NetworkData aValueType, String aServerName) {
        // The public constructor always stores into a HashSet.
        this(new HashSet(), aKeyType, aValueType, aServerName);
    }

    /** Protected constructor for a Compatible resolver. Uses the given set
     * to store objects.
     * @param aSet The set to use to store objects.
     * @param aKeyType The input type we wish to resolve.
     * @param aValueType The goal type we wish to resolve to.
     * @param aServerName The server name for this resolver.
     */
    protected CompatibleResolver(Set aSet, NetworkData aKeyType, NetworkData aValueType, String aServerName) {
        super(aKeyType, aValueType, aServerName);
        assert(aValueType.isCompatibleType(aKeyType));
        // The set is assigned before registering, so events delivered after registration find
        // storage ready.
        theSet = aSet;
        // The resolver is registered both under the value type alone and under the key/value type
        // pair. A subclass using this constructor is registered before its own constructor body
        // runs.
        EventManager.getInstance().register(this, this, aValueType);
        EventManager.getInstance().register(this, this, aKeyType, aValueType);
    }
}
