package net.jalnero.smgt.gateway.nic.agent.active;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import net.jalnero.smgt.gateway.nic.NicEvent;
import net.jalnero.smgt.gateway.nic.NicServerInfo;
import net.jalnero.smgt.gateway.nic.agent.AgentUtil;
import net.jalnero.smgt.gateway.nic.agent.ChainedAgentCallback;
import net.jalnero.smgt.gateway.nic.agent.HostedAgent;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.data.NetworkDataFactory;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.exception.NotSupportedException;
import net.jalnero.smgt.gateway.nic.exception.SourceNotFoundException;
import net.jalnero.smgt.gateway.nic.exception.UnavailableException;
import net.jalnero.smgt.gateway.nic.host.AgentHost;
import net.jalnero.smgt.lib.config.ConfigEvent;
import net.jalnero.smgt.lib.config.ConfigMgr;
import net.jalnero.smgt.lib.config.Util;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.ReaderWriterLock;

/**
 * <p> The base class <code>ActiveAgent</code>
 * is extended by any class that actively gathers data and then push it to other servers.<br> 
 * In order to report data to the server, the <code>reportData</code><br>
 * method is used. This method makes sure that only registered listeners get
 * the data and that the data is delivered in intervals of the user selection.<br> 
 *<p>Several configuration properties are supported by this base class, they are documented
 * in <code>ActiveAgentConstants</code>.
 * </p>
 * <p> The data source is subject to the <code>NicDataSource</code> interface.</p>
 *
 * 
 */
public abstract class ActiveAgent implements HostedAgent {

	/** Logging facility */
	final private static LogWriter error = LogWriter.getLogWriter("ActiveAgent", (byte) 50);
	final private static LogWriter debug = LogWriter.getLogWriter("ActiveAgent", (byte) 10);
	final private static LogWriter info = LogWriter.getLogWriter("ActiveAgent", (byte) 20);
	
	/** Agent's unique name */
	private String name;
	
	/** Agent's configuration parameters */
	private Properties theProperties;
	/** The agent's data source to obtain data from */
	protected NicDataSource dataSource;
	/** Indication of whether the source is properly connected */
	protected boolean connectedToDataSource;
	
	/** The data type derived by this agent */
	private NetworkData keyDataType;
	private NetworkData valDataType;
	
	/** How long to wait (ms) before any data update */
	private long publishingInterval;
	/**
	 * -1 means nothing has been published since the last reload, so neither notifyServers nor
	 * waitUntilPublishTime throttles.
	 */
	private long lastPublishingTime;
	/** The Event Time To Live value for thie agent.*/
	private int timeToLive; 
	/**
	 * This starts true (see initFields), so the first pass of run loads data from the source.
	 */
	private volatile boolean reloadData;
	/** Thread managment*/
	private volatile boolean shuttingDown;
	private volatile boolean sendClear;
	private Thread myThread;
	
	/** Used to query the server for specific configuration properties */
	private ConfigMgr confMan;
	/** Manages synchronized access to internal data structures. */
	private ReaderWriterLock theLock;
	/** The corresponding host for the given agent*/
	private AgentHost myHost;
	
	/** Update logic, i.e., implementation of PullHandler deletegated here */
	private PublicationHandler evHandler;
	/** The cuurent data held by the agent */
	private List curData;
	
	/** Used to process configuration events */
	private ConfigEventLagger confEvLagger;
	/** Chained agents notified of this agent's data pairs */
	private final List listeners = new java.util.concurrent.CopyOnWriteArrayList();
	
