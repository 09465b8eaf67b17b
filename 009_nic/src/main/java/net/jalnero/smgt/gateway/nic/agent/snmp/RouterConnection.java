package net.jalnero.smgt.gateway.nic.agent.snmp;

import com.adventnet.snmp.beans.SnmpTable;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.beans.SnmpTrapReceiver;
import com.adventnet.snmp.beans.TrapEvent;
import com.adventnet.snmp.beans.TrapListener;
import com.adventnet.snmp.mibs.MibException;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpOID;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import net.jalnero.smgt.gateway.nic.agent.active.ActiveAgent;
import net.jalnero.smgt.gateway.nic.agent.active.NicDataSource;
import net.jalnero.smgt.lib.config.ConfigEvent;
import net.jalnero.smgt.lib.config.Util;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.AttributeSet;
import net.jalnero.smgt.lib.util.BasicAttribute;
import net.jalnero.smgt.lib.util.Filter;
import net.jalnero.smgt.lib.util.FilterSyntaxError;

/**
 *  This class represents a connection to a router via SNMP protocol.  It uses
 *  SNMP table accessor and a TrapListener to receive SNMP messages
 */
public class RouterConnection implements NicDataSource {

    /**
     * Debug trace logger.
     */
    static LogWriter debug = LogWriter.getLogWriter(
				   "HostedAgent.RouterConnection", (byte) 10);

    /**
     * Error trace logger.
     */
    private static LogWriter error = LogWriter.getLogWriter("HostedAgent.RouterConnection", (byte) 50);

    /**
     * Info trace logger.
     */
    private static LogWriter info = LogWriter.getLogWriter("HostedAgent.RouterAccessAgent", (byte) 20);

    /**
     * Private fields for caching Table Information.  In order to minimize
     * SNMP Traffic, those data is collected once at startup.
     */
    private static String ipCidrRouteTableOidString = "";
    /**
     * Column positions in ipCidrRouteTable, found by getMibInfo. They stay 0 if the column name is
     * missing. They are static, so every connection shares them, and each init overwrites them.
     */
    private static int ipCidrRouteMaskIdx = 0;
    private static int ipCidrRouteIfIndexIdx = 0;

    /**
     * Column names in MIB order. getRouters builds its OID list from this order, so result[j][i]
     * lines up with oids[i].
     */
    private static Vector ospfLsdbTableColumns;

    /**
     * configuration
     */
    private Properties theProperties;

    /**
     * The agent that published data of this connection is reported to
     */
    private RouterAccessAgent theAgent;

    /**
     * The routerInformation maps router ids to a RouterInfo object.
     */
    Map routerInformation;

    /**
     * The eventFilter is a filter for Trap messages sent by the router.  Any
     * limitation to the received Data will be specified in this filter
     */
    private Filter eventFilter;

    /**
     * the thread that runs the SNMP trap receiver.
     */
    private TrapReceiver trapReceiverThread;

    /**
     * initializer routine just as the init-method of the Servlet class. After
     * initialization the Traps will be received by the Routerin the network
     * and published data for the Edge devices will be generated or deleted
     *
     * @param props Agent specific configuration
     *
     * @see ActiveAgent
     */
    public void init(ActiveAgent anAgent, Properties props) {

	// Keeps a private copy, so later changes to the caller's Properties do not affect this
	// connection.
	theProperties = (Properties)props.clone();
	theAgent = (RouterAccessAgent)anAgent;

	try {
	    // The filter comes from the eventFilter property. A syntax error aborts init with a
	    // RuntimeException.
	    eventFilter = new Filter(theProperties.getProperty("eventFilter"));
	} catch (FilterSyntaxError e) {
	    throw new RuntimeException("Syntax of filter is not correct " + e, e);
	}

	// On re-init this stops the current receiver but keeps the reference. Only loadData or
	// configChanged start a new one.
	if (trapReceiverThread != null)
	    trapReceiverThread.destroy();

	//Load the MIB table information
	getMibInfo();

	if (debug.isActive())
	    debug.println("The Router Access Agent was initialized");
    }


