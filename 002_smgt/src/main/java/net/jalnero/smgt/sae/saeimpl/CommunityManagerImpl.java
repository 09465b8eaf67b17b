/*
 * Holds master-election members, one per community id, and publishes itself over CORBA.
 * createObject reads timing and thread-count settings from properties, registers this instance in
 * a static map under its community id, creates a child POA with user-assigned ids and persistent
 * lifespan, and activates itself on the root POA. addMember replaces any existing member for the
 * same id and builds the new one with this manager's ORB, POA and current settings.
 * updateProperties pushes only changed settings to the live members. getExecutor exposes a pooled
 * executor whose threads come from newThread.
 */
package net.jalnero.smgt.sae.saeimpl;

import EDU.oswego.cs.dl.util.concurrent.Executor;
import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.community.CommunityManagerPOA;
import net.jalnero.smgt.sae.community.CommunityMember;
import net.jalnero.smgt.sae.community.UnknownCommunity;

import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;

/**
 * FeatureExtension implementing a CommunityManager.
 *
 */
public class CommunityManagerImpl extends CommunityManagerPOA
	implements FeatureExtension, ThreadFactory
{
    private static LogWriter logger =
    	LogWriter.getLogWriter("CommunityManager", (byte) 10);
    private static LogWriter verboseLogger =
    	LogWriter.getLogWriter("CommunityManager", (byte) 50);
    /**
     * Shared by all instances, so getCommunityManager can find a manager by the id given to
     * createObject. The wrapper synchronizes single get and put calls. Because a WeakHashMap holds
     * its keys weakly, an entry can disappear once nothing else references the key string.
     */
    private final static Map managersById =
    	Collections.synchronizedMap((Map)new WeakHashMap());

    /**
     * Defaults used when a property is missing, and also when it does not parse as an integer
     * during createObject.
     */
    final static int defaultHeartbeat = 30;
    final static int defaultBlackoutTime = 30;
    final static int defaultAcquireTimeout = 15;
    private final static int defaultNumThreads = 5;

    /**
     * The queue is a LinkedQueue, threads are created by this object's newThread, and the minimum
     * pool size stays at 5 until createObject reads num_threads.
     */
    public CommunityManagerImpl() {
    	initFields();
    	this.executor = new PooledExecutor(new LinkedQueue());
    	this.executor.setThreadFactory(this);
    	this.executor.setMinimumPoolSize(defaultNumThreads);
    }

    /**
     * Looks the member up by community id and throws UnknownCommunity when none is registered.
     */
    public synchronized CommunityMember getMember(String communityId)
    	throws UnknownCommunity
    {
    	MasterElectionMember mem = (MasterElectionMember)
    		this.members.get(communityId);
    	if (mem == null)
    		throw new UnknownCommunity("Community `" +
    			communityId + "' not known.");
    	return mem.getReference();
    }

    /**
     * Any previous member for the id is taken out of the map first and then stepped down and
     * deactivated, before the replacement is built. Any exception while building is wrapped in
     * SaeException, and the map then has no entry for that id.
     */
    public synchronized MasterElectionMember addMember(
    	String communityId, Collection vectoredHosts,
    	MasterCallback callback
    	) throws SaeException
    {
    	if (logger.isActive())
    		logger.println(
    			"addMember(" + communityId + ", " +
    			vectoredHosts + ", " + callback + ')');
    	try {
	    	MasterElectionMember oldMbr = (MasterElectionMember)
	    		this.members.remove(communityId);
	    	if (oldMbr != null) {
		    	if (logger.isActive())
		    		logger.println("discard previous member of the community");
		    	this.removeMember(oldMbr);
	    	}
			MasterElectionMember mbr = new MasterElectionMember(
				this, vectoredHosts, this.orb, this.communityPoa,
				communityId, this.communityId, callback);
			// The priority receives the heartbeat setting, and updateProperties later changes it
			// the same way.
			mbr.setPriority(this.heartbeat);
			mbr.setReplyTimeout(this.acquireTimeout);
			mbr.setMasterTimeout(this.blackoutTime);
			this.members.put(communityId, mbr);
			return mbr;
		} 
		catch (Exception e) {
			throw new SaeException("Cannot add member", e);
		}
    }

    /**
     * Removes the member by value under this object's lock, then steps it down and deactivates it.
     * When called from addMember, the map entry is already gone, so the removal finds nothing.
     */
    public synchronized void removeMember(
    	MasterElectionMember member )
    {
    	this.members.values().remove(member);
    	member.stepDownMembers();
    	member.deactivate();
    }

    public org.omg.CORBA.Object createObject(
		Properties props,
		String communityId,
		ORB orb,
		POA rootPOA
		)
	{
    	// createObject must run before addMember. Until then, the ORB and POA passed to new
    	// members are null.
    	this.orb = orb;
		String prop = props.getProperty("heartbeat",
			String.valueOf(defaultHeartbeat));
		try { this.heartbeat = Integer.parseInt(prop); }
		catch (NumberFormatException nfE) {
			this.heartbeat = defaultHeartbeat;
		}

		prop = props.getProperty("blackout_time",
			String.valueOf(defaultBlackoutTime));
		try { this.blackoutTime = Integer.parseInt(prop); }
		catch (NumberFormatException nfE) {
			this.blackoutTime = defaultBlackoutTime;
		}

		prop = props.getProperty("acquire_timeout",
			String.valueOf(defaultAcquireTimeout));
		try { this.acquireTimeout = Integer.parseInt(prop); }
		catch (NumberFormatException nfE) { 
			this.acquireTimeout = defaultAcquireTimeout;
		}

		prop = props.getProperty("num_threads",
			String.valueOf(defaultNumThreads));
		try {
			// num_threads sets only the minimum pool size.
			this.executor.setMinimumPoolSize(Integer.parseInt(prop));
		}
		catch (NumberFormatException nfE) {
			this.executor.setMinimumPoolSize(defaultNumThreads);
		}

		try {
			Policy[] poaPolicies = {
				rootPOA.create_id_assignment_policy(
					IdAssignmentPolicyValue.USER_ID),
				rootPOA.create_lifespan_policy(
					LifespanPolicyValue.PERSISTENT)
			};
			// Both are set before the POA calls, so they stay in effect even when the catch below
			// returns null.
			this.communityId = communityId;
			managersById.put(communityId, this);
			// The child POA is named after the community id and shares the root POA's manager.
			// Every member created afterwards receives it.
			this.communityPoa =
				rootPOA.create_POA(communityId, rootPOA.the_POAManager(),
					poaPolicies);
			rootPOA.activate_object_with_id(
				communityId.getBytes(), this);
			return rootPOA.id_to_reference(communityId.getBytes());
		}
		catch (Exception e) {
			ExtInterfaceLogs.errorLog.println(
				"Problem activating CommunityManager: " + e);
			return null;
		}
	}

    /**
     * Unlike createObject, a value that fails to parse leaves the previous setting, because the
     * assignment is skipped. Members are touched only when a value changes. For example, heartbeat
     * going from 30 to 45 calls setPriority(45) on each member, while 30 again calls nothing.
     */
    public synchronized void updateProperties(Properties props) {
		try {
	    	int oldHeartbeat = this.heartbeat;
			String prop = props.getProperty("heartbeat",
				String.valueOf(defaultHeartbeat));
			this.heartbeat = Integer.parseInt(prop);
			if( oldHeartbeat != this.heartbeat ) {
				for( Iterator it = this.members.values().iterator();
					 it.hasNext(); ) {
					((MasterElectionMember)it.next()).setPriority(this.heartbeat);
				}
			}
		}
		catch (NumberFormatException nfE) { }
		try {
	    	int oldBlackoutTime = this.blackoutTime;
			String prop = props.getProperty("blackout_time",
				String.valueOf(defaultBlackoutTime));
			this.blackoutTime = Integer.parseInt(prop);
			if( oldBlackoutTime != this.blackoutTime ) {
				for( Iterator it = this.members.values().iterator();
					 it.hasNext(); ) {
					((MasterElectionMember)it.next()).
						setMasterTimeout(this.blackoutTime);
				}
			}
		}
		catch (NumberFormatException nfE) { }
		try {
	    	int oldAcquireTimeout = this.acquireTimeout;
			String prop = props.getProperty("acquire_timeout",
				String.valueOf(defaultAcquireTimeout));
			this.acquireTimeout = Integer.parseInt(prop);
			if( oldAcquireTimeout != this.acquireTimeout ) {
				for( Iterator it = this.members.values().iterator();
					 it.hasNext(); ) {
					((MasterElectionMember)it.next()).
						setReplyTimeout(this.acquireTimeout);
				}
			}
		}
		catch (NumberFormatException nfE) { }
		try {
			String prop = props.getProperty("num_threads",
				String.valueOf(defaultNumThreads));
			this.executor.setMinimumPoolSize(Integer.parseInt(prop));
		}
		catch (NumberFormatException nfE) {
		}
	}

    /**
     * Returns null if no manager was registered under this id.
     */
    public static CommunityManagerImpl getCommunityManager(
    	String communityId
    	)
    {
    	return (CommunityManagerImpl) managersById.get(communityId);
    }

    Executor getExecutor() {
    	return this.executor;
    }

    // ThreadFactory implementation
    public Thread newThread(Runnable command) {
    	// Names threads from the community id and a running count, such as "east-1" and then
    	// "east-2". Before createObject they use "community". Daemon threads do not keep the JVM
    	// running.
    	Thread ret = new Thread(command, this.communityId + '-' + ++this.threadCount);
    	ret.setDaemon(true);
    	ret.setPriority(Thread.NORM_PRIORITY);
    	return ret;
	}

    /**
     * Called only from the constructor, because executor is final and is assigned there.
     */
    private final void initFields() {
		this.members = new HashMap();
    	this.heartbeat = defaultHeartbeat;
    	this.blackoutTime = defaultBlackoutTime;
    	this.acquireTimeout = defaultAcquireTimeout;
    	this.threadCount = 0;
    	this.communityId = "community";
	}

    private POA communityPoa;
    private ORB orb;
    /**
     * Community id to MasterElectionMember. Reads and writes here happen inside this object's
     * synchronized methods.
     */
    private Map members;
    private int heartbeat;
    private int blackoutTime;
    private int acquireTimeout;
    private final PooledExecutor executor;
    private int threadCount;
    private String communityId;
}