	/**
	 * @see net.jalnero.smgt.gateway.nic.agent.HostedAgent#initialize(AgentHost, String, Properties, ConfigMgr)
	 */
	public void initialize(AgentHost aHost, String aAgentName, Properties aConfig, ConfigMgr aConfigMan) {
		
		//lock internal structure
		theLock.requestWrite();
		// configChanged must not be called before this point, because the lagger and its thread
		// are created here. The data source is initialized last, after the name, properties,
		// handler and data types are set.
		try {
			myHost = aHost;
			confMan = aConfigMan;
			//sets fields according to their configuration properties
			name = aAgentName;
			confEvLagger = new ConfigEventLagger(aAgentName);
			
			if(debug.isActive()) {
				debug.println("Created Config Event Lagger for " +aAgentName+ " agent.");
			}

			theProperties = aConfig;
			// The property is in seconds. For example, "45" gives 45000 ms, and an absent value
			// gives 30000 ms.
			publishingInterval = getPublishingInterval(theProperties, ActiveAgentConstants.AG_PUBLISHING_INTERVAL_DEFAULT);
			setTimeToLive(theProperties);
			evHandler.initialize(this, aConfig, aConfigMan);
			

			
			initDataTypes(theProperties);
			
			dataSource.init(this, aConfig);
		} finally {
			theLock.writeAccomplished();
		}
	}

	private final void setTimeToLive(Properties props) {
		timeToLive = AgentUtil.getTimeToLive(props);
		// The -1 that getTimeToLive returns for a bad format is logged and then treated as zero.
		if (timeToLive < 0) {
			error.println("Property eventLifeExpectancy in wrong format: using default value of zero");
			timeToLive = 0;
		}
	}
	
	/**
	 * Helper function to return the publishing interval for this agent.<br>
	 * @param props the properties describing this instance of the active agent.
	 * @param defaultVal If the publishingInterval property is missing from the config,the default value is returned instead.
	 * @return the publishingInterval in milliseconds.
	 */
	private final long getPublishingInterval(Properties props, long defaultVal) {
		String intervalStr = props.getProperty("publishingInterval");
		// A non-numeric value throws NumberFormatException to the caller.
		return ( (intervalStr!=null)?  Integer.parseInt(intervalStr)*1000: defaultVal );
	}
	
	/**Requests the hosted agent to do a soft shutdown.
	 *@param clearMsg indicates whether the agent should send a clear message to its
	 * subscribers.
	 */
	public synchronized void shutdown(boolean clearMsg) {
		if(debug.isActive()) {
			debug.println("Agent "+getName()+" has received a request to shutdown.");
		}
		// The flags are set before the interrupt, so a wait or sleep cut short in run sees
		// shuttingDown and the loop ends. myThread is null if run has not started.
		shuttingDown = true;
		sendClear = clearMsg;
		dataSource.close();
		if(myThread != null)
			myThread.interrupt();
		if(confEvLagger != null)
			confEvLagger.th.interrupt();
	}
	
	/** Getter for the private name field
	 * @see HostedAgent
	 */
	public String getName() {
		return name;
	}
	
	/**
	*Notifies pertinent notification servers by publishing all non-empty notifications 
	* in the notification table. The method makes sure that ateleast publishingInterval
	*msecs pass between publications.
	*@see #reportData(NetworkData, int)
	*@see #reportData(DataPair, int)
	*/
	private final void notifyServers() {
		long now  = System.currentTimeMillis();
		// With a 30000 ms interval, a call 10000 ms after the last publication returns without
		// notifying.
		if( lastPublishingTime != -1 && now - lastPublishingTime < publishingInterval ) 
			return;
		theLock.requestRead();
		try {
			lastPublishingTime = System.currentTimeMillis();
			evHandler.notifyServers();
		} finally {
			theLock.readAccomplished();
		}
	}
	

	/** Queries the event handler for update requests from servers and if there is any
	*then delegates the update processing to event hadnler.
	*@return <code>false</code> if there are more outstanding events; <code>true</code>
	*	if no more events can be currently handled.
	*@see PublicationHandler#handleUpdateRequests(NetworkData, NetworkData)
	*/
	private final boolean handleUpdateRequests() {
			// The read lock lets this run alongside other readers but excludes serverAdded,
			// serverDeleted and configuration changes, which take the write lock.
			theLock.requestRead();
		try {
			return evHandler.handleUpdateRequests(keyDataType, valDataType);
		} finally {
			theLock.readAccomplished();
		}
	}
	
	/** Checks if data should be reloaded (i.e., need to read data from its source)
	*and if so, reloads the data. Note that this doesn't mean the new data will be
	*immediately read into this agent.
	*/
	private final void checkReloadData() {
		if(reloadData) {
			// Order matters here. Old events and curData are cleared before loadData, which
			// reports the new data back through reportData into curData. If loadData throws,
			// reloadData stays true and run retries after its sleep.
			lastPublishingTime = -1; //indicate no recent publication event
			evHandler.reportClearData(keyDataType, valDataType, false);
			curData.clear();
			notifyListenersCleared();
			dataSource.loadData();
			reloadData = false;
		}	
	}
	
