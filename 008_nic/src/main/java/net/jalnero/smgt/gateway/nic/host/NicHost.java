package net.jalnero.smgt.gateway.nic.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.jalnero.smgt.gateway.gal.NicFactory;
import net.jalnero.smgt.gateway.nic.Admin;
import net.jalnero.smgt.gateway.nic.NicConstants;
import net.jalnero.smgt.gateway.nic.NicRequest;
import net.jalnero.smgt.gateway.nic.PushHandler;
import net.jalnero.smgt.gateway.nic.QueryResolver;
import net.jalnero.smgt.gateway.nic.ResolverData;
import net.jalnero.smgt.gateway.nic.access.Access;
import net.jalnero.smgt.gateway.nic.access.FeatureNotFoundException;
import net.jalnero.smgt.gateway.nic.access.NicFeature;
import net.jalnero.smgt.gateway.nic.access.NicLocatorFeature;
import net.jalnero.smgt.gateway.nic.access.NicLocatorFeatureImpl;
import net.jalnero.smgt.gateway.nic.agent.AgentConstants;
import net.jalnero.smgt.gateway.nic.agent.AgentUtil;
import net.jalnero.smgt.gateway.nic.agent.HostedAgent;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.data.NetworkDataFactory;
import net.jalnero.smgt.gateway.nic.engine.ResolutionEngine;
import net.jalnero.smgt.gateway.nic.event.EventManager;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.exception.MappingNotFoundException;
import net.jalnero.smgt.gateway.nic.exception.NicException;
import net.jalnero.smgt.gateway.nic.exception.NoPathToResolveException;
import net.jalnero.smgt.gateway.nic.exception.NonUniqueMappingException;
import net.jalnero.smgt.gateway.nic.exception.UnavailableException;
import net.jalnero.smgt.gateway.nic.protocol.ProtocolFactory;
import net.jalnero.smgt.gateway.nic.resolver.LocalResolver;
import net.jalnero.smgt.gateway.nic.resolver.RealmWorker;
import net.jalnero.smgt.gateway.nic.resolver.RemoteResolver;
import net.jalnero.smgt.gateway.nic.sysman.NicAgentMIData;
import net.jalnero.smgt.gateway.nic.sysman.NicHostMIData;
import net.jalnero.smgt.gateway.nic.sysman.NicResolverMIData;
import net.jalnero.smgt.gateway.nic.sysman.NicSM;
import net.jalnero.smgt.lib.config.ConfigEvent;
import net.jalnero.smgt.lib.config.ConfigListener;
import net.jalnero.smgt.lib.config.ConfigMgr;
import net.jalnero.smgt.lib.config.ConfigMgrFactory;
import net.jalnero.smgt.lib.config.ConfigUnavailableException;
import net.jalnero.smgt.lib.config.GroupEvent;
import net.jalnero.smgt.lib.config.GroupListener;
import net.jalnero.smgt.lib.config.Util;
import net.jalnero.smgt.lib.logging.Log;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.logging.Logger;
import net.jalnero.smgt.lib.redundancy.Citizen;
import net.jalnero.smgt.lib.redundancy.RedundancyManager;
import net.jalnero.smgt.lib.util.ReaderWriterLock;

import org.omg.CORBA.ORB;

/**
 * This is the main class in the host, for initializing the NIC host, creating
 * all entities inside and managing their events, and concurrency.
 */
