/*
 * Elects one master among the hosts of a community, using a distributed mutual-exclusion lock held
 * over CORBA. To try for mastership, a member sends a numbered lock request to every named member
 * and waits for all grants. It then asks each member whether it is master; if none is, it becomes
 * master, pings all members periodically and calls the MasterCallback. A slave that hears no ping
 * within its watchdog period tries again, and a master that receives a ping checks for a rival and
 * steps everyone down if it finds one. lockObject guards the lock-protocol fields, this guards
 * mastership and timers, and memberLock guards the member set.
 */
package net.jalnero.smgt.sae.saeimpl;

import EDU.oswego.cs.dl.util.concurrent.ReadWriteLock;
import EDU.oswego.cs.dl.util.concurrent.WriterPreferenceReadWriteLock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.CommunicationException;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.TimerJob;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.community.CommunityManager;
import net.jalnero.smgt.sae.community.CommunityManagerHelper;
import net.jalnero.smgt.sae.community.CommunityMember;
import net.jalnero.smgt.sae.community.CommunityMemberPOA;
import net.jalnero.smgt.sae.community.UnknownCommunity;
import net.jalnero.smgt.sae.feedback.FeedbackManager;
import net.jalnero.smgt.sae.sae.FeatureNotInstalled;
import net.jalnero.smgt.sae.sae.ServiceActivationEngine;
import net.jalnero.smgt.sae.sae.ServiceActivationEngineHelper;
import net.jalnero.smgt.sae.util.UniStd;

import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;
import org.omg.PortableServer.POA;

public class MasterElectionMember extends CommunityMemberPOA
{
	/**
	 * All four writers share the CommunityMember category at different levels; traceLog carries
	 * each remote request, grant and ping, and resetLog reports a master being re-appointed.
	 */
	private static LogWriter log = LogWriter.getLogWriter("CommunityMember", (byte)10);
	private static LogWriter traceLog = LogWriter.getLogWriter("CommunityMember", (byte)9);
	private static LogWriter resetLog = LogWriter.getLogWriter("CommunityMember", (byte)20);
	private static LogWriter errorLog = LogWriter.getLogWriter("CommunityMember",(byte)50);
    
    /**
     * Lock protocol states: IDLE has no request open, ACQUIRING has sent requests and waits for
     * grants, HELD owns the lock until releaseLock.
     */
    private static final int IDLE = 0;
    private static final int ACQUIRING = 1;
    private static final int HELD = 2;
    
    /**
     * Current lock protocol state, read and changed only while holding lockObject.
     */
    private int lockState;
    /**
     * Monitor for the lock protocol, separate from this, so incoming request and grant calls are
     * not held up by mastership work; acquireLock also waits on it for grants.
     */
    private Object lockObject;
    
    /**
     * seqNum is the number of this member's open request. maxSeqNum is kept above every number
     * seen locally or from others, so each new request, taken as ++maxSeqNum, comes after every
     * request already seen and yields to them.
     */
    private int seqNum, maxSeqNum;
    /**
     * Used only to break ties between requests with equal sequence numbers; the lower id wins.
     */
    private int hostId;
    
    /**
     * Names (Strings) of the members taking part in the election; iteration and replacement go
     * through memberLock.
     */
    private final Set members;
    /**
     * Writer-preference lock: loops over members take the read lock, and updateMembers takes the
     * write lock.
     */
    private ReadWriteLock memberLock;
    /**
     * Maps member name to remote reference; lookupMember fills it, and names that fail or leave
     * the set are dropped from it.
     */
    private Map memberCache;
    private final CommunityManagerImpl manager;
    private final MasterCallback callback;
    
    /**
     * Set of hosts from which we have not received a reply for the
     * currently issued request.
     */
    private Set pendingHosts;
    
    private final ORB orb;
    private final POA poa;
    /**
     * Object id used when activating and deactivating this servant, and the community requested
     * from remote managers.
     */
    private final String communityName;
    /**
     * Name of the feature under which remote engines expose their CommunityManager.
     */
    private final String featureName;
    
    /**
     * Requests that were answered false while this member held the lock or outranked them;
     * releaseLock grants each one. Guarded by lockObject.
     */
    private List deferredRequests;
    private long replyTimeoutMillis;
        
