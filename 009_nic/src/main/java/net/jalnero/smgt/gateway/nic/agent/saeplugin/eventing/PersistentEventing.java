package net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import net.jalnero.smgt.gateway.nic.agent.ChainedAgentCallback;
import net.jalnero.smgt.gateway.nic.agent.saeplugin.PluginRedundancyFeedback;
import net.jalnero.smgt.gateway.nic.agent.saeplugin.SaePluginAgentConstants;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.sspPlugin.PluginContext;
import net.jalnero.smgt.sae.sspPlugin.SyncPluginInterface;

/**
 * Owns the store and its three persistent queues. Events arriving from the application go to the
 * in-queue, events for the mirror go to the out-queue, and events coming from the mirror go to the
 * sync queue.
 */
public class PersistentEventing extends Eventing implements SaePluginAgentConstants
{
	// Logging:
	private static LogWriter debug = LogWriter.getLogWriter("PersistentEventing", (byte) 10);
	private static LogWriter info  = LogWriter.getLogWriter("PersistentEventing", (byte) 20);
	private static LogWriter error = LogWriter.getLogWriter("PersistentEventing", (byte) 50);

	/** The name of the underlying persistent store. */
	private final String dbFile;

	/** Persistent configuration repository. */
	private final PersistentStore persistentStore;

	private final EventQueue inQueue;
	private final EventQueue outQueue;
	private final EventQueue mirrorQueue;

	/** Processes sync events coming from application, persists configuration and forwards events. */
	private InEventProcessor inProc;

	/** Sends events to the mirror plug-in. Only used if that plug-in is available. */
	private OutEventProcessor outProc;

	/** Processes sync events coming from redundancy. */
	private MirrorEventProcessor mirrorProc;

	private HashMap agentsToListeners;

	// ======

	public void initiate( boolean aHasMirror,
	                      SyncPluginInterface aMirrorPlugin,
	                      PluginContext aContext,
	                      PluginRedundancyFeedback aFeedback )
	{
		if( debug.isActive() ) debug.println( "Initiating" );

		// With a mirror, all three processors run, and this call blocks until the in- and mirror
		// queues drain. It polls every 100 ms and ignores interrupts.
		if( aHasMirror )
		{
			// Creates processors:
			inProc = new InEventProcessor( inQueue, outQueue, persistentStore, this );
			outProc = new OutEventProcessor( outQueue, persistentStore, aContext, aFeedback );
			mirrorProc = new MirrorEventProcessor( mirrorQueue, persistentStore, this );

			// Updates mirror references:
			outProc.updateMirrorPlugin( aMirrorPlugin );

			// Waits until the in- and mirror queues are emptied:
			while( !inQueue.isEmpty() || !mirrorQueue.isEmpty() )
				try { Thread.sleep( 100 ); } catch( InterruptedException ie ) {}

			info.println( "Initiated eventing system with mirroring enabled" );
		}
		else
		{
			// Creates in-processor:
			inProc = new InEventProcessor( inQueue, persistentStore, this );

			// Without a mirror, a mirror processor runs only long enough to apply mirror events
			// left in the store, and is then stopped.
			if( !mirrorQueue.isEmpty() )
			{
				// Needs to empty the incoming mirror channel:
				mirrorProc = new MirrorEventProcessor( mirrorQueue, persistentStore, this );

				while( !mirrorQueue.isEmpty() )
					try { Thread.sleep( 100 ); } catch( InterruptedException ie ) {}

				mirrorProc.interrupt();
				mirrorProc = null;
			}

			// With no mirror to receive them, leftover outgoing events are discarded. A failure to
			// clear is ignored.
			if( !outQueue.isEmpty() )
				try { outQueue.clear(); } catch( Exception x ) { }

			info.println( "Initiated eventing system with mirroring disabled" );
		}
	}

	public void shutdown( String agentName )
	{
		if( debug.isActive() ) debug.println( "Shutting down" );

		// Stops processes:
		SyncPluginInterface mirror = null;
		// The out-processor is interrupted before its reference is nulled, so it stops instead of
		// waiting for a new mirror.
		if( outProc != null )
		{
			// Shuts down the out-event processor, extracts the mirror reference while doing so:
			outProc.interrupt();
			mirror = outProc.updateMirrorPlugin( null );

			outProc = null;
		}
		if( mirrorProc != null )
		{
			// Same with the mirror-event processor:
			mirrorProc.interrupt();
			mirrorProc = null;
		}

		// Stops processing in-events:
		inProc.interrupt();
		// registerListener and getDataDump treat a null inProc as a shutdown in progress and
		// reject the call.
		inProc = null;

		try
		{
			persistentStore.close();
		}
		catch( IOException x )
		{
			error.println( "Problems shutting down persistent store: " + x );
		}
	}

