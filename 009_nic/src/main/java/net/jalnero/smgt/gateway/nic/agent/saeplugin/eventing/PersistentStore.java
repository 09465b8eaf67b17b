package net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import jdbm.RecordManager;
import jdbm.RecordManagerFactory;
import jdbm.recman.BaseRecordManager;
import jdbm.recman.CacheRecordManager;
import jdbm.recman.TransactionManager;

import net.jalnero.smgt.gateway.nic.agent.saeplugin.SaePluginAgentConstants;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.ReaderWriterLock;

/**
 * Base for a JDBM-backed store. Subclasses provide the tree operations, and each package-level
 * operation here wraps one of those calls in transLock.
 */
abstract class PersistentStore implements SaePluginAgentConstants
{
	// Logging:
	protected static LogWriter debug = LogWriter.getLogWriter("PersistentStore", (byte) 10);
	protected static LogWriter info  = LogWriter.getLogWriter("PersistentStore", (byte) 20);
	protected static LogWriter error = LogWriter.getLogWriter("PersistentStore", (byte) 50);

	// Well-known names used to address trees within the persistent store:
	protected final static String INQ_TREE = "INPUTQUEUE";
	protected final static String OUTQ_TREE = "OUTPUTQUEUE";
	protected final static String SYNCQ_TREE = "SYNCQUEUE";
	protected final static String SUBDB_TREE = "SUBSCRIBERDB";
	/**
	 * Must equal the length of idToTreeId.
	 */
	protected final static byte NTREES = 4;

	// Well-known IDs used to address trees within the persistent store:
	static final byte INQ_ID = 0;
	static final byte OUTQ_ID = 1;
	static final byte SYNCQ_ID = 2;
	protected final static byte SUBDB_ID = 3;

	// Mapping between the two:
	protected final static String[] idToTreeId =
		{ INQ_TREE, OUTQ_TREE, SYNCQ_TREE, SUBDB_TREE };

	// Well-known constant used to obtain ctor of impl-class:
	private static final Class[] CTOR_SIG = new Class[] { String.class, Properties.class };

	// The name of the database:
	protected String database;

	// The underlying persistent structure:
	protected RecordManager recman;

	// Binds agent-name to number of subscribers:
	protected Map dataSizeMap;

	/** A lock guarding the non-threaded JDBM db from concurrent access. */
	private ReaderWriterLock transLock;

	// ======

	void addToQueue( byte aQueueID, Event aEv, int aPos )
	throws IOException
	{
		// Only queue trees are valid here; SUBDB_ID is rejected when assertions are on.
		assert aQueueID == INQ_ID || aQueueID == OUTQ_ID || aQueueID == SYNCQ_ID;
		assert aPos >= 0;

		transLock.requestWrite();
		try
		{
			addQueueItem( aQueueID, aEv, aPos );
		}
		finally
		{
			transLock.writeAccomplished();
		}
	}

	void removeFromQueue( byte aQueueID, String aEvID )
	throws IOException
	{
		assert aQueueID == INQ_ID || aQueueID == OUTQ_ID || aQueueID == SYNCQ_ID;

		transLock.requestWrite();
		try
		{
			removeQueueItem( aQueueID, aEvID );
		}
		finally
		{
			transLock.writeAccomplished();
		}
	}

	LinkedList restoreQueue( byte aQueueID )
	throws IOException
	{
		assert aQueueID == INQ_ID || aQueueID == OUTQ_ID || aQueueID == SYNCQ_ID;

		final LinkedList ret = new LinkedList();

		// Locks transaction mutex and performs lookup of serialized form of records in recman:
		transLock.requestRead();
		try
		{
			// Elements with the same queuePosition compare as equal, so the TreeSet keeps only the
			// first of them.
			TreeSet temp = new TreeSet( new Comparator()
			{
				// Sorts in ascending order of queue position:
				public final int compare( Object o1, Object o2 )
				{
					final QueueElement e1 = (QueueElement) o1;
					final QueueElement e2 = (QueueElement) o2;

					if( e1.queuePosition < e2.queuePosition ) return -1;
					if( e1.queuePosition > e2.queuePosition ) return  1;

					return 0;
				}
			});

			// Adds all elements:
			getQueueItems( aQueueID, temp );

			// Moves them into queue:
			for( Iterator it = temp.iterator(); it.hasNext(); )
				ret.add( ((QueueElement)it.next()).event );
		}
		finally
		{
			transLock.readAccomplished();
		}

		// The returned list is in ascending position order, so positions 5, 2 and 9 come back as
		// 2, 5 and 9.
		return ret;
	}

