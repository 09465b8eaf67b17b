package net.jalnero.smgt.gateway.nic.agent.saeplugin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing.Event;
import net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing.PersistentEventing;
import net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing.Subscriber;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.sspPlugin.NameValue;
import net.jalnero.smgt.sae.sspPlugin.PluginContext;
import net.jalnero.smgt.sae.sspPlugin.PluginEventType;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.AuthorizationDenied;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.AuthorizationDeniedW;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.MethodNotImplemented;
import net.jalnero.smgt.sae.sspPlugin.SubscriptionInfoHolder;
import net.jalnero.smgt.sae.sspPlugin.SyncPluginInterfacePOA;

import org.omg.CORBA.portable.UnknownException;

/**
 * NicSaeUserPlugin is an implementation of the SAE interface for NIC
 * usage. This plugin forwards subscriber and reset events to the
 * persistent eventing, either as incoming or as mirror events.
 */
class NicSaeUserPlugin
    extends SyncPluginInterfacePOA
{
    private static LogWriter debug = LogWriter.getLogWriter(
        "NicSaeUserPlugin", (byte) 10);

    private static LogWriter error = LogWriter.getLogWriter(
        "NicSaeUserPlugin", (byte) 50);

    /**
     * this variable indicates whether events handled by this plugin
     * are passed on as mirror events or as incoming events
     */
    private final boolean isMirror;

    /**
     * The only target for both reset and track events. The isMirror flag fixed at construction
     * picks the mirror or incoming channel.
     */
    private final PersistentEventing persEventing;

    private List dataProducers;

    public NicSaeUserPlugin(PersistentEventing aEventing,
                            NicDataProducer aProd,
                            boolean aIsMirror)
    {
        super();
        // Must run before adding the producer, since it creates the list.
        this.initFields();
        isMirror = aIsMirror;
        dataProducers.add(aProd);
        persEventing = aEventing;
    }

    private final void initFields() {
        // initialize permanent instance fields
        dataProducers = new ArrayList();
    }

    /**
     * Handles plugin restart notifications for the specified PEP VR. This
     * implementation does nothing.
     *
     * @param aPepId the name of the PEP VR.
     */
    public void restart(final String aPepId) {
        // Do nothing.
    }

    /**
     * Handles plugin restart completion for the specified PEP VR. In
     * case of a PEP reset a reset event for the PEP VR is passed on
     * to the persistent eventing.
     *
     * @param aPepId the name of the PEP VR.
     * @param anIsPepReset true if the sessions have been reset
     */
    public void restartComplete(final String aPepId,
                                final boolean anIsPepReset)
    {
        // Restarts that restored sessions are ignored entirely; only PEP resets reach eventing.
        if (!anIsPepReset) {
            // Don't do anything.
            return;
        }

        // Tell on.
        try {
            if (isMirror) {
                if (debug.isActive()) {
                    debug.println("Received Mirror reset event for VR " +
                                  aPepId);
                }
                persEventing.mirrorEventArrived(new Event(aPepId));
            } else {
                if (debug.isActive()) {
                    debug.println("Received SAE reset event for VR " +
                                  aPepId);
                }
                persEventing.incomingEventArrived(new Event(aPepId));
            }

        } catch (IOException x) {
            // Log and notify SAE that the event is not handled right.
            error.println((isMirror ? "Mirror" : "SAE") +
                          " reset event for VR " + aPepId +
                          " was not accepted due to " + x);
            // The IOException is wrapped in a CORBA UnknownException so SAE sees the failure; the
            // event is not retried here.
            throw new UnknownException(x);

        }
    }

    /**
     * Handles plugin connection loss notifications for the specified PEP
     * VR. This implementation does nothing.
     *
     * @param aPepId the name of the PEP VR.
     */
    public void stop(final String aPepId) {
        // Do nothing.
    }

    /**
     * Authorize does nothing.
     *
     * @throws MethodNotImplemented
     */
    public NameValue[] authorize(final PluginEventType aPet,
                                 final PluginContext aCtx,
                                 final NameValue[] anAttr)
           throws MethodNotImplemented,    // method not implemented
           AuthorizationDeniedW,
           AuthorizationDenied
    {
        throw new MethodNotImplemented("NIC SAE User plugin does not handle authorization events");
    }

    /**
     * Handles plugin track notifications for the specified PEP VR. The
     * event is transformed by each data producer and passed on to the
     * persistent eventing.
     *
     * @param aPet the event type.
     * @param aCtx the plugin context.
     * @param aNvl the invocation parameters.
     * @param aSub the subscription information holder.
     */
    public synchronized void track(final PluginEventType aPet,
                                   final PluginContext aCtx,
                                   final NameValue[] aNvl,
                                   final SubscriptionInfoHolder aSub)
           throws MethodNotImplemented
    {
        // track, addProducer and removeProducer all lock this plugin, so the producer list cannot
        // change mid-iteration. The assert is only checked with assertions enabled.
        assert dataProducers.size() > 0;

        Event ev = null;
        Subscriber sub = null;

        try {
            // An IOException from one producer's event stops forwarding for the remaining
            // producers.
            for (final Iterator it = dataProducers.iterator(); it.hasNext();) {

                final NicDataProducer ndp = (NicDataProducer) it.next();
                final DataPair nicdata = ndp.obtainData(aPet,
                                                        aNvl);

                if (nicdata == null) {
                    continue;
                }

                sub = new Subscriber(ndp.getName(), nicdata);

                ev = new Event(aPet, aNvl, sub);

                if (isMirror) {
                    persEventing.mirrorEventArrived(ev);
                } else {
                    persEventing.incomingEventArrived(ev);
                }

            }
        } catch (IOException x) {
            // The log labels any event whose isStart() is false as STOP.
            assert (ev != null && sub != null);
            // Log and notify SAE that the event is not handled right.
            error.println((isMirror ? "Mirror" : "SAE") +
                          (ev.isStart() ? " START" : " STOP") +
                          " event for subscriber " + sub.getId() +
                          " for VR " + sub.getVrName() +
                          " was not accepted due to " + x);
            throw new UnknownException(x);

        }
    }
    public synchronized void addProducer(final NicDataProducer aProd) {
        dataProducers.add(aProd);
    }
    /**
     * remove drops only the first occurrence of a producer added twice.
     */
    public synchronized void removeProducer(final NicDataProducer aProd) {
        if (dataProducers.contains(aProd)) {
            dataProducers.remove(aProd);
        }
    }
}