	/**
	 * Only valid after initiate with a mirror. Returns the reference that was replaced.
	 */
	public SyncPluginInterface reassignMirror( SyncPluginInterface aMirrorPlugin )
	{
		// Only allowed to swap mirror reference if out-proc is actually running:
		assert outProc != null;

		// Updates mirror references of out-proc, and extracts the old one:
		return outProc.updateMirrorPlugin( aMirrorPlugin );
	}

	public void incomingEventArrived( Event aEv )
	throws IOException
	{
		if( debug.isActive() ) debug.println( "Enqueuing incoming event: " + aEv );

		// Enqueues the event:
		inQueue.enqueue( aEv );
	}

	public void mirrorEventArrived( Event aEv )
	throws IOException
	{
		// Only allowed to receive mirror events if mirror-proc is running:
		assert mirrorProc != null;

		if( debug.isActive() ) debug.println( "Enqueuing mirror event: " + aEv );

		// Enqueues the event:
		mirrorQueue.enqueue( aEv );
	}

	/** If it's a subscriber then return the latest known info for it, otherwise return null. */
	public DataPair[] getSubscriberInfo( String aOwner, DataPair aRequest )
	throws IOException
	{
		DataPair[] nd = null;

		// Returns the most recent data of the subscriber if found:
		Subscriber sub = persistentStore.retrieveSubscriber( aOwner, aRequest.getKey().normalizedStringForm() );
		// A subscriber whose latest record is not an add is reported as unknown.
		if( sub == null || !sub.isAdd() ) return null;

		// Extracts known information:
		nd = new DataPair[1];
		nd[0] = sub.getNicData();

		// Returns information:
		return nd;
	}

	public java.util.List registerListener(String ownerAg, ChainedAgentCallback ag)
	{
		if (inProc == null) {
			throw new RuntimeException("Failed to register listener " +
				ag + " to source agent " + ownerAg + ". Agent is shutting down.");
		}
		// The read lock is held across both the load and addListener, so no store write lands
		// between the snapshot and the registration.
		persistentStore.acquireReadTransactionLock();
		try {
			List data = persistentStore.getAllSubscriberData(ownerAg);
			addListener(ownerAg, ag);
			return data;
		} catch (IOException e) {
			throw new RuntimeException("Failed to load initial data from agent " +
				ownerAg + " due to " + e);
		} finally {
			persistentStore.releaseReadTransactionLock();
		}
	}
    
	public int getDataSize(String agentName) {
		return persistentStore.getDataSize(agentName);
	}

	public List getDataDump(String ownerAg,int maxResults)
	{
		if (inProc == null) {
			throw new RuntimeException("Failed to get data dump for agent " +
				ownerAg + ". Agent is shutting down.");
		}
		persistentStore.acquireReadTransactionLock();
		try {
			return persistentStore.getSubscribers(ownerAg,maxResults);
		} catch (IOException e) {
			throw new RuntimeException("Failed to get data dump for agent " +
				ownerAg + " due to " + e);
		} finally {
			persistentStore.releaseReadTransactionLock();
		}
	}

	// ====== 

	public PersistentEventing( Properties aConfig )
	{
		// Copies name of DB-file:
		dbFile = aConfig.getProperty("eventDbFilename");

		// If the file exists then test write access:
		File file = new File( dbFile );
		// A missing file is accepted; only an existing but read-only file is rejected.
		if( file.exists() )
		{
			if( !file.canWrite() )
				throw new IllegalArgumentException( "No write access: " + dbFile );
		}

		// Instantiates database:
		try
		{
			// All three queues share this one store and differ only by their tree ID.
			persistentStore = PersistentStore.createInstance( dbFile, aConfig );

			// Instantiates internal queues:
			inQueue = new EventQueue( persistentStore, PersistentStore.INQ_ID );
			outQueue = new EventQueue( persistentStore, PersistentStore.OUTQ_ID );
			mirrorQueue = new EventQueue( persistentStore, PersistentStore.SYNCQ_ID );
		}
		catch( IOException x )
		{
			error.println( "Could not initiate underlying persistent store due to " + x );
			// Checked IOException is turned into an unchecked exception, because the final fields
			// cannot be left unassigned.
			throw new IllegalStateException(
				"Could not initiate underlying persistent store due to " + x );
		}

		info.println( "Persistent Eventing system created" );
	}
}
