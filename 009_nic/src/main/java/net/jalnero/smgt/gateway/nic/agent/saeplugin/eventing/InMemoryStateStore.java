package net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.gateway.nic.agent.saeplugin.NicDataProducer;
import net.jalnero.smgt.gateway.nic.agent.saeplugin.SaePluginAgentConstants;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.ReaderWriterLock;

/**
 * This is an in-memory state store of subscriber info,
 * kept per agent and per VR. The state is not persistent.
 * <p>
 * The store may be used by multiple agents.
 */
public class InMemoryStateStore implements SaePluginAgentConstants
{
  												/**
  												 * Two writers share the component name
  												 * "InMemoryStateStore"; debug uses level 10 and
  												 * detailDeb uses level 9 for per-subscriber traces.
  												 */
  												private static LogWriter debug =
										      LogWriter.getLogWriter(
										      "InMemoryStateStore", 
										      (byte) 10);
  												private static LogWriter detailDeb =
										      LogWriter.getLogWriter(
										      "InMemoryStateStore", 
										      (byte) 9);
  /**
   * Created lazily by getInstance and shared by every agent that uses the store.
   */
  private static InMemoryStateStore theStore = null;
  private Map agentToSubscribers;
  private Map subscribers;
  private Map agentToVrs;
  private Map vrToSubIds;
  private Map dataSizeMap;
  /**
   * Guards all five maps. Write paths request it again from nested private calls while already
   * holding it, and each request is paired with its own release in a finally block.
   */
  private ReaderWriterLock theLock;

  /**
   * Get the singleton instance of the store.
   *
   * @return the state store
   */
  public static synchronized InMemoryStateStore getInstance()
  {
    if (theStore == null)
    {
      theStore = new InMemoryStateStore();
    }
    return theStore;
  }

  /**
   * Adds the given subscriber to the store. Handles the case
   * where a subscriber with that subscriberID is already present.
   */
  public boolean addSubscriber(String ownerAgent, Subscriber sub)
  {
    theLock.requestWrite();
    try
    {
      // Subscriber key is the agent and the subscriber ID joined by a space, e.g. agent "a1" and
      // ID "42" give "a1 42", so the same ID under two agents never shares a set.
      String subId = new StringBuffer().append(ownerAgent).append(' ').
	append(sub.getId()).toString();
      String vrName = sub.getVrName();
      // VR key is the VR name, an underscore and the agent, e.g. "vr1" and "a1" give "vr1_a1".
      // Every path that touches vrToSubIds must build it the same way.
      String constructedVrName = new StringBuffer().append(vrName).append('_').
	append(ownerAgent).toString();
      Set subObjects = (Set)subscribers.get(subId);
      if (subObjects == null)
      {
	subObjects = new HashSet();
	subscribers.put(subId, subObjects);
      }
      // The set stops the same subscriber from being added twice. A duplicate returns false and
      // leaves the indexes and the counter unchanged.
      boolean isAdded = subObjects.add(sub);
      if (isAdded)
      {
	Set subs = (Set)agentToSubscribers.get(ownerAgent);
	if (subs == null)
	{
	  subs = new HashSet();
	  agentToSubscribers.put(ownerAgent, subs);
	}
	subs.add(subId);
	/*
	* store the vr to subId association to allow for easy
	* removal of subscribers on VR reset
	*/
	Set subIds = (Set)vrToSubIds.get(constructedVrName);
	//
	// if no subIds set, create one and store it
	//
	if (subIds == null)
	{
	  subIds = new HashSet();
	  vrToSubIds.put(constructedVrName, subIds);
	}
	subIds.add(subId);
	//
	// add agent name to the Map and increase the counter
	//
	Counter count = (Counter)dataSizeMap.get(ownerAgent);
	if (count != null)
	{
	  count.increment();
	}
	else 
	{
	  // A new Counter starts at 1, so this first add is already counted.
	  count = new Counter();
	  dataSizeMap.put(ownerAgent, count);
	}

	if (detailDeb.isActive())
	{
	  detailDeb.println("add subscriber: AgentMI count = " +
			    count.getValue() + ", subId = " + subId + 
			    ", agent = " + ownerAgent);
	}
      }
      return isAdded;
    }
    finally
    {
      theLock.writeAccomplished();
    }
  }