    /**
     * Parses Mib definitions and caches SNMP table field information
     * in the private fields
     */

    private final static void getMibInfo() {

	// Load the mibs
	SnmpTarget target = new SnmpTarget();
	target.setLoadFromCompiledMibs(true);

	try {
	    // Space-separated list of MIB paths, relative to the working directory. Any load failure
	    // aborts startup.
	    target.loadMibs("etc/mibs/OSPF-MIB etc/mibs/IP-FORWARD-MIB etc/mibs/IP-MIB");
	} catch (FileNotFoundException e) {
	    error.println("One or more Mibfiles were not found!");
	    throw new RuntimeException("Mibfile is not available "+ e, e);
	} catch (MibException e) {
	    error.println("Syntax of Mib definition is not correct");
	    throw new RuntimeException("Syntax of Mib definition is not correct "+ e, e);
	} catch (IOException e) {
	    error.println("IO Exception while Mibfile was read");
	    throw new RuntimeException("IO Exception while Mibfile was read"+ e, e);
	}

	MibOperations mibOps = target.getMibOperations();

	SnmpOID ipCidrRouteTableOID = mibOps.getSnmpOID("ipCidrRouteTable");
	ipCidrRouteTableOidString =  ipCidrRouteTableOID.toString();

	SnmpOID ospfLsdbOID = mibOps.getSnmpOID("ospfLsdbTable");

	// Tables ipCidrRouteTable and ospfLsdbTable
	MibNode ipCidrRouteNode = mibOps.getMibNode(ipCidrRouteTableOID);
	MibNode ospfLsdbNode = mibOps.getMibNode(ospfLsdbOID);

	if (ipCidrRouteNode == null) {
	    error.println("Cannot find MIB node for table.  Correct MIB must be loaded: ipCidrRouteTable");
	}

	// Get information for table columns
	Vector columns = ipCidrRouteNode.getTableItems();

	if (columns == null || columns.size() == 0) {
	    error.println("Not a table.  No columns: ipCidrRouteTable");
	}

	String columnName = "";

	// The loop position i is the column index later passed to getCellValue.
	for (int i = 0; i < columns.size(); i++) {
	    columnName = (String)columns.elementAt(i);
	    if (columnName.equals("ipCidrRouteMask")) ipCidrRouteMaskIdx = i;
	    if (columnName.equals("ipCidrRouteIfIndex")) ipCidrRouteIfIndexIdx = i;
	}

	if (ospfLsdbNode == null) {
	    error.println("Cannot find MIB node for table.  Correct MIB must be loaded: ospfLsdbTable");
	}

	// Get information for table columns
	ospfLsdbTableColumns = ospfLsdbNode.getTableItems();

	if (ospfLsdbTableColumns == null || ospfLsdbTableColumns.size() == 0) {
	    error.println("Not a table.  No columns: ospfLsdbTable");
	}
    }

    /**
     * Initializes Table to a particular router
     */
    private final SnmpTable initTable(String routerIp) {

	SnmpTable table = new SnmpTable();

	// Load the mibs
	table.setLoadFromCompiledMibs(true);
	table.setTargetHost(routerIp);
	table.setSnmpVersion(1);
	table.setTargetPort(Integer.parseInt(theProperties.getProperty("snmpPort", "161")));

	// Set table properties
	table.setTargetHost(routerIp);
	// Defaults are community "public" and 3 retries. A non-numeric snmpRetries throws
	// NumberFormatException.
	table.setCommunity(theProperties.getProperty("snmpCommunityString", "public"));
	table.setRetries(Integer.parseInt(theProperties.getProperty("snmpRetries", "3")));

	//Change the Timeout value if necessary
	if(theProperties.getProperty("snmpTimeout") != null){
	    table.setTimeout(Integer.parseInt(theProperties.getProperty("snmpTimeout")));
	}


	if (debug.isActive())
	    debug.println("SNMP Table to router" + routerIp + " was initialized");

	// Return the Table
	return table;
    }

