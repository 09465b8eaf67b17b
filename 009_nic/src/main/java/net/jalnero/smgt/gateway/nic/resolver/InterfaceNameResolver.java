package net.jalnero.smgt.gateway.nic.resolver;

import java.util.List;

import net.jalnero.smgt.gateway.nic.NicRequest;
import net.jalnero.smgt.gateway.nic.NicServerInfo;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.Interface;
import net.jalnero.smgt.gateway.nic.data.Ip;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.data.NetworkDataFactory;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.exception.MappingNotFoundException;
import net.jalnero.smgt.gateway.nic.exception.UnavailableException;

/** A resolver that derives an interface name from an Ip address, without
 * storing any data.
 */
public class InterfaceNameResolver extends LocalResolver {

    /** Called when the EventManager indicates that all mappings which originated with
     * a certain NicServerInfo should be deleted. Ignored by this resolver.
     * @param source The source of objects to be deleted.
     * @param solicited Whether or not the server made this event, or the engine
     *                    of by an agent.
     */
    public void clearObjects(NicServerInfo source, boolean solicited ) {}

    /** Called when the EventManager indicates that new pairs have been added
     * to the set of network data objects. Ignored by this resolver.
     * @param pullSourceName the source of the new objects.
     * @param pairs  The new pairs added.
     * @param isSolicited Whether or not the server made this event, or the engine
     *                    of by an agent.
     */
    public void objectAdded(NicServerInfo pullSourceName, DataPair[] pairs, long timeToLive, boolean isSolicited) {}

    /** Called when the EventManager indicates that new objects have been added
     * to the set of network data objects. Ignored by this resolver.
     * @param pullSourceName the source of the new objects.
     * @param key  The new objects added.
     * @param isSolicited Whether or not the server made this event, or the engine
     *                    of by an agent.
     */
    public void objectAdded(NicServerInfo pullSourceName, NetworkData[] key, long timeToLive, boolean isSolicited) {}

    /** This method is called when the EventManager indicates that one or more correlations
     * have been deleted. Ignored by this resolver.
     * @param source the source providing the event.
     * @param pairs The pairs to delete.
     * @param solicited True if the request for the object being returned
     *                    was pulled by the resolver in a resolve request.
     */
    public void objectDeleted(NicServerInfo source, DataPair[] pairs, boolean solicited) {}

    /** This method is called when the EventManager indicates that objects were
     * deleted by the host. Ignored by this resolver.
     * @param source the source providing the event.
     * @param removedCorrelations The objects deleted.
     * @param isSolicited True if the request for the object being returned
     *                    was pulled by the resolver in a resolve request.
     */
    public void objectDeleted(NicServerInfo source, NetworkData[] removedCorrelations, boolean isSolicited) {}


    /** This method is called when the EventManager indicates that an object was
     * modified by the host. Ignored by this resolver.
     * @param source the source providing the event.
     * @param pairs The modified pairs.
     * @param isSolicited True if the request for the object being returned
     *                    was pulled by the resolver in a resolve request.
     */
    public void objectModified(NicServerInfo source, DataPair[] pairs, long timeToLive, boolean isSolicited) {}




    /** Attempt to resolve the input specified for this request and see if
     * a goal can be found that satisfies it.
     * @param req The request to be resolved.
     * @return The request with the goal set with the resolved value, or not
     *         if the goal couldn't be created.
     */
    public NicRequest resolve(NicRequest req) throws UnavailableException, MappingNotFoundException {
        // test to confirm that the request uses the type we expect
        checkTypes(req.getInput(), req.getGoalType());

        // resolve the request for the input type and return the goal
        Ip input = (Ip)req.getInput();

        // A DataCorruptedException is swallowed. The request then comes back without a goal
        // instead of raising MappingNotFoundException.
        try {
            // using the goal type of the request, return the desired interface type
            NetworkData goal = NetworkDataFactory.instantiate(req.getGoalType().getTypeName(), "ip" + input.getAddress());

            // set the goal
            req.setGoal(goal);
        } catch (DataCorruptedException x) {
        }

        // Returned whether or not a goal was set, so callers must check whether it was resolved.
        return req;
    }

    /** This resolver holds no data.
     * @return Always null.
     */
    public List getDataDump(int maxResults) {
        // Nothing is stored, so a dump is always null and never an empty list.
        return null;
    }

    /** Returns the amount of data being resolved by this resolver. */
    public int getDataSize() {
        // Always 0 for the same reason: this resolver derives goals and keeps none.
        return 0;
    }

    /** Constructor for the interface name resolver.
     * @exception RuntimeException If the types aren't (Ip, Interface).
     */
    public InterfaceNameResolver(NetworkData aKeyType, NetworkData aValueType, String aServerName) {
        // The superclass constructor runs first, so its undefined-type assertions apply before
        // this type check.
        super(aKeyType, aValueType, aServerName);

        // The check uses instanceof, so subclasses of Ip and Interface are accepted too. resolve()
        // casts the input to Ip and depends on this pairing.
        if (!(aKeyType instanceof Ip && aValueType instanceof Interface)) {
            throw new RuntimeException("Invalid data types for InterfaceNameResolver (" + aKeyType.getTypeName() + "," +
                                       aValueType.getTypeName() + "). Resolver only supports (Ip, Interface)");
        }
    }
}
