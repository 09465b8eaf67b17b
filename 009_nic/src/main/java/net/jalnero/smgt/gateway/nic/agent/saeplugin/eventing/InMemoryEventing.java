package net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.gateway.nic.agent.ChainedAgentCallback;
import net.jalnero.smgt.gateway.nic.agent.saeplugin.SaePluginAgentConstants;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.OutOfSync;

/**
 * A non-persistent implementation of the Eventing contract.
 */
public class InMemoryEventing extends Eventing implements SaePluginAgentConstants
{

    /** Debugging facility */
    private static LogWriter debug = LogWriter.getLogWriter("InMemoryEventing",
            (byte) 10);

    /** Informational messages facility */
    private static LogWriter info = LogWriter.getLogWriter("InMemoryEventing",
            (byte) 20);

    /** Error reporting facility */
    private static LogWriter error = LogWriter.getLogWriter("InMemoryEventing",
            (byte) 50);

    /**
     * All instances share one store, so state and locks are common to every InMemoryEventing.
     */
    private InMemoryStateStore theStore = InMemoryStateStore.getInstance();

    /**
     * Removes all the state from the eventing subsystem corresponding to the
     * given agent name.
     * @param agentName the agent name for which the state is supposed to be
     *                  removed.
     */
    public void shutdown(String agentName)
    {
        if (InMemoryEventing.debug.isActive())
            InMemoryEventing.debug.println("Shutting down agent " + agentName);
        theStore.clearState(agentName);
        if (InMemoryEventing.debug.isActive())
            InMemoryEventing.debug.println("Cleared state for the agent "
                    + agentName);
    }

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
    public List registerListener(String ownerAg, ChainedAgentCallback ag)
    {
        // The read lock is held across both the snapshot and the registration.
        // incomingEventArrived notifies under the write lock, so each event is either in the
        // returned list or delivered to the new listener.
        theStore.acquireReadLock();
        try
        {
            final List data = theStore.getSubscribers(ownerAg, -1);
            addListener(ownerAg, ag);
            return data;
        }
        finally
        {
            theStore.releaseReadLock();
        }
    }

    /**
     * Takes an Event coming from the incoming PEP plugin agent and absorbs it
     * into the contained storage system, distinguishing between start and
     * stop events.
     * @param ev the Event object from the outside world
     * @throws OutOfSync if the event received was not in sequence with the ones
     *         already in the store.
     */
    public void incomingEventArrived(Event ev) throws OutOfSync
    {
        Map data = null;
        Map agListeners = null;
        boolean reportChange = true;

        Subscriber sub = null;

        theStore.acquireWriteLock();
        try
        {
            if (!ev.isVrReset())
            {
                sub = ev.getSubscriber();
                String vrName = ev.getVrName();
                String agentName = sub.getOwnerAgent();

                // Only user or interface start and stop events change the store. Everything else
                // sets reportChange to false.
                if (ev.isStop() && (ev.isUserEvent() || ev.isInterfaceEvent()))
                {
                    // A failed remove is tolerated while the VR and agent are synchronizing.
                    // Otherwise their sync state is set to 0 and OutOfSync is thrown; the write
                    // lock is still released by the finally block.
                    if (!theStore.removeSubscriber(agentName, sub) && !isSynchronizing(vrName, agentName))
                    {
                        String msg = "Received a duplicate/out of order stop event for " + sub;
                        info.println(msg);
                        theStore.setSyncState(vrName, OUT_OF_SYNC, agentName);
                        throw new OutOfSync(msg);

                    }
                }
                else if (ev.isStart() && (ev.isUserEvent() || ev.isInterfaceEvent()))
                {
                    // Same rule for starts: a failed add is accepted only while synchronizing.
                    if (!theStore.addSubscriber(agentName, sub) && !isSynchronizing(vrName, agentName))
                    {
                        String msg = "Received a duplicate/out of order start event for " + sub;
                        info.println(msg);
                        theStore.setSyncState(vrName, OUT_OF_SYNC, agentName);

                        throw new OutOfSync(msg);
                    }
                }
                else
                {
                    reportChange = false;
                }

            }

            // notify the downstream agents of the added or deleted subscriber
            if (reportChange && !ev.isVrReset())
            {
                // Listeners are called while the write lock is held, so readers wait until every
                // callback returns.
                notifyListeners(ev);
            }
        }
        finally
        {
            theStore.releaseWriteLock();
        }

    }

