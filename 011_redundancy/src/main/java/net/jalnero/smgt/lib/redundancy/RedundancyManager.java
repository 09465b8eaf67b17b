package net.jalnero.smgt.lib.redundancy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.jalnero.smgt.lib.config.ConfigEvent;
import net.jalnero.smgt.lib.config.ConfigListener;
import net.jalnero.smgt.lib.config.ConfigMgr;
import net.jalnero.smgt.lib.config.ConfigUnavailableException;
import net.jalnero.smgt.lib.config.Util;
import net.jalnero.smgt.lib.logging.LogWriter;

import org.omg.CORBA.ORB;
import org.omg.CORBA.UserException;
import org.omg.PortableServer.POA;

/**
 * Redundancy manager handles the interaction of a process with the remote
 * ones that participate in a community. It is responsible for detecting
 * failues and reaching a decision on the leader.
 * If there are no active participants nor configuration properties, the
 * creation method will throw an exception.
 */
public class RedundancyManager
        implements RedundancyConstants, ConfigListener
{
        /**
         * Logger for notable events.
         */
	private LogWriter info;

        /**
         * Logger for error messages (usually, errors in contacting the
         * configuration directory)
         */
	private LogWriter error;

        /**
         * Configuration manager used for interacting with the directory.
         */
	private ConfigMgr confMan;

        /**
         * Community name for this manager.
         */
	private String communityName;
	
        /**
         * All members of the community.
         */
	private Set communityMembers;
	
        /**
         * CORBA protocol manager used for the IIOP communication.
         */
	private ElectorImpl theProtocolManager;
	
        /**
         * Configuration properties of the community list and timeout.
         */
	private Properties configProps;

        /**
         * Reference to the citizen. Used to know the current id of this
         * citizen.
         */
	private Citizen theCitizen;
	
        /**
         * ORB used by the manager for IIOP communication.
         */
	private ORB theORB;
	
        /**
         * Flag set to true on the initialization of the shutting-down process
         * to prevent any operation on the protocol manager. 
         */
	private boolean shuttingDown = false;

        /**
         * Keepalive time for peers.
         */
	private long keepAlive;

        /**
         * The most relevant constructor for the object. Creates an instance of
         * this class given the manager of the community, the citizen the node
         * interacts for, the configuration manager module (wrapping the directory)
         * and the ORB (used for communication).
         * @param community The name of the community.
         * @param citizen The citizen for which the communications are handled.
         * @param confMan The configuration manager.
         * @param theOrb The ORB used for IIOP communication.
         * @throws ConfigUnavailableException Thrown if the directory cannot be
         * reached.
         */
	public RedundancyManager(String community, Citizen citizen, ConfigMgr confMan,
			ORB theOrb)
		throws ConfigUnavailableException
	{
		info = LogWriter.getLogWriter("RedundancyManager-" + community,
				(byte) 20);
		error = LogWriter.getLogWriter("RedundancyManager-" + community,
				(byte) 50);
		this.confMan = confMan;
		theORB = theOrb;
		theCitizen = citizen;
		communityName = community;

		configProps = this.confMan.getConfig(community);

		// Members listed more than once collapse to a single entry in the HashSet below.
		List l = Util.readDelimitedProperty(RD_MEMBER_PR, configProps);
		String keepAliveStr = configProps.getProperty(RD_KEEPALIVE_PR);

		if( keepAliveStr != null )
			{
			try
				{
				// The value is configured in seconds and held in milliseconds, so "5" becomes
				// 5000. A non-numeric value leaves keepAlive at 0, and the check below rejects
				// that.
				keepAlive = 1000 * Long.parseLong(keepAliveStr);
				}
			catch( NumberFormatException ignore )
				{}
			}

		// A missing member list, or a keep-alive that is absent, zero or negative, fails
		// construction.
		if (l == null || keepAlive <= 0)
		{
			throw new IllegalArgumentException(
					"Community " + community + " configuration is invalid");
		}

		communityMembers = new HashSet(l);
		
		String myId = citizen.getId();
		// A non-member is rejected before any monitor or servant is created, so nothing gets
		// published for it.
		if( !communityMembers.contains(myId) ) {
			throw new IllegalArgumentException(
				"Citizen " + myId + " is not part of the community " + 
				communityMembers);		
		}
		
		ArrayList monitors = new ArrayList(communityMembers.size());
		Iterator it = communityMembers.iterator();

		while (it.hasNext()) {
			String b = it.next().toString();
			// There is one monitor per peer; this citizen does not monitor itself.
			if (b.equals(myId)) {
				continue;
			}
			monitors.add(new ElectorMonitor(this, b, keepAlive));
		}
	
		theProtocolManager = new ElectorImpl(community, citizen, monitors);

		// The reference is published before the election is requested, so peers can resolve this
		// node under community/id.
		publishServant();
		this.confMan.registerConfigListener(community, this, false);

		// ask for election
		new Thread("InitialElectionRequester") {
			public final void run() {
				// Runs on its own thread, so the constructor returns without waiting for the
				// election request.
				theProtocolManager.requestElection();
			}
		}.start();

	}

        /**
         * Tells the protocol manager module that one citizen it supervises
         * is probably down.
         */
	public void informFailure() {
		// Once shutdown starts, failure reports are dropped instead of reaching a discarded
		// protocol manager.
		ElectorImpl pm;
		synchronized (this) {
			if (shuttingDown) {
				return;
			}
			pm = theProtocolManager;
		}
		pm.requestElection();
	}

        /**
         * Method that tears down the redundancy manager by deactivating the
         * protocol manager servant.
         */
	public synchronized void shutdown() {
		// Set before deactivation, so informFailure and getElector stop using the protocol
		// manager.
		shuttingDown = true;
		// A second call returns here because the first call nulls theProtocolManager.
		if (theProtocolManager == null) {
			return;
		}
		info.println("Shutting down");
		// A deactivation failure is only logged; the protocol manager is still shut down.
		try {
			POA myPOA = theProtocolManager._default_POA();
			myPOA.deactivate_object(myPOA.servant_to_id(theProtocolManager));
		}
		catch (UserException e) {
			error.println(new StringBuffer("Could not deactivate protocol manager due to ").append(e).toString());
		}
		theProtocolManager.shutdown();
		theProtocolManager = null;
		info.println("Shut down concluded");
		
	}

        /**
         * Method used to get the elector for a community member.
         * @param memberId The name of the member.
         * @return The elector for the member.
         */
	synchronized Elector getElector(String memberId) {
		// Returns null while shutting down, when no endpoint is published, or when the directory
		// fails, so callers must handle null.
		if (shuttingDown) {
			return null;
		}

		// This is the same "community/memberId" key that publishServant writes.
		String name = new StringBuffer().append(communityName).
			append('/').append(memberId).toString();
		
		try {
			// Reloaded on every lookup so that an endpoint a peer has just published is seen.
			confMan.reload();
			Properties remoteElectorProps = confMan.getConfig(name);
			String elecEndpoint = remoteElectorProps.getProperty(RD_ELECTORENDPOINT_PR);

			if (elecEndpoint == null || elecEndpoint.length() == 0) {
				return null;
			}
			return ElectorHelper.narrow(theORB.string_to_object(elecEndpoint));
		} catch (ConfigUnavailableException e) {
			error.println(new StringBuffer("Could not contact directory to ").
				append("obtain reference for elector ").append(memberId).
				append(" due to ").append(e).toString());
		}
		return null;
	}
    
        /**
	 * Publishes the stringified reference of the protocol manager servant
	 * under "community/citizenId" so that the other members of the community
	 * can find this node.
	 *
	 * @throws ConfigUnavailableException if the directory cannot be reached.
	 */
	private final void publishServant() throws ConfigUnavailableException {
		String name = new StringBuffer().append(communityName).
			append('/').append(theCitizen.getId()).toString();
		Properties properties = new Properties();
		properties.setProperty(RD_ELECTORENDPOINT_PR,
			theORB.object_to_string(theProtocolManager._this(theORB)));
		confMan.setDynamicProps(name, properties);
	}

        /**
         * Configuration changes are ignored.
         * @param event the event.
         */
	public void configChanged(ConfigEvent event) {
		// Membership and keep-alive are read only in the constructor.
		return;
	}

	public Citizen getCitizen() {
		return theCitizen;
	}
	
	public String getCommunityName() {
		return communityName;
	}


}//~class RedundancyManager