    /**
     * True while this member is master; guarded by this.
     */
    private boolean master;
    /**
     * Set when shutting down as master; a stepdown arriving within masterTimeoutMillis of it is
     * ignored.
     */
    private long lastPingMillis;
    private long masterTimeoutMillis;
    /**
     * Sets the ping period and is the value isMaster reports; slaves take a master's value as
     * their watchdog seconds.
     */
    private int priority;
    /**
     * Seconds a slave waits without a ping before trying to become master.
     */
    private int watchdogSeconds;
    /**
     * Watchdog that runs attemptMasterTask when pings stop; used while slave.
     */
    private TimerJob slaveTimer;
    /**
     * Periodic ping of all members; non-null only while master.
     */
    private TimerJob masterTimer;
    /**
     * Delayed retry of updateUrlTask after a transient directory failure.
     */
    private TimerJob retryTimer;
    
    private Runnable attemptMasterTask;
    private Runnable pingTask;
    private Runnable updateUrlTask;
    
    /**
     * A request that was answered false, kept so releaseLock can grant it with the sequence number
     * the requester used.
     */
    private static class PendingRequest
    {
    	CommunityMember member;
        int seqNum;
        
        PendingRequest(CommunityMember member, int seqNum)
        {
            this.member = member;
            this.seqNum = seqNum;
        }
    }
    
    // implementation of CommunityMemberOperations
    
    public POA _default_POA()
    {
        // Returning the activation POA makes _this() resolve to the reference activated on it in
        // the constructor.
        return poa;
    }
    
    // implementation of MasterElectionMember
    
    synchronized void setPriority(int priority)
    {
        this.priority = priority;
        
        // reschedule if master
        if (masterTimer!=null)
        {
            // While master, the ping timer is replaced so the new period applies. The new timer
            // fires at once and then every priority*666 ms; for example, priority 30 gives 19980
            // ms.
            masterTimer.cancel();
            masterTimer = new TimerJob(manager.getExecutor(),pingTask);
            Main.getSystemTimer().schedule(masterTimer,0L,this.priority*666L);
        }
    }
    
    synchronized void setReplyTimeout(int replyTimeoutSecs)
    {
        // Converts seconds to milliseconds in long arithmetic; for example, 15 becomes 15000.
        this.replyTimeoutMillis = replyTimeoutSecs * 1000L;
    }
    
    synchronized void setMasterTimeout(int masterTimeoutSecs)
    {
        this.masterTimeoutMillis = masterTimeoutSecs *1000L;
    }
    
    /**
     * Update the set of members used for mutual exclusion.
     * Members that are no longer in the set are removed
     * from the reference cache.
     */
    public void updateMembers(Collection newMembers)
    {
    	try
        {
            // The write lock stops ping, stepdown and lock loops, which iterate under the read
            // lock, from seeing a half-replaced set. If the wait for it is interrupted, nothing
            // changes.
            memberLock.writeLock().acquire();
            
    	    try
            {
                // remove all active members
                members.clear();
                // and install the new ones.
                members.addAll(newMembers);
                
                // Names that are cached but not in the new set. For example, cache {a, b} with new
                // members {b, c} leaves {a} to drop, and b keeps its cached reference.
                Set removedMembers = new HashSet(memberCache.keySet());
                removedMembers.removeAll(newMembers);
                
                // now remove stale members from cache
                memberCache.keySet().removeAll(removedMembers);
                
            }
    	    finally
            {
                memberLock.writeLock().release();
            }
        }
    	catch (InterruptedException _ex)
        {
        }
    }
    
    public void shutdown()
    {
    	if (log.isActive())
            log.println("shutdown()");
        
    	// Step down as master
    	synchronized(this)
        {
            // Only a master can step down. The lastPingMillis set below must be in place before
            // stepDownMembers runs, so any stepdown it delivers back to this member is ignored as
            // too soon.
            if (!master) throw new IllegalStateException("Cannot shutdown slave");
            
            // stepdown() method checks lastPingMillis to avoid
            // contending with a new slave trying to become master.
            lastPingMillis = System.currentTimeMillis();
        }
        
    	// Now step down the members
    	stepDownMembers();
        
    	// Lastly, wait as slave for a new master
        synchronized (this)
        {
        	// After stepping down, this member waits one watchdog period as a slave before trying
        	// for mastership again.
        	slaveTimer = new TimerJob(manager.getExecutor(), attemptMasterTask);
        	Main.getSystemTimer().schedule(slaveTimer, watchdogSeconds * 1000L);
		}
    }
    