	/**Blocks the calling thread while the current time is less than the time of the
	*last publication time + publishingInterval.<br>
	*This method is invoked prior to processing more outstanding updates request.
	*/
	private final void waitUntilPublishTime() throws InterruptedException {
		// This must be called while holding this object's monitor, which run does. The loop
		// re-checks because wait returns early on any notify, and it stops early on a reload
		// request or shutdown.
		if(lastPublishingTime == -1) return;
		long elapsedTime = System.currentTimeMillis()-lastPublishingTime;
		while( elapsedTime < publishingInterval && !reloadData && !shuttingDown) {
			 wait( publishingInterval - elapsedTime);
			 elapsedTime = System.currentTimeMillis()-lastPublishingTime;
		}
	}
	
	/* This method keeps the hosted agent thread
	 * alive. This method will loop to follow the main publication paradigm:
	 * checkReloadData(); //check to reload data and do so if necessary
	 * handleUpdateRequests(); //check for pull requests from servers
	 * notifyServers(); //notify all participating servers
	 * waitUntilPublishTime(); //wait which is now the only point in which thr tread sleeps.
	 * 
	 * @see net.jalnero.smgt.gateway.nic.agent.HostedAgent#run()
	 */
	public void run() {
		myThread = Thread.currentThread();
		boolean done = false;
		while(!shuttingDown) {
			try {
			// done starts false, so handleUpdateRequests and notifyServers repeat until the
			// handler reports nothing more to handle.
			while(!done) {
				checkReloadData();
				done = handleUpdateRequests();
				notifyServers();
			}
			synchronized(this) {
				// The check and the wait happen under the same monitor that requestUpdate,
				// reportData and setReloadData use for notify, so a wake-up arriving between them
				// is not lost.
				if(!hasMoreOutstandingTasks()) wait();
				done = false; //indicate not done since updates have arrived
				// After a reload request the throttling wait is skipped, so the reload starts at
				// once.
				if(!reloadData)
				waitUntilPublishTime(); //otherwise don't wait
			}
		} catch(InterruptedException ignored){  //ok to interrupt thread at any point
			info.println("Hosted Agent "+name+" thread has been interrupted.");
		} 
		catch(RuntimeException x) {
			// The agent is marked disconnected and the thread sleeps for the publishing interval
			// or 30 s, whichever is longer, before the outer loop retries.
			error.println("Agent "+name+" failed to communicate with data source; will retry later: "+x);
			connectedToDataSource = false;
			try {
				//sleep a little bit before trying again to connect
				Thread.sleep(publishingInterval > 30000L? publishingInterval : 30000L);
			} catch(InterruptedException ignored){}
		}
		}
		// This is reached only once shuttingDown is set. The clear goes out unless shutdown(false)
		// was requested.
		if(sendClear) {
			evHandler.reportClearData(keyDataType, valDataType, true);
			curData.clear();
		}
		
	}
	
	/**(From PullHandler inrterface)<br>
	*As <code>requestUpdate()</code>, this method is triggered to generate all data required by the server.
	*This implementation throws <code>NotSupportedException</code> as main agent's purpose
	*is to generate data.
	*@param pullSource This parameter is ignored.
	*@param serverToPull This parameter is ignored.
	*@param input This parameter is ignored.
	*@return DataPair This parameter is ignored.
	*@throws NotSupportedException as main agent's purpose
	*is to generate data.
	*/
	public DataPair[]requestUpdates(String pullSource, String serverToPull, DataPair input) throws NotSupportedException {
		throw new NotSupportedException("Synchronous requestUpdates method not supported.");
	}
	