    /**
     * Does nothing unless ev is a VR reset. Listeners are notified only after the write lock has
     * been released.
     */
    public void
            resetEventArrived(Event ev, List agents, int state) throws OutOfSync
    {
        Map data = null;
        Map agListeners = null;

        theStore.acquireWriteLock();
        try
        {

            if (ev.isVrReset())
            {
                agListeners = this.getAgentListeners();
                data =
                        theStore.resetVirtualRouter(ev.getVrName(),
                                agListeners.keySet(), state, agents);

            }

        }
        finally
        {
            theStore.releaseWriteLock();
        }
        if (ev.isVrReset())
        {
            notifyListeners(data, agListeners);
        }
    }

    /**
     * Gets the subscribers corresponding to the DataPair key.
     * @param aOwner the owner agent
     * @param aRequest the DataPair whose key is looked up
     * @return the DataPairs representing the subscribers, or null if none
     */
    public DataPair[] getSubscriberInfo(String aOwner, DataPair aRequest)
            throws IOException
    {
        // Looked up by the normalized string form of the request key. When nothing is found the
        // result is null, not an empty array.
        Collection subscribers =
                theStore.retrieveSubscriber(aOwner,
                        aRequest.getKey().normalizedStringForm());
        if (subscribers == null)
        {
            return null;
        }
        // The array size equals the collection size, and one DataPair is filled in per subscriber.
        DataPair[] result = new DataPair[subscribers.size()];
        Subscriber sub = null;
        int i = 0;
        for (Iterator it = subscribers.iterator(); it.hasNext();)
        {
            sub = (Subscriber) it.next();
            result[i++] = sub.getNicData();
        }
        return result;
    }

    /**
     * This method returns the number of objects managed by the plugin on
     * behalf of the given agent.
     * @param agentName the agent for which the number of managed objects is
     *                  sought
     */
    public int getDataSize(String agentName)
    {
        return theStore.getDataSize(agentName);
    }

    /**
     * Listeners are notified only when the reset removed something. A null result is tolerated.
     */
    public void resetVRs(String[] pepIds, int vrState, List agents)
    {
        final Map agListeners = getAgentListeners();
        final Map data =
                theStore.resetVirtualRouters(pepIds, agListeners.keySet(),
                        vrState, agents);
        if (data != null && data.size() > 0)
        {
            notifyListeners(data, agListeners);
        }

    }

    public boolean isDataInSync(String[] pepIds, List agents)
    {
        return theStore.isDataInSync(pepIds, agents);
    }

    public boolean isDataInSync(String pepId, String agentName)
    {
        return theStore.isDataInSync(pepId, agentName);
    }

    public void setSyncState(String[] pepIds, int state, List agents)
    {
        theStore.setSyncState(pepIds, state, agents);
    }

    public boolean isSynchronizing(String vrName, String agentName)
    {
        return theStore.isSynchronizing(vrName, agentName);
    }

    public List getDataDump(String ownerAg, int maxResults)
    {
        // maxResults follows the store's convention, where registerListener passes -1 for all
        // subscribers.
        theStore.acquireReadLock();
        try
        {
            return theStore.getSubscribers(ownerAg, maxResults);
        }
        finally
        {
            theStore.releaseReadLock();
        }
    }

    public InMemoryEventing(Properties aConfig)
    {
        try
        {
            // Falls back to 50 when the property is missing. A non-numeric, zero or negative value
            // is logged and replaced by 50.
            bulkNum = Integer.parseInt(aConfig.getProperty("stateSyncBulkSize", "50"));
            if (bulkNum <= 0)
            {

                InMemoryEventing.error.println("Property stateSyncBulkSize has wrong format: " + bulkNum + " . Default it to 50.");
                bulkNum = AG_DEFAULT_STATESYNC_BULKSIZE;
            }
        }
        catch (NumberFormatException ex)
        {
            InMemoryEventing.error.println("Property stateSyncBulkSize has wrong format: " + bulkNum + " . Default it to 50.");
            bulkNum = AG_DEFAULT_STATESYNC_BULKSIZE;
        }
        InMemoryEventing.info.println("InMemoryEventing system created");
    }

}