    /**
     * Clears mastership and both timers under this, then, only if it was master, tells every
     * reachable member to step down. The remote calls are made outside the monitor, and because
     * master is already false, a stepdown arriving back here takes the slave branch.
     */
    void stepDownMembers()
    {
        // now lets step down the members
    	boolean wasMaster;
        synchronized (this)
        {
            wasMaster = master;
        	if (master) master = false;
            if (masterTimer!=null)
            {
                masterTimer.cancel();
                masterTimer=null;
            }
            if (slaveTimer!=null)
            {
                slaveTimer.cancel();
                slaveTimer = null;
            }
        }
        
        // step down
        // note master==false ensures that
        // re-entrance is not an issue
        if (wasMaster)
        {
        	try
        	{
        		memberLock.readLock().acquire();
                
        		try
        		{
        			Iterator mi = members.iterator();
        			while (mi.hasNext())
        			{
        				String clus = (String) mi.next();
                        // Null means the member cannot be resolved right now; it is skipped but
                        // stays in the member set.
                        CommunityMember m = lookupMember(clus);
                        if (m==null)
                        	continue;
                		
        				try
        				{
        					m.stepdown();
        				}
        				catch (SystemException ex)
        				{
        					// Dropping the name from the cache and feedback manager makes the next
        					// lookup resolve it again.
        					removeMember(clus);
        					if (log.isActive())
                                log.println(new StringBuffer("stepdown(").append(clus).append(" failed: ").append(ex).toString(),ex);
        				}
        			}
        		}
        		finally
        		{
        			memberLock.readLock().release();
        		}
        	}
        	catch (InterruptedException _ex)
    		{
    		}
    	}
    }
    
    /**
     * Remote reference to this servant, as activated on poa.
     */
    CommunityMember getReference()
    {
        return _this();
    }

    
    /**
     * Locate a community member using the IOR found in the
     * feedback manager. The reference is cached by member name.
     */
    private final CommunityMember lookupMember(String clus)
    {
        // A miss resolves the reference in this order: URL from the FeedbackManager, then the
        // remote engine, its feature featureName as a CommunityManager, and that manager's member
        // for communityName. Only a successful resolution is cached. Any failure, including a
        // CORBA SystemException at any step, returns null, and the next call tries again.
        try
        {
            CommunityMember ret = (CommunityMember) memberCache.get(clus);
        	if (ret==null)
        	{
        		// lookup ssp using feedback manager
        		String sspurl = FeedbackManager.getInstance().lookupUrl(clus);
        		if (sspurl!=null)
        		{
                    // lookup ssp
        			ServiceActivationEngine sae = ServiceActivationEngineHelper.narrow(
                        orb.string_to_object(sspurl));
        			
                    if (sae!=null)
                    {
                        try
                        {
                            CommunityManager cm = CommunityManagerHelper.narrow(sae.getFeature(featureName));
                            ret = cm.getMember(communityName);
                            
                            // now let's cache this
                            memberCache.put(clus,ret);
                        }
                        catch (FeatureNotInstalled ex)
                        {
                            if (traceLog.isActive())
                                traceLog.println(new StringBuffer("Cannot get CommunityManager(").append(featureName).append(") of ").append(clus).toString());
                        }
                        catch (UnknownCommunity ex)
                        {
                            if (traceLog.isActive())
                                traceLog.println(new StringBuffer("Community ").append(communityName).append(" not active on ").append(clus).toString());
                        }
                    }
                    else
                    {                	
                        if (traceLog.isActive())
                            traceLog.println(new StringBuffer("Cannot connect to ").append(clus).toString());
                    }
        		}
        		else
                {
                    if (traceLog.isActive())
                        traceLog.println(new StringBuffer("Cannot resolve address for ").append(clus).toString());
                }
        	}
        	return ret;
        }
        catch (SystemException _ex)
        {
            // ignore
            return null;
        }
    }
    
    /**
     * Remove a member from both the cache and the feedback manager.
     * This is invoked when a method invocation on the member fails.
     */
    private final void removeMember(String clus)
    {
        // The member set itself is untouched, so callers can do this while iterating members.
        memberCache.remove(clus);
        FeedbackManager.getInstance().removeUrl(clus);
    }
    