	protected abstract void getQueueItems( byte aQueueID, TreeSet aRet ) throws IOException;

	protected abstract void addQueueItem( byte aQueueID, Event aEv, int aPos ) throws IOException;

	protected abstract void removeQueueItem( byte aQueueID, String aEvID ) throws IOException;

	void commit() throws IOException
	{
		transLock.requestWrite();
		try
		{
			// Taken under the write lock so no reader or writer interleaves with the commit or
			// rollback.
			recman.commit();
		}
		finally
		{
			transLock.writeAccomplished();
		}
	}

	void rollback() throws IOException
	{
		transLock.requestWrite();
		try
		{
			recman.rollback();
		}
		finally
		{
			transLock.writeAccomplished();
		}
	}

	void close()
	throws IOException
	{
		// After close, recman is null and any further store operation throws NullPointerException.
		recman.close();
		recman = null;
		database = null;
	}

	Subscriber addSubscriber( String aSubDBName, Subscriber aSubscriber )
	throws IOException
	{
		transLock.requestWrite();
		try
		{

		Subscriber ret = addSubscriberItem( aSubDBName, aSubscriber );

		// Counted on every call, after the item is stored. Two adds for one agent give a count of
		// 2.
		if( dataSizeMap.containsKey(aSubDBName) )
		{
			int newCount = ((Integer)dataSizeMap.get(aSubDBName)).intValue();
			dataSizeMap.put(aSubDBName, new Integer(newCount+1));
		}
		else
		{
			Integer counter = new Integer(1);
			dataSizeMap.put(aSubDBName, counter);
		}

		return ret;

		}
		finally
		{
			transLock.writeAccomplished();
		}
	}

	protected abstract Subscriber addSubscriberItem( String aSubDBName, Subscriber aSubscriber )
	throws IOException;

	boolean removeSubscriber( String aSubDBName, String aSubscriberID )
	throws IOException
	{
		transLock.requestWrite();
		try
		{

		boolean removed = removeSubscriberItem( aSubDBName, aSubscriberID );

		// An agent with no entry stays absent rather than going to -1.
		if( removed && dataSizeMap.containsKey(aSubDBName) )
		{
			int newCount = ((Integer)
				dataSizeMap.get(aSubDBName)).intValue();
			dataSizeMap.put(aSubDBName, new Integer(newCount-1));
		}
		
		return removed;

		} finally {
			transLock.writeAccomplished();
		}
	}

	protected abstract boolean removeSubscriberItem( String aSubDBName, String aSubscriberID )
	throws IOException;

	Subscriber retrieveSubscriber( String aSubDBName, String aSubscriberID )
	throws IOException
	{
		transLock.requestRead();
		try
		{
			return retrieveSubscriberItem( aSubDBName, aSubscriberID );
		}
		finally
		{
			transLock.readAccomplished();
		}
	}

	protected abstract Subscriber retrieveSubscriberItem( String aSubDBName, String aSubscriberID )
	throws IOException;

	Map resetVirtualRouter( String aVrName, Set agents )
	throws IOException
	{
		transLock.requestWrite();
		try
		{
			return resetVR( aVrName, agents );
		}
		finally
		{
			transLock.writeAccomplished();
		}
	}

	protected abstract Map resetVR( String aVrName, Set agents ) throws IOException;

	void resetVirtualRouter( String aVrName )
	throws IOException
	{
		transLock.requestWrite();
		try
		{
			resetVR( aVrName );
		}
		finally
		{
			transLock.writeAccomplished();
		}
	}

	protected abstract void resetVR( String aVrName ) throws IOException;

	List getAllSubscriberData( String ownerAg )
	throws IOException
	{
		transLock.requestRead();
		try
		{
			return getSubscribers( ownerAg, -1 );
		}
		finally
		{
			transLock.readAccomplished();
		}
	}

