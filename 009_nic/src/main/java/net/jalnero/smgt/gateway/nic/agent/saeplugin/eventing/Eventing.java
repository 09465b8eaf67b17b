package net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.gateway.nic.agent.ChainedAgentCallback;
import net.jalnero.smgt.gateway.nic.agent.saeplugin.PluginRedundancyFeedback;
import net.jalnero.smgt.gateway.nic.agent.saeplugin.SaePluginAgentConstants;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.sspPlugin.PluginContext;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.OutOfSync;
import net.jalnero.smgt.sae.sspPlugin.SyncPluginInterface;

/**
 *  <p>This is the core contract that other agents will use to communicate with
 * this plugin. It addresses the following:<ul>
 * <li> Provide plugin agents the semantics to receive start and stop events </li>
 * <li> Allow chained agents to register for and receive notifications about
 * this information without interfering with the Sae interactions of this
 * plugin.</li>
 * </ul></p>
 */
public abstract class Eventing implements SaePluginAgentConstants
{
    /** Debugging facility */
    private static LogWriter debug =
                                 LogWriter.getLogWriter("Eventing", (byte) 10);

    /** Error reporting facility */
    private static LogWriter error =
                                 LogWriter.getLogWriter("Eventing", (byte) 50);

    /**
     * Maps each owner agent name to the List of ChainedAgentCallback registered for it.
     * unregisterListener drops emptied lists, so a mapped list is never left empty by it. Reads
     * and writes go through synchronized methods of this object.
     */
    protected HashMap agentsToListeners;

    /**
     * Number of events per state sync bulk. It starts at 1 and setEventBulkNum only ever stores
     * positive values.
     */
    protected int bulkNum;

    /**
     * Called by an agent when it wishes to be notified by this plugin of
     * subscriber events. The notifications will be delivered <b>synchronously</b>
     * through the ChainedAgentCallback callback methods, i.e., the invocation
     * to those methods will halt the activity of the plugin in the agent, thus
     * <b>notifications should be returned as quickly as possible and should not
     * cause the plugin to be "called back"</b>.
     * @param ownerAg owner agent for which the notifications are desired
     * @param ag object containing the notification handlers
     * @return the List of currently active subscribers for the given owner
     *         agent
     */
    public abstract List registerListener(String ownerAg,
                                          ChainedAgentCallback ag);

    /**
     * Does nothing in this class.
     */
    public void initiate(boolean aHasMirror, SyncPluginInterface aMirrorPlugin,
                         PluginContext aContext,
                         PluginRedundancyFeedback aFeedback)
    {
    }

    /**
     * Always throws UnsupportedOperationException in this class.
     */
    public SyncPluginInterface reassignMirror(SyncPluginInterface
            aMirrorPlugin)
    {
        throw new UnsupportedOperationException(
                "Method reassignMirror is not supported for Eventing.");
    }

    /**
     * Registers the given agent as a listener for the events of the given
     * owner agent. Registering the same agent twice has no effect.
     * @param ownerAg owner agent for which the notifications are desired
     * @param ag object containing the notification handlers
     */
    protected synchronized void addListener(String ownerAg,
                                            ChainedAgentCallback ag)
    {
        boolean exists = false;
        // retrieve the list of all agents registered for that plugin agent
        List listeners = (List) this.agentsToListeners.get(ownerAg);

        // if there are no listeners currently, create a new list and stick it
        if (listeners == null)
        {
            // The list is put into the map before the first add, so the entry and the list that
            // receives the agent are the same object.
            listeners = new ArrayList(2);
            this.agentsToListeners.put(ownerAg, listeners);
        }

        // add the agent unless it is already registered
        exists = listeners.contains(ag);
        // Duplicates are detected with contains, that is with the callback's equals. A second
        // registration of an equal callback leaves the list unchanged.
        if (!exists)
            listeners.add(ag);

        // Logging happens while the lock is still held, so the message matches the state just
        // produced.
        if (Eventing.debug.isActive())
        {
            if (exists)
                Eventing.debug.println("Ignored registration request from agent "
                                       + ag + 
                                       ". Agent is already registered to receive events.");
            else
                Eventing.debug.println("Registered chained agent " + ag + 
                                        " to receive event notification.");
        }
    }

    /**
     * This method allows chaining agents who no longer wish to receive
     * notifications from this plugin agent to be unregistered by this
     * plugin agent. The method has no side effects if the provided agent was
     * not registered to received notifications.
     * @param ownerAg owner agent the listener was registered for
     * @param ag the ChainedAgentCallback to be removed.
     */
    public synchronized void unregisterListener(String ownerAg,
                                                ChainedAgentCallback ag)
    {
        boolean exists = false;
        List listeners = (List) this.agentsToListeners.get(ownerAg);

        if (listeners != null)
        {
            // exists is true only if the callback was actually in the list. A list emptied here is
            // removed from the map, so a later addListener starts a fresh list.
            exists = listeners.remove(ag);
            // if there are no more listeners for the owner agent, remove
            // its entry from the listener map
            if (listeners.size() == 0)
                this.agentsToListeners.remove(ownerAg);
        }

        if (Eventing.debug.isActive())
        {
            if (exists)
                Eventing.debug.println("Removed chained agent " + ag + 
                                        " from event listeners list.");
            else
                Eventing.debug.println(
                        "Ignored unregistration request from agent " + ag + 
                        ". Agent was not registered to receive events.");
        }
    }

