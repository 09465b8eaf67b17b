package net.jalnero.smgt.gateway.nic.engine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;

import net.jalnero.smgt.gateway.nic.NicRequest;
import net.jalnero.smgt.gateway.nic.NicServerInfo;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.event.EmptyDataChangeListener;
import net.jalnero.smgt.gateway.nic.event.EventManager;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.exception.MappingNotFoundException;
import net.jalnero.smgt.gateway.nic.exception.NoPathToResolveException;
import net.jalnero.smgt.gateway.nic.exception.NonUniqueMappingException;
import net.jalnero.smgt.gateway.nic.exception.UnavailableException;
import net.jalnero.smgt.gateway.nic.host.NicHost;
import net.jalnero.smgt.gateway.nic.host.ResolutionWorker;
import net.jalnero.smgt.lib.logging.LogWriter;

/**
 *ResolutionEngine maintains an abstract representation of an engine, i.e. goals,
 * start points, etc and is used for establishing a path between a requested
 * starting point and the goal.
 * 
 */

public class ResolutionEngine {
    /**
     * Cost returned when this engine cannot resolve a request at all.
     */
    public static final int INFINITY = Integer.MAX_VALUE;

    private static final String DELIMETER = ":";
    private static final String PICK_ONE = "*";
    private static LogWriter debug = LogWriter.getLogWriter("ResolutionEngine",
	    (byte) 10);

    private NicHost nicHost;
    private EventManager eventManager;
    private String role; // role of this ResolutionEngine. *
    // Engines have roles
    private String realm;
    private String name; // unique name of this engine
    private MetaGraph metaGraph;
    private List graphEntryPoints;

    private Map rolesToDataType; // Maps roles for which this engine
    // resolution events to a list of
    // data types

    private Map rolesToStaticEdges; // Map engine's roles to static edges
    // whose role includes engine's role.

    private Map rolesToAvailServers; // Maps roles to a list of available
    // servers for this role
    private Map expandedEdgesToServers; // maps from expanded edge to list of
    // servers with those attributes
    private Map serversToConstraints; // mapes server to a list of expanded
    // edges that are created because of static
    // constraints
    private Map serversToInfo; // mapes servers to their info (if they maintain
    // their own info)

    /****************************************************************************
     * appendLocalServers - append local server to repository
     ****************************************************************************/
    private final void appendLocalServers(List dstList, List srcList,
	    boolean isNotSorted) {
	boolean isLocal = true; // first time around, we don't know if any of
	// the servers are local
	Iterator it = srcList.iterator();
	// With isNotSorted false the loop ends at the first non-hosted name, which is not added. That
	// is only correct for lists kept hosted-first, as insertServerInPosition keeps them. With
	// isNotSorted true every entry is checked, so hosted names anywhere in the list are collected.
	while ((isLocal || isNotSorted) && it.hasNext()) {
	    String aServerName = (String) it.next();
	    isLocal = nicHost.isHostedServer(aServerName);
	    if (isLocal)
		dstList.add(aServerName);
	}
    }

    /****************************************************************************
     * createEdge - create a new meta edge and add it to repository
     ****************************************************************************/
    private final Edge createEdge(Vertex srcVertex, Vertex destVertex,
	    String edgeName, String constString, boolean pickOne,
	    Set typesToForward, String filter) {
	MetaEdge edge = new MetaEdge(srcVertex, destVertex, edgeName,
		constString, pickOne);
	Edge addedEdge = metaGraph.addEdge(edge);
	// An edge whose role is this engine's own role is resolved locally, and its source type
	// becomes a type this engine accepts as request input.
	boolean isMe = edgeName.equals(role);
	if (isMe) {
	    if (debug.isActive())
		debug.println(toString() + " creating local Resolver for "
			+ srcVertex + "To" + destVertex);
	    nicHost.createLocalResolver(this, srcVertex.getDataType(),
		    destVertex.getDataType());
	    graphEntryPoints.add(srcVertex);
	}

	if (filter != null) {
	    // The filter is named after the edge's vertices, e.g. "AToB".
	    String filterName = "" + srcVertex + "To" + destVertex;
	    nicHost.createFilter(this, destVertex.getDataType(), filterName,
		    filter);
	}

	if (edge.hasConstraints()) {
	    Set constraints = edge.getConstraints();
	    Iterator it = constraints.iterator();
	    Constraint curConstraint = null;
	    while (it.hasNext()) {
		curConstraint = (Constraint) it.next();
		// Dynamic selector values arrive as events, so a listener keeps the edge's expanded edges
		// current. Types used by this engine's own edges are also queued for remote forwarding.
		if (curConstraint.isDynamicSelector()) {
		    // register a event listener for this edge to learn the
		    // constraint value
		    ConstraintsChangeListener lis = new ConstraintsChangeListener(
			    edge);
		    eventManager.register(this, lis, curConstraint.getType());
		    if (isMe)
			typesToForward.add(curConstraint.getType());
		}
	    }
	}
	return addedEdge;
    }

    /****************************************************************************
     * createEventForwarders - create all eventforwarders for all objects of all
     * data type for server given role
     ****************************************************************************/
    private final void createEventForwarders(String role, String serverName) {
	List dataTypes = (List) rolesToDataType.get(role);
	NetworkData type = null;
	if (dataTypes != null) {
	    Iterator it = dataTypes.iterator();
	    while (it.hasNext()) {
		type = (NetworkData) it.next();
		eventManager.createEventForwarder(this, serverName, type, true);
	    }
	}
    }

