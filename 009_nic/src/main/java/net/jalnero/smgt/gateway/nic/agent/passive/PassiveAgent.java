package net.jalnero.smgt.gateway.nic.agent.passive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import net.jalnero.smgt.gateway.nic.NicEvent;
import net.jalnero.smgt.gateway.nic.NicServerInfo;
import net.jalnero.smgt.gateway.nic.PushHandler;
import net.jalnero.smgt.gateway.nic.agent.AgentConstants;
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
import net.jalnero.smgt.gateway.nic.protocol.ProtocolFactory;
import net.jalnero.smgt.lib.config.ConfigEvent;
import net.jalnero.smgt.lib.config.ConfigMgr;
import net.jalnero.smgt.lib.config.Util;
import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Base class for passive agents, which resolve pull requests on demand
 * and answer solicitations with CLEAR and INIT events.
 */
public abstract class PassiveAgent
implements HostedAgent, AgentConstants {

 protected static LogWriter debug =
 LogWriter.getLogWriter("PassiveAgent",(byte)10);
 protected static LogWriter info =
 LogWriter.getLogWriter("PassiveAgent",(byte)20);
 protected static LogWriter error =
 LogWriter.getLogWriter("PassiveAgent", (byte)50);

 protected NicEvent solclearev;
 private NicEvent solinitev;
 protected String agentName;
 protected ConfigMgr confMan;
 protected Properties configProps;
 protected DataPair templatePair;

 private volatile boolean isRunning;
 private int timeToLive;
 private Thread agentThread;
 protected RequestLagger theLagger;

 private final void initDataTypes(Properties aConfig)
 {
  // network Data types
  List templ = Util.readDelimitedProperty(aConfig.getProperty("networkDataTypes"), ",");

  try
  {
   // networkDataTypes must list at least two types: the first is the key type and the second the
   // value type.
   templatePair = new DataPair(NetworkDataFactory.instantiate(templ.get(0).toString(),null),
   NetworkDataFactory.instantiate(templ.get(1).toString(),null));
  }
  catch(DataCorruptedException x)
  {
   // Only unrecognized names are reported this way. Fewer than two entries fail with the list's
   // own index error.
   throw new IllegalArgumentException("Unrecognized data type(s): "+templ);
  }
 }

 public void initialize(AgentHost aHost, String aAgentName, Properties aConfig,
 ConfigMgr aConfigMan)
 {
  agentName = Util.normalize(aAgentName);
  confMan = aConfigMan;
  configProps = aConfig;
  checkProperties(aConfig);
  initDataTypes(aConfig);

  timeToLive = AgentUtil.getTimeToLive(aConfig);
  // A negative value marks an unparsable eventLifeExpectancy.
  if (timeToLive < 0)
  {
   error.println("Property eventLifeExpectancy in wrong format: using default value of zero");
   timeToLive = 0;
  }

  NicServerInfo me = new NicServerInfo(agentName, agentName);
  DataPair[] mytype = {templatePair};
  // Type 3 is the CLEAR event and type 4 the INIT event, both reused for every solicitation until
  // configChanged builds them again for new data types.
  solclearev = new NicEvent(NicEvent.CLEAR, me, mytype);
  solinitev  = new NicEvent(NicEvent.INIT_DONE, me, mytype);
  // Marks the INIT as coming from a passive agent.
  solinitev.setActiveAgent(false);
 }

 /**
 * Checks for the presence of mandatory properties.
 * @param aConfig the Properties set to check.
 */
 private static final void checkProperties(Properties aConfig)
 {
  StringBuffer buf = new StringBuffer("Missing mandatory properties: ");
  boolean ok = true;

  if (aConfig.getProperty("networkDataTypes") ==  null)
  {
   buf.append("networkDataTypes").append(' ');
   ok = false;
  }

  if (!ok)
   throw new IllegalArgumentException(buf.toString());
 }

 public void shutdown(boolean sendClear)
 {
  info.println("Shutting down agent "+agentName);
  isRunning = false;
  if (agentThread != null)
  {
   agentThread.interrupt();
   try
   {
    // Waits until the run loop has left before shutdown returns.
    agentThread.join();
   }
   catch(InterruptedException x)
   {
   }
  }
 }

 public String getName()
 {
  return agentName;
 }

 public int getType()
 {
  return (2);
 }

 public void serverAdded(String role, String serverName)
 {
 }

 public void serverDeleted(String role, String serverName)
 {
 }

 public void run()
 {
  // Obtain thread handle
  agentThread = Thread.currentThread();

  List pushto;
  // configChanged replaces configProps under the same lock.
  synchronized(this)
  {
   pushto = Util.readDelimitedProperty(configProps.getProperty("pushtoServer"), ",");
  }

  if (pushto != null)
   sendInitEvents(pushto);
  else
   info.println("Agent "+agentName+" has no one to which to push events");

  // Shutdown clears the flag and interrupts the wait; the caught interrupt leads back to this
  // check.
  while (isRunning)
  {
   AgentTask task = null;
   try
   {
    task = theLagger.getNext();
    // A task that cannot finish yet goes to the deferral queue, not back into the request queue.
    if (!task.performTask())
     theLagger.defer(task);
   }
   catch(InterruptedException x)
   {
   }
  }
 }

 public DataPair[] requestUpdates(String pullSource, String serverToPull, DataPair input)
 throws SourceNotFoundException, UnavailableException,
 DataCorruptedException, NotSupportedException
 {
  DataPair[] result = getUpdates(input);
  // Callers always get an array, never null.
  return ((result == null) ? new DataPair[0] : result);
 }

 public DataPair requestUpdate(String pullSource, String serverToPull, DataPair input)
 throws SourceNotFoundException, UnavailableException,
 DataCorruptedException, NotSupportedException
 {
  DataPair[] updates = getUpdates(input);
  // With no update, the caller gets its own input back.
  return (((updates == null) || (updates.length == 0)) ? input : updates[0]);
 }

 private final DataPair[] getUpdates(DataPair input)
 throws SourceNotFoundException, UnavailableException,
 DataCorruptedException, NotSupportedException
 {
  try
  {
   DataPair[] updates = resolveKey(input);
   if (updates != null)
   {
    synchronized(this)
    {
     // timeToLive is in seconds and the events take milliseconds: 30 becomes 30000. Zero or less
     // means the data never expires.
     for (int i=0; i<updates.length; i++)
      if (timeToLive > 0)
       updates[i].setTimeToLive(timeToLive*1000);
      else
       updates[i].setTimeToLive(NicEvent.FOREVER);
    }
   }

   return (updates);
  }
  catch (Exception x)
  {
   // Every failure from resolveKey, including SourceNotFoundException and NotSupportedException,
   // reaches the caller as UnavailableException.
   throw new UnavailableException("Problem accessing subscriber information due to "+x);
  }
 }

 public NetworkData[] requestUpdate(String pullSource, String serverToPull, NetworkData type)
 throws SourceNotFoundException, UnavailableException,
 DataCorruptedException, NotSupportedException
 {
  throw new NotSupportedException("This agent only supports DataPair requests");
 }

 public void requestUpdate(NicServerInfo pullSource, String serverToPull)
 throws SourceNotFoundException, UnavailableException,
 DataCorruptedException
 {
  // SOLICITED EVENTS
  AgentTask task = new AgentTask()
  {
   private NicServerInfo sv;

   public final void init(Object obj)
   {
    sv = (NicServerInfo)obj;
   }

   public final boolean performTask()
   {
    String server = sv.getServerName();

    try
    {
     PushHandler ph = ProtocolFactory.getInstance().acquirePushEventIF(server);
     if (ph == null)
     {
      if (debug.isActive())
       debug.println("Skipping publishing of solicited events to "+server+
       ": endpoint not yet published");
      // Returning false makes the run loop defer this task and retry it after the publish delay.
      return (false);
     }

     // Tasks run one at a time on the agent thread, so the shared solicited events are not set by
     // two tasks at once. configChanged replaces them under the same lock.
     NicEvent[] evs;
     synchronized(PassiveAgent.this)
     {
      solclearev.setSoliciter(sv);
      solinitev.setSoliciter(sv);
      evs = new NicEvent[] {solclearev, solinitev};
     }
     ph.notify(evs);
    }
    catch(UnavailableException x)
    {
     assert (server != null) && (sv != null);

     if (debug.isActive())
      debug.println("Deferring handling of request for "+
      "update from server "+server+" since it is unavailable");

     return (false);
    }
    catch(DataCorruptedException x)
    {
     assert server != null;

     // A corrupted-data failure returns true, so this request is dropped, not retried.
     error.println("Could not send solicited events to "+server+" due to "+x);
    }

    return (true);
   }
  };

  task.init(pullSource);
  theLagger.addRequest(task);
 }

 public void configChanged(ConfigEvent e)
 {
  Properties newprops = e.getConfig();

  List oldPushTo = null;
  java.util.List pushto = null, toclear = null;
  DataPair oldTemplate = null;

  // A change touching only pullEndpoint needs no CLEAR or INIT, so the event is ignored.
  if ((Util.getNumProperties(e)==1) &&
  Util.hasPropertyChanged(e, "pullEndpoint"))
  {
   if (debug.isActive())
    debug.println("Agent "+agentName+" ignored a config change event. " +
    "Only runtime props have changed.");
   return;
  }

  synchronized(this)
  {
   oldPushTo = Util.readDelimitedProperty(configProps.getProperty("pushtoServer"), ",");

   if (Util.hasPropertyChanged(e, "networkDataTypes"))
   {
    // send CLEAR, INIT events later
    oldTemplate = templatePair;
    // The old template is kept so the CLEAR sent after the lock names the type that receivers
    // actually hold.
    initDataTypes(newprops);
    DataPair[] mytype = {templatePair};
    solclearev = new NicEvent(NicEvent.CLEAR, solclearev.getSource(), mytype);
    solinitev  = new NicEvent(NicEvent.INIT_DONE, solinitev.getSource(), mytype);
    solinitev.setActiveAgent(false);
   }

   if (e.getAddedProps().contains("pushtoServer"))
   {
    // this means there was no old pushto prop
    pushto = Util.readDelimitedProperty(newprops.getProperty("pushtoServer"), ",");
   }
   else
   if (e.getModifiedProps().contains("pushtoServer"))
   {
    // old and new
    List newp = Util.readDelimitedProperty(newprops.getProperty("pushtoServer"), ",");
    pushto = new ArrayList(newp);
    toclear = oldPushTo; //get the old ones

    // When the data types are unchanged, servers in both the old and new lists get no CLEAR and no
    // INIT. When they changed, every old server gets a CLEAR for the old template and every server
    // in the new list an INIT for the new one.
    if (oldTemplate == null)
    {
     pushto.removeAll(oldPushTo); //get only the new ones
     toclear.removeAll(newp); //but remove the duplicates if networkData same
    }
   }
   else
   if (oldTemplate != null)
   {
    // pushtoServer kept or deleted, new data types: the old servers get a CLEAR for the old template
    // and those still listed an INIT for the new one
    toclear = oldPushTo;
    pushto = Util.readDelimitedProperty(newprops.getProperty("pushtoServer"), ",");
   }

   configProps = newprops;

   int ttl = AgentUtil.getTimeToLive(configProps);
   // A bad value here keeps the current lifetime instead of resetting it to zero.
   if (ttl < 0)
    error.println("Property eventLifeExpectancy in wrong format: keeping previous value of "+timeToLive);
   else
    timeToLive = ttl;
  }

  // Events are pushed outside the lock, CLEAR before INIT, so receivers drop old data before the
  // new INIT arrives.
  sendClearEvents(toclear, ((oldTemplate != null) ? oldTemplate : templatePair));
  sendInitEvents(pushto);
 }

 private final void sendClearEvents(java.util.List pushto, DataPair dp)
 {
  if (pushto != null && !pushto.isEmpty())
  {
   NicServerInfo me = new NicServerInfo(agentName, agentName);
   DataPair[] mytype = {dp};
   NicEvent clear = new NicEvent(NicEvent.CLEAR, me, mytype);
   NicEvent[] events = {clear};
   pushEventsTo(pushto, events, true);
   info.println("Agent "+agentName+" published clear event to "+pushto);
  }
 }

 private final void sendInitEvents(java.util.List pushto)
 {
  if (pushto != null && !pushto.isEmpty())
  {
   NicServerInfo me = new NicServerInfo(agentName, agentName);
   DataPair[] mytype = {templatePair};
   // The CLEAR precedes the INIT so receivers discard earlier data for this type first.
   NicEvent clear = new NicEvent(NicEvent.CLEAR, me, mytype);
   NicEvent initdone  = new NicEvent(NicEvent.INIT_DONE, me, mytype);
   initdone.setActiveAgent(false);
   NicEvent[] events = {clear, initdone};

   pushEventsTo(pushto, events, true);
   info.println("Agent "+agentName+" published initialization events to "+pushto);
  }
 }

 /**
 * Pushes events to the supplied set of endpoints.
 * @param pushto specifies all endpoints to push to.
 * @param events the events to push.
 * @param logError whether to report various error conditions.
 * @return the list of endpoints to which the events were published.
 */
 protected List pushEventsTo(Collection pushto, NicEvent[] events, boolean logError)
 {
  List sentTo = new ArrayList();
  for (Iterator it = pushto.iterator(); it.hasNext();)
  {
   String server = it.next().toString();
   try
   {
    PushHandler ph = ProtocolFactory.getInstance().acquirePushEventIF(server);
    if (ph == null)
    {
     if (logError && debug.isActive())
      debug.println("Skipping publishing of events to "+server+
      ": endpoint not yet published");
     continue;
    }
    ph.notify(events);
    sentTo.add(server);
   }
   catch(UnavailableException x)
   {
    error.println("Could not publish events to "+server+": unavailable");
    // Failed servers are removed from the caller's collection, so it must support removal. Servers
    // with no published handler are skipped but kept.
    it.remove();
   }
   catch(DataCorruptedException x)
   {
    error.println("PANIC: error while publishing events to "+server+':'+x);
    it.remove();
   }
  }

  return (sentTo);
 }

 public void setSourceAgent(HostedAgent ag) throws UnsupportedOperationException
 {
  throw new UnsupportedOperationException("Agent "+agentName+
  " cannot act as a chained agent.");
 }

 public int getConnectionToDataSourceStatus()
 {
  return (1);
 }

 // The statistics methods
 public int getDataSize()
 {
  return (0);
 }

 public List getDataDump(int maxResults)
 {
  return (null);
 }

 protected abstract DataPair[] resolveKey(DataPair key)
 throws SourceNotFoundException, UnavailableException, DataCorruptedException, NotSupportedException;

 public void unregisterListener(ChainedAgentCallback ag) throws UnsupportedOperationException
 {
  throw new UnsupportedOperationException("Agent "+agentName+
  " doesn't support listeners.");
 }

 public List registerListener(ChainedAgentCallback ag)
 {
  throw new UnsupportedOperationException("Agent "+agentName+
  " doesn't support listeners.");
 }

 public interface AgentTask
 {
  public boolean performTask();

  public void init(Object obj);
 }

 public static final class RequestLagger
 {
  /**
   * One minute in milliseconds.
   */
  private final static long PUB_DELAY = 60*1000; //1 minute

  private LinkedList reqQueue;
  private LinkedList defQueue;
  private long deferralTime;

  final synchronized AgentTask getNext() throws InterruptedException
  {
   long now;
   for(;;)
   {
    now =  System.currentTimeMillis();
    // All deferred tasks share one deadline. Once it passes, they all move ahead of new requests
    // and the deadline resets to 0, so a task deferred again gets a new deadline.
    if ((deferralTime > 0) && (deferralTime <= now))
    {
     reqQueue.addAll(0, defQueue);
     defQueue.clear();
     deferralTime = 0; //no more elements
    }

    if (!reqQueue.isEmpty())
    {
     return ((AgentTask)reqQueue.removeFirst());
    }

    if (deferralTime > 0)
     wait(deferralTime - now);
    else
     wait();
   }
  }

  public final synchronized void addRequest(AgentTask task)
  {
   // The consumer waits only when both queues are empty or not yet due, so waking it is needed
   // only on the empty-to-nonempty transition.
   if (reqQueue.isEmpty())
    notify();

   reqQueue.addLast(task);
  }

  final synchronized void defer(AgentTask task)
  {
   // Only the first deferral after an empty deferral queue sets the deadline. With PUB_DELAY, a
   // task deferred at time t becomes due just after t+60000 ms.
   if (deferralTime <= 0)
    deferralTime = System.currentTimeMillis()+PUB_DELAY;

   defQueue.addLast(task);
  }

  private final void initQueues()
  {
   reqQueue = new LinkedList();
   defQueue = new LinkedList();
  }

  RequestLagger()
  {
   initQueues();
  }
 }

 private final void initFields()
 {
  isRunning  = true;
  // Zero means updates never expire until a configured value is read.
  timeToLive = 0;
  theLagger  = new RequestLagger();
 }

 public PassiveAgent()
 {
  initFields();
 }
}