    /**
     * Acquire the lock by contacting all members in the group.
     */
    private final Collection acquireLock()
    throws InterruptedException
    {
    	// Each round sends a request to every member. Members that reply go into locked, and those
    	// that did not grant at once go into pendingHosts; grant removes entries and notifies
    	// lockObject when the set empties. If anyone still holds out after replyTimeoutMillis, the
    	// whole round repeats with a higher number. Returns with lockState HELD, and the caller
    	// must call releaseLock.
    	synchronized(lockObject)
        {
            if (log.isActive())
                log.println("acquire()");
            
            // Only one acquisition may be open at a time: a second caller while ACQUIRING or HELD
            // fails here instead of waiting.
            if(lockState != IDLE) throw new IllegalStateException(new StringBuffer("try to acquire a lock that is not released. (").append(lockState).append(')').toString());
            lockState = ACQUIRING;
            // For example, maxSeqNum 6 gives this request number 7, and maxSeqNum becomes 7.
            seqNum = ++maxSeqNum;
        }
        
        List locked = new ArrayList();
        
        try
        {
        while (true)
        {
            // Each round starts empty, because grant ignores grants for an earlier number, so
            // every host must be asked again.
            pendingHosts.clear();
            locked.clear();
            
        	// first the hosts that need to be told must be collected
        	memberLock.readLock().acquire();
            
            try
            {
                Iterator mi = members.iterator();
                while (mi.hasNext())
                {
                    String clus = (String) mi.next();
                    CommunityMember m = lookupMember(clus);
                    if (m==null)
                        continue;
                    
                    try
                    {
                        // note: m.request might execute locally, so
                        // pendingHosts is maintained across invocations
                        // to avoid synchronization issues.
                        if (traceLog.isActive())
                            traceLog.println(new StringBuffer("request: ").append(m).append(", ").append(seqNum).toString());
                        // false means the member deferred this request and will grant later.
                        // pendingHosts is keyed by the stringified reference, the same key grant
                        // uses to remove the granter.
                        if (!m.request(_this(), seqNum,hostId))
                            pendingHosts.add(orb.object_to_string(m));
                        
                        // Deferring members are included too, since they must grant before the
                        // lock is held.
                        locked.add(m);
                    }
                    catch (SystemException _ex)
                    {
                        // The failing member is left out of this round; the member set itself is
                        // unchanged.
                        removeMember(clus);
                        if (log.isActive())
                            log.println(new StringBuffer("request(").append(clus).append(") failed: ").append(_ex).toString(), _ex);
                    }
                }
            }
	        finally
            {
	        	memberLock.readLock().release();
            }
        	
        	synchronized (lockObject)
        	{
        		// This check is made under lockObject, the monitor grant notifies on, so a grant
        		// arriving between the loop and the wait is not missed. If pendingHosts is already
        		// empty, no wait happens.
        		if (!pendingHosts.isEmpty())
                {
                    // Here we simply wait until the timeout expires,
                    // then retry with a new sequence number.
                    long timeout;
                    synchronized(this)
                    {
                        // Read under this, where setReplyTimeout writes it; lockObject stays held,
                        // and wait releases it.
                        timeout = this.replyTimeoutMillis;
                    }
                    // wait releases lockObject so request and grant can run; it returns on notify
                    // or timeout, hence the re-check below.
                    lockObject.wait(timeout);
                    if (!pendingHosts.isEmpty())
                    {
                        // Renumbering makes grant ignore late grants for the old number.
                        seqNum = ++maxSeqNum;
                        continue;
                    }
                }                
        		
        		lockState = HELD;
        		if (log.isActive())
                    log.println("acquire(): done");
        		
        		return locked;
        	}    	
        }
        }
        catch (InterruptedException ex)
        {
            // Forcing HELD lets releaseLock pass its state check, return to IDLE and grant every
            // request deferred so far, so an interrupted attempt does not leave other members
            // waiting.
            synchronized (lockObject)
            {
                lockState = HELD;
                releaseLock();
            }
            throw ex;
        }
    }
    
    /**
     * Release the lock by notifying those who have granted it.
     */
    private final void releaseLock()
    {
    	// Each deferred request is removed before its grant is sent, so a failing grant does not
    	// stay queued. lockObject is held during the remote grant calls, so incoming request and
    	// grant calls wait until all have been sent.
    	if (log.isActive())
            log.println("release()");
        
    	synchronized(lockObject)
        {
            // Callers reach here only after acquireLock returned or was interrupted.
            if (lockState!=HELD)
                throw new IllegalStateException(new StringBuffer("try to release a lock that is not held. (").append(lockState).append(')').toString());
            
            lockState = IDLE;
            
            Iterator ri = deferredRequests.iterator();
            while (ri.hasNext())
            {
                PendingRequest req = (PendingRequest) ri.next();
                ri.remove();
                
                try
                {
                    if (traceLog.isActive())
                        traceLog.println(new StringBuffer("grant: ").append(req.member).append(", ").append(req.seqNum).toString());
                    // The requester's own sequence number is sent back so it can discard grants
                    // meant for an older round.
                    req.member.grant(_this(), req.seqNum);
                }
                catch (SystemException _ex)
                {
                    if (log.isActive())
                        log.println(new StringBuffer("grant failed: ").append(_ex).toString(),_ex);
                }
            }
        }
    }
    