	/**(From PullHandler inrterface)<br>
	*As <code>requestUpdate()</code>, this method is triggered in order to generate data as required by the server.
	*This implementation throws <code>NotSupportedException</code> as main agent's purpose
	*is to generate data.
	*@param pullSource This parameter is ignored.
	*@param serverToPull This parameter is ignored.
	*@param input This parameter is ignored.
	*@throws NotSupportedException as main agent's purpose
	*is to generate data.
	*@see PublicationHandler
	*/
	public DataPair requestUpdate(String pullSource, String serverToPull, DataPair input) throws
		NotSupportedException{
		throw new NotSupportedException("Synchronous requestUpdate method not supported.");
	}
	
	/**(From PullHandler interface)<br>
	*Requests all Host Agent data of the same type as the given implementing requires in order to enable pulling of data from it.
	*<p>This implementation throws <code>NotSupportedException</code> as main agent's purpose
	*is to generate data.</p>
	*@param pullSource This parameter is ignored.
	*@return The implementing agent is supposed to return all data requested by a server.
	*@throws NotSupportedException as main agent's purpose is to generate data.
	*
	*/
	public NetworkData[]requestUpdate(String pullSource, String serverToPull, NetworkData input)
	throws NotSupportedException {
		throw new NotSupportedException("Synchronous requestUpdate method not supported.");
	}
	
	/**(From PullHandler interface)<br>
	*Method triggered when a remote server pulls data from this agent.
	*The server is queued for an asynchronous update.
	*@param pullSource The server requesting the update.
	*@throws SourceNotFoundException When this agent is not subscribed (locally) to the pull source for this agent.
	*@throws UnavailableException If server can not obtain the data.
	*/
	public void requestUpdate(NicServerInfo pullSource, String serverToPull)
		throws SourceNotFoundException, UnavailableException {
		// The server is queued without taking the agent lock; the notify only wakes the run
		// thread.
		info.println("Agent "+name+" received a solicited requestUpdate from "+pullSource);
		//report pull async
		evHandler.addServerToUpdate(pullSource);
		synchronized(this) {
			notify();
		}
	}
	
	/**
	* Indicates if there are any more outstanding updates which have not been processed yet.
	*@return <code>true</code> if there are outstanding data;<code>false</code> otherwise.
	*/
	private final synchronized boolean hasMoreOutstandingTasks() {
		return
			(reloadData || evHandler.hasMoreOutstandingTasks());
	}	

	/**
	* Notifies all registered servers to a network data that has occured in this agent.
	* An event type of 1 removes the object from the agent's current data; any other
	* event type adds it.
	*<p>Note that this method simply relays the call to reportData(keyObj, evType, true).</p>
	*@param keyObj The network data to report.
	*@param evType The type of event initiated by this data item.
	*@see PublicationHandler
	*/
	protected void reportData(NetworkData keyObj, int evType) {
		reportData(keyObj, evType, true);
	}
	
	/**
	 * See <code>reportData(NetworkData, int)</code>
	 */
	protected void reportData(NetworkData keyObj, int evType, boolean notify) {
		debug.println("reportData: eventType="+evType);
		// A DELETE event removes the first equal entry from curData, and any other type appends, so
		// duplicates can accumulate. Passing notify as false lets a caller batch reports and wake
		// the run thread once.
		evHandler.updateOutstandingEvents(evType, timeToLive, keyObj);
		if(evType == NicEvent.DELETE)
			curData.remove(keyObj);
		else
			curData.add(keyObj);
		
		if(notify) {
			synchronized(this) {
			notify();
			}
		}
	}
	
	/**
	 * Helper method to request clear data update in just one call.<br>
	 * 
	 */
	protected void reportClearData() {	
		evHandler.reportClearData(keyDataType, valDataType, false);
		curData.clear();
		notifyListenersCleared();
	}

	private final void notifyListenersCleared() {
		for (java.util.Iterator it = listeners.iterator(); it.hasNext();)
			((ChainedAgentCallback) it.next()).clear();
	}

	/**
	 * Reports a data object (a DataPair or a NetworkData) as added; only agents fed by a
	 * source agent support this.
	 */
	protected void reportNewData(Object data) {
		throw new UnsupportedOperationException("Agent "+name+" cannot report chained data.");
	}

	/**
	 * Reports a data object (a DataPair or a NetworkData) as deleted; see reportNewData(Object).
	 */
	protected void reportDeletedData(Object data) {
		throw new UnsupportedOperationException("Agent "+name+" cannot report chained data.");
	}