  /**
   * Remove the given subscriber from the store.  If not
   * there, does nothing.
   */
  public boolean removeSubscriber(String ownerAgent, Subscriber aSub)
  {
    theLock.requestWrite();
    try
    {
      String subId = new StringBuffer().append(ownerAgent).append(' ').
	append(aSub.getId()).toString();
      //
      // Get the subscriber set for this subId
      //
      boolean isRemoved = false;
      Set sss = (Set)subscribers.get(subId);
      // When aSub is not stored under this key, nothing changes and false is returned.
      if (sss != null && sss.contains(aSub))
      {
	// Remove this particular subscriber from the set
	isRemoved = sss.remove(aSub);

	// If set is empty, remove it to save space
	if (sss.size() == 0)
	{
	  subscribers.remove(subId);

	  Set subs = (Set)agentToSubscribers.get(ownerAgent);
	  if (subs != null && subs.contains(subId))
	  {
	    subs.remove(subId);
	    if (subs.size() == 0)
	    {
	      agentToSubscribers.remove(ownerAgent);
	    }
	  }
	  // remove from VR list
	  String vr = aSub.getVrName();
	  String constructedVrName = new StringBuffer().append(vr).append('_').
	    append(ownerAgent).toString();
	  subs = (Set)vrToSubIds.get(constructedVrName);
	  if (subs != null && subs.contains(subId))
	  {
	    subs.remove(subId);
	    if (subs.size() == 0)
	    {
	      vrToSubIds.remove(constructedVrName);
	    }
	  }
	}
	// remove from map and decrement counter
	Counter counter = (Counter)dataSizeMap.get(ownerAgent);

	if (counter != null)
	{
	  // At 1 the entry is removed instead of going to 0, so getDataSize reports 0 through the
	  // missing key.
	  if (counter.getValue() > 1)
	  {
	    counter.decrement();
	  }
	  else 
	  {
	    dataSizeMap.remove(ownerAgent);
	  }
	}
	if (detailDeb.isActive())
	{
	  detailDeb.println("remove subscriber: AgentMI count = " +
			    (counter != null ? counter.getValue() : 0) + 
			    ", subId = " + subId + ", agent = " + ownerAgent);
	}
      }
      return isRemoved;
    }
    finally
    {
      theLock.writeAccomplished();
    }
  }


  /**
   * Reset VR.
   * Update all VRs for all agents
   * Calls resetVrNew for each agent
   */
  public Map resetVirtualRouter(String aVrName, 
								Set agPublishers, 
								int state, 
								List agents)
  {
    theLock.requestWrite();
    try
    {
      String agName;
      Map data = new HashMap();
      // Each resetVrNew call returns at most its own agent's key, so putAll never overwrites
      // another agent's list.
      for (Iterator it = agents.iterator(); it.hasNext();)
      {
		agName = ((NicDataProducer)it.next()).getName(); 
		data.putAll(resetVrNew(aVrName, agPublishers, state, agName));
      }
      return data;
    }
    finally
    {
      theLock.writeAccomplished();
    }
  }