    /*
     * CommunityMemberOperations implementation
     * Below follow the implementation of CommunityMemberOperations
     * interface. 
     */
    
    /**
     * request allows some third party to notify us that it
     * would like to grab the lock. If this host has also
     * requested the lock, then the host with the earlier
     * sequence no is preferred. If sequence nos are equal
     * then the host with the lowest hostid wins.
     */
    public boolean request(CommunityMember requester, int sequenceNo, int hostid)
    {
        if (traceLog.isActive())
            traceLog.println(new StringBuffer("Received ").append("request(").append(requester).append(", ").append(sequenceNo).append(", ").append(hostid).append(')').toString());
        
    	synchronized (lockObject)
        {
            // Keeps later local numbers above any number seen. For example, maxSeqNum 3 and an
            // incoming 5 make maxSeqNum 6, so the next acquire uses 7.
            if(maxSeqNum <= sequenceNo)
                maxSeqNum = sequenceNo + 1;
            // Defers when holding the lock, or when acquiring with priority: a lower own number,
            // or an equal number and a lower host id. With own seqNum 4, an incoming 5 is deferred
            // and an incoming 3 is granted at once. A request from this member itself has an equal
            // number and id, so it is granted immediately.
            if (lockState == HELD || (lockState == ACQUIRING && (this.seqNum< sequenceNo || (this.seqNum==sequenceNo && this.hostId<hostid))))
            {
                deferredRequests.add(new PendingRequest(requester, sequenceNo));
                // false tells the requester to wait for the grant that releaseLock will send.
                return false;
            }
            else
            {
            	return true;
            }
        }
    }
    
    /**
     * Notify us that the given host has granted the lock.
     */
    public void grant(CommunityMember grantor, int sequenceNo)
    {
        if (traceLog.isActive())
            traceLog.println(new StringBuffer("Received ") .append("grant(").append(grantor).append(", ").append(sequenceNo).append(')').toString());
        
    	// A grant for a superseded round carries an old number and is dropped; its host stays
    	// pending until it answers the new request.
    	if (sequenceNo!=seqNum)
        {
    		// A grant for another request is not an error, it is ignored.
    		log.println(new StringBuffer("Received grant with wrong seqnum: ").append(sequenceNo).append("!=").append(seqNum).append(", ignoring.").toString());
    		return;
    	}
        
    	synchronized (lockObject)
        {
        	// Uses the same stringified-reference key that acquireLock used when adding it.
        	pendingHosts.remove(orb.object_to_string(grantor));
            
        	// Only the last outstanding grant wakes the waiting acquireLock.
        	if (pendingHosts.isEmpty())
        		lockObject.notify();
        }
    }
    
    /**
     * Returns whether this host is currently elected master.
     */
    public synchronized int isMaster()
    {
    	if (traceLog.isActive())
            traceLog.println(new StringBuffer("isMaster: ").append(master).toString());
        
        // The caller uses a positive result as the master's priority and its watchdog seconds, and
        // 0 as not master.
        if (master) return priority;
    	else return 0;
    }
    
    /**
     * Master will regularly poll all group members to assert its
     * activeness and to keep its master role.
     */
    public synchronized void ping()
    {
    	// A master receiving a ping means another master exists. attemptSlave checks for it and
    	// runs on the executor, not inside this synchronized method, because it takes the
    	// distributed lock and makes remote calls.
    	if (master)
    	{
    		// we may have become stale. Check whether we are still
            // master
    		if (log.isActive())
                log.println("received ping while master: try to step down");
    		
            try
            {
                manager.getExecutor().execute(new Runnable()
                    {
                        public final void run()
                        {
                            try
                            {
                                attemptSlave();
                            }
                            catch (Exception ex)
                            {
                                if (log.isActive())
                                    log.println(new StringBuffer("attemptSlave aborted: ").append(ex).toString(),ex);
                            }
                        }
                    });
            }
            catch (InterruptedException _ex) //NOPMD
            {
            }
    	}
    	else
        {
            // we are slave, thus just re-schedule ourselves
        	if (traceLog.isActive())
                traceLog.println("received ping");
            
        	// A slave restarts its watchdog on each ping. attemptMasterTask runs only if no ping
        	// arrives for watchdogSeconds; for example, 30 s against a master pinging every 19980
        	// ms at priority 30.
        	if (slaveTimer!=null)
        		slaveTimer.cancel();
        	slaveTimer = new TimerJob(manager.getExecutor(),attemptMasterTask);
        	Main.getSystemTimer().schedule(slaveTimer,watchdogSeconds*1000L);
        }
    }
    