    /**
     * Notifies the downstream agents that the subscribers contained in the
     * given map have been deleted, through the
     * <code>ChainedAgentCallback.objectsDeleted()</code> method.
     * This method operates only on the passed-in maps and does not change
     * any internal state of the system.
     * @param dataMap Mapping <i>agentName</i>-&gt;List of DataPairs
     *                representing the subscribers deleted
     * @param agToListeners Mapping <i>agentName</i>-&gt;List of listeners
     */
    protected synchronized void notifyListeners(Map dataMap, Map agToListeners)
    {
        // All notifications run while holding this object's monitor. add and unregister calls from
        // other threads wait until every callback has returned.
        Map.Entry entry = null;
        List data = null;
        Iterator entIt = dataMap.entrySet().iterator();
        Iterator it = null;
        List listeners = null;
        String agName = null;

        ChainedAgentCallback agent = null;
        // The loop ends at the end of the entries or at the first null entry.
        while ((entIt.hasNext()) && ((entry = (Map.Entry) entIt.next()) != null))
        {
            // get the agent name and the corresponding deleted data
            agName = (String) entry.getKey();
            data = (List) entry.getValue();

            // retrieve the list of downstream agents for this plugin agent and
            // tell them that a subset of their subscribers has disappeared
            listeners = (List) agToListeners.get(agName);
            // Every agent name in dataMap needs a list in agToListeners, or iterator() is called
            // on null. The reset paths only collect data for agents in the listener map's key set,
            // which keeps this true.
            for (it = listeners.iterator(); it.hasNext(); )
            {
                agent = (ChainedAgentCallback) it.next();
                // Every listener of the agent receives the same List instance of deleted
                // DataPairs.
                agent.objectsDeleted(data);
            }
        }
    }

    /**
     * Notifies the agents registered for the owner agent of the event's
     * subscriber. Depending on whether the event is a stop event or not,
     * objectDeleted() or objectAdded() is invoked on each listener.
     * @param event the Event to be notified
     */
    protected synchronized void notifyListeners(Event event)
    {
        // Listeners are looked up by the owner agent of the event's subscriber.
        List listeners = (List) this.agentsToListeners.get(
                event.getSubscriber().getOwnerAgent());

        // An owner agent with no registered listeners produces no notifications.
        if (listeners == null)
            return;

        // decide based on the type whether the event was a stop or start
        for (Iterator it = listeners.iterator(); it.hasNext(); )
        {
            ChainedAgentCallback agent = (ChainedAgentCallback) it.next();
            DataPair pair = event.getSubscriber().getNicData();
            // Only a stop event counts as a deletion. Any other event is reported as an addition.
            if (event.isStop())
                agent.objectDeleted(pair);
            else
                agent.objectAdded(pair);
        }
    }

    /**
     * Not supported by this class.
     * @param aEv the Event object from the mirror
     * @throws IOException never thrown here
     */
    public void mirrorEventArrived(Event aEv) throws IOException
    {
        // Always throws UnsupportedOperationException, never IOException.
        throw new UnsupportedOperationException(
                "Method mirrorEventArrived is not supported for Eventing.");
    }

    /**
     * Takes an Event coming from the incoming PEP plugin agent and absorbs it
     * into the contained storage system.
     * @param aEv the Event object from the outside world
     * @throws IOException if an unrecoverable IO error inside the internal
     *                     storage system occurs
     * @throws OutOfSync if the event received was not in sequence with the ones
     *         already in the database.
     */
    public abstract void incomingEventArrived(Event aEv) throws IOException,
            OutOfSync;

    public abstract DataPair[] getSubscriberInfo(String ownerAg,
            DataPair aRequest) throws IOException;

    /**
     * This method returns the number of objects managed by the plugin on
     * behalf of the given agent.
     * @param agentName the agent for which the number of managed objects is
     *                  sought
     */
    public abstract int getDataSize(String agentName);

    /**
     * Removes all the state from the eventing subsystem corresponding to the
     * given agent name.
     * @param agentName the agent name for which the state is supposed to be
     *                  removed.
     */
    public abstract void shutdown(String agentName);

    public abstract List getDataDump(String ownerAg, int maxResults);

    public void setEventBulkNum(int num)
    {
        // Zero or negative sizes are rejected and logged, and the previous value stays in effect.
        if (num <= 0)
            Eventing.error.println(
                    "Property stateSyncBulkSize has wrong format: keeping previous value of "
                                   + this.bulkNum);
        else
            this.bulkNum = num;
    }

    public int getEventBulkNum()
    {
        return this.bulkNum;
    }

    /**
     * Returns a copy of the owner agent to listeners map, with copied lists, so callers can
     * notify the listeners after this object's lock is released.
     */
    public synchronized Map getAgentListeners()
    {
        Map copy = new HashMap(this.agentsToListeners.size());
        for (Iterator it = this.agentsToListeners.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            copy.put(e.getKey(), new ArrayList((List) e.getValue()));
        }
        return copy;
    }

    private final void initFields()
    {
        // Default of 1 until a positive value is set.
        this.bulkNum = 1;
    }

    public Eventing()
    {
        initFields();
        // Created after initFields. Subclasses can rely on both fields being set once this
        // constructor returns.
        this.agentsToListeners = new HashMap(3);
    }
}