    /****************************************************************************
     * createEventForwarders - create network data remote forwarders for this
     * server
     ****************************************************************************/
    private final void createEventForwarders(NetworkData type, String role) {
	// The type is recorded so that servers of this role added later also get a forwarder for it.
	updateRequiredEventForwarders(type, role);
	List servers = (List) rolesToAvailServers.get(role);
	if (servers != null) {
	    Iterator it = servers.iterator();
	    String serverName = null;
	    while (it.hasNext()) {
		serverName = (String) it.next();
		eventManager.createEventForwarder(this, serverName, type, false);
	    }
	}
    }

    /*****************************************************************************
     * createExpandedEdge - map server to this edge and vice-versa
     ****************************************************************************/
    private final void createExpandedEdge(NicServerInfo serverInfo,
	    Edge metaEdge, NetworkData curConst) {
	// Registers the server under three maps: expanded edge to server names (no duplicates), server
	// name to its infos, and info to its expanded edges. The deletion methods undo these in step.
	ExpandedEdge newEdge = new ExpandedEdge(curConst, metaEdge);
	String serverName = serverInfo.getServerName();
	List servers = (List) expandedEdgesToServers.get(newEdge);
	if (servers == null) {
	    servers = new ArrayList();
	    expandedEdgesToServers.put(newEdge, servers);
	}
	if (!servers.contains(serverName))
	    servers.add(serverName);

	List info = (List) serversToInfo.get(serverName);
	if (info == null) {
	    info = new ArrayList();
	    serversToInfo.put(serverName, info);
	}
	info.add(serverInfo);

	List constraints = (List) serversToConstraints.get(serverInfo);
	if (constraints == null) {
	    constraints = new ArrayList();
	    serversToConstraints.put(serverInfo, constraints);
	}
	constraints.add(newEdge);

	if (debug.isActive())
	    debug.println(toString() + " created expanded edge " + newEdge
		    + " for server " + serverName + " (original source = "
		    + serverInfo.getTag() + ").");
    }

    /****************************************************************************
     * createNicRequest - Given a request and the current meta-edge, create a
     * NicRequest from the input in 'req' and the output type that is set the
     * output type in 'curEdge'.
     *************************************************************************/
    private final NicRequest createNicRequest(NicRequest req, Edge curEdge) {
	// Create a new request whose input is the output of the previous request
	// and output is the output of the current resolution call.
	NetworkData input = req.getInputDataValue(curEdge.getFromVertex()
		.getDataType());
	// The sub-request's input is the value already held for this edge's source type, and its
	// output is the edge's target type. Constraints and the multiple-results flag carry over.
	NicRequest newReq = new NicRequest(req.getRealm(), input, curEdge
		.getToVertex().getDataType());
	newReq.setConstraints(req.getConstraints());
	newReq.setExpectMultiple(req.isExpectMultiple());
	return newReq;
    }

    /*****************************************************************************
     *deleteAllExpandedEdges - Deletes all known edges (constraints) from/for
     * 'server'
     ****************************************************************************/
    private final void deleteAllExpandedEdges(String serverName) {
	// Removes every info ever recorded for the name, so all sources of that server lose their
	// expanded edges.
	List infoList = (List) serversToInfo.remove(serverName);
	NicServerInfo info = null;
	if (infoList != null) {
	    Iterator it = infoList.iterator();
	    while (it.hasNext()) {
		info = (NicServerInfo) it.next();
		deleteAllExpandedEdges(info);
	    }
	}
    }

    /*****************************************************************************
     * deleteAllExpandedEdges - remove all expandedEdges to this server
     *****************************************************************************/
    private final void deleteAllExpandedEdges(NicServerInfo serverInfo) {
	// Removes this info's server name from each of its expanded edges and drops any edge left with
	// no servers.
	List constraints = (List) serversToConstraints.remove(serverInfo);
	if (constraints == null)
	    return;

	Iterator it = constraints.iterator();
	ExpandedEdge expEdge = null;
	while (it.hasNext()) {
	    expEdge = (ExpandedEdge) it.next();
	    List servers = (List) expandedEdgesToServers.get(expEdge);
	    if (servers != null) {

		servers.remove(serverInfo.getServerName());
		if (servers.size() == 0)
		    expandedEdgesToServers.remove(expEdge);

		if (debug.isActive())
		    debug.println(toString() + " deleted expanded edge "
			    + expEdge + " for server " + serverInfo + '.');
	    } else if (debug.isActive()) {
		debug.println(toString() + " could not find expanded edge "
			+ expEdge + ". Deletion action for server "
			+ serverInfo + " is ignored.");
	    }
	}
    }

    // ***************************************************************************
    // deleteEventForwarder -delete all event forwarder to data type for given
    // role
    // ***************************************************************************
    private final void deleteEventForwarder(String role, String serverName) {
	List dataTypes = (List) rolesToDataType.get(role);
	NetworkData type = null;
	if (dataTypes != null) {
	    Iterator it = dataTypes.iterator();
	    while (it.hasNext()) {
		type = (NetworkData) it.next();
		eventManager.deleteEventForwarder(this, serverName, type, true);
	    }
	}
    }

    /*****************************************************************************
     * deleteExpandedEdge remove server from edge and edge from server
     ****************************************************************************/
    private final void deleteExpandedEdge(NicServerInfo serverInfo,
	    Edge metaEdge, NetworkData curConst) {
	// A fresh key is built from the same edge and value; it matches the stored one through
	// ExpandedEdge equality.
	ExpandedEdge newEdge = new ExpandedEdge(curConst, metaEdge);
	String serverName = serverInfo.getServerName();
	List servers = (List) expandedEdgesToServers.get(newEdge);
	if (servers != null) {
	    servers.remove(serverName);
	    if (servers.size() == 0)
		expandedEdgesToServers.remove(newEdge);
	}

	List info = (List) serversToInfo.get(serverName);
	if (info != null) {
	    info.remove(serverInfo);
	    if (info.size() == 0)
		serversToInfo.remove(serverName);
	}

	List constraints = (List) serversToConstraints.get(serverInfo);
	if (constraints != null) {
	    constraints.remove(newEdge);
	    if (constraints.size() == 0)
		serversToConstraints.remove(serverInfo);
	}
	if (debug.isActive())
	    debug.println(toString() + " deleted expanded edge " + newEdge
		    + " for server " + serverInfo + '.');
    }