    /**
     * Initializes specific Target (Host) for single value SNMP request
     */
    private final SnmpTarget initTarget(String routerIp) {

	SnmpTarget target = new SnmpTable();

	// Load the mibs
	target.setLoadFromCompiledMibs(true);
	target.setTargetHost(routerIp);
	target.setSnmpVersion(1);
	target.setTargetPort(Integer.parseInt(theProperties.getProperty("snmpPort", "161")));

	// Set target properties
	target.setTargetHost(routerIp);
	target.setCommunity(theProperties.getProperty("snmpCommunityString", "public"));
	target.setRetries(Integer.parseInt(theProperties.getProperty("snmpRetries", "3")));

	//Change the Timeout value if necessary
	if(theProperties.getProperty("snmpTimeout") != null){
	    target.setTimeout(Integer.parseInt(theProperties.getProperty("snmpTimeout")));
	}

	if (debug.isActive())
	    debug.println("SNMP Target to router" + routerIp + " was initialized");

	// Return the Target
	return target;
    }


    /** Initializes the hashMap routerInformation with RouterInfo objects
     * for each reachable Router.  Generates Published Data for EdgeDevices
     * and passes the information to the agent, then starts the trap receiver.
     */
    public void loadData() {
	// Routers must be loaded before the receiver starts, because trap handling reads and extends
	// routerInformation.
	loadDateFromErx();
	if (trapReceiverThread != null)
	    trapReceiverThread.destroy();
	// The receiver keeps the eventFilter object current at this moment.
	trapReceiverThread = new TrapReceiver(eventFilter);
	trapReceiverThread.start();
    }

    /**
     * closes the TrapReceiver thread
     */
    public void close() {
	// Precondition: loadData or configChanged has created the thread, otherwise this throws
	// NullPointerException.
	trapReceiverThread.destroy();
	if (debug.isActive())
	    debug.println("The Agent was stopped");
    }

    public boolean configChanged(ConfigEvent ev, boolean agentReloadReq) {

	// init always stops the current receiver. A new one is started here when one existed
	// before or when isRestartRequired holds.
	init(theAgent, ev.getConfig());
	if (trapReceiverThread != null || isRestartRequired(ev)) {
	    trapReceiverThread = new TrapReceiver(eventFilter);
	    trapReceiverThread.start();
	}

	boolean reloadRequired = false;

	// A reload is requested when eventFilter changed or when the agent already asks for one.
	if (isReloadRequired(ev) || agentReloadReq)
	    reloadRequired = true;

	return reloadRequired;
    }

    /**
     *
     * @return true if a trap receiver thread exists
     */
    public boolean connectedToDataSource() {
	// True whenever a thread reference is set, including after close.
	boolean connected = false;
	if (trapReceiverThread != null)
	    connected = true;
	return connected;
    }

    /**
     * @return the number of known routers
     */
    public synchronized int getDataSize() { return routerInformation.size(); }

    /**
     * Private methods
     */

    /**
     * Initializes routerInformation with RouterInfo objects and generates
     * published data, first time
     *
     */
    private final synchronized void loadDateFromErx() {
	// getRouters returns null when the table request fails; the known routers are kept, and the
	// agent retries the load later.
	HashMap newInfo = getRouters();
	if (newInfo == null)
	    throw new RuntimeException("The ospfLsdbTable request failed or timed out.");
	routerInformation = newInfo;

	String routerName;
	Set routers = routerInformation.keySet();

	Iterator it = routers.iterator();
	while (it.hasNext()) {
	    routerName = (String)it.next();
	    // Each router costs one ipCidrRouteTable request to that router.
	    generatePublishedData(routerName);
	}
    }