    /**
     * Master will notify us when it steps down. Upon
     * stepdown we will attempt to take over, but only if
     * enough time has passed since our own last stepdown.
     */
    public synchronized void stepdown()
    {
    	// lastPingMillis starts at 0 and is set only by shutdown(). With the default
    	// masterTimeoutMillis of 30000, a member that shut down as master ignores stepdowns for 30
    	// s.
    	if (!master)
    	{
    		// master has stepped down, retry
    		// but it only makes sense if enough time has passed
    		if (System.currentTimeMillis()-lastPingMillis>masterTimeoutMillis)
    		{
    			if (log.isActive())
                    log.println("master stepped down, attempt to take over");
                
				// The watchdog is dropped because an attempt starts now; attemptMaster schedules a
				// new one if it finds another master.
				if (slaveTimer != null)
                {
                    slaveTimer.cancel();
                    slaveTimer=null;
                }
				
                try
                {
                    manager.getExecutor().execute(attemptMasterTask);
                }
                catch (InterruptedException _ex) //NOPMD
                {
                }
    		}
    		else
            {
    			if (log.isActive())
                    log.println("master stepped down, too soon to try again");
    		}
    	}
    	else
        {
    		// A master receiving stepdown re-runs its appointment and republishes its URL, the
    		// same steps as after winning an election; attemptSlave on a rival master leads here.
    		resetLog.println("master stepped down, already master: reset!");
            
            try
            {
                callback.onMasterAppointed();
                manager.getExecutor().execute(updateUrlTask);                
            }
            catch (Throwable _ex)
            {
                // re-appointing master failed.
                // shutdown to avoid split-brain situation
                if (log.isActive())
                    log.println(new StringBuffer("re-appoint master failed, shutdown. ").append(_ex).toString());
                // master is still true here, so the state check in shutdown() passes.
                shutdown();
            }
    	}
    }
    
    /*
     * Non-public methods
     * Below follow non-public methods that are not
     * exported to remote hosts. 
     */
    
    private final void attemptMaster()
    throws InterruptedException
    {
    	// Takes the distributed lock and asks each member that answered whether it is master. It
    	// then either schedules a watchdog that follows the master it found, or becomes master
    	// itself. The check and the flag change both happen while the distributed lock is held.
    	if (log.isActive())
            log.println("attemptMaster()");
        
    	synchronized(this)
        {
            // Stops a late watchdog or a duplicate task from starting a second round after
            // mastership was won.
            if (master)
            {
                if (log.isActive())
                    log.println("abort attemptMaster, already master");
                return;
            }
        }
        
    	
        Collection csp = acquireLock();
        
        try
        {
            // now check all members whether a master already exists.
        	Iterator mi = csp.iterator();
            
            while (mi.hasNext())
            {
            	CommunityMember m = (CommunityMember) mi.next();
                try
                {
                    int mp = m.isMaster();
                    // we have a master
                    if (mp > 0)
                    {
                        // another master exists, wait for its pings
                    	synchronized (this)
                    	{
                    	// The remote master's priority, for example 30, becomes this member's
                    	// watchdog period in seconds, matching the interval within which that
                    	// master's pings arrive.
                    	watchdogSeconds = mp;
                    	
                        if (log.isActive())
                            log.println(new StringBuffer("found another master, wait for ping ").append(watchdogSeconds).toString());
                        
                        if (slaveTimer!=null)
                            slaveTimer.cancel();
                        slaveTimer = new TimerJob(manager.getExecutor(),attemptMasterTask);
                        Main.getSystemTimer().schedule(slaveTimer,watchdogSeconds * 1000L);
                    	}
                        // abort takeover
                        return;
                    }
                }
                catch (SystemException _ex)
                {
                    // ignore
                	if (traceLog.isActive())
                        traceLog.println(new StringBuffer("isMaster ").append(m).append(" failed: ").append(_ex).toString(), _ex);
                }
            }
            
            synchronized (this)
            {
                if (log.isActive())
                    log.println("attemptMaster successful!");
                master = true;
            }
		}
		finally
        {
    		// Runs on every path, including the early return when another master is found, so
    		// deferred requests are always granted.
    		releaseLock();
        }
        
        // notify the engine
        synchronized (this)
        {
            // install masterTimer
    		masterTimer = new TimerJob(manager.getExecutor(),pingTask);
    		// The first ping comes after one period, then one every priority*666 ms (19980 ms at
    		// priority 30), inside the priority-second watchdog that slaves adopt from isMaster.
    		Main.getSystemTimer().schedule(masterTimer,priority * 666L,priority*666L);
    		// remove any pending slave timers
            if (slaveTimer!=null)
            {
                slaveTimer.cancel();
                slaveTimer=null;
            }
        }
        
        try
        {           
            // Called after the lock is released and the timers are set; if it throws, shutdown
            // steps this member down again.
            callback.onMasterAppointed();
            // the ssp url is updated *after* appointing master
            manager.getExecutor().execute(updateUrlTask);
        }
        catch (Throwable _ex)
        {   
            // master callback failed, take down myself to avoid split-brain situation
            if (log.isActive())
                log.println(new StringBuffer("appoint master failed, shutdown. ").append(_ex).toString());
            shutdown();
        }
    }
    