    /*****************************************************************************
     * destroy clears all data structure and closes this engine
     ****************************************************************************/
    public void destroy(boolean sendClear) {
	// clear everything...
	metaGraph = null;
	rolesToAvailServers.clear();
	rolesToDataType.clear();
	serversToConstraints.clear();
	expandedEdgesToServers.clear();
	serversToInfo.clear();
	eventManager.removeAll(this, sendClear);
    }

    // ***************************************************************************
    // estimateCost estimates the cost of resolving a request
    // ***************************************************************************

    /**
     * estimateCost Controls place in which engine stands in queue to resolve a
     * request. Returns INFINITY if this engine cannot resolve the request.
     * 
     * @param request
     *                the request to resolve
     * @return 0 if the whole path is a single edge resolved by this engine's
     *         role, 1 otherwise. The lower the number, the higher the priority
     */
    public int estimateCost(NicRequest request) {
	NetworkData inputType = request.getInputType();
	// A request whose input type is not the source of one of this engine's own edges is refused
	// outright.
	if (!graphEntryPoints.contains(new Vertex(inputType)))
	    return INFINITY; // doesn't even have the required data type
	ExecutablePath path = metaGraph.getPath(request);
	if (path == null)
	    return INFINITY; // no path for current request
	int i = 0;
	// Example: a one-edge path on this engine's role costs 1-1=0, and any other usable path costs
	// 1.
	if (path.getLength() == 1 && path.getEdge().getRole().equals(role))
	    i = 1;
	return 1 - i;
    }

    public String getName() {
	return name;
    }

    public String getRealm() {
	return realm;
    }

    public String getRole() {
	return role;
    }

    // ***************************************************************************
    // getServersForConstraints - find servers to resolve request
    // ***************************************************************************
    private final String[] getServersForConstraints(Edge edge, NicRequest req)
	    throws MappingNotFoundException {

	Set constraints = edge.getConstraints();
	List serverList = new ArrayList();
	Iterator it = constraints.iterator();
	Constraint curConst = null;
	NetworkData constValue = null;
	boolean firstConst = true;

	// initially, try to resolve request if any of the servers hosted here
	// are availiable
	boolean pickCheapest = true;

	while (it.hasNext()) {
	    List servers = null;
	    curConst = (Constraint) it.next();

	    // first check if we have the constraint value
	    constValue = req.getInputDataValue(curConst.getType());
	    // A missing value is fatal for a mandatory constraint. An optional one falls back to every
	    // available server of the edge's role.
	    if (constValue == null) {
		// if constraint value cannot be resolved but constraint is
		// optional, we fall back on checking if role is availiable
		if (curConst.isMandatory()) {
		    String msg = new StringBuffer("Failed to resolve request ")
			    .append(req.toString()).append(
				    ". The value for constraint ").append(
				    curConst).append(" on edge ").append(edge)
			    .append(" couldn't be resolved.").toString();
		    if (debug.isActive())
			debug.println(msg);
		    throw new MappingNotFoundException(msg);
		} else {
		    if (debug.isActive())
			debug.println(new StringBuffer("Optional constraint value ")
				.append(curConst).append(" for edge ").append(
					edge).append(
					" couldn't be resolved. Constraint ignored")
				.toString());
		}
	    } else {
		// value exists....

		if (!curConst.isConstraintMet(constValue)) {
		    String msg = new StringBuffer("Failed to resolve request ")
			    .append(req).append(
				    ". No server was found for edge ").append(
				    edge).append(
				    (constValue != null) ? new StringBuffer(
					    "[").append(constValue.toString())
					    .append(']').toString() : "")
			    .append('.').toString();
		    if (debug.isActive())
			debug.println(msg);
		    throw new MappingNotFoundException(msg);
		}
		// Servers are looked up by the edge's vertices plus the constraint value, the same key
		// used when the expanded edges were created.
		ExpandedEdge expandedEdge = new ExpandedEdge(constValue, edge);
		servers = (List) expandedEdgesToServers.get(expandedEdge);
	    }
	    if (servers == null) // no known servers to handle required
	    // request
	    {
		if (curConst.isMandatory()) {
		    String msg = new StringBuffer("Failed to resolve request ")
			    .append(req).append(
				    ". No server was found for edge ").append(
				    edge).append(
				    (constValue != null) ? new StringBuffer(
					    "[").append(constValue.toString())
					    .append(']').toString() : "")
			    .append('.').toString();

		    if (debug.isActive())
			debug.println(msg);
		    throw new MappingNotFoundException(msg);
		} else {
		    // Falling back to plain role servers leaves no basis for preferring a cheaper server,
		    // so the hosted-only narrowing below is turned off for this request.
		    servers = (List) rolesToAvailServers
			    .get(edge.getRole());
		    if (servers == null)
			servers = new ArrayList();
		    pickCheapest = false; // unweighted cost (cannot cheapest)
		}
	    }
	    // The result is the intersection over all constraints. Example: constraint servers [s1,s2]
	    // and [s2,s3] leave [s2].
	    if (firstConst) {
		serverList.addAll(servers);
		firstConst = false;
	    } else
		serverList.retainAll(servers);
	}
	if (serverList.size() == 0) {
	    String msg = new StringBuffer("Failed to resolve request ").append(
		    req).append(". No server was found to resolve edge ")
		    .append(edge).toString();
	    if (debug.isActive())
		debug.println(msg);
	    throw new MappingNotFoundException(msg);
	} else {

	    // if we have only one server to handle edge, no sense doing
	    // anything
	    if (pickCheapest && edge.isPickOne() && serverList.size() > 1) {

		// Hosted servers count as the cheapest. Expanded-edge lists are not kept hosted-first, so
		// the whole list is scanned. If none are hosted, the full list is kept.
		List localServers = new ArrayList(); // apply pick cheapest:
		// the cheapest is the
		// local server.
		appendLocalServers(localServers, serverList, true);
		if (localServers.size() > 0)
		    serverList = localServers; // replace serverList with local
		// ones...
	    }
	    if (debug.isActive())
		debug.println(new StringBuffer("Servers ").append(serverList)
			.append(" were selected to resolve edge ").append(edge)
			.toString());

	    String[] serverAry = new String[serverList.size()];
	    serverList.toArray(serverAry);
	    return serverAry;
	}
    }

