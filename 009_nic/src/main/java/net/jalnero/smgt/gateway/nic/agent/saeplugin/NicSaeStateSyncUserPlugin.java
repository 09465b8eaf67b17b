package net.jalnero.smgt.gateway.nic.agent.saeplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing.Event;
import net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing.InMemoryEventing;
import net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing.Subscriber;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.sspPlugin.NameValue;
import net.jalnero.smgt.sae.sspPlugin.PluginContext;
import net.jalnero.smgt.sae.sspPlugin.PluginEventType;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.AuthorizationDenied;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.AuthorizationDeniedW;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.MethodNotImplemented;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.OutOfSync;
import net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPOA;
import net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEvent;
import net.jalnero.smgt.sae.sspPlugin.SubscriptionInfoHolder;

/**
 * NicSaeStateSyncUserPlugin is an implementation of the SAE State Sync interface for
 * NIC usage. This plugin handles interface and subscriber synchronization.
 */
public class NicSaeStateSyncUserPlugin
    extends StateSyncPluginPOA
    implements SaePluginAgentConstants
{

    private static LogWriter debug = LogWriter.getLogWriter(
           "NicSaeStateSyncUserPlugin", (byte) 10);

    private static LogWriter debug9 = LogWriter.getLogWriter(
           "NicSaeStateSyncUserPlugin", (byte) 9);

    private static LogWriter info = LogWriter.getLogWriter(
           "NicSaeStateSyncUserPlugin", (byte) 20);

    private static LogWriter error = LogWriter.getLogWriter(
           "NicSaeStateSyncUserPlugin", (byte) 50);

    /**
     * Seeded with one producer by the constructor. Order matters: only the first entry receives
     * resetVrs calls.
     */
    private List dataProducers;
    private final InMemoryEventing theEventing;

    private final void initFields()
    {
        // initialize permanent instance fields
        dataProducers = new ArrayList();

    }

    /**
     * Checks whether data synchronization is needed.
     * The sync state is determined by inspecting the queue validity and
     * the InMemoryEventing module's internal state. If a resync is needed
     * the VRs are reset and a reset event is sent.
     * @param pepIds an array of Virtual Router names
     * @param queueValid whether the SAE event queue is valid
     * @return the event bulk number if a resync is needed, 0 otherwise
     */
    public int readyToSync(String[] pepIds, boolean queueValid)
    {

        // A null pepIds array throws here before any sync check.
        info.println("received readyToSync for " +
                Arrays.asList(pepIds) + " vrs, queue " + queueValid);
        boolean needResync = false;


        // deterime if we need to request a resync
        if (!queueValid || !theEventing.isDataInSync(pepIds, dataProducers)) {
            needResync = true;
        }
        if (needResync) {
            // The VRs are reset in eventing before producers are told, and the bulk number read
            // afterwards is returned to SAE.
            theEventing.resetVRs(pepIds,
                                 2,
                                 dataProducers);
            this.sendResetEvent(pepIds);
            return theEventing.getEventBulkNum();
        } else {
            // Zero tells SAE that no resync is requested.
            return 0;
        }

    }

    /**
     * Generates a reset event. The event is sent only to the first
     * data provider.
     */
    private final void sendResetEvent(String[] pepIds)
    {
        // Send reset event to one of the data producers.
        if (dataProducers.size() > 0 && pepIds.length > 0) {
            // Only the first producer is reset; any others never see resetVrs. An empty VR list or
            // an empty producer list skips the call.
            NicDataProducer ndp = (NicDataProducer) dataProducers.get(0);
            ndp.resetVrs(pepIds);
        }
    }


    /**
     * Process all saemd events currently in the syncQueue.
     * @param events an array of events for consideration
     * @throws OutOfSync
     */
    public void trackBulk(PluginEvent[] events)
           throws OutOfSync
    {
        // Events before a failing one have already been applied. OutOfSync aborts the rest of the
        // batch. Any other exception is logged, and the loop moves on to the next event.
        for (int i = 0; i < events.length; i++) {
            try {
                // Context and subscription are passed as null; track does not read them.
                track(events[i].pet,
                    (PluginContext) null,
                    events[i].nvl,
                    (SubscriptionInfoHolder) null);
            } catch (OutOfSync ex) {
                throw ex;
            } catch (Exception ex2) {
                error.println("Error during handling state sync: "+ ex2, ex2);

            }
        }
    }

    public void syncComplete(String[] pepIds)
    {
        info.println("State sync with SAE is complete for " + Arrays.asList(pepIds));
        // Marks every listed VR with state 1 for all producers.
        theEventing.setSyncState(pepIds, IN_SYNC, dataProducers);
    }

    /**
     * Verifies state sync data validity.
     * @param pepIds the names of the PEP VRs.
     * @throws OutOfSync
     */
    public void ping(String[] pepIds)
           throws OutOfSync
    {
        if (debug9.isActive())
            debug9.println("SAE ping received for " + Arrays.asList(pepIds));
        // Throwing OutOfSync, rather than returning, is how SAE learns it must resync.
        if (!theEventing.isDataInSync(pepIds, dataProducers)) {
            String msg = "ping: Plugin state is 'outOfSync' for the " +
                   "following vrs " + Arrays.asList(pepIds);
            info.println(msg);
            throw new OutOfSync(msg);
        }
    }

    /**
     * Indicates abnormal SAE termination with the PEP because of an error.
     */
    public void restart(String pepId)
    {
    }

    public void restartComplete(final String pepId,
                                final boolean isPepReset)
           throws OutOfSync
    {
        // Calls arriving over the plugin interface are always treated as coming from SAE.
        restartComplete(pepId, isPepReset, true);
    }

    /**
     * Indicates the successful synchronization of the PEP
     *
     * @param pepId the name of the PEP VR.
     * @param isPepReset true if the state as been initially built, false if the
     * state indicates that auth result values have been restored
     * @param isSae true if call is coming from the sae, false if its coming from the nic agent
     *
     * If isPepReset is true, the data for this vr is reset.
     * If isPepReset is false, we need to check the state of the data for the vr.
     * If the data is outOfSync, we need to notify SAE that a resync is needed.
     */
    protected void
    restartComplete(final String pepId,
                    final boolean isPepReset,
                    final boolean isSae)
           throws OutOfSync
    {
        if (debug.isActive()) {
            debug.println("Received " + (isSae ? "SAE" : "NIC agent") +
                          " reset event for VR " + pepId +
                          (isPepReset ? ". No user sessions" :
                           ". User sessions") + " have been recovered.");
        }
        
        // SAE calls use state 1, and NIC agent calls use 0. The state is only used when isPepReset
        // is true.
        int state = 1;
        
        // if the request is coming from sae, generate a sae-reset
        if(isSae){
            // SAE calls reset the first producer even when no PEP reset follows.
            this.sendResetEvent(new String[] {pepId});
        } else {
            // requests coming from the nic agent use a different state
            state = 0;
        }

        if (isPepReset) {
            // if this is a pep reset, clear the data for the vr
            theEventing.resetEventArrived (new Event(pepId),
                                           dataProducers,
                                           state);
        } else {
            String peps[] = new String[] {pepId};
            // Without a PEP reset the data is kept. An out-of-sync VR makes SAE start a resync
            // through the exception.
            if (!theEventing.isDataInSync(peps, dataProducers)) {
                info.println("Reset event for VR " + pepId +
                              " has arrived. " +
                              "Since vr is outOfSync the resync process " +
                              "is triggered.");
                throw new OutOfSync("Vr " + pepId + " is outOfSync, synchronization" +
                                    " is required.");
            }
            return;
        }
    }

    /**
     * Indicates that the connection with the PEP has been lost
     * and the SAE is doing cleanup
     * @param pepId the name of the virtual router
     */
    public void stop(String pepId)
    {
        if (debug.isActive()) {
            debug.println("Vr " + pepId + " stop event received.");
        }
    }


    /**
     * Authorize does nothing.
     * @throws MethodNotImplemented
     */
    public NameValue[] authorize(PluginEventType pet,
                                 PluginContext ctx,
                                 NameValue[] attr)
           throws OutOfSync,
           AuthorizationDeniedW,
           AuthorizationDenied,
           MethodNotImplemented
    {
        throw new MethodNotImplemented("NIC SAE StateSync User plugin does not handle authorization events");
    }

    public void track(final PluginEventType pet,
                      final PluginContext ctx,
                      final NameValue[] nvl,
                      final SubscriptionInfoHolder subscription)
           throws OutOfSync,
           MethodNotImplemented
    {
        // Only checked with assertions enabled; with an empty list the loop does nothing.
        assert dataProducers.size() > 0;

        Event ev = null;
        Subscriber sub = null;

        final List producers;
        synchronized (this) {
            producers = new ArrayList(dataProducers);
        }

        for (final Iterator it = producers.iterator(); it.hasNext();) {

            final NicDataProducer ndp = (NicDataProducer) it.next();
            final DataPair nicdata = ndp.obtainData(pet,
                                                    nvl);

            if (nicdata == null) {
                continue;
            }

            sub = new Subscriber(ndp.getName(), nicdata);
            ev = new Event(pet, nvl, sub);
            if (debug.isActive()) {
                debug.println("Tracking request received for subscriber = " +
                              sub);
            }

            // Producers are checked one at a time after obtainData. On OutOfSync, events from
            // earlier producers have already reached eventing, and later producers are not tried.
            if (!isDataInSync(sub.getVrName(),
                              ndp.getName())) {
                //only if SYNCED do we process the new incoming events
                throw new OutOfSync();
            }

            theEventing.incomingEventArrived(ev);
        }
    }

    public boolean isDataInSync(final String aVr,
                                final String aProdName)
    {
        return theEventing.isDataInSync(aVr,
                                        aProdName);
    }


    public synchronized void addProducer(final NicDataProducer aProd)
    {
        dataProducers.add(aProd);
    }

    public synchronized void removeProducer(final NicDataProducer aProd)
    {
        // remove drops only the first occurrence of a producer added twice. Removing the first
        // producer changes which one receives reset events.
        if (dataProducers.contains(aProd)) {
            dataProducers.remove(aProd);
        }
    }

    public NicSaeStateSyncUserPlugin(InMemoryEventing anEventing,
                                     NicDataProducer aProd)
    {
        super();
        // Must run before adding the producer, since it creates the list.
        this.initFields();
        dataProducers.add(aProd);
        theEventing = anEventing;
    }
}