	/**
	 * This agent pulls its data from its own data source, so it cannot act as a chained agent.
	 */
	public void setSourceAgent(HostedAgent aSource) throws UnsupportedOperationException {
		throw new UnsupportedOperationException("Agent "+name+" cannot act as a chained agent.");
	}

	/**
	 * Registers a chained agent, which is told of every data pair this agent reports.
	 * @return a copy of the data currently held by this agent.
	 */
	public List registerListener(ChainedAgentCallback listener) {
		theLock.requestRead();
		try {
			if (!listeners.contains(listener))
				listeners.add(listener);
			return new ArrayList(curData);
		} finally {
			theLock.readAccomplished();
		}
	}

	public void unregisterListener(ChainedAgentCallback listener) {
		listeners.remove(listener);
	}
	

	/**
	* Notifies all registered servers to a data content pair that has occured in this agent.
	*<p> Note that this method simply relays the call to <code>reportData(pair, evType, true)</code>.</p>
	*@param pair The <code>DataPair</code> object to be reported.
	*@see PublicationHandler
	*@see DataPair
	*/
	protected void reportData(DataPair pair, int evType) {
		reportData(pair, evType, true);
	}
	
	
	protected void reportData(DataPair pair, int evType, boolean notify) {
		evHandler.updateOutstandingEvents(evType, timeToLive, pair);
		if(evType == NicEvent.DELETE)
			curData.remove(pair);
		else
			curData.add(pair);
		for (java.util.Iterator it = listeners.iterator(); it.hasNext();) {
			ChainedAgentCallback l = (ChainedAgentCallback) it.next();
			if(evType == NicEvent.DELETE) l.objectDeleted(pair); else l.objectAdded(pair);
		}
		if(notify) {
			synchronized(this) {
			notify();
			}
		}
	}	
	
	/**
	 * Returns the type of the Agent.<br>
	 * @see HostedAgent#getType()
	 */
	public int getType() {
		return 1;
	}

	/**
	 * Returns the number of data types maintained by the agent. Currently only two values can be returned:<br>
	 * one - if the agent derives only <i>keys</i> or:
	 * two - if the agents derives "key-related value" pairs.
	 * 
	 * @return one or two indicating the number of data types that can be returned by <code>getKeyDataType()</code> and
	 * <code>getValDataType()</code> methods.
	 */
	public int getNumOfDataTypes() {
		int i = 0;
		// This gives 1 when there is no value type and 2 otherwise.
		if(valDataType == null)
			i = 1;
		return 2-i;
	}
	
	/** Getter for the data type derived by this agent. 
	 * 
	 */
	public NetworkData getKeyDataType() {
		return keyDataType;
	}
	
	public NetworkData getValDataType() {
		return valDataType;
	}
	
	/**
	 * A helper method to set the data type derived by this agent.
	 * 
	 */

	private final void initDataTypes(Properties props) {
		// The property must hold one or two comma-separated type names: the key type first, then
		// the optional value type. A missing property or more than two names fails.
		List typesList = Util.readDelimitedProperty(props.getProperty("networkDataTypes"), ",");
		if(typesList == null)
			throw new RuntimeException("No data types were specified for this agent.");

		if(typesList.size()>2) 
			throw new RuntimeException("Invalid number of data types were specified for this agent.");
		
		String keyString = (String)typesList.get(0);
		try {
			keyDataType = NetworkDataFactory.instantiate(keyString, null);
			
			if(typesList.size() == 2)
				valDataType = NetworkDataFactory.instantiate((String)typesList.get(1), null);

		} catch(DataCorruptedException x) {
			throw new RuntimeException("Failed to set data types (key = "+keyString+(typesList.size()==2? ", value= "+typesList.get(1).toString()+")":"")+
					" due to "+x);
		}
	}
	