    // ***************************************************************************
    // getServersForRoles - find list of servers to answer request
    // ***************************************************************************
    private final String[] getServersForRoles(Set roles, Edge edge)
	    throws MappingNotFoundException {
	List serverList = new ArrayList();
	boolean localServerExist = false; // do we have any local servers for
	// this edge
	Iterator it = roles.iterator();
	while (it.hasNext()) {
	    List s = (List) rolesToAvailServers.get((String) it.next());
	    if (s == null)
		continue; // no servers -- continue on

	    // For a pick-one edge, hosted servers win over remote ones across all roles. Example:
	    // roles A=[r1] and B=[h1,h2,r2] give [r1] after A, then B clears it and leaves [h1,h2]. A
	    // later remote-only role adds nothing, while a role [h3,r4] appends h3.
	    if (edge.isPickOne()) {
		// Role lists are hosted-first and never empty (empty lists are removed from
		// rolesToAvailServers), so whether the head is hosted tells whether the role has any
		// hosted server at all.
		boolean isLocal = nicHost.isHostedServer((String) s.get(0));
		if (localServerExist) {
		    if (isLocal)
			appendLocalServers(serverList, s, false); // local server
		    // append all
		    // local servers
		} else { // isLocalServer no local servers -- try either local
		    // servers or first
		    localServerExist = isLocal;
		    if (localServerExist) {
			serverList.clear(); // clear servers-- take local servers
			appendLocalServers(serverList, s, false); // local server
			// append
			// all
			// local
			// servers
		    } else
			serverList.addAll(s);
		}
	    } else
		serverList.addAll(s);
	}
	if (serverList.size() == 0) {
	    String msg = new StringBuffer("Failed to resolve edge ").append(
		    edge).append(
		    ". No servers were found for any of the following roles: ")
		    .append(roles).append('.').toString();
	    if (debug.isActive())
		debug.println(msg);
	    throw new MappingNotFoundException(msg);
	} else {
	    if (debug.isActive())
		debug.println(new StringBuffer("Servers ").append(serverList)
			.append(" were selected to resolve edge ")
			.append(edge).append('.').toString());

	    String[] serverAry = new String[serverList.size()];
	    serverList.toArray(serverAry);
	    return serverAry;
	}
    }

    // ***************************************************************************
    // init creates the metagraph (which is cached)
    // ***************************************************************************