public class NicHost implements GroupListener, ConfigListener, QueryResolver, AgentConstants, NicConstants, AgentHost,
		net.jalnero.smgt.gateway.nic.Admin, Access {

	/**
	 * Singleton assigned near the end of the public constructor and returned by getInstance; the
	 * protected constructor never sets it, so it stays null until a full NicHost has been built.
	 */
	private static NicHost theHost;
	/**
	 * Four writers on the same "NicHost" category at different levels; call sites test isActive
	 * before building debug text so that the string concatenation is skipped when that level is
	 * off.
	 */
	private static final LogWriter error, debug, debDetail, info;
	private ConfigMgr confMan;
	private String hostName;
	/**
	 * hostedServers holds the server names from the host's "server" property and is replaced by an
	 * empty list rather than left null; hostedAgents is null when no "agent" property exists, so
	 * every use checks it; standbyAgents lists hot standby agents and can also be null.
	 */
	private List hostedServers, hostedAgents, standbyAgents;
	/**
	 * serversConfig and agentsConfig map a component name to its last retrieved Properties;
	 * serversToPull and agentsToPull map a data source name to the Set of hosted server names that
	 * need it pulled.
	 */
	private Map serversConfig, agentsConfig, serversToPull, agentsToPull;
	/**
	 * Realms of the hosted servers; pull information is rebuilt realm by realm over this set, and
	 * addHostedServerExt adds the realm of every server it starts.
	 */
	private Set interestedRealms;
	/**
	 * One ResolutionEngine per instantiated hosted server, keyed by server name; an empty map
	 * means no hosted server is up, which several handlers log as an invalid state.
	 */
	private Map resolutionEngines;
	/**
	 * Realm name to the List of engines in that realm; the entry is removed when its last engine
	 * is removed, so resolve and other readers treat a missing entry as "no engine".
	 */
	private Map resolutionEnginesPerRealm;
	/**
	 * Names of remote servers for which RemoteResolvers are created; the same name can appear
	 * several times, which is why deletion loops on remove until it returns false.
	 */
	private List interestedInResolvers;
	/**
	 * Engine (server) name to the DataPairs of the local resolvers that engine asked for;
	 * removeHostedServer uses it to keep only still-needed local resolvers, and dump and
	 * getResolverSize use it to pick an engine's resolvers.
	 */
	private Map interestedInLocalResolvers;
	/**
	 * Realm name to its RealmWorker; a worker is replaced by a new one whenever the server or
	 * resolver set changes, carrying the old worker's resolvers across.
	 */
	private Map resolutionWorkers;
	/**
	 * Agent name to the running HostedAgent; an agent is present here only after addHostedAgentExt
	 * succeeded and until removeHostedAgent runs.
	 */
	private Map activeHostedAgents;
	/**
	 * Query, push and pull endpoints assigned to this host in init and then published as dynamic
	 * properties of each hosted server.
	 */
	private Properties hostEndpoints;
	/**
	 * Volatile because resolve, the admin methods, the lagger loop and the redundancy callbacks
	 * read it without holding theLock or the monitor.
	 */
	private volatile boolean shuttingDown;
	/**
	 * Guards all the maps and lists above: configuration handlers, restarts and elections take the
	 * write side, queries the read side.
	 */
	private ReaderWriterLock theLock;
	/**
	 * isRedEnabled is fixed in the constructor from the redundancy community; isActive records
	 * whether this host is the elected one; isInited is set only at the end of init with
	 * redundancy on, so an election won earlier only records the active state.
	 */
	private boolean isRedEnabled, isActive, isInited;
	/**
	 * Whether endpoints are assigned and published through the config manager; initState sets true
	 * and the public constructor overwrites it with its writeEPs argument.
	 */
	private boolean publishEndPoints;
	private String redCommunity;
	private RedundancyManager redMan;
	private ORB redORB;
	/**
	 * Single worker that serializes config, group and shutdown events; created in the constructor
	 * after theHost is set.
	 */
	private ConfigEventLagger confEvLagger;

	static {
		error = LogWriter.getLogWriter("NicHost", (byte) 50);
		debug = LogWriter.getLogWriter("NicHost", (byte) 10);
		debDetail = LogWriter.getLogWriter("NicHost", (byte) 9);
		info = LogWriter.getLogWriter("NicHost", (byte) 20);
	}

	/**
	 * Called by an engine to list every known server of its realm with the given role; besides
	 * collecting names, it creates a RemoteResolver in the realm worker for each matching server
	 * this host does not run and records it in interestedInResolvers, which is why it takes the
	 * write lock. For example, with hosted server A and remote server B both in the engine's realm
	 * and role, it returns both names but only B gets a RemoteResolver.
	 */
	public String[] availableServers(ResolutionEngine aEngine, String aRole) {
		if (NicHost.debDetail.isActive())
			NicHost.debDetail.println("Requesting available servers for role " + aRole);

		theLock.requestWrite();
		try {
			Iterator it = serversConfig.entrySet().iterator();
			String realm = aEngine.getRealm();
			LinkedList svs = new LinkedList();
			// The realm's worker must already exist; addHostedServerExt creates it before the
			// engine is built.
			RealmWorker worker = (RealmWorker) resolutionWorkers.get(realm);

			while (it.hasNext()) {
				Map.Entry e = (Map.Entry) it.next();
				String server = e.getKey().toString();
				Properties props = (Properties) e.getValue();
				// A server matches only when both its realm and its "role" property agree with the
				// request; servers with no role never match.
				if (realm.equals(NicHost.getRealmName(server)) && aRole.equals(props.getProperty("role"))) {
					svs.add(server);

					if (!hostedServers.contains(server)) {
						interestedInResolvers.add(server);
						// The remote server's endpoint is bound only once it has published a
						// queryEndpoint; until then the resolver is still created and the binding
						// happens later in serversChanged or serverConfigChanged.
						String qend = props.getProperty("queryEndpoint");
						if (qend != null) {
							ProtocolFactory.getInstance().bindQueryEndpoint(server, qend);
							if (NicHost.debug.isActive())
								NicHost.debug.println("Bound query endpoint for server " + server);
						} else if (NicHost.debug.isActive())
							NicHost.debug.println("Skipping endpoint binding for server " + server
									+ ": not yet published");

						worker.addResolver(new RemoteResolver(worker.getRealm(), server));
						NicHost.info.println("Created remote resolver for server " + server);
					}
				}
			}

			if (NicHost.debug.isActive())
				NicHost.debug.println("Available servers for role " + aRole + " are " + svs);

			// The list is copied into an array of exactly its size, so no matching server gives an
			// empty array, not null.
			String[] ret = new String[svs.size()];
			svs.toArray(ret);
			return ret;
		} finally {
			theLock.writeAccomplished();
		}
	}

	/**
	 * Builds a LocalResolver from the requesting engine's server configuration, adds it to the
	 * realm worker, and records the (source, target) pair under the engine's name so that
	 * removeHostedServer knows which local resolvers are still required. It takes no lock itself.
	 */
	public void createLocalResolver(ResolutionEngine resolver, NetworkData sourceType, NetworkData targetType) {
		Properties props = (Properties) serversConfig.get(resolver.getName());
		LocalResolver res = LocalResolver.createResolver(sourceType, targetType, resolver.getName(), props);
		String realm = resolver.getRealm();

		RealmWorker worker = (RealmWorker) resolutionWorkers.get(realm);
		worker.addResolver(res);

		// The per-engine list is created lazily on the first local resolver; the same pair added
		// twice is stored twice.
		List locals = (List) interestedInLocalResolvers.get(resolver.getName());
		if (locals == null) {
			locals = new ArrayList(2);
			interestedInLocalResolvers.put(resolver.getName(), locals);
		}
		locals.add(new DataPair(sourceType, targetType));

		NicHost.info.println("Created local resolver " + res.getName() + " for realm " + realm);
	}

	/**
	 * Adds a named filter for the given data type to the realm's worker; like createLocalResolver
	 * it assumes the worker exists and takes no lock.
	 */
	public void createFilter(ResolutionEngine resolver, NetworkData nd, String filterName, String filterStr) {
		String realm = resolver.getRealm();
		RealmWorker worker = (RealmWorker) resolutionWorkers.get(realm);
		worker.addFilter(filterName, filterStr, nd);
		NicHost.info.println("Created filter " + filterName + " for realm " + realm);
	}

	/**
	 * Only enqueues, so the config manager's notifying thread returns at once and events are
	 * applied in arrival order on the lagger thread.
	 */
	public final void groupChanged(GroupEvent e) {
		confEvLagger.enqueue(e);
	}

	/**
	 * Runs on the lagger thread under the write lock; "/agents" must match exactly, while any
	 * namespace beginning with "/realms" is a realm's server group.
	 */
	private final void groupChangedInternal(GroupEvent e) {
		theLock.requestWrite();

		try {
			if (e.getGroupNamespace().equals("/agents"))
				agentsChanged(e);
			else {
				if (e.getGroupNamespace().startsWith("/realms"))
					serversChanged(e);
				else
					NicHost.error.println("The following event was received in error " + e);
			}
		} finally {
			theLock.writeAccomplished();
		}
	}

	/**
	 * Applies agent group membership changes, deletions first and then additions.
	 */
	private final void agentsChanged(GroupEvent e) {
		Iterator it;
		Set added = e.getAddedMembers(), del = e.getDeletedMembers();

		if (!del.isEmpty()) {
			it = del.iterator();

			while (it.hasNext()) {
				String agent = it.next().toString();

				// Only agents this host runs are shut down; remote agents just lose their
				// configuration, pull entry and endpoints.
				if (hostedAgents != null && hostedAgents.contains(agent))
					removeHostedAgent(agent, true); // shut down agent

				agentsConfig.remove(agent);
				// The removed pull set is the set of hosted servers the agent was pulled for, and
				// it is passed to NicSM so its data source map drops the agent for those servers.
				HashSet pulledFor = (HashSet) agentsToPull.remove(agent);
				// fix the ResolverDataSourceMap info
				NicSM.getInstance().updateResolverDataSourceMap(
						pulledFor, agent, false);

				ProtocolFactory.getInstance().unbindPullEndpoint(agent);
				ProtocolFactory.getInstance().unbindPushEndpoint(agent);
			}
		}

		// A ConfigUnavailableException for one added agent ends processing of the remaining added
		// agents of this event, since the catch sits outside the loop.
		if (!added.isEmpty()) {
			try {
				it = added.iterator();

				while (it.hasNext()) {
					String agent = it.next().toString();
					// A hosted agent is started when redundancy is off, when this host is active,
					// or when it is a hot standby, which runs even on an inactive host.
					if (hostedAgents != null && hostedAgents.contains(agent)) {
						// add hosted agent only if redundancy is off,
						// host is active, or agent is a hot standby
						if (!isRedEnabled || isActive || (standbyAgents != null && standbyAgents.contains(agent)))
							addHostedAgent(agent);
					} else {
						// added a remote agent
						retrieveAgentConfig(agent);

						//update endpoints
						Properties props = (Properties) agentsConfig.get(agent);
						// For a remote agent the config has just been stored and its pull entry
						// recomputed; its endpoints are bound only if it has published a
						// pullEndpoint, and the push endpoint only in addition to that.
						String pend = props.getProperty("pullEndpoint");
						if (pend != null) {
							ProtocolFactory.getInstance().bindPullEndpoint(agent, pend);
							String pushEndPoint = 
								props.getProperty("pushEndpoint");
							if ( pushEndPoint != null) {
								ProtocolFactory.getInstance().bindPushEndpoint(agent, pushEndPoint);
							}
							
							if (NicHost.debug.isActive())
								NicHost.debug.println("Bound endpoint for agent " + agent);
						} else if (NicHost.debug.isActive())
							NicHost.debug.println("Skipping endpoint binding" + " for agent " + agent
									+ ": not yet published");
					}
				}
			} catch (ConfigUnavailableException x) {
				// The exception is logged and the event otherwise dropped.
				NicHost.error.println("Could not retrieve agent configuration" + " due to " + x);
			}
		}
	}

	/**
	 * Applies server membership changes of one realm, then rebuilds the realm's worker if the set
	 * of remote resolvers changed.
	 */
	private final void serversChanged(GroupEvent e) {
		Set added, del;
		Iterator it;
		String base = e.getGroupNamespace();
		// The realm is the last segment of the group namespace, for example "/realms/east" gives
		// "east".
		String realm = base.substring(base.lastIndexOf('/') + 1);
		added = e.getAddedMembers();
		del = e.getDeletedMembers();

		// Role-to-hosted-server map taken before this event's changes; it is used when recording
		// pull entries for added remote servers.
		Map rolestoservers = buildRolesToHostedServers(realm);

		// Set when a remote server was added or deleted, which is what triggers the worker rebuild
		// at the end.
		boolean remreschanged = false;

		if (!del.isEmpty()) {
			it = del.iterator();

			while (it.hasNext()) {
				String server = it.next().toString();
				// The role is read now because the remote branch below drops the server's config,
				// after which getServerRole would return null.
				String role = getServerRole(server);

				// For a remote server every engine of this realm is told it was deleted, all its
				// occurrences leave interestedInResolvers and its config is forgotten.
				if (!isHostedServer(server)) {
					serversToPull.remove(server);
					Iterator it2 = resolutionEngines.values().iterator();

					while (it2.hasNext()) {
						ResolutionEngine engine = (ResolutionEngine) it2.next();
						if (engine.getRealm().equals(realm))
							engine.serverDeleted(getServerRole(server), server);
					}

					while (interestedInResolvers.remove(server))
						;

					serversConfig.remove(server);
					remreschanged = true;
				} else if (!isRedEnabled || isActive) {
					removeHostedServer(server, true); // shut down server
				}

				// Hosted agents are told about the deletion whether the server was hosted or
				// remote.
				serverDeletedAgNotify(server, role);

				// Endpoints and the host's config listener for the server go away in every case.
				ProtocolFactory.getInstance().unbindPullEndpoint(server);
				ProtocolFactory.getInstance().unbindPushEndpoint(server);
				ProtocolFactory.getInstance().unbindQueryEndpoint(server);
				confMan.unregisterConfigListener(server, this);
			}
		}

		if (!added.isEmpty()) {
			it = added.iterator();

			while (it.hasNext()) {
				String server = it.next().toString();

				try {
					// Hosted servers are started with pull information updated and an
					// initial-update pull.
					if (hostedServers.contains(server)) {
						// add hosted server only if
						// redundancy is off, or instance is active
						if (!isRedEnabled || isActive)
							addHostedServer(server, true, true);
					} else {
						// A valid remote server is announced to each engine of the realm; it is
						// appended to interestedInResolvers once per engine, so the list can hold
						// it more than once.
						if (retrieveServerConfig(server, rolestoservers)) {
							List engines = (List) resolutionEnginesPerRealm.get(realm);
							Iterator it2 = (engines != null) ? engines.iterator() : Collections.EMPTY_LIST.iterator();

							while (it2.hasNext()) {
								ResolutionEngine engine = (ResolutionEngine) it2.next();
								engine.serverAdded(getServerRole(server), server);
								interestedInResolvers.add(server);
							}

							remreschanged = true;
						}

						// The listener is registered even when the config is invalid, so a later
						// correction arrives through configChanged.
						confMan.registerConfigListener(server, this, false);
					}

					// No config means the server was not retrieved, as for a hosted server on an
					// inactive host, and nothing more is done for it.
					Properties props = (Properties) serversConfig.get(server);
					if (props == null)
						continue;
					// All three endpoints are bound together once the queryEndpoint is published;
					// push and pull use whatever values the config holds.
					String qend = props.getProperty("queryEndpoint");
					if (qend != null) {
						ProtocolFactory pf = ProtocolFactory.getInstance();
						pf.bindQueryEndpoint(server, qend);
						pf.bindPushEndpoint(server, (
								props.getProperty("pushEndpoint")));
						pf.bindPullEndpoint(server, (
								props.getProperty("pullEndpoint")));
					}

					//if server is good, notify agents
					if ( isGoodServer(props)) {
						// Agents hear about a server only when its config has both a transition
						// list and a role.
						serverAddedAgNotify(server, getServerRole(server));
					}
				} catch (ConfigUnavailableException x) {
					NicHost.error.println("Could not retrieve configuration" + " for server " + server + " due to "
							+ x);
				}
			}
		}

		// An inactive redundant host keeps the config changes above but builds no worker.
		if (isRedEnabled && !isActive)
			return;

		// The error is only logged; processing continues.
		if (resolutionEngines.isEmpty()) {
			NicHost.error.println("System configuration changed to an invalid state: "
					+ " none of the specified hosted servers are up");
		}

		if (NicHost.debug.isActive())
			NicHost.debug.println("Creating new resolution worker for realm " + realm);

		// The new worker gets a RemoteResolver for every interested server of this realm and keeps
		// the old worker's local resolvers; it is installed only when the realm already had a
		// worker, so a realm without hosted engines gets none.
		if (remreschanged) {
			RealmWorker worker = new RealmWorker(realm, hostedServers);

			Iterator it2 = interestedInResolvers.iterator();
			while (it2.hasNext()) {
				String server = it2.next().toString();
				if (NicHost.getRealmName(server).equals(realm))
					worker.addResolver(new RemoteResolver(worker.getRealm(), server));
			}

			RealmWorker oldworker = (RealmWorker) resolutionWorkers.get(realm);
			if (oldworker != null) {
				worker.addLocalResolvers(oldworker.getLocalResolvers());
				resolutionWorkers.put(realm, worker);
			}
		}

		return;
	}
	
	/**
	 * Tells each running hosted agent that a server with this role became available.
	 */
	private final void serverAddedAgNotify(String aServer, String aRole) {
		Iterator it = activeHostedAgents.values().iterator();

		while (it.hasNext()) {
			HostedAgent ag = (HostedAgent) it.next();
			ag.serverAdded(aRole, aServer);
		}
	}
	
	/**
	 * Tells each running hosted agent that a server with this role went away.
	 */
	private final void serverDeletedAgNotify(String aServer, String aRole) {
		Iterator it = activeHostedAgents.values().iterator();

		while (it.hasNext()) {
			HostedAgent ag = (HostedAgent) it.next();
			ag.serverDeleted(aRole, aServer);
		}
	}

	/**
	 * Public entry for shutting down one hosted agent; it takes the write lock that the private
	 * removal method expects to be held.
	 */
	public void requestAgentShutdown(String aAgent) {
		theLock.requestWrite();
		try {
			removeHostedAgent(aAgent, true);
		} finally {
			theLock.writeAccomplished();
		}
	}

	/**
	 * Failures are already logged by addHostedAgentExt and are swallowed here, so callers looping
	 * over agents carry on with the next one.
	 */
	private final void addHostedAgent(String aAgent) {
		try {
			addHostedAgentExt(aAgent);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Starts a hosted agent: reads its config, instantiates the class named by "classname", links
	 * its source agent, initializes it, binds its local endpoints, publishes endpoints, records
	 * its config and pull entry, starts its thread and registers it with NicSM. On any Throwable
	 * it unbinds what it bound, shuts the agent down, removes it from activeHostedAgents and
	 * throws a NicException.
	 */
	private final void addHostedAgentExt(String aAgent) throws NicException {
		// An agent that is already running is left as is, so repeated adds are harmless.
		HostedAgent agent = (HostedAgent) activeHostedAgents.get(aAgent);

		if (agent != null) {
			return;
		}

		if (NicHost.debug.isActive())
			NicHost.debug.println("Adding agent " + aAgent + " to host");

		try {
			// The host registers as listener before the agent is built, so a later fix to a broken
			// agent config still reaches agentConfigChanged.
			Properties props = confMan.getConfig(aAgent);

			confMan.registerConfigListener(aAgent, this, false);
			String classname = props.getProperty("classname");
			if (classname == null) {
				String message = "Could not add agent " + aAgent + " to host due"
						+ " to missing configuration property classname";
				NicHost.error.println(message);
				throw new NicException(message);
			}
			// Reflection requires the class to have an accessible no-argument constructor.
			agent = (HostedAgent) Class.forName(classname).newInstance();
			String sourceAgName = props.getProperty("sourceAgent");
			// If the source agent is hosted but not yet running it is started first through the
			// swallowing addHostedAgent; if that fails, the agent starts without a source.
			if (sourceAgName != null) {
				HostedAgent sourceAgent = (HostedAgent) this.activeHostedAgents.get(sourceAgName);
				if (sourceAgent == null) {
					if (hostedAgents != null && hostedAgents.contains(sourceAgName)) {
						addHostedAgent(sourceAgName); // recursive!
						sourceAgent = (HostedAgent) this.activeHostedAgents.get(sourceAgName);
					}
				}
				if (sourceAgent != null) {
					agent.setSourceAgent(sourceAgent);
				}
			}
			// Initialization receives this host, the agent name, its config and the config
			// manager.
			agent
				.initialize(
					this,
					aAgent,
					props,
					confMan);
			
			// Any remote pull binding under this name is replaced by the local handler.
			ProtocolFactory.getInstance().unbindPullEndpoint(aAgent);
			ProtocolFactory.getInstance().bindLocalPullEndpoint(aAgent,agent);
			activeHostedAgents.put(aAgent, agent);

			// When publishing, the assigned pull endpoint is stored both in the cached props and
			// in the agent's dynamic properties; a push endpoint is assigned only for agents that
			// are PushHandlers.
			if (publishEndPoints) {
				String endpoint = 
					ProtocolFactory.getInstance().assignPullHandler(agent);
				props.setProperty("pullEndpoint", endpoint);
				Properties dyn = new Properties();
				dyn.setProperty("pullEndpoint", endpoint);
				if ( agent instanceof PushHandler) {
					PushHandler ph = (PushHandler) agent;
					ProtocolFactory.getInstance().unbindPushEndpoint(aAgent);
					ProtocolFactory.getInstance().bindLocalPushEndpoint(aAgent,ph);
					String pushEndPoint = 
						ProtocolFactory.getInstance().assignEventHandler(ph);
					dyn .setProperty(
							"pushEndpoint",pushEndPoint);
				}
				confMan.setDynamicProps(aAgent, dyn);
			}

			// The config is recorded before addAgentToPull so the pull entry reflects it.
			agentsConfig.put(aAgent, props);
			addAgentToPull(aAgent, props);

			// Each agent runs on its own thread named after it.
			new Thread(agent,
					"HostedAgent-" + aAgent).start();
			// The agent listens to its own config namespace in addition to the host's listener.
			confMan.registerConfigListener(aAgent, agent, false);
			// Any running agent whose sourceAgent names this agent now gets this new instance as
			// its source.
			updateChainedAgents(aAgent,agent);
			
			NicSM.getInstance().addNicAgent(agent);
			NicHost.info.println("Added agent " + aAgent + " to host");
		} catch (final Throwable x) {
			// Cleanup mirrors the bindings made above; the agent is shut down only if it was
			// instantiated.
			if (agent != null) {
				ProtocolFactory.getInstance().unbindPullEndpoint(aAgent);
				ProtocolFactory.getInstance().detachPullHandler(agent);
				if (agent instanceof  PushHandler) {
					ProtocolFactory.getInstance().unbindPushEndpoint(aAgent);
					ProtocolFactory.getInstance().detachEventHandler((PushHandler) agent);
				}
			}
			if (agent != null)
				agent.shutdown(true);
			activeHostedAgents.remove(aAgent);
			String msg = "Could not add agent " + aAgent + " to host due to " + x;
			NicHost.error.println(msg);
			throw new NicException(msg);
		}
	}

	/**
	 * Returns the hosted agents other than curAgent whose config names curAgent as sourceAgent,
	 * for example B and C both configured with sourceAgent A give [B, C] for A. Agents without
	 * cached config are skipped.
	 */
	private final List getChainedAgents(String curAgent) {
		List chainedAgents = new ArrayList();
		Properties agentProps;
		if (hostedAgents != null) {
			Iterator it = hostedAgents.iterator();
			while (it.hasNext()) {
				String agent = it.next().toString();
				if (agent.equals(curAgent))
					continue;
				agentProps = (Properties) agentsConfig.get(agent);
				if (agentProps != null) {
					String source = agentProps.getProperty("sourceAgent");
					if (curAgent.equals(source)) { //agent has current agent as source
						chainedAgents.add(agent);
					}
				}
			}
		}
		return chainedAgents;
	}

	
	/**
	 * Pushes the given instance into every running chained agent; removeHostedAgent passes null,
	 * so chained agents lose their source.
	 */
	private final void updateChainedAgents(String aAgent, HostedAgent agent) {
		HostedAgent ag;
		List chained = getChainedAgents(aAgent);
		Iterator it = chained.iterator();
		while (it.hasNext()) {
			ag = (HostedAgent) activeHostedAgents.get(it.next().toString());
			if ( ag != null) 
				ag.setSourceAgent(agent);//update chained agents to agent
		}
	}
	
	/**
	 * This overload never rebuilds pull information; failures are swallowed.
	 */
	private final void addHostedServer(String aServer, boolean aReqInitUpdates) {
		try {
			addHostedServerExt(aServer, aReqInitUpdates, false);
		} catch (NicException ignored) {
		}
	}

	/**
	 * Same as above but lets the caller ask for the pull information update.
	 */
	private final void addHostedServer(String aServer, boolean aReqInitUpdates, boolean updatePullInfo) {
		try {
			addHostedServerExt(aServer, aReqInitUpdates, updatePullInfo);
		} catch (NicException ignored) {
		}
	}

	/**
	 * Starts a hosted server: records its realm, retrieves and validates its config, replaces the
	 * realm's worker, creates and initializes its engine, publishes host endpoints, binds local
	 * handlers, tells the other engines of the realm the server is up, and optionally updates pull
	 * information and pulls for initial updates. Invalid config, a bad transition graph or
	 * unavailable config become a NicException.
	 */
	private final void addHostedServerExt(String aServer, boolean aReqInitUpdates, boolean updatePullInfo)
			throws NicException {
		if (NicHost.debug.isActive())
			NicHost.debug.println("Adding server " + aServer + " to host");

		try {
			// The realm is added first so the worker and engine steps below have a realm to work
			// in.
			String realm = NicHost.getRealmName(aServer);
			interestedRealms.add(realm);

			// The role map comes from current hosted servers and is used to register the pull
			// entry of this server's own sources.
			if (!retrieveServerConfig(aServer, buildRolesToHostedServers(realm))) {
				String msg = "Could not add server " + aServer
						+ " to host due to invalid server configuration";
				if (NicHost.debug.isActive()) {
					NicHost.debug.println(msg);
				}
				throw new NicException(msg);
			}

			// The first server of a realm gets a fresh worker.
			if (!resolutionWorkers.containsKey(realm)) {
				if (NicHost.debug.isActive()) {
					NicHost.debug.println("Creating resolution worker for realm " + realm);
				}

				resolutionWorkers.put(realm, new RealmWorker(realm, hostedServers));
			} else {
				// A new worker replaces the old one so it uses the current hostedServers list,
				// with the old local and remote resolvers carried over.
				RealmWorker oldworker = (RealmWorker) resolutionWorkers.get(realm);
				RealmWorker worker = new RealmWorker(realm, hostedServers);
				worker.addLocalResolvers(oldworker.getLocalResolvers());
				worker.addRemoteResolvers(oldworker);
				resolutionWorkers.put(realm, worker);
			}

			// An invalid transition list makes init throw IllegalArgumentException, which is
			// turned into NicException.
			try {
				createResolutionEngine(aServer, realm);
			} catch (IllegalArgumentException x) {
				String msg = "Could not add server " + aServer
						+ " to host due to " + x;
				NicHost.error.println(msg);
				throw new NicException(msg);
			}

			// Every hosted server publishes this host's endpoints as its own.
			if (publishEndPoints) {
				confMan.setDynamicProps(aServer, hostEndpoints);
			}

			// Remote bindings under this name are removed first; queries then come to this host
			// and pushes and pulls to the EventManager.
			ProtocolFactory.getInstance().unbindQueryEndpoint(aServer);
			ProtocolFactory.getInstance().unbindPushEndpoint(aServer);
			ProtocolFactory.getInstance().unbindPullEndpoint(aServer);
			ProtocolFactory.getInstance().bindLocalQueryEndpoint(aServer, this);
			ProtocolFactory.getInstance().bindLocalPullEndpoint(aServer, EventManager.getInstance());
			ProtocolFactory.getInstance().bindLocalPushEndpoint(aServer, EventManager.getInstance());
			confMan.registerConfigListener(aServer, this, false);

			// The list exists because createResolutionEngine has just added this server's engine
			// to it.
			Iterator it = ((List) resolutionEnginesPerRealm.get(realm)).iterator();

			// The loop runs the first branch for each engine and the else branch once after the
			// last one, which finishes the work and returns.
			while (true) {
				if (it.hasNext()) {
					ResolutionEngine res = (ResolutionEngine) it.next();
					if (!res.getName().equals(aServer))
						res.serverStatusChanged(aServer, true);
				} else { //End of while loop
					// Each server of the realm has its pull set merged with a single mapping from
					// this server's role to this server; for example, a source whose pushtoRole
					// lists that role now also gets this server in its set, and existing targets
					// stay.
					if (updatePullInfo) {//update pull info incase server was up and now is hosted server
						String role = getServerRole(aServer);
						Map roleToServer = Collections.singletonMap(role, aServer);
						it = serversConfig.keySet().iterator();
						while (it.hasNext()) {
							String curServer = (String) it.next();
							if (realm.equals(NicHost.getRealmName(curServer)))
								addServerToPull(curServer, roleToServer, false);
						}
						
						it = agentsConfig.keySet().iterator();
						while (it.hasNext()) {
							String curAgent = (String) it.next();
							// Agent configs are read fresh from the config manager here, so an
							// unavailable agent config ends the method through the
							// ConfigUnavailableException handler.
							addAgentToPull(curAgent, realm, confMan.getConfig(curAgent));
						}
					}

					// Only this server pulls for initial updates.
					if (aReqInitUpdates)
						EventManager.getInstance().pullForInitialUpdates(aServer);
						
					NicHost.info.println("Added server " + aServer + " to host");
					return;
				}
			}
		} catch (ConfigUnavailableException x) {
			String msg = "Could not add server " + aServer + " to host due to " + x;
			NicHost.error.println(msg);
			throw new NicException(msg);
		}
	}

	/*
	 * Process a change in an agent's config
	 */
	private final void agentConfigChanged(ConfigEvent ev) {
		// Handles an agent config change in two phases: first the agent's lifecycle and endpoints,
		// then recomputing which hosted servers it must be pulled for by comparing old and new
		// push targets.
		Properties props = ev.getConfig();
		String agent = ev.getConfigNamespace();

		if (NicHost.debug.isActive())
			NicHost.debug.println("Agent " + agent + " configuration changed. "
							+ "Added Props =" + ev.getAddedProps()
							+ " Deleted Props = " + ev.getDeletedProps()
							+ " Modified Props = " + ev.getModifiedProps()
							+ '.');

		// For a hosted agent, classname removal shuts it down, a classname change restarts it, and
		// a sourceAgent change relinks it; other changes are left to the agent's own listener.
		if (hostedAgents != null && hostedAgents.contains(ev.getConfigNamespace())) {
			HostedAgent ag = (HostedAgent) activeHostedAgents.get(agent);

			// An agent not yet running is started when allowed, and addHostedAgentExt rebuilds its
			// pull entry, so the diff below is skipped.
			if (ag == null) { // not previously created
				// add agent only if redundancy is
				// off, or instance is active
				if (!isRedEnabled || isActive)
					addHostedAgent(agent);
				return;
			}

			if (ev.getDeletedProps().contains("classname")) // shut
				// down
				// agent
				removeHostedAgent(agent, true);
			else if (ev.getModifiedProps().contains("classname")) { // restart
				// agent
				removeHostedAgent(agent, true);
				addHostedAgent(agent);
			}else if ( Util.hasPropertyChanged(ev, "sourceAgent")) {
				HostedAgent sourceAgent;
				String sourceAgName = props.getProperty("sourceAgent");
				sourceAgent = sourceAgName==null?null:(HostedAgent) this.activeHostedAgents.get(sourceAgName);
				ag.setSourceAgent(sourceAgent);
			}
		} else {
			// A remote agent that published or changed its pullEndpoint is rebound; its push
			// endpoint is rebound only when present.
			if (ev.getAddedProps().contains("pullEndpoint") ||
				ev.getModifiedProps().contains("pullEndpoint")) { // remote
				// agent endpoint published
				ProtocolFactory.getInstance().unbindPullEndpoint(agent);
				ProtocolFactory.getInstance().bindPullEndpoint(agent, 
					props.getProperty("pullEndpoint"));
				
				String pushEndPoint = 
					props.getProperty("pushEndpoint");
				if ( pushEndPoint != null) {
					ProtocolFactory.getInstance().unbindPushEndpoint(agent);
					ProtocolFactory.getInstance().bindPushEndpoint(
							agent,pushEndPoint);
				}
			} else {
				// Removal of the pullEndpoint unbinds both of its endpoints.
				if ( ev.getDeletedProps().contains("pullEndpoint")) {// stop
					// remote agent
					ProtocolFactory.getInstance().unbindPullEndpoint(agent);
					ProtocolFactory.getInstance().unbindPushEndpoint(agent);
				}
			}
		}

		Set interestedservers;
		Iterator it;
		String realm, server, role;
		List pushto, oldpushto, roles, oldroles, added, deleted;
		Properties svprops;
		// The previous config is kept to compute the old push targets before it is overwritten.
		Properties oldprops = (Properties) agentsConfig.get(agent);
		agentsConfig.put(agent, props);

		// Push targets start from the explicit pushtoServer names; missing lists become empty
		// lists.
		pushto = AgentUtil.getServersToPush(props);
		if (pushto == null)
			pushto = new ArrayList();

		oldpushto = AgentUtil.getServersToPush(oldprops);
		if (oldpushto == null)
			oldpushto = new ArrayList();

		// For each realm, every hosted server with a valid config whose role is in the agent's
		// role list for that realm is added to the new or old target list.
		it = interestedRealms.iterator();
		while (it.hasNext()) {
			realm = it.next().toString();
			roles = AgentUtil.getRolesToPush(realm, props);
			oldroles = AgentUtil.getRolesToPush(realm, oldprops);

			Iterator it2 = hostedServers.iterator();
			while (it2.hasNext()) {
				server = it2.next().toString();
				if (!realm.equals(NicHost.getRealmName(server)))
					continue;
				svprops = (Properties) serversConfig.get(server);
				if (!isGoodServer(svprops))
					continue;

				role = svprops.getProperty("role");

				if (roles != null && roles.contains(role))
					pushto.add(server);

				if (oldroles != null && oldroles.contains(role))
					oldpushto.add(server);
			}	
		}

		// Example: old targets [S1, S2] and new [S2, S3] give added [S3] and deleted [S1].
		added = new ArrayList(pushto);
		added.removeAll(oldpushto);
		deleted = new ArrayList(oldpushto);
		deleted.removeAll(pushto);

		// Only hosted servers matter for pulling; once an agent's set becomes empty, its entry is
		// dropped and NicSM is told for that server.
		it = deleted.iterator();
		while (it.hasNext()) {
			server = it.next().toString();
			if (!hostedServers.contains(server))
				continue;

			interestedservers = (Set) agentsToPull.get(agent);
			interestedservers.remove(server);
			if (interestedservers.isEmpty()) {
				agentsToPull.remove(agent);
				NicSM.getInstance().updateResolverDataSourceMap(server, agent, false);
			}
		}

		// Each added hosted server triggers a full rebuild of the agent's pull entry across
		// realms.
		it = added.iterator();

		while (it.hasNext()) {
			server = it.next().toString();
			if (!hostedServers.contains(server))
				continue;

			addAgentToPull(agent, props);
		}

		if (NicHost.debug.isActive())
			NicHost.debug.println("Finished agent configuration change " + "handling");
	}

	/**
	 * Maps each role to the hosted server of the realm that has that role and a valid config, for
	 * example {primary=A, backup=B}; if two hosted servers share a role, the later one in
	 * hostedServers wins.
	 */
	private final Map buildRolesToHostedServers(String aRealm) {
		Iterator it;
		Properties props;
		HashMap rolestoservers = new HashMap(11);
		it = hostedServers.iterator();
		while (it.hasNext()) {
			String server = it.next().toString();
			if (!NicHost.getRealmName(server).equals(aRealm))
				continue;
			// Servers not yet retrieved or invalid are left out, so roles they would serve have no
			// entry.
			props = (Properties) serversConfig.get(server);
			if ( props == null || !isGoodServer(props)) continue;
			rolestoservers.put(props.getProperty("role"), server);
		}
		return rolestoservers;
	}

	/**
	 * Only enqueues, like groupChanged, so config events are applied in order on the lagger
	 * thread.
	 */
	public final void configChanged(ConfigEvent e) {
		confEvLagger.enqueue(e);
	}

	/**
	 * Dispatches a config change by namespace under the write lock and, after a realm graph
	 * change, asks all sources for initial updates.
	 */
	private final void configChangedInternal(ConfigEvent e) {
		boolean requesinitupdates = false;

		theLock.requestWrite();

		try {
			if (e.getConfigNamespace().startsWith("/hosts"))
				// host configuration changed
				hostConfigChanged(e);
			else if (e.getConfigNamespace().startsWith("/agents"))
				// agent configuration changed
				agentConfigChanged(e);
			else if (e.getConfigNamespace().startsWith("/realms")) {
				// The part after "/realms/" tells realm config from server config: "/realms/east"
				// gives "east" with no further '/', a realm; "/realms/east/s1" gives "east/s1"
				// with '/' at index 4, a server.
				String unprefixed = e.getConfigNamespace().substring(("/realms").length() + 1);
				if (unprefixed.indexOf('/') <= 0) {
					// realm resolution graph changed
					if (isRedEnabled && !isActive) {
						if (NicHost.debug.isActive())
							NicHost.debug.println("Ignoring realm configuration" + " event since host is inactive");
						return;
					}

					// An empty config means the realm was removed: its worker is dropped, its
					// local resolvers leave the EventManager and the host stops following the
					// realm's group.
					if (e.getConfig().isEmpty()) { // realm removed
						interestedRealms.remove(unprefixed);

						RealmWorker worker = (RealmWorker) resolutionWorkers.remove(unprefixed);
						List tounregister = worker.getLocalResolvers();
						Iterator it = tounregister.iterator();
						while (it.hasNext()) {
							LocalResolver lres = (LocalResolver) it.next();
							EventManager.getInstance().unregister(lres, lres, true);
						}

						confMan.unregisterGroupListener(e.getConfigNamespace(), this);
					} else {
						NicHost.info.println("Resolution graph changed for realm " + unprefixed
								+ "; recreating resolution engines");

						// stop all hosted servers
						ArrayList servers = new ArrayList(3);
						// A graph change restarts every hosted server of the realm so each engine
						// is rebuilt from the new transitions; running engines give the names to
						// restart.
						List engines = (List) resolutionEnginesPerRealm.get(unprefixed);
						Iterator it;

						if (engines != null) {
							it = engines.iterator();
							while (it.hasNext()) {
								ResolutionEngine res = (ResolutionEngine) it.next();
								servers.add(res.getName());
							}

							it = servers.iterator();
							while (it.hasNext())
								removeHostedServer(it.next().toString(), true);
						} else { // case when all servers r down
							// With no engine running, the realm's hosted servers are taken from
							// hostedServers instead.
							it = hostedServers.iterator();
							while (it.hasNext()) {
								String server = it.next().toString();
								if (unprefixed.equals(getRealmName(server)))
									servers.add(server);
							}
						}

						// Servers are re-added with pull info updated but without individual
						// initial-update pulls, since one pull for everything follows.
						it = servers.iterator();
						while (it.hasNext())
							addHostedServer(it.next().toString(), false, true);

						if (resolutionEngines.isEmpty()) {
							NicHost.error.println("Configuration changed to an invalid state: "
									+ " all hosted servers are down due to an invalid graph");
						}

						// If no engine came back up, the realm keeps no worker.
						if (resolutionEnginesPerRealm.get(unprefixed) == null)
							resolutionWorkers.remove(unprefixed);

						requesinitupdates = true;
					}
				} else
					// server configuration changed
					serverConfigChanged(e);
			} else
				NicHost.error.println("The following event was received in " + "error " + e);

			// Runs after every branch that did not return, but only the realm graph branch sets
			// the flag.
			if (requesinitupdates)
				EventManager.getInstance().pullForInitialUpdates();
		} finally {
			theLock.writeAccomplished();
		}
	}

	/*
	 * Creates a resolution engine for a server, using the specified
	 * configuration options
	 */
	private final void createResolutionEngine(String aServer, String aRealm) {
		// Builds the engine for a hosted server, registers it by server and by realm, and
		// initializes it from the "transition" values; if init rejects the graph, both
		// registrations are undone and the exception is rethrown. Callers run it only after
		// retrieveServerConfig accepted the config, so role and transition are present.
		Properties props = (Properties) serversConfig.get(aServer);

		if (NicHost.debug.isActive())
			NicHost.debug.println("Creating resolution engine for server " + aServer);

		// The engine is created with the realm, the server's role and the server name.
		ResolutionEngine engine = new ResolutionEngine(aRealm, props.getProperty("role"), aServer);
		resolutionEngines.put(aServer, engine);

		List engines = (List) resolutionEnginesPerRealm.get(aRealm);
		if (engines == null) {
			engines = new ArrayList(2);
			resolutionEnginesPerRealm.put(aRealm, engines);
		}

		engines.add(engine);

		NicHost.info.println("Initializing resolution engine for server " + aServer);
		List graph = Util.readMultivaluedProperty("transition", props);
		String[] temp = new String[graph.size()];
		graph.toArray(temp);

		try {
			engine.init(temp);
		} catch (IllegalArgumentException x) {
			// Undoing both registrations keeps resolve from seeing an engine that failed init.
			resolutionEngines.remove(aServer);
			engines.remove(engine);
			throw x;
		}

		// Only engines that initialized are reported to NicSM.
		NicSM.getInstance().addNicResolver(aServer, engine);
		NicHost.info.println("Initialized resolution engine for server " + aServer);
	}

	/**
	 * Delegates to AgentUtil so servers and agents share one naming rule.
	 */
	public static String getRealmName(String aServerName) {
		return AgentUtil.getRealmName(aServerName);
	}

	/**
	 * A server config is valid only if a "transition" value can be read and "role" is a non-empty
	 * string; for example role "" fails even with transitions present.
	 */
	private static final boolean isGoodServer(Properties aConfig) {
		boolean good = true;
		boolean prior = good;
		boolean hasTransition = false;

		if (Util.readMultivaluedProperty("transition", aConfig) != null)
			hasTransition = true;

		good = prior & hasTransition;

		String role = aConfig.getProperty("role");
		boolean priorRole = good;
		boolean hasRole = false;

		if (role != null && role.length() > 0)
			hasRole = true;

		good = priorRole & hasRole;

		return good;
	}

	/**
	 * Checks only for transitions; the constructor uses it to tell a missing realm graph from
	 * other bad server config.
	 */
	private static final boolean isGoodRealm(Properties aConfig) {
		boolean goodRealm = false;
		if (Util.readMultivaluedProperty("transition", aConfig) != null)
			goodRealm = true;
		return goodRealm;
	}

	/**
	 * Returns null for a server whose config was never retrieved; it takes no lock.
	 */
	public String getServerRole(String aServerName) {
		Properties props = (Properties) serversConfig.get(aServerName);

		if (props == null)
			return null;

		return props.getProperty("role");
	}

	/**
	 * Returns the server's "pushtoServer" values under the read lock.
	 */
	public List getServersToPush(String aServerName) {
		try {
			theLock.requestRead();
			Properties props = (Properties) serversConfig.get(aServerName);
			return Util.readMultivaluedProperty("pushtoServer", props);
		} finally {
			theLock.readAccomplished();
		}
	}

	/**
	 * Returns the server's "pushtoRole" values under the read lock.
	 */
	public List getRolesToPush(String aServerName) {
		try {
			theLock.requestRead();
			Properties props = (Properties) serversConfig.get(aServerName);
			return Util.readMultivaluedProperty("pushtoRole", props);
		} finally {
			theLock.readAccomplished();
		}
	}

	/**
	 * Applies a change to this host's own config: an inactive redundant host only records the new
	 * agent, server and standby lists, while an active one diffs them, removing and adding agents
	 * and servers and rebuilding pull information.
	 */
	private final void hostConfigChanged(ConfigEvent ev) {
		Properties props = ev.getConfig();

		if (NicHost.debug.isActive())
			NicHost.debug.println("Host configuration changed: "
							+ "Added Props =" + ev.getAddedProps()
							+ " Deleted Props = " + ev.getDeletedProps()
							+ " Modified Props = " + ev.getModifiedProps()
							+ '.');

		// Each list is null when its property is missing.
		List agents = Util.readDelimitedProperty("agent", props);
		List servers = Util.readDelimitedProperty("server", props);
		List sbagents = Util.readDelimitedProperty("hotStandbyAgent", props);

		// A missing server list is treated as empty, so all hosted servers are removed below.
		if (servers == null) {
			NicHost.error.println("Host configuration changed to an invalid"
							+ " state: no hosted servers specified");
			servers = new ArrayList();
		}

		// The new lists will be acted on when this host is elected active.
		if (isRedEnabled && !isActive) {
			if (NicHost.debug.isActive())
				NicHost.debug.println("Partially handling configuration event"
								+ " since host is inactive");
			// update agents and servers
			hostedAgents = agents;
			hostedServers = servers;
			standbyAgents = sbagents;
			return;
		}

		List added, deleted;
		Iterator it;

		// With the agents property gone, hostedAgents is nulled first and the old list is
		// iterated; while it is null, getChainedAgents finds no chained agents.
		if (agents == null && hostedAgents != null) {
			it = hostedAgents.iterator();
			hostedAgents = null;

			while (it.hasNext()) 
				removeHostedAgent(it.next().toString(), true);		
		}

		if (agents != null) {
			// With no previous agent list, every configured agent is an addition.
			if (hostedAgents == null) {
				hostedAgents = agents;
				added = agents;
				deleted = null;
			} else {
				// Example: old [A, B] and new [B, C] give added [C] and deleted [A].
				added = new ArrayList(agents);
				added.removeAll(hostedAgents); //agents added
				deleted = new ArrayList(hostedAgents);
				deleted.removeAll(agents); //agents deleted
			}

			// The new lists are stored before agents are removed or added, so addHostedAgent
			// checks sources and standby against current config.
			hostedAgents = agents;
			standbyAgents = sbagents;

			if (deleted != null) {
				it = deleted.iterator();
				while (it.hasNext()) {
					removeHostedAgent(it.next().toString(), true);
				}
			}

			it = added.iterator();
			while (it.hasNext())
				addHostedAgent(it.next().toString());
		}

		// servers added to or removed from host
		added = new ArrayList(servers);
		// The same diff is done for servers.
		added.removeAll(hostedServers);
		deleted = new ArrayList(hostedServers);
		deleted.removeAll(servers);

		// hostedServers is replaced before servers are removed, so rebuilt workers and pull
		// entries no longer count deleted servers.
		hostedServers = servers;

		it = deleted.iterator();
		while (it.hasNext())
			removeHostedServer(it.next().toString(), true);

		// Pull information is rebuilt for everything except the servers about to be added;
		// addHostedServerExt merges theirs as each one starts.
		updatePullInfo(added);

		it = added.iterator();
		while (it.hasNext())
			addHostedServer(it.next().toString(), true, true);

		// The error is only logged; the host keeps running.
		if (resolutionEngines.isEmpty()) {
			NicHost.error.println("Host configuration changed to an invalid "
							+ "state:  none of the specified hosted servers "
							+ "are up.");
		}

		if (NicHost.debug.isActive())
			NicHost.debug.println("Finished host configuration change handling");
	}

	/**
	 * Rebuilds both pull maps from scratch for every interested realm, skipping the given servers.
	 */
	private final void updatePullInfo(Collection aExcludeServers) {
		// Both maps are emptied first, so an entry survives only if its source still pushes to a
		// hosted server.
		serversToPull.clear();
		agentsToPull.clear();

		Iterator it = interestedRealms.iterator();
		while (it.hasNext()) {
			String realm = it.next().toString();
			// Roles are mapped to hosted servers realm by realm, since role names are matched only
			// within a realm.
			Map rolestohostedservers = buildRolesToHostedServers(realm);

			//pull from all local servers
			HashSet servers = new HashSet(serversConfig.keySet());
			// Known server configs minus the excluded ones, restricted to this realm below.
			servers.removeAll(aExcludeServers);
			Iterator it2 = servers.iterator();
			while (it2.hasNext()) {
				String server = it2.next().toString();
				if (!realm.equals(NicHost.getRealmName(server))) continue;
				// Replacing the entry is enough for servers because each belongs to only one
				// realm.
				addServerToPull(server, rolestohostedservers, true);
			}

			//pull from all local agents
			it2 = agentsConfig.keySet().iterator();
			// Agents are evaluated for every realm, and the three-argument addAgentToPull merges
			// their sets across realms.
			while ( it2.hasNext()) {
				String agent = it2.next().toString();
				Properties config = (Properties) agentsConfig.get(agent);
				addAgentToPull(agent, realm, config);
			}
		}

	}

	/**
	 * Brings the host into service in one write-locked pass: assigns and publishes host endpoints,
	 * retrieves config of remote servers and all agents and binds their published endpoints,
	 * starts hosted servers and agents as redundancy allows, registers for config changes, and
	 * requests initial updates when this host may run entities.
	 */
	public void init() {
		Iterator it;
		Set servers, agents;

		//bind query and push and pull endpoint
		if (NicHost.debug.isActive())
			NicHost.debug.println("Creating host endpoints");

		theLock.requestWrite();
		try {
		// Endpoints are assigned only when publishing is enabled; otherwise hostEndpoints stays
		// empty.
		if ( publishEndPoints) {
			// Query, push and pull handlers are assigned here and kept in hostEndpoints for the
			// hosted servers to publish.
			String qend = ProtocolFactory.getInstance().assignQueryHandler(
					this);
			String evend = ProtocolFactory.getInstance().assignEventHandler(
					EventManager.getInstance());
			String pend = ProtocolFactory.getInstance().assignPullHandler(
					EventManager.getInstance());
			String aend = ProtocolFactory.getInstance().assignAdmin(this);
			hostEndpoints.setProperty("queryEndpoint", qend);
			hostEndpoints.setProperty("pushEndpoint", evend);
			hostEndpoints.setProperty("pullEndpoint", pend);
			String accessEnd = ProtocolFactory.getInstance().assignAccess(this);
			// The admin and access endpoints and the static config DN read from bootstrap
			// properties are published as this host's dynamic properties.
			Properties hostProps = new Properties();
			hostProps.setProperty("adminEndpoint", aend);
			hostProps.setProperty("accessEndpoint", accessEnd);
			Properties bootstrap = this.confMan.getBootstrapProps();
			hostProps.setProperty("staticDN", 
					bootstrap.getProperty("Config.net.jalnero.smgt.lib.config.staticConfigDN"));
			// Both endpoints are also written to files, which are marked to be deleted when the
			// JVM exits.
			writeEndPointoFile(aend, "var/run/adm.ior");
			writeEndPointoFile(accessEnd, "var/run/nic.ior");

			// A failure to publish is logged and init continues.
			try {
				confMan.setDynamicProps("/hosts/" + this.hostName, hostProps);
			} catch (Exception e) {
				NicHost.error.println("Could not update host's dynamic properties due to " + e);
			}

			NicHost.info.println("Created host endpoints");
		}

		// retrieve the configuration for interested realms
		HashSet badrealms = new HashSet(5);

		// Realms whose membership cannot be read are recorded as bad, and their hosted servers are
		// not started below.
		it = interestedRealms.iterator();
		while (it.hasNext()) {
			String realm = it.next().toString();
			// The role map is built from hosted server configs read by the constructor.
			Map rolestoservers = buildRolesToHostedServers(realm);
			try {
				// retrieve all valid servers
				servers = confMan.getGroupMembership("/realms/" + realm);
				// Servers already retrieved, at least the valid hosted ones, are not retrieved
				// again.
				servers.removeAll(serversConfig.keySet()); //except already retrieved

				//retrieve the configuration
				Iterator it2 = servers.iterator();
				while (it2.hasNext()) {
					String server = it2.next().toString();
					// Invalid servers are kept in serversConfig but get no endpoint binding.
					if (!retrieveServerConfig(server, rolestoservers))
						continue;

					// bind the server's published endpoints
					Properties props = (Properties) serversConfig.get(server);
					// Servers without a published queryEndpoint are bound later, when the property
					// shows up in a config event.
					String qend = props.getProperty("queryEndpoint");
					if (qend == null) {
						if (NicHost.debug.isActive())
							NicHost.debug.println("Skipping endpoint binding" + " for server " + server
											+ ": not yet published");
						continue;
					}

					// The push and pull endpoints are bound with whatever values are present.
					ProtocolFactory.getInstance().bindQueryEndpoint(server, qend);
					ProtocolFactory.getInstance().bindPushEndpoint(server, (
							props.getProperty("pushEndpoint")));
					ProtocolFactory.getInstance().bindPullEndpoint(server, (
							props.getProperty("pullEndpoint")));

					if (NicHost.debug.isActive())
						NicHost.debug.println("Bound endpoints for server " + server);
				}
			} catch (ConfigUnavailableException x) {
				NicHost.error.println(
					"Could not retrieve configuration for servers of realm "
						+ realm
						+ " due to "
						+ x);
				// The realm is remembered so its hosted servers are skipped below.
				badrealms.add(realm);
				// do not have config for servers of this realm
			}
		}

		if (NicHost.debug.isActive())
			NicHost.debug.println("Read all realms' valid servers configuration");

		// read all agents 
		try {
			// retrieve all agents
			agents = confMan.getGroupMembership("/agents");

			//retrieve the configuration
			Iterator it2 = agents.iterator();
			// All agents' configs are retrieved, hosted or not, so pull entries exist for all of
			// them.
			while (it2.hasNext()) {
				String agent = it2.next().toString();

				// retrieve configuration for all agents
				retrieveAgentConfig(agent);

				// Hosted agents get local bindings when they start, so their published endpoints
				// are not bound here.
				if (hostedAgents != null && hostedAgents.contains(agent)) // skip hosted agents
					continue;

				// bind the agent's published endpoints
				Properties props = (Properties) agentsConfig.get(agent);
				// A remote agent's push endpoint is bound only with its pull endpoint.
				String pend = props.getProperty("pullEndpoint");
				if (pend == null) {
					if (NicHost.debug.isActive())
						NicHost.debug.println("Skipping endpoint binding" + " for agent " + agent
								+ ": not yet published");
					continue;
				}

				ProtocolFactory.getInstance().bindPullEndpoint(agent, pend);
				String pushEnd = props.getProperty("pushEndpoint");
				if ( pushEnd != null) 
					ProtocolFactory.getInstance().bindPushEndpoint(agent, pushEnd);
				
				if (NicHost.debug.isActive())
					NicHost.debug.println("Bound endpoint for agent " + agent);
			}
		} catch (ConfigUnavailableException x) {
			NicHost.error.println("Could not retrieve configuration for agents due to " + x);
		}

		if (NicHost.debug.isActive())
			NicHost.debug.println("Read all agents configuration");

		// An election won before init has already set isActive, so such a host starts its servers
		// here.
		if (!isRedEnabled || isActive) {
			if (NicHost.debug.isActive())
				NicHost.debug.println("Instantiating hosted servers");

			it = hostedServers.iterator();
			while (it.hasNext()) {
				String server = it.next().toString();
				String realm = NicHost.getRealmName(server);

				// A hosted server of a realm whose membership could not be read is not started.
				if (badrealms.contains(realm)) {
					NicHost.info.println("Skipping instantiation of "
									+ "hosted server " + server + " since its"
									+ " realm's configuration was not retrieved");
					continue;
				}

				if (!interestedRealms.contains(realm)) {
					NicHost.info.println("Skipping instantiation of "
									+ "hosted server " + server + " since its"
									+ " realm does not exist or is misconfigured");
					continue;
				}

				// No per-server initial-update pull; one pull for all follows at the end.
				addHostedServer(server, false);
			}

			// The error is only logged.
			if (resolutionEngines.isEmpty()) {
				NicHost.error.println("Configuration is invalid: all "
								+ "hosted servers are down probably due to "
								+ "an invalid graph");
			}

			NicHost.info.println("Instantiated all hosted servers");
		} else NicHost.info.println("Deferring instantiation of hosted servers since it is " + "inactive");

		// An inactive redundant host starts only hot standby agents that are also hosted; the rest
		// wait until it becomes active.
		if (isRedEnabled && !isActive) {
			if (standbyAgents != null) {
				if (NicHost.debug.isActive())
					NicHost.debug.println("Instantiating hot standby agents");

				it = standbyAgents.iterator();
				while (it.hasNext()) {
					String ag = it.next().toString();
					if (hostedAgents != null && hostedAgents.contains(ag))
						addHostedAgent(ag);
				}

				NicHost.info.println("Instantiated all hot standby agents");
				NicHost.info.println("Deferring instantiation of remaining" + " hosted agents since it is inactive");
			} else
				NicHost.info.println("Deferring instantiation of hosted" + " agents since it is inactive");
		} else if (hostedAgents != null) {
			if (NicHost.debug.isActive())
				NicHost.debug.println("Instantiating hosted agents");

			// Without redundancy, or when already active, every hosted agent is started.
			it = hostedAgents.iterator();
			while (it.hasNext())
				addHostedAgent(it.next().toString());

			NicHost.info.println("Instantiated all hosted agents");
		}

		if (NicHost.debug.isActive())
			NicHost.debug.println("Registering for config changes");

		// Listeners are registered only after entities exist, so events that arrive later find the
		// state they change.
		it = interestedRealms.iterator();
		while (it.hasNext()) {
			String realm = it.next().toString();
			confMan.registerGroupListener("/realms/" + realm, this, false);
			confMan.registerConfigListener("/realms/" + realm, this, false);
		}

		if (NicHost.debug.isActive())
			NicHost.debug.println("Registered for changes to realms " + interestedRealms);

		// The host's own namespace drives hostConfigChanged.
		confMan.registerConfigListener("/hosts/" + hostName, this, false);

		if (NicHost.debug.isActive())
			NicHost.debug.println("Registered for changes to host " + hostName);

		// Every server config known so far is followed for changes.
		it = serversConfig.keySet().iterator();

		while (it.hasNext())
			confMan.registerConfigListener(it.next().toString(), this, false);

		if (NicHost.debug.isActive())
			NicHost.debug.println("Registered for changes to servers " + serversConfig.keySet());

		// Every known agent config is followed, and the "/agents" group for membership changes.
		it = agentsConfig.keySet().iterator();

		while (it.hasNext())
			confMan.registerConfigListener(it.next().toString(), this, false);
		confMan.registerGroupListener("/agents", this, false);
		NicHost.debug.println("Registered for changes to agents " + agentsConfig.keySet());

		// From now on, an announce that makes this host active adds hosted entities at once
		// instead of only recording the state.
		if (isRedEnabled) {
			isInited = true;
		}

		// One pull from all data sources seeds the newly created resolvers.
		if (!isRedEnabled || isActive) {
			NicHost.info.println("Requesting initial updates from data sources");
			EventManager.getInstance().pullForInitialUpdates();
		}

		} finally {
			theLock.writeAccomplished();
		}
	}

	/**
	 * Caches the agent's config and rebuilds its pull entry; a ConfigUnavailableException leaves
	 * both unchanged.
	 */
	private final void retrieveAgentConfig(String aAgent) throws ConfigUnavailableException {
		Properties props = confMan.getConfig(aAgent);

		if (NicHost.debDetail.isActive())
			NicHost.debDetail.println("Retrieved configuration for agent " + aAgent + ": " + props);

		agentsConfig.put(aAgent, props);
		addAgentToPull(aAgent, props);
	}

	/**
	 * True only for names listed in the host's "server" property, whether or not the server is
	 * running.
	 */
	public boolean isHostedServer(String aServerName) {
		theLock.requestRead();

		try {
			return hostedServers.contains(aServerName);
		} finally {
			theLock.readAccomplished();
		}
	}

	/**
	 * True when the name has a retrieved server or agent config, valid or not.
	 */
	public boolean isPresent(String aEntityName) {
		boolean ret = false;

		theLock.requestRead();
		try {
			ret |= serversConfig.containsKey(aEntityName);
			ret |= agentsConfig.containsKey(aEntityName);
		} finally {
			theLock.readAccomplished();
		}
		return ret;
	}

	/**
	 * Sets up system management from the root config: it copies the sysman enable flag into a
	 * system property, turns "nic.maxheap" into a number for NicSM, and logs errors instead of
	 * throwing.
	 */
	private static final void initSM(ConfigMgr confman) {
		NicHost.debug.println("Creating system management component...");
		Properties prop;
		try {
			// The root config is read twice: once for the heap limit and once kept in prop.
			String heapLimit = confman.getConfig("/").getProperty("nic.maxheap");
			prop = confman.getConfig("/");
			String smEnabled = prop.getProperty("net.jalnero.smgt.sysman.agent.sysmanenable");

			// The flag is copied into a JVM system property only when configured.
			if (smEnabled != null) {
				System.setProperty("net.jalnero.smgt.sysman.agent.sysmanenable", smEnabled);
			}

			if (prop != null) {
				int heapLimitNum = 0;
				// A trailing "m" is stripped and the rest multiplied by 1024, for example "512m"
				// gives 512 and then 524288; a value that does not parse leaves 0.
				if (heapLimit != null && heapLimit.endsWith("m")) {
					heapLimit = heapLimit.substring(0, heapLimit.length() - 1);
				}
				if (heapLimit != null) {
					try {
						heapLimitNum = Integer.parseInt(heapLimit) * 1024;
					} catch (NumberFormatException e) {
						NicHost.debug.println("Could not get heap limit value due to " + e.getMessage());
					}
				}
				// NicSM is set up with the heap figure and the root config.
				NicSM.getInstance(heapLimitNum, prop);
			} else
				NicHost.error.println("Missing Bootstrap configuration.");
		} catch (ConfigUnavailableException x) {
			NicHost.error.println("Configuration not available due to " + x);
		}
		return;
	}

	/**
	 * Process entry point: initializes the NIC, registers a shutdown hook that destroys the
	 * NicFactory instance, then blocks on stdin commands and exits with 0; any initialization
	 * failure is logged, reported through a NicSM trap when the ORB and config can be set up, and
	 * ends the process with status 2.
	 */
	public static void main(String[] args) {
		try {
			// Initialization goes through NicFactory, which receives the command line arguments.
			initialize(args);

			if (NicHost.debug.isActive())
				NicHost.debug.println("Registering shutdown hook");

			// The hook runs on JVM exit, including the System.exit calls in this class.
			Runtime.getRuntime().addShutdownHook(new Thread("ShutdownHook") {
				public final void run() {
					NicFactory.getInstance().destroy();
				}
			});

			NicHost.info.println("NIC Host ready");
		} catch (Throwable x) {
			NicHost.error.println("FATAL: Impossible to initialize NIC host due "
							+ "to " + x.getMessage(), x);
			x.printStackTrace();
			// The trap needs an ORB and system management, so both are set up here even though
			// initialization failed.
			try {
				CorbaORBAccessor.initialize(args, null, false);
				initSM(ConfigMgrFactory.getConfigMgr());
				NicSM.getInstance().sendNicHostMisconfiguredTrap(x.toString());
			} catch (ConfigUnavailableException e) {
			}			
			
			System.exit(2);
		}

		// Returns only after an "int" command.
		NicHost.waitForShutdownSignal();

		System.exit(0);
	}

	/**
	 * Reads the host name from the root config, initializes logging under "/hosts/<name>", derives
	 * the POA name from it and initializes the NicFactory with it.
	 */
	private static final void initialize(String[] args) throws Exception {

		ConfigMgr confman = null;
		String poaname = null;
		confman = ConfigMgrFactory.getConfigMgr();

		// Logging is initialized before the name is checked, so logging is set up even for the
		// error path.
		poaname = confman.getConfig("/").getProperty("nic.hostname");
		Log.init(confman, "/hosts/" + poaname);
		if (poaname == null || poaname.length() == 0) {
			String msg = "Bootstrap configuration does not have the "
					+ "nic.hostname property defined";
			throw new Exception(msg);
		}

		// The POA name is the normalized host name with each '/' replaced by '_', for example
		// "a/b" becomes "a_b".
		poaname = Util.normalize(poaname);
		poaname = poaname.replace('/', '_');
		Properties props = new Properties();
		props.setProperty("nic.protocol.poaname", poaname);

		NicHost.info.println("Initiating NIC Host");
		// NicFactory gets the config manager, arguments, POA name property and the root namespace.
		NicFactory.initialize(true, confman, args, props, "/");

	}

	/**
	 * Handles a "usr1" command: destroys the NIC components, the config manager and logging, then
	 * initializes again without command line arguments; a failure sends a trap and exits with
	 * status 2.
	 */
	private static final void reconfig() {
		// Shut down the current NIC components.
		NicFactory.getInstance().destroy();

		// Destroy Config Mgr
		try {
			// A config manager that cannot be obtained is ignored, since the goal is only to
			// discard it.
			ConfigMgrFactory.getConfigMgr().destroy();
		} catch (ConfigUnavailableException ignore) {
		}

		// Shut down logging.
		Log.destroy();

		// Initialize again.
		try {
			// Initialization starts over from the bootstrap config with null arguments.
			NicHost.initialize(null);
		} catch (final Throwable x) {
			NicHost.error.println("FATAL: Impossible to initialize NIC host due "
							+ "to " + x);
			x.printStackTrace();
			NicSM.getInstance().sendNicHostMisconfiguredTrap(x.toString());
			System.exit(2);
		}
	}

	/**
	 * Reads one command per stdin line: "int" ends the loop, "hup" reopens the logs and "usr1"
	 * runs reconfig; other lines are ignored.
	 */
	private static final void waitForShutdownSignal() {
		// Reads from stdin, so the process is controlled by whatever writes to it.
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		boolean active = true;

		while (active) {
			try {
				String line = in.readLine();
				// At end of input it sleeps one second and loops; the null line matches no command
				// below.
				if (line == null) {
					// End of input (e.g. a fifo's writer closed): poll again later, a new writer
					// may follow.
					Thread.sleep(1000);
				}
				if ("int".equals(line)) {
					NicHost.info.println("Received a stop request.");
					active = false;
				} else if ("hup".equals(line))
					Logger.reopenLogs();
				else if ("usr1".equals(line)) {
					NicHost.info.println("Received a reconfiguration request.");
					NicHost.reconfig();
					NicHost.info.println("Done the reconfiguration request.");
				}
			} catch (IOException e) {
			} catch (Throwable e) {
				// Any failure while handling a command is logged and the loop keeps reading.
				NicHost.error.println("Failed to perform request due to ", e);
			}
		}
	}

	/*
	 * removes agent from host
	 */
	private final void removeHostedAgent(String aAgent, boolean sendClear) {
		// Unbinds and stops a hosted agent: the pull endpoint is unbound even when the agent is
		// not running; a running agent also loses its handlers, its own listener and its NicSM
		// entry, and is shut down with sendClear passed through. Chained agents lose their source
		// either way.
		ProtocolFactory.getInstance().unbindPullEndpoint(aAgent);
		// Removal from activeHostedAgents happens before shutdown, so other code no longer sees
		// the agent while it stops.
		HostedAgent ag = (HostedAgent) activeHostedAgents.remove(aAgent);
		if (ag != null) {
			ProtocolFactory.getInstance().detachPullHandler(ag);
			if (ag instanceof PushHandler) {
				ProtocolFactory.getInstance().unbindPushEndpoint(aAgent);
				ProtocolFactory.getInstance().detachEventHandler((PushHandler) ag);
			}
			// Only the agent's own listener is removed; the host keeps listening, so restoring the
			// agent's config can start it again through agentConfigChanged.
			confMan.unregisterConfigListener(aAgent, ag);
			ag.shutdown(sendClear);
			NicHost.info.println("Agent " + ag.getName() + " shut down succeded");
			NicSM.getInstance().removeNicAgent(aAgent);
		} else
			NicHost.info.println("Agent " + aAgent + " was not active");
		// Runs even when the agent was not active, so chained agents never keep a stale source.
		updateChainedAgents(aAgent, null);
		NicHost.info.println("Agent " + aAgent + " removed from this host");
	}

	/*
	 * removes server from host
	 */
	private final void removeHostedServer(String aServer, boolean sendClear) {
		// Stops a hosted server and rebuilds what depended on it: endpoints and the NicSM entry
		// go, the engine is destroyed, the other engines of the realm are told, unneeded local
		// resolvers are unregistered, the realm's worker is replaced or dropped, and the server
		// leaves every pull set.
		if (NicHost.debug.isActive())
			NicHost.debug.println("Removing server " + aServer + " from host");

		ResolutionEngine res = (ResolutionEngine) resolutionEngines.get(aServer);

		// A server without an engine, never started or already removed, is a no-op.
		if (res == null) {
			if (NicHost.debug.isActive())
				NicHost.debug.println("Server " + aServer + " not present or already removed");

			return;
		}

		ProtocolFactory.getInstance().unbindQueryEndpoint(aServer);
		ProtocolFactory.getInstance().unbindPushEndpoint(aServer);
		ProtocolFactory.getInstance().unbindPullEndpoint(aServer);
		NicSM.getInstance().removeNicResolver(aServer);

		String realm = res.getRealm();
		// sendClear is passed to the engine's destroy; the redundancy and shutdown paths pass
		// false.
		res.destroy(sendClear);
		resolutionEngines.remove(aServer);

		// After removal the list may be empty, and the map entry is then dropped; the empty list
		// still drives the steps below.
		List enginesofrealm = (List) resolutionEnginesPerRealm.get(realm);
		enginesofrealm.remove(res);
		if (enginesofrealm.isEmpty())
			resolutionEnginesPerRealm.remove(realm);

		interestedInLocalResolvers.remove(aServer);
		// requiredlocals collects the DataPairs still wanted by remaining engines; for example if
		// E1 needs {P1} and the removed E2 needed {P1, P2}, only P1's resolver is kept and P2's is
		// unregistered.
		HashSet requiredlocals = new HashSet(5);
		Iterator it = enginesofrealm.iterator();
		while (it.hasNext()) {
			res = (ResolutionEngine) it.next();
			res.serverStatusChanged(aServer, false);
			List resLocals = (List) interestedInLocalResolvers.get(res.getName());
			if (resLocals != null)
				requiredlocals.addAll(resLocals);
		}

		// res now refers to the last remaining engine or, when none remain, the removed one; both
		// are in the same realm.
		RealmWorker oldworker = (RealmWorker) resolutionWorkers.get(res.getRealm());
		RealmWorker worker = null;
		// A copy of the old worker's local resolvers is filtered, and the survivors go into the
		// new worker.
		List locals = new ArrayList(oldworker.getLocalResolvers());
		it = locals.iterator();
		while (it.hasNext()) {
			LocalResolver resolver = (LocalResolver) it.next();
			// A dropped resolver is unregistered from the EventManager as both listener and
			// source.
			if (!requiredlocals.contains(resolver.getResolverType())) {
				EventManager.getInstance().unregister(resolver, resolver, true);
				it.remove();
			}
		}

		// A realm with no engine left keeps no worker; otherwise a new worker with the surviving
		// local resolvers replaces the old one.
		if (enginesofrealm.isEmpty())
			resolutionWorkers.remove(realm);
		else {
			worker = new RealmWorker(res.getRealm(), hostedServers);
			
			worker.addLocalResolvers(locals);
			resolutionWorkers.put(realm, worker);
		}

		// One occurrence of each server the removed engine requested is taken out of
		// interestedInResolvers.
		it = res.requestedServers().iterator();
		while (it.hasNext())
			interestedInResolvers.remove(it.next());

		// The new worker gets a RemoteResolver for each remaining interested server of the realm.
		if (worker != null) {
			it = interestedInResolvers.iterator();
			while (it.hasNext()) {
				String server = it.next().toString();
				if (!realm.equals(NicHost.getRealmName(server)))
					continue;
				worker.addResolver(new RemoteResolver(realm, server));
			}
		}

		// The server leaves every source's pull set, and sets that become empty are dropped.
		it = serversToPull.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			Set interestedservers = (Set) e.getValue();
			interestedservers.remove(aServer);
			if (interestedservers.isEmpty())
				it.remove();
		}

		it = agentsToPull.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			Set interestedservers = (Set) e.getValue();
			interestedservers.remove(aServer);
			if (interestedservers.isEmpty())
				it.remove();
		}

		// The cached config keeps the server's other properties, but its endpoint properties are
		// removed.
		Properties props = (Properties) serversConfig.get(aServer);
		props.remove("pullEndpoint");
		props.remove("pushEndpoint");
		props.remove("queryEndpoint");

		NicHost.info.println("Removed server " + aServer + " from host");
	}

	/*
	 * Retrieves the config for specified server
	 */
	private final boolean retrieveServerConfig(String aServer, Map aRolesToHostedServers)
			throws ConfigUnavailableException {
		// Fetches and caches a server's config, even if invalid, and registers its pull entry only
		// when isGoodServer accepts it; returns whether it did.
		Properties props = confMan.getConfig(aServer);

		if (NicHost.debDetail.isActive())
			NicHost.debDetail.println("Retrieved configuration for server " + aServer + ": " + props);

		// Caching before validation lets isPresent and getServerRole see invalid servers too.
		serversConfig.put(aServer, props);

		if (!NicHost.isGoodServer(props)) {
			NicHost.error.println("Configuration for server " + aServer + " is invalid");
			return false;
		}
		// Pull entries are replaced, not merged, because the server's config may have changed.
		addServerToPull(aServer, aRolesToHostedServers, true);
		return true;
	}

	/*
	 * processes a change in the local configuration for a server
	 */
	private final void serverConfigChanged(ConfigEvent ev) {
		// Applies a change to one server's config. For a hosted server on a host allowed to run
		// it, role changes restart the server and notify agents, and push target changes restart
		// it; other changes refresh the cached config. For a remote server, endpoints are rebound,
		// the config refreshed, and role changes passed to agents and engines of the realm.
		Properties props = ev.getConfig();
		String server = ev.getConfigNamespace();
		String realm = NicHost.getRealmName(server);

		if (NicHost.debug.isActive())
			NicHost.debug.println("Server " + server + " configuration changed. "
							+ "Added Props =" + ev.getAddedProps()
							+ " Deleted Props = " + ev.getDeletedProps()
							+ " Modified Props = " + ev.getModifiedProps()
							+ '.');

		Iterator it;
		ResolutionEngine res;
		// Role and endpoint changes are told apart by which set holds the property name.
		Set del = ev.getDeletedProps(), mod = ev.getModifiedProps(), 
			add = ev.getAddedProps();

		// isHostedServer takes the read lock while the write lock is already held by
		// configChangedInternal.
		if (isHostedServer(ev.getConfigNamespace())) { // hosted server
			if (isRedEnabled && !isActive) {
				if (NicHost.debug.isActive())
					NicHost.debug.println("Ignoring hosted server configuration" + " event since host is inactive");
				return;
			} else if (mod.contains("role")) {
				if (NicHost.debug.isActive())
					NicHost.debug.println("Hosted server " + server +
							" role changed; notifying hosted agents and " +
							"recreating server");
				// The cached config still holds the old role here, so agents are told the old role
				// was deleted; re-adding retrieves the new config, and agents are then told the
				// new role was added.
				serverDeletedAgNotify(server, getServerRole(server));
				removeHostedServer(server, true);
				addHostedServer(server, true, true);
				serverAddedAgNotify(server, getServerRole(server));
			} else if (del.contains( "role")) {
				if (NicHost.debug.isActive()) 
					NicHost.debug.println("Hosted server " + server +
							" role removed; notifying hosted agents and " +
							"removing server");
				// With the role removed, agents are told about the deletion and the server is
				// stopped; it starts again when a role is added.
				serverDeletedAgNotify(server, getServerRole(server));
				removeHostedServer(server, true);
			} else if (add.contains("role")) {
				if ( NicHost.debug.isActive()) 
					NicHost.debug.println("Hosted server " + server +
							" role added; notifying hosted agents and " +
							"adding server");
				// Adding the role makes the config valid, so the server starts and agents are told
				// about it.
				addHostedServer(server, true, true);
				serverAddedAgNotify(server, getServerRole(server));
			} else if ( Util.hasPropertyChanged(ev, "pushtoRole") ||
				Util.hasPropertyChanged(ev, "pushtoServer")) {
				// A change of pushtoRole or pushtoServer restarts the server so its pull entries
				// and engine are rebuilt from the new targets.
				removeHostedServer(server, true);
				addHostedServer(server, true, true);
			} else {
				// Any other change only refreshes the cached config and its pull entry.
				try {
					retrieveServerConfig(server, buildRolesToHostedServers(realm));
				} catch (ConfigUnavailableException x) {
					NicHost.error.println("Could not retrieve configuration" + " for server " + server + " due to "
							+ x);
				}
			}

			// Only logged; the host keeps running.
			if (resolutionEngines.isEmpty()) {
				NicHost.error.println("Server " + server + " configuration changed to an invalid state: "
								+ " none of the specified hosted servers are up");
			}
		} else { // remote server
			ProtocolFactory pf = ProtocolFactory.getInstance();

			// The three endpoints of a remote server follow its queryEndpoint: removed, added, or
			// rebound when modified.
			if (del.contains("queryEndpoint")) {
				pf.unbindQueryEndpoint(server);
				pf.unbindPullEndpoint(server);
				pf.unbindPushEndpoint(server);
			} else if (add.contains("queryEndpoint")) {
				pf.bindQueryEndpoint(server, props.getProperty("queryEndpoint"));
				pf.bindPushEndpoint(server, props.getProperty("pushEndpoint"));
				pf.bindPullEndpoint(server, props.getProperty("pullEndpoint"));
			} else if ( mod.contains("queryEndpoint")) {
				pf.unbindQueryEndpoint(server);
				pf.unbindPullEndpoint(server);
				pf.unbindPushEndpoint(server);
				pf.bindQueryEndpoint(server, props.getProperty("queryEndpoint"));
				pf.bindPushEndpoint(server, props.getProperty("pushEndpoint"));
				pf.bindPullEndpoint(server, props.getProperty("pullEndpoint"));
			}

			// The cached config and pull entry are refreshed before the role handling below.
			try {
				retrieveServerConfig(server, buildRolesToHostedServers(realm));
			} catch (ConfigUnavailableException x) {
				NicHost.error.println("Could not retrieve configuration" + " for server " + server + " due to "
						+ x);
			}

			// A realm without local engines gives an empty list, so only agents are notified.
			List engines = (List) resolutionEnginesPerRealm.get(realm);
			if (engines == null)
				engines = Collections.EMPTY_LIST;
			// An inactive redundant host keeps config and bindings current but notifies no one.
			if (isRedEnabled && !isActive) {
				return;
			} else if ( mod.contains("role")) {
				if (NicHost.debug.isActive())
					NicHost.debug.println("Server " + server +
							" role changed; notifying hosted agents and " +
							"servers");
				// The old role comes from the event's previous config, because the cache already
				// holds the new one.
				serverDeletedAgNotify(server, ev.getPreviousConfig().getProperty("role"));
				serverAddedAgNotify(server, props.getProperty("role"));
				it = engines.iterator();

				while (it.hasNext()) {
					res = (ResolutionEngine) it.next();
					res.serverDeleted(ev.getPreviousConfig().getProperty("role"), server);
					res.serverAdded(props.getProperty("role"), server);
				}
			} else if (del.contains( "role")) {
				if (NicHost.debug.isActive())
					NicHost.debug.println("Server " + server +
							" role removed; notifying hosted agents and " +
							"servers");
				// For a removed role only deletions are sent, using the previous config's role.
				serverDeletedAgNotify(server, ev.getPreviousConfig().getProperty("role"));

				it = engines.iterator();
				while (it.hasNext()) {
					res = (ResolutionEngine) it.next();
					res.serverDeleted(ev.getPreviousConfig().getProperty("role"), server);
				}				
			} else if ( add.contains("role")) {
				if (NicHost.debug.isActive()) 
					NicHost.debug.println("Server " + server +
							" role added; notifying hosted agents and " +
							"servers");
				// For an added role the cache already holds the new role, so getServerRole and the
				// event config agree.
				serverAddedAgNotify(server, getServerRole(server));
				it = engines.iterator();
				while (it.hasNext()) {
					res = (ResolutionEngine) it.next();
					res.serverAdded(props.getProperty("role"), server);
				}
			}
		}
	}

	/**
	 * Request NIC to shutting down.
	 */
	public void shutdown() {
		// Stops everything through shutdownInternal, runs the "etc/nichost stop" script, and exits
		// the JVM with status 0 even if the script could not be started.
		shutdownInternal();
		// The command is run as an argument array, without a shell.
		String[] cmd = { "etc/nichost", "stop", "&" };

		if (NicHost.debug.isActive())
			NicHost.debug.println("Shutting down the host using etc/nichost" + " stop");

		try {
			// A failure to launch the script is logged and shutdown proceeds.
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			NicHost.error.println("Shutdown had some errors due to " + e.getMessage()
							+ ". However, it will procced");
		}

		// Exiting runs the shutdown hook registered in main.
		System.exit(0);
	}

	/**
	 * Stops the host once: the flag check under the monitor makes later calls return at once, and
	 * then, under the write lock, the redundancy manager, all running agents and all hosted
	 * servers are stopped before NicSM and ProtocolFactory are shut down.
	 */
	public void shutdownInternal() {
		// Only the flag update is synchronized, so concurrent callers race only for the flag and
		// the loser returns without waiting.
		synchronized (this) {
			if (shuttingDown)
				return;

			shuttingDown = true;
		}

		// The write lock waits for running resolutions, which hold the read lock, to finish.
		theLock.requestWrite();
		
		// The redundancy manager goes first, so no election callback changes state during
		// teardown; the callbacks also check shuttingDown.
		if (redMan != null)
			redMan.shutdown();

		try {
			// Agents are shut down with sendClear true but remain in activeHostedAgents.
			Iterator it = activeHostedAgents.values().iterator();

			while (it.hasNext()) {
				HostedAgent ag = (HostedAgent) it.next();
				ag.shutdown(true);
				NicHost.info.println("Agent " + ag.getName() + " shut down succeded");
			}
			// The hosted servers go too, so their resolvers leave the EventManager.
			it = new ArrayList(resolutionEngines.keySet()).iterator();
			while (it.hasNext())
				removeHostedServer((String) it.next(), false);

			// System management and protocol handling are shut down last, after all components are
			// gone.
			NicSM.getInstance().unregisterAll();
			ProtocolFactory.getInstance().shutdown();

			NicHost.info.println("NIC Host shutdown succeded");
		} finally {
			theLock.writeAccomplished();
		}
	}

	/**
	 * Null until the public constructor has run.
	 */
	public static NicHost getInstance() {
		return NicHost.theHost;
	}

	/*
	 * Rebuilds the agentsToPull entry of the agent over all interested realms.
	 */
	private final void addAgentToPull(String aAgent, Properties aConfig) {
		// Rebuilds an agent's pull entry from scratch: the old entry is dropped, then merged per
		// interested realm.
		agentsToPull.remove(aAgent);

		Iterator it = interestedRealms.iterator();
		while (it.hasNext())
			addAgentToPull(aAgent, it.next().toString(), aConfig);
	}

	/**
	 * Adds to an agent's pull set every hosted server it pushes to in the given realm, either
	 * named in its server list or holding one of its roles for that realm. For example, servers
	 * [S1, X] with only S1 hosted, and roles [primary] mapped to S2, give {S1, S2}.
	 */
	private final void addAgentToPull(String aAgent, String aRealm, Properties aConfig) {
		if (NicHost.debug.isActive())
			NicHost.debug.println("Adding agent " + aAgent + " to pull list");

		Iterator it;
		// Roles resolve only to valid hosted servers of this realm.
		Map rolestoservers = buildRolesToHostedServers(aRealm);
		List pushrole = AgentUtil.getRolesToPush(aRealm, aConfig);
		List pushserv = AgentUtil.getServersToPush(aConfig);
		HashSet pushto = new HashSet(5);

		// Named servers count only if this host runs them.
		if (pushserv != null) {
			it = pushserv.iterator();
			while (it.hasNext()) {
				String sv = it.next().toString();
				if (hostedServers.contains(sv))
					pushto.add(sv);
			}
		}

		if (pushrole != null) {
			it = pushrole.iterator();
			while (it.hasNext()) {
				String role = it.next().toString();
				String sv = (String) rolestoservers.get(role);
				if (sv != null)
					pushto.add(sv);
			}
		}

		// New targets are merged into an existing set, and NicSM's data source map gets the agent
		// for each of them.
		if (!pushto.isEmpty()) {
			Set s = (Set) agentsToPull.get(aAgent);
			if (s == null) {
				agentsToPull.put(aAgent, pushto);
			} else {
				s.addAll(pushto);
			}
			// An agent with no hosted targets in this realm keeps whatever entry other realms gave
			// it.
			NicHost.info.println("Agent " + aAgent + " registered to be pulled");
			if (NicHost.debug.isActive()) 
				NicHost.debug.println("Agent " + aAgent + " needs to be"
									+ " pulled for hosted servers "
									+ pushto.toString());
			
			//update pull information for the map
			// (server,{associated agents})  pulled from the server
			NicSM.getInstance().updateResolverDataSourceMap(pushto,aAgent, true);

		} else
			NicHost.info.println("Agent " + aAgent + " will not be pulled");
	}

	/*
	 * Adds the specified server to serversToPull map if it needs pulling. The
	 * role map is a map from roles to hosted server instances.
	 */
	private final void addServerToPull(String aServer, Map aRolesToHostedServers, boolean replaceEntry) {
		// Computes the hosted servers a source server pushes to, by its pushtoServer names and its
		// pushtoRole roles mapped through the given role map, and stores them as its pull set.
		// With replaceEntry true the set replaces any existing one; with false it is merged in.
		Properties props = (Properties) serversConfig.get(aServer);

		// The caller must have cached the server's config first; with assertions disabled a null
		// config fails on the read below.
		assert (props != null);

		Iterator it;
		// Both lists are read as delimited properties and may be null.
		List pushrole = Util.readDelimitedProperty("pushtoRole", props);
		List pushserv = Util.readDelimitedProperty("pushtoServer", props);
		HashSet pushto = new HashSet(5);

		if (pushserv != null) {
			it = pushserv.iterator();
			while (it.hasNext()) {
				String sv = it.next().toString();
				if (hostedServers.contains(sv))
					pushto.add(sv);
			}
		}

		if (pushrole != null) {
			it = pushrole.iterator();
			while (it.hasNext()) {
				String role = it.next().toString();
				String sv = (String) aRolesToHostedServers.get(role);
				if (sv != null)
					pushto.add(sv);
			}
		}

		// When no hosted target is found, an existing entry is left untouched, even in replace
		// mode.
		if (!pushto.isEmpty()) {
			Set s = (Set) serversToPull.get(aServer);
			// Example: existing {A} with new {B} gives {A, B} when merging and {B} when replacing.
			if ( s != null && !replaceEntry )
				s.addAll(pushto);
			else 
				serversToPull.put(aServer, pushto);
			NicHost.info.println("Server " + aServer + " registered to be pulled");

			if (NicHost.debug.isActive())
				NicHost.debug.println("Server " + aServer + " needs to be"
						+ " pulled for hosted servers " + pushto.toString());
		} else
			NicHost.info.println("Server " + aServer + " will not be pulled");

	}

	/**
	 * Returns a shallow copy taken under the read lock; the Set values are the same objects the
	 * host keeps changing.
	 */
	public Map getAgentsToPull() {
		try {
			theLock.requestRead();
			return new HashMap(agentsToPull);
		} finally {
			theLock.readAccomplished();
		}
	}

	/**
	 * Returns a shallow copy of serversToPull, like getAgentsToPull.
	 */
	public Map getServersToPull() {
		try {
			theLock.requestRead();
			return new HashMap(serversToPull);
		} finally {
			theLock.readAccomplished();
		}
	}

	/**
	 * Resolves a request under the read lock: it finds the realm's worker and engines, picks the
	 * engine with the lowest estimated cost, and lets it resolve into the request, which is
	 * returned. Each exception type updates an error or no-match counter and is rethrown, and the
	 * total resolution time is recorded in every case.
	 */
	public NicRequest resolve(NicRequest req)
		throws
			UnavailableException,
			NoPathToResolveException,
			MappingNotFoundException,
			NonUniqueMappingException,
			DataCorruptedException {
		// Requests are refused once shutdown has begun, before any lock is taken.
		if (shuttingDown)
			throw new UnavailableException(
				"Host "
					+ hostName
					+ " is unable to handle request "
					+ req.toString()
					+ " since this host is in the "
					+ "process of shutting down.");

		try {
			theLock.requestRead();

			// The resolution count and start time are recorded before the realm is checked, so
			// rejected requests are counted too.
			NicSM.getInstance().getNicHostMI().incNumOfResolutions();
			NicSM.getInstance().getNicHostMI().recordResolStartTime();

			String realm = req.getRealm();
			if (NicHost.debug.isActive())
				NicHost.debug.println("Received request for realm " + realm);

			// A realm without a worker has no hosted engine on this host.
			ResolutionWorker worker = (ResolutionWorker) resolutionWorkers.get(realm);
			if (worker == null) {
				NicHost.error.println("No resolution worker available for realm " + realm);
				throw new NoPathToResolveException("No hosted resolver in host "
						+ hostName + " for realm " + realm);
			}

			List engines = (List) resolutionEnginesPerRealm.get(realm);

			if (engines.size() == 0) {
				NicHost.error.println("No resolution engine available for realm " + realm);
				throw new NoPathToResolveException("No hosted resolver in host "
						+ hostName + " for realm " + realm);
			}

			// A request with undefined input is returned unchanged without picking an engine.
			if (!req.getInput().isUndefined()) {
				// pick the engine with the lowest estimated cost
				int maxcost = Integer.MAX_VALUE;
				// Example: costs 5, 3 and MAX_VALUE pick the engine costing 3; with equal costs
				// the first engine wins because the comparison is strict, and if every engine
				// returns MAX_VALUE no engine is chosen.
				ResolutionEngine engine = null;
				Iterator it = engines.iterator();
				while (it.hasNext()) {
					ResolutionEngine engit = (ResolutionEngine) it.next();
					int cost = engit.estimateCost(req);
					if (cost < maxcost) {
						maxcost = cost;
						engine = engit;
					}
				}

				if (maxcost == Integer.MAX_VALUE) {
					throw new NoPathToResolveException("No resolver in host " + hostName + " to handle "
							+ "request " + req.toString());
				}

				// The chosen engine resolves with the realm's worker and fills in the request.
				engine.resolve(req, worker);
			}
		} catch (UnavailableException e) {
			// Unavailable and corrupted data count as errors, while path and mapping failures
			// count as no-match.
			NicSM.getInstance().getNicHostMI().incNumOfResolErrors();
			throw e;
		} catch (DataCorruptedException e) {
			NicSM.getInstance().getNicHostMI().incNumOfResolErrors();
			throw e;
		} catch (NoPathToResolveException e) {
			NicSM.getInstance().getNicHostMI().incNumOfResolNoMatch();
			throw e;
		} catch (MappingNotFoundException e) {
			NicSM.getInstance().getNicHostMI().incNumOfResolNoMatch();
			throw e;
		} catch (NonUniqueMappingException e) {
			NicSM.getInstance().getNicHostMI().incNumOfResolNoMatch();
			throw e;
		} finally {
			// Runs after every outcome, including early failures.
			NicSM.getInstance().getNicHostMI().updateTotalResolTime();
			theLock.readAccomplished();
		}

		return req;
	}

	/**
	 * The name comes from the bootstrap "nic.hostname" property.
	 */
	public String getHostname() {
		return hostName;
	}

	/**
	 * Lets outside callers hold the read lock across several calls; every successful call must be
	 * paired with releaseReadLock.
	 */
	public void obtainReadLock() throws UnavailableException {
		if (shuttingDown)
			throw new UnavailableException("Host "
					+ hostName
					+ " is unable to handle"
					+ " request since this host is in the "
					+ "process of shutting down.");

		theLock.requestRead();
	}

	/**
	 * Releases a read lock taken through obtainReadLock.
	 */
	public void releaseReadLock() {
		theLock.readAccomplished();
	}

	/**
	 * The request is queued so shutdown runs on the lagger thread after config events received
	 * earlier.
	 */
	public void shutdownHost() throws NicException {
		confEvLagger.enqueue(new ShutdownEvent());
	}

	/**
	 * Restarts a hosted agent or hosted resolver by removing and re-adding it under the write
	 * lock; unknown names, and components an inactive redundant host may not run, are rejected
	 * with NicException.
	 */
	public void restartComponent(String componentName) throws NicException {
		if (shuttingDown)
			throw new UnavailableException("Host "
					+ hostName
					+ " is unable to handle"
					+ " restart request for component "
					+ componentName
					+ " since this host is in the process of shutting down.");

		theLock.requestWrite();
		
		if (NicHost.debug.isActive())
			NicHost.debug.println("Received request to restart component " + componentName);
		
		try {
			// Agent names start with "/agents"; only agents listed for this host qualify.
			if (componentName.startsWith("/agents")) {
				// agent restart request received
				if (hostedAgents == null || !hostedAgents.contains(componentName)) {
					NicHost.error.println("Failed to restart agent " + componentName 
							+ " due to unknown agent name.");
					throw new NicException("Invalid agent name " 
							+ componentName 
							+ ". The specified agent is not hosted by this host.");
				}

				// An inactive redundant host can restart only hot standby agents, since only those
				// run there.
				if (isRedEnabled && !isActive && (standbyAgents == null || !standbyAgents.contains(componentName))) {
					//non-standby agent and this is non-active host			
					NicHost.error.println("Failed to restart agent " 
							+ componentName
							+ " since agent is inactive.");
					throw new NicException("Failed to restart agent "
							+ componentName
							+ " since agent is inactive.");
				}
				
				// The restart time is recorded before the restart and the counter incremented
				// after, even if the re-add failed.
				NicSM.getInstance().getNicHostMI().recordRestartTime();
				
				//remove agent from host
				removeHostedAgent(componentName, true);
				
				//start agent
				addHostedAgent(componentName);
				// addHostedAgent swallows failures, so an agent that cannot start is not reported
				// to the caller.
				NicSM.getInstance().getNicHostMI().incNumCompRestarts();
			} else if (componentName.startsWith("/realms")) {
				// resolver restart request received
				
				if (!hostedServers.contains(componentName)) {
					// Resolver names start with "/realms" and must be hosted servers.
					NicHost.error.println("Failed to restart resolver " 
							+ componentName 
							+ " due to unknown resolver name.");
					throw new NicException("Invalid resolver name " 
							+ componentName 
							+ ". The specified resolver is not hosted by this host.");
				}

				// Resolvers never run on an inactive redundant host.
				if (isRedEnabled && !isActive) {
					//non-active host			
					NicHost.error.println("Failed to restart resolver " 
							+ componentName
							+ " since host is inactive.");
					throw new NicException("Failed to restart resolver "
							+ componentName
							+ " since host is inactive.");
				}
				
				NicSM.getInstance().getNicHostMI().recordRestartTime();
				// The server is stopped with sendClear true and started again with pull info
				// updated and initial updates requested.
				removeHostedServer(componentName, true);
				// The throwing variant is used, so a failed restart reaches the caller.
				addHostedServerExt(componentName, true, true);
				NicSM.getInstance().getNicHostMI().incNumCompRestarts();
			} else {
				// Any other prefix is rejected.
				NicHost.error.println("Failed to restart component " 
						+ componentName 
						+ " due to invalid component name.");
				throw new NicException("Invalid component name " 
						+ componentName);
			}
		} finally {
			theLock.writeAccomplished();
		}
	}

	/**
	 * Returns the dump of one local resolver if it matches the requested type, or null if it does
	 * not match or has no data. A null type matches every resolver.
	 */
	private final ResolverData dumpResolverData(LocalResolver resolver, Object dataType, int maxResults) {
		List data = null;

		// no dataType specified or just a simple resolver not
		// dealing with compatible types: get (all) it (them)
		if (resolver.supportsCompatibleTypes()) {
			// Resolvers that support compatible types are matched on their goal type, others on
			// their resolver type.
			if (dataType == null || resolver.getGoalType().equals(dataType))
				data = resolver.getDataDump(maxResults);
		} else if (dataType == null || resolver.getResolverType().equals(dataType))
			data = resolver.getDataDump(maxResults);

		// Empty dumps return null, so callers add nothing for them.
		if (data == null || data.size() == 0)
			return null;

		// The result is tagged with the resolver's server name.
		ResolverData rd = new ResolverData(data);
		rd.setComponentName(resolver.getServerName());
		return rd;
	}

	public List dump(String name, ResolverData dataType, int maxResults)
		throws NicException {
		// Refused during shutdown before any lock is taken.
		if (shuttingDown)
			throw new UnavailableException("Get data for component "
					+ name
					+ " failed since the host is"
					+ " shutting down.");

		theLock.requestRead();

		// The lock is released here because the try with its finally starts later.
		if (isRedEnabled && !isActive) {
			theLock.readAccomplished();
			NicHost.error.println("Failed to get data for component "
						+ name + " since this host is inactive.");
			throw new NicException("Get data for component "
						+ name + " failed since this host is inactive.");
		}

		// -1 asks for the most results allowed.
		if (maxResults == -1)
			maxResults = MAX_RESULT_SIZE;

		List results = new ArrayList();
		// Only the first element of the request's data is used as the type.
		Object type = (dataType != null) ? dataType.getData().get(0) : null;	
		boolean found = false;

		try {
			// For all resolvers each realm worker's local resolvers are dumped with the same type
			// and limit.
			if ("".equals(name) || ("/realms/*").equals(name)) {
				if (NicHost.debug.isActive()) NicHost.debug.println("Getting all resolvers data");

				Iterator it = resolutionWorkers.values().iterator();
				
				while (it.hasNext()) {
					RealmWorker worker = (RealmWorker) it.next();
					List resolvers = worker.getLocalResolvers();
					Iterator resIt = resolvers.iterator();
				
					while (resIt.hasNext()) {
						LocalResolver curResolver = (LocalResolver) resIt.next();
						ResolverData curResult = dumpResolverData(curResolver, type, maxResults); 
					
						if (curResult != null)
							results.add(curResult);
					}
				}
				
				found = true;
			} else if (name.startsWith("/realms")) {
				// A single resolver replaces the results list; an unknown resolver throws.
				results = dumpResolverData(name, type, maxResults);
				found = true;
			}
				
			// With "" agent data is appended after resolver data.
			if ("".equals(name) || name.startsWith("/agents")) {
				dumpAgentData(name, type, results, maxResults);
				found = true;
			}
				
			if ( !found) {
				NicHost.error.println("Failed to get data due to unknown component "
							+ name + '.');
				throw new NicException(
					"Invalid component " + name + ". Host is not hosting component.");
			}
		} finally {
			theLock.readAccomplished();
		}

		// No data at all gives null rather than an empty list.
		return (results.size() > 0) ? results : null;
	}

	private final List dumpAgentData(String name, Object type, List results, int maxResults)
		throws NicException {
		// Agents that are hosted but not running are not included.
		if ("".equals(name) || ("/agents/*").equals(name)) {
			Iterator it = activeHostedAgents.values().iterator();
			while (it.hasNext()) {
				HostedAgent ag = (HostedAgent) it.next();
				List data = ag.getDataDump(maxResults);
				if (data == null || data.size() <= 0) continue; 
				ResolverData rd = new ResolverData(data);
				rd.setComponentName(ag.getName());
				results.add(rd);
			}
			
			return results;
		}

		// A hosted agent that is not running is reported as unknown.
		HostedAgent ag = (HostedAgent) activeHostedAgents.get(name);

		if (ag == null) {
			NicHost.error.println("Failed to get data for agent "
					+ name + " due to unknown agent.");
			throw new NicException(
				"Invalid agent " + name + ". Host is not hosting agent.");
		}

		// An empty dump adds nothing but is not an error.
		List data = ag.getDataDump(maxResults);
		if (data == null || data.size() <= 0) return results;
			
		ResolverData rd = new ResolverData(data);
		rd.setComponentName(ag.getName());
		results.add(rd);
		
		return results;
	}

	/**
	 * Dumps the local resolvers that belong to one hosted resolver, found through its realm's
	 * worker and filtered by the DataPairs that engine recorded. With a type given, it stops at
	 * the first resolver with data.
	 */
	private final List dumpResolverData(String name, Object type, int maxResults)
		throws NicException {
		List results = new ArrayList();
		if (NicHost.debug.isActive())
			NicHost.debug.println("Get data for resolver "
							+ name);

		// A null realm means the name could not be parsed.
		String realm = NicHost.getRealmName(name);
		if ( realm == null) {
			NicHost.error.println("Failed to get data for resolver "
							+ name + " due to ill-formatted resolver name.");
			throw new NicException("Ill-formated resolver name " + name + '.');
		}
		
		// No worker means this host runs no resolver of that realm.
		RealmWorker worker = (RealmWorker) resolutionWorkers.get(realm);
		if ( worker == null) {
			NicHost.error.println("Failed to dump data for resolver "
					+ name + " due to unknown realm " + realm + '.');
			throw new NicException("Invalid resolver " + name
					+ ". Host is not hosting resolvers in the specified realm.");
		}
		// The realm's resolvers come from the worker, and the resolver's own types from its
		// recorded DataPairs.
		List resolvers = worker.getLocalResolvers();
		List localsForRes = (List) interestedInLocalResolvers.get(name);
		// A resolver that never asked for a local resolver is treated as not hosted.
		if ( resolvers == null || localsForRes == null ) {
			NicHost.error.println("Failed to get data due to unknown resolver "
					+ name + '.');
			throw new NicException("Invalid resolver " + name
					+ ". Host is not hosting resolver.");
		}
		
		Iterator resIt = resolvers.iterator();
		while (resIt.hasNext()) {
			LocalResolver curResolver = (LocalResolver) resIt.next();
			// Only resolvers whose type this engine asked for are dumped.
			if ( localsForRes.contains( curResolver.getResolverType())) {
				ResolverData curResult = dumpResolverData(curResolver, type, maxResults);
				if (curResult != null) {
					results.add(curResult);
					// A typed request gets the first matching resolver's data only.
					if ( type != null )
						break;
				}
			}
		}
		return results;
	}

	/**
	 * Writes the endpoint and a newline to the named file, relative to the working directory,
	 * overwriting any old content; the file is marked for deletion on JVM exit, and write errors
	 * are only logged.
	 */
	private final void writeEndPointoFile(String endpoint, String fileName) {
		try{
		File endpFile = new File(fileName);
		// Marking before writing ensures the file is removed on exit even if the write fails.
		endpFile.deleteOnExit();
		FileWriter fw = new FileWriter(endpFile);
		try {
		fw.write(endpoint);
		fw.write("\n");
		} finally {
		fw.close();
		}
		}catch (IOException e) {
			NicHost.error.println("Unable to write admin IOR to file due to :" + e);
		}
	}
		
	/*
	 * @see net.jalnero.smgt.gateway.nic.Admin#getComponentStatus(java.lang.String)
	 */
	public String getComponentStatus(String componentName)
		throws NicException {
		// Returns a status string for one component, chosen by whether it is a hosted agent or
		// resolver, whether redundancy is on and this host is active, whether it is a hot standby,
		// and whether it is running. Non-hosted names throw NicException; a name with neither
		// prefix keeps the initial value.
		if (shuttingDown)
			throw new UnavailableException("Host "
					+ hostName
					+ " is unable to handle"
					+ " status request for component "
					+ componentName
					+ " since this host is in the process of shutting down.");

		theLock.requestRead();
		// The initial value is returned for names that are neither agents nor resolvers.
		String status = "7";
		
		try {
			if (componentName.startsWith("/agents")) {
				// agent status request received
				if (hostedAgents == null || !hostedAgents.contains(componentName)) {
					throw new NicException("Invalid agent name " 
							+ componentName 
							+ ". The specified agent is not hosted by this host.");
				}

				HostedAgent ag = (HostedAgent) activeHostedAgents.get(componentName);

				// On an inactive redundant host, standby agents report running or not, and all
				// others one fixed value.
				if (isRedEnabled && !isActive) {
					//non-active host			
					if (standbyAgents != null && standbyAgents.contains(componentName)) {
						status = (ag != null) ? "3" : "5";
					} else status = "6";
				} else {
					// Example: on a non-redundant host a running agent gives "0" and a stopped one
					// "4".
					status = (ag != null) ? "0" : "4";
				}
			} else if (componentName.startsWith("/realms")) {
				// resolver status request received
				if (!hostedServers.contains(componentName)) {
					throw new NicException("Invalid resolver name " 
							+ componentName 
							+ ". The specified resolver is not hosted by this host.");
				}

				ResolutionEngine eg = (ResolutionEngine) resolutionEngines.get(componentName);
				// A resolver on an inactive redundant host always gets the same value; otherwise
				// running or not decides.
				if (isRedEnabled && !isActive) {
					//inactive host			
					status = "6";
				} else {
					status = (eg != null) ? "0" : "4";
				}
			}
		} finally {
			theLock.readAccomplished();
		}
		
		return (status);
	}

	/*
	 * @see net.jalnero.smgt.gateway.nic.Admin#getComponentNames(java.lang.String)
	 */
	public String[] getComponentNames(String componentType)
		throws NicException {
		if (shuttingDown)
			throw new UnavailableException("Host "
					+ hostName
					+ " is unable to handle"
					+ " component names request for "
					+ componentType
					+ " since this host is in the process of shutting down.");

		theLock.requestRead();
		String[] components = null;
		
		try {
			// The size covers both lists when agents are configured.
			if ( "".equals(componentType)) {
				int size = (hostedAgents != null)?hostedServers.size() + hostedAgents.size():
					hostedServers.size();
				List compList = new ArrayList(size);
				compList.addAll(hostedServers);
				if ( hostedAgents != null) 
					compList.addAll(hostedAgents);
				components = new String[compList.size()];
				compList.toArray(components);
				
				
			} else if ( "/realms/*".equals(componentType)) {
				components = new String[hostedServers.size()];
				hostedServers.toArray(components);
				
			} else if ( "/agents/*".equals(componentType)) {
				// No configured agents give an empty array rather than null.
				if ( hostedAgents != null) {
					components = new String[hostedAgents.size()];
					hostedAgents.toArray(components);
				}else components = new String[0];
			}else throw new NicException("Invalid component type " + componentType);
		} finally {
			theLock.readAccomplished();
		}	
		
		return components;
	}

	/*
	 * @see net.jalnero.smgt.gateway.nic.Admin#getDataTypes()
	 */
	public String[] getDataTypes() throws NicException {
		// Returns the names of all data types known to NetworkDataFactory, under the read lock.
		if (shuttingDown)
			throw new UnavailableException("Host "
					+ hostName
					+ " is unable to handle"
					+ " data type request " +
					" since this host is in the process of shutting down.");

		theLock.requestRead();

		try {
			Set dataTypes = 
				NetworkDataFactory.getDataTypes();
			String[] typesAry = new String[dataTypes.size()];
			dataTypes.toArray(typesAry);
			return typesAry;
		} finally {
			theLock.readAccomplished();
		}
	}

	/*
	 * @see net.jalnero.smgt.gateway.nic.Admin#getHostStatus()
	 */
	public String getHostStatus() throws NicException {
		// During shutdown the answer is given without taking the lock; otherwise it depends only
		// on redundancy and the active flag.
		if (shuttingDown)
			return "4";
		
		theLock.requestRead();
		String status = "7";

		try {
			// One value without redundancy, and one each for active and inactive with it.
			if (!isRedEnabled)
				status = "0";
			else 
				status = (isActive) ? "1" :
					"2";
		} finally {
			theLock.readAccomplished();
		}
		
		return status;
	}

	/**
	 * Sums getDataSize over the local resolvers the named resolver asked for; for example two
	 * matching resolvers of sizes 10 and 20 give 30. Bad names, inactive hosts and unknown realms
	 * throw, while a resolver with no recorded local resolvers gives 0.
	 */
	public int getResolverSize(String resolverName) throws NicException {
		if (shuttingDown)
			throw new UnavailableException("Host "
					+ hostName
					+ " is unable to handle"
					+ " get resolver size request for resolver "
					+ resolverName 
					+ " since this host is in the process of shutting down.");

		theLock.requestRead();
		int totalDataSize = 0;
		
		try {
			// A null realm means the name could not be parsed.
			String realm = NicHost.getRealmName(resolverName);
			if ( realm == null) {
				throw new NicException("GetResolverSize requested for" +
						" an ill-formated resolver name " 
						+ resolverName + '.');
			}
			
			if (isRedEnabled && !isActive) {
				throw new NicException("GetResolverSize for resolver "
						+ resolverName + " failed since this host is inactive.");
			}
			
			RealmWorker worker = (RealmWorker) resolutionWorkers.get(realm);
			if ( worker == null) {
				throw new NicException("GetResolverSize for an invalid resolver "
						+ resolverName 
						+ ". Host is not hosting resolvers in the specified realm.");
			}
			
			List resolvers = worker.getLocalResolvers();
			// A resolver that never asked for a local resolver reports 0 instead of throwing.
			List localsForRes = (List) interestedInLocalResolvers.get(resolverName);
			if ( resolvers == null || localsForRes == null ) {
				return totalDataSize;
			}
			
			Iterator resIt = resolvers.iterator();
			while (resIt.hasNext()) {
				LocalResolver curResolver = (LocalResolver) resIt.next();
				// Only resolvers whose type this engine asked for are counted.
				if ( localsForRes.contains( curResolver.getResolverType())) {
					totalDataSize += curResolver.getDataSize();
					
					if ( NicHost.debug.isActive()) 
						NicHost.debug.println("Local resolver " + curResolver + ": dataSize = " + curResolver.getDataSize());
				}
			}
		} finally {
			theLock.readAccomplished();
		}
		
		return (totalDataSize);
	}

	/*
	 * @see net.jalnero.smgt.gateway.nic.access.Access#createFeature(java.lang.String, java.lang.String)
	 */
	public NicFeature createFeature(String featureType, String name) 
		throws FeatureNotFoundException {
		// The feature type is ignored; every feature is a locator feature.
		return createLocatorFeature(name);
	}

	/*
	 * @see net.jalnero.smgt.gateway.nic.access.Access#createLocatorFeature(java.lang.String)
	 */
	public NicLocatorFeature createLocatorFeature(String name) 
		throws FeatureNotFoundException {
		// Wraps the NIC component that NicFactory returns for the name and this host's config
		// manager.
		net.jalnero.smgt.gateway.gal.NIC nic;
		nic = NicFactory.getInstance().getNicComponent(name, this.confMan);
		return new NicLocatorFeatureImpl(nic);
	}

	/*
	 * @see net.jalnero.smgt.gateway.nic.access.Access#getFeatureNames(java.lang.String)
	 */
	public Set getFeatureNames(String featureType) {
		// Locator names are the members of the "/nicLocators" group; null is returned when the
		// config is unavailable.
		Set ret;
		try {
			ret = this.confMan.getGroupMembership("/nicLocators");
		} catch ( ConfigUnavailableException e) {
			NicHost.error.println("Unable to retrieve locator features names due to: " + e);
			return null;
		}
		return ret;
	}

	/**
	 * Collects statistics for "", all resolvers, one resolver, all agents, one agent, "process" or
	 * "/hosts", with "" meaning every kind. In the group cases a failing component is logged and
	 * skipped; for a single named component the failure becomes a NicException. An unknown name
	 * throws, and an empty result is returned as null.
	 */
	public List getComponentStatistics(String name) throws NicException {
		if (shuttingDown)
			throw new UnavailableException("Host "
					+ hostName
					+ " is unable to handle"
					+ " statistcis request for component "
					+ name
					+ " since this host is in the process of shutting down.");

		theLock.requestRead();

		// The lock is released here because the try with its finally starts later.
		if (isRedEnabled && !isActive) {
			theLock.readAccomplished();
			NicHost.error.println("Failed to return statistics for component "
					+ name + " since this host is inactive.");
			throw new NicException("Get statistics for component "
					+ name + " failed since this host is inactive.");
		}

		List results = new ArrayList();
		boolean found = false;

		try {
			// Every hosted server is asked, whether or not it is running.
			if ("".equals(name) || ("/realms/*").equals(name)) {
				found = true;
				if (NicHost.debug.isActive())
					NicHost.debug.println("Getting statistics for all resolvers.");

				Iterator it = hostedServers.iterator();

				while (it.hasNext()) {
					String resolver = (String) it.next(); 

					// Missing statistics for one resolver are logged and the loop continues.
					try {
						NicResolverMIData nrMI = NicSM.getInstance()
								.getNicResolver(resolver);
						results.add(nrMI.getStatistics());
					} catch (Exception e) {
						NicHost.error.println("Failed to return statistics for component "
								+ name + " due to " + e);
					}
				}
			} else if (name.startsWith("/realms")) {
				// A named resolver must have statistics, or the call fails.
				try {
					NicResolverMIData nrMI = 
						NicSM.getInstance().getNicResolver(name);
					results.add(nrMI.getStatistics());
					found = true;
				} catch (Exception e) {
					NicHost.error.println(
								"Failed to return statistics for component "
										+ name + " due to " + e);

					throw new NicException(
						"Failed to return statistics for component " 
						+ " due to " + e);
				}

			}
		
			// Every configured hosted agent is asked, whether or not it is running.
			if ("".equals(name) || ("/agents/*").equals(name)) {
				if (NicHost.debug.isActive()) NicHost.debug.println("Getting statistics for all agents.");
				found = true;
				if (hostedAgents != null) {
					Iterator it = hostedAgents.iterator();
					while (it.hasNext()) {
						String agent = (String) it.next();
						try {
							NicAgentMIData naMI = NicSM.getInstance().getNicAgent(agent);
							results.add(naMI.getStatistics());
						} catch (Exception e) {
							NicHost.error.println("Failed to return statistics for component "
									+ name + " due to " + e);
						}
					}
				}
			} else if (name.startsWith("/agents")) {
				try {
					NicAgentMIData naMI = 
						NicSM.getInstance().getNicAgent(name);
					results.add(naMI.getStatistics());
					found = true;
				} catch (Exception e) {
					NicHost.error.println(
								"Failed to return statistics for component "
										+ name + " due to " + e);

					throw new NicException(
						"Failed to access statistics for component " 
						+ " due to " + e);
				}
			}

			// "" adds process statistics after component statistics.
			if ("".equals(name) || "process".equals(name)) {
				try {
					NicHostMIData nhMI = NicSM.getInstance()
							.getNicHostMI();
					results.add(nhMI.getProcessStatistics());
					found = true;
				} catch (Exception e) {
					NicHost.error.println("Failed to access process statistics due to " + e);
				}
			}

			// "" also adds host-wide statistics.
			if ("".equals(name) || "/hosts".equals(name)) {
				try {
					NicHostMIData nhMI = NicSM.getInstance()
							.getNicHostMI();
					results.add(nhMI.getHostStatistics());
					found = true;
				} catch (Exception e) {
					NicHost.error.println("Failed to access host statistics due to " + e);
				}
			}

			// found stays false only for names matching no category.
			if ( !found) {
				throw new NicException("Invalid component name " + name + '.');
			}
		} finally {
			theLock.readAccomplished();
		}

		// No statistics at all give null rather than an empty list.
		return (results.size() > 0) ? results : null;
	} 
	
	/**
	 * Returns every agent with a cached config minus the hosted ones, as a new set; it takes no
	 * lock.
	 */
	public Collection getRemoteAgents() {
		Collection allAgents = new HashSet(this.agentsConfig.keySet());
		if (this.hostedAgents != null)
			allAgents.removeAll(this.hostedAgents);
		return allAgents;
	}
	
	/**
	 * Marker object queued by shutdownHost; the lagger turns it into a shutdown call.
	 */
	private class ShutdownEvent {};
	/**
	 * A FIFO queue with one consumer thread; producers call enqueue from listener or admin
	 * threads, and run applies each event through the internal handlers in arrival order.
	 */
	private class ConfigEventLagger implements Runnable {
		/**
		 * Guarded by this object's monitor; holds ConfigEvents, GroupEvents and ShutdownEvents.
		 */
		private LinkedList configEvQueue;
		
		/**
		 * Notifying only when the queue goes from empty to one element is enough, because the
		 * single consumer waits only while the queue is empty.
		 */
		public synchronized void enqueue(ShutdownEvent ev) {
			this.configEvQueue.addLast(ev);
			if ( this.configEvQueue.size() == 1 ) this.notify();
		}

		public synchronized void enqueue(ConfigEvent ev) {
			this.configEvQueue.addLast(ev);
			if ( this.configEvQueue.size() == 1 ) this.notify();
		}

		public synchronized void enqueue(GroupEvent ev) {
			this.configEvQueue.addLast(ev);
			if ( this.configEvQueue.size() == 1 ) this.notify();
		}

		/**
		 * Waiting in a loop covers spurious wakeups; the oldest event is removed and returned.
		 */
		private final synchronized Object dequeue() throws InterruptedException {
			while ( this.configEvQueue.size() == 0) wait();
			return this.configEvQueue.removeFirst();
		}

		/**
		 * Stops taking events once shuttingDown is set; an interrupt only restarts the loop.
		 */
		public void run() {
			while ( !NicHost.this.shuttingDown ) {
				try {
					Object ev = dequeue();
					// Any object that is neither a ConfigEvent nor a GroupEvent is treated as a
					// shutdown request, and shutdown ends with System.exit.
					if ( ev instanceof ConfigEvent)
						configChangedInternal((ConfigEvent) ev);
					else if ( ev instanceof GroupEvent)
						groupChangedInternal((GroupEvent) ev);
					else
						shutdown();
				} catch ( InterruptedException x) {
				}
			}
		}
		
		/**
		 * The queue is created before the thread starts, so it exists when run first reads it.
		 */
		private final void initState() {
			this.configEvQueue = new LinkedList();	
		}
		
		/**
		 * The thread starts at once as a daemon, so it does not keep the JVM alive, with priority
		 * one above normal.
		 */
		public ConfigEventLagger() {
			initState();
			Thread th = new Thread(this, "ConfigLagger");
			th.setDaemon(true);
			th.setPriority(Thread.NORM_PRIORITY+1);
			th.start();
		}
	}
	
	/**
	 * Sets defaults shared by both constructors: not shutting down, a new lock, and publishing
	 * enabled.
	 */
	private final void initState() {
		this.shuttingDown = false;
		this.theLock = new ReaderWriterLock();
		this.publishEndPoints = true;
	}
	
	/**
	 * Reads the bootstrap and host config, prepares the maps and lists, loads each hosted server's
	 * config, sets the singleton, creates the EventManager and event lagger, and sets up
	 * redundancy when a community is configured. Missing host name or host config become
	 * IllegalArgumentException, and a redundancy manager failure becomes RuntimeException.
	 */
	public NicHost(ConfigMgr aConfig, String nicNS, boolean writeEPs) {
		initState();
		this.confMan = aConfig;
		Properties props = null;

		this.hostEndpoints = new Properties();
		// System management is set up before anything else, so later steps can report to NicSM.
		initSM(aConfig);
		try {
			// The host name comes from the given bootstrap namespace; the host's own config is
			// then read from "/hosts/<name>".
			props = aConfig.getConfig(nicNS);
			this.hostName = props.getProperty("nic.hostname");
			if ( this.hostName == null || this.hostName.length() == 0 )
				throw new IllegalArgumentException("Bootstrap configuration does not have the nic.hostname property defined");
			props = aConfig.getConfig("/hosts/"+this.hostName);
		} catch ( ConfigUnavailableException x ) {
			throw new IllegalArgumentException("Problem accessing host configuration");
		}
		
		// Overrides the default from initState.
		this.publishEndPoints = writeEPs;
		this.serversToPull = new HashMap();
		this.agentsToPull  = new HashMap();
		this.serversConfig = new HashMap();
		this.agentsConfig = new HashMap();
		this.interestedRealms = new HashSet(3);
		this.interestedInResolvers = new ArrayList(20);
		this.interestedInLocalResolvers = new HashMap(5);
		this.resolutionEngines = new HashMap(11);
		this.resolutionEnginesPerRealm = new HashMap(11);
		this.resolutionWorkers = new HashMap(11);
		this.activeHostedAgents = new HashMap(3);
		// Data type support is set up before any resolver configuration is read.
		NetworkDataFactory.initialize();
		
		// A missing server list becomes an empty list, so hostedServers is never null.
		this.hostedServers = Util.readDelimitedProperty("server", props);
		if (this.hostedServers == null) {
			NicHost.error.println("No hosted server specified");
			this.hostedServers = new ArrayList();
		}

		// Standby agents are read only when hosted agents are configured; otherwise standbyAgents
		// stays null.
		this.hostedAgents = Util.readDelimitedProperty("agent", props);
		if (this.hostedAgents == null){
			NicHost.info.println("No hosted agents specified");
		} else {
			this.standbyAgents = Util.readDelimitedProperty("hotStandbyAgent",
					props);
		}
	    // A non-empty redundancy community turns redundancy on below.
	    this.redCommunity = props.getProperty("redundancyCommunity");
		if (NicHost.debug.isActive()) NicHost.debug.println("Reading hosted" + " servers configuration: "
				+ this.hostedServers);

		// Only valid server configs are cached; an invalid one is logged as a missing realm graph
		// when it lacks transitions and as bad server config otherwise. Either way its realm
		// becomes interesting.
		Iterator it = this.hostedServers.iterator();
		while (it.hasNext()) {
			String server = it.next().toString();
			try {
				//get Configuration
				props = aConfig.getConfig(server);

				//check the server config
				if (isGoodServer(props))
					this.serversConfig.put(server, props);
				else if (!isGoodRealm(props))
					// no transition: the realm graph is missing
					NicHost.error.println("Realm " + NicHost.getRealmName(server) + " does not exist or is misconfigured");
				else
					NicHost.error.println("Configuration for hosted server " + server + " is invalid.");

				// The realm is recorded even for an invalid server, as long as its config could be
				// read.
				this.interestedRealms.add(NicHost.getRealmName(server));
			} catch (ConfigUnavailableException x) {
				NicHost.error.println("Error retrieving configuration for "
								+ "server " + server + " due to " + x);
				// A server whose config cannot be read is dropped from hostedServers entirely.
				it.remove();
			}
		}

		NicHost.info.println("Read hosted servers configuration: "
				+ this.hostedServers);
		// The singleton is published before the event lagger and redundancy manager start, so
		// their callbacks find it.
		NicHost.theHost = this;

		EventManager.getInstance();
		if (NicHost.debug.isActive()) NicHost.debug.println("Created Event Manager");
		
		// Created after the server configs are loaded, so queued events work on a filled state.
		this.confEvLagger = new ConfigEventLagger();
		if (NicHost.debug.isActive()) NicHost.debug.println("Created Config Event Lagger");

		//setup redundancy
		if ((this.redCommunity != null) && (this.redCommunity.length() > 0)) {
			// With redundancy the host starts inactive and uninitialized, and the NicCitizen takes
			// part in elections through the redundancy manager.
			NicHost.info.println("Host redundancy enabled: redundancy community is "
							+ this.redCommunity);

			this.isRedEnabled = true;
			this.isActive = false;
			this.isInited = false;
			// The redundancy manager uses the ORB from CorbaORBAccessor.
			Citizen ct = new NicCitizen();
			this.redORB = CorbaORBAccessor.getORB();

			try {
				this.redMan = new RedundancyManager(this.redCommunity, ct,
						this.confMan, this.redORB);
			} catch (ConfigUnavailableException x) {
				throw new RuntimeException("Could not create redundancy manager due to " + x);
			}

			if (this.standbyAgents == null)
				NicHost.info.println("No hot stanby agents specified");
			else
				NicHost.info.println("The following agents " +
						"will be in standby mode: " + this.standbyAgents);

			// Registers the host as listener on its plain host name.
			this.confMan.registerConfigListener(this.hostName, this, false);
		} else {
			NicHost.info.println("Host redundancy is not enabled.");
			this.isRedEnabled = false;
		}
	}
	
	/**
	 * Leaves everything except the lock and flags unset and does not assign theHost.
	 */
	protected NicHost() {
		initState();
	}
	
	/**
	 * Election participant for this host. prepareToFail marks failure recovery mode, entered when
	 * this host is the only one left standing; prepareToFailEdge marks the announce that follows
	 * entering it; firstElection is true only until the first vote.
	 */
	private class NicCitizen implements Citizen {
		/**
		 * Set when this host votes alone after an election already happened; while set, every vote
		 * says yes.
		 */
		private boolean prepareToFail;
		private boolean prepareToFailEdge;
		private boolean firstElection;

		/**
		 * Reacts to an election result under the write lock. If this host was elected it becomes
		 * active, and if initialized it rebuilds pull info and starts hosted servers and
		 * non-standby agents, or it restarts them when leaving recovery mode. If another host was
		 * elected while this one is active, or this host was not elected, it deactivates. A state
		 * change updates counters and sends a trap.
		 */
		public void announce(String aCandidate, boolean isElected) {
			boolean requestupdates = false, myOldState;
			// The old state is captured before the lock so the change can be detected at the end.
			myOldState = NicHost.this.isActive;
			
			// Results are ignored during shutdown, and no lock is taken.
			if (NicHost.this.shuttingDown) {
				if (NicHost.debug.isActive()) NicHost.debug.println("Announcement that "
								+ aCandidate
								+ ((isElected) ? " was" : " was not")
								+ " elected will be ignored since " +
								"host is shutting down.");
				return;
			}

			NicHost.this.theLock.requestWrite();

			if (NicHost.debug.isActive())
				NicHost.debug.println("Host "
								+ aCandidate
								+ ((isElected) ? " was" : " was not")
								+ " elected");

			try {
				if (isElected) {
					// This host won the election.
					if (getId().equals(aCandidate)) {
						boolean reactivate = false;

						// The first announce after entering recovery mode only clears the edge
						// flag; the next one, with prepareToFail still set, leaves recovery mode
						// and reactivates.
						if (prepareToFailEdge) {
							prepareToFailEdge = false;
						} else {
							if (prepareToFail) {
								reactivate = true;

								if (NicHost.debug.isActive())
									NicHost.debug.println("Exited failure recovery mode");
							}

							prepareToFail = false;
						}

						// Reactivation removes all hosted entities through deactivate and then
						// starts them again below.
						if (reactivate) {
							NicHost.info.println("Host was confirmed active: " + "reactivating");
							deactivate();
						} else if (NicHost.this.isActive)
							return; // already active

						// Before init finishes, being elected only records the state; init starts
						// the entities.
						NicHost.this.isActive = true;

						if (!NicHost.this.isInited) {
							NicHost.info.println("Host will initialize in the "
											+ "active state");
							return;
						}

						NicHost.info.println("Host became active: adding hosted entities");
						// Pull info is rebuilt excluding hosted servers, whose entries are merged
						// as each server starts.
						updatePullInfo(NicHost.this.hostedServers);

						Iterator it = NicHost.this.hostedServers.iterator();

						while (it.hasNext())
							addHostedServer(it.next().toString(), false);

						// Standby agents already run on an inactive host, so only the others are
						// started.
						List ags;

						if (NicHost.this.standbyAgents != null && NicHost.this.hostedAgents != null) {
							ags = new ArrayList(NicHost.this.hostedAgents);
							ags.removeAll(NicHost.this.standbyAgents);
						} else
							ags = NicHost.this.hostedAgents;

						if (ags != null) {
							it = ags.iterator();
							while (it.hasNext())
								addHostedAgent(it.next().toString());
						}

						// One pull from all sources happens after everything is started.
						requestupdates = true;
						NicHost.info.println("Host switched to active mode");
					} else if (NicHost.this.isActive) // deactivate only when
					// active
					{
						// Another host won while this one is active, so this host steps down.
						deactivate();
					}
				} else if (getId().equals(aCandidate)) {
					// This host lost, so it steps down if active.
					deactivate();
				}

				if (requestupdates)
					EventManager.getInstance().pullForInitialUpdates();

				// Counters and the trap are updated only when the active state actually changed;
				// the early returns above skip this.
				if ( myOldState != NicHost.this.isActive ) {
					NicHost.debug.println("myOldState="+myOldState+", myNewState="+NicHost.this.isActive);
					NicSM.getInstance().getNicHostMI().incNumOfStateSwitches();
					NicSM.getInstance().getNicHostMI().recordStatusSwitchTime();
					NicSM.getInstance().sendNicHostRedundSwitchedTrap();
				}
			} finally {
				NicHost.this.theLock.writeAccomplished();
			}
		}

		/**
		 * Steps down: clears the active and recovery flags, then removes non-standby agents and
		 * all hosted servers without sending clear. It does nothing when already inactive.
		 */
		private final void deactivate() {
			if (!NicHost.this.isActive)
				return;

			NicHost.info.println("Host became inactive: removing hosted entities");

			if ( prepareToFail && NicHost.debug.isActive()) NicHost.debug.println("Exited failure recovery mode");

			// The flag is cleared before removals, so handlers running later see an inactive host.
			NicHost.this.isActive = false;
			prepareToFail = false;
			prepareToFailEdge = false;

			List ags;

			// Hot standby agents keep running on the inactive host.
			if (NicHost.this.hostedAgents != null && NicHost.this.standbyAgents != null) {
				ags = new ArrayList(NicHost.this.hostedAgents);
				ags.removeAll(NicHost.this.standbyAgents);
			} else
				ags = NicHost.this.hostedAgents;

			if (ags != null) {
				Iterator it = ags.iterator();
				while (it.hasNext())
					removeHostedAgent(it.next().toString(), false);
			}

			// Every hosted server is removed; not running ones are no-ops.
			Iterator it = NicHost.this.hostedServers.iterator();

			while (it.hasNext())
				removeHostedServer(it.next().toString(), false);

			NicHost.info.println("Host switched to inactive mode");
		}

		/**
		 * The election id is the host name.
		 */
		public String getId() {
			return NicHost.this.hostName;
		}

		/**
		 * Decides this host's vote for a candidate under the write lock. During shutdown it votes
		 * only for others; in recovery mode it votes yes. With nothing down or unreachable, an
		 * active host refuses other candidates and otherwise votes yes. A candidate seen as down
		 * gets no. If only one host is up and none unreachable, it votes only for itself and,
		 * after the first election, enters recovery mode. An active host with all hosts reachable
		 * refuses other candidates; every remaining case is yes.
		 */
		public boolean vote(String aCandidate, Set aUp, Set aDown, Set aUnreachable) {
			// Example: a shutting-down host votes false for itself and true for any other
			// candidate.
			if (NicHost.this.shuttingDown) {
				boolean vote = !aCandidate.equals(getId());
				if (NicHost.debug.isActive())
					NicHost.debug.println("Voting "
							+ ((vote) ? "for" : "against")
							+ " candidate: " + aCandidate
							+ " since host is shutting down.");

				return vote;
			}

			NicHost.this.theLock.requestWrite();

			try {
				if (NicHost.debug.isActive())
					NicHost.debug.println("Requested vote: candidate: "
									+ aCandidate
									+ ", up:"
									+ aUp
									+ ", down:"
									+ aDown
									+ ", unreachable:"
									+ aUnreachable
									+ ", firstElection: "
									+ firstElection
									+ ", prepareToFail: "
									+ prepareToFail
									+ ", isActive: "
									+ NicHost.this.isActive);

				// In recovery mode the vote is always yes, and being alone again re-arms the edge
				// flag.
				if (prepareToFail) {
					if (aUp.size() == 1 && aUnreachable.isEmpty()) {
						prepareToFail = true;
						prepareToFailEdge = true;

						if(NicHost.debug.isActive())
							NicHost.debug.println("Entering failure recovery mode");
					}

					return true;
				}

				// Example: nobody down or unreachable, this host active and the candidate another
				// host gives false; if the candidate is this host, or this host is inactive, true.
				if (aDown.isEmpty() && aUnreachable.isEmpty()) { // normal case
					boolean allowed = false;
					if ( NicHost.this.isActive && 
							!aCandidate.equals(getId())) {
						// the instance is already active, but other host
						// wants to become active
						return allowed;
					} else {
						// vote this for this instance: was active but re-vote, or
						// was not active initially
						allowed = true;
						return allowed;
					}
				} else if (aDown.contains(aCandidate)) { // a host can't elect
					// $self as active host
					// if $self is considered
					// down
					return false;
				} else if (aUp.size() == 1 && aUnreachable.isEmpty()) { // is there
					// one
					// left
					// standing?
					if (!firstElection) {// one host left standing
						// Example: up {this}, down {other}, nobody unreachable, not the first
						// election: recovery mode is entered, and the vote is true only if this
						// host is the candidate.
						prepareToFail = true;
						prepareToFailEdge = true;
						if (NicHost.debug.isActive())
							NicHost.debug.println("Entering failure recovery mode");
					}

					// At the very first election a lone host votes for itself without entering
					// recovery mode.
					return getId().equals(aCandidate);
				} else if (aUnreachable.isEmpty() && isActive && !aCandidate.equals(getId())) {
					// all hosts are reachable, this host is active and
					// another host is the candidate: vote against it
					return false;
				}

				// Covers every case not caught above, such as unreachable hosts with a candidate
				// that is not down.
				return true;
			} finally {
				// Runs on every return path, so firstElection is true only for the first vote, and
				// every vote is counted.
				firstElection = false;
				NicSM.getInstance().getNicHostMI().incNumOfElections();
				NicHost.this.theLock.writeAccomplished();
			}
		}

		/**
		 * Starts with no recovery state and the first election still ahead.
		 */
		private final void initState() {
			prepareToFail = false;
			prepareToFailEdge = false;
			firstElection = true;
		}
		
		/**
		 * Private, so only this host creates its citizen, in the constructor when redundancy is
		 * enabled.
		 */
		private NicCitizen( ) {
			initState();
		}
	}
}