  /**
   * This VR is gone, so remove all current subscribers for this agent/VR pair.
   * The agPublishers set holds the agents that the event notifications would go
   * to.
   *
   * @return a map from publisher agent names to the removed subscribers' data
   */
  private final Map resetVr(String aVrName, 
								Set agPublishers, 
								int state, 
								String agent)
  {
    theLock.requestWrite();
    try
    {
      Map data = new HashMap();
      String combinedVrAgent = new StringBuffer().append(aVrName).append('_').
	append(agent).toString();
      // get all the subId sets for this VR, then remove it
      // trying to keep brute force to a minimum
      Set subIds = (Set)vrToSubIds.remove(combinedVrAgent);
      if (debug.isActive())
	debug.println("resetVR for " + aVrName + ", agent = " + agent);
      // if there is a set, there are subIds to deal with
      if (subIds != null)
      {
	String subId;
	Set subs;
	Set ids;
	// process each subId
	for (Iterator it = subIds.iterator(); it.hasNext();)
	{
	  subId = (String)it.next();
	  subs = (Set)subscribers.get(subId);
	  assert(subs != null);
	  // remove all of the subscribers
	  for (Iterator ii = subs.iterator(); ii.hasNext();)
	  {
	    Subscriber sub = (Subscriber)ii.next();
	    String agentName = sub.getOwnerAgent();
	    ids = (Set)agentToSubscribers.get(agentName);
	    if (ids != null)
	    {
	      ids.remove(subId);
	    }
	    // add to the data to return if this agent is a publisher
	    if (agPublishers.contains(agentName))
	    {
	      List dataPairs = (List)data.get(agentName);
	      if (dataPairs == null)
	      {
		dataPairs = new ArrayList();
		data.put(agentName, dataPairs);
	      }
	      dataPairs.add(sub.getNicData());
	    }
	    // decrement data size counter
	    Counter counter = (Counter)dataSizeMap.get(agentName);

	    if (counter != null)
	    {
	      if (counter.getValue() > 1)
	      {
		counter.decrement();
	      }
	      else 
	      {
		dataSizeMap.remove(agentName);
	      }
	    }
	    if (detailDeb.isActive())
	    {
	      detailDeb.println("resetVR " + aVrName + 
	                        " AgentMI count = " +
			        (counter != null ? counter.getValue() : 0) + 
			        ", removed subId = " + subId + 
				", agent = " + agentName);
	    }
	    // remove this subscriber
	    ii.remove();
	  }
	  // drop the subscriber set once it is empty
	  if (subs.size() == 0)
	  {
	    subscribers.remove(subId);
	  }
	}
	// don't bother removing the subIds from the removed vr
      }

      setSyncState(aVrName, state, agent);
      return data;
    }
    finally
    {
      theLock.writeAccomplished();
    }
  }

  /**
   * First cleans up the agent's subscribers in the VR,
   * then updates syncState of the VR.
   *
   * @return a map from the agent name to the removed subscribers' data
   */
  private final Map resetVrNew(String aVrName, Set agPublishers, 
							   int state, String agent)
  {
    theLock.requestWrite();
    try
    {
      Map data = new HashMap();
      String combinedVrAgent = new StringBuffer().append(aVrName).
		append('_').append(agent).toString();
      // get all the subId sets for this VR, then remove it
      // trying to keep brute force to a minimum
      Set subIds = (Set)vrToSubIds.remove(combinedVrAgent);

      // Read before the loop; this may be null when the agent has no subscribers indexed.
      Set subIdsByAgent = (Set)agentToSubscribers.get(agent);

      if (debug.isActive())
	debug.println("resetVR for " + aVrName + ", agent = " + agent);
      // if there is a set, there are subIds to deal with
      if (subIds != null)
      {
		String subId;
		Set subs;
		boolean removeSubId = true;
		// process each subId
		for (Iterator it = subIds.iterator(); it.hasNext();)
		{
		  subId = (String)it.next();
		  subs = (Set)subscribers.get(subId);
	
		  assert(subs != null);
		  // remove all of the subscribers
		  // for this agent/vr
		  for (Iterator ii = subs.iterator(); ii.hasNext();)
		  {
			Subscriber sub = (Subscriber)ii.next();
			
			// Only subscribers of this agent on exactly this VR are removed. Others sharing the
			// subId set are kept.
			if (sub.getOwnerAgent().equals(agent))
			{
			  if (sub.getVrName().equals(aVrName))
			  {
				// add to the data to return if this agent is a publisher
				if (agPublishers.contains(agent))
				{
				  List dataPairs = (List)data.get(agent);
				  if (dataPairs == null)
				  {
					dataPairs = new ArrayList();
					data.put(agent, dataPairs);
				  }
				  dataPairs.add(sub.getNicData());
				}
				// decrement data size counter
				Counter counter = (Counter)dataSizeMap.get(agent);
				
				if (counter != null)
				{
				  if (counter.getValue() > 1)
				  {
					counter.decrement();
				  }
				  else 
				  {
					dataSizeMap.remove(agent);
				  }
				}
				if (detailDeb.isActive())
				{
				  detailDeb.println("resetVR " + aVrName + 
						    " AgentMI count = " +
						    (counter != null ? 
						     counter.getValue() : 0) + 
						    
						    ", removed subscriber = " + 
						    sub);
				}
				// remove this subscriber
				ii.remove();
			  }
			  else
			  {
				// keep this subscriber
				removeSubId = false;
			  }
			}
		  }
		  // drop the subscriber set once it is empty
		  if (subs.size() == 0)
		  {
			subscribers.remove(subId);
		  }

		  //
		  // if the remove flag is still set, remove the
		  // subId from the agent's set
		  //
		  if (subIdsByAgent != null && removeSubId)
		  {
			subIdsByAgent.remove(subId);
			
			if (subIdsByAgent.size() == 0)
			{
			  agentToSubscribers.remove(agent);
			}
		  }
		}
      }
     
      // Runs even when nothing was indexed for the VR, so the VR entry is created if needed and
      // always gets the new state.
      setSyncState(aVrName, state, agent);
      return data;
    }
    finally
    {
      theLock.writeAccomplished();
    }
  }