    public void init(String[] graph) throws IllegalArgumentException {
	if (debug.isActive())
	    debug
		.println("***************************Starting initialization for "
			+ toString()
			+ " ***********************");
	// init data structures
	metaGraph = new MetaGraph();
	List edges = new ArrayList();
	Vertex srcVertex = null;
	Vertex destVertex = null;
	Set interestingRoles = new HashSet();
	String edgeName = null;
	String constraints = null;
	boolean pickOne = false;
	String token = null;
	String filter = null;
	// event types of this engine's dynamic constraints that are to be
	// forwarded remotly
	final Set eventsTypeToForward = new HashSet();
	try {
	    for (int i = 0; i < graph.length; i++) {
		// Delimiters are returned as tokens, so each line reads src:dest:role, optionally followed
		// by :constraints, :* and a filter. Examples are "a:b:r", "a:b:r:c" and "a:b:r::*" (no
		// constraints, pick one).
		StringTokenizer st = new StringTokenizer(graph[i], DELIMETER,
			true);
		srcVertex = metaGraph.getorCreateVertex(st.nextToken().trim()); // grammarStartVertex
		st.nextToken(); // grammarDelim (=':')
		destVertex = metaGraph
			.getorCreateVertex(st.nextToken().trim()); // grammarEndVertex
		st.nextToken(); // grammarDelim (=':')
		edgeName = st.nextToken().trim(); // grammarRole
		constraints = null;
		filter = null;
		pickOne = false;
		if (st.hasMoreTokens()) // grammarDelim (=':')
		{
		    st.nextToken();
		    token = st.nextToken().trim(); // grammarConstraint
		    // Two delimiters in a row mean the constraint field is empty. In that case this token
		    // is the second delimiter and is not consumed again.
		    if (!token.equals(DELIMETER)) {
			constraints = token;
			if (st.hasMoreTokens()) // grammarDelim (=':')
			    st.nextToken();
		    }

		    if (st.hasMoreTokens()) {
			token = st.nextToken().trim(); // pick one...
			if (token.equals(PICK_ONE)) {
			    pickOne = true;
			    if (st.hasMoreTokens()) // grammarDelim (=':')
				st.nextToken();
			}
		    }

		    if (st.hasMoreTokens()) {
			filter = st.nextToken();
		    }
		}

		Edge e = createEdge(srcVertex, destVertex, edgeName,
			constraints, pickOne, eventsTypeToForward, filter);
		if (e != null)
		    edges.add(e);
		interestingRoles.add(edgeName);
	    }
	    // Must run before initCache, because the listener's createExpandedEdges and
	    // createEventForwarders read rolesToAvailServers and would find no servers otherwise.
	    updateAvailServers(interestingRoles);
	    metaGraph.initCache(edges, new MetaGraph.GraphInitListener() {
		public final void edgeEncountered(Edge curEdge) {
		    NetworkData type = curEdge.getToVertex().getDataType();
		    // Only types that this engine's own edges use as dynamic selectors get remote
		    // forwarders, one set per role of the edge producing them.
		    if (eventsTypeToForward.contains(type)) // data is also
			// remotly
			// available
		    {
			Iterator it = curEdge.getRoles().iterator();
			while (it.hasNext())
			    createEventForwarders(type, (String) it.next());
		    }

		    // if a graph contains static edges, and this engine resolves
		    // the edge, it should keep track of the static edge (i.e.
		    // its constraints)
		    Set constraints = curEdge.getConstraints();
		    if (constraints != null) {
			boolean hasStatic = false;
			Constraint constr = null;
			Iterator constIt;
			for (Iterator rolesIt = curEdge.getRoles().iterator(); rolesIt
				.hasNext();) {
			    String role = (String) rolesIt.next();

			    for (constIt = constraints.iterator(); constIt
				    .hasNext();) {
				constr = (Constraint) constIt.next();
				// Static constraints list their values up front, so an expanded edge is made for
				// every known server of the role and every value. hasStatic records the edge so
				// that servers added later get the same expansion.
				if (!constr.isDynamicSelector()) {
				    createExpandedEdges(constr, curEdge, role);
				    hasStatic = true;
				}
			    }

			    if (hasStatic)
				updateRoleToStaticConstraints(role, curEdge);
			}
		    }
		}
	    });

	} catch (NoSuchElementException nse) {
	    // A line with too few fields runs the tokenizer dry, and this is reported as a bad
	    // configuration rather than a parse error.
	    throw new IllegalArgumentException("Invalid graph configuration.");
	}
	if (debug.isActive())
	    debug
		    .println("***************************" + toString()
			    + " was successfully initialized ***********************");
    }

    /*******************************************************************************
     * createExpandedEdges - create all expanded edges from 'role' to server
     *******************************************************************************/
    private final void createExpandedEdges(Constraint constr, Edge curEdge,
	    String role) {
	List servers = (List) rolesToAvailServers.get(role);
	if (servers != null) {
	    Iterator it = servers.iterator();
	    while (it.hasNext()) {
		NicServerInfo serverInfo = new NicServerInfo((String) it
			.next());
		Iterator valIt = constr.getValues().iterator();
		while (valIt.hasNext())
		    createExpandedEdge(serverInfo, curEdge, (NetworkData) valIt
			    .next());
	    }
	}
    }

    /*******************************************************************************
     * createExpandedEdges - scans server for all 'role' edges with static
     * constraints, if found it creates an expanded edge for each combination of
     * constraint x constraint-value
     ******************************************************************************/
    private final void createExpandedEdges(String role, String serverName) {
	List staticEdges = (List) rolesToStaticEdges.get(role);

	if (staticEdges != null) {
	    NicServerInfo serverInfo = new NicServerInfo(serverName);
	    Iterator it = staticEdges.iterator();
	    while (it.hasNext()) {
		Edge edge = (Edge) it.next();
		Set constraints = edge.getConstraints();
		Iterator constIt = constraints.iterator();
		while (constIt.hasNext()) {
		    Constraint constr = (Constraint) constIt.next();
		    if (!constr.isDynamicSelector()) // object is static
		    {
			// create a mapping edge=network data
			Iterator valIt = constr.getValues().iterator();
			while (valIt.hasNext())
			    createExpandedEdge(serverInfo, edge,
				    (NetworkData) valIt.next());
		    }
		}
	    }
	}
    }

    /**
     * Put a server in its position. Hosted servers are put first in the list.
     * this order will be maintained when retrieved.
     * 
     * @param servers
     *                list of servers.
     * @param serverName
     *                server to insert.
     */

    private final void insertServerInPosition(List servers, String serverName) {
	// Hosted servers go to the front, newest first. Example: inserting h1, r1 and then h2 gives
	// [h2,h1,r1].
	if (nicHost.isHostedServer(serverName)) {
	    servers.add(0, serverName);
	} else
	    servers.add(serverName);

    }