    /**
     * Run by a master that received a ping. Under the distributed lock, it asks each member that
     * answered whether it is also master. If none is, it returns still master and calls no
     * callback. Otherwise it steps every member down, releases the lock, notifies the callback and
     * waits as slave for the remaining master's pings.
     */
    private final void attemptSlave()
    throws InterruptedException
    {
    	if (log.isActive())
            log.println("attemptSlave()");
        
    	synchronized(this)
        {
            if (!master)
            {
                if (log.isActive())
                    log.println("abort attemptSlave, not master");
                return;
            }
        }
        
        Collection csp = acquireLock();
        try
        {
            // now check all members whether another master exists.
        	Iterator mi = csp.iterator();
            boolean othermaster = false;
            
        Member:
            while (mi.hasNext())
            {
            	CommunityMember m = (CommunityMember) mi.next();
                try
                {
                    int mp = m.isMaster();
                    // we have a master
                    if (mp > 0)
                    {
                    	othermaster = true;
                        break Member;
                    }
                }
                catch (SystemException _ex) //NOPMD
                {
                	// ignore
                	if (traceLog.isActive())
                        traceLog.println(new StringBuffer("isMaster ").append(m).append(" failed: ").append(_ex).toString(), _ex);
                }
            }
            
            // The return still releases the lock in finally, but it skips onSlaveAcquired and the
            // watchdog.
            if (!othermaster)
                return;
            
            // Sends stepdown to every member, including the other master, which then re-appoints
            // itself in stepdown.
            stepDownMembers();            
		}
		finally
        {
    		releaseLock();
        }
        
        // Called only after the distributed lock is released.
        callback.onSlaveAcquired();
        
        // notify the engine
        synchronized (this)
        {
            // remove any pending slave timers
            if (slaveTimer!=null)
                slaveTimer.cancel();
            slaveTimer = new TimerJob(manager.getExecutor(),attemptMasterTask);
            // watchdogSeconds holds whatever was last set: the default priority, or a master's
            // priority found in attemptMaster.
            Main.getSystemTimer().schedule(slaveTimer,watchdogSeconds*1000L);
    	}
    }
    
    void deactivate()
    {
        try
        {
            // Uses the same id, communityName.getBytes(), as the constructor's activation; a
            // failure is only logged.
            poa.deactivate_object(communityName.getBytes());
        }
        catch (UserException e)
        {
            if (log.isActive())      
                log.println(new StringBuffer("Cannot deactivate community-member (").append(communityName).append('/').append(featureName).append(") : ").append(e).toString());    
        }        
    }
    