  /**
   * Resets multiple VRs.
   */
  public Map resetVirtualRouters(String[] vrs, 
		 Set agPublishers, int state, List agents)
  {
    theLock.requestWrite();
    try
    {
      Map allData = new HashMap();
      Map vrData;
      List data, retData = null;
      // Lists of the same agent are concatenated across VRs, e.g. vr1 giving a1=[x] and vr2 giving
      // a1=[y] yields a1=[x, y].
      for (int i = 0; i < vrs.length; i++)
      {
		vrData = resetVirtualRouter(vrs[i], agPublishers, state, agents);
		for (Iterator it = vrData.entrySet().iterator(); it.hasNext();)
		{
		  Map.Entry entry = (Map.Entry)it.next();
		  String agName = (String)entry.getKey();
		  data = (List)entry.getValue();
		  retData = (List)allData.get(agName);
		  if (retData == null)
		  {
			retData = new ArrayList();
			allData.put(agName, retData);
		  }
		  retData.addAll(data);
		}
      }
      return allData;
    }
    finally
    {
      theLock.writeAccomplished();
    }
  }

  /**
   * Returns the subscribers for the specified agent up
   * to the specified number of results, taking at most one
   * subscriber per subscriber ID.
   *
   * @param ownerAg the owner of the Subscribers.
   *
   * @param maxResults the maximum number to return,
   * or -1 for all.
   */
  public List getSubscribers(String ownerAg, int maxResults)
  {
    List dataPairs = new ArrayList();
    theLock.requestRead();
    try
    {
      Set subIds = (Set)agentToSubscribers.get(ownerAg);
      if (subIds != null)
      {
		Set subs;
		Subscriber sub;
		int counter = 0;
		// maxResults counts subIds, not subscribers. A value of 0 yields an empty list and -1
		// means no limit. Order follows hash set iteration.
		for (Iterator it = subIds.iterator(); it.hasNext() && 
			(maxResults == -1 || counter < maxResults);)
		{
		  subs = (Set)subscribers.get((String)it.next());
		  if (subs != null)
		  {
			for (Iterator ii = subs.iterator(); ii.hasNext();)
			{
			  sub = (Subscriber)ii.next();
			  if (ownerAg.equals(sub.getOwnerAgent()))
			  {
				dataPairs.add(sub.getNicData());
				counter++;
				// Only the first matching subscriber of each subId is taken.
				break;
			  }
			}
		  }
		}
      }
      return dataPairs;
    }
    finally
    {
      theLock.readAccomplished();
    }
  }

  
  /**
   * Updates all VRs for all agents
   */
  public void setSyncState(String[] pepIds, int state, List agents)
  {
    theLock.requestWrite();
    try
    {
      for (int i = 0; i < pepIds.length; i++)
      {
		setSyncState(pepIds[i], state, agents);
      }
    }
    finally
    {
      theLock.writeAccomplished();
    }
  }

  /**
   * Update VR for all agents
   */
  private final void setSyncState(String vrName, int state, List agents)
  {
    theLock.requestWrite();
    try
    {
      String agName;
      for (Iterator it = agents.iterator(); it.hasNext();)
      {
		agName = ((NicDataProducer)it.next()).getName();
		Vr vr;
		Map vrs = (Map)agentToVrs.get(agName);
		if (vrs != null)
		{
		  vr = (Vr)vrs.get(vrName);
		  if (vr != null)
			vr.setSyncState(state);
		}
      }
    }
    finally
    {
      theLock.writeAccomplished();
    }
  }