    // ***************************************************************************
    // resolve recursive resolution function
    // ***************************************************************************
    private final void resolve(List edges, NicRequest req, int index,
	    ResolutionWorker worker) throws UnavailableException,
	    NoPathToResolveException, MappingNotFoundException,
	    NonUniqueMappingException, DataCorruptedException {

	// Index walks the path's edges in order. Passing the end means every edge has been applied to
	// req.
	if (index >= edges.size())
	    return; // resolution complete

	Edge edge = (Edge) edges.get(index);
	String[] servers = null;

	// Edges of this engine's own role go only to this engine, named as the single server.
	if (edge.getRole().equals(role)) {
	    servers = new String[] { name };
	}

	else if (!edge.hasConstraints()) {
	    // no constraints -- just get a list of applicable servers(normal
	    // edge...)
	    servers = getServersForRoles(edge.getRoles(), edge);
	} else // constraints -- we need to select servers intersecting all
	// constraints
	{
	    servers = getServersForConstraints(edge, req);
	}

	// create the subRequest

	NicRequest subReq = createNicRequest(req, edge);
	// One server or a pick-one edge takes the first answer. Otherwise every server is asked and
	// all expanded answers are pooled.
	if (edge.isPickOne() || servers.length == 1) {

	    // resolve 'subReq' from servers in 'servers' *
	    // pick one server and stop looking for resolutions *
	    // Note: we use resolveAny for case there is exactly one server
	    NicRequest subReqResult = worker.resolveAny(subReq, servers);
	    List expanded = subReqResult.expandRequest();
	    resolveList(edges, req, index, worker, expanded, subReq);
	} else {
	    // resolve 'subReq' using all servers in 'servers'
	    NicRequest[] results = worker.resolve(subReq, servers);

	    List l = new ArrayList(results.length);
	    for (int i = 0; i < results.length; i++) {
		List curList = results[i].expandRequest();
		l.addAll(curList);
	    }
	    resolveList(edges, req, index, worker, l, subReq);

	}

    }

    // ***************************************************************************
    // resolveList resolution
    // ***************************************************************************

    private final void resolveList(List edges, NicRequest req, int index,
	    ResolutionWorker worker, List results, NicRequest subReq)
	    throws UnavailableException, NoPathToResolveException,
	    MappingNotFoundException, NonUniqueMappingException,
	    DataCorruptedException {

	// Duplicate answers from different servers count once. Exactly one distinct result continues
	// down a single path. Anything else needs the request to accept multiple results.
	Set nonDupResults = new HashSet(results);
	if (nonDupResults.size() != 1) {

	    // we have multiple resolutions. If request allows for multiple
	    // Resolutions, then continue with resolution:
	    // create a new request from original data type and recurse on
	    // resolution.

	    if (req.isExpectMultiple()) {
		// Each branch starts from a copy of the request as it was before this edge, so one
		// branch's results never leak into a sibling branch.
		NicRequest orig = (NicRequest) req.clone();
		NicRequest result = null;
		Iterator it = nonDupResults.iterator();
		while (it.hasNext()) {
		    result = (NicRequest) it.next();
		    if (result.isResolved()) {
			NicRequest curRequest = (NicRequest) orig.clone();
			if (updateRequest(curRequest, result)) {
			    // recurse
			    resolve(edges, curRequest, index + 1, worker);

			    // Once a branch has walked the rest of the path, its goals and steps are merged
			    // back into the caller's request.
			    updateRequest(req, curRequest);
			}

		    }
		}
		return;
	    }

	    String msg = new StringBuffer("Failed to resolve request ").append(
		    req.toString()).append(
		    ". Got multiple results in resolving ").append(
		    subReq.toString()).append(
		    ". Client expects only one.").toString();
	    if (debug.isActive())
		debug.println(msg);
	    throw new NonUniqueMappingException(new StringBuffer(
		    "Got multiple results in resolving ").append(
		    subReq.toString()).append(". Client expects only one.")
		    .toString());
	}

	// All entries in results are equal here, so the first stands for the single answer. An
	// unresolved answer stops this path without error, and the caller's isResolved check reports
	// it.
	if (updateRequest(req, (NicRequest) results.get(0)))
	    resolve(edges, req, index + 1, worker); // still on path --
	// resolve
	// recursively
    }

    // ***************************************************************************
    // resolve starts the resolution process (see resolve function) *
    // ***************************************************************************
    public void resolve(NicRequest req, ResolutionWorker worker)
	    throws UnavailableException, NoPathToResolveException,
	    MappingNotFoundException, NonUniqueMappingException,
	    DataCorruptedException {
	if (debug.isActive()) {
	    debug.println(toString()
		    + " received a resolution request " + req.toString());
	}
	ExecutablePath path = metaGraph.getPath(req);
	if (path == null) {
	    String msg = new StringBuffer("Failed to resolve request ").append(
		    req.toString()).append(". No path found.").toString();
	    if (debug.isActive())
		debug.println(msg);
	    throw new NoPathToResolveException(new StringBuffer(
		    "No path was found in the graph to resolve ").append(req)
		    .toString());
	}
	if (debug.isActive())
	    debug.println(new StringBuffer(
		    "The following path was found to resolve ").append(req)
		    .append(':').append(path).toString());

	resolve(path.getEdgesAsList(), req, 0, worker);

	// Reaching the end of the path is not enough; the request must also report itself resolved.
	if (req.isResolved()) {
	    if (debug.isActive())
		debug
			.println(new StringBuffer(toString())
				.append(" successfully resolved request  successfully resolved request ")
				.append(req).append(" constraints= ").append(
					req.getConstraints()).append(" steps = ")
				.append(req.getSteps()).toString());
	} else {
	    throw new MappingNotFoundException(new StringBuffer(toString())
		    .append(" failed to resolve ").append(req.toString())
		    .toString());
	}
    }

    /*****************************************************************************
     * serverAdded event - add server to roles/servers lists,create all event
     * forwarders to server and create all expanded edges to server
     ****************************************************************************/
    public void serverAdded(String role, String serverName) {
	if (debug.isActive())
	    debug.println(toString()
		    + " received a serverAdded event (server name = "
		    + serverName + " and role = " + role + " ).");
	// A new role list starts with just this server. An existing list gains it in hosted-first
	// order unless it is already there. Forwarders and expanded edges are created in both cases.
	List servers = (List) rolesToAvailServers.get(role);
	if (servers == null) {
	    servers = new ArrayList();
	    servers.add(serverName);
	    rolesToAvailServers.put(role, servers);
	} else if (!servers.contains(serverName))
	    insertServerInPosition(servers, serverName);
	// create event forwarders
	createEventForwarders(role, serverName);
	// create expanded edges to this server
	createExpandedEdges(role, serverName);
    }