    /**
     * Sets the protocol state and defaults before the constructor assigns its configuration. The
     * defaults are a 15 s reply timeout, a 30 s master timeout and priority 30, which give pings
     * every 19980 ms and a 30 s watchdog.
     */
    private final void initialize()
    {
        lockState = IDLE;
        lockObject = new Object();
        seqNum = 0;
        maxSeqNum = 0;
        hostId = UniStd.getHostidInt();
        memberLock = new WriterPreferenceReadWriteLock();
        memberCache = Collections.synchronizedMap(new HashMap());
        // Synchronized because acquireLock fills it outside lockObject while remote grant calls
        // remove entries under lockObject.
        pendingHosts = Collections.synchronizedSet(new HashSet());
        // Plain list; every access in request and releaseLock is under lockObject.
        deferredRequests = new LinkedList();
        // defaults values!
        replyTimeoutMillis = 15 * 1000L;
        master = false;
        lastPingMillis = 0;
        masterTimeoutMillis = 30 * 1000L;
        priority = 30;
        watchdogSeconds = priority;
        slaveTimer=null;
        masterTimer=null;
        retryTimer=null;
        
        // Used by the constructor, watchdog timers and stepdown. Exceptions, including
        // interruption, are logged and end the attempt.
        attemptMasterTask = new Runnable()
            {
                public final void run()
                {
                    try
                    {
                        attemptMaster();
                    }
                    catch (Exception ex)
                    {
                        if (log.isActive())
                            log.println(new StringBuffer("attemptMaster aborted: ").append(ex).toString(),ex);
                    }
                }
            };
        
        pingTask = new Runnable()
            {
                public final void run()
                {
                    synchronized (MasterElectionMember.this)
                    {
                        // Only a master pings. The flag is read under this, but the pings go out
                        // after the monitor is released.
                        if (!master) return;
                    }
                    
                    try
                    {
                        memberLock.readLock().acquire();
                        
                        try
                        {
                            Iterator mi = members.iterator();
                            while (mi.hasNext())
                            {
                                String clus = (String) mi.next();
                                CommunityMember m = lookupMember(clus);
                                if (m==null)
                                    continue;
                                
                                try
                                {
                                    m.ping();
                                }
                                catch (SystemException ex)
                                {
                                    // A member that fails to take a ping is dropped from the cache
                                    // and feedback manager but stays in the member set.
                                    removeMember(clus);
                                    if (log.isActive())
                                        log.println(new StringBuffer("ping(").append(clus).append(") failed: ").append(ex).toString(),ex);
                                }
                            }
                        }
                        finally
                        {
                            memberLock.readLock().release();
                        }
                    }
                    catch (InterruptedException _ex)
                    {
                    }
                }
            };
        
        // This task updates the ssp url through the FeedbackManager,
        // retrying later on communication failures.
        
        updateUrlTask = new Runnable()
            {
                public final void run()
                {
                    try
                    {
                        FeedbackManager sspman = FeedbackManager.getInstance();
                        if (log.isActive()) log.println("Updating ssp url...");
                        
                        sspman.refreshUrl();
                    }
                    catch (CommunicationException _ex)
                    {
                        // Transient directory failures retry after 5 s, replacing any earlier
                        // retry. These catches must stay before NamingException, which both
                        // exception types extend.
                        if (retryTimer!=null) retryTimer.cancel();
                        retryTimer = new TimerJob(manager.getExecutor(),updateUrlTask);
                        Main.getSystemTimer().schedule(retryTimer,5*1000L);
                    }
                    catch (ServiceUnavailableException _ex)
                    {
                        if (retryTimer!=null) retryTimer.cancel();
                        retryTimer = new TimerJob(manager.getExecutor(),updateUrlTask);
                        Main.getSystemTimer().schedule(retryTimer,5*1000L);
                    }
                    catch (NamingException _ex)
                    {
                        // not fatal: set warning that feedback might fail
                        errorLog.println(new StringBuffer("Failed to update ssp url to the directory: ").append(_ex).toString());
                    }
                }
            };
    }
    
    /**
     * Initialize MasterElectionMember, activate it on the given POA
     * and schedule an attempt to become master.
     */
    MasterElectionMember(CommunityManagerImpl manager,
                         Collection members,
                         ORB orb,
                         POA poa,
                         String communityName,
                         String featureName,
                         MasterCallback masterInterface)
    	throws UserException
	{
    	// initialize runs first so the lock state and collections exist before activation can
    	// deliver remote calls.
    	initialize();
        
        // configuration
        this.members = new HashSet(members);
    	this.manager = manager;
    	this.communityName = communityName;
    	this.featureName = featureName;
    	this.callback = masterInterface;
    	this.orb = orb;
    	this.poa = poa;
        
		// activate the object
		poa.activate_object_with_id(communityName.getBytes(),this);
        
        // schedule the attemptMaster task
        try
        {
            // The first election attempt starts after activation, on the manager's executor, so
            // the constructor does not wait for a lock round.
            this.manager.getExecutor().execute(attemptMasterTask);
        }
        catch (InterruptedException _ex)
        {
        }
	}
}