    /**
     * @param routerIp the IP address of the Router in the network
     * @return the systemName of that Router
     */
    final String getSysName(String routerIp) {

	SnmpTarget target = initTarget(routerIp);

	String systemNameOid = ".1.3.6.1.2.1.1.5.0";
	target.setObjectID(systemNameOid);

	// snmpGet returns null on failure or timeout. The null name is still stored and later shows up
	// in interface ids.
	String systemName = target.snmpGet();
		
	if (systemName == null) {
	    error.println("Failed: " + target.getErrorString());
	} else if (debug.isActive()) {
	    debug.println("SystemName for router " + routerIp + " was retrieved");
	}
	return systemName;
    }

    /** Gathers a map of router ids to RouterInfo objects holding the system
     * name and the LsdbLsid entries of each router that pass the event filter
     *
     * @return The routerInformation HashMap, or null if the request failed
     */
    private final HashMap getRouters() {

	HashMap _resp = new HashMap();
	// These carry over to the next row when a row lacks the column.
	String routerId = "", lsId = "";

	// One set is reused for every row, so the filter sees the latest values for each column name.
	AttributeSet attrSet = new AttributeSet(); // all the fields in one OSPFRoute
	SnmpTarget target = initTarget(theProperties.getProperty("snmpRouterId"));

	String[] oids = new String[ospfLsdbTableColumns.size()];
	for (int i = 0; i < oids.length; i++) {
	    oids[i] = (String)ospfLsdbTableColumns.elementAt(i);
	}

	target.setObjectIDList(oids);

	// Fetches every row of ospfLsdbTable from the single router named by snmpRouterId.
	String[][] result = target.snmpGetAllList();

	if (result == null) {
	    error.println("Request failed or timed out. \n" + target.getErrorString());
	    return null;
	} else {

	    for (int j = 0; j < result.length; j++) {
		for (int i = 0; i < result[j].length; i++) {

		    attrSet.addAttribute(oids[i], new BasicAttribute(result[j][i]));

		    if (oids[i].equals("ospfLsdbRouterId"))
			routerId = result[j][i];
		    // LSID to be used to determine the route to a host
		    if (oids[i].equals("ospfLsdbLsid"))
			lsId = result[j][i];
		}

		// Only rows that pass the event filter add routers or LSIDs.
		if (eventFilter.eval(attrSet)) {
		    //Host has already been added to routerId
		    if (_resp.containsKey(routerId)){

			RouterInfo existingInfo = (RouterInfo)_resp.get(routerId);
			ArrayList values = existingInfo.getLsdbLsidList();

			// Keeps each LSID once per router.
			if(!values.contains(lsId))
			    values.add(lsId);

			//Reset the new Hosts
			existingInfo.setLsdbLsidList(values);
		    }
		    else {
			//retrieve the routerIds system name
			String sysName = getSysName(routerId);
			// The first row for a router also sends a system name request to that router id, used
			// as an IP address.
			ArrayList value = new ArrayList();
			value.add(lsId);
			_resp.put(routerId, new RouterInfo(sysName, value));
		    }
		}
	    }
	}

	return _resp;
    }

    final void generatePublishedData(String routerIp) {
	String dest = "";
	String mask = "";
	String ifIdx = "";
	String newIpPool;
	String newInterfaceId;

	//Retrieve the information about this Router
	RouterInfo thisRouterInfo = (RouterInfo)routerInformation.get(routerIp);
	// Precondition: routerIp is a key of routerInformation, otherwise toString throws
	// NullPointerException.
	if (debug.isActive())
	    debug.println("Retrieved information for router " + routerIp + ": " + thisRouterInfo.toString());

	SnmpTable ipCidrRouteTable = initTable(routerIp);

	String[] result = ipCidrRouteTable.getColumn("ipCidrRouteDest");

	if (result != null) {
	    for (int i = 0; i < result.length; i++) {

		if (thisRouterInfo.getLsdbLsidList().contains(result[i])) {

		    dest = result[i];
		    // Row i of the ipCidrRouteDest column is the same row i read here; the column indices
		    // come from getMibInfo.
		    mask = ipCidrRouteTable.getCellValue(ipCidrRouteTableOidString, i, ipCidrRouteMaskIdx).toString();
		    ifIdx = ipCidrRouteTable.getCellValue(ipCidrRouteTableOidString, i, ipCidrRouteIfIndexIdx).toString();

		    newIpPool = "({" + dest + '/' + mask +"})";
		    newInterfaceId = ifIdx + '@' +thisRouterInfo.getSystemName();

		    //pass published data to agent
		    theAgent.reportNewData(newIpPool, newInterfaceId);
		}
	    }
	}
    }