    // ***************************************************************************
    // serverDeleted event - remove server from roles/servers lists
    // ***************************************************************************
    public void serverDeleted(String role, String serverName) {
	if (debug.isActive())
	    debug.println(toString()
		    + " received a serverDeleted event (server name = "
		    + serverName + " and role = " + role + " ).");
	List servers = (List) rolesToAvailServers.get(role);
	if (servers != null) {
	    servers.remove(serverName);
	    // Empty lists are removed so every stored role list has a head element.
	    if (servers.size() == 0)
		rolesToAvailServers.remove(role);
	} else if (debug.isActive())
	    debug.println(new StringBuffer("Server ").append(serverName)
		    .append(" is unknown to ").append(toString()).append(
			    ". Event ignored.").toString());

	// Forwarders and expanded edges are torn down even when the server was not in the role list.
	deleteEventForwarder(role, serverName);
	deleteAllExpandedEdges(serverName);
    }

    // ***************************************************************************
    // serverStatusChanged event - reposition server in its role's server list
    // (hosted servers first)
    // ***************************************************************************
    public void serverStatusChanged(String serverName, boolean isHosted) {
	String role = nicHost.getServerRole(serverName);
	if (debug.isActive())
	    debug.println(toString()
		    + " received a serverStatusChanged event (server name = "
		    + serverName + ", role = " + role + " and isHosted = "
		    + isHosted + ").");
	// The server is moved to the front if hosted and to the back otherwise. It is added even if it
	// was not listed before.
	List servers = (List) rolesToAvailServers.get(role);
	if (servers != null) {
	    servers.remove(serverName);
	    if (isHosted) {
		servers.add(0, serverName);
	    } else {
		servers.add(serverName);
	    }
	} else if (debug.isActive())
	    debug.println(new StringBuffer("Server ").append(serverName)
		    .append(" is unknown to ").append(toString()).append(
			    ". Event ignored.").toString());
    }

    /*****************************************************************************
     * requestedServers
     *****************************************************************************/
    public Set requestedServers() {
	// A server serving several roles appears once.
	Set servers = new HashSet();
	Collection serverLists = rolesToAvailServers.values();
	Iterator it = serverLists.iterator();
	while (it.hasNext()) {
	    List l = (List) it.next();
	    servers.addAll(l);
	}
	return servers;
    }

    // ***************************************************************************
    // toString
    // ***************************************************************************

    public String toString() {
	return new StringBuffer("Engine <").append(name).append(" role = ")
		.append(role).append(" realm = ").append(realm).append('>')
		.toString();
    }

    /**************************************************************************
     * updateAvailServers get a list of availiable servers for this engine *
     *************************************************************************/
    private final void updateAvailServers(Set roles) {
	if (debug.isActive())
	    debug
		    .println(toString()
			    + " retrieving the list of availiable servers for roles = "
			    + roles);

	Iterator it = roles.iterator();
	String curRole = null;
	String serverNames[];
	while (it.hasNext()) {
	    curRole = (String) it.next();
	    serverNames = nicHost.availableServers(this, curRole);
	    // Roles with no servers get no entry, keeping stored lists non-empty.
	    if (serverNames != null && serverNames.length > 0) {
		List servers = new ArrayList(serverNames.length);
		for (int i = 0; i < serverNames.length; i++) {
		    insertServerInPosition(servers, serverNames[i]);
		}
		rolesToAvailServers.put(curRole, servers);
	    }
	}

    }

    /*****************************************************************************
     * updateRequest get current request and result from server and update
     * current request in a way that result data would count towards goal *
     *****************************************************************************/
    private final boolean updateRequest(NicRequest request, NicRequest result) {
	// False tells the caller not to continue down the path with this result.
	if (!result.isResolved()) {
	    return false;
	}

	boolean addStep = true;

	// A result of the request's own goal type adds to the goal. A result of another type is an
	// intermediate value and becomes a constraint for later edges instead.
	if (request.getGoalType().equals(result.getGoalType())) {
	    if (result.getGoal().size() == 1) {
		List updated = request.addGoal(result.getGoal());
		result.setGoal(updated);
		// Same input and no steps on either side means nothing was actually traversed, so no step
		// is recorded.
		if (result.getInput().equals(request.getInput())) {
		    if ((null == request.getSteps() || request.getSteps()
			    .size() == 0)
			    && (null == result.getSteps() || result.getSteps()
				    .size() == 0))
			addStep = false;
		}
	    } else { // multiple results, go through all steps and see which
		// steps led to this goal type....

		List updated;
		// With several goals, only the steps that produced the request's goal type are merged,
		// each as its own step. The result as a whole is not added as a step.
		Iterator it = result.getSteps().iterator();
		while (it.hasNext()) {
		    NicRequest step = (NicRequest) it.next();
		    if (step.getGoalType().equals(request.getGoalType())) {
			updated = request.addGoal(step.getGoal());
			step.setGoal(updated);
			request.addStep(step);
		    }
		}
		addStep = false;
	    }
	} else {
	    request.addConstraints(result.getGoal());
	}
	if (addStep) {
	    request.addStep(result);
	}
	return true;
    }

    /*****************************************************************************
     *updateRequiredEventForwarders - forward 'type' events to 'role' roles
     ****************************************************************************/
    private final void updateRequiredEventForwarders(NetworkData type,
	    String role) {
	List dataTypes = (List) rolesToDataType.get(role);
	if (dataTypes == null) {
	    dataTypes = new ArrayList(2);
	    rolesToDataType.put(role, dataTypes);
	}
	// Each data type is kept once per role, so a forwarder is not requested twice through this
	// list.
	if (!dataTypes.contains(type)) {
	    dataTypes.add(type);
	}
    }