	/**
	 * <p>This implementation delegates the <b>addition of servers</b> to a publication handler
	 * configured by the ActiveAgent. This handler will do the actual management of data and servers.</p>
	 * @param role The role to which a new server is added 
	 * @param serverName The name of the new server added 
	 */
	public void serverAdded(String role, String serverName) {
		theLock.requestWrite();
		try {
			evHandler.serverAdded(role, serverName);
		} finally {
			theLock.writeAccomplished();
		}
	}
	
	
	/**
	 * Delegates the memebership update to the underlying publication handler.
	 * 
	 * @see net.jalnero.smgt.gateway.nic.agent.HostedAgent#serverDeleted(String, String)
	 */
	
	public void serverDeleted(String role, String serverName) {
		theLock.requestWrite();
		try {
		evHandler.serverDeleted(role, serverName);
		}
		finally {
			theLock.writeAccomplished();
		}
	}
	
	/**
	 * <p>Just enqueues the config event to be processed later asynchronously.</p>
	 * @see net.jalnero.smgt.lib.config.ConfigListener#configChanged(ConfigEvent)
	 */
	public final void configChanged(ConfigEvent e) {
		confEvLagger.enqueue(e);
	}
	
//	 utility class to help processing of config events asynchronously
		private class ConfigEventLagger implements Runnable  {
			/**
			 * The lagger runs on its own daemon thread, started in the constructor, so
			 * configChanged never blocks the caller on agent work.
			 */
			private LinkedList configEvQueue;
			private Thread th;
			public synchronized void enqueue(ConfigEvent ev) {
				configEvQueue.addLast(ev);
				//just enqueue parameter - it doesn't matter what type they are
				if(configEvQueue.size() == 1) notify();
			}
			
			private final synchronized Object dequeue() throws InterruptedException {
				while(configEvQueue.size() == 0) {
					wait();
				}
				return configEvQueue.removeFirst();
				
			}
			
			public void run() {
				// shuttingDown is checked only between events; while the queue is empty the thread
				// stays blocked in dequeue until shutdown interrupts it.
				while(!ActiveAgent.this.shuttingDown) {
					try {
					Object ev = dequeue();
					if(ev instanceof ConfigEvent)
						configChangedInternal((ConfigEvent)ev);
					} catch(InterruptedException ignored) {}
				}
			}
			
			private final void initQueue() {
				configEvQueue = new LinkedList();
			}
			
			public ConfigEventLagger(String agentName){
				initQueue();
				th = new Thread(this,new StringBuffer().append(agentName).append("ConfigLagger").toString());
				th.setDaemon(true);
				th.setPriority(Thread.NORM_PRIORITY+1);
				th.start();
			}
			
		}

	
	