    /**
     * @return true if configuration parameters requiring a client reload have changed.
     */
    private final boolean isReloadRequired(ConfigEvent ev) {

	return Util.hasPropertyChanged(ev, "eventFilter");
    }

    /**
     * @return true if configuration parameters have changed that require a
     * restart of the connection.
     */
    private final boolean isRestartRequired(ConfigEvent ev) {

	boolean restartRequired = false;

	// These settings shape the SNMP session or the trap port, so the receiver must be recreated.
	if (Util.hasPropertyChanged(ev, "snmpRouterId") ||
	    Util.hasPropertyChanged(ev, "snmpPort") ||
	    Util.hasPropertyChanged(ev, "localPort") ||
	    Util.hasPropertyChanged(ev, "snmpCommunityString") ||
	    Util.hasPropertyChanged(ev, "snmpTimeout"))

	    restartRequired = true;

	return restartRequired;
    }

    /**
     * Initialize private objects
     */
    private final void initFields() {
	// Empty until loadData replaces it with the result of getRouters.
	routerInformation = new HashMap();
	eventFilter = null;
	trapReceiverThread = null;
    }


    /**
     * RouterConnection "constructor"
     */
    public RouterConnection() {
	initFields();
    }


    /**
     * Inner class as Trap Receiver Thread
     * for receiving Traps and propagating them to the EdgeDevices as
     * published data; uses a filter to exclude events of no interest
     */

    class TrapReceiver extends Thread {

	private SnmpTrapReceiver receiver;
	private TrapListener listener;
	/**
	 * Shared by all traps, so a value from an earlier trap remains when a later trap omits that
	 * varbind.
	 */
	AttributeSet attrSet;
	Filter theFilter;