  /**
   * Set the state of the named vrName to the given state.
   * <br>
   * If the vr does not exist, one is created with that name.
   */
  protected void setSyncState(String vrName, int state, String agentName)
  {
    theLock.requestWrite();
    try
    {
      Vr vr;
      Map vrs = (Map)agentToVrs.get(agentName);
      if (vrs == null)
      {
		vrs = new HashMap();
		agentToVrs.put(agentName, vrs);
      }
      vr = (Vr)vrs.get(vrName);
      if (vr == null)
      {
		vr = new Vr(vrName);
		vrs.put(vrName, vr);
      }
      vr.setSyncState(state);
    }
    finally
    {
      theLock.writeAccomplished();
    }
  }

  /**
   * Returns TRUE if the specified VRs are synchronized for all of
   * the agents.
   * @return True if the VRs are in sync for all of the agents, otherwise
   *	     returns false.
   */
  public boolean isDataInSync(String[] pepIds, List agents)
  {
    theLock.requestRead();
    try
    {
      String agentName;
      Map vrs;
      Vr vr;

      for (Iterator it = agents.iterator(); it.hasNext();)
      {
	agentName = ((NicDataProducer)it.next()).getName();
				   
	vrs = (Map)agentToVrs.get(agentName);
	
	// With no pepIds, a missing VR map is not a failure, and the loop below does not run.
	if (vrs == null && pepIds.length > 0)
	  return false;
      
	for (int i = 0; i < pepIds.length; i++)
	{
	  vr = (Vr)vrs.get(pepIds[i]);
	  // A VR that is still synchronizing counts as not in sync here.
	  if (vr == null || vr.isOutOfSync() || vr.isSynchronizing())
	  {
	    return false;
	  }	
	}
      }
      return true;
    }
    finally
    {
      theLock.readAccomplished();
    }
  }

  /**
   * Returns TRUE if the specified VR is synchronized for an agent.
   * @param pepId  - VR name.
   * @param agentName - Agent name.
   * @return True if the VR are in sync for an agent, otherwise returns false.
   */
  public boolean isDataInSync(String pepId, String agentName)
  {
    theLock.requestRead();

    try
    {
      Vr vr;
      Map vrs = (Map)agentToVrs.get(agentName);
          
      if (vrs == null)
		return false;
      
      vr = (Vr)vrs.get(pepId);
      
      // Unlike the multi-VR check, a synchronizing VR counts as in sync here.
      if (vr == null || vr.isOutOfSync())
      {
		return false;
      }

      return true;
    }
    finally
    {
      theLock.readAccomplished();
    }
  }

  /**
   * Returns true if the named VR of the given agent is
   * synchronizing.
   */
  public boolean isSynchronizing(String vrName, String agentName)
  {
    theLock.requestRead();
    try
    {
      Vr vr;
      Map vrs = (Map)agentToVrs.get(agentName);
      if (vrs == null)
		return false;
      vr = (Vr)vrs.get(vrName);
      if (vr == null)
		return false;
      return vr.isSynchronizing();
    }
    finally
    {
      theLock.readAccomplished();
    }
  }


  /**
   * For a given agent, remove all subscribers regardless of VR.
   */
  public void clearState(String agentName)
  {
    theLock.requestWrite();
    try
    {
      // Remove all traces of arg agentName
      Set subIds = (Set)agentToSubscribers.remove(agentName);
      if (subIds != null)
      {
		for (Iterator it = subIds.iterator(); it.hasNext();)
		{
		  String subId = (String)it.next();
		  Set subs = (Set)subscribers.remove(subId);
		  if (subs != null)
		  {
			for (Iterator ii = subs.iterator(); ii.hasNext();)
			{
			  Subscriber sub = (Subscriber)ii.next();
			  // The VR key is rebuilt from each subscriber, so only VRs that actually held this
			  // agent's subscribers are cleaned.
			  String constrVrAgent = new StringBuffer().append(sub.getVrName()).
			    append('_').append(agentName).toString();

			  Set sids = (Set)vrToSubIds.get(constrVrAgent);
			  if (sids != null)
			  {
				sids.remove(subId);
				if (sids.size() == 0) 
				{
				  vrToSubIds.remove(constrVrAgent);
				}
			  }
			}
		  }
		}
      }
      // no need to walk through vrToSubIds
      agentToVrs.remove(agentName);

      // drop the data size counter of this agent

      if (dataSizeMap.containsKey(agentName))
      {
		dataSizeMap.remove(agentName);
		if (debug.isActive())
			debug.println("Cleared AgentMI data for " + agentName + " agent.");
      }
    }
    finally
    {
      theLock.writeAccomplished();
    }
  }
   