	protected abstract List getSubscribers(String ownerAg,int maxResults)
	throws IOException;

	// ======

	void acquireTransactionLock()
	{
		transLock.requestWrite();
	}

	/**
	 * Pairs with acquireTransactionLock for callers that hold the write lock across several
	 * operations. OutEventProcessor releases it after commit or rollback.
	 */
	void releaseTransactionLock()
	{
		transLock.writeAccomplished();
	}

	void acquireReadTransactionLock()
	{
		transLock.requestRead();
	}

	void releaseReadTransactionLock()
	{
		transLock.readAccomplished();
	}

	// ====== Static methods

	public static PersistentStore createInstance( String aFileName, Properties aConfig )
	{
		// The implementation can be chosen by configuration. It needs a public constructor taking
		// (String, Properties), because getConstructor finds only public constructors.
		String classname = aConfig.getProperty( "persistentStore.classname",
		                                        "net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing.BtreePersistentStore" );

		try
		{
			// Loads the implementation class and invokes its ctor:
			Class klass = Class.forName( classname );

			Constructor ctor = klass.getConstructor( CTOR_SIG );
			return (PersistentStore) ctor.newInstance( new Object[] { aFileName, aConfig } );
		}
		catch( Exception x )
		{
			error.println( "Could not instantiate persistent store " + classname + " due to " + x );
			// Reflection and constructor failures are rethrown unchecked. Errors are logged and
			// rethrown unchanged.
			throw new RuntimeException( "Persistent store could not be created: " + x );
		}
		catch( Error e )
		{
			error.println( "Could not instantiate persistent store " + classname + " due to " + e );
			throw e;
		}
	}

	// ======

	/**
	 * Returns the number of subscribers that an agent is managing.
	 * If no subscribers are found, the method returns 0.
	 * @param agentName String The name of the agent
	 * @return int The number of subscribers the agent is managing.
	 */
	public int getDataSize( String agentName ) {
		// Unknown agents count as 0.
		if( dataSizeMap != null && dataSizeMap.containsKey( agentName ) )
			return ( (Integer) dataSizeMap.get( agentName ) ).intValue();
		return 0;
	}

	// ====== Private methods

	private final void initFields()
	{
		// Set up a map to store the number of subscribers each agent has:
		dataSizeMap = new HashMap();

		// Configures transaction mutex:
		transLock = new ReaderWriterLock();
	}

	PersistentStore( String aFileName, Properties aConfig )
	throws IOException
	{
		// Must run first so the lock and the count map exist before the database is opened.
		initFields();

		database = aFileName;
	
		// Creates (or opens) the database:
		
		// Obtain whether transactions need to be disabled or to be utilized.
		boolean disableTxn = Boolean.valueOf(
			aConfig.getProperty("disableTransactions", "false")
			).booleanValue();
		
		if( debug.isActive() ) {
			debug.println( "Transactions for persistent store is "+
				(disableTxn ? "disabled." : "enabled."));
		}
		
		// Set the relevant property which turns off txn capability.
		if( disableTxn ) {
			// This changes the caller's Properties, which stay altered after construction.
			aConfig.put( "jdbm.disableTransactions", "TRUE" );
		}
		
		recman = RecordManagerFactory.createRecordManager( aFileName, aConfig );

		// Also make sure we utilize the user specified number of transactions in the log.
	    String logSize = aConfig.getProperty("transactionsInLog");
	    
	    if(logSize != null ) {
	    	// Assumes the factory returned a CacheRecordManager wrapping a BaseRecordManager;
	    	// anything else throws ClassCastException.
	    	BaseRecordManager baseMan = (BaseRecordManager)((CacheRecordManager)recman).getRecordManager();
	    	TransactionManager manager = baseMan.getTransactionManager();
	    	try {
	    		manager.setMaximumTransactionsInLog(Integer.parseInt(logSize));
	    		if( debug.isActive() ) {
	    			debug.println("Number of Transactions in log file = " + logSize);
	    		}
	    	} catch(NumberFormatException e) {
	    		// A non-numeric value leaves the JDBM default in place.
	    		error.println("Invalid number of transactions in log (" + logSize + ")"+
	    			" specified for PersistentStore. Reverting to default.");
	    	}
	    }
	}

}
