/*
 * Collects start-tracking events for one remote plugin and forwards them to its StateSyncPlugin
 * reference. enqueue queues an event and calls flush once the queue reaches batchSize; flush turns
 * each queued event into a PluginEvent holding its type and the name-value arguments from
 * RemotePlugin.getArgs. A batch size of 1 sends through track, and any other size sends the whole
 * array through trackBulk. Both methods lock the batch, and any send failure drops the remote
 * reference, so every later enqueue or flush throws SynchronizationFailed.
 */
package net.jalnero.smgt.sae.plugin;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.sspPlugin.NameValue;
import net.jalnero.smgt.sae.sspPlugin.PluginEventType;
import net.jalnero.smgt.sae.sspPlugin.StateSyncPlugin;
import net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEvent;
import net.jalnero.smgt.sae.sspPlugin.SubscriptionInfo;
import net.jalnero.smgt.sae.sspPlugin.SubscriptionInfoHolder;

class EventBatch
{
    private static LogWriter errorLog = LogWriter.getLogWriter( "EventBatch", (byte) 50 );
    private static LogWriter debugLog = LogWriter.getLogWriter( "EventBatch", (byte) 10 );
    /**
     * Queue length that triggers a flush; with 1 each event is sent through track, and with 0 or
     * less every enqueue flushes at once.
     */
    private int batchSize;
    private RemotePlugin remotePlugin;
    private List pendingEvents;
    /**
     * Null once a send has failed; from then on the batch refuses all work.
     */
    private StateSyncPlugin stateSyncPlugin;

    /**
     * When the remote reference is gone the event is rejected before it is queued.
     */
    synchronized void enqueue( StartTrackingPluginEvent event) throws SynchronizationFailed
    {
        if ( this.stateSyncPlugin == null)
            throw new SynchronizationFailed( "No reference to remote plug-in");

        this.pendingEvents.add( event);

        // With batchSize 5, the fifth enqueue sends all five events in one call.
        if ( this.pendingEvents.size() >= this.batchSize)
            flush();
    }

    synchronized void flush() throws SynchronizationFailed
    {
        if ( this.stateSyncPlugin == null)
            throw new SynchronizationFailed( "No reference to remote plug-in");
        
        if ( this.pendingEvents.size() == 0)
            return;

        if ( debugLog.isActive())
            debugLog.println( "flush event for " + this.remotePlugin.name + ": " + pendingEvents.size());
        
        PluginEvent [] events = new PluginEvent[ this.pendingEvents.size()];
        
        int i = 0;
        // toEventType may throw for an unknown event type here; the queue has not been cleared
        // yet, so the events stay pending.
        for ( Iterator it = this.pendingEvents.iterator(); it.hasNext();i++)
        {
            StartTrackingPluginEvent evt = (StartTrackingPluginEvent)it.next();
            List args = this.remotePlugin.getArgs( evt);
            events[ i] = new PluginEvent();
            events[ i].pet = toEventType( evt);
            events[ i].nvl = new NameValue[ args.size()];
            args.toArray( events[ i].nvl);
        } // for each event...
        // The queue is emptied before the remote call, so events from a failed send are not
        // retried.
        pendingEvents.clear();

        try
        {
            // With batch size 1 enqueue flushes after every add, so the array holds exactly one
            // event.
            if ( this.batchSize == 1)
            {
                SubscriptionInfo subInfo = new SubscriptionInfo();
                SubscriptionInfoHolder subNfo = new SubscriptionInfoHolder( subInfo);
                this.stateSyncPlugin.track( events[ 0].pet, this.remotePlugin.pluginContext
                                            , events[ 0].nvl, subNfo);
            }
            else
                this.stateSyncPlugin.trackBulk( events);
        }
        catch( Exception e)
        {
            // Dropping the reference makes every later enqueue and flush on this batch throw.
            this.stateSyncPlugin = null;
            throw new SynchronizationFailed( "Sending sync events to " + this.remotePlugin.name + " failed: " + e);
        }
    }

    /**
     * Maps each supported event class to its remote event type; any other class throws
     * IllegalArgumentException.
     */
    private final static PluginEventType toEventType( StartTrackingPluginEvent StartTrackingPluginEvent)
    {
        if ( StartTrackingPluginEvent instanceof StartUserTrackingPluginEvent)
            return PluginEventType.PE_START_USER;
        if ( StartTrackingPluginEvent instanceof StartServiceTrackingPluginEvent)
            return PluginEventType.PE_START_SERVICE;
        if ( StartTrackingPluginEvent instanceof StartInterfaceTrackingPluginEvent)
            return PluginEventType.PE_START_INTERFACE;
        throw new IllegalArgumentException( "Unsupported event type: " + StartTrackingPluginEvent); 
    }
    
    EventBatch( RemotePlugin rp, int batchSize)
    {
        this.remotePlugin = rp;
        this.batchSize = batchSize;
        this.pendingEvents = new LinkedList();
        // The remote reference is read once from the plugin here and never refreshed by this
        // class.
        this.stateSyncPlugin = rp.getStateSyncPlugin();
    }
}