    /*****************************************************************************
     * updateRoleToStaticConstraints - update role to edges map with new static
     * edge
     ****************************************************************************/
    private final void updateRoleToStaticConstraints(String role, Edge curEdge) {
	List staticEdges = (List) rolesToStaticEdges.get(role);
	if (staticEdges == null) {
	    staticEdges = new ArrayList(2);
	    rolesToStaticEdges.put(role, staticEdges);
	}
	if (!staticEdges.contains(curEdge)) {
	    staticEdges.add(curEdge);
	}

    }

    public int getNumOfExpandedEdges() {
	// Counts the expanded edges recorded under a server info built from this engine's name.
	// Returns 0 if none exist.
	List edges = (List) serversToConstraints.get(new NicServerInfo(name));
	if (edges != null)
	    return edges.size();
	return 0;
    }

    /**
     * initialization
     */
    private final void this_() {
	graphEntryPoints = new ArrayList(3);
	rolesToDataType = new HashMap();
	rolesToStaticEdges = new HashMap();
	rolesToAvailServers = new HashMap();
	expandedEdgesToServers = new HashMap();
	serversToConstraints = new HashMap();
	serversToInfo = new HashMap();
    }

    // ***************************************************************************
    // constructor
    // ***************************************************************************
    public ResolutionEngine(String aRealm, String aRole, String aName) {
	// The maps must exist before anything else touches the engine.
	this_();
	nicHost = NicHost.getInstance();
	role = aRole;
	realm = aRealm;
	name = aName;
	eventManager = EventManager.getInstance();

    }

    // ***************************************************************************
    // inner classes
    // ***************************************************************************

    private class ConstraintsChangeListener extends EmptyDataChangeListener {
	private Edge edge;

	public String getServerName() {
	    return name;
	}

	// ***************************************************************************
	// isEventForMe - should I care about this event??
	// ***************************************************************************
	private final boolean isEventForMe(NicServerInfo server) {
	    String curRole = nicHost.getServerRole(server.getServerName());
	    String curRealm = NicHost.getRealmName(server.getServerName());
	    boolean eventForMe = false;

	    // Events count only if they come from this realm, from a server with a known role that
	    // this edge accepts.
	    if (realm.equals(curRealm) && curRole != null && edge.hasRole(curRole))
		eventForMe = true;
	    return eventForMe;
	}

	/**
	 * A tagged source drops only the expanded edges from that source. An untagged one drops
	 * everything known for its server name.
	 */
	public void clearObjects(NicServerInfo source, boolean isSolicited) {
	    if (!isEventForMe(source))
		return;

	    // update the edge/server mapping and servers by removing all known
	    // edges from that server
	    if (source.getTag() != null)
		deleteAllExpandedEdges(source);
	    else
		deleteAllExpandedEdges(source.getServerName());

	}

	/*****************************************************************************
	 * objectAdded
	 ****************************************************************************/
	public void objectAdded(NicServerInfo source, NetworkData[] data,
		long timeToLive, boolean isSolicited) {
	    if (!isEventForMe(source))
		return;

	    // Each value reported by the source becomes an expanded edge that routes this edge to the
	    // source's server.
	    for (int i = 0; i < data.length; i++) {
		createExpandedEdge(source, edge, data[i]);
	    }
	}

	/*****************************************************************************
	 *objectDeleted
	 ****************************************************************************/
	public void objectDeleted(NicServerInfo source, NetworkData[] data,
		boolean isSolicited) {

	    if (!isEventForMe(source))
		return;

	    // update the edge/server mapping
	    for (int i = 0; i < data.length; i++) {
		deleteExpandedEdge(source, edge, data[i]);
	    }
	}

	public String toString() {
	    return new StringBuffer("Constraint Listener ").append(name)
		    .append('(').append(edge.getFromVertex().toString()).append(
			    ',').append(edge.getToVertex().toString()).append(
			    ',').append(edge.getRole()).append(')').toString();
	}

	private ConstraintsChangeListener(Edge curEdge) {
	    edge = curEdge;
	}
    }

    /**
     * Identity is the edge's two vertices plus one constraint value; the role is not part of it.
     * Meta edges between the same vertices therefore share one server list per value.
     */
    private static class ExpandedEdge {
	private Vertex fromVertex;
	private Vertex toVertex;
	private NetworkData constraint;

	/**
	 * Combines the same three fields that equals compares.
	 */
	public int hashCode() {
	    return fromVertex.hashCode() ^ toVertex.hashCode()
		    ^ constraint.hashCode();
	}

	public boolean equals(Object o) {
	    if (this == o)
		return true;
	    try {
		ExpandedEdge other = (ExpandedEdge) o;
		// compare vertices
		if (fromVertex == null ? other.fromVertex != null
			: !fromVertex.equals(other.fromVertex))
		    return false;

		if (toVertex == null ? other.toVertex != null
			: !toVertex.equals(other.toVertex))
		    return false;
		if (constraint == null ? other.constraint == null
			: constraint.equals(other.constraint))
		    return true;
	    } catch (ClassCastException e) {
	    }
	    return false;
	}

	public String toString() {
	    return new StringBuffer("(").append(fromVertex.toString()).append(
		    ',').append(toVertex.toString()).append(")[").append(
		    constraint).append(']').toString();
	}

	private ExpandedEdge(NetworkData aConstraint, Edge metaEdge) {
	    fromVertex = metaEdge.getFromVertex();
	    toVertex = metaEdge.getToVertex();
	    constraint = aConstraint;
	}
    }
}
