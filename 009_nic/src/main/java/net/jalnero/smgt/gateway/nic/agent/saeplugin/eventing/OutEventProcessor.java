package net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing;

import java.io.IOException;

import net.jalnero.smgt.gateway.nic.agent.saeplugin.PluginRedundancyFeedback;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.sspPlugin.PluginContext;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.MethodNotImplemented;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.OutOfSync;
import net.jalnero.smgt.sae.sspPlugin.SubscriptionInfo;
import net.jalnero.smgt.sae.sspPlugin.SubscriptionInfoHolder;
import net.jalnero.smgt.sae.sspPlugin.SyncPluginInterface;

import org.omg.CORBA.SystemException;

/**
 * Daemon thread that sends out-queue events to the mirror plug-in one at a time. After each send
 * it commits the store and releases the store's write transaction lock, and it does the same
 * release after each rollback.
 */
final class OutEventProcessor extends Thread
{
	// Logging:
	private static LogWriter debug = LogWriter.getLogWriter("OutEventProcessor", (byte) 10);
	private static LogWriter info  = LogWriter.getLogWriter("OutEventProcessor", (byte) 20);
	private static LogWriter error = LogWriter.getLogWriter("OutEventProcessor", (byte) 50);

	// Well-known constants:
	private final static SubscriptionInfoHolder dummySub =
		new SubscriptionInfoHolder(new SubscriptionInfo());

	// ------

	/** Persistent configuration repository. */
	private final PersistentStore persistentStore;

	/** Queue of events to be sent to the mirror plug-in. */
	private final EventQueue outQueue;	

	/** The Redundancy-info listener to be notifed whenever the mirror reference is invalidated */
	private final PluginRedundancyFeedback redFeedback;
	
	// ------

	/** The mirror plug-in the events are sent to. */
	private SyncPluginInterface mirrorPlugin;

	/** The "master" information on the local peer. */
	private PluginContext pluginContext;

	/** Set to false to force thread to terminate. */
	private volatile boolean isRunning;

	// ======

	public final void run()
	{
		// Cleared by interrupt(). The loop checks it again after an InterruptedException from the
		// mirror wait or the dequeue.
		while( isRunning )
		{
			Event ev = null;
			// Kept local so the SystemException handler can tell whether the mirrorPlugin field
			// still holds the reference that failed.
			SyncPluginInterface mirror = null;

			try
			{
				// Waits for mirror reference:
				mirror = getMirrorPlugin();

				// Blocks waiting for an event to be enqueued:
				ev = outQueue.dequeue();
				
				if( debug.isActive() ) debug.println( "Dequeued event " + ev );

				// Sends message:
				if( ev.isVrReset() )
					mirror.restartComplete( ev.getVrName(), true );
				else
					mirror.track( ev.getPet(), pluginContext, ev.getNvl(), dummySub );

				// Commits and let go of data lock:
				persistentStore.commit();
				// Released only after commit returns, so the sent event's changes are persisted
				// before the lock is given up.
				persistentStore.releaseTransactionLock();
			}
			catch( OutOfSync oos )
			{
				throw new AssertionError( "Plug-in has thrown unsupported OutOfSync exception" );
			}
			catch( InterruptedException ie )
			{
				// Just go to top of loop.
			}
			catch( MethodNotImplemented mni )
			{
				error.println( "Could not send event " + ev + " to mirror due to " + mni +
				               ": rolling back" );

				try
				{
					// Rolls back, and re-add the lost message:
					persistentStore.rollback();
					outQueue.restore();
				}
				catch( IOException ioe )
				{
					error.println( "Could not rollback transaction due to " + ioe );
				}
				finally
				{
					persistentStore.releaseTransactionLock();
				}
			}
			catch( IOException ioe )
			{
				// A null event means the IOException came from dequeue, so there is nothing to
				// roll back or put back in the queue.
				if( ev != null )
				{
					error.println( "Could not process event " + ev + " due to " + ioe + ": rolling back" );

					try
					{
						// Rolls back, and re-add the lost message:
						persistentStore.rollback();
						// Must follow the rollback, so the event goes back into the queue and is
						// sent again on a later pass.
						outQueue.restore();
					}
					catch( IOException ioe2 )
					{
						error.println( "Could not rollback transaction due to " + ioe2 );
					}
					finally
					{
						// Released whether or not the rollback succeeded.
						persistentStore.releaseTransactionLock();
					}
				}
				else
					error.println( "Could not dequeue event from output queue: rolling back" );
			}
			catch( SystemException se )
			{
				error.println( "Could not send event " + ev + " to mirror due to " + se +
				               ": rolling back" );

				try
				{
					// Rolls back, and re-add the lost message:
					persistentStore.rollback();
					outQueue.restore();
				}
				catch( IOException ioe )
				{
					error.println( "Could not rollback transaction due to " + ioe );
				}
				finally
				{
					persistentStore.releaseTransactionLock();
				}

				if( debug.isActive() ) debug.println( "Invalidating mirror reference due to " + se );

				// Don't report the invalidate to more than one thread at a time:
				synchronized( redFeedback )
				{
					// Locks are taken in the order redFeedback, then this. Comparing references
					// means a mirror already swapped in through updateMirrorPlugin is not cleared
					// or reported by a stale failure.
					synchronized( this )
					{
						// Only report this if it's the one we used:
						if( mirror == mirrorPlugin )
						{
							// Marks current reference as unuseable:
							mirrorPlugin = null;

							// Notifies new finding:
							redFeedback.invalidateMirrorReference();
						}
					}
				}
			}
		}
	}

	/** Overriding to set the isRunning flag to false. */
	public final void interrupt()
	{
		isRunning = false;
		// The flag is set first, so when the interrupt breaks the wait the loop sees false and
		// exits.
		super.interrupt();
	}

	/**
	 * Returns the previous reference. Passing null makes run block in getMirrorPlugin until a new
	 * reference arrives. notify wakes a single waiter, which is the run thread.
	 */
	final synchronized SyncPluginInterface updateMirrorPlugin( SyncPluginInterface aMirrorPlugin)
	{
		SyncPluginInterface old = mirrorPlugin;

		mirrorPlugin = aMirrorPlugin;

		// Awakes a thread possibly waiting for the mirror reference:
		notify();

		return old;
	}


	// ====== Private methods

	private final synchronized SyncPluginInterface getMirrorPlugin()
	throws InterruptedException
	{
		// If no mirror reference is available then wait until its updated:
		while( mirrorPlugin == null ) wait();

		// Return mirror reference:
		return mirrorPlugin;
	}

	private final void initFields()
	{
		isRunning = true;
	}

	// ======

	OutEventProcessor( EventQueue aOutQueue,
	                   PersistentStore aStore,
	                   PluginContext aContext,
	                   PluginRedundancyFeedback aFeedback )
	{
		super( "OutEventProcessor" );

		// Initiates all fields:
		initFields();

		// Copies references:
		persistentStore = aStore;
		outQueue = aOutQueue;
		pluginContext = aContext;
		redFeedback = aFeedback;

		// The thread is started at the end of the constructor, so every field is assigned before
		// run can read it. As a daemon it does not keep the JVM alive.
		setDaemon( true );
		setPriority( Thread.MAX_PRIORITY );

		// Starts thread:
		start();
	}
}