  /**
   * This method gets the number of data entries counted for a given agent
   * @return number of counted entries, or 0 if none
   */ 
  public int getDataSize(String agentName) 
  {
    theLock.requestRead();
    try
    {
      if (dataSizeMap != null && dataSizeMap.containsKey(agentName))
      {
        return ((Counter)dataSizeMap.get(agentName)).getValue();
      }
      return 0;
    }
    finally
    {
      theLock.readAccomplished();
    }
  }

  /**
   * Get the subscribers stored under the given aSubscriberID
   * for the given agent, or null if there are none.
   */
  Collection retrieveSubscriber(String agentName, String aSubscriberID)
  {
    theLock.requestRead();
    try
    {
      // Returns the stored set itself, and the read lock covers only the lookup.
      return (Set)subscribers.get(new StringBuffer().append(agentName).append(' ').
		  append(aSubscriberID).toString());
    }
    finally
    {
      theLock.readAccomplished();
    }
  }

  /**
   * Callers must pair this with releaseWriteLock on every path. The same applies to the read lock
   * pair.
   */
  public void acquireWriteLock()
  {
    theLock.requestWrite();
  }

  public void releaseWriteLock()
  {
    theLock.writeAccomplished();
  }

  public void acquireReadLock()
  {
    theLock.requestRead();
  }

  public void releaseReadLock()
  {
    theLock.readAccomplished();
  }

  /**
   * Counts the data entries of an agent; starts at 1.
   */
  private static class Counter
  {
    private int value;

    private Counter()
    {
      // Counting starts at 1 because a Counter is only created for the first added entry.
      initValue();
    }

    protected synchronized void increment()
    {
      value++;
    }

    protected synchronized void decrement()
    {
      value--;
    }

    protected int getValue()
    {
      return this.value;
    }

    private final void initValue()
    {
      this.value = 1;
    }
  }

  /**
   * Sync state of a VR: 0 = out of sync, 1 = in sync,
   * 2 = synchronizing.
   */
  private class Vr
  {
    private String vrName;
    private int syncState;

    public boolean isInSync()
    {
      boolean inSync=false;
      if (syncState == IN_SYNC) inSync=true;
      return inSync;
    }
    public boolean isOutOfSync()
    {
      boolean outOfSync=false;
      if (syncState == OUT_OF_SYNC) outOfSync=true;
      return outOfSync;
    }
    public boolean isSynchronizing()
    {
      boolean synchronizing=false;
      if (syncState == PERFORMING_SYNC) synchronizing=true;
      return synchronizing;
    }
    public String getName()
    {
      return vrName;
    }
    public boolean equals(Vr anotherVr)
    {
      return vrName.equals(anotherVr.getName());
    }
    public void setSyncState(int newState)
    {
      syncState = newState;
    }
    public int hashCode()
    {
      return vrName.hashCode();
    }
    public Vr(String name)
    {
      initSyncState();
      vrName = name;
    }
	
    private final void initSyncState()
    {
      this.syncState = OUT_OF_SYNC;
    }
  }

  private final void initLock()
  {
    this.theLock = new ReaderWriterLock();
  }

  private InMemoryStateStore()
  {
    initLock();
    //
    // a map from agents to subscriberIDs
    //
    agentToSubscribers = new HashMap();
    //
    // a map from subscriberIDs to subscribers
    //
    subscribers = new HashMap();
    
    //
    // a map from VR/agent names to subscriberIDs
    //
    vrToSubIds = new HashMap();
    
    //
    // a map from agents to VRs
    //
    agentToVrs = new HashMap();

    // 
    // a map AgentMI names and size of data
    //
    dataSizeMap = new HashMap(); 
  }
}