	/**
	 * Registers the trap listener at the receiver
	 */
	public void run() {

	    //Class to receive and check Traps

	    TrapListener listener = new TrapListener() {
		    // Listener state persists across traps; router id and LSID keep the last values seen.
		    RouterInfo thisRouterInfo; // cache the current Router Info
		    String ospfLsdbRouterId = null;
		    String ospfLsdbLsid = null;

		    public final void receivedTrap(TrapEvent trap) {
			if (debug.isActive())
			    debug.println("Trap received from: " + trap.getRemoteHost());

			((SnmpTrapReceiver)trap.getSource()).getMibOperations().getSnmpOID("ospfOriginateLsa");
			StringBuffer sb = new StringBuffer();


			// -89 (0xA7) is the SNMPv2 trap PDU type
			if (trap.getTrapPDU().getCommand() == -89) {
			    MibNode notification = trap.getNotificationDefinition();

			    // Only these two notifications add varbinds and reach the filter below.
			    if (notification == null || (! notification.getLabel().equals("ospfOriginateLsa") && ! notification.getLabel().equals("ospfMaxAgeLsa")))
				return;
			    else {

				// getObjectID returns null past the last varbind, which ends the loop.
				for (int i = 0; trap.getObjectID(i) != null; i++) {

				    // Substring match: the column name must appear after the first character of
				    // the OID string.
				    if (trap.getObjectID(i).indexOf("ospfLsdbAreaId") > 0){
					sb.append("ospfLsdbAreaId: " + trap.getVariable(i) + '\t');
					attrSet.addAttribute("ospfLsdbAreaId",
							     new BasicAttribute(trap.getVariable(i)));
				    }
				    else if (trap.getObjectID(i).indexOf("ospfLsdbType") > 0){
					sb.append("ospfLsdbType: " + trap.getVariable(i) + '\t');
					attrSet.addAttribute("ospfLsdbType",
							     new BasicAttribute(trap.getVariable(i)));
				    }
				    else if (trap.getObjectID(i).indexOf("ospfLsdbLsid") > 0){
					ospfLsdbLsid = trap.getVariable(i);
					sb.append("ospfLsdbLsid: " + ospfLsdbLsid + '\t');
					attrSet.addAttribute("ospfLsdbLsid",
							     new BasicAttribute(ospfLsdbLsid));
				    }
				    else if (trap.getObjectID(i).indexOf("ospfLsdbRouterId") > 0){
					ospfLsdbRouterId = trap.getVariable(i);
					sb.append("ospfLsdbRouterId: " + ospfLsdbRouterId);
					attrSet.addAttribute("ospfLsdbRouterId",
							     new BasicAttribute(ospfLsdbRouterId));
				    }
				} // end for loop
			    }

			    // theFilter is the eventFilter passed to the constructor.
			    if (ospfLsdbRouterId != null && theFilter.eval(attrSet)) {
				// routerInformation is read and changed here on the trap callback thread.
				synchronized (RouterConnection.this) {
				thisRouterInfo = (RouterInfo)routerInformation.get(ospfLsdbRouterId);
				if (thisRouterInfo != null){
				    ArrayList values = thisRouterInfo.getLsdbLsidList();
				    if(!values.contains(ospfLsdbLsid))
					values.add(ospfLsdbLsid);
				    //Reset the new Hosts
				    thisRouterInfo.setLsdbLsidList(values);
				}

				else {
				    //retrieve the routerIds system name
				    String sysName = getSysName(ospfLsdbRouterId);
				    ArrayList value = new ArrayList();
				    value.add(ospfLsdbLsid);
				    routerInformation.put(ospfLsdbRouterId, new RouterInfo(sysName, value ));
				}
				}

				if (debug.isActive())
				    debug.println("Trap Receiver received the following: " + sb);
				// Reports all matching routes of the router again, including ones already
				// reported.
				generatePublishedData(ospfLsdbRouterId);
			    }
			}
		    }
		};

	    // run only registers the listener and returns; traps are delivered through the receiver.
	    receiver.addTrapListener(listener);
	    if (RouterConnection.debug.isActive())
		RouterConnection.debug.println("Trap Receiver started at port " + receiver.getPort());
	}
	/**
	 * Stops the SNMP trap receiver
	 */
	public void destroy() {
	    // Stopping the receiver ends trap delivery to the listener.
	    receiver.stop();
	}

	private final void initFields() {
	    receiver = null;
	    listener = null;
	    attrSet = new AttributeSet(); // all the fields in one OSPFRoute
	}
	/**
	 * Constructor
	 * sets fields
	 * loads required SNMP Trap Mib
	 */
	TrapReceiver(Filter filter) {

	    initFields();
	    theFilter = filter;

	    receiver = new SnmpTrapReceiver();
	    receiver.getMibOperations().setLoadFromCompiledMibs(true);
	    // Defaults to port 162, the standard SNMP trap port, and community "public".
	    receiver.setPort(Integer.parseInt(theProperties.getProperty("localPort", "162")));
	    receiver.setCommunity(theProperties.getProperty("snmpCommunityString", "public"));

	    try {
		// The trap MIB lets notifications resolve to the labels checked in receivedTrap.
		receiver.loadMibs("etc/mibs/OSPF-TRAP-MIB");
	    } catch (FileNotFoundException e) {
		RouterConnection.error.println("Mibfile etc/mibs/OSPF-TRAP-MIB was not found!");
		throw new RuntimeException("Mibfile is not available "+ e, e);
	    } catch (MibException e) {
		RouterConnection.error.println("Syntax of Mib definition is not correct");
		throw new RuntimeException("Syntax of Mib definition is not correct "+ e, e);
	    } catch (IOException e) {
		RouterConnection.error.println("IO Exception while Mibfile was read");
		throw new RuntimeException("IO Exception while Mibfile was read" + e, e);
	    }
	}
    }
}