	/**
	 * This method is called by the config lagger thread to process a queued configuration event.
	 * 
	 * @see net.jalnero.smgt.lib.config.ConfigListener#configChanged(net.jalnero.smgt.lib.config.ConfigEvent)
	 */
	public void configChangedInternal(ConfigEvent ev) {
			// An event that changes only pullEndpoint is ignored entirely.
			if(Util.getNumProperties(ev) == 1 && Util.hasPropertyChanged(ev,"pullEndpoint")) {
			//no need to reinitiailize the agent in case the call was done
			//to reset the pull endpoint only.
			if(debug.isActive()) {
				debug.println("Agent "+name+" ignored a configuration change event. Only runtime properties have changed.");
			}
			return;
		}

		Properties newProps = ev.getConfig();

		if(debug.isActive())
			debug.println("Agent "+name+" received a configuration change event. Added Props ="+ev.getAddedProps()+
					" Deleted Props = "+ev.getDeletedProps()+" Modified Props = "+ev.getModifiedProps()+'.');
		
		theLock.requestWrite();
		try {

			// Data types are applied before serversConfigChanged, so the handler receives the new
			// types.
			boolean serverConfigChanged = false;
			boolean dataTypesChanged = false;
			
			//first check for changes in agent servers membership
			if(Util.hasPropertyChanged(ev,"pushtoRole") ||
					Util.hasPropertyChanged(ev,"pushtoServer")) {
				serverConfigChanged = true;
			}

				//next handle chnages in keyDataType propety
			if(Util.hasPropertyChanged(ev,"networkDataTypes")) {
				//again invalidate all outstanding event butt do not force notification until
				//all new data is reloaded 
				NetworkData oldkey = keyDataType;
				NetworkData oldVal = valDataType;
				initDataTypes(newProps);
				// The clear is reported with the old types, since the outstanding events were
				// built for them.
				evHandler.reportClearData(oldkey, oldVal, true);
				curData.clear();
				dataTypesChanged = true;
			}
				
			//reinitialize the other properties
			if(Util.hasPropertyChanged(ev,"publishingInterval"))
				publishingInterval = getPublishingInterval(newProps, ActiveAgentConstants.AG_PUBLISHING_INTERVAL_DEFAULT);

			if(Util.hasPropertyChanged(ev,"eventLifeExpectancy"))  {
				setTimeToLive(newProps);
				// A time-to-live change is passed to the data source as a data-type change,
				// letting it decide whether to reload.
				dataTypesChanged = true;
			}
			
			//pass the config event to the data source and inform if there are data
			//types changes which might influence data source reloading its data
			reloadData = dataSource.configChanged(ev,dataTypesChanged) || reloadData;
			
			String action = (this.reloadData? " will":" will not");
			
			info.println("Agent  "+name+action+" reload and republish all data as a result of configuration change.");
			

			if(serverConfigChanged) {
				evHandler.serversConfigChanged(newProps, !reloadData, !dataTypesChanged, keyDataType, valDataType);
			}
			
			//last but not least reset this agent's configuration fields
			theProperties = newProps;
			
			// This wakes the run thread so a requested reload or new settings take effect.
			synchronized(this) {
				notify();
			}
		} catch(Exception e) {
			// Any failure here makes the agent ask its host to shut it down. The write lock is
			// still released in finally.
			error.println("Failed to reinitialize agent " +getName()+" due to a configuration change. Agent will shutdown until "+
					" the configuration error is corrected.Original exception was: "+e);
			
			//the agent cannot be reconfigured, so request its shutdown
			myHost.requestAgentShutdown(name);
			
		} finally {
			theLock.writeAccomplished();
		}
	}
	
	/**
	 * This is a notification method (and not an API method) which informs the agent
	 * that it should reload all of its internal data. 
	 * <p>Note that reloading data does not always mean that the agent will automatically have all
	 * of its servers (or parent agent) updated with the data as part of one combined notification.</p> 
	 * 
	 * @param reloadData A flag indicating a user requests from the agent to reload it's data.
	 */
	protected synchronized void setReloadData(boolean reloadData) {
		this.reloadData = reloadData;
		synchronized(this) {
			notify();
		}
	}

	/**
	 * Returns the incoming data source for this agent.
	 */
	protected NicDataSource getDataSource() {
		return dataSource;
	}	

	/** Returns a proxy to the NIC configuration manager.
	 * 
	 */
	protected ConfigMgr getConfMan() {
		return confMan;
	}

	/**
	 * Returns a collection of data objects currently stored within this agent.
	 * <p>Note that this method simply returns the underlying list of data objects
	 * held internally in this agent.</p><br>
	 * @param maxResults The maximal number of data object to return. 
	 * @return Returns a list of data pair objects contained
	 *	within the agent queried. The list is a live instance of the underlying agent's storage.
	 * Its size no more than maxResults. If hostedAgents' data contains no data objects
	 * then a zero-length collection is returned.
	 */
	public List getDataDump(int maxResults) {
		// The returned list is curData itself or a live subList view, so changes made through it
		// change the agent's data. A negative maxResults makes subList throw.
		return (curData.size() <= maxResults? curData:curData.subList(0, maxResults));
	}

	//intialization of private fields
	private final void initFields() {
		// reloadData starts true and lastPublishingTime starts at -1, so the first pass of run
		// loads data and publishes without throttling.
		connectedToDataSource = true; //assume connected until a failure is detected
		lastPublishingTime = -1;
		timeToLive = 0; 
		reloadData = true;
		shuttingDown = false;
		sendClear = true;
		// The lock and the handler exist from construction, because initialize uses both.
		theLock =new ReaderWriterLock();
		evHandler = new PublicationHandler();
	}

	/**
	 * Constructs a concrete version of an Active Hosted Agent.<br>
	 * This method can only be called by subclasses.
	 */
	public ActiveAgent(NicDataSource aSource)  {
		initFields();
		
		dataSource = aSource;
		curData = new ArrayList();
	}
}
